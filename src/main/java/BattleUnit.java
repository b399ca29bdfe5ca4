public final class BattleUnit
{
	public static BinaryLoader snakeAnim;
	public static BinaryLoader metrics;
	public static int turnState;
	public int gauge;
	public Hand menu = new Hand();
	public int curValue;
	public int maxValue;
	public int attack;
	public int defense;
	public int posX;
	public int posY;
	public Animation sprite = new Animation();
	public int team;
	public int style;
	public boolean isDead;
	public boolean flagged;
	public boolean isFrozen;
	public boolean isPassive;
	public int slotIndex;
	public int[] ownerSlots = new int[2];
	public boolean isHighlighted;
}
