/*
 * Handles the push SDK's broadcasts by their action. Most actions are only logged. A newly shown
 * notification replaces the one shown before it. An opened notification is routed to a screen. The
 * id of the last shown notification is kept between broadcasts in preferences under "lastId". On
 * open, the notification's title and extra JSON are read. A skip of "ui_news" opens MyWebview as
 * the news page. Any other skip, a missing skip or an empty extra opens WelcomeActivity. A
 * positive redDot also raises the tab red dot.
 */
package com.solviria.myapp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.WelcomeActivity;
import com.solviria.myapp.tab.TabActivity;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceUtil;
import unnamed.UrlConfig;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String logTag = "JPush";

	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e(logTag, "[MyReceiver] 接收 getAction: " + intent.getAction());

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			
			// A missing bundle yields an empty string here rather than an exception.
			String regId = bundle == null ? "" : bundle.getString("cn.jpush.android.REGISTRATION_ID", "");
			Log.e(logTag, "[MyReceiver] 接收Registration Id : " + regId);
			
		}else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.e(logTag, "[MyReceiver] 接收到推送下来的自定义IM消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			
			Log.e(logTag, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.e(logTag, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
			try {
				//==清除已显示的上一条通知
				int lastId = PreferenceUtil.getInt(context, "lastId");
				// Only a positive earlier id that differs from the new one is cancelled. Example:
				// lastId 5 and a new id 7 cancels notification 5 and stores 7, while a repeat of
				// id 5 cancels nothing. The new id is stored even when nothing is cancelled.
				if(lastId > 0 && notifactionId > 0 && notifactionId != lastId){
					NotificationManager mNotificationManager = (NotificationManager)
							context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(lastId);
				}
				PreferenceUtil.putInt(context, "lastId", notifactionId);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.e(logTag, "[MyReceiver] 用户点击打开了通知");
			
			//==打开自定义的Activity
			handleNotificationOpened(context, bundle);
			
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.e(logTag, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			
		} else {
			Log.d(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	//=======================================
	//==推送处理
	private void handleNotificationOpened(Context context, Bundle bundle) {
		
		if(bundle == null) {
			UrlConfig.logMessage("==推送消息=bundle==null=");
			return;
		}
		
		String title = "";
		String extra = "";
		Set<String> keys = bundle.keySet();
		// Scans every extra key. A key that is absent leaves title or extra as an empty string.
		for (String key : keys) {
			if(key.equals("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")){
				title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			}else if(key.equals("cn.jpush.android.ALERT_TYPE")) {
				
			}else if (key.equals("cn.jpush.android.EXTRA")) {
				extra = bundle.getString("cn.jpush.android.EXTRA");
			}
		}
		
		UrlConfig.logMessage("==推送消息=extra=="+extra);
		if (TextUtils.isEmpty(extra)) {
			openWelcomeActivity(context,bundle);
			
		}else{
			
			try {
				JSONObject json = new JSONObject(extra);
				String skipType = json.optString("skip");
				
				if (!TextUtils.isEmpty(skipType)){
					
					if("ui_news".equals(skipType)) {
						
						Intent newIntent = new Intent(context, MyWebview.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						newIntent.putExtra("index", 1);
						newIntent.putExtra("title", title);
						context.startActivity(newIntent);
						
					} else {
						openWelcomeActivity(context,bundle);
						
					}
					
				}else{
					openWelcomeActivity(context,bundle);
					
				}
				
				// This is read after the screen is chosen and does not depend on skip. So
				// {"skip":"ui_news","redDot":1} both opens the news page and sets the red dot,
				// while a redDot of 0 or a missing key does nothing.
				int dotTab = json.optInt("redDot",0);
				if(dotTab > 0){
					TabActivity.sendRedChange(true);
				}
				
			} catch (JSONException e) {
				// Invalid JSON is only logged, and no screen is opened in that case.
				UrlConfig.logMessage("Get message extra JSON error!");
			}
			
		}
		
	}
	
	/**
	 * Forwards every extra of the notification to WelcomeActivity. FLAG_ACTIVITY_NEW_TASK is
	 * needed because a receiver's context is not an activity. CLEAR_TOP removes the activities
	 * above an existing WelcomeActivity in that task.
	 */
	private void openWelcomeActivity(Context context,Bundle bundle){
		Intent intent = new Intent(context,WelcomeActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}
