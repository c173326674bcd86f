package com.melralix.processor.manager;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Finds and kills processes by their command line using ps and kill
 */
public class ProcessManager {
    
    /**
     * Splits a ps line into the command line and the trailing process id; the header and blank
     * lines do not match.
     */
    private static final Pattern PROCESS_GET_LINE  = Pattern.compile("^(.*?)\\s+(\\d+)\\s*$");

    public static String findPid(String command) throws IOException, InterruptedException {
        List<String> processes = execute("ps", "-ww", "-eo", "args:4096,pid");
    
        for (String process : processes) {
            Matcher processMatcher = PROCESS_GET_LINE.matcher(process);

            if (processMatcher.matches()) {
                String commandLine = processMatcher.group(1);
    
                if (StringUtils.isNotEmpty(commandLine)) {
                    // Runs of spaces are collapsed on both sides, and the first command line that
                    // contains the query as a substring wins.
                    commandLine = commandLine.replaceAll("( )+", " ");
                    command = command.replaceAll("( )+", " ");
                    if (commandLine.indexOf(command) != -1) {
                        return processMatcher.group(2);
                    }
                }
            }
        }

        return null;
    }

    public static void kill(Process process, String pid) throws IOException, InterruptedException {
        // Force-kills the process and the processes it started.
        // stopped first, so it cannot go on to its next command once its children are killed
        execute("kill", "-STOP", pid);
        execute("pkill", "-9", "-P", pid);
        execute("kill", "-9", pid);
    }

    private static List<String> execute(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).start();
        // Closing stdin gives the child end of input at once. Output is read to the end before
        // waitFor, so a full pipe cannot stall the child.
        p.getOutputStream().close();

        List<String> lines = IOUtils.readLines(p.getInputStream());
        p.waitFor();
        return lines;
    }
}
