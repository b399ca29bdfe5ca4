/**
 * A unit's pose on the map: id is the current frame of its model, and time counts the frames left
 * before it falls back to the idle frame.
 */
public final class Animation
{
	public int id;
	public int time;

	public final void show(int frame, int frames)
	{
		id = frame;
		time = frames;
	}

	public final void tick()
	{
		if (time > 0 && --time == 0)
			id = 0;
	}
}
