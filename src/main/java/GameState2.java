/*
 * Runs the game's full-screen canvas: the frame loop, a state machine of numbered screens
 * (language, sound, splash, title, menus, options, help, about, shops, stage, pause, exit confirm,
 * demo end), their drawing, key input and the save record. Each frame run() calls updateScreen,
 * which does any pending screen change through exitScreen and enterScreen before it hands the
 * frame to the current screen's update handler, and then repaint draws that screen through
 * paintScreen. Enter handlers load their images a little at a time with queueLoad and loadStep,
 * and paint shows a progress bar while loadingActive is set. Key presses collect as bits in
 * pressedKeys and stay there until a handler calls clearKeys. Most state is held in static fields
 * shared with the shop, name-entry and stage classes, and saveGame and loadGame write and read it
 * as one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen ids used by screen, nextScreen and previousScreen: 1 language, 2 sound, 3 splash, 4
 * title, 5 main menu, 6 notice, 7 level list, 8 options, 9 help, 10 about, 11 and 12 up-sell, 13
 * demo notice, 14 card shop, 15 deck editor, 16 name entry, 17 exit confirm, 18 stage, 19 wait, 20
 * pause, 22 demo end.
 */
public final class GameState2 extends Canvas implements Runnable, Layout
{

	/**
	 * Created only by the one-argument constructor; randomRange draws from it.
	 */
	private static Random random;
	
	/**
	 * Indexed by image id, with 101 slots made by init. A null slot means the image is not loaded;
	 * loadStep fills a slot and releaseImages empties it.
	 */
	public static Image[] images = null;
	/**
	 * Holds the width at index 0, the height at index 1 and the pixels from index 2 on, the layout
	 * drawRGB is given in paint; stays null if the picture could not be read.
	 */
	public static int[] closeSlidePixels;
	/**
	 * Id of the image paintHeader centres in the header band; the menu enter handlers set 39, and
	 * leaving the menus for the stage sets 0.
	 */
	public static int headerImage = 0;
	/**
	 * Filled by loadStep from the loaded image, so layout code can read sizes without touching the
	 * Image.
	 */
	public static int[] imageWidths = null;
	public static int[] imageHeights = null;
	/**
	 * Action ids of the rows in the current list; menuTextIds holds the text id for the same row
	 * at the same index.
	 */
	public static int[] menuItems = null;
	/**
	 * Action ids of the open submenu, or null when none is open; subMenuTextIds runs parallel to
	 * it.
	 */
	public static int[] subMenuItems = null;
	public static int[] menuTextIds = null;
	public static int[] subMenuTextIds = null;
	/**
	 * Kept only to note which Graphics the last paint received.
	 */
	private static Graphics screenGraphics = null;
	private static Painter screenWrapper = null;
	/**
	 * Set at the start of each frame so run() can pad the frame to 50 ms.
	 */
	private long frameStartTime = 0L;
	private boolean running = true;
	/**
	 * True while the target screen's enter handler still has work to do, such as images left to
	 * load; updateScreen keeps calling it each frame until it clears the flag.
	 */
	private boolean enterPending = false;
	private boolean exitPending = false;
	/**
	 * The screen shown before the last change; exit confirm, help and the pause logic read it to
	 * decide where to return.
	 */
	private int previousScreen = 0;
	/**
	 * Starts at 0, which has no enter or exit handler, so the first frame changes straight to
	 * nextScreen.
	 */
	private int screen = 0;
	/**
	 * Any code sets this to ask for a screen change; updateScreen carries it out on a later frame.
	 */
	public static int nextScreen = 1;
	/**
	 * Set by loadStep while queued resources remain, and read by paint to draw the progress bar
	 * instead of the screen.
	 */
	private boolean loadingActive = false;
	private int loadedCount = 0;
	private int loadTotal = 0;
	/**
	 * Copy of the resource ids being loaded, with loadedCount counting how many are done and
	 * loadTotal the length; null when no load is in progress.
	 */
	private int[] loadQueue = null;
	/**
	 * Asks for the full screen, background included, to be drawn again.
	 */
	public static boolean needsRedraw = false;
	/**
	 * Asks only the parts that change, such as a list, to be drawn again.
	 */
	public static boolean redrawPending = false;
	private int splashX;
	private int splashY;
	/**
	 * Time the splash or title timer started; 0 means it has not started yet and the next update
	 * sets it.
	 */
	private long splashStart = 0L;
	private long splashNow = 0L;
	private long pausedDuration = 0L;
	/**
	 * Time hideNotify paused the game, used by showNotify to shift the splash timer by the paused
	 * time.
	 */
	private long hideTime = 0L;
	/**
	 * Pixels the title band drops per frame.
	 */
	private int scrollStep;
	private int scrollAmount;
	private int scrollDelta;
	private int scrollX;
	private int scrollY;
	private int titleY;
	/**
	 * While true and the banner has reached its final place, paintTitle draws image 99 in place of
	 * image 98.
	 */
	private boolean useAltBanner = true;
	/**
	 * Top-left corner of the page background image 100 on the menu screens.
	 */
	private int pageX;
	private int pageY;
	private int rightPanelX;
	private int rightPanelY;
	private int leftPanelX;
	private int leftPanelY;
	/**
	 * Top-left of the list drawn by the list painters; each enter handler sets its own origin.
	 */
	private int listX = 24;
	private int listY = 80;
	/**
	 * Nonzero draws outlines around list rows.
	 */
	private int showBorders = 1;
	/**
	 * Highlighted row of the top-level list, as returned by the input handlers.
	 */
	private int cursorIndex = 0;
	private int subCursorIndex = 0;
	/**
	 * Which list is active: 0 the main menu's top level, 8 the options' top level, 24 the pause
	 * menu's top level, -1 none, and otherwise the action id of the item whose submenu is open.
	 */
	private int submenuKind = -1;
	private boolean subMenuOpen = false;
	/**
	 * Index of the first visible row when the list has more rows than fit.
	 */
	private int scrollOffset = 0;
	/**
	 * The running stage, built by enterStage and set to null by unloadStage.
	 */
	private static GameState stage;
	/**
	 * One bit per held key as given by keyToMask: 0x1 up, 0x2 left, 0x4 down, 0x8 right, 0x10
	 * fire, 0x100 key code -6 and 0x200 key code -7.
	 */
	public static int pressedKeys;
	/**
	 * Written by the host's thread (hideNotify, showNotify) and read by the frame loop.
	 */
	public volatile boolean paused = false;
	public static TextRenderer textRenderer;
	public static Settings midiPlayer;
	public static String[] texts;
	/**
	 * The language index: texts, languageFiles and the soft-key label arrays are all indexed by it.
	 */
	public static int languageIndex = 0;
	/**
	 * Row chosen on the sound screen, 0 or 1, which paints as texts[1] or texts[2].
	 */
	private int optionIndex = 1;
	/**
	 * Cards queued for play, built by buildDeck or rebuilt by loadGame; saveGame writes its
	 * capacity.
	 */
	public static SpawnQueue deck;
	/**
	 * Read and written only by loadGame and saveGame here; the stage-switch checks read
	 * GameState.stageCode.
	 */
	public static int stageCode = 0;
	public ShopScreen deckEditor;
	public ShopScreen2 cardShop;
	public NameEntryScreen nameEntry;
	/**
	 * Runs from 1 to 3; the option list shows texts 51 to 53 for it.
	 */
	public static int difficulty = 1;
	/**
	 * Stock per pack slot; restockShop resets the first packCount slots to 10.
	 */
	public static int[] packStock = { 10, 10, 10, 10 };
	/**
	 * Card indexes on offer, with -1 for an empty slot; reshuffleOffers asks for new offers.
	 */
	public static int[] cardOffers = { -1, -1, -1 };
	public static boolean reshuffleOffers = true;
	public static boolean sfxEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean hintEnabled = true;
	/**
	 * Each Vector keeps its entry count as an Integer in element 0, with the entries after it;
	 * init puts a count of 0 in each list and loadGame and saveGame rely on that slot.
	 */
	public static Vector[] unlockLists = new Vector[12];
	public static int savedRank = 1;
	public static boolean hardMode = false;
	public static int rareCount = 0;
	public static int bonusCountB = 0;
	public static int bonusCountC = 0;
	/**
	 * Cleared when the notice screen is left.
	 */
	public static boolean loadRequested = false;
	public static String noticeText = "";
	/**
	 * Spent in the deck editor, the card shop and the card-name entry, and saved with the progress.
	 */
	public static int money = 0;
	/**
	 * Notices 552, 553 and 554 ("not enough cards"), shown once by the deck editor, the card shop
	 * and the card-name entry.
	 */
	public static boolean deckNoticePending = false;
	public static boolean shopNoticePending = false;
	public static boolean nameNoticePending = false;
	/**
	 * noticeText split into pages by enterNotice; listScroll is the page shown.
	 */
	private String[] noticePages;
	private int listScroll = 0;
	/**
	 * Cleared by the first press of item 19 when progress exists, to show the confirmation text
	 * 567; while it is false up and down do nothing in handleMenuInput.
	 */
	private boolean navEnabled = true;
	/**
	 * Cleared by the first press of item 2 or 4 to show confirmation text 568; while false the
	 * main menu ignores up and down, and the left soft key reads texts[6] instead of texts[7].
	 */
	private boolean firstPress = true;
	public static boolean vibrationEnabled = true;
	/**
	 * Picks the stage list: 0 main levels, 1 bonus list B, 2 bonus list C, 3 rare stages, 4 a
	 * random stage from item 15.
	 */
	private int listMode = 0;
	private String[] helpPages;
	private int pageIndex = 0;
	private int sideIndex = 0;
	private int aboutIndex = 0;
	private String[] aboutLines;
	public static final int[] mainLevelTextIds = { 492, 492, 492, 492, 492, 492,
			493, 493, 493, 493, 493, 493, 493, 493, 493, 493, 493, 493 };
	public static final int[] bonusLevelTextIdsB = { 493, 493, 493, 493, 493, 493, 493 };
	public static final int[] bonusLevelTextIdsC = { 493, 493, 493, 493, 493, 493, 493,
			493 };
	/**
	 * Stage index handed to GameState. While it differs from GameState.stageCode in list mode 0,
	 * updateStage swaps stage assets and paintScreen draws nothing.
	 */
	private int selectedIndex = 0;
	/**
	 * Highest main level reached; the main level list shows unlockedLevel + 1 rows.
	 */
	public static int unlockedLevel = 0;
	/**
	 * From the ms-upSell property; stays 0 unless ms-upSellUrl is also set.
	 */
	public static int upSellType = 0;
	private String upSellUrl = "";
	/**
	 * From the ms-demoMode property; stays 0 unless ms-demoUrl is also set.
	 */
	public static int demoMode = 0;
	public static String demoUrl = "";
	/**
	 * Set before a platform request so showNotify can end the MIDlet when the user comes back.
	 */
	public static boolean platformRequested = false;
	/**
	 * Stops paintSoftkeys from drawing the left soft-key panel.
	 */
	private boolean leftKeyHidden = false;
	public static GameMidlet midlet;

	/**
	 * Leaves random and midlet unset, so randomRange and init need the other constructor to have
	 * run first.
	 */
	public GameState2()
	{
	}

	/**
	 * The midlet is kept in a static field because init and the screen handlers read its
	 * properties and call platformRequest and notifyDestroyed.
	 */
	public GameState2(GameMidlet midlet)
	{
		GameState2.midlet = midlet;
		random = new Random();
		setFullScreenMode(true);
	}

	/**
	 * Sets up images, fonts, sound, unlock lists and the demo and up-sell modes, then restores the
	 * save if one exists or builds a starting deck. It must run before the frame loop starts.
	 */
	public final void init()
	{
		try
		{
			Image slideImage;
			if ((slideImage = Image.createImage("/closeSlide.png")) != null)
			{
				int width = slideImage.getWidth();
				int height = slideImage.getHeight();
				// Two extra slots at the front hold the width and height, so paint can centre the
				// picture without the Image.
				closeSlidePixels = new int[width * height + 2];
				closeSlidePixels[0] = width;
				closeSlidePixels[1] = height;
				slideImage.getRGB(closeSlidePixels, 2, width, 0, 0, width, height);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// 101 slots; ids from 102 up are models kept in their own static fields, not in this
		// array.
		images = new Image[101];
		imageWidths = new int[101];
		imageHeights = new int[101];
		for (int i = 0; i < 101; i++)
		{
			images[i] = null;
			imageWidths[i] = 0;
			imageHeights[i] = 0;
		}
		// Each registered font id pairs a glyph source with a glyph table and a height; font 3 is
		// not registered, so nothing here may draw with it.
		textRenderer = new TextRenderer(240, 15);
		textRenderer.registerFont(0, fontSources[0], glyphTable12, 12);
		textRenderer.registerFont(1, fontSources[1], glyphTable8, 8);
		textRenderer.registerFont(2, fontSources[2], glyphTable8, 8);
		textRenderer.registerFont(4, fontSources[4], glyphTable10, 10);
		textRenderer.registerFont(5, fontSources[5], glyphTable10, 10);
		textRenderer.registerFont(6, fontSources[6], glyphTable10, 10);
		textRenderer.registerFont(7, fontSources[7], glyphTable11, 11);
		textRenderer.registerFont(8, fontSources[8], glyphTable14, 14);
		textRenderer.registerFont(9, fontSources[9], glyphTable14, 14);
		textRenderer.registerFont(10, fontSources[10], glyphTable8, 8);
		textRenderer.registerFont(11, fontSources[11], glyphTable10Alt, 10);
		textRenderer.registerFont(12, fontSources[12], glyphTable10Alt, 10);
		textRenderer.registerFont(13, fontSources[13], glyphTable7, 7);
		textRenderer.registerFont(14, fontSources[14], glyphTable7, 7);
		// The renderer splits strings at this character.
		textRenderer.separatorChar = ';';
		midiPlayer = new Settings("audio/midi");
		// Each list starts with the Integer count 0 in element 0, the slot loadGame overwrites and
		// saveGame reads.
		for (int i = 0; i < unlockLists.length; i++)
		{
			unlockLists[i] = new Vector();
			unlockLists[i].addElement(new Integer(0));
		}
		String upSellValue;
		// The mode is set only when both its properties exist; a value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		if ((upSellValue = midlet.getAppProperty("ms-upSell")) != null)
		{
			upSellUrl = midlet.getAppProperty("ms-upSellUrl");
			if (upSellUrl != null)
				upSellType = Integer.parseInt(upSellValue);
			else
				upSellType = 0;
		} else
			upSellType = 0;
		String demoValue;
		if ((demoValue = midlet.getAppProperty("ms-demoMode")) != null)
		{
			demoUrl = midlet.getAppProperty("ms-demoUrl");
			if (demoUrl != null)
				demoMode = Integer.parseInt(demoValue);
			else
				demoMode = 0;
		} else
			demoMode = 0;
		// A demo build without up-sell starts from no progress, whatever a save held.
		if ((demoMode != 0) && (upSellType == 0))
		{
			unlockedLevel = 0;
			savedRank = 1;
			hardMode = false;
			rareCount = 0;
			bonusCountB = 0;
			bonusCountC = 0;
		}
		// With a save, the card flags are cleared before loadGame(15) reads all four sections (1,
		// 2, 4 and 8) and unlocks the saved cards again.
		if (hasSaveRecord())
		{
			for (int i = 0; i < CardDatabase.cards.length; i++)
				CardDatabase.cards[i].clear();
			// Loaded before loadGame reads the saved language, so this uses the languageIndex
			// current at this point.
			texts = TextLoader.load(languageFiles[languageIndex], 0, 569);
			loadGame(15);
			nextScreen = 1;
		} else
		{
			// Without a save, a deck of 30 is built from the cards' starting flags.
			buildDeck();
		}
	}

	/**
	 * Does nothing when vibration is switched off in the options.
	 */
	public static void vibrate(int duration)
	{
		if (vibrationEnabled)
			GameMidlet.midletDisplay.vibrate(duration);
	}

	public static void toggleVibration()
	{
		if (vibrationEnabled)
			vibrationEnabled = false;
		else
			vibrationEnabled = true;
	}

	/**
	 * Also asks the shop for new offers through reshuffleOffers.
	 */
	public static void restockShop()
	{
		for (int i = 0; i < packCount; i++)
			packStock[i] = 10;
		reshuffleOffers = true;
	}

	/**
	 * Returns a value from min to max inclusive. For randomRange(6, 7): 1 + 7 - 6 = 2, so the
	 * remainder is 0 or 1 and the result is 6 or 7.
	 */
	public static int randomRange(int min, int max)
	{
		return min + Math.abs(random.nextInt()) % (1 + max - min);
	}

	/**
	 * Empties each listed slot so the image can be collected; loadStep loads it again when next
	 * queued.
	 */
	private static void releaseImages(int[] imageIds)
	{
		for (int i = 0; i < imageIds.length; i++)
		{
			images[imageIds[i]] = null;
			Painter.collectGarbage();
		}
		Painter.collectGarbage();
	}

	/**
	 * Drops all four menu arrays; code that paints a list must not run until an enter handler
	 * builds them again.
	 */
	private static void clearMenus()
	{
		menuItems = null;
		subMenuItems = null;
		menuTextIds = null;
		subMenuTextIds = null;
		Painter.collectGarbage();
	}

	/**
	 * Runs on its own thread until running is false. Each unpaused turn updates, paints
	 * synchronously through serviceRepaints, then sleeps out the rest of 50 ms: an update and
	 * paint of 30 ms leads to a 20 ms sleep. While paused the loop only tests the flag.
	 */
	public final void run()
	{
		try
		{
			while (running)
			{
				if (!paused)
				{
					frameStartTime = System.currentTimeMillis();
					updateScreen();
					repaint();
					serviceRepaints();
					// Gives other threads, such as the one delivering key events, a chance to run.
					Thread.yield();
					long elapsed;
					// keep a frame time of at least 50 ms
					if ((elapsed = System.currentTimeMillis() - frameStartTime) < 50L)
						try
						{
							// An interrupted sleep only shortens this one frame.
							Thread.sleep(50L - elapsed);
						} catch (Exception e)
						{
						}
				}
			}
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when the canvas leaves the display, and from sizeChanged in landscape. Returns at
	 * once if already paused, so a second call does not overwrite hideTime.
	 */
	public final void hideNotify()
	{
		if (paused)
			return;
		// Both sound channels stop while hidden.
		if (midiPlayer != null)
		{
			Settings.stopChannel(1);
			Settings.stopChannel(0);
		}
		// A stage in progress comes back on the pause menu, unless the stage is in state 29 or 17.
		if ((screen == 18) && (stage.state != 29) && (stage.state != 17))
			nextScreen = 20;
		needsRedraw = false;
		paused = true;
		hideTime = System.currentTimeMillis();
	}

	/**
	 * Called when the canvas returns, and from sizeChanged in portrait; it undoes hideNotify and
	 * does nothing if not paused.
	 */
	public final void showNotify()
	{
		if (!paused)
			return;
		// After a platform request from the main menu the user has left, so the MIDlet ends on
		// return.
		if ((!firstPress) && (platformRequested))
			midlet.notifyDestroyed();
		needsRedraw = true;
		paused = false;
		// Menu music resumes only on screens outside the startup, stage and pause screens, while
		// no stage is loaded and none is about to start.
		if ((screen != 20) && (screen != 18) && (screen != 1) && (screen != 2) && (screen != 3) && (screen != 0) && (stage == null) && (nextScreen != 18) && (midiPlayer != null))
			try
			{
				midiPlayer.play(1, 0, -1);
			} catch (Exception e)
			{
			}
		// Keys pressed while hidden are dropped.
		clearKeys();
		// Shifts the splash timer by the hidden time: hidden for 1500 ms, splashStart moves 1500
		// ms later, so each image keeps its full 2000 ms.
		if (screen == 3)
		{
			pausedDuration = (System.currentTimeMillis() - this.hideTime);
			this.splashStart += this.pausedDuration;
		}
		if (screen == 15)
			needsRedraw = true;
	}

	/**
	 * Portrait resumes the game and landscape pauses it, the same as the canvas being shown or
	 * hidden.
	 */
	public final void sizeChanged(int width, int height)
	{
		// A resized screen starts blank, so it is drawn in full again.
		needsRedraw = true;
		if (width < height)
			showNotify();
		else
			hideNotify();
	}

	/**
	 * In landscape only the rotate picture is drawn and the game screen waits; in portrait the
	 * current screen is drawn, and the loading bar over it while loading.
	 */
	public final void paint(Graphics graphics)
	{
		// The picture is centred: on a 320 px wide canvas a 100 px picture starts at x 110.
		if (getWidth() > getHeight())
		{
			// landscape: show the "rotate back" picture only
			if (closeSlidePixels != null)
				try
				{
					int color = graphics.getColor();
					graphics.setColor(112, 138, 161);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					graphics.drawRGB(closeSlidePixels, 2, closeSlidePixels[0], (getWidth() - closeSlidePixels[0]) / 2, (getHeight() - closeSlidePixels[1]) / 2, closeSlidePixels[0], closeSlidePixels[1], true);
					graphics.setColor(color);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			return;
		}

		// The Graphics and its Painter wrapper are taken from a paint and reused for later paints
		// until the host hands over another Graphics, as it does when the screen is resized.
		if (screenGraphics != graphics)
			screenGraphics = graphics;
		// A new Painter is made only when the host passes a different Graphics, so one wrapper
		// serves many frames.
		if ((screenWrapper == null) || (screenWrapper.graphics != graphics))
			screenWrapper = new Painter(graphics);
		// Draws nothing while loading or changing screens, so the bar below stands alone.
		paintScreen(screenWrapper);
		if (loadingActive)
			paintLoading(screenWrapper);
	}

	/**
	 * Draws a 60 x 13 bar centred on the 240 x 320 screen, with the label texts[484] under it, and
	 * ends the load once every queued item is done. The exit-confirm screen gets no bar but still
	 * ends its load here.
	 */
	private void paintLoading(Painter painter)
	{
		// The bar and its label are centred as one block: with a font height of 10, barY = 160 -
		// (13 + 10 + 7) / 2 = 145.
		if ((screen != 17) && (nextScreen != 17))
		{
			// Font 5 is the one the label below is drawn with.
			int barY = 160 - (13 + textRenderer.getHeight(5) + 7) / 2;
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 320);
			painter.setClip(90, barY, 60, 13);
			painter.setColor(0);
			painter.fillRect(90, barY, 60, 13);
			// The fill grows with the share loaded: 3 of 12 items gives 3 * 60 / 12 = 15 px.
			if (loadedCount <= loadTotal)
			{
				int fillWidth = loadedCount * 60 / loadTotal;
				painter.setColor(13421772);
				painter.fillRect(90, barY, fillWidth - 1, 12);
			}
			// On the language and sound screens texts may not be loaded yet, so the label is left
			// out.
			if ((nextScreen != 1) && (nextScreen != 2))
			{
				textRenderer.drawMode = 1;
				textRenderer.drawString(painter, 5, texts[484], 120, barY + 13 + 7, 25);
				textRenderer.resetDrawMode();
			}
			painter.setColor(0);
			painter.drawRect(90, barY, 60, 13);
			painter.setColor(16777215);
			painter.drawRect(91, barY + 1, 57, 10);
			painter.setColor(0);
			painter.drawRect(92, barY + 2, 55, 8);
		}
		// Clears loadingActive and the counters, which lets paintScreen draw the screen again.
		if (loadedCount == loadTotal)
			finishLoading();
	}

	/**
	 * Rebuilds the static deck as a queue of 30. When any unlocked card has copies set for the
	 * deck, those counts are used as they are; otherwise the deck is filled from the cards owned.
	 */
	private static void buildDeck()
	{
		int queued = 0;
		int cardIndex = 0;
		int hasDeck = 0;
		deck = new SpawnQueue(30, false);
		// One unlocked card with deckCount above 0 is enough to take the saved-deck path.
		for (int i = 0; i < CardDatabase.cards.length; i++)
			if ((CardDatabase.cards[i].unlocked) && (CardDatabase.cards[i].deckCount > 0))
			{
				hasDeck = 1;
				break;
			}
		// Appends deckCount copies of each unlocked card, in card order.
		if (hasDeck != 0)
		{
			for (int i = 0; i < CardDatabase.cards.length; i++)
				if (CardDatabase.cards[i].unlocked)
					for (int copy = 0; copy < CardDatabase.cards[i].deckCount; copy++)
						deck.append(i);
			return;
		}
		// Cycles through the cards, wrapping back to 0, until 30 are queued; a card that is
		// visited again adds copies again.
		while (queued < 30)
		{
			if (CardDatabase.cards[cardIndex].unlocked)
			{
				int copy = 0;
				// On each visit an unlocked card adds copies until it reaches ownedCount or
				// maxCount, or the deck reaches 30.
				for (; copy < CardDatabase.cards[cardIndex].ownedCount && copy != CardDatabase.cards[cardIndex].maxCount && queued != 30; queued++, copy++)
					deck.insert(cardIndex);
			}
			cardIndex++;
			if (cardIndex >= CardDatabase.cards.length)
				cardIndex = 0;
		}
	}

	/**
	 * Draws the 62 px header band with image headerImage centred at (120, 31).
	 */
	private static void paintHeader(Painter painter)
	{
		painter.setClip(0, 0, 240, 62);
		painter.setColor(0);
		painter.fillRect(0, 0, 240, 62);
		painter.drawImageTopLeft(images[headerImage], 120 - imageWidths[headerImage] / 2, 31 - imageHeights[headerImage] / 2);
	}

	/**
	 * Draws the visible rows of menuItems with the selected row highlighted. When subOpen is set
	 * it leaves a gap under the selected row for paintSubMenuList. Row height is image 42's height
	 * minus 1, so neighbouring rows share a border line.
	 */
	private void paintMenuList(Painter painter, int selected, boolean subOpen)
	{
		// Image 42 is a strip four icons wide; iconWidth is one quarter of it, and the clip
		// further down shows only the left quarter.
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int rowWidth = iconWidth + 160;
		int fontHeight = textRenderer.getHeight(4);
		int visible;
		// At most 8 rows show at once; the pause menu (screen 20) shows all of its rows.
		if (menuItems.length > 8)
			visible = 8;
		else
			visible = menuItems.length;
		if (screen == 20)
			visible = menuItems.length;
		int subOffset = 0;
		// scrollOffset moves one row at a time to follow the cursor: with 10 rows, moving to row 8
		// while offset is 0 sets offset 1.
		if (selected >= scrollOffset + visible)
			scrollOffset += 1;
		if (selected < scrollOffset)
			scrollOffset -= 1;
		// A jump to the last row (by wrapping up) or to the first row (by wrapping down) moves the
		// window to that end in one step.
		if (selected == menuItems.length - 1)
			scrollOffset = (menuItems.length - visible);
		if (selected == 0)
			scrollOffset = 0;
		// An arrow above the list shows when rows are hidden above, or when the list is longer
		// than the window.
		if ((scrollOffset > 0) || (menuItems.length > visible))
		{
			painter.setColor(0);
			for (int step = 0; step < 8; step += 1)
			{
				painter.fillRect(listX + rowWidth / 2 + step, listY - 2 - 8 + step, 1, 8 - step + 1);
				painter.fillRect(listX + rowWidth / 2 - step, listY - 2 - 8 + step, 1, 8 - step + 1);
			}
		}
		String label;
		// Draws the rows that are not selected; the selected one is drawn last, on top.
		for (int item = scrollOffset; item < visible + scrollOffset; item++)
		{
			label = texts[menuTextIds[item]].toUpperCase();
			// The selected row with its submenu open is skipped, and every later row moves down by
			// the submenu's height.
			if ((item == selected) && (subOpen))
			{
				subOffset = (0 + rowHeight) * (subMenuItems == null ? 0 : subMenuItems.length);
			} else
			{
				// On the main menu, items 2 and 4 get a different fill colour from the other rows.
				if (((menuItems[item] != 4) && (menuItems[item] != 2)) || (screen != 5))
					painter.setColor(0);
				else
					painter.setColor(5846166);
				painter.fillRect(listX, listY + (0 + rowHeight) * (item - scrollOffset) + subOffset, iconWidth - 1, rowHeight);
				painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (item - scrollOffset) + subOffset, 160, rowHeight);
				if (showBorders != 0)
				{
					painter.setColor(16777215);
					painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (item - scrollOffset) + subOffset, 160, rowHeight);
					painter.drawRect(listX, listY + (0 + rowHeight) * (item - scrollOffset) + subOffset, iconWidth - 1, rowHeight);
				}
				// The level list adds a two-digit number. A main-level row with text 492 uses its
				// position + 1 (row 3 shows " 04"), other rows subtract 6 (row 8 shows " 03"), and
				// the bonus lists use the level id - 5.
				if (screen == 7)
				{
					if (listMode == 0)
					{
						if (menuTextIds[item] == 492)
						{
							if (item + 1 >= 10)
								label = label + " " + (item + 1);
							else
								label = label + " 0" + (item + 1);
						} else if (item - 6 + 1 >= 10)
							label = label + " " + (item - 6 + 1);
						else
							label = label + " 0" + (item - 6 + 1);
					} else if (listMode == 1)
					{
						if (bonusLevelsB[item] - 6 + 1 >= 10)
							label = label + " " + (bonusLevelsB[item] - 6 + 1);
						else
							label = label + " 0" + (bonusLevelsB[item] - 6 + 1);
					} else if (listMode == 2)
					{
						if (bonusLevelsC[item] - 6 + 1 >= 10)
							label = label + " " + (bonusLevelsC[item] - 6 + 1);
						else
							label = label + " 0" + (bonusLevelsC[item] - 6 + 1);
					}
				} else if (screen == 20)
				{
					// On the pause menu, toggle rows show texts[1] or texts[2] after the label,
					// and the difficulty row shows its number.
					if (menuItems[item] == 12)
						if (Settings.effectsOn)
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (menuItems[item] == 11)
						if (Settings.musicOn)
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (menuItems[item] == 13)
						if (vibrationEnabled)
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[menuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (menuItems[item] == 27)
						label = texts[menuTextIds[item]].toUpperCase() + " " + difficulty;
				}
				textRenderer.drawString(painter, 5, label, listX + iconWidth + 2, listY + (0 + rowHeight) * (item - scrollOffset) + subOffset + (rowHeight / 2 - fontHeight / 2), 19);
			}
		}
		// The selected row is placed without subOffset because the gap opens only below it.
		painter.setColor(0);
		label = texts[menuTextIds[selected]].toUpperCase();
		painter.fillRect(listX, listY + (0 + rowHeight) * (selected - scrollOffset), iconWidth - 1, rowHeight);
		painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (selected - scrollOffset), 160, rowHeight);
		painter.setColor(16777215);
		painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (selected - scrollOffset), 160, rowHeight);
		painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (selected - scrollOffset), 160, rowHeight);
		if (showBorders != 0)
		{
			painter.setColor(0);
			painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * (selected - scrollOffset), 160, rowHeight);
		}
		if (screen == 7)
		{
			if (listMode == 0)
			{
				if (menuTextIds[selected] == 492)
				{
					if (selected + 1 >= 10)
						label = label + " " + (selected + 1);
					else
						label = label + " 0" + (selected + 1);
				} else if (selected - 6 + 1 >= 10)
					label = label + " " + (selected - 6 + 1);
				else
					label = label + " 0" + (selected - 6 + 1);
			} else if (listMode == 1)
			{
				if (bonusLevelsB[selected] - 6 + 1 >= 10)
					label = label + " " + (bonusLevelsB[selected] - 6 + 1);
				else
					label = label + " 0" + (bonusLevelsB[selected] - 6 + 1);
			} else if (listMode == 2)
			{
				if (bonusLevelsC[selected] - 6 + 1 >= 10)
					label = label + " " + (bonusLevelsC[selected] - 6 + 1);
				else
					label = label + " 0" + (bonusLevelsC[selected] - 6 + 1);
			}
		} else if (screen == 20)
		{
			if (menuItems[selected] == 12)
				if (Settings.effectsOn)
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
				else
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
			if (menuItems[selected] == 11)
				if (Settings.musicOn)
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
				else
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
			if (menuItems[selected] == 13)
				if (vibrationEnabled)
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
				else
					label = texts[menuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
			if (menuItems[selected] == 27)
				label = texts[menuTextIds[selected]].toUpperCase() + " " + difficulty;
		}
		textRenderer.drawString(painter, 4, label, listX + iconWidth + 2, listY + (0 + rowHeight) * (selected - scrollOffset) + (rowHeight / 2 - fontHeight / 2), 19);
		// With a submenu open the selected row gets a plain outlined box; otherwise the first icon
		// of image 42 marks it.
		if (subOpen)
		{
			painter.setColor(16777215);
			painter.drawRect(listX, listY + (0 + rowHeight) * (selected - scrollOffset), iconWidth - 1, rowHeight);
		} else
		{
			painter.setClip(listX, listY + (0 + rowHeight) * (selected - scrollOffset), iconWidth, itemHeight);
			painter.drawImageTopLeft(images[42], listX, listY + (0 + rowHeight) * (selected - scrollOffset));
		}
		// An arrow under the list shows while the last row is not selected and the list has more
		// than 8 rows.
		if ((selected != menuItems.length - 1) && (menuItems.length > 8))
		{
			painter.setColor(0);
			painter.setClip(0, 0, 240, 320);
			for (int step = 0; step < 8; step += 1)
			{
				painter.fillRect(listX + rowWidth / 2 + step, listY + (0 + rowHeight) * visible + 2, 1, 8 - step + 1);
				painter.fillRect(listX + rowWidth / 2 - step, listY + (0 + rowHeight) * visible + 2, 1, 8 - step + 1);
			}
		}
	}

	/**
	 * Draws the open submenu, shifted right by one icon, with rows starting at parentRow.
	 * paintMenu passes the selected row + 1, so the first choice sits just under the item that
	 * opened it.
	 */
	private void paintSubMenuList(Painter painter, int selected, int parentRow)
	{
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int fontHeight = textRenderer.getHeight(4);
		// Subtracts scrollOffset so the submenu moves with a scrolled parent list.
		int baseOffset = rowHeight * (parentRow - scrollOffset);
		if (subMenuItems != null)
		{
			for (int item = 0; item < subMenuItems.length; item += 1)
			{
				String label = texts[subMenuTextIds[item]].toUpperCase();
				painter.setColor(0);
				painter.fillRect(listX + iconWidth, listY + (0 + rowHeight) * item + baseOffset, iconWidth - 1, rowHeight);
				painter.fillRect(listX + 2 * (iconWidth - 1), listY + (0 + rowHeight) * item + baseOffset, 160, rowHeight);
				if (showBorders != 0)
				{
					painter.setColor(16777215);
					painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * item + baseOffset, iconWidth - 1, rowHeight);
					painter.drawRect(listX + 2 * (iconWidth - 1), listY + (0 + rowHeight) * item + baseOffset, 160, rowHeight);
				}
				if (screen == 20)
				{
					if (subMenuItems[item] == 12)
						if (Settings.effectsOn)
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (subMenuItems[item] == 11)
						if (Settings.musicOn)
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (subMenuItems[item] == 13)
						if (vibrationEnabled)
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[1].toUpperCase();
						else
							label = texts[subMenuTextIds[item]].toUpperCase() + " " + texts[2].toUpperCase();
					if (subMenuItems[item] == 27)
						label = texts[subMenuTextIds[item]].toUpperCase() + " " + difficulty;
				}
				textRenderer.drawString(painter, 5, label, listX + 2 * iconWidth - 1 + 2, listY + (0 + rowHeight) * item + baseOffset + (rowHeight / 2 - fontHeight / 2), 19);
			}
			String label = texts[subMenuTextIds[selected]].toUpperCase();
			painter.setColor(16777215);
			painter.drawRect(listX + iconWidth, listY + (0 + rowHeight) * selected + baseOffset, iconWidth - 1, rowHeight);
			painter.fillRect(listX + 2 * (iconWidth - 1), listY + (0 + rowHeight) * selected + baseOffset, 160, rowHeight);
			if (showBorders != 0)
			{
				painter.setColor(0);
				painter.drawRect(listX + 2 * (iconWidth - 1), listY + (0 + rowHeight) * selected + baseOffset, 160, rowHeight);
			}
			painter.setClip(listX + iconWidth - 1, listY + (0 + rowHeight) * selected + baseOffset, iconWidth, itemHeight);
			painter.drawImageTopLeft(images[42], listX + iconWidth - 1, listY + (0 + rowHeight) * selected + baseOffset);
			if (screen == 20)
			{
				if (subMenuItems[selected] == 12)
					if (Settings.effectsOn)
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
					else
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
				if (subMenuItems[selected] == 11)
					if (Settings.musicOn)
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
					else
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
				if (subMenuItems[selected] == 13)
					if (vibrationEnabled)
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[1].toUpperCase();
					else
						label = texts[subMenuTextIds[selected]].toUpperCase() + " " + texts[2].toUpperCase();
				if (subMenuItems[selected] == 27)
					label = texts[subMenuTextIds[selected]].toUpperCase() + " " + difficulty;
			}
			textRenderer.drawString(painter, 4, label, listX + 2 * iconWidth - 1 + 2, listY + (0 + rowHeight) * selected + baseOffset + (rowHeight / 2 - fontHeight / 2), 19);
		}
	}

	/**
	 * Calls the list painters in order so that the submenu is drawn over the gap the parent list
	 * left for it.
	 */
	private void paintMenu(Painter painter)
	{
		textRenderer.drawMode = 2;
		paintMenuList(painter, cursorIndex, subMenuOpen);
		if (subMenuOpen)
			paintSubMenuList(painter, subCursorIndex, cursorIndex + 1);
		textRenderer.resetDrawMode();
	}

	/**
	 * Draws the option rows as a label column and a value column, with the value starting 120 px
	 * after the label. With a submenu open, the rows below the selected one move down by the
	 * submenu height less one row, because the submenu starts on the selected row itself.
	 */
	private void paintOptionList(Painter painter, int selected, boolean subOpen)
	{
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int fontHeight = textRenderer.getHeight(4);
		int subOffset = 0;
		int valueText = 0;
		painter.setStrokeStyle(Painter.SOLID);
		for (int item = 0; item < menuItems.length; item += 1)
		{
			String label = texts[menuTextIds[item]].toUpperCase();
			if ((item == selected) && (subOpen))
			{
				// One row less than the submenu length, since its first choice is drawn beside the
				// selected row.
				subOffset = (0 + rowHeight) * (subMenuItems == null ? 0 : subMenuItems.length - 1);
			}
			else
			{
				painter.setColor(16777215);
				painter.fillRect(listX, listY + (0 + rowHeight) * item + subOffset, iconWidth - 1, rowHeight);
				painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * item + subOffset, 240, rowHeight);
				if (showBorders != 0)
				{
					painter.setColor(0);
					painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * item + subOffset, 240, rowHeight);
					painter.drawRect(listX, listY + (0 + rowHeight) * item + subOffset, iconWidth - 1, rowHeight);
				}
				textRenderer.drawString(painter, 4, label.toUpperCase(), listX + iconWidth + 3, listY + (0 + rowHeight) * item + subOffset + (rowHeight / 2 - fontHeight / 2), 19);
				// Picks the value text; sound mode 12 shows texts[2] when both channels are off,
				// texts[4] when effects are on, and texts[3] when only music is on.
				switch (menuItems[item])
				{
				case 10:
					// Difficulty 1..3 shows texts 51..53, and the language shows text 504 +
					// languageIndex.
					valueText = 51 + (difficulty - 1);
					break;
				case 11:
					valueText = 1 + (Settings.musicOn ? 0 : 1);
					break;
				case 12:
					if ((!Settings.effectsOn) && (!Settings.musicOn))
						valueText = 2;
					else if (Settings.effectsOn)
						valueText = 4;
					else if (Settings.musicOn)
						valueText = 3;
					break;
				case 13:
					valueText = 1 + (vibrationEnabled ? 0 : 1);
					break;
				case 14:
					valueText = 504 + languageIndex;
					break;
				default:
					break;
				}
				painter.setColor(0);
				painter.drawLine(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * item + subOffset, listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * item + subOffset + rowHeight);
				textRenderer.drawString(painter, 4, texts[valueText].toUpperCase(), listX + iconWidth + 6 + 120, listY + (0 + rowHeight) * item + subOffset + (rowHeight / 2 - fontHeight / 2), 19);
			}
		}
		// The selected row is drawn again on top of the others, with the label in font 5.
		painter.setColor(16777215);
		String label = texts[menuTextIds[selected]].toUpperCase();
		painter.fillRect(listX, listY + (0 + rowHeight) * selected, iconWidth - 1, rowHeight);
		painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * selected, 240, rowHeight);
		painter.setColor(0);
		painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * selected, 240, rowHeight);
		painter.fillRect(listX + iconWidth - 1, listY + (0 + rowHeight) * selected, 240, rowHeight);
		if (showBorders != 0)
		{
			painter.setColor(16777215);
			painter.drawRect(listX + iconWidth - 1, listY + (0 + rowHeight) * selected, 240, rowHeight);
		}
		textRenderer.drawString(painter, 5, label.toUpperCase(), listX + iconWidth + 3, listY + (0 + rowHeight) * selected + (rowHeight / 2 - fontHeight / 2), 19);
		painter.setColor(0);
		painter.fillRect(listX, listY + (0 + rowHeight) * selected, iconWidth - 1, rowHeight);
		painter.setColor(16777215);
		painter.drawRect(listX, listY + (0 + rowHeight) * selected, iconWidth - 1, rowHeight);
		// Repeats the value choice for the selected row so that its value is drawn in font 5 as
		// well.
		switch (menuItems[selected])
		{
		case 10:
			valueText = 51 + (difficulty - 1);
			break;
		case 11:
			valueText = 1 + (Settings.musicOn ? 0 : 1);
			break;
		case 12:
			if ((!Settings.effectsOn) && (!Settings.musicOn))
				valueText = 2;
			else if (Settings.effectsOn)
				valueText = 4;
			else if (Settings.musicOn)
				valueText = 3;
			break;
		case 13:
			valueText = 1 + (vibrationEnabled ? 0 : 1);
			break;
		case 14:
			valueText = 504 + languageIndex;
			break;
		default:
			break;
		}
		painter.setColor(16777215);
		painter.drawLine(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * selected + subOffset, listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * selected + subOffset + rowHeight);
		textRenderer.drawString(painter, 5, texts[valueText].toUpperCase(), listX + iconWidth + 6 + 120, listY + (0 + rowHeight) * (selected - scrollOffset) + subOffset + (rowHeight / 2 - fontHeight / 2), 19);
	}

	/**
	 * Draws the option submenu in the value column, its first choice beside the selected row and
	 * the others below, with the cursor icon just left of the chosen value.
	 */
	private void paintOptionSubList(Painter painter, int selected, int parentRow)
	{
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int cursorWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int fontHeight = textRenderer.getHeight(4);
		// parentRow is the row index itself, so these rows line up with the option rows, which do
		// not scroll.
		int baseOffset = rowHeight * parentRow;
		for (int item = 0; item < subMenuItems.length; item += 1)
		{
			painter.setColor(16777215);
			painter.fillRect(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * item + baseOffset, 160, rowHeight);
			if (showBorders != 0)
			{
				painter.setColor(0);
				painter.drawRect(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * item + baseOffset, 160, rowHeight);
			}
			textRenderer.drawString(painter, 4, texts[subMenuTextIds[item]].toUpperCase(), listX + iconWidth + 6 + 120, listY + (0 + rowHeight) * item + baseOffset + (rowHeight / 2 - fontHeight / 2), 19);
		}
		painter.setColor(0);
		painter.fillRect(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * selected + baseOffset, 160, rowHeight);
		if (showBorders != 0)
		{
			painter.setColor(16777215);
			painter.drawRect(listX + iconWidth + 3 + 120, listY + (0 + rowHeight) * selected + baseOffset, 160, rowHeight);
		}
		// The clip shows only the first icon of image 42, placed just left of the value column.
		painter.setClip(listX + iconWidth + 3 + 120 - cursorWidth, listY + (0 + rowHeight) * selected + baseOffset, cursorWidth, itemHeight);
		painter.drawImageTopLeft(images[42], listX + iconWidth + 3 + 120 - cursorWidth, listY + (0 + rowHeight) * selected + baseOffset);
		textRenderer.drawString(painter, 5, texts[subMenuTextIds[selected]].toUpperCase(), listX + iconWidth + 6 + 120, listY + (0 + rowHeight) * selected + baseOffset + (rowHeight / 2 - fontHeight / 2), 19);
	}

	/**
	 * The submenu opens at cursorIndex, unlike the main menu, which opens it one row below.
	 */
	private void paintOptionMenu(Painter painter)
	{
		textRenderer.drawMode = 2;
		paintOptionList(painter, cursorIndex, subMenuOpen);
		if (subMenuOpen)
			paintOptionSubList(painter, subCursorIndex, cursorIndex);
		textRenderer.resetDrawMode();
	}

	/**
	 * Draws the current screen, then the soft keys over it. Nothing is drawn while loading, while
	 * a screen change is under way, or while a level-list stage is swapping to a new stage code,
	 * so that no half-built screen shows.
	 */
	private void paintScreen(Painter painter)
	{
		if ((loadingActive) || (screen != nextScreen) || ((stage != null) && (GameState.stageCode != selectedIndex) && (listMode == 0)))
			return;
		switch (screen)
		{
		case 1:
			paintLanguageScreen(painter);
			break;
		case 2:
			paintSoundScreen(painter);
			break;
		case 3:
			paintSplash(painter);
			break;
		case 4:
			paintTitle(painter);
			break;
		case 5:
			paintMainMenu(painter);
			break;
		case 6:
			paintNotice(painter);
			break;
		case 7:
			paintLevelSelect(painter);
			break;
		case 8:
			// The options screen is drawn only when a flag asks for it, and the flags are cleared
			// here, not in its painter.
			if ((needsRedraw) || (redrawPending))
			{
				paintOptionsHeader(painter);
				paintOptionMenu(painter);
			}
			redrawPending = false;
			needsRedraw = false;
			break;
		case 9:
			paintHelp(painter);
			needsRedraw = false;
			break;
		case 10:
			paintAbout(painter);
			needsRedraw = false;
			break;
		case 11:
		case 12:
			paintUpSell(painter);
			break;
		case 13:
			paintDemoNotice(painter);
			break;
		case 14:
			paintCardShop(painter);
			break;
		case 15:
			paintDeckEditor(painter);
			break;
		case 16:
			paintNameEntry(painter);
			break;
		case 17:
			paintExitConfirm(painter);
			break;
		case 18:
			paintStage(painter);
			break;
		case 19:
			paintWaitScreen(painter);
			break;
		case 20:
			paintPauseMenu(painter);
			break;
		case 22:
			paintDemoEnd(painter);
		}

		// Drawn after the screen so the soft-key panels stay on top.
		paintSoftkeys(painter);
	}

	/**
	 * Lists one row per language, using texts 504 onward. languageIndex marks the highlighted row.
	 */
	private void paintLanguageScreen(Painter painter)
	{
		// Rows start at y 106 with the label at x 53 plus one icon.
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int fontHeight = textRenderer.getHeight(4);
		painter.setColor(0);
		painter.setClip(0, 0, 240, 320);
		painter.fillRect(0, 0, 240, 320);
		textRenderer.drawMode = 1;
		// Draws every row first, then the highlighted one over them.
		for (int n = 0; n < languageCodes.length; n++)
		{
			painter.setColor(0);
			painter.fillRect(53, 106 + (0 + rowHeight) * n, iconWidth - 1, rowHeight);
			painter.fillRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * n, 107, rowHeight);
			if (showBorders != 0)
			{
				painter.setColor(16777215);
				painter.drawRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * n, 107, rowHeight);
				painter.drawRect(53, 106 + (0 + rowHeight) * n, iconWidth - 1, rowHeight);
			}
			textRenderer.drawString(painter, 5, texts[504 + n].toUpperCase(), 53 + iconWidth + 8, 106 + (0 + rowHeight) * n + (rowHeight / 2 - fontHeight / 2), 19);
		}
		// The highlighted row is drawn again as a light bar with the label in font 4.
		painter.setColor(0);
		painter.fillRect(53, 106 + (0 + rowHeight) * languageIndex, iconWidth - 1, rowHeight);
		painter.fillRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * languageIndex, 107, rowHeight);
		painter.setColor(16777215);
		painter.drawRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * languageIndex, 107, rowHeight);
		painter.fillRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * languageIndex, 107, rowHeight);
		if (showBorders != 0)
		{
			painter.setColor(0);
			painter.drawRect(53 + iconWidth - 1, 106 + (0 + rowHeight) * languageIndex, 107, rowHeight);
		}
		textRenderer.drawString(painter, 4, texts[504 + languageIndex].toUpperCase(), 53 + iconWidth + 8, 106 + (0 + rowHeight) * languageIndex + (rowHeight / 2 - fontHeight / 2), 19);
		// Only the first icon of image 42 is shown, at the row's left.
		painter.setClip(53, 106 + (0 + rowHeight) * languageIndex, iconWidth, itemHeight);
		painter.drawImageTopLeft(images[42], 53, 106 + (0 + rowHeight) * languageIndex);
		textRenderer.resetDrawMode();
		needsRedraw = false;
	}

	/**
	 * Draws the two sound choices under heading texts[43], rows starting at y 125, with
	 * optionIndex as the highlighted row.
	 */
	private void paintSoundScreen(Painter painter)
	{
		int itemHeight = imageHeights[42];
		int iconWidth = imageWidths[42] / 4;
		int rowHeight = itemHeight - 1;
		int fontHeight = textRenderer.getHeight(4);
		painter.setColor(0);
		painter.setClip(0, 0, 240, 320);
		painter.fillRect(0, 0, 240, 320);
		textRenderer.drawMode = 1;
		textRenderer.drawString(painter, 5, texts[43].toUpperCase(), 120, 106, 25);
		// Row n shows texts[1 + n]; updateSound treats row 0 as music on and row 1 as all sound
		// off.
		for (int n = 0; n < soundOptions.length; n++)
		{
			painter.setColor(0);
			painter.fillRect(53, 125 + (0 + rowHeight) * n, iconWidth - 1, rowHeight);
			painter.fillRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * n, 107, rowHeight);
			if (showBorders != 0)
			{
				painter.setColor(16777215);
				painter.drawRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * n, 107, rowHeight);
				painter.drawRect(53, 125 + (0 + rowHeight) * n, iconWidth - 1, rowHeight);
			}
			textRenderer.drawString(painter, 5, texts[1 + n].toUpperCase(), 53 + iconWidth + 8, 125 + (0 + rowHeight) * n + (rowHeight / 2 - fontHeight / 2), 19);
		}
		painter.setColor(0);
		// The highlighted row is drawn again on top, as on the language screen.
		painter.fillRect(53, 125 + (0 + rowHeight) * optionIndex, iconWidth - 1, rowHeight);
		painter.fillRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * optionIndex, 107, rowHeight);
		painter.setColor(16777215);
		painter.drawRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * optionIndex, 107, rowHeight);
		painter.fillRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * optionIndex, 107, rowHeight);
		if (showBorders != 0)
		{
			painter.setColor(0);
			painter.drawRect(53 + iconWidth - 1, 125 + (0 + rowHeight) * optionIndex, 107, rowHeight);
		}
		textRenderer.drawString(painter, 4, texts[1 + optionIndex].toUpperCase(), 53 + iconWidth + 8, 125 + (0 + rowHeight) * optionIndex + (rowHeight / 2 - fontHeight / 2), 19);
		painter.setClip(53, 125 + (0 + rowHeight) * optionIndex, iconWidth, itemHeight);
		painter.drawImageTopLeft(images[42], 53, 125 + (0 + rowHeight) * optionIndex);
		textRenderer.resetDrawMode();
		needsRedraw = false;
	}

	/**
	 * Shows image 37 for the first 2000 ms of the splash timer and image 38 up to 4000 ms, each
	 * centred on the screen. At exactly 0 ms, or once past 4000 ms, nothing is drawn.
	 */
	private void paintSplash(Painter painter)
	{
		// updateSplash sets needsRedraw on every frame, so each phase is redrawn every frame.
		if (needsRedraw)
			if ((splashNow - splashStart > 0L) && (splashNow - splashStart <= 2000L))
			{
				painter.setClip(0, 0, 240, 320);
				painter.setColor(0);
				painter.fillRect(0, 0, 240, 320);
				// Halving with >> 1 centres the image: a 100 px image gets splashX = 120 - 50 =
				// 70.
				splashX = (120 - (imageWidths[37] >> 1));
				splashY = (160 - (imageHeights[37] >> 1));
				painter.setClip(splashX, splashY, imageWidths[37], imageHeights[37]);
				painter.drawImageAnchored(images[37], splashX, splashY, 20);
			} else if ((splashNow - splashStart > 2000L) && (splashNow - splashStart <= 4000L))
			{
				painter.setClip(0, 0, 240, 320);
				painter.setColor(0);
				painter.fillRect(0, 0, 240, 320);
				splashX = (120 - (imageWidths[38] >> 1));
				splashY = (160 - (imageHeights[38] >> 1));
				painter.setClip(splashX, splashY, imageWidths[38], imageHeights[38]);
				painter.drawImageAnchored(images[38], splashX, splashY, 20);
			}
		needsRedraw = false;
	}

	/**
	 * The left label sits on leftPanelY and the right label on rightPanelY. Both panels rise from
	 * 320 to 300 on the title screen.
	 */
	private void paintSoftkeys(Painter painter)
	{
		// Soft keys appear only on the screens in this list; the splash, stage and wait screens
		// draw none.
		if ((screen == 5) || (screen == 1) || (screen == 2) || (screen == 15) || (screen == 17) || (screen == 7) || (screen == 8) || (screen == 14) || (screen == 4) || (screen == 9) || (screen == 20) || (screen == 16) || (screen == 6) || (screen == 10) || (screen == 11) || (screen == 13) || (screen == 12) || (screen == 22))
		{
			if (!leftKeyHidden)
			{
				painter.setClip(leftPanelX, leftPanelY, 72, 20);
				painter.setColor(0);
				painter.fillRect(leftPanelX, leftPanelY, 72, 20);
				painter.setClip(leftPanelX + 72, leftPanelY, softkeyWidths[1], 20);
				painter.drawImageTopLeft(images[41], leftPanelX + 72 - softkeyOffsets[1], leftPanelY);
				painter.setClip(leftPanelX + 4, leftPanelY, softkeyWidths[5], 20);
				painter.drawImageTopLeft(images[41], leftPanelX - softkeyOffsets[5] + 4, leftPanelY);
			}
			// Help, about and the up-sell screens have no right panel, and the demo-end screen has
			// one only in demo mode 2.
			if ((screen != 9) && (screen != 10) && (screen != 11) && (screen != 12) && ((screen != 22) || (demoMode == 2)))
			{
				painter.setClip(rightPanelX, rightPanelY, softkeyWidths[0], 20);
				painter.drawImageTopLeft(images[41], rightPanelX - softkeyOffsets[0], rightPanelY);
				painter.setClip(rightPanelX + softkeyWidths[0], rightPanelY, 72, 20);
				painter.setColor(0);
				painter.fillRect(rightPanelX + softkeyWidths[0], rightPanelY, 72, 20);
				painter.setClip(240 - (softkeyWidths[4] + 4), rightPanelY, softkeyWidths[4], 20);
				painter.drawImageTopLeft(images[41], 240 - softkeyOffsets[4] - (softkeyWidths[4] + 4), rightPanelY);
				painter.setClip(0, 0, 240, 320);
			}
			textRenderer.drawMode = 1;
			// Every screen in the first list except the language and sound screens takes its
			// labels from submenuKind; those two use the fixed per-language labels below.
			if ((screen == 5) || (screen == 15) || (screen == 17) || (screen == 7) || (screen == 8) || (screen == 14) || (screen == 4) || (screen == 9) || (screen == 20) || (screen == 16) || (screen == 10) || (screen == 11) || (screen == 13) || (screen == 6) || (screen == 12) || (screen == 22))
				switch (submenuKind)
				{
				// At the top level of the main menu, the left label reads texts[7] normally and
				// texts[6] while a link confirmation is showing.
				case 0:
					if (screen != 6)
						if (firstPress)
							textRenderer.drawString(painter, 2, texts[7], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
						else
							textRenderer.drawString(painter, 2, texts[6], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
					textRenderer.drawString(painter, 2, texts[5], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
					break;
				default:
					if (screen == 17)
					{
						textRenderer.drawString(painter, 2, texts[6], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
						textRenderer.drawString(painter, 2, texts[5], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
						break;
					}
					// The deck editor hides its left label while its purchasePending flag is set,
					// matching the hidden panel.
					if (screen == 15)
					{
						if (!deckEditor.purchasePending)
							textRenderer.drawString(painter, 2, texts[6], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
						textRenderer.drawString(painter, 2, texts[5], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
						break;
					}
					// The demo-end screen uses its own panel widths, with texts[21] on the right
					// only in demo mode 2.
					if (screen == 22)
					{
						if (demoMode == 2)
							textRenderer.drawString(painter, 2, texts[21], 240 - softkeyWidths[6] - 8, rightPanelY + 10, 37);
						textRenderer.drawString(painter, 2, texts[10], leftPanelX + softkeyWidths[3] + 8, leftPanelY + 10, 35);
						break;
					}
					if (screen != 6)
					{
						textRenderer.drawString(painter, 2, texts[6], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
					}
					// Help, about and the up-sell screens show no right label; the demo notice
					// shows texts[5].
					if ((screen != 9) && (screen != 10) && (screen != 11) && (screen != 13) && (screen != 12))
					{
						textRenderer.drawString(painter, 2, texts[5], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
						break;
					}
					if (screen == 13)
					{
						textRenderer.drawString(painter, 2, texts[5], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
					}
					break;
				}
			else if (screen == 1)
			{
				// These labels follow languageIndex as the cursor moves, before texts is reloaded
				// in the chosen language.
				textRenderer.drawString(painter, 2, exitLabels[languageIndex], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
				textRenderer.drawString(painter, 2, okLabels[languageIndex], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
			} else if (screen == 2)
			{
				// With a save present there is no back key, matching updateSound, which refuses
				// back then.
				if (!hasSaveRecord())
					textRenderer.drawString(painter, 2, backLabels[languageIndex], leftPanelX + softkeyWidths[5] + 8, leftPanelY + 10, 35);
				textRenderer.drawString(painter, 2, okLabels[languageIndex], 240 - softkeyWidths[4] - 8, rightPanelY + 10, 37);
			}
			textRenderer.resetDrawMode();
		}
	}

	/**
	 * Animates the title step by step on each frame: the soft-key panels rise 5 px a frame from
	 * 320 to 300, the header band drops 20 px a frame from -62 until it settles at 0, and the
	 * banner slides left from x 240. Both flags are set again at the end, so the title is redrawn
	 * every frame.
	 */
	private void paintTitle(Painter painter)
	{
		if (needsRedraw)
		{
			// From 320 it takes 4 frames to reach 300.
			if (rightPanelY > 300)
			{
				rightPanelY -= scrollAmount;
				leftPanelY -= scrollAmount;
			}
			// From -62 the band goes -42, -22, -2, then 18, which is clamped back to 0.
			if (titleY < 0)
				titleY += scrollStep;
			if (titleY > 0)
				titleY = 0;
			// The banner moves a third of its width each frame until its right edge is within 1 px
			// of the screen edge.
			if (scrollX > 240 - imageWidths[98] + 1)
				scrollX -= scrollDelta;
			painter.setClip(0, 0, 240, 320);
			painter.setColor(16777215);
			painter.fillRect(0, 0, 240, 320);
			painter.drawImageTopLeft(images[40], 0, 0);
			// The other banner shows only once the slide has ended and before updateTitle clears
			// useAltBanner at 500 ms.
			if ((useAltBanner) && (scrollX <= 240 - imageWidths[98] + 1))
			{
				painter.setClip(240 - imageWidths[99], scrollY, imageWidths[99], imageHeights[99]);
				painter.drawImageTopLeft(images[99], scrollX, scrollY);
			} else
			{
				painter.setClip(240 - imageWidths[98], scrollY, imageWidths[98], imageHeights[98]);
				painter.drawImageTopLeft(images[98], scrollX, scrollY);
			}
			painter.setClip(0, 0, 240, 62);
			painter.setColor(0);
			painter.fillRect(0, titleY, 240, 62);
			painter.drawImageTopLeft(images[39], 120 - imageWidths[39] / 2, titleY + 31 - imageHeights[39] / 2);
			painter.setClip(0, 0, 240, 320);
		}
		// Set here so the next frame draws the title again.
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Screen 12 shows the demo heading 24, text 565 and demoUrl; screen 11 shows heading 561, text
	 * 562 and upSellUrl. The URL is placed under the wrapped body by measuring its height.
	 */
	private void paintUpSell(Painter painter)
	{
		if (needsRedraw)
		{
			int fontHeight = textRenderer.getHeight(7);
			painter.setClip(0, 0, 240, 320);
			painter.drawImageTopLeft(images[40], 0, 0);
			painter.setClip(0, 0, 240, 62);
			painter.setColor(0);
			painter.fillRect(0, titleY, 240, 62);
			painter.drawImageTopLeft(images[39], 120 - imageWidths[39] / 2, titleY + 31 - imageHeights[39] / 2);
			painter.setClip(0, 0, 240, 320);
			// Text 24 or 561 is used as the heading line at y 74.
			textRenderer.drawString(painter, 7, texts[screen == 12 ? 24 : 561].toUpperCase(), 120, 74, 25);
			textRenderer.drawWrapped(painter, 7, texts[screen == 12 ? 565 : 562].toUpperCase(), 120, 74 + 12 + fontHeight, 216, 24);
			// Placed 24 px plus one line under the heading, then the wrapped body's height lower,
			// so the URL follows the body however many lines it wraps to.
			textRenderer.drawWrapped(painter, 0, (screen == 12 ? demoUrl.toUpperCase() : upSellUrl.toUpperCase()), 120, 74 + 24 + fontHeight + textRenderer.getWrappedHeight(7, texts[(screen == 12 ? 565 : 562)].toUpperCase(), 216), 240, 24);
		}
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Shows the demo heading 563 and wrapped body 564 under the title band; the flags are set
	 * again so it redraws every frame.
	 */
	private void paintDemoNotice(Painter painter)
	{
		if (needsRedraw)
		{
			int fontHeight = textRenderer.getHeight(7);
			painter.setClip(0, 0, 240, 320);
			painter.drawImageTopLeft(images[40], 0, 0);
			painter.setClip(0, 0, 240, 62);
			painter.setColor(0);
			painter.fillRect(0, titleY, 240, 62);
			painter.drawImageTopLeft(images[39], 120 - imageWidths[39] / 2, titleY + 31 - imageHeights[39] / 2);
			painter.setClip(0, 0, 240, 320);
			textRenderer.drawString(painter, 7, texts[563].toUpperCase(), 120, 74, 25);
			textRenderer.drawWrapped(painter, 7, texts[564].toUpperCase(), 120, 74 + 12 + fontHeight, 216, 24);
		}
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Draws one of three views: the new-game confirmation 567 while navEnabled is false with
	 * progress, the leave-the-game confirmation 568 while firstPress is false, or the menu itself.
	 */
	private void paintMainMenu(Painter painter)
	{
		// Both confirmation views clear the whole screen and show only wrapped text at the centre.
		if ((!navEnabled) && (unlockedLevel > 0) && ((needsRedraw) || (redrawPending)))
		{
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 320);
			textRenderer.drawMode = 2;
			textRenderer.drawWrapped(painter, 5, texts[567].toUpperCase(), 120, 160, 236, 40);
			textRenderer.resetDrawMode();
		}
		else if ((!firstPress) && ((needsRedraw) || (redrawPending)))
		{
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 320);
			textRenderer.drawMode = 2;
			textRenderer.drawWrapped(painter, 5, texts[568].toUpperCase(), 120, 160, 236, 40);
			textRenderer.resetDrawMode();
		}
		else
		{
			// The background and header are drawn only for a full redraw; a list-only redraw draws
			// the menu over them.
			if (needsRedraw)
			{
				painter.setClip(0, 0, 240, 320);
				painter.drawImageTopLeft(images[100], pageX, pageY);
				paintHeader(painter);
				painter.setClip(0, 0, 240, 320);
			}
			if ((needsRedraw) || (redrawPending))
				paintMenu(painter);
		}
		needsRedraw = false;
		redrawPending = false;
	}

	/**
	 * Draws the main menu underneath, then a box at y 107 with the heading texts[558], the page
	 * listScroll of noticePages, and arrows when there are pages above or below.
	 */
	private void paintNotice(Painter painter)
	{
		if ((needsRedraw) || (redrawPending))
		{
			// The menu is drawn underneath, then a box at y 107..213 shows one page of noticeText
			// with arrows for more pages.
			paintMainMenu(painter);
			int y = 0;
			int fontHeight = textRenderer.getHeight(4);
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 107, 240, 106);
			textRenderer.drawMode = 1;
			y = 107 + fontHeight;
			textRenderer.drawString(painter, 5, texts[558], 120, y, 144);
			y += 2 * fontHeight;
			if (listScroll > 0)
			{
				painter.setColor(16777215);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(120 + step, y + 8 + step, 1, 8 - step + 1);
					painter.fillRect(120 - step, y + 8 + step, 1, 8 - step + 1);
				}
			}
			y += 8 + fontHeight;
			textRenderer.drawWrapped(painter, 5, noticePages[listScroll], 120, y + fontHeight / 2, 220, 145);
			y += (2 * fontHeight + fontHeight);
			if ((noticePages.length > 1) && (listScroll < noticePages.length - 1))
			{
				painter.setColor(16777215);
				painter.setClip(0, 0, 240, 320);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(120 + step, y, 1, 8 - step + 1);
					painter.fillRect(120 - step, y, 1, 8 - step + 1);
				}
			}
			textRenderer.resetDrawMode();
		}
		needsRedraw = false;
		redrawPending = false;
	}

	/**
	 * The list starts at y 112, which leaves room under the header for the heading texts[494] at y
	 * 80.
	 */
	private void paintLevelSelect(Painter painter)
	{
		if (needsRedraw)
		{
			painter.setClip(0, 0, 240, 320);
			painter.drawImageTopLeft(images[100], pageX, pageY);
			paintHeader(painter);
			painter.setClip(0, 0, 240, 320);
			// The heading is drawn only on a full redraw, like the background.
			textRenderer.drawString(painter, 7, texts[494], 120, 80, 9);
		}
		if ((needsRedraw) || (redrawPending))
			paintMenu(painter);
		needsRedraw = false;
		redrawPending = false;
	}

	/**
	 * The deck editor draws itself through setScreen.
	 */
	private void paintDeckEditor(Painter painter)
	{
		deckEditor.setScreen(painter);
	}

	private void paintCardShop(Painter painter)
	{
		cardShop.paint(painter);
	}

	private void paintNameEntry(Painter painter)
	{
		nameEntry.paint(painter);
	}

	/**
	 * Draws the options title bar, with icon image 88 and texts[30], and a hint line at the bottom
	 * for the highlighted option.
	 */
	private void paintOptionsHeader(Painter painter)
	{
		textRenderer.drawMode = 1;
		textRenderer.prepare(4, texts[30].toUpperCase());
		painter.setClip(0, 0, 240, 320);
		painter.drawImageTopLeft(images[40], 0, 0);
		painter.setColor(16777215);
		painter.fillRect(0, 0, 240, 12);
		painter.setColor(0);
		painter.drawLine(0, 12, 240, 12);
		painter.setClip(2, 0, headerIconWidths[0], 12);
		painter.drawImageTopLeft(images[88], 2 - headerIconOffsets[0], 0);
		painter.setClip(0, 0, 240, 320);
		painter.setStrokeStyle(Painter.DOTTED);
		int x = 2 + (2 + headerIconWidths[0]);
		painter.drawLine(x, 0, x, 12);
		x += 3;
		textRenderer.drawString(painter, 4, texts[30].toUpperCase(), x, 6, 35);

		painter.setClip(0, 0, 240, 320);
		painter.setStrokeStyle(Painter.SOLID);
		painter.drawLine(0, 280, 240, 280);
		textRenderer.drawMode = 1;
		// Option ids start at 10, so hint text ids start at 510: option 12 shows texts[512].
		textRenderer.drawString(painter, 1, texts[510 + optionItems[cursorIndex] - 10].toUpperCase(), 20, 290, 34);
		textRenderer.resetDrawMode();
	}

	/**
	 * Draws a side title inside a box with left and right arrows, then one page of help text with
	 * up and down arrows. Everything is drawn only when needsRedraw is set, and the flag is
	 * cleared in paintScreen.
	 */
	private void paintHelp(Painter painter)
	{
		textRenderer.drawMode = 1;
		// fontHeight is font 7's height, which sizes both boxes; the prepare calls set up the
		// renderer first.
		textRenderer.prepare(4, texts[536].toUpperCase());
		int fontHeight = textRenderer.getHeight(7);
		textRenderer.prepare(4, "0000000");
		if (needsRedraw)
		{
			painter.setClip(0, 0, 240, 320);
			// When help is opened from the pause menu no help images are loaded, so a flat fill
			// stands in when image 40 is missing.
			if (images[40] == null)
			{
				painter.setColor(15659277);
				painter.fillRect(0, 0, 240, 320);
			} else
			{
				painter.drawImageTopLeft(images[40], 0, 0);
			}
			painter.setColor(16777215);
			painter.fillRect(0, 0, 240, 12);
			painter.setColor(0);
			painter.setClip(0, 0, 240, 320);
			textRenderer.drawString(painter, 4, texts[536].toUpperCase(), 120, 6, 41);
			painter.setColor(0);
			// The two arrows point left and right, beside the side-title box.
			for (int step = 0; step < 8; step += 1)
			{
				painter.fillRect(27 + step, 27 + (3 * fontHeight / 2 - 8) + 8 - step, 8 - step + 1, 1);
				painter.fillRect(27 + step, 27 + (3 * fontHeight / 2 - 8) + 8 + step, 8 - step + 1, 1);
			}
			painter.setColor(0);
			for (int step = 0; step < 8; step += 1)
			{
				painter.fillRect(205, 27 + (3 * fontHeight / 2 - 8) + 8 - step, 8 - step + 1, 1);
				painter.fillRect(205, 27 + (3 * fontHeight / 2 - 8) + 8 + step, 8 - step + 1, 1);
			}
			painter.setColor(0);
			painter.setStrokeStyle(Painter.SOLID);
			painter.drawRect(39, 27, 161, 3 * fontHeight);
			// The title is texts[537 + sideIndex], while setHelpText pages texts[539 + sideIndex].
			textRenderer.drawWrapped(painter, 7, texts[537 + sideIndex], 120, 27 + 3 * fontHeight / 2, 155, 160);
			// The page box starts 15 px under the title box and is 17 lines high.
			int boxY = 27 + (15 + 3 * fontHeight);
			painter.setColor(0);
			painter.drawRect(39, boxY - 1, 161, 17 * fontHeight + 1);
			if (pageIndex > 0)
			{
				painter.setColor(0);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(213 + step, boxY + 8 + step, 1, 8 - step + 1);
					painter.fillRect(213 - step, boxY + 8 + step, 1, 8 - step + 1);
				}
			}
			// Help pages are drawn left-aligned at x 42, not centred.
			textRenderer.drawWrapped(painter, 7, helpPages[pageIndex], 42, boxY + fontHeight / 2, 155, 19);
			// The down arrow sits 8 px above the bottom of the 17-line box.
			int arrowY = boxY + (17 * fontHeight - 8);
			if ((helpPages.length > 1) && (pageIndex < helpPages.length - 1))
			{
				painter.setColor(0);
				painter.setClip(0, 0, 240, 320);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(213 + step, arrowY, 1, 8 - step + 1);
					painter.fillRect(213 - step, arrowY, 1, 8 - step + 1);
				}
			}
		}
	}

	/**
	 * Draws the title bar with texts[559], then one page of aboutLines in a box 21 lines high,
	 * with arrows when pages are above or below.
	 */
	private void paintAbout(Painter painter)
	{
		textRenderer.drawMode = 1;
		textRenderer.prepare(4, texts[559].toUpperCase());
		int fontHeight = textRenderer.getHeight(7);
		textRenderer.prepare(4, "0000000");
		if (needsRedraw)
		{
			painter.setClip(0, 0, 240, 320);
			painter.drawImageTopLeft(images[40], 0, 0);
			painter.setColor(16777215);
			painter.fillRect(0, 0, 240, 12);
			painter.setColor(0);
			painter.drawLine(0, 12, 240, 12);
			painter.setClip(2, 0, headerIconWidths[0], 12);
			painter.drawImageTopLeft(images[88], 2 - headerIconOffsets[0], 0);
			painter.setClip(0, 0, 240, 320);
			painter.setStrokeStyle(Painter.DOTTED);
			int x = 2 + (2 + headerIconWidths[0]);
			painter.drawLine(x, 0, x, 12);
			x += 3;
			textRenderer.drawString(painter, 4, texts[559].toUpperCase(), x, 6, 35);

			painter.setClip(0, 0, 240, 320);
			painter.setStrokeStyle(Painter.SOLID);
			painter.setColor(0);
			painter.drawRect(39, 26, 161, 21 * fontHeight + 1);
			if (aboutIndex > 0)
			{
				painter.setColor(0);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(213 + step, 35 + step, 1, 8 - step + 1);
					painter.fillRect(213 - step, 35 + step, 1, 8 - step + 1);
				}
			}
			// aboutLines holds the name, version and text lines paged by enterAbout.
			textRenderer.drawWrapped(painter, 7, aboutLines[aboutIndex], 42, 27 + fontHeight / 2, 150, 19);
			int arrowY = 27 + (21 * fontHeight - 8);
			if ((aboutLines.length > 1) && (aboutIndex < aboutLines.length - 1))
			{
				painter.setColor(0);
				painter.setClip(0, 0, 240, 320);
				for (int step = 0; step < 8; step += 1)
				{
					painter.fillRect(213 + step, arrowY, 1, 8 - step + 1);
					painter.fillRect(213 - step, arrowY, 1, 8 - step + 1);
				}
			}
		}
	}

	/**
	 * The stage draws only the top 240 x 240 area.
	 */
	private static void paintStage(Painter painter)
	{
		// The clip keeps the stage out of the area below y 240.
		painter.setClip(0, 0, 240, 240);
		stage.paint(painter);
	}

	/**
	 * Shows texts[535] centred on black.
	 */
	private static void paintWaitScreen(Painter painter)
	{
		painter.setClip(0, 0, 240, 320);
		painter.setColor(0);
		painter.fillRect(0, 0, 240, 320);
		textRenderer.drawMode = 2;
		textRenderer.drawString(painter, 5, texts[535], 120, 160, 41);
		textRenderer.resetDrawMode();
		needsRedraw = false;
	}

	/**
	 * Draws a box sized to the wrapped text 483 at the centre of the screen. Coming from the pause
	 * or language screens there is no background, so the box draws over what is already on screen.
	 */
	private void paintExitConfirm(Painter painter)
	{
		if (needsRedraw)
		{
			// Other screens redraw the menu background and header first.
			if ((previousScreen != 20) && (previousScreen != 1))
			{
				painter.setClip(0, 0, 240, 320);
				painter.drawImageTopLeft(images[40], pageX, pageY);
				paintHeader(painter);
				painter.setClip(0, 0, 240, 320);
			}
			textRenderer.drawMode = 2;
			// The box is the text size plus 4 px on every side: 100 x 30 text gives a 108 x 38
			// box.
			int height = textRenderer.getWrappedHeight(5, texts[483], 216);
			int width = textRenderer.getWrappedWidth(5, texts[483], 216);
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(120 - width / 2 - 4, 160 - height / 2 - 4, 8 + width, 8 + height);
			painter.setColor(16777215);
			painter.drawRect(120 - width / 2 - 4, 160 - height / 2 - 4, 8 + width - 1, 8 + height - 1);
			textRenderer.drawMode = 2;
			textRenderer.drawWrapped(painter, 5, texts[483], 120, 160, width, 160);
			textRenderer.resetDrawMode();
		}
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Sets needsRedraw at the start, so the pause title and menu are drawn on every frame.
	 */
	private void paintPauseMenu(Painter painter)
	{
		needsRedraw = true;
		if (needsRedraw)
		{
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 320);
			painter.setClip(0, 0, 240, 30);
			painter.setColor(3421236);
			painter.fillRect(0, 0, 240, 30);
			painter.setColor(0);
			painter.fillRect(0, 7, 240, 15);
			textRenderer.drawMode = 2;
			textRenderer.drawString(painter, 5, texts[527], 120, 15, 41);
			textRenderer.resetDrawMode();
			painter.setClip(0, 0, 240, 320);
			paintMenu(painter);
		}
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Draws texts[566] and demoUrl, joined by "|", as one wrapped block on black, every frame.
	 */
	private static void paintDemoEnd(Painter painter)
	{
		needsRedraw = true;
		if (needsRedraw)
		{
			painter.setClip(0, 0, 240, 320);
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 320);
			textRenderer.drawMode = 1;
			textRenderer.drawWrapped(painter, 5, texts[566].toUpperCase() + "|" + demoUrl.toUpperCase(), 120, 160, 228, 40);
			textRenderer.resetDrawMode();
		}
		needsRedraw = true;
		redrawPending = true;
	}

	/**
	 * Runs once per frame from run(). A change of screen happens in two steps: the old screen's
	 * exit handler runs once, then the new screen's enter handler runs each frame until it clears
	 * enterPending, such as while its images load. screen changes only when both flags are clear,
	 * so enter handlers still see the old screen and can use it to pick their behaviour.
	 */
	private void updateScreen()
	{
		// switch screens once both the leave and the enter step have finished
		if (nextScreen != screen)
		{
			// Once the enter step has started, enterPending stays set, so the exit handler is not
			// run again on later frames.
			if (!enterPending)
				exitScreen(screen);
			// Enter handlers that load test loadQueue: the first call queues the ids and later
			// calls load the next part.
			if (!exitPending)
				enterScreen(nextScreen);
			// Only here does screen take its new value; previousScreen keeps the old one for the
			// return paths.
			if ((!enterPending) && (!exitPending))
			{
				previousScreen = screen;
				screen = nextScreen;
			}
			// Keys pressed during a change are dropped, so they are not acted on by the new
			// screen.
			clearKeys();
		}
		// The update handler runs on the same frame the change ends, and on every frame after.
		if (nextScreen == screen)
			switch (screen)
			{
			case 1:
				updateLanguage();
				break;
			case 2:
				updateSound();
				break;
			case 3:
				updateSplash();
				break;
			case 4:
				updateTitle();
				break;
			case 5:
				updateMainMenu();
				break;
			case 6:
				updateNotice();
				break;
			case 7:
				updateLevelSelect();
				break;
			case 8:
				updateOptions();
				break;
			case 9:
				updateHelp();
				break;
			case 10:
				updateAbout();
				break;
			case 11:
			case 12:
				updateUpSell();
				break;
			case 13:
				updateDemoNotice();
				break;
			case 14:
				updateCardShop();
				break;
			case 15:
				updateDeckEditor();
				break;
			case 16:
				updateNameEntry();
				break;
			case 17:
				updateExitConfirm();
				break;
			case 18:
				updateStage();
				break;
			case 19:
				updateWait();
				break;
			case 20:
				updatePause();
				break;
			case 22:
				updateDemoEnd();
			}
	}

	private void enterScreen(int target)
	{
		// Every enter handler must clear enterPending when it finishes, or the transition never
		// completes. A target with no handler clears it at once here.
		enterPending = true;
		switch (target)
		{
		case 1:
			enterLanguage();
			break;
		case 2:
			enterSound();
			break;
		case 3:
			enterSplash();
			break;
		case 4:
			enterTitle();
			break;
		case 5:
			enterMainMenu();
			break;
		case 6:
			enterNotice();
			break;
		case 7:
			enterLevelSelect();
			break;
		case 8:
			enterOptions();
			break;
		case 9:
			enterHelp();
			break;
		case 10:
			enterAbout();
			break;
		case 11:
		case 12:
			enterUpSell();
			break;
		case 13:
			enterDemoNotice();
			break;
		case 14:
			enterCardShop();
			break;
		case 15:
			enterDeckEditor();
			break;
		case 16:
			enterNameEntry();
			break;
		case 17:
			enterExitConfirm();
			break;
		case 18:
			enterStage();
			break;
		case 19:
			enterWait();
			break;
		case 20:
			enterPause();
			break;
		case 22:
			enterDemoEnd();
			break;
		default:
			enterPending = false;
		}

	}

	/**
	 * Runs the leaving screen's exit handler, which must clear exitPending before the enter step
	 * can start. The demo-end screen and screen 0 have no handler, so the default clears the flag.
	 */
	private void exitScreen(int current)
	{
		// Set first so a handler that stops before its last line leaves the change waiting.
		exitPending = true;
		switch (current)
		{
		case 1:
			exitLanguage();
			break;
		case 2:
			exitSound();
			break;
		case 3:
			exitSplash();
			break;
		case 4:
			exitTitle();
			break;
		case 5:
			exitMainMenu();
			break;
		case 6:
			exitNotice();
			break;
		case 7:
			exitLevelSelect();
			break;
		case 8:
			exitOptions();
			break;
		case 9:
			exitHelp();
			break;
		case 10:
			exitAbout();
			break;
		case 11:
		case 12:
			exitUpSell();
			break;
		case 13:
			exitDemoNotice();
			break;
		case 14:
			exitCardShop();
			break;
		case 15:
			exitDeckEditor();
			break;
		case 16:
			exitNameEntry();
			break;
		case 17:
			leaveExitConfirm();
			break;
		case 18:
			exitStage();
			break;
		case 19:
			exitWait();
			break;
		case 20:
			exitPause();
			break;
		default:
			exitPending = false;
		}

	}

	/**
	 * Ends a load, called by paintLoading when the counts meet and by enterStage when resuming
	 * from pause.
	 */
	private void finishLoading()
	{
		loadingActive = false;
		loadTotal = 0;
		loadedCount = 0;
	}

	/**
	 * Applies the pressed keys to a list of items and returns the new index. While locked is set,
	 * the keys are left for the submenu's call. Up and down wrap around, fire or key 0x200 acts on
	 * items[index], and key 0x100 goes back one level; the chosen action depends on the screen and
	 * on submenuKind.
	 */
	private int handleMenuInput(int index, int[] items, boolean locked)
	{
		// updateMenu passes subMenuOpen here, so the top level ignores keys while a submenu
		// handles them.
		if (!locked)
		{
			// Up from the first row wraps to the last: with 5 items, index 0 becomes 4.
			if ((pressedKeys & 0x1) != 0)
			{
				// Moving is blocked while either confirmation text is showing.
				if ((navEnabled) && (this.firstPress))
				{
					index--;
					if (index < 0)
						index = items.length - 1;
					redrawPending = true;
				}
			} else if ((pressedKeys & 0x4) != 0)
			{
				if ((navEnabled) && (this.firstPress))
				{
					index++;
					if (index > items.length - 1)
						index = 0;
					redrawPending = true;
				}
			} else if (((pressedKeys & 0x10) == 0) && ((pressedKeys & 0x200) == 0))
			{
				// Back goes one level up, depending on the screen and on submenuKind.
				if ((pressedKeys & 0x100) != 0)
				{
					needsRedraw = true;
					// From the level list, back returns to the main menu.
					if (screen == 7)
					{
						subMenuItems = null;
						subMenuTextIds = null;
						subCursorIndex = 0;
						index = 0;
						scrollOffset = 0;
						nextScreen = 5;
						navEnabled = true;
					} else if (screen == 20)
					{
						// On the pause menu, back from a submenu rebuilds the pause list, and back
						// at its top level (24) returns to the stage.
						if (submenuKind != 24)
						{
							subMenuOpen = false;
							setMenu(pauseMenuItems, 47, subMenuOpen);
							subMenuItems = null;
							subMenuTextIds = null;
							subCursorIndex = 0;
							index = 0;
							scrollOffset = 0;
							submenuKind = 24;
						} else
						{
							subMenuOpen = false;
							scrollOffset = 0;
							submenuKind = -1;
							nextScreen = 18;
						}
					} else if (submenuKind != 0)
					{
						// From a main-menu submenu, back rebuilds the top list for the current
						// mode: up-sell and plain menus start at text 23, the demo menu at 24.
						subMenuOpen = false;
						if (upSellType != 0)
							setMenu(upSellMenuItems, 23, subMenuOpen);
						else if (demoMode != 0)
							setMenu(demoMenuItems, 24, subMenuOpen);
						else
							setMenu(mainMenuItems, 23, subMenuOpen);
						subMenuItems = null;
						subMenuTextIds = null;
						subCursorIndex = 0;
						index = 0;
						scrollOffset = 0;
						submenuKind = 0;
						navEnabled = true;
					} else if (!this.firstPress)
					{
						// Back while the link confirmation shows cancels it.
						this.firstPress = true;
					} else
					{
						// Back at the top level asks to leave the game.
						navEnabled = true;
						subMenuOpen = false;
						scrollOffset = 0;
						submenuKind = -1;
						nextScreen = 17;
					}
				}
			} else
			{
				// A selection forces a full redraw, since it usually changes the screen or the
				// list.
				needsRedraw = true;
				// On the level list, the chosen entry's id becomes the stage index. A demo build
				// without up-sell goes to the demo notice first.
				if (screen == 7)
				{
					selectedIndex = items[index];
					subMenuOpen = false;
					submenuKind = -1;
					if (demoMode == 0)
						nextScreen = 18;
					else if (upSellType == 0)
						nextScreen = 13;
					else
						nextScreen = 18;
				} else if (screen == 20)
				{
					// Pause menu actions: 11 and 12 change sound, 13 vibration, 25 help, 26 opens
					// a submenu, 27 cycles difficulty from 1 to 3 and back to 1, and 28 asks to
					// leave the stage.
					switch (items[index])
					{
					case 11:
						subMenuOpen = true;
						midiPlayer.toggleMusic();
						midiPlayer.play(0, 13, 0);
						submenuKind = 11;
						break;
					case 12:
						subMenuOpen = true;
						midiPlayer.cycleSoundMode();
						if (Settings.effectsOn)
							midiPlayer.play(0, 13, 0);
						submenuKind = 12;
						break;
					case 13:
						midiPlayer.play(0, 13, 0);
						subMenuOpen = true;
						toggleVibration();
						if (vibrationEnabled)
							vibrate(350);
						submenuKind = 13;
						break;
					case 25:
						midiPlayer.play(0, 12, 0);
						submenuKind = -1;
						subMenuOpen = false;
						nextScreen = 9;
						break;
					case 26:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = true;
						setMenu(pauseSubItems, 42, subMenuOpen);
						submenuKind = 26;
						break;
					case 27:
						midiPlayer.play(0, 13, 0);
						difficulty += 1;
						if (difficulty > 3)
							difficulty = 1;
						break;
					case 28:
						submenuKind = -1;
						subMenuOpen = false;
						nextScreen = 17;
						break;
					default:
						break;
					}

				} else
					switch (items[index])
					{
					// Item 1 opens the play submenu; the choices depend on hard mode and on
					// whether both bonus lists have entries.
					case 1:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = true;
						if (hardMode)
							setMenu(playItemsHard, 32, subMenuOpen);
						else if ((bonusCountB > 0) && (bonusCountC > 0))
							setMenu(playItemsBonus, 32, subMenuOpen);
						else
							setMenu(playItemsDefault, 32, subMenuOpen);
						submenuKind = 1;
						break;
					// Items 2 and 4 open a link, with 2 using demoUrl and 4 upSellUrl. In up-sell
					// type 1 or demo mode 1 they show the matching up-sell screen instead.
					case 2:
					case 4:
						if ((upSellType != 1) && (demoMode != 1))
						{
							// The first press only shows confirmation text 568; a second select
							// follows the link.
							if (firstPress)
							{
								firstPress = false;
							} else
							{
								try
								{
									// Set before the request so that showNotify also ends the
									// MIDlet if the host pauses it and comes back.
									platformRequested = true;
									if (items[index] == 2)
										midlet.platformRequest(demoUrl);
									else
										midlet.platformRequest(upSellUrl);
									midlet.notifyDestroyed();
								} catch (Exception e)
								{
									e.printStackTrace();
									midlet.notifyDestroyed();
								}
							}
						} else
						{
							// Item 2 shows the demo screen 12 and item 4 the up-sell screen 11.
							if (items[index] == 2)
								nextScreen = 12;
							else
								nextScreen = 11;
							midiPlayer.play(0, 12, 0);
							subMenuOpen = false;
							submenuKind = -1;
						}
						subCursorIndex = 0;
						break;
					// Item 3 goes to the demo notice with the highest main level reached as the
					// stage.
					case 3:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						subCursorIndex = 0;
						listMode = 0;
						nextScreen = 13;
						// Selecting start on the demo notice then runs this stage.
						this.selectedIndex = unlockedLevel;
						break;
					// Item 5 opens the continue submenu, which has more choices once level 1 is
					// reached.
					case 5:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = true;
						if (unlockedLevel >= 1)
							setMenu(continueItemsUnlocked, 36, subMenuOpen);
						else
							setMenu(continueItemsLocked, 36, subMenuOpen);
						submenuKind = 5;
						break;
					case 6:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = true;
						setMenu(extrasItems, 38, subMenuOpen);
						submenuKind = 6;
						break;
					case 7:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 9;
						break;
					case 8:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 8;
						break;
					case 9:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 10;
						break;
					// Item 15 starts a random stage: with unlockedLevel 9 the index is 6 to 9, and
					// below 7 it is 6 or 7.
					case 15:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 18;
						subCursorIndex = 0;
						listMode = 4;
						if (unlockedLevel > 6)
						{
							this.selectedIndex = randomRange(6, unlockedLevel);
							break;
						}
						this.selectedIndex = randomRange(6, 7);
						break;
					// Items 16 to 18 open the level list in modes 1, 2 and 3.
					case 16:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						subCursorIndex = 0;
						listMode = 1;
						nextScreen = 7;
						break;
					case 17:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						subCursorIndex = 0;
						listMode = 2;
						nextScreen = 7;
						break;
					case 18:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 7;
						subCursorIndex = 0;
						listMode = 3;
						break;
					// Item 19 starts a new game from stage 0.
					case 19:
						// the first press only asks for confirmation when progress would be lost
						if ((navEnabled) && (unlockedLevel > 0))
						{
							// The first press, when progress exists, only shows text 567; the next
							// press goes on below.
							navEnabled = false;
							break;
						}
						// Confirmed: the highest level reached is reset to 0 before the stage
						// starts.
						navEnabled = true;
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						subCursorIndex = 0;
						listMode = 0;
						if ((demoMode == 0) || (upSellType != 0))
							nextScreen = 18;
						else
							nextScreen = 13;
						// The new game always starts from the first main stage.
						this.selectedIndex = 0;
						unlockedLevel = 0;
						break;
					// Item 20 continues from the highest level reached.
					case 20:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						if ((demoMode == 0) || (upSellType != 0))
							nextScreen = 18;
						else
							nextScreen = 13;
						subCursorIndex = 0;
						listMode = 0;
						this.selectedIndex = unlockedLevel;
						break;
					// Items 21 to 23 open the deck editor, the card shop and name entry.
					case 21:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 15;
						subCursorIndex = 0;
						break;
					case 22:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 14;
						subCursorIndex = 0;
						break;
					case 23:
						midiPlayer.play(0, 12, 0);
						subMenuOpen = false;
						submenuKind = -1;
						nextScreen = 16;
						subCursorIndex = 0;
						break;
					default:
						break;
					}
			}

			// Each press is handled once; a held key is not repeated on later frames.
			clearKeys();
		}
		// Returned so the caller can store it as cursorIndex or subCursorIndex.
		return index;
	}

	/**
	 * Copies items into the top-level arrays, or into the submenu arrays when asSubMenu is set.
	 * Each text id is firstTextId plus the item's distance from the first item: items {10, 11, 12}
	 * with 41 give 41, 42, 43, and items {1, 3} with 32 give 32, 34.
	 */
	private static void setMenu(int[] items, int firstTextId, boolean asSubMenu)
	{
		if (asSubMenu)
		{
			subMenuItems = new int[items.length];
			for (int i = 0; i < items.length; i++)
				subMenuItems[i] = items[i];
			// Gaps in the item ids carry over to the text ids, so text ids follow item values, not
			// positions.
			subMenuTextIds = new int[items.length];
			for (int i = 0; i < items.length; i++)
				subMenuTextIds[i] = (firstTextId + (subMenuItems[i] - subMenuItems[0]));
		} else
		{
			menuItems = new int[items.length];
			for (int i = 0; i < items.length; i++)
				menuItems[i] = items[i];
			menuTextIds = new int[items.length];
			for (int i = 0; i < items.length; i++)
				menuTextIds[i] = (firstTextId + (menuItems[i] - menuItems[0]));
		}
	}

	/**
	 * Runs the top-level input first, then the submenu's. A submenu opened by this frame's
	 * top-level call gets no keys until the next frame, since the keys are cleared by then.
	 */
	private void updateMenu()
	{
		// While the submenu is open, the top-level call is locked and returns the index unchanged.
		cursorIndex = handleMenuInput(cursorIndex, menuItems, subMenuOpen);
		if (subMenuOpen)
			subCursorIndex = handleMenuInput(subCursorIndex, subMenuItems, false);
	}

	/**
	 * Same key handling as handleMenuInput for the options screen, without the confirmation locks.
	 * Back from a submenu returns to the option list, and back at its top (submenuKind 8) saves
	 * and returns to the main menu. A selection first applies the open submenu's choice, then
	 * opens a submenu if the selected top-level item has one.
	 */
	private int handleOptionInput(int index, int[] items, boolean locked)
	{
		if (!locked)
		{
			if ((pressedKeys & 0x1) != 0)
			{
				index--;
				if (index < 0)
					index = items.length - 1;
				redrawPending = true;
			} else if ((pressedKeys & 0x4) != 0)
			{
				index++;
				if (index > items.length - 1)
					index = 0;
				redrawPending = true;
			} else if (((pressedKeys & 0x10) == 0) && ((pressedKeys & 0x200) == 0))
			{
				// Back is read only when neither select key is held.
				if ((pressedKeys & 0x100) != 0)
				{
					needsRedraw = true;
					// Any submenuKind other than 8 means a submenu is open, and back closes it by
					// rebuilding the option list.
					if (submenuKind != 8)
					{
						subMenuOpen = false;
						setMenu(optionItems, 41, subMenuOpen);
						subMenuItems = null;
						subMenuTextIds = null;
						subCursorIndex = 0;
						index = 0;
						scrollOffset = 0;
						submenuKind = 8;
					} else
					{
						// Settings are saved whenever the options screen is left with back.
						submenuKind = 0;
						saveGame();
						subMenuOpen = false;
						scrollOffset = 0;
						index = 0;
						subCursorIndex = 0;
						nextScreen = 5;
					}
				}
			} else
			{
				// The choice is applied according to which submenu is open.
				needsRedraw = true;
				switch (submenuKind)
				{
				case 10:
					midiPlayer.play(0, 13, 0);
					// Submenu row 0 means difficulty 1, so difficulty = index + 1.
					difficulty = (index + 1);
					subMenuOpen = false;
					submenuKind = 8;
					setMenu(optionItems, 41, subMenuOpen);
					subCursorIndex = 0;
					index = 0;
					break;
				case 11:
					// Row 0 turns music on and row 1 turns it off; the loop starts or stops at
					// once.
					Settings.musicOn = (index == 0);
					if (Settings.effectsOn)
						midiPlayer.play(0, 13, 0);
					if (Settings.musicOn)
						midiPlayer.play(1, 0, -1);
					else
						Settings.stopChannel(1);
					subMenuOpen = false;
					submenuKind = 8;
					setMenu(optionItems, 41, subMenuOpen);
					subCursorIndex = 0;
					index = 0;
					break;
				// Rows map to no sound, music only, and effects only; no row turns both on.
				case 12:
					switch (index)
					{
					case 0:
						Settings.musicOn = false;
						Settings.effectsOn = false;
						break;
					case 1:
						Settings.musicOn = true;
						Settings.effectsOn = false;
						break;
					case 2:
						Settings.musicOn = false;
						Settings.effectsOn = true;
						break;
					default:
						break;
					}
					if (Settings.musicOn)
						midiPlayer.play(1, 0, -1);
					else
						Settings.stopChannel(1);
					if (Settings.effectsOn)
						midiPlayer.play(0, 13, 0);
					subMenuOpen = false;
					submenuKind = 8;
					setMenu(optionItems, 41, subMenuOpen);
					subCursorIndex = 0;
					index = 0;
					break;
				case 13:
					midiPlayer.play(0, 13, 0);
					vibrationEnabled = (index == 0);
					if (vibrationEnabled)
						vibrate(350);
					subMenuOpen = false;
					submenuKind = 8;
					setMenu(optionItems, 41, subMenuOpen);
					subCursorIndex = 0;
					index = 0;
					break;
				case 14:
					midiPlayer.play(0, 13, 0);
					// The new language reloads all texts, so every later label uses it.
					languageIndex = index;
					texts = TextLoader.load(languageFiles[languageIndex], 0, 569);
					subMenuOpen = false;
					submenuKind = 8;
					setMenu(optionItems, 41, subMenuOpen);
					subCursorIndex = 0;
					index = 0;
					break;
				default:
					break;
				}

				// Opens the submenu for the selected option id 10 to 14, each with its own first
				// text id for setMenu.
				switch (items[index])
				{
				case 10:
					midiPlayer.play(0, 12, 0);
					subMenuOpen = true;
					setMenu(difficultyItems, 51, subMenuOpen);
					submenuKind = 10;
					break;
				case 11:
					if (Settings.effectsOn)
						midiPlayer.play(0, 12, 0);
					subMenuOpen = true;
					setMenu(musicItems, 1, subMenuOpen);
					submenuKind = 11;
					break;
				case 12:
					if (Settings.effectsOn)
						midiPlayer.play(0, 12, 0);
					subMenuOpen = true;
					setMenu(soundModeItems, 2, subMenuOpen);
					submenuKind = 12;
					break;
				case 13:
					midiPlayer.play(0, 12, 0);
					subMenuOpen = true;
					setMenu(vibrationItems, 1, subMenuOpen);
					submenuKind = 13;
					break;
				case 14:
					midiPlayer.play(0, 12, 0);
					subMenuOpen = true;
					setMenu(languageItems, 504, subMenuOpen);
					submenuKind = 14;
					break;
				default:
					break;
				}

			}

			// Keys are used once, as in handleMenuInput.
			clearKeys();
		}
		return index;
	}

	/**
	 * Passes subMenuOpen as the lock, so keys go to the open submenu only.
	 */
	private void updateOptionMenu()
	{
		cursorIndex = handleOptionInput(cursorIndex, menuItems, subMenuOpen);
		if (subMenuOpen)
			subCursorIndex = handleOptionInput(subCursorIndex, subMenuItems, false);
	}

	/**
	 * Loads the language screen images over one or more frames, then places the soft-key panels at
	 * y 300 and loads the first language's texts if none are loaded yet.
	 */
	private void enterLanguage()
	{
		// The first call only queues; later calls load a part each, so the bar shows once loadStep
		// has started.
		if (loadQueue == null)
			queueLoad(languageImages);
		else
			loadStep();
		// Reached on the first call when nothing is left to load.
		if (loadedCount >= loadTotal)
		{
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			// The soft-key labels here use the fixed per-language arrays, but other code needs
			// texts loaded.
			if (texts == null)
				texts = TextLoader.load(languageFiles[0], 0, 569);
			loadQueue = null;
		}
	}

	/**
	 * Moves languageIndex up and down with wrap-around; select loads that language's texts and
	 * goes to the sound screen, and key 0x100 asks to leave.
	 */
	private static void updateLanguage()
	{
		needsRedraw = true;
		if ((pressedKeys & 0x1) != 0)
		{
			languageIndex -= 1;
			if (languageIndex < 0)
				languageIndex = (languageCodes.length - 1);
			redrawPending = true;
		} else if ((pressedKeys & 0x4) != 0)
		{
			languageIndex += 1;
			if (languageIndex > languageCodes.length - 1)
				languageIndex = 0;
			redrawPending = true;
		} else if (((pressedKeys & 0x10) != 0) || ((pressedKeys & 0x200) != 0))
		{
			// The old texts are released before the new ones load.
			texts = null;

			texts = TextLoader.load(languageFiles[languageIndex], 0, 569);

			nextScreen = 2;
		} else if ((pressedKeys & 0x100) != 0)
			nextScreen = 17;
		clearKeys();
	}

	private void exitLanguage()
	{
		try
		{
			Painter.collectGarbage();
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void enterSound()
	{
		if (loadQueue == null)
			queueLoad(soundImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			loadQueue = null;

			// With a save, leftKeyHidden hides the back key, and updateSound refuses back.
			if (hasSaveRecord())
				leftKeyHidden = true;
			else
				leftKeyHidden = false;
		}
	}

	/**
	 * Moves optionIndex between 0 and 1 with wrap-around. Select sets music on for row 0, or all
	 * sound off for row 1, and goes to the splash, whose enter step saves the choice.
	 */
	private void updateSound()
	{
		needsRedraw = true;
		if ((pressedKeys & 0x1) != 0)
		{
			optionIndex -= 1;
			if (optionIndex < 0)
				optionIndex = 1;
			redrawPending = true;
		} else if ((pressedKeys & 0x4) != 0)
		{
			optionIndex += 1;
			if (optionIndex > 1)
				optionIndex = 0;
			redrawPending = true;
		} else if (((pressedKeys & 0x10) != 0) || ((pressedKeys & 0x200) != 0))
		{
			// Effects are off for both rows.
			if (optionIndex == 0)
			{
				Settings.effectsOn = false;
				Settings.musicOn = true;
			} else
			{
				Settings.effectsOn = false;
				Settings.musicOn = false;
			}
			nextScreen = 3;
		} else if (((pressedKeys & 0x100) != 0) && (!hasSaveRecord()))
		{
			// Back to the language screen is allowed only when no save exists.
			nextScreen = 1;
		}
		clearKeys();
	}

	private void exitSound()
	{
		try
		{
			Painter.collectGarbage();
			exitPending = false;
			leftKeyHidden = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Saves first, which writes the sound choice just made, then loads the splash images. The save
	 * runs on each call while images are still loading.
	 */
	private void enterSplash()
	{
		saveGame();
		if (loadQueue == null)
			queueLoad(splashImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			splashX = 0;
			splashY = 0;

			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * The splash timer starts on the first update, so loading time is not counted.
	 */
	private void updateSplash()
	{
		needsRedraw = true;
		if (splashStart == 0L)
			splashStart = System.currentTimeMillis();
		splashNow = System.currentTimeMillis();
		// After 4000 ms the title screen follows.
		if (splashNow - splashStart > 4000L)
			nextScreen = 4;
	}

	private void exitSplash()
	{
		try
		{
			splashStart = 0L;
			splashNow = 0L;
			releaseImages(splashImages);
			Painter.collectGarbage();
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Once the title images are loaded, sets the start of the title animation: the band above the
	 * screen at -62, the banner off the right edge, and the soft-key panels below the bottom at
	 * 320. Menu music starts here.
	 */
	private void enterTitle()
	{
		if (loadQueue == null)
			queueLoad(titleImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			splashStart = 0L;
			splashNow = 0L;
			useAltBanner = true;
			titleY = -62;
			scrollStep = 20;
			scrollAmount = 5;
			// The banner reaches its place in about three frames.
			scrollDelta = (imageWidths[98] / 3);
			scrollX = 240;
			scrollY = (320 - imageHeights[98]);
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 320;
			leftPanelX = 0;
			leftPanelY = 320;
			midiPlayer.play(1, 0, -1);
			enterPending = false;
			submenuKind = 0;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * The timer restarts from 0 because enterTitle cleared it; at 500 ms the alternate banner
	 * ends, and at 900 ms the main menu follows.
	 */
	private void updateTitle()
	{
		needsRedraw = true;
		if (splashStart == 0L)
			splashStart = System.currentTimeMillis();
		splashNow = System.currentTimeMillis();
		if (splashNow - splashStart > 500L)
			useAltBanner = false;
		if (splashNow - splashStart > 900L)
			nextScreen = 5;
	}

	private void exitTitle()
	{
		try
		{
			releaseImages(titleImages);
			Painter.collectGarbage();
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs no images of its own; it draws over the menu background images already loaded.
	 */
	private void enterUpSell()
	{
		rightPanelX = (168 - softkeyWidths[0]);
		rightPanelY = 300;
		leftPanelX = 0;
		leftPanelY = 300;
		enterPending = false;
		needsRedraw = true;
		loadQueue = null;
	}

	/**
	 * Only back (0x100) leaves, to the main menu.
	 */
	private static void updateUpSell()
	{
		needsRedraw = true;
		if ((pressedKeys & 0x100) != 0)
			nextScreen = 5;
	}

	private void exitUpSell()
	{
		try
		{
			Painter.collectGarbage();
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void enterDemoNotice()
	{
		rightPanelX = (168 - softkeyWidths[0]);
		rightPanelY = 300;
		leftPanelX = 0;
		leftPanelY = 300;
		enterPending = false;
		needsRedraw = true;
		loadQueue = null;
	}

	/**
	 * Back returns to the menu, and fire or key 0x200 starts the stage chosen before.
	 */
	private static void updateDemoNotice()
	{
		needsRedraw = true;
		if ((pressedKeys & 0x100) != 0)
			nextScreen = 5;
		else if (((pressedKeys & 0x200) != 0) || ((pressedKeys & 0x10) != 0))
			nextScreen = 18;
	}

	/**
	 * When a stage follows, menu music stops and the menu images and lists are freed to make room
	 * for the stage.
	 */
	private void exitDemoNotice()
	{
		try
		{
			if (nextScreen == 18)
			{
				Settings.stopChannel(1);
				releaseImages(menuImages);
				clearMenus();
				headerImage = 0;
				Painter.collectGarbage();
			}
			Painter.collectGarbage();
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void enterMainMenu()
	{
		// Menu images are reloaded only when coming from a screen outside this list, since those
		// screens keep them; coming back through the pause screen reloads them as well.
		if (((screen != 17) && (screen != 7) && (screen != 8) && (screen != 10) && (screen != 15) && (screen != 11) && (screen != 16) && (screen != 6) && (screen != 9) && (screen != 13) && (screen != 14) && (screen != 12)) || (previousScreen == 20))
		{
			if (loadQueue == null)
				queueLoad(menuImages);
			else
				loadStep();
		}
		// Reached at once when no load was queued, because loadTotal is left at 0 by the last
		// load.
		if (loadedCount >= loadTotal)
		{
			menuItems = null;
			menuTextIds = null;
			headerImage = 39;
			pageX = 0;
			pageY = 0;
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			this.listX = 24;
			this.listY = 80;
			this.showBorders = 1;
			// The top list depends on the build: the up-sell list from text 23, the demo list from
			// text 24, or the full menu from text 23.
			if (upSellType != 0)
			{
				menuItems = new int[upSellMenuItems.length];
				for (int i = 0; i < upSellMenuItems.length; i++)
					menuItems[i] = upSellMenuItems[i];
				menuTextIds = new int[upSellMenuItems.length];
				for (int i = 0; i < upSellMenuItems.length; i++)
					menuTextIds[i] = (23 + (menuItems[i] - menuItems[0]));
			} else if (demoMode != 0)
			{
				menuItems = new int[demoMenuItems.length];
				for (int i = 0; i < demoMenuItems.length; i++)
					menuItems[i] = demoMenuItems[i];
				menuTextIds = new int[demoMenuItems.length];
				for (int i = 0; i < demoMenuItems.length; i++)
					menuTextIds[i] = (24 + (menuItems[i] - menuItems[0]));
			} else
			{
				menuItems = new int[mainMenuItems.length];
				for (int i = 0; i < mainMenuItems.length; i++)
					menuItems[i] = mainMenuItems[i];
				menuTextIds = new int[mainMenuItems.length];
				for (int i = 0; i < mainMenuItems.length; i++)
					menuTextIds[i] = (23 + (menuItems[i] - menuItems[0]));
			}
			subMenuItems = null;
			subMenuTextIds = null;
			subMenuOpen = false;
			submenuKind = 0;
			subCursorIndex = 0;
			cursorIndex = 0;
			enterPending = false;
			needsRedraw = true;
			// Music starts on the loop channel, with -1 as on every other looping call.
			midiPlayer.play(1, 0, -1);
			loadQueue = null;
			navEnabled = true;
		}
	}

	private void updateMainMenu()
	{
		updateMenu();
	}

	/**
	 * Leaving for the stage frees the menu images, lists and music; leaving for any other screen
	 * keeps them.
	 */
	private void exitMainMenu()
	{
		try
		{
			if (nextScreen == 18)
			{
				Settings.stopChannel(1);
				releaseImages(menuImages);
				clearMenus();
				headerImage = 0;
				Painter.collectGarbage();
			}
			subCursorIndex = 0;
			cursorIndex = 0;
			scrollOffset = 0;
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the same menu as enterMainMenu, so the notice box can draw over it, then splits
	 * noticeText into pages of 2 lines, 220 px wide.
	 */
	private void enterNotice()
	{
		if (loadQueue == null)
			queueLoad(menuImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			menuItems = null;
			menuTextIds = null;
			headerImage = 39;
			pageX = 0;
			pageY = 0;
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			this.listX = 24;
			this.listY = 80;
			this.showBorders = 1;
			if (upSellType != 0)
			{
				menuItems = new int[upSellMenuItems.length];
				for (int i = 0; i < upSellMenuItems.length; i++)
					menuItems[i] = upSellMenuItems[i];
				menuTextIds = new int[upSellMenuItems.length];
				for (int i = 0; i < upSellMenuItems.length; i++)
					menuTextIds[i] = (23 + (menuItems[i] - menuItems[0]));
			} else if (demoMode != 0)
			{
				menuItems = new int[demoMenuItems.length];
				for (int i = 0; i < demoMenuItems.length; i++)
					menuItems[i] = demoMenuItems[i];
				menuTextIds = new int[demoMenuItems.length];
				for (int i = 0; i < demoMenuItems.length; i++)
					menuTextIds[i] = (24 + (menuItems[i] - menuItems[0]));
			} else
			{
				menuItems = new int[mainMenuItems.length];
				for (int i = 0; i < mainMenuItems.length; i++)
					menuItems[i] = mainMenuItems[i];
				menuTextIds = new int[mainMenuItems.length];
				for (int i = 0; i < mainMenuItems.length; i++)
					menuTextIds[i] = (23 + (menuItems[i] - menuItems[0]));
			}
			subMenuOpen = false;
			submenuKind = 0;
			cursorIndex = 0;
			scrollOffset = 0;
			listScroll = 0;
			// Pages are split with drawMode 1 set, the same mode the notice is drawn with.
			textRenderer.drawMode = 1;
			// noticeText is split into pages for the notice box. exitNotice clears it.
			this.noticePages = textRenderer.splitPages(5, noticeText.toUpperCase(), 220, 2);
			textRenderer.resetDrawMode();
			enterPending = false;
			leftKeyHidden = true;
			needsRedraw = true;
			midiPlayer.play(1, 0, -1);
			loadQueue = null;
		}
	}

	/**
	 * Up and down move between pages and stop at each end; key 0x200 closes the notice and returns
	 * to the main menu.
	 */
	private void updateNotice()
	{
		if ((pressedKeys & 0x1) != 0)
		{
			needsRedraw = true;
			if (noticePages.length > 1)
			{
				listScroll -= 1;
				if (listScroll < 0)
					listScroll = 0;
			}
			redrawPending = true;
		} else if ((pressedKeys & 0x4) != 0)
		{
			needsRedraw = true;
			if (noticePages.length > 1)
			{
				listScroll += 1;
				if (listScroll > noticePages.length - 1)
					listScroll = (noticePages.length - 1);
			}
			redrawPending = true;
		} else if ((pressedKeys & 0x200) != 0)
		{
			// Only key 0x200 closes the notice; fire and back do nothing here.
			nextScreen = 5;
		}
		clearKeys();
	}

	/**
	 * Clears the notice text and pages so the next notice starts fresh.
	 */
	private void exitNotice()
	{
		try
		{
			loadRequested = false;
			noticeText = "";
			listScroll = 0;
			this.noticePages = null;
			subCursorIndex = 0;
			cursorIndex = 0;
			scrollOffset = 0;
			leftKeyHidden = false;
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the level list for listMode without loading images, relying on the menu images loaded
	 * for the main menu.
	 */
	private void enterLevelSelect()
	{
		headerImage = 39;
		pageX = 0;
		pageY = 0;
		rightPanelX = (168 - softkeyWidths[0]);
		rightPanelY = 300;
		leftPanelX = 0;
		leftPanelY = 300;
		this.listX = 24;
		// 112 instead of 80 leaves room for the heading drawn at y 80.
		this.listY = 112;
		this.showBorders = 1;
		if (listMode == 3)
		{
			// The counts read from the save must not exceed the id tables: bonusLevelTextIdsB has 7
			// entries, bonusLevelTextIdsC 8, and mainLevelTextIds 18, which allows unlockedLevel up
			// to 17.
			menuItems = new int[rareCount];
			// Rare stages use the ids 0 to rareCount - 1 and the texts from 547 on.
			for (int i = 0; i < rareCount; i++)
				menuItems[i] = (0 + i);
			menuTextIds = new int[rareCount];
			for (int i = 0; i < rareCount; i++)
				menuTextIds[i] = (547 + i);
		} else if (listMode == 1)
		{
			menuItems = new int[bonusCountB];
			for (int i = 0; i < bonusCountB; i++)
				menuItems[i] = bonusLevelsB[i];
			menuTextIds = new int[bonusCountB];
			for (int i = 0; i < bonusCountB; i++)
				menuTextIds[i] = bonusLevelTextIdsB[i];
		} else if (listMode == 2)
		{
			menuItems = new int[bonusCountC];
			for (int i = 0; i < bonusCountC; i++)
				menuItems[i] = bonusLevelsC[i];
			menuTextIds = new int[bonusCountC];
			for (int i = 0; i < bonusCountC; i++)
				menuTextIds[i] = bonusLevelTextIdsC[i];
		} else
		{
			// The main list has unlockedLevel + 1 rows, with unlockedLevel as the last row.
			menuItems = new int[unlockedLevel + 1];
			for (int i = 0; i < unlockedLevel + 1; i++)
				menuItems[i] = mainLevels[i];
			menuTextIds = new int[unlockedLevel + 1];
			for (int i = 0; i < unlockedLevel + 1; i++)
				menuTextIds[i] = mainLevelTextIds[i];
		}
		subMenuItems = null;
		subMenuTextIds = null;
		subMenuOpen = false;
		submenuKind = -1;
		scrollOffset = 0;
		subCursorIndex = 0;
		cursorIndex = 0;
		enterPending = false;
		needsRedraw = true;

		// No load was queued here; this keeps the later load checks from seeing a stale queue.
		loadQueue = null;
	}

	private void updateLevelSelect()
	{
		updateMenu();
	}

	private void exitLevelSelect()
	{
		try
		{
			if (nextScreen == 18)
			{
				Settings.stopChannel(1);
				releaseImages(menuImages);
				clearMenus();
				headerImage = 0;
				Painter.collectGarbage();
			}
			scrollOffset = 0;
			subCursorIndex = 0;
			cursorIndex = 0;
			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The deck editor object is made only after its images are loaded, since it may read them when
	 * built.
	 */
	private void enterDeckEditor()
	{
		if (loadQueue == null)
			queueLoad(shopImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			// A new editor each time the screen is entered; exitDeckEditor drops it.
			deckEditor = new ShopScreen();

			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;

			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * The editor does its own input handling; this only keeps the left soft key in step with it.
	 */
	private void updateDeckEditor()
	{
		needsRedraw = true;
		deckEditor.handleInput();
		// The back key panel follows the editor's own flag.
		if (deckEditor.purchasePending)
			leftKeyHidden = true;
		else
			leftKeyHidden = false;
	}

	/**
	 * The deck is saved on every exit, then the editor and its images are released.
	 */
	private void exitDeckEditor()
	{
		try
		{
			// Saved before the editor is dropped, from the shared card data.
			saveGame();
			deckEditor = null;
			releaseImages(shopImages);
			Painter.collectGarbage();

			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The card shop and name entry load the same image set.
	 */
	private void enterCardShop()
	{
		if (loadQueue == null)
			queueLoad(extraScreenImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			// Made after loading, as with the deck editor.
			cardShop = new ShopScreen2();

			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;

			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	private void updateCardShop()
	{
		needsRedraw = true;
		cardShop.handleInput();
	}

	private void exitCardShop()
	{
		try
		{
			saveGame();
			cardShop = null;
			releaseImages(extraScreenImages);
			Painter.collectGarbage();

			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shares its image set with the card shop.
	 */
	private void enterNameEntry()
	{
		if (loadQueue == null)
			queueLoad(extraScreenImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			nameEntry = new NameEntryScreen();

			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			enterPending = false;
			loadingActive = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	private void updateNameEntry()
	{
		needsRedraw = true;
		nameEntry.handleInput();
	}

	private void exitNameEntry()
	{
		try
		{
			saveGame();
			nameEntry = null;
			releaseImages(extraScreenImages);
			Painter.collectGarbage();

			exitPending = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * From the pause menu the loaded stage simply resumes. Otherwise the stage's images and models
	 * are loaded over several frames, and a new GameState is built once all are in.
	 */
	private void enterStage()
	{
		// screen is still the pause screen here, since updateScreen changes it only after this
		// returns.
		if (screen == 20)
		{
			needsRedraw = true;
			// Music resumes only if the stage says so.
			if (stage.resumeMusic)
				midiPlayer.play(1, stageMusic[selectedIndex], -1);
			enterPending = false;
			finishLoading();
		} else
		{
			// The first call only builds and queues the list of ids.
			if (loadQueue == null)
			{
				// Rare stages share two asset sets: rare stage 0 to 3 uses set 10, later ones set
				// 17.
				int stageIndex = selectedIndex;
				// Rare stage 2, for example, loads set 10.
				if (listMode == 3)
					if (stageIndex < 4)
						stageIndex = 10;
					else
						stageIndex = 17;
				// Stage-specific ids first, then the ids shared by every stage.
				int[] imageIds = new int[stageCommonImages.length + stageImages[stageIndex].length];

				// Slot 6 of a rare stage gets its own model: rare 0 takes 110, 2 takes 111, 3
				// takes 112, and rare 1 keeps the set's own.
				for (int i = 0; i < stageImages[stageIndex].length; i++)
				{
					imageIds[i] = stageImages[stageIndex][i];
					// the rare stages swap in their own boss model
					if ((listMode == 3) && (i == 6))
						switch (selectedIndex)
						{
						case 0:
							imageIds[i] = 110;
							break;
						case 2:
							imageIds[i] = 111;
							break;
						case 3:
							imageIds[i] = 112;
							break;
						default:
							break;
						}
				}
				// The shared ids fill the rest of the array after the stage's ids.
				for (int i = stageImages[stageIndex].length; i < stageImages[stageIndex].length + stageCommonImages.length; i++)
					imageIds[i] = stageCommonImages[(i - stageImages[stageIndex].length)];
				queueLoad(imageIds);
			} else
			{
				// The off-screen buffer the stage draws into is made on the second call, before
				// any loading step, and kept across stages.
				if (GameState.bufferImage == null)
					GameState.bufferImage = Image.createImage(GameState.bufferWidth, GameState.bufferHeight);
				if (GameState.bufferPainter == null)
					GameState.bufferPainter = new Painter(GameState.bufferImage.getGraphics());
				loadStep();
			}
			// Only when all items are loaded is the stage built, with the index and list mode.
			if (loadedCount >= loadTotal)
			{
				// Built after every image and model is in place, so the stage can use them when it
				// starts.
				stage = new GameState(selectedIndex, listMode);
				enterPending = false;
				needsRedraw = true;
			}
		}
	}

	/**
	 * Pauses on key 0x200 in stage states 20 or 2. In normal play the keys and a tick go to the
	 * stage; if the stage has changed GameState.stageCode in list mode 0, the old stage's assets
	 * are swapped for the new one's first.
	 */
	private void updateStage()
	{
		// Pause is allowed only in these two stage states.
		if (((stage.state == 20) || (stage.state == 2)) && ((pressedKeys & 0x200) != 0))
		{
			nextScreen = 20;
		} else if ((GameState.stageCode == selectedIndex) || (listMode != 0))
			try
			{
				// The stage reads the held keys itself; they are not cleared here, so held keys
				// stay set until released.
				stage.handleKeys(pressedKeys);
				stage.update();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		else
		{
			// the stage asked for another stage: swap the loaded assets
			if (loadQueue == null)
			{
				// Ids inside the image table are nulled, and ids past it are released as models.
				for (int i = 0; i < stageImages[selectedIndex].length; i++)
					if (stageImages[selectedIndex][i] < images.length)
						images[stageImages[selectedIndex][i]] = null;
					else
						releaseModel(stageImages[selectedIndex][i]);
				Painter.collectGarbage();
				// The new stage's own assets are queued; the shared ones stay loaded.
				queueLoad(stageImages[GameState.stageCode]);
			} else
			{
				loadStep();
			}
			// Matching again ends the swap, and paintScreen and this method go back to normal
			// play.
			if (loadedCount >= loadTotal)
				selectedIndex = GameState.stageCode;
		}
	}

	/**
	 * The stage stays loaded when going to the pause menu; any other exit unloads it.
	 */
	private void exitStage()
	{
		Settings.stopChannel(1);
		// Only the pause menu keeps the stage; exit confirm later frees it if the player leaves
		// from there.
		if ((nextScreen != 20) && (nextScreen != 18))
			unloadStage();
		scrollOffset = 0;
		subCursorIndex = 0;
		cursorIndex = 0;
		exitPending = false;
	}

	/**
	 * Resets the stage's static state and disposes of it, then frees the shared and stage images,
	 * nulls and releases the model fields, and finally calls BinaryLoader.releaseAll.
	 */
	private void unloadStage()
	{
		// Reset comes before dispose, and both before stage is set to null.
		GameState.reset();
		stage.dispose();
		stage = null;

		// Only ids inside the image table are cleared here; models are released by name further
		// down.
		for (int i = 0; i < stageCommonImages.length; i++)
			if (stageCommonImages[i] < images.length)
			{
				images[stageCommonImages[i]] = null;
				Painter.collectGarbage();
			}
		Painter.collectGarbage();
		// Works out the same asset set enterStage loaded: rare stages map to sets 10 or 17.
		int stageIndex = selectedIndex;
		if (listMode == 3)
			if (stageIndex < 4)
				stageIndex = 10;
			else
				stageIndex = 17;
		for (int i = 0; i < stageImages[stageIndex].length; i++)
		{
			if (stageImages[stageIndex][i] < images.length)
				images[stageImages[stageIndex][i]] = null;
			Painter.collectGarbage();
		}
		Painter.collectGarbage();
		// Each model is released and its field nulled, so a later load makes a new one.
		if (BattleUnit.snakeAnim != null)
		{
			BattleUnit.snakeAnim.release();
			BattleUnit.snakeAnim = null;
		}
		if (UnitSnapshot.guardAnim != null)
		{
			UnitSnapshot.guardAnim.release();
			UnitSnapshot.guardAnim = null;
		}
		if (UnitSnapshot.flameGuardAnim != null)
		{
			UnitSnapshot.flameGuardAnim.release();
			UnitSnapshot.flameGuardAnim = null;
		}
		if (UnitSnapshot.rishikiAnim != null)
		{
			UnitSnapshot.rishikiAnim.release();
			UnitSnapshot.rishikiAnim = null;
		}
		if (UnitSnapshot.sukiyakiAnim != null)
		{
			UnitSnapshot.sukiyakiAnim.release();
			UnitSnapshot.sukiyakiAnim = null;
		}
		if (UnitSnapshot.metalGearAnim != null)
		{
			UnitSnapshot.metalGearAnim.release();
			UnitSnapshot.metalGearAnim = null;
		}
		if (UnitSnapshot.cameraAnim != null)
		{
			UnitSnapshot.cameraAnim.release();
			UnitSnapshot.cameraAnim = null;
		}
		if (UnitSnapshot.vinceAnim != null)
		{
			UnitSnapshot.vinceAnim.release();
			UnitSnapshot.vinceAnim = null;
		}
		if (UnitSnapshot.gunCypherAnim != null)
		{
			UnitSnapshot.gunCypherAnim.release();
			UnitSnapshot.gunCypherAnim = null;
		}
		if (UnitSnapshot.explosionAnim != null)
		{
			UnitSnapshot.explosionAnim.release();
			UnitSnapshot.explosionAnim = null;
		}
		// Drops whatever the loaders still hold once each model has been released.
		BinaryLoader.releaseAll();
		Painter.collectGarbage();
	}

	/**
	 * Needs no images; it only shows a text.
	 */
	private void enterWait()
	{
		enterPending = false;
		needsRedraw = true;
	}

	/**
	 * Key 0x200 returns to the stage.
	 */
	private static void updateWait()
	{
		if ((pressedKeys & 0x200) != 0)
			nextScreen = 18;
	}

	private void exitWait()
	{
		exitPending = false;
	}

	/**
	 * Stops the stage music and builds the pause list from text 47; submenuKind 24 marks its top
	 * level for back handling.
	 */
	private void enterPause()
	{
		Settings.stopChannel(1);
		this.listX = 24;
		this.listY = 80;
		this.showBorders = 1;
		// Built directly, as setMenu(pauseMenuItems, 47, false) would build it.
		menuItems = new int[pauseMenuItems.length];
		for (int i = 0; i < pauseMenuItems.length; i++)
			menuItems[i] = pauseMenuItems[i];
		menuTextIds = new int[pauseMenuItems.length];
		for (int i = 0; i < pauseMenuItems.length; i++)
			menuTextIds[i] = (47 + (menuItems[i] - menuItems[0]));
		subMenuItems = null;
		subMenuTextIds = null;
		subMenuOpen = false;
		// 24 is what handleMenuInput tests to tell the top level from an open submenu.
		submenuKind = 24;
		enterPending = false;
	}

	private void updatePause()
	{
		updateMenu();
	}

	/**
	 * When going back to the stage, its music restarts unless the stage is in one of the listed
	 * states; the pause lists are dropped either way.
	 */
	private void exitPause()
	{
		// Leaving for help keeps the lists, since help returns here.
		if (nextScreen == 18)
		{
			// Music restarts only when the stage is not in any of the listed states.
			if ((stage.state != 27) && (stage.state != 2) && (stage.state != 15) && (stage.state != 4) && (stage.state != 3) && (stage.state != 18) && (stage.state != 25) && (stage.state != 0) && (stage.state != 17) && (stage.state != 26) && (stage.state != 29) && (stage.state != 1))
				midiPlayer.play(1, stageMusic[selectedIndex], -1);
			clearMenus();
		}
		exitPending = false;
	}

	/**
	 * Reached from the stage, whose exit has freed the soft keys this screen draws.
	 */
	private void enterDemoEnd()
	{
		if (loadQueue == null)
			queueLoad(demoEndImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			enterPending = false;
			loadQueue = null;
		}
	}

	/**
	 * Back returns to the main menu. In demo mode 2, key 0x200 opens demoUrl and ends the MIDlet,
	 * even if the request fails.
	 */
	private static void updateDemoEnd()
	{
		if ((pressedKeys & 0x100) != 0)
			nextScreen = 5;
		else if (((pressedKeys & 0x200) != 0) && (demoMode == 2))
		{
			try
			{
				// Set before the request, as the other platform requests do.
				platformRequested = true;
				midlet.platformRequest(demoUrl);
			} catch (Exception e)
			{
			}
			// Ends the MIDlet whether the request succeeded or not.
			midlet.notifyDestroyed();
		}
		clearKeys();
	}

	/**
	 * Once the option images are loaded, builds the option list from text 41 with submenuKind 8,
	 * the value handleOptionInput treats as the top level.
	 */
	private void enterOptions()
	{
		if (loadQueue == null)
			queueLoad(optionImages);
		else
			loadStep();
		if (loadedCount >= loadTotal)
		{
			headerImage = 39;
			pageX = 0;
			pageY = 0;
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			// The option rows start at the left edge, since their value column needs the width.
			this.listX = 0;
			this.listY = 80;
			this.showBorders = 1;
			menuItems = new int[optionItems.length];
			for (int i = 0; i < optionItems.length; i++)
				menuItems[i] = optionItems[i];
			menuTextIds = new int[optionItems.length];
			for (int i = 0; i < optionItems.length; i++)
				menuTextIds[i] = (41 + (menuItems[i] - menuItems[0]));
			subMenuItems = null;
			subMenuTextIds = null;
			subMenuOpen = false;
			submenuKind = 8;
			cursorIndex = 0;

			enterPending = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * All option input goes through updateOptionMenu.
	 */
	private void updateOptions()
	{
		updateOptionMenu();
	}

	/**
	 * Images are released whatever the next screen is.
	 */
	private void exitOptions()
	{
		exitPending = false;
		releaseImages(optionImages);
		Painter.collectGarbage();
	}

	/**
	 * Opens on side 0, paged from texts[539]. From the pause menu no images are loaded, since
	 * paintHelp has a plain fill to use instead.
	 */
	private void enterHelp()
	{
		this.sideIndex = 0;
		// The pause screen keeps the stage loaded, so help does not add its images to memory then.
		if (screen != 20)
		{
			if (loadQueue == null)
				queueLoad(helpImages);
			else
				loadStep();
		}
		// From the pause menu the set-up runs on the first call.
		if ((loadedCount >= loadTotal) || (screen == 20))
		{
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;

			// Side 0 text is 539; updateHelp pages 539 + sideIndex.
			setHelpText(539);
			enterPending = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * Left and right switch between the two sides, with wrap-around, and reload their pages; up
	 * and down turn pages and stop at each end. Back returns to the pause menu if it came from
	 * there, otherwise to the main menu.
	 */
	private void updateHelp()
	{
		// Left from side 0 wraps to side 1.
		if ((pressedKeys & 0x2) != 0)
		{
			sideIndex -= 1;
			if (sideIndex < 0)
				sideIndex = 1;

			setHelpText(539 + sideIndex);
			needsRedraw = true;
		} else if ((pressedKeys & 0x8) != 0)
		{
			sideIndex += 1;
			if (sideIndex > 1)
				sideIndex = 0;
			setHelpText(539 + sideIndex);
			needsRedraw = true;
		} else if ((pressedKeys & 0x1) != 0)
		{
			// With one page, up and down do nothing and need no redraw.
			if (helpPages.length > 1)
			{
				pageIndex -= 1;
				if (pageIndex < 0)
					pageIndex = 0;
				needsRedraw = true;
			}
		} else if ((pressedKeys & 0x4) != 0)
		{
			if (helpPages.length > 1)
			{
				pageIndex += 1;
				if (pageIndex > helpPages.length - 1)
					pageIndex = (helpPages.length - 1);
				needsRedraw = true;
			}
		} else if ((pressedKeys & 0x100) != 0)
		{
			// Help can be reached from the pause menu or the main menu, and back returns to the
			// one it came from.
			if (previousScreen == 20)
				nextScreen = 20;
			else
				nextScreen = 5;
		}
		clearKeys();
	}

	/**
	 * Help images are kept when going back to the pause menu, since none were loaded on that path.
	 */
	private void exitHelp()
	{
		// Freed only when going to another screen than the pause menu.
		if (nextScreen != 20)
		{
			releaseImages(helpImages);
			Painter.collectGarbage();
		}
		exitPending = false;
	}

	/**
	 * Builds the about text from the MIDlet-Name and MIDlet-Version properties and texts[560],
	 * split into pages of 20 lines, 150 px wide.
	 */
	private void enterAbout()
	{
		if (screen != 20)
		{
			if (loadQueue == null)
				queueLoad(helpImages);
			else
				loadStep();
		}
		if ((loadedCount >= loadTotal) || (screen == 20))
		{
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;

			this.aboutIndex = 0;
			textRenderer.drawMode = 1;
			// getAppProperty returns null for a missing property, and toUpperCase on null throws,
			// so both properties must be in the descriptor.
			this.aboutLines = textRenderer.splitPages(7, midlet.getAppProperty("MIDlet-Name").toUpperCase() + "|V" + midlet.getAppProperty("MIDlet-Version").toUpperCase() + "|" + texts[560], 150, 20);
			textRenderer.resetDrawMode();
			enterPending = false;
			needsRedraw = true;
			loadQueue = null;
		}
	}

	/**
	 * Up and down turn pages within bounds; back returns to the main menu.
	 */
	private void updateAbout()
	{
		if ((pressedKeys & 0x1) != 0)
		{
			if (aboutLines.length > 1)
			{
				aboutIndex -= 1;
				if (aboutIndex < 0)
					aboutIndex = 0;
				needsRedraw = true;
			}
		} else if ((pressedKeys & 0x4) != 0)
		{
			if (aboutLines.length > 1)
			{
				aboutIndex += 1;
				if (aboutIndex > aboutLines.length - 1)
					aboutIndex = (aboutLines.length - 1);
				needsRedraw = true;
			}
		} else if ((pressedKeys & 0x100) != 0)
		{
			nextScreen = 5;
		}
		clearKeys();
	}

	/**
	 * Same rule as exitHelp: images stay when going to the pause menu.
	 */
	private void exitAbout()
	{
		if (nextScreen != 20)
		{
			releaseImages(helpImages);
			Painter.collectGarbage();
		}
		exitPending = false;
	}

	/**
	 * Coming from any screen other than the pause menu, the menu background is set up for
	 * paintExitConfirm. From the pause menu only a redraw is asked for.
	 */
	private void enterExitConfirm()
	{
		// From the pause menu, the dialog draws over the pause screen without a background.
		if (previousScreen != 20)
		{
			// From the language screen, texts are reloaded so the dialog shows in the highlighted
			// language.
			if ((texts == null) || (screen == 1))
				texts = TextLoader.load(languageFiles[languageIndex], 0, 569);

			headerImage = 39;
			pageX = 0;
			pageY = 0;
			rightPanelX = (168 - softkeyWidths[0]);
			rightPanelY = 300;
			leftPanelX = 0;
			leftPanelY = 300;
			enterPending = false;
			needsRedraw = true;
			loadQueue = null;
		} else
		{
			needsRedraw = true;
			loadQueue = null;
			enterPending = false;
		}
	}

	/**
	 * Confirming from the pause menu ends the stage and goes to the demo end in a demo build,
	 * otherwise to the main menu. Confirming anywhere else saves, except from the language screen,
	 * and ends the MIDlet. Back returns to the screen shown before.
	 */
	private void updateExitConfirm()
	{
		// Both select keys confirm.
		if (((pressedKeys & 0x10) != 0) || ((pressedKeys & 0x200) != 0))
		{
			// From the pause menu, the stage ends rather than the whole program.
			if (previousScreen == 20)
			{
				if (demoMode != 0)
					nextScreen = 22;
				else
					nextScreen = 5;
			} else
			{
				// From the language screen nothing has been chosen yet, so nothing is saved.
				if (previousScreen != 1)
					saveGame();

				// Ends the MIDlet at once; the frame loop is not stopped first.
				midlet.notifyDestroyed();
			}
		}
		else if ((pressedKeys & 0x100) != 0)
			nextScreen = previousScreen;
	}

	/**
	 * The stage is freed unless the dialog goes back to the pause menu.
	 */
	private void leaveExitConfirm()
	{
		// The stage is loaded only on the path from the pause screen; leaving for the menu or the
		// demo end frees it here.
		if ((stage != null) && (nextScreen != 20))
			unloadStage();
		exitPending = false;
	}

	/**
	 * Pages start at 0 on every change of side.
	 */
	private void setHelpText(int textId)
	{
		this.pageIndex = 0;
		textRenderer.drawMode = 1;
		// Pages are 16 lines of 150 px, split with drawMode 1 set.
		this.helpPages = textRenderer.splitPages(7, texts[textId], 150, 16);
		textRenderer.resetDrawMode();
	}

	/**
	 * Copies the ids and resets the counters so loadStep starts from the first one. A null list is
	 * ignored and leaves any queue as it was.
	 */
	private void queueLoad(int[] imageIds)
	{
		// A null list leaves the counters alone, so a later check sees the old totals.
		if (imageIds == null)
			return;
		// Any old queue is dropped before the new one starts.
		loadQueue = null;
		loadQueue = new int[imageIds.length];
		loadedCount = 0;
		loadTotal = loadQueue.length;
		for (int i = 0; i < loadQueue.length; i++)
			loadQueue[i] = imageIds[i];
	}

	/**
	 * Loads queued items one at a time for up to 100 ms, then returns so the frame loop can paint
	 * the progress bar. loadedCount rises only after an item loads, so an item that throws is
	 * tried again, and the queue does not pass it.
	 */
	private void loadStep()
	{
		// The time budget starts here, before the first item.
		long start = System.currentTimeMillis();
		// load queued resources for at most 100 ms per frame
		while ((loadedCount < loadTotal) && (System.currentTimeMillis() - start < 100L))
		{
			Painter.collectGarbage();
			try
			{
				// Model ids load a BinaryLoader into their own static field; ids 18 and 24 are
				// models here too, even though they are below 101.
				switch (loadQueue[loadedCount])
				{
				case 102:
					BattleUnit.snakeAnim = new BinaryLoader();
					BattleUnit.snakeAnim.load("/snake.bin");
					loadedCount++;
					break;
				case 103:
					UnitSnapshot.guardAnim = new BinaryLoader();
					UnitSnapshot.guardAnim.load("/guard.bin");
					loadedCount++;
					break;
				case 105:
					UnitSnapshot.rishikiAnim = new BinaryLoader();
					UnitSnapshot.rishikiAnim.load("/rishiki.bin");
					loadedCount++;
					break;

				case 104:
					UnitSnapshot.sukiyakiAnim = new BinaryLoader();
					UnitSnapshot.sukiyakiAnim.load("/sukiyaki.bin");
					loadedCount++;
					break;
				case 107:
					UnitSnapshot.flameGuardAnim = new BinaryLoader();
					UnitSnapshot.flameGuardAnim.load("/guardflamethrower.bin");
					loadedCount++;
					break;
				case 109:
					UnitSnapshot.metalGearAnim = new BinaryLoader();
					UnitSnapshot.metalGearAnim.load("/MetalGear.bin");
					loadedCount++;
					break;
				case 18:
					UnitSnapshot.cameraAnim = new BinaryLoader();
					UnitSnapshot.cameraAnim.load("/camera.bin");
					loadedCount++;
					break;
				case 108:
					UnitSnapshot.gunCypherAnim = new BinaryLoader();
					UnitSnapshot.gunCypherAnim.load("/guncypher.bin");
					loadedCount++;
					break;
				case 106:
					UnitSnapshot.vinceAnim = new BinaryLoader();
					UnitSnapshot.vinceAnim.load("/Vince.bin");
					loadedCount++;
					break;
				case 110:
					UnitSnapshot.ocelotAnim = new BinaryLoader();
					UnitSnapshot.ocelotAnim.load("/ocelot.bin");
					loadedCount++;
					break;
				case 111:
					UnitSnapshot.liquidAnim = new BinaryLoader();
					UnitSnapshot.liquidAnim.load("/snakeLiquid.bin");
					loadedCount++;

					break;
				case 112:
					UnitSnapshot.venusAnim = new BinaryLoader();
					UnitSnapshot.venusAnim.load("/venus.bin");
					loadedCount++;
					break;

				case 24:
					UnitSnapshot.explosionAnim = new BinaryLoader();
					UnitSnapshot.explosionAnim.load("/explosion.bin");
					loadedCount++;
					break;
				default:
					// An image already in its slot is kept and only its size is recorded, so
					// shared images are not read twice.
					if (images[loadQueue[loadedCount]] == null)
						images[loadQueue[loadedCount]] = Image.createImage("/" + imageNames[loadQueue[loadedCount]] + ".png");
					// createImage throws on failure, which the catch below reports; loadedCount
					// does not move until the image is in place.
					if (images[loadQueue[loadedCount]] != null)
					{
						imageWidths[loadQueue[loadedCount]] = images[loadQueue[loadedCount]].getWidth();
						imageHeights[loadQueue[loadedCount]] = images[loadQueue[loadedCount]].getHeight();
						loadedCount++;
					}
				}
			}

			catch (Exception e)
			{
				// The failed item stays next in line, and the loop tries it again while time
				// remains.
				System.out.println("Error step = " + loadedCount + " e = " + e);
			}
		}
		// Leaving loadingActive set makes paint draw the bar; when everything is loaded the queue
		// is dropped, and finishLoading clears the rest.
		if (loadedCount < loadTotal)
			loadingActive = true;
		else
			loadQueue = null;
	}

	/**
	 * Releases one model by id; the field keeps pointing to the released loader, unlike
	 * unloadStage, which also nulls it.
	 */
	private static void releaseModel(int modelId)
	{
		if (modelId == 102)
		{
			if (BattleUnit.snakeAnim != null)
				BattleUnit.snakeAnim.release();

		} else if (modelId == 103)
		{
			if (UnitSnapshot.guardAnim != null)
				UnitSnapshot.guardAnim.release();
		} else if (modelId == 105)
		{
			if (UnitSnapshot.rishikiAnim != null)
				UnitSnapshot.rishikiAnim.release();
		} else if (modelId == 104)
		{
			if (UnitSnapshot.sukiyakiAnim != null)
				UnitSnapshot.sukiyakiAnim.release();
		} else if (modelId == 107)
		{
			if (UnitSnapshot.flameGuardAnim != null)
				UnitSnapshot.flameGuardAnim.release();
		} else if (modelId == 109)
		{
			if (UnitSnapshot.metalGearAnim != null)
				UnitSnapshot.metalGearAnim.release();
		} else if (modelId == 18)
		{
			if (UnitSnapshot.cameraAnim != null)
				UnitSnapshot.cameraAnim.release();
		} else if (modelId == 108)
		{
			if (UnitSnapshot.gunCypherAnim != null)
				UnitSnapshot.gunCypherAnim.release();
		} else if (modelId == 106)
		{
			if (UnitSnapshot.vinceAnim != null)
				UnitSnapshot.vinceAnim.release();
		} else if (modelId == 110)
		{
			if (UnitSnapshot.ocelotAnim != null)
				UnitSnapshot.ocelotAnim.release();
		} else if (modelId == 111)
		{
			if (UnitSnapshot.liquidAnim != null)
				UnitSnapshot.liquidAnim.release();
		}
		else if (modelId == 112)
		{
			if (UnitSnapshot.venusAnim != null)
				UnitSnapshot.venusAnim.release();
		}
		
	}

	/**
	 * Adds the key's bit to pressedKeys, so several held keys show at once. Key code -10 is
	 * ignored.
	 */
	public final void keyPressed(int keyCode)
	{
		if (keyCode == -10)
			return;
		// Unmapped keys give 0 and change nothing.
		pressedKeys |= keyToMask(keyCode);
	}

	/**
	 * Clears only this key's bit.
	 */
	public final void keyReleased(int keyCode)
	{
		pressedKeys &= ~keyToMask(keyCode);
	}

	/**
	 * Called by handlers after they act, so one press acts once.
	 */
	public static void clearKeys()
	{
		pressedKeys = 0;
	}

	// maps a key code to its bit in pressedKeys
	private int keyToMask(int keyCode)
	{
		// The digit keys are matched before game actions: 2, 4, 6, 8 and 5 give the same bits as
		// up, left, right, down and fire, so either kind of key moves the cursor.
		switch (keyCode)
		{
		case -7:
			return 512;
		case -6:
			return 256;
		case KEY_POUND:
			return 64;
		case KEY_STAR:
			return 128;
		case KEY_NUM0:
			return 32;
		case KEY_NUM1:
			return 1024;
		case KEY_NUM2:
			return 1;
		case KEY_NUM3:
			return 2048;
		case KEY_NUM4:
			return 2;
		case KEY_NUM5:
			return 16;
		case KEY_NUM6:
			return 8;
		case KEY_NUM7:
			return 4096;
		case KEY_NUM8:
			return 4;
		case KEY_NUM9:
			return 8192;
		default:
			// Keys without a digit mapping fall back to the device's game action for the key; any
			// other key gives 0.
			switch (getGameAction(keyCode))
			{
			case UP:
				return 1;
			case LEFT:
				return 2;
			case RIGHT:
				return 8;
			case DOWN:
				return 4;
			case FIRE:
				return 16;
			default:
				return 0;
			}
		}

	}

	/**
	 * Tells whether the save store exists with at least one record; a missing store makes
	 * openRecordStore throw, which gives false.
	 */
	private static final boolean hasSaveRecord()
	{
		try
		{
			RecordStore store;
			boolean hasRecords;
			// Opened without create, so this check never makes an empty store.
			if ((store = RecordStore.openRecordStore("MGA2_DATA", false)).getNumRecords() != 0)
			{
				hasRecords = true;
			} else
			{
				hasRecords = false;
			}
			store.closeRecordStore();

			return hasRecords;
		} catch (RecordStoreException e)
		{
			// Any store error counts as no save.
			return false;
		}
	}

	/**
	 * Returns the first record, id 1, of the save store, or null when there is no store, no
	 * record, or an error.
	 */
	private static final byte[] readSaveRecord()
	{
		byte[] data = null;
		try
		{
			RecordStore store;
			if ((store = RecordStore.openRecordStore("MGA2_DATA", false)).getNumRecords() != 0)
			{
				// saveGame keeps its single record at id 1.
				data = store.getRecord(1);
			} else
			{
				data = null;
			}
			store.closeRecordStore();
		} catch (RecordStoreException e)
		{
		}

		return data;
	}

	/**
	 * Writes the save as the store's only record: the first save adds it, and later saves
	 * overwrite record 1. Store errors are ignored, so a failed save leaves the old record as it
	 * was.
	 */
	private static final void writeSaveRecord(byte[] data)
	{
		try
		{
			RecordStore store;
			// Opened with create, so the first save makes the store.
			if ((store = RecordStore.openRecordStore("MGA2_DATA", true)).getNumRecords() != 0)
			{
				store.setRecord(1, data, 0, data.length);
			} else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e)
		{
		}
	}

	// sections: 1 settings, 2 progress, 4 unlock lists, 8 cards
	public static final void loadGame(int sections)
	{
		try
		{
			// The stream is read in the order saveGame writes it, and a section not asked for is
			// still read so that the later sections start at the right byte.
			ByteArrayInputStream byteStream = new ByteArrayInputStream(readSaveRecord());
			DataInputStream dataStream = new DataInputStream(byteStream);
			// Bit 1: language, difficulty and the three flags.
			if ((sections & 0x1) != 0)
			{
				languageIndex = dataStream.readInt();
				difficulty = dataStream.readInt();
				Settings.effectsOn = dataStream.readBoolean();
				Settings.musicOn = dataStream.readBoolean();
				hintEnabled = dataStream.readBoolean();
			} else
			{
				// Skipped values are read and thrown away: two ints and three booleans, 11 bytes.
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readBoolean();
				dataStream.readBoolean();
				dataStream.readBoolean();
			}
			if ((sections & 0x2) != 0)
			{
				hardMode = dataStream.readBoolean();
				rareCount = dataStream.readInt();
				bonusCountB = dataStream.readInt();
				bonusCountC = dataStream.readInt();
				savedRank = dataStream.readInt();
				unlockedLevel = dataStream.readInt();
				stageCode = dataStream.readInt();
				money = dataStream.readInt();
			} else
			{
				dataStream.readBoolean();
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readInt();
				dataStream.readInt();
			}
			if ((sections & 0x4) != 0)
			{
				// Each list's count goes into element 0, and its entries are appended after
				// whatever the list already holds.
				for (int i = 0; i < unlockLists.length; i++)
				{
					int count = dataStream.readInt();
					// Overwrites the count in element 0, the slot saveGame reads.
					unlockLists[i].setElementAt(new Integer(count), 0);
					if (count > 0)
						for (int entry = 0; entry < count; entry++)
							unlockLists[i].addElement(new Integer(dataStream.readInt()));
				}

			}
			if ((sections & 0x8) != 0)
			{
				// The deck is rebuilt with the saved capacity. Each card entry is read as
				// index, deckCount, ownedCount, and its deckCount copies are appended.
				deck = new SpawnQueue(dataStream.readInt(), false);
				deck.clear();
				// The count of saved card entries, one triple each.
				int cardCount = dataStream.readInt();
				for (int card = 0; card < cardCount; card++)
				{
					int cardIndex = dataStream.readInt();
					// A saved card is unlocked again before its counts are set.
					CardDatabase.cards[cardIndex].unlock();
					int deckCount = dataStream.readInt();
					for (int copy = 0; copy < deckCount; copy++)
						deck.append(cardIndex);
					// deckCount is set after its copies are queued, so deck and card data agree.
					CardDatabase.cards[cardIndex].deckCount = deckCount;
					CardDatabase.cards[cardIndex].ownedCount = dataStream.readInt();
				}
			}
			// Closing byte-array streams frees nothing outside the process; an IOException leaves
			// the fields read so far in place.
			dataStream.close();
			byteStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Layout: int languageIndex, int difficulty, three booleans, boolean hardMode, seven ints (the
	 * last is money), then 12 lists each written as a count plus entries, then the queue capacity,
	 * the unlocked-card count, and one (index, deckCount, ownedCount) triple per unlocked card. For
	 * example, with all list counts 0 and 3 unlocked cards: 11 + 29 + 48 + 8 + 36 = 132 bytes.
	 */
	public static final void saveGame()
	{
		try
		{
			// Counted before writing, since the count goes ahead of the card triples.
			int unlockedCards = 0;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream;
			(dataStream = new DataOutputStream(byteStream)).writeInt(languageIndex);
			dataStream.writeInt(difficulty);
			dataStream.writeBoolean(Settings.effectsOn);
			dataStream.writeBoolean(Settings.musicOn);
			dataStream.writeBoolean(hintEnabled);
			dataStream.writeBoolean(hardMode);
			dataStream.writeInt(rareCount);
			dataStream.writeInt(bonusCountB);
			dataStream.writeInt(bonusCountC);
			dataStream.writeInt(savedRank);
			dataStream.writeInt(unlockedLevel);
			dataStream.writeInt(stageCode);
			dataStream.writeInt(money);
			// Each list is written as its count from element 0, then that many entries from
			// element 1 on.
			for (int i = 0; i < unlockLists.length; i++)
				if (unlockLists[i] != null)
				{
					// The count in element 0, not the Vector's size, decides how many entries are
					// written.
					dataStream.writeInt(((Integer) unlockLists[i].firstElement()).intValue());
					if (((Integer) unlockLists[i].firstElement()).intValue() > 0)
						for (int entry = 1; entry <= ((Integer) unlockLists[i].firstElement()).intValue(); entry++)
							dataStream.writeInt(((Integer) unlockLists[i].elementAt(entry)).intValue());
				} else
				{
					// A null list is written as count 0, which loadGame reads back as an empty
					// list.
					dataStream.writeInt(0);
				}
			// Counts unlocked cards, the number of triples loadGame will read.
			for (int i = 0; i < CardDatabase.cards.length; i++)
				if (CardDatabase.cards[i].unlocked)
					unlockedCards++;
			// Capacity first, since loadGame builds the queue with it before reading cards.
			dataStream.writeInt(deck.capacity);
			dataStream.writeInt(unlockedCards);
			for (int i = 0; i < CardDatabase.cards.length; i++)
				if (CardDatabase.cards[i].unlocked)
				{
					dataStream.writeInt(i);
					dataStream.writeInt(CardDatabase.cards[i].deckCount);
					dataStream.writeInt(CardDatabase.cards[i].ownedCount);
				}
			// Taken before the streams close, while the buffer holds every byte.
			byte[] data = byteStream.toByteArray();
			dataStream.close();
			byteStream.close();
			// The whole save is one record, replaced on each save.
			writeSaveRecord(data);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
