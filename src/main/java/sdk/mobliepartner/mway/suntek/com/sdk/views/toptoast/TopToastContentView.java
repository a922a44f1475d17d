/*
 * Builds a horizontal banner row for the top of an Activity window, holding an icon, title and
 * message taken from layout_toptoast. Its height and top padding come from the status bar height,
 * read from the Activity window, so the context must be an Activity. A public Handler lets callers
 * post WHAT messages, which reach the registered listener. Pending WHAT messages are dropped when
 * the view is detached.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.views.toptoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;

/**
 * 顶部提示的内容布局
 */

public class TopToastContentView extends LinearLayout{


    public static final int WHAT = 0;
    /**
     * Sentinel meaning no fixed height has been set through setHeight.
     */
    private static final int DEFAULT_VALUE = -100000;

    /**
     * Static, so one value is shared by all instances and is read only while a view is being
     * constructed.
     */
    private static int mHeight = DEFAULT_VALUE;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_content;

    public TopToastContentView(Context context) {
        this(context, null);
    }

    public TopToastContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopToastContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without a fixed height, the row is the status bar height plus 56 scaled by density. With
        // one, mHeight is scaled instead, e.g. 56 at density 3.0 gives 168.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                mHeight == DEFAULT_VALUE ? getStatusBarHeight() + convertToDp(56) : convertToDp(mHeight));
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Top padding equal to the status bar height keeps the content below it. Side padding is
        // 46 raw pixels.
        setPadding(46, getStatusBarHeight(), 46, 0);
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(6);
        }
        View rooView = View.inflate(getContext(), R.layout.layout_toptoast, null);
        iv_icon = (ImageView) rooView.findViewById(R.id.iv_icon);
        tv_title = (TextView) rooView.findViewById(R.id.tv_title);
        tv_content = (TextView) rooView.findViewById(R.id.tv_content);
        addView(rooView);
    }

    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        // This cast throws ClassCastException if the context is not an Activity.
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the window's visible display frame is taken as the status bar height.
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;
        return statusBarHeight;
    }

    private int convertToDp(float dpValue) {
        float scale =getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 56 × 3.0 + 0.5 = 168.5
        // becomes 168.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置固定的高度
     */
    public void setHeight(int height) {
        // Views that already exist keep their layout params. Only views constructed after this
        // call use the new height.
        this.mHeight = height;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_content.setText(message);
    }

    public void setIcon(int resId){
        iv_icon.setImageResource(resId);
    }

    public TextView getTittleView(){
        return tv_title;
    }

    public TextView getContentView(){
        return tv_content;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogHelper.d("logd onDetachedFromWindow");
        // Dropping queued WHAT messages stops the listener from firing for a view that is no
        // longer shown.
        mHandler.removeMessages(WHAT);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value, or any message arriving while no listener is
            // set, are ignored.
            if(msg.what==WHAT&&onHandlerCallBackListner!=null){
                onHandlerCallBackListner.handlerMsg();
            }
        }
    };


    public interface OnHandlerCallBackListner{
        void handlerMsg();
    }

    public OnHandlerCallBackListner onHandlerCallBackListner;

    public void setOnHandlerCallBackListner(OnHandlerCallBackListner onHandlerCallBackListner) {
        this.onHandlerCallBackListner = onHandlerCallBackListner;
    }
}
