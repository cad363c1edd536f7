/*
 * Secondary menu with a logo, a settings button and an about button. Settings opens a dialog and
 * leaves the menu active. About starts the Help activity and blocks further touches until onShow
 * clears leaving.
 */
package com.tordabex.beads;

import android.content.Intent;

import com.telrora.Rokon.Menu.Menu;
import com.telrora.Rokon.Menu.MenuObject;
import com.telrora.Rokon.Menu.Objects.MenuButton;
import com.telrora.Rokon.Menu.Objects.MenuImage;
import com.telrora.Rokon.SpriteModifiers.Resonate;
import com.tordabex.beads.object.Backgrounds;

public class MoreMenu extends Menu {
	BeadsActivity beads;
	MenuImage logo;
	private MenuButton settingsButton;
	private MenuButton aboutButton;
	
	volatile boolean leaving;
	
	public MoreMenu(BeadsActivity beads) {
		super();
		this.beads = beads;
		Backgrounds.getInstance(beads).handleMenuBackground(this);
		addMenuObject(logo = new MenuImage(0,5,320,98,Textures.beadsLogoTexture));
		settingsButton = new MenuButton(1, 40, 140, 240, 40, Textures.settingsTexture, null);
		addMenuObject(settingsButton);
		aboutButton = new MenuButton(1, 40, 195, 240, 40, Textures.aboutTexture, null);
		addMenuObject(aboutButton);
	}

	public void onMenuObjectTouchUp(MenuObject menuObject) {
		if ( !leaving ) {
			if ( menuObject == settingsButton ) {
				beads.showSettingsDialog();
			}
			else if( menuObject == aboutButton ) {
				// leaving is set before launch so a second tap cannot start Help twice. Request
				// code 2 distinguishes this launch from the high-score one.
				leaving = true;
				final Intent intent = new Intent(beads,Help.class);
				beads.startActivityForResult(intent, 2);
			}
		}
	}
	
	public void onShow() {
		// Re-enables touches each time the menu is shown again.
		leaving = false;
		logo.getSprite().addModifier(new Resonate(8000, 0.9f, 1.1f));
	}
}
