package framework;

import org.newdawn.slick.GameContainer;

/**
 * Keyboard state for the actors, read from the running window's Slick input.
 */
public class Input {

    public static Input instance;

    private GameContainer container;

    public Input(GameContainer container) {
        this.container = container;
    }

    /** Takes Slick's key codes, such as {@code org.newdawn.slick.Input.KEY_LEFT}. */
    public boolean isKeyDown(int key) {
        return container.getInput().isKeyDown(key);
    }
}
