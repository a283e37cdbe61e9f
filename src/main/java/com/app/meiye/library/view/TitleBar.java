/*
 * A title bar that inflates a back icon, a title, a text button on the right, and share and like
 * image buttons, each set up by its own setter after construction. The bar reads no XML attributes
 * of its own, so callers decide which controls are visible and what they do. setBackgroundMode
 * switches the bar, the title and the right button between two colour schemes. getLike exposes the
 * like button so callers can change it after setup.
 */
package com.app.meiye.library.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meiye.library.R;

public class TitleBar extends LinearLayout {
    private ImageView      leftImageView;
    private TextView       titleTextView;
    private Button         rightButton;
    private ImageButton    share;
    private ImageButton    like;

    /**
     * Declared without a modifier, so only code in this package can name a mode for
     * setBackgroundMode.
     */
    enum BACKGROUND_MODE {
        DEFAULT,
        PURPLE
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBar(Context context) {
        super(context);
        initView(context);
    }

    public ImageButton getLike() {
        return like;
    }

    /**
     * Any value other than DEFAULT, null included, gets the purple scheme: a purple background
     * with white title and right-button text.
     */
    public void setBackgroundMode(BACKGROUND_MODE mode) {
        if (mode == BACKGROUND_MODE.DEFAULT) {
            setBackgroundColor(getResources().getColor(R.color.base_bg_color));
            titleTextView.setTextColor(getResources().getColor(R.color.base_title_color));
            rightButton.setTextColor(getResources().getColor(R.color.base_purple_color));
        } else {
            setBackgroundColor(getResources().getColor(R.color.base_purple_color));
            titleTextView.setTextColor(getResources().getColor(R.color.white));
            rightButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * The enable flag only sets the back icon's visibility. The click handler, which finishes the
     * given activity, is attached in either case.
     */
    public void setBackEnable(final Activity activity, boolean enable) {
        leftImageView.setVisibility(enable ? VISIBLE : GONE);
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Always shows the back icon and replaces any finish-on-click handler with the caller's
     * listener.
     */
    public void setBack(OnClickListener clickListener) {
        leftImageView.setVisibility(VISIBLE);
        leftImageView.setOnClickListener(clickListener);
    }

    /**
     * When enable is false the button is hidden, and its text, background and listener stay as
     * they were. When it is true, all three are replaced. The background is a drawable resource
     * id, not a colour.
     */
    public void setRightBtnEnable(boolean enable, String rightBtnText, int rightBtnBackground, OnClickListener listener) {
        rightButton.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            rightButton.setText(rightBtnText);
            rightButton.setEnabled(enable);
            rightButton.setBackgroundResource(rightBtnBackground);
            rightButton.setOnClickListener(listener);
        }
    }

    public void setRightButtonText(String rightButtonText) {
        rightButton.setText(rightButtonText);
    }

    /**
     * A backgroundResId of 0 keeps the current background. The listener is replaced whether the
     * button is shown or hidden.
     */
    public void setShareBtnEnable(boolean enable, int backgroundResId, OnClickListener listener) {
        share.setVisibility(enable ? VISIBLE : GONE);
        share.setEnabled(enable);
        if (backgroundResId != 0) {
            share.setBackgroundResource(backgroundResId);
        }
        share.setOnClickListener(listener);
    }

    /**
     * Works like setShareBtnEnable for the like button: 0 keeps the background, and the listener
     * is replaced in either case.
     */
    public void setLikeBtnEnable(boolean enable, int backgroundResId, OnClickListener listener) {
        like.setVisibility(enable ? VISIBLE : GONE);
        like.setEnabled(enable);
        if (backgroundResId != 0) {
            like.setBackgroundResource(backgroundResId);
        }
        like.setOnClickListener(listener);
    }

    /**
     * Called from both constructors; every setter uses the views found here, so they must not run
     * before it.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.title_bar, this);

        leftImageView = (ImageView) findViewById(R.id.back);
        titleTextView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_btn);
        share = (ImageButton) findViewById(R.id.share);
        like = (ImageButton) findViewById(R.id.like);
    }
}
