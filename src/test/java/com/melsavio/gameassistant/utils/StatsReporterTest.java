package com.melsavio.gameassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.gameassistant.czkeymap.KeymapApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    /** XApp's start began the session, and made the tracker (type 3, not PhoenixOne) in the first flush; wait for it. */
    @Before
    public void waitForStartRuns() throws Exception {
        executor().submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void reportsReachTrackerAndMobclickAgent() {
        StatsReporter.reportGameManageSwitch("on");
        StatsReporter.reportEnterHelp();
        StatsReporter.reportPlayGameByPxnk10("g");

        assertEquals(Arrays.asList("event category=GAME_MANAGE_SWITCH action=GAME_MANAGE_SWITCH label=on value=0.0",
                "event category=ENTER_HELP action=ENTER_HELP label= value=0.0",
                "event category=PLAY_GAME_BY_PXNK10 action=g label= value=0.0"), logs("Tracker-3"));
        assertEquals(Arrays.asList("GAME_MANAGE_SWITCH label=on", "ENTER_HELP label=ENTER_HELP",
                "PLAY_GAME_BY_PXNK10 label=g"), logs("MobclickAgent"));
        assertEquals("session start", logs("Tracker-1").get(0));
    }

    @Test
    public void phoenixOneFilesUseModeUnderItsCategory() {
        KeymapApp.isPhoenixOne = true;
        try {
            StatsReporter.reportUseModeKey("k");
        } finally {
            KeymapApp.isPhoenixOne = false;
        }
        assertEquals(Arrays.asList("event category=phoenixone_keymap action=USE_MODE_KEY label=k value=0.0"),
                logs("Tracker-3"));
        assertEquals(Arrays.asList("USE_MODE_KEY label=k"), logs("MobclickAgent"));
    }

    @Test
    public void flushSendsCountsOfActiveSamplesPerKeyAndHour() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File stats = new File(dir, "timable_stats.dat");
        Field dirField = field("SHELL_DATA_DIR");
        Field pathField = field("STATS_FILE_PATH");
        Object oldDir = dirField.get(null);
        Object oldPath = pathField.get(null);
        dirField.set(null, dir.getPath());
        pathField.set(null, stats.getPath());
        long t = 1_700_000_000_000L;
        long later = t + TimeUnit.HOURS.toMillis(2);
        String key = " TIMABLE_EACH_GAME_PLAY|g1|time ";
        Files.write(stats.toPath(), Arrays.asList(t + key + "true", (t + 1000) + key + "true",
                (t + 2000) + key + "false",
                t + " TIMABLE_CONNECT_MOUSE_WHEN_PLAY|g1|time true", later + key + "true", "x" + key + "true", t + " A|B true", "junk"));
        try {
            StatsReporter.reportTimableEachGamePlay("g1", () -> true);
            StatsReporter.reportTimableConnectMouseWhenPlay("g1", () -> false);
            Runnable save = (Runnable) field("timableSaveTask").get(null);
            Runnable flush = (Runnable) field("statsFlushTask").get(null);
            Field conditions = save.getClass().getDeclaredField("activeConditions");
            conditions.setAccessible(true);
            // on the timers' own thread, so no timed run comes in between
            executor().submit(() -> {
                save.run();
                ((Map<?, ?>) conditions.get(save)).clear();
                flush.run();
                return null;
            }).get(5, TimeUnit.SECONDS);
        } finally {
            dirField.set(null, oldDir);
            pathField.set(null, oldPath);
        }

        List<String> timed = logs("Tracker-3");
        String prefix = "timed category=TIMABLE_EACH_GAME_PLAY action=g1 label= count=";
        assertEquals(4, timed.size());
        assertEquals(prefix + "2 timestamp=" + t, timed.get(0));
        // a second key sampled in the same millisecond keeps its own entry
        assertEquals("timed category=TIMABLE_CONNECT_MOUSE_WHEN_PLAY action=g1 label= count=1 timestamp=" + (t + 1),
                timed.get(1));
        assertEquals(prefix + "1 timestamp=" + later, timed.get(2));
        assertTrue(timed.get(3).startsWith(prefix + "1 timestamp="));
        assertFalse(stats.exists());
        List<String> sessions = logs("Tracker-1");
        assertTrue(sessions.get(sessions.size() - 1).startsWith("session stop"));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static ExecutorService executor() throws Exception {
        return (ExecutorService) field("statsExecutor").get(null);
    }

    private static Field field(String name) throws Exception {
        Field field = StatsReporter.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
