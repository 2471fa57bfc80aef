import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The menu screen; its GameScreen paints it and answers its keys.
 */
class GameCanvas extends FullCanvas {

	/**
	 * The screen is given this canvas so it can read its width and height for layout and wrapping.
	 */
	GameScreen screen = new GameScreen(this);

	public void paint(Graphics g) {
		screen.paint(g);
	}

	protected void keyPressed(int keyCode) {
		screen.onKey(keyCode, getGameAction(keyCode));
		repaint();
	}
}
