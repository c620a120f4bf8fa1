/*
 * Shows a list of RecommendBean items, one row per item with its product as the title. Tapping a
 * row opens the web view activity with the item's link and the bean itself. RecyclerView's create
 * and bind callbacks delegate to createItemViewHolder and bindItemView. The list is kept by
 * reference, so its changes appear once the caller notifies the adapter.
 */
package com.solviria.myapp.fragmet;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviria.myapp.R;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.bean.RecommendBean;

import java.util.List;

public class SearchResultRecyclerviewAdapter extends RecyclerView.Adapter<SearchResultRecyclerviewAdapter.ViewHolder> {
    private Context context;
    private List<RecommendBean> items;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        bindItemView(viewHolder, i);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public SearchResultRecyclerviewAdapter(Context c, List<RecommendBean> data) {
        super();
        context = c;
        items = data;
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_searchresult, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItemView(@NonNull ViewHolder holder, final int position) {
        // The listener is set again on every bind, so a recycled row opens the bean it currently
        // shows.
        final RecommendBean bean = items.get(position);
        holder.titleView.setText(bean.product);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with an empty link ignore taps. NEW_TASK lets the start work with whatever
                // kind of Context was passed to the constructor.
                if (context != null && !TextUtils.isEmpty(bean.link)) {
                    Intent intent = new Intent(context, MyWebview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", bean.link);
                    intent.putExtra("bean", bean);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
