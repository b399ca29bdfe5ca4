/**
 * Constant tables shared by the canvas and the screens that implement this interface.
 */
public interface Layout
{
	// Front-end menus: items count up from the first, since text id = firstTextId + (item - items[0]).
	public static final int[] mainMenuItems = { 1, 5, 6, 7, 8, 9 };
	public static final int[] upSellMenuItems = { 1, 4, 5, 6, 7, 8, 9 };
	public static final int[] demoMenuItems = { 2, 3, 7, 8, 9 };
	public static final int[] pauseMenuItems = { 25, 26, 27, 28 };
	public static final int[] pauseSubItems = { 11, 12, 13 };
	public static final int[] playItemsDefault = { 15 };
	public static final int[] playItemsBonus = { 15, 16, 17 };
	public static final int[] playItemsHard = { 15, 16, 17, 18 };
	public static final int[] continueItemsLocked = { 19 };
	public static final int[] continueItemsUnlocked = { 19, 20 };
	public static final int[] extrasItems = { 21, 22, 23 };
	public static final int[] optionItems = { 10, 11, 12, 13, 14 };
	// Option submenus act on the row index. Their item values must stay clear of 10..14, which
	// handleOptionInput would take as option rows and open again.
	public static final int[] difficultyItems = { 1, 2, 3 };
	public static final int[] musicItems = { 1, 2 };
	public static final int[] soundModeItems = { 2, 3, 4 };
	public static final int[] vibrationItems = { 1, 2 };
	public static final int[] languageItems = { 0 };
	public static final int[] soundOptions = { 1, 2 };

	// Languages.
	public static final String[] languageCodes = { "en" };
	/**
	 * Runs parallel to languageCodes, as do the label arrays below: entry i of each belongs to
	 * language i.
	 */
	public static final String[] languageFiles = { "/en.txt" };
	public static final String[] exitLabels = { "EXIT" };
	public static final String[] okLabels = { "OK" };
	public static final String[] backLabels = { "BACK" };

	// Images: file names by image id, the ids each screen loads, and the frame strips.
	// Ids that no screen draws have no file.
	public static final String[] imageNames = {
			"", "", "", "", "", // 0
			"", "", "", "", "", // 5
			"", "", "", "", "", // 10
			"", "", "", "", "", // 15
			"", "", "", "", "", // 20
			"", "", "", "", "", // 25
			"", "", "", "", "", // 30
			"", "", "splash_first", "splash_second", "title_banner", // 35
			"screen_back", "softkeys", "cursor", "gauge_label", "gauge_label_alert", // 40
			"stat_icons", "battle_cursor", "arrows", "card_art_1", "card_art_4", // 45
			"card_art_3", "card_art_2", "card_art_0", "card_art_3b", "card_art_3c", // 50
			"card_art_3d", "mini_art_1", "mini_art_4", "mini_art_3", "mini_art_2", // 55
			"mini_art_0", "mini_art_3b", "mini_art_3c", "mini_art_3d", "card_frame_4", // 60
			"card_frame_3", "card_frame_1", "card_frame_2", "card_frame_0", "mini_frame_4", // 65
			"mini_frame_3", "mini_frame_1", "mini_frame_2", "mini_frame_0", "", // 70
			"portrait_1", "portrait_2", "portrait_3", "portrait_4", "portrait_5", // 75
			"portrait_6", "portrait_7", "portrait_8", "counter_icon", "pad_arrows", // 80
			"pad", "turn_marker", "deck_buttons", "header_icons", "key_icons", // 85
			"class_chips", "", "", "shop_buttons", "pack_1", // 90
			"pack_2", "pack_3", "pack_4", "title_slide", "title_slide_alt", // 95
			"menu_back" // 100
	};
	/**
	 * Ids index imageNames, whose row comments give each row's first id: 39 is title_banner (35 +
	 * 4) and 100 is menu_back, the last entry.
	 */
	public static final int[] menuImages = { 39, 40, 41, 42, 100 };
	// The options, help, about and shop screens free their lists on exit and return to the main
	// menu without reloading it, so these lists leave out the images the menu screens need.
	public static final int[] optionImages = { 88 };
	public static final int[] helpImages = { 88 };
	public static final int[] shopImages = { 43, 48, 49, 50, 51, 52, 53, 54, 55, 64, 65, 66, 67, 68, 87, 88 };
	public static final int[] extraScreenImages = { 47, 48, 49, 50, 51, 52, 53, 54, 55, 64, 65, 66, 67, 68, 88, 93, 94, 95, 96, 97 };
	public static final int[] splashImages = { 37, 38 };
	public static final int[] titleImages = { 39, 40, 41, 98, 99 };
	public static final int[] soundImages = { 41, 42 };
	public static final int[] languageImages = { 41, 42 };
	public static final int[] demoEndImages = { 41 };
	public static final int[] softkeyWidths = { 12, 12, 10, 10, 10, 10, 10 };
	/**
	 * Each offset is the one before plus its width, as 12 + 12 = 24, so widths and offsets change
	 * together.
	 */
	public static final int[] softkeyOffsets = { 0, 12, 24, 34, 44, 54, 64 };
	// Frames 2, 11..15 and 21..25 are drawn by no screen and take no room.
	public static final int[] headerIconWidths = { 12, 10, 0, 10, 12, 12, 14, 14, 14, 14, 14, 0, 0, 0, 0, 0,
			14, 14, 14, 14, 14, 0, 0, 0, 0, 0, 12, 12 };
	/**
	 * Same running sum. A zero-width frame shares its offset with the next frame, so frames 2 and
	 * 3 both start at 22, and 21 to 26 all start at 196.
	 */
	public static final int[] headerIconOffsets = { 0, 12, 22, 22, 32, 44, 56, 70, 84, 98, 112, 126, 126, 126, 126, 126,
			126, 140, 154, 168, 182, 196, 196, 196, 196, 196, 196, 208 };
	public static final int[] arrowWidths = { 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * Running sum of the widths, in steps of 10.
	 */
	public static final int[] arrowOffsets = { 0, 10, 20, 30, 40, 50, 60, 70 };
	public static final int[] PAD_WIDTHS = { 30, 30 };
	public static final int[] KEY_WIDTHS = { 14, 14 };
	public static final int[] PAD_ARROW_WIDTHS = { 8, 8, 14, 14, 8, 8, 14, 14 };
	/**
	 * Running sum: widths 8, 8, 14, 14 give 0, 8, 16, 30, and the pattern repeats from 44.
	 */
	public static final int[] PAD_ARROW_OFFSETS = { 0, 8, 16, 30, 44, 52, 60, 74 };
	public static final int[] CHIP_WIDTHS = { 12, 12, 12, 12, 12 };
	/**
	 * Steps of 12, the chip width.
	 */
	public static final int[] CHIP_OFFSETS = { 0, 12, 24, 36, 48 };
	public static final int[] COUNTER_ICON_WIDTHS = { 16 };
	public static final int[] COUNTER_ICON_OFFSETS = { 0 };
	public static final int[] STAT_ICON_WIDTHS = { 6, 6, 6, 6, 6 };
	/**
	 * Steps of 6, the icon width.
	 */
	public static final int[] STAT_ICON_OFFSETS = { 0, 6, 12, 18, 24 };

	// Levels: the level ids each list selects, and the assets and music of each level.
	// Levels 0..5 are training and 6..17 missions; the bonus lists replay missions. A level's
	// images are the models of its units: 103 guard, 107 flamethrower guard, 18 camera, 108 gun
	// drone, and its boss (104..106, 109). The rare list plays with the lists of levels 10 and 17,
	// entry 6 swapped for its own boss, so both hold seven. The common list holds what BattleHud,
	// the pause, help and exit screens draw, the player (102) and the explosion (24).
	public static final int[] mainLevels = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };
	public static final int[] bonusLevelsB = { 6, 7, 8, 9, 10, 11, 12 };
	public static final int[] bonusLevelsC = { 10, 11, 12, 13, 14, 15, 16, 17 };
	public static final int[] stageCommonImages = { 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56,
			57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
			86, 88, 89, 90, 102, 24 };
	/**
	 * Indexed by level id, so it keeps one entry per level, 18 like mainLevels and stageImages; 3
	 * falls on levels 5, 9, 13 and 17.
	 */
	public static final int[] stageMusic = { 1, 1, 1, 1, 1, 3, 2, 2, 2, 3, 2, 2, 2, 3, 2, 2, 2, 3 };
	/**
	 * Row n belongs to level n, and every row starts with the guard, 103.
	 */
	public static final int[][] stageImages = {
			{ 103 },
			{ 103 },
			{ 103, 18 },
			{ 103, 107 },
			{ 103, 108 },
			{ 103, 104 },
			{ 103, 18 },
			{ 103, 107, 18 },
			{ 103, 108 },
			{ 103, 107, 105 },
			{ 103, 107, 18, 108, 104, 105, 106 },
			{ 103, 107, 108 },
			{ 103, 18, 108 },
			{ 103, 107, 106 },
			{ 103, 107, 18, 108 },
			{ 103, 107, 18, 108 },
			{ 103, 108, 104 },
			{ 103, 107, 18, 108, 105, 106, 109 } };

	// Battle menus and card actions. Menu labels are base + (value - first value): MAIN_MENU
	// from 46 (status, help, options, difficulty, quit), SUB_MENU from 54, POWER_MENU from 47.
	// BattleHud acts on 3 (options), 4 (difficulty), 6, 7 and 8 (music, sound, vibration) itself,
	// so card actions keep clear of them; their labels are 57 + value. GameState takes 9 as
	// discard and the others as playing the card.
	public static final int[] MAIN_MENU = { 1, 2, 3, 4, 5 };
	/**
	 * Labels 54 to 56, as 54 + (value - 6).
	 */
	public static final int[] SUB_MENU = { 6, 7, 8 };
	/**
	 * Labels 47 to 50, as 47 + (value - 2).
	 */
	public static final int[] POWER_MENU = { 2, 3, 4, 5 };
	/**
	 * Labels are 57 + value: 5 gives 62 and discard (9) gives 66, while the lists below give 67 to
	 * 69. Every list puts discard second.
	 */
	public static final int[] CARD_ACTIONS = { 5, 9 };
	public static final int[] CARD_ACTIONS_TIER2 = { 10, 9 };
	public static final int[] CARD_ACTIONS_CATEGORY2 = { 11, 9 };
	public static final int[] CARD_ACTIONS_CATEGORY4 = { 12, 9 };

	// Card shop packs: the price of a pack of three cards, by pack 0..3.
	public static final int[] prices = { 200, 400, 700, 1000 };
	/**
	 * Keep equal to prices.length; pack indexes run 0 to packCount - 1.
	 */
	public static final int packCount = 4;

	// Fonts: the strip of each font id (13 and 14 share one, as 2 and 10 do), and the characters
	// of each strip in order. Font 0 is the card name, 1 dark and 2 light small print, 4 dark and 5
	// light text, 6 grey text, 7 body text, 8 and 9 the counters, 11 dark and 12 light narrow
	// text; 0, 7, 8 and 9 are light with a dark outline, for any background.
	public static final String[] fontSources = { "/font12.png", "/font8k.png", "/font8.png", null, "/font10k.png",
			"/font10.png", "/font10g.png", "/font11.png", "/font14.png", "/font14y.png", "/font8.png", "/font10ck.png",
			"/font10c.png", "/font7.png", "/font7.png" };
	/**
	 * All 95 printable ASCII characters from space to '~' in code order, so a glyph's index is its
	 * code minus 32: 'A' (65) is glyph 33.
	 */
	public static final String glyphTable7 = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	/**
	 * Every font strip shares this one table, so all strips hold the same characters in the same
	 * order.
	 */
	public static final String glyphTable8 = glyphTable7;
	public static final String glyphTable10 = glyphTable7;
	public static final String glyphTable10Alt = glyphTable7;
	public static final String glyphTable11 = glyphTable7;
	public static final String glyphTable12 = glyphTable7;
	public static final String glyphTable14 = glyphTable7;
}
