public final class SpawnQueue
{
	public int capacity;

	public SpawnQueue(int capacity, boolean flag)
	{
		this.capacity = capacity;
	}

	public final void append(int card)
	{
	}

	public final void insert(int card)
	{
	}

	public final void remove(int card)
	{
	}

	public final void clear()
	{
	}

	public final int find(int card)
	{
		return -1;
	}
}
