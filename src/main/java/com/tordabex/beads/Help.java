/*
 * Shows the rules of the game as a screen built entirely in code, with no layout resource. A
 * coloured heading sits above the full rules text in a vertical layout, and that layout is wrapped
 * in a scroll view. The screen keeps no state and returns no result.
 */
package com.tordabex.beads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The About screen opened from More -> About: how to play. Back returns to the menu.
 */
public class Help extends Activity {

	/**
	 * One string whose blank lines alone separate the sections, because the TextView shows line
	 * breaks exactly as written.
	 */
	static final String HELP_TEXT =
		"How to play\n\n"
		+ "Tap where you aim to shoot the bead at the bottom into a column. The bead joins the "
		+ "column and pushes the top bead of that column out. When five beads of one colour "
		+ "touch each other (four in Easy) they vanish and you score points. Bigger groups and "
		+ "chains score more. A shot that misses the board costs points.\n\n"
		+ "The tube at the left shows the coming beads. Each group you clear adds one bead to it. "
		+ "In Normal the tube gets smaller as the levels rise.\n\n"
		+ "Bombs\n"
		+ "Clear more than 7 beads at once to earn a small bomb. Tap it to load it, then shoot it.\n"
		+ "Colour bomb: clears all beads of the colour it hits.\n"
		+ "Column bomb: turns its column into the colour it hits.\n"
		+ "Random bomb: turns the colour it hits into a random colour.\n\n"
		+ "Game types\n"
		+ "Normal: play until the tube runs empty.\n"
		+ "Easy: groups of four are enough.\n"
		+ "Hard: six colours instead of five.\n"
		+ "Time trial: the bar empties as time goes by. Cleared beads buy you more time.\n"
		+ "60 seconds: tap to start, then you have one minute.\n\n"
		+ "Awards\n"
		+ "Score enough in a game type to earn a bronze, silver, gold or rainbow bead. "
		+ "Earn a bead in all game types to get a place on the Beads Wall of Fame!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("Beads");
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		TextView headerTxt = new TextView(this);
		// Opaque cyan-blue heading at 18 sp; the body keeps the theme's default text colour.
		headerTxt.setTextColor(Color.argb(255, 0, 200, 255));
		headerTxt.setTextSize(18);
		headerTxt.setPadding(5, 5, 0, 0);
		headerTxt.setText("Beads");
		v.addView(headerTxt);
		TextView helpTxt = new TextView(this);
		helpTxt.setPadding(5, 5, 5, 5);
		helpTxt.setText(HELP_TEXT);
		v.addView(helpTxt);
		// A ScrollView takes a single child, so the whole layout goes into it and the long text
		// can scroll on short screens.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(v);
		setContentView(scroll);
	}
}
