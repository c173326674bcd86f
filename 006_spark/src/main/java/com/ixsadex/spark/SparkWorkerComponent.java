/*
 * Runs an embedded Spark standalone worker and advertises it in ZooKeeper. init takes the master
 * URL from the injected cluster, turns configuration into worker command-line arguments with
 * getArguments, parses them with WorkerArguments and starts the worker actor system. The port the
 * worker actually bound is then stored with the web UI port, serialized through WorkerConfig to
 * JSON and written to an ephemeral node named host:port under /spark-workers.
 */
package com.ixsadex.spark;

import akka.actor.ActorSystem;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.deploy.worker.Worker;
import org.apache.spark.deploy.worker.WorkerArguments;
import org.apache.spark.util.SignalLogger;
import org.apache.zookeeper.CreateMode;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;
import scala.Tuple2;

@AutoBindSingleton
public class SparkWorkerComponent {
  private final ConfigurationComponent configurationComponent;
  private static final Logger log = LoggerFactory.getLogger(SparkWorkerComponent.class);
  private final ObjectMapper objectMapper;
  private int port;
  private int webUIPort;

  @Inject
  public SparkWorkerComponent(ConfigurationComponent configurationComponent, ObjectMapper mapper) {
    this.configurationComponent = configurationComponent;
    this.objectMapper = mapper;
  }

  /**
   * port and webUIPort are set only here; a failed ZooKeeper registration is logged but not
   * rethrown, so the worker keeps running without a node.
   */
  @WhenReady
  public void init(DefaultSparkClusterRegistrar.DefaultSparkCluster sparkCluster, CuratorComponent curatorComponent) {
    String sparkURL = sparkCluster.getMasterURL();
    log.info("Starting Spark worker connecting to master " +sparkURL);
    SignalLogger.register(log);
    // SparkConf(true) also loads spark.* Java system properties, which WorkerArguments can use for
    // values not given on the command line.
    WorkerArguments args = new WorkerArguments(getArguments(sparkURL), new SparkConf(true));
    int workerMemory = args.memory();
    Tuple2<ActorSystem, Object> systemAndPort = Worker.startSystemAndActor(args.host(), args.port(), args.webUiPort(),
            args.cores(), args.memory(), args.masters(), args.workDir(), Option.empty());
    log.info("Spark worker started on port " +systemAndPort._2());
    webUIPort = args.webUiPort();
    // The bound port comes back as an untyped Object, so it goes through its string form, e.g.
    // 7078 becomes "7078" and then the int 7078.
    port = Integer.parseInt(systemAndPort._2().toString());
    WorkerConfig config = new WorkerConfig(args.host(), port, webUIPort, workerMemory, args.cores());
	try {
		byte[] data = objectMapper.writeValueAsBytes(config);
		// The ephemeral node is removed when the Curator session ends. creatingParentsIfNeeded
		// creates /spark-workers on the first registration, and an existing node at the same
		// host:port path makes create throw into the catch below.
		curatorComponent.get().create()
				.creatingParentsIfNeeded()
				.withMode(CreateMode.EPHEMERAL)
				.forPath("/spark-workers/" +args.host() + ":" + port, data);
	} catch (Exception e) {
		log.error("Could not register our worker in Zookeeper: ", e);
	}
  }

  /**
   * With no overrides this yields --host <app hostname> --port 7078 --webui-port 8082 followed by
   * the master URL.
   */
  private String[] getArguments(String sparkUrl) {

    List<String> args = Lists.newArrayList("--host", configurationComponent.getAppHostname(),
            "--port", configurationComponent.getString("fusion.spark.worker.port", "7078"),
            "--webui-port", configurationComponent.getString("fusion.spark.worker.ui.port", "8082"));

    // -1 is the "not configured" value; in that case --cores is left out and WorkerArguments picks
    // its own default.
    int cores = configurationComponent.getInt("spark.cores.max", -1);
    if (cores > -1) {
      args.add("--cores");
      args.add(Integer.toString(cores));
    }

    // A null memory setting means --memory is omitted, leaving the amount to WorkerArguments.
    String mem = configurationComponent.getString("spark.executor.memory", null);
    if (mem != null) {
      args.add("--memory");
      args.add(mem);
    }

    // The master URL goes last, as the positional argument after all the flags.
    args.add(sparkUrl);
    return args.toArray(new String[args.size()]);
  }
  
  /**
   * An immutable JSON payload for the worker's ZooKeeper node, whose property names are fixed by
   * the annotations so that readers can rebuild it through the JsonCreator constructor.
   */
  private static class WorkerConfig {
    final String host;
    final int port;
    final int webUIPort;
    final int memory;
    final int cores;

    @JsonCreator
    public WorkerConfig(@JsonProperty("host")
                        String host,
                        @JsonProperty("port")
                        int port,
                        @JsonProperty("webUIPort")
                        int webUIPort,
                        @JsonProperty("memory")
                        int memory,
                        @JsonProperty("cores")
                        int cores) {
      this.host = host;
      this.port = port;
      this.webUIPort = webUIPort;
      this.memory = memory;
      this.cores = cores;
    }

    @JsonProperty("host")
    public String getHost() {
      return host;
    }

    @JsonProperty("port")
    public int getPort() {
      return port;
    }

    @JsonProperty("webUIPort")
    public int getWebUIPort() {
      return webUIPort;
    }

    @JsonProperty("memory")
    public int getMemory() {
      return memory;
    }

    @JsonProperty("cores")
    public int getCores() {
      return cores;
    }
  }
}
