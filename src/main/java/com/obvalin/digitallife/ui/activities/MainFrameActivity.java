/*
 * Main screen that hosts four tab fragments in a ViewPager, with a bottom bar of four tabs kept in
 * step with the pager. On creation it builds the views and fragments and checks for an app update.
 * When no update dialog is shown, it checks for a home-page ad instead. It also registers local
 * broadcast listeners for login and dial permissions and refreshes the cached operation picture.
 * Fragments call addCallback and startLoc; a single location fix then drives one weather query,
 * whose parsed result, or null, is passed to every registered callback before updates stop.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrerel.moudleapp.moudlevoip.demo.DialActivity;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.network.DlHttpDownload;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.adapters.MainFramePagerAdapter;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.fragments.HomePageFragment;
import com.obvalin.digitallife.ui.fragments.LifeFragment;
import com.obvalin.digitallife.ui.fragments.MyFragment;
import com.obvalin.digitallife.ui.fragments.ServiceFragment;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.OperationBean;
import com.obvalin.digitallife.ui.models.PageHomeBean;
import com.obvalin.digitallife.ui.models.WeatherBean;
import com.obvalin.digitallife.ui.models.WeatherModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.DlPermissionManager;
import com.obvalin.digitallife.utils.HomePageVersionSp;
import com.obvalin.digitallife.utils.OperationVersionSp;
import com.obvalin.digitallife.utils.UserTraceUtils;
import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFrameActivity extends AppCompatActivity implements TencentLocationListener
{

    public static final int REQUEST_CODE_PERMISSION_CAMERA = 702;
    /**
     * The dial permission request also passes this code, and onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    public static final int REQUEST_CODE_PERMISSION_LOCATION = 704;

    private ViewPager _viewPager;
    private MainFramePagerAdapter _adapter;

    private Handler _handler;
    private TencentLocationManager _locationManager;
    /**
     * Holds "province,city,district" and is static, so it outlives this instance; a null location
     * fix reuses the last value for the weather query.
     */
    public static String _location;
    /**
     * Weather listeners added through addCallback; each one is invoked in insertion order on every
     * weather result.
     */
    private ArrayList<DlCallback<WeatherModel>> _callbackArray;
    /**
     * Replaced by the parsed data on a successful weather reply, with the temperature already
     * reduced to a whole number.
     */
    public WeatherModel _weatherModel;

    /**
     * Set by the permission broadcast and read later by permissionCallback, so a granted request
     * acts on the type from the most recent broadcast.
     */
    private String _typeStr;

    /**
     * Index order matches the bottom tabs and pager pages, 0 to 3; index 3 also receives forwarded
     * activity results.
     */
    Fragment[] fragments;

    /**
     * The intent is never read, which allows onCreate to invoke this listener directly with null.
     */
    private BroadcastListener listener = new BroadcastListener()
    {
        @Override
        public void onReceive(Intent data)
        {
            DLCMCCLoginUtils.CMCCChatLogin();
        }
    };
    private BroadcastListener permissionListener = new BroadcastListener()
    {
        @Override
        public void onReceive(Intent data)
        {
            // Senders must put a "type" extra, because equals is called on it directly.
            _typeStr = data.getStringExtra("type");
            if (_typeStr.equals("dail"))
            {
                // The dial flow needs camera, audio recording and contacts permissions together.
                String[] permissionArray = {
                        DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_CAMERA),
                        DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_RECORD_AUDIO),
                        DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_READ_CONTACTS)};
                DlPermissionManager.checkPermission(MainFrameActivity.this, permissionArray, REQUEST_CODE_PERMISSION_LOCATION, permissionCallback);
            } else if (_typeStr.equals("heduohao"))
            {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame);

        // initFindView must run first: initLoad uses _viewPager, and changeBottomState needs the
        // tab array that initFindView fills.
        initFindView();
        initLoad();

        // Starts the update check. The ad check runs only from that check's fallback paths, so at
        // most one of the update dialog or the ad screen is opened.
        checkVersion();

        changeBottomState(0);

        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION, permissionListener);

        // When LoginInfo already holds an instance, the chat login runs at once instead of waiting
        // for a login-success broadcast.
        if (LoginInfo.getInstance() != null)
        {
            listener.onReceive(null);
        }

        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_FINISH_LAUNCHER);
        // 下载运营位信息
        int version = -1;
        OperationBean.DataBean bean = OperationVersionSp.getOperation();
        File file = new File(Consts.getOperationPath());
        if (file != null && file.listFiles() != null && file.listFiles().length > 0 && bean != null)
        {
            version = bean.getVersion();
        }

        DlHttpProcessor.getOperationPic(version, new DlCallback<OperationBean.DataBean>()
        {
            @Override
            public void process(OperationBean.DataBean data)
            {
                // Null data means nothing new to fetch, so the current files are kept.
                if (data == null)
                {
                    return;
                }
                // Old pictures are deleted before the new version is recorded, so the directory
                // never holds two versions at once.
                File file = new File(Consts.getOperationPath());
                if (file != null)
                {
                    for (File f : file.listFiles())
                    {
                        if (f.exists())
                        {
                            f.delete();
                        }
                    }
                }
                // Without a picture URL the directory is left empty and the version is not saved,
                // so the next launch sends -1 again.
                if (data.getAd() == null || data.getAd().getPicUrl() == null)
                {
                    return;
                }
                // The version is saved before the download starts. None of the listener methods
                // below act on success, progress or failure.
                OperationVersionSp.saveVersion(data);
                DlHttpDownload.get().download(data.getAd().getPicUrl(), Consts.getOperationPath(), new DlHttpDownload.OnDownloadListener()
                {
                    @Override
                    public void onDownloadSuccess()
                    {

                    }

                    @Override
                    public void onDownloading(int progress, long psec)
                    {

                    }

                    @Override
                    public void onDownloadFailed()
                    {

                    }
                });
            }
        });
    }

    private void initFindView()
    {
        _handler = new Handler();

        _callbackArray = new ArrayList<>();
        _weatherModel = new WeatherModel();

        _locationManager = TencentLocationManager.getInstance(this);
        // The same manager is used by startLoc and stopLocation; this activity is the listener
        // passed to both.
        _locationManager.setCoordinateType(1);

        _viewPager = (ViewPager) findViewById(R.id.act_mainframe_vp);
        // With four pages, a limit of 3 keeps every page alive whichever tab is shown, so
        // switching tabs does not recreate fragments.
        _viewPager.setOffscreenPageLimit(3);
        _viewPager.addOnPageChangeListener(onPageChangeListener);

        // Array slots follow tab order; changeBottomState and the click listener rely on slot i
        // being page i.
        _bottomRelativeLayoutArray[0] = (RelativeLayout) findViewById(R.id.act_mainframe_tab_chats_rl);
        _bottomRelativeLayoutArray[1] = (RelativeLayout) findViewById(R.id.act_mainframe_tab_contacts_rl);
        _bottomRelativeLayoutArray[2] = (RelativeLayout) findViewById(R.id.act_mainframe_tab_more_rl);
        _bottomRelativeLayoutArray[3] = (RelativeLayout) findViewById(R.id.act_mainframe_tab_my_rl);

        _bottomRelativeLayoutArray[0].setOnClickListener(bottomRlArrayListener);
        _bottomRelativeLayoutArray[1].setOnClickListener(bottomRlArrayListener);
        _bottomRelativeLayoutArray[2].setOnClickListener(bottomRlArrayListener);
        _bottomRelativeLayoutArray[3].setOnClickListener(bottomRlArrayListener);

    }

    private void initLoad()
    {
        fragments = new Fragment[4];
        fragments[0] = new HomePageFragment();
        fragments[1] = new LifeFragment();
        fragments[2] = new ServiceFragment();
        fragments[3] = new MyFragment();
        // The adapter receives the same array that onActivityResult indexes into.
        _adapter = new MainFramePagerAdapter(getSupportFragmentManager(), fragments);
        _viewPager.setAdapter(_adapter);
    }

    private void checkVersion()
    {
        DlHttpProcessor.checkVersion(Consts.getVersionString(this), new DlCallback<String>()
        {
            @Override
            public void process(final String data)
            {
                // The reply is handled on the UI thread, because either branch may show a dialog
                // or start an activity.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (data == null || data.equals(""))
                        {
                            checkAd();
                        } else
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(data);
                                // Every incomplete case falls back to checkAd. For example, code
                                // 200 with data "u", message "2.0", type 1 and some updateinfo
                                // shows the dialog. The same reply with type 0 calls checkAd, and
                                // a missing "message" key throws JSONException, which is caught
                                // below and also leads to checkAd.
                                if (jsonObject.has("code") && jsonObject.getInt("code") == 200)
                                {
                                    if (jsonObject.has("data"))
                                    {
                                        String url = jsonObject.getString("data");
                                        String version = jsonObject.getString("message");
                                        int type = jsonObject.getInt("type");
                                        String updateInfo = jsonObject.getString("updateinfo");
                                        if (url == null || url.equals("") || version == null || version.equals("") || type <= 0 || updateInfo == null)
                                        {
                                            checkAd();
                                            return;
                                        }
                                        // The dialog is shown first and then given the URL,
                                        // version, type and update text.
                                        CheckUpdateDialog dialog = new CheckUpdateDialog(MainFrameActivity.this, CheckUpdateDialog.UPDATE_READY, CheckUpdateDialog.MYAPP_MODE);
                                        dialog.show();
                                        dialog.setUrl(url, version, type, updateInfo);

                                    } else
                                    {
                                        checkAd();
                                    }
                                } else
                                {
                                    checkAd();
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                checkAd();
                            }
                        }
                    }
                });
            }
        });
    }

    public void checkAd()
    {
        // The locally saved home-page version goes with the request; the version handed back to
        // the callback is not used here.
        long version = HomePageVersionSp.getVersion();
        DlHttpProcessor.getHomePageData(version, new DlDoubleCallback<Long, PageHomeBean.DataBean>()
        {
            @Override
            public void process(Long version, final PageHomeBean.DataBean data)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The ad screen opens only for a non-empty ad list, passed as a parcelable
                        // list under "list".
                        if (data != null && data.getAd() != null && data.getAd().size() > 0)
                        {
                            Intent i = new Intent(MainFrameActivity.this, HomePageAdActivity.class);
                            i.putParcelableArrayListExtra("list", data.getAd());
                            startActivity(i);
                            overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
                        }
                    }
                });
            }
        });
    }

    public void addCallback(DlCallback<WeatherModel> callback)
    {
        // The list is created lazily in case a fragment registers before initFindView has run.
        if (_callbackArray == null)
        {
            _callbackArray = new ArrayList<>();
        }
        _callbackArray.add(callback);
    }

    /**
     * Callbacks must accept null, which is sent whenever the weather reply is empty, unparsable as
     * a success, or not code 200.
     */
    private void sendLocation(WeatherModel data)
    {
        for (int i = 0; i < _callbackArray.size(); i++)
        {
            _callbackArray.get(i).process(data);
        }

    }

    /**
     * Only one fix is used: onLocationChanged removes the updates after its first call.
     */
    public void startLoc()
    {
        TencentLocationRequest locRequest = TencentLocationRequest.create();
        locRequest.setRequestLevel(3);
        _locationManager.requestLocationUpdates(locRequest, this);
    }

    private void changeBottomState(int position)
    {
        // Selects only the slot equal to position; a position outside 0 to 3 deselects every tab.
        for (int i = 0; i < _bottomRelativeLayoutArray.length; i++)
        {
            _bottomRelativeLayoutArray[i].setSelected(position == i);
        }
    }

    /**
     * Declared after its first use in the source but filled as a field initializer, so it exists
     * before onCreate runs.
     */
    private final RelativeLayout[] _bottomRelativeLayoutArray = new RelativeLayout[4];


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Swipes and tab clicks both end here, so the bottom bar follows the pager whichever
            // way the page changed.
            changeBottomState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    private View.OnClickListener bottomRlArrayListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.act_mainframe_tab_chats_rl:
                    // false switches pages without the smooth-scroll animation.
                    _viewPager.setCurrentItem(0, false);
                    UserTraceUtils.traceHomeTabbar();
                    break;
                case R.id.act_mainframe_tab_contacts_rl:
                    _viewPager.setCurrentItem(1, false);
                    UserTraceUtils.traceLifeTabbar();
                    break;
                case R.id.act_mainframe_tab_more_rl:
                    _viewPager.setCurrentItem(2, false);
                    UserTraceUtils.traceServiceTabbar();
                    break;
                case R.id.act_mainframe_tab_my_rl:
                    _viewPager.setCurrentItem(3, false);
                    UserTraceUtils.traceMyTabbar();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s)
    {
        // With a null fix, the previous _location is kept; on the very first call it may still be
        // null when sent.
        if (tencentLocation != null)
        {
            _location = tencentLocation.getProvince() + "," + tencentLocation.getCity() + "," + tencentLocation.getDistrict();
        }
        // The weather query runs asynchronously, while updates stop right below without waiting
        // for its reply.
        DlHttpProcessor.getWeatherData(_location, new DlCallback<String>()
        {
            @Override
            public void process(String data)
            {
                if (data == null || data.equals(""))
                {
                    sendLocation(null);
                } else
                {
                    Gson gson = new Gson();
                    // The reply is assumed to be valid WeatherBean JSON whose data carries a
                    // numeric temperature string.
                    WeatherBean weatherBean = gson.fromJson(data, WeatherBean.class);
                    if (weatherBean.getCode() == 200)
                    {
                        _weatherModel = weatherBean.getData();
                        // Rounds down rather than truncating. For example, "23.7" becomes 23.0 and
                        // then "23", while "-1.2" becomes -2.0 and then "-2".
                        Double temperatureInt = Math.floor(Double.parseDouble(_weatherModel.temperature));
                        _weatherModel.temperature = temperatureInt.intValue() + "";
                        sendLocation(_weatherModel);
                    } else
                    {
                        sendLocation(null);
                    }
                }
            }
        });

        stopLocation();
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1)
    {

    }

    private void stopLocation()
    {
        // Detaches this activity as a listener, ending the single-fix cycle started by startLoc.
        _locationManager.removeUpdates(this);
    }


    /**
     * Only a location request result with every permission granted runs the callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionArgs, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE_PERMISSION_LOCATION || grantResults == null || grantResults.length == 0)
        {
            return;
        }
        // One denied permission is enough to drop the whole request.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
        }
        permissionCallback.callback();
    }

    private DlPermissionManager.PermissionCallback permissionCallback = new DlPermissionManager.PermissionCallback()
    {
        @Override
        public void callback()
        {
            // The constant is placed first so that a null _typeStr simply matches nothing.
            if ("dail".equals(_typeStr))
            {
                Intent i = new Intent(MainFrameActivity.this, DialActivity.class);
                startActivity(i);
            } else if ("heduohao".equals(_typeStr))
            {

            }
        }
    };


    /**
     * The QQ share is started from this activity, so its result comes here: it is handed on to the
     * My tab, which handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Index 3 must stay the MyFragment instance, or the result reaches the wrong tab.
        fragments[3].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back sends the whole task to the background instead of finishing, so this screen and its
        // fragments stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Each new intent delivered to this running activity is rebroadcast as
        // BROADCAST_TYPE_WEIBO_RESULT_CALLBACK for whichever receiver handles it.
        DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_WEIBO_RESULT_CALLBACK);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both receivers are removed with the same types they were registered under in onCreate.
        // Location updates are also removed, so neither the broadcaster nor the location manager
        // keeps calling this destroyed activity.
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION, permissionListener);
        stopLocation();
    }
}
