/*
 * Shows road closure notices from the server both as map markers and as a list, with two tab
 * buttons that swap which one is visible. Each resume asks for the map again; onMapReady stores
 * it, centres the view and calls getReports, which posts a device hash. The reply goes through
 * parseJson into feedList, then updateList sets the list adapter, hides the progress panel and
 * calls updateMap to redraw the markers and the boundary shading. Tapping a list row or a marker's
 * info window opens FeedDetail_Activity with that notice as the "feed" extra. Notices are only
 * fetched once the map exists, so updateMap has a map to draw on.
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.raltefen.fifili.adapter.NotificationListAdapter;
import com.raltefen.fifili.model.FeedNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadNotices_Activity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady; updateMap does nothing while it is null.
     */
    private GoogleMap mMap;

    /**
     * The starting centre of the map, shown at zoom level 12 before any notices arrive.
     */
    private static final LatLng DEFAULTPOSITION = new LatLng(51.515, -0.035);

    /**
     * Rebuilt by parseJson whenever the "notifications" array can be read. Marker tags and list
     * positions both index into it.
     */
    private ArrayList<FeedNotification> feedList = null;
    private ListView feedListView = null;
    private RelativeLayout progressLayout;

    /**
     * Cleared and refilled by updateMap, one marker per notice in feedList order.
     */
    List<Marker> markers = new ArrayList<Marker>();

    /**
     * Colour for both the fill and the stroke of the boundary polygon in updateMap; the 0x66
     * alpha lets the shading show.
     */
    private static final Integer BOROUGHBOUNDARY = 0x660A0A0A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadnotices);

        TextView title = findViewById(R.id.tvHeaderText);
        title.setText(getResources().getString(R.string.title_road_notices));title.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onResume(){
        super.onResume();

        // getMapAsync calls onMapReady each time, so every return to this screen fetches the
        // notices again.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.mMap = googleMap;

        // enable zoom controls and move the camera to the default position
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // moveCamera jumps straight to the position without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULTPOSITION, 12));

        getReports();
    }

    public void showMyDetails(View v){
        //show details of the user and their stats
        Intent myIntent = new Intent(this, UserDetails_Activity.class);
        startActivity(myIntent);
    }

    /**
     * The map tab gets the raised background and the list tab the pressed one. showList below does
     * the reverse.
     */
    public void showMap(View v){
        //hide list view and show map
        TextView mapBtn = findViewById(R.id.tv_map);
        TextView listBtn = findViewById(R.id.tv_list);
        mapBtn.setBackgroundResource(R.drawable.roads_button_up);
        listBtn.setBackgroundResource(R.drawable.button_down);

        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.GONE);

        RelativeLayout mapPanel = findViewById(R.id.rl_map);
        mapPanel.setVisibility(View.VISIBLE);
    }

    public void showList(View v){
        //hide map and show list view
        TextView mapBtn = findViewById(R.id.tv_map);
        TextView listBtn = findViewById(R.id.tv_list);
        mapBtn.setBackgroundResource(R.drawable.button_down);
        listBtn.setBackgroundResource(R.drawable.roads_button_up);

        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.VISIBLE);

        RelativeLayout mapPanel = findViewById(R.id.rl_map);
        mapPanel.setVisibility(View.GONE);
    }

    public void updateMap(){
        if( mMap != null ) {
            // clear removes the old markers and polygon, so repeated calls do not stack copies.
            mMap.clear();
            if (feedList != null && feedList.size() > 0) {
                markers.clear();
                for (int i = 0; i < feedList.size(); i++) {
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_roads", 125, 125));

                    // Each notice's lat and lon must be numeric strings, because
                    // Double.parseDouble throws otherwise and nothing here catches it.
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(feedList.get(i).getLat()),
                                    Double.parseDouble(feedList.get(i).getLon())))
                            .title(feedList.get(i).getTitle())
                            .icon(markerIcon)
                            .snippet(HelperFunctions.stamptodate(feedList.get(i).getToDate())));

                    // The tag stores the notice's list index; for example, the third notice is
                    // tagged 2, and tapping its info window opens feedList.get(2).
                    marker.setTag(i);
                    markers.add(marker);

                }


                // The listener is replaced on each redraw and reads feedList when tapped, not when
                // it was set.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Integer index = Integer.parseInt(marker.getTag().toString());

                        //Intent to show feed detail screen.
                        Intent myIntent = new Intent(RoadNotices_Activity.this, FeedDetail_Activity.class);
                        myIntent.putExtra("feed", feedList.get(index));
                        startActivity(myIntent);

                    }
                });
            }


            // The polygon is drawn even when there are no notices. It fills the outer bounds minus
            // the borough hole, so only the area outside the borough is shaded.
            mMap.addPolygon(new PolygonOptions()
                    .fillColor(BOROUGHBOUNDARY)
                    .addAll(HelperFunctions.createOuterBounds())
                    .addHole(HelperFunctions.createBoroughBoundary())
                    .strokeWidth(10)
                    .strokeColor(BOROUGHBOUNDARY));
        }
    }

    /**
     * Makes the list view visible even when the map tab was chosen, then fills it and refreshes
     * the map.
     */
    public void updateList(){

        //show the list view
        feedListView = findViewById(R.id.custom_list);
        feedListView.setVisibility(View.VISIBLE);

        // A null feedList means no notices array has been read yet, and the user sees a toast. An
        // empty array gives a list with no rows and no toast.
        if( feedList != null) {

            NotificationListAdapter adp = new NotificationListAdapter(this, feedList);
            feedListView.setAdapter(adp);


            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final FeedNotification item = (FeedNotification) parent.getItemAtPosition(position);

                    Intent myIntent = new Intent(RoadNotices_Activity.this, FeedDetail_Activity.class);
                    myIntent.putExtra("feed", item);
                    startActivity(myIntent);

                }
            });

            //turn off the preloader
            progressLayout.setVisibility(View.GONE);
            updateMap();

        } else {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(this, "There are no road notices to show.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assigns progressLayout, which updateList and the error listener hide later, so this method
     * must run before either of them.
     */
    private void getReports() {
        progressLayout = findViewById(R.id.rl_progress);
        progressLayout.setVisibility(View.VISIBLE);

        String url = getResources().getString(R.string.api_root_path)+"list_road_closure_notifications/";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response.toString());

                JSONObject jsonObject = null;
                // A parse failure leaves jsonObject null; parseJson then skips the parsing and
                // still calls updateList.
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }

                parseJson(jsonObject);

            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());

                // A network error only hides the progress panel; the list and map keep what they
                // showed.
                progressLayout.setVisibility(View.GONE);

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The request sends a hash of the device identity, both worked out by
                // HelperFunctions.
                params.put("rpdevicehash", HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(RoadNotices_Activity.this)));

                return params;
            }
        };

        FiFiLi.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * If the "notifications" key is missing, feedList keeps its earlier value. If an item lacks
     * one of the fields, the notices read before it are kept and the rest are dropped.
     */
    public void parseJson(JSONObject jsonObject){

        // an unparseable response leaves the list empty
        if (jsonObject != null) {
        try {
            JSONArray notices = jsonObject.getJSONArray("notifications");
            feedList = new ArrayList<FeedNotification>();

            for (int i = 0; i < notices.length(); i++) {
                JSONObject c = notices.getJSONObject(i);
                FeedNotification feed = new FeedNotification();
                // Storing  json item in variable
                String title = c.getString("no_title");
                String type = c.getString("no_type");
                String issued_date = c.getString("no_issued_date");
                String no_from_date = c.getString("no_from_date");
                String no_to_date = c.getString("no_to_date");
                String no_id = c.getString("no_id");
                String no_fileurl = c.getString("no_fileurl");
                String no_lon = c.getString("no_lon");
                String no_lat = c.getString("no_lat");
                String no_details = c.getString("no_details");
                
                //set these to the feed model
                feed.setTitle(title);
                feed.setType(type);
                feed.setIssuedDate( issued_date );
                feed.setFromDate( no_from_date );
                feed.setToDate( no_to_date );
                feed.setId( no_id );
                feed.setFilePath( no_fileurl );
                feed.setLon( no_lon );
                feed.setLat( no_lat );
                feed.setContent( no_details );
                
                feedList.add(feed);
                
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

        // Runs on every path, so the progress panel is hidden even when nothing was parsed.
        updateList();

    }
    

}
