/*
 * Draws a non-negative score as a row of 15x16 digit sprites cut from one number texture, starting
 * at (x, y). setScore and addScore store the value and call setSpriteNumbers. setSpriteNumbers
 * grows the row when the number gains digits and animates each sprite's tile towards its new
 * digit. show adds the sprites to the Rokon scene, and hide marks them for removal. The row starts
 * with one sprite and never shrinks.
 */
package com.tordabex.beads.object;

import com.telrora.Rokon.Rokon;
import com.telrora.Rokon.Sprite;
import com.tordabex.beads.Textures;

public class Score {
    Sprite[] scoreSprite;
    int x;
    int y;
    Rokon rokon;
    int score;

    public Score(int x, int y, Rokon rokon) {
        this.rokon = rokon;
        this.x = x;
        this.y = y;

        int numDigits = 1;

        scoreSprite = new Sprite[numDigits];
        for(int i = 0; i < numDigits; i++)
            scoreSprite[i] = new Sprite(i * 15 + x, y, 15, 16, Textures.numbers);
    }

    public void setScore(int score) {
        this.score = score;
        setSpriteNumbers(score);
    }

    public int getScore() {
        return score;
    }

    public void addScore(int scoreChg) {
        setScore(score + scoreChg);
    }

    public void show() {
        for(int i = 0; i < scoreSprite.length; i++)
            rokon.addSprite(scoreSprite[i], 5);
    }

    public void hide() {
        for(int i = 0; i < scoreSprite.length; i++)
            scoreSprite[i].markForRemoval();
    }

    public void setSpriteNumbers(int number) {

        String numberStr = String.valueOf(number);

        // A longer number appends sprites to the right. For example, going from 7 to 10 keeps
        // sprite 0 and adds sprite 1 at x + 15, placing it on the scene at once.
        if(numberStr.length() > scoreSprite.length) {

            int oldLen = scoreSprite.length;
            int newLen = numberStr.length();

            Sprite[] newScoreSprite = new Sprite[newLen];
            System.arraycopy(scoreSprite, 0, newScoreSprite, 0, scoreSprite.length);

            scoreSprite = newScoreSprite;

            for(int i = oldLen; i < newLen; i++) {
                scoreSprite[i] = new Sprite(x + (i * 15), y, 15, 16, Textures.numbers);
                rokon.addSprite(scoreSprite[i], 5);
            }

        }

        // pos counts digits from the right, and i walks the sprites from the right. Digit d maps
        // to tile d + 1. Sprites left of the number get tile 1, which is the same tile as digit 0.
        // For example, 42 on three sprites gives tiles 1, 5, 3.
        int pos = 1;
        for(int i = scoreSprite.length - 1; i >= 0; i--) {
            int tile;

            if(pos > numberStr.length()) {
                tile = 1;
            } else {
                tile = Integer.parseInt(numberStr.substring(numberStr.length() - pos, (numberStr.length() - pos) + 1)) + 1;
            }

            int oldTile = scoreSprite[i].getTileIndex();
            if(oldTile != tile) {
                // A rising digit animates from its old tile up to the new one. A falling digit
                // restarts from tile 1 and counts up, so 9 to 2 runs tiles 1 through 3.
                scoreSprite[i].animate((tile > oldTile ? oldTile : 1), tile, 50, 1, false);
            }
            pos++;
        }
    }
}
