/*
 * Drives an update or download prompt through a small state machine. The state passed in picks the
 * starting layout, the OK button either starts a download or launches the package installer, and
 * download callbacks move the state forward. The mode decides the texts, which file is fetched and
 * whether the process exits after install. The type set by setUrl decides what closing does. Back
 * and outside touches are disabled, so the dialog closes through its click handlers or a failed
 * download.
 */
package com.obvalin.digitallife.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DlHttpDownload;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlFileProvider;
import com.obvalin.digitallife.utils.FileUtil;

import java.io.File;

public class CheckUpdateDialog extends Dialog implements View.OnClickListener{

    /** 有新版本 */
    public static final int UPDATE_NEW = -1;
    /** 新版本已下载，准备安装*/
    public static final int UPDATE_READY = 1;
    /** 正在下载 */
    public static final int UPDATE_DOWNLOADING = 2;
    /** 下载完成，立即安装 */
    public static final int UPDATE_INSTALL = 3;

    /**NFC一卡通*/
    public static final int NFC_MODE = 1;
    /**我的应用*/
    public static final int MYAPP_MODE = 2;
    public static final int NORMAL_MODE = 3;

    private Context _context;
    private int _mode;
    /**
     * Current step, one of the UPDATE_ constants. onClick reads it to decide what OK does, and the
     * download callbacks rewrite it.
     */
    private int _state;
    /**
     * Set through setUrl. A value of 2 makes closing exit the process, 1 makes closing call
     * checkAd on a MainFrameActivity, and any other value just closes.
     */
    private int _type;
    private String _version;
    private String _url;
    private String _fileName;
    private String _updateInfo;
    /** 关闭 */
    private ImageView dialog_close_iv;
    /** 关闭 */
    private TextView dialog_know_tv;
    /** 有新版本/验证码错误 */
    private TextView dialog_content_tv;
    /** 取消 */
    private TextView dialog_cancel_tv;
    /** 确定 */
    private TextView dialog_ok_tv;
    /** 取消、确定布局 */
    private LinearLayout dialog_double_ll;
    /** 关闭、立即安装布局 */
    private RelativeLayout dialog_one_rl;
    /** 进度条布局 */
    private RelativeLayout dialog_two_rl;
    /** 下载进度 */
    private ProgressBar act_webview_pb;
    /** 下载文件大小 */
    private TextView dialog_size;

    public CheckUpdateDialog(Context context, int state, int mode) {
        super(context, R.style.DlDialogGlobal);
        _context = context;
        _state = state;
        _mode = mode;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(); // 创建新的参数
        float mDensity = context.getResources().getDisplayMetrics().density;
        // Width is fixed at 250 dp converted to pixels, so a density of 3.0 gives 750 px. A fresh
        // LayoutParams replaces the window's own, so only these fields plus defaults apply.
        p.width = (int) (250 * mDensity);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.dimAmount = 0.71f;
        getWindow().setAttributes(p);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_update);
        dialog_close_iv = (ImageView) findViewById(R.id.dialog_close_iv);
        dialog_close_iv.setOnClickListener(this);
        dialog_know_tv = (TextView) findViewById(R.id.dialog_know_tv);
        dialog_know_tv.setOnClickListener(this);
        dialog_double_ll = (LinearLayout) findViewById(R.id.dialog_double_ll);
        dialog_cancel_tv = (TextView) findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setOnClickListener(this);
        dialog_ok_tv = (TextView) findViewById(R.id.dialog_ok_tv);
        dialog_ok_tv.setOnClickListener(this);
        dialog_one_rl = (RelativeLayout) findViewById(R.id.dialog_one_rl);
        dialog_two_rl = (RelativeLayout) findViewById(R.id.dialog_two_rl);
        act_webview_pb = (ProgressBar) findViewById(R.id.act_webview_pb);
        dialog_content_tv = (TextView) findViewById(R.id.dialog_content_tv);
        dialog_size = (TextView) findViewById(R.id.dialog_size);
        // Only UPDATE_NEW and UPDATE_READY change the inflated layout; other states keep it as is.
        // UPDATE_READY swaps the single button for the cancel/OK pair.
        switch (_state) {
            case UPDATE_NEW:
                if (_mode == MYAPP_MODE) {
                    dialog_content_tv.setText("当前已是最新版本，无需更新");
                    dialog_know_tv.setText("知道了");
                } else if (_mode == NORMAL_MODE) {
                    dialog_content_tv.setText("获取验证码失败");
                }
                break;
            case UPDATE_READY:
                dialog_know_tv.setVisibility(View.GONE);
                dialog_double_ll.setVisibility(View.VISIBLE);
                if (_mode == NFC_MODE) {
                    dialog_content_tv.setText("您是否下载\"NFC一卡通\"");
                }
                dialog_ok_tv.setText("下载");
                break;
        }
    }

    /**
     * Must be called after the dialog is shown, because the content view exists only once onCreate
     * has run. The update text replaces whatever onCreate put there.
     */
    public void setUrl(String url, String version, int type, String updateInfo) {
        _url = url;
        _version = version;
        _type = type;
        _updateInfo = updateInfo;
        dialog_content_tv.setText(updateInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_iv:
            case R.id.dialog_cancel_tv:
                dismiss();
                // Type 2 is treated as forced, so dismissing is not enough and the whole process
                // is ended.
                if (_type == 2) {     // "强制升级"
                    System.exit(0);
                } else if (_type == 1) {
                    if (_context instanceof MainFrameActivity) {
                        ((MainFrameActivity) _context).checkAd();
                    }
                }
                break;
            case R.id.dialog_know_tv:
                dismiss();
                if (_type == 1) {
                    if (_context instanceof MainFrameActivity) {
                        ((MainFrameActivity) _context).checkAd();
                    }
                }
                break;
            case R.id.dialog_ok_tv:
                // In UPDATE_DOWNLOADING, or any state other than these two, OK does nothing, so
                // repeated taps cannot start a second download.
                switch (_state) {
                    case UPDATE_READY: //下载
                        dialog_one_rl.setVisibility(View.GONE);
                        dialog_two_rl.setVisibility(View.VISIBLE);
                        download();
                        break;
                    case UPDATE_INSTALL://立即安装
                        dialog_one_rl.setVisibility(View.VISIBLE);
                        dialog_two_rl.setVisibility(View.GONE);
                        install();
                        break;
                }
                break;
        }
    }

    /**
     * 安装
     */
    private void install(){
        // install() closes the dialog first, then builds the package path from the mode.
        dismiss();
        if (_mode == NFC_MODE) { // NFC一卡通
            // The file name is the last path segment of the link, appended to the download folder.
            // For example, a link ending in /x/app.apk maps to the download path followed by
            // /app.apk.
            _fileName = Consts.getDownloadPath() + "/" + "https://download.example/m/xz/nfc_card_app.apk".substring("https://download.example/m/xz/nfc_card_app.apk".lastIndexOf("/") + 1);
        } else if (_mode == MYAPP_MODE) {   //我的应用
            _fileName = Consts.getDownloadPath() + "/" + _url.substring(_url.lastIndexOf("/") + 1);
        }
        File _file = new File(_fileName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        /**适配7.0**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //设置intent的data和Type属性。android 7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标应用一个临时授权
            intent.setDataAndType(DlFileProvider.getUriForFile(_context, _file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");
        }
        _context.startActivity(intent);
        // In MYAPP_MODE the app quits right after handing the package to the installer.
        if (_mode == MYAPP_MODE) { //我的应用
            System.exit(0);
        }
    }

    /**
     * 下载
     */
    private void download() {
        // NFC mode ignores any URL from setUrl and always fetches the fixed package link.
        if (_mode == NFC_MODE) { // NFC一卡通
            _url = "https://download.example/m/xz/nfc_card_app.apk";
        }
        // Listener callbacks may arrive on a worker thread, so each one posts its view changes to
        // the UI thread. This requires the context to be an Activity.
        DlHttpDownload.get().download(_url, Consts.getDownloadPath(), new DlHttpDownload.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog_one_rl.setVisibility(View.VISIBLE);
                        dialog_two_rl.setVisibility(View.GONE);
                        dialog_ok_tv.setText("立即安装");
                        if (_mode == NFC_MODE) {
                            dialog_content_tv.setText("您是否安装\"NFC一卡通\"");
                        } else if (_mode == MYAPP_MODE) {
                            dialog_content_tv.setText("最新版本V " + _version + "已经下载完成，是否立即安装？");
                        }
                        // Moving to UPDATE_INSTALL makes the next OK tap call install().
                        _state = UPDATE_INSTALL;
                    }
                });

            }

            @Override
            public void onDownloading(final int progress, final long total) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog_one_rl.setVisibility(View.GONE);
                        dialog_two_rl.setVisibility(View.VISIBLE);
                        act_webview_pb.setProgress(progress);
                        dialog_size.setText(FileUtil.FormatFileSize(total));
                        // Marks the download as running, so OK taps are ignored until it finishes.
                        _state = UPDATE_DOWNLOADING;
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DLApplication.getInstance().shortToast("网络异常，下载失败");
                        dismiss();
                    }
                });
            }
        });
    }


    /**
     * 修改文本
     *
     * @param text
     */
    public void setContentText(String text) {
        // Like setUrl, this works only after onCreate has created the views.
        dialog_content_tv.setText(text);
    }
}
