package framework;

/**
 * Unchecked failure of the framework, such as a Slick error or a map that cannot be loaded.
 */
public class GameException extends RuntimeException {

    public GameException(String message) {
        super(message);
    }

    public GameException(Throwable cause) {
        super(cause);
    }
}
