/*
 * Robolectric tests of the app's start. The splash screen fills StreetSearch.sharedStreetSearch
 * from the server that StandIn.start launches, then starts Main_Activity. Main_Activity asks for
 * fine location and, while the FirstRun preference is unset, opens UserDetails_Activity. Saving
 * those details sets FirstRun to false and keeps the fields for the next visit. Each screen is
 * built with Robolectric.buildActivity, and the tests wait on the main looper where an answer
 * arrives later.
 */
package com.raltefen.fifili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (splash -> home) and My details. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsStreetsThenOpensHome() throws Exception {
        // The splash is checked for streets right after setup, so the server must already be
        // running before the splash is built.
        StandIn.start();
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertTrue(StreetSearch.sharedStreetSearch.street.size() > 0);
        assertEquals("Mile End Road", StreetSearch.sharedStreetSearch.street.get(0).name);
        assertEquals("Bethnal Green", StreetSearch.sharedStreetSearch.street.get(0).ward);

        Intent next = null;
        // Polls up to 40 times at 100 ms, giving the splash about 4 s to start the home screen; if
        // it never does, next stays null and the line below fails with a NullPointerException.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Main_Activity.class.getName(), next.getComponent().getClassName());
        // Runs the main looper until the splash has finished itself after starting home.
        StandIn.await(splash::isFinishing);

        // The home screen, as the user sees it: a button for each of its handlers.
        Activity home = Robolectric.buildActivity(Main_Activity.class, next).setup().get();
        // Walks from the content view to its first child and then to that child's first child,
        // whose children are all cast to Button below; another nesting in the home layout breaks
        // these casts.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        System.out.println("Home screen:");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
        }
        // One button per home handler, so adding or removing a home button changes this count.
        assertEquals(13, buttons.getChildCount());
        // The dialog appears only after later work on the main looper, so the looper runs until it
        // exists; its message is printed, not checked.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        System.out.println("Startup message: " + message.getText());
    }

    @Test
    public void homeAsksForLocationThenOpensMyDetailsOnFirstRunOnly() {
        Main_Activity home = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // With no permission granted, setup requests ACCESS_FINE_LOCATION first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, a fresh home screen goes on to UserDetails_Activity,
        // because FirstRun is still unset in the default preferences.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main_Activity granted = Robolectric.buildActivity(Main_Activity.class).setup().get();
        assertEquals(UserDetails_Activity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        // Robolectric keeps started activities in one queue for the application, so the earlier
        // intent is cleared before the third launch is checked.
        shadowOf(granted).clearNextStartedActivities();
        // A third launch opens nothing, so the second launch must already have recorded that the
        // first run is over.
        Main_Activity again = Robolectric.buildActivity(Main_Activity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void myDetailsSavesAndReloads() {
        UserDetails_Activity details = Robolectric.buildActivity(UserDetails_Activity.class).setup().get();
        ((EditText) details.findViewById(R.id.etName)).setText("Ada");
        ((EditText) details.findViewById(R.id.etContact)).setText("020 7364 5000");
        ((EditText) details.findViewById(R.id.etEmail)).setText("ada@example.org");
        // The null argument takes the place of the clicked View; the next two lines check that the
        // method finishes the screen and sets FirstRun to false.
        details.saveUserDetails(null);
        assertTrue(details.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(details).getBoolean("FirstRun", true));

        // A new instance reads the saved values back into the three fields during setup.
        UserDetails_Activity again = Robolectric.buildActivity(UserDetails_Activity.class).setup().get();
        assertEquals("Ada", ((EditText) again.findViewById(R.id.etName)).getText().toString());
        assertEquals("020 7364 5000", ((EditText) again.findViewById(R.id.etContact)).getText().toString());
        assertEquals("ada@example.org", ((EditText) again.findViewById(R.id.etEmail)).getText().toString());
    }
}
