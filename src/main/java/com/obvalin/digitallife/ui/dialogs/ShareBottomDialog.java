/*
 * Shows a full-width share sheet anchored to the bottom of the screen with a dimmed background,
 * and sends each tapped row to one sharing channel. The constructor sets up the window, onCreate
 * inflates the layout, and initView makes this dialog the click listener for every row.
 * setShareContent stores the title, text and link that the WeChat and Weibo branches pass on.
 * Every choice except cancel closes the sheet and then records a trace call.
 */
package com.obvalin.digitallife.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.utils.CheckAppAvilible;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlQQShareUtil;
import com.obvalin.digitallife.utils.DlWXShareUtil;
import com.obvalin.digitallife.utils.DlWeiboShareUtil;
import com.obvalin.digitallife.utils.UserTraceUtils;

public class ShareBottomDialog extends AlertDialog implements android.view.View.OnClickListener {
    private RelativeLayout dialog_wx_rl; // 微信好友
    private RelativeLayout dialog_wx_circle_rl; // 微信朋友圈
    private RelativeLayout dialog_weibo_rl; // 微博
    private RelativeLayout dialog_qq_friend_rl; // QQ好友
    private RelativeLayout dialog_qq_qzone_rl; // QQ空间
    private RelativeLayout dialog_sms_rl; // 短信
    private RelativeLayout dialog_qr_rl; // 二维码
    private TextView dialog_cancel_tv;
    /**
     * Kept apart from getContext() because the QQ and Weibo branches cast it to Activity, so
     * building the dialog with a non-Activity Context makes those taps throw ClassCastException.
     */
    private Context _context;
    /**
     * These fields are filled only through setShareContent and stay null until it is called.
     */
    private String _title;
    private String _content;
    private String _linkUrl;
    private String _imgUrl;

    public ShareBottomDialog(Context context) {
        super(context, R.style.DlDialogGlobal);
        _context = context;
        // 加载默认样式，可自定义
        Window window = getWindow();
        // requestFeature must run before any content is set, which is why it sits in the
        // constructor while setContentView waits for onCreate; calling it later makes the
        // framework throw.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // MATCH_PARENT width, BOTTOM gravity and zero decor padding together make the sheet span
        // the screen edge to edge at the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.popwindow_anima;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 提供自定义位置属性
        lp.gravity = Gravity.BOTTOM;
        // The dim amount takes effect only because FLAG_DIM_BEHIND is added after the attributes
        // are applied.
        lp.dimAmount = 0.71f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_bottom);
        // Must follow setContentView, because findViewById finds nothing before the layout is
        // inflated and the setOnClickListener calls would then hit null.
        initView();
    }

    private void initView() {
        dialog_wx_rl = (RelativeLayout) findViewById(R.id.dialog_wx_rl);
        dialog_wx_rl.setOnClickListener(this);
        
        dialog_wx_circle_rl = (RelativeLayout) findViewById(R.id.dialog_wx_circle_rl);
        dialog_wx_circle_rl.setOnClickListener(this);
        
        dialog_weibo_rl = (RelativeLayout) findViewById(R.id.dialog_wb_rl);
        dialog_weibo_rl.setOnClickListener(this);
        
        dialog_qq_friend_rl = (RelativeLayout) findViewById(R.id.dialog_qq_friend_rl);
        dialog_qq_friend_rl.setOnClickListener(this);
        
        dialog_qq_qzone_rl = (RelativeLayout) findViewById(R.id.dialog_qq_qzone_rl);
        dialog_qq_qzone_rl.setOnClickListener(this);
        
        dialog_sms_rl = (RelativeLayout) findViewById(R.id.dialog_sms_rl);
        dialog_sms_rl.setOnClickListener(this);
        
        dialog_qr_rl = (RelativeLayout) findViewById(R.id.dialog_qr_rl);
        dialog_qr_rl.setOnClickListener(this);
        
        dialog_cancel_tv = (TextView) findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setOnClickListener(this);
    }
    
    /**
     * Values are stored as given, with no checks, so any nulls reach the WeChat and Weibo helpers
     * unchanged.
     */
    public void setShareContent(String title, String content, String linkUrl, String imgUrl){
        _title = title;
        _content = content;
        _linkUrl = linkUrl;
        _imgUrl = imgUrl;
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id bound in initView; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.dialog_cancel_tv: // 点击取消按钮
                dismiss(); // 直接关闭对话框
                break;
            case R.id.dialog_qq_friend_rl: // 点击QQ好友
                if (CheckAppAvilible.isQQAvilible(getContext())) {
                    DlQQShareUtil.shareToQQFriend((Activity) _context);
                }else{
                    DLApplication.getInstance().shortToast("未检测到腾讯QQ应用");
                }
                // dismiss runs whether or not the app was found, so the toast stays on screen
                // while the sheet closes.
                dismiss();
                // The trace is recorded even when the target app is missing; only cancel skips it.
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_qq_qzone_rl: // 点击QQ空间
                if (CheckAppAvilible.isQQAvilible(getContext())) {
                    DlQQShareUtil.shareToQQZone((Activity) _context);
                }else{
                    DLApplication.getInstance().shortToast("未检测到腾讯QQ应用");
                }
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_qr_rl:
                openQRActivity();
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_sms_rl:
                sendSMS();
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_wb_rl: // 点击新浪微博
                if (CheckAppAvilible.isSinaAvilible(getContext())) {
                    // The helper's constructor is the only call made and the instance is not kept;
                    // the stored image URL is not passed, and null goes in that slot.
                    new DlWeiboShareUtil((Activity) _context, _title, _content, _linkUrl, null);
                }else{
                    DLApplication.getInstance().shortToast("未检测到新浪微博应用");
                }
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_wx_circle_rl: // 点击微信朋友圈
                if (CheckAppAvilible.isWeChatAvilible(getContext())) {
                    // The Moments row passes 1 here, and the friend row passes 0 with the same
                    // other arguments.
                    DlWXShareUtil.shareUrl(_title, _content, _linkUrl, 1);
                }else{
                    DLApplication.getInstance().shortToast("未检测到微信应用");
                }
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
            case R.id.dialog_wx_rl: // 点击微信好友
                if (CheckAppAvilible.isWeChatAvilible(getContext())) {
                    DlWXShareUtil.shareUrl(_title, _content, _linkUrl, 0);
                }else{
                    DLApplication.getInstance().shortToast("未检测到微信应用");
                }
                dismiss();
                UserTraceUtils.traceMyInvitation(null);
                break;
        }
    }

    /**
     * 发送到系统
     */
    private void sendToSystem() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Consts.SHARED_URL is appended straight after the fixed text, with no separator.
        intent.putExtra(Intent.EXTRA_TEXT, "北京移动乐活客户端，1GB流量欢乐送" + Consts.SHARED_URL);
        intent.setType("text/plain");
        getContext().startActivity(intent);
    }
    
    private void sendSMS(){
        // The "smsto:" URI names no recipient, so the SMS composer opens with an empty number
        // field, and the text comes in through the sms_body extra.
        Intent intentMessage = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intentMessage.putExtra("sms_body", "【乐活】乐活客户端是北京移动倾力打造，以弘扬首都文化、乐享美好生活为宗旨的智能化服务平台。详情："+Consts.SHARED_URL);
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException,
        // and nothing here catches it.
        getContext().startActivity(intentMessage);
    }
    
    private void openQRActivity(){
        // This row opens a fixed page in the in-app web view and does not use the stored share
        // fields.
        String url = Consts.SHARE_QR_URL;
        WebviewActivity.gotoWebviewActivity(getContext(), url);
    }
}
