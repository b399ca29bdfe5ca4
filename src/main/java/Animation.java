public final class Animation
{
	public int id;
}
