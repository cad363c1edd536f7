/*
 * Shows a header image and five buttons, each tied to one game type. A touch up opens the HiScore
 * activity with local scores for that type. The leaving flag ignores further touches after a
 * launch until onShow clears it.
 */
package com.tordabex.beads;

import android.content.Intent;

import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Menu.Objects.MenuButton;
import com.telrora.Rokon.Menu.Objects.MenuImage;
import com.telrora.Rokon.SpriteModifiers.Resonate;
import com.tordabex.beads.game.BeadsGame;
import com.tordabex.beads.object.Backgrounds;

public class HiscoreMenu extends Menu {
	BeadsActivity beads;
	MenuImage header;
	MenuButton easyGameButton;
	MenuButton normalGameButton;
	MenuButton hardGameButton;
	MenuButton timeTrialButton;
	MenuButton minuteGameButton;
	
	/**
	 * Set when the HiScore activity is started and cleared in onShow.
	 */
	volatile boolean leaving;
	
	public HiscoreMenu(BeadsActivity beads) {
		super();
		this.beads = beads;
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		addMenuObject(header = new MenuImage(40,30,240,40,Textures.highScoresButtonTexture));
		addMenuObject(easyGameButton = new MenuButton(1, 40, 110, 240, 40, Textures.easyGameTexture,null));
		addMenuObject(normalGameButton = new MenuButton(1, 40, 170, 240, 40, Textures.normalGameTexture,null));
		addMenuObject(hardGameButton = new MenuButton(1, 40, 230, 240, 40, Textures.hardGameTexture,null));
		addMenuObject(timeTrialButton = new MenuButton(1, 40, 290, 240, 40, Textures.timeTrialTexture,null));
		addMenuObject(minuteGameButton = new MenuButton(1, 40, 350, 240, 40, Textures.minuteGameTexture,null));
	}

	public void onMenuObjectTouchUp(MenuObject menuObject) {
		if ( !leaving ) {
			// Any object other than the five buttons, such as the header, keeps 0 and still
			// launches the activity.
			int hsType = 0;
			if ( menuObject == normalGameButton )
				hsType = BeadsGame.GAME_TYPE_NORMAL;
			else if( menuObject == timeTrialButton)
				hsType = BeadsGame.GAME_TYPE_TIMETRIAL;
			else if(menuObject == minuteGameButton )
				hsType = BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN;
			else if(menuObject == easyGameButton )
				hsType = BeadsGame.GAME_TYPE_EASY;
			else if(menuObject == hardGameButton )
				hsType = BeadsGame.GAME_TYPE_HARD;
			final Intent intent = new Intent(beads,HiScore.class);
			intent.putExtra(HiScore.KEY_SUBTYPE, hsType);
			intent.putExtra(HiScore.KEY_TYPE, HiScore.LOCAL);
			// Started with request code 1, always on the local list. The player can swipe to the
			// global list from there.
			beads.startActivityForResult(intent, 1);
			leaving = true;
		}
	}
	
	public void show() {
		// The background is refreshed before each display, not only at construction.
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		super.show();
	}
	
	public void onShow() {
		leaving = false;
		// A new Resonate is added to the header every time the menu is shown.
		header.getSprite().addModifier(new Resonate(8000, 1f, 1.4f));
	}
}
