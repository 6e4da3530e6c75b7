package com.raltefen.fifili;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** Fix It, Love It and their photo screens. */
@RunWith(RobolectricTestRunner.class)
public class FixItTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front; storageDenialTurnsPhotoButtonsOff revokes storage
        // itself to test the refusal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Committed before any activity is built, so every screen that reads FirstRun sees false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FirstRun", false).commit();
        // The street list, as the splash loads it.
        StreetSearch.sharedStreetSearch = new StreetSAXParser("streetlist.xml", Robolectric.buildActivity(Activity.class).get()).parse();
        // FileProvider keeps its roots in a static map, but each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the test reach the field whatever its access modifier; the map is
        // static, so null stands for the instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The dirty-street shortcut presets the category and its service level; the report must reach
     * the server with street, ward and the exact photo bytes.
     */
    @Test
    public void fixItFromHomeReachesServerWithPhoto() throws Exception {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        home.showdirtystreet(null);
        FixIt_Activity fixit = Robolectric.buildActivity(FixIt_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The category label is filled only after the screen's background load, so the test polls
        // instead of asserting at once.
        StandIn.await(() -> text(fixit, R.id.btn_category).equals("Streets: Dirty street"));
        assertTrue(text(fixit, R.id.tvSLA).contains("We aim to clean the street within 3 working days."));
        // The geocoder answer and the fix must be in place before the label can settle on street
        // and ward.
        locate(fixit, "Mile End Road");
        StandIn.await(() -> text(fixit, R.id.tvLocation).equals("Mile End Road, Bethnal Green"));

        // Slot 1 on the Fix It screen opens FixImageActivity, which stores the saved file name
        // under the key "Hazard1ImagePath" plus the slot number.
        byte[] photo = takePhoto(fixit, "1", FixImageActivity.class, "Hazard1ImagePath1");
        JSONObject report = send(fixit, "Rubbish all along the canal path", "F");
        assertEquals("Mile End Road", report.getString("rpstreet"));
        assertEquals("Bethnal Green", report.getString("rpward"));
        // The server names images by report id and slot: a report with rpid 42 gets
        // reports/42_1.jpg in rpimage1.
        assertEquals("reports/" + report.getString("rpid") + "_1.jpg", report.getString("rpimage1"));
        // An unused slot comes back as an empty string, not a missing key.
        assertEquals("", report.getString("rpimage2"));
        // Byte equality shows the upload carried the saved file unchanged from the device to the
        // server.
        assertArrayEquals(photo, http("/images/" + report.getString("rpimage1"), null));
    }

    /**
     * Love It uses type L and LoveImageActivity; slot 3 checks that a later slot lands in rpimage3
     * and not the first image field.
     */
    @Test
    public void loveItFromHomeReachesServerWithPhoto() throws Exception {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        home.showloveit(null);
        LoveIt_Activity loveit = Robolectric.buildActivity(LoveIt_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Love It has no category, so its whole category row is hidden.
        assertEquals(View.GONE, loveit.findViewById(R.id.ll_category).getVisibility());
        locate(loveit, "Roman Road");
        byte[] photo = takePhoto(loveit, "3", LoveImageActivity.class, "LoveIt1ImagePath3");
        JSONObject report = send(loveit, "The new flower beds in the park", "L");
        assertArrayEquals(photo, http("/images/" + report.getString("rpimage3"), null));
    }

    /**
     * Picks a picture from the gallery instead of the camera, marks it, clears and re-marks it,
     * and saves; the saved file must still show the blue picture.
     */
    @Test
    public void photoScreenPicksMarksResetsAndSaves() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The gallery's media store: the picked image's row holds its file path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Answers every query with one _data row holding the picked file's path, whatever the
            // uri or projection.
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{picked.getPath()});
                return cursor;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        FixImageActivity screen = Robolectric.buildActivity(FixImageActivity.class,
                new Intent(app, FixImageActivity.class).putExtra("imagereference", "2")).setup().get();
        screen.findViewById(R.id.ibGallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The returned uri lives under the "media" authority registered above, so a lookup of its
        // _data column yields picked.jpg.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Moving the main looper's clock 1.5 s forward runs the posted and delayed work before the
        // pixel checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        FixImageView view = screen.findViewById(R.id.iv01);
        // (60,30) lies on the later stroke's path, so it is checked before any marking.
        assertTrue(blue(pixel(view, 60, 30)));
        assertEquals(0, strokesDrawn(view));
        stroke(view);
        assertEquals(1, strokesDrawn(view));
        // The first recorded path paint is the red marking colour.
        assertEquals(Color.RED, shadowOf(drawn(view)).getDrawnPathPaint(0).getColor());
        // Refresh wipes the strokes, so a fresh draw records no path.
        screen.findViewById(R.id.ibRefresh).performClick();
        assertEquals(0, strokesDrawn(view));
        stroke(view);
        // One new stroke after the reset, then save; the screen must end with RESULT_OK and a file
        // under the slot-2 key.
        screen.findViewById(R.id.btn_send).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // (5,5) is far from the stroke at y=30, so it keeps the picture's blue after JPEG
        // compression.
        try (InputStream in = new FileInputStream(saved(screen, "Hazard1ImagePath2"))) {
            assertTrue(blue(BitmapFactory.decodeStream(in).getPixel(5, 5)));
        }
    }

    /** The view drawn on a canvas that records what is drawn. */
    private static Canvas drawn(View view) {
        // A bitmap-backed canvas, so the view can draw on it and the shadow can count the recorded
        // paths.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    private static int strokesDrawn(View view) {
        // Each call draws the view afresh, so the count shows only the strokes the view holds now.
        return shadowOf(drawn(view)).getPathPaintHistoryCount();
    }

    @Test
    public void storageDenialTurnsPhotoButtonsOff() {
        // Denied before the screen is built, so its start-up check finds storage missing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoveImageActivity screen = Robolectric.buildActivity(LoveImageActivity.class).setup().get();
        // Before the permission answer arrives, the buttons are still enabled.
        assertTrue(screen.findViewById(R.id.ibCamera).isEnabled());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Delivers the denial directly, as the system would after its dialog; only after this do
        // both photo buttons turn off and the toast appear.
        screen.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(screen.findViewById(R.id.ibCamera).isEnabled());
        assertFalse(screen.findViewById(R.id.ibGallery).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FiFi requires permission to access your storage"));
    }

    /**
     * Sending is refused first without a category and then without a position; a category with an
     * alternative page sends the user to that page and closes the screen.
     */
    @Test
    public void reportRules() throws Exception {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        home.showfixit(null);
        FixIt_Activity fixit = Robolectric.buildActivity(FixIt_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for the progress panel to go, so the category button's label is final before it is
        // checked.
        StandIn.await(() -> fixit.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        assertEquals(fixit.getString(R.string.lb_choose_category), text(fixit, R.id.btn_category));

        // Without a category, then without a position, nothing is sent.
        fixit.sendReport(null);
        assertEquals("Please choose a category for your report.", ShadowToast.getTextOfLatestToast());
        chooseCategory(fixit, "Streets: Graffiti");
        fixit.sendReport(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your position has not been found yet."));

        // With this thoroughfare the location label ends up "Not Detected", so the screen has a
        // position for the category check that follows.
        locate(fixit, "Unknown Street");
        StandIn.await(() -> text(fixit, R.id.tvLocation).equals("Not Detected"));

        // A category with an alternative URL offers its page instead.
        chooseCategory(fixit, "Streets: Abandoned vehicle");
        // Accepts the offer to open the category's own page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which starts the browser intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(fixit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address comes from the server's category data, so it points at the same local
        // port.
        assertEquals("http://127.0.0.1:18089/pages/abandoned-vehicle.html", page.getDataString());
        assertTrue(fixit.isFinishing());
    }

    private static void chooseCategory(FixIt_Activity fixit, String name) {
        fixit.findViewById(R.id.btn_category).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (name.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                // Clicks every row whose text matches; when none matches, nothing is clicked and
                // the dialog stays open.
                shadowOf(dialog).clickOnItem(i);
            }
        }
    }

    /** A slot's photo screen: camera, a stroke, save; the slot then shows it. */
    private byte[] takePhoto(FixIt_Activity report, String slot, Class<? extends Activity> screenClass, String pref) throws Exception {
        ArrayList<View> word = new ArrayList<>();
        // The slot hint must appear exactly once in the whole window.
        report.getWindow().getDecorView().findViewsWithText(word, "Tap a square to add a photo", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, word.size());
        // Each photo slot carries its slot number as a string tag, so "1" to "3" find the three
        // squares.
        ImageView slotView = report.findViewById(android.R.id.content).findViewWithTag(slot);
        slotView.performClick();
        Intent photoIntent = shadowOf(report).getNextStartedActivity();
        assertEquals(screenClass.getName(), photoIntent.getComponent().getClassName());
        assertEquals(slot, photoIntent.getStringExtra("imagereference"));
        Activity screen = Robolectric.buildActivity(screenClass, photoIntent).setup().get();
        screen.findViewById(R.id.ibCamera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The camera intent carries the FileProvider uri the photo screen expects the camera to
        // write to.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera that saved nothing: told, and the screen stays for another try.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("An error occured. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The camera writes the file the provider's uri names (photos/ = files/photos/).
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), target.getPath()))) {
            picture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // A second result for the same request, now with the file in place.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(blue(pixel(screen.findViewById(R.id.iv01), 5, 5)));
        stroke(screen.findViewById(R.id.iv01));
        screen.findViewById(R.id.btn_send).performClick();
        // Hands the photo screen's result code and intent back to the report screen as its
        // activity result.
        shadowOf(report).receiveResult(photoIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The slot shows the saved picture (the marked-up view, as wide as the screen's).
        assertEquals(screen.findViewById(R.id.iv01).getWidth(), ((BitmapDrawable) slotView.getDrawable()).getBitmap().getWidth());
        // The saved file's bytes, for the caller to compare with the server's copy.
        return Files.readAllBytes(saved(screen, pref).toPath());
    }

    /** Comments, sends without contact details; the report as the server lists it. */
    private JSONObject send(FixIt_Activity report, String comment, String type) throws Exception {
        ((EditText) report.findViewById(R.id.etComment)).setText(comment);
        // Called as an onClick handler, so a null view is accepted.
        report.sendReport(null);
        // Declines to add contact details, so the report goes out without them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The screen finishes only after the upload completes, so the test waits on that.
        StandIn.await(report::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you!"));
        // list_requests is filtered by the hashed device identity, so only this device's reports
        // come back.
        String form = "rpdevicehash=" + HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(app));
        JSONArray reports = new JSONObject(new String(http("/api/list_requests/", form))).getJSONArray("reports");
        // Ids are assigned by the server, so the report is found by its unique comment and then
        // its type is checked.
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("rpcomment").equals(comment)) {
                assertEquals(type, reports.getJSONObject(i).getString("rptype"));
                return reports.getJSONObject(i);
            }
        }
        throw new AssertionError("server has no report " + comment);
    }

    private File saved(Activity screen, String pref) {
        String name = PreferenceManager.getDefaultSharedPreferences(app).getString(pref, null);
        assertNotNull(name);
        // Photos are kept in the app-specific external Pictures/FIFILI/ directory under the name
        // stored in the preference.
        return new File(screen.getExternalFilesDir("Pictures/FIFILI/"), name);
    }

    /** A fix inside the borough, where the geocoder finds the street. */
    private void locate(FixIt_Activity report, String street) {
        Address address = new Address(Locale.UK);
        address.setThoroughfare(street);
        // From now on the shadow geocoder answers any coordinates with this one address.
        shadowOf(report.geocoder).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5182);
        fix.setLongitude(-0.0451);
        // The shadow passes the fix to every listener registered with the manager, including
        // LocationHelper's.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // LocationHelper asked for callbacks on the main looper, so they run only when the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return b;
    }

    /** A finger stroke from (20,30) to (100,30). */
    private static void stroke(View view) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x is min(20 + 40*i, 100): DOWN at 20, MOVE at 60 and 100, UP at 100, all at y=30,
            // with event times 0 to 3.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], Math.min(20 + 40 * i, 100), 30, 0));
        }
    }

    private static int pixel(View view, int x, int y) {
        // Dropping the old cache first makes the sample reflect what the view draws now.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        return view.getDrawingCache().getPixel(x, y);
    }

    private static boolean blue(int c) {
        // Loose bounds allow for colour shifts from JPEG compression.
        return Color.blue(c) > 200 && Color.red(c) < 80;
    }

    /** GET (form null) or POST to the stand-in server. */
    private static byte[] http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            // Writing the body makes the connection a POST; getResponseCode below sends the
            // request.
            c.getOutputStream().write(form.getBytes());
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
