/*
 * Runs a profile screen in which seven rows share one click listener that switches on the view id
 * to open pages, open system settings, clear preferences or check for an update. The update check
 * shows the loading view, posts a fixed version to the update endpoint and passes the raw reply,
 * or null on failure, to showUpdateResult. That method moves to the UI thread, restores the
 * content and chooses between a failure toast and showUpdateDialog, which offers an upgrade for a
 * non-zero code.
 */
package com.solviria.myapp.fragmet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviria.myapp.R;
import com.solviria.myapp.activity.About;
import com.solviria.myapp.activity.Feedback;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.ServiceSet;
import com.solviria.myapp.bean.UpdateBean;
import com.solviria.myapp.view.CommomDialog;
import com.solviria.myapp.view.LoadingView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.SystemSettingHelper;
import unnamed.PreferenceUtil;
import unnamed.UrlConfig;

public class SettingFragment extends Fragment {
    private TextView titleView;
    /**
     * Holds the hosting activity captured in onCreateView, which the shared listener uses for
     * intents and toasts.
     */
    private Context appContext;
    private RelativeLayout searchLayout;
    private RelativeLayout serviceSetLayout;
    private RelativeLayout sysSettingLayout;
    private RelativeLayout clearLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout aboutLayout;
    private LoadingView loadingView;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity();
        rootView = inflater.inflate(R.layout.activity_more, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("个人中心");
        searchLayout = view.findViewById(R.id.search);
        serviceSetLayout = view.findViewById(R.id.rl_service_set);
        sysSettingLayout = view.findViewById(R.id.rl_sys_setting);
        clearLayout = view.findViewById(R.id.rl_clear);
        feedbackLayout = view.findViewById(R.id.rl_feedback);
        updateLayout = view.findViewById(R.id.rl_update);
        aboutLayout = view.findViewById(R.id.rl_about);
        loadingView = view.findViewById(R.id.loading_view);

        searchLayout.setOnClickListener(clickListener);
        serviceSetLayout.setOnClickListener(clickListener);
        sysSettingLayout.setOnClickListener(clickListener);
        clearLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        updateLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An id that matches no case does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search:
                    Intent orderQuery = new Intent(appContext, MyWebview.class);
                    orderQuery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes index 2 to MyWebview, as the contact dialog in SearchFragment passes
                    // 3.
                    orderQuery.putExtra("index",2);
                    startActivity(orderQuery);
                    break;
                case R.id.rl_service_set:
                    Intent service = new Intent(appContext, ServiceSet.class);
                    service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(service);
                    break;
                case R.id.rl_sys_setting:
                    new SystemSettingHelper(appContext).open();
                    break;
                case R.id.rl_clear:
                    PreferenceUtil.clear(appContext);
                    // The toast appears right after the call, and nothing checks the outcome of
                    // clear.
                    UrlConfig.showToast(appContext, "清除成功");
                    break;
                case R.id.rl_feedback:
                    Intent feedback = new Intent(appContext, Feedback.class);
                    feedback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(feedback);
                    break;
                case R.id.rl_update:
                    // The loading state is shown before the request; showUpdateResult hides it on
                    // both success and failure, as long as the activity is still attached.
                    if (loadingView != null) {
                        loadingView.showLoading();
                    }
                    checkUpdate();
                    break;
                case R.id.rl_about:
                    Intent about = new Intent(appContext, About.class);
                    about.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(about);
                    break;
            }
        }
    };

    private void checkUpdate() {
        UpdateBean bean = new UpdateBean();
        bean.version = "3.0.1";
        // The reply is expected to be JSON carrying "code" and "message".
        HttpHelper.post("http://api.voiceapp.example:8080/appapi/update.php", "version=3.0.1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Null marks failure, so it shares the failure toast path with an empty reply.
                showUpdateResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, and showUpdateResult handles the switch
                // to the UI thread.
                final String result = response.body().string();
                UrlConfig.logMessage(result);
                showUpdateResult(result);
            }
        });
    }

    private void showUpdateResult(final String result) {
        // The reply may arrive after the user has left: then nothing is shown.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingView!=null)
                {
                    loadingView.showContent();
                }
                // An empty or null reply, or JSON without "code", shows the failure toast;
                // otherwise a dialog is shown, with the default text when "message" is empty. For
                // example, {"code":0} gives the acknowledgement dialog with the default text.
                if (!TextUtils.isEmpty(result)) {
                    int code = 1;
                    String message = "当前是最新版本号。";
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("code")) {
                            // optInt yields 0 for a non-numeric code, which leads to the
                            // acknowledgement dialog.
                            code = obj.optInt("code");
                            message = obj.optString("message");
                            if (TextUtils.isEmpty(message)) {
                                message = "当前是最新版本号。";
                            }
                            showUpdateDialog(code, message);
                        } else {
                            UrlConfig.showToast(getActivity(), "检测失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UrlConfig.showToast(getActivity(), "检测失败");
                    }
                } else {
                    UrlConfig.showToast(getActivity(), "检测失败");
                }
            }
        });
    }

    private void showUpdateDialog(int code, String message) {
        // A non-zero code offers an upgrade that runs UrlConfig.startUpgrade on confirm; zero
        // shows a single dismiss button.
        if (code != 0) {
            new CommomDialog(getActivity(), R.style.dialog, message, new CommomDialog.DialogListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        UrlConfig.startUpgrade(getActivity());
                    }
                }
            }).setTitle("提示").setNegativeButton("取消").setPositiveButton("马上升级").show();
        } else {
            new CommomDialog(getActivity(), R.style.dialog, message, new CommomDialog.DialogListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                }
            }).setTitle("提示").setNegativeButton("确定").show();
        }
    }
}
