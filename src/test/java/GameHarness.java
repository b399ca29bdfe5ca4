import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host (memory record store, system
 * class loader, so the tests see the game's own statics), stops the canvas's frame thread and lets
 * a test run frames one at a time.
 */
public final class GameHarness
{
	public static GameState2 canvas;
	private static Image screen;
	private static Method updateScreen;

	public static synchronized GameState2 start() throws Exception
	{
		// Starts once per JVM. Later calls reuse the first canvas and its state.
		if (canvas != null)
			return canvas;
		// A throwaway JAD carries only the three attributes MicroEmulator needs to name the
		// MIDlet.
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write("MIDlet-Name: Card Battle\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: test\n".getBytes("UTF-8"));
		out.close();
		// The system class loader puts the game's classes, and so their statics, in the tests' own
		// loader.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "--resizableDevice", "240", "320", "GameMidlet" });
		// Waits up to 100 × 50 ms = 5 s for the canvas to become current.
		for (int i = 0; i < 100 && (GameMidlet.midletDisplay == null || !(GameMidlet.midletDisplay.getCurrent() instanceof GameState2)); i++)
			Thread.sleep(50);
		canvas = (GameState2) GameMidlet.midletDisplay.getCurrent();
		set("running", Boolean.FALSE);
		Thread.sleep(200);
		updateScreen = GameState2.class.getDeclaredMethod("updateScreen");
		updateScreen.setAccessible(true);
		screen = Image.createImage(240, 320);
		return canvas;
	}

	/** One frame of the canvas loop: update, then paint into an off-screen 240 x 320 picture. */
	public static void frame() throws Exception
	{
		// updateScreen is private, so it is called through reflection.
		updateScreen.invoke(canvas);
		canvas.paint(screen.getGraphics());
	}

	public static void frames(int count) throws Exception
	{
		for (int i = 0; i < count; i++)
			frame();
	}

	/** Presses and releases a key around one frame, as a player's short press does. */
	public static void press(int keyCode) throws Exception
	{
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
		frame();
	}

	public static void press(int keyCode, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			press(keyCode);
	}

	/** Back to the main menu, through the title the first time. */
	public static void leave() throws Exception
	{
		// Does nothing when the main menu is already the pending screen.
		if (GameState2.nextScreen != 5)
		{
			GameState2.nextScreen = 5;
			runTo(5, 600);
		}
	}

	/** Runs frames until the canvas shows the screen, failing after the given count. */
	public static void runTo(int screenId, int maxFrames) throws Exception
	{
		for (int i = 0; i < maxFrames; i++)
		{
			// A screen counts as reached only when current and pending agree and no load is
			// running.
			if (((Integer) get("screen")).intValue() == screenId && GameState2.nextScreen == screenId && !((Boolean) get("loadingActive")).booleanValue())
				return;
			frame();
		}
		throw new AssertionError("screen " + screenId + " not reached, at " + get("screen") + " -> " + GameState2.nextScreen);
	}

	public static Object get(String field) throws Exception
	{
		// Works for static fields too, since Field.get ignores the object for them.
		Field f = GameState2.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(canvas);
	}

	public static void set(String field, Object value) throws Exception
	{
		Field f = GameState2.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	public static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	public static Graphics graphics()
	{
		return screen.getGraphics();
	}
}
