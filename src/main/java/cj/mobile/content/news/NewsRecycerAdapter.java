/*
 * Binds a list of NewsItem into RecyclerView rows, each showing either an article or a prebuilt ad
 * view. An article row gets a text-only, one-image or multi-image layout chosen by its image
 * count. Clicks and measured content widths go to the caller's NewsClickListener. Each holder has
 * two FrameLayouts, and only the one matching the item is visible after binding.
 */
package cj.mobile.content.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.ly.lyad.R;

import image.ImageLoader;

import java.util.List;

import news.NewsClickListener;
import news.NewsItem;

public class NewsRecycerAdapter extends RecyclerView.Adapter<NewsRecycerAdapter.NewsItemViewHolder> {
    public Context context;
    public List<NewsItem> newsList;
    public NewsClickListener clickListener;

    public NewsRecycerAdapter(Context context, List<NewsItem> newsData, NewsClickListener clickListener) {
        this.context = context;
        this.newsList = newsData;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public NewsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public NewsItemViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_news, parent, false);
        return new NewsItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsItemViewHolder holder, final int position) {
        // Holders are recycled, so both containers are emptied and hidden before either is filled
        // for this position.
        holder.adContainer.setVisibility(View.GONE);
        holder.adContainer.removeAllViews();
        holder.contentContainer.setVisibility(View.GONE);
        holder.contentContainer.removeAllViews();
        if (!newsList.get(position).isAd) {
            holder.contentContainer.setVisibility(View.VISIBLE);
            //根据类型显示界面
            View convertView;
            // Null or empty images selects the text layout, exactly one image selects the
            // one-image layout, and two or more select the multi-image layout.
            if (newsList.get(position).images == null || newsList.get(position).images.size() == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_item_news_content_text, null);
            } else if (newsList.get(position).images.size() == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_item_news_content_image_one, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_item_news_content_image_more, null);
            }
            holder.contentContainer.addView(convertView);
            // Reports the content width minus horizontal padding once, after the first layout
            // pass, then unregisters so later passes do not report again.
            holder.contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = holder.contentContainer.getWidth() - holder.contentContainer.getPaddingLeft() - holder.contentContainer.getPaddingRight();
                    clickListener.onWidthChanged(width);
                    holder.contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            TextView titleView = convertView.findViewById(R.id.tv_title);
            TextView authorView = convertView.findViewById(R.id.tv_author);
            TextView timeView = convertView.findViewById(R.id.tv_time);
            ImageView oneIv = convertView.findViewById(R.id.iv_one);
            ImageView twoIv = convertView.findViewById(R.id.iv_two);
            ImageView threeIv = convertView.findViewById(R.id.iv_three);
            titleView.setText(newsList.get(position).title);
            authorView.setText(newsList.get(position).author);
            timeView.setText(newsList.get(position).time);
            // Each image view is shown only when the list has that many entries; a list of 2 fills
            // iv_one and iv_two and leaves iv_three as inflated.
            if (newsList.get(position).images != null && newsList.get(position).images.size() > 0) {
                oneIv.setVisibility(View.VISIBLE);
                ImageLoader.load(context, oneIv, (String) newsList.get(position).images.get(0));
            }
            if (newsList.get(position).images != null && newsList.get(position).images.size() > 1) {
                twoIv.setVisibility(View.VISIBLE);
                ImageLoader.load(context, twoIv, (String) newsList.get(position).images.get(1));
            }
            if (newsList.get(position).images != null && newsList.get(position).images.size() > 2) {
                threeIv.setVisibility(View.VISIBLE);
                ImageLoader.load(context, threeIv, (String) newsList.get(position).images.get(2));
            }
        } else {
            // A View can have only one parent, so the ad view is detached from its previous
            // container before it is added here.
            if (newsList.get(position).adView.getParent() != null) {
                ((ViewGroup) newsList.get(position).adView.getParent()).removeAllViews();
            }
            holder.adContainer.setVisibility(View.VISIBLE);
            holder.adContainer.addView(newsList.get(position).adView);
        }
        // Uses the position captured at bind time. For ad rows the listener sits on a GONE
        // container, which receives no clicks.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNewsClick(newsList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // newsList must be non-null.
        return newsList.size();
    }


    public class NewsItemViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout contentContainer;
        public FrameLayout adContainer;


        public NewsItemViewHolder(View itemView) {
            super(itemView);
            // fl_news holds the article content and fl_ad holds the ad view.
            contentContainer = itemView.findViewById(R.id.fl_news);
            adContainer = itemView.findViewById(R.id.fl_ad);

        }
    }
}
