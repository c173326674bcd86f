/*
 * Runs the whole processor end to end: startDaemon rebuilds the database from the schema, writes a
 * rewritten configuration into a temporary root folder and starts the daemon through Main, then
 * opens its own JobQueue, MediaService and JDBC connection on the same database and media folder.
 * Each test pushes jobs with addJob and waits in run until the daemon sets SUCCESS or FAILED in
 * the jobqueue table, then checks the media store, the kept temp outputs or other files. All tests
 * share one daemon and one database, so each test uses object ids made from its own fresh
 * temporary files, and the queue test uses pipelines the daemon does not take.
 */
package com.melralix.processor.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.jobqueue.JobRecord;
import com.melralix.common.mediaservice.MediaRecord;
import com.melralix.common.mediaservice.MediaService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the processor daemon through Main with the shipped configuration (pointed at the
 * mlx_processor database and a temporary folder) and runs jobs pushed to the job queue.
 */
public class ProcessorDaemonTest {

    /**
     * The database the configuration is rewritten to use; status reads the jobqueue table through
     * it as root with an empty password.
     */
    private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/mlx_processor?useSSL=false";

    /**
     * Class-level rule: one folder for the whole class, holding the config root, the media store,
     * the temp base and the late file; it is removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File root;
    /**
     * Not created here; the daemon makes OutputTemp under it, and since temp-file deletion is
     * turned off in the config, tests can read a job's outputs there after it ends.
     */
    private static File tempBase;
    /**
     * The hang.sh child touches this file after its sleep, so the file's absence after the wait
     * shows the child was killed.
     */
    private static File lateFile;
    private static JobQueue jobQueue;
    private static MediaService mediaService;
    private static Connection db;

    @BeforeClass
    public static void startDaemon() throws Exception {
        // Dropping and recreating the database gives every run an empty queue and media store; the
        // client connects to the mysql database because mlx_processor may not exist yet.
        mariadb("mysql", "DROP DATABASE IF EXISTS mlx_processor; CREATE DATABASE mlx_processor");
        mariadb("mlx_processor", resource("/sql/jobqueue.sql"));

        root = tmp.newFolder("root");
        File media = tmp.newFolder("media");
        tempBase = new File(tmp.getRoot(), "temp");
        lateFile = new File(tmp.getRoot(), "late.txt");
        File hang = new File(root, "hang.sh");
        // A program that leaves its work to a child started with the same argument.
        FileUtils.write(hang, "#!/bin/sh\nsh -c 'sleep 3; touch \"$0\"' \"$1\"\n", StandardCharsets.UTF_8);
        // The stage's CommandLine is the script path itself, so it must be executable; the
        // script's $1 becomes $0 of the inner shell, which sleeps 3 s, longer than the stage's 1 s
        // ExternalProcessMaxWait, before touching the late file.
        hang.setExecutable(true);
        File chatty = new File(root, "chatty.sh");
        // Writes 1,000,000 bytes to its output, so it only finishes within its 10 s wait if the
        // processor reads that output while it runs.
        FileUtils.write(chatty, "#!/bin/sh\nhead -c 1000000 /dev/zero\n", StandardCharsets.UTF_8);
        chatty.setExecutable(true);

        // Location of the jar or class folder holding ralnobex.RalnoBex on the test class path;
        // the image stages start it with -cp and the class name instead of the shipped -jar path.
        String imageTool = new File(ralnobex.RalnoBex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        // Plain string replacement, so each search text must match the shipped resource exactly,
        // or it silently changes nothing: database, media URL and temp base move to the test's
        // places, temp files are kept, polling drops from 5 to 1, java comes from the running JVM,
        // the stylesheet gets an absolute path, and two one-stage pipelines, slow and chatty, are
        // added.
        String component = resource("/component-config.xml")
                .replace("/melralix?", "/mlx_processor?")
                .replace("file:/tmp/melralix/media/", media.toURI().toString())
                .replace("/tmp/melralix/temp", tempBase.getAbsolutePath())
                .replace("<DeleteTempFilesOnCompletion>true", "<DeleteTempFilesOnCompletion>false")
                .replace("<PollingInterval>5", "<PollingInterval>1")
                .replace("<CommandLine>java</CommandLine>", "<CommandLine>" + new File(System.getProperty("java.home"), "bin/java") + "</CommandLine>")
                .replace("<Param>-jar</Param>", "<Param>-cp</Param>")
                .replace("<Param>../../../014_ralnobex/target/ralnobex-1.0.jar</Param>", "<Param>" + imageTool + "</Param><Param>ralnobex.RalnoBex</Param>")
                .replace("<Param type=\"xslt\">metadata.xsl</Param>", "<Param type=\"xslt\">" + new File(root, "metadata.xsl") + "</Param>")
                .replace("</StageProcessorList>",
                        "<StageProcessor><Name>SlowProgram</Name><Type>ExternalProgramProcessor</Type><Active>true</Active>"
                        + "<CommandLine>" + hang + "</CommandLine><ExternalProcessMaxWait>1</ExternalProcessMaxWait><MaxTries>1</MaxTries>"
                        + "<ParamList><Param>" + lateFile + "</Param></ParamList></StageProcessor>"
                        + "<StageProcessor><Name>ChattyProgram</Name><Type>ExternalProgramProcessor</Type><Active>true</Active>"
                        + "<CommandLine>" + chatty + "</CommandLine><ExternalProcessMaxWait>10</ExternalProcessMaxWait><MaxTries>1</MaxTries></StageProcessor></StageProcessorList>")
                .replace("</StagePipelineList>", "<StagePipeline name=\"slow\"><Stage>SlowProgram</Stage></StagePipeline>"
                        + "<StagePipeline name=\"chatty\"><Stage>ChattyProgram</Stage></StagePipeline></StagePipelineList>");
        // Main's argument makes Context look in root for applicationContext.xml, config.properties
        // and the log4j file.
        FileUtils.write(new File(root, "component-config.xml"), component, StandardCharsets.UTF_8);
        FileUtils.write(new File(root, "connector-config.xml"), resource("/connector-config.xml"), StandardCharsets.UTF_8);
        FileUtils.write(new File(root, "metadata.xsl"), resource("/metadata.xsl"), StandardCharsets.UTF_8);
        FileUtils.write(new File(root, "log4j.properties"), resource("/log4j.properties"), StandardCharsets.UTF_8);
        FileUtils.write(new File(root, "applicationContext.xml"), resource("/applicationContext.xml"), StandardCharsets.UTF_8);
        // The two XML files are named by absolute path, and the processor's pipelines become
        // image, xml, slow and chatty, so q-mine and q-other jobs stay for the queue test.
        FileUtils.write(new File(root, "config.properties"), resource("/config.properties")
                .replace("=component-config.xml", "=" + new File(root, "component-config.xml"))
                .replace("=connector-config.xml", "=" + new File(root, "connector-config.xml"))
                .replace("pipelines=image,xml", "pipelines=image,xml,slow,chatty"), StandardCharsets.UTF_8);

        // The root is given without a trailing separator, as a user would type it.
        Main.main(new String[] { root.getAbsolutePath() });

        // Built after the daemon started; these clients share only the database and the media
        // folder with it.
        ComponentConfiguration config = new ComponentConfiguration(new File(root, "component-config.xml").getAbsolutePath());
        jobQueue = new JobQueue(config);
        mediaService = new MediaService(config);
        db = DriverManager.getConnection(DB_URL, "root", "");
    }

    /** The daemon itself stops with the test JVM, through the shutdown hook Context.start adds. */
    @AfterClass
    public static void closeDb() throws Exception {
        // db stays null if startDaemon failed before connecting.
        if (db != null) {
            db.close();
        }
    }

    /** The image tool makes the thumbnail and the preview of a queued image; its metadata file takes the stylesheet's metas. */
    @Test
    public void externalProgramStagesMakeThumbnailAndPreview() throws Exception {
        File image = image("photo.png");
        // The absolute path is both the object id and, through addJob's url meta, the file the job
        // reads.
        String id = image.getAbsolutePath();

        assertEquals(JobRecord.JobStatus.SUCCESS, run(addJob(id, "image", "")));

        File[] thumbnails = mediaService.getThumbnailFiles(id);
        File[] previews = mediaService.getPreviewFiles(id);
        assertEquals(1, thumbnails.length);
        assertEquals(1, previews.length);
        BufferedImage thumbnail = ImageIO.read(thumbnails[0]);
        BufferedImage preview = ImageIO.read(previews[0]);
        // The source image is 200×150; both expected sizes keep its 4:3 ratio, the preview being
        // larger than the source.
        assertEquals(120, thumbnail.getWidth());
        assertEquals(90, thumbnail.getHeight());
        assertEquals(640, preview.getWidth());
        assertEquals(480, preview.getHeight());
        assertTrue(FileUtils.readFileToString(mediaService.getPrimaryMetadataFile(id), StandardCharsets.UTF_8).contains("<meta name=\"metaCount\">"));
    }

    /** The stylesheet turns the job's metadata XML into the summary metas. */
    @Test
    public void xsltStageTransformsTheJobMetadata() throws Exception {
        File report = tmp.newFile("report.xml");
        FileUtils.write(report, "<report/>", StandardCharsets.UTF_8);
        String id = report.getAbsolutePath();

        // The job metadata holds url, title and mimetype metas, which is why metaCount below is 3.
        assertEquals(JobRecord.JobStatus.SUCCESS, run(addJob(id, "xml", meta("title", "Quarterly") + meta("mimetype", "text/xml"))));

        String metadata = FileUtils.readFileToString(mediaService.getPrimaryMetadataFile(id), StandardCharsets.UTF_8);
        assertTrue(metadata, metadata.contains("<meta name=\"summary\">Quarterly (text/xml)</meta>"));
        assertTrue(metadata, metadata.contains("<meta name=\"metaCount\">3</meta>"));
    }

    /**
     * The combined metadata file takes the job's metas (without action and content) and,
     * for a status-notified job, a message per failed stage; a job with a failed stage is FAILED
     * and nothing is stored.
     */
    @Test
    public void combineStageMergesJobMetasAndStatusMessages() throws Exception {
        File broken = tmp.newFile("broken.png");
        // Text under a .png name, so the image stages fail on it.
        FileUtils.write(broken, "not an image", StandardCharsets.UTF_8);
        String id = broken.getAbsolutePath();

        // The action and content metas are there only to show they are left out of the combined
        // file.
        JobRecord job = addJob(id, "image", meta("title", "Broken") + meta("action", "add") + meta("content", "text")
                + meta("statusnotified", "true"));
        assertEquals(JobRecord.JobStatus.FAILED, run(job));

        assertNull(mediaService.getMediaRecord(id));
        // Readable only because temp files are kept; outputs sit under OutputTemp/<objectIdHash>.
        File combined = new File(tempBase, "OutputTemp/" + job.objectIdHash + "/metadata.xml");
        String metadata = FileUtils.readFileToString(combined, StandardCharsets.UTF_8);
        assertTrue(metadata, metadata.contains("<meta name=\"title\">Broken</meta>"));
        assertFalse(metadata, metadata.contains("name=\"action\""));
        assertFalse(metadata, metadata.contains("name=\"content\""));
        assertTrue(metadata, metadata.contains("<meta name=\"processingMessage\">Failed to process the \"ImageThumbnail\" stage.</meta>"));
        assertTrue(metadata, metadata.contains("<meta name=\"processingMessage\">Failed to process the \"ImagePreview\" stage.</meta>"));
    }

    /**
     * A second object with the same content gets the stored files without running the
     * image stages again, is listed as updated, and a DELETE job removes its record and files.
     */
    @Test
    public void mediaStoreReusesSameContentListsUpdatesAndDeletes() throws Exception {
        File first = image("first.png");
        File second = tmp.newFile("second.png");
        FileUtils.copyFile(first, second);
        String firstId = first.getAbsolutePath();
        String secondId = second.getAbsolutePath();
        // MD5 of the shared content, expected as the second record's contentHash.
        String contentHash = DigestUtils.md5Hex(FileUtils.readFileToByteArray(first));

        assertEquals(JobRecord.JobStatus.SUCCESS, run(addJob(firstId, "image", meta("security", "S-1-5-21-7"))));
        // Taken between the two jobs; the 5 ms sleep makes the second object's update time fall
        // strictly after it, so only the second object is listed.
        long afterFirst = System.currentTimeMillis();
        Thread.sleep(5);
        JobRecord secondJob = addJob(secondId, "image", meta("security", "S-1-5-21-7"));
        assertEquals(JobRecord.JobStatus.SUCCESS, run(secondJob));

        MediaRecord record = mediaService.getMediaRecord(secondId);
        assertEquals(contentHash, record.contentHash);
        assertArrayEquals(new String[] { "thumbnail.png" }, record.thumbnailFilenames);
        assertArrayEquals(new String[] { "preview.png" }, record.previewFilenames);
        assertArrayEquals(new String[] { "S-1-5-21-7" }, record.securityTokens);
        File thumbnail = mediaService.getThumbnailFiles(record)[0];
        assertTrue(thumbnail.exists());
        assertTrue(mediaService.getPreviewFiles(record)[0].exists());
        // No thumbnail in the second job's temp output shows the image stage did not run for it;
        // its stored thumbnail came from the first object.
        assertFalse(new File(tempBase, "OutputTemp/" + secondJob.objectIdHash + "/thumbnail.png").exists());
        assertEquals(Arrays.asList(secondId), Arrays.asList(mediaService.getObjectIdsUpdatedAfter(afterFirst)));

        // A DELETE job needs no metadata; its objectIdHash is the same as secondJob's, so run
        // reads the same row.
        JobRecord delete = new JobRecord(secondId, JobRecord.JobAction.DELETE, "", "image");
        jobQueue.pushJob(delete);
        assertEquals(JobRecord.JobStatus.SUCCESS, run(delete));
        assertNull(mediaService.getMediaRecord(secondId));
        assertFalse(thumbnail.exists());
        // The first object's record survives the delete of an object with the same content.
        assertNotNull(mediaService.getMediaRecord(firstId));
    }

    /** A job is claimed only for a supported pipeline, once, then set to SUCCESS. */
    @Test
    public void jobQueueClaimsJobsOfSupportedPipelines() throws Exception {
        // Pipelines the daemon does not take, so this test alone claims them.
        jobQueue.pushJob(new JobRecord("queue-other", JobRecord.JobAction.ADD, "", "q-other"));
        jobQueue.pushJob(new JobRecord("queue-mine", JobRecord.JobAction.ADD, "", "q-mine"));
        // A pushed job starts as NEW.
        assertEquals(JobRecord.JobStatus.NEW, status(JobRecord.hashObjectId("queue-mine")));

        // Of the two listed pipelines only q-mine has a job, so queue-mine is the one claimed and
        // is set INPROCESS.
        JobRecord claimed = jobQueue.getNextJob("proc-test", new String[] { "q-mine", "q-none" });
        assertEquals("queue-mine", claimed.objectId);
        assertEquals(JobRecord.JobStatus.INPROCESS, claimed.status);
        assertEquals(JobRecord.JobStatus.INPROCESS, status(claimed.objectIdHash));
        // A claimed job is not handed out again while it is INPROCESS.
        assertNull(jobQueue.getNextJob("proc-test", new String[] { "q-mine" }));

        // updateWipJob takes the object id, while the table is read by its hash.
        jobQueue.updateWipJob("queue-mine", JobRecord.JobStatus.SUCCESS);
        assertEquals(JobRecord.JobStatus.SUCCESS, status(claimed.objectIdHash));
        // The unclaimed q-other job stays NEW.
        assertEquals(JobRecord.JobStatus.NEW, status(JobRecord.hashObjectId("queue-other")));
    }

    @Test
    public void missingInputFileFailsTheJob() throws Exception {
        // The file is never created, so the job's url points at nothing and the job fails before
        // any stage runs.
        String id = new File(tmp.getRoot(), "gone.png").getAbsolutePath();

        assertEquals(JobRecord.JobStatus.FAILED, run(addJob(id, "image", "")));
        assertNull(mediaService.getMediaRecord(id));
    }

    /** A stage that outlives ExternalProcessMaxWait fails, and the process it started is killed too. */
    @Test
    public void timedOutStageFailsAndItsProcessesAreKilled() throws Exception {
        // The empty file exists, so the job gets as far as the SlowProgram stage.
        File report = tmp.newFile("slow.xml");
        String id = report.getAbsolutePath();

        assertEquals(JobRecord.JobStatus.FAILED, run(addJob(id, "slow", "")));
        // 4000 ms is more than the child's 3 s sleep, so the late file would exist by now had the
        // child outlived the stage's timeout.
        Thread.sleep(4000);
        assertFalse(lateFile.exists());
    }

    /** A program that writes much to its output is not held up by it. */
    @Test
    public void programWithMuchOutputSucceeds() throws Exception {
        assertEquals(JobRecord.JobStatus.SUCCESS, run(addJob(tmp.newFile("chatty.xml").getAbsolutePath(), "chatty", "")));
    }

    // ------------------------------------------------------------------

    private static JobRecord addJob(String id, String pipeline, String metas) throws Exception {
        // The url meta comes first inside MetadataFile/doc, the shape readMetadata parses, with
        // the object id as the input file path.
        JobRecord job = new JobRecord(id, JobRecord.JobAction.ADD,
                "<MetadataFile><doc>" + meta("url", id) + metas + "</doc></MetadataFile>", pipeline);
        jobQueue.pushJob(job);
        return job;
    }

    /**
     * The value goes in without XML escaping, so callers pass only plain text.
     */
    private static String meta(String name, String value) {
        return "<meta name=\"" + name + "\">" + value + "</meta>";
    }

    /** Waits until the daemon has finished the job and returns its final status. */
    private static JobRecord.JobStatus run(JobRecord job) throws Exception {
        // 60 s deadline with 100 ms polls; a job still NEW, INPROCESS or missing at the deadline
        // fails the test.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            JobRecord.JobStatus status = status(job.objectIdHash);
            if (status == JobRecord.JobStatus.SUCCESS || status == JobRecord.JobStatus.FAILED) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("The job " + job.objectId + " was not processed.");
    }

    private static JobRecord.JobStatus status(String objectIdHash) throws Exception {
        try (PreparedStatement st = db.prepareStatement("SELECT state FROM jobqueue WHERE objectIdHash = ?")) {
            st.setString(1, objectIdHash);
            try (ResultSet rs = st.executeQuery()) {
                // The state column is taken as a JobStatus ordinal, so its numbers must follow the
                // enum's order; no row gives null, which run treats as unfinished.
                return rs.next() ? JobRecord.JobStatus.values()[rs.getInt(1)] : null;
            }
        }
    }

    private static File image(String name) throws Exception {
        // The drawn name makes each generated image's bytes differ, so photo.png and first.png do
        // not share a content hash.
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().drawString(name, 20, 75);
        File file = tmp.newFile(name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = ProcessorDaemonTest.class.getResourceAsStream(name)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /** Runs SQL through the mariadb client, which understands the DELIMITER lines of the schema file. */
    private static void mariadb(String database, String sql) throws Exception {
        // Merged stderr lets the assertion message show the client's errors.
        Process p = new ProcessBuilder("mariadb", "-h", "127.0.0.1", "-u", "root", "-D", database)
                .redirectErrorStream(true).start();
        p.getOutputStream().write(sql.getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the client's input, so it runs the SQL and exits.
        p.getOutputStream().close();
        // All output is read before waitFor, so the client cannot block on a full output pipe.
        String output = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.waitFor());
    }
}
