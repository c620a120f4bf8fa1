/*
 * Runs a voice-question screen. Tapping the search button starts speech recognition through the
 * event manager, and this fragment receives the recognizer's events in onEvent. A final result
 * stops listening and posts a search request whose callbacks carry the recognized text as the
 * query. The reply's "list" field, or on network failure the list cached under "LastSearch", is
 * passed with that query to the result activity. The listening flag and timeoutTimer are shared by
 * the button, the 12-second timeout task, visibility changes and teardown, and every stop path
 * clears both. The speech engine is created only after all listed permissions are granted, and a
 * second button opens a contact chooser.
 */
package com.solviria.myapp.fragmet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.solviria.myapp.MyReceiver;
import com.solviria.myapp.R;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.SearchResult;
import com.solviria.myapp.view.CommomDialog;
import com.solviria.myapp.view.VoiceLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.AsrChecker;
import unnamed.PreferenceUtil;
import unnamed.UrlConfig;

/**
 * Registers itself as the recognizer's EventListener, so all recognition output arrives in
 * onEvent.
 */
public class SearchFragment extends Fragment implements EventListener {
    private ImageView searchButton;
    private TextView searchText;
    private VoiceLine voiceLine;
    private TextView titleView;
    private TextView rightButton;
    /**
     * Non-null only while a session's timeout is pending; each stop path cancels it and sets it to
     * null, so the next session schedules a fresh Timer.
     */
    private Timer timeoutTimer;
    /**
     * True from the tap that starts recognition until stopListening, pauseVoice or
     * resetListeningState clears it; it decides whether the next tap starts or stops a session.
     */
    private boolean listening = false;
    /**
     * Stays null if permissions were missing or creation failed; every send is guarded, so taps
     * then only toggle the on-screen hint.
     */
    private EventManager eventManager;
    private MyReceiver receiver = null;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_search, container, false);
        // When permissions are missing, checkPermissions requests them and returns false, and the
        // engine is set up later in onRequestPermissionsResult.
        if (checkPermissions()) {
            initSpeechSdk();
            onPermissionsReady();
        }
        initViews(rootView);
        searchRemote("");
        return rootView;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("智能客服");

        rightButton = (TextView) rootView.findViewById(R.id.btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("人工");

        voiceLine = (VoiceLine) rootView.findViewById(R.id.voiceLine);
        searchButton = (ImageView) rootView.findViewById(R.id.btn_search);
        searchText = (TextView) rootView.findViewById(R.id.txt_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while listening ends the session; otherwise a new session starts
                // and the timeout is armed.
                if (listening) {
                    stopRecognition();
                    stopListening();
                } else {
                    listening = true;
                    voiceLine.setVisibility(View.VISIBLE);
                    searchText.setText("再点一下 结束问题");
                    startRecognition();
                    scheduleTimeout();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactDialog();
            }
        });
    }

    /**
     * The null checks let this run when setUserVisibleHint fires before initViews has assigned the
     * views.
     */
    private void resetHint() {
        if (voiceLine != null) {
            voiceLine.setVisibility(View.INVISIBLE);
        }
        if (searchText != null) {
            searchText.setText("点我 说出你的问题");
        }
    }

    private void stopListening() {
        // This is reached from the Timer thread and from onEvent, so the hint reset is posted to
        // the UI thread, while the flag and the timer are cleared at once on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetHint();
            }
        });
        listening = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * If 12000 ms pass with no final result, the task runs on the Timer's own thread, cancels
     * recognition and resets state; stopListening then cancels this same timer.
     */
    private void scheduleTimeout() {
        timeoutTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                cancelRecognition();
                stopListening();
            }
        };
        timeoutTimer.schedule(task, 12000);
    }

    private void startRecognition() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // The saved "voiceIndex" picks the language parameter: 1, 2 and 3 each map to their own
        // code, and any other value takes the default branch.
        switch (PreferenceUtil.getInt(getActivity(), "voiceIndex")) {
            case 2:
                params.put("language", 1837);
                break;
            case 1:
                params.put("language", 1637);
                break;
            case 3:
                params.put("language", 1737);
                break;
            default:
                params.put("language", 1536);
                break;
        }
        params.put("accept-audio-volume", false);

        // The checker is handed the same params before the start; its handler only logs the
        // checker's message when a message with what 100 arrives.
        AsrChecker checker = new AsrChecker(getActivity(), new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what == 100)
                {
                    AsrChecker result = (AsrChecker)msg.obj;
                    synchronized (result){
                        UrlConfig.logMessage("message="+result.getMessage());
                    }
                }
            };
        }, false);
        checker.check(params);
        // The params map becomes the JSON start payload, and LinkedHashMap keeps the keys in
        // insertion order in that string.
        String json = new JSONObject(params).toString();
        if (eventManager != null)
            eventManager.send("asr.start", json, null, 0, 0);
    }

    /**
     * If creation throws, the exception is logged and eventManager keeps its previous value, null
     * on first use.
     */
    private void initSpeechSdk() {
        try {
            // 初始化EventManager对象
            eventManager = EventManagerFactory.create(getActivity(), "asr");
            // 注册自己的输出事件类。
            if (eventManager != null)
                eventManager.registerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecognition() {
        try {
            if (eventManager != null)
                eventManager.send("asr.stop", null, null, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every listed permission not yet granted and requests them in one batch under code
     * 123, returning true only when none are missing. For example, if only RECORD_AUDIO is
     * missing, a one-element array is requested and false is returned.
     */
    private boolean checkPermissions() {
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(getActivity(), perm)) {
                toApplyList.add(perm);
            }
        }
        if (!toApplyList.isEmpty()) {
            String[] tmpList = new String[toApplyList.size()];
            requestPermissions(toApplyList.toArray(tmpList), 123);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The check is repeated instead of reading grantResults, so the engine starts only when
        // every permission is now granted; a partial grant triggers another request.
        if (requestCode == 123 && checkPermissions()) {
            initSpeechSdk();
            onPermissionsReady();
        }
    }

    private void onPermissionsReady() {
    }

    public void resetListeningState() {
        listening = false;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Performs the same clean-up as stopListening, but it cancels rather than stops the recognizer
     * and resets the hint directly on the calling thread.
     */
    public void pauseVoice() {
        cancelRecognition();
        resetHint();
        listening = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Becoming visible only clears the flag; being hidden cancels any running session and its
     * timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)//相当于Fragment的onResume
        {
            resetListeningState();
        }else {
            pauseVoice();
        }
    }

    /**
     * Exceptions are logged rather than thrown, so callers on the timer thread or in onDestroy
     * keep going.
     */
    private void cancelRecognition() {
        try {
            if (eventManager != null) {
                eventManager.send("asr.cancel", "{}", null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending timeout keeps its task from reaching the recognizer after
        // teardown.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        try {
            if (eventManager != null) {
                // The session is cancelled before unregistering, so later output has no listener
                // in this fragment.
                cancelRecognition();
                eventManager.unregisterListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every recognizer event. The text stays empty unless params parse as JSON with
     * result_type "final_result", in which case best_result is taken. Partial results and events
     * without params are only logged. For example, params
     * {"result_type":"final_result","best_result":"abc"} give text "abc", which stops the
     * recognizer, resets state and searches for "abc".
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        //语音识别结果
        String text = "";
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(params);
                String type = obj.optString("result_type");
                if (!TextUtils.isEmpty(type) && "final_result".equals(type)) {
                    text = obj.optString("best_result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UrlConfig.logMessage("语音识别结果："+text);
        if (!TextUtils.isEmpty(text)) {
            stopRecognition();
            stopListening();
            searchRemote(text);
        }
    }

    private void searchRemote(final String query) {
        // The body is empty; the query travels only through the callbacks to the result page, and
        // both callbacks run off the UI thread.
        HttpHelper.post("http://api.voiceapp.example:8080/appapi/voicesearch.php", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After the user has left, the result page does not open.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // On failure, the list stored by the last successful openResultPage is reused, so
                // the result page can still open with the new query.
                String cache = PreferenceUtil.getString(activity, "LastSearch");
                openResultPage(query, cache);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handleSearchResponse(query, result);
            }
        });
    }

    /**
     * Only a JSON object that has a "list" key opens the results; an empty body, a missing key or
     * malformed JSON is dropped after logging.
     */
    private void handleSearchResponse(String query, String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("list")) {
                    String list = obj.optString("list");
                    openResultPage(query, list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page opens only with a live activity and a non-empty list and query. The list is stored
     * as "LastSearch" first, so a later failed request can fall back to it.
     */
    private void openResultPage(String query, String list) {
        Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(list) && !TextUtils.isEmpty(query)) {
            PreferenceUtil.putString(activity, "LastSearch", list);
            Intent intent = new Intent(activity, SearchResult.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("result", list);
            intent.putExtra("voice_result", query);
            activity.startActivity(intent);
        }
    }

    private void showContactDialog() {
        // The titles' order matches the which indexes below: 0 dials, 1 and 2 show a copy dialog,
        // and 3 opens the web page with index 3.
        final String titles[] = new String[]{"客服电话", "客服微信", "QQ在线咨询", "在线客服"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择");
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    callPhone("13800000000");
                } else if (which == 1) {
                    showCopyDialog("微信号：13900000001，请加好友咨询");
                } else if (which == 2) {
                    showCopyDialog("客服QQ：100000001，请加好友咨询");
                } else if (which == 3) {
                    Intent intent = new Intent(getActivity(), MyWebview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index",3);
                    getActivity().startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Confirming extracts a number from the shown text and copies it, and the toast reports
     * whether anything was extracted; cancelling only dismisses the dialog.
     */
    private void showCopyDialog(final String text) {
        new CommomDialog(getActivity(), R.style.dialog, text, new CommomDialog.DialogListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                UrlConfig.logMessage("=====str=====" + text);
                dialog.dismiss();
                if (confirm) {
                    String result = UrlConfig.extractNumber(text);
                    if (!TextUtils.isEmpty(result)) {
                        UrlConfig.showToast(getActivity(), "复制成功");
                        UrlConfig.copyToClipboard(getActivity(), result);
                    } else {
                        UrlConfig.showToast(getActivity(), "复制失败");
                    }
                }
            }
        }).setTitle("提示").setNegativeButton("取消").setPositiveButton("复制号码").show();
    }

    public void callPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }
}
