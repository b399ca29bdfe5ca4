/**
 * The card set. A card's text ids are 100 + 2 * index (name) and 101 + 2 * index (description);
 * its type label is texts[57 + type].
 *
 * Classes (category):
 * 0 attack: hits one enemy stack times for power damage, each hit landing at chance %.
 * 1 effect: works on the own unit by percent. variant 0 restores percent % of the maximum life;
 *   1 raises attack and 2 raises defense by percent % for stack turns.
 * 2 equipment: goes into one of the two owner slots and stays there; it adds power to attack
 *   (variant 0) or to defense (variant 1).
 * 3 move: moves the unit up to power squares. variant 12 walk (auto-build always deals these),
 *   11 run, 4 crawl (enemies do not spot the unit on the way), 0 a plain step. A type 2 move
 *   does not move: until the unit's next turn, enemy hits on it miss at percent %.
 * 4 tactic: variant 0 freezes one enemy for stack turns, landing at percent %; variant 1 hides
 *   the unit from being spotted for stack turns.
 *
 * Types: 0 a fixed effect, 1 works by power (x stack at chance %), 2 works by percent.
 * cost is added when the card is played; maxCount is the most copies in the deck. price is the
 * shop price of a single card and the fee to trade it up, and a sale pays price / 10.
 */
public final class CardDatabase
{
	// id, category, type, variant, cost, power, stack, chance, percent, maxCount, price, pack,
	// in packs (1) or only by name (0), upgradeId (0: not traded up), copies owned at the start
	private static final int[][] table = {
		{ 1, 0, 1, 0, 1, 10, 1, 90, 0, 3, 60, 0, 1, 2, 4 },
		{ 2, 0, 1, 0, 2, 20, 1, 80, 0, 3, 120, 0, 1, 5, 3 },
		{ 3, 0, 1, 0, 1, 15, 1, 85, 0, 3, 90, 0, 1, 4, 3 },
		{ 4, 0, 1, 0, 3, 15, 2, 70, 0, 3, 200, 1, 1, 6, 0 },
		{ 5, 0, 1, 0, 4, 45, 1, 75, 0, 2, 300, 2, 1, 7, 0 },
		{ 6, 0, 1, 0, 4, 10, 4, 60, 0, 2, 320, 2, 1, 8, 0 },
		{ 7, 0, 1, 0, 5, 70, 1, 95, 0, 1, 600, 3, 1, 8, 0 },
		{ 8, 0, 1, 0, 5, 30, 3, 80, 0, 1, 520, 3, 1, 7, 0 },
		{ 9, 1, 2, 0, 2, 0, 0, 0, 20, 3, 80, 0, 1, 10, 4 },
		{ 10, 1, 2, 0, 3, 0, 0, 0, 40, 2, 180, 1, 1, 11, 0 },
		{ 11, 1, 2, 0, 5, 0, 0, 0, 70, 1, 420, 2, 1, 14, 0 },
		{ 12, 3, 0, 11, 2, 5, 0, 0, 0, 3, 100, 0, 1, 25, 3 },
		{ 13, 1, 2, 1, 2, 0, 2, 0, 25, 2, 150, 1, 1, 14, 0 },
		{ 14, 1, 2, 1, 4, 0, 3, 0, 50, 1, 380, 3, 1, 16, 0 },
		{ 15, 1, 2, 2, 2, 0, 2, 0, 30, 3, 140, 1, 1, 16, 3 },
		{ 16, 1, 2, 2, 4, 0, 3, 0, 60, 1, 400, 3, 1, 11, 0 },
		{ 17, 2, 0, 0, 2, 5, 0, 0, 0, 2, 110, 0, 1, 19, 2 },
		{ 18, 2, 0, 1, 2, 5, 0, 0, 0, 2, 110, 0, 1, 20, 2 },
		{ 19, 2, 0, 0, 3, 10, 0, 0, 0, 2, 260, 2, 1, 21, 0 },
		{ 20, 2, 0, 1, 3, 12, 0, 0, 0, 2, 280, 2, 1, 22, 0 },
		{ 21, 2, 0, 0, 4, 15, 0, 0, 0, 1, 450, 3, 1, 22, 0 },
		{ 22, 2, 0, 1, 4, 20, 0, 0, 0, 1, 450, 3, 1, 21, 0 },
		{ 23, 3, 0, 12, 1, 3, 0, 0, 0, 3, 50, 0, 1, 24, 3 },
		{ 24, 3, 0, 12, 2, 4, 0, 0, 0, 3, 90, 1, 1, 25, 0 },
		{ 25, 3, 0, 11, 3, 8, 0, 0, 0, 2, 220, 2, 1, 27, 0 },
		{ 26, 3, 0, 4, 1, 2, 0, 0, 0, 3, 70, 0, 1, 27, 3 },
		{ 27, 3, 0, 4, 3, 4, 0, 0, 0, 2, 240, 1, 1, 25, 0 },
		{ 28, 3, 0, 0, 0, 1, 0, 0, 0, 3, 40, 1, 1, 23, 0 },
		{ 29, 3, 2, 0, 2, 0, 0, 0, 50, 2, 160, 1, 1, 27, 0 },
		{ 30, 4, 2, 0, 3, 0, 1, 0, 60, 2, 200, 1, 1, 31, 0 },
		{ 31, 4, 2, 0, 4, 0, 2, 0, 90, 1, 480, 3, 1, 33, 0 },
		{ 32, 4, 0, 1, 2, 0, 1, 0, 0, 2, 120, 0, 1, 33, 2 },
		{ 33, 4, 0, 1, 3, 0, 3, 0, 0, 1, 340, 2, 1, 31, 0 },
		{ 34, 0, 1, 0, 6, 90, 1, 90, 0, 1, 800, 3, 0, 0, 0 },
		{ 35, 1, 2, 0, 6, 0, 0, 0, 100, 1, 800, 3, 0, 0, 0 },
		{ 36, 4, 0, 1, 4, 0, 5, 0, 0, 1, 800, 3, 0, 0, 0 },
		{ 37, 3, 0, 11, 4, 12, 0, 0, 0, 1, 800, 3, 0, 0, 0 }
	};

	/**
	 * Indexed by table row: the card in row i has id i + 1, and decks, hands and slots store the
	 * row.
	 */
	public static Card[] cards = new Card[table.length];

	// The names that the card-name entry accepts, and the index of the card each one gives.
	public static String[] itemNames = { "HAMMER", "REVIVE", "GHOST", "ROCKET", "SNIPER", "MEDKIT" };
	/**
	 * These are row indices, not card ids: row 33 is card 34 and row 6 is card 7.
	 */
	public static int[] itemIndices = { 33, 34, 35, 36, 6, 10 };

	static
	{
		for (int i = 0; i < table.length; i++)
		{
			int[] row = table[i];
			Card card = new Card();
			card.id = row[0];
			// Text ids follow the row, not the id: row 0 takes texts 100 and 101, row 5 takes 110
			// and 111.
			card.nameId = 100 + 2 * i;
			card.descId = 101 + 2 * i;
			card.category = row[1];
			card.type = row[2];
			card.variant = row[3];
			card.cost = row[4];
			card.power = row[5];
			card.stack = row[6];
			card.chance = row[7];
			card.percent = row[8];
			card.maxCount = row[9];
			card.price = row[10];
			card.pack = row[11];
			// A 0 in this column keeps the card out of the packs that clears draw from.
			card.inStock = row[12] == 1;
			card.upgradeId = row[13];
			// The purchasable flag comes from the upgrade column, so a row with upgradeId 0 is
			// never purchasable.
			card.purchasable = row[13] != 0;
			card.ownedCount = row[14];
			// Only a card owned at the start begins unlocked; the rest wait for unlock.
			card.unlocked = row[14] > 0;
			cards[i] = card;
		}
	}
}
