/*
 * Shows a bottom sheet that asks whether to delete one reminder setting and, on confirm, removes
 * it on the server. setData must supply the setting before the delete button is tapped. The
 * setting's type picks between deleting a list entry and switching off a weather item. A result of
 * 200 broadcasts a refresh of the reminder settings list, 401 sends the user to login, and
 * anything else shows a toast.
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
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.models.MainSettingsBean;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.RemindedSettingsSp;

public class DeleteSettingsBottomDialog extends Dialog {

    private Context _context;
    /**
     * Must be set with setData before the delete button is tapped, because the click handler reads
     * its type and id.
     */
    private MainSettingsBean.DataBean _bean;

    public DeleteSettingsBottomDialog(Context context) {
        super(context, R.style.DlDialogGlobal);
        _context = context;
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Unlike the other bottom sheets, this one cannot be dismissed by touching outside or
        // pressing back, so the user must pick delete or cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        lp.windowAnimations = R.style.popwindow_anima;  //添加动画
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.71f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setData(MainSettingsBean.DataBean bean) {
        _bean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_settings_bottom);
        TextView dialog_delete_tv = (TextView) findViewById(R.id.dialog_delete_tv);
        dialog_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes at once. The request runs afterwards, and its outcome is
                // reported by toast, login redirect or broadcast.
                dismiss();
                // Types 20, 30, 40, 50 and 60 are deleted by id through deleteMainSettingsList.
                // Every other type falls to the weather branch.
                switch (_bean.getType()) {
                    case 50:
                    case 60:
                    case 30:
                    case 40:
                    case 20:
                        DlHttpProcessor.deleteMainSettingsList(_bean.getId(), new DlCallback<Integer>() {
                            @Override
                            public void process(final Integer result) {
                                ((Activity) _context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Null, or any code other than 401 and 200, counts as
                                        // failure. For example, 500 shows the toast and leaves the
                                        // list untouched.
                                        if (result != null && (result == 401 || result == 200)) {
                                            if (result == 401) {
                                                LoginActivity.gotoLoginActivity(_context);
                                            } else {
                                                DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                            }
                                        } else {
                                            DLApplication.getInstance().shortToast("设置失败");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    default://天气
                        // Weather items are turned off through setWeatherState, with the item's
                        // type as the second argument.
                        DlHttpProcessor.setWeatherState(3, _bean.getType(), 0, new DlCallback<Integer>() {
                            @Override
                            public void process(final Integer result) {
                                ((Activity) _context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null && (result == 401 || result == 200)) {
                                            if (result == 401) {
                                                LoginActivity.gotoLoginActivity(_context);
                                            } else {
                                                // The local weather flag is cleared only after a 200
                                                // result, so a failed request leaves it unchanged
                                                // before the list is refreshed.
                                                RemindedSettingsSp.setState(String.valueOf(_bean.getType()), false, RemindedSettingsSp.WEATHER);
                                                DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                            }
                                        } else {
                                            DLApplication.getInstance().shortToast("删除失败");
                                        }
                                    }
                                });
                            }
                        });
                        break;
                }
            }
        });
        TextView dialog_cancel_tv = (TextView) findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
