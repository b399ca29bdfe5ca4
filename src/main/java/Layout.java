/**
 * Constant tables shared by the canvas and the screens that implement this interface.
 */
public interface Layout
{
	// Front-end menus: items count up from the first, since text id = firstTextId + (item - items[0]).
	public static final int[] mainMenuItems = {};
	public static final int[] upSellMenuItems = {};
	public static final int[] demoMenuItems = {};
	public static final int[] pauseMenuItems = {};
	public static final int[] pauseSubItems = {};
	public static final int[] playItemsDefault = {};
	public static final int[] playItemsBonus = {};
	public static final int[] playItemsHard = {};
	public static final int[] continueItemsLocked = {};
	public static final int[] continueItemsUnlocked = {};
	public static final int[] extrasItems = {};
	public static final int[] optionItems = {};
	public static final int[] difficultyItems = {};
	public static final int[] musicItems = {};
	public static final int[] soundModeItems = {};
	public static final int[] vibrationItems = {};
	public static final int[] languageItems = {};
	public static final int[] soundOptions = {};

	// Languages.
	public static final String[] languageCodes = {};
	public static final String[] languageFiles = {};
	public static final String[] exitLabels = {};
	public static final String[] okLabels = {};
	public static final String[] backLabels = {};

	// Images: file names by image id, the ids each screen loads, and the frame strips.
	public static final String[] imageNames = {};
	public static final int[] menuImages = {};
	public static final int[] optionImages = {};
	public static final int[] helpImages = {};
	public static final int[] shopImages = {};
	public static final int[] extraScreenImages = {};
	public static final int[] splashImages = {};
	public static final int[] titleImages = {};
	public static final int[] soundImages = {};
	public static final int[] languageImages = {};
	public static final int[] softkeyWidths = {};
	public static final int[] softkeyOffsets = {};
	public static final int[] headerIconWidths = {};
	public static final int[] headerIconOffsets = {};
	public static final int[] arrowWidths = {};
	public static final int[] arrowOffsets = {};
	public static final int[] PAD_WIDTHS = {};
	public static final int[] KEY_WIDTHS = {};
	public static final int[] PAD_ARROW_WIDTHS = {};
	public static final int[] PAD_ARROW_OFFSETS = {};
	public static final int[] CHIP_WIDTHS = {};
	public static final int[] CHIP_OFFSETS = {};
	public static final int[] COUNTER_ICON_WIDTHS = {};
	public static final int[] COUNTER_ICON_OFFSETS = {};
	public static final int[] STAT_ICON_WIDTHS = {};
	public static final int[] STAT_ICON_OFFSETS = {};

	// Levels: the level ids each list selects, and the assets and music of each level.
	public static final int[] mainLevels = {};
	public static final int[] bonusLevelsB = {};
	public static final int[] bonusLevelsC = {};
	public static final int[] stageCommonImages = {};
	public static final int[] stageMusic = {};
	public static final int[][] stageImages = {};

	// Battle menus and card actions.
	public static final int[] MAIN_MENU = {};
	public static final int[] SUB_MENU = {};
	public static final int[] POWER_MENU = {};
	public static final int[] CARD_ACTIONS = {};
	public static final int[] CARD_ACTIONS_TIER2 = {};
	public static final int[] CARD_ACTIONS_CATEGORY2 = {};
	public static final int[] CARD_ACTIONS_CATEGORY4 = {};

	// Card shop packs.
	public static final int[] prices = {};
	public static final int categoryCount = 4;

	// Fonts.
	public static final String[] fontSources = {};
	public static final String glyphTable7 = "";
	public static final String glyphTable8 = "";
	public static final String glyphTable10 = "";
	public static final String glyphTable10Alt = "";
	public static final String glyphTable11 = "";
	public static final String glyphTable12 = "";
	public static final String glyphTable14 = "";
}
