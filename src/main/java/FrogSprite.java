/**
 * Frog sprite moved by per-tick velocities, with a lives count. update() applies velocityX and
 * velocityY and advances the walk animation every third call while moving. start() is the hit
 * reaction: it sets frame 4, charges a life or calls canvas.gameOver() when none remain, and runs
 * a thread that counts down 1000 ms in 50 ms steps, then halts the frog and calls canvas.update().
 * useStarFrames() sets the invulnerable flag and useReneFrames() clears it, each loading three
 * frames.
 */
public final class FrogSprite extends AnimatedSprite implements Runnable {
    
    private int lives = 0;
    private int tick = 1;   
    private boolean running = false;
    private boolean invulnerable = false;
    private int timeLeft;
    private int velocityX;
    private int velocityY;
    private FrogGame canvas;
    private Thread thread;

    FrogSprite(int frameCount, int lastFrame, int initialLives, FrogGame refCanvas) {
        super(frameCount, lastFrame);
        setLives(initialLives);
        canvas = refCanvas;
        velocityX = 0;
        velocityY = 0;
    }
    
    public final void run() {
        while (isRunning() & timeLeft > 0) {
            try{ Thread.sleep(50); }
            catch (InterruptedException e){ e.printStackTrace(); }
            // timeLeft only drops while the game is not over, so during game over the loop keeps
            // sleeping until isRunning() turns false.
            if (!canvas.isGameOver()) timeLeft -= 50;    
        }
        halt();
        canvas.update();
    }
    
    public final void start() {
        running = true;
        setFrame(4);
        timeLeft = 1000;
        // With no lives left the game is over; otherwise this hit costs one life.
        if (getLives() == 0) canvas.gameOver();
        else loseLife();
        thread = new Thread(this);
        thread.start();
    }
    
    public final void toggleFrame() {
        // Frames 1 and 3 go to 2; any other frame goes to 1.
        setFrame((getFrame() == 1 | getFrame() == 3) ? 2 : 1);
    }
    
    public final void update() {
        if (getVelocityX() != 0) setX(getX() + getVelocityX());
        if (getVelocityY() != 0) setY(getY() + getVelocityY());
        // Starting from tick 1, the frame advances on calls 3, 6, 9 and so on, and only while
        // either velocity is non-zero.
        if (tick % 3 == 0) {
            if ((getVelocityY() != 0) || (getVelocityX() != 0)) advance();
        }
        tick++;
    }
    
    public final void halt() {
        running = false;
        setVelocityX(0);
        setVelocityY(0);
    }

    public final void stopMoving() {
        setVelocityY(0);
        setVelocityX(0);
    }
    

    public final void useStarFrames() {
        invulnerable = true;
        loadFrame(1, "/ranaStar1.png");
        loadFrame(2, "/ranaStar3.png");
        loadFrame(3, "/ranaStar2.png");
    }

    public final void useReneFrames() {
        invulnerable = false;
        loadFrame(1, "/rene1.png");
        loadFrame(2, "/rene2.png");
        loadFrame(3, "/rene3.png");
    }    
   
    public final boolean isInvulnerable() {
        return invulnerable;
    }

    private void loseLife() {
        setLives(getLives() - 1);
    }
    
    public final void gainLife() {
        setLives(getLives() + 1);
    }

    public final void setLives(int n) {
        lives = n;
    }

    public final void setVelocityX(int value) {
        velocityX = value;
    }
    
    public final void setVelocityY(int value) {
        velocityY = value;
    }

    public final int getVelocityX() {
        return velocityX;
    }

    public final int getVelocityY() {
        return velocityY;
    }

    public final int getLives() {
        return lives;
    }

    public final boolean isRunning() {
        return running;
    }
}
