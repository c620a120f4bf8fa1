/*
 * General web screen whose page is chosen by the intent extra "index". Values 1, 2 and 3 load
 * fixed pages with their own titles. Any other value loads the intent's "url" and may carry a
 * RecommendBean under "bean". Every page it loads, at start and on each link, goes through
 * checkYouzanUrl. That method sets isYouzanUrl and shows the share button only when the page can
 * be shared. Sharing uses the browser's own page share on a youzan.com page and otherwise the
 * bean's fields.
 */
package com.solviria.myapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;
import com.solviria.myapp.bean.RecommendBean;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import unnamed.UrlConfig;
import unnamed.WebViewUrlClient;
import unnamed.WxShareHelper;

public class MyWebview extends BaseActivity {

	private Button backButton;
	private int index;
	private TextView titleView, shareButton;
	private String url = "", title = "";
	private YouzanBrowser browser3 = null;
	private LinearLayout webviewLayout;
	private RecommendBean recommendBean = null;
	private WebViewUrlClient helper = null;
	private boolean isYouzanUrl = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_order);
		index = this.getIntent().getIntExtra("index", 0);
		url = this.getIntent().getStringExtra("url");
		initViews();
		
	}
	
	private void initViews(){
		
		browser3 = new YouzanBrowser(this);
		titleView = (TextView) this.findViewById(R.id.title);
		shareButton = (TextView) this.findViewById(R.id.btn_right);
		
		// Index 1 is the value MyReceiver sends for a "ui_news" notification. The title comes from
		// that notification, with a fixed fallback when it is empty.
		if(index == 1){
			url = "http://wv.example:8080/appwv/newsview.php";
			title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title)){
				titleView.setText(title);
			}else{
				titleView.setText("推送页");
			}
						
		}else if(index == 2){
			url = "http://wv.example:8080/appwv/userinfo.php";
			titleView.setText("订单查询");
						
		}else if(index == 3){
			url = "http://wv.example:8080/appwv/online.php";
			titleView.setText("在线客服");
			
		}else{
			titleView.setText("示例商城");
			shareButton.setVisibility(View.VISIBLE);
			// The bean must be read before checkYouzanUrl runs below, because that call hides the
			// share button when no bean is present.
			recommendBean = getIntent().getParcelableExtra("bean");
		}
		
		webviewLayout = (LinearLayout) this.findViewById(R.id.webview_layout);
		webviewLayout.addView(browser3,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		browser3.loadUrl(url);
		
		checkYouzanUrl(url);
		
		browser3.subscribe(new AbsShareEvent() {
			@Override
			public void call(Context context, GoodsShareModel model) {
				WxShareHelper.showShareDialog(MyWebview.this, 
						model.getImgUrl(), model.getLink(), model.getTitle(), model.getDesc());
			}
		});
		
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(browser3 != null && browser3.canGoBack()){
					boolean flag = browser3.pageGoBack();
					UrlConfig.logMessage("===MyWebview=goBack=="+flag);
					if(!flag){
						MyWebview.this.finish();
					}	
				}else{
					MyWebview.this.finish();
				}
			}
		});

		helper = new WebViewUrlClient(this);
		shareButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				UrlConfig.logMessage("===MyWebview=isYouzhanUrl=="+isYouzanUrl);
				// On a youzan.com page, the browser shares the page itself even when a bean
				// exists. On any other page, the bean's image, link, title and datetime go to the
				// dialog. Without a bean, the tap does nothing.
				if(isYouzanUrl && browser3 != null){
					browser3.sharePage();
					
				}else if(recommendBean != null){
					
					WxShareHelper.showShareDialog(MyWebview.this, recommendBean.image,
							recommendBean.link, recommendBean.title, recommendBean.datetime);
					
				}
			}
		});
		
		browser3.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				// Loads every clicked link in this same view and returns true to mark it handled.
				// It then re-checks the new URL so the share button follows navigation.
				view.loadUrl(url);
				UrlConfig.logMessage("===MyWebview=url117=="+url);
				checkYouzanUrl(url);
				return true;
			}
		});
		
	}
	
	private void checkYouzanUrl(String url){
		// Case-insensitive substring test, so "YouZan.com" anywhere in the URL counts; an empty or
		// null url does not.
		if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("youzan.com")) {
			isYouzanUrl = true;
		}else{
			isYouzanUrl = false;
		}
		
		// Hidden only when the page is not on youzan.com and there is no bean. Example: index 2
		// with no bean starts hidden and shows once a link leads to a youzan.com page.
		if(!isYouzanUrl && (recommendBean == null)){
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is always consumed: history first, then finish, also when pageGoBack returns false.
			if(browser3 != null && browser3.canGoBack()){
				if(!browser3.pageGoBack()){
					this.finish();
				}
			}else{
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
