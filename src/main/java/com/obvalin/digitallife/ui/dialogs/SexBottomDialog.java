/*
 * Presents a bottom sheet for choosing gender and hands the choice to the callback given at
 * construction. Window styling happens in the constructor. onCreate inflates the layout, and init
 * wires the three buttons to onClick.
 */
package com.obvalin.digitallife.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.utils.DlCallback;

public class SexBottomDialog extends Dialog implements View.OnClickListener{

    private Context _context;
    /**
     * Receives the chosen text, 男 or 女. It is not called on cancel.
     */
    private DlCallback<String> _callback;

    //男
    private TextView dialog_boy_tv;
    //女
    private TextView dialog_girl_tv;
    //取消
    private TextView dialog_cancel_tv;

    public SexBottomDialog(Context context, DlCallback<String> callback) {
        super(context, R.style.DlDialogGlobal);
        _context = context;
        _callback = callback;
        // The window is set up before onCreate because requestFeature must come before adding
        // content. The sheet spans the width, sits at the bottom, animates in and dims what is
        // behind it.
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.popwindow_anima;  //添加动画
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.71f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex_bottom);
        init();
    }

    private void init() {
        dialog_boy_tv = (TextView) findViewById(R.id.dialog_boy_tv);
        dialog_boy_tv.setOnClickListener(this);
        dialog_girl_tv = (TextView) findViewById(R.id.dialog_girl_tv);
        dialog_girl_tv.setOnClickListener(this);
        dialog_cancel_tv = (TextView) findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_boy_tv:
                // The sheet is dismissed before the callback runs, so it is already closing when
                // the callback reacts to the choice.
                dismiss();
                _callback.process("男");
                break;
            // Cancel only closes the sheet; the callback receives no value.
            case R.id.dialog_cancel_tv:
                dismiss();
                break;
            case R.id.dialog_girl_tv:
                dismiss();
                _callback.process("女");
                break;
        }
    }
}
