/*
 * Shows a full-screen guide of three images in a ViewPager, and opens MainFrameActivity when the
 * user drags past the last image. The page-state callback saves the latest scroll state in
 * lastScrollState, and the scroll callback reads it to tell a drag at the end from a page that has
 * settled. Pressing back stores an empty string under "VERSION_KEY" in the default shared
 * preferences before the normal back handling.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.adapters.DirectionalPagerAdapter;

//引导页
public class DirectionalPagerActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private DirectionalPagerAdapter adapter;
    private int[] images;
    /**
     * Latest state from onPageScrollStateChanged. It starts at 0, ViewPager's idle state, so no
     * drag is assumed before the first touch.
     */
    private int lastScrollState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_directional_pager);

        initFindView();
        initListener();
        loadData();
    }

    private void initFindView() {

        // Three drawables, so the last page index is 2, the value the scroll check compares
        // against.
        images = new int[]{R.drawable.welcome_one,
                R.drawable.welcome_two, R.drawable.welcome_three};
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new DirectionalPagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page 2 is the last of three images. A zero offset there, while the last scroll state is
                // dragging, means the user is dragging beyond the end: the main screen opens once and the
                // guide closes.
                if (position == 2 && positionOffset == 0 && lastScrollState == ViewPager.SCROLL_STATE_DRAGGING
                        && !isFinishing()) {
                    Intent intent = new Intent(DirectionalPagerActivity.this, MainFrameActivity.class);
                    startActivity(intent);
                    // The custom transition is applied right after startActivity, so it animates
                    // the switch to the main screen.
                    overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
                    finish();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Saved here so onPageScrolled can tell whether the current movement comes from a
                // finger drag.
                lastScrollState = state;
            }
        });

    }

    private void initListener() {

    }

    private void loadData() {

    }

    @Override
    public void onBackPressed() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes the preference synchronously, so the value is saved before the activity
        // closes.
        sp.edit().putString("VERSION_KEY", "").commit();
        super.onBackPressed();
    }
}
