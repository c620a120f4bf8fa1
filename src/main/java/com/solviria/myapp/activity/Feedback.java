/*
 * Feedback form that posts the trimmed content and contact text to a fixed endpoint. Submissions
 * are rate-limited by a "LastUpload" timestamp in preferences. That timestamp is written only
 * after the server answers with code 0, so a failed or rejected post does not start the
 * three-minute wait. Messages from the network callbacks go through showToast, which posts them to
 * the UI thread.
 */
package com.solviria.myapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.PreferenceUtil;
import unnamed.UrlConfig;

public class Feedback extends BaseActivity {

	private TextView titleView;
	private EditText contactEdit,contentEdit;
	private Button backButton, uploadButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feed);
		initViews();
	}
	
	private void initViews(){
		titleView = (TextView)this.findViewById(R.id.title);
		contactEdit = (EditText)this.findViewById(R.id.edit1);
		contentEdit = (EditText)this.findViewById(R.id.edit2);
		uploadButton = (Button)this.findViewById(R.id.upload);
		
		titleView.setText("用户反馈");
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Feedback.this.finish();
			}
		});
		
		uploadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				String content = contentEdit.getText().toString().trim();
				// Content is required. The contact may be empty and is then sent as an empty
				// value.
				if(TextUtils.isEmpty(content)){
					UrlConfig.showToast(Feedback.this, "反馈内容不能为空");
					return;
				}
				
				String contact = contactEdit.getText().toString().trim();
				submitFeedback(contact,content);
				
			}});
		
	}
	
	private void submitFeedback(final String contact,final String content){
		
		long time = System.currentTimeMillis();
		long lastUpload = PreferenceUtil.getLong(this, "LastUpload");
		
		long gap = time - lastUpload;
		// The cooldown is 3 * 60 * 1000 = 180000 ms. Example: a last success at 1000000 ms and a
		// tap at 1120000 ms gives a gap of 120000 ms, so the submit is refused.
		if(gap < 3 * 60 * 1000){
			UrlConfig.showToast(this, "操作太频繁，请稍候再提交");
			return;
		}
		
		String url = "http://api.example:8080/appapi/feedback.php";
		// Sent as content=...&contact=..., each value form-encoded, with empty values sent as empty strings.
		String para;
		try {
			para = "content="+URLEncoder.encode(TextUtils.isEmpty(content)?"":content, "UTF-8")+"&contact="+URLEncoder.encode(TextUtils.isEmpty(contact)?"":contact, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns a checked exception into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
		HttpHelper.post(url, para, new Callback() {
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				showToast("操作失败");
			}
			
			@Override
			public void onResponse(Call arg0, final Response response) throws IOException {
				
				// Reads the whole body as one string. An empty body ends the callback without any
				// message.
				String resultStr = response.body().string();
				UrlConfig.logMessage(resultStr);
				
				if(TextUtils.isEmpty(resultStr)){
					return;
				}
				
				try {
					JSONObject data = new JSONObject(resultStr);
					// Success needs a "code" field equal to 0. Any other code, a missing field or
					// invalid JSON shows nothing and leaves the cooldown untouched.
					if (data.has("code")){
						int code = data.optInt("code");
						if(code == 0){
							showToast("反馈成功");
							
							PreferenceUtil.putLong(Feedback.this, "LastUpload", System.currentTimeMillis());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Ignores empty messages and posts the rest to the UI thread, so the HTTP callbacks can call
	 * it from any thread.
	 */
	private void showToast(final String message){
		if(!TextUtils.isEmpty(message)){
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					UrlConfig.showToast(Feedback.this, message);
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
