/*
 * Turns taps on a fixed keypad into pairs of key code and tone for a single listener. The
 * constructor inflates voip_dialpad into this view and makes the view the click handler of each
 * key. onClick finds the tapped view's id in KEY_IDS and passes the KEY_CODES and TONES entries at
 * the same index.
 */
package com.evrerel.moudleapp.moudlevoip.demo.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrerel.moudleapp.moudlevoip.R;

/**
 * The 12 dial keys (layout voip_dialpad). A tap on a key hands its key code and its DTMF tone to
 * the listener.
 */
public class Dialpad extends FrameLayout implements View.OnClickListener {

    /** Key ids, with the key code and the tone of each at the same index. */
    private static final int[] KEY_IDS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
            R.id.buttonStar, R.id.buttonPound};
    /**
     * Must keep the same length and order as KEY_IDS. Index 10 is the star key and index 11 the
     * pound key.
     */
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND};
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
            ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
            ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P};

    /**
     * Only one listener is held. Setting another replaces it, and setting null makes taps do
     * nothing.
     */
    private OnDialKeyListener onDialKeyListener;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voip_dialpad, this, true);
        for (int id : KEY_IDS) {
            // Every id in KEY_IDS must exist in voip_dialpad. Otherwise findViewById returns null
            // and the constructor throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        onDialKeyListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < KEY_IDS.length; i++) {
            // A tap is dropped when no listener is set, and a view whose id is not in KEY_IDS
            // matches nothing. For example, a tap on buttonStar matches at i = 10 and passes
            // KEYCODE_STAR with TONE_DTMF_S.
            if (KEY_IDS[i] == v.getId() && onDialKeyListener != null) {
                onDialKeyListener.onTrigger(KEY_CODES[i], TONES[i]);
            }
        }
    }

    /**
     * 键盘按键回调接口，参数分别为：按键的keyCode、按键音
     */
    public interface OnDialKeyListener {
        void onTrigger(int keyCode, int dialTone);
    }
}
