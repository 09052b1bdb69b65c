/*
 * Stand-in for the SnackBar widget of the com.gc.materialdesign library, which no registry serves:
 * a small working replacement with only the members the tabs call. It shows the text and a button
 * with the given word; the button hides it and runs the listener. Unless indeterminate, it also
 * hides itself after a few seconds.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar extends Dialog {

    private static final int SHOW_MS = 3500;

    private boolean indeterminate;

    public SnackBar(Activity activity, String text, String buttonText,
            final View.OnClickListener onClickListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(activity);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickListener.onClick(v);
            }
        });
        bar.addView(button);
        setContentView(bar);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void show() {
        super.show();
        if (!indeterminate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, SHOW_MS);
        }
    }
}
