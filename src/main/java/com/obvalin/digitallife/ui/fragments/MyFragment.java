/*
 * Shows the user's profile tab: the avatar, the nickname and a menu of rows that open other
 * activities. loadData picks between a logged-in view and a login prompt. It checks the in-memory
 * LoginInfo singleton first and the DLLoginInfoDB record second. It runs when the view is built
 * and again on every resume, so changes made in other screens show on return. The personal info,
 * settings, feedback and order rows send a user with no LoginInfo to LoginActivity.
 * onActivityResult forwards results to the Tencent SDK with DlQQShareUtil.listener.
 */
package com.obvalin.digitallife.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.db.DLLoginInfoDB;
import com.obvalin.digitallife.ui.activities.AboutActivity;
import com.obvalin.digitallife.ui.activities.AvatarDisplayActivity;
import com.obvalin.digitallife.ui.activities.FeedbackActivity;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.MySettingsActivity;
import com.obvalin.digitallife.ui.activities.PersonalSettingsActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.dialogs.ShareBottomDialog;
import com.obvalin.digitallife.ui.models.DlUserInfo;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlQQShareUtil;
import com.tencent.tauth.Tencent;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private ImageView frag_my_icon_iv;
    private TextView frag_my_phone_tv;
    private TextView frag_my_level_tv;
    /**
     * Toggled as a pair with frag_my_login_tv: the profile content shows when logged in, the login
     * text otherwise.
     */
    private RelativeLayout frag_my_content_rl;
    private TextView frag_my_login_tv;
    private RelativeLayout frag_my_info_rl;
    private RelativeLayout frag_my_set_rl;
    private RelativeLayout frag_my_help_rl;
    private RelativeLayout frag_my_order_rl;
    private RelativeLayout frag_my_feedback_rl;
    private RelativeLayout frag_my_invite_rl;
    private RelativeLayout frag_my_about_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initFindView(rootView);
        loadData();
        return rootView;
    }

    private void initFindView(View view) {
        frag_my_icon_iv = (ImageView) view.findViewById(R.id.frag_my_icon_iv);
        frag_my_icon_iv.setOnClickListener(this);
        frag_my_phone_tv = (TextView) view.findViewById(R.id.frag_my_phone_tv);
        frag_my_level_tv = (TextView) view.findViewById(R.id.frag_my_level_tv);
        frag_my_content_rl = (RelativeLayout) view.findViewById(R.id.frag_my_content_rl);
        frag_my_login_tv = (TextView) view.findViewById(R.id.frag_my_login_tv);
        frag_my_info_rl = (RelativeLayout) view.findViewById(R.id.frag_my_info_rl);
        frag_my_info_rl.setOnClickListener(this);
        frag_my_set_rl = (RelativeLayout) view.findViewById(R.id.frag_my_set_rl);
        frag_my_set_rl.setOnClickListener(this);
        frag_my_help_rl = (RelativeLayout) view.findViewById(R.id.frag_my_help_rl);
        frag_my_help_rl.setOnClickListener(this);
        frag_my_order_rl = (RelativeLayout) view.findViewById(R.id.frag_my_order_rl);
        frag_my_order_rl.setOnClickListener(this);
        frag_my_feedback_rl = (RelativeLayout) view.findViewById(R.id.frag_my_feedback_rl);
        frag_my_feedback_rl.setOnClickListener(this);
        frag_my_invite_rl = (RelativeLayout) view.findViewById(R.id.frag_my_invite_rl);
        frag_my_invite_rl.setOnClickListener(this);
        frag_my_about_rl = (RelativeLayout) view.findViewById(R.id.frag_my_about_rl);
        frag_my_about_rl.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a login or profile edit made in another activity appears on
        // return.
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // There are three cases. If the singleton is set, it is shown directly. If it is empty but
        // a stored record exists, the record is promoted into the singleton and shown. If neither
        // exists, the login prompt and the default avatar are shown.
        if (LoginInfo.getInstance() == null) {
            LoginInfo temp = DLLoginInfoDB.getLoginInfo();
            if (temp == null) {
                frag_my_content_rl.setVisibility(View.GONE);
                frag_my_login_tv.setVisibility(View.VISIBLE);
                // The default avatar is a local drawable cropped to a circle.
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.wode_bg_morentouxiang_nor)).centerCrop().crossFade()
                        .bitmapTransform(new CropCircleTransformation(getContext())).into(frag_my_icon_iv);
            } else {
                // Caching the stored record means later calls, and the login checks in onClick,
                // see the user as logged in without reading the database again.
                LoginInfo.saveInstance(temp);

                frag_my_content_rl.setVisibility(View.VISIBLE);
                frag_my_login_tv.setVisibility(View.GONE);
                DlUserInfo info = LoginInfo.getInstance().userInfo;
                // The avatar URL is AVATAR_URL_PREX followed by the stored avatar name. The
                // default drawable covers loading and errors, and CropCircleTransformation crops
                // the image to a circle.
                Glide.with(getContext()).load(Consts.AVATAR_URL_PREX + info.getAvatar()).centerCrop().crossFade()
                        .placeholder(R.drawable.wode_bg_morentouxiang_nor).error(R.drawable.wode_bg_morentouxiang_nor).bitmapTransform(new CropCircleTransformation(getContext())).into(frag_my_icon_iv);
                frag_my_phone_tv.setText(info.getNickName());
            }
        } else {
            frag_my_content_rl.setVisibility(View.VISIBLE);
            frag_my_login_tv.setVisibility(View.GONE);
            DlUserInfo info = LoginInfo.getInstance().userInfo;
            Glide.with(getContext()).load(Consts.AVATAR_URL_PREX + info.getAvatar()).centerCrop().crossFade()
                    .placeholder(R.drawable.wode_bg_morentouxiang_nor).error(R.drawable.wode_bg_morentouxiang_nor).bitmapTransform(new CropCircleTransformation(getContext())).into(frag_my_icon_iv);
            frag_my_phone_tv.setText(info.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_my_icon_iv: // 查看头像
                // Opens the full avatar only when the avatar name is non-empty; getAvatar must not
                // return null here, since equals is called on its result.
                if (LoginInfo.getInstance() != null && LoginInfo.getInstance().userInfo != null &&
                        !LoginInfo.getInstance().userInfo.getAvatar().equals("")) {
                    AvatarDisplayActivity.showAvatorImage(getContext(), LoginInfo.getInstance().userInfo.getAvatar());
                }
                break;
            case R.id.frag_my_info_rl: // 个人信息
                if (LoginInfo.getInstance() == null) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), PersonalSettingsActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.frag_my_set_rl: // 设置
                if (LoginInfo.getInstance() == null) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MySettingsActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.frag_my_help_rl: // 帮助中心
                // Opens for every user, logged in or not.
                WebviewActivity.gotoWebviewActivity(getContext(), Consts.MY_HELP_URL);
                break;
            case R.id.frag_my_order_rl: // 订单管理
                // Only the logged-out case acts; a tap by a logged-in user does nothing.
                if (LoginInfo.getInstance() == null) {
                    Intent intent = new Intent(v.getContext(), LoginActivity.class);
                    v.getContext().startActivity(intent);
                }
                break;
            case R.id.frag_my_feedback_rl: // 意见反馈
                if (LoginInfo.getInstance() == null) {
                    Intent intent = new Intent(v.getContext(), LoginActivity.class);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.frag_my_invite_rl: // 邀请好友
                // The dialog is shown first and then filled with the share title, the text and
                // SHARED_URL.
                ShareBottomDialog shareBottomDialog = new ShareBottomDialog(getContext());
                shareBottomDialog.show();
                shareBottomDialog.setShareContent("乐享生活，尽在乐活",
                        "示例通信倾力打造，以弘扬首都文化、乐享美好生活为宗旨的智能化服务平台。", Consts.SHARED_URL, null);

                break;
            case R.id.frag_my_about_rl: // 关于我们
                Intent intent = new Intent(getContext(), AboutActivity.class);
                // Started through the fragment's own startActivity, while the other rows start
                // through the Context.
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to onActivityResultData with the shared listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, DlQQShareUtil.listener);

        // For this request code and these result codes, the data is also passed to
        // handleResultData with the same listener.
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104
                || resultCode == 11103)) {
            Tencent.handleResultData(data, DlQQShareUtil.listener);
        }
    }

}
