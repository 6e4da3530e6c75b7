package com.raltefen.fifili;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. Most feature buttons open their screen only when location permission is already
 * granted and a connection exists. The startup message is requested once, when the activity is
 * created.
 */
public class Main_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Get message from server.
        getMessageFromServer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still waiting is dropped, so no answer reaches this closed screen.
        FiFiLi.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first-run check runs only once permission is granted. Until then FirstRun stays
        // true, so the user details page opens on the first resume after the user allows location
        // access.
        if( checkLocationPermission() ) {

            //Check if first run
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("FirstRun", true)) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("FirstRun", false);
                // The flag is cleared before the launch so that the onResume that follows the
                // user's return does not open the details page again. commit() writes
                // synchronously.
                editor.commit();

                //Yes - then go to the user details page...
                firstTimeUser();
            }
        }

    }

    /**
	 * Launches the UserDetails_Activity.
	 */
	private void firstTimeUser(){
		Intent firstTimeintent = new Intent(this, UserDetails_Activity.class);
    	startActivity(firstTimeintent);
	}
	
	/**
	 * Opens the web page for reporting a missed bin collection.
	 * @param view the selected view
	 */
	public void showmissed (View view){
        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            //Do we have an Internet connection?
            if( HelperFunctions.existInternetConnection(getApplicationContext(), this) ) {

                //Yes - so take the user to the council web page to report their missed collection...
                Intent webintent = new Intent(Intent.ACTION_VIEW);
                // Opens in whatever app handles ACTION_VIEW for this URL, usually the browser.
                webintent.setData(Uri.parse("https://borough-self.example/service/Report_a_missed_bin_collection"));
                startActivity(webintent);
            }
            else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
		
	}
	/**
	 * Launches FixIt with the dirty street category preselected.
	 * @param view the selected view
	 */
	public void showdirtystreet (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            //Do we have an Internet connection?
            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {

                //Yes - we can open the FixIt functionality...
                //go to FixIt Category...
                Intent fixStreetintent = new Intent(this, FixIt_Activity.class);
                // Category IDs are passed as strings. Each pair is a category and the parent it
                // belongs to, and the pair must match the categories FixIt_Activity knows about.
                fixStreetintent.putExtra("defaultCategoryID", "5");
                fixStreetintent.putExtra("defaultParentCategoryID", "1");
                startActivity(fixStreetintent);
            }
            else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}

	/**
	 * Launches FixIt with the dirty parks category preselected.
	 * @param view the selected view
	 */
	public void showdirtyparks (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {

                //Yes - we can open FixIt parks category...
                //go to FixIt Category...
                Intent fixParkintent = new Intent(this, FixIt_Activity.class);
                fixParkintent.putExtra("defaultCategoryID", "52");
                fixParkintent.putExtra("defaultParentCategoryID", "3");
                startActivity(fixParkintent);
            } else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}
	/**
	 * Launches FixIt with the highways category preselected.
	 * @param view the selected view
	 */
	public void showhighways (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {
                //Yes - we can open FixIt highways category...
                //go to FixIt Category...
                Intent fixHighwayintent = new Intent(this, FixIt_Activity.class);
                fixHighwayintent.putExtra("defaultCategoryID", "11");
                fixHighwayintent.putExtra("defaultParentCategoryID", "2");
                startActivity(fixHighwayintent);
            } else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}
	/**
	 * Launches FixIt without a preselected category.
	 * @param view the selected view
	 */
	public void showfixit (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {

                //Yes - we can open FixIt...
                //go to FixIt Category...
                Intent fixItintent = new Intent(this, FixIt_Activity.class);
                // "0" with no parent extra is what opens FixIt with no category preselected.
                fixItintent.putExtra("defaultCategoryID", "0");
                startActivity(fixItintent);
            } else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}
	/**
	 * Launches the LoveIt activity.
	 * @param view the selected view
	 */
	public void showloveit (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {

                //Yes - lets load up LoveIt...
                Intent lovereport = new Intent(this, LoveIt_Activity.class);
                startActivity(lovereport);
            } else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}
	/**
	 * Launches the waste and recycling activity
	 * @param view the selected view
	 */
	public void showrecycling (View view){

        //Have we got GPS permission?
        if( checkLocationPermission() ) {

            if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {

                Intent wasterecycle = new Intent(this, WasteAndRecycling_Activity.class);
                startActivity(wasterecycle);
            } else {
                //No Internet available - display an alert...
                showNoInternetAlert();
            }
        }
	}

	/**
	 * Launches the waste and recycling collection schedule screen
	 * @param view the selected view
	 */
	public void showWasteCollectionSchedule (View view){
                //Lets show the waste and recycling collection schedule page...
                Intent webintent = new Intent(this, WasteCollection_Activity.class);
                // This one checks neither permission nor connectivity before launching.
                startActivity(webintent);
	}
	/**
	 * Launches the NoticesMain_Activity, the menu of events and general notices
	 * @param view the selected view
	 */
	public void showgeneralnotices_menu (View view){

        // This one and the three entries below check connectivity only, not location permission.
        if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {
			Intent notices_main = new Intent(this, NoticesMain_Activity.class);
			startActivity(notices_main);
        } else {
            //No Internet available - display an alert...
            showNoInternetAlert();
        }
	}

	/**
	 * Launches the BreatheClean_Activity
	 * @param view the selected view
	 */
	public void showbreathe (View view){

        if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {
            Intent breathe = new Intent(this, BreatheClean_Activity.class);
            startActivity(breathe);
        } else {
            //No Internet available - display an alert...
            showNoInternetAlert();
        }
	}
	
	/**
	 * Launches the road notices activity
	 * @param view the selected view
	 */
	public void showroadnotices (View view){

        if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {
            Intent roadnotices = new Intent(this, RoadNotices_Activity.class);
            startActivity(roadnotices);
        } else {
            //No Internet available - display an alert...
            showNoInternetAlert();
        }
	}

	/**
	 * Displays the users requests and their status
	 * @param view the selected view
	 */
	public void showmyrequests (View view){

        if (HelperFunctions.existInternetConnection(getApplicationContext(), this)) {
            Intent myrequests = new Intent(this, MyRequests_Activity.class);
            startActivity(myrequests);
        } else {
            //No Internet available - display an alert...
            showNoInternetAlert();
        }
	}
	
	/**
	 * Shows the Contact Us activity
	 * @param view the selected view
	 */
	public void showcontactus (View view){

		// Contact Us needs neither permission nor a connection.
		Intent cuIntent = new Intent(this, ContactUs_Activity.class);
		startActivity(cuIntent);
	}

    /**
     * Check if the application has permission for accessing device GPS.
     * @return true if the permission is already granted
     */
    private boolean checkLocationPermission() {

        //Check if we have access to the GPS
        boolean boolGPS = checkIfAlreadyhavePermission(Manifest.permission.ACCESS_FINE_LOCATION);

        //If we don't then ask permission from the user...
        if (!boolGPS) {
            // This is true only after the user has denied the permission once without choosing not
            // to be asked again. In that case the explanation is shown first and the system prompt
            // follows only on "yes". Cancelling the dialog skips the request this time.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("Permission required");
                builder.setMessage("GPS permission is necessary for FiFi to determine your position when submitting reports.  This ensures our team can respond quickly to your report and accurately locate it within the borough.\n\nPlease allow permission via the following prompt.");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestForSpecificPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                });
                builder.create().show();
            } else {
                requestForSpecificPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // The request is asynchronous, so false is returned even if the user then grants it.
            // The tapped feature does not open and must be tapped again.
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Handle permission requests.
     * @param requestCode the request code
     * @param permissions the requested permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 101 is the one used by requestForSpecificPermission. Its result is ignored because
        // every entry point rechecks the permission itself.
        switch (requestCode) {
            case 101:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestForSpecificPermission(String permission) {
        // The request code must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 101);
    }

    /**
     * Determine if we already have the given permission.
     * @param permission the permission to check
     * @return true if the permission is granted
     */
    public boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Alerts the user to the lack of Internet connection.
     */
    public void showNoInternetAlert() {

        //CREATE THE OBJECT
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //SET TITLE
        builder.setTitle("Internet required");

        //SET MESSAGE
        builder.setMessage("An Internet connection is required for this feature.  Please check your connection and try again.");

        //SET BUTTON, WHICH ALSO REQUESTS THE LOCATION PERMISSION.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the button also requests location permission. If it is already granted,
                // the system reports it granted without showing a prompt.
                requestForSpecificPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });

        //CREATE AND SHOW.
        builder.create().show();
    }

    public void showStartupMessage(String title, String message) {

        Log.d("FiFi","Startup Message: "+message);

        SpannableString s = new SpannableString(message);
        // ALL marks web URLs, email addresses, phone numbers and map addresses as clickable spans.
        Linkify.addLinks(s, Linkify.ALL);

        Log.d("FiFi","Startup Message - AFTER: "+s);

        //CREATE THE OBJECT
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //SET TITLE
        builder.setTitle(title);

        //SET MESSAGE
        builder.setMessage(s);

        //SET BUTTON TO DISMISS MESSAGE.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        //CREATE AND SHOW.
        AlertDialog alert = builder.create();
        // The message TextView exists only once the dialog is shown, so the movement method must
        // be set after show(). Without it the linkified spans are drawn but cannot be tapped.
        alert.show();
        ((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Requests the startup message from the server.
     */
    private void getMessageFromServer() {

        //Do we have an Internet connection?
        if( HelperFunctions.existInternetConnection(getApplicationContext(), this) ) {

            // Get the root path of the REST API from the strings.
            String urlJsonObj = getResources().getString(R.string.api_root_path) + "list_startup_message/";

            //Volley GET request
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, urlJsonObj, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Response", response.toString());

                            // Volley delivers this callback on the main thread, so the dialog can
                            // be built from here.
                            parseJson(response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Failures are only logged and the user sees nothing.
                            Log.d("Error.Response", error.toString());
                        }
                    });

            // Adding request to request queue; onDestroy cancels it by this tag.
            jsObjRequest.setTag(this);
            FiFiLi.getInstance().addToRequestQueue(jsObjRequest);

        }
    }

    /**
     * Parses the message data from the server.
     * @param data the JSON returned by the server
     */
    public void parseJson(JSONObject data) {
        // Only the last element of the array is kept. A missing or empty array leaves both strings
        // empty. If an element fails part-way, the values already read from it or from earlier
        // elements remain.
        String startupTitle = "";
        String startupMessage = "";

        try {
            //Get the 'startupmessage' element from the returned JSON object.
            JSONArray messages = data.getJSONArray("startupmessage");
            //Loop through all messages and store data.
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);

                startupTitle = message.getString("cappstarttitle");
                startupMessage = message.getString("cappstartmessage");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown only for a non-empty message. An empty title is allowed.
        if( startupMessage.length() > 0 ) {
            // Display the message to the user.
            showStartupMessage(startupTitle, startupMessage);
        }
    }

}
