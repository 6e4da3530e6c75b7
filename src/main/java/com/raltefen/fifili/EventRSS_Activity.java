package com.raltefen.fifili;

import android.app.Activity;

public class EventRSS_Activity extends Activity {
}
