package framework;

/**
 * Makes the actor for a map object's type, or null for a type the game does not make.
 */
public interface ActorFactory {

    Actor create(String type);
}
