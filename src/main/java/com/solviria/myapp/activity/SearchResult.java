/*
 * Search result list. It receives the full data set as a JSON array string in the "result" extra
 * and the search word in "voice_result". It keeps the beans whose product contains that word and
 * shows them in a vertical RecyclerView through SearchResultRecyclerviewAdapter. The header's back
 * button and the back key both close the screen.
 */
package com.solviria.myapp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;
import com.solviria.myapp.bean.RecommendBean;
import com.solviria.myapp.fragmet.SearchResultRecyclerviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseActivity {

	private TextView titleView;
	private RecyclerView recyclerView;
	private Button backButton;
	private SearchResultRecyclerviewAdapter adapter;
	/**
	 * Filled once by loadResults and handed to the adapter.
	 */
	private List<RecommendBean> results = new ArrayList<RecommendBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchresult);
		initViews();
	}
	
	private void initViews(){
		
		titleView = (TextView) this.findViewById(R.id.title);
		recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview);
		
		titleView.setText("搜索结果");
		backButton = (Button) this.findViewById(R.id.btn_left);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SearchResult.this.finish();
			}
		});
		
		//==查询结果
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		String allResult = getIntent().getStringExtra("result");
		String keyWord = getIntent().getStringExtra("voice_result");
		loadResults(keyWord,allResult);
		
	}
	
	private void loadResults(String keyWord,String allResult){
		
		// An empty result extra, or JSON that parses to no items, returns before any adapter is
		// attached, so the list stays blank.
		if (TextUtils.isEmpty(allResult)) {
			return;
		}
		
		// The TypeToken keeps the element type, so Gson builds RecommendBean objects instead of
		// generic maps.
		List<RecommendBean> all_list = new Gson().fromJson(allResult, new TypeToken<List<RecommendBean>>() {}.getType());
		if (all_list == null || all_list.size() <= 0) {
			return;
		}
		
		for(int i=0; i<all_list.size(); i++){
			RecommendBean bean = all_list.get(i);
			// Case-sensitive substring match on product; beans that are null or have an empty
			// product are skipped. Example: products "red tea", "Green Tea" and "coffee" with the
			// word "tea" keep only "red tea".
			if(bean !=null && !TextUtils.isEmpty(bean.product) && 
					bean.product.contains(keyWord)){
				
				results.add(bean);
			}
		}
		
		// The adapter is set even when nothing matched, which gives an empty list.
		adapter = new SearchResultRecyclerviewAdapter(this,results);
		recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		recyclerView.setAdapter(adapter);
		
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
