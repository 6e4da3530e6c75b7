package com.raltefen.fifili;

import android.app.Activity;

public class ContactUs_Activity extends Activity {
}
