import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

//Subclass of FullCanvas that is used to display 
//loading progress
class LoadingCanvas extends FullCanvas {

	//The loader object that does the loading in its thread
	ScreenLoader loader;
	//Title passed on to the loader
	String title;
	//Class used to track progress information
	LoadProgress progress;
	//Width of the progress bar (varies with device width)
	int barWidth;

	//Sets up the progress and loader object
	public LoadingCanvas(String title) {
		this.title = title;
		loader = null;
		progress = new LoadProgress(this);
		// Narrow screens below 110 px get a 50 px bar.
		barWidth = getWidth() < 110 ? 50 : 100;
	}

	//Called when the screen is about to be displayed.
	//We create the loader and start loading here, or resume it
	protected void showNotify() {
		// The loader is created on first display only; later displays resume it.
		if (loader == null) {
			loader = new ScreenLoader(title, progress);
			loader.start();
		}
		else {
			loader.resume();
		}
	}

	//Called before we switch away from the loading screen
	protected void hideNotify() {

		//We don't destroy the loader object here 
		//because we want to be able to resume it later on.
		//Instead, we pause it.
		loader.pause();
	}

	//Paint the loading screen
	public void paint(Graphics g) {


			//Clear the background
		      g.setColor(0x663211);
		      g.fillRect(0, 0, getWidth(), getHeight());

			//Paint progress bar border
			g.setColor(0xffffff);
			g.drawRect(getWidth() / 2 - (barWidth / 2 + 2), getHeight() / 2, barWidth + 4, 11);

			//Paint progress bar contents (in proportion to progress calculated)
			g.fillRect(getWidth() / 2 - barWidth / 2, getHeight() / 2 + 2, progress.loaded * barWidth / Math.max(progress.total,1) + 1, 8);
			String strLoading = MIDlet.instance.resources.getString(Resources.LOADING);
			g.setFont(MIDlet.smallFont);
			g.drawString(strLoading, getWidth()/2, 
					getHeight()/2-MIDlet.smallFont.getHeight()-1, Graphics.HCENTER|Graphics.BASELINE);
	}
}
