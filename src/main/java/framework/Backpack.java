package framework;

/**
 * The items the game shows in the backpack strip, in the order they are drawn.
 */
public interface Backpack extends Iterable<Item> {
}
