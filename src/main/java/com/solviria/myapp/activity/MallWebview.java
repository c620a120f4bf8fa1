/*
 * Shop screen that creates its own YouzanBrowser, places it in the layout's webview container and
 * loads the URL from the intent extra "url". Share events raised by the page open the share dialog
 * with the goods' image, link, title and description. The header's right button asks the browser
 * to share the current page. The header back button and the back key both step back through page
 * history, and they finish the activity when there is none.
 */
package com.solviria.myapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import unnamed.UrlConfig;
import unnamed.WxShareHelper;

public class MallWebview extends BaseActivity {

	private TextView titleView, rightButton;
	private Button backButton;
	private String url = "";
	/**
	 * Kept apart from BaseActivity.browser; all navigation on this screen uses this instance.
	 */
	private YouzanBrowser browser2 = null;
	private LinearLayout webviewLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_order);
		
		url = this.getIntent().getStringExtra("url");
		Log.e("3","==MallWebview=m_url==="+url);
		initViews();
		
	}
	
	private void initViews(){
		
		browser2 = new YouzanBrowser(this);
		titleView = (TextView) this.findViewById(R.id.title);
		rightButton = (TextView) this.findViewById(R.id.btn_right);
		
		titleView.setText("示例商城");
		rightButton.setVisibility(View.VISIBLE);
		
		webviewLayout = (LinearLayout) this.findViewById(R.id.webview_layout);
		// The browser is created in code and added so that it fills the container in both
		// directions.
		webviewLayout.addView(browser2,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		browser2.loadUrl(url);
		browser2.subscribe(new AbsShareEvent() {
			@Override
			public void call(Context context, GoodsShareModel model) {
				WxShareHelper.showShareDialog(MallWebview.this, 
						model.getImgUrl(), model.getLink(), model.getTitle(), model.getDesc());
			}
		});
		
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// canGoBack is checked first. A false result from pageGoBack is logged and also
				// closes the screen.
				if(browser2 != null && browser2.canGoBack()){
					boolean flag = browser2.pageGoBack();
					UrlConfig.logMessage("===Mallwebview==goBack=="+flag);
					if(!flag){
						MallWebview.this.finish();
					}	
				}else{
					MallWebview.this.finish();
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				browser2.sharePage();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is always consumed. Like the button, it closes the screen when pageGoBack returns
			// false.
			if(browser2 != null && browser2.canGoBack()){
				if(!browser2.pageGoBack()){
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
