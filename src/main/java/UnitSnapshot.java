/**
 * A unit other than the player's: an enemy of one kind, or the explosion shown where one fell. The
 * fields mean what they mean in BattleUnit; the hand stays empty and curValue and maxValue stay 0,
 * since BattleHud shows them for the player only. The model statics are loaded by
 * GameState2.loadStep.
 */
public final class UnitSnapshot
{
	public static BinaryLoader guardAnim;
	public static BinaryLoader flameGuardAnim;
	public static BinaryLoader rishikiAnim;
	public static BinaryLoader sukiyakiAnim;
	public static BinaryLoader metalGearAnim;
	public static BinaryLoader cameraAnim;
	public static BinaryLoader vinceAnim;
	public static BinaryLoader gunCypherAnim;
	public static BinaryLoader explosionAnim;
	public static BinaryLoader ocelotAnim;
	public static BinaryLoader liquidAnim;
	public static BinaryLoader venusAnim;

	/**
	 * Row indexes into KINDS. Each placed level ends its units with one EXPLOSION, whose row is
	 * all zeros.
	 */
	public static final int GUARD = 0, FLAMER = 1, CAMERA = 2, DRONE = 3, BOSS = 4, BIG_BOSS = 5, EXPLOSION = 6;
	/**
	 * By kind: life, defense, squares moved, attack range, damage per hit, hits, hit chance %,
	 * cost of an action, squares seen. A camera never moves or attacks, and a big boss never
	 * moves.
	 */
	public static final int[][] KINDS = {
			{ 60, 2, 2, 3, 20, 1, 75, 4, 4 },
			{ 80, 4, 1, 2, 15, 2, 90, 5, 3 },
			{ 30, 0, 0, 0, 0, 0, 0, 3, 3 },
			{ 40, 2, 3, 4, 10, 3, 60, 4, 5 },
			{ 200, 6, 2, 3, 25, 2, 75, 5, 6 },
			{ 300, 10, 0, 5, 40, 2, 70, 6, 6 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Column indexes into each KINDS row.
	 */
	public static final int LIFE = 0, DEFENSE = 1, MOVE = 2, RANGE = 3, DAMAGE = 4, HITS = 5, CHANCE = 6, COST = 7, SIGHT = 8;

	public int kind;
	public int maxLife;
	/**
	 * Current life, counting down from maxLife, and 0 once the unit falls.
	 */
	public int gauge;
	public Hand hand = new Hand();
	public int curValue;
	public int maxValue;
	/**
	 * Compared with the player's counter: the lowest acts next, and a tie goes to the player.
	 */
	public int timeCounter;
	/**
	 * Taken off each hit: a jab of 10 on a guard with defense 2 takes 8.
	 */
	public int defense;
	public int posX;
	public int posY;
	public int cellX;
	public int cellY;
	public BinaryLoader metrics;
	public Animation sprite = new Animation();
	public int facing;
	/**
	 * Set once the unit has seen the player or heard the alarm: it comes for the player.
	 */
	public boolean alerted;
	/**
	 * The unit's own turns it still loses to a freeze.
	 */
	public int frozenTurns;
}
