public final class CardDatabase
{
	public static Card[] cards = {};
	public static String[] itemNames = {};
	public static int[] itemIndices = {};
}
