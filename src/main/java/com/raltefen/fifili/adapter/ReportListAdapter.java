/*
 * Fills a list view with one row per ReportNotification. Each row shows the street as its
 * headline, a thumbnail chosen by report type, and a two-line text with the reported date and
 * status. Rows are recycled through a ViewHolder stored in each view's tag, and data is read
 * directly from the list passed to the constructor. The type codes F, L, B and M choose the image,
 * and code L also fixes the status text.
 */
package com.raltefen.fifili.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltefen.fifili.HelperFunctions;
import com.raltefen.fifili.R;
import com.raltefen.fifili.model.ReportNotification;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<ReportNotification> listData;
    private Context mContext;

    public ReportListAdapter(Context context, ArrayList<ReportNotification> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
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
        // Row ids are equal to positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // When no recycled row is offered, a new one is inflated and its headline, date and
        // thumbnail views are cached in the holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.report_list_row_layout, null);
            holder = new ViewHolder();
            holder.headlineView = convertView.findViewById(R.id.title);
            holder.reportedDateView = convertView.findViewById(R.id.date);
            holder.thumbGraphic = convertView.findViewById(R.id.thumbGraphic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReportNotification newsItem = listData.get(position);

       // A street value of "Not Detected", compared ignoring case, is replaced with a fuller
       // headline; any other value is shown as given.
       if (newsItem.getStreet().equalsIgnoreCase("Not Detected")) {
            holder.headlineView.setText("Street Name Not Detected");
        } else {
            holder.headlineView.setText(newsItem.getStreet());
        }
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        // Each of the four type codes, compared ignoring case, selects its own drawable; a code
        // outside that set leaves the image view as it is.
        if (newsItem.getType().equalsIgnoreCase("F")) {
            holder.thumbGraphic.setImageResource(R.drawable.img_fixit);
        } else if (newsItem.getType().equalsIgnoreCase("L")) {
            holder.thumbGraphic.setImageResource(R.drawable.img_loveit);
        } else if (newsItem.getType().equalsIgnoreCase("B")) {
            holder.thumbGraphic.setImageResource(R.drawable.img_missedcollection);
        } else if (newsItem.getType().equalsIgnoreCase("M")) {
            holder.thumbGraphic.setImageResource(R.drawable.img_waste);
        }

        String date = HelperFunctions.stamptodate(newsItem.getStamp());
        String status = "";

        // Type L always reads LOVED! whatever its status; for other types a status of "0" reads
        // CLOSED and any other value reads ACTIVE.
        if (newsItem.getType().equalsIgnoreCase("L")) {
            status = "LOVED!";
        } else {
            if (newsItem.getStatus().equalsIgnoreCase("0")) {
                status = "CLOSED";
            } else {
                status = "ACTIVE";
            }
        }

        // For example, a type F report whose stamp converts to D and whose status is "3" shows
        // "Reported: D" on the first line and "Status: ACTIVE" on the second.
        holder.reportedDateView.setText("Reported: " + date + "\n" + "Status: " + status);

        return convertView;
    }

    static class ViewHolder {
        TextView headlineView;
        TextView reportedDateView;
        ImageView thumbGraphic;
    }
}
