/*
 * Fills a list view with one row per ServiceItem, showing the service name, the last and next
 * collection dates as HTML-styled text, and two buttons. For each row it parses the
 * last-collection date and works out the whole hours elapsed since then. The missed button is
 * enabled only when that count is between 15 and 48 hours inclusive. Rows are recycled through a
 * ViewHolder in the view tag, so the button's enabled state is set on every bind rather than
 * carried over from a previous row.
 */
package com.raltefen.fifili.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raltefen.fifili.R;
import com.raltefen.fifili.model.ServiceItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ServiceListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<ServiceItem> listData;
    private Context mContext;

    public ServiceListAdapter(Context context, ArrayList<ServiceItem> listData) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.service_list_row_layout, null);
            holder = new ViewHolder();
            holder.serviceView = convertView.findViewById(R.id.title);
            holder.lastView = convertView.findViewById(R.id.last);
            holder.nextView = convertView.findViewById(R.id.next);
            holder.missed = convertView.findViewById(R.id.btn_missed);
            holder.remind = convertView.findViewById(R.id.btn_remind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceItem serviceItem = listData.get(position);

        // A null service name falls back to a fixed label.
        if (serviceItem.getService() != null) {
            holder.serviceView.setText(serviceItem.getService());
        } else {
            holder.serviceView.setText("Unknown Service");
        }

        String lastDate = serviceItem.getLast();
        // fromHtml renders the label in bold with a line break before the date. A null date is
        // joined in as the text null.
        holder.lastView.setText(Html.fromHtml("<b>" + "Last Collection:" + "</b>" + "<br>" + lastDate));

        String nextDate = serviceItem.getNext();
        holder.nextView.setText(Html.fromHtml("<b>" + "Next Collection Due:" + "</b>" + "<br>" + nextDate));

        String last = serviceItem.getLast();

        // Total hours elapsed since the last collection
        Date dateCompareOne;
        dateCompareOne = new Date();
        Date dateCompareTwo = new Date();
        long diffSeconds = 0;
        long diffMinutes = 0;
        long diffHours = 0;
        long diffDays = 0;
        try {
            // The dates arrive with English day and month names, whatever the device's locale.
            SimpleDateFormat format1 = new SimpleDateFormat(
                    "EEEE, MMMM d, yyyy", Locale.ENGLISH);
            // Removes ordinal suffixes that follow a digit, so "21st" becomes "21" and fits the d
            // field of the pattern. Letters in day and month names are not preceded by a digit and
            // are left alone.
            String dm = last.replaceAll("(?<=\\d)(st|nd|rd|th)", "");

            // The pattern has no time part, so the parsed Date is midnight of that day in the
            // default time zone, and elapsed hours are counted from that point.
            dateCompareTwo = format1.parse(dm);

            /*
             * in milliseconds
			 */
            long diff = dateCompareOne.getTime() - dateCompareTwo.getTime();

            // Each division truncates. For example, 172,799,999 ms gives 172,799 s, then 2,879
            // min, then 47 hours.
            diffSeconds = diff / 1000;
            diffMinutes = diffSeconds / 60;
            diffHours = diffMinutes / 60;
            diffDays = diffHours / 24;

            Log.d(mContext.getResources().getString(R.string.TAG), "Days:" + diffDays +
                    " hours:" + diffHours +
                    " mins:" + diffMinutes +
                    " secs:" + diffSeconds);

        } catch (ParseException e) {
            // If parsing fails, diffHours stays 0, and the branch below then disables the missed
            // button.
            e.printStackTrace();
        }
        // For example, 20 whole hours enables the button, while 10 or 49 hours disables it. A last
        // date in the future gives negative hours, which also disables it.
        if (diffHours > 48) {
            Log.d(mContext.getResources().getString(R.string.TAG), "Hours is > 48 (" + diffHours + ")");
            holder.missed.setEnabled(false);
        } else if (diffHours >= 15) {
            Log.d(mContext.getResources().getString(R.string.TAG), "Hours is >= 15 and <= 48 (" + diffHours + ")");
            holder.missed.setEnabled(true);
        } else {
            Log.d(mContext.getResources().getString(R.string.TAG), "Hours is less than 15" + diffHours);
            holder.missed.setEnabled(false);
        }

        return convertView;
    }

        static class ViewHolder {
            TextView serviceView;
            TextView lastView;
            TextView nextView;
            Button missed;
            Button remind;
        }
    }
