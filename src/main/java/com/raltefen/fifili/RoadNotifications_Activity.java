/*
 * Fetches the current road-closure notices from the server, shows them in a tappable list and
 * opens a detail screen for the chosen one. onCreate styles the header and calls getNotices, which
 * shows the progress layout and queues a Volley GET tagged with this activity. A successful
 * response goes through parseJson into feedList and then updateList. A failed request or an empty
 * result hides the progress layout and shows a dialog that closes the screen. progressLayout is
 * assigned in getNotices, so that method must run before updateList or the error listener use it.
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
import android.widget.AdapterView.OnItemClickListener;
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

/* Takes a list of road closures and creates a notification list.
 */

public class RoadNotifications_Activity extends Activity {
	/**
	 * Stays null until parseJson reaches the "notifications" array; updateList treats null and
	 * empty alike.
	 */
	private ArrayList<FeedNotification> feedList = null;
	private ListView feedListView = null;
	/**
	 * Assigned only in getNotices, not in onCreate directly.
	 */
	private RelativeLayout progressLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list_notifications);
		
		// Configure heading bar
		TextView tvHeaderText = this.findViewById(R.id.tvHeaderText);
		tvHeaderText.setText(getResources().getString(R.string.title_road_notices));
		tvHeaderText.setBackgroundColor(this.getResources().getColor(R.color.LBTH_roads));
		tvHeaderText.setTextColor(this.getResources().getColor(R.color.white));
		// Returns at once; the list is filled later, when the network response arrives.
		this.getNotices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still waiting is dropped, so no answer reaches this closed screen.
		FiFiLi.getInstance().getRequestQueue().cancelAll(this);
	}

	/* Display notices in list, if there are any */
	public void updateList(){
		// A response whose "notifications" array is empty gives size 0 and takes the else branch.
		if(this.feedList != null && this.feedList.size() >0){
			this.feedListView = this.findViewById(R.id.custom_list);
			this.feedListView.setVisibility(View.VISIBLE);
			NotificationListAdapter adapter = new NotificationListAdapter(this, feedList);
			this.feedListView.setAdapter(adapter); 
	
			this.feedListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override 
			    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// The cast relies on the adapter handing back the FeedNotification objects it
					// was built from.
					FeedNotification selectedFeed = (FeedNotification) feedListView.getItemAtPosition(position);
					Intent detailIntent = new Intent(RoadNotifications_Activity.this,FeedDetail_Activity.class);
					// Passed whole under the key "feed", so FeedNotification must be a type Intent
					// extras accept.
					detailIntent.putExtra("feed", selectedFeed);
					startActivity(detailIntent);
				}
			});
	
			// The progress layout is hidden only after the adapter is in place.
			this.progressLayout.setVisibility(View.GONE);
		} else {
			this.progressLayout.setVisibility(View.GONE);
			showNoNotices();
		}
	}
	
	/**
	 * If there are were no resutls, display relevant error message. Tapping 'OK' closes this screen.
	 *
	 */
	public void showNoNotices() {
		// Shared by the empty-list and network-error paths, so both look the same to the user.
		new AlertDialog.Builder(this)
	    .setTitle("Road Notices")
	    .setMessage("There are currently no road notices to display.")
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	// Closing the activity returns the user to the previous screen.
	        	finish();
	        }
	     })
	     .show();
	}
	
	
	/** Using Volley, this method requests the current notices from the server via the
	 * methods below,
	 * 
	 */
	private void getNotices() {
		this.progressLayout = this.findViewById(R.id.rl_progress);
		this.progressLayout.setVisibility(View.VISIBLE);
		// The endpoint name, with its trailing slash, is appended to the API root string resource.
		String url = getResources().getString(R.string.api_root_path) + "list_road_closure_notifications/";
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		            	Log.d("Response", response.toString());
		            	// Volley delivers responses on the main thread, so parseJson and
		            	// updateList may touch views.
		            	parseJson(response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.d("Error.Response", error.toString());
		                // The progress layout is hidden on this path too, before the dialog
		                // appears.
		                progressLayout.setVisibility(View.GONE);
		                showNoNotices();
		            }
		        });
		
		// Add the request to the RequestQueue; onDestroy cancels it by this tag.
		jsObjRequest.setTag(this);
		FiFiLi.getInstance().addToRequestQueue(jsObjRequest);
	}
	
	/** 
	 * Parses the JSON recieved from server and populates the notification list accordingly.
	 * 
	 */
	public void parseJson(JSONObject jsonObj){
		JSONArray jsonData;
		try {
			jsonData = jsonObj.getJSONArray("notifications");
			// Each successful parse builds a fresh list instead of adding to an older one.
			feedList = new ArrayList<FeedNotification>();

			//parse through the data loading them as we go
			for(int i = 0; i < jsonData.length(); i++) {
				JSONObject jsonTemp = jsonData.getJSONObject(i);
				FeedNotification aFeed = new FeedNotification();
				// getString throws if a field is missing, which stops the loop; notices parsed
				// before that item are kept.
				aFeed.setTitle(jsonTemp.getString("no_title"));
				aFeed.setType(jsonTemp.getString("no_type"));
				aFeed.setIssuedDate(jsonTemp.getString("no_issued_date"));
				aFeed.setFromDate(jsonTemp.getString("no_from_date"));
				aFeed.setToDate(jsonTemp.getString("no_to_date"));
				aFeed.setId(jsonTemp.getString("no_id"));
				aFeed.setFilePath(jsonTemp.getString("no_fileurl"));
				aFeed.setLon(jsonTemp.getString("no_lon"));
				aFeed.setLat(jsonTemp.getString("no_lat"));
				aFeed.setContent(jsonTemp.getString("no_details"));
				feedList.add(aFeed);
			}
		} catch (JSONException e) {
			// After a parse error feedList keeps what was collected, or stays null if
			// "notifications" was missing.
			e.printStackTrace();
		}
		
		// Runs in every case, so a bad response still ends with either a list or the no-notices
		// dialog.
		this.updateList();
	}
}
