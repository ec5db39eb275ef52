package framework;

import java.awt.Color;

/**
 * Text shown at a place on the screen, in screen pixels, in one colour.
 */
public class Message {

    private String text;

    private int x;

    private int y;

    private Color color;

    public Message(String text, int x, int y, Color color) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Color getColor() {
        return color;
    }
}
