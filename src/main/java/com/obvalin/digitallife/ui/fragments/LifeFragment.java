/*
 * Shows the life page inside a scroll view with a fading toolbar: a header with the date, the
 * lunar date and the weather, a horizontal film list and a subject list. onCreateView finds the
 * views, creates the Handler, fetches page data through DlHttpProcessor and starts location
 * through MainFrameActivity. Weather arrives later through the callback registered in onCreate and
 * is applied on that Handler. After each fetch the page is bound from DlInfoDataDb, while initLoad
 * binds the cached copy when the fragment becomes visible and fetches again only if a field is
 * missing. Pull to refresh repeats location, fetch and date.
 */
package com.obvalin.digitallife.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.db.DlInfoDataDb;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.adapters.LifeFilmAdapter;
import com.obvalin.digitallife.ui.adapters.LifeSubjectAdapter;
import com.obvalin.digitallife.ui.controls.ObservableScrollView;
import com.obvalin.digitallife.ui.controls.ScrollViewListener;
import com.obvalin.digitallife.ui.controls.WithScrollRecyclerView;
import com.obvalin.digitallife.ui.models.LifeBean;
import com.obvalin.digitallife.ui.models.WeatherModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlWeatherUtil;
import com.obvalin.digitallife.utils.LifeVersionSp;
import com.obvalin.digitallife.utils.Lunar;
import com.obvalin.digitallife.utils.UserTraceUtils;
import com.tencent.map.geolocation.TencentLocationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 生活fragment
 */
public class LifeFragment extends Fragment implements ScrollViewListener, View.OnClickListener {
    private SwipeRefreshLayout frag_life_swipe;
    private TextView frag_life_title_tv;
    private WithScrollRecyclerView _filmRv;
    private LifeFilmAdapter _filmAdapter;
    private WithScrollRecyclerView _subjectRv;
    private LifeSubjectAdapter subjectAdapter;
    /**
     * Set in onCreateView and cleared in onPause; setUserVisibleHint calls initLoad only while it
     * is true, so a visibility change before the view exists never touches unset views.
     */
    private boolean _isPrepared; // 标志位，标志已经初始化完成
    private TencentLocationManager _locationManager;
    private TextView frag_life_region_tv;
    private TextView frag_life_weather_tv;
    private TextView frag_life_date_tv;
    private RelativeLayout frag_life_title_rl;
    private TextView frag_life_good_tv;
    private ImageView frag_life_weather_iv;
    private TextView frag_life_sign_tv;
    private TextView frag_life_film_more_tv;
    private AppBarLayout toolbar_layout;

    private ObservableScrollView frag_life_sv;

    /**
     * Created in initFindView on the thread running onCreateView; network and weather callbacks
     * post through it, so views are only touched on that thread.
     */
    private Handler _handler;
    /**
     * Target of the "more" link; it stays null until initLoad or a loadData callback sets it from
     * the cached page data.
     */
    private String _linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the weather callback with the host activity; the cast requires the host to be
        // MainFrameActivity.
        if (getContext() != null) {
            ((MainFrameActivity)getContext()).addCallback(callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 天气情况回调
     */
    private DlCallback<WeatherModel> callback = new DlCallback<WeatherModel>() {
        @Override
        public void process(final WeatherModel weather) {
            // Moves to _handler before touching views, so the thread the callback runs on does not
            // matter; _handler is set only by initFindView.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (weather != null) {
                        frag_life_region_tv.setText(weather.location != null ? weather.location : "");
                        frag_life_sign_tv.setVisibility(View.VISIBLE);
                        frag_life_sign_tv.setText("°C");
                        frag_life_weather_tv.setText(weather.temperature);
                        if (getContext() != null) {
                            // getCurrentWeatherImg maps the weather text to a drawable id, which
                            // Glide loads; the load is skipped when the fragment is detached and
                            // getContext is null.
                            Glide.with(getContext()).load(Integer.valueOf(DlWeatherUtil.getCurrentWeatherImg(weather.weather))).into(frag_life_weather_iv);
                        }
                    } else {
                        // Without weather only the unit sign is hidden; the region, temperature
                        // and icon keep whatever they last showed.
                        frag_life_sign_tv.setVisibility(View.INVISIBLE);
                    }
                    // The index badge gets one background for each of four recognised strings; any
                    // other value hides it, though its text is still set, and a null index also
                    // hides it.
                    if (weather != null && weather.indices != null) {
                        frag_life_good_tv.setVisibility(View.VISIBLE);
                        if ("优".equals(weather.indices)) {
                            frag_life_good_tv.setBackgroundResource(R.drawable.shenghuo_bg_you_nor);
                        } else if ("良".equals(weather.indices)) {
                            frag_life_good_tv.setBackgroundResource(R.drawable.shenghuo_bg_liang_nor);
                        } else if ("中".equals(weather.indices)) {
                            frag_life_good_tv.setBackgroundResource(R.drawable.shenghuo_bg_zhong_nor);
                        } else if ("差".equals(weather.indices)) {
                            frag_life_good_tv.setBackgroundResource(R.drawable.shenghuo_bg_cha_nor);
                        } else {
                            frag_life_good_tv.setVisibility(View.GONE);
                        }
                        frag_life_good_tv.setText(weather.indices);
                    } else {
                        frag_life_good_tv.setVisibility(View.GONE);
                    }

                }
            });
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the page becomes visible after its view was built and before the next
        // onPause.
        if (isVisibleToUser && _isPrepared) {
            initLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_life, container, false);
        initFindView(rootView);
        _isPrepared = true;
        loadData();
        // The date is filled at once and does not depend on the network.
        initDate();
        // The weather comes with a location, as on a pull to refresh.
        ((MainFrameActivity) getContext()).startLoc();
        return rootView;
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        // Builds three lines: the full weekday name, month and day in the MM月dd日 pattern, and the
        // Lunar text for the current Calendar; both formats use the default locale.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        String dateStr = simpleDateFormat.format(date);

        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
        String week = weekFormat.format(date);


        Calendar calendar = Calendar.getInstance();
        Lunar lunar = new Lunar(calendar);
        frag_life_date_tv.setText(week + "\n" + dateStr + "\n" + lunar.toString());
    }

    /**
     * 读取本地数据，数据为空时重新获取
     */
    private void initLoad() {
        // Requires getLifeData to return a non-null bean. If any of the four fields is missing,
        // the cache counts as empty and a network fetch runs instead of a partial bind.
        LifeBean.DataBean lifeData = DlInfoDataDb.getLifeData(DlInfoDataDb.TYPE_LIFEPAGE);
        if (lifeData.getProductinfos() == null || lifeData.getHot() == null || lifeData.getHotinfos() == null || lifeData.getLinkUrl() == null) {
            loadData();
        } else {
            frag_life_title_tv.setText(lifeData.getHot());
            _linkUrl = lifeData.getLinkUrl();
            _filmAdapter.setDatas(lifeData.getHotinfos());
            subjectAdapter.setDatas(lifeData.getProductinfos());
        }
    }

    private void initFindView(View view) {
        _handler = new Handler();

        frag_life_swipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_life_swipe);
        frag_life_swipe.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        frag_life_swipe.setColorSchemeColors(getResources().getColor(R.color.blue_toolbar));
        frag_life_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The work runs 800 ms after the gesture, and the spinner is cleared in the same
                // Runnable, so it shows for at least that long.
                frag_life_swipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            ((MainFrameActivity)getContext()).startLoc();
                        }
                        loadData();
                        initDate();
                        if (frag_life_swipe.isRefreshing()) {
                            frag_life_swipe.setRefreshing(false);
                        }
                    }
                }, 800);

            }
        });


        toolbar_layout = (AppBarLayout) view.findViewById(R.id.toolbar_layout);
        // Starts fully transparent and hidden, the same state that onScrollChanged sets for y <=
        // 0.
        toolbar_layout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        toolbar_layout.setVisibility(View.GONE);
        frag_life_sv = (ObservableScrollView) view.findViewById(R.id.frag_life_sv);

        frag_life_sv.setScrollViewListener(this);
        // Scrolls back to the top 300 ms after the view is created, which resets any offset left
        // by the first layout.
        _handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                frag_life_sv.scrollTo(0, 0);
            }
        }, 300);

        frag_life_title_tv = (TextView) view.findViewById(R.id.frag_life_title_tv);

        // 影片推荐
        _filmRv = (WithScrollRecyclerView) view.findViewById(R.id.frag_life_film_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        _filmRv.setLayoutManager(llm);
        _filmAdapter = new LifeFilmAdapter(getContext());
        _filmRv.setAdapter(_filmAdapter);

        // 专题
        _subjectRv = (WithScrollRecyclerView) view.findViewById(R.id.frag_life_subject_rv);
        _subjectRv.setLayoutManager();
        subjectAdapter = new LifeSubjectAdapter(getContext());
        _subjectRv.setAdapter(subjectAdapter);

        _locationManager = TencentLocationManager.getInstance(getContext());
        // Sets the coordinate type on the shared instance returned by getInstance.
        _locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);


        frag_life_region_tv = (TextView) view.findViewById(R.id.frag_life_region_tv);
        frag_life_weather_tv = (TextView) view.findViewById(R.id.frag_life_weather_tv);
        frag_life_date_tv = (TextView) view.findViewById(R.id.frag_life_date_tv);
        frag_life_title_rl = (RelativeLayout) view.findViewById(R.id.frag_life_title_rl);
        frag_life_title_rl.setOnClickListener(this);

        frag_life_good_tv = (TextView) view.findViewById(R.id.frag_life_good_tv);
        frag_life_weather_iv = (ImageView) view.findViewById(R.id.frag_life_weather_iv);
        frag_life_sign_tv = (TextView) view.findViewById(R.id.frag_life_sign_tv);

        frag_life_film_more_tv = (TextView) view.findViewById(R.id.frag_life_film_more_tv);
        frag_life_film_more_tv.setOnClickListener(this);


    }

    /**
     * 获取数据
     */
    private void loadData() {
        // Sends the stored data version with the request; the value the callback receives, when
        // non-null, becomes the new stored version.
        long localVersion = LifeVersionSp.getVersion();
        DlHttpProcessor.getLifeData(localVersion, new DlCallback<Long>() {
            @Override
            public void process(Long object) {
                final Long newVersion = object;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newVersion != null) {
                            LifeVersionSp.saveVersion(newVersion);
                        }
                        // The page is bound again from the local table after every response, even
                        // when newVersion is null.
                        LifeBean.DataBean lifeData = DlInfoDataDb.getLifeData(DlInfoDataDb.TYPE_LIFEPAGE);
                        frag_life_title_tv.setText(lifeData.getHot());
                        _linkUrl = lifeData.getLinkUrl();
                        _filmAdapter.setDatas(lifeData.getHotinfos());
                        subjectAdapter.setDatas(lifeData.getProductinfos());
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks initLoad through setUserVisibleHint; only onCreateView sets the flag back to
        // true.
        _isPrepared = false;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // 顶部
        if (y <= 0) {
            toolbar_layout.setBackgroundColor(Color.argb(0, 255, 255, 255));
            toolbar_layout.setVisibility(View.GONE);
        } else if (y > 0 && y <= (frag_life_title_rl.getHeight() - 44)) { // 滑动中...
            toolbar_layout.setVisibility(View.VISIBLE);
            // Alpha follows the offset across the title block's height minus 44 px. With a height
            // of 244, y = 50 gives a scale of 50/200 = 0.25 and an alpha of 63 after truncating
            // 63.75; y = 200 gives 255; any larger y falls into the fully opaque branch.
            float scale = (float) y / (float) (frag_life_title_rl.getHeight() - 44);
            float alpha = (255 * scale);
            //只是layout背景透明
            toolbar_layout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            //滑动到banner下面设置普通颜色
            toolbar_layout.setVisibility(View.VISIBLE);
            toolbar_layout.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_life_title_rl:
                // The weather page URL is the constant prefix followed by the activity's static
                // _location; the same string is traced and then opened.
                String urlweather = Consts.WEATHER_CONTENT_URL + MainFrameActivity._location;
                UserTraceUtils.traceLifeWeath(urlweather);
                WebviewActivity.gotoWebviewActivity(getContext(), Consts.WEATHER_CONTENT_URL + MainFrameActivity._location);
                break;
            case R.id.frag_life_film_more_tv:
                // Traces and opens whatever link the last bound page data provided.
                UserTraceUtils.traceLifeSubject(_linkUrl);
                WebviewActivity.gotoWebviewActivity(getContext(), _linkUrl);
                break;
            default:
                break;
        }

    }
}
