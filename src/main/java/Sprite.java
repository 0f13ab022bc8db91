/*
 * Holds a position, a visibility flag and images for a sprite, with frames numbered from 1 to
 * frameCount. loadFrame() fills a slot from a resource, and paint() draws the current frame
 * centred on x, y. Width, height and collision tests all read the current frame's image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite {
    private int x, y;                      //Screen position of sprite
    private boolean visible = false;       //Visibility flag
    private int frame = 1;                 //Current frame of sprite animation
    private int frameCount;                //Total number of frames
    private Image[] frames;                //Image array to hold frames

    Sprite(int n) {
        frameCount = n;
        // The array has n + 1 slots so frame numbers 1 to n can index it directly.
        frames = new Image[n + 1];
    }
    public final void setX(int x) {
        this.x = x;
    }
    public final void setY(int y) {
        this.y = y;
    }
    final int getX() {
        return x;
    }
    final int getY() {
        return y;
    }
    /**
     * Reads the image in the current frame slot, so that frame must have been loaded.
     */
    final int getWidth() {
        return frames[frame].getWidth();
    }
    final int getHeight() {
        return frames[frame].getHeight();
    }
    public final void show() {
        visible = true;
    }
    public final void hide() {
        visible = false;
    }
    public final boolean isVisible() {
        return visible;
    }
    public final void setFrame(int frame) {
        this.frame = frame;
    }
    public final int getFrameCount() {
        return frameCount;
    }
    public final int getFrame() {
        return frame;
    }
    public final void loadFrame(int i, String name) {
        // A failed load is only logged, leaving the slot as it was.
        try { frames[i] = Image.createImage(name); }
        catch (IOException ioe) { 
            System.err.println("Can`t load the image " + name + ": " + ioe.toString());
        }
    }
 
    boolean collidesWith(Sprite s) {
        int tw = this.getWidth();
        int th = this.getHeight();
        int sw = s.getWidth();
        int sh = s.getHeight();
        int tx = this.getX();
        int ty = this.getY();
        int sx = s.getX();
        int sy = s.getY();

        // Boxes here take x, y as their top-left corner; CarSprite overrides this with a test on
        // centred boxes.
        return ((tx + tw > sx) && (ty + th > sy) && (sx + sw > tx) && (sy + sh > ty));
    }

    public final void paint(Graphics g) {
        g.drawImage(frames[frame], x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
}
