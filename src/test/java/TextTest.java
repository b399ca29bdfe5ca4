/*
 * Tests the text renderer by drawing onto a 240x320 black image and measuring where the non-black
 * pixels fall, comparing that box with the width from prepare and the height from getHeight. Each
 * test calls renderer first, which starts the game and replaces the shared static image that ink
 * and assertInside read, so measurements never see an earlier test's drawing. The last test checks
 * the loaded game texts and the language file loader's output array.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The text renderer as GameState2.init registers it, and the language file loader.
 */
public class TextTest
{
	private static Image image;

	private static TextRenderer renderer() throws Exception
	{
		GameHarness.start();
		image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		return GameState2.textRenderer;
	}

	/** The box holding every lit pixel: x0, y0, x1, y1 (exclusive). */
	private static int[] ink()
	{
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		int[] box = { 240, 320, 0, 0 };
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) != 0)
			{
				// Index i maps to x = i % 240 and y = i / 240, so i = 481 gives pixel 1,2; the
				// right and bottom edges add one to stay exclusive.
				box[0] = Math.min(box[0], i % 240);
				box[1] = Math.min(box[1], i / 240);
				box[2] = Math.max(box[2], i % 240 + 1);
				box[3] = Math.max(box[3], i / 240 + 1);
			}
		return box;
	}

	private static void assertInside(int x, int y, int w, int h)
	{
		int[] box = ink();
		String at = box[0] + "," + box[1] + ".." + box[2] + "," + box[3] + " in " + x + "," + y + " " + w + "x" + h;
		assertTrue(at, box[0] >= x && box[1] >= y && box[2] <= x + w && box[3] <= y + h);
		// the glyph cells are tight, so the ink reaches the sides of its box
		assertTrue(at, box[0] <= x + 1 && box[2] >= x + w - 2 && box[3] - box[1] >= h / 2);
	}

	@Test
	public void anchorsPlaceTheBlock() throws Exception
	{
		// Each row holds the anchor, x, y and how many half widths and half heights the block
		// should sit left of and above the point, so 2,2 expects the text to end at 230,300.
		int[][] cases = { { 18, 10, 10, 0, 0 }, { 68, 230, 300, 2, 2 }, { 40, 120, 160, 1, 1 }, { 160, 120, 160, 1, 1 }, { 3, 10, 200, 0, 2 }, { 25, 120, 20, 1, 0 } };
		for (int i = 0; i < cases.length; i++)
		{
			TextRenderer text = renderer();
			int w = text.prepare(5, "HIH");
			int h = text.getHeight(5);
			int[] c = cases[i];
			text.drawString(new Painter(image.getGraphics()), 5, "HIH", c[1], c[2], c[0]);
			// The expected box is shifted by the factor times half the measured size, e.g. a
			// factor of 1 centres the block on x.
			assertInside(c[1] - c[3] * w / 2, c[2] - c[4] * h / 2, w, h);
		}
	}

	@Test
	public void drawsPastTheCallersClipAndKeepsIt() throws Exception
	{
		TextRenderer text = renderer();
		Painter painter = new Painter(image.getGraphics());
		// The 5x5 clip would hide everything drawn at 50,50, so ink appearing there shows the
		// renderer sets its own clip, and the checks below show it restores the caller's.
		painter.setClip(0, 0, 5, 5);
		text.drawWrapped(painter, 5, "HI|HI", 50, 50, 100, 18);
		// The bar splits the text into two lines of "HI", hence twice the line height.
		assertInside(50, 50, text.prepare(5, "HI"), 2 * text.getHeight(5));
		assertEquals(5, painter.getClipWidth());
		assertEquals(5, painter.getClipHeight());
	}

	@Test
	public void wrapsAtSpacesAndBars() throws Exception
	{
		TextRenderer text = renderer();
		// The width fits exactly "AAAA BBBB", so with three pixels spare the words wrap into that
		// line, "CCCC" and, after the bar, "DD": three lines, which splitPages groups two per page
		// and joins with a bar.
		int width = text.prepare(7, "AAAA BBBB");
		String words = "AAAA BBBB CCCC|DD";
		assertEquals(3 * text.getHeight(7), text.getWrappedHeight(7, words, width));
		assertEquals(width, text.getWrappedWidth(7, words, width + 3));
		String[] pages = text.splitPages(7, words, width + 3, 2);
		assertArrayEquals(new String[] { "AAAA BBBB|CCCC", "DD" }, pages);
		// a box sized by getWrappedWidth wraps the same lines again
		assertEquals(3 * text.getHeight(7), text.getWrappedHeight(7, words, text.getWrappedWidth(7, words, width + 3)));
		assertArrayEquals(new String[] { "" }, text.splitPages(7, "", 100, 3));
		// init's separator ';' is a break point too, and stays on its line
		assertArrayEquals(new String[] { "AAAA;", "BBBB" }, text.splitPages(7, "AAAA;BBBB", text.prepare(7, "AAAA;BB"), 1));
		// a character the font lacks takes a space
		assertEquals(text.prepare(7, "A B"), text.prepare(7, "A\u00e9B"));
	}

	@Test
	public void cutsAWordWiderThanTheLine() throws Exception
	{
		TextRenderer text = renderer();
		// The line fits three glyphs, so the ten-letter word must be cut into pieces, each
		// non-empty and no wider than the line, which rejoin to the original word.
		String[] lines = text.splitPages(4, "ABCDEFGHIJ", text.prepare(4, "ABC"), 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(lines[i], lines[i].length() > 0 && text.prepare(4, lines[i]) <= text.prepare(4, "ABC"));
			joined.append(lines[i]);
		}
		assertEquals("ABCDEFGHIJ", joined.toString());
		// even one glyph wider than the line goes on a line of its own
		assertEquals(10, text.splitPages(4, "ABCDEFGHIJ", 1, 1).length);
	}

	@Test
	public void shadowIsTheOppositeShade() throws Exception
	{
		TextRenderer text = renderer();
		Graphics g = image.getGraphics();
		g.setColor(0x808080);
		g.fillRect(0, 0, 240, 320);
		// Drawn in mode 1 on mid grey, the text must leave both pure black and pure white pixels,
		// and resetDrawMode must bring the mode back to 0.
		text.drawMode = 1;
		text.drawString(new Painter(g), 4, "I", 10, 10, 18);
		text.resetDrawMode();
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		boolean black = false;
		boolean white = false;
		for (int i = 0; i < rgb.length; i++)
		{
			black |= (rgb[i] & 0xffffff) == 0;
			white |= (rgb[i] & 0xffffff) == 0xffffff;
		}
		assertTrue(black && white && text.drawMode == 0);
	}

	@Test
	public void loaderSplitsAtTheFirstEqualsAndFillsMissingIds() throws Exception
	{
		GameHarness.start();
		// The texts may not be loaded yet at start, so the game is run on towards screen 1 before
		// they are checked.
		if (GameState2.texts == null)
			GameHarness.runTo(1, 300);
		assertEquals(569, GameState2.texts.length);
		for (int i = 0; i < 569; i++)
			assertNotNull(GameState2.texts[i]);
		// The returned array's length follows the last argument: a line keeps everything after its
		// first equals sign, ids with no line become empty strings, and a missing file yields only
		// empty strings.
		assertArrayEquals(new String[] { "Two", "a=b", "", "" }, TextLoader.load("/loader.txt", 2, 4));
		assertArrayEquals(new String[] { "", "" }, TextLoader.load("/missing.txt", 0, 2));
	}
}
