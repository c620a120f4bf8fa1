/*
 * Tab that hosts a YouzanBrowser showing a fixed shop page. setupViews creates the browser, adds
 * it at full size into the web view container and loads the URL. It then links the page's share
 * event and the title-bar share and back icons to that browser. The main layout is made visible
 * two seconds later. Every resume hands the same browser to TabActivity through its static field.
 */
package com.solviria.myapp.fragmet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.myapp.R;
import com.solviria.myapp.tab.TabActivity;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import unnamed.WebViewUrlClient;
import unnamed.WxShareHelper;

public class MallFragment extends Fragment {

    private Context appContext;
    private View rootView;
    private LinearLayout mainLayout;
    private LinearLayout webviewLayout;
    private ImageView backIcon;
    private TextView shareText;

    /**
     * Page loaded into the browser once, when the fragment's view is created.
     */
    private String webUrl = "http://wv.shop.example:8080/appwv/webview.php";
    private YouzanBrowser browser = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appContext = getActivity();
        rootView = inflater.inflate(R.layout.activity_main, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Assigned on every resume, so while this tab is shown the static field points at this
        // fragment's current browser.
        TabActivity.browser = browser;
        super.onResume();

    }

    private void setupViews(View rootView){
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        webviewLayout = (LinearLayout) rootView.findViewById(R.id.webview_layout);
        backIcon = (ImageView) rootView.findViewById(R.id.title_back);
        shareText = (TextView) rootView.findViewById(R.id.title_share);

        browser = new YouzanBrowser(appContext);

        webviewLayout.addView(browser,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        browser.loadUrl(webUrl);

        // The main layout is made visible 2000 ms after setup, whatever the page's loading state
        // is at that moment.
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);

        //分享
        browser.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel goodsShareModel) {
                WxShareHelper.showShareDialog(appContext, goodsShareModel.getImgUrl(), goodsShareModel.getLink(),
                        goodsShareModel.getTitle(), goodsShareModel.getDesc());

            }
        });

        //右上角分享
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share icon leaves the sharing to the page itself instead of building a
                // dialog here.
                browser.sharePage();
            }
        });

        //标题栏返回
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes back only within the page history; on the first page the tap does nothing
                // and the fragment stays as it is.
                if(browser.canGoBack()){
                    browser.pageGoBack();
                }
            }
        });

        // Set last, after the share subscription and click listeners; the browser's WebViewClient
        // becomes a WebViewUrlClient bound to the host activity.
        browser.setWebViewClient(new WebViewUrlClient(getActivity()));

    }


}
