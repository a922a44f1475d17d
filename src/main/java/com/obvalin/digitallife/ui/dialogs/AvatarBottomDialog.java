/*
 * Shows a full-width bottom sheet that lets the user pick an avatar source: the gallery, the
 * camera, or cancel. The constructor styles the window. onCreate inflates the layout and wires all
 * three buttons to onClick, which starts the chosen flow and closes the sheet.
 */
package com.obvalin.digitallife.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.PersonalSettingsActivity;
import com.obvalin.digitallife.utils.DlCallCameraUtil;
import com.obvalin.digitallife.utils.DlPermissionManager;

public class AvatarBottomDialog extends Dialog implements View.OnClickListener{

    private Context _context;
    //从相册
    private TextView dialog_gallery_tv;
    //拍照
    private TextView dialog_photo_tv;
    //取消
    private TextView dialog_cancel_tv;

    /**
     * Window setup runs in the constructor, before onCreate sets the content. The sheet slides in
     * with the pop animation, spans the screen width, sits at the bottom and dims the activity
     * behind it.
     */
    public AvatarBottomDialog(Context context) {
        super(context, R.style.DlDialogGlobal);
        _context = context;
        Window window = this.getWindow();
        // A window feature may only be requested before content is added, which is why this call
        // sits here rather than in onCreate.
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
        setContentView(R.layout.dialog_avatar_bottom);
        init();
    }

    private void init() {
        dialog_gallery_tv = (TextView) findViewById(R.id.dialog_gallery_tv);
        dialog_gallery_tv.setOnClickListener(this);
        dialog_photo_tv = (TextView) findViewById(R.id.dialog_photo_tv);
        dialog_photo_tv.setOnClickListener(this);
        dialog_cancel_tv = (TextView) findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_gallery_tv:
                DlCallCameraUtil.getAvatarFromGallery(_context);
                dismiss();
                break;
            case R.id.dialog_cancel_tv:
                dismiss();
                break;
            case R.id.dialog_photo_tv:
                // The camera path checks the permission first. The context is cast to both
                // Activity and PersonalSettingsActivity, so this dialog must be shown from that
                // activity, whose callback receives the result.
                String[] permissionArray = new String[]{DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_CAMERA)};
                DlPermissionManager.checkPermission((Activity) _context, permissionArray, 702, ((PersonalSettingsActivity) _context).callback);
                dismiss();
                break;
        }
    }
}
