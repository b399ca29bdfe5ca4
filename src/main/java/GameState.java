import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The stage: one battle on a level's map. The map is drawn into the off-screen buffer and BattleHud
 * draws the whole HUD over it. state is the BattleHud screen shown:
 * 0 loading the level, 27 the briefing, 2 the view runs from the goal to the player, 13 whose turn
 * it is, 7 the player's hand, 22 moving, 8 choosing a target to attack, 10 choosing one to freeze,
 * 9 choosing an equipment slot, 24 an alert, 20 the enemies act, 15 the battle menu, 17 help,
 * 18 status, 25 leave the mission?, 4 mission complete, 1 the debriefing, 14 game over, 29 the demo
 * end, 26 left for the canvas to close.
 *
 * Turns: every unit has a time counter (its timeCounter field). The unit with the lowest counter acts
 * next, the player first on a tie; a card adds its cost to the player's counter and an enemy's
 * action adds the cost of its kind.
 */
public final class GameState implements Layout
{
	public static int stageCode;
	public static Image bufferImage;
	public static Painter bufferPainter;
	public static int bufferWidth = 240;
	public static int bufferHeight = 240;
	public static int viewX;
	public static int viewY;
	/**
	 * The cards still to be drawn, copied from the saved deck.
	 */
	public static SpawnQueue deck;
	public int state;
	public boolean resumeMusic;

	/**
	 * Map squares are 24 pixels, so the 240 pixel view shows ten squares a side.
	 */
	private static final int CELL = 24;
	private static final int PLAYER_LIFE = 200;
	private static final int PLAYER_DEFENSE = 5;
	private static final int HAND_START = 5;
	private static final int ATTACK_RANGE = 4;
	private static final int WAIT_COST = 2;
	private static final int DISCARD_COST = 1;
	/**
	 * The fewest cards the deck editor leaves in a deck: a shorter one is not dealt.
	 */
	private static final int MIN_DECK = 10;
	// Card action values (see Layout's CARD_ACTIONS): this one discards, the others play the card.
	private static final int DISCARD = 9;
	// Texts: prompts and alerts.
	private static final int TEXT_TARGET = 300, TEXT_NO_TARGET = 301, TEXT_SLOT = 302, TEXT_LEAVE = 303, TEXT_ALARM = 304,
			TEXT_MISS = 305, TEXT_FROZEN = 306;
	// Texts: the gains a clear adds to the notice, and a deck too short to deal.
	private static final int TEXT_GOLD = 380, TEXT_CARD = 381, TEXT_SHORT_DECK = 382;
	/**
	 * The story level whose clear opens each rare battle: the rare battles play with the models of
	 * level 10 (the first four) and level 17 (GameState2.enterStage).
	 */
	private static final int[] RARE_LEVELS = { 10, 10, 10, 10, 17 };

	private int level;
	private int listMode;
	private BattleHud hud;
	private String[] rows;
	private int mapWidth;
	private int mapHeight;
	private int goalX = -1;
	private int goalY = -1;
	private int[] briefing;
	private int[] debriefing;
	private int bossModel;
	/**
	 * The story goes straight on from this level to the next.
	 */
	private boolean goesOn;
	private BattleUnit player;
	private UnitSnapshot[] units;
	private UnitSnapshot explosion;
	private Vector pile = new Vector();
	private Vector discards = new Vector();
	private int timer;
	private int frame;
	private int focusX;
	private int focusY;
	private int alertReturn;
	// The move being made: squares left, whether a step was taken, whether it goes unseen.
	private int steps;
	private boolean moved;
	private boolean unseen;
	// The enemy chosen as the target.
	private int target;
	// What the played effects left: boosts by percent for a number of the player's turns.
	private int attackTurns;
	private int attackPercent;
	private int defenseTurns;
	private int defensePercent;
	private int evadePercent;
	private int hiddenTurns;
	private String popText;
	private int popX;
	private int popY;
	private int popTime;
	private int turns;
	private int cardsPlayed;
	private int damageDealt;
	private int defeated;

	public GameState(int level, int listMode)
	{
		this.level = level;
		this.listMode = listMode;
		stageCode = level;
		// The notice tells the gains of the levels this stage plays.
		GameState2.noticeText = "";
		hud = new BattleHud();
		newPlayer();
		setState(0);
	}

	/**
	 * Clears what the stage keeps in statics. The deck is dropped, not cleared, since clearing a
	 * SpawnQueue zeroes the saved deck's counts.
	 */
	public static void reset()
	{
		viewX = 0;
		viewY = 0;
		deck = null;
		BattleUnit.turnState = 0;
	}

	public final void dispose()
	{
		Settings.stopChannel(1);
		hud.closeMenu();
		pile.removeAllElements();
		discards.removeAllElements();
		units = null;
		rows = null;
	}

	private void setState(int newState)
	{
		state = newState;
		// Each state times itself from 0: the view holds 20 frames on the goal, and the enemies
		// act every 15th frame.
		timer = 0;
		hud.setScreen(newState, 0);
		// Music goes on after a pause only in the states GameState2.exitPause allows.
		resumeMusic = newState == 20 || newState == 13 || newState == 7 || newState == 22 || newState == 8 || newState == 9
				|| newState == 10 || newState == 24 || newState == 14;
	}

	public final void update()
	{
		frame++;
		if (popTime > 0)
			popTime--;
		// Units exist only once loading is done, so nothing below may run while the state is 0.
		if (state == 0)
		{
			loadLevel();
			return;
		}
		player.sprite.tick();
		for (int i = 0; i < units.length; i++)
			units[i].sprite.tick();
		// The explosion steps one frame every third update and stops at frame 3 while its time
		// runs out.
		if (explosion.sprite.time > 0 && frame % 3 == 0 && explosion.sprite.id < 3)
			explosion.sprite.id++;
		timer++;
		switch (state)
		{
		case 2:
			// Hold on the goal, then run to the player.
			if (timer == 20)
				focusOn(player.posX, player.posY);
			// The battle starts once the view is within 2 pixels of the player on both axes.
			if (timer > 20 && Math.abs(viewX - targetView(focusX, mapWidth)) < 2 && Math.abs(viewY - targetView(focusY, mapHeight)) < 2)
				startBattle();
			break;
		case 13:
			// The enemies' turn begins after 15 frames, or sooner by a key.
			if (BattleUnit.turnState == 2 && timer > 15)
				setState(20);
			break;
		case 20:
			if (timer % 15 == 0)
				enemyStep();
			break;
		default:
			break;
		}
		scrollView();
	}

	/**
	 * Builds the stage over four frames while BattleHud shows the loading bar.
	 */
	private void loadLevel()
	{
		// One step per frame; drawLoadingBar gets timer * 25, so the bar reads 25 to 100.
		timer++;
		if (timer == 1)
			readLevel();
		else if (timer == 2)
			placeUnits();
		else if (timer == 3)
			copyDeck();
		else if (timer == 4)
		{
			hud.allocateItemData(units.length);
			// A map without a goal opens on the boss, or on the player when there is none.
			focusOn(goalX >= 0 ? goalX * CELL + CELL / 2 : bossX(), goalX >= 0 ? goalY * CELL + CELL / 2 : bossY());
			// Set outright so the first frames do not scroll in from the map's corner.
			viewX = targetView(focusX, mapWidth);
			viewY = targetView(focusY, mapHeight);
			// Only listMode 0 shows a briefing; with none the view run starts at once.
			if (listMode == 0 && briefing != null)
			{
				hud.setEntries(briefing);
				setState(27);
			} else
				setState(2);
		}
	}

	private void readLevel()
	{
		// Sections of listMode 3 are keyed "r" plus the level number; any other mode uses the bare
		// number.
		String key = (listMode == 3 ? "r" : "") + level;
		Vector mapRows = new Vector();
		boolean found = false;
		String text = TextLoader.read("/levels.txt");
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			// A "=key" line opens a section; the first one after the matching section ends the
			// read.
			if (line.startsWith("="))
			{
				if (found)
					break;
				found = line.substring(1).equals(key);
			} else if (found && line.length() > 0)
			{
				if (line.startsWith("brief "))
					briefing = numbers(line.substring(6));
				else if (line.startsWith("debrief "))
					debriefing = numbers(line.substring(8));
				else if (line.startsWith("boss "))
					bossModel = Integer.parseInt(line.substring(5).trim());
				else if (line.equals("next"))
					goesOn = true;
				else
					mapRows.addElement(line);
			}
		}
		// Rows may differ in length: mapWidth is the longest, and wall treats squares past a row's
		// end as walls.
		rows = new String[mapRows.size()];
		mapRows.copyInto(rows);
		mapHeight = rows.length;
		for (int i = 0; i < rows.length; i++)
			mapWidth = Math.max(mapWidth, rows[i].length());
	}

	private static int[] numbers(String line)
	{
		Vector found = new Vector();
		int start = 0;
		// The added space ends the last number; runs of spaces give empty pieces that are skipped.
		line = line.trim() + " ";
		while (start < line.length())
		{
			int end = line.indexOf(' ', start);
			if (end > start)
				found.addElement(Integer.valueOf(line.substring(start, end)));
			start = end + 1;
		}
		int[] values = new int[found.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Integer) found.elementAt(i)).intValue();
		return values;
	}

	/**
	 * Map letters: # wall, . floor, S the player, E the goal, g guard, f flamethrower guard,
	 * c camera, d gun drone, b the level's boss. The last snapshot is the explosion.
	 */
	private void placeUnits()
	{
		Vector found = new Vector();
		for (int y = 0; y < mapHeight; y++)
			for (int x = 0; x < rows[y].length(); x++)
			{
				char c = rows[y].charAt(x);
				if (c == 'S')
				{
					player.cellX = x;
					player.cellY = y;
				} else if (c == 'E')
				{
					goalX = x;
					goalY = y;
				} else if ("gfcdb".indexOf(c) >= 0)
				{
					UnitSnapshot unit = new UnitSnapshot();
					// The letter's place in "gfcdb" becomes the kind, so the order must match
					// model and the UnitSnapshot kinds.
					unit.kind = "gfcdb".indexOf(c);
					// The model is chosen from the plain boss kind, before the swap to BIG_BOSS
					// below.
					unit.metrics = model(unit.kind);
					if (unit.kind == UnitSnapshot.BOSS && bossModel == 109)
						unit.kind = UnitSnapshot.BIG_BOSS;
					int[] stats = UnitSnapshot.KINDS[unit.kind];
					// Scaled by difficulty 1 to 3 as 75, 100 or 125 percent: a life of 80 becomes
					// 60, 80 or 100.
					unit.maxLife = stats[UnitSnapshot.LIFE] * (50 + 25 * GameState2.difficulty) / 100;
					unit.gauge = unit.maxLife;
					unit.defense = stats[UnitSnapshot.DEFENSE];
					// Enemies start at half their cost while the player starts at 0, so the player
					// acts first.
					unit.timeCounter = stats[UnitSnapshot.COST] / 2;
					unit.facing = 2;
					unit.cellX = x;
					unit.cellY = y;
					place(unit);
					found.addElement(unit);
				}
			}
		// The explosion is the last entry of units; alive excludes it, so no turn, target or block
		// falls on it.
		explosion = new UnitSnapshot();
		explosion.kind = UnitSnapshot.EXPLOSION;
		explosion.metrics = UnitSnapshot.explosionAnim;
		found.addElement(explosion);
		units = new UnitSnapshot[found.size()];
		found.copyInto(units);
		placePlayer();
		updatePlayer();
	}

	/**
	 * Until the level is placed the HUD shows an empty unit with no rows for others.
	 */
	private void newPlayer()
	{
		player = new BattleUnit();
		// The player's model is a static that BattleHud reads too, so it is set before any
		// painting.
		BattleUnit.metrics = BattleUnit.snakeAnim;
		BattleUnit.turnState = 0;
		player.maxLife = PLAYER_LIFE;
		player.gauge = PLAYER_LIFE;
		player.facing = 8;
		// Zero rows until placeUnits knows how many units the level has.
		hud.allocateItemData(0);
	}

	private BinaryLoader model(int kind)
	{
		switch (kind)
		{
		case UnitSnapshot.GUARD:
			return UnitSnapshot.guardAnim;
		case UnitSnapshot.FLAMER:
			return UnitSnapshot.flameGuardAnim;
		case UnitSnapshot.CAMERA:
			return UnitSnapshot.cameraAnim;
		case UnitSnapshot.DRONE:
			return UnitSnapshot.gunCypherAnim;
		default:
			switch (bossModel)
			{
			case 104:
				return UnitSnapshot.sukiyakiAnim;
			case 105:
				return UnitSnapshot.rishikiAnim;
			case 106:
				return UnitSnapshot.vinceAnim;
			case 109:
				return UnitSnapshot.metalGearAnim;
			case 110:
				return UnitSnapshot.ocelotAnim;
			case 111:
				return UnitSnapshot.liquidAnim;
			default:
				return UnitSnapshot.venusAnim;
			}
		}
	}

	/**
	 * Copies the saved deck into the stage's deck and deals the first hand. Appending copies that
	 * the saved counts already hold leaves them as they are; taking one out lowers its count, so
	 * each draw gives it back. A deck too short to deal sends the player back by the notice, and
	 * each of the three card screens says so once.
	 */
	private void copyDeck()
	{
		// 30 is the capacity used when no deck has been saved.
		deck = new SpawnQueue(GameState2.deck == null ? 30 : GameState2.deck.capacity, false);
		for (int i = 0; i < CardDatabase.cards.length; i++)
			for (int copy = 0; copy < CardDatabase.cards[i].deckCount; copy++)
			{
				// The pile holds one row index per copy, and the stage's deck mirrors it.
				pile.addElement(new Integer(i));
				deck.append(i);
			}
		if (pile.size() < MIN_DECK)
		{
			// All three card screens carry the notice, each showing it once.
			GameState2.deckNoticePending = GameState2.shopNoticePending = GameState2.nameNoticePending = true;
			GameState2.noticeText = GameState2.texts[TEXT_SHORT_DECK];
			// toMenus leaves state 0, so the fourth loading step never runs and no hand is dealt.
			toMenus();
			return;
		}
		for (int i = 0; i < HAND_START; i++)
			draw();
	}

	private void draw()
	{
		// Only an empty pile takes the discards back; they return in their order and the draw is
		// random.
		if (pile.isEmpty())
		{
			// The discards are shuffled back in.
			for (int i = 0; i < discards.size(); i++)
			{
				pile.addElement(discards.elementAt(i));
				deck.append(((Integer) discards.elementAt(i)).intValue());
			}
			discards.removeAllElements();
		}
		// A full hand draws nothing, and the card stays in the pile.
		if (pile.isEmpty() || player.hand.itemCount() == Hand.SIZE)
			return;
		int index = GameState2.randomRange(0, pile.size() - 1);
		int card = ((Integer) pile.elementAt(index)).intValue();
		pile.removeElementAt(index);
		deck.remove(card);
		// deck.remove lowered the saved count; this gives it back, so the saved deck keeps its
		// size.
		CardDatabase.cards[card].deckCount++;
		player.hand.add(card);
	}

	private void place(UnitSnapshot unit)
	{
		unit.posX = unit.cellX * CELL + CELL / 2;
		unit.posY = unit.cellY * CELL + CELL / 2;
	}

	private void placePlayer()
	{
		player.posX = player.cellX * CELL + CELL / 2;
		player.posY = player.cellY * CELL + CELL / 2;
	}

	/**
	 * The header shows life as curValue / maxValue, and defense takes in the equipment and its
	 * boost.
	 */
	private void updatePlayer()
	{
		player.curValue = player.gauge;
		player.maxValue = player.maxLife;
		int defense = PLAYER_DEFENSE + equipped(1);
		// Example: 5 + 12 of equipment = 17; a 30% boost adds 17 * 30 / 100 = 5, giving 22.
		if (defenseTurns > 0)
			defense += defense * defensePercent / 100;
		player.defense = defense;
		player.isHidden = hiddenTurns > 0;
		player.isPassive = BattleUnit.turnState != 3;
	}

	/**
	 * The power of the equipment of one variant (0 attack, 1 defense) in the two slots.
	 */
	private int equipped(int variant)
	{
		int sum = 0;
		for (int i = 0; i < 2; i++)
			if (player.ownerSlots[i] != -1 && CardDatabase.cards[player.ownerSlots[i]].variant == variant)
				sum += CardDatabase.cards[player.ownerSlots[i]].power;
		return sum;
	}

	private int bossX()
	{
		for (int i = 0; i < units.length; i++)
			if (isBoss(units[i]))
				return units[i].posX;
		return player.posX;
	}

	private int bossY()
	{
		for (int i = 0; i < units.length; i++)
			if (isBoss(units[i]))
				return units[i].posY;
		return player.posY;
	}

	private static boolean isBoss(UnitSnapshot unit)
	{
		return unit.kind == UnitSnapshot.BOSS || unit.kind == UnitSnapshot.BIG_BOSS;
	}

	private static boolean alive(UnitSnapshot unit)
	{
		return unit.kind != UnitSnapshot.EXPLOSION && unit.gauge > 0;
	}

	private void startBattle()
	{
		GameState2.midiPlayer.play(1, stageMusic[level], -1);
		focusOn(player.posX, player.posY);
		// The hand counts as out of sight until the player's turn slides it in.
		hud.loadUnitData(player);
		hud.showHand();
		nextTurn();
	}

	/**
	 * Brings the lowest counter down to 0 and gives the turn to the unit that holds it.
	 */
	private void nextTurn()
	{
		// Example: player 3, a guard at 2 and a drone at 5 become 1, 0 and 3, and the guard acts.
		normalise();
		if (nextEnemy() == -1)
			startPlayerTurn();
		else
		{
			BattleUnit.turnState = 2;
			updatePlayer();
			setState(13);
		}
	}

	private void normalise()
	{
		// Dead units keep their counters; only the living take part in the turn order.
		int lowest = player.timeCounter;
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]) && units[i].timeCounter < lowest)
				lowest = units[i].timeCounter;
		player.timeCounter -= lowest;
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]))
				units[i].timeCounter -= lowest;
	}

	/**
	 * The enemy that acts before the player, or -1 when the player's counter is the lowest.
	 */
	private int nextEnemy()
	{
		int next = -1;
		int lowest = player.timeCounter;
		// The strict < hands ties to the player, and among enemies to the first one in units.
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]) && units[i].timeCounter < lowest)
			{
				lowest = units[i].timeCounter;
				next = i;
			}
		return next;
	}

	private void startPlayerTurn()
	{
		turns++;
		BattleUnit.turnState = 3;
		// Boosts count down at the start of each player turn. The attack boost is set to stack +
		// 1, so stack 2 boosts the next two turns' attacks. The defense boost is set to stack and
		// covers the enemy actions before that many player turns begin.
		if (attackTurns > 0)
			attackTurns--;
		if (defenseTurns > 0)
			defenseTurns--;
		if (hiddenTurns > 0)
			hiddenTurns--;
		// An evade move lasts only until the player's next turn.
		evadePercent = 0;
		normalise();
		// One card is drawn each turn.
		draw();
		updatePlayer();
		focusOn(player.posX, player.posY);
		hud.disableHint();
		setState(13);
	}

	private void showHand()
	{
		updatePlayer();
		hud.loadUnitData(player);
		hud.showHand();
		hud.enableHint();
		focusCard();
		setState(7);
	}

	private void focusCard()
	{
		if (player.hand.currentId() == -1)
		{
			hud.closeMenu();
			hud.hideScoreDelta();
			return;
		}
		hud.openCardMenu(player.hand.currentId());
		hud.showScoreDelta(CardDatabase.cards[player.hand.currentId()].cost);
	}

	private void leaveHand(int newState)
	{
		hud.hideHand();
		setState(newState);
	}

	public final void handleKeys(int keys)
	{
		if (keys == 0 || state == 0)
			return;
		// Key bits: 1 up, 2 left, 4 down, 8 right, 0x10 fire, 0x100 the left soft key, 0x200 the
		// right soft key.
		boolean fire = (keys & 0x10) != 0;
		boolean left = (keys & 0x100) != 0;
		boolean right = (keys & 0x200) != 0;
		switch (state)
		{
		case 27:
		case 1:
			if (fire || right)
				hud.nextEntry();
			else if (left)
				hud.closeEntries();
			if (hud.menuClosed)
			{
				hud.clearEntries();
				if (state == 27)
					setState(2);
				else
					leave();
			}
			break;
		case 2:
			if (left)
				startBattle();
			break;
		case 13:
			if (BattleUnit.turnState == 2)
			{
				if (fire || right)
					setState(20);
			} else if (right)
				pass(WAIT_COST);
			else if (fire || left)
				showHand();
			break;
		case 7:
			handleHand(keys, fire, left, right);
			break;
		case 22:
			handleMove(keys, fire, left);
			break;
		case 8:
		case 10:
			// Up or right (0x9) steps to the next target; left or down to the one before.
			if ((keys & 0xf) != 0)
				target = nextTarget(target, (keys & 0x9) != 0 ? 1 : -1);
			else if (fire || right)
			{
				if (state == 8)
					attack();
				else
					freeze();
			} else if (left)
				showHand();
			break;
		case 9:
			// Left or right flips between the two slots.
			if ((keys & 0xa) != 0)
				player.slotIndex = 1 - player.slotIndex;
			else if (fire || right)
				equip();
			else if (left)
			{
				hud.stopTargeting();
				showHand();
			}
			break;
		case 24:
			if (fire || left || right)
			{
				setState(alertReturn);
				// An alarm raised on the last step of a move ends it.
				if (state == 22 && steps == 0)
					endAction();
			}
			break;
		case 20:
			// The left soft key steps the difficulty, as the key's label shows.
			if (left)
				if (++GameState2.difficulty > 3)
					GameState2.difficulty = 1;
			break;
		case 15:
			handleMenu(keys, fire, left, right);
			break;
		case 17:
			if ((keys & 2) != 0)
				hud.previousTab();
			else if ((keys & 8) != 0)
				hud.nextTab();
			else if ((keys & 1) != 0)
				hud.pageUp();
			else if ((keys & 4) != 0)
				hud.pageDown();
			else if (left)
			{
				hud.clearText();
				setState(15);
			}
			break;
		case 18:
			if ((keys & 1) != 0)
				hud.scrollItemsUp();
			else if ((keys & 4) != 0)
				hud.scrollItemsDown();
			else if (left)
			{
				hud.clearStats();
				setState(15);
			} else if (right || fire)
			{
				hud.clearStats();
				closeMenu();
			}
			break;
		case 25:
			if (fire || right)
				toMenus();
			else if (left)
				setState(15);
			break;
		case 14:
			if (left)
				toMenus();
			else if (right || fire)
				restart();
			break;
		case 4:
			if (left)
				restart();
			else if (right || fire)
			{
				if (listMode == 0 && debriefing != null)
				{
					hud.setEntries(debriefing);
					setState(1);
				} else
					leave();
			}
			break;
		case 29:
			if (left || right || fire)
			{
				GameState2.nextScreen = 22;
				setState(26);
			}
			break;
		default:
			break;
		}
		// Keys are cleared after each call, so a press is handled once.
		GameState2.clearKeys();
	}

	private void handleHand(int keys, boolean fire, boolean left, boolean right)
	{
		// Turning the hand needs at least two cards.
		if ((keys & 2) != 0 && player.hand.itemCount() > 1)
		{
			player.hand.turn(-1);
			hud.rotateLeft();
			focusCard();
			return;
		}
		if ((keys & 8) != 0 && player.hand.itemCount() > 1)
		{
			player.hand.turn(1);
			hud.rotateRight();
			focusCard();
			return;
		}
		if (right)
		{
			leaveHand(15);
			openMenu();
			return;
		}
		if (left)
		{
			hud.hideScoreDelta();
			hud.disableHint();
			leaveHand(13);
			return;
		}
		if (player.hand.currentId() == -1)
			return;
		// The card list takes up, down and fire.
		int action = hud.handleCardMenuInput();
		// Only fire plays; up and down have already moved through the card's actions.
		if (fire)
			play(action);
	}

	/**
	 * Plays the focused card with one of its actions: what it does follows its class.
	 */
	private void play(int action)
	{
		Card card = CardDatabase.cards[player.hand.currentId()];
		// The discard first takes the card out through useCard, so the replacement can be drawn
		// into a full hand.
		if (action == DISCARD)
		{
			hud.disableHint();
			useCard(DISCARD_COST);
			draw();
			endAction();
			return;
		}
		switch (card.category)
		{
		case 0:
		case 4:
			// A tactic with a variant other than 0 hides the unit and needs no target.
			if (card.category == 4 && card.variant != 0)
			{
				// Hides the unit from being spotted.
				hiddenTurns = card.stack;
				hud.disableHint();
				useCard(card.cost);
				endAction();
				return;
			}
			// From -1 going forward the search starts at the first unit.
			target = nextTarget(-1, 1);
			if (target == -1)
			{
				alert(TEXT_NO_TARGET, 7);
				return;
			}
			leaveHand(card.category == 0 ? 8 : 10);
			hud.messageId = TEXT_TARGET;
			focusOn(units[target].posX, units[target].posY);
			break;
		case 1:
			if (card.variant == 0)
			{
				// Example: max 200 and 20% give +40; at 180 life the gauge stops at 200 and the
				// pop reads "+20".
				int life = Math.min(player.maxLife, player.gauge + player.maxLife * card.percent / 100);
				pop("+" + (life - player.gauge), player.posX, player.posY);
				player.gauge = life;
			} else if (card.variant == 1)
			{
				attackPercent = card.percent;
				attackTurns = card.stack + 1;
			} else
			{
				defensePercent = card.percent;
				defenseTurns = card.stack;
			}
			hud.disableHint();
			useCard(card.cost);
			endAction();
			break;
		case 2:
			// The first empty slot is chosen; with both full slot 0 is offered for replacing.
			player.slotIndex = player.ownerSlots[0] == -1 ? 0 : player.ownerSlots[1] == -1 ? 1 : 0;
			hud.messageId = TEXT_SLOT;
			hud.startTargeting();
			leaveHand(9);
			break;
		case 3:
			if (card.type == 2)
			{
				evadePercent = card.percent;
				hud.disableHint();
				useCard(card.cost);
				endAction();
				return;
			}
			// The move costs nothing until the first step, so backing out before it keeps the
			// card.
			steps = card.power;
			moved = false;
			unseen = card.variant == 4;
			hud.disableHint();
			hud.hideScoreDelta();
			leaveHand(22);
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the focused card out of the hand, adds its cost and lays it on the discards
	 * (equipment stays in its slot instead).
	 */
	private int useCard(int cost)
	{
		int card = player.hand.removeSelected();
		// Equipment stays out of the discards while it sits in a slot; equip discards the piece it
		// replaces.
		if (CardDatabase.cards[card].category != 2)
			discards.addElement(new Integer(card));
		player.timeCounter += cost;
		cardsPlayed++;
		hud.hideScoreDelta();
		hud.closeMenu();
		return card;
	}

	private void pass(int cost)
	{
		player.timeCounter += cost;
		hud.hideScoreDelta();
		hud.closeMenu();
		endAction();
	}

	private void handleMove(int keys, boolean fire, boolean left)
	{
		int dx = (keys & 2) != 0 ? -1 : (keys & 8) != 0 ? 1 : 0;
		// Left and right take precedence: a diagonal press moves sideways only.
		int dy = dx != 0 ? 0 : (keys & 1) != 0 ? -1 : (keys & 4) != 0 ? 1 : 0;
		if (dx != 0 || dy != 0)
		{
			// The unit turns even when the square is blocked.
			player.facing = keys & 0xf;
			if (!free(player.cellX + dx, player.cellY + dy))
				return;
			if (!moved)
			{
				// The card is spent on the first step.
				moved = true;
				useCard(CardDatabase.cards[player.hand.currentId()].cost);
			}
			player.cellX += dx;
			player.cellY += dy;
			placePlayer();
			player.sprite.show(1, 4);
			focusOn(player.posX, player.posY);
			steps--;
			// Reaching the goal wins before any enemy can spot the player there.
			if (player.cellX == goalX && player.cellY == goalY)
			{
				endBattle(true);
				return;
			}
			// The alarm's alert takes over; if steps are left the move goes on after it is
			// dismissed.
			if (!unseen && spotted())
				return;
			if (steps == 0)
				endAction();
		} else if (fire || left)
		{
			// Once a step has been taken the card is spent, so backing out ends the action instead
			// of reopening the hand.
			if (moved)
				endAction();
			else
				showHand();
		}
	}

	/**
	 * Enemies that see the player on its way wake up; a camera that sees it raises the alarm,
	 * shown as an alert. Returns whether the alarm went off.
	 */
	private boolean spotted()
	{
		if (hiddenTurns > 0)
			return false;
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]) && units[i].frozenTurns == 0 && sees(units[i]))
			{
				if (units[i].kind == UnitSnapshot.CAMERA)
				{
					// A camera raises the alarm only once; later sightings change nothing.
					if (!player.flagged)
					{
						raiseAlarm();
						alert(TEXT_ALARM, state);
						return true;
					}
				} else if (!units[i].alerted)
				{
					units[i].alerted = true;
					pop("!", units[i].posX, units[i].posY);
				}
			}
		return false;
	}

	private void raiseAlarm()
	{
		player.flagged = true;
		player.isHighlighted = true;
		for (int i = 0; i < units.length; i++)
			units[i].alerted = true;
	}

	private boolean sees(UnitSnapshot unit)
	{
		return inLine(unit.cellX, unit.cellY, player.cellX, player.cellY, UnitSnapshot.KINDS[unit.kind][UnitSnapshot.SIGHT]);
	}

	/**
	 * True when the two squares share a row or a column, lie at most range apart and no wall
	 * stands between them.
	 */
	private boolean inLine(int x1, int y1, int x2, int y2, int range)
	{
		// Range is the straight distance along the shared row or column.
		if ((x1 != x2 && y1 != y2) || Math.abs(x1 - x2) + Math.abs(y1 - y2) > range)
			return false;
		int dx = x2 > x1 ? 1 : x2 < x1 ? -1 : 0;
		int dy = y2 > y1 ? 1 : y2 < y1 ? -1 : 0;
		// Only the squares between the two are checked: (1,1) to (1,4) looks at (1,2) and (1,3).
		// Units never block sight.
		for (int x = x1 + dx, y = y1 + dy; x != x2 || y != y2; x += dx, y += dy)
			if (wall(x, y))
				return false;
		return true;
	}

	private boolean wall(int x, int y)
	{
		// Squares off the map or past a short row count as walls.
		return y < 0 || y >= mapHeight || x < 0 || x >= rows[y].length() || rows[y].charAt(x) == '#';
	}

	private boolean free(int x, int y)
	{
		// The player's own square counts as taken, which keeps approaching enemies off it.
		if (wall(x, y) || (player.cellX == x && player.cellY == y))
			return false;
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]) && units[i].cellX == x && units[i].cellY == y)
				return false;
		return true;
	}

	/**
	 * The next enemy after the given one, in the given direction, that the player can reach with
	 * a card: in line and in range. -1 when there is none.
	 */
	private int nextTarget(int from, int step)
	{
		for (int n = 1; n <= units.length; n++)
		{
			// Adding twice the length keeps the index non-negative when stepping back; from -1
			// going back the search starts at the last unit.
			int i = ((from < 0 ? (step > 0 ? -1 : 0) : from) + step * n + units.length * 2) % units.length;
			if (alive(units[i]) && inLine(player.cellX, player.cellY, units[i].cellX, units[i].cellY, ATTACK_RANGE))
			{
				// Only the targeting states move the view; play focuses the first target itself.
				if (state == 8 || state == 10)
					focusOn(units[i].posX, units[i].posY);
				return i;
			}
		}
		return -1;
	}

	private void attack()
	{
		Card card = CardDatabase.cards[player.hand.currentId()];
		UnitSnapshot unit = units[target];
		int hits = 0;
		int damage = 0;
		// A card with stack 0 still rolls once.
		for (int i = 0; i < Math.max(1, card.stack); i++)
			if (GameState2.randomRange(1, 100) <= card.chance)
			{
				int power = card.power + equipped(0);
				if (attackTurns > 0)
					power += power * attackPercent / 100;
				// Every landed hit deals at least 1. Example: power 20 + 10 of equipment = 30,
				// +25% = 37, against defense 8 gives 29.
				damage += Math.max(1, power - unit.defense);
				hits++;
			}
		// The card is read above, before useCard takes it out of the hand.
		useCard(card.cost);
		player.facing = unit.cellX > player.cellX ? 8 : unit.cellX < player.cellX ? 2 : unit.cellY > player.cellY ? 4 : 1;
		player.sprite.show(2, 6);
		if (hits == 0)
			pop(GameState2.texts[TEXT_MISS], unit.posX, unit.posY);
		else
			hurt(unit, damage);
		// A unit that is hit knows where the player is.
		unit.alerted = true;
		endAction();
	}

	private void hurt(UnitSnapshot unit, int damage)
	{
		// Capped so life ends at exactly 0, which the defeat test needs, and damageDealt counts
		// only life taken.
		damage = Math.min(damage, unit.gauge);
		unit.gauge -= damage;
		damageDealt += damage;
		pop("-" + damage, unit.posX, unit.posY);
		unit.sprite.show(3, 6);
		GameState2.vibrate(100);
		if (unit.gauge == 0)
		{
			defeated++;
			explosion.posX = unit.posX;
			explosion.posY = unit.posY;
			explosion.sprite.show(0, 12);
		}
	}

	private void freeze()
	{
		Card card = CardDatabase.cards[player.hand.currentId()];
		UnitSnapshot unit = units[target];
		useCard(card.cost);
		if (GameState2.randomRange(1, 100) <= card.percent)
		{
			// A freeze that lands lasts at least one turn.
			unit.frozenTurns = Math.max(1, card.stack);
			pop(GameState2.texts[TEXT_FROZEN], unit.posX, unit.posY);
		} else
			pop(GameState2.texts[TEXT_MISS], unit.posX, unit.posY);
		endAction();
	}

	private void equip()
	{
		hud.stopTargeting();
		// The replaced equipment goes to the discards and can be drawn again.
		int old = player.ownerSlots[player.slotIndex];
		if (old != -1)
			discards.addElement(new Integer(old));
		player.ownerSlots[player.slotIndex] = useCard(CardDatabase.cards[player.hand.currentId()].cost);
		endAction();
	}

	/**
	 * After the player's card: the goal and the bosses are checked, then the turn goes on.
	 */
	private void endAction()
	{
		updatePlayer();
		// Checked before the turn passes, so a win is never followed by an enemy action.
		if (cleared())
		{
			endBattle(true);
			return;
		}
		nextTurn();
	}

	/**
	 * A level with a goal is cleared on it; one without is cleared when its bosses are beaten.
	 */
	private boolean cleared()
	{
		if (goalX >= 0)
			return player.cellX == goalX && player.cellY == goalY;
		for (int i = 0; i < units.length; i++)
			if (isBoss(units[i]) && units[i].gauge > 0)
				return false;
		return true;
	}

	/**
	 * One enemy action while the enemies' counters are below the player's.
	 */
	private void enemyStep()
	{
		int next = nextEnemy();
		if (next == -1)
		{
			startPlayerTurn();
			return;
		}
		UnitSnapshot unit = units[next];
		int[] stats = UnitSnapshot.KINDS[unit.kind];
		// The cost is paid even when the unit only thaws or spots, so every action moves its
		// counter on.
		unit.timeCounter += stats[UnitSnapshot.COST];
		focusOn(unit.posX, unit.posY);
		BattleUnit.turnState = 2;
		// A frozen unit only thaws. An unalerted unit that sees the player only reacts: a camera
		// raises the alarm and others become alerted, attacking no earlier than their next action.
		if (unit.frozenTurns > 0)
		{
			unit.frozenTurns--;
			pop(GameState2.texts[TEXT_FROZEN], unit.posX, unit.posY);
		} else if (hiddenTurns == 0 && sees(unit) && !unit.alerted && !player.flagged)
		{
			if (unit.kind == UnitSnapshot.CAMERA)
			{
				raiseAlarm();
				alert(TEXT_ALARM, 20);
			} else
			{
				unit.alerted = true;
				pop("!", unit.posX, unit.posY);
			}
		} else if (unit.alerted && hiddenTurns == 0 && stats[UnitSnapshot.RANGE] > 0)
		{
			// Only an alerted unit with a range acts: it attacks in line and in range, otherwise
			// walks closer. A kind with range 0 never attacks or moves.
			if (inLine(unit.cellX, unit.cellY, player.cellX, player.cellY, stats[UnitSnapshot.RANGE]))
				enemyAttack(unit, stats);
			else
				approach(unit, stats[UnitSnapshot.MOVE]);
		}
		updatePlayer();
		// The loss is checked after every enemy action, not just at the end of the enemies' turn.
		if (player.gauge == 0)
			endBattle(false);
	}

	private void enemyAttack(UnitSnapshot unit, int[] stats)
	{
		BattleUnit.turnState = 14;
		unit.sprite.show(2, 6);
		unit.facing = player.cellX > unit.cellX ? 8 : player.cellX < unit.cellX ? 2 : player.cellY > unit.cellY ? 4 : 1;
		int damage = 0;
		// Each hit rolls twice: once to land at the kind's chance, then once to get past the evade
		// percent. Example: damage 12 at difficulty 3 is 15, and defense 5 leaves 10 per hit, at
		// least 1.
		for (int i = 0; i < stats[UnitSnapshot.HITS]; i++)
			if (GameState2.randomRange(1, 100) <= stats[UnitSnapshot.CHANCE] && GameState2.randomRange(1, 100) > evadePercent)
				damage += Math.max(1, stats[UnitSnapshot.DAMAGE] * (50 + 25 * GameState2.difficulty) / 100 - player.defense);
		if (damage == 0)
		{
			pop(GameState2.texts[TEXT_MISS], player.posX, player.posY);
			return;
		}
		damage = Math.min(damage, player.gauge);
		player.gauge -= damage;
		player.sprite.show(3, 6);
		pop("-" + damage, player.posX, player.posY);
		GameState2.vibrate(200);
	}

	/**
	 * Steps toward the player, each step one that brings the unit closer.
	 */
	private void approach(UnitSnapshot unit, int moves)
	{
		for (int n = 0; n < moves; n++)
		{
			int best = Math.abs(unit.cellX - player.cellX) + Math.abs(unit.cellY - player.cellY);
			// A unit next to the player stops.
			if (best <= 1)
				return;
			int bestX = 0;
			int bestY = 0;
			for (int d = 0; d < 4; d++)
			{
				int x = unit.cellX + (d == 0 ? 1 : d == 1 ? -1 : 0);
				int y = unit.cellY + (d == 2 ? 1 : d == 3 ? -1 : 0);
				int distance = Math.abs(x - player.cellX) + Math.abs(y - player.cellY);
				// Only strictly closer squares count; on a tie the first direction wins in the
				// order right, left, down, up.
				if (distance < best && free(x, y))
				{
					best = distance;
					bestX = x - unit.cellX;
					bestY = y - unit.cellY;
				}
			}
			// No closer free square: the unit stays where it is.
			if (bestX == 0 && bestY == 0)
				return;
			unit.cellX += bestX;
			unit.cellY += bestY;
			unit.facing = bestX > 0 ? 8 : bestX < 0 ? 2 : bestY > 0 ? 4 : 1;
			unit.sprite.show(1, 4);
			place(unit);
			// The walk ends as soon as the unit can attack from where it stands.
			if (inLine(unit.cellX, unit.cellY, player.cellX, player.cellY, UnitSnapshot.KINDS[unit.kind][UnitSnapshot.RANGE]))
				return;
		}
	}

	private void alert(int textId, int back)
	{
		hud.messageId = textId;
		alertReturn = back;
		// The alert replaces the hand on screen.
		if (state == 7)
			hud.hideHand();
		setState(24);
	}

	/**
	 * The one place where the battle's result is decided: a win shows the mission complete
	 * banner, a loss the game over message.
	 */
	private void endBattle(boolean won)
	{
		BattleUnit.turnState = 0;
		hud.hideScoreDelta();
		hud.closeMenu();
		hud.disableHint();
		updatePlayer();
		if (won)
			setState(4);
		else
		{
			player.isDead = true;
			setState(14);
		}
	}

	/**
	 * Leaves the stage after a win: the demo ends at the demo end; the game counts the clear, then
	 * a story level that goes on plays the next level in this stage, and any other goes back to
	 * the menus. While stageCode differs from its level, the canvas swaps the level's models and
	 * holds the stage's updates and paints, so the next level's units are placed after that.
	 */
	private void leave()
	{
		if (GameState2.demoMode != 0)
			setState(29);
		else
		{
			earn();
			if (listMode == 0 && goesOn)
			{
				// Changing stageCode makes the canvas swap in the next level's models before this
				// stage runs again.
				stageCode = ++level;
				restart();
			} else
				toMenus();
		}
	}

	/**
	 * What a clear changes, saved at once. A story level opens the next one, the bonus missions
	 * and rare battles the story has passed, and hard mode after the last level. Any clear earns
	 * half the price of a pack of the level's tier (the rare battles take the top one) and a card
	 * from that pack, restocks the shop, and adds both to the notice.
	 */
	private void earn()
	{
		if (listMode == 0)
		{
			// Capped at the last index of mainLevels.
			GameState2.unlockedLevel = Math.max(GameState2.unlockedLevel, Math.min(level + 1, mainLevels.length - 1));
			GameState2.bonusCountB = Math.max(GameState2.bonusCountB, passed(bonusLevelsB));
			GameState2.bonusCountC = Math.max(GameState2.bonusCountC, passed(bonusLevelsC));
			GameState2.rareCount = Math.max(GameState2.rareCount, passed(RARE_LEVELS));
			if (level == mainLevels.length - 1)
				GameState2.hardMode = true;
		}
		// Story levels spread evenly over the pack tiers, starting at tier 0; rare battles always
		// take the last tier.
		int pack = listMode == 3 ? packCount - 1 : level * packCount / mainLevels.length;
		Vector offer = new Vector();
		for (int i = 0; i < CardDatabase.cards.length; i++)
			if (CardDatabase.cards[i].inStock && CardDatabase.cards[i].pack == pack)
				offer.addElement(new Integer(i));
		Card card = CardDatabase.cards[((Integer) offer.elementAt(GameState2.randomRange(0, offer.size() - 1))).intValue()];
		card.unlock();
		card.ownedCount++;
		GameState2.money += prices[pack] / 2;
		GameState2.restockShop();
		// Saved before the notice is built, so the gains are kept even if the menus are never
		// reached.
		GameState2.saveGame();
		GameState2.noticeText += (GameState2.noticeText.length() > 0 ? "|" : "") + GameState2.texts[TEXT_GOLD] + " +" + prices[pack] / 2 + "|"
				+ GameState2.texts[TEXT_CARD] + ": " + GameState2.texts[card.nameId];
	}

	/**
	 * How many of the story levels, listed in order, this level has reached.
	 */
	private int passed(int[] levels)
	{
		int count = 0;
		// The list must be in ascending order: counting stops at the first level beyond this one.
		while (count < levels.length && levels[count] <= level)
			count++;
		return count;
	}

	/**
	 * Back to the menus, by the notice while it has gains to tell.
	 */
	private void toMenus()
	{
		if (GameState2.noticeText.length() > 0)
		{
			GameState2.loadRequested = true;
			GameState2.nextScreen = 6;
		} else
			GameState2.nextScreen = 5;
		setState(26);
	}

	/**
	 * Plays the level from the start, with the deck as saved: again, or the next one after a
	 * level that goes on.
	 */
	private void restart()
	{
		pile.removeAllElements();
		discards.removeAllElements();
		briefing = null;
		goesOn = false;
		// placeUnits sets the goal only for a map with an E, so the old one is cleared here.
		goalX = -1;
		// readLevel only ever widens mapWidth, so it starts from 0 again.
		mapWidth = 0;
		attackTurns = defenseTurns = hiddenTurns = evadePercent = popTime = 0;
		turns = cardsPlayed = damageDealt = defeated = 0;
		hud.hideHand();
		// A new unit brings back full life, counter 0, empty slots and no alarm.
		newPlayer();
		setState(0);
	}

	private void openMenu()
	{
		hud.isActive = true;
		hud.showMenu();
	}

	private void closeMenu()
	{
		hud.isActive = false;
		hud.closeMenu();
		showHand();
	}

	private void handleMenu(int keys, boolean fire, boolean left, boolean right)
	{
		// The menu handles its options list itself, back from it included.
		boolean options = BattleHud.selectedValues != null;
		int value = hud.handleMenuInput();
		if (left && !options)
			closeMenu();
		else if ((fire || right) && !options)
		{
			switch (value)
			{
			case 1:
				// The status screen lists the cards still in the pile.
				int[] items = new int[pile.size()];
				for (int i = 0; i < items.length; i++)
					items[i] = ((Integer) pile.elementAt(i)).intValue();
				hud.setStats(damageDealt, player.defense, turns, defeated, cardsPlayed, player.gauge, player.maxLife, items);
				setState(18);
				break;
			case 2:
				hud.loadText(539);
				setState(17);
				break;
			case 5:
				hud.messageId = TEXT_LEAVE;
				setState(25);
				break;
			default:
				break;
			}
		}
	}

	private void pop(String text, int x, int y)
	{
		popText = text;
		popX = x;
		popY = y;
		popTime = 20;
	}

	private void focusOn(int x, int y)
	{
		focusX = x;
		focusY = y;
	}

	/**
	 * The view that centres the point, kept inside the map; a map narrower than the view is
	 * centred.
	 */
	private static int targetView(int point, int cells)
	{
		// A map of 8 squares is 192 pixels, giving -24 so the map sits in the middle. On a 480
		// pixel map, point 60 gives 0 and point 400 gives 240.
		if (cells * CELL <= 240)
			return (cells * CELL - 240) / 2;
		return Math.max(0, Math.min(cells * CELL - 240, point - 120));
	}

	private void scrollView()
	{
		int dx = targetView(focusX, mapWidth) - viewX;
		int dy = targetView(focusY, mapHeight) - viewY;
		// A quarter of the distance plus one pixel, so the view always arrives without
		// overshooting: 40 moves 11, 3 moves 1.
		viewX += dx / 4 + (dx > 0 ? 1 : dx < 0 ? -1 : 0);
		viewY += dy / 4 + (dy > 0 ? 1 : dy < 0 ? -1 : 0);
	}

	public final void paint(Painter painter)
	{
		if (state != 0)
		{
			paintMap(bufferPainter);
			painter.drawImageTopLeft(bufferImage, 0, 0);
			hud.loadUnitData(player);
			hud.loadUnitsData(units);
		} else
		{
			painter.setColor(0);
			painter.fillRect(0, 0, 240, 240);
		}
		// The HUD's hand and bars lie below the map.
		painter.setClip(0, 240, 240, 80);
		painter.setColor(0x101418);
		painter.fillRect(0, 240, 240, 80);
		if (state != 0)
		{
			hud.paint(painter);
			// The units' panels fill their neighbours' squares, so while the map is in view the
			// units are drawn again over them, below the header and above the prompts.
			if (state == 13 || state == 20 || state == 22 || state == 8 || state == 10)
			{
				painter.setClip(0, 36, 240, state == 8 || state == 10 ? 110 : 200);
				paintUnits(painter);
			}
		} else
		{
			hud.loadUnitData(player);
			hud.paint(painter);
			hud.drawLoadingBar(timer * 25);
		}
	}

	private void paintMap(Painter g)
	{
		g.setClip(0, 0, bufferWidth, bufferHeight);
		g.setColor(0);
		g.fillRect(0, 0, bufferWidth, bufferHeight);
		for (int y = 0; y < mapHeight; y++)
			for (int x = 0; x < rows[y].length(); x++)
			{
				int left = x * CELL - viewX;
				int top = y * CELL - viewY;
				// Squares wholly outside the view are skipped.
				if (left <= -CELL || left >= bufferWidth || top <= -CELL || top >= bufferHeight)
					continue;
				if (rows[y].charAt(x) == '#')
				{
					g.setColor(0x505860);
					g.fillRect(left, top, CELL, CELL);
					g.setColor(0x788088);
					g.fillRect(left, top, CELL, 3);
				} else
				{
					int distance = Math.abs(x - player.cellX) + Math.abs(y - player.cellY);
					// Squares within reach of the steps left are tinted, measured without regard
					// to walls.
					if (state == 22 && distance <= steps && distance > 0)
						g.setColor(0x284058);
					else
						g.setColor((x + y) % 2 == 0 ? 0x1c2228 : 0x232a30);
					g.fillRect(left, top, CELL, CELL);
					if (x == goalX && y == goalY)
					{
						g.setColor(0x20a040);
						g.fillRect(left + 2, top + 2, CELL - 4, CELL - 4);
						g.setColor(frame % 8 < 4 ? 0xa0ffb0 : 0x60d070);
						g.drawRect(left + 4, top + 4, CELL - 9, CELL - 9);
					}
				}
			}
		paintUnits(g);
		if (popTime > 0)
		{
			GameState2.textRenderer.drawMode = 1;
			// The pop rises one pixel a frame over its 20 frames.
			GameState2.textRenderer.drawString(g, 7, popText, popX - viewX, popY - viewY - 16 - (20 - popTime), 33);
			GameState2.textRenderer.resetDrawMode();
		}
	}

	private void paintUnits(Painter g)
	{
		for (int i = 0; i < units.length; i++)
			if (alive(units[i]))
				paintUnit(g, units[i].metrics, units[i].sprite.id, units[i].posX, units[i].posY, units[i].facing,
						units[i].alerted ? 0xff3030 : -1, units[i].frozenTurns > 0 || ((state == 8 || state == 10) && i == target && frame % 6 < 3));
		if (explosion.sprite.time > 0)
		{
			int size = explosion.metrics.widthOf(explosion.sprite.id);
			g.setColor(explosion.metrics.color);
			g.fillArc(explosion.posX - viewX - size / 2, explosion.posY - viewY - size / 2, size, size, 0, 360);
		}
		// The player is drawn last, over the enemies and the explosion.
		paintUnit(g, BattleUnit.metrics, player.sprite.id, player.posX, player.posY, player.facing, -1, hiddenTurns > 0);
	}

	/**
	 * A unit is a block of its model's colour and frame size, with a white mark on the side it
	 * faces, a coloured mark above it (alerted enemies) and an outline (frozen, targeted or
	 * hidden).
	 */
	private void paintUnit(Painter g, BinaryLoader model, int frameId, int x, int y, int facing, int mark, boolean outline)
	{
		int width = model.widthOf(frameId);
		int height = model.heightOf(frameId);
		int left = x - viewX - width / 2;
		int top = y - viewY - height / 2;
		g.setColor(model.color);
		g.fillRect(left, top, width, height);
		g.setColor(0);
		// One pixel less than the size keeps the border inside the block.
		g.drawRect(left, top, width - 1, height - 1);
		g.setColor(0xffffff);
		if (facing == 8)
			g.fillRect(left + width - 4, top + height / 2 - 2, 3, 4);
		else if (facing == 2)
			g.fillRect(left + 1, top + height / 2 - 2, 3, 4);
		else if (facing == 1)
			g.fillRect(left + width / 2 - 2, top + 1, 4, 3);
		else
			g.fillRect(left + width / 2 - 2, top + height - 4, 4, 3);
		if (mark != -1)
		{
			g.setColor(mark);
			g.fillRect(x - viewX - 2, top - 7, 4, 5);
		}
		if (outline)
		{
			g.setColor(0xffff40);
			// The outline sits 2 pixels outside the block.
			g.drawRect(left - 2, top - 2, width + 3, height + 3);
		}
	}
}
