import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it builds the canvas, makes it current and runs its frame loop
 * in a thread of its own. The canvas handles pausing itself through hideNotify and showNotify.
 */
public final class GameMidlet extends MIDlet
{
	public static Display midletDisplay;
	private GameState2 canvas;

	protected final void startApp()
	{
		// Fetched on every start, so the static always names this MIDlet's display.
		midletDisplay = Display.getDisplay(this);
		// startApp runs again after pauseApp, and the running canvas is kept then.
		if (canvas == null)
		{
			// Only the first start builds and initialises the canvas; later starts just make it
			// current again.
			canvas = new GameState2(this);
			canvas.init();
			midletDisplay.setCurrent(canvas);
			// startApp has to return to the platform, so the frame loop gets a thread of its own.
			new Thread(canvas).start();
		} else
			midletDisplay.setCurrent(canvas);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}
