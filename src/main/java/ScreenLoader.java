/*
 * Worker that drops the previous screen's map and images, builds the named screen's ImageBank
 * while reporting progress, then shows the menu or race canvas.
 */
import javax.microedition.lcdui.Display;

class ScreenLoader extends WorkerThread {

	String screenName;
	LoadProgress progress;
	
	public ScreenLoader(String _screenName, LoadProgress _progress) {
		screenName = _screenName;
		progress = _progress;
	}

	public void run() {
		MIDlet.map = null;
		MIDlet.imageBank = null;
		System.gc();
		MIDlet.imageBank = new ImageBank(screenName, progress);
		if (screenName == "m.sg") {
			GameCanvas gc = new GameCanvas();
			MIDlet.instance.menu = gc.screen;
			Display.getDisplay(MIDlet.instance).setCurrent(gc);
		} else {
			RacerCanvas rc = new RacerCanvas();
			Display.getDisplay(MIDlet.instance).setCurrent(rc);
		}
	}
}
