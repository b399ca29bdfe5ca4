/**
 * A unit's hand: the card indexes it holds, at most SIZE, and the one in focus. The carousel shows
 * six cards at a time, so the hand is one page.
 */
public final class Hand
{
	public static final int SIZE = 6;
	private int[] cards = new int[SIZE];
	private int count;
	/**
	 * The focused position, or -1 while the hand is empty.
	 */
	public int selected = -1;

	public final int pageCount()
	{
		// Rounds up: 0 cards give 0 pages, and 1 to 6 cards give 1.
		return (count + SIZE - 1) / SIZE;
	}

	public final int itemCount()
	{
		return count;
	}

	public final void copyItems(Integer[] items)
	{
		for (int i = 0; i < count && i < items.length; i++)
			items[i] = new Integer(cards[i]);
	}

	public final int currentId()
	{
		if (selected < 0 || selected >= count)
			return -1;
		return cards[selected];
	}

	public final int cardAt(int index)
	{
		return cards[index];
	}

	public final boolean add(int card)
	{
		if (count == SIZE)
			return false;
		cards[count++] = card;
		// The first card into an empty hand takes the focus.
		if (selected == -1)
			selected = 0;
		return true;
	}

	/**
	 * Takes out the focused card; the focus stays on the card that moves into its place.
	 */
	public final int removeSelected()
	{
		int card = cards[selected];
		for (int i = selected; i < count - 1; i++)
			cards[i] = cards[i + 1];
		count--;
		// When the hand empties this gives -1, the empty marker.
		if (selected >= count)
			selected = count - 1;
		return card;
	}

	/**
	 * Moves the focus by step and wraps at both ends.
	 */
	public final void turn(int step)
	{
		// Adding count keeps a step back from position 0 non-negative: (0 - 1 + 6) % 6 = 5.
		if (count > 0)
			selected = (selected + step + count) % count;
	}

	public final void clear()
	{
		count = 0;
		selected = -1;
	}
}
