/*
 * Reports a full bin. scanBinQRCode hands off to an external QR scanner; onActivityResult reads
 * the bin number from the returned text, then starts location updates and a LocationControl task
 * that waits up to 15 seconds behind a progress dialog. When that wait ends with a fix, the
 * coordinates go into myLat and myLon and showSubmitReportPrompt asks whether to attach the user's
 * contact details. submitDataToServer then posts the report with Volley and reacts to the server's
 * reply text. The wait shares hasLocation and currentLocation with the location callback; pause
 * and stop cancel it and resume starts it again.
 */
package com.raltefen.fifili;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class EmptyIt_Activity extends FragmentActivity {
    /**
     * Request code passed with the scan intent and matched in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_QR_DROID = 0;
    /**
     * "NA" until a scan is accepted; sent as rpqrcode.
     */
    private String binNumber;
    /**
     * Both coordinates stay empty until onPostExecute copies a fix into them.
     */
    private String myLat;
    private String myLon;
    public boolean textcontentset;
    public boolean contentset;
    /**
     * Written only by gotLocation and only to true; the background loop reads it, so after the
     * first fix later waits end on their first check and use whatever currentLocation then holds.
     */
    private boolean hasLocation = false;
    public RelativeLayout rlp;
    public ProgressDialog pd;
    /**
     * Latest fix from the callback; null when the wait ends means no prompt is shown.
     */
    private Location currentLocation;
    private LocationControl locationControlTask;
    LocationHelper locHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emptylist);
        // Force the screen to stay on whilst the report is being entered:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set defaults:
        binNumber = "NA";
        myLon = "";
        myLat = "";
        // Is GPS on?
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. When it is off, OK closes the screen; dismissing the
        // dialog with back leaves the screen open.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("GPS Disabled!");
            alert.setMessage(getString(R.string.msg_requiresGPS));
            alert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alert.create().show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // locHelper and locationControlTask are set together after a scan, so a non-null locHelper
        // means the task exists. Pause and stop both run this, and a second call repeats the same
        // stop and cancel; onResume starts a cut-short wait again.
        if (locHelper != null) {
            locHelper.stopLocationUpdates();
            locationControlTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause comes before stop, so this is normally the call that stops the updates and
        // interrupts the wait while its dialog may still be up.
        if (locHelper != null) {
            locHelper.stopLocationUpdates();
            locationControlTask.cancel(true);
        }
    }

    protected void onRestart(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView view = findViewById(R.id.webView1);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        view.loadUrl("file:///android_asset/emptyit.html");
        // A pause cancelled the wait for a fix while its dialog was up: wait again.
        if (locHelper != null && locationControlTask.isCancelled() && locationControlTask.dialog.isShowing()) {
            // cancel(true) interrupts the sleep and makes AsyncTask skip onPostExecute, so the
            // dialog is left on screen; a showing dialog on a cancelled task marks a wait that was
            // cut short rather than one that finished. The old dialog is closed and a fresh task
            // with its own dialog replaces it.
            locationControlTask.dialog.dismiss();
            locHelper.getLocation(this, locationResult);
            locationControlTask = new LocationControl();
            locationControlTask.execute(this);
        }
    }

    /**
     * Keeps only the latest fix and ends the wait. It is read once, when the waiting task finishes.
     */
    public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            // Each new fix overwrites the last; hasLocation lets the waiting loop stop early.
            currentLocation = location;
            hasLocation = true;
        }
    };

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        super.onActivityResult(aRequestCode, aResultCode, aIntent);
        // Other request codes are ignored.
        switch (aRequestCode) {
            case ACTIVITY_RESULT_QR_DROID:
                if (aIntent != null) {
                    if (aIntent.getExtras() != null) {
                        // The text must contain "Bin " and, after it, "needs a visit". The number
                        // lies between them, minus the single character before "needs". For
                        // example, "Bin 1234 needs a visit" gives substring(4, 8), which is "1234".
                        // Any other code, or none, is told and waits for another scan.
                        String result = aIntent.getExtras().getString("la.droid.qr.result");
                        int start = result == null ? -1 : result.indexOf("Bin ");
                        int end = start < 0 ? -1 : result.indexOf("needs a visit", start) - 1;
                        // end < start + 4 also rejects text without the phrase, since indexOf
                        // gives −1 and end becomes −2, and an empty number: "Bin needs a visit"
                        // gives start 0 and end 3.
                        if (end < start + 4) {
                            Toast.makeText(this, "This QR code is not a bin's, please scan the code on the bin.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        binNumber = result.substring(start + 4, end);
                        Log.d(getString(R.string.TAG), "Bin Number " + binNumber + " Detected");
                        // Get location:
                        locHelper = new LocationHelper();
                        locHelper.getLocation(this, locationResult);
                        locationControlTask = new LocationControl();
                        // onPreExecute shows the dialog on the main thread before the wait runs in
                        // the background.
                        locationControlTask.execute(this);
                    }
                }
                break;
        }
    }

    /**
     * Reached from onPostExecute once a fix is stored. The dialog can't be cancelled, so the user
     * must choose: Yes sends the saved contact details, No sends "User Withheld" in their place.
     */
    public void showSubmitReportPrompt() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Submit Report");
        alert.setMessage("You are about to submit a request for Bin " + binNumber + " to be emptied.\n\n" + getResources().getString(R.string.lb_contactinfo))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitDataToServer(null, true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitDataToServer(null, false);
                    }
                });
        alert.create().show();
    }

    public void doBack(View v) {
        finish();
    }

    public void scanBinQRCode(View v) {
        // Any installed app that answers this action can return the scan; if none does, the user
        // is offered the scanner's store page, and No just closes the offer.
        final Intent lIntent = new Intent("la.droid.qr.scan");
        try {
            startActivityForResult(lIntent, ACTIVITY_RESULT_QR_DROID);
        } catch (ActivityNotFoundException Ex) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("FiFi");
            alert.setMessage("FiFi requires a free barcode scanning application to scan Bin QR Codes.\n\n"
                    + "Would you like to proceed to Google Play to install this now?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Uri marketUri = Uri.parse("market://details?id=la.droid.qr");
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(marketIntent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert.create().show();
        }
    }

    /**
     * Shows the progress overlay and posts form fields to api_root_path plus "insert_report/". The
     * overlay is hidden again only on replies that leave the screen open; "OK: 200" and "OUTSIDE"
     * finish the activity instead.
     */
    public void submitDataToServer(View v, final boolean returnDetails) {
        rlp = findViewById(R.id.rl_progress);
        rlp.setVisibility(View.VISIBLE);
        // Send all the info to the server for processing:
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String webserviceAPI = getResources().getString(R.string.api_root_path) + "insert_report/";

        // Request a string response from the provided URL.
        StringRequest requestHelper = new StringRequest(Request.Method.POST, webserviceAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(getString(R.string.TAG), "Result: " + response);
                        // If the response is successful then all is good, otherwise we have been rejected
                        // or the server failed.
                        if (response.equalsIgnoreCase("OK: 200")) {
                            Toast.makeText(getApplicationContext(), "Thank you!\n\n"
                                    + "Your full bin report has been submitted and will be reviewed.", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.equalsIgnoreCase("FAILED")) {
                            // Hide Progress Dialog
                            rlp.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Ooops!\n\nSomething didn't work, please try sending again.", Toast.LENGTH_LONG).show();
                        } else if (response.equalsIgnoreCase("OUTSIDE")) {
                            Toast.makeText(getApplicationContext(), "Your report position is outside the boundaries of the Borough, and has been rejected.\n\n"
                                    + "Please remember that only reports relating to Eastmoor will be accepted and processed.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Hide Progress Dialog
                            rlp.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Hmmmm!\n\nI didn't get a response I understood from the server, please try sending again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hide Progess Dialog
                rlp.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Ooops!\n\nAn error has occured, please try sending again.", Toast.LENGTH_LONG).show();
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Params = new HashMap<String, String>();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                String formattedDate = df.format(Calendar.getInstance().getTime());
                Log.d(getString(R.string.TAG), "Current stamp: " + formattedDate);

                Params.put("rpstamp", formattedDate);
                Params.put("rptype", "B");
                Params.put("rpqrcode", binNumber);
                Params.put("rpcategory", "10");
                Params.put("rpcomment", "Not Set");
                Params.put("rpimage1", "");
                Params.put("rpimage2", "");
                Params.put("rpimage3", "");
                Params.put("rplat", myLat);
                Params.put("rplon", myLon);
                // With details, each missing preference is sent as "Not Set".
                if (returnDetails) {
                    Params.put("rpname", sharedPref.getString("UserName", "Not Set"));
                    Params.put("rptelephone", sharedPref.getString("UserPhone", "Not Set"));
                    Params.put("rpemail", sharedPref.getString("UserEmail", "Not Set"));
                } else {
                    Params.put("rpname", "User Withheld");
                    Params.put("rptelephone", "User Withheld");
                    Params.put("rpemail", "User Withheld");
                }
                Params.put("rpdevice", HelperFunctions.getDeviceName());
                Params.put("rpdevicehash", HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(EmptyIt_Activity.this)));

                return Params;
            }
        };
        // Add the request to the RequestQueue.
        FiFiLi.getInstance().addToRequestQueue(requestHelper);
    }

    // Wait for the user's location in an AsyncTask, so we can display a progress dialog.
    private class LocationControl extends AsyncTask<Context, Void, Void> {
        /**
         * Made with the task, so each new task brings its own dialog; onResume reads it to tell
         * whether a cancelled wait was interrupted.
         */
        private final ProgressDialog dialog = new ProgressDialog(EmptyIt_Activity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Determining Bin location...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Context... c) {
            // Checks once a second for up to 15000 ms, so a fix arriving 3.4 s in is seen on the
            // check after the fourth sleep, at about 4 s, and with no fix the wait ends after 15
            // sleeps.
            long startTimeMilis = Calendar.getInstance().getTimeInMillis();
            while ((!hasLocation) && (Calendar.getInstance().getTimeInMillis() - startTimeMilis) < 15000) {
                // Sleep to not check all the time
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // cancel(true) from onPause or onStop interrupts the sleep.
                    e.printStackTrace();
                    // Cancelled: stop waiting.
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Without a fix the dialog just closes and nothing else happens; the user has to scan
            // again to retry.
            if (currentLocation != null) {
                myLon = Double.toString(currentLocation.getLongitude());
                myLat = Double.toString(currentLocation.getLatitude());
                showSubmitReportPrompt();
            }
        }
    }

}
