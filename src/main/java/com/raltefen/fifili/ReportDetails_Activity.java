/*
 * Shows one report passed in through the intent as the serialized "feed" extra, with its type
 * image and label, street, date and status, initial comment, up to three photos and a fixed map
 * with a marker. onCreate fills the views, asks for the map asynchronously and starts
 * getReportActivity, which posts the report id to the server. A JSON reply goes through parseJson
 * into feedList and is rendered as HTML by updateList; a reply that is not JSON goes to noData
 * instead. addComment keeps the dialog text in commentText and sends it with postReportComment,
 * which fetches the activity again once the server answers. Both request methods look up the
 * shared progress panel rlp, and their callbacks later hide it.
 */
package com.raltefen.fifili;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.raltefen.fifili.model.ReportActivityNotification;
import com.raltefen.fifili.model.ReportNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetails_Activity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * The report this screen shows; onMapReady reads its coordinates and type, and both request
     * bodies read its id.
     */
    private ReportNotification feed;
    private GoogleMap googleMap;
    private LatLng myPosition;

    /**
     * Rebuilt by parseJson on each activity reply whose "reportactivity" array can be read; it
     * stays null until then.
     */
    private ArrayList<ReportActivityNotification> feedList = null;
    private ListView feedListView = null;

    /**
     * Set by the dialog's OK button and read in postReportComment's getParams, which runs when
     * Volley builds the request body.
     */
    private String commentText = "";
    /**
     * Assigned in postReportComment and getReportActivity; updateList, noData and the error
     * listeners hide it, so one of those two methods must run first.
     */
    public RelativeLayout rlp;

    private ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        // A missing extra leaves feed null, and the whole block of views below is skipped.
        feed = (ReportNotification) getIntent().getSerializableExtra("feed");
        Button commentButton = findViewById(R.id.btn_moreinfo);

        if (feed != null) {
            ImageView reportImage = findViewById(R.id.featuredImg);
            TextView reportTitle = findViewById(R.id.title);
            TextView reportType = findViewById(R.id.tv_type);

            Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
            
            // The type code picks the image, the label and the comment button: F and B show the
            // button unless the status is 9, while L and M always hide it. Any other code leaves
            // the image, label and button as the layout sets them.
            if (feed.getType().equalsIgnoreCase("F")) {
                reportImage.setImageResource(R.drawable.img_fixit);
                reportType.setText("Fix It!");
                // The status must be an integer string here, because Integer.valueOf throws
                // NumberFormatException otherwise and this call is not inside a try.
                if ( Integer.valueOf(feed.getStatus()) == 9 ) {
                    commentButton.setVisibility(View.GONE);
                } else {
                    commentButton.setVisibility(View.VISIBLE);
                }

            } else if (feed.getType().equalsIgnoreCase("L")) {
                reportImage.setImageResource(R.drawable.img_loveit);
                reportType.setText("Love It!");
                commentButton.setVisibility(View.GONE);

            } else if (feed.getType().equalsIgnoreCase("B")) {
                reportImage.setImageResource(R.drawable.img_missedcollection);
                reportType.setText("Empty It!");
                if ( Integer.valueOf(feed.getStatus()) == 9 ) {
                    commentButton.setVisibility(View.GONE);
                } else {
                    commentButton.setVisibility(View.VISIBLE);
                }

            } else if (feed.getType().equalsIgnoreCase("M")) {
                reportImage.setImageResource(R.drawable.img_waste);
                reportType.setText("Missed Collection");
                commentButton.setVisibility(View.GONE);
            }
            
            //only show map if lon and lat are populated
            try {
                if( (Double.parseDouble(feed.getLat())+Double.parseDouble(feed.getLon())) > 0 ){
                    // Reached only when lat + lon > 0. For example, 51.5 and -0.03 sum to 51.47 and
                    // show the map, while "0" and "0" sum to 0 and keep the panel hidden, as does
                    // a non-numeric coordinate.
                    RelativeLayout mapPanel = findViewById(R.id.rl_map);
                    mapPanel.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                Log.d("FiFi", "No report position: " + e);
            }
            //get date
            String dateDisplay = HelperFunctions.stamptodateandtime(feed.getStamp());
            // L reports always read LOVED. For any other type, status 0 reads CLOSED and every
            // other integer reads ACTIVE, so an F report with status "9" reads ACTIVE while its
            // comment button is hidden.
            String statusDisplay;
            if( feed.getType().equalsIgnoreCase("L") ){
                statusDisplay = "LOVED!";
            } else {
                if (Integer.valueOf(feed.getStatus()) == 0) {
                    statusDisplay = "CLOSED";
                } else {
                    statusDisplay = "ACTIVE";
                }

            }
          
            // The server's literal "Not Detected" street is swapped for fuller wording; either way
            // the title has three lines: street, report date and status.
            if (feed.getStreet().equalsIgnoreCase("Not Detected")) {
                reportTitle.setText("Street Name Not Detected\nReported: " + dateDisplay + "\nStatus: " + statusDisplay);
            } else {
                reportTitle.setText(feed.getStreet() + "\nReported: " + dateDisplay + "\nStatus: " + statusDisplay);  
            }
            
            
            TextView reportContent = findViewById(R.id.content);

            // B and M reports leave the content view as the layout sets it. The other types show
            // the initial comment parsed as HTML, so any tags in the comment are interpreted
            // rather than shown.
            if (feed.getType().equalsIgnoreCase("B") || feed.getType().equalsIgnoreCase("M")) {

            } else {
                Spanned spanned = Html.fromHtml("<b>Your initial comments:</b><br>" + feed.getComment() + "<br>", null, null);
                reportContent.setText(spanned);
            }
        }

        // For every type except M, each of the three photo slots is filled only when its path is
        // non-empty. The path is appended to the images_root_path string resource, and Picasso
        // loads it asynchronously into that slot. Slots with an empty path keep their layout
        // content.
        if(!feed.getType().equalsIgnoreCase("M")) {
            //image 1
            if (feed.getImage1Path().length() > 0) {
                ImageView h1image1 = findViewById(R.id.iv_h1_1);
                Log.d("FiFi", "Image URL: " + feed.getImage1Path());
                if (feed.getImage1Path() != null && feed.getImage1Path().length() > 0) {
                    Picasso.with(this).load(getResources().getString(R.string.images_root_path) + feed.getImage1Path()).into(h1image1);
                }
            }
            //image 2
            if (feed.getImage2Path().length() > 0) {
                ImageView h1image2 = findViewById(R.id.iv_h1_2);
                Log.d("FiFi", "Image URL: " + feed.getImage2Path());
                if (feed.getImage2Path() != null && feed.getImage2Path().length() > 0) {
                    Picasso.with(this).load(getResources().getString(R.string.images_root_path) + feed.getImage2Path()).into(h1image2);
                }
            }
            //image 3
            if (feed.getImage3Path().length() > 0) {
                ImageView h1image3 = findViewById(R.id.iv_h1_3);
                Log.d("FiFi", "Image URL: " + feed.getImage3Path());
                if (feed.getImage3Path() != null && feed.getImage3Path().length() > 0) {
                    Picasso.with(this).load(getResources().getString(R.string.images_root_path) + feed.getImage3Path()).into(h1image3);
                }
            }
        } else {
            //it's a waste report so no pictures to display.
            LinearLayout ll_images = findViewById(R.id.ll_h1);
            TextView tv_issueimages = findViewById(R.id.tv_issueimages);
            // M reports hide both the image row and its heading, so no empty photo area is left on
            // screen.
            ll_images.setVisibility(View.GONE);
            tv_issueimages.setVisibility(View.GONE);
        }

        // getMapAsync later calls onMapReady on this activity. The map is set up even when the
        // panel stays hidden because the coordinates sum to zero or less.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //get the report activity from the server
        getReportActivity();


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Gestures are off, so the map works as a fixed view of the report location, while the
        // zoom buttons still work.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        try {
            // Coordinates that are not numbers end the method here, before any camera move or
            // marker.
            myPosition = new LatLng(Double.parseDouble(feed.getLat()),Double.parseDouble(feed.getLon()));
        } catch (NumberFormatException e) {
            // No position to show; its map panel stays hidden.
            return;
        }
        // Zoom 17 shows the map at street level, facing north with no tilt.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(myPosition)
                .zoom(17)
                .bearing(0)
                .tilt(0)
                .build();


        // The check is on the parameter, not the field. Two markers end up at the same point: a
        // default "Location" marker here and the typed "Report Location" marker below.
        if(googleMap!=null){
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            MarkerOptions locationMarker = new MarkerOptions()
                    .position(myPosition)
                    .title("Location")
                    .draggable(false);
            googleMap.addMarker(locationMarker);
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The icon is a drawable resized by name to 125 by 125 pixels, chosen by type. B uses
        // img_emptyit here, although onCreate shows img_missedcollection for the same type. An
        // unknown type gets the standard yellow marker.
        BitmapDescriptor markerIcon;
        if (feed.getType().equalsIgnoreCase("F")) {
            markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_fixit", 125, 125));
        } else if (feed.getType().equalsIgnoreCase("L")) {
            markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_loveit", 125, 125));
        } else if (feed.getType().equalsIgnoreCase("B")) {
            markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_emptyit", 125, 125));
        } else if (feed.getType().equalsIgnoreCase("M")) {
            markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_waste", 125, 125));
        } else {
            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
        }

        // The coordinates are parsed again from the report. The marker is added first, then its
        // icon is set.
        Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(feed.getLat()),Double.parseDouble(feed.getLon())))
                    .title("Report Location")
                    .snippet( feed.getStreet() ));

        marker.setIcon(markerIcon);

    }

    /**
     * Takes a View to match the signature Android uses for click handlers. The dialog holds a
     * single plain-text EditText.
     */
    public void addComment(View v){
        //only allow one comment until the report status has been updated by an officer
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add Comment");
        builder.setMessage("If you have feedback regarding this report, you can add it below.\n\nPlease note that you can only do this once until the status of your report is updated by an officer.");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                commentText = input.getText().toString();
                // Empty text just closes the dialog and leaves the button visible. Non-empty text
                // hides the button before sending, so a second comment cannot be started while
                // this one is in flight; only the network error listener shows it again.
                if ( commentText.length()>0) {
                    Button commentButton = findViewById(R.id.btn_moreinfo);
                    commentButton.setVisibility(View.GONE);
                    postReportComment();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds one HTML string from feedList in the order the server sent it, puts it under a
     * heading that says the most recent action comes first, then hides the progress panel.
     */
    public void updateList(){
        //parse the data ready to update the list
        TextView tv_actvity = findViewById(R.id.tv_activity);
        String activityDisplay = "";

        // Each entry builds date, officer, action, an optional department, and an italic comment.
        // A first reply without the activity array leaves feedList null, and nothing is listed.
        for ( int i=0; feedList != null && i<feedList.size(); i++ ){

            //build up an html string for display
            activityDisplay = activityDisplay + "<b>Date:</b> " + HelperFunctions.stamptodateandtime(feedList.get(i).getStamp()) + "<br>";
            activityDisplay = activityDisplay + "<b>Posted By:</b> " + feedList.get(i).getOfficer() + "<br>";
            activityDisplay = activityDisplay + "<b>Action:</b> " + feedList.get(i).getAction() + "<br>";


            // The department line is skipped when the value is empty or the text "null";
            // org.json's getString returns "null" for a JSON null.
            if( !feedList.get(i).getDepartment().equalsIgnoreCase("") && !feedList.get(i).getDepartment().equalsIgnoreCase("null") )
                activityDisplay = activityDisplay + "<b>Department:</b> " + feedList.get(i).getDepartment() + "<br>";

            activityDisplay = activityDisplay + "<b>Comments:</b><br><i>" + feedList.get(i).getComment() + "</i><br><br>";
        }

        Spanned spanned = Html.fromHtml("<b>Report Activity:</b> (most recent action first)<br><br>" + activityDisplay);
        tv_actvity.setText(spanned);

        rlp.setVisibility(View.GONE);

    }

    /**
     * Used only when the activity reply is not valid JSON. It replaces any earlier activity text
     * with a single bold line and hides the progress panel.
     */
    public void noData(){
        TextView tv_actvity = findViewById(R.id.tv_activity);
        Spanned spanned = Html.fromHtml("<b>No Report Activity Found</b>");
        tv_actvity.setText(spanned);

        rlp.setVisibility(View.GONE);
    }


    /**
     * Sends the comment in commentText for this report and shows a progress panel with its own label.
     */
    private void postReportComment() {
        // Shows the progress panel with its own label. The panel and label are shared with
        // getReportActivity, which overwrites the label when it runs after a reply.
        rlp = findViewById(R.id.rl_progress);
        rlp.setVisibility(View.VISIBLE);

        TextView pbLabel = findViewById(R.id.tv_pbnote);
        pbLabel.setText("Submitting your comment...");

        String url = getResources().getString(R.string.api_root_path)+"post_report_user_comment/";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response.toString());
                // The reply is matched as a whole string, ignoring case: "OK: 200" counts as
                // success, "FAILED" as failure, and anything else as not understood. Each of the
                // three cases then calls getReportActivity, which shows the panel again and hides
                // it when its own reply arrives. The comment button stays hidden after any of
                // these replies.
                if( response.equalsIgnoreCase("OK: 200") ) {
                    Toast.makeText(getApplicationContext(),
                            "Thank you!\n\nYour comment has been submitted and will be reviewed by our team.", Toast.LENGTH_LONG).show();
                } else if (response.equalsIgnoreCase("FAILED")) {
                    Toast.makeText(getApplicationContext(),
                            "Ooops!\n\nSomething didn't work, please try sending again later.", Toast.LENGTH_LONG).show();
                } else{
                    Toast.makeText(getApplicationContext(),
                            "Hmmmm!\n\nI didn't get a response I understood from the server, please try sending again later.", Toast.LENGTH_LONG).show();
                }

                //update the report activity with any new stuff
                getReportActivity();

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        // On a network error the progress panel is hidden, the user is told and
                        // the button comes back to send the comment again.
                        rlp.setVisibility(View.GONE);
                        findViewById(R.id.btn_moreinfo).setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),
                                "Ooops!\n\nSomething didn't work, please try sending again later.", Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as form fields: the report id as rpid and the comment text as rpcomment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("rpid", feed.getId());
                params.put("rpcomment", commentText);
                return params;
            }
        };

        // Requests go through the queue held by the FiFiLi singleton, so the listeners run later
        // on the main thread.
        FiFiLi.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Posts the report id as rarpid to list_request_activity and shows the shared progress panel
     * until a reply or a network error arrives.
     */
    private void getReportActivity() {
        rlp = findViewById(R.id.rl_progress);
        rlp.setVisibility(View.VISIBLE);

        TextView pbLabel = findViewById(R.id.tv_pbnote);
        pbLabel.setText("Fetching report activity...");

        String url = getResources().getString(R.string.api_root_path)+"list_request_activity/";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response.toString());
                // A reply that cannot be parsed shows noData, and the flag keeps parseJson from
                // running with a null object.
                JSONObject jsonObject = null;
                boolean error_parsing = false;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    noData();
                    error_parsing = true;
                }
                if (!error_parsing)
                    parseJson(jsonObject);

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the panel; any activity text already shown
                        // stays as it is.
                        Log.d("Error.Response", error.toString());
                        rlp.setVisibility(View.GONE);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rarpid", feed.getId() );
                return params;
            }
        };

        FiFiLi.getInstance().addToRequestQueue(postRequest);
    }


    /**
     * If the "reportactivity" key is missing, feedList keeps its earlier value, which is null
     * before the first good reply. If an item lacks a field, the entries read before it are kept.
     * updateList runs in every case.
     */
    public void parseJson(JSONObject jsonObject){
        try {
            JSONArray notices = jsonObject.getJSONArray("reportactivity");
            feedList = new ArrayList<ReportActivityNotification>();

            for (int i = 0; i < notices.length(); i++) {
                JSONObject c = notices.getJSONObject(i);
                // This local variable hides the report field of the same name inside the loop; the
                // report itself is not changed here.
                ReportActivityNotification feed = new ReportActivityNotification();
                // copy each json item into the model
                feed.setId(c.getString("raid"));
                feed.setRpId(c.getString("rarpid"));
                feed.setStamp(c.getString("ratimestamp"));
                feed.setComment(c.getString("racomment"));
                feed.setAction(c.getString("thisaction"));
                feed.setOfficer(c.getString("raofficer"));
                feed.setDepartment(c.getString("thisdepartment"));

                feedList.add(feed);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateList();

    }

}
