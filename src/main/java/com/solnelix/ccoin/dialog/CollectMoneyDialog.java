/*
 * Shows a centred modal dialog with a QR code image and a text label built from one string, plus a
 * copy button that puts that string on the clipboard. The constructor inflates the layout and
 * finds its views once. showDialog builds the AlertDialog on its first call and reuses it
 * afterwards, so all state lives in the instance fields.
 */
package com.solnelix.ccoin.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.ccoin.R;
import com.solnelix.ccoin.util.QrCodeUtils;

public class CollectMoneyDialog {
    Context context;
    LayoutInflater inflater;
    View view;
    Dialog dialog;
    Window window;
    WindowManager.LayoutParams layoutParams;
    TextView textView,tvCopy;
    ImageView imageView;
    ImageView ivCancle;
    ClipboardManager mClipboardManager;

    public CollectMoneyDialog(Context context){
        this.context=context;
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the dialog window sets the layout params later.
        view = inflater.inflate(R.layout.layout_dialog_collect_money, null);
        textView=view.findViewById(R.id.textView);
        tvCopy=view.findViewById(R.id.tv_copy);
        imageView=view.findViewById(R.id.imageView);
        ivCancle=view.findViewById(R.id.iv_cancle);
    }
    public Dialog showDialog(String imgUrl,final String text) {
        // Only the first call configures the dialog, so the copied text, QR image and label all
        // come from that call; later calls just show the same dialog again.
        if (dialog==null) {
            dialog = new AlertDialog.Builder(context,R.style.collectDialogStyle).create();
            // show() comes before setContentView so the AlertDialog's own layout, installed on
            // first show, does not replace the custom view.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            //得到加载view的布局参数 ，设置宽高
            window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            layoutParams=window.getAttributes();
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.setContentView(view);
            // Clearing these flags lets views in the dialog take focus and the soft keyboard; the
            // next line starts with the keyboard hidden and resizes the window when it opens.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ivCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClipboardManager.setText(text);
                    Toast.makeText(context,"复制成功",Toast.LENGTH_SHORT).show();
                }
            });
            // The text is encoded as a 200 by 200 pixel QR bitmap.
            imageView.setImageBitmap(QrCodeUtils.createImage(text,200,200));
            textView.setText(""+text);
        }else {
            dialog.show();
        }


        return dialog;
    }
}
