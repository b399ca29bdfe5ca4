/*
 * Thin wrapper over an MIDP Graphics: each method passes its arguments to the wrapped object, and
 * SOLID and DOTTED take the values of the matching Graphics constants. The two image methods catch
 * any exception from drawImage and print its stack trace instead of passing it to the caller
 * during painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
	public Graphics graphics;
	public static int SOLID = Graphics.SOLID;
	public static int DOTTED = Graphics.DOTTED;
	
	public Painter(Graphics g)
	{ graphics = g; }
	
	public final void setClip(int x, int y, int width, int height)
	{ graphics.setClip(x, y, width, height); }
	
	public final int getClipX()
	{ return graphics.getClipX(); }
	
	public final int getClipY()
	{ return graphics.getClipY(); }

	public final int getClipWidth()
	{ return graphics.getClipWidth(); }

	public final int getClipHeight()
	{ return graphics.getClipHeight(); }
	
	public final void setColor(int color)
	{ graphics.setColor(color); }

	public final void fillRect(int x, int y, int width, int height)
	{ graphics.fillRect(x, y, width, height); }

	public final void drawLine(int xStart, int yStart, int xEnd, int yEnd)
	{ graphics.drawLine(xStart, yStart, xEnd, yEnd); }

	public final void drawRect(int x, int y, int width, int height)
	{ graphics.drawRect(x, y, width, height); }

	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{ graphics.fillArc(x, y, width, height, startAngle, arcAngle); }

	public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{ graphics.drawArc(x, y, width, height, startAngle, arcAngle); }
	
	public final void drawImageTopLeft(Image image, int x, int y)
	{
		try
		{
			// The anchor is fixed to LEFT | TOP, so x and y are the image's top-left corner.
			// Callers combine this with setClip to draw one cell of a sprite sheet.
			graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}

	public final void drawImageAnchored(Image image, int x, int y, int anchor)
	{
		try
		{
			// The caller supplies the anchor, so x and y mean whatever point that anchor names.
			graphics.drawImage(image, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setStrokeStyle(int strokeStyle)
	{ graphics.setStrokeStyle(strokeStyle); }

	public final void drawRegion(Image image, int sourceX, int sourceY, int width, int height, int transform, int x, int y, int anchor)
	{ graphics.drawRegion(image, sourceX, sourceY, width, height, transform, x, y, anchor); }

	public static final void collectGarbage()
	{
		try
		{
			// Only asks the VM to run garbage collection; any exception is printed rather than
			// thrown.
			System.gc();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
