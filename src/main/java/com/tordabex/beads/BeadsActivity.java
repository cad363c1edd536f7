/*
 * Runs a bead game on the Rokon engine and switches between a running game and four menus, tracked
 * in the int field state. Engine ticks and touches reach the current BeadsGame only while state is
 * STATE_GAME_RUNNING. Dialogs are built once per id in onCreateDialog and refreshed on every
 * showing in onPrepareDialog. The public show* methods post the dialog id to a Handler, so they
 * can be called from any thread. A game can be saved as JSON in the "savedGame" preferences and
 * loaded back once, and high scores go to local or global services whose replies open the HiScore
 * activity.
 */
package com.tordabex.beads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrora.Rokon.Hotspot;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.RokonActivity;
import com.tordabex.beads.game.BeadsGame;
import com.tordabex.beads.game.EasyGame;
import com.tordabex.beads.game.GameState;
import com.tordabex.beads.game.HardGame;
import com.tordabex.beads.game.MinuteCountdownGame;
import com.tordabex.beads.game.NormalGame;
import com.tordabex.beads.game.TimeTrialGame;
import com.tordabex.beads.object.Backgrounds;
import com.tordabex.facebook.SimpleFacebookPoster;
import com.tordabex.ghiscore.client.GlobalHiscoreService;
import com.tordabex.ghiscore.client.HiScoreEntry;
import com.tordabex.ghiscore.client.HiScorePos;
import com.tordabex.ghiscore.client.HiscoreService;
import com.tordabex.ghiscore.client.LocalHiscoreService;
import com.tordabex.ghiscore.client.LocationHandler;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * The game field holds the last game started or loaded and is never cleared here, so the
 * high-score dialogs and onResume can still read it after the game ends. The state field decides
 * which screen handles input.
 */
public class BeadsActivity extends RokonActivity {
	/**
	 * These are the values held in state: onGameLoop, onTouchDown and onHotspotTouchDown forward
	 * to the game only for STATE_GAME_RUNNING, and the Back key uses the other values to choose
	 * where to go.
	 */
	public static final int STATE_GAME_RUNNING = 1;
	public static final int STATE_MAIN_MENU = 2;
	public static final int STATE_HISCORE_MENU = 3;
	public static final int STATE_PLAY_MENU = 4;
	public static final int STATE_MORE_MENU = 5;
	BeadsGame game;
	MainMenu mainMenu;
	HiscoreMenu hiscoreMenu;
	PlayMenu playMenu;
	MoreMenu moreMenu;
	ProgressDialog progressBarDialog;
	/**
	 * Starts at 0, which matches no STATE_ constant, until onLoadComplete sets STATE_MAIN_MENU.
	 * Until then no loop ticks or touches reach a game, and Back is consumed without doing
	 * anything.
	 */
	int state;
	/**
	 * Set in onCreate() just before createEngine and read in onLoad, so the splash screen stays up
	 * at least 1500 ms counted from engine start.
	 */
	long startLoadingMillis;
	private static final String VERSION = "0.9";
	/**
	 * Dialog ids are passed to showDialog and also sent as Message.arg1 to messageHandler. All ids
	 * are positive, so the handler's arg1 > 0 branch shows them, except DIALOG_ACHIEVEMENTINFO,
	 * which it sends to achievementDialog instead.
	 */
	public static final int DIALOG_LOCALHISCORE = 3;
	public static final int DIALOG_SETTINGS = 4;
	public static final int DIALOG_RESETHISCORES = 5;
	public static final int DIALOG_GLOBALHISCORE = 6;
	public static final int DIALOG_EARNEDBEAD = 7;
	public static final int DIALOG_EARNEDCOMPOSITEBEAD = 8;
	public static final int DIALOG_ACHIEVEMENTINFO = 9;
	public static final int DIALOG_LOADSAVEDGAME = 10;
	/**
	 * Kept as fields because onPrepareDialog must uncheck them each time the cached high-score
	 * dialog is shown again. Each createNew*HiScoreDialog call replaces them.
	 */
	private CheckBox postToFacebookCbLocal;
	private CheckBox postToFacebookCbGlobal;
	private SimpleFacebookPoster facebookPoster;
	private Achievements achievements;
	/**
	 * messageHandler carries dialog ids in arg1, and _msgDialogHandler carries a text message in a
	 * Bundle. Both are created in onCreate(), so their work runs on the thread that called it.
	 */
	private Handler messageHandler;
	private Handler _msgDialogHandler;
	private AchievementDialog achievementDialog;
	public static final int DIALOG_CONFIRMENDGAME = 1;
	boolean gameOverShowing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This instance is the one messageHandler shows for DIALOG_ACHIEVEMENTINFO.
		// createAchievementInfoDialog builds a separate one only when showDialog is called with
		// that id directly.
		achievementDialog = new AchievementDialog(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * This is the engine's no-argument creation hook. The two handlers are created first, with the
	 * no-argument Handler constructor, so they bind to the current thread's Looper. After that the
	 * virtual screen size is worked out and the engine is started with the splash image.
	 */
	@Override
	public void onCreate() {
		// The show* methods send here rather than calling showDialog directly, so a caller on
		// another thread gets its dialog shown on this handler's thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (m.arg1 == BeadsActivity.DIALOG_ACHIEVEMENTINFO) {
					achievementDialog.show();
				} else if (m.arg1 > 0) {
					showDialog(m.arg1);
				} else {
					m.getData().getString("msg");
				}
			}
		};

		// Used only by showMessageDialog. It unpacks the Bundle in doShowMsgDialog.
		_msgDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BeadsActivity.this.doShowMsgDialog(msg);
			}
		};

		/* Fit the engine's virtual screen to the display's aspect ratio */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The shorter side is fixed and the longer side kept at least 480. For a 480x800 display
		// the aspect is 0.6, and 320/0.6 + 0.1 truncates to 533, which is at least 480, giving
		// 320x533. For 768x1024 the aspect is 0.75 and 320/0.75 gives 426, below 480, so the size
		// is 480*0.75 = 360 by 480.
		float aspect = (float) dm.widthPixels / dm.heightPixels;
		int width;
		int height;
		// The +0.1 nudges a float result such as 479.99 up to 480 before the int cast truncates
		// it.
		if ((int) ((320f / aspect) + 0.1f) >= 480) {
			width = 320;
			height = (int) ((320f / aspect) + 0.1f);
		} else {
			width = (int) (480f * aspect);
			height = 480;
		}
		// Taken before createEngine so that engine start-up counts toward the minimum splash time
		// enforced in onLoad.
		startLoadingMillis = System.currentTimeMillis();
		createEngine("graphics/common/backgrounds/splash.png", width, height,
				false);
	}

	/**
	 * Reads the "msgText" and "title" keys that showMessageDialog puts in the Bundle. It runs on
	 * _msgDialogHandler's thread.
	 */
	private void doShowMsgDialog(Message msg) {
		new AlertDialog.Builder(BeadsActivity.this)
				.setMessage(msg.getData().getString("msgText"))
				.setTitle(msg.getData().getString("title"))
				.setPositiveButton("Ok", null).show();
	}

	/**
	 * Shows a pop-up message on the UI thread
	 */
	public void showMessageDialog(String msg, String title) {
		// The text and title are packed into a Bundle under the keys doShowMsgDialog reads, and
		// then handed to the handler instead of building the dialog on the caller's thread.
		Message m = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msgText", msg);
		bundle.putString("title", title);
		m.setData(bundle);
		_msgDialogHandler.sendMessage(m);
	}

	/**
	 * Assets and services are initialised before the menus are built. Achievements are read from
	 * the private "achievements" preferences and then filled in from the local high-score lists.
	 * The trailing sleep pads loading to 1500 ms: if loading took 400 ms it sleeps 1100 ms, and if
	 * it took 1500 ms or more it does not sleep.
	 */
	@Override
	public void onLoad() {
		Textures.init(this);
		Sounds.init(this);
		LocationHandler.init(this);
		achievements = new Achievements(getSharedPreferences("achievements",
				MODE_PRIVATE));
		achievements.initializeFromHs(new LocalHiscoreService(
				BeadsActivity.this));
		facebookPoster = new SimpleFacebookPoster(BeadsActivity.this,
				"YOUR_FACEBOOK_APP_ID");
		mainMenu = new MainMenu(BeadsActivity.this);
		moreMenu = new MoreMenu(BeadsActivity.this);
		hiscoreMenu = new HiscoreMenu(BeadsActivity.this);
		playMenu = new PlayMenu(BeadsActivity.this);
		long timeSinceLoading = System.currentTimeMillis() - startLoadingMillis;
		if (timeSinceLoading < 1500) {
			try {
				// An interrupt only ends the wait early. Loading has already finished at this
				// point.
				Thread.sleep(1500 - timeSinceLoading);
			} catch (InterruptedException e) {
				// We were interrupted, skip the waiting
			}
		}
	}

	@Override
	public void onGameLoop() {
		// In the menus the last game object may still exist, but it is not advanced.
		if (state == STATE_GAME_RUNNING) {
			game.gameLoop();
		}
	}

	/**
	 * createNewGame returns null when a game is already running or the type is unknown. In that
	 * case game, the ad and state are all left unchanged. Otherwise the ad is hidden, the game is
	 * started, and state is switched last.
	 */
	public void startNewGame(int gameType) {
		BeadsGame newGame = createNewGame(gameType);
		if (newGame != null) {
			game = newGame;
			Rokon.getRokon().hideAd();
			game.startGame();
			state = STATE_GAME_RUNNING;
		}
	}

	/**
	 * This has no side effects, and the caller decides whether to assign the result to the field.
	 * The method returns null while state is STATE_GAME_RUNNING, so a start request during play is
	 * ignored, and it also returns null for a type matching none of the five game classes.
	 */
	public BeadsGame createNewGame(int gameType) {
		BeadsGame game;
		if (state != STATE_GAME_RUNNING) {
			switch (gameType) {
			case BeadsGame.GAME_TYPE_NORMAL:
				game = new NormalGame(this);
				break;
			case BeadsGame.GAME_TYPE_TIMETRIAL:
				game = new TimeTrialGame(this);
				break;
			case BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN:
				game = new MinuteCountdownGame(this);
				break;
			case BeadsGame.GAME_TYPE_EASY:
				game = new EasyGame(this);
				break;
			case BeadsGame.GAME_TYPE_HARD:
				game = new HardGame(this);
				break;
			default:
				game = null;
				break;
			}
		} else {
			game = null;
		}
		return game;
	}

	/**
	 * State is changed before the menu is shown, so a Back press on the new screen is routed by
	 * its own state.
	 */
	public void showMainMenu() {
		state = STATE_MAIN_MENU;
		rokon.showMenu(mainMenu);
	}

	public void showMoreMenu() {
		state = STATE_MORE_MENU;
		rokon.showMenu(moreMenu);
	}

	public void showHiscoreMenu() {
		state = STATE_HISCORE_MENU;
		rokon.showMenu(hiscoreMenu);
	}

	public void showPlayMenu() {
		state = STATE_PLAY_MENU;
		rokon.showMenu(playMenu);
	}

	/**
	 * The hotspot flag is true for touches the engine reports through onHotspotTouchDown, so each
	 * touch reaches the game only once.
	 */
	@Override
	public void onTouchDown(int x, int y, boolean hotspot) {
		if (!hotspot && state == STATE_GAME_RUNNING) {
			game.onTouchDown(x, y);
		}
	}

	/**
	 * Menu opens the settings in any state. Back is always consumed by returning true, including
	 * in state 0. Every other key returns false, so the default handling still applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			showDialog(DIALOG_SETTINGS);
			return true;
		case KeyEvent.KEYCODE_BACK:
			switch (state) {
			// From the main menu, Back finishes the activity and ends the process.
			case STATE_MAIN_MENU:
				finish();
				System.exit(0);
				break;
			case STATE_PLAY_MENU:
				showMainMenu();
				break;
			case STATE_HISCORE_MENU:
				showMainMenu();
				break;
			case STATE_MORE_MENU:
				showMainMenu();
				break;
			case STATE_GAME_RUNNING:
				// A game that is already over returns to the menu at once. A running game first
				// asks whether to save.
				if (game != null && game.isGameOver()) {
					onGameEnded();
				} else {
					showDialog(DIALOG_CONFIRMENDGAME);
				}
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows the ad again, since startNewGame and loading a saved game both hide it, and then
	 * returns to the main menu. The game field keeps the finished game.
	 */
	public void onGameEnded() {
		Rokon.getRokon().showAd();
		showMainMenu();
	}

	/**
	 * Called once per id. The Activity caches the returned dialog and calls onPrepareDialog before
	 * each showing. An id not listed here returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_CONFIRMENDGAME:
			d = createConfirmEndGameAlertDialog();
			break;
		case DIALOG_RESETHISCORES:
			d = createResetHiScoresAlertDialog();
			break;
		case DIALOG_GLOBALHISCORE:
			d = createNewGlobalHiScoreDialog();
			break;
		case DIALOG_LOCALHISCORE:
			d = createNewLocalHiScoreDialog();
			break;
		case DIALOG_SETTINGS:
			d = createSettingsDialog();
			break;
		case DIALOG_EARNEDBEAD:
			d = createEarnedBeadDialog();
			break;
		case DIALOG_EARNEDCOMPOSITEBEAD:
			d = createEarnedCompositeBeadDialog();
			break;
		case DIALOG_ACHIEVEMENTINFO:
			d = createAchievementInfoDialog();
			break;
		case DIALOG_LOADSAVEDGAME:
			d = createLoadSavedGameDialog();
			break;
		}
		return d;
	}

	/**
	 * The message with the mode, level and time is filled in by onPrepareDialog. On Ok the menu
	 * and ad are removed, and a game of the saved type is created and resumed from the state. The
	 * save is then cleared, so each save can be loaded only once, as the text warns.
	 */
	private Dialog createLoadSavedGameDialog() {
		TextView tv = new TextView(this);
		tv.setText("Note that you can load a saved game only once.");
		tv.setTextSize(14);
		tv.setPadding(5, 0, 5, 0);
		return (new AlertDialog.Builder(this)).setCancelable(true)
				.setMessage("").setView(tv).setTitle("Load saved game")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rokon.removeMenu();
						rokon.hideAd();
						GameState gState = loadGame();
						game = createNewGame(gState.getGameType());
						game.startSavedGame(gState);
						state = STATE_GAME_RUNNING;
						clearSavedGame();
					}
				}).setNegativeButton("Cancel", null).create();
	}

	/**
	 * Only reached when showDialog is called with DIALOG_ACHIEVEMENTINFO directly, because
	 * messageHandler uses the achievementDialog field for that id.
	 */
	private Dialog createAchievementInfoDialog() {
		return new AchievementDialog(BeadsActivity.this);
	}

	/**
	 * Asks for a name to enter the Wall of Fame with the total achievement level. A blank or
	 * whitespace-only name, rejected by trim here, shows a prompt whose OK reopens this cached
	 * dialog. A valid name is sent to the global list with type lvl + 10 and score lvl, so total
	 * level 3 becomes type 13, score 3. Success marks the total as submitted, and an error shows
	 * an alert.
	 */
	private Dialog createEarnedCompositeBeadDialog() {
		final CheckBox fbCheckBox = new CheckBox(BeadsActivity.this);
		fbCheckBox.setText("Post this on my Facebook wall too");
		/* Name input */
		final EditText nameInput = new EditText(BeadsActivity.this);
		LinearLayout layout = new LinearLayout(BeadsActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(nameInput, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		layout.addView(fbCheckBox, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		return (new AlertDialog.Builder(this)).setMessage("").setView(layout)
				.setTitle("Congratulations!")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int lvl = getAchievements().getTotalAchievement();
						// Submit to global hi score
						if (nameInput.getText().toString().trim().length() < 1) {
							new AlertDialog.Builder(BeadsActivity.this)
									.setMessage("Please enter your name")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													showDialog(DIALOG_EARNEDCOMPOSITEBEAD);
												}
											}).show();
						} else {
							HiScoreEntry hsEntry = new HiScoreEntry("beads",
									lvl + 10, 0, lvl, nameInput.getText()
											.toString(), null, null, null,
									BeadsActivity.VERSION, null);
							GlobalHiscoreService gHs = new GlobalHiscoreService(
									BeadsActivity.this);
							gHs.saveHiscore(hsEntry, new Handler() {
								@Override
								public void handleMessage(final Message msg) {
									if (msg.getData().getBoolean(HiscoreService.KEY_ERROR)) {
										new AlertDialog.Builder(
												BeadsActivity.this)
												.setMessage(
														"An error occured, please try again later")
												.setPositiveButton("OK", null)
												.show();
									} else {
										getAchievements()
												.markTotalAsSubmitted();
									}
								}
							});
							// With the box checked, both the bead post for the current game and
							// the Wall of Fame post are made.
							if (fbCheckBox.isChecked()) {
								postAchievmentOnFacebook(false);
								postAchievmentOnFacebook(true);
							}
						}
					}
				}).setNegativeButton("Cancel", null).create();
	}

	/**
	 * Only the per-game bead post is offered here. It reads the current game's score when posting.
	 */
	private Dialog createEarnedBeadDialog() {
		final CheckBox fbCheckBox = new CheckBox(BeadsActivity.this);
		fbCheckBox.setText("Post this on my Facebook wall");
		return (new AlertDialog.Builder(this)).setMessage("").setView(
				fbCheckBox).setTitle("Congratulations!").setPositiveButton(
				"Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (fbCheckBox.isChecked()) {
							postAchievmentOnFacebook(false);
						}
					}
				}).create();
	}

	/**
	 * "Yes" saves before ending the game, "Don't save" only ends it, and Cancel dismisses the
	 * dialog and leaves the game running.
	 */
	private Dialog createConfirmEndGameAlertDialog() {
		return new AlertDialog.Builder(BeadsActivity.this)
				.setTitle("Save game?")
				.setMessage(
						"Do you want to save this game before exiting? (This will overwrite any previously saved games)")
				.setPositiveButton("Yes, save it",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								saveGame();
								onGameEnded();
							}
						})
				.setNeutralButton("Don't save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									onGameEnded();
								} catch (Exception e) {
								}
							}
						})
				.setNegativeButton("Cancel", null).create();
	}

	/**
	 * The current game's state is written as JSON under "game1" with the current time under
	 * "savetime1", replacing any earlier save. commit writes it at once. If serialising throws a
	 * JSONException, nothing is written and an alert is shown instead. Without a game, nothing
	 * happens.
	 */
	private void saveGame() {
		SharedPreferences savedGamePrefs = getSharedPreferences("savedGame",
				MODE_PRIVATE);
		if (game != null) {
			try {
				String jsonString = game.getGameState().toJSONString();
				SharedPreferences.Editor edit = savedGamePrefs.edit();
				edit.putString("game1", jsonString);
				edit.putLong("savetime1", System.currentTimeMillis());
				edit.commit();
			} catch (JSONException je) {
				new AlertDialog.Builder(BeadsActivity.this).setTitle(
						"Save game failed")
						.setPositiveButton(
								"An error occured, the game could not be saved",
								null).show();
			}
		}
	}

	/**
	 * Returns null when "game1" is missing or empty, or when parsing or reading the saved time
	 * throws; that case is logged. A missing save time defaults to 0. Every caller parses the save
	 * again.
	 */
	private GameState loadGame() {
		SharedPreferences savedGamePrefs = getSharedPreferences("savedGame",
				MODE_PRIVATE);
		String s = savedGamePrefs.getString("game1", "");
		GameState gState;
		if (s.length() > 0) {
			try {
				gState = new GameState();
				gState.parseJSONString(s);
				gState.setSaveTime(savedGamePrefs.getLong("savetime1", 0));
			} catch (Exception e) {
				Log.e("Beads", "Couldn't load game", e);
				gState = null;
			}
		} else {
			gState = null;
		}
		return gState;
	}

	/**
	 * Clears every key in the "savedGame" file, so the game and its save time go together.
	 */
	private void clearSavedGame() {
		SharedPreferences savedGamePrefs = getSharedPreferences("savedGame",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = savedGamePrefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * A save that exists but cannot be parsed counts as no save.
	 */
	public boolean hasSavedGame() {
		return loadGame() != null;
	}

	/**
	 * Only checks that the save parses, then asks the handler to show the load dialog. The actual
	 * loading waits for that dialog's Ok.
	 */
	public void startSavedGame() {
		GameState gState = loadGame();
		if (gState != null) {
			Message msg = new Message();
			msg.arg1 = DIALOG_LOADSAVEDGAME;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Resets the local list of each of the five game types. The global list is not touched, and a
	 * toast confirms the reset.
	 */
	private Dialog createResetHiScoresAlertDialog() {
		final Activity activity = this;
		return new AlertDialog.Builder(this)
				.setTitle("Reset all high scores?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								LocalHiscoreService hsService = new LocalHiscoreService(
										activity);
								hsService.reset(BeadsGame.GAME_TYPE_EASY);
								hsService.reset(BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN);
								hsService.reset(BeadsGame.GAME_TYPE_NORMAL);
								hsService.reset(BeadsGame.GAME_TYPE_HARD);
								hsService.reset(BeadsGame.GAME_TYPE_TIMETRIAL);
								Toast.makeText(activity,
										"All local hi scores have been reset",
										Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton("No", null).create();

	}

	/**
	 * Offers the score to the global list only. onPrepareDialog fills in the message that the
	 * score missed the local list. The name is prefilled from the latest local user name and
	 * capped at 16 characters. The engine is unpaused only on a submit with a name or on "Dont
	 * save". An empty name reopens the dialog through the handler instead.
	 */
	private Dialog createNewGlobalHiScoreDialog() {
		// Offer to submit score to the global hi score list
		final HiscoreService globalHs = new GlobalHiscoreService(this);
		// See whether we can prefill the user name
		HiscoreService localHs = new LocalHiscoreService(this);
		String defaultName = localHs.getLatestUserName();
		// Create post on facebook checkbox
		postToFacebookCbGlobal = new CheckBox(BeadsActivity.this);
		postToFacebookCbGlobal.setChecked(false);
		postToFacebookCbGlobal.setText("Post this score on my facebook wall");
		// Create name input
		final EditText input = new EditText(BeadsActivity.this);
		if (defaultName != null) {
			input.setText(defaultName);
		}
		input.setSingleLine(true);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		LinearLayout layout = new LinearLayout(BeadsActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		layout.addView(postToFacebookCbGlobal, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		final Activity activity = this;
		return new AlertDialog.Builder(this)
				.setTitle("High score")
				.setMessage("")
				.setView(layout)
				.setPositiveButton("Submit score",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (game != null) {
									String name = input.getText().toString();
									if (name.length() == 0) {
										new AlertDialog.Builder(activity)
												.setMessage(
														"Please enter your name")
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																showNewGlobalHiScoreDialog();
															};
														}).show();
									} else {
										// The entry carries the game type, the score and the level
										// as text. The Facebook post, if chosen, is made before
										// the network save.
										HiScoreEntry hsEntry = new HiScoreEntry(
												"beads", game.getGameType(), 0,
												game.score.getScore(), name,
												null, null, "" + game
														.getLevel(),
												BeadsActivity.VERSION, null);
										if (postToFacebookCbGlobal.isChecked()) {
											postScoreOnFacebook(hsEntry);
										}
										// The reply is handled on this handler's thread, and a
										// stored position opens the global list.
										globalHs.saveHiscore(hsEntry,
												new Handler() {
													@Override
													public void handleMessage(
															final Message msg) {
														// List type GLOBAL tells the HiScore screen to show
														// the global list.
														handleSaveHiscoreResult(
																msg.getData(),
																HiScore.GLOBAL);
													}
												});
										rokon.unpause();
									}
								}
							}
						}).setNegativeButton("Dont save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								rokon.unpause();
							}
						}).create();

	}

	/**
	 * "Local & Global" saves locally without a callback, then globally, with the reply opening the
	 * global list. "Only Local" saves locally, and its reply opens the local list. An empty name
	 * reopens this dialog. The engine is unpaused once a score is submitted or "Don't save" is
	 * chosen.
	 */
	private Dialog createNewLocalHiScoreDialog() {
		// Offer to submit score to the global hi score list too
		final HiscoreService localHs = new LocalHiscoreService(this);
		// See whether we can prefill the user name
		String defaultName = localHs.getLatestUserName();
		// Create "Post on Facebook" checkbox
		postToFacebookCbLocal = new CheckBox(BeadsActivity.this);
		postToFacebookCbLocal.setChecked(false);
		postToFacebookCbLocal.setText("Post my score on my facebook wall");
		// Create name input field
		final EditText input = new EditText(BeadsActivity.this);
		if (defaultName != null) {
			input.setText(defaultName);
		}
		input.setSingleLine(true);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		LinearLayout layout = new LinearLayout(BeadsActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		layout.addView(postToFacebookCbLocal, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		final Activity activity = this;
		return new AlertDialog.Builder(this)
				.setTitle("High score!")
				.setMessage("")
				.setView(layout)
				.setPositiveButton("Local & Global",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (game != null) {
									String name = input.getText().toString();
									if (name.length() == 0) {
										new AlertDialog.Builder(activity)
												.setMessage(
														"Please enter your name")
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																showNewLocalHiScoreDialog();
															}
														}).show();
									} else {
										GlobalHiscoreService globalHs = new GlobalHiscoreService(
												activity);
										HiScoreEntry hsEntry = new HiScoreEntry(
												"beads", game.getGameType(), 0,
												game.score.getScore(), name,
												null, null, "" + game
														.getLevel(),
												BeadsActivity.VERSION, null);
										if (postToFacebookCbLocal.isChecked()) {
											postScoreOnFacebook(hsEntry);
										}
										// No handler is passed, so the local result is not
										// reported back. Only the global reply drives the HiScore
										// screen.
										localHs.saveHiscore(hsEntry, null);
										globalHs.saveHiscore(hsEntry,
												new Handler() {
													@Override
													public void handleMessage(
															final Message msg) {
														handleSaveHiscoreResult(
																msg.getData(),
																HiScore.GLOBAL);
													}
												});
										rokon.unpause();
									}
								}
							}
						})
				.setNeutralButton("Only Local",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (game != null) {
									String name = input.getText().toString();
									if (name.length() == 0) {
										new AlertDialog.Builder(activity)
												.setMessage(
														"Please enter your name")
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																showNewLocalHiScoreDialog();
															}
														}).show();
									} else {
										HiScoreEntry hsEntry = new HiScoreEntry(
												"beads", game.getGameType(), 0,
												game.score.getScore(), name,
												null, null, "" + game
														.getLevel(),
												BeadsActivity.VERSION, null);
										if (postToFacebookCbLocal.isChecked()) {
											postScoreOnFacebook(hsEntry);
										}
										localHs.saveHiscore(hsEntry,
												new Handler() {
													@Override
													public void handleMessage(
															final Message msg) {
														// List type LOCAL tells the HiScore screen to show
														// the local list.
														handleSaveHiscoreResult(
																msg.getData(),
																HiScore.LOCAL);
													}
												});
										rokon.unpause();
									}
								}
							}
						})
				.setNegativeButton("Don't save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								rokon.unpause();
							}
						}).create();
	}

	/**
	 * With a position in the reply, the HiScore activity is opened for the current game type and
	 * the given list. The new position is added only when it is 0 or more, and request code 1
	 * brings control back through onActivityResult. With no position, an alert is shown only if
	 * the error flag is set; otherwise nothing happens. The current game's type is read when the
	 * reply arrives.
	 */
	private void handleSaveHiscoreResult(Bundle bundle, int hiScoreType) {
		HiScorePos pos = (HiScorePos) bundle.getSerializable(HiscoreService.KEY_POSITION);
		if (pos != null) {
			Intent intent = new Intent(BeadsActivity.this, HiScore.class);
			intent.putExtra(HiScore.KEY_SUBTYPE, game.getGameType());
			intent.putExtra(HiScore.KEY_TYPE, hiScoreType);
			if (pos.getPos() >= 0) {
				intent.putExtra(HiScore.KEY_NEW_POS, pos);
			}
			startActivityForResult(intent, 1);
		} else {
			if (bundle.getBoolean(HiscoreService.KEY_ERROR)) {
				new AlertDialog.Builder(BeadsActivity.this)
						.setMessage(
								"An error occured when trying to save your score to the global hi score server")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
									}
								}).show();
			}
		}
	}

	/**
	 * The earned-bead dialog id is posted to messageHandler, so any thread can call this. The next
	 * three methods work the same way for their own ids.
	 */
	public void showEarnedBeadDialog() {
		Message msg = new Message();
		msg.arg1 = DIALOG_EARNEDBEAD;
		messageHandler.sendMessage(msg);
	}

	public void showEarnedCompositeBeadDialog() {
		Message msg = new Message();
		msg.arg1 = DIALOG_EARNEDCOMPOSITEBEAD;
		messageHandler.sendMessage(msg);
	}

	public void showSettingsDialog() {
		Message msg = new Message();
		msg.arg1 = DIALOG_SETTINGS;
		messageHandler.sendMessage(msg);
	}

	public void showAchievementDialog() {
		Message msg = new Message();
		msg.arg1 = DIALOG_ACHIEVEMENTINFO;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Only sent when a game exists, because onPrepareDialog and the dialog's buttons read
	 * game.score.
	 */
	public void showNewLocalHiScoreDialog() {
		if (game != null) {
			Message msg = new Message();
			msg.arg1 = DIALOG_LOCALHISCORE;
			messageHandler.sendMessage(msg);
		}
	}

	public void showNewGlobalHiScoreDialog() {
		if (game != null) {
			Message msg = new Message();
			msg.arg1 = DIALOG_GLOBALHISCORE;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * This runs before each showing of a cached dialog, so everything that changes per game is set
	 * here rather than in onCreateDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_LOCALHISCORE:
			if (game != null) {
				if (postToFacebookCbLocal != null) {
					postToFacebookCbLocal.setChecked(false);
				}
				// The position is looked up before the score is saved, so the text tells the
				// player where the score would land.
				LocalHiscoreService hsService = new LocalHiscoreService(this);
				int newPos = hsService.getPosition(game.score.getScore(),
						game.getGameType()).getPos();
				((AlertDialog) dialog).setMessage("You made #" + newPos
						+ " on the local hi score list with "
						+ game.score.getScore()
						+ " points. You can save your score either locally "
						+ "or both locally and on the global list.");
			}
			break;
		case DIALOG_GLOBALHISCORE:
			if (game != null) {
				if (postToFacebookCbGlobal != null) {
					postToFacebookCbGlobal.setChecked(false);
				}
				((AlertDialog) dialog)
						.setMessage("You did not qualify for the local hi score list"
								+ ", do you want to submit your score of "
								+ game.score.getScore()
								+ " points to the global hi score list?");
			}
			break;
		case DIALOG_EARNEDBEAD:
			// The bead level is computed from the current game's type and score and shown as text.
			// This case is skipped while achievements are still null before onLoad.
			if (game != null && getAchievements() != null) {
				int level = getAchievements().getAchievementLevel(
						game.getGameType(), game.score.getScore());
				String levelStr = Achievements.getAchievementAsText(level);
				String msg = "You earned a \"" + levelStr + "\" bead!";
				((AlertDialog) dialog).setMessage(msg);
			}
			break;
		case DIALOG_EARNEDCOMPOSITEBEAD:
			if (getAchievements() != null) {
				int lvl = getAchievements().getTotalAchievement();
				String lvlStr = Achievements.getAchievementAsText(lvl);
				String msg = "You have achieved \""
						+ lvlStr
						+ "\" status or better in all game types. "
						+ "Enter your name and click \"Submit\" to get a place on the Beads "
						+ "Wall of Fame!";
				((AlertDialog) dialog).setMessage(msg);
			}
			break;
		case DIALOG_LOADSAVEDGAME:
			// The save is parsed again to show the game mode, the level and the save time,
			// formatted with the default locale. If it no longer parses, the message keeps its
			// last text.
			GameState gState = loadGame();
			if (gState != null) {
				((AlertDialog) dialog).setMessage("Game mode: "
						+ BeadsGame.getGameTypeName(gState.getGameType())
						+ ", level " + gState.getLevel() + "\nSaved: "
						+ DateFormat.getDateTimeInstance().format(
								new Date(gState.getSaveTime())));
			}
			break;
		}
	}

	/**
	 * The text uses the entry's score and the name of its game type. Any exception while building
	 * or posting is logged and swallowed, so the score submission that follows still runs.
	 */
	private void postScoreOnFacebook(final HiScoreEntry entry) {
		try {
			String msg = "I just scored " + entry.getScore() + " in "
					+ BeadsGame.getGameTypeName(entry.getHsType())
					+ " mode playing Beads for Android!";
			facebookPoster.postMessage("",
					"http://www.beadsgame.example/beads/smallBeadsLogo.png", msg,
					"http://www.beadsgame.example/beads/", "Beads for Android",
					"Download and info");
		} catch (Exception e) {
			Log.e("BeadsActivity", "Error creating fb msg", e);
		}
	}

	/**
	 * For composite posts, the total level is used and no game data is read. Otherwise the level
	 * comes from the current game's type and score. Any exception is logged and swallowed.
	 */
	public void postAchievmentOnFacebook(boolean composite) {
		try {
			// The Wall of Fame post needs no game; only the bead post reads the current one.
			long score = composite ? 0 : game.score.getScore();
			int gameType = composite ? 0 : game.getGameType();
			int achievmentLevel;
			String gameTypeStr = null;
			if (composite) {
				achievmentLevel = getAchievements().getTotalAchievement();
			} else {
				achievmentLevel = getAchievements().getAchievementLevel(
						gameType, score);
				gameTypeStr = BeadsGame.getGameTypeName(gameType);
			}
			String achievmentStr = Achievements
					.getAchievementAsText(achievmentLevel);
			String msg = null;
			if (composite) {
				msg = "I just earned a place on the Beads Wall of Fame by reaching "
						+ achievmentStr
						+ " status or better in all game modes!";
			} else {
				msg = "I just earned a " + achievmentStr + " bead by scoring "
						+ score + " in " + gameTypeStr
						+ " mode playing Beads for Android!";
			}
			String imageUrl = null;
			// Levels 1 to 4 each pick a bead image. Any other level posts with a null image.
			switch (achievmentLevel) {
			case 1:
				imageUrl = "http://www.beadsgame.example/beads/bronzebead_fb.png";
				break;
			case 2:
				imageUrl = "http://www.beadsgame.example/beads/silverbead_fb.png";
				break;
			case 3:
				imageUrl = "http://www.beadsgame.example/beads/goldbead_fb.png";
				break;
			case 4:
				imageUrl = "http://www.beadsgame.example/beads/rainbowbead_fb.png";
				break;
			}
			facebookPoster.postMessage("", imageUrl, msg,
					"http://www.beadsgame.example/beads/", "Beads for Android",
					"Download and info");
		} catch (Exception e) {
			Log.e("BeadsActivity", "Error creating fb msg", e);
		}
	}

	/**
	 * Each widget starts from the stored Settings. Changes are persisted only by "Save", and
	 * Cancel discards them. The reset button opens the confirm dialog on top of this one.
	 */
	private Dialog createSettingsDialog() {
		/* Create a Layout */
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams matchParentEntry = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(matchParentEntry);

		/* Sounds CB */
		final CheckBox soundCb = new CheckBox(this);
		soundCb.setText("Sounds enabled");
		soundCb.setChecked(Settings.getSettings(this).isSoundsEnabled());
		layout.addView(soundCb);

		/* Vibra CB */
		final CheckBox vibrateCb = new CheckBox(this);
		vibrateCb.setText("Vibrations enabled");
		vibrateCb.setChecked(Settings.getSettings(this).isVibrationsEnabled());
		layout.addView(vibrateCb);

		/* Bg spinner */
		TextView bgTxt = new TextView(this);
		bgTxt.setText("Select background image:");
		layout.addView(bgTxt);
		final Spinner bgSpinner = new Spinner(this);
		bgSpinner
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						"Lightning", "Flowers", "Squares" });
		bgSpinner.setAdapter(adapter);
		// The stored index must fall within the three entries above, and the same index is passed
		// to Backgrounds on save.
		bgSpinner.setSelection(Settings.getSettings(this).getBgIndex());
		layout.addView(bgSpinner);

		/* Ask if score should be submitted even if they dont qualify CB */
		final CheckBox askNQHiScoreCB = new CheckBox(this);
		askNQHiScoreCB
				.setText("Ask if scores should be submitted even if they don't qualify for the local list");
		askNQHiScoreCB.setChecked(Settings.getSettings(this).askNQHiScore());
		layout.addView(askNQHiScoreCB);

		/* Reset hi scores button */
		Button resetButton = new Button(this);
		resetButton.setText("Reset High scores");
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_RESETHISCORES);
			}
		});
		layout.addView(resetButton);

		return (new AlertDialog.Builder(this))
				.setTitle("Settings")
				.setView(layout)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								saveSettings(soundCb.isChecked(), vibrateCb
										.isChecked(), bgSpinner
										.getSelectedItemPosition(),
										askNQHiScoreCB.isChecked());
							}
						}).setNegativeButton("Cancel", null).create();
	}

	/**
	 * Persists the values, then applies the chosen background at once, passing whether a game is
	 * currently running.
	 */
	public void saveSettings(boolean soundsEnable,
			boolean vibrationEnabled, int bgIndex, boolean askNQHiScore) {
		Settings.getSettings(this).saveSettings(soundsEnable,
				vibrationEnabled, bgIndex, askNQHiScore);
		Backgrounds.getInstance(BeadsActivity.this).setBgImage(bgIndex,
				state == STATE_GAME_RUNNING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity result, such as returning from the HiScore or Help screen, clears the
		// leaving flag on the menus that start them.
		if (hiscoreMenu != null) {
			hiscoreMenu.leaving = false;
		}
		if (moreMenu != null) {
			moreMenu.leaving = false;
		}
		if (mainMenu != null) {
			mainMenu.leaving = false;
		}
	}

	/**
	 * When a game object exists it is resumed, and then the engine is unpaused, on every return to
	 * the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (game != null) {
			game.onResume();
		}
		rokon.unpause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onHotspotTouchDown(Hotspot hotspot) {
		// Hotspot taps in the menus are not forwarded to the game.
		if (state == STATE_GAME_RUNNING) {
			game.onHotspotTouch(hotspot);
		}
	}

	/**
	 * Called by the engine after onLoad. This is the first point where state becomes a real
	 * screen.
	 */
	@Override
	public void onLoadComplete() {
		state = STATE_MAIN_MENU;
		rokon.showMenu(mainMenu);
		rokon.showAd();
	}

	/**
	 * Returns null until onLoad has run, which is why onPrepareDialog checks for null before using
	 * it.
	 */
	public Achievements getAchievements() {
		return achievements;
	}
}
