/*
 * Tab that shows a vertical list of recommended articles fetched from the server. setupViews
 * prepares the RecyclerView and sends the POST request. A response's "list" member goes to
 * showRecommendList; on failure, the last cached JSON in preferences under "LastRecommend" goes
 * there instead. showRecommendList runs on the UI thread and parses the JSON with Gson into the
 * static recommendList. For a non-empty list it caches the raw JSON and installs a new adapter.
 */
package com.solviria.myapp.fragmet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solviria.myapp.R;
import com.solviria.myapp.bean.RecommendBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.PreferenceUtil;

public class RecommendFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerviewAdapter adapter;
    private TextView titleView;

    /**
     * Static, so it outlives any single fragment instance; it is replaced whole by each parse
     * rather than appended to.
     */
    public static List<RecommendBean> recommendList = new ArrayList<RecommendBean>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_recommend, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView){
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("图文推荐");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The request is sent on every view creation, so a recreated view fetches the list again.
        requestRecommendList();
    }



    @Override
    public void onResume() {
        super.onResume();


    }

    private void requestRecommendList(){

        String url = "http://api.shop.example:8080/appapi/recommendcontent.php";

        // Both callbacks run off the UI thread; every path that shows data goes through
        // showRecommendList, which switches to the UI thread.
        HttpHelper.post(url, "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Fall back to the last cached list when the request fails, unless the user has left
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                String localData = PreferenceUtil.getString(activity, "LastRecommend");
                showRecommendList(localData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // An empty body does nothing, and a body without a "list" member also leaves the
                // screen as it was.
                String data = response.body().string();

                if(!TextUtils.isEmpty(data)){

                    try {
                        JSONObject json = new JSONObject(data);
                        if(json.has("list")){
                            String list = json.optString("list");

                            showRecommendList(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is routed into the same cache fallback as a network
                        // failure.
                        onFailure(call, new IOException(e));
                    }
                }
            }
        });
    }



    /**
     * A null or empty json string, e.g. before anything was ever cached, or a parsed empty array,
     * leaves the screen unchanged and writes nothing to the cache.
     */
    private void showRecommendList(final String json){

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

               if(!TextUtils.isEmpty(json)){

                   Type listType = new TypeToken<List<RecommendBean>>(){}.getType();
                   Gson gson = new Gson();
                   recommendList = gson.fromJson(json, listType);

                   if(recommendList != null && recommendList.size() > 0){

                       // Only JSON that parsed to at least one item is cached, so the fallback
                       // holds the last list that had items.
                       PreferenceUtil.putString(activity, "LastRecommend", json);
                       adapter = new RecyclerviewAdapter(activity, recommendList);
                       // The RecyclerView is set to fill its parent each time a new adapter is
                       // installed.
                       recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                       recyclerView.setAdapter(adapter);

                   }
               }
            }
        });
    }


}
