/*
 * Drives the game canvas through GameHarness and checks the front end. It covers where each
 * main-menu row leads, what the option and pause submenus change, that listed images load and
 * their frame strips add up, and that texts exist. Tests navigate with key codes: 56 moves down,
 * 53 fires, -6 goes back and -7 is the soft key. Each test returns to the main menu through toMenu
 * and puts back the statics it changed, so the next test starts from the same state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The front end's tables, texts and art, checked through the canvas's own menus and loader.
 */
public class FrontEndTest
{
	/**
	 * Reads the canvas's private screen field by reflection.
	 */
	private static int screen() throws Exception
	{
		return ((Integer) GameHarness.get("screen")).intValue();
	}

	/** From the start screens or a finished test, on to the main menu (the splash takes 4 s). */
	static void toMenu() throws Exception
	{
		// start returns the existing canvas after the first call, so only the first test pays for
		// booting the emulator.
		GameHarness.start();
		// Waits up to 400 frames of 20 ms each, about 8 s, for the menu (screen 5) with nothing
		// pending or loading. That is enough for the 4 s splash.
		for (int i = 0; i < 400 && !(screen() == 5 && GameState2.nextScreen == 5 && !((Boolean) GameHarness.get("loadingActive")).booleanValue()); i++)
		{
			// Screens 1 and 2 move on only when the soft key is pressed.
			if (screen() == 1 || screen() == 2)
				GameHarness.press(-7);
			GameHarness.frame();
			Thread.sleep(20);
		}
		// Fails here if the 400 frames ran out first.
		assertEquals(5, screen());
	}

	/** Moves down `down` rows of the list in focus and presses fire. */
	private static void pick(int down) throws Exception
	{
		for (int i = 0; i < down; i++)
			GameHarness.press(56);
		GameHarness.press(53);
	}

	/**
	 * Items and textIds run in parallel, and each id must equal firstText plus that item's
	 * distance from the first item. With items {0, 1, 2} and firstText 23, the ids must be 23, 24
	 * and 25. Each text must also be non-empty.
	 */
	private static void checkTexts(int[] items, int[] textIds, int firstText)
	{
		for (int i = 0; i < items.length; i++)
		{
			assertEquals(firstText + items[i] - items[0], textIds[i]);
			assertTrue("text " + textIds[i], GameState2.texts[textIds[i]].length() > 0);
		}
	}

	@Test
	public void menuItemsReachTheirScreens() throws Exception
	{
		// {row, subrow or -1, screen}: options, help, about, deck editor, card shop, card names
		int[][] paths = { { 4, -1, 8 }, { 3, -1, 9 }, { 5, -1, 10 }, { 2, 0, 15 }, { 2, 1, 14 }, { 2, 2, 16 } };
		// Each path starts from a fresh menu and backs out of its target screen with -6.
		for (int p = 0; p < paths.length; p++)
		{
			toMenu();
			checkTexts(GameState2.menuItems, GameState2.menuTextIds, 23);
			pick(paths[p][0]);
			if (paths[p][1] >= 0)
			{
				checkTexts(GameState2.subMenuItems, GameState2.subMenuTextIds, 38);
				pick(paths[p][1]);
			}
			// runTo throws an AssertionError if the screen isn't reached within 100 frames.
			GameHarness.runTo(paths[p][2], 100);
			GameHarness.press(-6);
		}
		// Rows 0 and 1 open submenus whose texts start at 32 and 36; -6 closes each one.
		toMenu();
		pick(0);
		checkTexts(GameState2.subMenuItems, GameState2.subMenuTextIds, 32);
		GameHarness.press(-6);
		pick(1);
		checkTexts(GameState2.subMenuItems, GameState2.subMenuTextIds, 36);
		GameHarness.press(-6);
		try
		{
			// the up-sell menu links to screen 11, the demo menu to 12 and its demo notice 13
			GameState2.upSellType = 1;
			// Each row is {upSellType, demoMode, menu row, expected screen}.
			int[][] variants = { { 1, 0, 1, 11 }, { 0, 1, 0, 12 }, { 0, 1, 1, 13 } };
			for (int v = 0; v < variants.length; v++)
			{
				GameState2.upSellType = variants[v][0];
				GameState2.demoMode = variants[v][1];
				// Passing through screen 9 means the main menu is entered again under the new
				// flags.
				GameState2.nextScreen = 9;
				GameHarness.runTo(9, 100);
				GameHarness.press(-6);
				toMenu();
				// Without up-sell, the menu's texts start one later: 24 instead of 23.
				checkTexts(GameState2.menuItems, GameState2.menuTextIds, variants[v][0] != 0 ? 23 : 24);
				pick(variants[v][2]);
				GameHarness.runTo(variants[v][3], 100);
				GameHarness.press(-6);
			}
		} finally
		{
			// Restores the default flags even after a failed assertion. The pass through screen 9
			// then rebuilds the menu for later tests.
			GameState2.upSellType = 0;
			GameState2.demoMode = 0;
			GameState2.nextScreen = 9;
			GameHarness.runTo(9, 100);
			GameHarness.press(-6);
		}
		toMenu();
		assertEquals(Layout.mainMenuItems.length, GameState2.menuItems.length);
	}

	@Test
	public void optionSubmenusApplyTheirRowAndClose() throws Exception
	{
		toMenu();
		// Saves the settings that the picks below overwrite, so they can be restored at the end.
		int difficulty = GameState2.difficulty;
		boolean music = Settings.musicOn, effects = Settings.effectsOn, vibration = GameState2.vibrationEnabled;
		pick(4);
		GameHarness.runTo(8, 100);
		checkTexts(GameState2.menuItems, GameState2.menuTextIds, 41);
		// {row, subrow, first text of the submenu}
		int[][] picks = { { 0, 2, 51 }, { 1, 1, 1 }, { 2, 2, 2 }, { 3, 1, 1 }, { 4, 0, 504 } };
		for (int p = 0; p < picks.length; p++)
		{
			// Sets the cursor directly instead of stepping down, then fire opens that row's
			// submenu.
			GameHarness.set("cursorIndex", new Integer(picks[p][0]));
			GameHarness.press(53);
			assertTrue(((Boolean) GameHarness.get("subMenuOpen")).booleanValue());
			checkTexts(GameState2.subMenuItems, GameState2.subMenuTextIds, picks[p][2]);
			pick(picks[p][1]);
			// Choosing a subrow must close the submenu and stay on the options screen (submenuKind
			// 8).
			assertFalse("row " + picks[p][0], ((Boolean) GameHarness.get("subMenuOpen")).booleanValue());
			assertEquals(8, ((Integer) GameHarness.get("submenuKind")).intValue());
		}
		assertEquals(3, GameState2.difficulty);
		assertTrue(Settings.effectsOn && !Settings.musicOn);
		assertFalse(GameState2.vibrationEnabled);
		assertEquals("English", GameState2.texts[504]);
		GameState2.difficulty = difficulty;
		Settings.musicOn = music;
		Settings.effectsOn = effects;
		GameState2.vibrationEnabled = vibration;
		GameHarness.press(-6);
		toMenu();
	}

	@Test
	public void pauseItemsReachTheirHandlers() throws Exception
	{
		toMenu();
		int difficulty = GameState2.difficulty;
		// Enters the pause screen (20) directly by setting nextScreen.
		GameState2.nextScreen = 20;
		GameHarness.runTo(20, 100);
		checkTexts(GameState2.menuItems, GameState2.menuTextIds, 47);
		pick(1);
		checkTexts(GameState2.subMenuItems, GameState2.subMenuTextIds, 42);
		GameHarness.press(-6);
		// This pick cycles the difficulty 1, 2, 3 and back. From 3 it becomes 3 % 3 + 1 = 1.
		pick(1);
		assertEquals(difficulty % 3 + 1, GameState2.difficulty);
		GameState2.difficulty = difficulty;
		// Row 0 leads to screen 9, and backing out of it returns to the pause screen.
		GameHarness.set("cursorIndex", new Integer(0));
		GameHarness.press(53);
		GameHarness.runTo(9, 100);
		GameHarness.press(-6);
		GameHarness.runTo(20, 100);
		// Row 3 leads to the quit confirmation (screen 17).
		pick(3);
		GameHarness.runTo(17, 100);
		// confirming the quit from the pause screen leads back to the main menu
		GameHarness.press(-7);
		toMenu();
	}

	@Test
	public void everyListedImageLoadsAndStripsMatchTheirImages() throws Exception
	{
		toMenu();
		int[][] lists = { Layout.languageImages, Layout.soundImages, Layout.splashImages, Layout.titleImages, Layout.menuImages, Layout.optionImages,
				Layout.helpImages, Layout.shopImages, Layout.extraScreenImages,
				// what BattleHud draws
				{ 41, 43, 44, 45, 46, 47, 56, 57, 58, 59, 60, 61, 62, 63, 69, 70, 71, 72, 73, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 89, 90 } };
		// The loader methods are private, so they are reached by reflection.
		Method queue = GameState2.class.getDeclaredMethod("queueLoad", new Class[] { int[].class });
		Method step = GameState2.class.getDeclaredMethod("loadStep", new Class[0]);
		Method release = GameState2.class.getDeclaredMethod("releaseImages", new Class[] { int[].class });
		queue.setAccessible(true);
		step.setAccessible(true);
		release.setAccessible(true);
		for (int l = 0; l < lists.length; l++)
		{
			for (int i = 0; i < lists[l].length; i++)
				assertTrue(lists[l][i] < 101 && lists[l][i] != 18 && lists[l][i] != 24 && Layout.imageNames[lists[l][i]].length() > 0);
			queue.invoke(GameHarness.canvas, new Object[] { lists[l] });
			// Runs up to 20 load steps until loadedCount covers the whole list.
			for (int i = 0; i < 20 && ((Integer) GameHarness.get("loadedCount")).intValue() < lists[l].length; i++)
				step.invoke(GameHarness.canvas, new Object[0]);
			assertEquals("list " + l, lists[l].length, ((Integer) GameHarness.get("loadedCount")).intValue());
		}
		assertEquals(101, Layout.imageNames.length);
		// the stage's lists name only images with files, besides its models
		int[][] stage = new int[Layout.stageImages.length + 1][];
		System.arraycopy(Layout.stageImages, 0, stage, 1, Layout.stageImages.length);
		stage[0] = Layout.stageCommonImages;
		for (int l = 0; l < stage.length; l++)
			for (int i = 0; i < stage[l].length; i++)
				assertTrue(stage[l][i] > 100 || stage[l][i] == 18 || stage[l][i] == 24 || Layout.imageNames[stage[l][i]].length() > 0);
		// Triples of {image id}, frame widths, and frame offsets or null when the strip has no
		// offset table.
		int[][] strips = { { 41 }, Layout.softkeyWidths, Layout.softkeyOffsets, { 88 }, Layout.headerIconWidths, Layout.headerIconOffsets,
				{ 47 }, Layout.arrowWidths, Layout.arrowOffsets, { 84 }, Layout.PAD_ARROW_WIDTHS, Layout.PAD_ARROW_OFFSETS,
				{ 90 }, Layout.CHIP_WIDTHS, Layout.CHIP_OFFSETS, { 83 }, Layout.COUNTER_ICON_WIDTHS, Layout.COUNTER_ICON_OFFSETS,
				{ 45 }, Layout.STAT_ICON_WIDTHS, Layout.STAT_ICON_OFFSETS, { 85 }, Layout.PAD_WIDTHS, null, { 89 }, Layout.KEY_WIDTHS, null };
		for (int s = 0; s < strips.length; s += 3)
		{
			int x = 0;
			// Offsets must be running sums of the widths, and the total must match the image
			// width. Widths {10, 12, 8} need offsets {0, 10, 22} and an image 30 wide.
			for (int f = 0; f < strips[s + 1].length; f++)
			{
				if (strips[s + 2] != null)
					assertEquals("strip " + strips[s][0] + " frame " + f, x, strips[s + 2][f]);
				x += strips[s + 1][f];
			}
			assertEquals("strip " + strips[s][0], GameState2.imageWidths[strips[s][0]], x);
		}
		// NameEntryScreen reads frame 16 + class, ShopScreen2 frame 27
		assertTrue(Layout.headerIconWidths.length >= 28);
		// the longest menu with its longest submenu stays above the soft keys at 300
		assertTrue(80 + 11 * (GameState2.imageHeights[42] - 1) <= 300);
		// the deck editor's card ends above the soft keys
		assertTrue(176 + GameState2.imageHeights[87] + GameState2.imageHeights[43] + GameState2.imageHeights[68] <= 300);
		// The close slide's two distances are bounded by 320 and 240.
		assertTrue(GameState2.closeSlidePixels[0] <= 320 && GameState2.closeSlidePixels[1] <= 240);
		// only the main menu's own images stay loaded
		for (int l = 0; l < lists.length; l++)
			release.invoke(null, new Object[] { lists[l] });
		// releaseImages is static, so it is invoked with a null receiver. The menu's list is then
		// queued and one step runs before returning to the menu.
		queue.invoke(GameHarness.canvas, new Object[] { Layout.menuImages });
		step.invoke(GameHarness.canvas, new Object[0]);
		toMenu();
	}

	@Test
	public void everyFrontEndTextIsWritten() throws Exception
	{
		toMenu();
		// Checks ids 1 to 53 except 11, and 466 to 568 except those named in the string. Ids 54 to
		// 465 go unchecked.
		for (int id = 1; id <= 568; id++)
			if ((id <= 53 && id != 11) || (id >= 466 && "468 469 470 471 474 475 476 477 478 479 496 497 502 505 506 507 508 509 544 545".indexOf("" + id) < 0))
				assertTrue("text " + id, GameState2.texts[id].length() > 0);
	}
}
