import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The race screen: runs a GameLoop on itself, hands it the keys and draws the car, the read-outs
 * and the HUD frames for it.
 */
class RacerCanvas extends FullCanvas {

	/**
	 * The characters of the digit strip, in strip order; each has the same width.
	 */
	private static final String DIGITS = "0123456789:. ";

	/**
	 * This is a copy separate from the menu's. Sound and vibration follow what was stored when
	 * this canvas was made.
	 */
	HighScores settings = new HighScores();
	GameLoop loop;

	public RacerCanvas() {
		loop = new GameLoop(this, 50);
		loop.start();
	}

	/**
	 * A key first resumes a game paused by hideNotify; '*' asks the quit question, which onKey
	 * answers.
	 */
	protected void keyPressed(int keyCode) {
		// Holds the loop's lock so a key never lands in the middle of a loop step.
		synchronized (loop) {
			if(loop.isPaused()) {
				// The key that resumes is swallowed and does nothing else.
				loop.resume();
			} else if(keyCode == KEY_STAR && !loop.quitAsked) {
				loop.quitAsked = true;
			} else {
				// A '*' pressed while the question is open reaches onKey, which answers it.
				loop.onKey(keyCode, getGameAction(keyCode));
			}
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (loop) {
			loop.onKeyReleased(keyCode, getGameAction(keyCode));
		}
	}

	/**
	 * The paused loop keeps painting: PAUSE, the level and the points show until a key resumes
	 * it.
	 */
	protected void hideNotify() {
		loop.pause();
	}

	public void paint(Graphics g) {
		// Clears to black before the loop paints over it.
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		loop.paint(g);
	}

	/**
	 * Called by the loop while it holds its own lock, so it must not wait for the paint:
	 * serviceRepaints would block on a key handler that waits for that lock.
	 */
	void refresh() {
		repaint();
	}

	void vibrate() {
		if(settings.vibrateOn)
			Display.getDisplay(MIDlet.instance).vibrate(200);
	}

	/**
	 * The countdown: 3, 2 and 1 beep, go starts the race.
	 */
	void playTone(int imageId) {
		// Manager.playTone takes MIDI note numbers, so go sounds an octave above the beeps (81
		// against 69) and lasts longer.
		tone(imageId == Resources.IMAGE_COUNTDOWN_GO ? 81 : 69, imageId == Resources.IMAGE_COUNTDOWN_GO ? 400 : 150);
	}

	/**
	 * The explosion.
	 */
	void playExplosion() {
		tone(40, 500);
	}

	/**
	 * A power-up taken; each kind has its own note.
	 */
	void playPowerup(int imageId) {
		// The image id raises the note from 72, so each kind sounds different.
		tone(72 + imageId, 100);
	}

	private void tone(int note, int duration) {
		if(settings.soundOn) {
			try {
				// The volume is 80 on the 0 to 100 scale.
				Manager.playTone(note, duration, 80);
			} catch(Exception e) {
				// no sound on this phone
			}
		}
	}

	/**
	 * The car strip holds three frames: turning left, straight, turning right.
	 */
	void drawCar(Graphics g, int x, int y, int frame) {
		Image car = MIDlet.imageBank.getImage(Resources.IMAGE_CAR);
		// Frame 0 turns left, 1 goes straight and 2 turns right. For a 60-pixel strip each frame
		// is 20 wide, and frame 2 draws the strip at x - 40.
		int width = car.getWidth() / 3;
		g.setClip(x, y, width, car.getHeight());
		g.drawImage(car, x - frame * width, y, Graphics.TOP | Graphics.LEFT);
		// Puts the clip back to the whole canvas for the callers that draw next.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Draws each character of s from the digit strip, left to right.
	 */
	void drawDigits(Graphics g, int x, int y, String s) {
		Image digits = MIDlet.imageBank.getImage(Resources.IMAGE_DIGITS);
		int width = digits.getWidth() / DIGITS.length();
		for(int i = 0; i < s.length(); i++) {
			g.setClip(x + i * width, y, width, digits.getHeight());
			// Shifts the strip so the character's cell lands in slot i. For ':' (index 10) with
			// 8-pixel cells, slot 0 draws the strip at x - 80.
			g.drawImage(digits, x + (i - DIGITS.indexOf(s.charAt(i))) * width, y,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * The frames behind the energy bar (top right) and the clock (bottom right).
	 */
	void drawHud(Graphics g) {
		// The energy frame is set 2 pixels in from the play area's right edge.
		g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_ENERGY_FRAME), loop.playRect.getRight() - 2,
				loop.playRect.top, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(MIDlet.imageBank.getImage(Resources.IMAGE_CLOCK_FRAME), loop.playRect.getRight(),
				loop.playRect.getBottom(), Graphics.BOTTOM | Graphics.RIGHT);
	}
}
