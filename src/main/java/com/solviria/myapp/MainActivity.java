/*
 * Hosts one YouzanBrowser that loads a fixed home URL inside the webview layout. Page callbacks,
 * title-bar clicks and a delayed task are handed to helper objects, each given this activity.
 * Resume and pause are reported to PageStatHelper. Back presses first step back through the
 * browser's history.
 */
package com.solviria.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.androidsdkx5.YouzanBrowser;

import unnamed.BackClickListener;
import unnamed.HideSplashTask;
import unnamed.PageStatHelper;
import unnamed.ShareClickListener;
import unnamed.WebPageListener;

public class MainActivity extends Activity {

    public LinearLayout contentLayout;
    LinearLayout webviewLayout;

    ImageView backButton;//后退按钮
    TextView shareButton;//分享按钮

    String homeUrl = "http://app.example/pages/webview.php";

    /**
     * Stays null until initViews runs from onCreate; onKeyDown and onBackPressed dereference it
     * without a check.
     */
    public YouzanBrowser browser = null;

    String currentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.initViews();
    }

    /**
     * 初始化APP界面
     */

    private void initViews(){

        contentLayout = (LinearLayout)findViewById(R.id.main_layout);
        webviewLayout = (LinearLayout)findViewById(R.id.webview_layout);
        backButton = (ImageView)findViewById(R.id.title_back);
        shareButton = (TextView)findViewById(R.id.title_share);


        browser = new YouzanBrowser(this);
        // MATCH_PARENT for both width and height makes the browser fill webviewLayout.
        webviewLayout.addView(browser, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        browser.loadUrl(homeUrl);

        // Runs on the UI thread about 2000 ms after this call, whether or not the page has
        // finished loading.
        contentLayout.postDelayed(new HideSplashTask(this), 2000);
        //网页加载回调
        browser.setWebViewClient(new WebPageListener(this));
        //分享按钮点击事件处理
        shareButton.setOnClickListener(new ShareClickListener(this));
        //后退按钮点击事件处理
        backButton.setOnClickListener(new BackClickListener(this));


    }


    @Override
    protected void onResume(){
        super.onResume();
        PageStatHelper.recordResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        PageStatHelper.recordPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // When there is history, the key is consumed here; otherwise super handles it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && browser.canGoBack()){
            browser.pageGoBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // The default back behaviour runs only when browser.pageGoBack() returns false.
        if(!browser.pageGoBack()){
            super.onBackPressed();
        }
    }

}
