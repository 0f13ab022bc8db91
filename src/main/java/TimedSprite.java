/**
 * Shows a sprite for a set number of seconds: startCountdown() makes it visible and starts a
 * thread that, every 300 ms, subtracts 300 from remainingMs and bounces the frame, then hides the
 * sprite when time runs out. stopCountdown() hides it early, which also ends the loop.
 */
public final class TimedSprite extends AnimatedSprite implements Runnable{
    private Thread thread;
    private int remainingMs = 0;
    private int tickMs = 300;

    public TimedSprite(int frameCount, int lastFrame) {
        super(frameCount, lastFrame);
    }

    public final void run() {
        while (isVisible() & remainingMs > 0) {
            try{ Thread.sleep(tickMs); }
            catch (InterruptedException e){ e.printStackTrace(); }
            remainingMs -= tickMs;
            bounce();
        }
        if (remainingMs <= 0) 
            hide();
    }
    
    public final void startCountdown(int duration) {
        show();
        setDuration(duration);
        thread = new Thread(this);
        thread.start();
    }
    public final void stopCountdown() {
       hide();
    }
    
    private void setDuration(int duration) {
        remainingMs = duration * 1000;  
    }   
}
