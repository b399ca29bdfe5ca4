import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The start: the language, sound, splash and title screens lead to the main menu, and turning the
 * phone pauses the game until it is turned back.
 */
public class StartTest
{
	private static int screen() throws Exception
	{
		return ((Integer) GameHarness.get("screen")).intValue();
	}

	@Test
	public void theStartScreensLeadToTheMainMenu() throws Exception
	{
		FrontEndTest.toMenu();
		// Kept and restored at the end, since the key press on the sound screen may change them.
		boolean music = Settings.musicOn, effects = Settings.effectsOn;
		// Sends the game back to the first start screen so the whole sequence runs again.
		GameState2.nextScreen = 1;
		int[] screens = { 1, 2, 3, 4, 5 };
		for (int i = 0; i < screens.length; i++)
		{
			GameHarness.runTo(screens[i], 100);
			// Screens 1 and 2 wait for a key; 3 and 4 are timed, so moving their start time back
			// skips the wait.
			if (screens[i] < 3)
				GameHarness.press(-7);
			else if (screens[i] < 5)
				// the splash shows for four seconds from its first frame, the title for 0.9
				GameHarness.set("splashStart", new Long(System.currentTimeMillis() - 4001L));
		}
		assertEquals(5, screen());
		assertEquals(23, GameState2.menuTextIds[0]);
		Settings.musicOn = music;
		Settings.effectsOn = effects;
	}

	@Test
	public void landscapePausesAndPortraitResumesInFull() throws Exception
	{
		FrontEndTest.toMenu();
		GameHarness.frames(2);
		// Wider than tall is landscape, which must pause.
		GameHarness.canvas.sizeChanged(320, 240);
		assertTrue(GameHarness.canvas.paused);
		GameHarness.canvas.sizeChanged(240, 320);
		assertFalse(GameHarness.canvas.paused);
		GameHarness.frame();
		// The host tells of the size again and paints into a new, blank screen: the menu is drawn
		// there in full.
		GameHarness.canvas.sizeChanged(240, 320);
		// A new image starts all white, so a pixel that is not white shows the paint reached that
		// spot.
		Image fresh = Image.createImage(240, 320);
		GameHarness.canvas.paint(fresh.getGraphics());
		int[] rgb = new int[1];
		fresh.getRGB(rgb, 0, 1, 120, 31, 1, 1);
		assertNotEquals(0xffffff, rgb[0] & 0xffffff);
		fresh.getRGB(rgb, 0, 1, 60, 40 + GameState2.imageHeights[42] * 4, 1, 1);
		assertNotEquals(0xffffff, rgb[0] & 0xffffff);
		GameHarness.frame();
	}
}
