/*
 * Plays as NormalGame but clears a same-colour group from 4 connected beads and reports the easy
 * type.
 */
package com.tordabex.beads.game;

import com.tordabex.beads.BeadsActivity;

public class EasyGame extends NormalGame
{

	public EasyGame(BeadsActivity beads)
	{
		super(beads);
	}

	@Override
	public int getRequiredAdjecentBeads()
	{
		return 4;
	}

	@Override
	public int getGameType()
	{
		return BeadsGame.GAME_TYPE_EASY;
	}
}
