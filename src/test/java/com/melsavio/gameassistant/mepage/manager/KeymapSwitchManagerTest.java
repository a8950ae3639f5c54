package com.melsavio.gameassistant.mepage.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.gameassistant.R;

import com.melsavio.gameassistant.czkeymap.KeymapManager;
import com.melsavio.gameassistant.homepage.data.HomeDataManager;
import com.melsavio.gameassistant.homepage.model.AppInfo;
import com.melsavio.gameassistant.mepage.GameManageActivity;
import com.melsavio.gameassistant.mepage.model.KeymapItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeymapSwitchManagerTest {

    static void homeApps(String... pkgs) {
        AppInfo[] apps = new AppInfo[pkgs.length];
        for (int i = 0; i < pkgs.length; i++) {
            apps[i] = new AppInfo();
            apps[i].packageName = pkgs[i];
        }
        HomeDataManager.getInstance().updateAppList(Arrays.asList(apps));
    }

    @Test
    public void buildItemListGroupsHomeAppsWithTheirSwitchState() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.game.a";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.nonLocalizedLabel = "Game A";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        homeApps("com.game.a", "com.game.b");
        KeymapSwitchManager manager = KeymapSwitchManager.getInstance();
        manager.setEnabled("com.game.a", true);
        manager.setEnabled("com.game.b", true);
        manager.setEnabled("com.game.b", false);
        assertEquals(Collections.singletonList("com.game.a"), KeymapManager.getInstance().getEnabledKeymapList());

        List<KeymapItem> items = manager.buildItemList();
        assertEquals(3, items.size());
        assertEquals(2, items.get(0).type);
        KeymapItem a = items.get(1), b = items.get(2);
        assertEquals("Game A 1 false false", a.appName + " " + a.type + " " + a.keymapDisabled + " " + a.lastInGroup);
        assertEquals("com.game.b 1 true true", b.packageName + " " + b.type + " " + b.keymapDisabled + " " + b.lastInGroup);
    }

    @Test
    public void buildItemListOfNoHomeAppsIsEmpty() {
        assertTrue(KeymapSwitchManager.getInstance().buildItemList().isEmpty());
    }

    @Test
    public void saveItemsKeepsOnlyAppRows() {
        KeymapItem title = new KeymapItem(), row = new KeymapItem();
        title.type = 2;
        row.type = 1;
        row.packageName = "com.game.a";
        KeymapSwitchManager.getInstance().saveItems(Arrays.asList(title, row));
        List<AppInfo> apps = HomeDataManager.getInstance().getAppList();
        assertEquals(1, apps.size());
        assertEquals("com.game.a", apps.get(0).packageName);
    }

    @Test
    public void gameManageListsHomeAppsAndAFlipPersists() throws Exception {
        homeApps("com.game.a", "com.game.b");
        KeymapSwitchManager.getInstance().setEnabled("com.game.a", true);
        ViewGroup rows = Robolectric.buildActivity(GameManageActivity.class).setup().get()
                .findViewById(R.id.layout_items);
        for (long end = System.currentTimeMillis() + 5000;
                rows.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, rows.getChildCount());
        assertEquals("Added games", ((TextView) rows.getChildAt(0).findViewById(R.id.text_group)).getText());
        assertEquals("com.game.b", ((TextView) rows.getChildAt(2).findViewById(R.id.text_app_name)).getText());
        assertTrue(((Switch) rows.getChildAt(1).findViewById(R.id.switch_keymap)).isChecked());
        Switch switchB = rows.getChildAt(2).findViewById(R.id.switch_keymap);
        assertFalse(switchB.isChecked());
        switchB.performClick();
        assertTrue(KeymapManager.getInstance().getEnabledKeymapList().contains("com.game.b"));
    }
}
