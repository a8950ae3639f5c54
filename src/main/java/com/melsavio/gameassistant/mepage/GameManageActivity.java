/*
 * The keymap switch page. KeymapSwitchManager builds the rows away from the main thread, and
 * showItems inflates one item_game_manage view per row in the given order. App rows get a switch
 * wired to setEnabled and a stats report. Other rows show a group title instead.
 */
package com.melsavio.gameassistant.mepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.mepage.manager.KeymapSwitchManager;
import com.melsavio.gameassistant.mepage.model.KeymapItem;
import com.melsavio.gameassistant.utils.StatsReporter;

import java.util.List;

/**
 * The keymap switch page: the home apps in groups, each with a switch that turns its keymap on or
 * off.
 */
public class GameManageActivity extends AppCompatActivity {

    private ViewGroup itemsLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_manage);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        itemsLayout = findViewById(R.id.layout_items);
        // the rows are built off the main thread and shown on it
        KeymapSwitchManager.getInstance().loadItemsAsync().done(items -> runOnUiThread(() -> showItems(items)));
    }

    private void showItems(List<KeymapItem> items) {
        for (KeymapItem item : items) {
            View row = getLayoutInflater().inflate(R.layout.item_game_manage, itemsLayout, false);
            // Type 1 is an app. Any other type is a group title: 2 shows game_manage_added and
            // anything else shows game_manage_not_added.
            if (item.type == 1) {
                ((ImageView) row.findViewById(R.id.image_icon)).setImageDrawable(item.appIcon);
                ((TextView) row.findViewById(R.id.text_app_name)).setText(item.appName);
                Switch keymapSwitch = row.findViewById(R.id.switch_keymap);
                // The switch is on when the keymap is not disabled. It is set before the listener
                // is attached, so setting it does not call setEnabled.
                keymapSwitch.setChecked(!item.keymapDisabled);
                keymapSwitch.setOnCheckedChangeListener((view, checked) -> {
                    // Each flip is saved at once and reported with the package name.
                    KeymapSwitchManager.getInstance().setEnabled(item.packageName, checked);
                    StatsReporter.reportGameManageSwitch(item.packageName);
                });
            } else {
                row.findViewById(R.id.layout_app).setVisibility(View.GONE);
                TextView group = row.findViewById(R.id.text_group);
                group.setVisibility(View.VISIBLE);
                group.setText(item.type == 2 ? R.string.game_manage_added : R.string.game_manage_not_added);
            }
            itemsLayout.addView(row);
        }
    }
}
