/*
 * Builds a title-less dialog that explains the bead awards. The score tables are rendered as HTML
 * in a WebView over a translucent rounded panel, with a row of two buttons below. Reset asks for
 * confirmation and then clears every stored award through the activity's Achievements. Submit
 * either opens the activity's earned-bead dialog or explains why there is nothing to submit. All
 * views are built in the constructor, so showing the dialog needs no further setup.
 */
package com.tordabex.beads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AchievementDialog extends Dialog {

	public AchievementDialog(final BeadsActivity context) {
		// The dialog is cancelable with no cancel listener; the cast picks the constructor that
		// takes a listener.
		super(context, true, (DialogInterface.OnCancelListener) null);
		// requestWindowFeature must run before setContentView, which is why setContentView comes
		// last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("Achievments");
		// Colour 0 is fully transparent, so only the TransparentLayout panel shows behind the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		LinearLayout view = new TransparentLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// Alpha 127 makes the grey about half see-through.
		view.setBackgroundColor(Color.argb(127, 200, 200, 200));
		
		WebView wv = new WebView(context);
		wv.setBackgroundColor(0);
		
		TextView txtView = new TextView(context);
		// The scores listed here repeat the limits set in Achievements and have to be kept in step
		// with them by hand.
		String txt = "<font color=\"#ffffff\">"
			+ "<p>You can earn achievements awards in the form of colored "
			+ "beads when you make certain scores in the different game modes "
			+ "(Easy, Normal, Hard, Time Trial and 60 sec). There are four "
			+ "levels of awards; Bronze, Silver, Gold and Rainbow, where "
			+ "Bronze is the easiest to achieve and Rainbow the hardest."
			+ "</p>"
			+ "<p>When you have reached one of the achievement awards in each "
			+ "game mode, your name has earned a place on the "
			+ "<b>Beads Wall of Fame, BWF</b> (presented on the "
			+ "<a href=\"http://www.game-site.example/\"/>Beads home page</a>). "
			+ "Each award level has its own wall on BWF. To get a place on the "
			+ "Bronze wall you need to have reached (at least) Bronze level "
			+ "in each game mode, For the Silver wall, you need to have reached "
			+ "(at least) Silver level in each game mode, and so on..."
			+ "</p>"
			+ "The different levels are:"
			+ "<h3>Bronze</h3>"
			+ "<p>Bronze is the easiest awards to earn and should be attainable "
			+ "after some training. The scores you need for Bronze in each game "
			+ "mode are:"
			+ "</p>"
			+ "<b>Easy</b>: 25000<br>"
			+ "<b>Normal</b>: 2500<br>"
			+ "<b>Hard</b>: 400<br>"
			+ "<b>Time trial</b>: 10000<br>"
			+ "<b>60 sec</b>: 1000<br>"

			+ "<h3>Silver</h3>"
			+ "<p>Silver is considerably harder than Bronze. The scores you "
			+ "need for Silver in each game mode are:"
			+ "</p>"
			+ "<b>Easy</b>: 75000<br>"
			+ "<b>Normal</b>: 5000<br>"
			+ "<b>Hard</b>: 800<br>"
			+ "<b>Time trial</b>: 30000<br>"
			+ "<b>60 sec</b>: 2000<br>"
			

			+ "<h3>Gold</h3>"
			+ "<p>To be awarded a Gold bead you need to be really good."
			+ "The scores you need for Gold in each game mode are:"
			+ "</p>"
			+ "<b>Easy</b>: 200000<br>"
			+ "<b>Normal</b>: 15000<br>"
			+ "<b>Hard</b>: 2000<br>"
			+ "<b>Time trial</b>: 60000<br>"
			+ "<b>60 sec</b>: 3000<br>"

			+ "<h3>Rainbow</h3>"
			+ "<p>Ok, let's be honest: to reach Rainbow is really hard. "
			+ "Most players will probably never earn a single Rainbow bead, "
			+ "and to earn one in all game modes might be close to impossible."
			+ "The scores you need for Rainbow in each game mode are:"
			+ "</p>"
			+ "<b>Easy</b>: 700000<br>"
			+ "<b>Normal</b>: 30000<br>"
			+ "<b>Hard</b>: 4000<br>"
			+ "<b>Time trial</b>: 90000<br>"
			+ "<b>60 sec</b>: 5000<br>"
			;
					
		
		txtView.setText(txt);
		// The HTML is loaded with no base URL, so the page has nothing to resolve relative links
		// against.
		wv.loadDataWithBaseURL(null, txt, "text/html", "utf-8", null);
		// A weight of 1.0 lets the WebView take the vertical space left over after the button row.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f
		);

		wv.setLayoutParams(parms);
		txtView.setTextColor(Color.argb(255, 255, 255, 255));
		view.addView(wv);
		LinearLayout buttonView = new LinearLayout(context);
		buttonView.setOrientation(LinearLayout.HORIZONTAL);
		
		Button resetButton = new Button(context);
		resetButton.setText("Reset");
		// Both buttons have weight 1.0, so they share the row's spare width equally.
		resetButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f
		));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation uses the activity as its context. The negative button has no
				// listener, so "No" just closes the alert.
				new AlertDialog.Builder(context)
				.setMessage("This will reset all your awards, are you sure you want to continue?")
				.setPositiveButton("Yes, reset!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// resetAll clears every preference, including the last submitted level. It
						// then sets the initialized flag again, so old high scores are not
						// imported a second time.
						context.getAchievements().resetAll();
						
					}
				})
				.setNegativeButton("No", null)
				.show();
			}
		});
		buttonView.addView(resetButton);

		Button submitButton = new Button(context);
		submitButton.setText("Submit to Wall of Fame");
		submitButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f
		));
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// This is true when the lowest award across all modes is not above the last
					// submitted level. It also covers having no award at all, since a total of 0
					// is always <= the stored level.
					if (context.getAchievements().isTotalSubmitted() == false) {
						context.showEarnedCompositeBeadDialog();
					} else {
						int level = context.getAchievements().getTotalAchievement();
						String msg;
						// Level 0 means at least one mode has no award yet; any other level means
						// that same minimum was already submitted.
						if (level == 0) {
							msg = "You have not yet earned an award for each game mode.";
						} else {
							msg = "Your awards have already been submitted to the Wall of Fame";
						}
						new AlertDialog.Builder(context)
						.setMessage(msg)
						.setPositiveButton("Ok", null)
						.show();
					}
			}
		});
		buttonView.addView(submitButton);
		
		
		view.addView(buttonView);
		
		setContentView(view);
	}
	
	/**
	 * Paints a translucent rounded panel with a 2-pixel white border behind its children.
	 */
	class TransparentLayout extends LinearLayout {
		private Paint innerPaint, borderPaint ;
		
		public TransparentLayout(Context ctx) {
			super(ctx);
			innerPaint = new Paint();
			innerPaint.setARGB(50, 200, 200, 200); //inner
			
			borderPaint = new Paint();
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			RectF drawRect = new RectF();
			drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
			canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
			super.dispatchDraw(canvas);
		}
	}

	

}
