public final class TextRenderer
{
	public char separatorChar;
	public int drawMode;

	public TextRenderer(int width, int maxFonts)
	{
	}

	public final void registerFont(int id, String source, String glyphs, int height)
	{
	}

	public final void drawString(Painter painter, int font, String text, int x, int y, int anchor)
	{
	}

	public final void drawWrapped(Painter painter, int font, String text, int x, int y, int width, int anchor)
	{
	}

	public final int prepare(int font, String text)
	{
		return 0;
	}

	public final int getHeight(int font)
	{
		return 0;
	}

	public final String[] splitPages(int font, String text, int width, int linesPerPage)
	{
		return new String[] { text };
	}

	public final int getWrappedHeight(int font, String text, int width)
	{
		return 0;
	}

	public final int getWrappedWidth(int font, String text, int width)
	{
		return 0;
	}

	public final void resetDrawMode()
	{
	}
}
