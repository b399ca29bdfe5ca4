public final class TextLoader
{
	public static String[] load(String file, int first, int count)
	{
		return new String[count];
	}
}
