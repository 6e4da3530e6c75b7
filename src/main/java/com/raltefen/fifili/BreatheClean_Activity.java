/*
 * Shows a three-day air quality forecast fetched as JSON. onCreate paints the three day labels as
 * unknown, then getAirQuality shows a progress overlay and queues a Volley GET tagged with the
 * activity, which onDestroy cancels by that tag. A reply goes through parseJson into feedList and
 * then updateAirQuality, which hides the overlay and sets each label's text and colour. A failed
 * request hides the overlay and shows a dialog whose OK closes the screen. onResume reloads a
 * bundled HTML page into the web view on every return.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltefen.fifili.model.AirNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreatheClean_Activity extends Activity {
    public TextView tv1;
    public TextView tv2;
    public TextView tv3;
    public TextView tv3desc;
    /**
     * Looked up in getAirQuality and hidden by both request callbacks, so those callbacks depend
     * on that lookup having run first.
     */
    private RelativeLayout rlp;
    /**
     * Null until a reply is parsed. If "Forecasts" is missing it stays null; if an entry lacks a
     * key, it keeps only the entries read before that one.
     */
    private ArrayList<AirNotification> feedList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breatheclean);
        // init
        tv1 = findViewById(R.id.tvDay1);
        tv2 = findViewById(R.id.tvDay2);
        tv3 = findViewById(R.id.tvDay3);
        tv3desc = findViewById(R.id.tvday3description);

        // Neutral colour and placeholder text until updateAirQuality replaces them.
        tv1.setBackgroundColor(getResources().getColor(R.color.bg_unknown));
        tv2.setBackgroundColor(getResources().getColor(R.color.bg_unknown));
        tv3.setBackgroundColor(getResources().getColor(R.color.bg_unknown));
        tv1.setText("Checking...");
        tv2.setText("Checking...");
        tv3.setText("Checking...");

        getAirQuality();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still waiting is dropped, so no answer reaches this closed screen.
        FiFiLi.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the local page is loaded again each time the screen comes back.
        WebView view = findViewById(R.id.webView1);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        view.loadUrl("file:///android_asset/breatheclean.html");
    }

    /**
     * Takes a View so a layout click attribute can call it; the link opens in whatever app handles
     * viewing web addresses.
     */
    public void showMore(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.council.example/breatheclean"));
        startActivity(i);
    }
    /**
     * Needs at least three entries: entry 0 fills tv1, entry 1 fills tv2 and entry 2 fills tv3,
     * and any further entries are ignored. A null or shorter list gives the "No Data" branch.
     */
    public void updateAirQuality() {
        // Hide Progess Dialog
        rlp.setVisibility(View.GONE);
        // Three forecast days are shown
        if (feedList != null && feedList.size() > 2) {
            tv1.setText(feedList.get(0).getAlertLevel().toString());
            // The level is matched without regard to case against LOW, MODERATE and HIGH; any
            // other text, empty included, falls to the very-high colour, while the label shows the
            // text as received.
            if (feedList.get(0).getAlertLevel().equalsIgnoreCase("LOW")) {
                tv1.setBackgroundColor(getResources().getColor(R.color.bg_low));
            } else if (feedList.get(0).getAlertLevel().equalsIgnoreCase("MODERATE")) {
                tv1.setBackgroundColor(getResources().getColor(R.color.bg_moderate));
            } else if (feedList.get(0).getAlertLevel().equalsIgnoreCase("HIGH")) {
                tv1.setBackgroundColor(getResources().getColor(R.color.bg_high));
            } else {
                tv1.setBackgroundColor(getResources().getColor(R.color.bg_vhigh));
            }

            tv2.setText(feedList.get(1).getAlertLevel().toString());
            if (feedList.get(1).getAlertLevel().equalsIgnoreCase("LOW")) {
                tv2.setBackgroundColor(getResources().getColor(R.color.bg_low));
            } else if (feedList.get(1).getAlertLevel().equalsIgnoreCase("MODERATE")) {
                tv2.setBackgroundColor(getResources().getColor(R.color.bg_moderate));
            } else if (feedList.get(1).getAlertLevel().equalsIgnoreCase("HIGH")) {
                tv2.setBackgroundColor(getResources().getColor(R.color.bg_high));
            } else {
                tv2.setBackgroundColor(getResources().getColor(R.color.bg_vhigh));
            }

            // Only the third day gets a weekday name: its "yyyy-MM-dd" date is parsed and
            // formatted as the full day name in the device's default locale, such as "Friday". If
            // parsing fails the description keeps its previous text and the label is still
            // coloured.
            Date date = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            try {
                date = simpleDateFormat.parse(feedList.get(2).getTargetDate());
                String day          = new SimpleDateFormat("EEEE").format(date);
                Log.d("asd","----------:: "+day);
                tv3desc.setText(day);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            tv3.setText(feedList.get(2).getAlertLevel().toString());
            if (feedList.get(2).getAlertLevel().equalsIgnoreCase("LOW")) {
                tv3.setBackgroundColor(getResources().getColor(R.color.bg_low));
            } else if (feedList.get(2).getAlertLevel().equalsIgnoreCase("MODERATE")) {
                tv3.setBackgroundColor(getResources().getColor(R.color.bg_moderate));
            } else if (feedList.get(2).getAlertLevel().equalsIgnoreCase("HIGH")) {
                tv3.setBackgroundColor(getResources().getColor(R.color.bg_high));
            } else {
                tv3.setBackgroundColor(getResources().getColor(R.color.bg_vhigh));
            }
        } else {
            Toast.makeText(this, "No Air Quality Data Returned", Toast.LENGTH_SHORT).show();
            tv1.setText("No Data");
            tv2.setText("No Data");
            tv3.setText("No Data");
        }
    }

    /**
     * Called from the request's error path; the dialog's OK finishes the activity.
     */
    public void showNoNotices() {
        //Show a message if currently no air quality forecast to display
        new AlertDialog.Builder(this).setTitle("Air Quality")
                .setMessage("There is currently no air quality forecast to display.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).show();
    }

    /**
     * The overlay is found here, not in onCreate, and stays visible until one of the two callbacks
     * below runs.
     */
    private void getAirQuality() {
        // Show Progress Dialog
        rlp = findViewById(R.id.rl_progress);
        rlp.setVisibility(View.VISIBLE);

        String url = getResources().getString(R.string.air_quality_url);
        // With a null body the request is a plain GET of the configured URL; Volley delivers both
        // callbacks on the main thread, so they may touch views directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // Hide Progess Dialog
                rlp.setVisibility(View.GONE);
                // The labels stay "Checking..."; a dialog says there is no forecast, and OK closes the screen.
                showNoNotices();
            }
        });

        // onDestroy cancels it by this tag.
        jsonObjReq.setTag(this);
        // Goes on the app-wide queue held by FiFiLi, the same queue onDestroy clears.
        FiFiLi.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Each entry of "Forecasts" needs "Date", "AlertLevel" and "Version" strings; a missing key
     * throws and ends the loop early. updateAirQuality runs after the try either way, so the
     * labels leave their checking text whether or not parsing finished.
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Forecasts");
            feedList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject feedObj = jsonArray.getJSONObject(i);
                // add data to a record:
                AirNotification item = new AirNotification();
                item.setTargetDate(feedObj.getString("Date"));
                item.setAlertLevel(feedObj.getString("AlertLevel"));
                item.setVersion(feedObj.getString("Version"));
                feedList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateAirQuality();
    }
}
