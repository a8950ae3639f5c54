/*
 * Builds the profile and settings page: it inflates the layout, binds each row to an activity or
 * action, and shows the signed-in user, a remove-ads entry and the advanced-mode status. The
 * fragment registers with ShellStatusMonitor while its view exists, so status changes refresh the
 * advanced-mode subtitle, and onDestroyView undoes that registration and releases billing. Billing
 * callbacks and the rewarded-video reward write the ad state to AdSettings and announce it with
 * local broadcasts. Exiting finishes the activity, then stops the core after a delay and kills the
 * process. Builds on the "private_beta" channel also get keymap and control-file tools.
 */
package com.melsavio.gameassistant.mepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.melsavio.account.manager.UserInfoStore;
import com.melsavio.account.model.UserInfo;
import com.melsavio.account.utils.DefaultAvatar;
import com.melsavio.account.utils.ImageLoader;
import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.WebViewActivity;
import com.melsavio.gameassistant.XApp;
import com.melsavio.gameassistant.convert.log.Logger;
import com.melsavio.gameassistant.czkeymap.utils.AdSettings;
import com.melsavio.gameassistant.czkeymap.utils.AdType;
import com.melsavio.gameassistant.czkeymap.utils.KeymapFileReader;
import com.melsavio.gameassistant.czkeymap.KeymapManager;
import com.melsavio.gameassistant.handlecorrecte.CorrecteActivity;
import com.melsavio.gameassistant.homepage.data.HomeDataManager;
import com.melsavio.gameassistant.homepage.model.AppInfo;
import com.melsavio.gameassistant.mepage.manager.ShellStatusMonitor;
import com.melsavio.gameassistant.mepage.widget.SimpleInfoLayout;
import com.melsavio.gameassistant.sync.UserCenterActivity;
import com.melsavio.gameassistant.utils.BillingHelper;
import com.melsavio.gameassistant.utils.DeferredUtils;
import com.melsavio.gameassistant.utils.DeviceUtils;
import com.melsavio.gameassistant.utils.EvaluateUtils;
import com.melsavio.gameassistant.utils.StatisticsUtils;
import com.melsavio.gameassistant.utils.UpdateChecker;
import com.melsavio.ad.AdAnalytics;
import com.melsavio.ad.AdManager;
import com.melsavio.superme.client.SupermeCore;
import com.melsavio.superme.client.core.CoreServices;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements StatusListener so that ShellStatusMonitor can call onStatusChanged while the view
 * exists.
 */
public class MeFragment extends Fragment implements ShellStatusMonitor.StatusListener {

    RelativeLayout userWrapper;
    ImageView userIcon;
    TextView userName;
    TextView userLogin;

    private SimpleInfoLayout manageGameLayout, advanceModeLayout, handleCorrecteLayout, aboutLayout,
            feedbackLayout, evaluateLayout, updateLayout, removeAdLayout;
    private TextView exitView;
    /**
     * Guards exitApp so a second tap, or a switch toggle during shutdown, does not queue the kill
     * work twice; initViews resets it whenever a new view is built.
     */
    private boolean exiting;

    /**
     * Shared by the user header; refreshUserInfo attaches it only after the user lookup, and the
     * login label forwards its clicks here through performClick.
     */
    View.OnClickListener userClickListener = v -> UserCenterActivity.start(getActivity());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Views must be bound before refreshUserInfo, because its posted task writes to userLogin,
        // userName, userIcon and userWrapper.
        initViews(view);
        refreshUserInfo();
        return view;
    }

    private void initViews(View view) {
        userWrapper = view.findViewById(R.id.user_wrapper);
        userIcon = view.findViewById(R.id.user_icon);
        userName = view.findViewById(R.id.user_name);
        userLogin = view.findViewById(R.id.user_login);

        manageGameLayout = view.findViewById(R.id.layout_manage_game);
        advanceModeLayout = view.findViewById(R.id.layout_advance_mode);
        // Advanced mode is hidden below API 21, but its listener is still set, and
        // updateActiveTitle still updates its subtitle.
        if (Build.VERSION.SDK_INT < 21) {
            advanceModeLayout.setVisibility(View.GONE);
        }
        handleCorrecteLayout = view.findViewById(R.id.layout_handle_correcte);
        aboutLayout = view.findViewById(R.id.layout_about);
        feedbackLayout = view.findViewById(R.id.layout_feedback);
        evaluateLayout = view.findViewById(R.id.layout_evaluate);
        updateLayout = view.findViewById(R.id.layout_update);
        removeAdLayout = view.findViewById(R.id.layout_remove_ad);

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateChecker().check(getActivity(), true);
                StatisticsUtils.onUpdateClick();
            }
        });

        exitView = view.findViewById(R.id.layout_exit);
        exiting = false;
        exitView.setOnClickListener(v -> {
            exitApp();
        });

        evaluateLayout.setOnClickListener(v -> {
            EvaluateUtils.evaluate(getActivity());
        });

        manageGameLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), GameManageActivity.class));
        });

        advanceModeLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AdvanceModeActivity.class));
        });

        handleCorrecteLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), CorrecteActivity.class));
        });

        aboutLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AboutActivity.class));
        });

        // The market link opens the store page for this app's own package. When nothing can handle
        // the market scheme, startActivity throws, and the exception is swallowed so the tap does
        // nothing.
        evaluateLayout.setOnClickListener(v -> {
            StatisticsUtils.onEvaluateClick();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + XApp.getInstance().getPackageName()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // no app can open the market link
            }
        });

        feedbackLayout.setOnClickListener(v -> {
            WebViewActivity.openFeedback(getActivity());
        });

        // On TV the label can take focus, so it switches to the toolbar color while focused and
        // back to white when focus leaves.
        userLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    userLogin.setTextColor(getResources().getColor(R.color.common_activity_toolbar_color));
                } else {
                    userLogin.setTextColor(Color.WHITE);
                }
            }
        });

        String noAdVersion = getActivity().getResources().getString(R.string.remove_ad_version);
        String discountDescribe = getString(R.string.discount);
        // The title and the discount text are joined by two spaces, and spans style each part:
        // dark text for the title, and white on red for the discount.
        SpannableString spannableString = new SpannableString(noAdVersion + "  " + discountDescribe);
        // Offset where the discount starts; for example, a 10-character title gives 2 + 10 = 12,
        // so the first span covers 0 to 12, including the two spaces, and the discount spans run
        // from 12 to 12 plus its length.
        int startIndex = "  ".length() + noAdVersion.length();
        spannableString.setSpan(new ForegroundColorSpan(0xff222222), 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new BackgroundColorSpan(0xffff0000), startIndex, startIndex + discountDescribe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, startIndex + discountDescribe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeAdLayout.setMainTitle(spannableString);

        // Three outcomes: billing not ready shows a wait toast, an existing purchase shows an
        // already-removed toast, and otherwise NoAdActivity opens.
        removeAdLayout.setOnClickListener(v -> {
            if (!BillingHelper.getInstance().isReady()) {
                Toast.makeText(getContext(), getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
            } else if (BillingHelper.getInstance().hasRemovedAd()) {
                Toast.makeText(getContext(), getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG)
                        .show();
            } else {
                getActivity().startActivity(new Intent(getContext(), NoAdActivity.class));
            }
        });

        // This registration is paired with removeListener in onDestroyView; without that pairing
        // the monitor would keep calling into a fragment whose views are gone.
        ShellStatusMonitor.getInstance().addListener(this);
        updateActiveTitle();

        setupPrivateBetaControls(view);

        // When the no-ads button is disabled, the row is hidden and billing is never connected, so
        // no purchase listeners are installed from here.
        if (AdSettings.getInstance().isEnabled(AdType.NOADS_BUTTON.number())) {
            setupBilling();
        } else {
            removeAdLayout.setVisibility(View.GONE);
        }

        // Only onRewarded changes state; the other callbacks log or do nothing.
        AdManager.getInstance().setListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.debug("AdManager", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.debug("AdManager", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Logger.debug("AdManager", "onRewarded " + rewardItem.getType() + " " + rewardItem.getAmount());
                // The reward is granted under the rewarded-video ad type, and the
                // "action_removed_ad" broadcast is the same one sent after a purchase, so
                // receivers react the same way either way.
                AdSettings.getInstance().grantRemoveAd(AdType.REWARDED_VIDEO_BUTTON.number());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_removed_ad"));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Logger.debug("AdManager", "onRewardedVideoAdFailedToLoad " + i);
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.debug("AdManager", "onRewardedVideoCompleted");
            }
        });
    }

    private void setupBilling() {
        // After connecting, the helper is asked to query existing purchases; onDisconnected and
        // onError take no action.
        BillingHelper.getInstance().connect(getActivity(), new BillingHelper.BillingDisconnectListener() {
            @Override
            public void onConnected() {
                BillingHelper.getInstance().queryPurchases();
            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onError(int code) {

            }
        });

        BillingHelper.getInstance().setPurchaseUpdateListener(new BillingHelper.PurchaseUpdateListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                // The analytics event needs a live activity as context, so it is skipped once the
                // activity is gone or finishing. updateRemoveAdState still runs and makes its own
                // checks.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AdAnalytics.logEvent(getActivity(), "pay_removed_ad_success");
                }
                updateRemoveAdState();
            }

            @Override
            public void onPurchaseError(int code) {

            }

            @Override
            public void onPurchaseCancelled() {

            }
        });

        BillingHelper.getInstance().setPurchaseRestoreListener(new BillingHelper.PurchaseRestoreListener() {
            @Override
            public void onPurchasesRestored(List<Purchase> purchases) {
                updateRemoveAdState();
            }

            // With nothing to restore, the remove-ad flag is cleared and "ACTION_SHOW_AD_BUTTON"
            // is broadcast, so receivers can show their ad entry again.
            @Override
            public void onRestoreEmpty() {
                AdSettings.getInstance().setRemoveAd(false);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_SHOW_AD_BUTTON"));
            }
        });
    }

    /**
     * Acts only when BillingHelper reports the ad removed and the activity is alive; otherwise
     * nothing changes and nothing is broadcast. As a result, the flag written to AdSettings here
     * is always true.
     */
    private void updateRemoveAdState() {
        boolean hasRemovedAd = BillingHelper.getInstance().hasRemovedAd();
        if (hasRemovedAd && getActivity() != null && !getActivity().isFinishing()) {
            if (removeAdLayout != null) {
                String noAdVersion = getActivity().getResources().getString(R.string.remove_ad_version);
                // The plain title replaces the styled title-plus-discount text set in initViews,
                // and the arrow is hidden because there is nothing left to buy.
                removeAdLayout.setMainTitle(noAdVersion);
                removeAdLayout.setRightImageVisibility(View.GONE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    removeAdLayout.setRightText(getActivity().getResources().getString(R.string.has_removed_ad));
                }
            }
            Log.d("GoogleBillingUtils", "updateRemoveAdState");
            AdSettings.getInstance().setRemoveAd(hasRemovedAd);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_removed_ad"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShellStatusMonitor.getInstance().removeListener(this);
        // Billing is released together with the view, so a recreated view connects again through
        // setupBilling.
        BillingHelper.getInstance().release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView has bound the views, hence the null check.
        // Focus is moved to the first row only on TV and only when the page becomes visible.
        if (manageGameLayout != null && DeviceUtils.isRunningOnTv(XApp.getInstance()) && isVisibleToUser) {
            manageGameLayout.requestFocus();
        }
        updateActiveTitle();
    }

    private void updateActiveTitle() {
        // Null until initViews runs; after that, the subtitle mirrors ShellStatusMonitor.isRunning
        // as active or not active.
        if (advanceModeLayout != null) {
            advanceModeLayout.setSecondTitleText(XApp.getInstance().getResources()
                    .getString(ShellStatusMonitor.getInstance().isRunning() ? R.string.actived : R.string.notactive));
        }
    }

    final void exitApp() {
        // The flag is set after finish, but everything runs on the main thread, so a repeated
        // click cannot slip in between.
        if (exiting) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        exiting = true;
        // The activity is finished before the shutdown work is queued. If stopAllApps or
        // CoreServices.stop throws, the exception is only printed and the process is still killed.
        new Handler().postDelayed(() -> DeferredUtils.getManager().when(() -> {
            try {
                SupermeCore.get().stopAllApps();
                if (SupermeCore.get().isStarted()) {
                    CoreServices.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }), 300);
    }

    private void setupPrivateBetaControls(View view) {
        // The tools below appear only when the channel string equals "private_beta"; on other
        // channels the hidden layout stays as inflated.
        if (getString(R.string.umeng_channel).equals("private_beta")) {
            // 内测提供控制入口
            view.findViewById(R.id.layout_hide).setVisibility(View.VISIBLE);
            View layoutCopyKeymap = view.findViewById(R.id.layout_copy_keymap);
            layoutCopyKeymap.setOnClickListener(v -> {
                copyKeymapToSdcard();
            });
            View layoutRequestKeymap = view.findViewById(R.id.layout_request_keymap);
            layoutRequestKeymap.setOnClickListener(v -> {
                syncKeymapConfigs();
            });
            Switch controlSwitch = view.findViewById(R.id.switch_control);
            // The switch starts checked only if the control path exists and is a regular file, not
            // a directory.
            controlSwitch.setChecked(XApp.getInstance().controlFile.isFile()
                    && XApp.getInstance().controlFile.exists());
            controlSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
                // Every toggle writes the file change and then exits the app through exitApp.
                setControlFileEnabled(checked);
            });
        }
    }

    /**
     * Enabling creates the file if it is absent, and disabling deletes it if present. Any
     * exception, such as failing to create the file, is printed, and exitApp still runs
     * afterwards.
     */
    private void setControlFileEnabled(boolean enable) {
        try {
            File controlFile = XApp.getInstance().controlFile;
            if (enable) {
                if (!controlFile.exists()) {
                    controlFile.createNewFile();
                }
            } else {
                if (controlFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    controlFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitApp();
    }

    final void copyKeymapToSdcard() {
        Handler mainHandler = new Handler();
        // The target is a fixed name in the root of external storage, and it is overwritten on
        // each copy.
        File file = new File(Environment.getExternalStorageDirectory(), "keymap_local_config_json");
        Thread thread = new Thread() {
            @Override
            public void run() {
                // This runs on the worker thread and calls getActivity there; the toast itself is
                // posted back through mainHandler, which was created on the calling thread.
                String json = KeymapFileReader.read(getActivity(), "keymap_local_config_json");
                PrintStream out = null;
                try {
                    // PrintStream does not throw on write errors, so failures are only visible
                    // later through checkError. A missing directory or a denied permission
                    // surfaces here instead, as FileNotFoundException, and leaves out null.
                    out = new PrintStream(new FileOutputStream(file));
                    out.print(json);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
                // The success toast appears only when the file was written. It is also skipped
                // when the fragment has no activity.
                if (out == null || out.checkError()) {
                    return;
                }
                mainHandler.post(() -> {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "copy success!\npath: /sdcard/keymap_local_config_json",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        try {
            thread.start();
        } catch (InternalError error) {
            Logger.debug("MeFragment", "thread start error", error);
        }
    }

    final void syncKeymapConfigs() {
        List<AppInfo> appInfoList = HomeDataManager.getInstance().getAppList();
        // A null or empty app list only logs an error, and no request is sent.
        if (appInfoList == null || appInfoList.size() <= 0) {
            Logger.error("ConfigManager", "initKeymapService pkg size == 0");
        }
        else {
            List<String> pkgs = new ArrayList<>();
            for (AppInfo appInfo : appInfoList) {
                // Apps with a null or empty package name are skipped. For example, a list of [a,
                // "", b] sends the request for [a, b].
                if (!TextUtils.isEmpty(appInfo.packageName)) {
                    pkgs.add(appInfo.packageName);
                }
            }
            // When every entry was skipped, no request is made; otherwise each package is logged
            // and all of them go to the keymap manager in a single requestConfigs call.
            if (pkgs.size() > 0) {
                Iterator<String> pkgItr = pkgs.iterator();
                while (pkgItr.hasNext()) {
                    Logger.error("ConfigManager",
                            "TEST: request http keymap config pkg = " + pkgItr.next());
                }
                String[] pkgNames = new String[pkgs.size()];
                pkgs.toArray(pkgNames);
                KeymapManager.getInstance().requestConfigs(pkgNames, true, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a sign-in or sign-out done in UserCenterActivity shows up when
        // the user returns.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Posting with zero delay runs the lookup after the current main-thread message, not
        // inside onCreateView or onResume itself. Any exception during the lookup or the view
        // updates is printed, and the header may then be left partly updated.
        new Handler().postDelayed(() -> {
            try {
                UserInfo info = UserInfoStore.getInstance().getUserInfo(SupermeCore.get().getContext());
                // With no stored user, the login label is shown and forwards its taps to the
                // header, the name is blanked, and the default avatar is drawn.
                if (info == null) {
                    userLogin.setVisibility(View.VISIBLE);
                    userLogin.setOnClickListener(v -> userWrapper.performClick());
                    userName.setText("");
                    DefaultAvatar.show(0, userIcon, null);
                } else {
                    userLogin.setVisibility(View.GONE);
                    String name = info.userName;
                    String headPhotoUrl = info.headPhotoUrl;
                    userName.setText(name);
                    ImageLoader.loadAvatar(userIcon, headPhotoUrl);
                }
                // The header click is set in both branches, so signed-in and signed-out users both
                // reach UserCenterActivity.
                userWrapper.setOnClickListener(userClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    @Override
    public void onStatusChanged() {
        // Called by ShellStatusMonitor; it only rewrites the advanced-mode subtitle, and
        // updateActiveTitle null-checks that row, so a call before the views are bound does
        // nothing.
        updateActiveTitle();
    }
}
