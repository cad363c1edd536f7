/*
 * Shows a ten-row score table built in code, not from a layout. onCreate reads the score type,
 * game subtype and an optional new position from the intent extras, then picks a local or global
 * service. retreiveScores fetches asynchronously, and its Handler fills the adapter's entry list
 * and refreshes the labels. A horizontal swipe toggles between local and global scores, and the
 * country checkbox re-fetches global scores filtered by region. Both paths drop the new-score
 * highlight.
 */
package com.tordabex.beads;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordabex.ghiscore.client.GlobalHiscoreService;
import com.tordabex.ghiscore.client.HiScoreEntry;
import com.tordabex.ghiscore.client.HiScorePos;
import com.tordabex.ghiscore.client.HiscoreService;
import com.tordabex.ghiscore.client.LocalHiscoreService;
import com.tordabex.ghiscore.client.LocationHandler;

import java.text.DateFormat;
import java.util.ArrayList;

public class HiScore extends ListActivity implements View.OnTouchListener {
	/**
	 * Positions above this value get the separate red label instead of a highlighted row.
	 */
	public static final int MAX_ENTRIES_SHOWN = 10;
	
	/**
	 * Intent extra keys: KEY_NEW_POS holds a serializable HiScorePos, KEY_TYPE holds LOCAL or
	 * GLOBAL, and KEY_SUBTYPE holds the game type.
	 */
	public static final String KEY_NEW_POS = "newpos";
	public static final String KEY_SUBTYPE = "hs";
	public static final String KEY_TYPE = "type";
	public static final int LOCAL = 1;
	public static final int GLOBAL = 2;
	
	private int subType;
	private int type;
	
	/**
	 * X coordinate of the last ACTION_DOWN, compared with ACTION_UP to detect a swipe.
	 */
	private float xdown;
	TextView headerTxt;
	CheckBox regionalCb;
	TextView tapTxt;
	TextView posTxt;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // ListActivity looks up its list by android.R.id.list, so this id is required once
        // setContentView runs.
        list.setId(android.R.id.list);
        LinearLayout v = new LinearLayout(this);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        LinearLayout headerV = new LinearLayout(this);
        headerV.setOrientation(LinearLayout.HORIZONTAL);
        headerTxt = new TextView(this);
        headerTxt.setTextColor(Color.argb(255, 0, 200, 255));
        headerTxt.setTextSize(18);
        headerTxt.setPadding(5,5,0,0);
        headerV.addView(headerTxt);
        
        // getInstance may throw. A failure leaves lh null, and the checkbox is then not created.
        LocationHandler lh = null;
        try {
        	lh = LocationHandler.getInstance();
        } catch ( Exception e) {
        	//NOOP
        }
        //don't add checkbox unless we have both country and countrycode
        if ( lh != null && lh.getCountryCode() != null && lh.getCountry() != null) {
        	regionalCb = new CheckBox(this);
        	regionalCb.setChecked(false);
        	regionalCb.setText("Show only scores from " + lh.getCountry());
        	regionalCb.setTextSize(14);
        	regionalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Re-fetches global scores using the new checked state as the regional filter.
					retreiveScores( new GlobalHiscoreService(HiScore.this), isChecked );
					clearPositionInfo();
				}
			});
        	headerV.addView(regionalCb);
        }
        v.addView(headerV);
        tapTxt = new TextView(this);
        tapTxt.setPadding(5, 0, 0, 0);
        v.addView(tapTxt);
        v.addView(list);
        setContentView(v);
        
        // getExtras() must be non-null here. An int extra that is absent reads as 0, which matches
        // neither LOCAL nor GLOBAL.
        subType = getIntent().getExtras().getInt(KEY_SUBTYPE);
        type = getIntent().getExtras().getInt(KEY_TYPE);
        HiScorePos newPos = (HiScorePos)getIntent().getExtras().getSerializable(KEY_NEW_POS);
		HiscoreService service = null;
		if ( type == LOCAL )
			service = new LocalHiscoreService(this);
		else if ( type == GLOBAL ) {
			service = new GlobalHiscoreService(this);
		}
        // The adapter highlights row newPos-1, so -1 matches no row.
        int highlightPos = -1;
        if ( newPos != null) {
        	highlightPos = newPos.getPos();
        	// Positions are 1-based. For example, a score at #12 of 340 gets the label "You made
        	// #12 of a total of 340 scores submitted".
        	if (highlightPos > MAX_ENTRIES_SHOWN) {
        		//did not make it to the top 10
        		posTxt = new TextView(this);
        		posTxt.setPadding(5, 0, 0, 0);
        		posTxt.setTextColor(Color.RED);
        		posTxt.setTextSize(16);
        		posTxt.setText("You made #" + newPos.getPos() + " of a total of " + newPos.getTotEntries() + " scores submitted");
        		v.addView(posTxt);
        	}
        }
        ListAdapter adapter = new HiScoreAdapter(this,subType, highlightPos);
        setListAdapter(adapter);
        getListView().setOnTouchListener(this);
        // The first fetch is never regional, even if the checkbox exists.
        retreiveScores(service, false);
	}

	private void retreiveScores(HiscoreService service, boolean regional) {
		// A Handler created here is bound to the calling thread's Looper, so handleMessage runs on
		// the UI thread.
		service.retreiveHiscore(subType, regional, new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HiScoreEntry> list = (ArrayList<HiScoreEntry>)msg.getData().getSerializable(HiscoreService.KEY_SCORELIST);
				((HiScoreAdapter)getListAdapter()).entries = list;
				headerTxt.setText(( type == GLOBAL ? "Global" : "Local") + " scores");
				// The checkbox is shown only for global scores. INVISIBLE keeps its space, so the
				// header does not shift.
				if ( regionalCb != null ) {
					if( type == GLOBAL ) {
						regionalCb.setVisibility(View.VISIBLE);
					} 
					else 
						regionalCb.setVisibility(View.INVISIBLE);
				}
				tapTxt.setText("Swipe to switch to " +((type == LOCAL ) ? "global" : "local")+" scores");
				// Tells the activity that its content changed so the list is redrawn with the new
				// entries.
				onContentChanged();
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xdown = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Horizontal travel of at least 40 in either direction counts as a swipe. For example,
			// down at 100 and up at 55 gives 45, which toggles.
			if( Math.abs(event.getX()-xdown) >= 40) {
				if( type == GLOBAL ) {
					type = LOCAL;
					retreiveScores( new LocalHiscoreService(this), false);
				} else if ( type == LOCAL ) {
					type = GLOBAL;
					// Switching back to global reuses the checkbox state as the regional filter.
					retreiveScores( new GlobalHiscoreService(this), 
							( regionalCb != null && regionalCb.isChecked()));
				}
				// After any switch, the new-score highlight and label are cleared, so they only
				// appear on the list shown at launch.
				clearPositionInfo();
				handled = true;
				onContentChanged();
			}
			break;
		}
		// Returns true only for a swipe, so taps and scrolls still reach the list.
		return handled;
	}
	
	private void clearPositionInfo() {
		( (HiScoreAdapter)getListAdapter()).newPos = -1;
		if( posTxt != null ) {
			posTxt.setText("");
		}
	}
	
	/**
	 * The backing array has ten blank strings, so the list always has ten rows. The real data
	 * comes from entries, which starts empty until the first fetch returns.
	 */
	public class HiScoreAdapter extends ArrayAdapter<String> {
		int numEntries;
		ArrayList<HiScoreEntry> entries = new ArrayList<HiScoreEntry>();
		
		Activity context;
		int newPos;
		
		public HiScoreAdapter(Activity context,int subType, int newPos) {
			super(context,R.layout.hslist_item, new String[] {"","","","","","","","","","",});
			this.context = context;
			this.newPos = newPos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View row = context.getLayoutInflater().inflate(R.layout.hslist_item, null);
		    TextView posText = (TextView)row.findViewById(R.id.txtPosition);
		    TextView userText = (TextView)row.findViewById(R.id.txtName);
		    TextView dateText = (TextView)row.findViewById(R.id.txtDate);
		    TextView scoreText = (TextView)row.findViewById(R.id.txtScore);
		    
		    posText.setText(""+(pos+1));
		    
		    //every other row has gray background
		    if( pos%2 == 0 )
		    	row.setBackgroundColor(Color.argb(200,50,50,50));
		    
		    // Rows past the end of entries are shown blank, apart from their rank.
		    if( entries.size() > pos ) {
		    	HiScoreEntry entry = entries.get(pos);
		    	String userString = entry.getUser();
		    	// A non-empty location is appended in parentheses, giving "name (location)".
		    	if( entry.getLocation() != null && !("".equals(entry.getLocation()))) {
		    		userString += " ("+entry.getLocation()+')';
		    	}
		    	userText.setText(userString);
		    	scoreText.setText(""+entry.getScore());
		    	if ( entry.getScoreDate() != null ) {
		    		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		    		dateText.setText(df.format(entry.getScoreDate()));
		    	}
		    	else
		    		dateText.setText("");
		    	
		    	// newPos is 1-based and pos is 0-based, so newPos 3 highlights pos 2. This colour
		    	// replaces the alternating gray.
		    	if ( pos == newPos-1 ) {
		    		row.setBackgroundColor(Color.argb(225, 190, 190, 190));
		    		posText.setTextColor(Color.argb(255, 25, 0, 0));
		    		scoreText.setTextColor(Color.argb(255, 255, 0, 0));
		    		userText.setTextColor(Color.argb(255, 25, 0, 0));
		    	}
		    }
		    else {
		    	userText.setText("");
		    	scoreText.setText("");
		    	dateText.setText("");
		    }
		    
			return row;
		}
	}
}
