package com.raltefen.fifili;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.raltefen.fifili.model.LocationNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that fetches recycling sites from the web service and shows each one as a tappable
 * marker inside a shaded borough outline. Tapping a marker's info window opens
 * RecyclingSiteDetails_Activity.
 */
public class RecyclingMap_Activity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * Stays null until the first response is parsed. Both updateMapMarkers and the info-window
     * listener read it.
     */
    private ArrayList<LocationNotification> feedList = null;

    /**
     * Centre for the first camera move, at zoom level 12.
     */
    private static final LatLng DEFAULTPOSITION = new LatLng(51.515, -0.035);   // Default map centre
    /**
     * As an Android ARGB int, the top byte 0x66 is alpha and 0x0A0A0A is the RGB. The same value
     * is used for the polygon fill and its stroke.
     */
    private static final Integer BOROUGHBOUNDARY = 0x660A0A0A;                  // The boundary highlighting colour
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycling_map);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs on the main thread once the map exists, so all map setup waits for it.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still waiting is dropped, so no answer reaches this closed screen.
        FiFiLi.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
    * Called when the Google Map API is ready to be used.
    *
    * @param googleMap The API object.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Enable the current location "blue dot"
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No permission granted: no blue dot, but the sites still show.
        } else {
            // Reached only when fine or coarse location is granted.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Enable buildings when zoomed in.
        mMap.setBuildingsEnabled(true);

        // Enable the compass control
        mMap.getUiSettings().setCompassEnabled(true);

        // Enable the zoom controls in the bottom right hand corner
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Disable the map toolbar
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Default the location and zoom of the map
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULTPOSITION, 12));

        // Custom map boundary
        renderMapBoundary();

        // Sites are requested only once the map is ready, because the response handler adds
        // markers to mMap directly.
        getSites();
    }   // end onMapReady()


    /**
     * Shade the areas outside the borough on the map.
     */
    private void renderMapBoundary() {
        // Make a hole in the shaded polygon for the borough
        mMap.addPolygon(new PolygonOptions()
                        .fillColor(BOROUGHBOUNDARY)
                        .addAll(HelperFunctions.createOuterBounds())
                        .addHole(HelperFunctions.createBoroughBoundary())
                        .strokeWidth(10)   //boundary width
                        .strokeColor(BOROUGHBOUNDARY)
        );  // /addPolygon()
    }   // /renderMapBoundary()


    /**
     * Add the markers.
     */
    public void updateMapMarkers() {
        // Expects feedList to be filled by parseJson. An empty list, or none from a reply without
        // the array, adds no markers but still hides the spinner and shows the dialog.
        for (int i = 0; feedList != null && i < feedList.size(); i++) {
            // Resize and use the waste image as the marker icon
            BitmapDescriptor markerIcon;
            // The icon is rebuilt at 125 x 125 for every site.
            markerIcon = BitmapDescriptorFactory.fromBitmap(HelperFunctions.resizeMapIcon(this, "img_waste", 125, 125));

            // Latitude and longitude arrive as strings. A value that isn't a number makes
            // Double.parseDouble throw NumberFormatException, and nothing here catches it.
            Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(feedList.get(i).getLat()), Double.parseDouble(feedList.get(i).getLon())))
                            .title(feedList.get(i).getName())
                            .snippet(feedList.get(i).getWard() + " (tap for more info...)")
            );  // /addMarker()
            marker.setIcon(markerIcon);
            // The map holds a single info-window listener, so each pass replaces the previous one.
            // The listener finds the site by marker title, not by marker.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Intent intent = new Intent(RecyclingMap_Activity.this, RecyclingSiteDetails_Activity.class);
                    LocationNotification feedData = null;

                    // Names are matched ignoring case. If two sites share a name, the first one in
                    // feedList is sent.
                    for (int i = 0; i < feedList.size(); i++) {
                        if (feedList.get(i).getName().equalsIgnoreCase(marker.getTitle())) {
                            feedData = feedList.get(i);
                            break;
                        }
                    }

                    if (feedData != null) {
                        // The key "feed" must match the one RecyclingSiteDetails_Activity reads
                        // back.
                        intent.putExtra("feed", feedData);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RecyclingMap_Activity.this, "Sorry, I couldn't send the location details to the next view.", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }

        // Hidden only after every marker is added. On a failed request the error listener in
        // getSites hides it instead.
        progressLayout.setVisibility(View.GONE);
        new AlertDialog.Builder(this).setTitle("Recycling Centres")
                .setMessage(getString(R.string.msg_recycling))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }
                }).show();
    }


    /**
     * Call the API to get the list of recycling sites.
     */
    private void getSites() {
        // Looked up before the request is queued, so both the success and error paths can hide it.
        progressLayout = findViewById(R.id.rl_progress);
        progressLayout.setVisibility(View.VISIBLE);

        // Route to the web service
        String pathAddition = "list_cleansing_sites/";
        String rootPath = getResources().getString(R.string.api_root_path);
        // Plain concatenation with no separator added, so the result is the root path followed
        // directly by "list_cleansing_sites/".
        String completePath = rootPath + pathAddition;

        // Create the Request object for the sites list
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                completePath,
                null, new Response.Listener<JSONObject>() {
                    /**
                    * Parse the JSON data on successful response.
                    *
                    * @param response JSON response as an object.
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers responses on the main thread, so parsing can go straight
                        // on to adding markers.
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
                    /**
                     * Log the error message from a failed response.
                     *
                     * @param error What went wrong with the response.
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        progressLayout.setVisibility(View.GONE);
                    }
                }
        );

        // The request runs asynchronously on the shared queue. getSites returns before any
        // response arrives; onDestroy cancels it by this tag.
        jsonObjectRequest.setTag(this);
        FiFiLi.getInstance().addToRequestQueue(jsonObjectRequest);
    }   // /getSites()


    /*
    * Parse the response text.
    *
    * @param json The HTTP Response.
     */
    public void parseJson(JSONObject json) {
        try {
            // Every entry must carry every key read below, because getString throws on a missing
            // one.
            JSONArray results = json.getJSONArray("notifications");
            // A fresh list is made for each response, so sites from an earlier response are not
            // kept.
            feedList = new ArrayList<LocationNotification>();

            for (int i = 0; i < results.length(); i++) {
                JSONObject notificationObject = results.getJSONObject(i);
                LocationNotification feed = new LocationNotification();

                // Every field is kept as a string. Coordinates are parsed in updateMapMarkers, and
                // the flags are compared with "1" on the details screen.
                feed.setId(notificationObject.getString("loid"));
                feed.setName(notificationObject.getString("loname"));
                feed.setType(notificationObject.getString("lotype"));
                feed.setAdd1(notificationObject.getString("loadd1"));
                feed.setWard(notificationObject.getString("loward"));
                feed.setTelephone(notificationObject.getString("lotel"));
                feed.setHours(notificationObject.getString("lohours"));
                feed.setLon(notificationObject.getString("lolon"));
                feed.setLat(notificationObject.getString("lolat"));
                feed.setdoesGlass(notificationObject.getString("lofglass"));
                feed.setdoesCans(notificationObject.getString("lofcans"));
                feed.setdoesPlastics(notificationObject.getString("lofplastics"));
                feed.setdoesCartons(notificationObject.getString("lofcartons"));
                feed.setdoesAerosols(notificationObject.getString("lofaerosols"));
                feed.setdoesMixedPaper(notificationObject.getString("lofmixedpaper"));
                feed.setdoesCardboard(notificationObject.getString("lofcardboard"));
                feed.setdoesDirectories(notificationObject.getString("lofdirectories"));
                feed.setdoesTextiles(notificationObject.getString("loftextiles"));
                feed.setdoesShoes(notificationObject.getString("lofshoes"));
                feed.setdoesBooks(notificationObject.getString("lofbooks"));
                feed.setdoesWorms(notificationObject.getString("lofworms"));

                // Prepare array
                feedList.add(feed);
            }
        } catch (JSONException e) {
            // A JSONException partway through the array keeps the entries parsed before it, and
            // markers are still drawn for those.
            e.printStackTrace();
        }

        // Runs whether or not parsing succeeded.
        updateMapMarkers();
    }   // parseJson
}   // end RecyclingMap_Activity
