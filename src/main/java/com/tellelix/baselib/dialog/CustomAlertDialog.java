/*
 * Each call to showDialog builds, fills and shows a new dialog from dialog_custom_alert. The
 * constructor's context is used both to create the dialog and to measure the screen for its width.
 * Only the cancel button gets a listener here.
 */
package com.tellelix.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tellelix.baselib.R;
import com.tellelix.baselib.util.ScreenUtils;

/**
 * Message dialog with cancel and enter buttons; the caller sets tv_enter's click listener.
 */
public class CustomAlertDialog {

    private Context context;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public Dialog showDialog(String message, String cancelText, String enterText, boolean cancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        ((TextView) dialog.findViewById(R.id.tv_enter)).setText(enterText);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // cancelable governs both the back key and taps outside the window. With false, only the
        // buttons can close it, and only cancel does so on its own.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // The layout is set after show(). The width is four fifths of the screen, so a 1080 px
        // screen gives 864 px, and the height wraps the content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(context) * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
