package com.melsavio.gameassistant.czkeymap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.czkeymap.utils.KeymapFileReader;
import com.melsavio.gameassistant.mepage.AdvanceModeActivity;
import com.melsavio.gameassistant.mepage.manager.ShellStatusMonitor;
import com.melsavio.network.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** ShellStatusMonitor is one per process: each test stops it and starts a new one. */
@RunWith(RobolectricTestRunner.class)
public class KeymapManagerTest {
    private ShellStatusMonitor monitor;
    private ServerSocket shell;
    private int settingPort;

    @Before
    public void setUp() throws Exception {
        // The running monitor is stopped and its thread joined for up to five seconds before the
        // static instance field is cleared. That way getInstance builds a fresh monitor and no old
        // check touches the new socket.
        ShellStatusMonitor started = ShellStatusMonitor.getInstance();
        started.destroy();
        ((HandlerThread) field("monitorThread").get(started)).join(5000);
        field("instance").set(null, null);
        monitor = ShellStatusMonitor.getInstance();
        // Port 0 picks a free port; the 2-second accept timeout lets a test prove that nothing
        // connected.
        shell = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        shell.setSoTimeout(2000);
        // The real shellPort is saved so that tearDown can put it back for later tests.
        settingPort = KeymapManager.getInstance().shellPort;
    }

    @After
    public void tearDown() throws Exception {
        monitor.destroy();
        field("instance").set(null, null);
        KeymapManager.getInstance().shellPort = settingPort;
        shell.close();
    }

    @Test
    public void advanceModeFollowsFlipsOnly() throws Exception {
        List<Boolean> onMain = new ArrayList<>();
        monitor.addListener(() -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        // Opening and then closing a socket yields a port with nothing listening, so the first
        // check sees the shell as down.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            KeymapManager.getInstance().shellPort = gone.getLocalPort();
        }
        // its onResume asks for a check
        TextView status = Robolectric.buildActivity(AdvanceModeActivity.class).setup().get()
                .findViewById(R.id.text_status);
        settle();
        assertEquals("not active", status.getText().toString());
        KeymapManager.getInstance().shellPort = shell.getLocalPort();
        check();
        assertEquals("actived", status.getText().toString());
        // A second check while the shell is still up must not notify the listener again.
        check();
        shell.close();
        check();
        assertEquals("not active", status.getText().toString());
        // There are two flips, down to up and up to down, so the listener is called twice, both
        // times on the main looper. The initial down and the repeated up add no calls.
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void noCheckRunsAfterDestroy() throws Exception {
        KeymapManager.getInstance().shellPort = shell.getLocalPort();
        check();
        // Taking the one connection from the explicit check empties the backlog, so any later
        // connection attempt would be accepted by the next accept.
        shell.accept().close();
        monitor.destroy();
        // Advancing the main looper clock by 11 seconds runs any delayed work posted there. When
        // the accept then times out after 2 seconds, it shows no check connected after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertThrows(SocketTimeoutException.class, shell::accept);
    }

    @Test
    public void requestConfigsSavesTheAnswerAndKeepsItWithoutForce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers with the pkgs array it was sent, so the saved text proves which
        // packages were requested, and asked counts the requests.
        server.createContext("/v1/keymap/configs", exchange -> {
            asked.incrementAndGet();
            byte[] data;
            try {
                // A Scanner with the \A delimiter reads the whole request body as one token.
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                data = ("configs of " + new JSONObject(body).getJSONArray("pkgs")).getBytes("UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        String expected = "configs of [\"com.game.a\",\"com.game.b\"]";
        KeymapManager manager = KeymapManager.getInstance();
        try {
            manager.requestConfigs(new String[]{"com.game.a", "com.game.b"}, true, true);
            // The answer is saved in the background, so the file is polled every 20 ms for up to 5
            // seconds.
            for (long end = System.currentTimeMillis() + 5000;
                    !expected.equals(saved()) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(expected, saved());
            manager.requestConfigs(new String[]{"com.game.c"}, false, false);
            // With both flags false and an answer already saved, no second request reached the
            // server.
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
        // no answer: the saved file stays
        manager.requestConfigs(new String[]{"com.game.c"}, true, false);
        assertEquals(expected, saved());
    }

    private static String saved() {
        return KeymapFileReader.read(RuntimeEnvironment.getApplication(), "keymap_local_config_json");
    }

    private void check() throws Exception {
        monitor.requestCheck();
        settle();
    }

    /** Waits for the queued check on the monitor thread, then runs what it posted to the main looper. */
    private void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        HandlerThread thread = (HandlerThread) field("monitorThread").get(monitor);
        // The monitor thread handles messages in order, so this countDown runs only after every
        // check queued before it.
        new Handler(thread.getLooper()).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Idling then runs the status updates and listener calls that the check posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(String name) throws Exception {
        Field f = ShellStatusMonitor.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
