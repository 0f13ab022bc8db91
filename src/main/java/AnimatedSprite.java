/**
 * Cycles a sprite's frames between 1 and frameLimit: advance() wraps from frameLimit back to 1,
 * while bounce() walks up and down, turning at either end and otherwise continuing in the
 * direction given by comparing the current frame with previousFrame, which it records on every
 * call.
 */
public class AnimatedSprite extends Sprite {
    private int previousFrame = 1;
    private int frameLimit;

    AnimatedSprite(int frameCount, int lastFrame) {
        super(frameCount);
        frameLimit = lastFrame;
    }
    
    public final void advance() {
        setFrame((getFrame() != frameLimit) ? getFrame() + 1 : 1);
    }
    
    public final void bounce() {
        if((getFrame() == 1) | (getFrame() == frameLimit)) {
            previousFrame = getFrame();
            setFrame((getFrame() == 1) ? getFrame() + 1 : getFrame() - 1);
        } else {
            if(previousFrame < getFrame()) {
                previousFrame = getFrame();
                setFrame(getFrame() + 1);
            } else {
                previousFrame = getFrame();
                setFrame(getFrame() - 1);
            }
        }
    }
}
