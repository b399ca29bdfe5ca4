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
	public int kind;
	public int team;
	public int gauge;
	public Hand menu = new Hand();
	public int curValue;
	public int maxValue;
	public int attack;
	public int defense;
	public int posX;
	public int posY;
	public BinaryLoader metrics;
	public Animation sprite = new Animation();
	public int style;
}
