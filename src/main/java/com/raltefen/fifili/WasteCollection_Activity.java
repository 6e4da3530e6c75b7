/*
 * Lets the user find a property by postcode, pick it from a dialog, and list its waste collection
 * services with their last and next dates, fetched as JSON through the app-wide Volley queue. The
 * chosen address, its property reference and the last searched postcode are kept in default shared
 * preferences, so a later visit reloads the schedule straight away. A search runs getResults,
 * getSites, parseSiteJson and showAddressDialog, then getUPRNDetail, parseServiceJson and
 * updateServiceList. The fields addressList, serviceList and currentAddress carry state between
 * these asynchronous callbacks. Buttons in each service row call setReminder, which opens a
 * calendar event for the day before the next collection, or reportMissedCollection, which posts a
 * report through submitDataToServer.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.raltefen.fifili.adapter.AddressListAdapter;
import com.raltefen.fifili.adapter.ServiceListAdapter;
import com.raltefen.fifili.model.AddressItem;
import com.raltefen.fifili.model.ServiceItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings for the PreferenceManager and single-argument Html.fromHtml
 * calls used below.
 */
@SuppressWarnings("deprecation")
public class WasteCollection_Activity extends Activity {

	/**
	 * Filled by parseSiteJson from the latest address search and shown by showAddressDialog; it
	 * stays null until a search response has been parsed.
	 */
	private ArrayList<AddressItem> addressList = null;
	/**
	 * Services for currentAddress, replaced as a whole by parseServiceJson; row positions in the
	 * services list view are used as indexes into it.
	 */
	private ArrayList<ServiceItem> serviceList = null;
	private ListView serviceListView = null;
	/**
	 * Kept in a field so the item click listener, created before the dialog exists, can dismiss
	 * it.
	 */
	AlertDialog listDialog;
	/**
	 * The progress overlay; each request method looks it up again before showing it, and that
	 * request's callbacks hide it.
	 */
	private RelativeLayout progressLayout;
	/**
	 * The address whose services are shown, set from preferences in onCreate or from the dialog
	 * choice; its description becomes the title, the calendar location and the report comment.
	 */
	private AddressItem currentAddress;
	/**
	 * Log tag, read from string resources in onCreate before any request is made.
	 */
	public String tag;
	private final static Integer BOROUGHBOUNDARY = 0x660A0A0A;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waste_collection);
        // Keeps the keyboard closed on arrival even though the search field can take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Set first because getUPRNDetail, called at the end of onCreate, logs with it.
		tag = getResources().getString(R.string.TAG);
		TextView addressView = findViewById(R.id.tv_notes);

		EditText searchText = findViewById(R.id.et_search);
		RelativeLayout searchLayout = findViewById(R.id.rl_search);
		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(WasteCollection_Activity.this);

		// A missing key reads as an empty string, so a first run only puts back the postcode and
		// waits for a search.
		if (sp.getString("UserAddress", "").equalsIgnoreCase("")) {
			searchText.setText(sp.getString("UserPostcode",""));
			addressView.setText("");
		} else {
			// Rebuilds the saved choice so the schedule can be fetched without a new search; the
			// saved reference is also used directly in the request URL.
			currentAddress = new AddressItem();
			currentAddress.setDescription(sp.getString("UserAddress",""));
			currentAddress.setUPRN(sp.getString("UserUPRN",""));
			searchText.setText(sp.getString("UserPostcode",""));
			addressView.setText(sp.getString("UserAddress",""));
			getUPRNDetail(sp.getString("UserUPRN",""));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still waiting is dropped, so no answer reaches this closed screen.
		FiFiLi.getInstance().getRequestQueue().cancelAll(this);
	}

    /**
     * Runs from a button inside a service row: it walks up from the button through its container
     * and the row layout to the list view to get the row position, then reads that service's next
     * date.
     */
    public void setReminder(View view) {
    	 View containerView = (View) view.getParent(); 
         RelativeLayout serviceLayout = (RelativeLayout) containerView.getParent();
         ListView serviceListView = (ListView) serviceLayout.getParent();
         // getPositionForView resolves the position from a view inside the list, so the same index
         // works for serviceList.
         final int position = serviceListView.getPositionForView(containerView);    
         
	    	Toast.makeText(this, serviceList.get(position).getService(), Toast.LENGTH_SHORT).show();
	    	
	    	final String next = serviceList.get(position).getNext();
	    	Date newDate;
	    	String y ="";
	    	Integer m = 0;
	    	String day = "";
			try {
				// The dates arrive with English weekday and month names, whatever the device's locale.
				SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH);
				// remove slang ext from date
				String parsed = next.replaceAll("(?<=\\d)(st|nd|rd|th)", "");
				Date p = format.parse(parsed);

				Calendar cal = Calendar.getInstance();
				cal.setTime(p);
				//bring the depature date forward one day
				cal.add(Calendar.DATE, -1);
				
				newDate = cal.getTime();
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				y = sdf.format(newDate);
				sdf = new SimpleDateFormat("M");
				// The month is kept as a number because Calendar counts months from zero; one is
				// taken off when the event times are set.
				m = Integer.parseInt(sdf.format(newDate));
				sdf = new SimpleDateFormat("d");
				day = sdf.format(newDate);
				
				Log.d(tag,"Parsed Date: " + y + " " + m + " " + day);
			} catch (ParseException e) {
				e.printStackTrace();
				// No date to set a reminder for.
				return;
			}
			
		    Calendar beginTime = Calendar.getInstance();
		    // The event runs from 8:00 to 8:15 on the day before collection; Calendar.set leaves
		    // seconds and milliseconds as they were at getInstance.
		    beginTime.set(Integer.parseInt(y), m-1, Integer.parseInt(day), 8, 0);
		    Calendar endTime = Calendar.getInstance();
		    endTime.set(Integer.parseInt(y), m-1, Integer.parseInt(day), 8, 15);
			
			 // ACTION_INSERT on the events URI opens the calendar app with these fields filled in;
			 // the event is stored only if the user saves it there.
			 Intent calIntent = new Intent(Intent.ACTION_INSERT)
	         .setData(Events.CONTENT_URI)
	         .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
	         .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
	         .putExtra(Events.TITLE, "Dont Forget - " + serviceList.get(position).getService() + " is due")
	         .putExtra(Events.DESCRIPTION, "Reminder set automatically from FiFi")
	         .putExtra(Events.EVENT_LOCATION, currentAddress.getDescription())
	         .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
			 startActivity(calIntent);
    }

    /**
     * Uses the same walk from button to row as setReminder, but reads the last collection date and
     * posts a report instead of opening the calendar.
     */
    public void reportMissedCollection(View view) {
    	 View containerView = (View) view.getParent(); 
         RelativeLayout serviceLayout = (RelativeLayout) containerView.getParent();
         ListView serviceListView = (ListView) serviceLayout.getParent();
         final int position = serviceListView.getPositionForView(containerView);    
	    	
	    	final String last = serviceList.get(position).getLast();
	    	Date newDate;
	    	String y ="";
	    	String mstring = "";
	    	Integer m = 0;
	    	String day = "";
	    	String expected = "";
			try {
				SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH);
				// remove slang ext from date
				String parsed = last.replaceAll("(?<=\\d)(st|nd|rd|th)", "");
				// Unlike setReminder, the date is not shifted: the expected date sent is the
				// listed last collection day.
				Date p = format.parse(parsed);

				Calendar cal = Calendar.getInstance();
				cal.setTime(p);
				
				newDate = cal.getTime();
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				y = sdf.format(newDate);
				sdf = new SimpleDateFormat("MM");
				mstring = sdf.format(newDate);
				m = Integer.parseInt(sdf.format(newDate));
				sdf = new SimpleDateFormat("dd");
				day = sdf.format(newDate);
				
				// Month and day are zero-padded, so month 3 and day 5 give "YYYY-03-05". If
				// parsing fails, expected stays empty and the report is still submitted with it.
				expected = y + "-" + mstring + "-" + day;
				Log.d(tag,"Parsed Date: " + expected);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// submit the missed collection report to the server
			submitDataToServer(null, serviceList.get(position).getService(), expected);
    }
	
	/**
	 * Lists addressList in a dialog; choosing a row saves the description and property reference
	 * to preferences, then fetches that property's services.
	 */
	public void showAddressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_list, null);
		builder.setView(dialogView);
		builder.setTitle("Select Address");

		ListView addrList = dialogView.findViewById(R.id.lv);
		addrList.setAdapter(new AddressListAdapter(getApplicationContext(),
				addressList));
		addrList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The adapter's item is the AddressItem itself, so it becomes currentAddress
				// without a lookup.
				currentAddress = (AddressItem) parent.getItemAtPosition(position);
				listDialog.dismiss();
				// save the address for the future so we dont have to search again...
				SharedPreferences sp;
				SharedPreferences.Editor sped;
				sp = PreferenceManager.getDefaultSharedPreferences(WasteCollection_Activity.this);
				sped = sp.edit();
				sped.putString("UserAddress", currentAddress.getDescription().toString());// address
				sped.putString("UserUPRN", currentAddress.getUPRN().toString());// Property reference 
				// commit writes synchronously, so the choice is stored before the schedule request
				// starts.
				sped.commit();
				// now go and get the collection dates from Veolia
				getUPRNDetail(currentAddress.getUPRN());
			}

		});
		// The dialog fills 95% of the screen width and 90% of its height, cut to whole pixels: a
		// 1080 by 1920 screen gives 1026 by 1728.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);

		listDialog = builder.create();
		listDialog.show();
		listDialog.getWindow().setLayout(width, height);
	}

	/**
	 * Click handler for the search button: it hides the keyboard when a view has focus, then
	 * searches with the text as typed, an empty string included.
	 */
	public void getResults(View view) {

		// get the search text entered
		EditText searchText = findViewById(R.id.et_search);
		String rawsearch = searchText.getText().toString(); // get search string
		// hide the keyboard from the screen now we are done
		InputMethodManager imm;
		View view1 = this.getCurrentFocus();
		if (view1 != null) {
			imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
		}
		getSites(rawsearch);
	}
	
    /**
     * Returns the string under key in a JSON object text, or null when the text is not a JSON
     * object or lacks the key, since both throw JSONException.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
	
    public void displayMessage(String toastString) {
        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
    }
	
	// This method will get a list of addresses from Veolia and then
	// provide it to the address list dialog
	// once the user has chosen an address the service then call the method
	// getUPRN detail to load the collection information from Veolia
	private void getSites(String rawsearch) {
		// get the progress bar up and running
		TextView pbnote = findViewById(R.id.tv_pbnote);
		// The same overlay and note are reused by getUPRNDetail, which only changes the text.
		pbnote.setText("Searching for addresses...");
		progressLayout = findViewById(R.id.rl_progress);
		progressLayout.setVisibility(View.VISIBLE);

		// save the postcode so we always have the last searched one in memory
		SharedPreferences sp;
		SharedPreferences.Editor sped;
		sp = PreferenceManager.getDefaultSharedPreferences(WasteCollection_Activity.this);
		sped = sp.edit();
		// The postcode is saved before the request, so it is restored on the next visit even if
		// the search fails.
		sped.putString("UserPostcode", rawsearch);
		sped.commit();
		
		// Uri.encode turns the postcode into one path segment; a space becomes %20, so AB1 2CD is
		// sent as AB1%202CD.
		String url = getResources().getString(R.string.veolia_api_root_path) + "addresses/" + Uri.encode(rawsearch);
		Log.d(tag,url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						Log.d(tag, response.toString());
						// The dialog opens after parsing whether or not parsing succeeded, showing
						// whatever addressList then holds.
						parseSiteJson(response);
						showAddressDialog();
						progressLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
	
			            NetworkResponse response = error.networkResponse;
			            if (response != null && response.data != null) {
			                    String json;
			                    // Only 301, 400 and 500 show the server's own message. Every
			                    // failure, with or without a response, gets the generic toast and
			                    // hides the progress overlay.
			                    switch(response.statusCode){
			                    case 301:
			                            // check res.headers or error.getHeaders()
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    case 400:
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    case 500:
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    }
			            }
			            progressLayout.setVisibility(View.GONE);
			            // do error reporting here
			            Toast.makeText(WasteCollection_Activity.this, "An error occured fetching schedule data from Veolia", Toast.LENGTH_SHORT).show();
					}
				}){
		            // Adds the token Authorization header and JSON content type to this request's
		            // headers.
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                 Map<String, String>  params = new HashMap<String, String>();
		                 params.put("Authorization", "Token token=\"" + "YOUR_API_TOKEN" + "\"");
		                 params.put("Content-Type","application/json");
		                 return params;
		            }
		        };
		
		// Requests go through the shared application queue, so the callbacks run on the main
		// thread and can touch views directly; onDestroy cancels it by this tag.
		jsObjRequest.setTag(this);
		FiFiLi.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Builds a new addressList from the addresses array; a missing array leaves the previous list
	 * in place, and an entry lacking uprn or description stops the loop with the earlier entries
	 * kept.
	 */
	public void parseSiteJson(JSONObject jsonObject) {
		try {

			JSONArray addrsArray = jsonObject.getJSONArray("addresses");
			addressList = new ArrayList<AddressItem>();
			for (int i = 0; i < addrsArray.length(); i++) {
				JSONObject address = addrsArray.getJSONObject(i);
				AddressItem item = new AddressItem();
				item.setUPRN(address.getString("uprn"));
				item.setDescription(address.getString("description"));
				addressList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// this method will actually call the Veolia API to fetch the associated collection dates and details
	// for the given UPRN (property reference)
	private void getUPRNDetail(String rawsearch) {

		TextView pbnote = findViewById(R.id.tv_pbnote);
		// Shares the overlay with getSites; the text tells the user which step is running.
		pbnote.setText("Fetching collection schedule...");
		progressLayout = findViewById(R.id.rl_progress);
		progressLayout.setVisibility(View.VISIBLE);
		
		// The reference is appended as given, while getSites encodes its postcode.
		String url = getResources().getString(R.string.veolia_api_root_path) + "services/" + rawsearch;
		Log.d(tag,url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url,	null, 
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						Log.d(tag, response.toString());
						// The overlay is hidden after parsing, even when the response held no
						// usable services.
						parseServiceJson(response);
						progressLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						
						NetworkResponse response = error.networkResponse;
			            if (response != null && response.data != null) {
			                    String json;
			                    // As in getSites, only 301, 400 and 500 show the server's message;
			                    // every failure still hides the overlay and shows the generic
			                    // toast.
			                    switch(response.statusCode){
			                    case 301:
			                            // check res.headers or error.getHeaders()
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    case 400:
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    case 500:
			                            json = new String(response.data);
			                            json = trimMessage(json, "message");
			                            if(json != null) displayMessage(json);
			                            break;
			                    }
			            }
			            progressLayout.setVisibility(View.GONE);
			            // do error reporting here
			            Toast.makeText(WasteCollection_Activity.this, "An error occured fetching schedule data from Veolia", Toast.LENGTH_SHORT).show();
					}
				}){
		            // Sends the same Authorization and content type headers as the address search.
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                 Map<String, String>  params = new HashMap<String, String>();
		                 params.put("Authorization", "Token token=\"" + "YOUR_API_TOKEN" + "\"");
		                 params.put("Content-Type","application/json");
		                 return params;
		            }
		        };
		
		FiFiLi.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Reads service, last and next from each entry of the services array; a missing array or key
	 * throws JSONException, which is logged.
	 */
	public void parseServiceJson(JSONObject jsonObject) {
		try {
			JSONArray addrsArray = jsonObject.getJSONArray("services");
			ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
			for (int i = 0; i < addrsArray.length(); i++) {
				JSONObject o = addrsArray.getJSONObject(i);
				ServiceItem item = new ServiceItem();
				
				item.setService(o.getString("service"));
				item.setLast(o.getString("last"));
				item.setNext(o.getString("next"));
				services.add(item);
			}
			// The list and its view are replaced only when every service entry parsed, so the
			// row buttons always index the list that is shown.
			serviceList = services;
			updateServiceList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the address in bold as the title, fills the list with a new adapter over serviceList,
	 * and sets a row click handler that measures time since the last collection.
	 */
	public void updateServiceList() {
        TextView notesView = findViewById(R.id.tv_notes);
        notesView.setText(Html.fromHtml("<b>" + currentAddress.getDescription() + "</b>"));
		serviceListView = findViewById(R.id.lv_services);
        serviceListView.setVisibility(View.VISIBLE);
		serviceListView.setAdapter(new ServiceListAdapter(this, serviceList));
		serviceListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Reads the item from the list view, so the position always matches the adapter
				// just set.
				ServiceItem tmp = (ServiceItem) serviceListView.getItemAtPosition(position);
				
			    String daterecieved = tmp.getLast();
		        Date d = new Date();
		        long hours = 0;
		        long days = 0;
		        long minutes = 0;
		         	        
		        Date current = new Date();
		        
		        try {
					SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH);
					// remove slang ext from date
					d = format.parse(daterecieved.replaceAll("(?<=\\d)(st|nd|rd|th)", ""));
			        // Each step truncates: 130,000,000 ms gives 130,000 s, 2,166 min, 36 h and 1
			        // day, so 36 h falls in the 15 to 48 hour band.
			        long diff = current.getTime() - d.getTime();
			     
			        long seconds = diff / 1000;
			        minutes = seconds / 60;
			        hours = minutes / 60;
			        days = hours / 24;
			     
			        Log.d(tag,"Days:" + days + " hours:" + hours + " mins:" + minutes + " secs:" + seconds);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			     
			    // A failed parse leaves hours at 0, which logs the under-15 branch; the bands only
			    // produce log lines.
			    if(hours > 48) {
			    	Log.d(tag,"Hours is > 48 (" + hours + ")");
			    } else if(hours < 15) {
			    	Log.d(tag,"Hours is less than 15" + hours);
			    } else if(hours >= 15 && hours <= 48) {
			    	Log.d(tag,"Hours is >= 15 and <= 48 (" + hours + ")");
			    }
			}

		});
	}
	
	
	/**
	 * Posts a missed collection report as form fields and acts on the plain text reply; the view
	 * parameter is not read.
	 */
	public void submitDataToServer(final View view, final String collectionservicetype, final String collectionexpected) {
		//get the progress bar up and running
		progressLayout = findViewById(R.id.rl_progress);
		progressLayout.setVisibility(View.VISIBLE);
		
		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
        String url = getResources().getString(R.string.api_root_path) + "insert_missedcollection/";
		
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
		new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response) {
				Log.d(getString(R.string.TAG),"Result: " + response);
                // Matching ignores case, so ok: 200 also counts as success; success and OUTSIDE
                // both close the screen after the toast.
                if(response.equalsIgnoreCase("OK: 200")) {
                	Toast.makeText(getApplicationContext(), "Thank you!\n\nYour report has been submitted and will be reviewed.", Toast.LENGTH_LONG).show();
                	finish();
                } else if(response.equalsIgnoreCase("FAILED")) {
                	progressLayout.setVisibility(View.GONE);
                	Toast.makeText(getApplicationContext(), "Ooops!\n\nSomething didn't work, please try sending again.", Toast.LENGTH_LONG).show();
                } else if(response.equalsIgnoreCase("OUTSIDE")) {
                	Toast.makeText(getApplicationContext(), "Your report position is outside the boundaries of the Borough, and has been rejected.\n\nPlease remember that only reports relating to Example Borough will be accepted and processed.", Toast.LENGTH_LONG).show();
                	finish();
                } else {
                	progressLayout.setVisibility(View.GONE);
                	Toast.makeText(getApplicationContext(), "Hmmmm!\n\nI didn't get a response I understood from the server, please try sending again.", Toast.LENGTH_LONG).show();
                }
			}
		},
		new Response.ErrorListener()
		{
			// A network or HTTP error gets the same treatment as FAILED: the overlay is hidden and
			// the user can try again.
			@Override
			public void onErrorResponse(VolleyError error) {
				//sending the data failed, update user
				progressLayout.setVisibility(View.GONE);
		        Toast.makeText(getApplicationContext(), "Ooops!\n\nAn error has occured, please try sending again.", Toast.LENGTH_LONG).show();
		        Log.d("Error.Response", error.toString());
			}
		}
		)
		{
		    // Volley reads these fields when it builds the request body, so the time stamp
		    // reflects the send, not the button press.
		    @Override
		    protected Map<String, String> getParams()
		    {  
		            Map<String, String>  params = new HashMap<String, String> ();  

	                // The time stamp uses the device time zone and an unpadded 24-hour hour, so
	                // 09:05:07 is written as 9:05:07.
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
	                params.put("rpstamp", sdf.format(Calendar.getInstance().getTime()));
		            
		            params.put("rpcollectiontype", collectionservicetype);
		            // The address description goes in the comment field, so the report names the
		            // property without a separate address field.
		            params.put("rpcomment", currentAddress.getDescription());
		            params.put("rpexpected", collectionexpected);
		            
		            // user data
		            params.put("rpname", sp.getString("UserName", "Not Set"));
		            params.put("rptelephone", sp.getString("UserPhone", "Not Set"));
		            params.put("rpemail", sp.getString("UserEmail", "Not Set"));
		      
		            // device information
		            params.put("rpdevice", HelperFunctions.getDeviceName());
		            // The device identity is passed through HelperFunctions.getHash before it goes
		            // into the form.
		            params.put("rpdevicehash",HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(WasteCollection_Activity.this)));
		      
		            return params;  
		    }  
		}; 
		FiFiLi.getInstance().addToRequestQueue(postRequest);
	}
}
