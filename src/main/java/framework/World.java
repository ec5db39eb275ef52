/*
 * Contract for a game world: iterable actors, a tile map for wall tests, a player, a camera
 * target, overlay message and backpack, and a run method that starts the loop.
 */
package framework;

public interface World extends Iterable<Actor> {
    
    Actor getPlayer();
    
    void setPlayer(Actor actor);
    
    void setMap(String resource);
    
    void setFactory(ActorFactory factory);
        
    void centerOn(Actor actor);
    
    boolean isWall(int x, int y);

    boolean intersectWithWall(Actor actor);
    
    void addActor(Actor actor);

    void removeActor(Actor actor);

    void showMessage(Message message);
    
    void showBackpack(Backpack backpack);
    
    void run();
}
