package com.raltefen.fifili;

import android.app.Activity;

public class FeedDetail_Activity extends Activity {
}
