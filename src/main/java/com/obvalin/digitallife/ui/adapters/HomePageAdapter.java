/*
 * Splits a list of service entries into pages of eight cells each. Every page inflates
 * item_pic_text, fills up to eight cells with a name and an icon, hides the unused cells, and
 * wires each cell's click to intentWebview. setDatas replaces the list and refreshes the pager,
 * and getItemPosition forces every page to be rebuilt. initUrl turns relative icon paths into full
 * URLs. On a tap, intentWebview records a trace and then checks for special app links (NFC card,
 * dail, heduohao, sms), each of which needs a logged-in user. Any other link opens in the web
 * view.
 */
package com.obvalin.digitallife.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.models.ApplicationServiceModel;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.CheckAppAvilible;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.List;

public class HomePageAdapter extends PagerAdapter {
    /**
     * Null until setDatas is called. instantiateItem reads it with no null check, but getCount
     * returns 0 for null, so no pages are built before data arrives.
     */
    private List<ApplicationServiceModel> _list;
    /**
     * Must be an Activity, because the sms branch casts it to call runOnUiThread.
     */
    private Context _context;
    private LayoutInflater _inflater;

    public HomePageAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ApplicationServiceModel> list) {
        this._list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A ceiling division by eight. For example, 17 items give 17/8 = 2 with remainder 1, so 3
        // pages. 16 items give exactly 2 pages, and a null or empty list gives 0.
        return (_list != null && _list.size() > 0) ? (_list.size() % 8 == 0 ? _list.size() / 8 : (_list.size() / 8 + 1)) : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        //notifyDataSetChanged 时重新加载所有页面
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching to the container, because it is added by hand further down.
        View convertView = _inflater.inflate(R.layout.item_pic_text, container, false);
        RelativeLayout rl1 = (RelativeLayout) convertView.findViewById(R.id.rl_one);
        RelativeLayout rl2 = (RelativeLayout) convertView.findViewById(R.id.rl_two);
        RelativeLayout rl3 = (RelativeLayout) convertView.findViewById(R.id.rl_three);
        RelativeLayout rl4 = (RelativeLayout) convertView.findViewById(R.id.rl_four);
        RelativeLayout rl5 = (RelativeLayout) convertView.findViewById(R.id.rl_five);
        RelativeLayout rl6 = (RelativeLayout) convertView.findViewById(R.id.rl_six);
        RelativeLayout rl7 = (RelativeLayout) convertView.findViewById(R.id.rl_seven);
        RelativeLayout rl8 = (RelativeLayout) convertView.findViewById(R.id.rl_eight);
        // Cell k (1 to 8) is shown only when the list holds at least position*8+k items. For
        // example, with 19 items, page 2 shows cells 1 to 3 (items 16 to 18). Cell 4 would need 20
        // items, so it is hidden.
        if (_list.size() >= position * 8 + 1) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_one_tv);
            tv.setText(_list.get(position * 8).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_one_iv);
            // The icon URL passes through initUrl. The placeholder shows while the image loads,
            // and the error drawable replaces it if the load fails.
            Glide.with(_context).load(initUrl(_list.get(position * 8).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl1.setVisibility(View.VISIBLE);
        } else {
            rl1.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 2) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_two_tv);
            tv.setText(_list.get(position * 8 + 1).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_two_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 1).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl2.setVisibility(View.VISIBLE);
        } else {
            rl2.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 3) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_three_tv);
            tv.setText(_list.get(position * 8 + 2).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_three_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 2).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl3.setVisibility(View.VISIBLE);
        } else {
            rl3.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 4) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_four_tv);
            tv.setText(_list.get(position * 8 + 3).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_four_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 3).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl4.setVisibility(View.VISIBLE);
        } else {
            rl4.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 5) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_five_tv);
            tv.setText(_list.get(position * 8 + 4).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_five_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 4).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl5.setVisibility(View.VISIBLE);
        } else {
            rl5.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 6) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_six_tv);
            tv.setText(_list.get(position * 8 + 5).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_six_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 5).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl6.setVisibility(View.VISIBLE);
        } else {
            rl6.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 7) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_seven_tv);
            tv.setText(_list.get(position * 8 + 6).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_seven_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 6).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl7.setVisibility(View.VISIBLE);
        } else {
            rl7.setVisibility(View.GONE);
        }
        if (_list.size() >= position * 8 + 8) {
            TextView tv = (TextView) convertView.findViewById(R.id.frag_eight_tv);
            tv.setText(_list.get(position * 8 + 7).name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.frag_eight_iv);
            Glide.with(_context).load(initUrl(_list.get(position * 8 + 7).iconUrl)).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(iv);
            rl8.setVisibility(View.VISIBLE);
        } else {
            rl8.setVisibility(View.GONE);
        }
        // The page is added to the container before its click listeners are wired.
        container.addView(convertView);
        // All eight cells get listeners, even the hidden ones. A GONE view receives no touches, so
        // the out-of-range indexes are never read. Because position is final, each listener keeps
        // its own page's offset.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8));
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 1));
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 2));
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 3));
            }
        });
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 4));
            }
        });
        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 5));
            }
        });
        rl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 6));
            }
        });
        rl8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentWebview(_list.get(position * 8 + 7));
            }
        });
        return convertView;
    }

    private String initUrl(String url) {
        String s = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            s = Consts.SERVICE_ICON_URL + url;
        }
        return s;
    }

    /**
     * Handles a cell tap. The link value chooses between the native features and the web view.
     */
    private void intentWebview(ApplicationServiceModel applicationServiceModel) {
        // The trace is recorded on every tap, before dispatch, including taps that end at the
        // login screen.
        UserTraceUtils.traceHomeSmallApp(applicationServiceModel.linkUrl);
        // The special links are exact string matches, so linkUrl must not be null.
        if (applicationServiceModel.linkUrl.equals("app:{nfc_card}")) {
            // A null LoginInfo instance means no user is logged in. This branch starts
            // LoginActivity directly, while the other branches call gotoLoginActivity.
            if (LoginInfo.getInstance() == null) {
                Intent intent = new Intent(_context, LoginActivity.class);
                _context.startActivity(intent);
            } else {
                // When CheckAppAvilible.isAvilible returns true, the user's number is handed to
                // intentNFC. Otherwise an update dialog opens in NFC mode.
                if (CheckAppAvilible.isAvilible(_context)) {
                    // mobile is a long, so adding "" turns it into its decimal string.
                    long mobile = LoginInfo.getInstance().userInfo.mobile;
                    CheckAppAvilible.intentNFC(mobile + "", _context);
                } else {
                    CheckUpdateDialog dialog = new CheckUpdateDialog(_context, CheckUpdateDialog.UPDATE_READY, CheckUpdateDialog.NFC_MODE);
                    dialog.show();
                }
            }
        } else if (applicationServiceModel.linkUrl.equals("app:{dail}")) {
            if (LoginInfo.getInstance() == null) {
                LoginActivity.gotoLoginActivity(_context);
            } else {
                // The dail and heduohao branches start no screen here. They send a local broadcast
                // of the camera-permission type, with a "type" extra naming the feature.
                Intent intent = new Intent();
                intent.putExtra("type", "dail");
                DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION);
            }
        } else if (applicationServiceModel.linkUrl.equals("app:{heduohao}")) {
            if (LoginInfo.getInstance() == null) {
                LoginActivity.gotoLoginActivity(_context);
            } else {
                Intent intent = new Intent();
                intent.putExtra("type", "heduohao");
                DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION);
            }
        } else if (applicationServiceModel.linkUrl.equals("app:{sms}")) {
            if (LoginInfo.getInstance() == null) {
                LoginActivity.gotoLoginActivity(_context);
            } else {
                // The result arrives through a callback, which hops to the UI thread with
                // runOnUiThread before it touches any UI. This is where the Activity cast on
                // _context is needed.
                DLCMCCLoginUtils.startCMCCSMS(_context, LoginInfo.getInstance().userInfo.mobile + "", new DlCallback<Boolean>() {
                    @Override
                    public void process(final Boolean success) {
                        ((Activity) _context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the user is logged off, a data-update broadcast goes
                                // out, and the login screen opens, in that order. On success
                                // nothing more happens here.
                                if (!success) {
                                    LoginInfo.logoff();
                                    DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);
                                    LoginActivity.gotoLoginActivity(_context);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Every other linkUrl is treated as a web address.
            WebviewActivity.gotoWebviewActivity(_context, applicationServiceModel.linkUrl);
        }
    }
}
