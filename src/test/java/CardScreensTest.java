/*
 * Drives the deck editor, card shop and card-name entry by key presses, then checks card counts,
 * deck copies and money. remember snapshots every card's owned and deck counts and the money
 * before each test, and restore writes them back through own, which rebuilds cards and deck and
 * saves. open leaves the current screen, requests another, runs until it is shown plus one frame,
 * and reads the screen object by reflection. checkDeck cross-checks the deck queue against each
 * card's counts, and restart runs init and the menu again so asserts see what was saved.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The deck editor (screen 15), the card shop (screen 14) and the card-name entry (screen 16), driven
 * by keys through GameState2 as a player drives them.
 */
public class CardScreensTest
{
	// card indexes: {index, owned, in deck}; the starter set deals these 30 cards
	static final int[][] STARTER = { { 0, 4, 3 }, { 1, 3, 3 }, { 2, 3, 3 }, { 8, 4, 3 }, { 11, 3, 3 }, { 14, 3, 3 }, { 16, 2, 2 }, { 17, 2, 2 }, { 22, 3, 3 }, { 25, 3, 3 }, { 31, 2, 2 } };
	/**
	 * UP to FIRE are the character codes of the keypad digits '2', '8', '4', '6' and '5'.
	 */
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, BACK = -6;

	private int[][] saved;
	private int savedMoney;

	@Before
	public void remember() throws Exception
	{
		GameHarness.start();
		if (GameState2.nextScreen != 5)
			menu();
		saved = new int[CardDatabase.cards.length][];
		for (int i = 0; i < saved.length; i++)
		{
			Card c = CardDatabase.cards[i];
			// A locked card is recorded with 0 owned and 0 in the deck, so own skips its row on
			// restore and it stays locked.
			saved[i] = new int[] { i, c.unlocked ? c.ownedCount : 0, c.unlocked ? c.deckCount : 0 };
		}
		savedMoney = GameState2.money;
	}

	@After
	public void restore() throws Exception
	{
		GameHarness.leave();
		// The screen is left before the cards are rewritten and saved.
		own(saved, savedMoney);
	}

	/** Locks every card but the listed ones, deals the listed deck copies, sets money and saves. */
	static void own(int[][] rows, int money)
	{
		for (int i = 0; i < CardDatabase.cards.length; i++)
			CardDatabase.cards[i].clear();
		// Only rows with owned copies add to the deck, each adding rows[r][2] copies of its index
		// to a fresh queue.
		GameState2.deck = new SpawnQueue(30, false);
		for (int r = 0; r < rows.length; r++)
			if (rows[r][1] > 0)
			{
				Card c = CardDatabase.cards[rows[r][0]];
				c.unlock();
				c.ownedCount = rows[r][1];
				for (int copy = 0; copy < rows[r][2]; copy++)
					GameState2.deck.append(rows[r][0]);
			}
		GameState2.money = money;
		// Saving here gives restart something to read back.
		GameState2.saveGame();
	}

	/**
	 * Brings the game to the main menu by the title, as a start does; a fresh game first takes the
	 * language and sound screens.
	 */
	static void menu() throws Exception
	{
		if (GameState2.texts == null)
		{
			GameHarness.runTo(1, 600);
			GameHarness.press(-7);
			GameHarness.runTo(2, 600);
			GameHarness.press(-7);
		}
		GameState2.nextScreen = 4;
		// Up to 300 frames 10 ms apart let the title hand over to screen 5; runTo then waits until
		// it is shown.
		for (int i = 0; i < 300 && GameState2.nextScreen != 5; i++)
		{
			GameHarness.frame();
			Thread.sleep(10);
		}
		GameHarness.runTo(5, 600);
	}

	/** A restart: init() clears the cards and reads the save back. */
	static void restart() throws Exception
	{
		GameHarness.canvas.init();
		menu();
	}

	static Object open(int screen, String field) throws Exception
	{
		// The previous screen is left before nextScreen is set, and one more frame runs before the
		// field is read.
		GameHarness.leave();
		GameState2.nextScreen = screen;
		GameHarness.runTo(screen, 600);
		GameHarness.frame();
		return GameHarness.get(field);
	}

	static int read(Object o, String name) throws Exception
	{
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Integer) f.get(o)).intValue();
	}

	static int held(int card) throws Exception
	{
		// The deck queue keeps Integer card indexes in its items Vector; a card absent from it
		// counts 0.
		Field f = SpawnQueue.class.getDeclaredField("items");
		f.setAccessible(true);
		Vector items = (Vector) f.get(GameState2.deck);
		int count = 0;
		for (int i = 0; i < items.size(); i++)
			if (((Integer) items.elementAt(i)).intValue() == card)
				count++;
		return count;
	}

	/** The deck holds each card's deckCount copies, within its limits; returns the deck size. */
	static int checkDeck() throws Exception
	{
		int total = 0;
		for (int i = 0; i < CardDatabase.cards.length; i++)
		{
			Card c = CardDatabase.cards[i];
			assertEquals("copies of card " + i, c.deckCount, held(i));
			// A card's deck copies may exceed neither its maxCount nor its owned copies.
			assertTrue("card " + i + " over its limits", c.deckCount <= c.maxCount && c.deckCount <= c.ownedCount);
			assertTrue("locked card " + i + " in the deck", c.unlocked || c.deckCount == 0);
			total += c.deckCount;
		}
		return total;
	}

	static int owned(int card)
	{
		return CardDatabase.cards[card].ownedCount;
	}

	static int deck(int card)
	{
		return CardDatabase.cards[card].deckCount;
	}

	@Test
	public void deckEditorAddsAndRemovesCopiesWithinTheLimits() throws Exception
	{
		// Step (27), one copy, not in the deck; the owned list is 0, 1, 2, 8, 11, 14, 16, 17, 22, 25, 27, 31
		int[][] rows = new int[STARTER.length + 1][];
		System.arraycopy(STARTER, 0, rows, 0, STARTER.length);
		rows[STARTER.length] = new int[] { 27, 1, 0 };
		own(rows, 0);
		open(15, "deckEditor");
		GameHarness.press(FIRE, 1);
		GameHarness.press(RIGHT, 1);
		assertEquals("Jab is at its most copies", 3, deck(0));
		// From Jab at the top of the 12-entry owned list, two UPs wrap to entry 10, which is Step;
		// the deck already holds 30, so RIGHT adds nothing.
		GameHarness.press(UP, 2);
		GameHarness.press(RIGHT, 1);
		assertEquals("the deck is full at 30", 0, deck(27));
		GameHarness.press(DOWN, 2);
		// Dropping a Jab leaves 29, so the later RIGHT at Step adds its one copy and the second
		// RIGHT finds no spare.
		GameHarness.press(LEFT, 1);
		assertEquals(2, deck(0));
		GameHarness.press(UP, 2);
		GameHarness.press(RIGHT, 2);
		assertEquals("no second copy of Step to add", 1, deck(27));
		assertEquals(30, checkDeck());
		GameHarness.press(FIRE, 1);
		GameHarness.press(FIRE, 1);
		// Step and the lowered Jab count surviving the restart show that leaving the editor saved
		// the deck.
		restart();
		assertEquals(1, deck(27));
		assertEquals(2, deck(0));
		assertEquals(30, checkDeck());

		// A deck of 10 gives no card away.
		own(new int[][] { { 0, 3, 3 }, { 1, 3, 3 }, { 22, 4, 3 }, { 2, 1, 1 } }, 0);
		open(15, "deckEditor");
		GameHarness.press(FIRE, 1);
		GameHarness.press(LEFT, 1);
		assertEquals(3, deck(0));
		assertEquals(10, checkDeck());
	}

	@Test
	public void autoBuildDealsAFullDeckWithinTheLimits() throws Exception
	{
		own(STARTER, 0);
		Object shop = open(15, "deckEditor");
		GameHarness.press(RIGHT, 1);
		for (int round = 0; round < 20; round++)
		{
			GameHarness.press(FIRE, 2);
			assertEquals(0, read(shop, "mode"));
			assertEquals(30, checkDeck());
			assertTrue("walks come first", deck(22) > 0);
		}
		// Walks all sold: 27 copies can go into the deck, and auto-build stops there.
		int[][] rows = STARTER.clone();
		// rows[8] is Walk; with 0 owned it stays locked, and the starter deck of 30 loses its 3
		// Walks, leaving 27. Jab's 6 owned copies add nothing, as 3 is its most.
		rows[8] = new int[] { 22, 0, 0 };
		rows[0] = new int[] { 0, 6, 3 };
		own(rows, 0);
		open(15, "deckEditor");
		GameHarness.press(RIGHT, 1);
		GameHarness.press(FIRE, 2);
		assertEquals(27, checkDeck());
	}

	@Test
	public void tradeUpSpendsACopyAndMoneyForTheBetterCard() throws Exception
	{
		// the trade list ends Tranq Dart (30), Smoke (31), Camo Sheet (32); Camo Sheet trades to Tranq Dart
		int[][] rows = new int[STARTER.length + 2][];
		System.arraycopy(STARTER, 0, rows, 0, STARTER.length);
		rows[STARTER.length] = new int[] { 30, 1, 0 };
		rows[STARTER.length + 1] = new int[] { 32, 1, 0 };
		// Worked money: two Jab-for-Punch trades at 60 each take 1000 to 880, and Camo Sheet for
		// Tranq Dart takes 340 more, leaving 540. The second Jab trade finds no spare copy and
		// spends a deck copy, so the deck ends at 29.
		own(rows, 1000);
		Object shop = open(15, "deckEditor");
		GameHarness.press(RIGHT, 2);
		GameHarness.press(FIRE, 1);
		GameHarness.press(FIRE, 1);
		assertEquals("Jab traded for Punch", 3, owned(0));
		assertEquals(4, owned(1));
		assertEquals(940, GameState2.money);
		GameHarness.press(FIRE, 2);
		assertEquals("a deck copy goes when no spare is left", 2, deck(0));
		assertEquals(2, owned(0));
		assertEquals(880, GameState2.money);
		GameHarness.press(FIRE, 1);
		GameHarness.press(UP, 1);
		GameHarness.press(FIRE, 2);
		assertFalse(CardDatabase.cards[32].unlocked);
		assertEquals(0, owned(32));
		assertEquals(2, owned(30));
		assertEquals(540, GameState2.money);
		assertEquals(3, read(shop, "mode"));
		GameHarness.frames(2);
		assertEquals(29, checkDeck());

		// not enough money: nothing changes
		GameState2.money = 10;
		GameHarness.press(FIRE, 1);
		assertEquals(3, read(shop, "mode"));
		assertEquals(2, owned(30));
		assertEquals(10, GameState2.money);

		// no card to trade up, or none at all: the list stays shut
		own(new int[][] { { 35, 1, 0 } }, 1000);
		shop = open(15, "deckEditor");
		GameHarness.press(RIGHT, 2);
		GameHarness.press(FIRE, 1);
		assertEquals(0, read(shop, "mode"));
		own(new int[0][], 0);
		shop = open(15, "deckEditor");
		GameHarness.press(FIRE, 1);
		assertEquals(0, read(shop, "mode"));
	}

	static Object openShop(int money, int sub) throws Exception
	{
		own(STARTER, money);
		// The shop is restocked before each opening, so every pack round starts from the same
		// stock and offers.
		GameState2.restockShop();
		Object shop = open(14, "cardShop");
		GameHarness.press(FIRE, 1);
		GameHarness.press(RIGHT, sub);
		GameHarness.press(FIRE, 1);
		return shop;
	}

	static int ownedTotal()
	{
		int total = 0;
		for (int i = 0; i < CardDatabase.cards.length; i++)
			total += CardDatabase.cards[i].ownedCount;
		return total;
	}

	@Test
	public void aPackGivesThreeCardsForItsPrice() throws Exception
	{
		for (int pack = 0; pack < 4; pack++)
		{
			Object shop = openShop(5000, 0);
			GameHarness.press(RIGHT, pack);
			int before = ownedTotal();
			GameHarness.press(FIRE, 1);
			assertEquals(5000 - GameState2.prices[pack], GameState2.money);
			assertEquals(3, ownedTotal() - before);
			// One sale leaves 9 in stock, so a restocked pack holds 10.
			assertEquals(9, GameState2.packStock[pack]);
			GameHarness.press(FIRE, 1);
			assertEquals(3, read(shop, "state"));
		}
		int before = ownedTotal();
		// Each round reset money to 5000, so after the restart only the last pack's price is
		// missing.
		restart();
		assertEquals(before, ownedTotal());
		assertEquals(5000 - GameState2.prices[3], GameState2.money);

		Object shop = openShop(100, 0);
		GameHarness.press(FIRE, 1);
		assertEquals(5, read(shop, "state"));
		// 100 buys no pack: the starter set's 32 owned copies stay as they are.
		assertEquals(541, read(shop, "pendingCode"));
		assertEquals(100, GameState2.money);
		assertEquals(32, ownedTotal());
	}

	@Test
	public void aSingleCardIsBoughtAtItsPrice() throws Exception
	{
		Object shop = openShop(5000, 1);
		int card = GameState2.cardOffers[0];
		int before = owned(card);
		GameHarness.press(FIRE, 1);
		assertEquals(5000 - CardDatabase.cards[card].price, GameState2.money);
		assertEquals(before + 1, owned(card));
		assertTrue(CardDatabase.cards[card].unlocked);
		// A bought offer slot becomes -1, so pressing FIRE on it again buys nothing.
		assertEquals(-1, GameState2.cardOffers[0]);
		GameHarness.press(FIRE, 1);
		assertEquals(before + 1, owned(card));

		GameState2.money = 0;
		GameHarness.press(RIGHT, 1);
		card = GameState2.cardOffers[1];
		GameHarness.press(FIRE, 1);
		assertEquals(542, read(shop, "pendingCode"));
		assertEquals(0, GameState2.money);
		assertEquals(card, GameState2.cardOffers[1]);
	}

	@Test
	public void sellingPaysATenthOfThePriceForEachCopy() throws Exception
	{
		// clone copies only the outer array, but rows[0] is replaced rather than changed, so
		// STARTER is untouched.
		int[][] rows = STARTER.clone();
		rows[0] = new int[] { 0, 6, 3 };
		own(rows, 0);
		Object shop = open(14, "cardShop");
		GameHarness.press(RIGHT, 1);
		GameHarness.press(FIRE, 1);
		GameHarness.press(RIGHT, 5);
		assertEquals("only the spare copies are for sale", 3, read(shop, "sellCount"));
		GameHarness.press(FIRE, 2);
		assertEquals(3, owned(0));
		assertEquals(3, deck(0));
		// Three spare Jabs bring 18, which is 6 a copy.
		assertEquals(18, GameState2.money);
		GameHarness.press(FIRE, 1);
		assertEquals("deck copies are not for sale", 2, read(shop, "state"));
		restart();
		assertEquals(18, GameState2.money);
		assertEquals(3, owned(0));

		// the last card sold, and the empty list asked for again, leave the shop's menu up
		own(new int[][] { { 22, 2, 0 } }, 0);
		shop = open(14, "cardShop");
		GameHarness.press(RIGHT, 1);
		GameHarness.press(FIRE, 1);
		GameHarness.press(RIGHT, 1);
		GameHarness.press(FIRE, 2);
		assertFalse(CardDatabase.cards[22].unlocked);
		assertEquals(10, GameState2.money);
		assertEquals(0, read(shop, "state"));
		GameHarness.press(FIRE, 1);
		assertEquals(0, read(shop, "state"));
	}

	static void type(String name) throws Exception
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-";
		for (int i = 0; i < 6; i++)
		{
			// Each of the six slots steps from 'A' through the 27 symbols, going up when that is
			// shorter: 'G' is 6 downs, 'S' (18) is 9 ups, and '-' (26), which pads out a short
			// name, is 1 up.
			int steps = chars.indexOf(i < name.length() ? name.charAt(i) : '-');
			if (steps > 13)
				GameHarness.press(UP, 27 - steps);
			else
				GameHarness.press(DOWN, steps);
			GameHarness.press(RIGHT, 1);
		}
		GameHarness.press(FIRE, 1);
	}

	@Test
	public void aCardNameGivesItsCard() throws Exception
	{
		own(STARTER, 0);
		Object entry = open(16, "nameEntry");
		// 'O' at 14 is past the midpoint, so it is reached by 13 ups rather than 14 downs.
		type("GHOST");
		assertEquals(35, read(entry, "selectedIndex"));
		assertTrue(CardDatabase.cards[35].unlocked);
		assertEquals(1, owned(35));
		type("JAB");
		assertEquals(1, read(entry, "state"));
		GameHarness.leave();
		restart();
		assertEquals(1, owned(35));
		assertEquals(0, deck(35));
	}

	@Test
	public void anUnknownNameShowsTheErrorAndGivesNothing() throws Exception
	{
		own(STARTER, 0);
		Object entry = open(16, "nameEntry");
		int before = ownedTotal();
		type("ZZZ");
		assertEquals(1, read(entry, "state"));
		assertEquals(556, read(entry, "messageId"));
		assertEquals(-1, read(entry, "selectedIndex"));
		assertEquals(before, ownedTotal());
		GameHarness.press(FIRE, 1);
		assertEquals(0, read(entry, "state"));
	}

	@Test
	public void aRestartWithoutASaveKeepsOrDealsTheDeck() throws Exception
	{
		own(STARTER, 0);
		// With the record store deleted, restart has no save and keeps the deck that the cards'
		// own counts describe.
		javax.microedition.rms.RecordStore.deleteRecordStore("MGA2_DATA");
		restart();
		assertEquals("the deck the cards hold is kept", 30, checkDeck());
		assertEquals(3, deck(0));

		for (int i = 0; i < CardDatabase.cards.length; i++)
			CardDatabase.cards[i].deckCount = 0;
		restart();
		assertEquals("30 owned copies are dealt", 30, checkDeck());
		// Saving again leaves a record store for the tests that follow.
		GameState2.saveGame();
	}
}
