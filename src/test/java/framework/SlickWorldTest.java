/*
 * Runs a real SlickWorld on the example map and checks loading, walls, actor lists, the frame loop
 * and drawing. Each test gets a new world from open() and destroys the display in close(). The
 * helpers collect actors through the world's forEach and read single pixels back from OpenGL. The
 * test Thing counts its acts and keeps the world passed to addedToWorld, so tests can check both
 * without Slick's screen.
 */
package framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

import example.Example;

/**
 * The world's jobs through a real SlickWorld and the example map; needs a display (xvfb-run).
 */
class SlickWorldTest {

    private static final String MAP = "example/map.tmx";

    private static final int HEIGHT = 480;

    private SlickWorld world;

    @BeforeEach
    void open() {
        // Input.instance is static and outlives each test; clearing it makes
        // opensTheWindowWithInput fail unless the constructor sets a new one.
        Input.instance = null;
        world = new SlickWorld("test", 640, HEIGHT);
    }

    @AfterEach
    void close() {
        // Destroys the window so the next test does not start with one left open.
        Display.destroy();
    }

    @Test
    void opensTheWindowWithInput() {
        assertTrue(Display.isCreated());
        assertFalse(Input.instance.isKeyDown(org.newdawn.slick.Input.KEY_LEFT));
    }

    @Test
    void loadsTheActorsTheFactoryMakes() {
        // Without a factory setMap throws; loading the map twice must still leave one actor, the
        // player at (64, 64).
        assertThrows(GameException.class, () -> world.setMap(MAP));
        world.setFactory(type -> type.equals("player") ? new Thing("player.png", 32) : null);
        world.setMap(MAP);
        world.setMap(MAP);
        List<Actor> actors = actors();
        assertEquals(1, actors.size());
        assertSame(world.getPlayer(), actors.get(0));
        assertEquals(List.of(64, 64), List.of(actors.get(0).getX(), actors.get(0).getY()));
    }

    @Test
    void findsWalls() {
        // With no map loaded yet, tile (0, 0) is not a wall; tiles off the map, at -1 or 16, count
        // as walls.
        assertFalse(world.isWall(0, 0));
        world.setFactory(type -> null);
        world.setMap(MAP);
        assertTrue(world.isWall(0, 0));
        assertFalse(world.isWall(1, 1));
        assertTrue(world.isWall(-1, 1));
        assertTrue(world.isWall(16, 1));
        // the map has walls in columns 0 and 15; an actor is 8 pixels smaller on each side
        assertFalse(hitsWall(32));
        assertTrue(hitsWall(23));
        assertFalse(hitsWall(448));
        assertTrue(hitsWall(457));
    }

    @Test
    void addsAndRemovesActors() {
        Thing actor = new Thing("player.png", 32);
        world.addActor(actor);
        assertSame(world, actor.world);
        assertEquals(List.of(actor), actors());
        world.removeActor(actor);
        assertEquals(List.of(), actors());
    }

    @Test
    void runActsEveryActorEachFrameAndDestroysTheWindow() throws Exception {
        // The container is private, so reflection reaches it; with force exit off,
        // container.exit() ends run instead of the test JVM.
        Field field = SlickWorld.class.getDeclaredField("container");
        field.setAccessible(true);
        GameContainer container = (GameContainer) field.get(world);
        container.setForceExit(false);
        Thing late = new Thing("player.png", 32);
        Thing first = new Thing("player.png", 32) {
            @Override
            public void act() {
                super.act();
                // late is added during first's first act, and the third act ends the run.
                if (acts == 1) world.addActor(late);
                if (acts == 3) container.exit();
            }
        };
        Thing removed = new Thing("player.png", 32);
        Thing remover = new Thing("player.png", 32) {
            @Override
            public void act() {
                // remover takes out removed and then itself in the same act, while next comes
                // after them in the list.
                world.removeActor(removed);
                world.removeActor(this);
            }
        };
        Thing next = new Thing("player.png", 32);
        List.of(first, removed, remover, next).forEach(world::addActor);
        world.run();
        // late must reach the same count as first, and next must act every frame even though
        // actors before it were removed.
        assertEquals(List.of(3, 3, 3), List.of(first.acts, late.acts, next.acts));
        assertFalse(Display.isCreated());
    }

    @Test
    void drawsTheMessageAtItsPlaceInItsColour() {
        Graphics g = clearedGraphics();
        world.renderMessage(g);
        // Nothing red is drawn before a message is shown.
        assertFalse(drawnNear(100, 200, 0xff0000));
        world.showMessage(new Message("MMMM", 100, 200, java.awt.Color.RED));
        world.renderMessage(g);
        assertTrue(drawnNear(100, 200, 0xff0000));
    }

    @Test
    void drawsTheBackpackStripWithEachItem() {
        List<Item> items = List.of(new Thing("key.png", 16), new Thing("key.png", 16));
        world.showBackpack(items::iterator);
        world.renderBackpack(clearedGraphics());
        // The strip's top edge is the row HEIGHT - 24; the first key starts at x=4, there is a gap
        // at x=20, and the second key has begun by x=24.
        assertEquals(0xffffff, pixel(300, HEIGHT - 25));
        assertEquals(0x000000, pixel(300, HEIGHT - 24));
        assertEquals(0x000000, pixel(4, HEIGHT - 21));
        assertEquals(0xffff00, pixel(4, HEIGHT - 20));
        assertEquals(0x000000, pixel(20, HEIGHT - 20));
        assertEquals(0xffff00, pixel(24, HEIGHT - 20));
    }

    private boolean hitsWall(int x) {
        Thing actor = new Thing("player.png", 32);
        actor.setPosition(x, 64);
        return world.intersectWithWall(actor);
    }

    private List<Actor> actors() {
        List<Actor> actors = new ArrayList<>();
        world.forEach(actors::add);
        return actors;
    }

    private Graphics clearedGraphics() {
        Graphics g = new Graphics(640, HEIGHT);
        g.setBackground(Color.white);
        g.clear();
        return g;
    }

    private boolean drawnNear(int x, int y, int colour) {
        // Scans a 40 by 20 pixel box from the message's point, since the text is drawn somewhere
        // inside it.
        for (int dx = 0; dx < 40; dx++) {
            for (int dy = 0; dy < 20; dy++) {
                if (pixel(x + dx, y + dy) == colour) return true;
            }
        }
        return false;
    }

    private static int pixel(int x, int y) {
        ByteBuffer rgb = BufferUtils.createByteBuffer(4);
        // OpenGL counts rows from the bottom, so the screen row y is flipped.
        GL11.glReadPixels(x, HEIGHT - 1 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, rgb);
        // Masks each signed byte and packs the three into 0xRRGGBB.
        return (rgb.get(0) & 0xff) << 16 | (rgb.get(1) & 0xff) << 8 | rgb.get(2) & 0xff;
    }

    /** The example's actor, counting its acts and keeping the world it was added to. */
    static class Thing extends Example.Thing {

        World world;

        int acts;

        Thing(String image, int size) {
            super(image, size);
        }

        @Override
        public void addedToWorld(World world) {
            this.world = world;
        }

        @Override
        public void act() {
            acts++;
        }
    }
}
