package framework;

/**
 * A thing the game keeps in a backpack; the world draws its picture in the backpack strip.
 */
public interface Item {

    Animation getAnimation();

    int getWidth();
}
