package com.raltefen.fifili;

import android.app.Activity;

public class FixIt_Activity extends Activity {
}
