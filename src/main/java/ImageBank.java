/*
 * Reads a bundle made of a one-byte image count, then one 32-bit header per image, then each
 * image's bytes back to back. Each image is decoded into an Image, and an optional LoadProgress is
 * advanced after each one. The constructor loads everything eagerly, and getImage casts by index.
 * Any failure leaves images null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/*
 * Provides access to groups of images from a single resource bundle.
 */
class ImageBank
{
	public Object[] images;	
	
	public ImageBank(String path, LoadProgress progress)
	{
		images =
			loadImages(
				path.getClass().getResourceAsStream("/" + path),
				progress);
	}
	public Image getImage(int index)
	{
		return ((Image)images[index]);
	}
	private Object[] loadImages(InputStream in, LoadProgress progress)
	{
		try
		{
			DataInputStream dis = new DataInputStream(in);
			byte count = dis.readByte();
			if(progress != null)
				progress.total = count;
			Object images[] = new Object[count];
			int lengths[] = new int[count];
			for(int i = 0; i < count; i++)
			{
				lengths[i] = dis.readInt();
			}

			for(int i = 0; i < count; i++)
			{
				// The top 8 bits are taken as a type and the low 24 bits as the byte length, so
				// 0x01000400 gives type 1 and length 1024.
				int type = (lengths[i] >> 24) & 0xff;
				int length = lengths[i] & 0xffffff;
				
				byte array[] = new byte[length];
				for(int j = 0; j < length; j++)
				{
					// The DataInputStream wraps the same stream, so reading in directly continues
					// right after the headers.
					array[j] = (byte)in.read();
				}
				images[i] = Image.createImage(array, 0, length);

				if(progress != null)
				{
					progress.loaded++;
					progress.redraw();
				}
			}
			return images;
		}
		catch(Exception e)
		{
			// A missing resource or short data ends here, so images is null.
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(Exception closing)
			{}
		}
	}
}
