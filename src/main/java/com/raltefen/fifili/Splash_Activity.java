/*
 * Shows the splash layout and loads the bundled street list into the shared
 * StreetSearch.sharedStreetSearch. About a second later it opens the main screen and closes
 * itself.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash_Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);
		
		// Load the list of streets from the bundled XML asset
		StreetSAXParser streetParser = new StreetSAXParser("streetlist.xml", Splash_Activity.this);
		// Parsing runs synchronously before the timer starts, so the street data is ready before
		// Main_Activity opens.
		StreetSearch.sharedStreetSearch = streetParser.parse();
		doSplash();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	private void doSplash() {
		Thread thread = new Thread() {
			int wait = 0;
			@Override
			public void run() {
				try
				{
					super.run();
					// Ten sleeps of 100 ms give a delay of roughly one second.
					while(wait < 1000)
					{
						sleep(100);
						wait+=100;
					}
				}
				catch (Exception e)
				{
					System.out.println("EXc=" + e);
				}
				finally
				{
					// Run next activity, unless the user has already left with back
					if (!isFinishing()) {
						startActivity(new Intent(Splash_Activity.this,Main_Activity.class));
					}
					// The splash screen is closed in every case, so back never returns to it.
					finish();
				}
			}
		};
		thread.start(); 
	}
}
