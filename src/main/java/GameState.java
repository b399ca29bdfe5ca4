import javax.microedition.lcdui.Image;

public final class GameState
{
	public static int stageCode;
	public static Image bufferImage;
	public static Painter bufferPainter;
	public static int bufferWidth = 240;
	public static int bufferHeight = 240;
	public static int viewX;
	public static int viewY;
	public static SpawnQueue deck;
	public int state;
	public boolean resumeMusic;

	public GameState(int level, int listMode)
	{
	}

	public static void reset()
	{
	}

	public final void update()
	{
	}

	public final void paint(Painter painter)
	{
	}

	public final void handleKeys(int keys)
	{
	}

	public final void dispose()
	{
	}
}
