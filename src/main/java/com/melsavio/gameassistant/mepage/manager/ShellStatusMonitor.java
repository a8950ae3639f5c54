/*
 * Tracks whether the keymap shell is running by polling KeymapManager on a dedicated
 * HandlerThread, which the singleton's constructor starts. requestCheck starts a check at once,
 * and each check schedules the next one. The result is kept in running, and listeners are told on
 * the main thread only when it changes. destroy stops the polling and the thread.
 */
package com.melsavio.gameassistant.mepage.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsavio.gameassistant.czkeymap.KeymapManager;

import java.util.ArrayList;
import java.util.List;

public class ShellStatusMonitor {

    private static final String logTag = "ShellStatusMonitor";

    /**
     * volatile so that the double-checked lock in getInstance does not hand out a partly built
     * instance.
     */
    private static volatile ShellStatusMonitor instance = null;

    public interface StatusListener {
        void onStatusChanged();
    }

    private List<StatusListener> listeners = new ArrayList<>();
    private HandlerThread monitorThread = new HandlerThread("ShellStatusMonitorThread");
    private MonitorHandler monitorHandler;
    private Handler mainHandler;
    private boolean running;
    private boolean destroyed;

    private ShellStatusMonitor() {
        monitorThread.start();
        monitorHandler = new MonitorHandler(monitorThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ShellStatusMonitor getInstance() {
        if (instance == null) {
            synchronized (ShellStatusMonitor.class) {
                if (instance == null) {
                    instance = new ShellStatusMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners stay held in this list until removeListener is called with the same object.
     */
    public void addListener(StatusListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(StatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private void updateStatus(boolean running) {
        // Listeners hear only about changes: since running starts false, a first check that finds
        // the shell stopped notifies no one.
        boolean runningUpdated = running != this.running;
        this.running = running;
        if (runningUpdated) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. Iteration stops at the first null entry, and
                    // addListener never adds null.
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) == null) {
                            break;
                        }
                        listeners.get(i).onStatusChanged();
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        // Pending checks are cleared and the monitor thread quits, so no check runs after this
        // (a running one cannot schedule another). destroyed is what isDestroyed reports.
        monitorHandler.removeCallbacksAndMessages(null);
        monitorThread.quit();
    }

    public void requestCheck() {
        // Clearing pending messages first keeps a single polling chain, so two requestCheck calls
        // still leave one check every 5000 ms rather than two.
        monitorHandler.removeCallbacksAndMessages(null);
        monitorHandler.sendEmptyMessage(MonitorHandler.MSG_CHECK);
    }

    class MonitorHandler extends Handler {
        static final int MSG_CHECK = 100;

        MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK) {
                boolean running = KeymapManager.getInstance().isShellRunning();
                updateStatus(running);
                // Each check schedules the next one, so once started the polling repeats every
                // 5000 ms until destroy().
                monitorHandler.sendEmptyMessageDelayed(MSG_CHECK, 5000);
            }
        }
    }
}
