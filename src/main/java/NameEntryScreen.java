/*
 * A six-letter name-entry screen: the player spells a name from the letters A to Z and '-', and
 * confirming it looks the name up in CardDatabase.itemNames. A match unlocks that card, adds an
 * owned copy and shows its details; a miss switches to a message state. handleInput moves a cursor
 * and cycles letters, and it sets keyPressed flags that drawCharRow reads and clears on the next
 * frame, so a pressed arrow shows for one frame. paint draws the header first, then either the
 * detail view with the letter row (state 0) or a full-screen message (states 1 and 2). The draw
 * helpers share drawX and drawY as a running pen position, so the order in which they are called
 * matters.
 */
import javax.microedition.lcdui.Image;

// 牌名输入界面
public final class NameEntryScreen implements Layout
{
	/**
	 * Set by each paint call and used by every draw helper, so the helpers only work when called
	 * from within paint.
	 */
	private Painter graphics;
	/**
	 * Position of the letter being edited, from 0 to chars.length - 1, wrapping around at both
	 * ends.
	 */
	private int cursor;
	/**
	 * Position in CHARSET of the letter under the cursor. It is re-read from chars whenever the
	 * cursor moves, so up and down always step from the letter shown.
	 */
	private int charIndex;
	/**
	 * 0 edits the name. 1 shows the message set when confirmName finds no match, and any confirm
	 * or back key returns to 0. 2 shows the opening notice; confirm starts editing and back
	 * requests screen 5.
	 */
	private int state;
	/**
	 * drawX and drawY are a pen position that paint resets to 0,0 and the helpers move forward,
	 * and sometimes back, as they lay things out.
	 */
	private int drawX;
	private int drawY;
	/**
	 * The six letters being spelled. The first '-' ends the name, because confirmName drops it and
	 * everything after it.
	 */
	private char[] chars;
	/**
	 * Index into GameState2.texts for the text drawn in states 1 and 2.
	 */
	private int messageId;
	/**
	 * Index into CardDatabase.cards of the last matched card, or -1 for none. While it is -1, the
	 * card row and the card picture are left empty.
	 */
	private int selectedIndex;
	/**
	 * One flag per arrow (0 left, 1 right, 2 up, 3 down). handleInput sets it and drawCharRow
	 * clears it after drawing the pressed image.
	 */
	private boolean[] keyPressed;
	/**
	 * cardArtWidth and cardArtHeight are the size of image 52 and are used to place the category
	 * icon inside the frame.
	 */
	private int cardArtWidth;
	private int cardArtHeight;
	/**
	 * boxWidth and boxHeight are the size of image 68, the frame size used for every category's
	 * card box and for the height of the card area.
	 */
	private int boxWidth;
	private int boxHeight;
	
	/**
	 * The letters cycle through this string. Index 0 ('A') fills empty slots, and the last
	 * character ('-') acts as the end marker.
	 */
	private final static String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-";
	
	public NameEntryScreen()
	{
		cursor = 0;
		charIndex = 0;
		state = 0;
		drawX = 0;
		drawY = 0;
		messageId = 0;
		selectedIndex = -1;
		keyPressed = new boolean[4];
		for (int i = 0; i < 4;  i++)
		{
			keyPressed[i] = false;
		}
		
		// A pending notice opens the screen in state 2 instead of the edit state. The flag is
		// cleared here so the message appears only once.
		if (GameState2.nameNoticePending)
		{
			state = 2;
			messageId = 0x22A; // 枚数不足
			GameState2.nameNoticePending = false;
		}
		// All slots start as 'A', so confirming without edits looks up "AAAAAA".
		chars = new char[6];
		for (int j = 0; j < 6; j++)
			chars[j] = CHARSET.charAt(0);
			
		cardArtWidth = GameState2.imageWidths[52];
		cardArtHeight = GameState2.imageHeights[52];
		boxWidth = GameState2.imageWidths[68];
		boxHeight = GameState2.imageHeights[68];
	}
    
    // 绘制UI
    public final void paint(Painter graphics)
	{
		// Resetting the pen each frame keeps the layout from drifting, because the helpers only
		// move drawX and drawY relative to where they were.
		drawX = 0;
		drawY = 0;
		this.graphics = graphics;
		// Mode 1 stays set for every helper. drawItemCard switches to 0 for its card text and sets
		// 1 again before it returns.
		GameState2.textRenderer.drawMode = 1;

		drawEntryScreen();
		if (state == 0)
		{
			drawDetailScreen();
		}
		// States 1 and 2 draw the same message screen and differ only in how handleInput treats
		// the back key.
		if (state == 1)
		{
			drawMessageScreen();
		}
		if (state == 2)
		{
			drawMessageScreen();
		}
		// The drop shadow is switched off again once all parts are drawn.
		GameState2.textRenderer.resetDrawMode();
	}

	// 绘制牌名输入界面
	private void drawEntryScreen()
	{	
		// Widths are measured first because each divider is placed after the text before it.
		// "0000000" reserves a seven-digit money field whatever the actual amount is.
		int titleWidth = GameState2.textRenderer.prepare(4, GameState2.texts[557]); // 牌名输入
		int coinsWidth = GameState2.textRenderer.prepare(4, "0000000");
		
		graphics.setClip(drawX, drawY, 240, 320);
		graphics.drawImageTopLeft(GameState2.images[40], drawX, drawY); // 0x28 输入接口背景
		graphics.setColor(0xffffff);
		graphics.fillRect(drawX, drawY, 240, 12);
		graphics.setColor(0);
		graphics.drawLine(drawX, 12, 240, 12);
		drawX += 2;
		// Clipping to one icon cell and shifting sheet 88 left by that cell's offset draws just
		// that icon. The same method is used for every header and table icon.
		graphics.setClip(drawX, drawY, headerIconWidths[0], 12); // 玩家
		graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[0], drawY); // 0x58 小背景
		graphics.setClip(0, 0, 240, 320);
		graphics.setStrokeStyle(Painter.DOTTED);
		drawX += 2 + headerIconWidths[0];
		graphics.drawLine(drawX, drawY, drawX, 12);
		drawX += 3;
		GameState2.textRenderer.drawString(graphics, 4, GameState2.texts[557], drawX, 6, 35); // 牌名输入
		// headerIconWidths[0] is added again here to leave room for the title text, so the next divider
		// lands past it.
		drawX += 2 + titleWidth + headerIconWidths[0];
		graphics.drawLine(drawX, drawY, drawX, 12);
		drawX += 3; // 文字间距
		graphics.setClip(drawX, drawY, headerIconWidths[1], 12); // 文字
		graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[1], drawY); // 0x58 小背景
		drawX += headerIconWidths[1] + 2 + coinsWidth + 1;
		GameState2.textRenderer.drawString(graphics, 4, (new StringBuffer()).append("").append(GameState2.money).toString(), drawX, 6, 37); // 金币
		graphics.setClip(0, 0, 240, 320);
		drawX += headerIconWidths[1];
		graphics.drawLine(drawX, drawY, drawX, 12);
		// drawY ends 18 pixels below the top, which is where drawDetailScreen starts its table.
		drawY += 18;
	}

	// 绘制卡牌和字符框
	private void drawDetailScreen()
	{
		// Lays out five columns (number, name, cost, category, stock) whose widths come from
		// measured text and icon widths. The same x steps, each with a 4-pixel gap, are repeated
		// for the header dividers and the card-row dividers so the two line up.
		drawX = 0;
		int numberWidth = GameState2.textRenderer.prepare(4, "000");
		// For example, if "000" measures 18 pixels, the name column is 120 + 9 = 129 wide.
		int nameColumnWidth = 120 + numberWidth / 2;
		int costWidth = GameState2.textRenderer.prepare(4, "00");
		int categoryColumnWidth = headerIconWidths[6];
		int stockColumnWidth = headerIconWidths[5] + numberWidth / 2;
		// highlightWidth limits the black stripe behind the card row to the summed column widths plus
		// four 4-pixel gaps and slack.
		int highlightWidth = numberWidth + nameColumnWidth + costWidth + categoryColumnWidth + stockColumnWidth + 20;
		graphics.setClip(0, 0, 240, 320);
		graphics.setStrokeStyle(Painter.SOLID);
		graphics.drawRect(drawX, drawY, 240, 26);
		graphics.setStrokeStyle(Painter.DOTTED);
		drawX += numberWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += nameColumnWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += costWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += categoryColumnWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		graphics.setStrokeStyle(Painter.SOLID);
		drawX = numberWidth / 2 + 2;
		GameState2.textRenderer.drawString(graphics, 4, GameState2.texts[482], drawX, drawY + 6, 41); // 数量
		drawX += 8 + numberWidth / 2;
		GameState2.textRenderer.drawString(graphics, 4, GameState2.texts[481], drawX, drawY + 6, 35); // 品名
		drawX += nameColumnWidth + 2 + (costWidth / 2 - headerIconWidths[3] / 2);
		// The one-pixel nudge lowers the header icons. It is absorbed by the + 13 below, which
		// puts drawY 14 below the table top; the 12-pixel card row then ends exactly at the bottom
		// of the 26-pixel rectangle drawn above.
		drawY++;
		graphics.setClip(drawX, drawY, headerIconWidths[3], 12);
		graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[3], drawY); // 0x58 小背景
		drawX += costWidth / 2 + headerIconWidths[3] / 2 + 4 + (categoryColumnWidth / 2 - headerIconWidths[4] / 2);
		graphics.setClip(drawX, drawY, headerIconWidths[4], 12);
		graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[4], drawY); // 0x58 
		drawX += 4 + (categoryColumnWidth / 2 + headerIconWidths[4] / 2) + (stockColumnWidth / 2 - headerIconWidths[5] / 2);
		graphics.setClip(drawX, drawY, headerIconWidths[5], 12);
		graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[5], drawY); // 0x58 
		graphics.setClip(0, 0, 240, 320);
		drawX = 0;
		drawY += 12 + 1;
		graphics.drawLine(drawX, drawY, 240, drawY);
		drawX = 0;
		graphics.setColor(0);
		// The black stripe is clipped to highlightWidth. The dividers over it are drawn in white,
		// then the colour goes back to black for the row text.
		graphics.setClip(drawX, drawY, highlightWidth, 12);
		graphics.fillRect(drawX, drawY, highlightWidth, 12);
		graphics.setColor(0xffffff);
		graphics.setStrokeStyle(Painter.DOTTED);
		drawX += numberWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += nameColumnWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += costWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		drawX += categoryColumnWidth + 4;
		graphics.drawLine(drawX, drawY, drawX, drawY + 12 + 12 + 2);
		graphics.setStrokeStyle(Painter.SOLID);
		graphics.setColor(0);
		// Without a matched card, the stripe and its dividers stay empty.
		if (selectedIndex != -1)
		{
			drawX = 0;
			drawX += 2;
			GameState2.textRenderer.drawString(graphics, 5, (new StringBuffer()).append("").append(CardDatabase.cards[selectedIndex].id).toString(), drawX, drawY + 6, 35);
			drawX += 6 + numberWidth;
			GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[CardDatabase.cards[selectedIndex].nameId].toUpperCase(), drawX, drawY + 6, 35);
			drawX += nameColumnWidth + 2 + costWidth / 2;
			GameState2.textRenderer.drawString(graphics, 5, (new StringBuffer()).append("").append(CardDatabase.cards[selectedIndex].cost).toString(), drawX, drawY + 6, 41);
			drawX += costWidth / 2 - 2 + (categoryColumnWidth - headerIconWidths[6 + CardDatabase.cards[selectedIndex].category] / 2);
			graphics.setClip(drawX, drawY, headerIconWidths[16 + CardDatabase.cards[selectedIndex].category], 12);
			graphics.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[16 + CardDatabase.cards[selectedIndex].category], drawY); // 0x58 
			drawX += 6 + (categoryColumnWidth / 2 + headerIconWidths[16 + CardDatabase.cards[selectedIndex].category] / 2) + (stockColumnWidth / 2 - headerIconWidths[5] / 2);
			// Shows the copies in the deck out of the most allowed, and in parentheses the owned copies
			// left out of the deck.
			GameState2.textRenderer.drawString(graphics, 12, (new StringBuffer()).append(CardDatabase.cards[selectedIndex].deckCount).append("/").append(CardDatabase.cards[selectedIndex].maxCount).append("(").append(CardDatabase.cards[selectedIndex].ownedCount - CardDatabase.cards[selectedIndex].deckCount).append(")").toString(), drawX, drawY + 7, 35);
		}
		drawY += 12;
		drawX = 0;
		graphics.setClip(0, 0, 240, 320);
		graphics.setStrokeStyle(Painter.SOLID);
		graphics.drawLine(drawX, drawY, 240, drawY);
		graphics.setStrokeStyle(Painter.DOTTED);
		graphics.setClip(0, 0, 240, 320);
		// The divider at x = 120 splits the lower area: the card picture is centred on x = 60 on
		// the left, and the description starts at x = 126 on the right, wrapped to 102 pixels.
		graphics.drawLine(120, drawY, 120, drawY + boxHeight + 12);
		if (selectedIndex != -1)
		{
			drawX = 60 - boxWidth / 2;
			drawY += 6;
			drawItemCard(selectedIndex, drawX, drawY);
			String description = GameState2.texts[CardDatabase.cards[selectedIndex].descId];
			if (CardDatabase.cards[selectedIndex].type == 2)
			{
				// Kind 2 cards get a rate line in front of their description. The '|' characters
				// act as line breaks for drawWrapped.
				description = (new StringBuffer()).append(GameState2.texts[500]).append(":").append(CardDatabase.cards[selectedIndex].percent).append("%|").append(description).toString(); // 确率
			}
			if (CardDatabase.cards[selectedIndex].type == 1 && CardDatabase.cards[selectedIndex].category == 0)
			{
				// For example, power 30, stack 2 and chance 15 give "<label>:30 x 2|<label>:15%|"
				// before the description. With a stack of 1, the " x" part is left out.
				description = (new StringBuffer()).append(GameState2.texts[498]).append(":").append(CardDatabase.cards[selectedIndex].power).append(CardDatabase.cards[selectedIndex].stack > 1 ? (new StringBuffer()).append(" x ").append(CardDatabase.cards[selectedIndex].stack).toString() : "").append("|").append(GameState2.texts[499]).append(":").append(CardDatabase.cards[selectedIndex].chance).append("%|").append(description).toString(); // 修士,返,率
			}
			// The + 6 and + 32 shifts are each undone, so drawY returns to its value before the
			// card block and the bottom line is placed from the same base.
			drawY -= 6;
			drawX = 120 + 6;
			drawY += 32;
			GameState2.textRenderer.drawWrapped(graphics, 4, description.toUpperCase(), drawX, drawY, 102, 18);
			drawY -= 32;
		}
		drawX = 0;
		drawY += boxHeight + 12;
		graphics.setClip(0, 0, 240, 320);
		graphics.setStrokeStyle(Painter.SOLID);
		graphics.drawLine(drawX, drawY, 240, drawY);
		drawY += 18;
		drawX = 120;
		drawCharRow(drawX, drawY);
	}

	// 绘制消息屏幕
	private void drawMessageScreen()
	{
		// Fills the whole 240x320 screen, so the header already drawn is hidden. The text is
		// centred on (120,160) and wrapped to 236 pixels.
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[messageId].toUpperCase(), 120, 160, 236, 40);
	}

	// 绘制卡片
	private void drawItemCard(int index, int cardX, int cardY)
	{
		Image icon = null;
		Image frame = null;
		// The category picks both the icon and the frame; category 3 also picks the icon by
		// variant.
		switch (CardDatabase.cards[index].category)
		{
		default:
			break;

		case 0: // 装
			icon = GameState2.images[52]; // 0x34
			frame = GameState2.images[68]; // 0x44
			break;

		case 1: // 消
			icon = GameState2.images[48]; // 0x30
			frame = GameState2.images[66]; // 0x42
			break;

		case 2: // 販
			icon = GameState2.images[51]; // 0x33
			frame = GameState2.images[67]; // 0x43
			break;

		case 3: // 道
			if (CardDatabase.cards[index].variant == 4)
			{
				icon = GameState2.images[53]; // 0x35
			}
			else if (CardDatabase.cards[index].variant == 12)
			{
				icon = GameState2.images[54]; // 0x36
			}
			else if (CardDatabase.cards[index].variant == 11)
			{
				icon = GameState2.images[55]; // 0x37
			}
			else
			{
				icon = GameState2.images[50]; // 0x32
			}
			frame = GameState2.images[65]; // 0x41
			break;

		case 4: // 戦
			icon = GameState2.images[49]; // 0x31
			frame = GameState2.images[64]; // 0x40
			break;
		}
		int lineHeight = GameState2.textRenderer.getHeight(0);
		graphics.setClip(cardX, cardY, boxWidth, boxHeight);
		graphics.drawImageTopLeft(frame, cardX, cardY);
		// The icon is centred horizontally and sits one seventh of the spare height down, plus 1.
		// For example, boxHeight 70 and cardArtHeight 42 give 28 / 7 + 1 = 5.
		graphics.drawImageTopLeft(icon, cardX + (boxWidth / 2 - cardArtWidth / 2) - 1, cardY + (boxHeight - cardArtHeight) / 7 + 1);
		// Mode 0 applies to the card's own text only; mode 1 is set again at the end because paint
		// expects it.
		GameState2.textRenderer.drawMode = 0;
		// The label is chosen by card type from texts[57 + type].
		GameState2.textRenderer.prepare(7, GameState2.texts[57 + CardDatabase.cards[index].type].toUpperCase()); // 買
		GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[57 + CardDatabase.cards[index].type].toUpperCase(), cardX + ((boxWidth - 2) / 2 - cardArtWidth / 2), cardY + (boxHeight - cardArtHeight) / 7 + 1, 19);
		GameState2.textRenderer.prepare(8, (new StringBuffer()).append("").append(CardDatabase.cards[index].cost).toString());
		GameState2.textRenderer.drawString(graphics, 8, (new StringBuffer()).append("").append(CardDatabase.cards[index].cost).toString(), cardX + (boxWidth / 2 - cardArtWidth / 2) - 2 + cardArtWidth - 1, cardY + (boxHeight - cardArtHeight) / 7 + 1, 21);
		GameState2.textRenderer.prepare(0, GameState2.texts[CardDatabase.cards[index].nameId]);
		String name = GameState2.texts[CardDatabase.cards[index].nameId];
		// Names up to 11 characters pass unchanged. A 14-character name becomes its first 11
		// characters followed by '.'.
		if (name.length() > 1)
		{
			name = (new StringBuffer()).append(GameState2.texts[CardDatabase.cards[index].nameId].substring(0, GameState2.texts[CardDatabase.cards[index].nameId].length() <= 11 ? GameState2.texts[CardDatabase.cards[index].nameId].length() : 11)).append(GameState2.texts[CardDatabase.cards[index].nameId].length() > 11 ? "." : "").toString();
		}
		GameState2.textRenderer.drawString(graphics, 0, name, cardX + boxWidth / 2, cardY + boxHeight / 2 + lineHeight / 2, 41);
		graphics.setColor(0);
		GameState2.textRenderer.drawMode = 1;
	}

	// 绘制字符行
	private void drawCharRow(int centerX, int y)
	{	
		// The row width is two arrows, six letter cells of charWidth, five 10-pixel gaps, 12
		// pixels of padding and two more charWidth. Half of it is taken from centerX. For example,
		// an arrow width of 8 and a charWidth of 10 give 158, so startX = 120 - 79 = 41.
		int charWidth = GameState2.textRenderer.prepare(4, "W");
		int startX = centerX - (2 * arrowWidths[6] + charWidth * chars.length + 10 * (chars.length - 1) + 12 + 2 * charWidth) / 2;
		int rowY = y;
		int lineHeight = GameState2.textRenderer.getHeight(4);
		rowY += 20;
		if (keyPressed[0])
		{
			drawLeftArrowPressed(startX, rowY + (lineHeight - 7));
			keyPressed[0] = false;
		}
		else
		{
			drawLeftArrow(startX, rowY + (lineHeight - 7));
		}
		// The first letter's centre lies past the left arrow, a 6-pixel gap and half a cell.
		int charX = startX + (arrowWidths[6] + 6 + charWidth / 2);
		for (int index = 0; index < chars.length; index++)
		{
			if (index == cursor)
			{
				if (keyPressed[2])
				{
					drawUpArrowPressed(charX - arrowWidths[4] / 2, (rowY - 14) - 6);
					keyPressed[2] = false;
				}
				else
				{
					drawUpArrow(charX - arrowWidths[4] / 2, (rowY - 14) - 6);
				}
				graphics.setColor(0);
				// The cursor letter gets a black box two cells wide and two lines tall, with its
				// up and down arrows drawn above and below it.
				graphics.setClip(charX - charWidth, rowY, 2 * charWidth, 2 * lineHeight);
				graphics.fillRect(charX - charWidth, rowY, 2 * charWidth, 2 * lineHeight);
				GameState2.textRenderer.drawString(graphics, 5, (new StringBuffer()).append("").append(chars[index]).toString(), charX, rowY + lineHeight / 2, 25);
				if (keyPressed[3])
				{
					drawDownArrowPressed(charX - arrowWidths[4] / 2, rowY + 6 + 2 * lineHeight);
					keyPressed[3] = false;
				}
				else
				{
					drawDownArrow(charX - arrowWidths[4] / 2, rowY + 6 + 2 * lineHeight);
				}
			}
			else
			{
				GameState2.textRenderer.drawString(graphics, 4, (new StringBuffer()).append("").append(chars[index]).toString(), charX, rowY + lineHeight / 2, 25);
			}
			// Letter centres are 10 + 1.5 × charWidth apart.
			charX += 10 + charWidth / 2 + charWidth;
		}
		
		// Steps back from past the last letter and adds a 6-pixel gap to place the right arrow.
		charX -= 10 + charWidth;
		charX += 6;
		if (keyPressed[1])
		{
			drawRightArrowPressed(charX, rowY + (lineHeight - 7));
			keyPressed[1] = false;
		}
		else
		{
			drawRightArrow(charX, rowY + (lineHeight - 7));
		}
	}

    // 绘制箭头
    private void drawLeftArrowPressed(int x, int y)
	{
		// Each arrow helper clips a 14-pixel-high cell of sheet 47 and shifts the sheet by that
		// cell's offset. Cells 0 to 3 are the normal up, down, left and right arrows, and cells 4
		// to 7 are their pressed forms.
		graphics.setClip(x, y, arrowWidths[6], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[6], y); // 0x2F
	}

	private void drawRightArrowPressed(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[7], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[7], y); // 0x2F
	}

	private void drawUpArrowPressed(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[4], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[4], y); // 0x2F
	}

	private void drawDownArrowPressed(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[5], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[5], y); // 0x2F
	}

	private void drawLeftArrow(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[2], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[2], y); // 0x2F
	}

	private void drawRightArrow(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[3], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[3], y); // 0x2F
	}

	private void drawUpArrow(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[0], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[0], y); // 0x2F
	}

	private void drawDownArrow(int x, int y)
	{
		graphics.setClip(x, y, arrowWidths[1], 14);
		graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[1], y); // 0x2F
	}
	
	// 选择卡牌
	private void selectItem(int index)
	{
		CardDatabase.cards[index].unlock();
		// Each successful entry adds one owned copy. The stock column shows owned - in deck, so
		// every confirmed name grows that figure.
		CardDatabase.cards[index].ownedCount++;
		// The next paint shows this card in the row and as a picture.
		selectedIndex = index;
	}
    
    // 按键输入处理
    public final void handleInput()
	{
		// pressedKeys is read as a bit mask. Only the first matching key is handled per call, in
		// the order left, right, up, down, confirm, back. Each of the three states calls
		// clearKeys, so a press is acted on only once.
		switch (state)
		{
		case 0: // 正常模式
			if ((GameState2.pressedKeys & 2) != 0) // 左键，前一个位置
			{
				// For example, moving left from slot 0 wraps to slot 5.
				cursor = cursor - 1;
				if (cursor < 0)
					cursor = chars.length - 1;
				charIndex = CHARSET.indexOf(chars[cursor]);
				keyPressed[0] = true;
				GameState2.midiPlayer.play(0, 13, 0);
			}
			else if ((GameState2.pressedKeys & 8) != 0) // 右键，下一个位置
			{
				cursor = cursor + 1;
				if (cursor > chars.length - 1)
					cursor = 0;
				charIndex = CHARSET.indexOf(chars[cursor]);
				keyPressed[1] = true;
				GameState2.midiPlayer.play(0, 13, 0);
			}
			else if ((GameState2.pressedKeys & 1) != 0) // 上键，前一个字母
			{
				// For example, moving up from 'A' (index 0) wraps to '-' (index 26).
				charIndex = charIndex - 1;
				if (charIndex < 0)
					charIndex = CHARSET.length() - 1;
				chars[cursor] = CHARSET.charAt(charIndex);
				keyPressed[2] = true;
				GameState2.midiPlayer.play(0, 13, 0);
			}
			else if ((GameState2.pressedKeys & 4) != 0) // 下键，下一个字母
			{
				charIndex = charIndex + 1;
				if (charIndex > CHARSET.length() - 1)
					charIndex = 0;
				chars[cursor] = CHARSET.charAt(charIndex);
				keyPressed[3] = true;
				GameState2.midiPlayer.play(0, 13, 0);
			}
			else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) // 确认
			{
				// The cursor is reset before confirmName, and charIndex is re-read afterwards
				// because a match resets every letter to 'A'.
				cursor = 0;
				confirmName();
				charIndex = CHARSET.indexOf(chars[cursor]);
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				GameState2.nextScreen = 5;
			}
			GameState2.clearKeys();
			break;
			

		case 1:
			// In state 1, both confirm and back go back to editing with the letters left as typed.
			if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0)
			{
				state = 0;
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				state = 0;
			}
			GameState2.clearKeys();
			break;

		case 2: // 枚数不足
			if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) // 确认
			{
				state = 0;
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				GameState2.nextScreen = 5;
			}
			GameState2.clearKeys();
			break;
		}
	}

	// 确认名字
	private void confirmName()
	{	
		boolean found = false;
		// For example, "AB-CDE" becomes "AB". With no '-', all six letters are used.
		String name = new String(chars);
		
		// 剔除'-'符号
		int idx = -1;
		if ( (idx = name.indexOf("-")) != -1 )
			name = name.substring(0, idx);
		
		// Linear search that stops at the first equal name; itemIndices holds the card index for
		// each itemNames position.
		for (int i = 0; i < CardDatabase.itemNames.length; i++)
		{
			if (name.equals(CardDatabase.itemNames[i]))
			{
				found = true;
				selectItem(CardDatabase.itemIndices[i]);
				break;
			}
		}

		if (!found)
		{
			// On a miss the letters stay, so the player can correct them. The card display is
			// cleared.
			selectedIndex = -1;
			state = 1;
			messageId = 0x22C; // この牌名は登録されていない
			return;
		}
		else // 重置
		{
			// After a match, every slot goes back to 'A', ready for the next name.
			for (int i = 0; i < chars.length; i++)
				chars[i] = CHARSET.charAt(0);
		}
	}
}
