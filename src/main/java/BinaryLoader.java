public final class BinaryLoader
{
	public final void load(String path)
	{
	}

	public final void release()
	{
	}

	public static void releaseAll()
	{
	}

	public final int widthOf(int frame)
	{
		return 0;
	}

	public final int heightOf(int frame)
	{
		return 0;
	}
}
