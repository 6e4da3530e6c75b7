/*
 * Lets the user enter a name, contact number and email, stored in the default SharedPreferences.
 * onCreate keeps the keyboard hidden and fills the fields from the saved values. saveUserDetails
 * writes the fields back under the same keys, clears the FirstRun flag, hides the keyboard and
 * closes the screen. The key strings must match between the two methods, or saved values will not
 * reappear.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UserDetails_Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		// Keeps the soft keyboard closed when the screen opens, even though an EditText may take
		// focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.loadUserDetails();
	}
	
	/**
	 * Loads any previously saved values
	 */
	public void loadUserDetails() {
		EditText userNameField = this.findViewById(R.id.etName);
		EditText userContactField = this.findViewById(R.id.etContact);
		EditText userEmailField = this.findViewById(R.id.etEmail);
		
		// Get saved settings and convert to strings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key yields "", so on a first visit every field starts empty.
		String enteredName = prefs.getString("UserName", "");
		String enteredEmail = prefs.getString("UserEmail", "");
		String enteredPhone = prefs.getString("UserPhone", "");
		
		// Populate textFields with strings
		userNameField.setText(enteredName);
		userEmailField.setText(enteredEmail);
		// The phone value goes into the contact field, matching the key it is saved from.
		userContactField.setText(enteredPhone);
	}
	
	/**
	 * Saves values to Preferences
	 */
	public void saveUserDetails(View view) {
		
		EditText userNameField = this.findViewById(R.id.etName);
		EditText userContactField = this.findViewById(R.id.etContact);
		EditText userEmailField = this.findViewById(R.id.etEmail);
		
		// Get the prefs and start an Editor
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Edit the parts to update
		editor.putString("UserEmail",userEmailField.getText().toString());
		editor.putString("UserName",userNameField.getText().toString());
		editor.putString("UserPhone",userContactField.getText().toString());
		// Marks that details have been saved; commit below writes synchronously, so the values are
		// stored before finish runs.
		editor.putBoolean("FirstRun",false);

		// Commit changes to the Shared Preferences
		editor.commit();
		
		View currentFocus = getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and then there is no keyboard
		// window to hide.
		if (currentFocus != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Return to previous view
		finish();
	}
	
}
