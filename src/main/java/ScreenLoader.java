import javax.microedition.lcdui.Display;

class ScreenLoader extends WorkerThread {

	String screenName;
	LoadProgress settings;
	
	public ScreenLoader(String _screenName, LoadProgress _settings) {
		screenName = _screenName;
		settings = _settings;
	}

	/**
	 * The previous screen's images and sounds are dropped and the collector run before the new
	 * bank loads, so both are never held in memory at once.
	 */
	public void run() {
		MIDlet.sound = null;
		MIDlet.session = null;
		System.gc();
		MIDlet.session = new ImageBank(screenName, settings);
		// This compares references, so it matches only when the same string literal was passed in.
		if (screenName == "m.sg") {
			GameCanvas gc = new GameCanvas();
			MIDlet.instance.game = gc.screen;
			Display.getDisplay(MIDlet.instance).setCurrent(gc);
		} else {
			RacerCanvas rc = new RacerCanvas();
			Display.getDisplay(MIDlet.instance).setCurrent(rc);
		}
	}
}
