import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound player. Channel 1 plays music and channel 0 effects, one sound each at a time; sound
 * id n is the file /audio/n.mid. Music plays only while musicOn is set and effects only while
 * effectsOn is set.
 */
public final class Settings
{
	public static boolean effectsOn = false;
	public static boolean musicOn = true;
	private static Player[] players = new Player[2];
	/**
	 * Set once a player could not be opened, as on a machine without a sound device; nothing is
	 * played after that.
	 */
	private static boolean noDevice = false;
	private String contentType;
	/**
	 * The music last asked for, started again when music is turned back on.
	 */
	private int musicId = -1;

	public Settings(String type)
	{
		contentType = type;
	}

	/**
	 * loop -1 repeats forever; 0 plays once.
	 */
	public final void play(int channel, int soundId, int loop)
	{
		// Recorded before the checks, so music asked for while music is off starts when it is
		// turned back on.
		if (channel == 1)
			musicId = soundId;
		if ((noDevice) || (!(channel == 1 ? musicOn : effectsOn)))
			return;
		// Closing the old player first keeps one sound per channel.
		stopChannel(channel);
		try
		{
			InputStream in = getClass().getResourceAsStream("/audio/" + soundId + ".mid");
			if (in == null)
				return;
			Player player = Manager.createPlayer(in, contentType);
			if ((player == null) || (player.getState() == Player.CLOSED))
			{
				noDevice = true;
				return;
			}
			// Player counts plays, not repeats: loop 0 gives 1 play and loop 2 gives 3; -1 loops
			// forever.
			player.setLoopCount(loop < 0 ? -1 : loop + 1);
			player.start();
			players[channel] = player;
		} catch (Exception e)
		{
			// Any failure silences all later sounds, not just this one.
			noDevice = true;
		}
	}

	public static void stopChannel(int channel)
	{
		if (players[channel] != null)
			try
			{
				players[channel].close();
			} catch (Exception e)
			{
			}
		// Cleared even if close throws, so the slot never keeps the old player.
		players[channel] = null;
	}

	public final void toggleMusic()
	{
		musicOn = !musicOn;
		restartMusic();
	}

	/**
	 * Steps both off, music only, effects only, and round again. As the options list shows it, a
	 * state with effects on counts as effects only.
	 */
	public final void cycleSoundMode()
	{
		if (effectsOn)
		{
			musicOn = false;
			effectsOn = false;
		} else if (musicOn)
		{
			musicOn = false;
			effectsOn = true;
		} else
			musicOn = true;
		restartMusic();
	}

	private void restartMusic()
	{
		if (!musicOn)
			stopChannel(1);
		else if (musicId >= 0)
			play(1, musicId, -1);
	}
}
