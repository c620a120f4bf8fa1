/*
 * Base screen for the app's activities: it reports resume and pause to PageStatHelper. When a
 * subclass has set browser, the back key and the back button step through that browser's page
 * history before the activity closes.
 */
package com.solviria.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.youzan.androidsdkx5.YouzanBrowser;

import unnamed.PageStatHelper;

public class BaseActivity extends Activity {

	/**
	 * Null unless a subclass assigns it; while it is null, both back paths fall through to the
	 * default Activity handling.
	 */
	public YouzanBrowser browser = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatHelper.recordResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageStatHelper.recordPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(browser != null && browser.canGoBack()){
				browser.pageGoBack();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		if(browser != null){
			boolean flag = browser.pageGoBack();
			if(!flag){
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
}
