/*
 * About screen: it sets the header title and shows the installed version name, read from the
 * package manager. It closes on the header's back button or on the hardware back key.
 */
package com.solviria.myapp.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;

public class About extends BaseActivity {

	private TextView versionView, titleView;
	private Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		initViews();
	}
	
	private void initViews(){
		versionView = (TextView) this.findViewById(R.id.ver);
		titleView = (TextView) this.findViewById(R.id.title);
		
		titleView.setText("关于我们");
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setVisibility(View.VISIBLE);
		
		String ver = getVersionName(this);
		versionView.setText("示例商城: V"+ver);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				About.this.finish();
			}
		});
		
	}
	
	/**
	 * Looks up this app's own package with no extra flags and returns its versionName. If the
	 * package is not found, the stack trace is printed and null is returned.
	 */
	public static String getVersionName(Context context) {
		
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			versionName = null;
		}
		
		return versionName;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes directly and consumes the key, so BaseActivity's browser history handling is
		// never reached for back on this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
