/*
 * Drives the horizontal tab bar: one row per entry in typeNames, with the row at selectedIndex
 * drawn in the selected color and fake bold. A row click reports its position to a
 * NewsTypeListener. setSelectedIndex redraws all rows through a Handler message instead of
 * directly.
 */
package cj.mobile.content.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.ly.lyad.R;

import java.util.List;

import news.NewsTypeListener;

public class NewsTypeAdapter extends RecyclerView.Adapter<NewsTypeAdapter.NewsTypeViewHolder> {

    public Context context;
    public List typeNames;
    /**
     * Defaults to 0, the first tab.
     */
    public int selectedIndex;
    public NewsTypeListener typeClickListener;

    public NewsTypeAdapter(Context context, List typeNames, NewsTypeListener typeClickListener) {
        this.context = context;
        this.typeNames = typeNames;
        this.typeClickListener = typeClickListener;
    }

    @NonNull
    @Override
    public NewsTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder();
    }

    public NewsTypeViewHolder createViewHolder() {
        // Inflated with a null parent, so the item root's own layout params from XML are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.ly_news_type_item, null);
        return new NewsTypeViewHolder(itemView);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refresh();
    }

    @Override
    public void onBindViewHolder(@NonNull NewsTypeViewHolder holder, final int position) {
        holder.titleView.setText((String) typeNames.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the bound position; in CJNewsActivity the listener passes it to
                // setSelectedIndex to move the highlight.
                typeClickListener.onItemClick(position);
            }
        });
        // Both branches set the color and bold flag so a recycled row never keeps another row's
        // style.
        if (position == selectedIndex) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.cj_content_text_select));
            holder.titleView.getPaint().setFakeBoldText(true);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.cj_content_text_unselect));
            holder.titleView.getPaint().setFakeBoldText(false);
        }
    }

    public void refresh() {
        // notifyDataSetChanged runs when the message is handled, not during this call.
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the adapter.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        // A null list shows no tabs.
        return typeNames == null ? 0 : typeNames.size();
    }


    public class NewsTypeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public NewsTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }
}
