/*
 * Checks two screens that fill themselves from the local server: the home screen's startup message
 * dialog and the air quality forecast. Each test waits with StandIn.await until the asynchronous
 * reply changes the interface. It then calls the screen's parseJson directly with hand-written
 * JSON to cover other replies. StandIn.answered with null covers a failed request.
 */
package com.raltefen.fifili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The home screen's startup message and the air quality forecast, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

    @Before
    public void startServer() {
        StandIn.start();
    }

    @Test
    public void startupMessageShowsAsDialogWithLinks() throws Exception {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("This is the local stand-in server."));
        // The message holds exactly one URLSpan, so the link in the server's text became
        // clickable.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);

        // An empty message shows no dialog.
        home.parseJson(new JSONObject("{\"startupmessage\":[{\"cappstarttitle\":\"T\",\"cappstartmessage\":\"\"}]}"));
        // The latest dialog is still the first one, so the empty cappstartmessage raised no new
        // dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void airQualityShowsThreeDaysColouredByLevel() throws Exception {
        BreatheClean_Activity air = Robolectric.buildActivity(BreatheClean_Activity.class).setup().get();
        TextView day1 = air.findViewById(R.id.tvDay1);
        // "Checking..." is the placeholder; any other text means the forecast has been applied.
        StandIn.await(() -> !day1.getText().toString().equals("Checking..."));
        int[] ids = {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3};
        String[] levels = {"LOW", "MODERATE", "HIGH"};
        int[] colours = {R.color.bg_low, R.color.bg_moderate, R.color.bg_high};
        // Day i is paired with its level and colour, so day 1 must read LOW on the bg_low colour.
        for (int i = 0; i < 3; i++) {
            TextView day = air.findViewById(ids[i]);
            assertEquals(levels[i], day.getText().toString());
            assertEquals(air.getResources().getColor(colours[i]), ((ColorDrawable) day.getBackground()).getColor());
        }
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        // The third day is labelled with the weekday name two days from now, in the default
        // locale.
        assertEquals(new SimpleDateFormat("EEEE").format(inTwoDays.getTime()),
                ((TextView) air.findViewById(R.id.tvday3description)).getText().toString());

        // A first reply without a Forecasts array shows "No Data" (the server's own reply is dropped).
        BreatheClean_Activity none = Robolectric.buildActivity(BreatheClean_Activity.class).create().get();
        // Cancelling every queued request keeps the server's reply from overwriting what the next
        // parseJson call shows.
        FiFiLi.getInstance().getRequestQueue().cancelAll(request -> true);
        none.parseJson(new JSONObject("{}"));
        assertEquals("No Data", ((TextView) none.findViewById(R.id.tvDay3)).getText().toString());

        // A failed request leaves "Checking..." and says so in a dialog, whose OK closes the screen.
        BreatheClean_Activity failed = StandIn.answered(null, BreatheClean_Activity.class,
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // On failure the placeholder text stays in place.
        assertEquals("Checking...", ((TextView) failed.findViewById(R.id.tvDay1)).getText().toString());
        assertEquals("There is currently no air quality forecast to display.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
    }
}
