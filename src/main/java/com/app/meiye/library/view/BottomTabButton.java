/*
 * A tab button for a bottom bar that inflates an icon, a label and a badge icon into itself and
 * sets them up from XML attributes. The selected state is kept in its own field and passed to the
 * icon and label, so state-based drawables or colours on those child views can change with it. The
 * badge is only shown or hidden; no number is drawn.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meiye.library.R;

public class BottomTabButton extends LinearLayout {

    private ImageView tabImage;
    private TextView tabText;
    private ImageView badge;

    /**
     * Mirrors the value last given to setSelected; isSelected returns this field, not the View's
     * own selected flag.
     */
    private boolean selected;

    public BottomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomTabButton(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * The super method is not called, so only the icon and label receive the state while the
     * layout's own flag stays as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        tabImage.setSelected(selected);
        tabText.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setText(String text) {
        tabText.setText(text);
    }

    public String getText() {
        return tabText.getText().toString();
    }

    /**
     * Runs from both constructors before any setter, because every setter uses the child views
     * found here. A resource id of 0 means the image attribute is absent, so the layout's own icon
     * stays. The selected attribute defaults to false and is applied through setSelected so the
     * children match the field.
     */
    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.bottom_tab_btn, this);
        tabImage = (ImageView) findViewById(R.id.tab_image);
        tabText = (TextView) findViewById(R.id.tab_text);
        badge = (ImageView) findViewById(R.id.badge);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomTabButton);
        int imageResID = typedArray.getResourceId(R.styleable.BottomTabButton_imageResource, 0);
        if (imageResID > 0) {
            tabImage.setImageResource(imageResID);
        }

        String text = typedArray.getNonResourceString(R.styleable.BottomTabButton_tabText);
        if (!TextUtils.isEmpty(text)) {
            tabText.setText(text);
        }
        selected = typedArray.getBoolean(R.styleable.BottomTabButton_selected, false);
        setSelected(selected);
    }

    /**
     * Any nonzero value, such as 3 or -1, shows the badge; 0 hides it with GONE, so it takes no
     * space.
     */
    public void setBadge(int badge) {
        this.badge.setVisibility(badge == 0 ? GONE : VISIBLE);
    }
}
