/*
 * Play menu with five game-type buttons and an achievement star beside each. show() refreshes the
 * background and stars before displaying. onShow blocks touches for 500 ms using a background
 * thread. A touch then removes the menu and starts a new game of the chosen type.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Menu.Objects.MenuButton;
import com.telrora.Rokon.Menu.Objects.MenuImage;
import com.telrora.Rokon.SpriteModifiers.Resonate;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.game.BeadsGame;
import com.tordabex.beads.object.Backgrounds;

public class PlayMenu extends Menu {
	BeadsActivity beads;
	MenuImage header;
	MenuButton easyGameButton;
	MenuButton normalGameButton;
	MenuButton hardGameButton;
	MenuButton timeTrialButton;
	MenuButton minuteButton;
	
	/**
	 * Set to true in onShow and on a button touch; cleared only by the delay thread.
	 */
	volatile boolean leaving;
	
	MenuImage easyStar;
	MenuImage normalStar;
	MenuImage hardStar;
	MenuImage timeTrialStar;
	MenuImage minuteStar;
	
	public PlayMenu(BeadsActivity beads) {
		super();
		this.beads = beads;
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		addMenuObject(header = new MenuImage(40,20,240,40,Textures.playButtonTexture));
		addMenuObject(easyGameButton = new MenuButton(1, 40, 110, 240, 40, Textures.easyGameTexture,null));
		addMenuObject(normalGameButton = new MenuButton(1, 40, 170, 240, 40, Textures.normalGameTexture,null));
		addMenuObject(hardGameButton = new MenuButton(1, 40, 230, 240, 40, Textures.hardGameTexture,null));
		addMenuObject(timeTrialButton = new MenuButton(1, 40, 290, 240, 40, Textures.timeTrialTexture,null));
		addMenuObject(minuteButton = new MenuButton(1, 40, 350, 240, 40, Textures.minuteGameTexture,null));
	}

	public void onMenuObjectTouchUp(MenuObject menuObject) {
		if ( !leaving ) {
			// The header or any other object keeps type 0.
			int gameType = 0;
			if ( menuObject == normalGameButton )
				gameType = BeadsGame.GAME_TYPE_NORMAL;
			else if( menuObject == timeTrialButton)
				gameType = BeadsGame.GAME_TYPE_TIMETRIAL;
			else if(menuObject == hardGameButton)
				gameType = BeadsGame.GAME_TYPE_HARD;
			else if( menuObject == minuteButton )
				gameType = BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN;
			else if( menuObject == easyGameButton )
				gameType = BeadsGame.GAME_TYPE_EASY;
			// leaving is set first, so a second touch cannot start another game. The menu is
			// removed before the game starts.
			leaving = true;
			beads.rokon.removeMenu();
			beads.startNewGame(gameType);
		}
	}
	
	public void show() {
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		// Stars must be added or updated before super.show so they appear with the menu.
		setAchievments();
		super.show();
	}
	
	public void onShow() {
		// A tap arriving in the first 500 ms after the menu appears is ignored.
		leaving = true;
		header.getSprite().addModifier(new Resonate(8000, 1.1f, 1.5f));
		
		// ignore touches for a short while after the menu appears
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Even if interrupted, the thread still clears leaving.
					e.printStackTrace();
				}
				leaving = false;
			}
		}.start();
	}
	
	private void setAchievments() {
		final Achievements ach = beads.getAchievements();
		// Each y value matches its button's y, so every star sits at x 3 beside its button.
		easyStar = handleBead(ach, BeadsGame.GAME_TYPE_EASY, 110, easyStar);
		normalStar = handleBead(ach, BeadsGame.GAME_TYPE_NORMAL, 170, normalStar);
		hardStar = handleBead(ach, BeadsGame.GAME_TYPE_HARD, 230, hardStar);
		timeTrialStar = handleBead(ach, BeadsGame.GAME_TYPE_TIMETRIAL, 290, timeTrialStar);
		minuteStar = handleBead(ach, BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN, 350, minuteStar);
	}
	
	/**
	 * Returns the image the caller stores back in its field: a new or retextured image, or null. A
	 * null texture removes any existing image, so a lower achievement level can hide a star again.
	 */
	private MenuImage handleBead(final Achievements ach, final int gameType, final int yPos, MenuImage mImg) {
		final int achLevel = ach.getAchievment(gameType);
		final Texture t = Textures.getBeadAchievmentTexture(achLevel);
		if( t != null ) {
			if( mImg == null) {
					mImg = new MenuImage(3,yPos,40,40,t);
					addMenuObject(mImg);
			}
			else {
				mImg.setTexture(t);
			}				
		}
		else {
			if( mImg != null ) {
				removeMenuObject(mImg);
			}
			mImg = null;
		}
		return mImg;
	}
}
