import java.util.Vector;

/**
 * The deck: a list of card indexes into CardDatabase.cards, with each card's deckCount kept in step.
 * A copy beyond a card's deckCount raises it, so a deck rebuilt from counts that are already set
 * (buildDeck with a saved deck, loadGame) leaves them as they are.
 */
public final class SpawnQueue
{
	public int capacity;
	private Vector items = new Vector();

	public SpawnQueue(int capacity, boolean flag)
	{
		this.capacity = capacity;
	}

	public final void append(int card)
	{
		items.addElement(new Integer(card));
		counted(card);
	}

	public final void insert(int card)
	{
		items.insertElementAt(new Integer(card), 0);
		counted(card);
	}

	/**
	 * Takes one copy of the card out; a card the deck does not hold is left alone.
	 */
	public final void remove(int card)
	{
		int index = find(card);
		if (index == -1)
			return;
		items.removeElementAt(index);
		CardDatabase.cards[card].deckCount--;
	}

	public final void clear()
	{
		for (int i = 0; i < items.size(); i++)
			CardDatabase.cards[((Integer) items.elementAt(i)).intValue()].deckCount = 0;
		items.removeAllElements();
	}

	/**
	 * The position of the first copy of the card, or -1 when the deck holds none.
	 */
	public final int find(int card)
	{
		// Vector.indexOf compares with equals, so a new Integer matches a stored one of the same
		// value.
		return items.indexOf(new Integer(card));
	}

	private void counted(int card)
	{
		int held = 0;
		for (int i = 0; i < items.size(); i++)
			if (((Integer) items.elementAt(i)).intValue() == card)
				held++;
		// This only ever raises the count. A card with deckCount 3 keeps 3 when its first copy
		// goes in (held 1), and reaches 4 with a fourth copy.
		if (held > CardDatabase.cards[card].deckCount)
			CardDatabase.cards[card].deckCount = held;
	}
}
