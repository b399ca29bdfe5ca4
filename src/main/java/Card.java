/**
 * Holds one card's fixed stats, set from CardDatabase's table, and the player's progress with it:
 * whether it is unlocked, copies owned and copies in the deck.
 */
public final class Card
{
	public boolean unlocked;
	public int deckCount;
	public int ownedCount;
	public int maxCount;
	public int id;
	public int nameId;
	public int descId;
	public int cost;
	public int category;
	public int type;
	public int variant;
	public int percent;
	public int power;
	public int stack;
	public int chance;
	public int price;
	public boolean purchasable;
	public int upgradeId;
	public boolean inStock;
	public int pack;

	public final void unlock()
	{
		unlocked = true;
	}

	/**
	 * Resets only the player's progress on the card; the stats from the table stay as they were.
	 */
	public final void clear()
	{
		unlocked = false;
		deckCount = 0;
		ownedCount = 0;
	}
}
