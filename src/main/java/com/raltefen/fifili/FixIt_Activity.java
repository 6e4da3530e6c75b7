/*
 * Builds a problem report from a category, up to three photo slots, a comment and the device
 * position, and POSTs it as form fields to the insert_report endpoint. The type, photo screen,
 * photo preference prefix and title come through the constructor, so the same flow serves type "F"
 * with a category and other types without one. onCreate clears old photo preferences and, for "F",
 * fetches the category list. onResume starts location updates, and the first fix triggers a
 * background street lookup. sendReport checks the category and the position before the contact
 * prompt, whose answer decides which contact details submitDataToServer sends.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.raltefen.fifili.model.ReportTypeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fix It: report a problem in a category, with up to three photos (FixImageActivity), a comment
 * and the position, then POST it as type F. LoveIt_Activity reports what the user loves the same
 * way, without a category.
 */
public class FixIt_Activity extends Activity {
    /**
     * Sent as rptype; only "F" turns on the category list and the category check in sendReport.
     */
    private final String reportType;
    /**
     * The activity that addPhoto starts for each photo slot.
     */
    private final Class<? extends Activity> imageScreen;
    /**
     * Prefix of the preference keys holding each slot's file name; for the default screen, slot 2
     * uses "Hazard1ImagePath2".
     */
    private final String imagePref;
    private final int titleId;
    /**
     * Filled by parseJson; the chooser dialog's indexes map straight onto it.
     */
    private ArrayList<ReportTypeItem> categories;
    /**
     * Null until selectCategory accepts one; a category with an alternative URL is never stored
     * here.
     */
    private ReportTypeItem category;
    /**
     * The latest fix; while it is null, sendReport refuses to send.
     */
    private Location currentLocation;
    /**
     * Replaced on the main thread by findStreet's result; sent as rpstreet and rpward.
     */
    private String street = "Not Detected";
    private String ward = "";
    private final LocationHelper locHelper = new LocationHelper();
    Geocoder geocoder;
    /**
     * Progress overlay, shown during the category fetch and during submission.
     */
    public RelativeLayout rlp;

    /**
     * Used when the system creates the screen: a Fix It report of type "F".
     */
    public FixIt_Activity() {
        this("F", FixImageActivity.class, "Hazard1ImagePath", R.string.title_fixit);
    }

    /**
     * Lets a subclass reuse the whole flow with its own type, photo screen, preference prefix and
     * title.
     */
    protected FixIt_Activity(String type, Class<? extends Activity> screen, String pref, int title) {
        reportType = type;
        imageScreen = screen;
        imagePref = pref;
        titleId = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixit);
        ((TextView) findViewById(R.id.tvHeaderText)).setText(titleId);
        rlp = findViewById(R.id.rl_progress);
        geocoder = new Geocoder(this, Locale.UK);
        // Null only on a fresh start; when the screen is recreated, e.g. on rotation, the slots'
        // photos are kept.
        if (savedInstanceState == null) {
            // A new report starts without the photos of the last one.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            for (int i = 1; i <= 3; i++) {
                edit.remove(imagePref + i);
            }
            // Clears the keys prefix1 to prefix3; commit writes synchronously, so the keys are
            // gone before any photo screen can be opened.
            edit.commit();
        }
        if (reportType.equals("F")) {
            getCategories();
        } else {
            // Other report types have no category, so its row is hidden and rpcategory goes out as
            // "0".
            findViewById(R.id.ll_category).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopLocationUpdates in onPause, so updates are requested again on every
        // return to the screen.
        locHelper.getLocation(this, locationResult);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locHelper.stopLocationUpdates();
    }

    /**
     * Keeps the latest fix; the street is looked up from the first one.
     */
    public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            // Only the first fix starts a lookup, so the street shown and sent comes from that fix
            // while rplat and rplon use the latest one.
            if (currentLocation == null) {
                findStreet(location);
            }
            currentLocation = location;
        }
    };

    /**
     * The street at the position (Geocoder, off the main thread) if it is one of the borough's
     * streets, with its ward; otherwise "Not Detected".
     */
    private void findStreet(final Location location) {
        // getFromLocation is a blocking call, so it runs on its own thread and hands the result
        // back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = "Not Detected";
                String foundWard = "";
                try {
                    // Asks for a single address; only its thoroughfare is compared.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        // Every street is checked, and a later name match overwrites an earlier
                        // one. A null thoroughfare matches none, since equalsIgnoreCase(null) is
                        // false.
                        for (Street s : StreetSearch.sharedStreetSearch.street) {
                            if (s.name.equalsIgnoreCase(addresses.get(0).getThoroughfare())) {
                                found = s.name;
                                foundWard = s.ward;
                            }
                        }
                    }
                } catch (IOException e) {
                    // On a lookup failure the defaults stay: "Not Detected" and no ward.
                    Log.d(getString(R.string.TAG), "Geocoder: " + e);
                }
                final String streetName = found;
                final String wardName = foundWard;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread, where the label lives. With street "Mill
                        // Lane" and ward "North" the label reads "Mill Lane, North"; with no ward
                        // it shows just the street.
                        street = streetName;
                        ward = wardName;
                        ((TextView) findViewById(R.id.tvLocation)).setText(ward.length() > 0 ? street + ", " + ward : street);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the categories from api_root_path + "list_categories/", with the overlay shown until
     * an answer arrives.
     */
    private void getCategories() {
        rlp.setVisibility(View.VISIBLE);
        String url = getResources().getString(R.string.api_root_path) + "list_categories/";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        rlp.setVisibility(View.GONE);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        Toast.makeText(getApplicationContext(), "Ooops!\n\nThe report categories could not be loaded, please try again.", Toast.LENGTH_LONG).show();
                        // Without the list no Fix It report can be sent, so the screen closes
                        // after the toast.
                        finish();
                    }
                });
        FiFiLi.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Reads {"categories":[...]} and selects the category the extras name (both the id and its
     * parent must match, so "0" with no parent selects none).
     */
    public void parseJson(JSONObject response) {
        // Rebuilt on each response.
        categories = new ArrayList<>();
        ReportTypeItem preselected = null;
        try {
            // A missing key or a value of the wrong kind throws JSONException, which stops the
            // loop; the categories added before it remain.
            JSONArray jsonArray = response.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                ReportTypeItem item = new ReportTypeItem();
                item.setId(jsonItem.getString("cat_id"));
                item.setName(jsonItem.getString("cat_name"));
                item.setParentID(jsonItem.getString("cat_parent_id"));
                item.setParentName(jsonItem.getString("cat_parent_name"));
                item.setCatSLAName(jsonItem.getString("cat_sla_name"));
                item.setCatSLAText(jsonItem.getString("cat_sla_text"));
                item.setCatAltURL(jsonItem.getString("cat_alt_url"));
                categories.add(item);
                // getStringExtra gives null when the extra is absent, and equals(null) is false,
                // so without extras nothing is preselected; when several entries match, the last
                // one wins.
                if (item.getId().equals(getIntent().getStringExtra("defaultCategoryID"))
                        && item.getParentID().equals(getIntent().getStringExtra("defaultParentCategoryID"))) {
                    preselected = item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (preselected != null) {
            selectCategory(preselected);
        }
    }

    public void chooseCategory(View v) {
        // Labels are built in list order as "Parent: Name", so which in the click handler is an
        // index into categories.
        String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getParentName() + ": " + categories.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.lb_choose_category))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectCategory(categories.get(which));
                    }
                }).show();
    }

    /**
     * Shows the category's SLA; a category with an alternative URL is reported on that page
     * instead, which is offered.
     */
    public void selectCategory(final ReportTypeItem item) {
        // A non-empty alternative URL means the category isn't reported here. Yes opens the page
        // and closes the screen, No keeps the previous choice, and the return leaves category
        // unchanged either way.
        if (item.getCatAltURL().length() > 0) {
            new AlertDialog.Builder(this).setTitle(item.getName())
                    .setMessage("This is reported on our web site rather than in FiFi. Would you like to open the page now?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getCatAltURL())));
                            finish();
                        }
                    })
                    .setNegativeButton("No", null).show();
            return;
        }
        category = item;
        ((Button) findViewById(R.id.btn_category)).setText(item.getParentName() + ": " + item.getName());
        ((TextView) findViewById(R.id.tvSLA)).setText(item.getCatSLAName() + "\n" + item.getCatSLAText());
    }

    /**
     * Opens the photo screen for the slot named by the view's tag ("1".."3").
     */
    public void addPhoto(View v) {
        Intent photo = new Intent(this, imageScreen);
        photo.putExtra("imagereference", (String) v.getTag());
        // The tag serves as both the extra and the request code, so onActivityResult can find the
        // slot again; a tag that isn't a number makes parseInt throw.
        startActivityForResult(photo, Integer.parseInt((String) v.getTag()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed photo updates the slot; a cancelled one leaves it as it was.
        if (resultCode == RESULT_OK) {
            // The request code turned back into the tag, e.g. 2 to "2", finds the slot's ImageView
            // anywhere in the content view.
            ImageView slot = findViewById(android.R.id.content).findViewWithTag(String.valueOf(requestCode));
            slot.setImageBitmap(BitmapFactory.decodeFile(photoFile(requestCode).getPath()));
        }
    }

    /**
     * The photo screen saves a slot's picture in its Pictures/FIFILI folder and keeps the file name
     * in the slot's preference.
     */
    private File photoFile(int slot) {
        // An unset slot gives "", and a File with an empty child name is the folder itself.
        String name = PreferenceManager.getDefaultSharedPreferences(this).getString(imagePref + slot, "");
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "FIFILI" + File.separator), name);
    }

    /**
     * The slot's JPEG as base64, or "" when the slot has none.
     */
    private String photoData(int slot) {
        File file = photoFile(slot);
        // Covers the unset slot, since the folder isn't a file, as well as a file that has gone.
        if (!file.isFile()) {
            return "";
        }
        // Sized to the file so that readFully fills it exactly.
        byte[] jpeg = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(jpeg);
        } catch (IOException e) {
            // A read failure sends the slot as empty rather than stopping the report.
            return "";
        }
        // NO_WRAP keeps the value on one line; every 3 bytes become 4 characters, so a 300 KB
        // photo is about 400 KB of text.
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    public void doBack(View v) {
        finish();
    }

    /**
     * Sends only with a category (Fix It) and a position.
     */
    public void sendReport(View v) {
        // Checked in this order: the category first, for "F" only, then the position. Both must
        // pass before the prompt.
        if (reportType.equals("F") && category == null) {
            Toast.makeText(this, "Please choose a category for your report.", Toast.LENGTH_LONG).show();
        } else if (currentLocation == null) {
            Toast.makeText(this, "Your position has not been found yet. Please wait a moment and try again.", Toast.LENGTH_LONG).show();
        } else {
            showSubmitReportPrompt();
        }
    }

    public void showSubmitReportPrompt() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Submit Report");
        // The dialog can't be cancelled, so it closes only through a button. Both buttons send the
        // report: Yes with the stored contact details, No with them withheld.
        alert.setMessage("You are about to submit your report.\n\n" + getResources().getString(R.string.lb_contactinfo))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitDataToServer(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitDataToServer(false);
                    }
                });
        alert.create().show();
    }

    public void submitDataToServer(final boolean returnDetails) {
        // The overlay stays up until an answer; it is hidden only where the screen stays open for
        // another try.
        rlp.setVisibility(View.VISIBLE);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read now, on the main thread, because getParams runs later, when Volley sends the
        // request.
        final String comment = ((EditText) findViewById(R.id.etComment)).getText().toString();
        String webserviceAPI = getResources().getString(R.string.api_root_path) + "insert_report/";

        StringRequest requestHelper = new StringRequest(Request.Method.POST, webserviceAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(getString(R.string.TAG), "Result: " + response);
                        // The server answers with a plain status word. "OK: 200" and "OUTSIDE"
                        // both close the screen; "FAILED" and anything else keep it open with the
                        // overlay hidden, so the user can send again.
                        if (response.equalsIgnoreCase("OK: 200")) {
                            Toast.makeText(getApplicationContext(), "Thank you!\n\n"
                                    + "Your report has been submitted and will be reviewed.", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.equalsIgnoreCase("FAILED")) {
                            rlp.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Ooops!\n\nSomething didn't work, please try sending again.", Toast.LENGTH_LONG).show();
                        } else if (response.equalsIgnoreCase("OUTSIDE")) {
                            Toast.makeText(getApplicationContext(), "Your report position is outside the boundaries of the Borough, and has been rejected.\n\n"
                                    + "Please remember that only reports relating to Eastmoor will be accepted and processed.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            rlp.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Hmmmm!\n\nI didn't get a response I understood from the server, please try sending again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlp.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Ooops!\n\nAn error has occured, please try sending again.", Toast.LENGTH_LONG).show();
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Params = new HashMap<String, String>();
                // Hours are unpadded: at 09:05:07 the time part is "9:05:07".
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                Params.put("rpstamp", df.format(Calendar.getInstance().getTime()));
                Params.put("rptype", reportType);
                Params.put("rpqrcode", "NA");
                // With no category, as for reports other than "F", "0" is sent.
                Params.put("rpcategory", category != null ? category.getId() : "0");
                Params.put("rpcomment", comment);
                // All three slots are sent; a slot without a photo goes as "".
                for (int i = 1; i <= 3; i++) {
                    Params.put("rpimage" + i, photoData(i));
                }
                // sendReport checked that currentLocation is non-null before the prompt.
                Params.put("rplat", Double.toString(currentLocation.getLatitude()));
                Params.put("rplon", Double.toString(currentLocation.getLongitude()));
                Params.put("rpstreet", street);
                Params.put("rpward", ward);
                if (returnDetails) {
                    // Details missing from the preferences are sent as "Not Set".
                    Params.put("rpname", sharedPref.getString("UserName", "Not Set"));
                    Params.put("rptelephone", sharedPref.getString("UserPhone", "Not Set"));
                    Params.put("rpemail", sharedPref.getString("UserEmail", "Not Set"));
                } else {
                    Params.put("rpname", "User Withheld");
                    Params.put("rptelephone", "User Withheld");
                    Params.put("rpemail", "User Withheld");
                }
                Params.put("rpdevice", HelperFunctions.getDeviceName());
                // Only the SHA-256 hex of the device identity is sent.
                Params.put("rpdevicehash", HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(FixIt_Activity.this)));
                return Params;
            }
        };
        FiFiLi.getInstance().addToRequestQueue(requestHelper);
    }
}
