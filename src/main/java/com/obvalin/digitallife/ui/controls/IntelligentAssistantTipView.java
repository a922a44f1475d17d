/*
 * Tip banner that shows until the user taps it once, and then stays hidden in later runs. Its
 * visibility is kept under one key in a private SharedPreferences file reached through the
 * application instance. When nothing is stored it defaults to VISIBLE, and a tap hides the view
 * and stores GONE.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;

public class IntelligentAssistantTipView extends RelativeLayout {

    public IntelligentAssistantTipView(Context context) {
        super(context);
        init();
    }

    public IntelligentAssistantTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntelligentAssistantTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_tip, this, true);
        if (getVisibilityInSP() == VISIBLE) {
            setVisibility(VISIBLE);
            // The dismiss listener is set only when the tip is shown.
            inflate.findViewById(R.id.layout_rl).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    //更改此view为不可见
                    setVisibilityInSP(GONE);


                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }

    private int getVisibilityInSP() {
        SharedPreferences sp = getSharePreferences();
        // Any stored value other than VISIBLE, including INVISIBLE, makes init hide the view.
        return sp.getInt(getSPKey(), VISIBLE);
    }

    public void setVisibilityInSP(int noTip) {
        SharedPreferences sp = getSharePreferences();
        // commit writes to storage on the calling thread. A newly stored value is read only in
        // init, so it applies to views created afterwards.
        sp.edit().putInt(getSPKey(), noTip).commit();
    }

    private static SharedPreferences getSharePreferences() {
        // DLApplication.getInstance() must already be set before any of these views is built.
        return DLApplication.getInstance().getSharedPreferences("intelligentassistant_tip", Context.MODE_PRIVATE);
    }

    private static String getSPKey() {
        return "visibility";
    }
}
