/*
 * The app's first screen: it inflates activity_main and places a MeFragment into its container.
 */
package com.melsavio.gameassistant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melsavio.gameassistant.mepage.MeFragment;

/**
 * The launcher: hosts the Me tab, the only tab in this code.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment it already had. Adding one
        // only on a fresh start keeps a second MeFragment from stacking on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MeFragment()).commit();
        }
    }
}
