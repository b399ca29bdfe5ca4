import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a cleared level changes: the progress the menus read, the gains the card screens show, the
 * save, and where the stage goes next. Each test starts from the starter cards, no gold and no
 * progress, with every roll at its lowest as the stage's tests fix it, and puts back what it
 * found.
 */
public class ProgressTest
{
	/**
	 * These are MIDP's KEY_NUM2, NUM8, NUM6 and NUM5 codes, plus the two soft key codes used by
	 * the game.
	 */
	static final int UP = 50, DOWN = 56, RIGHT = 54, FIRE = 53, BACK = -6, SOFT = -7;
	static final int JAB = 0, TWIN_SHOT = 3, SNIPER_SHOT = 6;

	private final BattleStageTest battle = new BattleStageTest();
	private final CardScreensTest cardScreens = new CardScreensTest();
	private int[] progress;
	private boolean hard;

	@Before
	public void begin() throws Exception
	{
		battle.begin();
		cardScreens.remember();
		// Saved so end() can put the player's progress back.
		progress = new int[] { GameState2.unlockedLevel, GameState2.bonusCountB, GameState2.bonusCountC, GameState2.rareCount };
		hard = GameState2.hardMode;
		setProgress(new int[4], false);
		CardScreensTest.own(CardScreensTest.STARTER, 0);
	}

	@After
	public void end() throws Exception
	{
		battle.end();
		// Clears the notices a clear may have queued, so later tests don't open on them.
		GameState2.deckNoticePending = GameState2.shopNoticePending = GameState2.nameNoticePending = false;
		setProgress(progress, hard);
		cardScreens.restore();
	}

	static void setProgress(int[] counts, boolean hardMode)
	{
		GameState2.unlockedLevel = counts[0];
		GameState2.bonusCountB = counts[1];
		GameState2.bonusCountC = counts[2];
		GameState2.rareCount = counts[3];
		GameState2.hardMode = hardMode;
	}

	/**
	 * Plays the level from the list to a win: onto its goal, or past its beaten bosses, then on from
	 * the banner and through the debriefing.
	 */
	static void win(int level, int listMode) throws Exception
	{
		BattleStageTest.start(level, listMode);
		winStarted();
	}

	static void winStarted() throws Exception
	{
		// Dismisses state 27 before taking the turn.
		if (BattleStageTest.state() == 27)
			GameHarness.press(BACK);
		BattleStageTest.toPlayersTurn();
		int goalX = ((Integer) BattleStageTest.get("goalX")).intValue();
		// A negative goalX means the level has no goal square.
		if (goalX >= 0)
			BattleStageTest.place(BattleStageTest.player(), goalX, ((Integer) BattleStageTest.get("goalY")).intValue());
		UnitSnapshot[] units = (UnitSnapshot[]) BattleStageTest.get("units");
		for (int i = 0; i < units.length; i++)
			if (units[i].kind == UnitSnapshot.BOSS || units[i].kind == UnitSnapshot.BIG_BOSS)
				units[i].gauge = 0;
		// Ending the turn on the goal, or with the bosses' gauges at 0, must give state 4.
		GameHarness.press(SOFT);
		assertEquals(4, BattleStageTest.state());
		GameHarness.press(FIRE);
		if (BattleStageTest.stage() != null && BattleStageTest.state() == 1)
			GameHarness.press(BACK);
	}

	/** From the notice, on to the main menu. */
	static void past() throws Exception
	{
		GameHarness.runTo(6, 600);
		GameHarness.press(SOFT);
		GameHarness.runTo(5, 600);
	}

	/** Opens the Free play submenu and returns its items. */
	static int[] freePlay() throws Exception
	{
		GameHarness.leave();
		// Closes an open submenu so that FIRE on row 0 opens Free play.
		if (((Boolean) GameHarness.get("subMenuOpen")).booleanValue())
			GameHarness.press(BACK);
		GameHarness.press(FIRE);
		return GameState2.subMenuItems;
	}

	/** Opens the level list of the Free play row and returns its levels. */
	static int[] list(int row) throws Exception
	{
		freePlay();
		for (int i = 0; i < row; i++)
			GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		GameHarness.runTo(7, 100);
		return GameState2.menuItems;
	}

	static int[] field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (int[]) f.get(o);
	}

	static boolean holds(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return true;
		return false;
	}

	@Test
	public void aClearShowsItsGainsOnTheNotice() throws Exception
	{
		// Starting below 10 shows the clear restocking the shop.
		GameState2.packStock[0] = 3;
		win(0, 0);
		// half the price of a Basic pack and a Basic card (the lowest roll: the first, Jab)
		assertEquals(6, GameState2.nextScreen);
		GameHarness.runTo(6, 600);
		assertEquals("GOLD +100|NEW CARD: JAB", ((String[]) GameHarness.get("noticePages"))[0]);
		assertEquals(100, GameState2.money);
		assertEquals(5, CardDatabase.cards[JAB].ownedCount);
		assertEquals("the shop is restocked", 10, GameState2.packStock[0]);
		assertEquals(1, GameState2.unlockedLevel);
		GameHarness.press(SOFT);
		GameHarness.runTo(5, 600);
		assertEquals("", GameState2.noticeText);
	}

	@Test
	public void theLevelListAndContinueOfferTheNextLevel() throws Exception
	{
		win(0, 0);
		past();
		// the story's level list, as it opens with listMode 0
		GameHarness.set("listMode", new Integer(0));
		GameState2.nextScreen = 7;
		GameHarness.runTo(7, 100);
		// Clearing level 0 opens level 1 in the story list.
		assertArrayEquals(new int[] { 0, 1 }, GameState2.menuItems);
		GameHarness.press(BACK);
		GameHarness.runTo(5, 100);
		// Story > Continue
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		assertArrayEquals(Layout.continueItemsUnlocked, GameState2.subMenuItems);
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		GameHarness.runTo(18, 600);
		assertEquals(1, ((Integer) BattleStageTest.get("level")).intValue());
	}

	@Test
	public void theGainsShowInTheCardScreens() throws Exception
	{
		// a quick battle on mission 01 pays from the Plus pack: Twin Shot, which the starter set lacks
		win(6, 4);
		assertEquals("a quick battle opens no level", 0, GameState2.unlockedLevel);
		// the deck editor reads the save back
		Object editor = CardScreensTest.open(15, "deckEditor");
		assertEquals(200, GameState2.money);
		GameHarness.press(FIRE);
		assertTrue(holds(field(editor, "ownedIndices"), TWIN_SHOT));
		Object shop = CardScreensTest.open(14, "cardShop");
		GameHarness.press(RIGHT);
		GameHarness.press(FIRE);
		assertTrue(holds(field(shop, "itemIndices"), TWIN_SHOT));
		assertEquals(1, CardDatabase.cards[TWIN_SHOT].ownedCount);
	}

	@Test
	public void progressSurvivesARestart() throws Exception
	{
		win(17, 0);
		GameHarness.runTo(6, 600);
		setProgress(new int[4], false);
		GameState2.money = 0;
		CardScreensTest.restart();
		// Winning level 17 leaves these counts, and hard mode on, in the save.
		assertArrayEquals(new int[] { 17, 7, 8, 5 }, new int[] { GameState2.unlockedLevel, GameState2.bonusCountB, GameState2.bonusCountC, GameState2.rareCount });
		assertTrue(GameState2.hardMode);
		assertEquals(500, GameState2.money);
		assertEquals(1, CardDatabase.cards[SNIPER_SHOT].ownedCount);
	}

	@Test
	public void storyPointsOpenTheBonusAndRareLists() throws Exception
	{
		// a bonus list opens with its first mission; the submenu offers both once both are open
		win(9, 0);
		assertArrayEquals(Layout.playItemsDefault, freePlay());
		win(10, 0);
		assertArrayEquals(Layout.playItemsBonus, freePlay());
		assertArrayEquals(new int[] { 6, 7, 8, 9, 10 }, list(1));
		assertArrayEquals(new int[] { 10 }, list(2));
		// the last level opens hard mode, the rare battles, and the bonus lists in full
		win(17, 0);
		assertArrayEquals(Layout.playItemsHard, freePlay());
		assertEquals(Layout.bonusLevelsB.length, list(1).length);
		assertEquals(Layout.bonusLevelsC.length, list(2).length);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, list(3));
		assertArrayEquals(new int[] { 547, 548, 549, 550, 551 }, GameState2.menuTextIds);
	}

	@Test
	public void aLevelThatGoesOnPlaysTheNextInTheSameStage() throws Exception
	{
		// mission 01 says "keep going": mission 02 follows once the canvas has its models
		win(6, 0);
		GameState stage = BattleStageTest.stage();
		assertEquals(18, GameState2.nextScreen);
		// The stage stays the same object; only its code moves on.
		assertEquals(7, GameState.stageCode);
		for (int i = 0; i < 100 && BattleStageTest.state() != 27; i++)
			GameHarness.frame();
		assertSame(stage, BattleStageTest.stage());
		assertEquals(new Integer(7), GameHarness.get("selectedIndex"));
		assertEquals(27, BattleStageTest.state());
		GameHarness.press(BACK);
		BattleStageTest.toPlayersTurn();
		UnitSnapshot[] units = (UnitSnapshot[]) BattleStageTest.get("units");
		assertEquals(UnitSnapshot.FLAMER, units[0].kind);
		for (int i = 0; i < units.length; i++)
			assertTrue(units[i].metrics.widthOf(units[i].sprite.id) > 0);
		assertEquals(7, GameState2.unlockedLevel);
		// giving it up still tells what mission 01 earned
		GameHarness.press(FIRE);
		GameHarness.press(SOFT);
		GameHarness.press(UP);
		GameHarness.press(FIRE);
		GameHarness.press(FIRE);
		GameHarness.runTo(6, 600);
		assertArrayEquals(new String[] { "GOLD +200|NEW CARD: TWIN SHOT" }, (String[]) GameHarness.get("noticePages"));
	}

	@Test
	public void anEarlierLevelClosesNothingAndAReplayEarnsNothing() throws Exception
	{
		setProgress(new int[] { 12, 7, 3, 4 }, false);
		win(0, 0);
		assertArrayEquals(new int[] { 12, 7, 3, 4 }, new int[] { GameState2.unlockedLevel, GameState2.bonusCountB, GameState2.bonusCountC, GameState2.rareCount });
		// gains are counted once, when the player leaves the won level
		int gold = GameState2.money;
		BattleStageTest.start(0, 4);
		BattleStageTest.toPlayersTurn();
		BattleStageTest.place(BattleStageTest.player(), 8, 5);
		GameHarness.press(SOFT);
		// Leaves before the win is counted. State 0 with unchanged gold shows a replay pays
		// nothing.
		GameHarness.press(BACK);
		assertEquals(0, BattleStageTest.state());
		assertEquals(gold, GameState2.money);
	}

	@Test
	public void aDeckTooShortToDealSendsThePlayerToTheCardScreens() throws Exception
	{
		// ten cards deal, as many as the deck editor leaves
		int[][] ten = { { 0, 4, 3 }, { 1, 3, 3 }, { 22, 3, 3 }, { 2, 3, 1 } };
		CardScreensTest.own(ten, 0);
		BattleStageTest.start(0, 4);
		BattleStageTest.toPlayersTurn();
		// nine do not
		GameHarness.leave();
		ten[3][2] = 0;
		CardScreensTest.own(ten, 0);
		GameState2.nextScreen = 18;
		// With nine cards the battle never opens; the game goes to notice screen 6 with text 382.
		GameHarness.runTo(6, 600);
		assertEquals(GameState2.texts[382], GameState2.noticeText);
		Object editor = CardScreensTest.open(15, "deckEditor");
		assertEquals(5, CardScreensTest.read(editor, "mode"));
		assertEquals(552, CardScreensTest.read(editor, "messageKey"));
		Object shop = CardScreensTest.open(14, "cardShop");
		assertEquals(6, CardScreensTest.read(shop, "state"));
		assertEquals(553, CardScreensTest.read(shop, "pendingCode"));
		Object names = CardScreensTest.open(16, "nameEntry");
		assertEquals(2, CardScreensTest.read(names, "state"));
		assertEquals(554, CardScreensTest.read(names, "messageId"));
		// once each
		CardScreensTest.open(15, "deckEditor");
		assertEquals(0, CardScreensTest.read(GameHarness.get("deckEditor"), "mode"));
	}

	@Test
	public void theDemoEndDrawsItsSoftKeys() throws Exception
	{
		int demo = GameState2.demoMode;
		GameState2.demoMode = 1;
		try
		{
			win(0, 0);
			assertEquals(29, BattleStageTest.state());
			GameHarness.press(FIRE);
			GameHarness.runTo(22, 100);
			// One more frame paints screen 22 before its pixel is read.
			GameHarness.frame();
			// the left key's frame starts with a grey border
			assertEquals(0xa0a0a0, GameHarness.pixel(72, 300));
			assertEquals(0, GameState2.unlockedLevel);
			GameHarness.press(BACK);
			GameHarness.runTo(5, 600);
		} finally
		{
			// Restored even when the win fails, so later tests run outside demo mode.
			GameState2.demoMode = demo;
		}
	}
}
