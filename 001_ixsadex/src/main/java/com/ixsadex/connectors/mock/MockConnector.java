package com.ixsadex.connectors.mock;

import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.schema.BooleanType;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.StringType;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.DataSourceType;
import com.ixsadex.common.models.Defaults;
import com.ixsadex.common.models.SecurityFilter;
import com.ixsadex.connectors.Connector;
import com.ixsadex.connectors.ConnectorJob;
import com.ixsadex.connectors.ConnectorUtils;
import com.ixsadex.connectors.DataSourceHistory;
import com.ixsadex.connectors.DataSourceManager;
import com.ixsadex.connectors.pipeline.PipelineProcessor;
import com.ixsadex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test connector with two datasource types, file and web. Its jobs generate synthetic documents
 * instead of crawling.
 */
public class MockConnector extends Connector
{
  private static final Logger LOG = LoggerFactory.getLogger(MockConnector.class);
  
  public static final String TIME = "time";
  public static final String COUNT = "count";
  public static final String ABORT = "abort";
  public static final String CRASH = "crash";
  public static final String LARGE_TEXT = "large_text";
  public static final String STRING_PARAM = "param_s";
  public static final String INT_PARAM = "param_i";
  public static final String BOOL_PARAM = "param_b";
  public static final String FILE_TYPE = "file";
  public static final String WEB_TYPE = "web";
  public static final String NULL_UPDATE_CONTROLLER = "null_update_controller";

  /**
   * Static, so it counts reachability checks across all instances. Tests read it to see whether
   * validation reached that step.
   */
  public static AtomicInteger verifiedAccess = new AtomicInteger();

  public MockConnector() { this.init(); }

  //== Custom DataSourceType == 
  public class MockType extends DataSourceType
  {
    protected MockType(String typeDescription)
    {
      // Both file and web types register under the name "mock" and differ only in their
      // description.
      super("mock", typeDescription);
    }

    /**
     * Set the schema for 'datasource.properties', special section for Connector.  Add your
     * Connector specific properties here.
     */
    protected void addConnectorSpecificSchema()
    {
      addCommitSchema();
      schema.withRequired(new String[] { "url" });
      // add your custom properties here, use the validation schema as a guide
      schema.withProperty("url", StringType.create().withMinLength(1));
      // Zero is the default for time and count; the job treats zero or negative as unlimited.
      schema.withProperty(TIME, IntegerType.create().withDefaultValue(0L));
      schema.withProperty(COUNT, IntegerType.create().withDefaultValue(0L));
      schema.withProperty(ABORT, BooleanType.create().withDefaultValue(false));
      schema.withProperty(CRASH, BooleanType.create().withDefaultValue(false));
      schema.withProperty(LARGE_TEXT, BooleanType.create().withDefaultValue(false));
      schema.withProperty(STRING_PARAM, StringType.create().withMinLength(1));
      schema.withProperty(INT_PARAM, IntegerType.create().withDefaultValue(2L));
      schema.withProperty(BOOL_PARAM, BooleanType.create().withDefaultValue(false));
        schema.withProperty("verify_access", BooleanType.create().withDefaultValue(false));
    }
    /**
     * Set custom mapping rules here
     */
    public FieldMappingConfig getInitialFieldMapping()
    {
      List<FieldMappingConfig.FieldMappingRule> rules =
              new ArrayList<FieldMappingConfig.FieldMappingRule>();
      rules.add(new FieldMappingConfig.FieldMappingRule("mock", "mock_mapped", FieldMappingConfig.Operation.COPY));
      return new FieldMappingConfig("mock", rules, null);
    }
    /**
     * Transform and store any Connector specific components here
     */

    @Override
    public DataSource cast(DataSource input)
    {
      input = super.cast(input);
      // Use case:  url property entered by user as a relative path.  Setting it to a proper 'file:' URI is more
      // useful in the code, and checking/enforcing this within the schema is awkward
      String type = input.getType();
      // Only file datasources get their url rewritten to a file: URI. Web urls are kept as
      // entered.
      if (type.equals(FILE_TYPE)) {
        String path = (String)input.getProperty("url");
        File f = ConnectorUtils.resolveRelativePath(path);
        input.setProperty("url", f.toURI().toString());
      }
      return input;
    }

    @Override
    /**
     * Add any connector specific validation and sanity checking here
     */
    public List<ValidationError> validate(DataSource ds)
    {
      Map<String, Object> map = ds.getProperties();
      List<ValidationError> errors = super.validate(ds);
      // Fails only when both time and count are absent from the properties. A value of zero still
      // passes.
      if (map.get(TIME) == null && map.get(COUNT) == null)
        errors.add(new ValidationError("properties.time", "value.required", "either 'time' or 'count' must be specified"));


        // The check is skipped only when verify_access is present and false. If the key is absent,
        // the check still runs.
        if (map.get("verify_access") != null && !StringUtils.getBoolean(map.get("verify_access")))
            return errors;

        // The reachability check runs only when no other validation error was found.
        if (errors.isEmpty())
          reachabilityCheck(map, errors);

      return errors;
    }

      /**
       * Adds no errors and only counts the call.
       */
      private void reachabilityCheck(Map<String, Object> map, List<ValidationError> errors) {
          // mock check: only counts how often access was verified
          verifiedAccess.incrementAndGet();
      }

  }
  /**
   * Web type: the mock schema plus robots and proxy settings. The ignore_robots default comes from
   * the datasource defaults group.
   */
  public class WebMockType extends MockType
  {
    protected WebMockType()
    {
      super(WEB_TYPE);
    }

    /**
     * Set the schema for 'datasource.properties', special section for Connector.  Add your
     * Connector specific properties here.
     */
    @Override
    protected void addConnectorSpecificSchema()
    {
      super.addConnectorSpecificSchema();
      // this adds on to the existing MockType schema, setting more properties specific to web type
      // datasources
      schema.withProperty("ignore_robots", BooleanType.create().withDefaultValue(
              defaults.getBoolean(Defaults.Group.datasource, "ignore_robots")));
      schema.withProperty("proxy_host", StringType.create());
      schema.withProperty("proxy_username", StringType.create());
      schema.withProperty("proxy_password", StringType.create());
      schema.withProperty("proxy_port", IntegerType.create());
    }
  }

  /**
   * The log lines call MockSharedClass and MockSharedClass1, so both shared library classes must
   * be loadable when the connector is constructed.
   */
  public void init()
  {
    LOG.info("Shared lib: "+MockSharedClass.mockSharedString("lucid.mock"));
    LOG.info("Shared lib: "+MockSharedClass1.mockSharedString("lucid.mock"));
    // called from the constructor
    registerDataSourceType(FILE_TYPE, new MockType(FILE_TYPE));
    registerDataSourceType(WEB_TYPE, new WebMockType());
  }

  public void setDataSourceManager(DataSourceManager dsMgr) { this.dsMgr = dsMgr; }

  public void setHistory(DataSourceHistory history) { this.history = history; }
  /**
   * A null pipeline, or the null_update_controller flag, swaps in a MockPipeline.
   */
  protected ConnectorJob createConnectorJob(DataSource ds, PipelineProcessor pipeline) throws Exception
  {
    MockConnectorJob job = new MockConnectorJob();
    // use a mock pipeline when requested or when no pipeline is given
    if (ds.getBoolean(NULL_UPDATE_CONTROLLER, false) || pipeline == null)
      pipeline = new MockPipeline();

    job.init(this, ds, pipeline, history);
    return job;
  }

  /**
   * The user clause is added only for a non-null user. The data source id clause is always added.
   */
  public SecurityFilter buildSecurityFilter(DataSource ds, String user)
  {
    SecurityFilter f = new SecurityFilter("-*:*");
    if (user != null)
      f.getNestedClauses().put("user", user);
    f.getNestedClauses().put("_lw_data_source_s", ds.getId());
    return f;
  }

}
