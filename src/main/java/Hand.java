public final class Hand
{
	public int selected = -1;

	public final int pageCount()
	{
		return 0;
	}

	public final int itemCount()
	{
		return 0;
	}

	public final void copyItems(Integer[] items)
	{
	}

	public final int currentId()
	{
		return -1;
	}
}
