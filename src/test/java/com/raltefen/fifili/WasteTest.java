/*
 * Robolectric tests of the bin-day screen and the Empty It report, run against the server that
 * StandIn.start launches. setUp grants fine location and sets FirstRun to false, so Main_Activity
 * goes straight to its buttons. The tests click through the screens, pick up each started Intent
 * with next, and run the main looper with StandIn.await until the server's answer shows. Reports
 * the app sends are read back from the server's list_requests/ for this device's hash.
 * StandIn.offline makes requests go unanswered, and the default preferences carry the chosen
 * address from one screen instance to the next.
 */
package com.raltefen.fifili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltefen.fifili.adapter.ServiceListAdapter;
import com.raltefen.fifili.model.ServiceItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

/** Bin days (WasteCollection_Activity) and Empty It, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WasteTest {

    /**
     * The Robolectric application, fetched again before each test; permissions are granted and
     * preferences written through it.
     */
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so Main_Activity and EmptyIt_Activity go ahead
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With FirstRun false, home does not open My details, so the next started activity is the
        // one a button click asks for, as next requires.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FirstRun", false).commit();
    }

    @Test
    public void binDaysFromPostcodeToServicesReminderAndMissedReport() throws Exception {
        // A French default checks that the app reads the server's English day and month names with
        // an English locale rather than the default one.
        Locale.setDefault(Locale.FRANCE); // the dates still come in English
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        button(home, "Bin Days").performClick();
        WasteCollection_Activity bins = next(home, WasteCollection_Activity.class);
        ((EditText) bins.findViewById(R.id.et_search)).setText("E3 9ZA");
        bins.findViewById(R.id.btn_search).performClick();
        // Waits for a dialog that holds the address list R.id.lv, not for just any dialog.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv) != null);
        ListView addresses = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv);
        // The server gives three addresses for E3 9ZA; position 1 is the second of them.
        assertEquals(3, addresses.getCount());
        // getView builds the row directly, and that row is itself a TextView holding the full
        // address.
        View second = addresses.getAdapter().getView(1, null, addresses);
        assertEquals("3 Lock Street, London, E3 9ZA", ((TextView) second).getText().toString());
        // Picking the row at position 1 with id 1 chooses that address, which starts the services
        // request.
        addresses.performItemClick(second, 1, 1);

        ListView services = rows(bins);
        assertEquals("3 Lock Street, London, E3 9ZA", text(bins, R.id.tv_notes));
        // The progress panel is hidden once the services have arrived.
        assertEquals(View.GONE, bins.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(2, services.getCount());
        // getChildAt only works once the list is laid out, which rows does by idling the looper.
        View refuse = services.getChildAt(0);
        assertEquals("Refuse", ((TextView) refuse.findViewById(R.id.title)).getText().toString());

        // Reminder: 08:00 on the day before the next Monday collection.
        refuse.findViewById(R.id.btn_remind).performClick();
        Intent reminder = shadowOf(bins).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, reminder.getAction());
        assertEquals(Events.CONTENT_URI, reminder.getData());
        // The begin extra holds epoch milliseconds, so it is turned into local time in the system
        // zone to compare against a wall-clock 08:00.
        LocalDateTime begin = LocalDateTime.ofInstant(Instant.ofEpochMilli(
                reminder.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)), ZoneId.systemDefault());
        LocalDate nextMonday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // If today is a Wednesday, next Monday is five days on, so the event begins at 08:00 four
        // days on; on a Monday, next(MONDAY) gives the Monday a week later, never today.
        // Truncating to minutes ignores the seconds.
        assertEquals(nextMonday.minusDays(1).atTime(8, 0), begin.truncatedTo(ChronoUnit.MINUTES));
        assertEquals("Dont Forget - Refuse is due", reminder.getStringExtra(Events.TITLE));
        assertEquals("3 Lock Street, London, E3 9ZA", reminder.getStringExtra(Events.EVENT_LOCATION));

        // Missed collection: the server keeps it as an M report for this device.
        refuse.findViewById(R.id.btn_missed).performClick();
        // A successful missed report finishes the screen.
        StandIn.await(bins::isFinishing);
        assertEquals("Thank you!\n\nYour report has been submitted and will be reviewed.", ShadowToast.getTextOfLatestToast());
        // Reports come back newest first, so index 0 is the one just sent.
        JSONObject report = reports().getJSONObject(0);
        assertEquals("M", report.getString("rptype"));
        assertEquals("3 Lock Street, London, E3 9ZA", report.getString("rpstreet"));
        // The expected date is the last Monday, or today on a Monday, written as yyyy-MM-dd even
        // though the server's dates are English prose.
        String lastMonday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        assertEquals("Refuse collection missed (expected " + lastMonday + ")", report.getString("rpcomment"));

        // The next visit reloads the chosen address and its services without a search.
        WasteCollection_Activity again = Robolectric.buildActivity(WasteCollection_Activity.class).setup().get();
        // The chosen address is kept in the default preferences, so a fresh instance fills the box
        // with its postcode and loads the services during setup.
        assertEquals("E3 9ZA", text(again, R.id.et_search));
        assertEquals(2, rows(again).getCount());
    }

    @Test
    public void missedButtonOnlyFrom15To48HoursAfterLastCollection() {
        Locale.setDefault(Locale.FRANCE); // the dates still come in English
        // The pattern puts the literal th after every day number, giving 1th or 22th, so the app
        // must parse those forms too.
        SimpleDateFormat apiDate = new SimpleDateFormat("EEEE, MMMM d'th', yyyy", Locale.ENGLISH);
        ArrayList<ServiceItem> items = new ArrayList<>();
        // Days before now: 1 is yesterday, 3 is three days ago, -1 is tomorrow and 0 is today.
        for (int daysAgo : new int[]{1, 3, -1, 0}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysAgo);
            ServiceItem item = new ServiceItem();
            item.setService("Refuse");
            item.setLast(apiDate.format(day.getTime()));
            items.add(item);
        }
        // The adapter is tested on its own, with the application as context and no parent view for
        // the rows.
        ServiceListAdapter adapter = new ServiceListAdapter(app, items);
        boolean[] enabled = new boolean[4];
        for (int i = 0; i < 4; i++) {
            enabled[i] = adapter.getView(i, null, null).findViewById(R.id.btn_missed).isEnabled();
        }
        assertTrue(enabled[0]);   // yesterday: 24-47 h
        assertFalse(enabled[1]);  // 3 days ago: over 48 h
        assertFalse(enabled[2]);  // tomorrow
        // The dates carry no time, so each is read as midnight. Yesterday at any hour is 24 to 47
        // h back, three days ago is at least 72 h, and today's midnight is HOUR_OF_DAY hours back:
        // at 14:59 that is 14 h (disabled), at 15:00 it is 15 h (enabled).
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15, enabled[3]);  // today
    }

    @Test
    public void unknownPostcodeShowsServerMessageAndFailedReportKeepsScreen() throws Exception {
        WasteCollection_Activity bins = Robolectric.buildActivity(WasteCollection_Activity.class).setup().get();
        ((EditText) bins.findViewById(R.id.et_search)).setText("ZZ99ZZ");
        bins.findViewById(R.id.btn_search).performClick();
        // The panel hiding marks the end of the request, whatever its outcome.
        StandIn.await(() -> bins.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        // The toast carries the server's own message for the unknown postcode.
        assertTrue(ShadowToast.showedToast("No addresses found for postcode ZZ99ZZ"));

        // No network: the search and the saved address's services are told, and the screen is free again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UserAddress", "3 Lock Street").putString("UserUPRN", "100000000021").commit();
        // With a saved address and UPRN, the screen built while offline also requests services and
        // must fail cleanly; the try block ends the routing before the blank-address part below.
        try (AutoCloseable offline = StandIn.offline()) {
            bins.findViewById(R.id.btn_search).performClick();
            StandIn.await(() -> bins.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
            // The search failure gives the schedule error toast, not a server message.
            assertEquals("An error occured fetching schedule data from Veolia", ShadowToast.getTextOfLatestToast());
            WasteCollection_Activity saved = Robolectric.buildActivity(WasteCollection_Activity.class).setup().get();
            // Only checks that loading the saved address ends with the panel hidden, so the screen
            // is usable again.
            StandIn.await(() -> saved.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        }

        // A saved address without a description: the server refuses the missed collection.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UserAddress", " ").putString("UserUPRN", "100000000021").commit();
        // A blank description with a known UPRN still loads services, so row 0 exists for the
        // missed report.
        WasteCollection_Activity blank = Robolectric.buildActivity(WasteCollection_Activity.class).setup().get();
        rows(blank).getChildAt(0).findViewById(R.id.btn_missed).performClick();
        StandIn.await(() -> blank.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        assertEquals("Ooops!\n\nSomething didn't work, please try sending again.", ShadowToast.getTextOfLatestToast());
        // A refused report keeps the screen open for another try, whereas an accepted one finishes
        // it.
        assertFalse(blank.isFinishing());
    }

    @Test
    public void emptyItFromScanToReportTheServerHolds() throws Exception {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        button(home, "Waste & Recycling").performClick();
        Activity menu = next(home, WasteAndRecycling_Activity.class);
        button(menu, "Empty It").performClick();
        EmptyIt_Activity emptyIt = next(menu, EmptyIt_Activity.class);
        // The no-op Runnable means nothing happens between the scan and the fix.
        AlertDialog prompt = scanAndLocate(emptyIt, 51.5200, -0.0400, () -> { });
        // The prompt names the bin taken from the scanned text and then appends the contact-info
        // string.
        assertEquals("You are about to submit a request for Bin 42 to be emptied.\n\n"
                + app.getString(R.string.lb_contactinfo), shadowOf(prompt).getMessage().toString());
        // Accepting the prompt sends the full bin report, and the screen finishes after the server
        // accepts it.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        StandIn.await(emptyIt::isFinishing);
        assertEquals("Thank you!\n\nYour full bin report has been submitted and will be reviewed.",
                ShadowToast.getTextOfLatestToast());
        JSONObject report = reports().getJSONObject(0);
        assertEquals("B", report.getString("rptype"));
        // The fix 51.5200, -0.0400 comes back from the server as 51.52 and -0.04.
        assertEquals("51.52", report.getString("rplat"));
        assertEquals("-0.04", report.getString("rplon"));
    }

    @Test
    public void emptyItGpsOffNoScannerAppAndOutsideAnswer() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, setup shows the GPS Disabled dialog, and its positive button
        // closes the screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        EmptyIt_Activity gpsOff = Robolectric.buildActivity(EmptyIt_Activity.class).setup().get();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Disabled!", shadowOf(gps).getTitle().toString());
        click(gps, AlertDialog.BUTTON_POSITIVE);
        assertTrue(gpsOff.isFinishing());
        // GPS is switched back on so the later screens in this test reach the scan.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        EmptyIt_Activity noScanner = Robolectric.buildActivity(EmptyIt_Activity.class).setup().get();
        // With checkActivities on, Robolectric throws when no activity resolves an intent, as when
        // no scanner app is installed; it is turned off again so the market intent can be
        // recorded.
        shadowOf(app).checkActivities(true);
        button(noScanner, "Scan Bin").performClick();
        shadowOf(app).checkActivities(false);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(install).getMessage().toString().startsWith("FiFi requires a free barcode scanning application"));
        click(install, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=la.droid.qr", shadowOf(noScanner).getNextStartedActivity().getDataString());

        // Counted beforehand, so the check at the end can show that the outside-the-area report
        // added nothing.
        int before = reports().length();
        ActivityController<EmptyIt_Activity> screen = Robolectric.buildActivity(EmptyIt_Activity.class).setup();
        EmptyIt_Activity outside = screen.get();
        // Another QR code is told, and the screen waits for the bin's.
        button(outside, "Scan Bin").performClick();
        // receiveResult hands the scan straight to the activity's result callback, under the
        // scanner's result key.
        shadowOf(outside).receiveResult(shadowOf(outside).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("la.droid.qr.result", "Bench 12"));
        assertEquals("This QR code is not a bin's, please scan the code on the bin.", ShadowToast.getTextOfLatestToast());
        // Leaving the screen during the wait for a fix starts the wait again on return.
        click(scanAndLocate(outside, 51.5500, -0.1000, () -> screen.pause().resume()), AlertDialog.BUTTON_NEGATIVE);
        StandIn.await(outside::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your report position is outside the boundaries"));
        // The count is unchanged, so the outside position was never sent.
        assertEquals(before, reports().length());
    }

    /** Scans "Bin 42", runs meanwhile, hands a fix to the location providers and waits for the submit prompt. */
    private AlertDialog scanAndLocate(EmptyIt_Activity emptyIt, double lat, double lon, Runnable meanwhile) {
        button(emptyIt, "Scan Bin").performClick();
        // The scan goes out as an intent with action la.droid.qr.scan; receiveResult then plays
        // the scanner's answer.
        Intent scan = shadowOf(emptyIt).getNextStartedActivity();
        assertEquals("la.droid.qr.scan", scan.getAction());
        shadowOf(emptyIt).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("la.droid.qr.result", "Bin 42 needs a visit"));
        meanwhile.run();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to the listeners registered on the location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        long start = System.currentTimeMillis();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Bin 42"));
        // The prompt must show within 5 s of the fix, well inside await's 10 s limit.
        assertTrue(System.currentTimeMillis() - start < 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The services list once the server's answer is in, laid out so its rows exist. */
    private static ListView rows(Activity bins) {
        ListView services = bins.findViewById(R.id.lv_services);
        // The adapter is set only once the server's answer is in, and idling afterwards lays the
        // list out so getChildAt returns rows.
        StandIn.await(() -> services.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return services;
    }

    /** The screen that from started, which must be of that class. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails if the click started a different screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs whatever the click posted to the main looper, so the dialog's effects show
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Button button(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, and the first
        // match is taken; a label that is part of another button's text may give the wrong button.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /** This device's reports as the server lists them, newest first. */
    private JSONArray reports() throws Exception {
        // setDoOutput makes the request a POST, sent to list_requests/ under the app's API root.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.api_root_path) + "list_requests/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Uses the same device hash the app sends, so the server lists only this device's
            // reports.
            out.write(("rpdevicehash=" + HelperFunctions.getHash(HelperFunctions.getDeviceIdentity(app))).getBytes("UTF-8"));
        }
        // The \A delimiter reads the whole body as one token; an empty body makes next throw.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(body).getJSONArray("reports");
    }
}
