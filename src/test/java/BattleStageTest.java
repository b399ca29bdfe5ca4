import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stage (screen 18), started through GameState2 as the level lists start it and driven by
 * keys. Level 0's map: the player at (1, 1), a guard at (4, 3), the goal at (8, 5).
 */
public class BattleStageTest
{
	/**
	 * Key codes: the characters of keypad digits 2, 8, 4, 6 and 5, and the two soft keys.
	 */
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, BACK = -6, SOFT = -7;
	// card indexes: attack Jab (10, 90 %), effects Bandage (heal 20 %) and Focus (attack +25 %),
	// equipment Scope (attack +5) and Light Vest (defense +5), moves Walk (3) and Crawl (2 unseen),
	// Evade (50 %), tactics Stun Gun (freeze 60 %) and Smoke (hidden 1 turn)
	static final int JAB = 0, BANDAGE = 8, FOCUS = 12, SCOPE = 16, VEST = 17, WALK = 22, CRAWL = 25, EVADE = 28, STUN = 29, SMOKE = 31;

	private Object random;
	private int difficulty;

	@Before
	public void begin() throws Exception
	{
		GameHarness.start();
		// A fresh game first takes the language and sound screens, one soft key each.
		if (GameState2.texts == null)
		{
			GameHarness.runTo(1, 600);
			GameHarness.press(SOFT);
			GameHarness.runTo(2, 600);
			GameHarness.press(SOFT);
			// the splash and the title give way to the main menu in a few seconds
			for (int i = 0; i < 600 && GameState2.nextScreen != 5; i++)
			{
				GameHarness.frame();
				Thread.sleep(10);
			}
		}
		// Each test starts with no stage left from the one before.
		GameHarness.leave();
		// The game's generator is kept here and put back in end().
		Field f = GameState2.class.getDeclaredField("random");
		f.setAccessible(true);
		random = f.get(null);
		// Every roll comes out lowest: hits land, draws take the first card of the pile.
		f.set(null, new Random()
		{
			public int nextInt()
			{
				return 0;
			}
		});
		difficulty = GameState2.difficulty;
		// Difficulty 2 is the scale the tests' numbers assume. The guard's 60 life and 20 damage
		// hold there, while 1 gives 75 % and 3 gives 125 %.
		GameState2.difficulty = 2;
	}

	@After
	public void end() throws Exception
	{
		Field f = GameState2.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(null, random);
		GameState2.difficulty = difficulty;
		GameHarness.leave();
	}

	static GameState stage() throws Exception
	{
		return (GameState) GameHarness.get("stage");
	}

	static Object get(String name) throws Exception
	{
		Field f = GameState.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(stage());
	}

	static void set(String name, Object value) throws Exception
	{
		Field f = GameState.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(stage(), value);
	}

	static Object call(String name) throws Exception
	{
		Method m = GameState.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(stage());
	}

	static BattleUnit player() throws Exception
	{
		return (BattleUnit) get("player");
	}

	static UnitSnapshot unit(int i) throws Exception
	{
		return ((UnitSnapshot[]) get("units"))[i];
	}

	static int state() throws Exception
	{
		return stage().state;
	}

	/** Chooses the level as a level list does, and runs until the stage has placed its units. */
	static void start(int level, int listMode) throws Exception
	{
		GameHarness.leave();
		GameHarness.set("selectedIndex", new Integer(level));
		// listMode 4 is free play with no briefing, 0 is the story with its briefing, and 3
		// replays levels from the 18th listed on.
		GameHarness.set("listMode", new Integer(listMode));
		GameState2.nextScreen = 18;
		GameHarness.runTo(18, 600);
		// The stage stays in state 0 until its units are placed.
		for (int i = 0; i < 20 && state() == 0; i++)
			GameHarness.frame();
	}

	/** Level 0 in free play: no briefing; runs to the player's turn. */
	static void battle() throws Exception
	{
		start(0, 4);
		run(13, 200);
		// State 13 with turnState 3 is the player's turn; turnState 2 is the enemies'.
		assertEquals(3, BattleUnit.turnState);
	}

	static void run(int state, int frames) throws Exception
	{
		for (int i = 0; i < frames && state() != state; i++)
			GameHarness.frame();
		assertEquals(state, state());
	}

	static void place(BattleUnit p, int x, int y) throws Exception
	{
		p.cellX = x;
		p.cellY = y;
		// placePlayer recomputes the pixel position from the cell: squares are 24 pixels and units
		// stand in their centre, so column 3 gives 3 * 24 + 12.
		call("placePlayer");
	}

	/** Level 0 in free play, paused by the right soft key while the guard takes its turn. */
	static void pauseOnTheEnemysTurn() throws Exception
	{
		battle();
		UnitSnapshot guard = unit(0);
		// Alerted with counter 1, the guard acts as soon as the player waits.
		guard.alerted = true;
		guard.timeCounter = 1;
		GameHarness.press(SOFT);
		run(20, 30);
		// The first soft key waits. The second, during the guard's turn (state 20), opens the
		// pause screen, screen 20.
		GameHarness.press(SOFT);
		GameHarness.runTo(20, 100);
	}

	/** Gives the player a hand of the cards, the first in focus, and shows it. */
	static void hand(int[] cards) throws Exception
	{
		BattleUnit p = player();
		p.hand.clear();
		for (int i = 0; i < cards.length; i++)
			p.hand.add(cards[i]);
		// Fire on the turn view opens the hand, state 7.
		GameHarness.press(FIRE);
		run(7, 1);
	}

	@Test
	public void briefingThenBattleOnAVisibleMap() throws Exception
	{
		start(0, 0);
		assertEquals(27, state());
		GameHarness.press(FIRE);
		assertEquals(27, state());
		GameHarness.press(BACK);
		assertEquals(2, state());
		run(13, 200);
		assertEquals(3, BattleUnit.turnState);
		assertEquals(6, player().hand.itemCount());
		// the map in the buffer: a wall, the floor and the goal's green
		int[] rgb = new int[1];
		// The buffer is offset by the view. Pixel (5, 1) lies in the corner wall, and (8 * 24 + 3,
		// 5 * 24 + 3) lies inside the goal square.
		GameState.bufferImage.getRGB(rgb, 0, 1, 5 - GameState.viewX, 1 - GameState.viewY, 1, 1);
		assertEquals(0x788088, rgb[0] & 0xffffff);
		GameState.bufferImage.getRGB(rgb, 0, 1, 8 * 24 + 3 - GameState.viewX, 5 * 24 + 3 - GameState.viewY, 1, 1);
		assertEquals(0x20a040, rgb[0] & 0xffffff);
	}

	@Test
	public void handBrowsesWithCostPreview() throws Exception
	{
		battle();
		hand(new int[] { JAB, WALK, STUN });
		BattleUnit p = player();
		assertEquals(0, p.hand.selected);
		GameHarness.press(LEFT);
		assertEquals(STUN, p.hand.currentId());
		GameHarness.press(RIGHT);
		GameHarness.press(RIGHT);
		assertEquals(WALK, p.hand.currentId());
		Field delta = BattleHud.class.getDeclaredField("scoreDelta");
		delta.setAccessible(true);
		assertEquals(CardDatabase.cards[WALK].cost, delta.getInt(get("hud")));
		assertArrayEquals(Layout.CARD_ACTIONS, BattleHud.menuValues);
		GameHarness.press(RIGHT);
		assertArrayEquals(Layout.CARD_ACTIONS_CATEGORY4, BattleHud.menuValues);
		// back leaves the hand for the turn view
		GameHarness.press(BACK);
		assertEquals(13, state());
	}

	@Test
	public void eachCardClassPlaysToItsEffect() throws Exception
	{
		battle();
		BattleUnit p = player();
		UnitSnapshot guard = unit(0);
		// Square (4, 1) is in the guard's column, two squares above it and within its range of 3.
		place(p, 4, 1);
		// attack: the guard two squares down takes 10 - 2 defense
		hand(new int[] { JAB });
		GameHarness.press(FIRE);
		assertEquals(8, state());
		GameHarness.press(FIRE);
		assertEquals(guard.maxLife - 8, guard.gauge);
		toPlayersTurn();
		// effect: heal 20 % of the most life
		p.gauge = 100;
		hand(new int[] { BANDAGE, FOCUS });
		GameHarness.press(FIRE);
		// The player's most life is 200, so 20 % heals 40: 100 becomes 140.
		assertEquals(140, p.gauge);
		toPlayersTurn();
		hand(new int[] { FOCUS });
		GameHarness.press(FIRE);
		assertEquals(25, ((Integer) get("attackPercent")).intValue());
		toPlayersTurn();
		// equipment: the vest goes into the free slot and adds its power to defense
		hand(new int[] { VEST });
		GameHarness.press(FIRE);
		assertEquals(9, state());
		GameHarness.press(RIGHT);
		GameHarness.press(FIRE);
		assertEquals(VEST, p.ownerSlots[1]);
		// The player's own defense of 5 plus the vest's 5.
		assertEquals(5 + 5, p.defense);
		toPlayersTurn();
		// move: evade needs no square and lasts until the player's next turn, walk takes the arrows
		guard.timeCounter = 0;
		hand(new int[] { EVADE });
		GameHarness.press(FIRE);
		assertEquals(2, BattleUnit.turnState);
		assertEquals(50, ((Integer) get("evadePercent")).intValue());
		toPlayersTurn();
		hand(new int[] { WALK });
		GameHarness.press(FIRE);
		assertEquals(22, state());
		GameHarness.press(LEFT);
		assertEquals(3, p.cellX);
		GameHarness.press(BACK);
		toPlayersTurn();
		// tactics: the stun gun freezes the guard, smoke hides the player
		// (the guard, alerted and in line, acts next each time and cannot fire)
		place(p, 4, 1);
		guard.timeCounter = 0;
		int life = p.gauge;
		hand(new int[] { STUN });
		GameHarness.press(FIRE);
		assertEquals(10, state());
		GameHarness.press(FIRE);
		assertEquals(1, guard.frozenTurns);
		toPlayersTurn();
		assertEquals(0, guard.frozenTurns);
		guard.timeCounter = 0;
		hand(new int[] { SMOKE });
		GameHarness.press(FIRE);
		assertEquals(1, ((Integer) get("hiddenTurns")).intValue());
		assertTrue(p.isHidden);
		toPlayersTurn();
		assertEquals(life, p.gauge);
		assertFalse(p.isHidden);
	}

	@Test
	public void difficultyScalesTheEnemies() throws Exception
	{
		GameState2.difficulty = 1;
		battle();
		// The guard's 60 life at 75 %.
		assertEquals(45, unit(0).maxLife);
		GameState2.difficulty = 3;
		battle();
		// 60 at 125 %.
		assertEquals(75, unit(0).gauge);
		// and their damage: 20 * 125 % less the player's defense of 5
		place(player(), 4, 1);
		unit(0).alerted = true;
		unit(0).timeCounter = 1;
		GameHarness.press(SOFT);
		toPlayersTurn();
		// 20 at 125 % is 25, less 5 defense is 20, so 200 becomes 180.
		assertEquals(200 - 20, player().gauge);
	}

	@Test
	public void aDemoEndsAtTheDemoEnd() throws Exception
	{
		battle();
		GameState2.demoMode = 1;
		GameState2.demoUrl = "";
		try
		{
			place(player(), 7, 5);
			hand(new int[] { WALK });
			GameHarness.press(FIRE);
			GameHarness.press(RIGHT);
			GameHarness.press(FIRE);
			assertEquals(29, state());
			// the canvas's demo end follows, and back from it the main menu
			GameHarness.press(BACK);
			GameHarness.runTo(22, 100);
			GameHarness.press(BACK);
			GameHarness.runTo(5, 600);

			// leaving a demo battle from the pause screen frees the stage on the way to the demo end
			pauseOnTheEnemysTurn();
			GameHarness.press(UP);
			GameHarness.press(FIRE);
			GameHarness.runTo(17, 100);
			GameHarness.press(FIRE);
			GameHarness.runTo(22, 100);
			assertNull(stage());
		} finally
		{
			GameState2.demoMode = 0;
		}
	}

	/** Runs through the enemy's turns to the player's next turn. */
	static void toPlayersTurn() throws Exception
	{
		for (int i = 0; i < 300 && !(state() == 13 && BattleUnit.turnState == 3); i++)
			GameHarness.frame();
		assertEquals(13, state());
	}

	@Test
	public void movingFollowsTheArrowsWithinWallsAndSteps() throws Exception
	{
		battle();
		BattleUnit p = player();
		hand(new int[] { WALK, JAB });
		GameHarness.press(FIRE);
		// up is a wall: no step, and back before a step gives the card back
		GameHarness.press(UP);
		assertEquals(1, p.cellY);
		GameHarness.press(BACK);
		assertEquals(7, state());
		assertEquals(2, p.hand.itemCount());
		GameHarness.press(FIRE);
		GameHarness.press(RIGHT);
		GameHarness.press(DOWN);
		assertEquals(22, state());
		assertEquals(1, p.hand.itemCount());
		GameHarness.press(RIGHT);
		assertEquals(3, p.cellX);
		assertEquals(2, p.cellY);
		assertEquals(3 * 24 + 12, p.posX);
		assertTrue(state() != 22);
	}

	@Test
	public void attacksReachInLineOnlyAndTakeLife() throws Exception
	{
		battle();
		UnitSnapshot guard = unit(0);
		hand(new int[] { JAB });
		// from (1, 1) the guard is in no line: an alert, and the card stays
		GameHarness.press(FIRE);
		assertEquals(24, state());
		assertEquals(301, ((BattleHud) get("hud")).messageId);
		GameHarness.press(FIRE);
		assertEquals(7, state());
		// a wall between the two blocks the line as well
		String[] rows = (String[]) get("rows");
		// The wall at column 4 stands between the player at (4, 1) and the guard at (4, 3).
		rows[2] = "#...#....#";
		place(player(), 4, 1);
		GameHarness.press(FIRE);
		assertEquals(24, state());
		GameHarness.press(FIRE);
		rows[2] = "#........#";
		GameHarness.press(FIRE);
		GameHarness.press(FIRE);
		assertEquals(guard.maxLife - 8, guard.gauge);
		assertTrue(guard.alerted);
		// the last hit leaves the explosion where the guard stood
		guard.gauge = 5;
		toPlayersTurn();
		hand(new int[] { JAB });
		GameHarness.press(FIRE);
		GameHarness.press(FIRE);
		assertEquals(0, guard.gauge);
		// The explosion is the last unit and takes the fallen guard's place.
		assertEquals(guard.posX, unit(1).posX);
	}

	@Test
	public void enemyTurnFightsBack() throws Exception
	{
		battle();
		BattleUnit p = player();
		UnitSnapshot guard = unit(0);
		place(p, 4, 1);
		guard.alerted = true;
		guard.timeCounter = 1;
		// waiting hands the turn to the guard, whose counter is then the lowest
		GameHarness.press(SOFT);
		assertEquals(13, state());
		assertEquals(2, BattleUnit.turnState);
		assertTrue(p.isPassive);
		run(20, 30);
		// The guard's hit may land some frames after its turn starts.
		for (int i = 0; i < 20 && p.gauge == p.maxLife; i++)
			GameHarness.frame();
		// 20 damage at difficulty 2, less the player's defense of 5
		assertEquals(p.maxLife - 15, p.gauge);
		toPlayersTurn();
		// an unalerted guard out of sight only waits
		place(p, 1, 1);
		guard.alerted = false;
		p.gauge = p.maxLife;
		GameHarness.press(SOFT);
		toPlayersTurn();
		assertEquals(p.maxLife, p.gauge);
	}

	@Test
	public void countersDecideWhoActs() throws Exception
	{
		battle();
		BattleUnit p = player();
		UnitSnapshot guard = unit(0);
		// a tie after the action goes to the player
		p.timeCounter = 0;
		guard.timeCounter = 2;
		GameHarness.press(SOFT);
		assertEquals(3, BattleUnit.turnState);
		assertEquals(0, p.timeCounter);
		assertEquals(0, guard.timeCounter);
		// a costlier action lets the guard act once, and its cost of 4 gives the turn back
		p.timeCounter = 0;
		guard.timeCounter = 1;
		GameHarness.press(SOFT);
		assertEquals(2, BattleUnit.turnState);
		assertEquals(1, p.timeCounter);
		toPlayersTurn();
		assertEquals(0, p.timeCounter);
		assertEquals(3, guard.timeCounter);
	}

	@Test
	public void camerasRaiseTheAlarmUnlessTheWayIsUnseen() throws Exception
	{
		start(2, 4);
		run(13, 300);
		BattleUnit p = player();
		UnitSnapshot camera = unit(0);
		assertEquals(UnitSnapshot.CAMERA, camera.kind);
		// crawling through the camera's row goes unseen, walking into it does not
		place(p, 6, 3);
		hand(new int[] { CRAWL });
		GameHarness.press(FIRE);
		GameHarness.press(DOWN);
		assertFalse(p.flagged);
		GameHarness.press(DOWN);
		toPlayersTurn();
		hand(new int[] { WALK });
		GameHarness.press(FIRE);
		GameHarness.press(UP);
		assertEquals(24, state());
		assertEquals(304, ((BattleHud) get("hud")).messageId);
		assertTrue(p.flagged && p.isHighlighted && camera.alerted);
		GameHarness.press(FIRE);
		assertEquals(22, state());
	}

	@Test
	public void menuHelpAndStatus() throws Exception
	{
		battle();
		hand(new int[] { JAB, WALK });
		GameHarness.press(SOFT);
		assertEquals(15, state());
		assertTrue(((BattleHud) get("hud")).isActive);
		// status: the first row
		GameHarness.press(FIRE);
		assertEquals(18, state());
		Field list = BattleHud.class.getDeclaredField("itemList");
		list.setAccessible(true);
		assertEquals(((java.util.Vector) get("pile")).size(), ((int[]) list.get(get("hud"))).length);
		// The list shows 9 rows, so scrolling stops at the length less 9.
		GameHarness.press(DOWN, 30);
		Field scroll = BattleHud.class.getDeclaredField("scrollIndex");
		scroll.setAccessible(true);
		assertEquals(((int[]) list.get(get("hud"))).length - 9, scroll.getInt(get("hud")));
		GameHarness.press(BACK);
		assertEquals(15, state());
		// help, its second tab, and back
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		assertEquals(17, state());
		GameHarness.press(RIGHT);
		Field tab = BattleHud.class.getDeclaredField("tabIndex");
		tab.setAccessible(true);
		assertEquals(1, tab.getInt(get("hud")));
		GameHarness.press(BACK);
		// options open their list, and back closes only that
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		assertNotNull(BattleHud.selectedValues);
		GameHarness.press(BACK);
		assertEquals(15, state());
		assertNull(BattleHud.selectedValues);
		// difficulty steps 1..3
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		// One step from the test's difficulty of 2.
		assertEquals(3, GameState2.difficulty);
		GameHarness.press(BACK);
		assertEquals(7, state());
		assertFalse(((BattleHud) get("hud")).isActive);
		// quit asks first; back keeps the battle, select leaves it
		GameHarness.press(SOFT);
		GameHarness.press(UP);
		GameHarness.press(FIRE);
		assertEquals(25, state());
		GameHarness.press(BACK);
		assertEquals(15, state());
		GameHarness.press(FIRE);
		GameHarness.press(FIRE);
		GameHarness.runTo(5, 600);
	}

	@Test
	public void rightSoftKeyPausesAndResumes() throws Exception
	{
		pauseOnTheEnemysTurn();
		assertNotNull(stage());
		GameHarness.press(BACK);
		GameHarness.runTo(18, 100);
		assertEquals(20, state());
		toPlayersTurn();
	}

	@Test
	public void theGoalClearsTheLevelAndTheStoryGoesBackToTheMenu() throws Exception
	{
		start(0, 0);
		GameHarness.press(BACK);
		toPlayersTurn();
		BattleUnit p = player();
		place(p, 7, 5);
		hand(new int[] { WALK });
		GameHarness.press(FIRE);
		GameHarness.press(RIGHT);
		assertEquals(4, state());
		assertEquals(0, BattleUnit.turnState);
		GameHarness.press(FIRE);
		assertEquals(1, state());
		GameHarness.press(BACK);
		assertEquals(6, GameState2.nextScreen);
		GameHarness.runTo(6, 600);
		assertNull(GameState.deck);
	}

	@Test
	public void losingAllLifeIsGameOverThenRetryOrGiveUp() throws Exception
	{
		battle();
		BattleUnit p = player();
		place(p, 4, 1);
		unit(0).alerted = true;
		unit(0).timeCounter = 1;
		p.gauge = 10;
		GameHarness.press(SOFT);
		for (int i = 0; i < 100 && state() != 14; i++)
			GameHarness.frame();
		assertEquals(14, state());
		assertEquals(0, p.gauge);
		assertTrue(p.isDead);
		// continue plays the level again from the start
		GameHarness.press(SOFT);
		run(2, 20);
		assertEquals(200, player().gauge);
		assertEquals(1, player().cellX);
		// giving up goes back to the main menu
		place(player(), 4, 1);
		unit(0).alerted = true;
		unit(0).timeCounter = 1;
		player().gauge = 10;
		GameHarness.press(BACK);
		toPlayersTurn();
		GameHarness.press(SOFT);
		run(14, 100);
		GameHarness.press(BACK);
		GameHarness.runTo(5, 600);
	}

	@Test
	public void everyListedLevelLoadsItsMapAndModels() throws Exception
	{
		// The saved deck's counts are taken before loading, to check that leaving keeps them.
		int[] counts = new int[CardDatabase.cards.length];
		for (int i = 0; i < counts.length; i++)
			counts[i] = CardDatabase.cards[i].deckCount;
		// Levels 0 to 17 are loaded in free play, and the next five as levels 0 to 4 in list mode
		// 3.
		for (int level = 0; level < 23; level++)
		{
			start(level < 18 ? level : level - 18, level < 18 ? 4 : 3);
			BattleUnit p = player();
			assertEquals(level + ": start", 'S', ((String[]) get("rows"))[p.cellY].charAt(p.cellX));
			int bosses = 0;
			UnitSnapshot[] units = (UnitSnapshot[]) get("units");
			for (int i = 0; i < units.length; i++)
			{
				assertNotNull(level + ": model", units[i].metrics);
				assertTrue(level + ": size", units[i].metrics.widthOf(units[i].sprite.id) > 0);
				if (units[i].kind == UnitSnapshot.BOSS || units[i].kind == UnitSnapshot.BIG_BOSS)
					bosses++;
			}
			assertTrue(level + ": goal or boss", ((Integer) get("goalX")).intValue() >= 0 || bosses > 0);
			assertEquals(UnitSnapshot.EXPLOSION, units[units.length - 1].kind);
		}
		// the explosion's frames grow; leaving frees every model and keeps the saved deck's counts
		assertEquals(8, UnitSnapshot.explosionAnim.widthOf(0));
		assertEquals(24, UnitSnapshot.explosionAnim.widthOf(5));
		BinaryLoader model = BattleUnit.metrics;
		GameHarness.leave();
		// A freed model reports width 0.
		assertEquals(0, model.widthOf(0));
		for (int i = 0; i < counts.length; i++)
			assertEquals(counts[i], CardDatabase.cards[i].deckCount);
	}
}
