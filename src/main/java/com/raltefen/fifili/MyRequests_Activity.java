/*
 * Shows the reports tied to this device, both as a list and as markers on a map, and opens a
 * report's details when either is tapped. Each resume asks for the map; once it is ready, the
 * camera is placed, the list view is shown and a POST fetches the reports. The response is parsed
 * into feedList, which updateList hands to the list adapter before calling updateMap to draw a
 * marker per report. Both the list and the markers read the shared feedList, so a marker's tag and
 * a list row refer to the same report by index.
 */
package com.raltefen.fifili;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.raltefen.fifili.adapter.ReportListAdapter;
import com.raltefen.fifili.model.ReportNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity receives the map through onMapReady after onResume asks for it, and the network
 * fetch starts only from there.
 */
public class MyRequests_Activity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * The same colour is used for both the fill and the stroke of the mask drawn outside the
     * borough: 0x66 alpha shades it, where 0x00 would leave it invisible.
     */
    private static final Integer BOROUGHBOUNDARY = 0x660A0A0A;
    /**
     * Centre used for the first camera move, at zoom 12, before any reports arrive.
     */
    private static final LatLng DEFAULTPOSITION = new LatLng(51.5150, -0.0350);

    /**
     * Stays null until a response with a reports array is parsed; updateList takes null as having
     * no reports to show.
     */
    private ArrayList<ReportNotification> feedList = null;
    /**
     * Assigned in getReports, so getReports must run before updateList or either Volley callback
     * touches it.
     */
    private RelativeLayout progressLayout;
    
    private ListView feedListView = null;
    private GoogleMap mMap;
    /**
     * Holds the markers from the latest updateMap; it is cleared before they are rebuilt, and
     * mMap.clear removes the old ones from the map.
     */
    List<Marker> markers = new ArrayList<Marker>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrequests);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks again, so each return to this screen repeats onMapReady and fetches
        // the reports again.
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        UiSettings mapSettings;
        mapSettings = mMap.getUiSettings();
        mapSettings.setZoomControlsEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULTPOSITION, 12));

        // The fetch runs asynchronously, so showList runs first and the list view is visible while
        // the progress layout shows.
        getReports();
        showList(null);
    }

    /**
     * Launches the user details activity
     * @param view the selected view
     */
    public void showMyDetails (View view){

        Intent mydetails = new Intent(this, UserDetails_Activity.class);
        startActivity(mydetails);
    }

    /**
     * Toggles to the map: the map tab gets the raised background, the list tab the pressed one,
     * and only the map container stays visible.
     */
    public void showMap (View view){
        TextView btnMap = findViewById(R.id.tv_map);
        TextView btnList = findViewById(R.id.tv_list);
        btnMap.setBackgroundResource(R.drawable.mydetails_button_up);
        btnList.setBackgroundResource(R.drawable.button_down);
        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.GONE);
        RelativeLayout rl = findViewById(R.id.rl_map);
        rl.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showMap; passing null is accepted because the view argument is never read.
     */
    public void showList (View view){
        TextView btnMap = findViewById(R.id.tv_map);
        TextView btnList = findViewById(R.id.tv_list);
        btnMap.setBackgroundResource(R.drawable.button_down);
        btnList.setBackgroundResource(R.drawable.mydetails_button_up);
        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.VISIBLE);
        RelativeLayout rl = findViewById(R.id.rl_map);
        rl.setVisibility(View.GONE);
    }

    /**
     * Without a map nothing is drawn; feedList is left as it is and updateList still fills the
     * list.
     */
    public void updateMap() {

        if( mMap != null) {
            // Clearing also removes the previous boundary polygon, which is why the polygon is
            // added again at the end of every call.
            mMap.clear();
            if (feedList != null) {
                if (feedList.size() > 0) {

                    markers.clear();

                    for (int i = 0; i < feedList.size(); i++) {

                        BitmapDescriptor marker = null;

                        // Report types F, L, B and M, in any case, each get their own icon drawn
                        // at 125 by 125; any other type gets a yellow default marker.
                        if (feedList.get(i).getType().equalsIgnoreCase("F"))
                            marker = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_fixit", 125, 125));
                        else if (feedList.get(i).getType().equalsIgnoreCase("L"))
                            marker = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_loveit", 125, 125));
                        else if (feedList.get(i).getType().equalsIgnoreCase("B"))
                            marker = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_missedcollection", 125, 125));
                        else if (feedList.get(i).getType().equalsIgnoreCase("M"))
                            marker = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_waste", 125, 125));
                        else marker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);

                        // Coordinates arrive as strings. A report whose position is not numeric
                        // stays in the list but gets no marker.
                        LatLng position;
                        try {
                            position = new LatLng(Double.parseDouble(feedList.get(i).getLat()), Double.parseDouble(feedList.get(i).getLon()));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // The snippet is the report's stamp turned into a date by
                        // HelperFunctions.stamptodate.
                        Marker placedMarker = mMap.addMarker(new MarkerOptions()
                                .position(position).title(feedList.get(i).getStreet())
                                .icon(marker)
                                .snippet(HelperFunctions.stamptodate(feedList.get(i).getStamp())));

                        // add the report's list index to the marker's tag
                        placedMarker.setTag(i);

                        // The tag is the loop index, not the count of placed markers, so skipping
                        // a report with bad coordinates never shifts which report a tag points to:
                        // with reports 0 and 2 placed, their tags stay 0 and 2.
                        markers.add(placedMarker);

                    }

                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        public void onInfoWindowClick(Marker marker) {

                            // The tag is turned back into the feedList index set when the marker
                            // was placed; this relies on feedList not being replaced between
                            // drawing and the tap.
                            Integer index = Integer.parseInt(marker.getTag().toString());

                            //Go to activity
                            Intent intent = new Intent(MyRequests_Activity.this, ReportDetails_Activity.class);
                            ReportNotification notification = feedList.get(index);
                            intent.putExtra("feed", notification);
                            startActivity(intent);

                        }
                    });
                }
            }

            // The polygon covers the outer bounds with the borough cut out as a hole, so the
            // translucent shade falls only outside the borough; it is drawn even when there are no
            // reports.
            mMap.addPolygon(new PolygonOptions()
                    .fillColor(BOROUGHBOUNDARY)
                    .addAll(HelperFunctions.createOuterBounds())
                    .addHole(HelperFunctions.createBoroughBoundary())
                    .strokeWidth(0.0f)
                    .strokeColor(BOROUGHBOUNDARY));

        }

    }

    /**
     * Called only from parseJson, after a response has been handled, so the progress layout is
     * hidden in both branches.
     */
    public void updateList() {
        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.VISIBLE);
        if( feedList != null ) {
            // A fresh adapter is made for every response, and rows are opened through the item at
            // the tapped position rather than through marker tags.
            feedListView.setAdapter(new ReportListAdapter(this, feedList));

            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener()     {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)    {
                    ReportNotification notification = (ReportNotification)feedListView.getItemAtPosition(position);

                    //Go to activity
                    Intent intent = new Intent(MyRequests_Activity.this, ReportDetails_Activity.class);
                    intent.putExtra("feed", notification );
                    startActivity(intent);
                }
            });
            progressLayout.setVisibility(View.GONE);
            // The map is redrawn only when there is a list; with none, markers from an earlier
            // load stay on the map.
            updateMap();
        }
        else {
            progressLayout.setVisibility(View.GONE);
            Toast toast = Toast.makeText(this, "There are no reports to show.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Shows the progress layout and posts to the list_requests endpoint under the API root path
     * held in resources.
     */
    private void getReports() {

        progressLayout = findViewById(R.id.rl_progress);
        progressLayout.setVisibility(View.VISIBLE);

        Log.d("Response","Get Reports...");

        String url = getResources().getString(R.string.api_root_path) + "list_requests/";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response.toString());

                        // If the body is not valid JSON, jObj stays null and parseJson is still
                        // called, so the list update still runs and the progress layout is hidden.
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(response);
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }

                        parseJson(jObj);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Error.Response", error.toString());

                        // A network failure only hides the progress layout; the list and map keep
                        // whatever they showed before.
                        progressLayout.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only posted field is a hash of this device's identity, which ties the listed
                // reports to this device.
                params.put("rpdevicehash", HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(MyRequests_Activity.this)));

                return params;
            }
        };

        // Adding request to request queue
        FiFiLi.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * A null argument throws NullPointerException at the first lookup and a missing reports array
     * throws JSONException, both before feedList is set, so updateList shows the no-reports toast
     * unless an earlier response had filled it.
     */
    public void parseJson(JSONObject data) {
        try {
            JSONArray posts = data.getJSONArray("reports");

            // A new list replaces the old one before the loop; if a report lacks a field, the
            // JSONException ends the loop and the reports added so far are still shown.
            feedList = new ArrayList<ReportNotification>();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                ReportNotification notif = new ReportNotification();

                notif.setId(post.getString("rpid"));
                notif.setType(post.getString("rptype"));
                notif.setStamp(post.getString("rpstamp"));
                notif.setLat(post.getString("rplat"));
                notif.setLon(post.getString("rplon"));
                notif.setStreet(post.getString("rpstreet"));
                notif.setWard(post.getString("rpward"));
                notif.setComment(post.getString("rpcomment"));
                notif.setImage1Path(post.getString("rpimage1"));
                notif.setImage2Path(post.getString("rpimage2"));
                notif.setImage3Path(post.getString("rpimage3"));
                notif.setStatus(post.getString("rpstatus"));

                feedList.add(notif);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Runs after either outcome, so the progress layout is always hidden once a response
        // arrives.
        updateList();
    }

}
