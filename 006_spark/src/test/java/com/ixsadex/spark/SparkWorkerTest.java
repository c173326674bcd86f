/*
 * Tests the Spark worker as its main starts it, against a ZooKeeper TestingServer and a Spark
 * master started in this JVM. It checks the worker's node under /spark-workers in the "sparktest"
 * namespace, that the master lists the worker as ALIVE, that a stopped worker process leaves no
 * node, and that a worker without spark.master fails to start. System properties that CLIUtils
 * sets are cleared after the class.
 */
package com.ixsadex.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import akka.actor.ActorSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.spark.SparkConf;
import org.apache.spark.deploy.master.Master;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scala.Tuple3;

/**
 * Starts the worker as its main does, against ZooKeeper (Curator's TestingServer) and a Spark
 * master started here.
 */
public class SparkWorkerTest {
    private static TestingServer zk;
    /**
     * Uses the namespace "sparktest", the same value the worker gets as curator.namespace, so node
     * paths here match the worker's.
     */
    private static CuratorFramework curator;

    @BeforeClass
    public static void startZooKeeper() throws Exception {
        zk = new TestingServer();
        curator = CuratorFrameworkFactory.builder().connectString(zk.getConnectString())
                .namespace("sparktest").retryPolicy(new RetryOneTime(100)).build();
        curator.start();
    }

    @AfterClass
    public static void stopZooKeeper() throws Exception {
        curator.close();
        zk.close();
        // SparkWorker.main and CLIUtils set these as system properties of this JVM, so they are
        // cleared to keep them from other test classes.
        for (String key : new String[] {"curator.zk.connect", "curator.namespace", "spark.master",
                "fusion.spark.worker.port", "fusion.spark.worker.ui.port", "spark.cores.max", "spark.executor.memory"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void workerRegistersWithMasterAndInZooKeeper() throws Exception {
        // The master binds any free port (0) and serves its web UI on a free port; _2 is the bound
        // port for the master URL and _3 the UI port. SparkConf(false) does not load spark.*
        // system properties.
        Tuple3<ActorSystem, Object, Object> master = Master.startSystemAndActor("127.0.0.1", 0, freePort(), new SparkConf(false));
        try {
            int port = freePort();
            int uiPort = freePort();
            // Runs main in this JVM; the worker writes its node with host, port, web UI port,
            // memory in MB (512m gives 512) and cores.
            SparkWorker.main(new String[] {"curator.zk.connect=" + zk.getConnectString(), "curator.namespace=sparktest",
                    "spark.master=spark://127.0.0.1:" + master._2(), "fusion.spark.worker.port=" + port,
                    "fusion.spark.worker.ui.port=" + uiPort, "spark.cores.max=2", "spark.executor.memory=512m"});

            String path = "/spark-workers/127.0.0.1:" + port;
            assertTrue("no ZooKeeper node " + path, curator.checkExists().forPath(path) != null);
            Map<?, ?> node = new ObjectMapper().readValue(curator.getData().forPath(path), Map.class);
            assertEquals("127.0.0.1", node.get("host"));
            assertEquals(port, node.get("port"));
            assertEquals(uiPort, node.get("webUIPort"));
            assertEquals(512, node.get("memory"));
            assertEquals(2, node.get("cores"));

            Map<?, ?> worker = null;
            // Polls the master's JSON state up to 100 times, 100 ms apart, for a worker on the
            // same port.
            for (int i = 0; i < 100 && worker == null; i++) {
                Thread.sleep(100);
                for (Object w : (Iterable<?>) masterState(master).get("workers")) {
                    if (Integer.valueOf(port).equals(((Map<?, ?>) w).get("port"))) {
                        worker = (Map<?, ?>) w;
                    }
                }
            }
            assertTrue("master lists no worker on port " + port, worker != null);
            assertEquals("ALIVE", worker.get("state"));
            assertEquals(2, worker.get("cores"));
            assertEquals(512, worker.get("memory"));
        } finally {
            // The master's actor system is shut down even when an assertion fails.
            master._1().shutdown();
        }
    }

    /** A worker process that is stopped (SIGTERM) takes its ZooKeeper node with it. */
    @Test
    public void stoppedWorkerLeavesNoNode() throws Exception {
        Tuple3<ActorSystem, Object, Object> master = Master.startSystemAndActor("127.0.0.1", 0, freePort(), new SparkConf(false));
        int port = freePort();
        // The worker runs in its own JVM so that destroy can stop the process; its output goes to
        // target/stopped-worker.log.
        Process worker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SparkWorker.class.getName(),
                "curator.zk.connect=" + zk.getConnectString(), "curator.namespace=sparktest", "spark.master=spark://127.0.0.1:" + master._2(),
                "fusion.spark.worker.port=" + port, "fusion.spark.worker.ui.port=" + freePort(), "spark.executor.memory=512m")
                .redirectErrorStream(true).redirectOutput(new File("target/stopped-worker.log")).start();
        try {
            String path = "/spark-workers/127.0.0.1:" + port;
            // Waits up to 300 × 100 ms for the worker to register its node.
            for (int i = 0; i < 300 && curator.checkExists().forPath(path) == null; i++) {
                Thread.sleep(100);
            }
            assertTrue("no ZooKeeper node " + path, curator.checkExists().forPath(path) != null);
            worker.destroy();
            worker.waitFor();
            // Checked right after the process has exited, so the node must be gone by then.
            assertNull(curator.checkExists().forPath(path));
        } finally {
            // Destroyed again in finally in case an assertion failed before the first destroy.
            worker.destroy();
            master._1().shutdown();
        }
    }

    @Test
    public void noMasterKnown() throws Exception {
        int port = freePort();
        // An earlier test may have set spark.master in this JVM, so it is cleared before reading
        // the arguments.
        System.clearProperty("spark.master");
        CLIUtils.readCommandlineArgs(new String[] {"curator.zk.connect=" + zk.getConnectString(), "curator.namespace=sparktest",
                "fusion.spark.worker.port=" + port});
        try {
            new SparkWorker();
            fail("worker started without a master");
        } catch (Exception e) {
            Throwable t = e;
            // Walks the cause chain to the first IllegalStateException, since the failure may
            // arrive wrapped in other exceptions.
            while (t.getCause() != null && !(t instanceof IllegalStateException)) {
                t = t.getCause();
            }
            assertTrue(String.valueOf(t), t.getMessage().startsWith("No Spark master known"));
        }
        // A failed start registers no node.
        assertNull(curator.checkExists().forPath("/spark-workers/127.0.0.1:" + port));
    }

    private static Map<?, ?> masterState(Tuple3<ActorSystem, Object, Object> master) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + master._3() + "/json/").openStream()) {
            // The delimiter "\\A" makes the Scanner read the whole stream as one token.
            return new ObjectMapper().readValue(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Map.class);
        }
    }

    private static int freePort() throws IOException {
        // The OS picks a free port for the socket, which is closed before its number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
