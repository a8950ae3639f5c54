/*
 * Launches MainActivity through Robolectric's full create, start and resume path. It checks that
 * the application object was handed to the keymap and engine layers, then compares the Me tab's
 * visible texts, in layout order, with a fixed list.
 */
package com.melsavio.gameassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.gameassistant.czkeymap.KeymapApp;
import com.melsavio.superme.client.SupermeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does and prints what the Me tab shows (the README's start
 * command).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsMeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both layers must hold the very same application instance, which shows the startup wiring
        // ran before the activity came up.
        assertSame(XApp.getInstance(), KeymapApp.getContext());
        assertSame(XApp.getInstance(), SupermeCore.get().getContext());

        List<String> shown = new ArrayList<>();
        collect(activity.findViewById(R.id.container), shown);
        System.out.println("Me tab shows: " + shown);
        assertEquals("[Log in, Manage games, Advance mode, not active, Handle calibration, About, "
                + "Feedback, Rate us, Check for updates, Remove ads  Discount, Exit]", shown.toString());
    }

    /**
     * Walks depth-first. A hidden view ends its branch, a TextView with text is recorded and not
     * searched further, and other ViewGroups are searched child by child in index order, which
     * fixes the order of the list.
     */
    private static void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
