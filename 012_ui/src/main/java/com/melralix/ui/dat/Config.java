/*
 * Holds the web application's configuration. loadConfig reads it once, and the rest of the UI then
 * queries it. loadConfig reads a properties stream that names three more files: logging properties
 * opened through the ServletContext and passed to Logger.init, a component configuration, and a
 * data source configuration. loadComponentConfig also checks the required component entries and
 * builds the refinement categories. Most getters read the shared _componentConfig and fall back to
 * a default when it is null or the entry is absent. The engine type string decides which Exa or
 * Solr service, criteria, document and breadcrumb classes callers receive. Loading failures return
 * false or null and store a message in _error instead of throwing.
 */
package com.melralix.ui.dat;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.RefinementCategory;
import com.melralix.common.conf.SecuritySource;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.common.security.WindowsSecuritySource;
import com.melralix.innovator.authentication.InnovatorAuth;
import com.melralix.innovator.authentication.exception.InnovatorAuthException;
import com.melralix.security.SecurityException;
import com.melralix.security.SecuritySourceAD;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryConfig;
import com.melralix.ui.domain.DateCategoryConfig;
import com.melralix.ui.domain.exa.ExaDateOperType;
import com.melralix.ui.domain.preference.exa.ExaSearchCriteria;
import com.melralix.ui.domain.preference.solr.SolrSearchCriteria;
import com.melralix.ui.domain.solr.SolrDateOperType;
import com.melralix.ui.domain.xml.exa.ExaStructuredDocument;
import com.melralix.ui.domain.xml.solr.SolrStructuredDocument;
import com.melralix.ui.service.http.exa.ExaSearchService;
import com.melralix.ui.service.http.exa.ExaSecurityService;
import com.melralix.ui.service.http.solr.SolrSearchService;
import com.melralix.ui.service.http.solr.SolrSecurityService;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.exa.ExaBreadCrumb;
import com.melralix.ui.view.solr.SolrBreadCrumb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

// ********************************************************************************************
/**
 * Data transfer object for configuration info.
 */

public class Config implements Serializable {

  private static final long serialVersionUID = 5860246403169651483L;

  public static final String APP_NAME = "Melralix";

  /**
   * MessageFormat templates. {0} is the property key that is missing or empty. In ERR_NOREXIST,
   * {0} is the file name that was looked up and {1} is the key that named it.
   */
  private static final String ERR_NOENTRY = "There is no \"{0}\" entry. Please check the config.properties file!";
  private static final String ERR_ENTRYEMPTY = "The \"{0}\" entry in could not be empty.";
  private static final String ERR_NOREXIST = "File {0} not found. Please correct the {1} entry in the config.properties file!";
  /**
   * The first three keys are read from the main properties stream passed to loadConfig.
   * LOGGING_CONFIG_ENTRY_FILE is read from the logging properties that the first key points to.
   */
  private static final String CONFIG_ENTRY_LOG4J = "file.log4j";
  private static final String CONFIG_ENTRY_COMPONENT = "file.component-config";
  private static final String CONFIG_ENTRY_DATASOURCE = "file.datasource-config";
  private static final String LOGGING_CONFIG_ENTRY_FILE = "log4j.appender.Daily.File";
  /**
   * The default Exalead version is 4.6
   */
  public static final String EXALEAD_VERSION_DEFAULT = "4.6";
  /**
   * The Exalead version for the Exalead 5.1
   */
  public static final String EXALEAD_VERSION_51 = "5.1";
  /**
   * The default MySQL driver type.
   */
  private static final String MYSQL_DRIVERTYPE_DEFAULT = "jdbc:";

  private String _query = "";
  /**
   * Holds the last failure message. Each setError overwrites it, so only the most recent cause
   * survives. The load methods do not reset it when they succeed.
   */
  private String _error = "";
  /**
   * Transient fields are skipped by serialization and their initializers do not run again. After
   * deserialization these are all null, so guarded getters fall back to their defaults.
   */
  private transient List<Category> _catConfigs = null;
  private transient ComponentConfiguration _componentConfig = null;
  private transient DataSourceConfiguration _dataSourceConfig = null;
  /**
   * Used to open the logging properties as a web-app resource. Its presence also decides whether
   * the log file path is rebased onto the container base directory.
   */
  private transient ServletContext _context = null;
  private transient String _buildRevision = "";

  // ******************************************************************************************
  /**
   * Constructor.
   */

  public Config(ServletContext servletContext) {
    // Only stores the context. No configuration exists until loadConfig has run, and until then
    // the guarded getters return their defaults.
    _context = servletContext;
  }

  // ******************************************************************************************
  public String getSearchEngineType() {
    String ret = null;

    try {
      // Null means either that no component configuration is loaded or that the entry is absent.
      // isExalead and isSolr both treat null as "neither engine".
      ret = _componentConfig != null ? _componentConfig.getSearchIndexEngine() : null;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getSecurityType() throws SecurityException {
    // Scans every configured source, and exactly one must be marked primary. A second primary or
    // no primary at all both raise the same MustOneActiveSecuritySource error. The primary's type
    // string is returned unchecked. _componentConfig must already be loaded.
    SecuritySource[] securitySources = _componentConfig.getUISecuritySources();
    com.melralix.common.conf.SecuritySource activeSecurity = null;
    for (int idx = 0; idx < securitySources.length; idx++) {
      if (securitySources[idx].primary) {
        if (activeSecurity != null) {
          // throw exception due to multiple active security sources
          throw new SecurityException(Info.getDisplayString("MustOneActiveSecuritySource"));
        }
        activeSecurity = securitySources[idx];
      }
    }
    if (activeSecurity == null) {
      // throw exception due to no active security source
      throw new SecurityException(Info.getDisplayString("MustOneActiveSecuritySource"));
    }
    return activeSecurity.type;
  }

  // ******************************************************************************************
  public boolean isExalead() {
    String engineType = getSearchEngineType();
    // Compares the configured type with the literal, ignoring case. A null or empty type yields
    // false instead of throwing.
    return StringUtils.isNotEmpty(engineType) ? engineType.equalsIgnoreCase("exalead") : false;
  }

  // ******************************************************************************************
  public boolean isSolr() {
    String engineType = getSearchEngineType();
    // Same case-insensitive rule as isExalead. The type can match only one literal, so at most one
    // of the two is true.
    return StringUtils.isNotEmpty(engineType) ? engineType.equalsIgnoreCase("solr") : false;
  }

  // ******************************************************************************************
  public Class getUserCoord() {
    // Both engines share the same coordinator class. Null tells the caller that the engine type is
    // unset or unrecognised.
    if ((!isExalead()) && (!isSolr()))
      return null;

    return AutoAddedUserCoordinator.class;
  }

  // ******************************************************************************************
  public Class getSecurityService() {
    // The Exa class is checked first. With neither engine configured the caller gets null, not an
    // exception.
    if (isExalead())
      return ExaSecurityService.class;
    if (isSolr())
      return SolrSecurityService.class;
    return null;
  }

  // ******************************************************************************************
  public Class getSearchService() {
    if (isExalead())
      return ExaSearchService.class;
    if (isSolr())
      return SolrSearchService.class;
    return null;
  }

  // ******************************************************************************************
  public Class getSearchCriteria() {
    if (isExalead())
      return ExaSearchCriteria.class;
    if (isSolr())
      return SolrSearchCriteria.class;
    return null;
  }

  // ******************************************************************************************
  public Class getDocument() {
    if (isExalead())
      return ExaStructuredDocument.class;
    if (isSolr())
      return SolrStructuredDocument.class;
    return null;
  }

  // ******************************************************************************************
  public Class getBreadcrumb() throws ConfigException {
    if (isExalead())
      return ExaBreadCrumb.class;
    if (isSolr())
      return SolrBreadCrumb.class;
    // Unlike the other class selectors, this one throws. The unrecognised or null engine type is
    // formatted into the localized message.
    throw new ConfigException(MessageFormat.format(Info.getDisplayString("ErrorNotSupportedSearchEngine"),
        getSearchEngineType()));
  }

  // ******************************************************************************************
  public String getError() {
    return _error;
  }

  // ******************************************************************************************
  public void setError(String error) {
    _error = error;
  }

  // ******************************************************************************************
  public String getBuildRevision() {
    return _buildRevision;
  }

  // ******************************************************************************************
  /**
   * Read the revision.properties
   */
  public boolean readRevision(InputStream revisionInput) {
    Properties props = new Properties();

    try {
      // The caller keeps ownership of revisionInput; it is not closed here.
      props.load(revisionInput);
      // getProperty returns null when build.revision is absent, so getBuildRevision can then
      // return null instead of the empty initial value.
      _buildRevision = props.getProperty("build.revision");
      return true;
    } catch (IOException ex) {
      setError(ex.getMessage());
      return false;
    }
  }

  // ******************************************************************************************
  /**
   * Loads the configuration from disk.
   */

  public boolean loadConfig(InputStream configInput) throws RuntimeException {
    // The steps run in a fixed order: logging, then the component configuration (which fixes the
    // engine type), then date-operator setup for that engine, then the data source configuration.
    // The first hard failure returns false, with the reason in _error.
    Properties props = new Properties();
    boolean ret = true;

    try {
      // configInput is read fully but never closed here; the caller still owns it.
      props.load(configInput);

      Properties logProps = null;
      String fn = props.getProperty(CONFIG_ENTRY_LOG4J);
      // A missing or empty logging entry records an error. logProps then stays null, and the check
      // below stops the load.
      if (StringUtils.isEmpty(fn)) {
        setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_LOG4J));
        ret = false;
      } else {
        // The value is resolved as a web-app resource path through the ServletContext, not as a
        // file-system path. A null result means no such resource exists.
        InputStream logConfig = _context.getResourceAsStream(fn);
        if (logConfig != null) {
          logProps = new Properties();
          try {
            logProps.load(logConfig);
          } finally {
            // Closed in finally so the resource stream is released even when load throws. The
            // IOException still reaches the outer catch.
            logConfig.close();
          }
        } else {
          setError(MessageFormat.format(ERR_NOREXIST, fn, CONFIG_ENTRY_LOG4J));
          ret = false;
        }
      }

      // logProps is null here only when one of the branches above has already recorded an error.
      if (logProps == null)
        return false;

      if (_context != null) {
        String path = logProps.getProperty(LOGGING_CONFIG_ENTRY_FILE);
        if (StringUtils.isEmpty(path)) {
          setError(MessageFormat.format(ERR_ENTRYEMPTY, LOGGING_CONFIG_ENTRY_FILE));
          return false;
        }
        // Rebases the relative log file path onto the container base directory taken from the
        // catalina.base system property. For example, base /srv/tomcat and path logs/ui.log become
        // /srv/tomcat/logs/ui.log.
        String base = System.getProperty("catalina.base");
        // A separator is added only when missing, so a base that already ends with one does not
        // get a doubled separator.
        if (!base.endsWith(File.separator))
          base += File.separator;
        logProps.setProperty(LOGGING_CONFIG_ENTRY_FILE, base + path);
      }

      // Logging must be set up before the component configuration loads, because
      // loadComponentConfig reports parse failures through Logger.logError.
      Logger.init(logProps);

      fn = props.getProperty(CONFIG_ENTRY_COMPONENT);
      if (StringUtils.isEmpty(fn)) {
        setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_COMPONENT));
        return false;
      }
      // loadComponentConfig parses the file and also validates the required entries. When it
      // returns false, its message is already stored.
      if (!loadComponentConfig(fn))
        return false;

      // This needs the engine type from the component configuration just loaded, so it must come
      // after loadComponentConfig. If the type matches neither engine, no date-operator table is
      // set up.
      if (isSolr()) {
        SolrDateOperType.init();
      } else if (isExalead()) {
        ExaDateOperType.init();
      }

      fn = props.getProperty(CONFIG_ENTRY_DATASOURCE);
      if (StringUtils.isEmpty(fn)) {
        setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_DATASOURCE));
        return false;
      }
      // A parse failure here stores a fixed message. Unlike the component case, nothing is logged.
      if (!loadDataSourceConfig(props.getProperty(CONFIG_ENTRY_DATASOURCE)))
        return false;
    } catch (IOException e) {
      // Any I/O failure on the main stream or on the logging resource ends here, with its message
      // stored as the error.
      setError(e.getMessage());
      return false;
    }

    return ret;
  }

  // ******************************************************************************************
  public ComponentConfiguration getComponentConfig() {
    return _componentConfig;
  }

  public DataSourceConfiguration getDataSourceConfig() {
    return _dataSourceConfig;
  }

  /**
   * Returns null until loadConfig has loaded the data source configuration. After that, lookup by
   * name is delegated to it.
   */
  public SourceConfiguration getDataSourceConfig(String name) {
    return _dataSourceConfig != null ? _dataSourceConfig.getSourceConfig(name) : null;
  }

  // ******************************************************************************************
  public String getSuggestionEmail() {
    String ret = "";

    try {
      // The configuration accessor throws NoSuchElementException for an absent entry. Both a
      // missing entry and an unloaded configuration therefore yield the empty default.
      ret = _componentConfig != null ? _componentConfig.getUISuggestEmail() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getSuggestionEmailServer() {
    String ret = "";

    try {
      ret = _componentConfig != null ? _componentConfig.getUISuggestEmailServer() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public boolean isIncludedSecurityTokens() {
    boolean ret = true;

    try {
      // Defaults to true: security tokens are included unless the configuration explicitly turns
      // them off.
      ret = _componentConfig != null ? _componentConfig.getUIIncludeSecurityTokens() : true;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getDatabaseServer() {
    String ret = "";

    try {
      String server = _componentConfig != null ? _componentConfig.getDatabaseServer() : "";
      // Returns an empty string instead of the bare prefix when no server is set.
      // loadComponentConfig depends on this to flag the entry as missing.
      ret = StringUtils.isEmpty(server) ? "" : (MYSQL_DRIVERTYPE_DEFAULT + server);
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getDatabaseUser() {
    String ret = "";

    try {
      ret = _componentConfig != null ? _componentConfig.getDatabaseUser() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getDatabasePassword() {
    String ret = "";

    try {
      ret = _componentConfig != null ? _componentConfig.getDatabasePassword() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  /**
   * Returns the version of the search engine.
   */
  public String getSearchEngineVersion() {
    String ret = "";

    try {
      ret = _componentConfig != null ? _componentConfig.getSearchIndexVersion() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getSearchEngineServer() {
    String ret = getSearchEngineUrl().toString();

    int idx = ret.indexOf("://");
    if (idx != -1)
      ret = ret.substring(idx + 3);

    idx = ret.indexOf(":");
    if (idx != -1)
      ret = ret.substring(0, idx);

    return ret;
  }

  // ******************************************************************************************
  public URI getSearchEngineUrl() {
    URI ret = null;

    try {
      ret = _componentConfig != null ? _componentConfig.getSearchIndexPrimaryURL() : null;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getSearchEngineAuth() {
    // Always throws UnsupportedOperationException, so no caller can get a value from it.
    throw new UnsupportedOperationException("No longer supported!");
  }

  // ******************************************************************************************
  public String getSecuritySourceName() {
    // Always throws UnsupportedOperationException, like getSearchEngineAuth.
    throw new UnsupportedOperationException("No longer supported!");
  }

  // ******************************************************************************************
  public URI getMediaStore() {
    URI ret = null;

    try {
      ret = _componentConfig != null ? _componentConfig.getMediaRepositoryRoot() : null;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  /**
   * Media and content support.
   * 
   * @return The ACM URL.
   */

  public URI getAcmURL() {
    URI ret = null;

    try {
      ret = _componentConfig != null ? _componentConfig.getAcmURL() : null;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public int getAuthPort() {
    int ret = 80;

    try {
      // Falls back to port 80 when the entry is missing or no configuration is loaded;
      // getAuthProtocol uses http the same way.
      ret = _componentConfig != null ? _componentConfig.getUIAuthPort() : 80;
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  public String getAuthProtocol() {
    String ret = "http";

    try {
      ret = _componentConfig != null ? _componentConfig.getUIAuthProtocol() : "http";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return ret;
  }

  // ******************************************************************************************
  /**
   * Returns the query.
   */

  public String getQuery() {
    return _query;
  }

  // ******************************************************************************************
  public List<Category> getRefinementCategories() {
    // The list is built once and cached. _catConfigs is assigned only after the whole loop
    // succeeds, so a date parse failure leaves the cache null. Every later call then retries and
    // fails the same way. _componentConfig must be loaded first.
    if (_catConfigs == null) {
      List<Category> newCatConfigs = new ArrayList<Category>();

      for (RefinementCategory rc : _componentConfig.getUIRefinementCategories()) {
        String type = rc.type;
        // The factory picks the concrete subclass from the type string. Only a DateCategoryConfig
        // receives range bounds below.
        CategoryConfig cat = CategoryConfig.createCategoryConfig(type);
        cat.setName(rc.name);
        cat.setMapField(rc.mapField);
        cat.setType(type);
        if (cat instanceof DateCategoryConfig) {
          DateCategoryConfig dtCat = (DateCategoryConfig) cat;
          try {
            // A null bound is skipped, so an open-ended range leaves that side unset instead of
            // parsing null.
            if (rc.from != null)
              dtCat.setFrom(rc.from);
            if (rc.to != null)
              dtCat.setTo(rc.to);
          } catch (ParseException ex) {
            setError(ex.getMessage());
            // Returns null with the parse message in _error and discards the partly built list.
            // loadComponentConfig checks for exactly this pair.
            return null;
          }
        }
        newCatConfigs.add(cat);
      }
      _catConfigs = newCatConfigs;
    }

    return _catConfigs;
  }

  // ******************************************************************************************
  public boolean isRefinementCategories() {
    // Reflects only the cached list. It returns false until getRefinementCategories has built the
    // list, even when categories are configured.
    if (_catConfigs != null) {
      return _catConfigs.size() > 0;
    }

    return false;
  }

  // ******************************************************************************************
  public Category getRefinementCategory(String name) {
    // Works only after the cache is built. Names match case-sensitively and the first match wins.
    if (_catConfigs == null)
      return null;

    for (int idx = 0; idx < _catConfigs.size(); idx++) {
      Category cat = _catConfigs.get(idx);
      if (cat.getName().equals(name))
        return cat;
    }

    return null;
  }

  // ******************************************************************************************
  public String[] getExcludedFields() {
    String excludedFields;

    try {
      excludedFields = _componentConfig != null ? _componentConfig.getUIExcludedFieldList() : "";
    } catch (java.util.NoSuchElementException ex) {
      return null;
    }

    if (StringUtils.isEmpty(excludedFields))
      return null;

    // Returns null, not an empty array, when the entry is unset or empty. StringUtils.split merges
    // adjacent commas but does not trim, so "a,,b" gives [a, b] and "a, b" gives [a, " b"].
    return StringUtils.split(excludedFields, ",");
  }

  // ******************************************************************************************
  public String getSummaryField() {
    String fieldValue = "";

    try {
      fieldValue = _componentConfig != null ? _componentConfig.getUISummaryField() : "";
    } catch (java.util.NoSuchElementException ex) {
      // entry not set, keep the default
    }

    return fieldValue;
  }

  // ******************************************************************************************
  public Properties getMappingFields() {
    Properties mappingFields = _componentConfig != null ? _componentConfig.getUIMappingFields() : new Properties();

    // Defaults apply only when the mapping is completely empty. A partial mapping is returned as
    // is, without the missing keys added.
    if (mappingFields.size() == 0) {
      // use default values
      if (mappingFields.getProperty("summary") == null)
        mappingFields.setProperty("summary", "text");

      if (mappingFields.getProperty("date") == null)
        mappingFields.setProperty("date", "lastmodifieddate");

      if (mappingFields.getProperty("size") == null)
        mappingFields.setProperty("size", "file_size");
    }

    return mappingFields;
  }

  public Properties getDefaultThumbnails() {
    Properties thumbnails = _componentConfig != null ? _componentConfig.getUIDefaultThumbnails() : new Properties();

    if (thumbnails.size() == 0) {
      // "*" is the catch-all key. This fallback is used only when no thumbnails are configured at
      // all.
      thumbnails.setProperty("*", "images/unknown.gif");
    }

    return thumbnails;
  }

  // ******************************************************************************************
  public boolean getDisableSeeContentSecurity() {
    // Inverts the configured enable flag. With no configuration loaded the result is false.
    return _componentConfig != null ? !(_componentConfig.getUIEnableSeeContentSecurity()) : false;
  }

  // ******************************************************************************************
  /**
   * Gets primary security source object.
   */
  public Object getPrimarySecuritySource() throws SecurityException {
    // Applies the same single-primary rule as getSecurityType. It then checks the fields the
    // source's type needs and builds the matching authenticator. A missing field or an unknown
    // type throws a SecurityException naming the source.
    SecuritySource[] securitySources = _componentConfig.getUISecuritySources();
    com.melralix.common.conf.SecuritySource activeSecurity = null;
    for (int idx = 0; idx < securitySources.length; idx++) {
      if (securitySources[idx].primary) {
        if (activeSecurity != null) {
          // throw exception due to multiple active security sources
          throw new SecurityException(Info.getDisplayString("MustOneActiveSecuritySource"));
        }
        activeSecurity = securitySources[idx];
      }
    }
    if (activeSecurity == null) {
      // throw exception due to no active security source
      throw new SecurityException(Info.getDisplayString("MustOneActiveSecuritySource"));
    }

    if (StringUtils.isEmpty(activeSecurity.name)) {
      // throw exception due to no source name
      throw new SecurityException(Info.getDisplayString("NoNameInfo"));
    }
    String type = activeSecurity.type;
    if (StringUtils.isEmpty(type)) {
      throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoTypeInfo"), activeSecurity.name));
    }
    // return security source object based on type
    if (type.equals("Windows Authentication")) {
      // Only the domain is passed on, and no other field is required for this type.
      return new WindowsSecuritySource(activeSecurity.domain);
    } else if (type.equals("Innovator")) {
      if (StringUtils.isEmpty(activeSecurity.source)) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoSourceInfo"), activeSecurity.name));
      }
      InnovatorAuth sc = null;
      try {
        sc = new InnovatorAuth(activeSecurity.source);
      } catch (InnovatorAuthException ex) {
        // Wrapped so callers handle a single SecurityException type, with the original kept as the
        // cause.
        throw new SecurityException(ex.getMessage(), ex);
      }
      return sc;
    } else if (type.equals("Active Directory")) {
      if (StringUtils.isEmpty(activeSecurity.base)) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoDomainInfo"), activeSecurity.name));
      }
      if (StringUtils.isEmpty(activeSecurity.host)) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoHostInfo"), activeSecurity.name));
      }
      if (StringUtils.isEmpty(String.valueOf(activeSecurity.port))) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoPortInfo"), activeSecurity.name));
      }
      if (StringUtils.isEmpty(activeSecurity.user)) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoUserInfo"), activeSecurity.name));
      }
      if (StringUtils.isEmpty(activeSecurity.password)) {
        throw new SecurityException(MessageFormat.format(Info.getDisplayString("NoPasswordInfo"), activeSecurity.name));
      }
      SecuritySourceAD sc = new SecuritySourceAD();
      sc.setName(activeSecurity.name);
      sc.setHost(activeSecurity.host);
      sc.setBase(activeSecurity.base);
      sc.setPort(String.valueOf(activeSecurity.port));
      // Binds with simple authentication, using the configured user as principal and the password
      // as credentials.
      sc.setAuthenticationType("simple");
      sc.setPrincipal(activeSecurity.user);
      sc.setCredentials(activeSecurity.password);
      sc.initialContext();
      return sc;
    }
    // Reached for any type other than the three exact literals above.
    throw new SecurityException(MessageFormat.format(Info.getDisplayString("UnsupportedSecurityType"), type));
  }

  // ******************************************************************************************
  /**
   * Gets other security source objects.
   */
  public Object[] getOtherSecuritySources() {
    // Lenient counterpart to getPrimarySecuritySource. A non-primary source with a problem is
    // logged and skipped instead of thrown, so the result may hold fewer entries than there are
    // sources, or none. The Active Directory type is not handled here and falls through to the
    // unsupported-type branch.
    SecuritySource[] securitySources = _componentConfig.getUISecuritySources();
    List<Object> lstSecurSources = new ArrayList<Object>();
    for (int idx = 0; idx < securitySources.length; idx++) {
      if (!securitySources[idx].primary) {
        com.melralix.common.conf.SecuritySource securSource = securitySources[idx];
        if (StringUtils.isEmpty(securSource.name)) {
          Logger.logError(Info.getDisplayString("NoNameInfo"));
        } else {
          String type = securSource.type;
          if (StringUtils.isEmpty(type)) {
            Logger.logError(MessageFormat.format(Info.getDisplayString("NoTypeInfo"), securSource.name));
          } else if (type.equals("Windows Authentication")) {
            lstSecurSources.add(new WindowsSecuritySource(securSource.domain));
          } else if (type.equals("Innovator")) {
            if (StringUtils.isEmpty(securSource.source)) {
              Logger.logError(MessageFormat.format(Info.getDisplayString("NoSourceInfo"), securSource.name));
            } else {
              InnovatorAuth sc = null;
              try {
                sc = new InnovatorAuth(securSource.source);
              } catch (InnovatorAuthException ex) {
                Logger.logError(MessageFormat.format("Innovator: {0} - {1}", securSource.name, ex.toString()));
                // Skips adding only this source; the loop carries on with the rest.
                continue;
              }
              lstSecurSources.add(sc);
            }
          } else {
            Logger.logError(MessageFormat.format(Info.getDisplayString("UnsupportedSecurityType"), type));
          }
        }
      }
    }
    // The array has one slot for each source that was built successfully, in configuration order.
    return lstSecurSources.toArray(new Object[lstSecurSources.size()]);
  }

  // **************************************************************************************************************
  /**
   * Get excluded fields list string
   * 
   * @return excluded fields
   */
  protected String getExcludedFieldsList() {
    // Returns the raw comma-separated string, empty when unset. loadComponentConfig uses it to
    // test presence without splitting.
    String fieldValue = "";

    try {
      fieldValue = _componentConfig != null ? _componentConfig.getUIExcludedFieldList() : "";
    } catch (java.util.NoSuchElementException ex) {
      return "";
    }

    return fieldValue;
  }

  // ******************************************************************************************
  protected org.jdom.Document getXMLDocument(String filePath) throws java.net.URISyntaxException, FileNotFoundException,
      JDOMException, IOException {
    File file = null;
    if (filePath.indexOf("file:////") == 0) {
      filePath = StringUtils.replace(filePath, " ", "%20");
      URI uri = new URI(filePath);
      file = new File(uri);
    } else {
      file = new File(filePath);
    }
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // The file must exist. Otherwise FileNotFoundException reports the path as prepared above,
    // with spaces already encoded for URI input.
    if (file.exists())
      return builder.build(file);
    else
      throw new FileNotFoundException(MessageFormat.format("File {0} not found.", filePath));
  }

  // ******************************************************************************************
  /**
   * 
   * @param fn filename for config.xml
   * @return true if config succeeded, false if fails, reason: invalid config info
   */
  protected boolean loadComponentConfig(String fn) {

    try {
      // On a parse failure a fixed message is stored and only the detail is logged. This relies on
      // Logger having been set up by loadConfig.
      _componentConfig = new ComponentConfiguration(fn);
    } catch (ConfigurationException ex) {
      setError("Failed to load component config!");
      Logger.logError(ex.toString());
      return false;
    }

    // Collects the name of every missing entry, comma-separated, so one message lists them all.
    // For example: SystemConfig.DatabaseUser, SystemConfig.AcmURL.
    StringBuilder invalidParams = new StringBuilder();
    // verify component configuration
    try {
      // Also builds and caches the refinement categories. Null with an error set means a date
      // bound failed to parse.
      if ((getRefinementCategories() == null) && StringUtils.isNotEmpty(getError()))
        return false;
      String tmp = getDatabaseServer();
      // Empty means the server entry is missing, because getDatabaseServer adds its prefix only to
      // a non-empty value.
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseServerName");
      }
      tmp = getDatabaseUser();
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseUser");
      }
      if (getMediaStore() == null) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.MediaRepositoryRoot");
      }
      if (getAcmURL() == null) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.AcmURL");
      }
      tmp = getSearchEngineType();
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.SearchIndex.Engine");
      }
      tmp = getSearchEngineVersion();
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.SearchIndex.Version");
      }
      URI uri = getSearchEngineUrl();
      if (uri == null) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.SearchIndex.PrimaryIndexURL");
      }
      tmp = getSuggestionEmail();
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("UIConfig.SuggestEmailAddress");
      }
      tmp = getSuggestionEmailServer();
      if (StringUtils.isEmpty(tmp)) {
        invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("UIConfig.SuggestEmailServer");
      }
    } catch (Exception e) {
      // Any other failure aborts with its message. The finally block still runs, but whatever it
      // appends no longer affects the result.
      setError(e.getMessage());
      return false;
    } finally {
      // Solr also requires an excluded field list and a summary field. These checks run in
      // finally, so they happen even after an early return in the try block.
      if (isSolr()) {
        String tmp = getExcludedFieldsList();
        if (StringUtils.isEmpty(tmp)) {
          invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("UIConfig.ExcludedFieldList");
        }
        tmp = getSummaryField();
        if (StringUtils.isEmpty(tmp)) {
          invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("UIConfig.SummaryField");
        }
      }
    }
    // Fails if any entry was recorded, including the ones added in the finally block.
    if (invalidParams.length() > 0) {
      setError(MessageFormat
          .format(
              "Missing or invalid {0} configuration. Please correct the component configuration file.",
              invalidParams.toString()));
      return false;
    }
    return true;
  }

  // ******************************************************************************************
  protected boolean loadDataSourceConfig(String fn) {

    try {
      // A failure stores only a fixed message; the exception detail is neither logged nor kept.
      _dataSourceConfig = new DataSourceConfiguration(fn);
    } catch (ConfigurationException ex) {
      setError("Failed to load data source config!");
      return false;
    }

    return true;
  }
}
