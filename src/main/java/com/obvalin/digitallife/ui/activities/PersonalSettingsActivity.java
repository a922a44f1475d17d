/*
 * Shows the logged-in user's avatar, nickname, gender, birthday and address, and lets each row
 * start an edit. Rows open a dialog, a date picker or ContentEditActivity. Gender and birthday
 * changes go straight to DlHttpProcessor. The avatar goes through camera or gallery, then a crop,
 * then an upload, and each step returns through onActivityResult. SAVE_NAME carries the image file
 * name across those steps, so it must be set before the crop result arrives. Server replies are
 * handled inside runOnUiThread, and a 401 code sends the user to LoginActivity and closes this
 * screen.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.dialogs.AvatarBottomDialog;
import com.obvalin.digitallife.ui.dialogs.SexBottomDialog;
import com.obvalin.digitallife.ui.models.DlUserInfo;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DateOrTimePickUtil;
import com.obvalin.digitallife.utils.DlCallCameraUtil;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.DlPermissionManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人资料设置
 *
 */
public class PersonalSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout act_settings_icon_rl, act_settings_nickname_rl, act_settings_sex_rl, act_settings_birthday_rl, act_settings_address_rl;
    private ImageView act_settings_icon_iv;
    private TextView act_settings_name_content_tv, act_settings_sex_content_tv, act_settings_birthday_content_tv, act_settings_address_content_tv;
    /**
     * File name, under Consts.getUserDataPath(), of the image being captured or cropped. It is set
     * by the camera permission callback and by the gallery branch, and read by the camera and crop
     * branches of onActivityResult.
     */
    public String SAVE_NAME;
    /**
     * The avatar dialog last opened here. Camera and gallery results are acted on only when it is
     * non-null, that is, only after the avatar row was tapped in this activity instance.
     */
    private AvatarBottomDialog _dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        initFindView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, refreshes the rows each time the user
        // returns to this screen.
        loadData();
    }

    /**
     * Binds the views and routes clicks on the five rows to onClick, while the content text views
     * only display values. It must run after setContentView, because findViewById searches the
     * inflated layout.
     */
    private void initFindView() {
        act_settings_icon_rl = (RelativeLayout) findViewById(R.id.act_settings_icon_rl);
        act_settings_icon_rl.setOnClickListener(this);
        act_settings_nickname_rl = (RelativeLayout) findViewById(R.id.act_settings_nickname_rl);
        act_settings_nickname_rl.setOnClickListener(this);
        act_settings_name_content_tv = (TextView) findViewById(R.id.act_settings_name_content_tv);
        act_settings_sex_rl = (RelativeLayout) findViewById(R.id.act_settings_sex_rl);
        act_settings_sex_rl.setOnClickListener(this);
        act_settings_birthday_rl = (RelativeLayout) findViewById(R.id.act_settings_birthday_rl);
        act_settings_birthday_rl.setOnClickListener(this);
        act_settings_address_rl = (RelativeLayout) findViewById(R.id.act_settings_address_rl);
        act_settings_address_rl.setOnClickListener(this);

        act_settings_icon_iv = (ImageView) findViewById(R.id.act_settings_icon_iv);
        act_settings_sex_content_tv = (TextView) findViewById(R.id.act_settings_sex_content_tv);
        act_settings_birthday_content_tv = (TextView) findViewById(R.id.act_settings_birthday_content_tv);
        act_settings_address_content_tv = (TextView) findViewById(R.id.act_settings_address_content_tv);
    }

    private void loadData() {
        // With no LoginInfo instance only the default avatar is loaded, and the text rows keep
        // whatever text the layout gives them.
        if (LoginInfo.getInstance() != null) {
            final DlUserInfo info = LoginInfo.getInstance().userInfo;
            // The avatar URL is Consts.AVATAR_URL_PREX followed by the stored avatar name. The
            // default drawable shows while loading and on error, and the image is cropped to a
            // circle.
            Glide.with(this).load(Consts.AVATAR_URL_PREX + info.getAvatar()).centerCrop().crossFade().placeholder(R.drawable.wode_bg_morentouxiang_nor)
                    .error(R.drawable.wode_bg_morentouxiang_nor).bitmapTransform(new CropCircleTransformation(this)).into(act_settings_icon_iv);
            act_settings_name_content_tv.setText(info.getNickName());
            act_settings_sex_content_tv.setText(info.getGender());
            act_settings_birthday_content_tv.setText(info.getBirthday());
            act_settings_address_content_tv.setText(info.getAddress());
        } else {
            Glide.with(this).load(R.drawable.wode_bg_morentouxiang_nor).centerCrop().crossFade()
                    .bitmapTransform(new CropCircleTransformation(this)).into(act_settings_icon_iv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_settings_icon_rl:
                _dialog = new AvatarBottomDialog(PersonalSettingsActivity.this);
                _dialog.show();
                break;
            case R.id.act_settings_nickname_rl:
                // Passes the current nickname as the starting text, or an empty string when not
                // logged in. The outcome returns to onActivityResult under REQUEST_NICKNAME.
                ContentEditActivity.gotoContentEditActivity(this, "昵称", LoginInfo.getInstance() != null ? LoginInfo.getInstance().userInfo.getNickName() : "", ContentEditActivity.REQUEST_NICKNAME);
                break;
            case R.id.act_settings_sex_rl:
                // The dialog calls back with the picked item, and a null item sends nothing to the
                // server.
                SexBottomDialog dialog = new SexBottomDialog(this, new DlCallback<String>() {
                    @Override
                    public void process(String item) {
                        if (item != null) {
                            updateGender(item);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.act_settings_birthday_rl:
                DatePicker picker = DateOrTimePickUtil.getDatePicker(this);
                // Preselects the stored birthday only when it is a positive millisecond time.
                // Calendar.MONTH counts from 0, so a March birthday gives 2 and the picker is set
                // to month 3.
                if (LoginInfo.getInstance() != null && LoginInfo.getInstance().userInfo.birthday > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(LoginInfo.getInstance().userInfo.birthday);
                    picker.setSelectedItem(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                }
                picker.show();
                // The picked month and day strings are joined into the pattern that updateBirthday
                // parses, for example month 03 and day 15 become 03月15日.
                picker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String month, String day) {
                        updateBirthday(month + "月" + day + "日");
                    }
                });
                break;
            case R.id.act_settings_address_rl:
                // The address editor always starts empty, unlike the nickname editor.
                ContentEditActivity.gotoContentEditActivity(this, "收货地址", "", ContentEditActivity.REQUEST_ADDRESS);
                break;
        }
    }

    private void updateGender(String item) {
        // Gender is sent as a code: the item 女 gives 2 and any other item gives 1.
        DlHttpProcessor.modifyGender((item.equals("女") ? 2 : 1), new DlDoubleCallback<Boolean, Integer>() {
            @Override
            public void process(final Boolean ret, final Integer code) {
                // The reply is handled inside runOnUiThread because it updates views and may start
                // another activity.
                PersonalSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret) {
                            // On success the row shows the gender read back from LoginInfo, not
                            // the item that was picked.
                            act_settings_sex_content_tv.setText(LoginInfo.getInstance().userInfo.getGender());
                        } else {
                            // 网络请求错误处理
                            if (code != null && code == 401) {
                                LoginActivity.gotoLoginActivity(PersonalSettingsActivity.this);
                                finish();
                            } else {
                                Toast.makeText(PersonalSettingsActivity.this, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The pattern has no year, so the parsed date falls in 1970 in the device time zone; 03月15日
     * becomes the time of local midnight on 15 March 1970. If parsing fails, dt stays 0 and 0 is
     * still sent.
     */
    private void updateBirthday(String bir) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        long dt = 0;
        try {
            Date date = sdf.parse(bir);
            dt = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DlHttpProcessor.modifyBirthday(dt, new DlDoubleCallback<Boolean, Integer>() {
            @Override
            public void process(final Boolean ret, final Integer code) {
                PersonalSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret) {
                            // On success the row is refreshed from LoginInfo's birthday text.
                            // Failures get the same 401 and toast handling as in updateGender.
                            act_settings_birthday_content_tv.setText(LoginInfo.getInstance().userInfo.getBirthday());
                        } else {
                            // 网络请求错误处理
                            if (code != null && code == 401) {
                                LoginActivity.gotoLoginActivity(PersonalSettingsActivity.this);
                                finish();
                            } else {
                                Toast.makeText(PersonalSettingsActivity.this, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    private void updateAvatar(String path) {
        // Uploads the file at path. The reply carries the new avatar name, and a null or empty
        // name counts as failure.
        DlHttpProcessor.uploadAvatar(path, new DlDoubleCallback<String, Integer>() {
            @Override
            public void process(final String avatar, final Integer code) {
                PersonalSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatar != null && avatar.length() > 0) {
                            // The image is loaded from the returned name rather than from
                            // LoginInfo, with the same prefix, placeholder and circle crop as in
                            // loadData.
                            Glide.with(PersonalSettingsActivity.this).load(Consts.AVATAR_URL_PREX + avatar).centerCrop().crossFade()
                                    .placeholder(R.drawable.wode_bg_morentouxiang_nor).error(R.drawable.wode_bg_morentouxiang_nor)
                                    .bitmapTransform(new CropCircleTransformation(PersonalSettingsActivity.this)).into(act_settings_icon_iv);
                        } else {
                            // 网络请求错误处理
                            if (code != null && code == 401) {
                                LoginActivity.gotoLoginActivity(PersonalSettingsActivity.this);
                                finish();
                            } else {
                                Toast.makeText(PersonalSettingsActivity.this, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or crop, fall through without
        // any action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ContentEditActivity.REQUEST_NICKNAME:
                case ContentEditActivity.REQUEST_ADDRESS:
                    // A saved nickname or address closes this screen instead of updating the row
                    // in place.
                    finish();
                    break;
                case DlCallCameraUtil.REQUEST_CROP: // 上传头像
                    // The crop output is looked up under the current SAVE_NAME and uploaded only
                    // if that file exists.
                    File temp = new File(Consts.getUserDataPath(), SAVE_NAME);
                    if (temp.exists()) {
                        updateAvatar(temp.getAbsolutePath());
                    }
                    break;
                case DlCallCameraUtil.REQUEST_CAMERA: // 拍照后压缩
                    if (_dialog != null) {
                        // The photo was saved under SAVE_NAME by the permission callback, and the
                        // crop is given the same name, so REQUEST_CROP looks for that file.
                        final File img = new File(Consts.getUserDataPath(), SAVE_NAME);
                        if (img.exists()) {
                            DlCallCameraUtil.startPhotoZoom(PersonalSettingsActivity.this, Uri.fromFile(img), SAVE_NAME);
                        }
                    }
                    break;
                case DlCallCameraUtil.REQUEST_GALLERY: // 从图库中选择
                    if (_dialog != null) {
                        // A fresh timestamp name is set before cropping, so REQUEST_CROP later
                        // reads the crop output under this name.
                        SAVE_NAME = System.currentTimeMillis() + ".jpg";
                        // A non-empty select_result list wins, and only its first path is cropped.
                        // Otherwise the Uri in data is used, and with neither one nothing happens.
                        ArrayList<String> result = data.getStringArrayListExtra("select_result");
                        if (result != null && result.size() > 0) {
                            DlCallCameraUtil.startPhotoZoom(PersonalSettingsActivity.this, Uri.fromFile(new File(result.get(0))), SAVE_NAME);
                        } else if (data.getData() != null) { // the system gallery gives the picked image's uri
                            DlCallCameraUtil.startPhotoZoom(PersonalSettingsActivity.this, data.getData(), SAVE_NAME);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs once camera permission is granted. It names the photo after the current time before
     * opening the camera, so SAVE_NAME is already set when the REQUEST_CAMERA result comes back.
     */
    public DlPermissionManager.PermissionCallback callback = new DlPermissionManager.PermissionCallback() {
        @Override
        public void callback() {
            SAVE_NAME = System.currentTimeMillis() + ".jpg";
            DlCallCameraUtil.getAvatarFromCamera(PersonalSettingsActivity.this, SAVE_NAME);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is examined and requestCode is not checked, so any request
        // whose first permission is granted starts the camera through callback.
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(PersonalSettingsActivity.this, "请到系统设置页打开相机和录音权限", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.callback();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
