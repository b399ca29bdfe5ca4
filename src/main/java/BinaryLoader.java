import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * An animation model: the size of each frame and the colour the stage draws the unit in. The file
 * holds a frame count byte, a width and a height byte per frame, then the colour as an int.
 */
public final class BinaryLoader
{
	private static Vector loaded = new Vector();
	private int[] widths;
	private int[] heights;
	public int color;

	public final void load(String path)
	{
		try
		{
			// A missing resource gives a null stream, whose first read throws into the catch
			// below.
			InputStream in = getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(in);
			int count = data.readUnsignedByte();
			widths = new int[count];
			heights = new int[count];
			for (int i = 0; i < count; i++)
			{
				widths[i] = data.readUnsignedByte();
				heights[i] = data.readUnsignedByte();
			}
			color = data.readInt();
			data.close();
			// Only a model read to its end joins the list that releaseAll empties.
			loaded.addElement(this);
		} catch (Exception e)
		{
			// A failed load keeps whatever sizes the model had before, so widthOf may report 0.
			System.out.println("model " + path + ": " + e);
		}
	}

	public final void release()
	{
		widths = null;
		heights = null;
		loaded.removeElement(this);
	}

	public static void releaseAll()
	{
		// release takes the element out of the list, so this loop always shrinks it and ends.
		while (!loaded.isEmpty())
			((BinaryLoader) loaded.lastElement()).release();
	}

	/**
	 * Frames past the last one take the size of the last, so a model with one frame serves every
	 * pose. A released or missing model has no size.
	 */
	public final int widthOf(int frame)
	{
		if (widths == null || widths.length == 0)
			return 0;
		// Frame 7 of a model with 3 frames takes the size of frame 2.
		return widths[Math.min(frame, widths.length - 1)];
	}

	public final int heightOf(int frame)
	{
		if (heights == null || heights.length == 0)
			return 0;
		return heights[Math.min(frame, heights.length - 1)];
	}
}
