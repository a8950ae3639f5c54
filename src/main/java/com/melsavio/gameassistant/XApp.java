/*
 * The application object. It records itself for getInstance, fixes the control file's path and
 * then starts the network client, SupermeCore, the shell status check and the stats timers when
 * the process starts.
 */
package com.melsavio.gameassistant;

import com.melsavio.gameassistant.czkeymap.KeymapApp;
import com.melsavio.gameassistant.mepage.manager.ShellStatusMonitor;
import com.melsavio.gameassistant.utils.StatsReporter;
import com.melsavio.network.ApiClient;
import com.melsavio.superme.client.SupermeCore;

import java.io.File;

/**
 * The application. KeymapApp sets the app context once; this starts what nothing else starts.
 */
public class XApp extends KeymapApp {

    /**
     * Null until onCreate has run.
     */
    private static XApp instance;

    /**
     * Its presence switches the control mode on; the private-beta switch on the Me tab creates it.
     */
    public File controlFile;

    public static XApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // This runs first so that KeymapApp.getContext() already answers when the calls below run.
        super.onCreate();
        instance = this;
        // Only the path is set here; the file itself is not created.
        controlFile = new File(getFilesDir(), "control");
        ApiClient.setBaseUrl(getString(R.string.api_base_url));
        SupermeCore.get().attach(this);
        ShellStatusMonitor.getInstance().requestCheck();
        StatsReporter.startSession();
        StatsReporter.startStatsTimers();
    }
}
