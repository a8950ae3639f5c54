/*
 * A horizontal, clickable row that inflates layout_simple_info into itself. It sets the title from
 * the XML mainTitle attribute, and its setters change the texts and the arrow's visibility
 * afterwards.
 */
package com.melsavio.gameassistant.mepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.gameassistant.R;

/**
 * One entry row of the Me tab: a title (from the mainTitle attribute), an optional second line,
 * an optional text on the right and a right arrow.
 */
public class SimpleInfoLayout extends LinearLayout {

    private final TextView mainTitle;
    private final TextView secondTitle;
    private final TextView rightText;
    private final ImageView rightImage;

    public SimpleInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        // attachToRoot true puts the layout's views inside this row, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_simple_info, this, true);
        mainTitle = findViewById(R.id.text_main_title);
        secondTitle = findViewById(R.id.text_second_title);
        rightText = findViewById(R.id.text_right);
        rightImage = findViewById(R.id.image_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleInfoLayout);
        // With no mainTitle attribute, getString returns null and the title stays empty.
        mainTitle.setText(a.getString(R.styleable.SimpleInfoLayout_mainTitle));
        // TypedArrays are pooled, so the array is returned once the value is read.
        a.recycle();
    }

    public void setMainTitle(CharSequence title) {
        mainTitle.setText(title);
    }

    public void setSecondTitleText(String text) {
        secondTitle.setText(text);
        // This class only ever makes the second line visible, never hides it again.
        secondTitle.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightImageVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }
}
