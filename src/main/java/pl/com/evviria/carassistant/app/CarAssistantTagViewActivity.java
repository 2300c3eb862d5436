package pl.com.evviria.carassistant.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.base.BaseActivity;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.util.VideoThumbs;

/**
 * Shows a single tag. The intent must carry the tripLogData extra; the menu code uses it without a null
 * check.
 */
public class CarAssistantTagViewActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {

	private Tag tag;
	
	public CarAssistantTagViewActivity() {
		super(R.layout.activity_assistant_tag_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the field is set for anything super.onCreate triggers.
		this.tag = getIntent().getParcelableExtra("tripLogData");
		super.onCreate(savedInstanceState);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tag_context_menu, menu);
        for(int i = 0; i < menu.size(); i++){
        	MenuItem item = menu.getItem(i);
        	if(item.getItemId() == R.id.tag_navigate){
        		// Navigate is made visible only when the tag has a location; otherwise it keeps
        		// its visibility as inflated.
        		if(this.tag.getLocation() != null){
	        		item.setVisible(true);
        		}
        	}
        	item.setOnMenuItemClickListener(this);
        }
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		if(item.getItemId() == R.id.tag_navigate){
			// navigate to place
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" +
                    tag.getLocation().getLatitude() + "," + tag.getLocation().getLongitude() + "&mode=transit")));
			handled = true;
		} else if(item.getItemId() == R.id.tag_share){
			// The trip is needed only to locate the tag's photo file.
			Trip trip = getIntent().getParcelableExtra("tripData");
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			String tagImageUrl = VideoThumbs.getTagImageUrl(trip, tag);
			// Shares only when there is a photo or a location. Otherwise no chooser opens, but the
			// click still counts as handled.
			if(tagImageUrl != null || tag.getLocation() != null){
				// The description uses the address text currently shown on screen.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_tag_desc, 
						((TextView)getWindow().findViewById(R.id.textViewTagAddress)).getText()));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_tag_title));
				
				// With a photo the share becomes an image with the path as the stream; otherwise
				// it is plain text.
				if(tagImageUrl != null){
					Uri uri = Uri.parse(tagImageUrl);
					sendIntent.setType("image/*");
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					sendIntent.setType("text/plain");
				}
				
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
			}
			handled = true;
		}
		return handled;
	}

}
