/*
 * Displays the shell service's state as "actived" or "notactive". It listens to ShellStatusMonitor
 * from onCreate until onDestroy, draws the current value once straight away, and asks for a fresh
 * check each time the page comes to the front.
 */
package com.melsavio.gameassistant.mepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.mepage.manager.ShellStatusMonitor;

/**
 * Shows whether the shell service is running, kept current by ShellStatusMonitor.
 */
public class AdvanceModeActivity extends AppCompatActivity implements ShellStatusMonitor.StatusListener {

    private TextView statusView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_mode);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        statusView = findViewById(R.id.text_status);
        // The listener is added here and removed in onDestroy, so the monitor stops calling this
        // activity once it is destroyed.
        ShellStatusMonitor.getInstance().addListener(this);
        // Draws the value the monitor already holds, without waiting for the next check.
        onStatusChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every return to the page, so a service started or stopped elsewhere shows
        // up.
        ShellStatusMonitor.getInstance().requestCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShellStatusMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onStatusChanged() {
        statusView.setText(ShellStatusMonitor.getInstance().isRunning() ? R.string.actived : R.string.notactive);
    }
}
