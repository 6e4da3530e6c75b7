/*
 * Fetches the events feed through the app's shared Volley queue, parses the RSS text into
 * RssFeedModel items and binds them to a list whose rows open each item's link. onCreate sets up
 * the header and calls getEvents. The response listener hands the body to parseFeed, which always
 * ends by calling updateList; the error listener only hides the progress overlay and shows a
 * toast. progressLayout is looked up in getEvents and hidden on both paths, so getEvents must run
 * before parseFeed or updateList. feedList is rebuilt on every parse and becomes the adapter's
 * data.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raltefen.fifili.model.RssFeedModel;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Lists the borough's events read from the RSS feed at events_feed_url. Tapping one opens its
 * link. With no events, or when the feed can't be read, a toast says so and the screen stays.
 */
public class EventRSS_Activity extends Activity {

    private RelativeLayout progressLayout;
    /**
     * Null until the first response arrives; parseFeed replaces it with a new list each time.
     */
    private ArrayList<RssFeedModel> feedList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notifications);

        TextView headertext = findViewById(R.id.tvHeaderText);
        headertext.setText(getResources().getString(R.string.title_events));
        headertext.setBackgroundColor(getResources().getColor(R.color.LBTH_general));
        headertext.setTextColor(getResources().getColor(R.color.white));

        getEvents();
    }

    private void getEvents() {

        progressLayout = findViewById(R.id.rl_progress);
        // The overlay stays visible until one of the two listeners hides it.
        progressLayout.setVisibility(View.VISIBLE);

        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.GET, getResources().getString(R.string.events_feed_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseFeed(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "The events could not be loaded, please try again later.", Toast.LENGTH_LONG).show();
                    }
                });

        // Goes through the one queue held by the application object, which creates it on first
        // use.
        FiFiLi.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the title, link, description and thumb of every item; a broken feed keeps the items
     * read before the fault.
     */
    private void parseFeed(String rss) {
        // A fresh list per call, so a second response doesn't append to the first.
        feedList = new ArrayList<>();
        String title = "", link = "", description = "", thumb = "";
        // The strings hold the fields of the item being read; inItem keeps channel-level tags,
        // such as the channel's own title, out of the items.
        boolean inItem = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(rss));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    inItem = true;
                    // Reset at each item start so that an item without, say, a thumb doesn't
                    // inherit the previous item's.
                    title = link = description = thumb = "";
                } else if (event == XmlPullParser.START_TAG && inItem) {
                    String name = parser.getName();
                    // nextText moves the parser to this element's end tag, so the loop's next()
                    // continues after it. Tags other than the four are read and dropped, and an
                    // element that holds child elements makes nextText throw, which ends the
                    // parse.
                    String text = parser.nextText();
                    if (name.equals("title")) {
                        title = text;
                    } else if (name.equals("link")) {
                        link = text;
                    } else if (name.equals("description")) {
                        description = text;
                    } else if (name.equals("thumb")) {
                        thumb = text;
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    inItem = false;
                    // An item is added only at its closing tag, so one cut off by the end of the
                    // text or by a fault is lost.
                    feedList.add(new RssFeedModel(title, link, description, thumb));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // The exception is only logged; the items read up to here are still shown.
            e.printStackTrace();
        }

        updateList();
    }

    private void updateList() {

        // Hidden before either branch, so the overlay goes away whether or not there are events.
        progressLayout.setVisibility(View.GONE);

        // Zero items, from an empty feed or from a fault before the first closing item tag, give
        // the toast instead and leave the list empty.
        if (feedList.size() > 0) {
            ListView feedListView = findViewById(R.id.custom_list);
            feedListView.setAdapter(new ArrayAdapter<RssFeedModel>(this, R.layout.list_row_layout, feedList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused; every field is set below, so nothing from its
                    // previous item remains.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.list_row_layout, parent, false);
                    }
                    RssFeedModel item = getItem(position);
                    ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.date)).setText(item.description);
                    ImageView thumbImage = convertView.findViewById(R.id.thumbImage);
                    // The default picture is set first so a reused row never shows another item's
                    // thumb while Picasso loads. It also stays when the thumb is empty.
                    thumbImage.setImageResource(R.drawable.img_general);
                    if (item.thumb.length() > 0) {
                        Picasso.with(getContext()).load(item.thumb).placeholder(R.drawable.img_general).into(thumbImage);
                    }
                    return convertView;
                }
            });

            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item at the tapped position; its link text becomes the VIEW
                    // intent's URI.
                    RssFeedModel item = (RssFeedModel) parent.getItemAtPosition(position);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "There are currently no events to display.", Toast.LENGTH_LONG).show();
        }
    }
}
