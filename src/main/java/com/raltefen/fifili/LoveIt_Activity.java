package com.raltefen.fifili;

import android.app.Activity;

public class LoveIt_Activity extends Activity {
}
