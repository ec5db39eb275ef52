/*
 * Runs a tile-map game on Slick2D. The constructor builds and sets up the window container, setMap
 * loads a Tiled map and turns each of its objects into an actor through the factory, and run hands
 * control to the container's loop. Each frame, the inner game's update calls act on every actor in
 * list order. Render then draws the map and actors shifted so the centred actor sits mid-screen,
 * followed by the backpack bar and the message in screen coordinates. The actor list and the
 * acting index are shared between that loop and addActor/removeActor, which actors may call while
 * acting. setFactory must be called before setMap on any map that has objects.
 */
package framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.BasicGame;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.tiled.TiledMap;

public class SlickWorld implements World {
    
    /**
     * Name of the Tiled layer whose non-empty tiles count as walls.
     */
    private static final String WALL_LAYER = "walls";
    
    // offset applied to the actor's bounds when testing for walls
    private static final int WALL_SHIFT = 8;
    
    private String mapResource;
    
    private TiledMap tiledMap;
            
    private ActorFactory factory;
    
    /**
     * Sets both update and draw order. Actors appended during a frame still act in that frame,
     * because update re-reads the size on each pass.
     */
    private List<Actor> actors = new ArrayList<>();
    
    // index of the actor acting in update(), kept here so removeActor can keep the loop in step
    private int acting;
    
    /**
     * When null, render draws the map and actors without any camera shift.
     */
    private Actor centeredOn;
    
    private Actor player;
    
    private Message message;
    
    private Backpack backpack;
    
    private SlickAppGameContainer container;
            
    /**
     * Slick setup errors are rethrown unchecked as GameException. The game loop does not start
     * until run is called.
     */
    public SlickWorld (String title, int width, int height) {
        try {
            container = new SlickAppGameContainer(title, width, height, false);
            container.setShowFPS(true);
            container.setTargetFrameRate(60);
            container.setVSync(true);
            container.setup();
        } catch (SlickException ex) {
            throw new GameException(ex);
        }
    }
    
    @Override
    public void setMap(String resource) {
        mapResource = resource;
        loadMap();
    }
    
    /**
     * Clears every actor first, so reloading a map also drops actors that were added by hand. The
     * factory check sits inside the loop, so a map with no objects loads without a factory. Actors
     * for which the factory returns null are skipped. A "player" object still becomes the player
     * and the camera target even when its actor is null.
     */
    protected void loadMap() {
        try {
            actors.clear();
            tiledMap = new TiledMap(mapResource);
            for (int g = 0; g < tiledMap.getObjectGroupCount(); g++) {
                for (int o = 0; o < tiledMap.getObjectCount(g); o++) {
                    String type = tiledMap.getObjectType(g, o);
                    if (factory == null) throw new GameException(
                            "Nastavte tovaren pre vytvorenie actorov");
                    Actor actor = factory.create(type);
                    if (actor != null) {
                        actor.setPosition(
                                tiledMap.getObjectX(g, o),
                                tiledMap.getObjectY(g, o));
                        addActor(actor);
                    }
                    if (type.equals("player")) {
                        setPlayer(actor);
                        centerOn(actor);
                    }
                }
            }

        } catch (SlickException ex) {
            throw new GameException(ex);
        }
    }
    
    @Override
    public void setFactory(ActorFactory factory) {
        this.factory = factory;
    }
    
    @Override
    public void centerOn(Actor actor) {
        centeredOn = actor;
    }
        
    /**
     * Takes tile coordinates, not pixels. With no map loaded, nothing is a wall.
     */
    @Override
    public boolean isWall(int x, int y) {
        if (tiledMap == null) return false;
        // tiles outside the map count as walls
        if (
                x < 0 || y < 0 
                || x >= tiledMap.getWidth()
                || y >= tiledMap.getHeight()) return true;        
        int tileId = tiledMap.getTileId(x, y, 
                tiledMap.getLayerIndex(WALL_LAYER));
        // A tile id of 0 means the walls layer has no tile in that cell.
        return tileId != 0;
    }
    
    /**
     * Tests every tile touched by the actor's pixel box after shrinking the box by WALL_SHIFT on
     * each side, so an actor may overlap a wall by up to that margin.
     */
    @Override
    public boolean intersectWithWall(Actor actor) {
        if (tiledMap == null) return false;
        int tileWidth = tiledMap.getTileWidth();
        int tileHeight = tiledMap.getTileHeight();
        // Example with 32-pixel tiles, x 40 and width 32: (40+8)/32 gives tile 1 and (40+32-8)/32
        // gives tile 2. Integer division truncates toward zero, so a slightly negative coordinate
        // maps to tile 0.
        int tileX1 = (actor.getX() + WALL_SHIFT) / tileWidth;
        int tileX2 = (actor.getX() + actor.getWidth() - WALL_SHIFT) 
                / tileWidth;
        int tileY1 = (actor.getY() + WALL_SHIFT) / tileHeight;
        int tileY2 = (actor.getY() + actor.getHeight() - WALL_SHIFT) 
                / tileHeight;
        for (int x = tileX1; x <= tileX2; x++) {
            for (int y = tileY1; y <= tileY2; y++) {
                if (isWall(x, y)) return true;
            }
        }
        return false;
    }

    @Override
    public void addActor(Actor actor) {
        actors.add(actor);
        actor.addedToWorld(this);
    }

    @Override
    public void removeActor(Actor actor) {
        // The index is read before removal, because removing shifts every later entry down. An
        // absent actor gives -1, but remove then returns false, so acting is left unchanged.
        int index = actors.indexOf(actor);
        // Removing the acting actor or one before it shifts the rest down, so the loop steps back.
        if (actors.remove(actor) && index <= acting) acting--;
    }

    @Override
    public final void run() {
        try {
            container.start();
        } catch (SlickException ex) {
            throw new GameException(ex);
        }
    }

    @Override
    public Iterator<Actor> iterator() {
        return actors.iterator();
    }

    @Override
    public void showMessage(Message message) {
        this.message = message;
    }
    
    @Override
    public void showBackpack(Backpack backpack) {
        this.backpack = backpack;
    }
        
    /**
     * Only safe when centeredOn is set, which render checks. Example: window width 800, actor
     * width 32 at x 100 gives (800-32)/2-100 = 284, so the actor is drawn at x 384, centred.
     */
    private int getXOffset() {
        return (container.getWidth() - centeredOn.getWidth()) / 2
                - centeredOn.getX();
    }
    
    private int getYOffset() {
        return (container.getHeight() - centeredOn.getHeight()) / 2
                - centeredOn.getY();
    }    

    protected void renderMap(Graphics g) {
        if (tiledMap != null) {
            // Drawn at the origin; the camera shift comes from the translate in render.
            tiledMap.render(0, 0);
        }
    }
    
    protected void renderActors(Graphics g) {
        for (Actor actor: actors) {
            actor.getAnimation().getSlickAnimation()
                .draw(actor.getX(), actor.getY());
        }
    }    
    
    protected void renderBackpack(Graphics g) {
        if (backpack != null) {
            int x = 4;
            g.setColor(Color.black);
            // A black bar along the bottom 24 pixels sits behind the item icons, which are laid
            // out left to right 4 pixels apart.
            g.fillRect(0, container.getHeight() - 24, 
                    container.getWidth(), container.getHeight());
            for (Item item: backpack) {
                item.getAnimation().getSlickAnimation()
                        .draw(x, container.getHeight() - 20);
                x += item.getWidth() + 4;
            }
        }
    }
    
    protected void renderMessage(Graphics g) {
        if (message != null) {
            // Converts the message colour into a Slick Color by way of its RGB integer.
            g.setColor(new Color(message.getColor().getRGB()));
            g.drawString(message.getText(), message.getX(), message.getY());
        }
    }    
    
    @Override
    public Actor getPlayer() {
        return player;
    }
    
    @Override
    public void setPlayer(Actor player) {
        this.player = player;
    }
    
    class SlickGame extends BasicGame {

        public SlickGame(String title) {
            super(title);
        }

        public void init(GameContainer container) throws SlickException {
            // Publishes a static Input bound to this container before the first update runs.
            Input.instance = new Input(container);
            container.getGraphics().setBackground(Color.lightGray);
        }

        public void update(GameContainer container, int delta) 
                throws SlickException {
            // Uses the outer acting field rather than a local, so removeActor can step it back
            // when an actor removes itself or one before it.
            for (acting = 0; acting < actors.size(); acting++) {
                actors.get(acting).act();
            }
        }

        @Override
        public void render(GameContainer container, Graphics g) 
                throws SlickException {
            if (centeredOn != null) {
                g.translate(getXOffset(), getYOffset());
            }
            renderMap(g);
            renderActors(g);
            if (centeredOn != null) {
                // Undoes the translation so the backpack and message are drawn at fixed screen
                // positions.
                g.translate(-getXOffset(), -getYOffset());
            }
            renderBackpack(g);
            renderMessage(g);
        }        
    }
    
    class SlickAppGameContainer extends AppGameContainer {

        public SlickAppGameContainer(String title, int width, int height, 
                boolean fullscreen) throws SlickException {
            super(new SlickGame(title), width, height, fullscreen);
        }
        
        @Override
        public void setup() throws SlickException {
            super.setup();
        }
        
        @Override
        public void start() throws SlickException {
            try {
                // Called once to reset frame timing, so the first frame's delta does not include
                // time spent in setup.
                getDelta();
                while (running()) {
                    gameLoop();
                }
            } finally {
                // The container is destroyed even if the loop throws. The process exits only when
                // forceExit is set.
                destroy();
            }
            if (forceExit) System.exit(0);
        }
    }
}
