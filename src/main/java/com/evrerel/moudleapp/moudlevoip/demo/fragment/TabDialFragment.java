/*
 * Runs a phone-style dial pad whose keys type into a digits field and play a tone, then starts a
 * 1-to-1 video call with the number typed. Dialpad key presses reach onTrigger, which plays the
 * key's tone and feeds a synthesized key-down event to the EditText. Buttons are handled in
 * onClick and onLongClick: delete, call, call records, phone book, and long presses on delete and
 * 0. A text watcher keeps the call and delete buttons in step with whether any digits are present.
 */
package com.evrerel.moudleapp.moudlevoip.demo.fragment;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.demo.ContactActivity;
import com.evrerel.moudleapp.moudlevoip.demo.RecordActivity;
import com.evrerel.moudleapp.moudlevoip.demo.utils.DialingFeedback;
import com.evrerel.moudleapp.moudlevoip.demo.widgets.Dialpad;

public class TabDialFragment extends Fragment implements Dialpad.OnDialKeyListener, View.OnClickListener, View.OnLongClickListener {


    private String fragmentName;
    /**
     * 显示号码的编辑框
     */
    private EditText digitsText;
    /**
     * 呼叫键
     */
    private ImageButton callButton;
    /**
     * 删除键
     */
    private ImageButton deleteButton;
    /**
     * 电话簿键
     */
    private ImageButton phoneBookButton;
    /**
     * 通话记录键
     */
    private ImageButton phoneRecordButton;
    private Dialpad dialPad;
    private ImageButton button0;
    /**
     * Created in onCreate, so it outlives view rebuilds; it plays the tone for each key and for
     * delete.
     */
    private DialingFeedback dialFeedback;
    private View mRootView;

    private void assignViews(View view) {

        // With input type TYPE_NULL no soft keyboard opens, so text enters only through keyPressed
        // and setText.
        digitsText = (EditText) view.findViewById(R.id.digitsText);
        // 不弹出软键盘，隐藏光标
        digitsText.setInputType(EditorInfo.TYPE_NULL);
        digitsText.setCursorVisible(false);

        callButton = (ImageButton) view.findViewById(R.id.callButton);
        callButton.setOnClickListener(this);

        button0 = (ImageButton) view.findViewById(R.id.button0);
        // Only 0 has a long-press action; a long press on 0 types '+'.
        button0.setOnLongClickListener(this);

        deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        // Delete has a click action that removes one character and a long-press action that clears
        // everything.
        deleteButton.setOnLongClickListener(this);

        phoneRecordButton = (ImageButton) view.findViewById(R.id.phoneRecordButton);
        phoneRecordButton.setOnClickListener(this);

        phoneBookButton = (ImageButton) view.findViewById(R.id.phoneBookButton);
        phoneBookButton.setOnClickListener(this);

        dialPad = (Dialpad) view.findViewById(R.id.dialPad);
        dialPad.setOnDialKeyListener(this);

        digitsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text at all enables calling; an empty field disables call and hides delete.
                if (s.length() > 0) {
                    callButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    callButton.setEnabled(false);
                    // INVISIBLE instead of GONE keeps the delete button's space, so the layout
                    // does not shift.
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The watcher acts only on a change, so the empty start is set here: nothing to call yet.
        callButton.setEnabled(digitsText.length() > 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialFeedback = new DialingFeedback(this.getActivity(), false, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is returned as is, so assignViews and its listeners run only once per
        // inflate.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.dial_fragment_pad, container, false);
        assignViews(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null) {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            viewGroup.removeView(mRootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRootView = null;
    }

    /**
     * 键盘按键回调接口，参数分别为：按键的keyCode、按键音
     */
    @Override
    public void onTrigger(int keyCode, int dialTone) {
        // The tone is played before the key reaches the text field.
        dialFeedback.giveFeedback(dialTone);

        keyPressed(keyCode);
    }

    private void keyPressed(int keyCode) {
        // Sending a real KeyEvent to onKeyDown lets the EditText apply the key itself, inserting a
        // digit or deleting at its own selection.
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsText.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // 删除键
        if (v.getId() == R.id.deleteButton) {
            // KEYCODE_DEL removes one character, and DTMF tone D is played as the press sound.
            keyPressed(KeyEvent.KEYCODE_DEL);

            // 模拟手机按键音
            dialFeedback.giveFeedback(ToneGenerator.TONE_DTMF_D);

            // 呼叫键
        } else if (v.getId() == R.id.callButton) {
            // The field's text is passed unchanged, including any '+' typed by a long press on 0.
            ICmccManager.getInstance().actionStartVideo1V1(getActivity(), digitsText.getText().toString());
            // 通话记录键
        } else if (v.getId() == R.id.phoneRecordButton) {
            startActivity(new Intent(v.getContext(), RecordActivity.class));
            // 电话簿键
        } else if (v.getId() == R.id.phoneBookButton) {
            startActivity(new Intent(v.getContext(), ContactActivity.class));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Amend the default behavior for some press-and-hold keys:
        boolean handled = false;
        // 删除键：长按清除所有输入的字符串
        if (view.getId() == R.id.deleteButton) {
            digitsText.setText("");
            // Returning true marks the long press as handled, so Android does not also deliver a
            // click that would delete one more character.
            handled = true;
            // 0: '+'
        } else if (view.getId() == R.id.button0) {
            keyPressed(KeyEvent.KEYCODE_PLUS);
            handled = true;
        }

        return handled;
    }
}
