/*
 * A form row with a label, an input field and a top and bottom divider, set up from XML
 * attributes. The style attribute picks how the dividers are laid out. The text attribute sets the
 * label and hides it when it is empty, and the hint attribute goes to the field. Callers read what
 * was typed through getInput, or take the EditText itself to attach listeners or change it.
 */
package com.app.meiye.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meiye.library.R;

public class TextAndFieldView extends LinearLayout {

    private View topLine;
    private View bottomLine;
    private TextView textView;
    private EditText editText;

    public TextAndFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TextAndFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TextAndFieldView(Context context) {
        super(context);
        initView(context, null);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInput(){
        return editText.getText().toString();
    }


    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.text_and_field, this);
        topLine = findViewById(R.id.top_line);
        bottomLine = findViewById(R.id.bottom_line);
        textView = (TextView) findViewById(R.id.text);
        editText = (EditText) findViewById(R.id.text_field);
        // Both dimensions are resolved to pixels. The shared LayoutParams below spans the parent's
        // width and is line_width high, so it gives a divider its thickness.
        int lineMarginLeft = getResources().getDimensionPixelSize(R.dimen.login_text_margin_left);
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.line_width);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineWidth);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.textAndField);
        // Style defaults to 0 when absent. Values other than 0, 1 or 2 match no case, so the
        // dividers keep the layout file's own settings.
        int style = typedArray.getInt(R.styleable.textAndField_style, 0);
        // 0: full top line; 1: indented top line; 2: indented top line and full bottom line
        switch (style) {
            case 0:
                topLine.setLayoutParams(lp);
                topLine.setVisibility(VISIBLE);
                bottomLine.setVisibility(INVISIBLE);
                break;
            case 1:
                // The margin is set before the params are applied, so in style 1 the top line
                // starts login_text_margin_left pixels from the left edge.
                lp.leftMargin = lineMarginLeft;
                topLine.setLayoutParams(lp);
                topLine.setVisibility(VISIBLE);
                bottomLine.setVisibility(INVISIBLE);
                break;

            case 2:
                topLine.setVisibility(VISIBLE);
                bottomLine.setVisibility(VISIBLE);
                bottomLine.setLayoutParams(lp);
                lp.leftMargin = lineMarginLeft;
                topLine.setLayoutParams(lp);
                break;

        }
        // An absent text attribute gives null. TextUtils.isEmpty treats null and "" alike, so in
        // both cases the label is removed from the layout with GONE.
        String text = typedArray.getNonResourceString(R.styleable.textAndField_text);
        textView.setText(text);
        if (TextUtils.isEmpty(text)){
            textView.setVisibility(GONE);
        }
        // With no hint attribute, the value is null and the field shows no hint.
        editText.setHint(typedArray.getNonResourceString(R.styleable.textAndField_hint));
        // Returns the TypedArray for reuse; no attribute may be read from it after this.
        typedArray.recycle();

    }
}
