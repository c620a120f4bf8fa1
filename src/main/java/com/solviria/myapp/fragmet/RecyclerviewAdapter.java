/*
 * Binds RecommendBean items to rows of R.layout.item_recommend: title, date string, and an image
 * that Glide loads from the bean's image URL. Each row stores its bean as a view tag under
 * R.id.title. A tap reads the bean back and opens MyWebview with its link as "url" and the whole
 * bean as the Parcelable "bean" extra. The adapter holds the list reference itself, so the count
 * and binding follow whatever list was last passed in.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solviria.myapp.R;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.bean.RecommendBean;

import java.util.List;

public class RecyclerviewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecommendBean> items;

    public RecyclerviewAdapter(Context context, List<RecommendBean> items){

        this.context = context;
        this.items = items;

    }


    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setItems(List<RecommendBean> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType){
        View v = LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       bindItem((ViewHolder)holder, position);
    }

    public void bindItem(ViewHolder holder, int position){
        RecommendBean bean = items.get(position);
        holder.titleView.setText(bean.title);
        holder.timeView.setText(bean.datetime);
        Glide.with(context)
                .load(bean.image)
                .into(holder.imageView);

        // The tag is reset on every bind, so a recycled row opens the bean it shows now, not the
        // one it first held.
        holder.itemView.setTag(R.id.title, bean);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendBean bean = (RecommendBean) v.getTag(R.id.title);

                // A tap on a row whose bean has a null or empty link does nothing.
                if(bean != null && context != null && !TextUtils.isEmpty(bean.link)){

                    Intent intent = new Intent(context, MyWebview.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the stored context
                    // is not an Activity.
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
        return items.size();
    }


    /**
     * Holds the three child views, looked up once when each row is inflated, so binding does no
     * further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public ImageView imageView;
        public TextView timeView;


        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
