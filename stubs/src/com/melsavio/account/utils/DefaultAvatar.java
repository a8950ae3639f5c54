package com.melsavio.account.utils;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * Stand-in for the maker's sign-in library (not to be had): a plain placeholder avatar, a grey
 * disc 64 dp across.
 */
public class DefaultAvatar {

    public static void show(int type, ImageView view, String name) {
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        disc.getPaint().setColor(Color.GRAY);
        int size = (int) (64 * view.getResources().getDisplayMetrics().density);
        disc.setIntrinsicWidth(size);
        disc.setIntrinsicHeight(size);
        view.setImageDrawable(disc);
    }
}
