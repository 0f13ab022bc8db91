/*
 * Shows an animated title screen: a four-frame sprite centred on a white canvas, stepped by a
 * background thread. start() launches that thread and stop() ends it; run() waits 500 ms, then
 * repaints and moves to the next frame every 320 ms, holding 2 s on the last frame before
 * returning to frame 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements Runnable {
    private Sprite sprite = new Sprite(4);
    private volatile boolean stopped;
    // the animator thread; an older one still sleeping ends when it wakes
    private volatile Thread thread;


    public MenuCanvas() {
        sprite.loadFrame(1, "/presentRana1.png");
        sprite.loadFrame(2, "/presentRana2.png");
        sprite.loadFrame(3, "/presentRana3.png");
        sprite.loadFrame(4, "/presentRana4.png");
        stopped = false;  
        // The centre is taken from the canvas size at construction time.
        sprite.setX(this.getWidth() / 2);
        sprite.setY(this.getHeight() / 2);
    }

    public final void stop() {
        stopped = true;
    }

    /**
     * Each call starts a new thread, which takes over from any animator still running.
     */
    public final void start() {
        stopped = false;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {

        try{ Thread.sleep(500); }
        catch (InterruptedException e){ e.printStackTrace(); }
        while (!stopped && thread == Thread.currentThread()) {
            repaint();
            try{ Thread.sleep(320); }
            catch (InterruptedException e){ e.printStackTrace(); }
            if (sprite.getFrame() < sprite.getFrameCount()) 
                sprite.setFrame(sprite.getFrame() + 1);
            else {
                try{ Thread.sleep(2000); }
                catch (InterruptedException e){ e.printStackTrace(); }
                sprite.setFrame(1);
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        // The whole canvas is cleared to white before drawing, so the previous frame leaves
        // nothing behind.
        g.fillRect(0, 0, getWidth(), getHeight());
        sprite.paint(g);
    }

}
