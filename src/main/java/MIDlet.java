/*
 * Application entry point: it picks the first language resource class that loads, then moves
 * between screens by showing a LoadingCanvas for either the menu bundle or the race bundle. The
 * menu screen's settings are saved on leaving the menu and on destroy, while fonts, images and the
 * map sit in static fields shared across screens.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MIDlet extends javax.microedition.midlet.MIDlet {

	static MIDlet instance;
	public static Font mediumFont;
	public static Font smallFont;
	static ImageBank imageBank;
	static SpriteMap map;

	Random random = new Random();
	Resources resources;
	GameScreen menu;

	public MIDlet() {
		instance = this;

		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String[] resourceNames = new String[]{"EN", "SK", "CZ", "FR", "ES", "DE"};
		for (int i = 0; i < resourceNames.length; i++) {
			try {
				// Tries the candidates in array order and keeps the first that instantiates, e.g.
				// "ResourcesEN" before "ResourcesSK"; if none loads, resources stays null.
				resources = (Resources)Class.forName("Resources"+resourceNames[i]).newInstance();
				break;
			} catch (Exception e) {
				// language class not present, try the next one
			}
		}
	}

	public void showMenu() {
		LoadingCanvas loader = new LoadingCanvas("m.sg");
		Display.getDisplay(instance).setCurrent(loader);
	}

	public void showGame() {
		if (menu.settingsChanged)
			menu.settings.save();
		// Settings are saved above before this reference is dropped, since the game screen keeps
		// no menu.
		instance.menu = null;
		LoadingCanvas loader = new LoadingCanvas("a.sg");
		Display.getDisplay(instance).setCurrent(loader);
	}

	public void showScore(int score) {
		HighScores hs = new HighScores();
		if (hs.qualifies(score)) {
			NameEntryForm nef = new NameEntryForm(score);
		} else
			showMenu();
	}

	public void startApp() {
		showMenu();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// The null check is needed because showGame clears menu while a race runs.
		if (menu != null && menu.settingsChanged)
			menu.settings.save();
	}

	public static void quitApp() {
		// notifyDestroyed does not call destroyApp itself, so settings are saved here first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public int getRandomPositiveInt(int modulo) {
		// The remainder's magnitude is below modulo, so the result lies in 0..modulo-1, e.g. -7 %
		// 5 = -2 gives 2; a modulo of zero throws ArithmeticException.
		return Math.abs(random.nextInt() % modulo);
	}

	public void drawShadowString(Graphics graphics, int x, int y, String string) {
		graphics.setColor(0x000000);
		// The black copy goes one pixel right and down first so the white text drawn next covers
		// it, leaving only the shadow edge visible.
		graphics.drawString(string, x+1, y+1, Graphics.TOP|Graphics.LEFT);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(string, x, y, Graphics.TOP|Graphics.LEFT);
	}
}
