/*
 * Similar to java.awt.Rectangle, but without the fuss.
 */
class Rect
{
	int width;
	int height;
	int top;
	int left;

	public Rect()
	{
		width = height = top = left = 0;
	}
	public Rect(Rect rect)
	{
		copyFrom(rect);
	}
	/**
	 * Centers a w-by-h rect inside the given one: with left 0, width 100 and w 40, the new left is
	 * 30.
	 */
	public Rect(Rect rect, int w, int h)
	{
		copyFrom(rect);
		left += (width - w)/2;
		top += (height - h)/2;
		width = w;
		height = h;
	}
	public void copyFrom(Rect rect)
	{
		left    = rect.left;
		top     = rect.top;
		width   = rect.width;
		height  = rect.height;
	}
	public int getRight()
	{
		return left + width;
	}
	public int getBottom()
	{
		return top + height;
	}
	public int getCenterX()
	{
		return left + (width / 2);
	}
	public boolean contains(int x, int y)
	{
		// Both edges are inclusive, so a point exactly at getRight() or getBottom() is inside.
		return (x >= left && x <= getRight() && y >= top && y <= getBottom());
	}
	public boolean intersects(Rect rect)
	{
		// Touching is asymmetric: if this bottom equals rect.top there is no intersection, but if
		// this top equals rect.bottom there is; the same holds horizontally.
		if (getBottom() <= rect.top || top > rect.getBottom() ||
			getRight() <= rect.left || left > rect.getRight()) 
			return false;
		else
			return true;
	}
}
