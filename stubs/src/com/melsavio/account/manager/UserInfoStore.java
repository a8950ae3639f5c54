package com.melsavio.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavio.account.model.UserInfo;

/**
 * Stand-in for the maker's sign-in library (not to be had): the user signed in on this device,
 * as the sign-in service stored it in the preferences "account_user", or null.
 */
public class UserInfoStore {

    public static final String PREFS = "account_user";
    public static final String KEY_NAME = "user_name";
    public static final String KEY_HEAD_PHOTO = "head_photo_url";

    private static final UserInfoStore instance = new UserInfoStore();

    public static UserInfoStore getInstance() {
        return instance;
    }

    public UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = sp.getString(KEY_NAME, null);
        if (name == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userName = name;
        info.headPhotoUrl = sp.getString(KEY_HEAD_PHOTO, null);
        return info;
    }
}
