package framework;

/**
 * Something the game puts in a world: a box in pixels, a picture, and what it does each frame.
 */
public interface Actor {

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setPosition(int x, int y);

    Animation getAnimation();

    void addedToWorld(World world);

    void act();
}
