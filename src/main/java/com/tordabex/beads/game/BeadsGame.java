/*
 * Runs one round of a falling-bead puzzle on a grid of rows 0–6 and columns 0–7, stored row-major
 * in sprites. While the state is running, each gameLoop tick first resolves the last bomb. It then
 * scans landed beads for same-colour groups, refills emptied slots with falling beads, advances
 * the level, and launches or tracks the projectile the player aims by touch. A projectile that
 * reaches the grid pushes its column up one slot and lands in row 6, flagged so a later tick
 * checks it for matches. Subclasses supply the per-mode rules through the abstract hooks, and
 * getGameState/startSavedGame snapshot and rebuild a round.
 */
package com.tordabex.beads.game;

import com.telrora.Rokon.Handlers.BasicHandler;
import com.telrora.Rokon.Hotspot;
import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.telrora.Rokon.SpriteModifiers.Fade;
import com.telrora.Rokon.SpriteModifiers.FadeTo;
import com.telrora.Rokon.SpriteModifiers.Grow;
import com.telrora.Rokon.SpriteModifiers.Shrink;
import com.telrora.Rokon.SpriteModifiers.SlideIn;
import com.telrora.Rokon.Texture;
import com.tordabex.beads.BeadsActivity;
import com.tordabex.beads.Constants;
import com.tordabex.beads.Fall;
import com.tordabex.beads.Oscillate;
import com.tordabex.beads.Settings;
import com.tordabex.beads.Sounds;
import com.tordabex.beads.Textures;
import com.tordabex.beads.object.Backgrounds;
import com.tordabex.beads.object.BeadSprite;
import com.tordabex.beads.object.BeadTube;
import com.tordabex.beads.object.Bomb;
import com.tordabex.beads.object.ColorBomb;
import com.tordabex.beads.object.ColumnBomb;
import com.tordabex.beads.object.LevelIndicator;
import com.tordabex.beads.object.LevelPopup;
import com.tordabex.beads.object.PointPopup;
import com.tordabex.beads.object.RandomBomb;
import com.tordabex.beads.object.Score;
import com.tordabex.ghiscore.client.LocalHiscoreService;

import java.util.HashSet;
import java.util.Random;

public abstract class BeadsGame
{
	/**
	 * Mode ids returned by getGameType. They are passed to achievements and the hiscore service
	 * and turned into labels by getGameTypeName.
	 */
	public static final int GAME_TYPE_NORMAL					= 1;
	public static final int GAME_TYPE_TIMETRIAL				= 2;
	public static final int GAME_TYPE_MINUTE_COUNTDOWN			= 3;
	public static final int GAME_TYPE_EASY					= 4;
	public static final int GAME_TYPE_HARD					= 5;
	
	/**
	 * gameEnding moves RUNNING to ENDING, and gameOver sets GAME_OVER once the slide-in animation
	 * finishes. In GAME_OVER a touch leaves the game.
	 */
	public static final int STATE_INIT						= 0;
	public static final int STATE_INITIALIZED				= 1;
	public static final int STATE_GAME_RUNNING				= 2;
	public static final int STATE_GAME_OVER					= 3;
	public static final int STATE_ENDING					= 4;
	
	protected BeadsActivity beads;
	protected Rokon rokon;
	protected int state;
	
	/**
	 * Index is row * BEADS_PER_ROW + col. A null slot marks a removed bead that
	 * removeRemovedSprites will refill.
	 */
	private BeadSprite[] sprites = new BeadSprite[Constants.NUM_BEADS];

	
	public Score score;
	BeadTube tube;
	/**
	 * Bead in flight or waiting to be aimed. It is null from the moment it hits the grid until
	 * startProjectile supplies the next one.
	 */
	private BeadSprite projectile;
	/**
	 * The projectile that just landed, kept for one tick so a bomb can explode on the following
	 * gameLoop.
	 */
	private BeadSprite previousProjectile;
	/**
	 * Non-null while an earned bomb waits to be used; createRandomSmallBomb creates no second bomb
	 * until it is cleared.
	 */
	private Hotspot bombHotspot;
	private Bomb smallBomb;
	private Hotspot playAgainHotspot;
	private Sprite gameOverSprite;
	private Sprite playAgainSprite;
	
	private FallHandler fallHandler = new FallHandler();
	private ShrinkHandler shrinkHandler = new ShrinkHandler();
	private Random random = new Random();
	
	/**
	 * Rotating counter; nextLayer++ % 3 + 2 spreads new beads over layers 2, 3 and 4.
	 */
	int nextLayer = 0;
	int level = 1;
	/**
	 * Matches scored since the current projectile was taken; it raises points in calculatePoints
	 * and is reset by startProjectile.
	 */
	int chain = 0;
	private LevelIndicator levelIndicator;
	/**
	 * Cumulative beads cleared this round; handleLevel compares it against getLevelLimit.
	 */
	int totalRemovedBeads;

	/**
	 * Set while the close-to-game-over warning is active, so the warning fires once per approach.
	 */
	private boolean warningIssued;	
	
	public BeadsGame(BeadsActivity beads)
	{
		this.beads = beads;
		this.rokon = beads.rokon;
		this.state = STATE_INIT;
		gameOverSprite = new Sprite(0, 0, 250, 56, Textures.gameOverTexture);
		playAgainSprite = new Sprite(0, 0, 240, 40, Textures.playAgainTexture);
	}
	
	/**
	 * Rebuilds tube, level indicator and score, and refills the whole grid. It does not change
	 * state; onStartGame is triggered later by the grid's grow animation.
	 */
	public void startGame()
	{
		this.projectile = null;
		this.level = 1;
		this.totalRemovedBeads = 0;
		this.resetChain();
		this.tube = new BeadTube(this, 5, 300);
		this.levelIndicator = new LevelIndicator(305, 300, beads);
		levelIndicator.setLevel(level);
		this.score = new Score(200, 450, rokon);
		Backgrounds.getInstance(beads).handleNewGameBackground();
		initBeads();
		bombHotspot = null;
		smallBomb = null;
		this.tube.reset();
		this.score.setScore(0);
		this.score.show();
		levelIndicator.setFill(0, 1);
		this.levelIndicator.show();
	}
	
	/**
	 * Any previous sprite in a slot is marked for removal before a new random bead replaces it.
	 */
	private void initBeads()
	{
		for (int i=0; i<Constants.NUM_BEADS; i++)
		{
			if (sprites[i]!=null)
			{
				sprites[i].markForRemoval();
			}
			int rand = getRandomBeadType();
			sprites[i] = new BeadSprite(i % Constants.BEADS_PER_ROW * Constants.BEAD_WIDTH,
					i / Constants.BEADS_PER_ROW * Constants.BEAD_HEIGHT, Constants.BEAD_WIDTH, Constants.BEAD_HEIGHT,
					Textures.beadTextures[rand], rand);
			sprites[i].setCol(i % Constants.BEADS_PER_ROW);
			sprites[i].setRow(i / Constants.BEADS_PER_ROW);
			// Only the first bead carries a finish handler, so onStartGame runs once, after the
			// opening grow animation.
			if (i > 0)
			{
				sprites[i].addModifier(new Grow(500, null));
			}
			else
			{
				sprites[i].addModifier(new Grow(500, new BasicHandler() {
					@Override
					public void onFinished()
					{
						BeadsGame.this.onStartGame();
					}
				}));
			}
			rokon.addSprite(sprites[i], nextLayer++ % 3 + 2);
		}
	}

	public boolean isGameOver()
	{
		return state == STATE_GAME_OVER;
	}
	
	/**
	 * Order matters: bomb blasts and matches empty slots, refilling turns those gaps into falling
	 * beads, and a new projectile starts only when nothing is falling.
	 */
	public void gameLoop()
	{
		if (state == STATE_GAME_RUNNING)
		{
			// figure out if there are any beads falling
			boolean hasFallingBeads = false;
			// The flag becomes true at the first empty slot or falling bead and then stays true,
			// so gaps also hold back match checks.
			for (int i=0; i<Constants.NUM_BEADS; i++)
			{
				if (!hasFallingBeads && sprites[i] != null && !sprites[i].isFalling())
				{
					hasFallingBeads = false;
				}
				else
				{
					hasFallingBeads=true;
				}
			}
	
			// The bomb's explosion is applied one tick after it lands.
			if (previousProjectile != null && previousProjectile.isBomb())
			{
				removeIfExploded((Bomb)previousProjectile);
				previousProjectile = null;
			}
			
			// if there are not, check if there are any beads to remove			
			if (!hasFallingBeads)
			{
				// check if a landed bead should be removed
				for (int i=0; i<Constants.NUM_BEADS; i++)
				{
					// Only beads whose justLanded flag is set are examined; matched groups are
					// nulled out of the grid here.
					checkBead(sprites[i]);
				}
			}
		
			// refill the gaps left by removed beads
			int removedBeads = removeRemovedSprites();
			// Level progress counts every slot that was empty this tick, including bomb-cleared
			// ones.
			if (removedBeads > 0)
			{
				totalRemovedBeads += removedBeads;
				handleLevel();
			}
	
			// Now re-check. If there are still no falling beads, we start a new projectile
			for (int i=0; i<Constants.NUM_BEADS; i++)
			{
				if (!hasFallingBeads && sprites[i] != null && !sprites[i].isFalling())
				{
					hasFallingBeads = false;
				}
				else
				{
					hasFallingBeads=true;
				}
			}
			// Uses the re-checked flag, because refilling may have started new falls.
			if (projectile == null && !hasFallingBeads) startProjectile();
			
			// check if a projectile has gone beyond the left or right margin:
			if (projectile!=null)
				if (!detectCollision())
				{
					// Runs only when the projectile did not reach the grid this tick.
					if (projectile.getX()<-Constants.BEAD_WIDTH || projectile.getX()>Constants.SCREEN_WIDTH)
					{
						// The penalty is capped at the current score, so the score never drops
						// below zero. Example: level 3 with score 100 gives min(150, 100) = 100,
						// and the score falls to 0.
						int minusPoints = Math.min(level * 50, score.getScore()) * -1;
						score.addScore(minusPoints);
						int x;
						if (projectile.getX()<0)
						{
							x = 1;
						}
						else
						{
							x = 240;
						}
						new PointPopup(minusPoints, x, projectile.getY(), this.rokon);
						projectile.markForRemoval();
						projectile = null;
						startProjectile();
					}
				}
			
			warnIfNeeded();
			
			onGameLoop();
		}		
	}

	/**
	 * Edge-triggered: the warning fires when isCloseToGameOver turns true and re-arms once it
	 * turns false.
	 */
	private void warnIfNeeded()
	{
		boolean closeToGO = isCloseToGameOver();
		boolean startWarning = false;
		if (!warningIssued && closeToGO)
		{
			startWarning = true;	
		}
		if (warningIssued && !closeToGO)
		{
			warningIssued = false;
		}
		if (startWarning)
		{
			Settings settings = Settings.getSettings(beads);
			if (settings.isVibrationsEnabled())
			{
				rokon.vibrate(new long[]{ 0, 100, 50, 100, 50, 100}, -1);
			}
			warningIssued = true;
			for (Sprite sp : sprites)
			{
				sp.addModifier(new Fade(150, 7, false));
			}
		}
	}
	
	/**
	 * Picks a random type 0–2 and sets up the bomb plus its touch hotspot, with vibration (if
	 * enabled) and sound.
	 */
	void createRandomSmallBomb()
	{
		if (bombHotspot==null)
		{
			int bombType = random.nextInt(3);
			createSmallBombAndHotspot(bombType);
			Settings settings = Settings.getSettings(beads);
			if (settings.isVibrationsEnabled())
			{
				rokon.vibrate(50);
			}
			Sounds.getSounds().playBombSound();
		}
	}

	/**
	 * The hotspot covers x 0–120, y 400–480, around the bomb drawn at 60,440.
	 */
	private void createSmallBombAndHotspot(int bombType)
	{
		smallBomb = createBomb(bombType);
		rokon.addSprite(smallBomb, 2);
		bombHotspot = new Hotspot(0, 400, 120, 80);
		rokon.addHotspot(bombHotspot);
	}

	/**
	 * Maps the saved and random type ids to bomb classes; every bomb is built small (20×20) and
	 * resized when fired.
	 */
	private Bomb createBomb(int bombType)
	{
		Bomb b = null;
		switch(bombType)
		{
		case Bomb.BOMB_TYPE_RANDOM:
			b = new RandomBomb(60, 440, 20, 20, this.getNoOfBeadTypes());
			break;
		case Bomb.BOMB_TYPE_COLUMN:
			b = new ColumnBomb(60, 440, 20, 20);
			break;
		case Bomb.BOMB_TYPE_COLOR:
			b = new ColorBomb(60, 440, 20, 20);
			break;
		}
		return b;
	}

	/**
	 * Advances at most one level per call, then sets the indicator to progress within the current
	 * level. Example: at level 2 with 350 removed, 350 ≥ 300 moves to level 3, giving fill 350−300
	 * = 50 of 600−300 = 300.
	 */
	private void handleLevel()
	{
		int nextLevelLimit = getLevelLimit(level);
		if (totalRemovedBeads>=nextLevelLimit)
		{
			level++;
			Backgrounds.getInstance(beads).onLevelChange(level);
			levelIndicator.setLevel(level);
			onLevelChange();
			new LevelPopup(level, rokon);
		}
		int lastLevelLimit = getLevelLimit(level-1);
		int current = totalRemovedBeads - lastLevelLimit;
		int full = getLevelLimit(level) - lastLevelLimit;		
		levelIndicator.setFill(current, full);
	}

	/**
	 * Triangular thresholds: level 1 → 100, 2 → 300, 3 → 600; (level+1)*level is always even, so
	 * the division is exact.
	 */
	private int getLevelLimit(int level)
	{
		return ((level+1)*level)/2*100;
	}

	/**
	 * When the subclass says play cannot continue, the ending sequence starts instead and
	 * projectile stays null.
	 */
	private void startProjectile()
	{
		if (!okToContinue())
		{
			gameEnding();
		}
		else
		{
			projectile = tube.getNextBead();
			onGetNextBead();
			resetChain();
			setProjectileCoords();
		}
	}

	/**
	 * Places the projectile at the launch point on the bottom edge, four bead widths minus a
	 * margin from the left.
	 */
	private void setProjectileCoords()
	{
		projectile.setWidth(Constants.BEAD_WIDTH);
		projectile.setHeight(Constants.BEAD_HEIGHT);
		projectile.setXY(3 * Constants.BEAD_WIDTH + 20, Constants.SCREEN_HEIGHT - Constants.BEAD_HEIGHT);
	}
	
	public void resetChain()
	{
		chain = 0;
	}

	public final int getRandomBeadType()
	{
		return random.nextInt(getNoOfBeadTypes());
	}
	
	/**
	 * Subclasses may override this to change how many colours random beads use.
	 */
	protected int getNoOfBeadTypes()
	{
		return Constants.NUM_BEAD_TYPES;
	}

	public Texture getBeadTexture(int color)
	{
		return Textures.beadTextures[color];
	}
	
	private BeadSprite createRandomBead(int x, int y)
	{
		int color = getRandomBeadType();
		return createSprite(x, y, color);
	}

	/**
	 * The sprite is added to the scene but not to the grid; callers place it.
	 */
	private BeadSprite createSprite(int x, int y, int color)
	{
		BeadSprite sprite = new BeadSprite(x, y, Constants.BEAD_WIDTH, Constants.BEAD_HEIGHT, 
				getBeadTexture(color), color);
		rokon.addSprite(sprite, nextLayer++ % 3 + 2);
		return sprite;
	}

	/**
	 * Ignored unless running, so repeated calls cannot stack overlays. A black overlay fades to
	 * 0.6 alpha on layer 6 while the game-over sprite slides in above it.
	 */
	public void gameEnding()
	{
		if (state == STATE_GAME_RUNNING)
		{
			state = STATE_ENDING;
		}
		else
		{
			return;
		}
		
		gameOverSprite.setXY(40, 180);
		Sprite fogSprite = new Sprite(0, 0, this.rokon.getWidth(), 
				this.rokon.getHeight());
		fogSprite.setColor(0, 0, 0, 0);
		fogSprite.addModifier(new FadeTo(500, 0.6f));
		rokon.addSprite(fogSprite, 6);
		gameOverSprite.addModifier(new SlideIn(gameOverSprite, 500, 
				SlideIn.TOP, new BasicHandler()
		{
			@Override
			public void onFinished(Object obj)
			{
				gameOver();
			}
		}));
		rokon.addSprite(gameOverSprite, 7);
	}
	
	/**
	 * Reached only through gameEnding's animation handler.
	 */
	private void gameOver()
	{
		state = STATE_GAME_OVER;
		
		playAgainSprite.setXY(40, 250);
		playAgainHotspot = new Hotspot(playAgainSprite);
		rokon.addHotspot(playAgainHotspot);
		playAgainSprite.addModifier(new SlideIn(playAgainSprite, 500, 
				SlideIn.RIGHT));
		rokon.addSprite(playAgainSprite, 7);

		// Comparing the total achievement before and after the update decides between the
		// composite-bead and single-bead dialog.
		int totalAch = beads.getAchievements().getTotalAchievement();
		int achievmentLevel = beads.getAchievements().updateAchievement(
				getGameType(), score.getScore());
		if (achievmentLevel>0)
		{
			int newTotalAch = beads.getAchievements().getTotalAchievement();
			if (newTotalAch>totalAch)
			{
				beads.showEarnedCompositeBeadDialog();
			}
			else
			{
				beads.showEarnedBeadDialog();
			}
		}
		
		// A positive position means the score enters the local table; otherwise the global dialog
		// is offered only if the setting allows it.
		LocalHiscoreService hiScoreService = new LocalHiscoreService(beads);
		if (hiScoreService.getPosition(score.getScore(), getGameType())
				.getPos()>0)
		{
			beads.showNewLocalHiScoreDialog();
		}
		else
		{
			
			Settings settings = Settings.getSettings(beads);
			if (settings.askNQHiScore())
			{
				beads.showNewGlobalHiScoreDialog();
			}
		}		
	}

	/**
	 * Per-mode hooks; onStartSavedGame and fillSubGameState let a subclass restore and save its
	 * own extra state.
	 */
	public abstract int getGameType();

	public abstract void onStartGame();

	public abstract boolean okToContinue();

	protected abstract void fillSubGameState(GameState gs);
	
	public abstract void onGameLoop();
	
	public abstract void onGetNextBead();
	
	public abstract void onLevelChange();

	abstract void onStartSavedGame(GameState gs);

	public abstract boolean isCloseToGameOver();

	public abstract void onResume();
	
	public void stopProjectile()
	{
		projectile.stop();
	}

	/**
	 * Runs when a Fall ends: the bead wobbles, and justLanded queues it for checkBead on a later
	 * tick.
	 */
	private class FallHandler extends BasicHandler
	{
		@Override
		public void onFinished(Object obj)
		{
			BeadSprite bs = (BeadSprite)obj;
			bs.addModifier(new Oscillate(0, 5, 250, null));
			bs.setJustLanded(true);
			bs.setFalling(false);
		}
	}

	/**
	 * Frees a bead only after its shrink animation, which has already taken it out of the grid.
	 */
	private class ShrinkHandler extends BasicHandler
	{
		@Override
		public void onFinished(Object obj)
		{
			BeadSprite bSprite = (BeadSprite)obj;
			bSprite.markForRemoval();
		}
	}

	/**
	 * Returns the count of empty slots found before refilling. Each column is walked bottom-up,
	 * and each gap takes the nearest bead above it; if none is left, a new random bead is created.
	 */
	public int removeRemovedSprites()
	{
		int numRemoved = 0;
		for (int i=0; i<Constants.NUM_BEADS; i++)
		{
			if (sprites[i] == null) numRemoved++;
		}
		for (int col = 0; col < Constants.BEADS_PER_ROW; col++)
		{
			int removedFromThisCol = 0;
			// Gives how many new beads the column needs, used to stack them above the top edge.
			for (int row = 6; row >= 0; row--)
			{				
				if (getSpriteAt(row, col) == null)
				{
					removedFromThisCol++;
				}
			}
			for (int row = 6; row >= 0; row--)
			{				
				BeadSprite tSprite = getSpriteAt(row, col);
				if (tSprite == null)
				{
					int foundRow = -1;
					for (int row2 = row - 1; row2 >= 0; row2--)
					{
						tSprite = getSpriteAt(row2, col);
						if (tSprite != null)
						{
							foundRow = row2;
							break;
						}
					}
					
					if (tSprite != null)
					{
						removeSpriteAt(foundRow, col);
						setSpriteAt(tSprite, row, col);
					}
					else
					{
						// Example: with 2 gaps in a column, the new bead for row 1 starts at y =
						// (1 − 2) × BEAD_HEIGHT, one bead above the screen, and falls into place.
						tSprite = createRandomBead(col * Constants.BEAD_WIDTH, (row - removedFromThisCol) * Constants.BEAD_HEIGHT);
						setSpriteAt(tSprite, row, col);
						tSprite.setRow(row);
						tSprite.setCol(col);
					}
					// Moved and new beads both fall to their slot's position; fallHandler flags
					// them when they land.
					tSprite.addModifier(new Fall(tSprite, col * Constants.BEAD_WIDTH, row * Constants.BEAD_HEIGHT, getBeadGravity(), fallHandler));
					tSprite.setFalling(true);
				}
			}
		}
		if (numRemoved>0)
		{
			Sounds.getSounds().playLandSound(chain);
		}
		return numRemoved;
	}

	public int getBeadGravity()
	{
		return 30;
	}

	/**
	 * Clears the flag first so the same landing is scored only once. A group at least
	 * getRequiredAdjecentBeads in size scores, adds a bead to the tube and is removed.
	 */
	public void checkBead(BeadSprite source)
	{
		if (source != null && source.hasJustLanded())
		{
			source.setJustLanded(false);
			HashSet<BeadSprite> adjecent = new HashSet<BeadSprite>();
			checkAdjecentBeadTypes(source, adjecent);
			if (adjecent.size() >= getRequiredAdjecentBeads())
			{
				int points = calculatePoints(adjecent.size());
				score.addScore(points);
				tube.addOne();
				displayPointPopup(adjecent, points);
				onBeadsRemoved(adjecent.size());
			}
		}
	}

	/**
	 * Chain is post-incremented, so later matches from the same projectile score more. Example:
	 * level 2, 7 beads, chain 0 → num 7 → 2 × (7 + (4+1)/2) = 2 × 9 = 18.
	 */
	private int calculatePoints(int hits)
	{
		int num = hits + chain++;
		int points;
		if (num < 5)
		{
			points = level * num;
		}
		else
		{
			points = level * (num + ((num - 5) * (num - 5) + 1) / 2);
		}
		return points;
	}

	/**
	 * Besides showing the popup, this shrinks each bead and empties its slot; the popup sits at
	 * the centre of the group's bounding box.
	 */
	private void displayPointPopup(HashSet<BeadSprite> adjecent, int points)
	{
		float minX = Constants.SCREEN_WIDTH, maxX = 0, minY = Constants.SCREEN_HEIGHT, maxY = 0;
		for (BeadSprite bs : adjecent)
		{
			bs.addModifier(new Shrink(300, shrinkHandler));
			int col = bs.getCol();
			int row = bs.getRow();
			removeSpriteAt(row, col);
			if (bs.getX()<minX) minX = bs.getX();
			if (bs.getX()>maxX) maxX = bs.getX();
			if (bs.getY()<minY) minY = bs.getY();
			if (bs.getY()>maxY) maxY = bs.getY();
		}
		new PointPopup(points, (maxX+minX)/2, 
				(maxY+minY)/2, rokon);
	}

	public int getRequiredAdjecentBeads()
	{
		return 5;
	}
	
	/**
	 * Clearing more than 7 beads at once earns a bomb.
	 */
	public void onBeadsRemoved(int numBeads)
	{
		if (numBeads > 7)
		{
			createRandomSmallBomb();
		}
	}

	private BeadSprite getSpriteAt(int row, int col)
	{
		return sprites[row * Constants.BEADS_PER_ROW + col];
	}
	
	private void removeSpriteAt(int row, int col)
	{
		setSpriteAt(null,row,col);
	}
	
	private void setSpriteAt(BeadSprite sprite, int row, int col)
	{
		if (sprite!=null)
		{
			sprite.setRow(row);
			sprite.setCol(col);
		}
		sprites[row * Constants.BEADS_PER_ROW + col] = sprite;
	}
	
	/**
	 * Recursive flood fill over the four neighbours with the same type; the set both collects the
	 * group and stops revisits.
	 */
	private void checkAdjecentBeadTypes(BeadSprite origin, HashSet<BeadSprite> adjecent)
	{
		int col = origin.getCol();
		int row = origin.getRow();
		adjecent.add(origin);
		if (col > 0)
		{
			checkBeadType(getSpriteAt(row, col-1), adjecent, origin.getType());
		}
		if (col < 7)
		{
			checkBeadType(getSpriteAt(row, col+1), adjecent, origin.getType());
		}
		if (row > 0)
		{
			checkBeadType(getSpriteAt(row-1, col), adjecent, origin.getType());
		}
		if (row < 6)
		{
			checkBeadType(getSpriteAt(row+1, col), adjecent, origin.getType());
		}			
	}

	/**
	 * Clearing justLanded on group members keeps them from being checked again as separate sources
	 * in the same pass.
	 */
	private void checkBeadType(BeadSprite bead, HashSet<BeadSprite>adjecent, int type)
	{
		if (bead != null && !adjecent.contains(bead) && bead.getType() == type)
		{
			bead.setJustLanded(false);
			checkAdjecentBeadTypes(bead, adjecent);
		}
	}

	/**
	 * Aiming works only while the projectile is still (vertical velocity 0), so a bead in flight
	 * cannot be redirected.
	 */
	public void onTouchDown(int x, int y)
	{
		
		if (state == STATE_GAME_OVER)
		{
			score.hide();
			gameOverSprite.markForRemoval();
			beads.onGameEnded();
		}
		else if (state == STATE_GAME_RUNNING)
		{
			if (projectile != null && projectile.getVelocityY() == 0)
			{
				// Touches above y 320 are treated as y 280, so aiming uses a point just below the
				// grid.
				if (y < 320) y = 280; // hack
				// Slope from the projectile centre (offset 20) to the touch; the y term is
				// reversed, so a touch above gives a positive value when it is to the right.
				float projectileDirection = (projectile.getY() + 20 - y)
						/ (x - (projectile.getX() + 20));
				// A touch straight above the centre divides by zero; 500 approximates a vertical
				// shot.
				if (Float.isInfinite(projectileDirection))
					projectileDirection = 500;
				// Splits the fixed speed along the slope: |dx| = speed / √(slope²+1). With the
				// sign taken from the slope, vy = −dx·slope is negative for touches above on
				// either side, so the bead always moves up.
				float dx = (float) (Math.signum(projectileDirection) * Constants.PROJECTILE_SPEED
						* getProjectileSpeedMultiplier() 
						* Math.sqrt(1 / (projectileDirection
								* projectileDirection + 1)));

				projectile.setVelocity(dx, dx * projectileDirection * -1);
			}
		}
	}
	
	public float getProjectileSpeedMultiplier()
	{
		return 1.0f;
	}
	
	public boolean isGameStarted()
	{
		return true;
	}
	
	/**
	 * A bomb replaces the current projectile in place and takes a bead's size; clearing the
	 * hotspot allows a new bomb to be earned.
	 */
	public void onHotspotTouch(Hotspot hotspot)
	{
		if (hotspot == bombHotspot)
		{
			if (projectile != null)
			{
				projectile.markForRemoval();
				smallBomb.setHeight(Constants.BEAD_HEIGHT);
				smallBomb.setWidth(Constants.BEAD_WIDTH);
				smallBomb.setXY(projectile.getX(), projectile.getY());
				projectile = smallBomb;
				smallBomb = null;
				rokon.removeHotspot(bombHotspot);
				bombHotspot = null;
			}
		}
		else if (hotspot == playAgainHotspot)
		{
			rokon.clearScene();
			startGame();
		}
	}
	
	/**
	 * Fires once the projectile reaches y 280. The column is estimated by extrapolating its path
	 * and clamped to 0–7.
	 */
	private boolean detectCollision()
	{
		if (projectile.getY() <= 280)
		{
			float realX = projectile.getVelocityX()
					/ projectile.getVelocityY()
					* (280 - projectile.getY() - 20) + projectile.getX();
			int col = ((int) realX + 20) / Constants.BEAD_WIDTH;
			if (col < 0)
				col = 0;
			if (col >= Constants.BEADS_PER_ROW)
				col = 7;
			// Row 0 of the column is pushed off the top; rows 1–6 each move up one slot and one
			// bead height, flagged to be rechecked.
			sprites[col].markForRemoval();
			for (int i = 0; i < 6; i++)
			{
				BeadSprite moved = getSpriteAt(i + 1, col);
				setSpriteAt(moved, i, col);
				moved.setXY(moved.getX(), moved
						.getY() - Constants.BEAD_HEIGHT);
				moved.setJustLanded(true);
				moved.addModifier(new Oscillate(0, 5, 250,
						null));
			}
			// The projectile fills row 6, starts from y 240 and falls back with an upward-signed
			// gravity scaled by the speed multiplier.
			setSpriteAt(projectile, 6, col);
			projectile.setXY(col * Constants.BEAD_WIDTH, 240);
			stopProjectile();
			projectile.setRow(6);
			projectile.setCol(col);
			// A bomb is told which bead now sits directly above it.
			if (projectile.isBomb())
				((Bomb) projectile)
						.onHit(getSpriteAt(5, col));
			projectile.addModifier(new Fall(projectile,
					col * Constants.BEAD_WIDTH, 240,
					(int) (-25 * getProjectileSpeedMultiplier()),
					fallHandler));
			previousProjectile = projectile;
			projectile = null;
			Sounds.getSounds().playHitSound();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Every bead the bomb selects is shrunk and its slot emptied; the next removeRemovedSprites
	 * refills it.
	 */
	private void removeIfExploded(Bomb bomb)
	{		
		for (int i=0; i<Constants.NUM_BEADS; i++)
		{
			BeadSprite bs = sprites[i];
			
			if (bomb.shouldExplode(bs))
			{			
				bs.addModifier(new Shrink(300, shrinkHandler));
				int col = bs.getCol();
				int row = bs.getRow();
				removeSpriteAt(row, col);
			}
		}
	}
	
	public Rokon getRokon()
	{
		return rokon;
	}

	public int getLevel()
	{
		return level;
	}
	
	/**
	 * Snapshot of the round; bomb fields hold a bomb type or −1, and the projectile's bead type is
	 * stored separately.
	 */
	public GameState getGameState()
	{
		GameState gs = new GameState();
		gs.beads = new int[Constants.NUM_BEADS];
		for (int i=0; i<Constants.NUM_BEADS; i++)
		{
			gs.beads[i] = sprites[i].getType();
		}
		gs.smallBomb = getBombType(smallBomb);
		gs.bigBomb = getBombType(projectile);
		gs.chain = this.chain;
		gs.gameType = this.getGameType();
		gs.level = this.level;
		gs.previousProj = getBombType(this.previousProjectile);
		gs.projectile = this.projectile==null?-1:this.projectile.getType();
		gs.score = score.getScore();
		gs.state = state;
		gs.totalRemovedBeads = this.totalRemovedBeads;
		gs.tubeBeads = tube.getBeadTypes();
		fillSubGameState(gs);
		return gs;
	}
	
	/**
	 * Rebuilds the grid from saved bead types, then the projectile, a waiting bomb, tube, level
	 * and score.
	 */
	public void startSavedGame(GameState gs)
	{
		for (int i=0; i<Constants.NUM_BEADS; i++)
		{
			int row = i / Constants.BEADS_PER_ROW;
			int col = i % Constants.BEADS_PER_ROW;
			sprites[i] = createSprite(col * Constants.BEAD_WIDTH, row * Constants.BEAD_HEIGHT, gs.beads[i]);
			setSpriteAt(sprites[i], row, col);
			sprites[i].setRow(row);
			sprites[i].setCol(col);
		}
		int smallBomb = gs.smallBomb;
		chain = gs.chain;
		this.level = gs.level;
		this.state = gs.state;
		this.totalRemovedBeads = gs.totalRemovedBeads;
		// bomb types start at 0, -1 means no bomb
		if (gs.bigBomb>=0)
		{
			projectile = createBomb(gs.bigBomb);
		}
		else if (gs.getProjectile()>=0)
		{
			// A saved bomb takes precedence over the plain projectile type; the zero size is
			// corrected by setProjectileCoords.
			projectile = new BeadSprite(0, 0, 0, 0, getBeadTexture(gs.getProjectile()), gs.getProjectile());
		}
		if (this.projectile !=null) 
		{
			setProjectileCoords();
			this.rokon.addSprite(this.projectile, 4);
		}
		
		if (gs.smallBomb>=0)
		{
			createSmallBombAndHotspot(gs.smallBomb);
		}
		
		this.tube = new BeadTube(this, 5, 300);
		tube.init(gs.tubeBeads);
		this.levelIndicator = new LevelIndicator(305, 300, beads);
		levelIndicator.setLevel(level);
		// Recomputes the indicator fill from the restored totals.
		handleLevel();
		this.levelIndicator.show();
		this.score = new Score(200, 450, rokon);
		score.setScore(0);
		score.show();
		// The new Score starts from zero and the saved value is added.
		score.addScore(gs.score);
		Backgrounds.getInstance(beads).handleNewGameBackground();
		onStartSavedGame(gs);
	}

	/**
	 * Returns −1 for null or any non-bomb bead.
	 */
	private int getBombType(BeadSprite b)
	{
		int bombType = -1;
		if (b!=null && b.isBomb())
		{
			if (b instanceof ColorBomb)
			{
				bombType = Bomb.BOMB_TYPE_COLOR;
			}
			else if (b instanceof ColumnBomb)
			{
				bombType = Bomb.BOMB_TYPE_COLUMN;
			}
			else if (b instanceof RandomBomb)
			{
				bombType = Bomb.BOMB_TYPE_RANDOM;
			}
		}
		return bombType;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static String getGameTypeName(int hsType)
	{
		String s = null;
		switch(hsType)
		{
		case BeadsGame.GAME_TYPE_EASY:
			s="Easy";
			break;
		case BeadsGame.GAME_TYPE_HARD:
			s="Hard";
			break;
		case BeadsGame.GAME_TYPE_MINUTE_COUNTDOWN:
			s="60 seconds";
			break;
		case BeadsGame.GAME_TYPE_NORMAL:
			s="Normal";
			break;
		case BeadsGame.GAME_TYPE_TIMETRIAL:
			s="Time trial";
			break;		
		}
		return s;
	}
}
