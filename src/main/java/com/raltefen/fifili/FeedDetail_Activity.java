package com.raltefen.fifili;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltefen.fifili.model.FeedNotification;

/**
 * Shows the notice passed in the "feed" extra: title, dates (road closures, type "1", show the
 * closure's range, other notices the issued date), the details as HTML and, when the notice has an
 * attached file, a button that opens it.
 */
public class FeedDetail_Activity extends Activity {

    private FeedNotification feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        feed = (FeedNotification) getIntent().getSerializableExtra("feed");

        ((TextView) findViewById(R.id.title)).setText(feed.getTitle());
        TextView date = findViewById(R.id.date);
        if (feed.getType().equalsIgnoreCase("1")) {
            date.setText(HelperFunctions.stamptodate(feed.getFromDate()) + " to " + HelperFunctions.stamptodate(feed.getToDate()));
        } else {
            date.setText(HelperFunctions.stamptodate(feed.getIssuedDate()));
        }
        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(feed.getContent(), null, null));

        if (feed.getFilePath().length() > 0) {
            findViewById(R.id.btn_file).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the notice's attached file.
     * @param view the selected view
     */
    public void showFile(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(feed.getFilePath()));
        startActivity(i);
    }
}
