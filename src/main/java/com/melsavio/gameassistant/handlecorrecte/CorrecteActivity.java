/*
 * The calibration page: it shows activity_correcte, and its back arrow and title both close it.
 */
package com.melsavio.gameassistant.handlecorrecte;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melsavio.gameassistant.R;

/**
 * The handle-calibration page.
 */
public class CorrecteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correcte);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
    }
}
