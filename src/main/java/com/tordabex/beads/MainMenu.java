/*
 * Main menu with a logo, five buttons and an optional achievement bead. Play, high scores and more
 * navigate to other menus and set leaving to block repeat touches until onShow. Load and awards
 * only open a game or a dialog, so the menu stays responsive. Each show() refreshes the background
 * and adds, retextures or removes the bead according to the total achievement.
 */
package com.tordabex.beads;

import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Menu.Objects.MenuButton;
import com.telrora.Rokon.Menu.Objects.MenuImage;
import com.telrora.Rokon.SpriteModifiers.Resonate;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.object.Backgrounds;

public class MainMenu extends Menu {
	BeadsActivity beads;
	MenuImage logo;
	MenuButton playButton;
	private MenuButton loadButton;
	MenuButton hiScoreButton;
	MenuButton awardsButton;
	private MenuButton moreButton;
	
	volatile boolean leaving;
	/**
	 * Created lazily by show() when there is an achievement to display; null otherwise.
	 */
	MenuImage bead;
	
	public MainMenu(BeadsActivity beads) {
		super();
		this.beads = beads;
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		addMenuObject(logo = new MenuImage(0,5,320,98,Textures.beadsLogoTexture));
		// Buttons are stacked 55 apart starting at y 140.
		addMenuObject(playButton = new MenuButton(1, 40, 140, 240, 40, Textures.playButtonTexture,null));
		loadButton = new MenuButton(1, 40, 195, 240, 40, Textures.loadTexture, null);
		addMenuObject(loadButton);
		addMenuObject(hiScoreButton = new MenuButton(1, 40, 250, 240, 40, Textures.highScoresButtonTexture,null));
		addMenuObject(awardsButton = new MenuButton(1, 40, 305, 240, 40, Textures.awardsTexture,null));
		moreButton = new MenuButton(1, 40, 360, 240, 40, Textures.moreTexture, null);
		addMenuObject(moreButton);
	}

	public void onMenuObjectTouchUp(MenuObject menuObject) {
		if ( !leaving ) {
			if ( menuObject == playButton ) {
				beads.showPlayMenu();
				// Only navigation to another menu sets leaving. Load and awards leave it false.
				leaving = true;
			}
			else if( menuObject == loadButton) {
				// Without a saved game, a message dialog is shown instead of loading.
				if ( beads.hasSavedGame() ) {
					beads.startSavedGame();
				}
				else {
					beads.showMessageDialog("No saved game available", "Can't load game");
				}
			}
			else if( menuObject == hiScoreButton ) {
				beads.showHiscoreMenu();
				leaving = true;
			}
			else if( menuObject == awardsButton ) {
				beads.showAchievementDialog();
			}
			else if( menuObject == moreButton) {
				beads.showMoreMenu();
				leaving = true;
			}
		}
	}
	
	public void show() {
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		// A positive total adds the bead below the logo, or retextures it if it already exists.
		// Zero or less removes any existing bead and nulls the field, so it is created again next
		// time.
		int totalAch = beads.getAchievements().getTotalAchievement();
		if( totalAch > 0 ) {
			//show bead after logo
			Texture t = Textures.getBeadAchievmentTexture(totalAch);
			if( bead == null) {
					bead = new MenuImage(140,100,40,40,t);
					addMenuObject(bead);
			}
			else {
				bead.setTexture(t);
			}				
		}
		else if( bead != null ) {
			removeMenuObject(bead);
			bead = null;
		}
		super.show();
	}
	
	/**
	 * Clears leaving, which was set when this menu was left, and pulses the logo.
	 */
	public void onShow() {
		leaving = false;
		logo.getSprite().addModifier(new Resonate(8000, 0.9f, 1.1f));
	}
}
