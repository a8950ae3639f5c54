/*
 * Sends app events to two analytics back ends and keeps timed usage statistics in a file. Most
 * report methods send one event to a shared Tracker, dispatch it, then log a matching event
 * through MobclickAgent. For timed statistics, callers register a TimeCondition under a
 * "category|action|extra" key. After startStatsTimers runs, a single background thread appends
 * each condition's state to a stats file once a minute. Every twenty minutes it reads that file,
 * merges active samples into counts per time frame, sends them as timed Tracker events, stops the
 * default session and deletes the file.
 */
package com.melsavio.gameassistant.utils;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.melsavio.analytics.Tracker;
import com.melsavio.analytics.TrackerManager;
import com.melsavio.gameassistant.czkeymap.KeymapApp;
import com.melsavio.gameassistant.czkeymap.utils.AdType;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StatsReporter {
    /**
     * Shared by every report method and by StatsFlushTask; it stays null until the first
     * getTracker call and is reused afterwards.
     */
    private static Tracker tracker;

    /**
     * Creates the tracker lazily on first use. The type passed to TrackerManager is 2 when
     * KeymapApp.isPhoenixOne is true and 3 otherwise. It is read only at creation, so a later
     * change to isPhoenixOne does not switch the cached tracker.
     */
    private static Tracker getTracker() {
        if (tracker == null) {
            int analyticsType = KeymapApp.isPhoenixOne ? 2 : 3;
            tracker = TrackerManager.getTracker(KeymapApp.getContext(), analyticsType);
        }
        return tracker;
    }


    /**
     * Works on TrackerManager.getDefault, which is a separate call from getTracker. The session it
     * starts is stopped by StatsFlushTask at the end of each flush.
     */
    public static void startSession() {
        TrackerManager.getDefault(KeymapApp.getContext()).startSession();
    }

    public static void stopSession() {
        TrackerManager.getDefault(KeymapApp.getContext()).stopSession();
    }


    public static final String OCTOPUS_LAUNCH = "OCTOPUS_LAUNCH";
    /**
     * The "" + label concatenation turns a null label into the text "null" instead of passing null
     * on. The same holds for every "" + value below. The Tracker gets the event name as both
     * category and action, and MobclickAgent gets the label as its value.
     */
    public static void reportOctopusLaunch(String label) {
        getTracker().sendEvent(OCTOPUS_LAUNCH, OCTOPUS_LAUNCH, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), OCTOPUS_LAUNCH, "" + label);
    }

    public static final String OCTOPUS_PACKAGENAME = "OCTOPUS_PACKAGENAME";
    public static void reportPackageName() {
        // Category is OCTOPUS_LAUNCH, not OCTOPUS_PACKAGENAME, so on the Tracker side this event
        // is grouped with the launch events. The value sent is the running context's package name.
        getTracker().sendEvent(OCTOPUS_LAUNCH, OCTOPUS_PACKAGENAME, KeymapApp.getContext().getPackageName(), 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), OCTOPUS_PACKAGENAME, KeymapApp.getContext().getPackageName());
    }


    public static final String ENTER_LIST_APP_ACTIVITY = "ENTER_LIST_APP_ACTIVITY";
    public static void reportEnterListAppActivity() {
        // Events without a label send an empty label to the Tracker. MobclickAgent gets the event
        // name itself as the value, so its value is never empty. This pattern repeats for the
        // other no-argument report methods.
        getTracker().sendEvent(ENTER_LIST_APP_ACTIVITY, ENTER_LIST_APP_ACTIVITY, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_LIST_APP_ACTIVITY, ENTER_LIST_APP_ACTIVITY);
    }

    public static final String ADD_APP_TO_HOME = "ADD_APP_TO_HOME";
    public static void reportAddAppToHome(String label) {
        getTracker().sendEvent(ADD_APP_TO_HOME, ADD_APP_TO_HOME, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ADD_APP_TO_HOME, "" + label);
    }

    public static final String CLOSE_HOME_PUSH_INFO_BAR = "CLOSE_HOME_PUSH_INFO_BAR";
    public static void reportCloseHomePushInfoBar() {
        getTracker().sendEvent(CLOSE_HOME_PUSH_INFO_BAR, CLOSE_HOME_PUSH_INFO_BAR, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLOSE_HOME_PUSH_INFO_BAR, CLOSE_HOME_PUSH_INFO_BAR);
    }

    public static final String LONG_TOUCH_ADDED_GAME = "LONG_TOUCH_ADDED_GAME";
    public static void reportLongTouchAddedGame(String label) {
        getTracker().sendEvent(LONG_TOUCH_ADDED_GAME, LONG_TOUCH_ADDED_GAME, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), LONG_TOUCH_ADDED_GAME, "" + label);
    }

    public static final String PUSH_ARTICLE_SHARED = "PUSH_ARTICLE_SHARED";
    public static void reportPushArticleShared(String label) {
        getTracker().sendEvent(PUSH_ARTICLE_SHARED, PUSH_ARTICLE_SHARED, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), PUSH_ARTICLE_SHARED, "" + label);
    }

    public static final String ENTER_HELP = "ENTER_HELP";
    public static void reportEnterHelp() {
        getTracker().sendEvent(ENTER_HELP, ENTER_HELP, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_HELP, ENTER_HELP);
    }

    public static final String ENTER_CONNECTED_DEVICE = "ENTER_CONNECTED_DEVICE";
    public static void reportEnterConnectedDevice() {
        getTracker().sendEvent(ENTER_CONNECTED_DEVICE, ENTER_CONNECTED_DEVICE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_CONNECTED_DEVICE, ENTER_CONNECTED_DEVICE);
    }

    public static final String CONNECTED_DEVICE_HANDLE = "CONNECTED_DEVICE_HANDLE";
    public static void reportConnectedDeviceHandle(String label) {
        getTracker().sendEvent(CONNECTED_DEVICE_HANDLE, CONNECTED_DEVICE_HANDLE, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CONNECTED_DEVICE_HANDLE, "" + label);
    }

    public static final String CONNECTED_DEVICE_KEYBOARD = "CONNECTED_DEVICE_KEYBOARD";
    public static void reportConnectedDeviceKeyboard(String label) {
        getTracker().sendEvent(CONNECTED_DEVICE_KEYBOARD, CONNECTED_DEVICE_KEYBOARD, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CONNECTED_DEVICE_KEYBOARD, "" + label);
    }

    public static final String CONNECTED_DEVICE_MOUSE = "CONNECTED_DEVICE_MOUSE";
    public static void reportConnectedDeviceMouse(String label) {
        getTracker().sendEvent(CONNECTED_DEVICE_MOUSE, CONNECTED_DEVICE_MOUSE, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CONNECTED_DEVICE_MOUSE, "" + label);
    }

    public static final String CONNECTED_DEVICE_NAME = "CONNECTED_DEVICE_NAME";
    public static void reportConnectedDeviceName(String label) {
        getTracker().sendEvent(CONNECTED_DEVICE_NAME, CONNECTED_DEVICE_NAME, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CONNECTED_DEVICE_NAME, "" + label);
    }

    public static final String SHOW_PRAISE_DIALOG = "SHOW_PRAISE_DIALOG";
    public static void reportShowPraiseDialog() {
        getTracker().sendEvent(SHOW_PRAISE_DIALOG, SHOW_PRAISE_DIALOG, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), SHOW_PRAISE_DIALOG, SHOW_PRAISE_DIALOG);
    }

    public static final String PRAISE_DIALOG_OK = "PRAISE_DIALOG_OK";
    public static void reportPraiseDialogOk() {
        getTracker().sendEvent(PRAISE_DIALOG_OK, PRAISE_DIALOG_OK, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), PRAISE_DIALOG_OK, PRAISE_DIALOG_OK);
    }

    public static final String PRAISE_DIALOG_CANCEL = "PRAISE_DIALOG_CANCEL";
    public static void reportPraiseDialogCancel() {
        getTracker().sendEvent(PRAISE_DIALOG_CANCEL, PRAISE_DIALOG_CANCEL, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), PRAISE_DIALOG_CANCEL, PRAISE_DIALOG_CANCEL);
    }

    public static final String ENTER_RECOMMENT_PAGE = "ENTER_RECOMMENT_PAGE";
    public static void reportEnterRecommentPage() {
        getTracker().sendEvent(ENTER_RECOMMENT_PAGE, ENTER_RECOMMENT_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_RECOMMENT_PAGE, ENTER_RECOMMENT_PAGE);
    }

    public static final String GET_RECOMMENT_GAME = "GET_RECOMMENT_GAME";
    public static void reportGetRecommentGame(String label) {
        getTracker().sendEvent(GET_RECOMMENT_GAME, GET_RECOMMENT_GAME, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GET_RECOMMENT_GAME, "" + label);
    }

    public static final String CLICK_LOGIN = "CLICK_LOGIN";
    public static void reportClickLogin() {
        getTracker().sendEvent(CLICK_LOGIN, CLICK_LOGIN, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_LOGIN, CLICK_LOGIN);
    }


    public static final String ENTER_GAME_MANAGE = "ENTER_GAME_MANAGE";
    public static void reportEnterGameManage() {
        getTracker().sendEvent(ENTER_GAME_MANAGE, ENTER_GAME_MANAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_GAME_MANAGE, ENTER_GAME_MANAGE);
    }

    public static final String ENTER_ABOUT_PAGE = "ENTER_ABOUT_PAGE";
    public static void reportEnterAboutPage() {
        getTracker().sendEvent(ENTER_ABOUT_PAGE, ENTER_ABOUT_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_ABOUT_PAGE, ENTER_ABOUT_PAGE);
    }

    public static final String ENTER_FEEDBACK_PAGE = "ENTER_FEEDBACK_PAGE";
    public static void reportEnterFeedbackPage() {
        getTracker().sendEvent(ENTER_FEEDBACK_PAGE, ENTER_FEEDBACK_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_FEEDBACK_PAGE, ENTER_FEEDBACK_PAGE);
    }

    public static final String ENTER_COMMENT_PAGE = "ENTER_COMMENT_PAGE";
    public static void reportEnterCommentPage() {
        getTracker().sendEvent(ENTER_COMMENT_PAGE, ENTER_COMMENT_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_COMMENT_PAGE, ENTER_COMMENT_PAGE);
    }

    public static final String CHECK_UPDATE = "CHECK_UPDATE";
    public static void reportCheckUpdate() {
        getTracker().sendEvent(CHECK_UPDATE, CHECK_UPDATE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CHECK_UPDATE, CHECK_UPDATE);
    }

    public static final String GAME_MANAGE_SWITCH = "GAME_MANAGE_SWITCH";
    public static void reportGameManageSwitch(String label) {
        getTracker().sendEvent(GAME_MANAGE_SWITCH, GAME_MANAGE_SWITCH, "" + label, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GAME_MANAGE_SWITCH, "" + label);
    }

    public static final String CLICK_SIGNUP_ON_DIALOG = "CLICK_SIGNUP_ON_DIALOG";
    public static void reportClickSignupOnDialog() {
        getTracker().sendEvent(CLICK_SIGNUP_ON_DIALOG, CLICK_SIGNUP_ON_DIALOG, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_SIGNUP_ON_DIALOG, CLICK_SIGNUP_ON_DIALOG);
    }

    public static final String CLICK_LOGIN_ON_DIALOG = "CLICK_LOGIN_ON_DIALOG";
    public static void reportClickLoginOnDialog() {
        getTracker().sendEvent(CLICK_LOGIN_ON_DIALOG, CLICK_LOGIN_ON_DIALOG, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_LOGIN_ON_DIALOG, CLICK_LOGIN_ON_DIALOG);
    }

    public static final String CLICK_LATER_ON_DIALOG = "CLICK_LATER_ON_DIALOG";
    public static void reportClickLaterOnDialog() {
        getTracker().sendEvent(CLICK_LATER_ON_DIALOG, CLICK_LATER_ON_DIALOG, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_LATER_ON_DIALOG, CLICK_LATER_ON_DIALOG);
    }

    public static final String SHOW_LOGIN_DIALOG = "SHOW_LOGIN_DIALOG";
    public static void reportShowLoginDialog() {
        getTracker().sendEvent(SHOW_LOGIN_DIALOG, SHOW_LOGIN_DIALOG, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), SHOW_LOGIN_DIALOG, SHOW_LOGIN_DIALOG);
    }

    public static final String LAUNCH_APP = "LAUNCH_APP";
    /**
     * The info string reaches only the Tracker label. MobclickAgent receives the constant
     * LAUNCH_APP as its value.
     */
    public static void reportLaunchApp(String info) {
        getTracker().sendEvent(LAUNCH_APP, LAUNCH_APP, "" + info, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), LAUNCH_APP, LAUNCH_APP);
    }

    public static final String LAUNCH_APP_FOR_SHELL = "LAUNCH_APP_FOR_SHELL";
    /**
     * On the Tracker this shares the LAUNCH_APP category, with the active state as the action. On
     * MobclickAgent it uses its own event id and joins name and state with an underscore. For
     * example, appName "x" and isActived true gives "x_Actived".
     */
    public static void reportLaunchAppForShell(String appName, boolean isActived) {
        getTracker().sendEvent(LAUNCH_APP, isActived ? "Actived" : "Not active", "" + appName, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), LAUNCH_APP_FOR_SHELL, appName + "_" +  (isActived ? "Actived" : "Not active"));
    }

    public static final String OCTOPUS_LAUNCH_IS_SHELL_ACTIVE = "OCTOPUS_LAUNCH_IS_SHELL_ACTIVE";
    /**
     * The active flag becomes the Tracker action and the MobclickAgent value, using the same two
     * strings as reportLaunchAppForShell. The Tracker label is left empty.
     */
    public static void reportShellActive(boolean isActived) {
        getTracker().sendEvent(OCTOPUS_LAUNCH_IS_SHELL_ACTIVE, isActived ?
                "Actived" : "Not active", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), OCTOPUS_LAUNCH_IS_SHELL_ACTIVE, isActived ?
                "Actived" : "Not active");
    }

    public static final String USE_MODE_HANDLE = "USE_MODE_HANDLE";
    /**
     * Replaces the Tracker category in the three use-mode reports when KeymapApp.isPhoenixOne is
     * true. Those events are then grouped under one category, with the mode kept as the action.
     * MobclickAgent calls are not affected.
     */
    public static final String PHOENIXONE_KEYMAP = "phoenixone_keymap";
    public static void reportUseModeHandle(String label) {
        // isPhoenixOne is checked on every call, unlike the tracker type, which was fixed when the
        // tracker was created.
        if (KeymapApp.isPhoenixOne) {
            getTracker().sendEvent(PHOENIXONE_KEYMAP, USE_MODE_HANDLE, "" + label, 0f);
        } else {
            getTracker().sendEvent(USE_MODE_HANDLE, USE_MODE_HANDLE, "" + label, 0f);
        }
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), USE_MODE_HANDLE, "" + label);
    }

    public static final String USE_MODE_KEY = "USE_MODE_KEY";
    public static void reportUseModeKey(String label) {
        if (KeymapApp.isPhoenixOne) {
            getTracker().sendEvent(PHOENIXONE_KEYMAP, USE_MODE_KEY, "" + label, 0f);
        } else {
            getTracker().sendEvent(USE_MODE_KEY, USE_MODE_KEY, "" + label, 0f);
        }
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), USE_MODE_KEY, "" + label);
    }

    public static final String USE_MODE_SMART = "USE_MODE_SMART";
    public static void reportUseModeSmart(String label) {
        if (KeymapApp.isPhoenixOne) {
            getTracker().sendEvent(PHOENIXONE_KEYMAP, USE_MODE_SMART, "" + label, 0f);
        } else {
            getTracker().sendEvent(USE_MODE_SMART, USE_MODE_SMART, "" + label, 0f);
        }
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), USE_MODE_SMART, "" + label);
    }

    public static final String START_SHELL_SERVICE_BY_ROOT = "START_SHELL_SERVICE_BY_ROOT";
    public static void reportStartShellServiceByRoot() {
        getTracker().sendEvent(START_SHELL_SERVICE_BY_ROOT, START_SHELL_SERVICE_BY_ROOT, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), START_SHELL_SERVICE_BY_ROOT, START_SHELL_SERVICE_BY_ROOT);
    }

    public static final String FAILED_SHELL_SERVICE_BY_ROOT = "FAILED_SHELL_SERVICE_BY_ROOT";
    public static void reportFailedShellServiceByRoot() {
        getTracker().sendEvent(FAILED_SHELL_SERVICE_BY_ROOT, FAILED_SHELL_SERVICE_BY_ROOT, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), FAILED_SHELL_SERVICE_BY_ROOT, FAILED_SHELL_SERVICE_BY_ROOT);
    }

    public static final String FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION = "FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION";
    public static void reportFailedShellServiceHasRootPermission() {
        getTracker().sendEvent(FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION, FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION, FAILED_SHELL_SERVICE_HAS_ROOT_PERMISSION);
    }

    public static final String TRY_TO_START_SHELL_SERVICE_BY_ROOT = "TRY_TO_START_SHELL_SERVICE_BY_ROOT";
    public static void reportTryToStartShellServiceByRoot() {
        getTracker().sendEvent(TRY_TO_START_SHELL_SERVICE_BY_ROOT, TRY_TO_START_SHELL_SERVICE_BY_ROOT, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), TRY_TO_START_SHELL_SERVICE_BY_ROOT, TRY_TO_START_SHELL_SERVICE_BY_ROOT);
    }

    public static final String START_SHELL_SERVICE_BY_EXE = "START_SHELL_SERVICE_BY_EXE";
    public static void reportStartShellServiceByExe() {
        getTracker().sendEvent(START_SHELL_SERVICE_BY_EXE, START_SHELL_SERVICE_BY_EXE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), START_SHELL_SERVICE_BY_EXE, START_SHELL_SERVICE_BY_EXE);
    }
    public static final String FAILED_SHELL_SERVICE_BY_EXE = "FAILED_SHELL_SERVICE_BY_EXE";
    public static void reportFailedShellServiceByExe() {
        getTracker().sendEvent(FAILED_SHELL_SERVICE_BY_EXE, FAILED_SHELL_SERVICE_BY_EXE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), FAILED_SHELL_SERVICE_BY_EXE, FAILED_SHELL_SERVICE_BY_EXE);
    }

    public static final String ENTER_CONNECT_STATUS = "ENTER_CONNECT_STATUS";
    public static void reportEnterConnectStatus() {
        // From here the Tracker action and label are both empty, so only the category names the
        // event.
        getTracker().sendEvent(ENTER_CONNECT_STATUS, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_CONNECT_STATUS, ENTER_CONNECT_STATUS);
    }

    public static final String GO_TO_BLUETOOTH_SETTINGS = "GO_TO_BLUETOOTH_SETTINGS";
    public static void reportGoToBluetoothSettings() {
        getTracker().sendEvent(GO_TO_BLUETOOTH_SETTINGS, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GO_TO_BLUETOOTH_SETTINGS, GO_TO_BLUETOOTH_SETTINGS);
    }

    public static final String CLICK_HOW_TO_CONNECT = "CLICK_HOW_TO_CONNECT";
    public static void reportClickHowToConnect() {
        getTracker().sendEvent(CLICK_HOW_TO_CONNECT, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_HOW_TO_CONNECT, CLICK_HOW_TO_CONNECT);
    }

    public static final String CLICK_NOT_ENOUGH_TITLE = "CLICK_NOT_ENOUGH_TITLE";
    public static void reportClickNotEnoughTitle() {
        getTracker().sendEvent(CLICK_NOT_ENOUGH_TITLE, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_NOT_ENOUGH_TITLE, CLICK_NOT_ENOUGH_TITLE);
    }

    public static final String CLICK_ACTIVE_BUTTON = "CLICK_ACTIVE_BUTTON";
    public static void reportClickActiveButton() {
        getTracker().sendEvent(CLICK_ACTIVE_BUTTON, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLICK_ACTIVE_BUTTON, CLICK_ACTIVE_BUTTON);
    }

    public static final String GAME_MODE_PLAYDIRECTLY = "GAME_MODE_PLAYDIRECTLY";
    public static void reportGameModePlayDirectly() {
        getTracker().sendEvent(GAME_MODE_PLAYDIRECTLY, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GAME_MODE_PLAYDIRECTLY, GAME_MODE_PLAYDIRECTLY);
    }

    public static final String GAME_MODE_GENERAL_WITH_BOX = "GAME_MODE_GENERAL_WITH_BOX";
    public static void reportGameModeGeneralWithBox() {
        getTracker().sendEvent(GAME_MODE_GENERAL_WITH_BOX, "", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GAME_MODE_GENERAL_WITH_BOX, GAME_MODE_GENERAL_WITH_BOX);
    }

    public static final String PLAY_GAME_BY_PXNK10 = "PLAY_GAME_BY_PXNK10";
    /**
     * gameInfo is sent as the Tracker action here rather than as the label, and the label stays
     * empty.
     */
    public static void reportPlayGameByPxnk10(String gameInfo) {
        getTracker().sendEvent(PLAY_GAME_BY_PXNK10, "" + gameInfo, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), PLAY_GAME_BY_PXNK10, "" + gameInfo);
    }

    public static final String ENTER_SHOP_PAGE = "ENTER_SHOP_PAGE";
    public static void reportEnterShopPage() {
        getTracker().sendEvent(ENTER_SHOP_PAGE, ENTER_SHOP_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_SHOP_PAGE, ENTER_SHOP_PAGE);
    }

    public static final String ENTER_ME_PAGE = "ENTER_ME_PAGE";
    public static void reportEnterMePage() {
        getTracker().sendEvent(ENTER_ME_PAGE, ENTER_ME_PAGE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), ENTER_ME_PAGE, ENTER_ME_PAGE);
    }

    public static final String SHOW_RED_DOT_SHOP = "SHOW_RED_DOT_SHOP";
    public static void reportShowRedDotShop() {
        getTracker().sendEvent(SHOW_RED_DOT_SHOP, SHOW_RED_DOT_SHOP, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), SHOW_RED_DOT_SHOP, SHOW_RED_DOT_SHOP);
    }

    public static final String SHOW_RED_DOT_DISCOVERY = "SHOW_RED_DOT_DISCOVERY";
    public static void reportShowRedDotDiscovery() {
        getTracker().sendEvent(SHOW_RED_DOT_DISCOVERY, SHOW_RED_DOT_DISCOVERY, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), SHOW_RED_DOT_DISCOVERY, SHOW_RED_DOT_DISCOVERY);
    }

    public static final String CLIPS_WATCH_VIDEO = "CLIPS_WATCH_VIDEO";
    public static void reportClipsWatchVideo() {
        getTracker().sendEvent(CLIPS_WATCH_VIDEO, CLIPS_WATCH_VIDEO, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_WATCH_VIDEO, CLIPS_WATCH_VIDEO);
    }

    public static final String CLIPS_SHOOT_VIDEO = "CLIPS_SHOOT_VIDEO";
    public static void reportClipsShootVideo() {
        getTracker().sendEvent(CLIPS_SHOOT_VIDEO, CLIPS_SHOOT_VIDEO, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_SHOOT_VIDEO, CLIPS_SHOOT_VIDEO);
    }

    public static final String CLIPS_COMMENT = "CLIPS_COMMENT";
    public static void reportClipsComment() {
        getTracker().sendEvent(CLIPS_COMMENT, CLIPS_COMMENT, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_COMMENT, CLIPS_COMMENT);
    }

    public static final String CLIPS_LIKE = "CLIPS_LIKE";
    public static void reportClipsLike() {
        getTracker().sendEvent(CLIPS_LIKE, CLIPS_LIKE, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_LIKE, CLIPS_LIKE);
    }

    public static final String CLIPS_HOME_VIDEO_CLICK = "CLIPS_HOME_VIDEO_CLICK";
    public static void reportClipsHomeVideoClick() {
        getTracker().sendEvent(CLIPS_HOME_VIDEO_CLICK, CLIPS_HOME_VIDEO_CLICK, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_HOME_VIDEO_CLICK, CLIPS_HOME_VIDEO_CLICK);
    }

    public static final String CLIPS_UPLOAD_VIDEO = "CLIPS_UPLOAD_VIDEO";
    public static void reportClipsUploadVideo() {
        getTracker().sendEvent(CLIPS_UPLOAD_VIDEO, CLIPS_UPLOAD_VIDEO, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_UPLOAD_VIDEO, CLIPS_UPLOAD_VIDEO);
    }

    public static final String CLIPS_UPLOAD_EDIT_VIDEO = "CLIPS_UPLOAD_EDIT_VIDEO";
    public static void reportClipsUploadEditVideo() {
        getTracker().sendEvent(CLIPS_UPLOAD_EDIT_VIDEO, CLIPS_UPLOAD_EDIT_VIDEO, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_UPLOAD_EDIT_VIDEO, CLIPS_UPLOAD_EDIT_VIDEO);
    }

    public static final String CLIPS_EDIT_VIDEO_ADD_BGM = "CLIPS_EDIT_VIDEO_ADD_BGM";
    public static void reportClipsEditVideoAddBgm() {
        getTracker().sendEvent(CLIPS_EDIT_VIDEO_ADD_BGM, CLIPS_EDIT_VIDEO_ADD_BGM, "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), CLIPS_EDIT_VIDEO_ADD_BGM, CLIPS_EDIT_VIDEO_ADD_BGM);
    }

    public static final String RUNNING_ON_TV = "RUNNING_ON_TV";
    /**
     * modelInfo is passed as is, without "" + in front, so a null value reaches both back ends as
     * null.
     */
    public static void reportRunningOnTv(String modelInfo) {
        getTracker().sendEvent(RUNNING_ON_TV, RUNNING_ON_TV, modelInfo, 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), RUNNING_ON_TV, modelInfo);
    }

    public static final String GDT_SPLASH = "GDT_SPLASH";
    public static void reportGdtSplash(String category) {
        // Delegates with an empty extra, which adds nothing to the MobclickAgent map.
        reportGdtSplashWithExtra(category, "");
    }

    /**
     * The Tracker always receives extra, even when it is empty. The MobclickAgent map holds each
     * value as both key and value. Extra is added only when TextUtils.isEmpty says it is not null
     * or empty. For example, ("SHOW", "") gives {SHOW=SHOW}, and ("SHOW", "x") gives {SHOW=SHOW,
     * x=x}.
     */
    public static void reportGdtSplashWithExtra(String category, String extra) {
        getTracker().sendEvent(GDT_SPLASH, category, extra, 0f);
        getTracker().dispatch();

        HashMap<String , String> map = new HashMap<>();
        map.put(category, category);
        if (!TextUtils.isEmpty(extra)) {
            map.put(extra, extra);
        }
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), GDT_SPLASH, map);
    }

    /**
     * adType.toString() is called directly, so a null adType throws NullPointerException before
     * anything is sent. The map has two entries: the ad type and the LOAD marker.
     */
    public static void reportAdLoad(AdType adType) {
        getTracker().sendEvent("AD", adType.toString(), "LOAD", 0f);
        getTracker().dispatch();

        HashMap<String , String> map = new HashMap<>();
        map.put(adType.toString(), adType.toString());
        map.put("LOAD", "LOAD");
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "AD", map);
    }

    /**
     * Mirrors reportAdLoad, with SHOW in place of LOAD in both the Tracker label and the map.
     */
    public static void reportAdShow(AdType adType) {
        getTracker().sendEvent("AD", adType.toString(), "SHOW", 0f);
        getTracker().dispatch();

        HashMap<String , String> map = new HashMap<>();
        map.put(adType.toString(), adType.toString());
        map.put("SHOW", "SHOW");
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "AD", map);
    }

    /**
     * Category and action are fixed literals with no matching constant. MobclickAgent gets the
     * action as its value.
     */
    public static void reportSaitakeSplashShow() {
        getTracker().sendEvent("SAITAKE_SPLASH", "SHOW", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "SAITAKE_SPLASH", "SHOW");
    }

    public static void reportSaitakeSplashClick() {
        getTracker().sendEvent("SAITAKE_SPLASH", "CLICK", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "SAITAKE_SPLASH", "CLICK");
    }

    public static void reportPhoenixOneSplashShow() {
        getTracker().sendEvent("PHOENIX_ONE_SPLASH", "SHOW", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "PHOENIX_ONE_SPLASH", "SHOW");
    }

    public static void reportPhoenixOneSplashClick() {
        getTracker().sendEvent("PHOENIX_ONE_SPLASH", "CLICK", "", 0f);
        getTracker().dispatch();
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), "PHOENIX_ONE_SPLASH", "CLICK");
    }

    public static final String APP_PKG_ON_PHONE = "APP_PKG_ON_PHONE";
    /**
     * Logs only to MobclickAgent, so no Tracker event is sent or dispatched for this call.
     */
    public static void reportAppPkgOnPhone(String appPkgAndLabel) {
        MobclickAgent.onEvent(KeymapApp.getContext().getApplicationContext(), APP_PKG_ON_PHONE, appPkgAndLabel);
    }

    /**
     * A single thread runs both periodic tasks, so a save run and a flush run never overlap. The
     * stats file and pendingStats are therefore touched by one thread at a time.
     */
    private static ScheduledExecutorService statsExecutor = Executors.newSingleThreadScheduledExecutor();
    private static TimableSaveTask timableSaveTask = new TimableSaveTask();
    private static StatsFlushTask statsFlushTask = new StatsFlushTask();

    private static class TimableSaveTask implements Runnable {
        /**
         * A synchronized map because callers register and unregister on their own threads while
         * run reads it on statsExecutor's thread.
         */
        Map<String, TimeCondition> activeConditions = Collections.synchronizedMap(new HashMap<>());

        /**
         * The key is "category|action|extra". Registering the same key again replaces the earlier
         * condition. Parsing later splits on spaces and on '|', so a key containing a space or an
         * extra '|' is written but later dropped. For example, ("TIMABLE_EACH_GAME_PLAY", "g1",
         * "time") gives the key "TIMABLE_EACH_GAME_PLAY|g1|time".
         */
        public void registerCondition(String category, String action, String extra, TimeCondition condition) {
            StringBuilder conditionKey = new StringBuilder();
            conditionKey.append(category).append("|").append(action).append("|").append(extra);
            activeConditions.put(conditionKey.toString(), condition);
        }

        /**
         * Builds the same key as registerCondition, so the three parts must match exactly.
         * Removing a key that is not present changes nothing.
         */
        public void unregisterCondition(String category, String action, String extra) {
            StringBuilder conditionKey = new StringBuilder();
            conditionKey.append(category).append("|").append(action).append("|").append(extra);
            activeConditions.remove(conditionKey.toString());
        }

        @Override
        public void run() {
            // With nothing registered, the directory is not created and no line is written.
            if (activeConditions.isEmpty()) return;
            // A ScheduledExecutorService stops repeating a task whose run throws. Catching every
            // Exception here keeps the one-minute sampling alive after a failed write or mkdirs.
            try {
                File reportDir = new File(SHELL_DATA_DIR);
                reportDir.mkdirs();
                // Appends one line per condition: "<millis> <category|action|extra> <active>"
                for (String key : new ArrayList<>(activeConditions.keySet())) {
                    // The key set was copied first, so a condition unregistered since then comes
                    // back null. It is then recorded as false rather than skipped.
                    TimeCondition condition = activeConditions.get(key);
                    boolean active = (condition != null) && (condition.isActive());
                    StringBuilder stat = new StringBuilder();
                    // For example, a sample at 123456 ms for an active condition gives the line
                    // "123456 TIMABLE_EACH_GAME_PLAY|g1|time true".
                    stat.append(System.currentTimeMillis()).append(" ").append(key).append(" ").append(active).append("\n");
                    FileUtils.write(STATS_FILE_PATH, stat.toString(), true);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static final String TIMABLE_EACH_GAME_PLAY = "TIMABLE_EACH_GAME_PLAY";
    /**
     * Only registers the condition. Sampling begins once startStatsTimers has scheduled the save
     * task. The fixed extra "time" is what parseStatsLine matches when it merges samples.
     */
    public static void reportTimableEachGamePlay(String gameInfo, TimeCondition condition) {
        timableSaveTask.registerCondition(TIMABLE_EACH_GAME_PLAY, "" + gameInfo, "time", condition);
    }

    public static final String TIMABLE_CONNECT_MOUSE_WHEN_PLAY = "TIMABLE_CONNECT_MOUSE_WHEN_PLAY";
    public static void reportTimableConnectMouseWhenPlay(String gameInfo, TimeCondition condition) {
        timableSaveTask.registerCondition(TIMABLE_CONNECT_MOUSE_WHEN_PLAY, "" + gameInfo, "time", condition);
    }

    public static final String TIMABLE_CONNECT_KEYBOARD_WHEN_PLAY = "TIMABLE_CONNECT_KEYBOARD_WHEN_PLAY";
    public static void reportTimableConnectKeyboardWhenPlay(String gameInfo, TimeCondition condition) {
        timableSaveTask.registerCondition(TIMABLE_CONNECT_KEYBOARD_WHEN_PLAY, "" + gameInfo, "time", condition);
    }

    public static final String TIMABLE_CONNECT_HANDLE_WHEN_PLAY = "TIMABLE_CONNECT_HANDLE_WHEN_PLAY";
    public static void reportTimableConnectHandleWhenPlay(String gameInfo, TimeCondition condition) {
        timableSaveTask.registerCondition(TIMABLE_CONNECT_HANDLE_WHEN_PLAY, "" + gameInfo, "time", condition);
    }

    /**
     * The starting count of a new pending stat. Its string form is also stored as that stat's
     * extra.
     */
    private static final int DEFAULT_FLAG_VALUE = 1;

    private static class StatsFlushTask implements Runnable {
        /**
         * Keyed by a millisecond timestamp. LongSparseArray keeps its keys sorted, so
         * reportPendingStats sends entries in time order. It is used only on statsExecutor's
         * thread.
         */
        private LongSparseArray<PendingStat> pendingStats = new LongSparseArray<>();

        @Override
        public void run() {
            // Clearing first stops counts from the previous run from being sent again.
            pendingStats.clear();
            loadStatsFile();
            reportPendingStats();
            // Order matters. The file is loaded and reported before it is deleted. Because the
            // save task shares this thread, no sample can be appended between reading the file and
            // deleting it, so none is lost or counted twice.
            endSession();
            deleteStatsFile();
        }

        private void deleteStatsFile() {
            File statsFile = new File(STATS_FILE_PATH);
            // The result of delete is ignored. If the file survives, its lines are read and
            // reported again on the next flush.
            statsFile.delete();
        }

        private void endSession() {
            StatsReporter.stopSession();
        }

        private void reportPendingStats() {
            // Each entry becomes one timed event. Its value is the number of active one-minute
            // samples, and its timestamp is the entry key, which is the first merged sample's
            // time. The extra is not sent, and dispatch runs once after the loop.
            for (int i = 0; i < pendingStats.size(); i++) {
                long timestamp = pendingStats.keyAt(i);
                PendingStat pendingStat = pendingStats.get(timestamp);
                getTracker().sendTimedEvent(pendingStat.category, pendingStat.action, "", pendingStat.count, timestamp);
            }
            getTracker().dispatch();
        }

        /**
         * A missing or unreadable stats file leaves pendingStats empty, so the flush sends no
         * timed events. An IOException is printed and ends reading early, and the reader is closed
         * in finally either way.
         */
        private void loadStatsFile() {
            BufferedReader reader = null;
            try {
                File statsFile = new File(STATS_FILE_PATH);
                if (statsFile.exists() || statsFile.canRead() || statsFile.isFile()) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(statsFile)));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        parseStatsLine(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Counts active samples, merging them into an existing entry of the same key and time frame.
        private void parseStatsLine(String line) {
            // A valid line has exactly three space-separated fields: time, key and active flag.
            // Any other line is skipped.
            String[] lineCols = line.split(" ");
            if (lineCols.length != 3) return;

            String[] keyCols = lineCols[1].split("\\|");
            if (keyCols.length != 3) return;

            // Only samples whose condition was active count. "false" lines are dropped, so each
            // count is the number of minutes the condition was true.
            if (!lineCols[2].equals("true")) return;

            String category = keyCols[0];
            String action = keyCols[1];
            String extra = keyCols[2];

            try {
                // A time that fails parseLong throws NumberFormatException, which the catch below
                // swallows, skipping that line.
                long triggerTime = Long.parseLong(lineCols[0]);
                boolean handled = false;
                // Scans existing entries for one in the same time frame, as judged by
                // TimeUtils.isSameTimeFrame. The entry's key is rebuilt with the literal "time" as
                // its extra, so only lines whose extra is "time" merge. Each other line starts its
                // own entry. For example, two active "…|g1|time" samples in one frame end as a
                // single entry with count 2.
                for (int i = 0; i < pendingStats.size(); i++) {
                    long entryTime = pendingStats.keyAt(i);
                    if (TimeUtils.isSameTimeFrame(triggerTime, entryTime)) {
                        PendingStat stat = pendingStats.get(entryTime);
                        if (stat != null && (stat.category + "|" + stat.action + "|time").equals(lineCols[1])) {
                            stat.count++;
                            pendingStats.put(entryTime, stat);
                            handled = true;
                            break;
                        }
                    }
                }
                if (!handled) {
                    // A new entry is keyed by this sample's time (a millisecond later while another
                    // key's entry holds that time) and starts with a count of 1.
                    while (pendingStats.get(triggerTime) != null) triggerTime++;
                    // The stored extra is "1", the string form of DEFAULT_FLAG_VALUE, not the
                    // extra read from the line.
                    pendingStats.put(triggerTime, new PendingStat(category, action, String.valueOf(DEFAULT_FLAG_VALUE), DEFAULT_FLAG_VALUE));
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * One merged count for a single key within one time frame. reportPendingStats sends only
         * category, action and count.
         */
        private class PendingStat {
            String category;
            String action;
            String extra;
            long count;

            PendingStat(String category, String action, String extra, long count) {
                this.category = category;
                this.action = action;
                this.extra = extra;
                this.count = count;
            }
        }
    }

    /**
     * Both paths are fixed when the class initializes. STATS_FILE_PATH is derived from
     * SHELL_DATA_DIR at that moment, so changing SHELL_DATA_DIR later does not move the stats
     * file.
     */
    private static String SHELL_DATA_DIR = "/sdcard/Android/data/com.melsavio.gameassistant.czkeymap/files";
    private static String STATS_FILE_PATH = SHELL_DATA_DIR + "/timable_stats.dat";

    /**
     * Set only by startStatsTimers, so repeated calls do not schedule the tasks twice.
     */
    private static boolean timersStarted = false;

    /**
     * Both tasks start with no delay. The save task is scheduled first, so at start-up a sample is
     * appended before the first flush reads the file. That first flush also picks up lines left
     * from an earlier process. After that, about twenty one-minute samples per key build up
     * between flushes.
     */
    public static final void startStatsTimers() {
        if (!timersStarted) {
            final long SAVE_PERIOD = 1;
            statsExecutor.scheduleAtFixedRate(timableSaveTask, 0, SAVE_PERIOD, TimeUnit.MINUTES);

            final long FLUSH_PERIOD = 20;
            statsExecutor.scheduleAtFixedRate(statsFlushTask, 0, FLUSH_PERIOD, TimeUnit.MINUTES);

            timersStarted = true;
        }
    }

    /**
     * isActive is called once a minute on statsExecutor's thread, not on the thread that
     * registered the condition.
     */
    public interface TimeCondition {
        boolean isActive();
    }
}
