/*
 * Drives the notices screens and their neighbours under Robolectric, against the local server that
 * StandIn starts before each test. A test builds an activity and presses a labelled view through
 * tap. It takes the intent that press started through next and builds the target activity from it,
 * so control moves from home to the notices menu, a list and a detail screen as a user's would.
 * List data arrives asynchronously, so tests wait with StandIn.await until an adapter appears,
 * then read rows through getView. Expected dates come from day, relative to today, so they follow
 * the current date.
 */
package com.raltefen.fifili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltefen.fifili.model.FeedNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Home's notices menu, events, general and road notices, notice detail, contact us, stamp formatting. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Runs before every test, so each screen below finds the local server up when it makes its
     * request.
     */
    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void homeOpensNoticesMenuAndItsEntries() {
        // Location is granted before setup, so the permission request checked at the end can only
        // come from the alert's button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        shadowOf(home).clearNextStartedActivities(); // first run: My details (StartTest)
        // The startup message arrives after setup; waiting for it here means it cannot turn up
        // later and replace the offline alert as the latest dialog.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The other buttons keep their screens.
        String[][] targets = {{"Fix It", "FixIt_"}, {"Love It", "LoveIt_"}, {"Dirty Street", "FixIt_"},
                {"Dirty Parks", "FixIt_"}, {"Highways", "FixIt_"}, {"Waste & Recycling", "WasteAndRecycling_"},
                {"Bin Days", "WasteCollection_"},
                {"Road Notices", "RoadNotices_"}, {"Air Quality", "BreatheClean_"}, {"My Requests", "MyRequests_"}};
        // Each press starts one activity and next removes it, so each assertion sees only its own
        // press's intent; "Dirty Street", for example, must lead to FixIt_Activity, the same
        // screen as "Fix It".
        for (String[] t : targets) {
            tap(home, t[0]);
            assertEquals(t[0], "com.raltefen.fifili." + t[1] + "Activity", next(home).getComponent().getClassName());
        }
        tap(home, "Notices");
        // Building the menu from home's own intent gives it the extras a real launch would carry.
        NoticesMain_Activity menu = Robolectric.buildActivity(NoticesMain_Activity.class, next(home)).setup().get();
        tap(menu, "Events");
        assertEquals(EventRSS_Activity.class.getName(), next(menu).getComponent().getClassName());
        tap(menu, "General Notices");
        assertEquals(GeneralNotifications_Activity.class.getName(), next(menu).getComponent().getClassName());

        // Without a connection: an alert instead, whose button asks for the location permission.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection, so the next press must not start the
        // menu.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(home, "Notices");
        // next returns null when nothing was started.
        assertNull(next(home));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet required", shadowOf(alert).getTitle());
        assertNull(shadowOf(home).getLastRequestedPermission());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, which includes the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void eventsListFromFeedOpensLink() {
        NoticesMain_Activity menu = Robolectric.buildActivity(NoticesMain_Activity.class).setup().get();
        tap(menu, "Events");
        // Built from the menu's intent, as with the other screens.
        EventRSS_Activity events = Robolectric.buildActivity(EventRSS_Activity.class, next(menu)).setup().get();
        ListView list = events.findViewById(R.id.custom_list);
        // The adapter is set only once the feed has been read, which makes it the signal that
        // loading finished.
        StandIn.await(() -> list.getAdapter() != null);
        assertEquals(View.GONE, events.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Saturday Street Market", text(row, R.id.title));
        // In this row the view with id date holds the item's description, as the assertion shows.
        assertEquals("Food, crafts and music on Market Row from 10am to 4pm.", text(row, R.id.date));
        ImageView thumb = row.findViewById(R.id.thumbImage);
        // Picasso hands its results on in batches, after a delay on the looper clock.
        StandIn.await(() -> {
            // Each pass moves the looper clock 200 ms so Picasso's delayed batch is delivered; the
            // loop ends once the thumbnail is no longer the img_general resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.img_general;
        });
        // Compared by simple class name, so the test needs no reference to Picasso's drawable
        // class.
        assertEquals("PicassoDrawable", thumb.getDrawable().getClass().getSimpleName());

        // Clicking position 0 must start an ACTION_VIEW intent whose data is that item's link.
        list.performItemClick(row, 0, 0);
        Intent link = next(events);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:18089/pages/events.html#market", link.getDataString());
    }

    @Test
    public void generalNoticesListOpensDetail() {
        NoticesMain_Activity menu = Robolectric.buildActivity(NoticesMain_Activity.class).setup().get();
        tap(menu, "General Notices");
        GeneralNotifications_Activity general = Robolectric.buildActivity(GeneralNotifications_Activity.class, next(menu)).setup().get();
        ListView list = general.findViewById(R.id.custom_list);
        StandIn.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second notice in the feed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bank holiday collections", text(row, R.id.title));
        // Dates show as dd/MM/yyyy; this notice is dated two days before today.
        assertEquals(day(-2), text(row, R.id.date));
        // General notices show the fixed img_general resource rather than a loaded picture.
        assertEquals(R.drawable.img_general, shadowOf(((ImageView) row.findViewById(R.id.thumbImage)).getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 1, 1);
        FeedDetail_Activity detail = Robolectric.buildActivity(FeedDetail_Activity.class, next(general)).setup().get();
        assertEquals("Bank holiday collections", text(detail.getWindow().getDecorView(), R.id.title));
        assertEquals(day(-2), text(detail.getWindow().getDecorView(), R.id.date));
        assertEquals("Collections move one day later in the week of the bank holiday.", text(detail.getWindow().getDecorView(), R.id.content));
        // The detail screen's file button opens the address of the notice's attached file.
        tap(detail, "Open the attached file");
        assertEquals("http://127.0.0.1:18089/pages/collections.html", next(detail).getDataString());
    }

    @Test
    public void roadNoticesListOpensDetail() {
        RoadNotifications_Activity roads = Robolectric.buildActivity(RoadNotifications_Activity.class).setup().get();
        ListView list = roads.findViewById(R.id.custom_list);
        StandIn.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Canal Walk closed for resurfacing", text(row, R.id.title));
        // Road notices show a range, here from yesterday to four days ahead, joined by " to ".
        assertEquals(day(-1) + " to " + day(4), text(row, R.id.date));
        assertEquals(R.drawable.img_roads, shadowOf(((ImageView) row.findViewById(R.id.thumbImage)).getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 0, 0);
        Intent open = next(roads);
        // The notice travels to the detail screen as a serialised FeedNotification under "feed",
        // with its latitude kept as text.
        assertEquals("51.5180", ((FeedNotification) open.getSerializableExtra("feed")).getLat());
        FeedDetail_Activity detail = Robolectric.buildActivity(FeedDetail_Activity.class, open).setup().get();
        assertEquals(day(-1) + " to " + day(4), text(detail.getWindow().getDecorView(), R.id.date));
        // This notice has no attached file, so the file button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_file).getVisibility());
    }

    @Test
    public void emptyOrFailedAnswersAreTold() throws Exception {
        // Lists: an empty list or a failed request shows the dialog, whose OK closes the screen.
        GeneralNotifications_Activity general = StandIn.answered("{\"notifications\":[]}", GeneralNotifications_Activity.class,
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An empty notifications array must give this exact message.
        assertEquals("There are currently no general notices to display.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(general.isFinishing());
        // Without the reset, the next await would see this old dialog at once and return before
        // the road screen answered.
        ShadowAlertDialog.reset();
        RoadNotifications_Activity roads = StandIn.answered(null, RoadNotifications_Activity.class,
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A failed request gets the same treatment as an empty list: a message dialog whose OK
        // closes the screen.
        assertEquals("There are currently no road notices to display.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(roads.isFinishing());

        // Events: a toast, and the screen stays usable.
        EventRSS_Activity events = StandIn.answered("<rss version=\"2.0\"><channel><title>Events</title></channel></rss>",
                EventRSS_Activity.class, () -> ShadowToast.getTextOfLatestToast() != null);
        // A channel without items counts as empty and gets its own toast, different from the
        // failure toast below.
        assertEquals("There are currently no events to display.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, events.findViewById(R.id.rl_progress).getVisibility());
        assertFalse(events.isFinishing());
        // Cleared for the same reason as the dialog reset above: the next wait must see only the
        // new toast.
        ShadowToast.reset();
        events = StandIn.answered(null, EventRSS_Activity.class, () -> ShadowToast.getTextOfLatestToast() != null);
        // Failure still hides the progress view and leaves the screen open.
        assertEquals("The events could not be loaded, please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, events.findViewById(R.id.rl_progress).getVisibility());
        assertFalse(events.isFinishing());
    }

    @Test
    public void screensLeftBeforeTheAnswerShowNoDialog() throws Exception {
        // Failed notices and forecast, the startup message, recycling sites and addresses reach only the screens still open.
        try (AutoCloseable failing = StandIn.proxy(null)) {
            // Each screen is destroyed right after create, so the failed answer can only come back
            // after it has gone.
            Robolectric.buildActivity(GeneralNotifications_Activity.class).create().destroy();
            Robolectric.buildActivity(RoadNotifications_Activity.class).create().destroy();
            Robolectric.buildActivity(BreatheClean_Activity.class).create().destroy();
            // This one screen stays open, and its failure dialog shows that the failed answers
            // have come back.
            Robolectric.buildActivity(RoadNotifications_Activity.class).setup();
            StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The sleep and the idle give the destroyed screens' answers time to arrive and be
            // handled.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the failing setup closed, the server answers normally; this home is destroyed
        // before its startup message arrives.
        Robolectric.buildActivity(Main_Activity.class).create().destroy();
        ActivityController<RecyclingMap_Activity> sites = Robolectric.buildActivity(RecyclingMap_Activity.class).create();
        shadowOf(Looper.getMainLooper()).idle(); // the map is ready: sites asked for
        sites.destroy();
        ActivityController<WasteCollection_Activity> bins = Robolectric.buildActivity(WasteCollection_Activity.class).create();
        ((TextView) bins.get().findViewById(R.id.et_search)).setText("E3 9ZA");
        // Starts the address search, then destroys the screen before the reply comes.
        bins.get().findViewById(R.id.btn_search).performClick();
        bins.destroy();
        // The one home screen that stays open; its startup message should be the second dialog.
        Robolectric.buildActivity(Main_Activity.class).setup();
        StandIn.await(() -> ShadowDialog.getShownDialogs().size() > 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two dialogs, the road failure from the open screen and this home's startup
        // message; any more would mean a destroyed screen showed one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void contactUsNeedsNoPermissionNorConnection() {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Offline, yet the contact screen must still start without any alert.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home, "Contact Us");
        ContactUs_Activity contact = Robolectric.buildActivity(ContactUs_Activity.class, next(home)).setup().get();
        ArrayList<View> found = new ArrayList<>();
        contact.getWindow().getDecorView().findViewsWithText(found, "020 7946 0000", View.FIND_VIEWS_WITH_TEXT);
        // The number must be shown in exactly one view.
        assertEquals(1, found.size());
    }

    @Test
    public void stampsBecomeReadableDates() {
        // A server stamp, year-month-day with a 24-hour time, becomes day/month/year.
        assertEquals("03/03/2025", HelperFunctions.stamptodate("2025-03-03 14:05:00"));
        assertEquals("03/03/2025 14:05", HelperFunctions.stamptodateandtime("2025-03-03 14:05:00"));
        // The seconds are dropped, not rounded: 23:59:59 shows as 23:59.
        assertEquals("31/12/2024 23:59", HelperFunctions.stamptodateandtime("2024-12-31 23:59:59"));
        // What isn't a server stamp is shown as it came; nothing shows as empty.
        assertEquals("soon", HelperFunctions.stamptodate("soon"));
        // null gives an empty string rather than an exception.
        assertEquals("", HelperFunctions.stamptodate(null));
    }

    /**
     * findViewsWithText matches parts of a label and ignores case, so "Notices" would also find
     * "General Notices"; the exact-equality check picks the right view, and the test fails if none
     * matches.
     */
    private static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(label)) {
                v.performClick();
                return;
            }
        }
        fail("no " + label);
    }

    /**
     * Removes and returns the next intent the activity started, or null if there is none.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Gives today moved by offset days in dd/MM/yyyy form; Calendar.add carries across months, so
     * an offset of -2 on the 1st gives a date in the previous month.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(c.getTime());
    }
}
