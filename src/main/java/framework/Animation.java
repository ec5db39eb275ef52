package framework;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;

/**
 * Animation over a sprite sheet image of equal frames in a row, played by Slick.
 */
public class Animation {

    private org.newdawn.slick.Animation slickAnimation;

    public Animation(String resource, int frameWidth, int frameHeight, int frameDuration) {
        try {
            slickAnimation = new org.newdawn.slick.Animation(
                    new SpriteSheet(resource, frameWidth, frameHeight), frameDuration);
        } catch (SlickException ex) {
            throw new GameException(ex);
        }
    }

    public org.newdawn.slick.Animation getSlickAnimation() {
        return slickAnimation;
    }
}
