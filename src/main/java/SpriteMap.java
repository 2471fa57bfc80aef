import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A level's map: layers of images from an ImageBank placed at map positions.
 */
class SpriteMap
{
	/**
	 * One placed image; its rectangle is in map coordinates and has the image's size.
	 */
	static class SpriteEntry extends Rect
	{
		int imageId;
		/**
		 * The layer it was read under, or 255 for the finish.
		 */
		int layer;
		boolean visible = true;
	}

	public int mapWidth;
	public int mapHeight;
	ImageBank bank;
	/**
	 * One Vector of SpriteEntry a layer, in file order.
	 */
	Vector[] layers;

	/**
	 * The resource holds the map's width and height (shorts), the number of layers (a byte),
	 * then for each layer a count (short) and that many entries: image index and layer value
	 * (unsigned bytes), left and top (shorts).
	 */
	public SpriteMap(ImageBank bank, String path)
	{
		this.bank = bank;
		try
		{
			DataInputStream dis =
				new DataInputStream(path.getClass().getResourceAsStream("/" + path));
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			// The layer count is unsigned, 0 to 255. A map with no layers leaves an empty array.
			layers = new Vector[dis.readUnsignedByte()];
			for(int i = 0; i < layers.length; i++)
			{
				layers[i] = new Vector();
				// The count is a signed short; a negative count reads no entries.
				int count = dis.readShort();
				for(int j = 0; j < count; j++)
				{
					SpriteEntry entry = new SpriteEntry();
					entry.imageId = dis.readUnsignedByte();
					entry.layer = dis.readUnsignedByte();
					entry.left = dis.readShort();
					entry.top = dis.readShort();
					// The entry's size comes from its image, so the bank must already hold every
					// image the map names.
					Image image = bank.getImage(entry.imageId);
					entry.width = image.getWidth();
					entry.height = image.getHeight();
					layers[i].addElement(entry);
				}
			}
			// Any read error jumps past this line and is ignored; whatever was read by then stays.
			dis.close();
		}
		catch(Exception e)
		{}
	}
	/**
	 * The layer's entries, hidden ones too, whose rectangle intersects rect.
	 */
	public Vector spritesAt(int layer, Rect rect)
	{
		Vector found = new Vector();
		for(Enumeration e = layers[layer].elements(); e.hasMoreElements(); )
		{
			SpriteEntry entry = (SpriteEntry)e.nextElement();
			if(entry.intersects(rect))
				found.addElement(entry);
		}
		return found;
	}
	/**
	 * Draws the layer's visible entries that fall inside clip, shifted by the scroll offset.
	 */
	public void drawSprite(Graphics g, int layer, int scrollX, int scrollY, Rect clip)
	{
		g.setClip(clip.left, clip.top, clip.width, clip.height);
		// Turns the screen clip into map coordinates, because screen x is map x plus scrollX. Clip
		// left 0 with scrollX -100 gives view left 100.
		Rect view = new Rect(clip);
		view.left -= scrollX;
		view.top -= scrollY;
		for(Enumeration e = spritesAt(layer, view).elements(); e.hasMoreElements(); )
		{
			SpriteEntry entry = (SpriteEntry)e.nextElement();
			// Hidden entries still come back from spritesAt but are not drawn.
			if(entry.visible)
				g.drawImage(bank.getImage(entry.imageId), entry.left + scrollX,
							entry.top + scrollY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
