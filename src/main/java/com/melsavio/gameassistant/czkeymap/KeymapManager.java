/*
 * A lazily created singleton for the app's side of the keymap service. It reads the keymap switch
 * list from shared prefs and tests the shell service by connecting to its local port. It also
 * fetches keymap configs from the server into a file in the files dir. The constructor reads
 * KeymapApp.getContext(), so getInstance must not be called before the application's onCreate.
 */
package com.melsavio.gameassistant.czkeymap;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.convert.log.Logger;
import com.melsavio.gameassistant.utils.DeferredUtils;
import com.melsavio.network.ApiClient;
import com.melsavio.network.ApiRequest;
import com.melsavio.network.ApiResponse;
import com.melsavio.network.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The app's side of the keymap service: which packages have their keymap switched on, whether the
 * shell service (the privileged helper that applies keymaps) is up, and the keymap configs fetched
 * from the server into the local config file.
 */
public class KeymapManager {

    private static final String logTag = "KeymapManager";
    private static final String configFileName = "keymap_local_config_json";
    // the prefs file and key KeymapSwitchManager.setEnabled writes
    private static final String prefsName = "com.melsavio.gameassistant_SP_APP_KEYMAP_SWITCH_MANAGER";
    private static final String enabledKeysKey = "KEY_ENABLE_KEYMAP_LIST";

    /**
     * volatile with the double check in getInstance, so another thread never sees a half-built
     * instance.
     */
    private static volatile KeymapManager instance = null;

    /**
     * The shell service's port on 127.0.0.1, from R.integer.shell_service_port.
     */
    int shellPort;

    private KeymapManager() {
        // The resource value is read once, so the port stays fixed for the life of the process.
        shellPort = KeymapApp.getContext().getResources().getInteger(R.integer.shell_service_port);
    }

    public static KeymapManager getInstance() {
        if (instance == null) {
            synchronized (KeymapManager.class) {
                if (instance == null) {
                    instance = new KeymapManager();
                }
            }
        }
        return instance;
    }

    public List<String> getEnabledKeymapList() {
        // MODE_MULTI_PROCESS makes this lookup re-read the file, so the list includes writes made
        // from another process.
        SharedPreferences sp = KeymapApp.getContext().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        // The set returned by getStringSet must not be changed, so it is copied. The order is the
        // set's iteration order, and a missing key yields an empty list.
        return new ArrayList<>(sp.getStringSet(enabledKeysKey, new HashSet<String>()));
    }

    /**
     * The shell service is running when its port accepts a connection within 500 ms. Blocks, so
     * call it off the main thread.
     */
    public boolean isShellRunning() {
        // The socket is closed by try-with-resources whether or not the connection succeeds.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", shellPort), 500);
            return true;
        } catch (IOException e) {
            // Any IOException counts as not running, whether the connection was refused or timed
            // out.
            return false;
        }
    }

    /**
     * Asks the server for the keymap configs of these packages and saves its answer as the local
     * config file. Without force an existing file is kept and nothing is asked.
     */
    public void requestConfigs(String[] pkgNames, boolean force, boolean async) {
        // With async the work is handed to DeferredUtils' manager. Otherwise the caller blocks on
        // the network request, so the synchronous form also belongs off the main thread.
        if (async) {
            DeferredUtils.getManager().when(() -> fetchConfigs(pkgNames, force));
        } else {
            fetchConfigs(pkgNames, force);
        }
    }

    private void fetchConfigs(String[] pkgNames, boolean force) {
        Context context = KeymapApp.getContext();
        File file = new File(context.getFilesDir(), configFileName);
        if (file.exists() && !force) {
            return;
        }
        ApiRequest request = new ApiRequest();
        request.path = "/v1/keymap/configs";
        // RequestBuilder.build fills the request body through addParams. Here the package names go
        // in as a JSON array under "pkgs", and the body is sent as UTF-8 bytes.
        request.body = new RequestBuilder() {
            @Override
            protected void addParams(JSONObject params) {
                try {
                    params.put("pkgs", new JSONArray(Arrays.asList(pkgNames)));
                } catch (JSONException e) {
                    // A failed put is only logged, and the request goes out without "pkgs".
                    Logger.error(logTag, "pkgs: " + e);
                }
            }
        }.build(context).getBytes(StandardCharsets.UTF_8);
        ApiResponse response = ApiClient.request(request);
        // A missing answer or any status other than 200 leaves the existing file as it was.
        if (response == null || response.code != 200) {
            Logger.error(logTag, "request keymap configs failed: " + (response == null ? "no answer" : response.code));
            return;
        }
        // FileOutputStream truncates the old file, and the response bytes are stored as they came.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(response.data);
        } catch (IOException e) {
            Logger.error(logTag, "save keymap configs: " + e);
        }
    }
}
