package com.melralix.thumbnail.context.connect.oo;

import com.rendafen.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The OpenOffice.org (soffice) process that a BootstrapConnector starts and ends. Each start uses
 * its own user profile in a temp folder, so it does not clash with other office instances.
 */
public class OOServer {
    private static final long KILL_WAIT = 10000;

    private final String _execFolder;
    private Process _process = null;
    private File _profile = null;

    /**
     * @param execFolder the office program folder that holds soffice
     */
    public OOServer(final String execFolder) {
        _execFolder = execFolder;
    }

    /**
     * Starts soffice headless with the given options (e.g. the accept option), unless it is
     * already running.
     */
    public void start(final String... options) throws IOException {
        if (isRunning()) {
            return;
        }
        _profile = File.createTempFile("oo-profile", "");
        _profile.delete();
        final List<String> command = new ArrayList<String>();
        command.add(new File(_execFolder, "soffice").getPath());
        command.addAll(Arrays.asList("--headless", "--invisible", "--norestore", "--nologo", "--nodefault"));
        command.add("-env:UserInstallation=" + OpenOfficeUtils.toUrl(_profile));
        if (options != null) {
            command.addAll(Arrays.asList(options));
        }
        Logger.log(OOServer.class.getName(), "Starting " + command);
        _process = new ProcessBuilder(command).inheritIO().start();
    }

    public boolean isRunning() {
        return _process != null && _process.isAlive();
    }

    /**
     * Ends the process (forcibly if it does not exit in time) and removes its profile.
     */
    public void kill() {
        if (_process != null) {
            _process.destroy();
            try {
                if (!_process.waitFor(KILL_WAIT, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                    _process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException ex) {
                _process.destroyForcibly();
            }
            _process = null;
        }
        if (_profile != null) {
            FileUtils.deleteQuietly(_profile);
            _profile = null;
        }
    }
}
