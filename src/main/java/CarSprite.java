/**
 * Moves a car horizontally on its own thread: launch() starts a thread whose run() calls move()
 * every delayMs, shifting x by direction and lowering stepCounter, until the car is hidden or
 * stopped. restart() resets stepCounter to pathLength, then shows and launches the car, and
 * setDuration() derives delayMs from a time in seconds. retreat() and pushForward() shift the car
 * outside that loop, and isOffScreen() and collidesWith() test its position.
 */
public final class CarSprite extends Sprite implements Runnable {
    private volatile boolean stopped = true;
    /**
     * Set only by setDirection(); until then it is 0, so move() leaves x unchanged.
     */
    private int direction;
    private int pathLength;
    private int stepCounter;
    private int delayMs;
    private int duration;
    // the movement thread; an older one still sleeping ends when it wakes
    private volatile Thread thread;

    CarSprite(int frameCount, int delayMs, int pathLength) {
        super(frameCount);
        this.pathLength = pathLength;
        this.delayMs = delayMs;
    }
    
    public final void restart() {
        // stepCounter starts at pathLength and drops by one with each move.
        stepCounter = pathLength;
        show();
        launch();
    }
    
    public final void launch() {
        stopped = false;
        thread = new Thread(this);
        thread.start();
    }
    
    public final void stop() {
        stopped = true;
    }
    
    public final void stopAndHide() {
        stop();
        hide(); 
    }
    
    public final void run() {
        // The loop ends when the car is hidden, when stop() is called or when launch() has started
        // a newer thread.
        while (isVisible() & !stopped & thread == Thread.currentThread()) {
            move();
            try{ Thread.sleep(delayMs); }
            catch (InterruptedException e){ e.printStackTrace(); }
        }
    }
    
    public final boolean isOffScreen(int min, int max) {
        // True once the car is more than 15 pixels past the edge it is heading toward; for
        // example, with min 0 and direction -1, x must be below -15.
        return (((getX() < min - 15) && (getDirection() == -1)) | ((getX() > max + 15) && (getDirection() == 1)));
    }

    private void move() {
        setX(getX() + direction);
        // Frames change only when x lands on a multiple of 5, so with a one-pixel step the image
        // alternates every five moves.
        if(getX() % 5 == 0) updateFrame();
        stepCounter--;
    }    
    
    public final void retreat(int distance) {
        setX(getX() - distance * direction);
        stepCounter += distance;        
    }

    public final void pushForward(int distance) {
        setX(getX() + distance * direction);
        stepCounter--;        
    }
   
    public final int getStepCounter() {
        return stepCounter;
    }
    
    private void updateFrame() {
        if(getDirection() < 0) setFrame((getFrame() == 1) ? 2 : 1);
        else setFrame((getFrame() == 3) ? 4 : 3);
    }
    
    public final int getDuration() {
        return duration;
    }    
    
    public final int getDirection() {
        return direction;
    }
    
    public final void setDirection(int d) {
        // Only 0 (left, -1) and 1 (right, +1) are accepted; any other value leaves direction
        // unchanged.
        switch (d) {
            default:
                break;
            case 0:
                direction = -1;
                break;            
            case 1:
                direction = 1;
                break;
        }  
    }

    public final void setDuration(int time) {
        show();
        duration = time;
        // This is the delay per step in ms. For example, time 10 with pathLength 20 gives
        // 10000 / 50 = 200 ms.
        delayMs = time * 1000 / (pathLength + 30);    
    }
        
    public final boolean collidesWith(Sprite s) {
        int tw = this.getWidth();
        int th = this.getHeight();
        int sw = s.getWidth();
        int sh = s.getHeight();
        int tx = this.getX();
        int ty = this.getY();
        int sx = s.getX();
        int sy = s.getY();
        // Boxes are centred on x, y, as paint() draws them; this car's box is one pixel shorter on
        // top and left, and the strict comparisons mean boxes that only touch do not collide.
        int top = (ty - th/2) + 1;
        int bot = (top + th) - 1;
        int left = (tx - tw/2) + 1;
        int right = (left + tw) - 1;
        int top2 = sy - sh/2;
        int bot2 = top2 + sh;
        int left2 = sx - sw/2;
        int right2 = left2 + sw;
        
        return ((left < right2) & (right > left2) & (top < bot2) & (bot > top2));
    }
}
