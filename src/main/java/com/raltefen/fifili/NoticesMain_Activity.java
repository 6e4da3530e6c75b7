package com.raltefen.fifili;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Menu offering the events list and the general notices list. Neither entry checks connectivity
 * before launching.
 */
public class NoticesMain_Activity extends Activity {

    private RelativeLayout progressLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices_main);

    }

    /**
     * Launches the events list.
     * @param view the selected view
     */
    public void showEventsList (View view){

        Intent feedevents = new Intent(this, EventRSS_Activity.class);
        startActivity(feedevents);

    }

    /**
     * Launches the general notices list.
     * @param view the selected view
     */
    public void showGeneralNotices (View view){

        Intent generalnotices = new Intent(this, GeneralNotifications_Activity.class);
        startActivity(generalnotices);

    }
}
