/*
 * The account page: it shows the stored user's name from UserInfoStore, or the not_signed_in text
 * when none is stored. Its back arrow and title close it.
 */
package com.melsavio.gameassistant.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melsavio.account.manager.UserInfoStore;
import com.melsavio.account.model.UserInfo;
import com.melsavio.gameassistant.R;

/**
 * The account page: the stored user's name, or that nobody is signed in.
 */
public class UserCenterActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        UserInfo info = UserInfoStore.getInstance().getUserInfo(this);
        TextView user = findViewById(R.id.text_user);
        // A null UserInfo means nobody is stored, so the not-signed-in text shows instead.
        user.setText(info != null ? info.userName : getString(R.string.not_signed_in));
    }
}
