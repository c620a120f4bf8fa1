/*
 * Hosts four fragment pages in a pager with swiping turned off, switched by four tab buttons, and
 * shows a red dot badge that is toggled by broadcast. onCreate runs setup in a fixed order: views
 * and the handler first, then the pager, then the tab click listeners, then the badge receiver.
 * Tab clicks and pager page changes both go to updateTabSelection, which repaints the tab icons
 * and labels on the main thread. The badge path runs from the static sendRedChange through an
 * implicit RED_CHANGE broadcast to the receiver registered here, which calls setRedDotVisible. The
 * static instance and browser fields are shared state that other code can reach without a
 * reference to the activity.
 */
package com.solviria.myapp.tab;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.myapp.R;
import com.solviria.myapp.fragmet.MallFragment;
import com.solviria.myapp.fragmet.RecommendFragment;
import com.solviria.myapp.fragmet.SearchFragment;
import com.solviria.myapp.fragmet.SettingFragment;
import com.youzan.androidsdkx5.YouzanBrowser;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set in onCreate so that the static sendRedChange has a Context to broadcast through; it
     * holds the most recently created activity.
     */
    private static TabActivity instance;
    /**
     * Read by onKeyDown: when it is non-null and can go back, the back key steps back in its page
     * history.
     */
    public static YouzanBrowser browser;
    private List<ImageView> tabIcons;
    private List<TextView> tabLabels;
    private TabPagerAdapter pagerAdapter;
    /**
     * Swiping is turned off in initViews, so pages change only through the tab clicks handled in
     * onClick.
     */
    private NoScrollViewPager viewPager;
    private ImageView messageIcon;
    private ImageView contactIcon;
    private ImageView discoveryIcon;
    private ImageView mineIcon;
    private TextView messageLabel;
    private TextView contactLabel;
    private TextView discoveryLabel;
    private TextView mineLabel;
    //创建小红点
    private ImageView redDot ;
    /**
     * Registered in onCreate and unregistered in onDestroy; it shows or hides redDot for each
     * RED_CHANGE broadcast.
     */
    private MyBroadcastReceiver redReceiver ;
    /**
     * Bound to the main thread because it is created in onCreate; updateTabSelection posts every
     * repaint through it.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        instance = this ;
        // initViews must run first: initPager needs viewPager, and its call to updateTabSelection
        // needs handler and the tab views.
        initViews();
        initPager();
        initTabClicks();
        registerRedReceiver();
    }
    
    private void initViews() {
        handler = new Handler();
        tabIcons = new ArrayList<ImageView>();
        tabLabels = new ArrayList<TextView>();
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        messageIcon = (ImageView) findViewById(R.id.iv_message_normal);
        contactIcon = (ImageView) findViewById(R.id.iv_contact_normal);
        discoveryIcon = (ImageView) findViewById(R.id.iv_discovery_normal);
        mineIcon = (ImageView) findViewById(R.id.iv_mine_normal);
        messageLabel = (TextView) findViewById(R.id.tv_message);
        contactLabel = (TextView) findViewById(R.id.tv_contact);
        discoveryLabel = (TextView) findViewById(R.id.tv_discovery);
        mineLabel = (TextView) findViewById(R.id.tv_mine);
        //小红点显示
        redDot = (ImageView) findViewById(R.id.img_dian) ;

        tabLabels.add(messageLabel);
        tabLabels.add(contactLabel);
        tabLabels.add(discoveryLabel);
        tabLabels.add(mineLabel);
        tabIcons.add(messageIcon);
        tabIcons.add(contactIcon);
        tabIcons.add(discoveryIcon);
        tabIcons.add(mineIcon);
    }

    private void initPager() {
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 4 is more than the three pages beside any selected page, so all four
        // fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        // The first tab is highlighted directly rather than through a page-change callback.
        updateTabSelection(0);
    }

    private void initTabClicks() {
        findViewById(R.id.tab0).setOnClickListener(this);
        findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
        findViewById(R.id.tab3).setOnClickListener(this);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden dot takes no layout space; the call does nothing
     * if img_dian was not found.
     */
    private void setRedDotVisible(boolean hasNew) {
        if (redDot == null) {
            return;
        }
        if (hasNew) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * The back key is always consumed. When browser can go back it steps back one page; otherwise
     * nothing happens, so back never reaches super and never finishes the activity this way. All
     * other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TabActivity.browser != null && TabActivity.browser.canGoBack()) {
                browser.pageGoBack();
                //如果是页面跳转了，点返回页面返回
                return true;
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with the page whenever the pager reports a new page.
        updateTabSelection(position);
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to page index 0 to 3. The direct updateTabSelection call also repaints
        // when the tapped tab is already current, a case in which ViewPager reports no page
        // change.
        switch (v.getId()) {
            case R.id.tab0:
                viewPager.setCurrentItem(0, true);
                updateTabSelection(0);
                break;

            case R.id.tab1:
                viewPager.setCurrentItem(1, true);
                updateTabSelection(1);
                break;

            case R.id.tab2:
                viewPager.setCurrentItem(2, true);
                updateTabSelection(2);
                // Opening the third page hides the badge by broadcasting show=false to this
                // activity's own receiver.
                sendRedChange(false);
                break;

            case R.id.tab3:
                viewPager.setCurrentItem(3, true);
                updateTabSelection(3);
                break;

            default:
                break;
        }

    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem
     * builds a new fragment only when none is held for that position. getCount limits positions to
     * 0 to 3, which are the only ones that return a non-null fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MallFragment();
                    break;
                case 1:
                    fragment = new SearchFragment();
                    break;
                case 2:
                    fragment = new RecommendFragment();
                    break;
                case 3:
                    fragment = new SettingFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * The repaint is posted to the main-thread handler, so it runs after the current call returns.
     * All four tabs are first reset to an unselected icon and grey text, and then only the tab at
     * index is selected and turned green. An index outside 0 to 3 leaves every tab grey.
     */
    @SuppressLint("NewApi")
    public void updateTabSelection(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String color_grey = "#999999";
                String color_green = "#3BB83B";
                messageIcon.setSelected(false);
                contactIcon.setSelected(false);
                discoveryIcon.setSelected(false);
                mineIcon.setSelected(false);
                messageLabel.setTextColor(Color.parseColor(color_grey));
                contactLabel.setTextColor(Color.parseColor(color_grey));
                discoveryLabel.setTextColor(Color.parseColor(color_grey));
                mineLabel.setTextColor(Color.parseColor(color_grey));

                if (index == 0) {
                    messageIcon.setSelected(true);
                    messageLabel.setTextColor(Color.parseColor(color_green));
                } else if (index == 1) {
                    contactIcon.setSelected(true);
                    contactLabel.setTextColor(Color.parseColor(color_green));
                } else if (index == 2) {
                    discoveryIcon.setSelected(true);
                    discoveryLabel.setTextColor(Color.parseColor(color_green));
                } else if (index == 3) {
                    mineIcon.setSelected(true);
                    mineLabel.setTextColor(Color.parseColor(color_green));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions are swallowed so teardown continues even if the receiver was not registered.
        try {
            unregisterReceiver(redReceiver);
        } catch (Exception e) {
        }
    }

    // 发送广播
    public static void sendRedChange(boolean show) {
        // Broadcasts through the static instance, so any class can call this once an activity
        // exists. Before that, the null instance throws and the exception is only printed. The
        // intent carries the RED_CHANGE action and a boolean "show" extra.
        try {
            Intent intent = new Intent();
            intent.setAction("RED_CHANGE");
            intent.putExtra("show", show);
            instance.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册广播
    private void registerRedReceiver() {
        redReceiver = new MyBroadcastReceiver() ;
        IntentFilter filter = new IntentFilter();
        // Matches only the action that sendRedChange sets.
        filter.addAction("RED_CHANGE");
        registerReceiver(redReceiver, filter) ;
    }

    /**
     * Declared as an inner class so that onReceive can call setRedDotVisible on the enclosing
     * activity.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                // A missing "show" extra counts as false and hides the dot.
                boolean show = intent.getBooleanExtra("show" ,false);
                setRedDotVisible(show);
            }
        }
    }
}
