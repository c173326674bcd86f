/*
 * Runs the image tool in a child JVM, using the current runtime's java binary and target/classes
 * with headless AWT. run collects the merged output into the output field and returns the exit
 * code. Inputs are PNGs drawn by drawImage: left half red, right half blue. The tests cover
 * conversion chosen by output extension, resizing, argument errors that exit with 1, a format that
 * cannot hold the image, and the usage text that exits with 0.
 */
package ralnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the image tool as a user does, in its own JVM, since it ends with System.exit.
 */
public class RalnoBexTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Overwritten by each run, so assertions always read the most recent run.
     */
    private String output;

    private int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", new File("target/classes").getAbsolutePath(), "ralnobex.RalnoBex"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read before waitFor, so a full pipe cannot block the child.
        byte[] out = readAll(p);
        output = new String(out, StandardCharsets.UTF_8);
        return p.waitFor();
    }

    private static byte[] readAll(Process p) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops at end of stream, where read returns -1.
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private File drawImage() throws Exception {
        // A 200x100 image: x 0 to 99 is red and x 100 to 199 is blue.
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.BLUE);
        g.fillRect(100, 0, 100, 100);
        g.dispose();
        File in = tmp.newFile("in.png");
        ImageIO.write(img, "png", in);
        return in;
    }

    @Test
    public void convertsToTheFormatOfTheOutputExtension() throws Exception {
        File out = new File(tmp.getRoot(), "out.bmp");
        assertEquals(0, run("-i", drawImage().getPath(), "-o", out.getPath()));
        assertTrue(output, output.contains("Successfully converted"));
        BufferedImage read = ImageIO.read(out);
        assertEquals(200, read.getWidth());
        // Pixel (150, 50) lies in the blue half; BMP is lossless, so the exact RGB is expected.
        assertEquals(Color.BLUE.getRGB(), read.getRGB(150, 50));
    }

    @Test
    public void resizesToTheGivenWidthAndHeight() throws Exception {
        File out = new File(tmp.getRoot(), "thumb.jpg");
        // The input is passed with "-I" rather than "-i", and exit code 0 is still expected.
        assertEquals(0, run("-I", drawImage().getPath(), "-o", out.getPath(), "-tw", "120", "-th", "90"));
        BufferedImage read = ImageIO.read(out);
        // 200x100 resized to 120x90 shows that the width and height are applied as given, without
        // keeping the aspect ratio.
        assertEquals(120, read.getWidth());
        assertEquals(90, read.getHeight());
    }

    @Test
    public void refusesABadOrMissingSize() throws Exception {
        String in = drawImage().getPath();
        String out = new File(tmp.getRoot(), "x.png").getPath();
        // A width of 0, a non-numeric width, a width with no height and a missing input must each
        // exit with 1; only some cases also check the message.
        assertEquals(1, run("-i", in, "-o", out, "-tw", "0", "-th", "90"));
        assertTrue(output, output.contains("Invalid width."));
        assertEquals(1, run("-i", in, "-o", out, "-tw", "wide", "-th", "90"));
        assertEquals(1, run("-i", in, "-o", out, "-tw", "120"));
        assertTrue(output, output.contains("Missing height."));
        assertEquals(1, run("-o", out));
        assertTrue(output, output.contains("Missing input file."));
    }

    @Test
    public void refusesAFormatThatCannotTakeTheImage() throws Exception {
        File in = tmp.newFile("alpha.png");
        // An image with an alpha channel, written to a .jpg output, must be refused with the
        // unsupported-format message.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB), "png", in);
        assertEquals(1, run("-i", in.getPath(), "-o", new File(tmp.getRoot(), "alpha.jpg").getPath()));
        assertTrue(output, output.contains("Unsupported output image format."));
    }

    @Test
    public void printsTheUsage() throws Exception {
        // Asking for the usage text exits with 0, unlike argument errors.
        assertEquals(0, run("-?"));
        assertTrue(output, output.contains("Usage for"));
    }
}
