public final class Settings
{
	public static boolean effectsOn = false;
	public static boolean musicOn = true;

	public Settings(String type)
	{
	}

	public final void play(int channel, int soundId, int loop)
	{
	}

	public static void stopChannel(int channel)
	{
	}

	public final void toggleMusic()
	{
	}

	public final void cycleSoundMode()
	{
	}
}
