/*
 * Command-line entry that parses options, renders one thumbnail through OOThumbnailGenerator and
 * exits with status 0 on success or 1 otherwise. A timer armed with the maximum wait closes the
 * generator and exits with 1 if it is still initialized when time runs out; on the normal path the
 * finally block closes it.
 */
package com.melralix.thumbnail.main;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.convert.ConverterException;
import com.melralix.thumbnail.image.ThumbnailGenerator;
import com.melralix.thumbnail.image.oo.OOThumbnailGenerator;
import com.rendafen.util.log.Logger;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ThumbnailGen {
	
    public static void main(String[] args) {
		String logFolder = null;
		String ooFolder = null;
		String src = null;
		String dest = null;
		String pdfFile = null;
		boolean isPdf = false;
		// Milliseconds before the timeout fires, replaced by "-mw".
		long maxWaiting = 30000;

		// Stopping one short of the end keeps each args[++idx] in range; a flag given as the last
		// argument is ignored.
		for (int idx=0; idx<args.length - 1; idx++) {
   			if (args[idx].equalsIgnoreCase("-log")) { // for logger (optional)
   				logFolder = args[++idx];
   				if (logFolder.length()>0) {
   	                Logger.setConfigFolder(logFolder);
   				}
   			}
   			else if (args[idx].equalsIgnoreCase("-s")) { // source file
   				// Matched ignoring case, so any path ending in ".pdf" counts as a PDF and is also
   				// used as the PDF input.
   				src = args[++idx];
   				if (src.toLowerCase().endsWith(".pdf")) {
   					pdfFile = src;
   					isPdf = true;
   				}
			}
   			else if (args[idx].equalsIgnoreCase("-d")) { // destination file
   				dest = args[++idx];
   			}
   			else if (args[idx].equalsIgnoreCase("-pdf")) { // pdf file (optional if not pdf)
   				pdfFile = args[++idx];
   			}
   			else if (args[idx].equalsIgnoreCase("-oo")) { // OO path
   				ooFolder = args[++idx];
   			}
   			else if (args[idx].equalsIgnoreCase("-oo")) { // OO path
   				ooFolder = args[++idx];
   			}
   			else if (args[idx].equalsIgnoreCase("-mw")) { // Max Waiting
   				maxWaiting = Long.parseLong(args[++idx]);
   			}
		}
		// pdfFile is required: a PDF source supplies it through "-s", other sources need "-pdf".
		if (null==src || null==dest || null==pdfFile) {
            Logger.log(ThumbnailGen.class.getName(), "Usage: java -jar Alcove9ThumbnailGenCmd.jar -oo <OpenOffice.org Path> [-log <Log Path>] -s <Source Path> -d <Dest Path> [-pdf <PDF Path>]\n\t-pdf is optional with pdf files");
            System.exit(1);
            return;
		}
		
		final ThumbnailGenerator generator = new OOThumbnailGenerator();
        Timer t = new Timer();
        t.schedule(new TimerTask() {
			@Override
			public void run() {
		        // Acts only while the generator is initialized, so with conversion off (a PDF
		        // source) the timeout does nothing.
		        if (generator.initialized()) {
					Logger.logError(ThumbnailGen.class.getName(), "Terminating OpenOffice.org due to timeout ...");
					generator.close();
					Logger.logError(ThumbnailGen.class.getName(), "OpenOffice.org was terminated.");
					System.exit(1);
				}
			}
        }, maxWaiting);

        boolean ret = false;
		try {
			// Conversion is turned off for PDF sources, so no converter is started for them.
			generator.initialContext("-oo", ooFolder, "-converted", !isPdf);
	        // For a PDF source an uninitialized generator is expected, so generation still
	        // proceeds.
	        if (!generator.initialized() && !isPdf) {
				Logger.logError(ThumbnailGen.class.getName(), "Could not initialized the converter");
	        }
	        else {
				// Keeps the intermediate PDF at the "-pdf" path instead of deleting it.
				generator.setDeletedTemp(false);
	            Logger.log(ThumbnailGen.class.getName(), MessageFormat.format("Generating thumbnail for \"{0}\".", src));
	            // Passing three parameters makes the generator use pdfFile as the PDF path.
	            ret = generator.generate(src, dest, pdfFile);
	            if (!ret) {
	                Logger.logError(ThumbnailGen.class.getName(), generator.getError());
	            }
	            else {
	                Logger.log(ThumbnailGen.class.getName(), "Generated thumbnail successfully.");
	            }
			}
		}
		catch (ContextException ex) {
			Logger.logError(ThumbnailGen.class.getName(), ex.getMessage());
		} catch (ConverterException ex) {
			Logger.logError(ThumbnailGen.class.getName(), ex.getMessage());
		}
		finally {
			if (generator.initialized()) {
				generator.close();
			}
		}
		// The exit also ends the Timer's non-daemon thread, which would otherwise keep the JVM
		// alive until the task fires.
		System.exit(ret ? 0 : 1);
    }
}
