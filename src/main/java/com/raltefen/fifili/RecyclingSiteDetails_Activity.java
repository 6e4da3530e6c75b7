/*
 * Shows the details of one recycling site, read from the serialized LocationNotification in the
 * "feed" extra of the starting intent. onCreate fills the title, builds an HTML block of address,
 * phone and opening hours, and shows or hides one icon per material from the site's string flags,
 * where only "1" counts as yes. The same feed object is kept in a field, so the later view
 * handlers (directions, icon tap, back) read the site that onCreate loaded. Those handlers take a
 * View, the signature of a click handler.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltefen.fifili.model.LocationNotification;

public class RecyclingSiteDetails_Activity extends Activity {
	/**
	 * Set once in onCreate and read by every handler below, so none of them can run correctly
	 * before onCreate has stored it.
	 */
	private LocationNotification feed;
	public ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_site_details);

		Intent intent = this.getIntent();
		// The caller must put this extra under the key "feed". Every later line reads feed and its
		// getters without a null check.
		feed = (LocationNotification) intent.getSerializableExtra("feed");

		// Location Name
		TextView title = this.findViewById(R.id.title);
		title.setText(feed.getName() + " - " + feed.getWard());

		// Address block
		String sText = "";
		// Each of the three parts is added only when its field is non-empty. Newlines become <br>
		// so that line breaks survive Html.fromHtml. For example, "1 High St\nLondon" becomes
		// "<b>Address:</b><br>1 High St<br>London<br><br>". An empty address adds nothing, so the
		// block can start with the phone or the hours.
		sText += feed.getAdd1().length() > 0 ? "<b>Address:</b><br>" + feed.getAdd1().replace("\n", "<br>") + "<br><br>" : "";
		// The raw number is used both as the tel: href and as the link text. For example, "020
		// 1234" gives <a href='tel:020 1234'>020 1234</a>.
		sText += feed.getTelephone().length() > 0 ? "<b>Tel:</b>&nbsp;<a href='tel:" + feed.getTelephone() + "'>" + feed.getTelephone() + "</a><br><br>" : "";
		sText += feed.getHours().length() > 0 ? "<b>Opening Hours:</b><br>" + feed.getHours().replace("\n", "<br>") : "";
		TextView content = this.findViewById(R.id.content);
		content.setText(Html.fromHtml(sText));
		// Lets the telephone link be tapped to open the dialer.
		content.setMovementMethod(LinkMovementMethod.getInstance());


		final ImageView cans = this.findViewById(R.id.iv_cans);
		final ImageView glass = this.findViewById(R.id.iv_glass);
		final ImageView plastics = this.findViewById(R.id.iv_plastics);
		final ImageView cartons = this.findViewById(R.id.iv_cartons);
		final ImageView aerosols = this.findViewById(R.id.iv_aerosols);
		final ImageView mixedpaper = this.findViewById(R.id.iv_mixedpaper);
		final ImageView cardboard = this.findViewById(R.id.iv_cardboard);
		final ImageView directories = this.findViewById(R.id.iv_directories);
		final ImageView textiles = this.findViewById(R.id.iv_textiles);
		final ImageView shoes = this.findViewById(R.id.iv_shoes);
		final ImageView books = this.findViewById(R.id.iv_books);
		final ImageView worms = this.findViewById(R.id.iv_worms);

		// Does it recycle cans?
		if (feed.getdoesCans().equalsIgnoreCase("1")) {
			cans.setImageResource(R.drawable.doescans);
			worms.setVisibility(View.VISIBLE);
		} else {
			cans.setVisibility(View.GONE);
		}

		// Does it recycle glass?
		if (feed.getdoesGlass().equalsIgnoreCase("1")) {
			glass.setImageResource(R.drawable.doesglass);
			worms.setVisibility(View.VISIBLE);
		} else {
			glass.setVisibility(View.GONE);
		}

		// Does it recycle plastics?
		if (feed.getdoesPlastics().equalsIgnoreCase("1")) {
			plastics.setImageResource(R.drawable.doesplastics);
			worms.setVisibility(View.VISIBLE);
		} else {
			plastics.setVisibility(View.GONE);
		}

		// Does it recycle cartons?
		if (feed.getdoesCartons().equalsIgnoreCase("1")) {
			cartons.setImageResource(R.drawable.doescartons);
			worms.setVisibility(View.VISIBLE);
		} else {
			cartons.setVisibility(View.GONE);
		}

		// Does it recycle aerosols?
		if (feed.getdoesAerosols().equalsIgnoreCase("1")) {
			aerosols.setImageResource(R.drawable.doesaerosols);
			worms.setVisibility(View.VISIBLE);
		} else {
			aerosols.setVisibility(View.GONE);
		}

		// Does it recycle mixed paper?
		if (feed.getdoesMixedPaper().equalsIgnoreCase("1")) {
			mixedpaper.setImageResource(R.drawable.doesmixedpaper);
			worms.setVisibility(View.VISIBLE);
		} else {
			mixedpaper.setVisibility(View.GONE);
		}

		// Does it recycle cardboard?
		if (feed.getdoesCardboard().equalsIgnoreCase("1")) {
			cardboard.setImageResource(R.drawable.doescardboard);
			worms.setVisibility(View.VISIBLE);
		} else {
			cardboard.setVisibility(View.GONE);
		}

		// Does it recycle directories?
		if (feed.getdoesDirectories().equalsIgnoreCase("1")) {
			directories.setImageResource(R.drawable.doesdirectories);
			worms.setVisibility(View.VISIBLE);
		} else {
			directories.setVisibility(View.GONE);
		}

		// Does it recycle textiles?
		if (feed.getdoesTextiles().equalsIgnoreCase("1")) {
			textiles.setImageResource(R.drawable.doestextiles);
			worms.setVisibility(View.VISIBLE);
		} else {
			textiles.setVisibility(View.GONE);
		}

		// Does it recycle shoes?
		if (feed.getdoesShoes().equalsIgnoreCase("1")) {
			shoes.setImageResource(R.drawable.doesshoes);
			worms.setVisibility(View.VISIBLE);
		} else {
			shoes.setVisibility(View.GONE);
		}

		// Does it recycle books?
		if (feed.getdoesBooks().equalsIgnoreCase("1")) {
			books.setImageResource(R.drawable.doesbooks);
			worms.setVisibility(View.VISIBLE);
		} else {
			books.setVisibility(View.GONE);
		}

		// Does it offer compost bins and wormeries?
		if (feed.getdoesWorms().equalsIgnoreCase("1")) {
			worms.setImageResource(R.drawable.doesworms);
			worms.setVisibility(View.VISIBLE);
		} else {
			worms.setVisibility(View.GONE);
		}

    }
	/**
	 * Opens turn-by-turn navigation to the site. It builds a google.navigation URI from the lat
	 * and lon strings as they are stored, for example "google.navigation:q=51.52,-0.03".
	 * setPackage limits the intent to the Google Maps app, so startActivity needs that app to
	 * handle it.
	 */
	public void getDirections(View view) {
		// Using Google's navigation URL scheme
    	String url = "google.navigation:q=" + feed.getLat() + "," + feed.getLon();
    	Uri gmmIntentUri = Uri.parse(url);
    	Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    	mapIntent.setPackage("com.google.android.apps.maps");
    	startActivity(mapIntent);
    }


    /**
     * Show whether the tapped item is recycled here.
     * @param view
     */
    public void ivClick(View view) {
    	String sItem = "";
    	String sRecycled = "Not Recycled Here";

    	// Maps the tapped icon's id to a display label and checks that material's flag. Only "1"
    	// changes the message from the "Not ..." default. The worms case sets both outcomes
    	// itself, with wording about availability instead of recycling. Any other id falls to
    	// default, which empties both strings.
    	switch (view.getId()) {
	        case R.id.iv_cans:
	        	sItem = "Cans";
	            if (feed.getdoesCans().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_glass:
	        	sItem = "Glass";
	            if (feed.getdoesGlass().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_plastics:
	        	sItem = "Plastics";
	            if (feed.getdoesPlastics().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_cartons:
	        	sItem = "Cartons";
	            if (feed.getdoesCartons().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_aerosols:
	        	sItem = "Aerosols";
	            if (feed.getdoesAerosols().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_mixedpaper:
	        	sItem = "Mixed Paper";
	            if (feed.getdoesMixedPaper().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_cardboard:
	        	sItem = "Cardboard";
	            if (feed.getdoesCardboard().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_directories:
	        	sItem = "Directories";
	            if (feed.getdoesDirectories().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_textiles:
	            sItem = "Clothes and Textiles";
	            if (feed.getdoesTextiles().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_shoes:
	        	sItem = "Shoes";
	            if (feed.getdoesShoes().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_books:
	        	sItem = "Books";
	            if (feed.getdoesBooks().equalsIgnoreCase("1")) {
	            	sRecycled = "Recycled Here";
	            }
	            break;
	        case R.id.iv_worms:
	        	sItem = "Compost Bins and Wormeries";
	            if (feed.getdoesWorms().equalsIgnoreCase("1")) {
	            	sRecycled = "Avialable Here";
	            } else {
	            	sRecycled = "Not Available Here";
	            }
	            break;
	        default:
	            sItem = "";
	            sRecycled = "";
	            break;
    	}

    	// Display a short toast.
        CharSequence text = sItem + " " + sRecycled.toLowerCase();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }


    /**
     * Return user to previous page.
     *
     * @param view They clicked the back button.
     */
    public void backPressed(View view) {
        // Closing this activity returns the user to whichever activity started it, such as the map
        // that sent the feed extra.
        this.finish();
    }
}
