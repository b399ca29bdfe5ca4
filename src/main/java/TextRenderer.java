import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Draws text with bitmap fonts. A font strip holds the glyphs of its glyph table side by side in
 * that order, below one row of marks: an opaque pixel in the mark row starts each glyph, and the
 * glyph runs to the next mark. '|' breaks a line, and wrapping breaks at spaces.
 */
public final class TextRenderer
{
	/**
	 * A line may also break after this character, which stays at the end of the line.
	 */
	public char separatorChar;
	/**
	 * 0 plain, 1 with a drop shadow one pixel down and right, 2 with a one-pixel outline. The
	 * shade is black behind light glyphs and white behind dark ones; fonts drawn with their own
	 * outline get none. resetDrawMode sets 0.
	 */
	public int drawMode;
	/**
	 * Indexed by font id, from 0 to maxFonts - 1. Stays null for a font whose strip failed to
	 * load, and drawLine then draws nothing for it.
	 */
	private Image[] strips;
	/**
	 * Null when the strip has both light and dark pixels, or none below the mark row. Draw modes 1
	 * and 2 then draw only the glyphs.
	 */
	private Image[] shades;
	private String[] glyphTables;
	/**
	 * Per font, the x of each glyph in the strip and, after the last, the strip width.
	 */
	private int[][] glyphX;
	private int[] heights;

	/**
	 * width is the screen width; the callers pass every width and position themselves.
	 */
	public TextRenderer(int width, int maxFonts)
	{
		strips = new Image[maxFonts];
		shades = new Image[maxFonts];
		glyphTables = new String[maxFonts];
		glyphX = new int[maxFonts][];
		heights = new int[maxFonts];
	}

	public final void registerFont(int id, String source, String glyphs, int height)
	{
		// The height and glyph table are set before the load. A font whose strip fails to load
		// keeps them, with every glyph x left at 0.
		heights[id] = height;
		glyphTables[id] = glyphs;
		glyphX[id] = new int[glyphs.length() + 1];
		try
		{
			Image strip = Image.createImage(source);
			int width = strip.getWidth();
			// Row-major copy of the whole strip, so the first width entries are the mark row.
			int[] pixels = new int[width * strip.getHeight()];
			strip.getRGB(pixels, 0, width, 0, 0, width, strip.getHeight());
			int count = 0;
			// Only the mark row is scanned, and marks beyond the glyph count are ignored. Example:
			// glyphs "AB", marks at x 0 and 5 in a strip 9 wide give {0, 5, 9}, so A is 5 wide and
			// B is 4.
			for (int x = 0; x < width; x++)
				if ((pixels[x] >>> 24) != 0 && count < glyphs.length())
					glyphX[id][count++] = x;
			// Glyphs without a mark get no width.
			for (; count <= glyphs.length(); count++)
				glyphX[id][count] = width;
			// Only pixels below the mark row count. A pixel is light when R+G+B is above 384, so
			// mid grey (128 each, 384) counts as dark.
			boolean light = false;
			boolean dark = false;
			for (int i = width; i < pixels.length; i++)
				if ((pixels[i] >>> 24) != 0)
					if (((pixels[i] >> 16) & 0xff) + ((pixels[i] >> 8) & 0xff) + (pixels[i] & 0xff) > 384)
						light = true;
					else
						dark = true;
			strips[id] = strip;
			// A strip with light and dark pixels has its own outline and gets no shade.
			if (light != dark)
			{
				// Each pixel keeps its alpha and becomes black behind light glyphs or white behind
				// dark ones. The mark row is left as is, because drawLine clips it away.
				for (int i = width; i < pixels.length; i++)
					pixels[i] = (pixels[i] & 0xff000000) | (light ? 0 : 0xffffff);
				shades[id] = Image.createRGBImage(pixels, width, strip.getHeight(), true);
			}
		} catch (IOException e)
		{
			// After a failed load every glyph x is 0. The font's text then measures 0 wide and
			// draws nothing.
			e.printStackTrace();
		}
	}

	/**
	 * Draws the lines of text, broken only at '|'.
	 */
	public final void drawString(Painter painter, int font, String text, int x, int y, int anchor)
	{
		drawWrapped(painter, font, text, x, y, Integer.MAX_VALUE, anchor);
	}

	/**
	 * Anchor bits: 2 left, 4 right, 8 or 128 centred across (left when none); 16 top, 32 centred
	 * down, 64 bottom (bottom when none). They place the whole block of lines, and each line is
	 * aligned on its own. Text is drawn whatever clip the caller left set, and that clip is kept.
	 */
	public final void drawWrapped(Painter painter, int font, String text, int x, int y, int width, int anchor)
	{
		// drawLine changes the clip for every glyph, so the caller's clip is saved here and set
		// back at the end.
		Vector lines = wrap(font, text, width);
		int clipX = painter.getClipX();
		int clipY = painter.getClipY();
		int clipWidth = painter.getClipWidth();
		int clipHeight = painter.getClipHeight();
		// With no vertical bit, y is the bottom of the block. Example: 3 lines of height 10 at y
		// 100 start at 70, or at 85 when centred.
		int top = y - lines.size() * heights[font];
		if ((anchor & 16) != 0)
			top = y;
		else if ((anchor & 32) != 0)
			top = y - lines.size() * heights[font] / 2;
		for (int n = 0; n < lines.size(); n++)
		{
			String line = (String) lines.elementAt(n);
			int left = x;
			// The right bit is tested first, so 4 wins over 8 or 128.
			if ((anchor & 4) != 0)
				left = x - lineWidth(font, line);
			else if ((anchor & (8 | 128)) != 0)
				left = x - lineWidth(font, line) / 2;
			// Shades are drawn before the glyphs so the glyphs cover them.
			if (drawMode == 1)
				drawLine(painter, shades[font], font, line, left + 1, top + 1);
			else if (drawMode == 2)
			{
				drawLine(painter, shades[font], font, line, left - 1, top);
				drawLine(painter, shades[font], font, line, left + 1, top);
				drawLine(painter, shades[font], font, line, left, top - 1);
				drawLine(painter, shades[font], font, line, left, top + 1);
			}
			drawLine(painter, strips[font], font, line, left, top);
			top += heights[font];
		}
		painter.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Each glyph is drawn by clipping to its cell and drawing the whole strip shifted left by the
	 * glyph's x. The strip is drawn one pixel up and the clip is one pixel short, so the mark row
	 * never shows.
	 */
	private void drawLine(Painter painter, Image strip, int font, String line, int x, int y)
	{
		if (strip == null)
			return;
		for (int i = 0; i < line.length(); i++)
		{
			int glyph = glyphTables[font].indexOf(line.charAt(i));
			int width = charWidth(font, line.charAt(i));
			// Spaces and characters missing from the font only move x on, by the width charWidth
			// gives them.
			if ((glyph >= 0) && (line.charAt(i) != ' ') && (width > 0))
			{
				painter.setClip(x, y, width, strip.getHeight() - 1);
				painter.drawImageTopLeft(strip, x - glyphX[font][glyph], y - 1);
			}
			x += width;
		}
	}

	/**
	 * A character missing from the font takes the width of a space.
	 */
	private int charWidth(int font, char c)
	{
		int glyph = glyphTables[font].indexOf(c);
		if (glyph < 0)
			glyph = glyphTables[font].indexOf(' ');
		// A font with neither the character nor a space gives it no width.
		if (glyph < 0)
			return 0;
		return glyphX[font][glyph + 1] - glyphX[font][glyph];
	}

	private int lineWidth(int font, String line)
	{
		int width = 0;
		for (int i = 0; i < line.length(); i++)
			width += charWidth(font, line.charAt(i));
		return width;
	}

	/**
	 * Returns the width of the widest line of text, broken only at '|'.
	 */
	public final int prepare(int font, String text)
	{
		return getWrappedWidth(font, text, Integer.MAX_VALUE);
	}

	public final int getHeight(int font)
	{
		return heights[font];
	}

	/**
	 * Wraps text and joins each run of linesPerPage lines with '|' into one page. There is always
	 * at least one page.
	 */
	public final String[] splitPages(int font, String text, int width, int linesPerPage)
	{
		Vector lines = wrap(font, text, width);
		// Rounds up: 5 lines at 2 per page give 3 pages. wrap returns at least one line, so even
		// empty text gives one page. linesPerPage must be above 0.
		String[] pages = new String[(lines.size() + linesPerPage - 1) / linesPerPage];
		for (int n = 0; n < lines.size(); n++)
			if (n % linesPerPage == 0)
				pages[n / linesPerPage] = (String) lines.elementAt(n);
			else
				pages[n / linesPerPage] += "|" + lines.elementAt(n);
		return pages;
	}

	public final int getWrappedHeight(int font, String text, int width)
	{
		// Even empty text counts one line.
		return wrap(font, text, width).size() * heights[font];
	}

	public final int getWrappedWidth(int font, String text, int width)
	{
		Vector lines = wrap(font, text, width);
		int widest = 0;
		for (int n = 0; n < lines.size(); n++)
			if (lineWidth(font, (String) lines.elementAt(n)) > widest)
				widest = lineWidth(font, (String) lines.elementAt(n));
		return widest;
	}

	public final void resetDrawMode()
	{
		drawMode = 0;
	}

	/**
	 * Breaks text at each '|', then at the last space (or after the last separatorChar) that lets
	 * a line fit the width. A word wider than the width is cut where it overflows. Spaces at the
	 * ends of wrapped lines are dropped, so wrapping again at the widest line's width gives the
	 * same lines.
	 */
	private Vector wrap(int font, String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			// Each '|' segment is wrapped on its own. The do-while gives an empty segment one
			// empty line, so "a||b" makes three lines.
			int end = text.indexOf('|', start);
			if (end < 0)
				end = text.length();
			int pos = start;
			do
			{
				int lineWidth = 0;
				int cut = -1;
				int i = pos;
				for (; i < end; i++)
				{
					char c = text.charAt(i);
					// A space never ends the scan, so spaces may run past the width. They are
					// trimmed from the line below.
					if (c == ' ')
						cut = i;
					else if (lineWidth + charWidth(font, c) > width)
						break;
					lineWidth += charWidth(font, c);
					// The cut goes after the separator, which keeps it on this line.
					if (c == separatorChar)
						cut = i + 1;
				}
				// The rest of the segment fits, so it becomes one line.
				if (i == end)
					cut = end;
				else if (cut <= pos)
					cut = (i > pos ? i : pos + 1);
				int last = cut;
				// Trailing spaces are dropped, so a line never measures wider than what it shows.
				while ((last > pos) && (text.charAt(last - 1) == ' '))
					last--;
				lines.addElement(text.substring(pos, last));
				pos = cut;
				// Spaces after a break are skipped so the next line does not start with them.
				while ((pos < end) && (text.charAt(pos) == ' '))
					pos++;
			} while (pos < end);
			if (end == text.length())
				return lines;
			// Skips the '|' itself.
			start = end + 1;
		}
	}
}
