/*
 * Runs a frogger-style road-crossing game on a MIDP canvas: the constructor loads sprites and
 * sizes the play area, and startGame launches a thread whose run loop spawns cars, moves the frog,
 * checks pickups and repaints every frameDelay ms. Cars move between two arrays, a pool (vehicles,
 * poolCount) and an active list (activeVehicles, activeCount), so together they always hold
 * maxActive cars. Key handlers only set the frog's velocity or toggle pause, and the loop applies
 * that velocity. When the frog has stood still near the top for countdownReset ms, update()
 * advances the level, adds bonuses and restarts the timer.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrogGame extends Canvas implements Runnable {

	// <editor-fold defaultstate="collapsed" desc="Fields">

	private CarSprite[] vehicles;
	/**
	 * Number of usable cars at the front of vehicles; it starts at maxActive, so entries beyond
	 * that index are never drawn.
	 */
	private int poolCount = 0;
	/**
	 * Cars now on the road, packed into indexes 0 to activeCount-1; removal swaps the last one
	 * into the gap.
	 */
	private CarSprite[] activeVehicles;
	// </editor-fold>
	private Image imageStreet;
	private Image imageWater;
	private Image imageFrogIcon;
	private Image imageFlyIcon;
	private FrogSprite frog;
	private TimedSprite ranita;
	private TimedSprite fly;
	private TimedSprite ranaStar;
	private TimedSprite ranaMujer;
	private volatile boolean running;
	// the game loop thread; an older loop still sleeping ends when it wakes
	private volatile Thread loop;
	private boolean paused = false;
	private boolean gameOver = false;
	private int activeCount;
	/**
	 * How many cars spawnVehicle keeps on the road; it starts at 5 and grows by one on each even
	 * level, up to maxActive.
	 */
	private int targetActive;
	private int timerReset = 31000;
	/**
	 * Milliseconds left for this crossing; the loop subtracts frameDelay each frame and paint
	 * shows timerMs / 1000.
	 */
	private int timerMs;
	private int waterTop = 120;
	/**
	 * Also used as the number of lanes: spawnVehicle picks a lane in [0, rowHeight) and
	 * placeVehicle spaces lanes 11 pixels apart.
	 */
	private int rowHeight = 10;
	private int bottomY = 130;
	/**
	 * Milliseconds the frog must stay at the top before update() advances the level.
	 */
	private int countdown;
	private int maxActive = 15;
	private int leftX;
	private int rightX;
	private int playHeight;
	private int playWidth;
	private int countdownReset = 750;
	private int level = 1;
	private int initialLives = 3;
	private int flyCount = 0;
	private int frameDelay = 35;
	private int levelPoints = 100;
	private int flyPoints = 160;
	private int secondsLeft;
	// One generator for all draws, so draws in the same millisecond differ.
	private static final Random random = new Random();

	public FrogGame() {
		// <editor-fold defaultstate="collapsed" desc="Jugador">
		frog = new FrogSprite(4, 3, initialLives, this);

		frog.loadFrame(1, "/rene1.png");
		frog.loadFrame(2, "/rene2.png");
		frog.loadFrame(3, "/rene3.png");
		frog.loadFrame(4, "/reneMuerta.png");

		ranaMujer = new TimedSprite(2, 2);
		ranaMujer.loadFrame(1, "/ranaMujer1.png");
		ranaMujer.loadFrame(2, "/ranaMujer2.png");
		resetBonus();
		ranaMujer.startCountdown(9999);

		ranita = new TimedSprite(2, 2);
		ranita.loadFrame(1, "/ranita1.png");
		ranita.loadFrame(2, "/ranita2.png");

		fly = new TimedSprite(2, 2);
		fly.loadFrame(1, "/mosca1.png");
		fly.loadFrame(2, "/mosca3.png");

		ranaStar = new TimedSprite(6, 6);
		for (int i = 1; i <= 6; i++) {
			ranaStar.loadFrame(i, "/ranaStar" + i + ".png");
		}
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Cargando Imagenes">
		try {
			imageFrogIcon = Image.createImage("/ranita1.png");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			imageFlyIcon = Image.createImage("/mosca1.png");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			imageStreet = Image.createImage("/fondoCalles.png");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			imageWater = Image.createImage("/fondoAgua.png");
		} catch (IOException e) {
			System.err.println("Can`t load the image /fondoAgua.png: " + e.toString());
		}// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Dif Pantalla">
		if (getHeight() < 127) {
			// On short screens the 11-pixel lanes are refitted; for a 100-pixel screen rowHeight =
			// 82 / 11 = 7, waterTop = 85, bottomY = 90 and maxActive = 8 * 3 / 2 = 12.
			rowHeight = (getHeight() - 8 - 10) / 11;
			waterTop = 8 + rowHeight * 11;
			bottomY = waterTop + 5;
			maxActive = (rowHeight + 1) * 3 / 2;
		}
		playWidth = imageStreet.getWidth() > getWidth() ? getWidth() : imageStreet.getWidth();

		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Vehiculos">
		int i;
		// Entries i and i + 8 share vehicle i+1's four images but get different second constructor
		// arguments; all start hidden.
		activeVehicles = new CarSprite[16];
		vehicles = new CarSprite[16];
		for (i = 0; i <= 7; i++) {
			vehicles[i] = new CarSprite(4, i, playWidth);
			vehicles[i].loadFrame(1, "/vehiculos/vehicle" + (i + 1) + "f1.png");
			vehicles[i].loadFrame(2, "/vehiculos/vehicle" + (i + 1) + "f2.png");
			vehicles[i].loadFrame(3, "/vehiculos/vehicle" + (i + 1) + "f3.png");
			vehicles[i].loadFrame(4, "/vehiculos/vehicle" + (i + 1) + "f4.png");

			vehicles[i + 8] = new CarSprite(4, i + 1, playWidth);
			vehicles[i + 8].loadFrame(1, "/vehiculos/vehicle" + (i + 1) + "f1.png");
			vehicles[i + 8].loadFrame(2, "/vehiculos/vehicle" + (i + 1) + "f2.png");
			vehicles[i + 8].loadFrame(3, "/vehiculos/vehicle" + (i + 1) + "f3.png");
			vehicles[i + 8].loadFrame(4, "/vehiculos/vehicle" + (i + 1) + "f4.png");
			vehicles[i].hide();
			vehicles[i + 8].hide();
		}
		// From here on poolCount + activeCount stays equal to maxActive, since every move out of
		// one array is matched by a move into the other.
		poolCount = maxActive;
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Bords">
		rightX = getWidth() / 2 + imageStreet.getWidth() / 2;
		// leftX and rightX bound the street image centred on the canvas, clipped to the screen;
		// they limit frog moves, car spawn points and the white side masks.
		if (rightX > getWidth()) {
			rightX = getWidth();
		}
		leftX = getWidth() / 2 - imageStreet.getWidth() / 2;
		if (leftX < 0) {
			leftX = 0;
		}
		playHeight = getHeight();
		if (playHeight > imageStreet.getHeight() + imageWater.getHeight()) {
			playHeight = imageStreet.getHeight() + imageWater.getHeight();
		}
		// </editor-fold>

		resetGame();
	}

	public final void resetGame() {
		// <editor-fold defaultstate="collapsed" desc="Reset">
		frog.halt();
		level = 1;
		flyCount = 0;
		secondsLeft = 0;
		frog.setLives(initialLives);
		targetActive = 5;
		countdown = countdownReset;
		// The frog starts at the bottom with a full timer, so the new game's first update() does
		// not count a cleared level and its loop does not find the timer run out.
		resetFrog();
		resetTimer();
		// </editor-fold>
	}

	/**
	 * Called at game start and after a level clear. The level bonus runs only if the frog is still
	 * at the top, so on the first call it only shows the frog and resets its position and timer.
	 */
	public final void update() {
		if (isLevelCleared()) {
			updateTimeLeft();
			nextLevel();
			spawnBonus();
			// The level was just incremented, so going from level 1 to 2 raises targetActive from
			// 5 to 6 and going from 2 to 3 leaves it at 6.
			if (targetActive < maxActive) {
				if ((level % 2) == 0) {
					targetActive++;
				}
			}
			if (frog.isInvulnerable()) {
				frog.useReneFrames();
			}
		}
		running = true;
		frog.show();
		resetFrog();
		resetTimer();

	}

	/**
	 * Adds at most one car per frame. poolCount is at least 1 here while targetActive does not
	 * exceed maxActive, because the pool holds maxActive - activeCount cars.
	 */
	private void spawnVehicle() {
		if (activeCount < targetActive) {
			// select from pool and activate
			int index = randomRange(0, poolCount);
			activeVehicles[activeCount] = vehicles[index];
			activeCount++;
			vehicles[index] = vehicles[poolCount - 1];
			poolCount--;
			CarSprite car = activeVehicles[activeCount - 1];
			// With targetActive 5 the inner draw gives 5 to 20 and the outer draw gives 3 up to
			// one below that, so the duration falls between 3 and 19. More cars narrow the upper
			// bound.
			int dur = randomRange(3, randomRange(5, 25 - targetActive + 1));
			// randomRange(0, 2) yields 0 or 1.
			car.setDirection(randomRange(0, 2));
			boolean conflict = true;
			int t = 0;
			int row = randomRange(0, rowHeight);
			int tries = 0;
			// Tries each row once, from a random one, until the car's row holds no car going the
			// other way and none it already overlaps; with every row blocked the car goes back to
			// the pool.
			while (conflict) {
				if (tries == rowHeight) {
					activeCount--;
					vehicles[poolCount] = car;
					poolCount++;
					return;
				}
				placeVehicle(car, (row + tries++) % rowHeight);
				conflict = false;
				t = 0;
				// Stops at activeCount - 1 so the new car, which sits in the last active slot, is
				// not compared with itself.
				while ((t < activeCount - 1) && !conflict) {
					if ((activeVehicles[t].getY() == car.getY())
							&& ((car.getDirection() != activeVehicles[t].getDirection())
							|| (car.collidesWith(activeVehicles[t]))))
						conflict = true;
					t++;
				}
			}
			car.setDuration(dur);
			car.restart();
		}
	}

	/**
	 * When an off-screen car is removed, the car swapped into slot i is not visited until the next
	 * frame.
	 */
	private void updateVehicles() {
		for (int i = 0; i < activeCount; i++) {
			CarSprite car = activeVehicles[i];
			// Hits count only while the frog is neither invulnerable nor already running;
			// frog.start() is the same call the loop makes when the timer runs low.
			if (!((frog.isInvulnerable()) || (frog.isRunning()))) {
				if (car.collidesWith(frog)) {
					frog.start();
				}
			}
			handleCollisions(car, i);
			if (car.isOffScreen(leftX, rightX)) {
				car.stopAndHide();
				vehicles[poolCount] = car;
				poolCount++;
				activeVehicles[i] = activeVehicles[activeCount - 1];
				activeCount--;
			}
		}
	}

	/**
	 * Resolves only the first other car that overlaps this one. The car with the lower step
	 * counter wins; on equal counters the longer duration wins, and the passed car wins when
	 * durations are also equal.
	 */
	private void handleCollisions(CarSprite car, int index) {
		CarSprite stronger, weaker;
		boolean resolved = false;
		for (int i = 0; !resolved & i < activeCount; i++) {
			CarSprite other = activeVehicles[i];
			if ((i != index) && car.collidesWith(other)) {
				if (car.getStepCounter() >= other.getStepCounter()) {
					if (car.getStepCounter() > other.getStepCounter()) {
						stronger = other;
						weaker = car;
					} else if (car.getDuration() < other.getDuration()) {
						stronger = other;
						weaker = car;
					} else {
						stronger = car;
						weaker = other;
					}
				} else {
					stronger = car;
					weaker = other;
				}
				// The winner moves ahead 2 and loses 1 duration, never going below 3, the spawn
				// minimum. The loser gains 5 duration and backs off 3.
				stronger.pushForward(2);
				weaker.setDuration(weaker.getDuration() + 5);
				if (stronger.getDuration() > 3) {
					stronger.setDuration(stronger.getDuration() - 1);
				}
				weaker.retreat(3);
				resolved = true;
			}
		}
	}

	/**
	 * Both operands are always evaluated; the level counts as cleared only while the frog is idle
	 * with y below 5.
	 */
	private boolean isLevelCleared() {
		return (!frog.isRunning()) & (frog.getY() < 5);
	}

	public final void run() {
		// Checking loop against the current thread ends an older loop when pause and resume happen
		// within one sleep, so only one thread drives the game.
		while (running && loop == Thread.currentThread()) {
			spawnVehicle();
			if (!frog.isRunning()) {
				// At 35 ms per frame a 31000 ms timer reaches 1400 after 846 frames.
				if (timerMs <= 1400) {
					frog.start();
				}
				moveFrogInBounds();
				checkPickups();
				if (isLevelCleared()) {
					frog.hide();
					frog.stopMoving();
					// With countdownReset 750 and frameDelay 35, update() runs on the 22nd frame
					// at the top, since 21 * 35 = 735 is still above 0.
					countdown -= frameDelay;
					if (countdown <= 0) {
						update();
						countdown = countdownReset;
					}
				}
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
				System.err.println("no se puede descansar timegameloop tiempo" + ex.toString());
			}
			updateVehicles();
			// Ticks even during the level-clear countdown; update() refills the timer afterwards.
			timerMs -= frameDelay;
			repaint();
		}
	}

	/**
	 * Input is ignored while the frog is running or hidden. Keys 1, 3, 7 and 9 set diagonal
	 * velocities, and the loop applies velocity only through moveFrogInBounds.
	 */
	public final void keyPressed(int keyCode) {
		if (!frog.isRunning() && frog.isVisible()) {
			switch (keyCode) {
				case Canvas.KEY_NUM9:
					frog.setVelocityY(1);
					frog.setVelocityX(1);
					return;
				case Canvas.KEY_NUM7:
					frog.setVelocityY(1);
					frog.setVelocityX(-1);
					return;
				case Canvas.KEY_NUM1:
					frog.setVelocityX(-1);
					frog.setVelocityY(-1);
					return;
				case Canvas.KEY_NUM3:
					frog.setVelocityX(1);
					frog.setVelocityY(-1);
					return;
			}

			switch (getGameAction(keyCode)) {
				// Any key that is not a direction, including fire and unmapped keys, toggles
				// pause.
				default:
					if (isPaused()) {
						resume();
					} else {
						pause();
					}
					break;
				case Canvas.DOWN:
					frog.setVelocityY(1);
					frog.toggleFrame();
					break;
				case Canvas.UP:
					frog.setVelocityY(-1);
					frog.toggleFrame();
					break;
				case Canvas.LEFT:
					frog.setVelocityX(-1);
					frog.toggleFrame();
					break;
				case Canvas.RIGHT:
					frog.setVelocityX(1);
					frog.toggleFrame();
					break;
			}
		}
	}

	/**
	 * Runs regardless of frog state, so a key released during a death or level clear still zeroes
	 * its axis.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM9:
				frog.setVelocityY(0);
				frog.setVelocityX(0);
				return;
			case Canvas.KEY_NUM7:
				frog.setVelocityY(0);
				frog.setVelocityX(0);
				return;
			case Canvas.KEY_NUM1:
				frog.setVelocityX(0);
				frog.setVelocityY(0);
				return;
			case Canvas.KEY_NUM3:
				frog.setVelocityX(0);
				frog.setVelocityY(0);
				return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.DOWN:
				frog.setVelocityY(0);
				break;
			case Canvas.UP:
				frog.setVelocityY(0);
				break;
			case Canvas.LEFT:
				frog.setVelocityX(0);
				break;
			case Canvas.RIGHT:
				frog.setVelocityX(0);
				break;
		}
	}

	/**
	 * Runs after nextLevel, so level is already the new one. A roll in 0 to 11 shows the star when
	 * it is 7 (1 in 12) and the fly when it is 4 or 5 (1 in 6). The extra life appears on every
	 * fifth level.
	 */
	private void spawnBonus() {
		int roll = randomRange(0, 12);
		if (level % 5 == 0) {
			ranita.startCountdown(9);
			ranita.setX(randomRange(5 * 2, rightX - 5 * 2));
			// Draws y from 15 up to waterTop + 19, then shifts it up 30, giving -15 to waterTop -
			// 11.
			ranita.setY(randomRange(15, waterTop + 20) - 30);
		}
		if (roll == 7) {
			// A visible bonus keeps its running countdown but is still moved to the new spot.
			if (!ranaStar.isVisible()) {
				ranaStar.startCountdown(8);
			}
			ranaStar.setX(randomRange(4, rightX - 4));
			ranaStar.setY(randomRange(waterTop / 2, waterTop));
		}
		if (roll == 4 || roll == 5) {
			if (!fly.isVisible()) {
				fly.startCountdown(14);
			}
			fly.setX(randomRange(15, rightX - 15));
			fly.setY(randomRange(15, waterTop - 25));
		}
	}

	/**
	 * Each pickup needs both overlap and visibility. The extra life adds a life, the fly adds to
	 * the score count and the star switches the frog to its star frames.
	 */
	private void checkPickups() {
		if (frog.collidesWith(ranita) & ranita.isVisible()) {
			ranita.stopCountdown();
			frog.gainLife();
		}
		if (frog.collidesWith(fly) & fly.isVisible()) {
			fly.stopCountdown();
			flyCount++;
		}
		if (frog.collidesWith(ranaStar) & ranaStar.isVisible()) {
			frog.useStarFrames();
			ranaStar.stopCountdown();
		}
	}

	protected final void paint(Graphics g) {
		// <editor-fold defaultstate="collapsed" desc="Dibujar imagenes">
		g.drawImage(imageStreet, getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
		//  <editor-fold defaultstate="collapsed" desc="dibujar patita + vidas sobre al izquierda calle">
		g.drawImage(imageWater, getWidth() / 2, waterTop, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(imageFrogIcon, leftX + 3, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 0, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("=" + frog.getLives(), leftX + 15, -1, Graphics.TOP | Graphics.LEFT);
		//  </editor-fold>
		//  <editor-fold defaultstate="collapsed" desc="dibujar número de nivel">
		g.setColor(255, 0, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("nivel: " + level + " ", rightX, -1, Graphics.TOP | Graphics.RIGHT);
		//  </editor-fold>
		//  <editor-fold defaultstate="collapsed" desc="dibujar mosca + puntaje sobre al izquierda calle">
		g.drawImage(imageFlyIcon, leftX + 3, waterTop + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 0, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("=" + flyCount, this.leftX + 11, this.waterTop + 12, Graphics.BOTTOM | Graphics.LEFT);
		//  </editor-fold>
		// </editor-fold>
		frog.paint(g);
		// <editor-fold defaultstate="collapsed" desc="Paint bonos">
		ranaMujer.paint(g);
		if (ranaStar.isVisible()) {
			ranaStar.paint(g);
		}
		if (fly.isVisible()) {
			fly.paint(g);
		}
		if (ranita.isVisible()) {
			ranita.paint(g);
		} // </editor-fold>
		for (int i = 0; i < activeCount; i++) {
			if (activeVehicles[i].isVisible()) {
				activeVehicles[i].paint(g);
			}
		}
		// White masks to the right, left and below the street hide cars entering or leaving past
		// leftX and rightX.
		g.setColor(255, 255, 255);
		g.fillRect(this.rightX, 0, getWidth(), getHeight());
		g.fillRect(0, 0, this.leftX, getHeight());
		g.fillRect(this.leftX, imageStreet.getHeight() + imageWater.getHeight(), rightX,
				(imageStreet.getHeight() + imageWater.getHeight()) + 30);
		if (isGameOver()) {//FUERON POR VIDAS : SI GAMEOVER
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
			g.drawString("G A M E - O V E R", getWidth() / 2, 15, Graphics.HCENTER | Graphics.TOP);
			//  <editor-fold defaultstate="collapsed" desc="Score GameOver">
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(190, 100, 0);
			g.drawString("NIVEL: " + level + " x " + levelPoints + "pts = " + (level * levelPoints), leftX + 5, 31, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imageFlyIcon, leftX + 5, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString(" = " + flyCount + " x " + flyPoints + "pts = " + flyCount * flyPoints, leftX + 20, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString("Seg restante: " + secondsLeft + "seg x 1pts = " + secondsLeft, leftX + 5, 53, Graphics.TOP | Graphics.LEFT);
			g.setColor(0, 100, 200);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
			// Total score is level * 100 + flies * 160 + banked seconds; level 4, 3 flies and 25
			// seconds give 400 + 480 + 25 = 905.
			g.drawString("PUNTAJE TOTAL: " + ((level * levelPoints) + (flyCount * flyPoints) + secondsLeft) + " PTS  ", leftX + 5, waterTop, Graphics.BOTTOM | Graphics.LEFT);
			//  </editor-fold>
			return;
		}
		// el juego Continua asi que ds esto dibuja
		{
			//  <editor-fold defaultstate="collapsed" desc="Dibujar tiempo restante sobre tiempo">
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
			g.drawString("" + (timerMs / 1000), rightX - 2, waterTop + 1, Graphics.RIGHT | Graphics.TOP);
			//  </editor-fold>
			if (isPaused()) {
				g.setColor(0, 0, 0);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
				g.drawString("P A U SE D", getWidth() / 2, 15, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * The move is applied only if the next x stays strictly between leftX and rightX and the next
	 * y stays above the screen bottom. The top is unbounded because reaching y below 5 clears the
	 * level.
	 */
	private void moveFrogInBounds() {
		if ((frog.getX() + frog.getVelocityX() > leftX && // elemento izquierdo de la pantalla
				frog.getX() + frog.getVelocityX() < rightX && // elemento derecho de la pantalla
				frog.getY() + frog.getVelocityY() < getHeight()) // elemento inferior de la pantalla
		) {
			frog.update();
		}
	}

	public final void pause() {
		paused = true;
		// Clearing running makes the loop exit after its current frame; resume starts a new
		// thread.
		running = false;
		for (int c = 0; c < activeCount; c++) {
			activeVehicles[c].stop();
		}
		frog.stopMoving();
	}

	private void resume() {
		paused = false;
		running = true;
		for (int i = 0; i < activeCount; i++) {
			activeVehicles[i].launch();
		}
		loop = new Thread(this);
		loop.start();
	}

	/**
	 * Returns every active car to the pool, stopped but not hidden; paint draws only active cars,
	 * so they vanish.
	 */
	private void removeAllVehicles() {
		while (activeCount > 0) {
			activeVehicles[activeCount - 1].stop();
			vehicles[poolCount] = activeVehicles[activeCount - 1];
			activeCount--;
			poolCount++;
		}
	}

	/**
	 * Returns a value in [low, high); randomRange(0, 12) gives 0 to 11. Callers keep high above
	 * low because the modulo needs a nonzero span.
	 */
	private static int randomRange(int low, int high) {
		int value = random.nextInt();
		value = Math.abs(value);
		value %= (high - low);
		value += low;
		return value;
	}

	public final void gameOver() {
		gameOver = true;
		frog.setVelocityY(0);
		frog.setVelocityX(0);
	}

	/**
	 * Unlike gameOver(), also stops the loop and empties the road.
	 */
	public final void finishGame() {
		running = false;
		removeAllVehicles();
		gameOver = true;
		frog.stopMoving();
	}

	public final void startGame() {
		gameOver = false;
		// A game quit while paused must not start the next one paused.
		paused = false;
		running = true;
		loop = new Thread(this);
		loop.start();
		// update() runs after the thread starts and sets running again; because resetGame put the
		// frog at the bottom, it only shows and places the frog.
		update();
	}

	private void nextLevel() {
		level++;
	}

	private void resetFrog() {
		frog.setFrame(3);
		frog.setX(getWidth() / 2 + 12);
		frog.setY(bottomY);
	}

	private void resetBonus() {
		ranaMujer.show();
		ranaMujer.setFrame(1);
		ranaMujer.setX(getWidth() / 2);
		ranaMujer.setY(5);
	}

	/**
	 * A car with direction -1 starts past the right edge with frame 1, otherwise past the left
	 * edge with frame 3. Lane 0 sits at y 13 and lane 9 at y 112.
	 */
	private void placeVehicle(CarSprite car, int row) {
		if (car.getDirection() == -1) {
			car.setX(rightX + 22);
			car.setFrame(1);
		} else {
			car.setX(leftX - 20);
			car.setFrame(3);
		}
		car.setY(13 + row * 11);
	}

	private void resetTimer() {
		timerMs = timerReset;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isGameOver() {
		return gameOver;
	}

	/**
	 * Adds only whole seconds; 12340 ms left banks 12 points toward the game-over total.
	 */
	private void updateTimeLeft() {
		secondsLeft += timerMs / 1000;
	}
}
