/*
 * Fills a list view with one row per FeedNotification. Each row shows the title, a thumbnail
 * chosen by type and a date line built from the notification's stamps. The adapter reads directly
 * from the list reference it was given and keeps no copy, so changes to that list appear only
 * after the owning view is told to refresh. Rows are inflated once and then recycled, and a
 * ViewHolder kept in each row's tag caches the three child views so lookups are not repeated.
 */
package com.raltefen.fifili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltefen.fifili.HelperFunctions;
import com.raltefen.fifili.R;
import com.raltefen.fifili.model.FeedNotification;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<FeedNotification> listData;
    private Context mContext;

    public NotificationListAdapter(Context aContext, ArrayList<FeedNotification> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        mContext = aContext;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they stay meaningful only while the list's order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse. A new row is inflated, and its
        // child views are looked up once and stored in the holder tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.headlineView = convertView.findViewById(R.id.title);
            holder.reportedDateView = convertView.findViewById(R.id.date);
            holder.imageView = convertView.findViewById(R.id.thumbImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeedNotification newsItem = listData.get(position);

        holder.headlineView.setText(newsItem.getTitle());
        // Date
        if (newsItem.getType().equalsIgnoreCase("1")) {
            // Type "1", matched ignoring case, shows a date range: the from and to stamps are each
            // converted and joined as "X to Y".
            holder.imageView.setImageResource(R.drawable.img_roads);
            String date = HelperFunctions.stamptodate(newsItem.getFromDate()) + " to " + HelperFunctions.stamptodate(newsItem.getToDate());
            holder.reportedDateView.setText(date);

        } else if (newsItem.getType().equalsIgnoreCase("2")) {
            // Types "2", "APP" and "LBTH" all use the general image and show only the converted
            // issued date.
            holder.imageView.setImageResource(R.drawable.img_general);
            holder.reportedDateView.setText(HelperFunctions.stamptodate(newsItem.getIssuedDate()));
        } else if (newsItem.getType().equalsIgnoreCase("APP")) {
            holder.imageView.setImageResource(R.drawable.img_general);
            holder.reportedDateView.setText(HelperFunctions.stamptodate(newsItem.getIssuedDate()));
        } else if (newsItem.getType().equalsIgnoreCase("LBTH")) {
            holder.imageView.setImageResource(R.drawable.img_general);
            holder.reportedDateView.setText(HelperFunctions.stamptodate(newsItem.getIssuedDate()));
        }

        return convertView;
    }

    /**
     * Holds a row's child views so that a recycled row can be rebound without calling findViewById
     * again.
     */
    static class ViewHolder {
        TextView headlineView;
        TextView reportedDateView;
        ImageView imageView;
    }
}
