package com.raltefen.fifili;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/*Creates the screen which allows users to 
 * schedule collection,toget a recycling map or
 * book a bulky waste collection.
 */

public class WasteAndRecycling_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wasteandrecycling);
	}

	/**
	 * Adds nothing beyond the default; the screen has no state to refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		}
	
	//Launch browser to waste collection portal
	public void showWasteSchedule(View view){
		// These handlers take a View so the layout can bind them by onClick; the public void
		// (View) signature must stay. Without an app for the https URI, startActivity throws
		// ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://council-services.example/service/Check_your_waste_and_recycling_collection_days"));
		startActivity(i);
	}
	
	//Launch browser to 'request a bulky waste pick up' portal.
	public void showBulkyWaste(View view){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://council-services.example/service/Request_a_bulky_waste_collection"));
		startActivity(i);
	}
		
	// Launch an interactive map to view the nearest recycling point.
	public void showRecyclingMap(View view){
		// Unlike the two web links, this and showEmptyIt open screens inside the app.
		Intent detailIntent = new Intent(this,RecyclingMap_Activity.class);
		startActivity(detailIntent);	
	}
	
	// Launch about page for Empty It! scheme
	public void showEmptyIt(View view){
		Intent detailIntent = new Intent(this,EmptyIt_Activity.class);
		startActivity(detailIntent);	
	}
	

	}
