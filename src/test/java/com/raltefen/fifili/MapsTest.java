package com.raltefen.fifili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.raltefen.fifili.adapter.ReportListAdapter;
import com.raltefen.fifili.model.ReportNotification;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Maps and my reports: my requests, report details, road notices, recycling sites, custom views. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() {
        // Called first before every test, ahead of any screen being built.
        StandIn.start();
    }

    @Test
    public void myRequestsListsAndMapsThisDevicesReports() throws Exception {
        // Gives this device at least one report, so the list and the map have data.
        fileFixIt("Bench broken");
        MyRequests_Activity requests = myRequests();
        ListView list = requests.findViewById(R.id.custom_list);
        View view = list.getAdapter().getView(0, null, list); // newest first
        assertEquals("Canal Walk", text(view, R.id.title));
        // Two lines: the stamp formatted as dd/MM/yyyy, then the status word.
        assertTrue(text(view, R.id.date).matches("Reported: \\d\\d/\\d\\d/\\d{4}\nStatus: ACTIVE"));

        GoogleMap map = map(requests);
        // Every listed report in this case has a position, so markers and rows match one to one.
        assertEquals(list.getAdapter().getCount(), map.getMarkers().size());
        assertEquals("Canal Walk", map.getMarkers().get(0).getTitle());
        // The borough outline is a hole in a shaded polygon, checked by its 13 vertices.
        assertEquals(13, map.getPolygons().get(0).getHoles().get(0).size());
        assertTrue(Color.alpha(map.getPolygons().get(0).getFillColor()) > 0); // outside is shaded

        ReportNotification report = (ReportNotification) list.getAdapter().getItem(0);
        assertEquals("Bench broken", report.getComment());
        // Both the info window and the list row must start ReportDetails_Activity with the very
        // object the adapter holds.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
        assertSame(report, feed(requests, ReportDetails_Activity.class));
        shadowOf(list).performItemClick(0);
        assertSame(report, feed(requests, ReportDetails_Activity.class));
    }

    @Test
    public void reportDetailsShowsActivityAndPostsOneComment() throws Exception {
        fileFixIt("Lamp out");
        MyRequests_Activity requests = myRequests();
        shadowOf((ListView) requests.findViewById(R.id.custom_list)).performItemClick(0);
        Intent intent = shadowOf(requests).getNextStartedActivity();
        ReportDetails_Activity screen = Robolectric.buildActivity(ReportDetails_Activity.class, intent).setup().get();
        View details = screen.getWindow().getDecorView();

        // The title packs street, stamp and status into three lines.
        assertTrue(text(details, R.id.title).matches("Canal Walk\nReported: .*\nStatus: ACTIVE"));
        assertEquals("Fix It!", text(details, R.id.tv_type));
        assertTrue(text(details, R.id.content).contains("Lamp out"));
        GoogleMap map = map(screen);
        assertEquals(2, map.getMarkers().size());
        // The details map opens at exactly zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        StandIn.await(() -> text(details, R.id.tv_activity).contains("Report received"));
        // Picasso loads the photo from images_root_path (its dispatcher batches on the clock).
        ImageView photo = details.findViewById(R.id.iv_h1_1);
        // Each poll moves the clock 250 ms, which lets Picasso's batched dispatch go ahead until
        // the drawable is a bitmap.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        details.findViewById(R.id.btn_moreinfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Still not fixed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one comment the button hides, so a report takes a single comment from this screen.
        assertEquals(View.GONE, details.findViewById(R.id.btn_moreinfo).getVisibility());
        StandIn.await(() -> text(details, R.id.tv_activity).contains("Still not fixed"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you!"));
        String id = ((ReportNotification) intent.getSerializableExtra("feed")).getId();
        // The server's activity list for the report id must hold the posted text.
        assertTrue(post("list_request_activity/", "rarpid=" + id).contains("\"racomment\":\"Still not fixed\""));
    }

    @Test
    public void roadNoticesOnMapAndList() {
        RoadNotices_Activity roads = open(home(), "Road Notices", RoadNotices_Activity.class);
        ListView list = roads.findViewById(R.id.custom_list);
        StandIn.await(() -> list.getAdapter() != null);
        // Three notices are listed, and all three appear as markers.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Canal Walk closed for resurfacing", text(list.getAdapter().getView(0, null, list), R.id.title));
        GoogleMap map = map(roads);
        assertEquals(3, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
        assertTrue(Color.alpha(map.getPolygons().get(0).getFillColor()) > 0);

        // Marker index 1 must open the same notice as list item 1, so markers follow list order.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        assertSame(list.getAdapter().getItem(1), feed(roads, FeedDetail_Activity.class));
        shadowOf(list).performItemClick(2);
        assertSame(list.getAdapter().getItem(2), feed(roads, FeedDetail_Activity.class));
    }

    @Test
    public void recyclingMapAndSiteDetails() {
        // Granted before the map opens; the last test covers the map without this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WasteAndRecycling_Activity waste = open(home(), "Waste & Recycling", WasteAndRecycling_Activity.class);
        RecyclingMap_Activity recycling = open(waste, "Recycling Map", RecyclingMap_Activity.class);
        GoogleMap map = map(recycling);
        // Sites arrive after a network load, so the test waits for all four markers.
        StandIn.await(() -> map.getMarkers().size() == 4);
        assertEquals("Recycling Centres", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(13, map.getPolygons().get(0).getHoles().get(0).size());
        assertTrue(Color.alpha(map.getPolygons().get(0).getFillColor()) > 0);
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        RecyclingSiteDetails_Activity site = Robolectric.buildActivity(RecyclingSiteDetails_Activity.class,
                shadowOf(recycling).getNextStartedActivity()).setup().get();
        View page = site.getWindow().getDecorView();
        assertEquals("Market Row Bring Bank - Dockside", text(page, R.id.title));
        assertEquals("Address:\nMarket Row car park\nLondon E1 9ZB", text(page, R.id.content).trim());
        // Each icon is shown only when the site takes that material, and every other icon is gone.
        int[] takes = {R.id.iv_glass, R.id.iv_cans, R.id.iv_plastics, R.id.iv_mixedpaper, R.id.iv_textiles, R.id.iv_shoes};
        int[] not = {R.id.iv_cartons, R.id.iv_aerosols, R.id.iv_cardboard, R.id.iv_directories, R.id.iv_books, R.id.iv_worms};
        for (int i : takes) assertEquals(View.VISIBLE, site.findViewById(i).getVisibility());
        for (int i : not) assertEquals(View.GONE, site.findViewById(i).getVisibility());
        site.findViewById(R.id.iv_cans).performClick();
        assertEquals("Cans recycled here", ShadowToast.getTextOfLatestToast());
        site.findViewById(R.id.iv_shoes).performClick();
        assertEquals("Shoes recycled here", ShadowToast.getTextOfLatestToast());

        find(page, "Directions").performClick();
        Intent directions = shadowOf(site).getNextStartedActivity();
        // Navigation goes to the site's coordinates and names the maps app's package, so no
        // chooser is shown.
        assertEquals("google.navigation:q=51.5112,-0.0251", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void customViews() {
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        // The view keeps the bitmap's ratio: width 400 times 100/200 gives height 200, since the
        // height spec of 0 is UNSPECIFIED.
        assertEquals(200, view.getMeasuredHeight());

        // The report page's scroller leaves moves to the map inside it.
        CustomScrollView scroll = new CustomScrollView(RuntimeEnvironment.getApplication());
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // Neither the press nor a 295-pixel vertical move is taken by the scroller, so the map
        // inside keeps the gesture.
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 300, 0)));
    }

    @Test
    public void reportRulesStatusStreetAndMissingCoordinates() throws Exception {
        ArrayList<ReportNotification> reports = new ArrayList<>();
        reports.add(report("F", "0", "Not Detected", "51.5350"));
        reports.add(report("L", "0", "Market Row", "51.5105"));
        reports.add(report("M", "1", "1 Lock Street", "0"));
        ReportListAdapter adapter = new ReportListAdapter(RuntimeEnvironment.getApplication(), reports);
        // F with status 0 and street "Not Detected" reads "Street Name Not Detected CLOSED"; L
        // with 0 reads LOVED!; M with 1 reads ACTIVE.
        String[] rows = {"Street Name Not Detected CLOSED", "Market Row LOVED!", "1 Lock Street ACTIVE"};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, null);
            // (?s) lets .* cross the newline, so only the status word is left after "Status: ".
            assertEquals(rows[i], text(row, R.id.title) + " " + text(row, R.id.date).replaceAll("(?s).*Status: ", ""));
        }

        // A missed collection has no position: no map panel, no photos, no comment button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetails_Activity.class).putExtra("feed", reports.get(2));
        View details = Robolectric.buildActivity(ReportDetails_Activity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Missed Collection", text(details, R.id.tv_type));
        // The stamp is shown as dd/MM/yyyy HH:mm.
        assertEquals("1 Lock Street\nReported: 03/03/2025 14:05\nStatus: ACTIVE", text(details, R.id.title));
        for (int id : new int[]{R.id.rl_map, R.id.ll_h1, R.id.tv_issueimages, R.id.btn_moreinfo}) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }
        // putExtra replaces the previous report under the same key.
        intent.putExtra("feed", reports.get(0));
        details = Robolectric.buildActivity(ReportDetails_Activity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Street Name Not Detected\nReported: 03/03/2025 14:05\nStatus: CLOSED", text(details, R.id.title));
        // A Fix It report with a real latitude keeps its map panel.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_map).getVisibility());

        // A report without a usable position is listed, not mapped, and opens without its map;
        // an answer without the report's activity lists none.
        String noPosition = "{\"reports\":[{\"rpid\":\"7\",\"rptype\":\"F\",\"rpstamp\":\"2025-03-03 14:05:00\",\"rplat\":\"\","
                + "\"rplon\":\"\",\"rpstreet\":\"Canal Walk\",\"rpward\":\"\",\"rpcomment\":\"\",\"rpimage1\":\"\",\"rpimage2\":\"\",\"rpimage3\":\"\",\"rpstatus\":\"1\"}]}";
        try (AutoCloseable answer = StandIn.proxy(noPosition)) {
            MyRequests_Activity requests = Robolectric.buildActivity(MyRequests_Activity.class).setup().get();
            ListView list = requests.findViewById(R.id.custom_list);
            StandIn.await(() -> list.getAdapter() != null);
            // The report without a position is listed but gets no marker.
            assertEquals(1, list.getCount());
            assertTrue(map(requests).getMarkers().isEmpty());
            shadowOf(list).performItemClick(0);
            ReportDetails_Activity screen = Robolectric.buildActivity(ReportDetails_Activity.class,
                    shadowOf(requests).getNextStartedActivity()).setup().get();
            StandIn.await(() -> screen.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
            assertEquals(View.GONE, screen.findViewById(R.id.rl_map).getVisibility());
        }

        // Without location permission the recycling map still shows the borough; a reply without sites adds none.
        try (AutoCloseable noSites = StandIn.proxy("{}")) {
            RecyclingMap_Activity recycling = Robolectric.buildActivity(RecyclingMap_Activity.class).setup().get();
            // The map screen shows a dialog once its load ends, even when the reply has no sites.
            StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(View.GONE, recycling.findViewById(R.id.rl_progress).getVisibility());
            GoogleMap map = map(recycling);
            assertTrue(map.getMarkers().isEmpty());
            // With no sites, the only shape left is the borough polygon.
            assertEquals(1, map.getPolygons().size());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static ReportNotification report(String type, String status, String street, String lat) {
        ReportNotification r = new ReportNotification();
        r.setType(type);
        r.setStatus(status);
        r.setStreet(street);
        r.setStamp("2025-03-03 14:05:00");
        r.setLat(lat);
        // Longitude follows latitude: "0" stays "0", and any other latitude gets -0.03.
        r.setLon(lat.equals("0") ? "0" : "-0.03");
        r.setImage1Path("");
        r.setImage2Path("");
        r.setImage3Path("");
        return r;
    }

    private static Main_Activity home() {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Clears activities started while home was being built, so open() sees only the one its
        // tap starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static MyRequests_Activity myRequests() {
        MyRequests_Activity requests = open(home(), "My Requests", MyRequests_Activity.class);
        StandIn.await(() -> ((ListView) requests.findViewById(R.id.custom_list)).getAdapter() != null);
        return requests;
    }

    /** Taps the view showing that text and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, String label, Class<T> screen) {
        find(from.getWindow().getDecorView(), label).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The tap must start the expected screen before it is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View find(View v, String label) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        // A depth-first search that recurses only into ViewGroups; the first match in child order
        // wins, and null means no match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** The map the screen's SupportMapFragment handed to it. */
    private static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the lambda store the map; the wait covers an asynchronous
        // callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StandIn.await(() -> map[0] != null);
        return map[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The extra "feed" of the screen that was started, after checking which screen it is. */
    private static Object feed(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The extra is read only after the started screen is checked to be the expected one.
        return next.getSerializableExtra("feed");
    }

    /** Files a Fix It report with a photo for this device, as the Fix It screen posts it. */
    private static void fileFixIt(String comment) throws Exception {
        // The same hashed device identity that list_requests filters by, so the filed report shows
        // up in My Requests.
        String hash = "rpdevicehash=" + HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(RuntimeEnvironment.getApplication()));
        // A JPEG read relative to the working directory.
        byte[] jpeg = Files.readAllBytes(Paths.get("stubs/server/data/images/reports/demo_901_1.jpg"));
        // The photo goes as Base64 text, URL-encoded because Base64 uses +, / and =, which form
        // decoding would otherwise alter; the server must reply "OK: 200".
        assertEquals("OK: 200", post("insert_report/", hash + "&rptype=F&rpcategory=5&rplat=51.5182&rplon=-0.0451&rpcomment="
                + comment + "&rpimage1=" + URLEncoder.encode(Base64.getEncoder().encodeToString(jpeg), "UTF-8")));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Returns the whole reply as UTF-8 text without checking the status code.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
