/*
 * Launches the real MIDlet in MicroEmulator's headless mode, then drives it through the same
 * `commandAction`, `keyPressed` and `keyReleased` entry points the phone uses. Reflection reads
 * and overwrites private fields of the MIDlet, its game canvas and the sprites, and can call
 * private game methods directly. The game moves on its own threads, so most checks poll with
 * `waitFor` instead of asserting at once. `texts` paints the canvas into a recording `Graphics` to
 * see what the player would read. The first group of tests checks whole user-visible jobs, and the
 * second checks the lower-level rules those jobs depend on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, as the phone does, and drives it with
 * its commands and keys.
 */
public class CruzarCalleTest {
    /**
     * Set afresh by `launch` for every test; `game` and `frog` are the objects held in the
     * MIDlet's and canvas's own private fields, so changes made through them reach the running
     * game.
     */
    private CruzarCalle midlet;
    private FrogGame game;
    private FrogSprite frog;

    @Before
    public void launch() throws Exception {
        // The system class loader option loads the MIDlet classes through the test's own loader,
        // so the casts to `CruzarCalle`, `FrogGame` and the sprite types match.
        Headless.main(new String[] {"--usesystemclassloader", "CruzarCalle"});
        midlet = (CruzarCalle) MIDletBridge.getCurrentMIDlet();
        game = (FrogGame) get(midlet, "gameCanvas");
        frog = (FrogSprite) get(game, "frog");
        // The menu appears asynchronously after start-up, so every test begins only once it is
        // actually shown.
        waitFor(() -> current() instanceof MenuCanvas);
    }

    // ---- the jobs ----

    @Test
    public void launchShowsTitleWithCommandsAndAnimates() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commands(current())) labels.add(((Command) c).getLabel());
        assertTrue(labels.containsAll(Arrays.asList("new Game", "About...", "Instruccions", "Exit")));
        Sprite sprite = (Sprite) get(current(), "sprite");
        // A frame number above 1 shows the title sprite has been stepped on by the menu's
        // animation, not just drawn once.
        waitFor(() -> sprite.getFrame() > 1);
    }

    @Test
    public void newGameStartsFullScreenAtLevelOneWithThreeLivesAndMovingCars() throws Exception {
        newGame();
        assertSame(game, current());
        // `fullScreenMode` is declared in a superclass of the canvas; `field` walks up the class
        // chain to find it.
        assertEquals(Boolean.TRUE, get(game, "fullScreenMode"));
        List<String> texts = texts();
        // The drawn strings go into the failure message so a mismatch shows what was actually on
        // screen.
        assertTrue(texts.toString(), texts.contains("nivel: 1 ") && texts.contains("=3"));
        // Cars are added over time, so the test waits until five are active rather than counting
        // right after the switch.
        waitFor(() -> activeCount() == 5);
        CarSprite car = car(0);
        int x = car.getX();
        waitFor(() -> car.getX() != x);
    }

    @Test
    public void keysMoveTheFrogWithinTheSideBorders() throws Exception {
        newGame();
        // Each row holds a key code, then the expected sign of the x change and of the y change;
        // for example `KEY_NUM1` must move the frog left and up, giving -1 and -1.
        int[][] moves = {{game.getKeyCode(Canvas.UP), 0, -1}, {game.getKeyCode(Canvas.LEFT), -1, 0},
                {game.getKeyCode(Canvas.RIGHT), 1, 0}, {game.getKeyCode(Canvas.DOWN), 0, 1},
                {Canvas.KEY_NUM1, -1, -1}, {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}};
        for (int[] move : moves) {
            // Every move starts from y 125, whatever the earlier moves did to the frog.
            frog.setY(125);
            int x = frog.getX(), y = frog.getY();
            game.keyPressed(move[0]);
            // Only the signs are compared, so the check holds whatever the step size or the number
            // of ticks before the poll sees the change.
            waitFor(() -> Integer.signum(frog.getX() - x) == move[1] && Integer.signum(frog.getY() - y) == move[2]);
            game.keyReleased(move[0]);
            // Releasing the key must stop the frog on both axes.
            assertEquals(0, frog.getVelocityX());
            assertEquals(0, frog.getVelocityY());
        }
        int[] borders = {(Integer) get(game, "leftX"), (Integer) get(game, "rightX")};
        for (int side = 0; side < 2; side++) {
            // The frog starts two pixels inside the border. With `leftX` at 10 it starts at 12 and
            // must end at 11 after the key is held for 200 ms, so it stops one pixel short of the
            // border.
            int key = game.getKeyCode(side == 0 ? Canvas.LEFT : Canvas.RIGHT), inside = borders[side] + (side == 0 ? 2 : -2);
            frog.setX(inside);
            game.keyPressed(key);
            Thread.sleep(200);
            game.keyReleased(key);
            assertEquals(inside + (side == 0 ? -1 : 1), frog.getX());
        }
    }

    @Test
    public void pauseKeysStopAndResumeTheGame() throws Exception {
        newGame();
        waitFor(() -> activeCount() > 0);
        CarSprite car = car(0);
        // Any of these keys toggles pause: keys at even indexes (0 and *) pause, and keys at odd
        // indexes (5 and #) resume.
        int[] keys = {Canvas.KEY_NUM0, Canvas.KEY_NUM5, Canvas.KEY_STAR, Canvas.KEY_POUND};
        for (int i = 0; i < keys.length; i++) {
            game.keyPressed(keys[i]);
            assertEquals(i % 2 == 0, game.isPaused());
            if (game.isPaused()) {
                // Gives a tick already under way time to finish before positions are recorded.
                Thread.sleep(150);
                int carX = car.getX(), frogY = frog.getY();
                // While paused, holding UP for 300 ms must move neither the car nor the frog.
                game.keyPressed(game.getKeyCode(Canvas.UP));
                Thread.sleep(300);
                game.keyReleased(game.getKeyCode(Canvas.UP));
                assertEquals(carX, car.getX());
                assertEquals(frogY, frog.getY());
                assertTrue(texts().contains("P A U SE D"));
            } else {
                int carX = car.getX();
                waitFor(() -> car.getX() != carX);
                assertFalse(texts().contains("P A U SE D"));
            }
        }
    }

    @Test
    public void carHitCostsALifeAndTheLastHitEndsTheGame() throws Exception {
        newGame();
        waitFor(() -> activeCount() > 0);
        hitByCar();
        // The first hit drops lives from 3 to 2 and shows frame 4. The frog then finishes and is
        // put back at y 130 while the game goes on.
        waitFor(() -> frog.getLives() == 2);
        assertEquals(4, frog.getFrame());
        waitFor(() -> !frog.isRunning() && frog.getY() == 130);
        assertFalse(game.isGameOver());

        // With lives at 0, the next hit is the last one; the count must stay at 0, and at level 1
        // the summary reads 1 x 100 = 100.
        frog.setLives(0);
        hitByCar();
        waitFor(game::isGameOver);
        // Gives the game-over state time to settle before the screen is painted for checking.
        Thread.sleep(100);
        assertEquals(0, frog.getLives());
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("G A M E - O V E R") && texts.contains("=0")
                && texts.contains("NIVEL: 1 x 100pts = 100"));
    }

    @Test
    public void frogDiesShortlyBeforeTheTimerRunsOut() throws Exception {
        newGame();
        set(game, "timerMs", 2000);
        waitFor(() -> frog.isRunning());
        int timer = (Integer) get(game, "timerMs");
        assertTrue("timer " + timer, timer > 0 && timer <= 1400);
        assertEquals(2, frog.getLives());
        waitFor(() -> !frog.isRunning() && (Integer) get(game, "timerMs") > 30000);
    }

    @Test
    public void reachingTheTopClearsTheLevel() throws Exception {
        newGame();
        for (int level = 2; level <= 3; level++) {
            // Each cleared level adds roughly 30 seconds to `secondsLeft`. It is 29 to 31 after
            // reaching level 2 and 58 to 62 after level 3, and `targetActive` is 6 both times.
            reachTop(level);
            int seconds = (Integer) get(game, "secondsLeft");
            assertTrue("seconds " + seconds, seconds >= 29 * (level - 1) && seconds <= 31 * (level - 1));
            assertEquals(130, frog.getY());
            assertTrue(frog.isVisible());
            assertTrue((Integer) get(game, "timerMs") > 30000);
            assertEquals(6, get(game, "targetActive"));
        }
    }

    @Test
    public void pickupsCountFliesAddLivesAndMakeTheFrogImmune() throws Exception {
        newGame();
        TimedSprite fly = (TimedSprite) get(game, "fly");
        pickUp(fly);
        // One fly picked up gives a `flyCount` of 1.
        assertEquals(1, get(game, "flyCount"));

        set(game, "level", 4);
        reachTop(5);
        TimedSprite ranita = (TimedSprite) get(game, "ranita");
        assertTrue(ranita.isVisible());
        pickUp(ranita);
        assertEquals(4, frog.getLives());

        pickUp((TimedSprite) get(game, "ranaStar"));
        assertTrue(frog.isInvulnerable());
        waitFor(() -> activeCount() > 0);
        CarSprite car = car(0);
        // The frog is put on a moving car ten times over about 300 ms; while invulnerable it must
        // never start running. Clearing the next level ends the invulnerability.
        for (int i = 0; i < 10; i++) {
            frog.setX(car.getX());
            frog.setY(car.getY());
            Thread.sleep(30);
        }
        assertFalse(frog.isRunning());
        reachTop(6);
        assertFalse(frog.isInvulnerable());
    }

    @Test
    public void quitEndsTheGameAndTheTitleAnimatesAgain() throws Exception {
        newGame();
        waitFor(() -> activeCount() > 0);
        // The game is paused before Quit. The final `newGame` checks that this pause is not
        // carried into the next game.
        game.keyPressed(Canvas.KEY_NUM0);
        run("Quit");
        assertTrue(game.isGameOver());
        // Quit must empty the active cars and return to a menu whose sprite is animating again.
        assertEquals(0, activeCount());
        waitFor(() -> current() instanceof MenuCanvas);
        Sprite sprite = (Sprite) get(current(), "sprite");
        int frame = sprite.getFrame();
        waitFor(() -> sprite.getFrame() != frame);
        newGame();
        assertFalse(game.isPaused());
    }

    @Test
    public void instructionsAndAboutShowTheirAlerts() throws Exception {
        Displayable menu = current();
        run("Instruccions");
        waitFor(() -> current() instanceof Alert);
        assertEquals("¿Como se juega?", current().getTitle());
        // The Instructions alert is now current, so About is sent to the saved menu, which is the
        // displayable that owns that command.
        midlet.commandAction(command(menu, "About..."), menu);
        waitFor(() -> "about".equals(current().getTitle()));
        Alert about = (Alert) current();
        assertEquals(Alert.FOREVER, about.getTimeout());
        // The About alert waits for dismissal, and its image is 12 pixels wide.
        assertEquals(12, about.getImage().getWidth());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        run("Exit");
        // The MIDlet's context disappearing from `MIDletBridge` shows that Exit destroyed it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void platformPauseKeepsTheGamePausedUntilStartApp() throws Exception {
        newGame();
        // The menu is made current between `pauseApp` and `startApp`. `startApp` must bring the
        // game back but leave it paused, with the pause text drawn.
        midlet.pauseApp();
        assertTrue(game.isPaused());
        Display.getDisplay(midlet).setCurrent((Displayable) get(midlet, "menuCanvas"));
        midlet.startApp();
        waitFor(() -> current() == game);
        assertTrue(game.isPaused());
        assertTrue(texts().contains("P A U SE D"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void overlappingCarsPushTheLowerStepCounterAheadAndSlowTheOther() throws Exception {
        CarSprite[] pool = (CarSprite[]) get(game, "vehicles");
        CarSprite a = pool[0], b = pool[1];
        // {a's steps, b's steps, a's duration, b's duration, 1 when a is pushed ahead}
        int[][] cases = {{10, 20, 10, 10, 1}, {20, 10, 10, 10, 0}, {10, 10, 8, 12, 0}, {10, 10, 9, 9, 1}};
        for (int[] c : cases) {
            for (CarSprite car : new CarSprite[] {a, b}) {
                car.setDirection(1);
                car.setX(50);
                car.setY(13);
            }
            set(a, "stepCounter", c[0]);
            set(b, "stepCounter", c[1]);
            a.setDuration(c[2]);
            b.setDuration(c[3]);
            set(game, "activeVehicles", new CarSprite[] {a, b});
            set(game, "activeCount", 2);
            call(game, "handleCollisions", a, 0);
            CarSprite stronger = c[4] == 1 ? a : b, weaker = c[4] == 1 ? b : a;
            assertEquals(52, stronger.getX());
            assertEquals(47, weaker.getX());
            assertEquals((stronger == a ? c[2] : c[3]) - 1, stronger.getDuration());
            assertEquals((weaker == a ? c[2] : c[3]) + 5, weaker.getDuration());
        }
        // At y 24, 11 pixels below b, a no longer overlaps it; this matches the 11-pixel row
        // spacing used in the next test.
        a.setY(24);
        assertFalse(a.collidesWith(b));
        set(game, "activeCount", 0);
    }

    @Test
    public void carLeavingTheScreenGoesBackToThePool() throws Exception {
        // Two cars are spawned without starting a game.
        call(game, "spawnVehicle");
        call(game, "spawnVehicle");
        int pool = (Integer) get(game, "poolCount");
        CarSprite car = car(0), other = car(1);
        // The first car is placed 16 pixels beyond the edge it is heading for.
        car.setX((car.getDirection() == 1) ? (Integer) get(game, "rightX") + 16 : (Integer) get(game, "leftX") - 16);
        // `updateVehicles` must remove that car and shift the other car down to slot 0. It must
        // also put the removed car back into the pool at the old `poolCount` index, hidden.
        call(game, "updateVehicles");
        assertEquals(1, activeCount());
        assertSame(other, car(0));
        assertEquals(pool + 1, get(game, "poolCount"));
        assertSame(car, ((CarSprite[]) get(game, "vehicles"))[pool]);
        assertFalse(car.isVisible());

        // Every row holds a car that either goes the other way or overlaps a new one: the new car
        // goes back to the pool.
        CarSprite[] vehicles = (CarSprite[]) get(game, "vehicles"), active = new CarSprite[16];
        // Ten cars taken from the pool fill rows at y 13, 24, … 112. Each heads right from 20
        // pixels left of `leftX`, and `targetActive` of 11 asks for one more car.
        for (int row = 0; row < 10; row++) {
            active[row] = vehicles[--pool];
            active[row].setDirection(1);
            active[row].setX((Integer) get(game, "leftX") - 20);
            active[row].setY(13 + row * 11);
        }
        set(game, "activeVehicles", active);
        set(game, "activeCount", 10);
        set(game, "poolCount", pool);
        set(game, "targetActive", 11);
        // The spawn runs on its own daemon thread with a 2-second join, so a spawn that never
        // returns fails the test instead of hanging it or the JVM.
        Thread spawn = new Thread(() -> { try { call(game, "spawnVehicle"); } catch (Exception e) { } });
        spawn.setDaemon(true);
        spawn.start();
        spawn.join(2000);
        assertFalse(spawn.isAlive());
        // No row can take a new car, so both counts must be unchanged.
        assertEquals(10, activeCount());
        assertEquals(pool, get(game, "poolCount"));
    }

    @Test
    public void animatedSpriteAdvancesInACycleAndBouncesBack() {
        AnimatedSprite sprite = new AnimatedSprite(3, 3);
        StringBuilder order = new StringBuilder();
        // Four calls to `advance` give 2, 3, 1, 2, so the cycle wraps from 3 back to 1. From frame
        // 1, `bounce` gives 2, 3, 2, 1, 2, 3, reversing at each end.
        for (int i = 0; i < 4; i++) { sprite.advance(); order.append(sprite.getFrame()); }
        sprite.setFrame(1);
        for (int i = 0; i < 6; i++) { sprite.bounce(); order.append(sprite.getFrame()); }
        assertEquals("2312" + "232123", order.toString());
    }

    @Test
    public void gameOverScoreSumsLevelsFliesAndSeconds() throws Exception {
        set(game, "level", 3);
        set(game, "flyCount", 2);
        set(game, "secondsLeft", 40);
        // Level 3, two flies and 40 seconds must total 660 points.
        game.gameOver();
        assertTrue(texts().contains("PUNTAJE TOTAL: 660 PTS  "));
    }

    // ---- helpers ----

    private void newGame() throws Exception {
        run("new Game");
        // The command only asks for a screen change, so the helper waits until the game canvas is
        // current.
        waitFor(() -> current() == game);
    }

    private void reachTop(int level) throws Exception {
        // y 4 puts the frog at the top edge. The game must advance to the given level and put the
        // frog back at y 130.
        frog.setY(4);
        waitFor(() -> (Integer) get(game, "level") == level && frog.getY() == 130);
    }

    private void hitByCar() throws Exception {
        CarSprite car = car(0);
        // The car keeps moving, so the frog is put back on it each poll until the hit starts the
        // frog running.
        waitFor(() -> {
            frog.setX(car.getX());
            frog.setY(car.getY());
            return frog.isRunning(); });
    }

    private void pickUp(TimedSprite bonus) throws Exception {
        // A hidden bonus is started first so there is something to take. Its disappearing after it
        // is moved onto the frog is taken as the pickup, and callers check the effect afterward.
        if (!bonus.isVisible()) bonus.startCountdown(5);
        bonus.setX(frog.getX());
        bonus.setY(frog.getY());
        waitFor(() -> !bonus.isVisible());
    }

    private int activeCount() throws Exception {
        return (Integer) get(game, "activeCount");
    }

    private CarSprite car(int i) throws Exception {
        return ((CarSprite[]) get(game, "activeVehicles"))[i];
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private void run(String label) throws Exception {
        Displayable d = current();
        midlet.commandAction(command(d, label), d);
    }

    private static Command command(Displayable d, String label) throws Exception {
        for (Object c : commands(d)) if (((Command) c).getLabel().equals(label)) return (Command) c;
        throw new AssertionError("no command " + label);
    }

    /**
     * `getCommands` is called by reflection with access checks off, so it is reached whatever its
     * visibility.
     */
    private static Vector<?> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** The strings the game canvas draws when painted now. */
    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        game.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
        });
        return texts;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 5 seconds. An exception thrown by the condition ends the
        // wait at once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    private static Field field(Object o, String name) throws Exception {
        // Searches from the object's class upward. A name missing from every class rethrows the
        // `NoSuchFieldException` from the topmost class.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Boxed values such as `Integer` are unwrapped by `Field.set` when the field is a
        // primitive `int`.
        field(o, name).set(o, value);
    }

    private static void call(Object o, String name, Object... args) throws Exception {
        // Only methods declared on the object's own class are searched, and the first one with
        // that name is invoked, so overloads are not told apart by their arguments. A name with no
        // match returns without invoking anything.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(o, args);
                return;
            }
        }
    }
}
