/*
 * Picks an asset resolution from the display density and loads the game and menu images into two
 * 1024×1024 texture atlases, exposing each image through a static field. init(Activity) must run
 * before any of those fields is read, since they stay null until then. The first atlas holds
 * backgrounds, bead sprites, digit strips, bars and bomb animations. The second holds menu
 * buttons, the logo, the menu background and the award beads, which getBeadAchievmentTexture maps
 * from Achievements constants.
 */
package com.tordabex.beads;

import android.app.Activity;
import android.opengl.GLES11;
import android.util.DisplayMetrics;

import com.telrora.Rokon.Texture;
import com.telrora.Rokon.TextureAtlas;
import com.telrora.Rokon.TextureManager;
import com.telrora.Rokon.TextureOptions;

public class Textures {
	
	public static Texture beadsLogoTexture;
	public static Texture playButtonTexture;
	public static Texture timeTrialTexture;
	public static Texture normalGameTexture;
	public static Texture minuteGameTexture;
	public static Texture settingsTexture;
	public static Texture aboutTexture;
	public static Texture easyGameTexture;
	public static Texture hardGameTexture;
	
	public static Texture highScoresButtonTexture;
	public static Texture[] backgroundTextures;
	public static Texture[] beadTextures;
	public static Texture playAgainTexture;
	public static Texture gameOverTexture;
	
	public static Texture numbers;
	public static Texture levelBorder;
	public static Texture whiteNumbers;
	public static Texture x, smallX;
	public static Texture levelFill;
	public static Texture timeFill;
	public static Texture spinningbombTexture;
	public static Texture rowcolTexture;
	public static Texture bigWhiteNumbers;
	public static Texture tapText;
	public static Texture multiColorBombTexture;
	
	public static Texture bronzeBead;
	public static Texture silverBead;
	public static Texture goldBead;
	public static Texture rainbowBead;
	
	public static Texture menuBg;
	public static Texture awardsTexture;
	
	public static Texture bombTexture;
	static Texture moreTexture;
	static Texture loadTexture;
	
	
	private static void initHiRes () {
		init("hi_res");
	}

	private static void initLoRes () {
		init("lo_res");
	}

	private static void initMedRes () {
		init("med_res");
	}

	public static void init (Activity act) { 
		// determine the device resolution and load the appropiate textures
		DisplayMetrics dm = new DisplayMetrics();
		// DisplayMetrics is filled from the default display, and its density factor chooses the
		// asset folder.
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// A density of exactly 1.0 gives med_res, anything below gives lo_res, and anything above,
		// e.g. 1.5 or 2.0, gives hi_res.
		if (dm.density == 1.0f) {
			initMedRes();
		} else if (dm.density < 1.0f) {
			initLoRes();
		} else {
			initHiRes();
		}
	}
	
	private static void init (String res) {
		// Low-density devices load the med_res files; the lo_res choice changes only the texture
		// filtering below.
		boolean scale = "lo_res".equals(res);
		if (scale) {
			res = "med_res";
		}
		
		TextureOptions to = new TextureOptions();
		
		// Linear filtering for both magnification and minification is set only on the lo_res path.
		// Every other resolution keeps the TextureOptions defaults.
		if (scale) {
			to.magFilter = GLES11.GL_LINEAR;
			to.minFilter = GLES11.GL_LINEAR;
		}
		
		// load the game textures into one atlas
		TextureAtlas atlas = new TextureAtlas(1024, 1024, to);
		
		// These arrays hold six bead and three background textures, filled by the inserts below.
		beadTextures = new Texture[6];
		backgroundTextures = new Texture[3];
		
		// Backgrounds come from the common folder, so they are the same files at every resolution.
		atlas.insert(backgroundTextures[0] = new Texture ("graphics/common/backgrounds/cloud.png"), 0, 0);
		atlas.insert(backgroundTextures[1] = new Texture ("graphics/common/backgrounds/flowers.png"), 0, 512);
		atlas.insert(backgroundTextures[2] = new Texture ("graphics/common/backgrounds/gray.png"), 320, 512);
		
		atlas.insert(beadTextures[0] = new Texture ("graphics/" + res + "/sprite/red.png"), 320, 0);
		atlas.insert(beadTextures[1] = new Texture ("graphics/" + res + "/sprite/blue.png"), 380, 0);
		atlas.insert(beadTextures[2] = new Texture ("graphics/" + res + "/sprite/yellow.png"), 440, 0);
		atlas.insert(beadTextures[3] = new Texture ("graphics/" + res + "/sprite/green.png"), 500, 0);
		atlas.insert(beadTextures[4] = new Texture ("graphics/" + res + "/sprite/purple.png"), 560, 0);
		// The sixth bead sits apart from the other five, at 780,378 rather than along the top row.
		atlas.insert(beadTextures[5] = new Texture ("graphics/" + res + "/sprite/black.png"), 780, 378);
		
		atlas.insert(playAgainTexture = new Texture ("graphics/" + res + "/sprite/playagain.png"), 640, 512);
		atlas.insert(gameOverTexture = new Texture ("graphics/" + res + "/sprite/gameover.png"), 620, 0);
		
		atlas.insert(numbers = new Texture ("graphics/" + res + "/fonts/numbers.png"), 480, 84);
		atlas.insert(whiteNumbers = new Texture ("graphics/" + res + "/fonts/whitenumbers.png"), 705, 84);
		atlas.insert(x = new Texture ("graphics/" + res + "/sprite/x.png"), 720, 108);
		atlas.insert(smallX = new Texture ("graphics/" + res + "/sprite/smallx.png"), 935, 108);
		atlas.insert(levelBorder = new Texture ("graphics/" + res + "/sprite/levelborder.png"), 1013, 0);
		atlas.insert(levelFill = new Texture ("graphics/" + res + "/sprite/purplepb.png"), 820, 132);
		atlas.insert(timeFill = new Texture ("graphics/" + res + "/sprite/yellowpb.png"), 828, 132);
		atlas.insert(spinningbombTexture = new Texture ("graphics/" + res + "/sprite/spinningbomb.png"), 480, 168);
		atlas.insert(rowcolTexture = new Texture ("graphics/" + res + "/sprite/rowcol.png"), 480, 228);
		atlas.insert(bigWhiteNumbers = new Texture ("graphics/" + res + "/fonts/bigwhitenumbers.png"), 480, 288);
		atlas.insert(tapText = new Texture ("graphics/" + res + "/sprite/taptxt.png"), 480, 348);
		atlas.insert(multiColorBombTexture = new Texture ("graphics/" + res + "/sprite/multi.png"), 480, 378);
		
		// unfortunate side effect of one texture atlas, lets setup sprite sheets :|
		numbers.setTileCount(10, 1);
		// Each strip is split into equal tiles in a single row: for example, 11 for whiteNumbers,
		// one more than numbers, and 6 frames for the spinning bomb.
		whiteNumbers.setTileCount(11, 1);
		bigWhiteNumbers.setTileCount(10, 1);
		spinningbombTexture.setTileCount(6, 1);
		multiColorBombTexture.setTileCount(5, 1);
		
		// The tile counts are set before the atlas is handed to TextureManager. The menu atlas
		// below uses the same options.
		TextureManager.load(atlas);
		
		
		
		// load the whole menu part in its own texture atlas
		TextureAtlas menuAtlas = new TextureAtlas(1024, 1024, to);
		
		// Menu buttons are stacked in one column at 60-pixel steps from y 0 to 480, with the logo
		// below them at 540.
		menuAtlas.insert(playButtonTexture = new Texture ("graphics/" + res + "/buttons/play.png"), 0, 0);
		menuAtlas.insert(timeTrialTexture = new Texture ("graphics/" + res + "/buttons/timetrial.png"), 0, 60);
		menuAtlas.insert(normalGameTexture = new Texture ("graphics/" + res + "/buttons/normal.png"), 0, 120);
		menuAtlas.insert(minuteGameTexture = new Texture ("graphics/" + res + "/buttons/60sec.png"), 0, 180);
		
		menuAtlas.insert(settingsTexture = new Texture ("graphics/" + res + "/buttons/settings.png"), 0, 240);
		menuAtlas.insert(aboutTexture = new Texture ("graphics/" + res + "/buttons/help.png"), 0, 300);
		
		menuAtlas.insert(easyGameTexture = new Texture ("graphics/" + res + "/buttons/easy.png"), 0, 360);
		menuAtlas.insert(highScoresButtonTexture = new Texture ("graphics/" + res + "/buttons/highscores.png"), 0, 420);
		menuAtlas.insert(hardGameTexture = new Texture ("graphics/" + res + "/buttons/hard.png"), 0, 480);
		
		menuAtlas.insert(beadsLogoTexture = new Texture ("graphics/" + res + "/sprite/beadslogomc.png"), 0, 540);
		// Like the game backgrounds, the menu background is shared across resolutions.
		menuAtlas.insert(menuBg = new Texture ("graphics/common/backgrounds/menubg.png"), 360, 0);
		
		// The award beads sit in a row 63 pixels apart at y 700.
		menuAtlas.insert(goldBead = new Texture ("graphics/" + res + "/buttons/goldbead.png"), 0, 700);
		menuAtlas.insert(silverBead = new Texture ("graphics/" + res + "/buttons/silverbead.png"), 63, 700);
		menuAtlas.insert(bronzeBead = new Texture ("graphics/" + res + "/buttons/bronzebead.png"), 126, 700);
		menuAtlas.insert(rainbowBead = new Texture ("graphics/" + res + "/buttons/rainbowbead.png"), 189, 700);
		menuAtlas.insert(awardsTexture = new Texture ("graphics/" + res + "/buttons/awards.png"), 0, 760);
		menuAtlas.insert(moreTexture = new Texture ("graphics/" + res + "/buttons/more.png"), 360, 760);
		menuAtlas.insert(loadTexture = new Texture ("graphics/" + res + "/buttons/load.png"), 0, 820);
		
		TextureManager.load(menuAtlas);
	}
	
	
	/**
	 * Maps an achievement level constant to its bead image. Any value other than BRONZE, SILVER,
	 * GOLD or RAINBOW leaves tx null, and all four fields are null until init has run.
	 */
	public static Texture getBeadAchievmentTexture(int achievmentType) {
		Texture tx = null;
		
		switch (achievmentType) {
		case Achievements.BRONZE:
			tx = bronzeBead;
			break;
		case Achievements.SILVER:
			tx = silverBead;
			break;
		case Achievements.GOLD:
			tx = goldBead;
			break;
		case Achievements.RAINBOW:
			tx = rainbowBead;
			break;
		}
		
		return tx;
	}
}
