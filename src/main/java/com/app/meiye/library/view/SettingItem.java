/*
 * A settings row that inflates an icon, a title, a count badge, an "important" marker, a read-only
 * content text, an editable field and an arrow, and configures them from XML attributes. The
 * content text and the edit field each start hidden unless their attribute is set, and setContent
 * or setEditHint show them later. getContent reads the content text while it is visible and the
 * edit field otherwise, so a row is meant to use one of the two at a time.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meiye.library.R;

public class SettingItem extends LinearLayout {
    private ImageView image;
    private TextView  text;
    private TextView  badge;
    private TextView  important;
    private TextView  content;
    private EditText  contentEdit;
    private ImageView arrow;

    public SettingItem(Context context) {
        super(context);
        initView(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Zero hides the badge; any other value, negatives included, is shown as its decimal text, so
     * 5 becomes "5".
     */
    public void setBadge(int badge) {
        if (badge == 0) {
            this.badge.setVisibility(GONE);
        } else {
            this.badge.setVisibility(VISIBLE);
            this.badge.setText("" + badge);
        }
    }

    /**
     * Also makes the content text visible, so from then on getContent reads this view instead of
     * the edit field.
     */
    public void setContent(String content) {
        this.content.setText(content);
        this.content.setVisibility(VISIBLE);
    }

    public void setContentTextColor(int color){
        content.setTextColor(color);
    }

    /**
     * Shows the edit field with the hint; the content text's visibility is not changed.
     */
    public void setEditHint(String hint) {
        contentEdit.setHint(hint);
        contentEdit.setVisibility(VISIBLE);

    }

    /**
     * The visible content text wins even when the edit field is visible too. When the content text
     * is GONE or INVISIBLE, the edit field's text is returned instead.
     */
    public String getContent() {
        String content;
        if (this.content.getVisibility() == VISIBLE) {
            content = this.content.getText().toString();
        } else {
            content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
        }
        return content;
    }

    /**
     * Reads the edit field whatever its visibility, unlike getContent.
     */
    public String getEditText() {
        return contentEdit.getText().toString();
    }

    /**
     * Reads the title view that setTitle and the title attribute write.
     */
    public String getTitle() {
        return text.getText().toString();
    }

    public void setTitle(String title) {
        text.setText(title);
    }

    /**
     * Runs from every constructor before any setter, since all setters use the child views found
     * here. The image and title attributes replace the layout's values only when present. The
     * important attribute defaults to false, while show_image and show_arrow default to true.
     */
    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.mine_item, this);

        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.title);
        badge = (TextView) findViewById(R.id.badge);
        important = (TextView) findViewById(R.id.important);
        content = (TextView) findViewById(R.id.content);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        arrow = (ImageView) findViewById(R.id.arrow);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        int imageResID = typedArray.getResourceId(R.styleable.SettingItem_image, 0);
        if (imageResID > 0) {
            image.setImageResource(imageResID);
        }
        String text = typedArray.getNonResourceString(R.styleable.SettingItem_title);
        if (!TextUtils.isEmpty(text)) {
            this.text.setText(text);
        }

        boolean isImprot = typedArray.getBoolean(R.styleable.SettingItem_important, false);
        important.setVisibility(isImprot ? VISIBLE : GONE);

        boolean showImage = typedArray.getBoolean(R.styleable.SettingItem_show_image, true);
        image.setVisibility(showImage ? VISIBLE : GONE);

        boolean showArrow = typedArray.getBoolean(R.styleable.SettingItem_show_arrow, true);
        arrow.setVisibility(showArrow ? VISIBLE : GONE);
        // 设置edittext是否存在
        String editHint = typedArray.getNonResourceString(R.styleable.SettingItem_edit_hint);
        // An absent or empty hint hides the field, which leaves getContent reading the content
        // text.
        if (TextUtils.isEmpty(editHint)) {
            contentEdit.setVisibility(GONE);
        } else {
            contentEdit.setVisibility(VISIBLE);
            contentEdit.setHint(editHint);
        }

        String contentString = typedArray.getNonResourceString(R.styleable.SettingItem_content);
        // An absent or empty content attribute hides the text, so getContent falls back to the
        // edit field.
        if (TextUtils.isEmpty(contentString)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
            content.setText(contentString);
        }

    }

    /**
     * The argument is a boxed Boolean, so passing null throws a NullPointerException when it is
     * unboxed.
     */
    public void setImport(Boolean isImport) {
        important.setVisibility(isImport ? VISIBLE : GONE);
    }
}
