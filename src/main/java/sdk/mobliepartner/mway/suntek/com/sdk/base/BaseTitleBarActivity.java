/*
 * Base screen that wraps a subclass layout inside a shared title bar with a back button, title
 * text and a right-hand icon. onCreate sets the title bar layout and inflates getLayoutId into the
 * fl_container frame. It then obtains a presenter through ClassUtil.getT and calls initPresenter,
 * initView and initData in that order, so subclass views already exist when initView runs.
 * onDestroy ends the presenter and clears mRxManager.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.base;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BasePresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxManager;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ClassUtil;

/**
 *
 * <p>通用标题栏基类,包含 返回按钮,标题,右侧图标
 */

public abstract class BaseTitleBarActivity<P extends BasePresenter> extends
        BaseActivity {

    protected RxManager mRxManager;
    protected P mPresenter;
    private TextView tvTitle;
    private ImageView ivBack;
    private RelativeLayout rlRoot;
    private FrameLayout flContainer;
    private ImageView iv_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titlebar);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        initTitleView();
        initContainer();

        mRxManager = new RxManager();
        // The presenter may be null; only a non-null one is given this activity as its context and
        // has onCreate called.
        mPresenter = (P) ClassUtil.getT(this, 0);
        if (mPresenter != null) {
            mPresenter.mContext = this;
            mPresenter.onCreate();
        }
        // Subclass hooks run only after the title bar, the container and the presenter are ready.
        initPresenter();
        initView();
        initData();
    }

    private void initTitleView() {

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /**
     * init container activity
     */
    private void initContainer() {
        try {
            // Inflated without a parent and added to the frame; any failure, such as a bad layout
            // id, is logged and leaves the frame empty.
            View view = getLayoutInflater().inflate(getLayoutId(), null);
            if (view != null) {
                flContainer.addView(view);
            } else {
                LogHelper.e(" getLayoutid 没有返回布局id");
            }
        } catch (Exception e) {
            LogHelper.e(e.toString());
        }
    }

    protected abstract void initView();

    protected void initPresenter() {
    }

    protected void initData() {
    }

    /**
     * Uses GONE, so a hidden bar takes no space.
     */
    protected void setShowOrHideTitleBar(boolean isShow) {
        rlRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void setShowOrHideBackIcon(boolean isShow) {
        ivBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void setTitleText(int titleId) {
        setTitleText(getResources().getString(titleId));
    }

    protected void setTitleText(String title) {
        tvTitle.setText(title);
    }

    protected ImageView getRightImageView() {
        return iv_right;
    }

    protected void setTitleBarBackground(int color) {
        rlRoot.setBackgroundColor(color);
    }

    public abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is ended before mRxManager is cleared.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }

        mRxManager.clear();
    }

    /**
     * By default the back icon finishes the screen; subclasses override this to change it.
     */
    protected void onBackClick() {
        finish();
    }
}
