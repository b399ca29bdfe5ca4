import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a cleared level changes: the progress the menus read, the gains the card screens show, the
 * save, and where the stage goes next. Each test starts from the starter cards, no gold and no
 * progress, with every roll at its lowest, and puts back what it found.
 */
public class ProgressTest
{
	static final int FIRE = 53, BACK = -6, SOFT = -7;

	private Object random;
	private int[] progress;
	private boolean hard;
	private int[][] cards;
	private int money;

	@Before
	public void begin() throws Exception
	{
		GameHarness.start();
		if (GameState2.texts == null)
			CardScreensTest.menu();
		BattleStageTest.leave();
		progress = new int[] { GameState2.unlockedLevel, GameState2.bonusCountB, GameState2.bonusCountC, GameState2.rareCount };
		hard = GameState2.hardMode;
		money = GameState2.money;
		cards = new int[CardDatabase.cards.length][];
		for (int i = 0; i < cards.length; i++)
		{
			Card c = CardDatabase.cards[i];
			cards[i] = new int[] { i, c.unlocked ? c.ownedCount : 0, c.unlocked ? c.deckCount : 0 };
		}
		setProgress(new int[4], false);
		CardScreensTest.own(CardScreensTest.STARTER, 0);
		Field f = GameState2.class.getDeclaredField("random");
		f.setAccessible(true);
		random = f.get(null);
		f.set(null, new Random()
		{
			public int nextInt()
			{
				return 0;
			}
		});
	}

	@After
	public void end() throws Exception
	{
		Field f = GameState2.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(null, random);
		BattleStageTest.leave();
		setProgress(progress, hard);
		CardScreensTest.own(cards, money);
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
		if (BattleStageTest.state() == 27)
			GameHarness.press(BACK);
		BattleStageTest.run13();
		int goalX = ((Integer) BattleStageTest.get("goalX")).intValue();
		if (goalX >= 0)
			BattleStageTest.place(BattleStageTest.player(), goalX, ((Integer) BattleStageTest.get("goalY")).intValue());
		UnitSnapshot[] units = (UnitSnapshot[]) BattleStageTest.get("units");
		for (int i = 0; i < units.length; i++)
			if (units[i].kind == UnitSnapshot.BOSS || units[i].kind == UnitSnapshot.BIG_BOSS)
				units[i].gauge = 0;
		GameHarness.press(SOFT);
		assertEquals(4, BattleStageTest.state());
		GameHarness.press(FIRE);
		if (BattleStageTest.state() == 1)
			GameHarness.press(BACK);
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
			GameHarness.frame();
			// the left key's frame starts with a grey border
			assertEquals(0xa0a0a0, GameHarness.pixel(72, 300));
			assertEquals(0, GameState2.unlockedLevel);
			GameHarness.press(BACK);
			GameHarness.runTo(5, 600);
		} finally
		{
			GameState2.demoMode = demo;
		}
	}
}
