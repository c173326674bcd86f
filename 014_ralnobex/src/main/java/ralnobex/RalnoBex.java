/*
 * Command-line tool that reads an image file, optionally scales it to a given width and height,
 * and writes it in the format named by the output file's extension. Flags are read
 * case-insensitively in one pass; any bad value or missing requirement prints a message and exits
 * with status 1. Only after all flags are read are input, output and the width/height pairing
 * checked, and then the image is read, resized or passed through, and written with ImageIO.
 */
package ralnobex;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class RalnoBex {

    /**
     * Unrecognised arguments are skipped without a message, and a repeated flag overwrites the
     * earlier value.
     */
    public static void main(String[ ] args) {
        // No arguments passed exit.
        if (args.length == 0) {
            // Exits with status 0 and prints nothing, not even the help text.
            System.exit(0);
        }

        String inFile = null;
        String outFile = null;
        int width = 0;
        int height = 0;

        // iterate through each argument
        for (int idx = 0; idx < args.length; idx++) {

            // Input filespec
            if (args[idx].equalsIgnoreCase("-i")) {
                // Stops a trailing "-i" with no value from reading past the end of args.
                if (idx + 1 >= args.length) {
                    System.err.println("Missing input file.");
                    System.exit(1);
                }
                idx++;
                inFile = args[idx];

            // Output filespec
            } else if (args[idx].equalsIgnoreCase("-o")) {
                if (idx + 1 >= args.length) {
                    System.err.println("Missing output file.");
                    System.exit(1);
                }
                idx++;
                outFile = args[idx];

            // Thumbnail width
            } else if (args[idx].equalsIgnoreCase("-tw")) {
                try {
                    // Unlike -i and -o, there is no bounds check here. A missing value throws
                    // ArrayIndexOutOfBoundsException and a non-number like "abc" throws
                    // NumberFormatException; the catch handles both.
                    idx++;
                    width = Integer.parseInt(args[idx]);
                    
                    // Zero must be rejected because 0 is what the later checks read as "width not
                    // given".
                    if (width <= 0) {
                        System.err.println("Invalid width.");
                        System.exit(1);
                    }
                } catch (Exception exception) {
                    System.out.println(exception);
                    System.exit(1);
                }

            // Thumbnail height
            } else if (args[idx].equalsIgnoreCase("-th")) {
                try {
                    idx++;
                    height = Integer.parseInt(args[idx]);
                    
                    if (height <= 0) {
                        System.err.println("Invalid height.");
                        System.exit(1);
                    }
                } catch (Exception exception) {
                    System.out.println(exception);
                    System.exit(1);
                }

            // Print out help menu
            } else if (args[idx].equalsIgnoreCase("-?")) {
                System.out.println("");
                System.out.println("Usage for RalnoBex.exe:");
                System.out.println("\t-i \"input image filespec\"");
                System.out.println("\t-o \"output image filespec\"");
                System.out.println("\t[-tw \"output image width\"]");
                System.out.println("\t[-th \"output image height\"]");
                System.out.println("");
                System.out.println("Example:");
                System.out.println("\tjava -jar RalnoBex.exe -i \"C:\\Test\\infile.tif\" -o \"C:\\Test\\outfile.png\" -tw \"120\" -th \"90\"");
                System.out.println("");
                System.out.println("NOTES:\tMust have input and output arguments specified.");
                System.out.println("\tArguments are seperated by a space.");
                System.out.println("\tFilespecs must be in quotes.");
                System.exit(0);
            }
        }

        // Missing input filespec
        if (inFile == null) {
            System.err.println("Missing input file.");
            System.exit(1);
        }

        // Missing output filespec
        if (outFile == null) {
            System.err.println("Missing output file.");
            System.exit(1);
        }

        // Missing height if width is specified
        if (width > 0 && height == 0) {
            System.err.println("Missing height.");
            System.exit(1);
        }

        // Missing width if height is specified
        if (height > 0 && width == 0) {
            System.err.println("Missing width.");
            System.exit(1);
        }

        try {
            // Convert image and resize
            if (width > 0 && height > 0) {
                // For "C:\Test\outfile.png" this yields "png". With no dot, lastIndexOf gives -1
                // and the whole name becomes the format name.
                int dotPos = outFile.lastIndexOf(".");
                String extension = outFile.substring(dotPos + 1);
                BufferedImage buff = ImageIO.read(new File(inFile));
                // ImageIO.read returns null when no installed reader recognises the file.
                if (buff == null) {
                    System.err.println("Unsupported input image format.");
                    System.exit(1);
                }
                // The canvas has no alpha channel, so source transparency is not kept. Aspect
                // ratio is not preserved either: a 400x300 image asked for as 120x120 is stretched
                // to fill it.
                BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                thumb.createGraphics().drawImage(buff.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
                // ImageIO.write returns false when no writer matches the format name taken from
                // the extension.
                if (!ImageIO.write(thumb, extension, new File(outFile))) {
                    System.err.println("Unsupported output image format.");
                    System.exit(1);
                }
                System.out.println("Successfully converted");

            // Convert image
            } else if (width == 0 && height == 0) {
                int dotPos = outFile.lastIndexOf(".");
                String extension = outFile.substring(dotPos + 1);
                BufferedImage buff = ImageIO.read(new File(inFile));
                if (buff == null) {
                    System.err.println("Unsupported input image format.");
                    System.exit(1);
                }
                if (!ImageIO.write(buff, extension, new File(outFile))) {
                    System.err.println("Unsupported output image format.");
                    System.exit(1);
                }
                System.out.println("Successfully converted");
            }
        } catch (IOException exception) {
            System.err.println(exception);
            System.exit(1);
        }
    }
}
