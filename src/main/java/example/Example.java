package example;

import static org.newdawn.slick.Input.KEY_DOWN;
import static org.newdawn.slick.Input.KEY_LEFT;
import static org.newdawn.slick.Input.KEY_RIGHT;
import static org.newdawn.slick.Input.KEY_UP;

import java.awt.Color;
import java.util.List;

import framework.Actor;
import framework.Animation;
import framework.Input;
import framework.Item;
import framework.Message;
import framework.SlickWorld;
import framework.World;

/**
 * The example game: the player walks the example map with the arrow keys, two keys lie on the
 * map and two more are in the backpack.
 */
public class Example {

    private static final String DIR = "example/";

    public static void main(String[] args) {
        World world = new SlickWorld("Example", 640, 480);
        world.setFactory(type -> switch (type) {
            case "player" -> new Player();
            case "key" -> new Thing("key.png", 16);
            default -> null;
        });
        world.setMap(DIR + "map.tmx");
        world.showMessage(new Message("Arrow keys move the blue player", 10, 30, Color.WHITE));
        List<Item> backpack = List.of(new Thing("key.png", 16), new Thing("key.png", 16));
        world.showBackpack(backpack::iterator);
        world.run();
    }

    /** A square actor with a one-frame picture, which can also lie in the backpack. */
    public static class Thing implements Actor, Item {

        protected World world;

        private int x;

        private int y;

        private int size;

        private Animation animation;

        public Thing(String image, int size) {
            this.size = size;
            animation = new Animation(DIR + image, size, size, 100);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return size;
        }

        public int getHeight() {
            return size;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Animation getAnimation() {
            return animation;
        }

        public void addedToWorld(World world) {
            this.world = world;
        }

        public void act() {
        }
    }

    /** The player, moved by the arrow keys and stopped by walls. */
    static class Player extends Thing {

        private static final int SPEED = 2;

        Player() {
            super("player.png", 32);
        }

        @Override
        public void act() {
            // Each axis on its own, so the player slides along a wall instead of sticking to it.
            step(key(KEY_RIGHT) - key(KEY_LEFT), 0);
            step(0, key(KEY_DOWN) - key(KEY_UP));
        }

        private void step(int dx, int dy) {
            setPosition(getX() + dx * SPEED, getY() + dy * SPEED);
            if (world.intersectWithWall(this)) {
                setPosition(getX() - dx * SPEED, getY() - dy * SPEED);
            }
        }

        private int key(int key) {
            return Input.instance.isKeyDown(key) ? 1 : 0;
        }
    }
}
