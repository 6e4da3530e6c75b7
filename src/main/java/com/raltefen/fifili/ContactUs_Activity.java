package com.raltefen.fifili;

import android.app.Activity;
import android.os.Bundle;

/**
 * The borough's contact details; its links (phone, email, web) open in the apps that handle them.
 */
public class ContactUs_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
	}
}
