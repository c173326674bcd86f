/*
 * Runs the connector end to end. startServers launches Solr in a child JVM and prepares the
 * job-queue database through the mariadb client. It then writes a common directory of configs
 * pointing at both and starts a ConnectorManager on a port it reports back. Tests drive the
 * manager's servlets over HTTP (setConnectorConfig, setSchedule, getScheduleForm) and poll Solr or
 * the job queue until results appear; others call the engine service or a SolrService directly.
 * Server handles and URLs sit in static fields set once per class, and stopServers ends them.
 */
package com.melralix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.enterprise.connector.manager.ConnectorManager;
import com.google.enterprise.connector.util.XmlParseUtil;
import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.jobqueue.JobRecord;
import com.melralix.common.search.Alcove9Category;
import com.melralix.common.search.Alcove9Query;
import com.melralix.common.search.Alcove9QueryResponse;
import com.melralix.common.search.controllers.SolrSearchController;
import com.melralix.connector.agent.JobMediator;
import com.melralix.connector.agent.JobMediatorBase;
import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.domain.IndexDocumentBase;
import com.melralix.connector.manager.Config;
import com.melralix.connector.manager.google.BeanFactory;
import com.melralix.connector.pusher.FeedParser;
import com.melralix.connector.service.solr.SolrService;
import com.melralix.connector.spi.DocumentHandlerException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connector plug-in in the connector-manager stand-in, against a Solr 5.5 child process and the
 * MariaDB job queue (database mlx_connector).
 */
public class ConnectorPluginTest {

    /**
     * Database for the job queue; startServers creates it, loads the schema into it and points the
     * component config's database URL at it.
     */
    private static final String DATABASE = "mlx_connector";

    /**
     * One folder for the whole class, so every newFolder name used across the tests must be
     * distinct or newFolder fails.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Solr child process, kept so stopServers can end it.
     */
    private static Process solr;
    /**
     * Base URL of the melralix core, known only once the launcher prints its port; the config
     * rewrite and findDocument read it.
     */
    private static String solrUrl;
    private static ConnectorManager manager;
    /**
     * Manager base URL with its context path; post and get append servlet names and queries to it.
     */
    private static String acmUrl;

    /**
     * Solr starts first because solrUrl must exist before component-config.xml is rewritten. The
     * database is created, loaded with the schema and its jobqueue table emptied so jobs from
     * earlier runs are gone. Only then does the manager start on the finished directory.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        solr = startSolr(tmp.newFolder("solr-home"));
        // Connects to the mysql database because mlx_connector may not exist yet.
        mariadb("mysql", "CREATE DATABASE IF NOT EXISTS " + DATABASE);
        mariadb(DATABASE, new String(readAll(ConnectorPluginTest.class.getResourceAsStream("/sql/jobqueue.sql")), StandardCharsets.UTF_8));
        // Uses root with an empty password, matching the mariadb client call, which passes no
        // password.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DATABASE + "?useSSL=false", "root", "")) {
            connection.createStatement().executeUpdate("DELETE FROM jobqueue");
        }

        // the connector manager's common directory: the shipped Spring context and configs, with this
        // test's Solr and database, and one data source per test connector
        File commonDir = tmp.newFolder("acm");
        Files.write(new File(commonDir, "applicationContext.xml").toPath(), resource("/acm/applicationContext.xml"));
        // Swaps the shipped Solr URL and database name for this run's, so 3306/melralix becomes
        // 3306/mlx_connector.
        String componentConfig = new String(resource("/acm/component-config.xml"), StandardCharsets.UTF_8)
            .replace("http://127.0.0.1:8983/solr/melralix", solrUrl).replace("3306/melralix", "3306/" + DATABASE);
        Files.write(new File(commonDir, "component-config.xml").toPath(), componentConfig.getBytes(StandardCharsets.UTF_8));
        String connectorConfig = new String(resource("/acm/connector-config.xml"), StandardCharsets.UTF_8);
        // Cuts out the files data source, from its opening tag through the first closing
        // DataSource tag, so it can be copied.
        int start = connectorConfig.indexOf("<DataSource name=\"files\"");
        int end = connectorConfig.indexOf("</DataSource>") + "</DataSource>".length();
        String dataSource = connectorConfig.substring(start, end);
        // Inserts two renamed copies right after that element, so the file then holds files, index
        // and jobs, the connector names used by the indexing and job tests.
        connectorConfig = connectorConfig.substring(0, end) + dataSource.replace("\"files\"", "\"index\"")
            + dataSource.replace("\"files\"", "\"jobs\"") + connectorConfig.substring(end);
        Files.write(new File(commonDir, "connector-config.xml").toPath(), connectorConfig.getBytes(StandardCharsets.UTF_8));
        // Points the manager at the two rewritten files by absolute path.
        Files.write(new File(commonDir, "config.properties").toPath(), (
            "file.component-config=" + new File(commonDir, "component-config.xml").getAbsolutePath() + "\n"
            + "file.connector-config=" + new File(commonDir, "connector-config.xml").getAbsolutePath() + "\n")
            .getBytes(StandardCharsets.UTF_8));

        manager = new ConnectorManager();
        // Port 0 is passed, and the actual port is read back with getPort to build acmUrl.
        manager.start(0, commonDir);
        acmUrl = "http://127.0.0.1:" + manager.getPort() + ConnectorManager.CONTEXT_PATH;
    }

    /**
     * The null checks cover a startServers that failed before assigning; waitFor makes sure the
     * child has exited before the class finishes.
     */
    @AfterClass
    public static void stopServers() throws Exception {
        if (manager != null) {
            manager.stop();
        }
        if (solr != null) {
            solr.destroy();
            solr.waitFor();
        }
    }

    /** A traversed folder is indexed (filters, mappings, file types, Tika), a removed file deleted. */
    @Test
    public void indexesTraversedFolder() throws Exception {
        // a.txt and b.html should be indexed, c.zip is cut by exclude_0, and d.xyz is expected to
        // be left out as well.
        File folder = tmp.newFolder("index");
        File text = write(folder, "a.txt", "alpha words");
        write(folder, "b.html", "<html><head><title>Bravo</title></head><body><p>bravo page</p></body></html>");
        write(folder, "c.zip", "excluded by the connector");
        write(folder, "d.xyz", "no file type");

        // StatusId 0 is the success answer the test expects; in the Java string, regexp:.*\\.zip
        // becomes the regular expression .*\.zip.
        assertEquals("0", post("setConnectorConfig", "<ConnectorConfig><Lang>en</Lang><ConnectorName>index</ConnectorName>"
            + "<ConnectorType>FileConnectorType</ConnectorType><Update>false</Update>"
            + "<Param name=\"start_0\" value=\"" + folder.getAbsolutePath() + "\"/>"
            + "<Param name=\"include_0\" value=\"regexp:.*\"/><Param name=\"exclude_0\" value=\"regexp:.*\\.zip\"/></ConnectorConfig>"));

        final File html = new File(folder, "b.html");
        // Each wait polls Solr for up to 60 seconds, because indexing happens after the config
        // post has already returned.
        SolrDocument textDoc = waitForDocument(text);
        SolrDocument htmlDoc = waitForDocument(html);
        assertEquals("alpha words", textDoc.getFirstValue("content"));
        // The plain-text file's title is expected to be its file name, with extension, data
        // source, modification date and author set and no owner.
        assertEquals("a.txt", textDoc.getFirstValue("title"));
        assertEquals("txt", textDoc.getFirstValue("file_extension"));
        assertEquals("index", textDoc.getFirstValue("datasource"));
        assertNotNull(textDoc.getFirstValue("lastmodifieddate"));
        assertNotNull(textDoc.getFirstValue("author"));
        assertNull(textDoc.getFirstValue("owner"));
        assertTrue(htmlDoc.getFirstValue("content").toString().contains("bravo page"));
        assertNull(findDocument(new File(folder, "c.zip")));
        assertNull(findDocument(new File(folder, "d.xyz")));

        // Deletes the indexed text file, then posts a schedule for index and waits for its
        // document to leave Solr while the HTML document stays.
        assertTrue(text.delete());
        assertEquals("0", post("setSchedule", "<ConnectorSchedules><ConnectorName>index</ConnectorName>"
            + "<load>100</load><RetryDelayMillis>1000</RetryDelayMillis><TimeIntervals>0-0</TimeIntervals></ConnectorSchedules>"));
        final File removed = text;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return findDocument(removed) == null;
            }
        });
        assertNotNull(findDocument(html));
    }

    /** Changed documents whose file type has sendToProcessor become jobs of their pipeline. */
    @Test
    public void queuesProcessingJobs() throws Exception {
        File folder = tmp.newFolder("jobs");
        final File html = write(folder, "report.html", "<html><body>report</body></html>");
        final File image = write(folder, "picture.png", "not really a png");
        write(folder, "notes.txt", "not for the processor");

        assertEquals("0", post("setConnectorConfig", "<ConnectorConfig><Lang>en</Lang><ConnectorName>jobs</ConnectorName>"
            + "<ConnectorType>FileConnectorType</ConnectorType><Update>false</Update>"
            + "<Param name=\"start_0\" value=\"" + folder.getAbsolutePath() + "\"/>"
            + "<Param name=\"include_0\" value=\"regexp:.*\"/><Param name=\"exclude_0\" value=\"\"/></ConnectorConfig>"));
        waitForDocument(image);

        // jobs of other tests' connectors may be queued as well
        final JobQueue jobQueue = new JobQueue(BeanFactory.getInstance().getConfig().getComponentConfig());
        // Collects every job seen across all polls, keyed by object id. A job taken in an earlier
        // poll still counts, and jobs of other connectors just sit in the map.
        final Map<String, JobRecord> jobs = new HashMap<String, JobRecord>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Asks, under the name test, for jobs of the image, xml and empty-named pipelines
                // until the queue gives null.
                for (JobRecord job; (job = jobQueue.getNextJob("test", new String[] {"image", "xml", ""})) != null; ) {
                    jobs.put(job.objectId, job);
                }
                return jobs.containsKey(html.getAbsolutePath()) && jobs.containsKey(image.getAbsolutePath());
            }
        });
        JobRecord htmlJob = jobs.get(html.getAbsolutePath());
        // The HTML file is expected in the xml pipeline as an ADD, its metadata XML carrying
        // statusnotified and its url. The PNG goes to image, and notes.txt never becomes a job.
        assertEquals("xml", htmlJob.pipeline);
        assertEquals(JobRecord.JobAction.ADD, htmlJob.action);
        assertTrue(htmlJob.metadata.contains("<meta name = \"statusnotified\">true</meta>"));
        assertTrue(htmlJob.metadata.contains("<meta name = \"url\">" + html.getAbsolutePath() + "</meta>"));
        assertEquals("image", jobs.get(image.getAbsolutePath()).pipeline);
        assertFalse(jobs.containsKey(new File(folder, "notes.txt").getAbsolutePath()));
    }

    /** The schedule form comes from the plug-in's connector context, labelled from "resources". */
    @Test
    public void servesScheduleForm() throws Exception {
        File folder = tmp.newFolder("empty");
        // Creates connector sched over an empty folder; its status is not checked, only the
        // schedule's.
        post("setConnectorConfig", "<ConnectorConfig><ConnectorName>sched</ConnectorName><ConnectorType>FileConnectorType</ConnectorType>"
            + "<Update>false</Update><Param name=\"start_0\" value=\"" + folder.getAbsolutePath() + "\"/></ConnectorConfig>");
        assertEquals("0", post("setSchedule", "<ConnectorSchedules><ConnectorName>sched</ConnectorName>"
            + "<load>50</load><RetryDelayMillis>90500</RetryDelayMillis><TimeIntervals>1-5</TimeIntervals></ConnectorSchedules>"));

        String xml = get("getScheduleForm?ConnectorType=FileConnectorType&ConnectorName=sched&Lang=en");
        assertEquals("0", XmlParseUtil.parseAndGetRootElement(xml, "StatusId").getTextContent());
        String form = XmlParseUtil.parseAndGetRootElement(xml, "FormSnippet").getTextContent();
        assertTrue(form, form.contains("<label for=\"load\">Load (documents per feed)</label>"));
        assertTrue(form, form.contains("<input name=\"load\" id=\"load\" type=\"text\" value=\"50\"></input>"));
        // 90500 milliseconds are expected back as 90 in the form, the whole seconds of the delay.
        assertTrue(form, form.contains("<input name=\"RetryDelayMillis\" id=\"RetryDelayMillis\" type=\"text\" value=\"90\"></input>"));
        assertTrue(form, form.contains("<input name=\"TimeIntervals\" id=\"TimeIntervals\" type=\"text\" value=\"1-5\"></input>"));
    }

    /** A search with a facet, highlighting and security trimming by the user's tokens. */
    @Test
    public void searchesWithFacetAndSecurityToken() throws Exception {
        // Three .txt documents, one public and two carrying different security tokens, sent
        // straight to the engine service without the manager.
        List<IndexDocument> docs = new ArrayList<IndexDocument>();
        docs.add(document("/search/public.txt", "a public zeppelin", null));
        docs.add(document("/search/mine.txt", "my zeppelin", "S-1-5-21-7"));
        docs.add(document("/search/other.txt", "their zeppelin", "S-1-5-21-9"));
        assertTrue(BeanFactory.getInstance().getEngineService().handleDocuments(docs));

        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("q", new String[] {"zeppelin"});
        params.put("cats", new String[] {"file_extension"});
        params.put("fields", new String[] {"url"});
        Alcove9Query query = Alcove9Query.parseHTTPRequest(request(params));
        // The user holds only the first token, so the public document and that user's document
        // match and the one with the other token does not, giving 2 hits.
        query.securityTokens.add("S-1-5-21-7");
        Alcove9QueryResponse response = new SolrSearchController(solrUrl).doQuery(query);

        assertEquals(2, response.totalFound);
        List<String> ids = new ArrayList<String>();
        for (int idx = 0; idx < response.resultRows.length; idx++) {
            ids.add(response.resultRows[idx].id);
            // Each summary must show the query term highlighted with em tags.
            assertTrue(response.resultRows[idx].summary.contains("<em>zeppelin</em>"));
        }
        assertTrue(ids.containsAll(Arrays.asList("/search/public.txt", "/search/mine.txt")));
        // Both hits end in .txt, so the file_extension facet is expected to give txt with count 2.
        Alcove9Category category = response.resultCategories[0];
        assertEquals("file_extension", category.fieldName);
        assertEquals("txt", category.values.get(0).value);
        assertEquals(2, category.values.get(0).count);
    }

    /** With Solr unreachable, the documents are not reported as handled. */
    @Test
    public void failsWhenSolrIsUnreachable() throws Exception {
        Config config = BeanFactory.getInstance().getConfig();
        // Builds a SolrService outside the BeanFactory so its URL can point at a port with nothing
        // listening.
        SolrService service = new SolrService(new FeedParser());
        service.setConfig(config);
        // closedPort hands back a port that was just released, so a connection there is expected
        // to be refused.
        service.setSearchEngineUrl(new URL("http://127.0.0.1:" + closedPort() + "/solr/melralix"));
        service.connect();
        try {
            service.handleDocuments(new ArrayList<IndexDocument>(Arrays.asList(document("/search/lost.txt", "lost", null))));
            fail("documents reported as handled");
        } catch (DocumentHandlerException expected) {
        }
    }

    /** A document that Solr refuses is not reported as handled. */
    @Test
    public void failsWhenSolrRefusesADocument() throws Exception {
        IndexDocument doc = document("/search/refused.txt", "refused", null);
        // A text value for file_size, which the test expects Solr to refuse.
        doc.addMeta("file_size", "large");
        try {
            BeanFactory.getInstance().getEngineService().handleDocuments(new ArrayList<IndexDocument>(Arrays.asList(doc)));
            fail("documents reported as handled");
        } catch (DocumentHandlerException expected) {
        }
    }

    /** With the job queue unreachable, documents for the processor are not reported as handled. */
    @Test
    public void failsWhenTheJobQueueIsUnreachable() throws Exception {
        Config config = BeanFactory.getInstance().getConfig();
        // Reads the component config written by startServers and moves only the database server to
        // a closed port.
        ComponentConfiguration queueConfig = new ComponentConfiguration(new File(tmp.getRoot(), "acm/component-config.xml").getPath());
        queueConfig.setDatabaseServer("mysql://127.0.0.1:" + closedPort() + "/" + DATABASE);
        JobMediator mediator = new JobMediatorBase();
        mediator.setConfig(config);
        mediator.setJobQueue(new JobQueue(queueConfig));
        SolrService service = new SolrService(new FeedParser());
        service.setConfig(config);
        service.setSearchEngineUrl(new URL(solrUrl));
        service.connect();
        // The mediator listens to handled documents. queued.html is an HTML file, the type the job
        // test sees queued for processing, so the unreachable queue is expected to make
        // handleDocuments throw.
        service.addEngineServiceListener(mediator);
        try {
            service.handleDocuments(new ArrayList<IndexDocument>(Arrays.asList(document("/search/queued.html", "queued", null))));
            fail("documents reported as handled");
        } catch (DocumentHandlerException expected) {
        }
    }

    /**
     * Binds port 0 to get a free port from the system and closes the socket at once, leaving that
     * port unused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * ispublic is "true" only without a token, and a security field is added only when a token is
     * given.
     */
    private static IndexDocument document(String url, String content, String securityToken) {
        IndexDocument doc = new IndexDocumentBase();
        doc.addMeta(IndexDocumentBase.META_ID, url);
        doc.addMeta(IndexDocumentBase.META_URL, url);
        doc.addMeta(IndexDocumentBase.META_DATASOURCE, "files");
        doc.addMeta(IndexDocumentBase.META_CONTENT, content);
        doc.addMeta("ispublic", String.valueOf(securityToken == null));
        if (securityToken != null) {
            doc.addMeta("security", securityToken);
        }
        return doc;
    }

    /**
     * Answers only getParameter, with the first value or null, and getParameterValues, with the
     * whole array. Any other method throws, so parseHTTPRequest may use no more of the request
     * than these two.
     */
    private static HttpServletRequest request(final Map<String, String[]> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(ConnectorPluginTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                String[] values = params.get(args[0]);
                if ("getParameter".equals(method.getName())) {
                    return (values != null) ? values[0] : null;
                }
                if ("getParameterValues".equals(method.getName())) {
                    return values;
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    /**
     * Looks the document up again after the wait returns, since the callable only reports whether
     * it exists.
     */
    private static SolrDocument waitForDocument(final File file) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return findDocument(file) != null;
            }
        });
        return findDocument(file);
    }

    /**
     * The id is the absolute path, escaped because characters such as / and : have a meaning in
     * Solr query syntax.
     */
    private static SolrDocument findDocument(File file) throws Exception {
        SolrDocumentList docs = new CommonsHttpSolrServer(solrUrl)
            .query(new SolrQuery("id:" + ClientUtils.escapeQueryChars(file.getAbsolutePath()))).getResults();
        return docs.isEmpty() ? null : docs.get(0);
    }

    /**
     * Polls every 250 ms and fails after 60 seconds; the condition is checked before the first
     * sleep, so a condition that already holds returns at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(250);
        }
    }

    private static File write(File folder, String name, String text) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** POSTs the XML to the servlet and returns the StatusId of the answer. */
    private static String post(String servlet, String xml) throws IOException {
        // Sends the XML as a text/xml POST body and parses StatusId from the answer; an HTTP error
        // status surfaces as an IOException from getInputStream.
        HttpURLConnection connection = (HttpURLConnection) new URL(acmUrl + servlet).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        return XmlParseUtil.parseAndGetRootElement(answer, "StatusId").getTextContent();
    }

    /**
     * Returns the raw answer for callers that need more than StatusId.
     */
    private static String get(String servletAndQuery) throws IOException {
        return new String(readAll(new URL(acmUrl + servletAndQuery).openStream()), StandardCharsets.UTF_8);
    }

    /** Starts the solr module's launcher in a child java process on a free port. */
    private static Process startSolr(File home) throws Exception {
        URL classPathFile = ConnectorPluginTest.class.getResource("/solr-classpath.txt");
        // If the resource sits in a jar, e.g. jar:file:/x/solr.jar!/solr-classpath.txt, getPath
        // gives file:/x/solr.jar!/solr-classpath.txt and the part before !/ names the jar.
        // Otherwise the launcher entry is the directory holding the file.
        String launcher = classPathFile.toString().startsWith("jar:")
            ? new File(new URL(classPathFile.getPath().substring(0, classPathFile.getPath().indexOf("!/"))).toURI()).getPath()
            : new File(classPathFile.toURI()).getParent();
        // The launcher entry comes first, then the classpath listed in the resource, trimmed of
        // surrounding whitespace such as a final newline.
        String classPath = launcher + File.pathSeparator + new String(readAll(classPathFile.openStream()), StandardCharsets.UTF_8).trim();
        // Passes port 0, the Solr home and --watch-stdin to the launcher, with stderr merged into
        // stdout so one reader sees all output.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", classPath, "com.melralix.solr.SolrLauncher", "0", home.getPath(), "--watch-stdin")
            .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Echoes startup output until the SOLR_PORT= line; reaching end of output first means the
        // process ended without reporting a port.
        while ((line = out.readLine()) != null && !line.startsWith("SOLR_PORT=")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("Solr did not start");
        }
        // The text after SOLR_PORT= is taken as the port of the melralix core URL.
        solrUrl = "http://127.0.0.1:" + line.substring("SOLR_PORT=".length()) + "/solr/melralix";
        // Keeps reading the output so the child never stalls on a full pipe; as a daemon it does
        // not keep the test JVM alive.
        Thread drain = new Thread(() -> {
            try {
                for (String rest; (rest = out.readLine()) != null; ) {
                    System.out.println(rest);
                }
            } catch (IOException ex) {
                // the process has ended
            }
        });
        drain.setDaemon(true);
        drain.start();
        return process;
    }

    /** Runs SQL through the mariadb client, which understands the DELIMITER lines of the schema file. */
    private static void mariadb(String database, String sql) throws Exception {
        Process process = new ProcessBuilder("mariadb", "-h", "127.0.0.1", "-u", "root", "-D", database)
            .redirectErrorStream(true).start();
        // Stdin is closed after the SQL so the client sees end of input and exits. Output is read
        // fully before waitFor, and a non-zero exit fails with that output as the message.
        try (OutputStream in = process.getOutputStream()) {
            in.write(sql.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
    }

    private static byte[] resource(String name) throws IOException {
        return readAll(ConnectorPluginTest.class.getResourceAsStream(name));
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it through try-with-resources, also
     * when reading fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int count; (count = stream.read(buf)) != -1; ) {
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        }
    }
}
