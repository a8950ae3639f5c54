/*
 * The about page: its back arrow and title close it, and the protocol row opens ProtocolActivity.
 */
package com.melsavio.gameassistant.mepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melsavio.gameassistant.R;

/**
 * The about page: the user agreement.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        findViewById(R.id.layout_protocol).setOnClickListener(
                v -> startActivity(new Intent(this, ProtocolActivity.class)));
    }
}
