/*
 * Tests the sound flags kept as static fields on Settings: cycleSoundMode and toggleMusic change
 * them, play and stopChannel must run without throwing when no sound device is present, and
 * saveGame followed by init restores them. Every test first starts the game through GameHarness,
 * and set and check write and read the shared flags directly, so each test sets its own starting
 * state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The sound player and the sound choice kept in the save.
 */
public class SoundTest
{
	private static void set(boolean music, boolean effects)
	{
		Settings.musicOn = music;
		Settings.effectsOn = effects;
	}

	private static void check(boolean music, boolean effects)
	{
		assertEquals("music", music, Settings.musicOn);
		assertEquals("effects", effects, Settings.effectsOn);
	}

	@Test
	public void cycleStepsThroughTheThreeStatesTheOptionsShow() throws Exception
	{
		GameHarness.start();
		Settings player = GameState2.midiPlayer;
		set(false, false);
		// From both off the cycle goes to music only, then effects only, then both off.
		player.cycleSoundMode();
		check(true, false);
		player.cycleSoundMode();
		check(false, true);
		player.cycleSoundMode();
		check(false, false);
		// both on reads as effects only in the options, so the next step turns both off
		set(true, true);
		player.cycleSoundMode();
		check(false, false);
		player.toggleMusic();
		check(true, false);
		player.toggleMusic();
		check(false, false);
	}

	@Test
	public void playsQuietlyWithoutASoundDevice() throws Exception
	{
		GameHarness.start();
		set(true, true);
		GameState2.midiPlayer.play(1, 0, -1);
		GameState2.midiPlayer.play(0, 13, 0);
		GameState2.midiPlayer.play(0, 99, 0);
		Settings.stopChannel(1);
		Settings.stopChannel(0);
	}

	@Test
	public void theSavedChoiceComesBackAfterARestart() throws Exception
	{
		GameState2 game = GameHarness.start();
		boolean[][] choices = { { false, true }, { true, false } };
		for (int i = 0; i < choices.length; i++)
		{
			set(choices[i][0], choices[i][1]);
			GameState2.saveGame();
			set(!choices[i][0], !choices[i][1]);
			game.init();
			check(choices[i][0], choices[i][1]);
		}
		GameHarness.runTo(1, 300);
	}
}
