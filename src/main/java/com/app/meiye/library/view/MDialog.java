/*
 * Wraps an Android Dialog built from a custom layout with a title, a cancel button, a divider line
 * and an OK button. The constructor sets the title and makes cancel dismiss the dialog. Callers
 * may then attach an OK action with setOkListener, hide cancel and the divider with
 * setButtonCount(1), and call show.
 */
package com.app.meiye.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.meiye.library.R;

public class MDialog {

    private Button cancle;
    private Button ok;
    private View line;
    private TextView textView;
    private Dialog dialog;
    private View.OnClickListener okListener;
    private String title;

    public MDialog(Context context, String title) {
        this.title = title;
        View contentView = View.inflate(context, R.layout.custom_dialog, null);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(contentView);
        textView = (TextView) contentView.findViewById(R.id.title);
        cancle = (Button) contentView.findViewById(R.id.cancle);
        ok = (Button) contentView.findViewById(R.id.ok);
        line = contentView.findViewById(R.id.line);

        // Cancel only closes the dialog and runs no caller callback.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        textView.setText(title);
    }

    /**
     * Makes OK visible and runs the given listener on click. Nothing here dismisses the dialog on
     * OK, so the listener must call dismiss if the dialog should close.
     */
    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(okListener);
    }

    /**
     * Only a count of exactly 1 hides cancel and the divider; any other value, such as 0 or 2,
     * shows both. The OK button is not touched here.
     */
    public void setButtonCount(int count) {
        cancle.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
        line.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
