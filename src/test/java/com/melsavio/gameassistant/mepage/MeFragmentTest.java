/*
 * Drives the Me tab inside a real MainActivity: the user area, each entry's target screen, the
 * update check against a local HTTP server, copying the keymap file to external storage, and exit.
 * Background work ends in toasts posted to the main looper, so the tests poll with await, which
 * idles that looper between sleeps.
 */
package com.melsavio.gameassistant.mepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.account.manager.UserInfoStore;
import com.melsavio.gameassistant.MainActivity;
import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.WebViewActivity;
import com.melsavio.gameassistant.handlecorrecte.CorrecteActivity;
import com.melsavio.gameassistant.sync.UserCenterActivity;
import com.melsavio.network.ApiClient;
import com.melsavio.superme.client.SupermeCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private MainActivity activity;

    /**
     * Each call builds a new MainActivity, replaces the field with it and returns the MeFragment
     * in its container once posted work has run.
     */
    private MeFragment start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper after each sleep so
     * toasts posted from worker threads are shown; the test fails if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void userAreaShowsLoginOrStoredUser() {
        start();
        TextView login = activity.findViewById(R.id.user_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        // With no stored user, the login text shows next to a default icon whose drawable has a
        // positive width.
        assertTrue(((ImageView) activity.findViewById(R.id.user_icon)).getDrawable().getIntrinsicWidth() > 0);
        assertTrue(login.requestFocus());
        // getCurrent picks the drawable for the focused state, so the focused login text must
        // differ in color from its background.
        assertNotEquals(login.getCurrentTextColor(), ((ColorDrawable) login.getBackground().getCurrent()).getColor());
        login.performClick();
        assertEquals(UserCenterActivity.class.getName(), next().getComponent().getClassName());

        // Storing a name in UserInfoStore's preferences is enough for a new MeFragment to show the
        // user instead of the login entry.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserInfoStore.PREFS, Context.MODE_PRIVATE)
                .edit().putString(UserInfoStore.KEY_NAME, "Ada").commit();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.user_login).getVisibility());
        assertEquals("Ada", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void entriesStartTheirScreens() {
        start();
        // ids and screens are parallel arrays, so entry i must start screens[i] and both must keep
        // the same order.
        int[] ids = {R.id.layout_manage_game, R.id.layout_advance_mode, R.id.layout_handle_correcte,
                R.id.layout_about, R.id.layout_feedback, R.id.user_wrapper};
        Class<?>[] screens = {GameManageActivity.class, AdvanceModeActivity.class, CorrecteActivity.class,
                AboutActivity.class, WebViewActivity.class, UserCenterActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // Rate us starts a market link built from the package name instead of an activity
        // component.
        click(R.id.layout_evaluate);
        assertEquals("market://details?id=com.melsavio.gameassistant", next().getDataString());

        // The About screen's protocol entry opens ProtocolActivity; that intent is used to build
        // the page, and a click on its title finishes it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.layout_protocol).performClick();
        Intent protocol = shadowOf(about).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
        page.findViewById(R.id.text_title).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void updateTellsNewerOrLatest() throws Exception {
        // A one-element array lets the test change, between clicks, the versionCode the server
        // handler answers with.
        String[] versionCode = {"2"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/app/config", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only a body naming update_info gets the record; anything else gets an empty array,
            // which UpdateChecker treats as a failure.
            byte[] answer = (body.contains("\"update_info\"")
                    ? "[{\"key\":\"update_info\",\"value\":\"{\\\"versionCode\\\":" + versionCode[0]
                    + ",\\\"versionName\\\":\\\"1.1\\\"}\"}]" : "[]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            start();
            ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
            click(R.id.layout_update);
            // Remote code 2 is above the installed code and 1 is not, so the installed versionCode
            // is 1. The first click toasts the new version name 1.1; the second, as a manual
            // check, toasts the latest-version text.
            await(() -> "A new version is available: 1.1".equals(ShadowToast.getTextOfLatestToast()));
            versionCode[0] = "1";
            click(R.id.layout_update);
            await(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void copyKeymapToastsOnlyAfterWriting() throws Exception {
        MeFragment fragment = start();
        Files.write(new File(activity.getFilesDir(), "keymap_local_config_json").toPath(),
                "[{\"pkg\":\"a\"}]".getBytes(StandardCharsets.UTF_8));
        // A temp directory serves as external storage, so the copied file can be read back.
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        fragment.copyKeymapToSdcard();
        // The copy finishes off the main thread, and its toast appears only after the file has
        // been written.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("copy success!"));
        assertEquals("[{\"pkg\":\"a\"}]", new String(Files.readAllBytes(
                new File(sdcard, "keymap_local_config_json").toPath()), StandardCharsets.UTF_8));

        ShadowToast.reset();
        // A storage directory that does not exist makes the copy fail, and a failed copy must post
        // no toast; since nothing is expected, a fixed wait replaces polling.
        ShadowEnvironment.setExternalStorageDirectory(new File(sdcard, "missing/dir").toPath());
        fragment.copyKeymapToSdcard();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitKillsProcessWhenStoppingAppsThrows() throws Exception {
        // SupermeCore's static instance is swapped by reflection for one whose stopAllApps throws.
        // The real instance is put back in finally, so other tests see the normal engine.
        Field instance = SupermeCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        SupermeCore original = SupermeCore.get();
        instance.set(null, new SupermeCore() {
            @Override
            public void stopAllApps() {
                throw new IllegalStateException("engine gone");
            }
        });
        try {
            start();
            click(R.id.layout_exit);
            assertTrue(activity.isFinishing());
            // Advancing the main looper by 300 ms runs any delayed step of the exit before the
            // test waits for the process kill.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            instance.set(null, original);
        }
    }
}
