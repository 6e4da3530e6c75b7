/*
 * Fetches a list of notices as JSON from the API root path plus "list_notifications/" through the
 * shared Volley queue, turns each entry into a FeedNotification and shows them in a ListView,
 * where tapping an item opens FeedDetail_Activity for it. onCreate styles the header and calls
 * getNotices, which shows the progress layout and queues a request tagged with this activity. A
 * response goes to parseJson and then updateList; an error goes straight to the no-notices dialog.
 * An empty list, a failed request, or a JSON error before any entry is read all end in that
 * dialog, whose OK closes the screen.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltefen.fifili.adapter.NotificationListAdapter;
import com.raltefen.fifili.model.FeedNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralNotifications_Activity extends Activity{

    private RelativeLayout progressLayout;
    /**
     * Stays null until a response has been parsed; updateList treats null and empty the same way.
     */
    private ArrayList<FeedNotification> feedList = null;
    private ListView feedListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set Content (only used at beginning)
        setContentView(R.layout.activity_list_notifications);

        //Fix Wording & Color of Header to match theme
        TextView headertext = findViewById(R.id.tvHeaderText);
        headertext.setText(getResources().getString(R.string.title_general_notices));
        headertext.setBackgroundColor(getResources().getColor(R.color.LBTH_general));
        headertext.setTextColor(getResources().getColor(R.color.white));

        getNotices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still waiting is dropped, so no answer reaches this closed screen.
        FiFiLi.getInstance().getRequestQueue().cancelAll(this);
    }

    public void updateList() {

        // Either branch hides the progress layout, so the spinner never stays up once a response
        // or its parse has been handled.
        if (feedList != null && feedList.size()>0) {
            //Set the listview to visible
            feedListView = findViewById(R.id.custom_list);
            feedListView.setVisibility(View.VISIBLE);

            feedListView.setAdapter(
                    new NotificationListAdapter(GeneralNotifications_Activity.this, feedList));

            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read back from the adapter by position, so it matches the
                    // feedList entry shown in that row.
                    FeedNotification o = (FeedNotification) feedListView.getItemAtPosition(position);

                    Intent i = new Intent(GeneralNotifications_Activity.this,FeedDetail_Activity.class);
                    // The whole FeedNotification travels as an extra, which only compiles because
                    // it is Serializable or Parcelable.
                    i.putExtra("feed",o);
                    startActivity(i);

                }
            });

            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            //Tell the user that there are no notices at this time
            showNoNotices();
        }
    }

    public void showNoNotices() {
        //Show a message if currently no general notices to display
        new AlertDialog.Builder(this).setTitle("General Notices")
                .setMessage("There are currently no general notices to display.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Finishing here means an empty list and a failed request both take the
                        // user back out of this screen.
                        finish();
                    }
                }).show();
    }

    private void getNotices() {

        progressLayout = findViewById(R.id.rl_progress);
        // progressLayout is only assigned here, and updateList and the error listener both use it,
        // so getNotices must run before either of them.
        progressLayout.setVisibility(View.VISIBLE);

        String url = getResources().getString(R.string.api_root_path) + "list_notifications/";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Response", response.toString());
                        parseJson(response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        // hide the progress layout
                        progressLayout.setVisibility(View.GONE);
                        //Show a message if there are no notices to display
                        showNoNotices();
                    }
                });

        // Access the RequestQueue through your singleton class; onDestroy cancels it by this tag.
        jsObjRequest.setTag(this);
        FiFiLi.getInstance().addToRequestQueue(jsObjRequest);

    }

    public void parseJson(JSONObject response){

        try {
            // A missing "notifications" key throws before feedList is replaced, so on the first
            // load it stays null and the dialog is shown.
            JSONArray jsonArray = response.getJSONArray("notifications");

            // Initialize the ArrayList
            feedList = new ArrayList<>();

            // Populate the Array List with JSON Data
            for(int i = 0; i< jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                FeedNotification feed = new FeedNotification();

                // getString throws on any missing key, which ends the loop; entries already added
                // are kept and still listed.
                feed.setTitle(jsonItem.getString("no_title"));
                feed.setType(jsonItem.getString("no_type"));
                feed.setIssuedDate(jsonItem.getString("no_issued_date"));
                feed.setFromDate(jsonItem.getString("no_from_date"));
                feed.setToDate(jsonItem.getString("no_to_date"));
                feed.setId(jsonItem.getString("no_id"));
                feed.setFilePath(jsonItem.getString("no_fileurl"));
                feed.setContent(jsonItem.getString("no_details"));
                feedList.add(feed);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called after the catch, so the screen is updated even when parsing stopped partway.
        updateList();

    }



}
