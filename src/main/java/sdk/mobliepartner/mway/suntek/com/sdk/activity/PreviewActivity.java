/*
 * Shows a full-screen preview of a message in a NewYearView, with the base title bar hidden.
 * initView reads the image URL, body and color extras from the launching intent and passes the
 * body and URL to that view with a fixed red text color. onClick closes the screen when the back
 * button's id is clicked.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.views.NewYearView;

public class PreviewActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Intent extra keys. A caller puts the image URL, message body and color under these before
     * starting the activity.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_BODY = "body";
    public static final String KEY_COLOR = "color";

    private ImageButton chatBtnBack;
    private ImageView image;
    private NewYearView newyearView;
    private String url;
    private String body;
    private String color;

    @Override
    public int getLayoutId() {
        return R.layout.preview_layout;
    }

    @Override
    public void initView() {
        setShowOrHideTitleBar(false);
        url = getIntent().getStringExtra(KEY_URL);
        body = getIntent().getStringExtra(KEY_BODY);
        color = getIntent().getStringExtra(KEY_COLOR);
        chatBtnBack = (ImageButton) findViewById(R.id.chatBtnBack);
        image = (ImageView) findViewById(R.id.image);
        newyearView = (NewYearView) findViewById(R.id.newyearView);
        // The view gets its content before its image and color, in the same order the chat list
        // uses for template messages.
        newyearView.setContent(body);
        newyearView.setImage(url);
        newyearView.setTextColor("#ff0000");
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only the back button closes the screen. Clicks from any other view are ignored.
        if (i == R.id.chatBtnBack) {
            finish();

        }

    }

}
