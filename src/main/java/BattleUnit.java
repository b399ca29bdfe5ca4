/**
 * The player's unit. gauge is its life and maxLife its most life; curValue and maxValue show the
 * same two numbers in the header. timeCounter is the unit's time counter: every unit acts in turn,
 * the one with the lowest counter first, and each card played adds its cost to it. The model statics are
 * loaded by GameState2.loadStep.
 */
public final class BattleUnit
{
	public static BinaryLoader snakeAnim;
	/**
	 * The model BattleHud measures the unit's frames with.
	 */
	public static BinaryLoader metrics;
	/**
	 * Whose turn it is: 0 none, 3 the player chooses, 7 the player's card acts, 2 the enemy moves,
	 * 14 the enemy attacks.
	 */
	public static int turnState;
	/**
	 * Never below 0: every hit is capped at what is left, and 0 ends the battle as a loss.
	 */
	public int gauge;
	public Hand hand = new Hand();
	public int curValue;
	public int maxValue;
	/**
	 * Kept relative: before each turn the lowest counter among the player and living enemies is
	 * brought to 0.
	 */
	public int timeCounter;
	public int defense;
	/**
	 * Map position of the unit's centre in pixels; cellX and cellY are the map cell.
	 */
	public int posX;
	public int posY;
	public int cellX;
	public int cellY;
	public Animation sprite = new Animation();
	public int maxLife;
	/**
	 * The facing as a key bit (1 up, 2 left, 4 down, 8 right); BattleHud puts the unit's panel on
	 * its left for 8.
	 */
	public int facing;
	public boolean isDead;
	/**
	 * Set once a camera has spotted the unit: the alarm is on.
	 */
	public boolean flagged;
	/**
	 * Set while a tactic card hides the unit from being spotted; it hides the enemy turn marker.
	 */
	public boolean isHidden;
	/**
	 * Set while the player is not choosing a card (turnState other than 3); it hides the menu key
	 * label on screen 13.
	 */
	public boolean isPassive;
	/**
	 * The equipment slot being chosen, and the card in each slot (-1 for none).
	 */
	public int slotIndex;
	/**
	 * Slots hold CardDatabase row indices; -1 leaves a slot out of the equipment sums.
	 */
	public int[] ownerSlots = { -1, -1 };
	/**
	 * Set once the alarm is raised; BattleHud then shows the alert label.
	 */
	public boolean isHighlighted;
}
