import javax.microedition.lcdui.Canvas;

/*
 * Tracks loading progress and requests a repaint of the canvas as it advances.
 */
public class LoadProgress
{
	/**
	 * Counts images decoded so far, up to total.
	 */
	public int loaded = 0;
	public int total =  0;
	
	Canvas canvas;
	
	public LoadProgress(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * The canvas paint code reads loaded and total after this request.
	 */
	public void redraw()
	{
		canvas.repaint();
	}
}
