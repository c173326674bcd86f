/*
 * Exercises the thumbnail tool end to end. The command-line tests launch ThumbnailGen in a child
 * JVM with the test class path and check its exit code, its merged output and the files it writes.
 * The conversion test drives PDFConverter against an office on a free local port, and the last
 * test calls PdfThumbnailGenerator in process. Inputs are built in a temporary folder, and
 * assertThumbnail checks every thumbnail for size and for dark and light pixels.
 */
package com.melralix.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralix.thumbnail.convert.PDFConverter;
import com.melralix.thumbnail.image.PdfThumbnailGenerator;
import com.melralix.thumbnail.main.ThumbnailGen;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four jobs of the thumbnail tool: office document and PDF thumbnails through the command line
 * (run as a child java process, since ThumbnailGen calls System.exit), office conversion through
 * PDFConverter and the PDFBox thumbnail generator.
 */
public class ThumbnailJobsTest {
    /**
     * The tool and PDFConverter both get this office program folder; the tests that use it need an
     * office installed there.
     */
    private static final String OO_FOLDER = "/usr/lib/libreoffice/program";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void officeDocumentThumbnailFromCommandLine() throws Exception {
        // A folder name with a blank and mixed case checks that such paths pass through the
        // command line and the office intact.
        final File folder = tmp.newFolder("Mixed Case");
        final File src = new File(folder, "Report.html");
        // A black table 800 pixels high fills much of the page, so the thumbnail has enough dark
        // pixels for assertThumbnail.
        write(src, "<html><body><table width=\"100%\" bgcolor=\"#000000\"><tr><td height=\"800\">Black</td></tr>"
            + "</table></body></html>");
        final File dest = new File(folder, "Thumb.png");
        final File pdf = new File(folder, "Report.pdf");

        // The "-pdf" option asks the tool to keep the intermediate PDF at that path, which the
        // next assertion checks.
        final Result result = runThumbnailGen("-oo", OO_FOLDER, "-s", src.getPath(), "-d", dest.getPath(), "-pdf", pdf.getPath());

        assertEquals(result.output, 0, result.exitCode);
        assertTrue("intermediate PDF kept", pdf.length() > 0);
        assertThumbnail(dest);
    }

    @Test
    public void pdfThumbnailFromCommandLine() throws Exception {
        // The upper-case ".PDF" extension and the blank in the folder name check that the source
        // is still handled as a PDF.
        final File src = new File(tmp.newFolder("Some PDFs"), "Page.PDF");
        makePdf(src);
        final File dest = new File(tmp.getRoot(), "Page.png");

        final Result result = runThumbnailGen("-s", src.getPath(), "-d", dest.getPath());

        assertEquals(result.output, 0, result.exitCode);
        assertThumbnail(dest);
    }

    @Test
    public void missingSourceFailsFromCommandLine() throws Exception {
        final File src = new File(tmp.getRoot(), "missing.pdf");
        final File dest = new File(tmp.getRoot(), "missing.png");

        final Result result = runThumbnailGen("-s", src.getPath(), "-d", dest.getPath());

        assertEquals(1, result.exitCode);
        assertTrue(result.output, result.output.contains("File \"" + src.getPath() + "\" not found"));
        assertFalse(dest.exists());
    }

    @Test
    public void convertsToFormatOfDestinationExtension() throws Exception {
        final File src = new File(tmp.getRoot(), "Sheet.csv");
        write(src, "Name,Value\nAlpha,1\nBeta,2\n");
        final File dest = new File(tmp.getRoot(), "Sheet.ods");

        final PDFConverter converter = new PDFConverter();
        try {
            converter.initialContext(OO_FOLDER, "localhost", freePort());
            // Settings come after initialContext; closeDoc runs before close, and close runs in
            // the finally block even when convert throws.
            converter.initialSettings("-fromPage", 1, "-toPage", 1, "-overwrite", Boolean.TRUE);
            final boolean converted = converter.convert(src.getPath(), dest.getPath());
            converter.closeDoc();
            assertTrue(converter.getError(), converted);
        } finally {
            converter.close();
        }
        // An ODS file is a zip whose "mimetype" entry names the format, so this shows the output
        // followed the ".ods" extension rather than the CSV source.
        try (ZipFile ods = new ZipFile(dest)) {
            assertEquals("application/vnd.oasis.opendocument.spreadsheet",
                IOUtils.toString(ods.getInputStream(ods.getEntry("mimetype")), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void pdfBoxThumbnail() throws Exception {
        final File src = new File(tmp.getRoot(), "Page.pdf");
        makePdf(src);
        final File dest = new File(tmp.getRoot(), "Page.png");

        final PdfThumbnailGenerator generator = new PdfThumbnailGenerator();
        generator.initialContext("-imageFormat", "png", "-imageType", "rgb");

        assertTrue(generator.getError(), generator.generate(src.getPath(), dest.getPath()));
        assertThumbnail(dest);
    }

    private static void write(final File file, final String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** One A4 page mostly filled with a black rectangle. */
    private static void makePdf(final File file) throws Exception {
        final PDDocument doc = new PDDocument();
        try {
            // A4 is about 595 by 842 points, so the 495 by 742 rectangle at (50, 50) leaves a
            // 50-point margin on each side and covers about 73 percent of the page.
            final PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
            doc.addPage(page);
            final PDPageContentStream content = new PDPageContentStream(doc, page);
            content.setNonStrokingColor(Color.BLACK);
            content.fillRect(50, 50, 495, 742);
            content.close();
            final FileOutputStream out = new FileOutputStream(file);
            try {
                doc.save(out);
            } finally {
                out.close();
            }
        } finally {
            doc.close();
        }
    }

    /** A 120x90 PNG with both dark and light pixels. */
    private static void assertThumbnail(final File png) throws IOException {
        assertTrue(png + " written", png.isFile());
        final BufferedImage image = ImageIO.read(png);
        assertEquals(120, image.getWidth());
        assertEquals(90, image.getHeight());
        int dark = 0;
        int light = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final Color c = new Color(image.getRGB(x, y));
                // A channel sum under 192 means an average below 64: pure black (0) counts as
                // dark, white (765) as light, and mid grey at 128 each (384) as neither.
                if (c.getRed() + c.getGreen() + c.getBlue() < 3 * 64) {
                    dark++;
                } else if (c.getRed() + c.getGreen() + c.getBlue() > 3 * 192) {
                    light++;
                }
            }
        }
        // More than a quarter of the 10800 pixels, that is over 2700, must be dark.
        assertTrue("dark pixels: " + dark, dark > 120 * 90 / 4);
        assertTrue("light pixels: " + light, light > 0);
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed on return so the
        // office can listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Result runThumbnailGen(final String... args) throws Exception {
        final List<String> command = new ArrayList<String>();
        // The child uses the running JVM's java binary and class path, so it loads the same
        // classes as the test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(Arrays.asList("-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            ThumbnailGen.class.getName()));
        command.addAll(Arrays.asList(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // redirectErrorStream puts stderr into the same text.
        final String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }

    private static class Result {
        final int exitCode;
        final String output;

        Result(final int exitCode, final String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
