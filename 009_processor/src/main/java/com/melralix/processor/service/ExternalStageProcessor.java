/*
 * Runs a configured external program on a job's temporary input file, passing arguments built from
 * the input and output temp paths and the source file name, and records success or failure on the
 * job. processStage builds the command once and then calls start up to the configured number of
 * tries. Each call to start launches the process and arms a Timer that, after the allowed wait,
 * kills the process and any process matching the same argument string. start then waits for exit
 * and stores an error or output message, which processStage reads back through getError and
 * getOutputString.
 */
package com.melralix.processor.service;

import com.melralix.common.conf.StageProcessorConfig;
import com.melralix.processor.domain.JobInfo;
import com.melralix.processor.manager.ProcessManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * The ExternalStageProcessor class represents the processor that uses an
 * external program to process a file.
 *
 */
public class ExternalStageProcessor extends StageProcessorBase {

  public ExternalStageProcessor(StageProcessorConfig config) {
    super(config);
  }

  /**
   * Executes an external program to process a file.
   *
   * @param job the inputJob
   * @param config the config
   */
  @Override
  protected void processStage(JobInfo job, StageProcessorConfig config) {
    File tmpInFile = job.getInputTempLocation();
    File tmpOutFile = job.getOutputTempLocation();
    File srcFile = job.getWorkingFile();
    String srcFilename = srcFile.getName();

    String cmdLine = config.getCommandLine();
    try {

      List<String> args = this.getParamsList(tmpInFile.getAbsolutePath(), tmpOutFile.getAbsolutePath(), srcFilename, true, true);
      _logger.info(MessageFormat.format("Processing the external process {0} for the \"{1}\" file.", cmdLine, srcFile.getAbsolutePath()));


      ProcessBuilder processBuilder = null;

      // With no arguments the command line string is the whole command; otherwise it is the first
      // element and the arguments follow it in order.
      if (args == null || args.isEmpty()) {
        _logger.info(MessageFormat.format("Executing {0} without argument.", cmdLine));
        processBuilder = new ProcessBuilder(cmdLine);
      } else {
        _logger.info(MessageFormat.format("Executing {0}\n with arguments {1}", cmdLine, args));

        List<String> command = new ArrayList<>();
        command.add(cmdLine);
        command.addAll(args);

        processBuilder = new ProcessBuilder(command);
      }
      // start sets this back to true before each launch, so this value never reaches a started
      // process.
      processBuilder.redirectErrorStream(false);

      long maxProcessWaiting = this.getMaxProcessWaiting();
      int nTries = config.getMaxTries();
      // nTimes counts attempts from 1, so the loop runs at most maxTries times: maxTries 3 gives
      // attempts 1, 2 and 3 unless one succeeds first, and 0 gives none.
      int nTimes = 1;
      while (nTimes <= nTries && job.getStageProcessStatus() != StageProcessStatus.SUCCESS) {
        nTimes++;
        this.start(processBuilder, maxProcessWaiting, args);

        // A non-empty error marks the job failed and starts the next attempt without reaching the
        // success step.
        String error = this.getError();
        if (StringUtils.isNotEmpty(error)) {
          job.setStageProcessStatus(StageProcessStatus.FAILURE);
          _logger.error(error);
          continue;
        }

        String output = this.getOutputString();
        if (StringUtils.isNotEmpty(output)) {
          _logger.info(output);
        }

        job.setStageProcessStatus(StageProcessStatus.SUCCESS);
      }
    } catch (IOException ex) {
      _logger.error(MessageFormat.format("Unable to copy the \"{0}\" to \"{1}\": {2}", srcFile.getAbsolutePath(), tmpInFile.getAbsolutePath(), ex.toString()));
      job.setStageProcessStatus(StageProcessStatus.FAILURE);
    } catch (Exception ex) {
      _logger.error(ex.toString());
      job.setStageProcessStatus(StageProcessStatus.FAILURE);
    }
  }

  /**
   * Returns the exit code and reports through setError when it is non-zero or setOutputString when
   * it is zero; the caller reads these after each call.
   */
  private int start(ProcessBuilder processBuilder, long maxProcessWaiting, final List<String> args) throws IOException, InterruptedException {
    // merge error stream with the output stream
    processBuilder.redirectErrorStream(true);
    // nothing reads the output, so it is discarded and the program never blocks on a full pipe
    processBuilder.redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")));

    final Process process = processBuilder.start();

    // The timeout task runs on the Timer's own thread; the timer is cancelled once waitFor
    // returns, so an exit before the deadline leaves the task unrun.
    Timer t = new Timer();

    // if the process is not completed within the allowed time, kill it!
    t.schedule(new TimerTask() {
      @Override
      public void run() {
        _logger.debug("Destroying the process due to timeout ...");

        process.destroy();

        _logger.debug("Destroyed the process");

        // look for a related process started with the same arguments
        if (args != null && !args.isEmpty()) {
          StringBuilder sb = new StringBuilder();
          for (int idx = 0; idx < args.size(); idx++) {
            sb.append((idx == 0) ? "" : Constants.DELIMITER_SPACE).append(args.get(idx));
          }

          try {
            _logger.debug("Looking for related process ...");

            String pid = ProcessManager.findPid(sb.toString());

            _logger.debug((pid != null) ? "Found related process and are killing it ..." : "No related process.");

            if (pid != null) {
              ProcessManager.kill(null, pid);
              _logger.debug("Killed related process.");
            }
          } catch (Exception ex) {
            _logger.error(ex.toString());
          }
        }
      }
    }, maxProcessWaiting);

    _logger.debug("Waiting for the process to finish ...");

    int ret = process.waitFor();
    
    _logger.debug("The process finished");
    
    t.cancel();

    // Any non-zero exit code, including one from a process killed on timeout, gets the same
    // generic error text, so the caller cannot tell the two apart.
    if (ret != 0) {
      this.setError("Failed to process.");
    } else {
      this.setOutputString("Finish processing.");
    }

    return ret;
  }
}
