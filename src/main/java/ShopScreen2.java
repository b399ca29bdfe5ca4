import javax.microedition.lcdui.Image;

/**
 * Shop screen driven by one state number: 0 main menu, 1 buy sub-options, 2 sell list, 3 category
 * packs, 4 single-card slots, 5 status or confirm message chosen by pendingCode, 6 return message
 * shown on entry.
 */
public final class ShopScreen2 implements Layout
{
	private Painter canvas;
	//single ints
	private int menuIndex = 0, subMenuIndex = 0;
	private int state = 0;
	private int drawX = 0, drawY = 0;
	/**
	 * itemIndex is an absolute position in itemIndices, not a row on the page; pageIndex must stay
	 * equal to itemIndex / 10 for the list to draw the cursor.
	 */
	private int pageIndex = 0, itemIndex = 0, categoryIndex = 0, pendingCode = 0, itemCount = 0, pageCount = 0;
	/**
	 * Every cart entry must be -1 before fillCart runs, so its uniqueness loop is entered at least
	 * once; fillCart sets them back to -1 after each purchase.
	 */
	private int cart[] = { -1, -1, -1 }, sellCount = 1;
	private int scrollStep = 0, scrollOffset = 0, scrollTarget = 0;
	public int cardWidth = 0, cardHeight = 0;
	private int cardArtWidth, cardArtHeight, slotWidth, slotHeight;
	private int cartScrollStep = 0, cartScrollOffset = 0, cartScrollTarget = 0;
	private int inputDelay = 0;
	//arrays
	private int itemIndices[];
	private int itemsByCategory[][], categoryCounts[];     
	//single booleans
	private boolean showMessage = false, scrollingLeft = false, scrollingRight = false;
	private String message;
	//key hold
	private long lastKeyTime = 0;
	private boolean keyHeld = false, keyRepeating = false;


	//constructor
	public ShopScreen2()
	{
		//when the notice flag is set, open the shop on the return message
		if (GameState2.shopNoticePending == true)
		{
			// Opening in state 6 skips the main menu until the message is dismissed.
			state = 6; //show the return message
			pendingCode = 553;
			GameState2.shopNoticePending = false; //clear the flag
		}
	}


	//go through cardlist and get every card thats been unlocked
	private void rebuildItemList()
	{
		// The list is counted first and filled second so the array is sized exactly to the
		// unlocked cards.
		itemCount = 0;
		itemIndices = null;
		Painter.collectGarbage();

		for (int i = 0; i < CardDatabase.cards.length; ++i)
		{
			if (CardDatabase.cards[i].unlocked == true) itemCount++;
		}

		itemIndices = new int[itemCount];

		int n = 0;
		for (int i = 0; i < CardDatabase.cards.length; ++i) //assign the cards found to an index arrau
		{
			if (CardDatabase.cards[i].unlocked == true) itemIndices[n++] = i;
		}

		// Ten rows per page, rounded up: 23 unlocked cards give 2 full pages plus 1 partial, so
		// pageCount is 3.
		pageCount = itemCount / 10;
		if ((itemCount % 10) != 0) pageCount++;
	}


	/**
	 * Groups in-stock cards by category 0 to 3 into itemsByCategory, with categoryCounts holding
	 * each group's size. It also refills GameState2.cardOffers when a shuffle is pending.
	 */
	private void buildCategoryIndex()
	{
		categoryCounts = null;
		itemsByCategory = null;
		Painter.collectGarbage();
		itemsByCategory = new int[GameState2.packCount][]; //4 categories
		categoryCounts = new int[GameState2.packCount];
		// Counts must start at zero because they are used as array sizes below.
		for (int i = 0; i < GameState2.packCount; ++i) categoryCounts[i] = 0;

		for (int i = 0; i < CardDatabase.cards.length; ++i) //count the cards in each category
		{
			if (CardDatabase.cards[i].inStock == false) continue; //not in stock
			else categoryCounts[CardDatabase.cards[i].pack]++;
		}

		for (int j = 0; j < GameState2.packCount; ++j) //for each category
		{
			int counter = 0;
			itemsByCategory[j] = new int[categoryCounts[j]]; //init new array of size equal to number of cards in that category

			for (int i = 0; i < CardDatabase.cards.length; ++i) //assign the cards found to an index arrau
			{
				if (CardDatabase.cards[i].inStock == true && CardDatabase.cards[i].pack == j) //if its in stock and is of categort j
				{
					itemsByCategory[j][counter] = i; //assign it to the category
					counter++; //increment the read pointer
				}
			}
		}

		//fill the array slots with the shuffled randomized cards. also check uniqueness
		if (GameState2.reshuffleOffers == true)
		{
			// All three slots are drawn from one random category, so that category needs at least
			// three different in-stock cards.
			int randomCategory = GameState2.randomRange(0, GameState2.packCount - 1);

			// The loop runs only while two slots are equal and keeps redrawing all three until
			// they differ. Slots that start out identical, such as all -1, force at least one
			// draw.
			while (GameState2.cardOffers[0] == GameState2.cardOffers[1] || GameState2.cardOffers[1] == GameState2.cardOffers[2] || GameState2.cardOffers[2] == GameState2.cardOffers[0])
			{
				for (int n = 0; n < GameState2.cardOffers.length; ++n)
				{
					GameState2.cardOffers[n] = itemsByCategory[randomCategory][GameState2.randomRange(0, categoryCounts[randomCategory] - 1)];
				}
			}

			// Clearing the flag keeps the slots fixed until GameState2.reshuffleOffers is set again.
			GameState2.reshuffleOffers = false;
		}
	}



	/**
	 * Caches the sizes of sprites 52, 68 and 94. drawItemCard and the scroll code read these
	 * fields, so this must run before state 2, 3 or 4 is drawn.
	 */
	private void loadLayout()
	{
		cardArtWidth = GameState2.imageWidths[52];
		cardArtHeight = GameState2.imageHeights[52];
		slotWidth = GameState2.imageWidths[68];
		slotHeight = GameState2.imageHeights[68];
		cardWidth = GameState2.imageWidths[94];
		cardHeight = GameState2.imageHeights[94];
	}


	public final void paint(Painter p)
	{
		// The draw helpers move drawX and drawY as a cursor, so both are reset on every frame.
		drawX = 0; drawY = 0;
		canvas = p;
		GameState2.textRenderer.drawMode = 1;
		drawMenu();
		// drawMenu always runs first. Each state then draws on top of it, and states 5 and 6 cover
		// the whole screen.
		if (state == 2)
			drawItemList();
		if (state == 5)
			drawPendingMessage();
		if (state == 3)
		{
			drawCategoryScroll();
			if (showMessage == true)
				drawMessage(message);
		}
		if (state == 4)
			drawCartScroll();
		if (state == 6) 
			drawPendingMessage();

		// Queued text is flushed last so that it lands above all images.
		GameState2.textRenderer.resetDrawMode();
	}


	/**
	 * Key repeat for the sell list. The first press fires at once, a held key fires again after
	 * 400 ms, and then it repeats every 100 ms. Releasing all seven watched keys resets the cycle.
	 */
	private boolean shouldRepeat()
	{
		if ((GameState2.pressedKeys & 1) == 0 && (GameState2.pressedKeys & 4) == 0 && (GameState2.pressedKeys & 8) == 0 && (GameState2.pressedKeys & 2) == 0 && (GameState2.pressedKeys & 0x10) == 0 && (GameState2.pressedKeys & 0x200) == 0 && (GameState2.pressedKeys & 0x100) == 0 )
		{
			keyHeld = false;
			keyRepeating = false;
			return false;
		}
		else
		{
			if (keyHeld == false) //can respond immediately to the first keypress event
			{
				keyHeld = true;
				lastKeyTime = System.currentTimeMillis();
			}
			else if (keyRepeating == false) //just a single immediate event in case of constant pressing
			{
				if (System.currentTimeMillis() - lastKeyTime > 400)
				{
					lastKeyTime = System.currentTimeMillis();
					keyRepeating = true;
				}
				else
				{
					return false;
				}
			}
			else //these are the actual repeating events
			{
				if (System.currentTimeMillis() - lastKeyTime > 100)
				{
					lastKeyTime = System.currentTimeMillis();
				}
				else
				{
					return false;
				}
			}

			return true;
		}
	}


	public final void handleInput()
	{
		switch (state)
		{
		case 0:
			//main menu
			if ((GameState2.pressedKeys & 2) != 0)
			{
				menuIndex--;
				if (menuIndex < 0) menuIndex = 1;
			}
			else if ((GameState2.pressedKeys & 8) != 0)
			{
				menuIndex++;
				if (menuIndex > 1) menuIndex = 0;
			}
			else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) //select, advance to next screen
			{
				// menuIndex 0 opens the buy sub-options (state 1), and menuIndex 1 opens the sell
				// list (state 2).
				state = menuIndex + 1;
				itemIndex = 0; pageIndex = 0;
				if (state == 2)
				{
					loadLayout();
					rebuildItemList();
					// sellCount is 1 when the card has copies outside the deck and 0 when none
					// are left, so the list never starts above the available stock. With no card
					// there is nothing to sell, and the menu stays.
					if (itemCount == 0) state = 0;
					else if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) sellCount = 1;
					else sellCount = 0;
				}
				else
				{
					loadLayout();
					buildCategoryIndex();
				}
				GameState2.midiPlayer.play(0, 12, 0);
			}
			else if ((GameState2.pressedKeys & 0x100) != 0) //cancel, leave the shop
			{
				GameState2.nextScreen = 5;
			}
			GameState2.clearKeys();				
			break;
		case 1:
			//sub-options
			if ((GameState2.pressedKeys & 2) != 0)
			{
				subMenuIndex--;
				if (subMenuIndex < 0) subMenuIndex = 1;
			}
			else if ((GameState2.pressedKeys & 8) != 0)
			{
				subMenuIndex++;
				if (subMenuIndex > 1) subMenuIndex = 0;
			}
			else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0)
			{
				state = subMenuIndex + 3; //the categories are 3/4, items are just 2
				GameState2.midiPlayer.play(0, 12, 0);
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				state = 0;
				subMenuIndex = 0;
			}
			GameState2.clearKeys();
			break;
		case 2:
			//sell screen: up/down picks the card, left/right changes sellCount

			inputDelay--;
			// Movement and changes only happen on frames where the repeat timer allows an event.
			if (shouldRepeat() == false) break;

			if ((GameState2.pressedKeys & 1) != 0) 
			{
				// inputDelay counts down once per frame, and a move resets it to 2. This adds a
				// gap of a few frames on top of the repeat timer.
				if (inputDelay <= 0)
				{
					itemIndex--;

					// Crossing above the first row of a page moves back one page, and moving up
					// from item 0 wraps to the last item and the last page.
					if (itemIndex < (pageIndex * 10)) pageIndex--;
					if (pageIndex < 0) pageIndex = pageCount - 1;
					if (itemIndex < 0)
					{
						itemIndex = itemCount - 1;
						pageIndex = pageCount - 1;
					}

					if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) sellCount = 1;
					else sellCount = 0;

					inputDelay = 2;
				}
				break;
			}
			else if ((GameState2.pressedKeys & 4) != 0)
			{
				if (inputDelay <= 0)
				{
					itemIndex++;

					// Stepping past the tenth row of a page moves to the next page, and stepping
					// past the last item wraps to item 0 on page 0.
					if (itemIndex == (pageIndex * 10 + 10)) pageIndex++;
					if (itemIndex > (itemCount - 1)) 
					{
						itemIndex = 0;
						pageIndex = 0;
					}

					if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) sellCount = 1;
					else sellCount = 0;

					inputDelay = 2;
				}
				break;
			}
			else if ((GameState2.pressedKeys & 8) != 0) //increase
			{
				// sellCount can rise only while ownedCount - deckCount - sellCount stays positive,
				// which caps it at the copies outside the deck.
				if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount - sellCount) > 0) 
				{
					GameState2.midiPlayer.play(0, 13, 0);
					sellCount++;
				}

				GameState2.clearKeys();
				break;
			}
			else if ((GameState2.pressedKeys & 2) != 0) //decrease
			{
				GameState2.midiPlayer.play(0, 13, 0);
				// Decreasing never goes below 1, even though sellCount can be 0 when there is no
				// stock.
				if (sellCount > 1) sellCount--;
				GameState2.clearKeys();
				break;
			}
			else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0)
			{
				// A sale needs a confirmation first (code 515). Nothing is sold until Enter is
				// pressed in state 5.
				if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) 
				{
					pendingCode = 515;
					state = 5; //confirm the sale
				}
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				state = 0;
			}

			GameState2.clearKeys();
			break;
		case 3:
			//buy a game category screen
			//if showmessage is active now, clear it and return
			if (showMessage == true)
			{
				// While the purchase result is showing, any of these keys only closes it. No
				// navigation happens on the same press.
				if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0 || (GameState2.pressedKeys & 0x100) != 0)
					showMessage = false;
			}
			else
			{
				if ((GameState2.pressedKeys & 2) != 0) 
				{
					categoryIndex--;
					if (categoryIndex < 0) categoryIndex = GameState2.packCount - 1;
					startScrollRight();
				}
				else if ((GameState2.pressedKeys & 8) != 0)
				{
					categoryIndex++;
					if (categoryIndex > GameState2.packCount - 1) categoryIndex = 0;
					startScrollLeft();
				}
				else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) //buy a pack if there is enough gold and stock left
				{
					// A pack needs both enough gold and stock left in that category. When only the
					// stock is empty, the press does nothing.
					if (GameState2.money >= prices[categoryIndex] && GameState2.packStock[categoryIndex] > 0) 
					{
						fillCart();
						GameState2.saveGame();
					}
					else if (GameState2.money < prices[categoryIndex])
					{
						state = 5;
						pendingCode = 541;
					}
				}
				else if ((GameState2.pressedKeys & 0x100) != 0)
				{
					state = 1; //go back
				}
			}

			GameState2.clearKeys();
			break;
		case 4:
			//single card slots
			if ((GameState2.pressedKeys & 2) != 0) 
			{
				itemIndex--;
				// Cursor wraps over the three slots. The index shares itemIndex with the sell list
				// and is reset to 0 on leaving.
				if (itemIndex < 0) itemIndex = cart.length - 1;
				startCartScrollRight();
			}
			else if ((GameState2.pressedKeys & 8) != 0)
			{
				itemIndex++;
				if (itemIndex > cart.length - 1) itemIndex = 0;
				startCartScrollLeft();
			}
			else if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) //buy the card if the slot is filled and there is enough gold
			{
				// Slot value -1 marks an empty slot, and empty slots ignore the buy key.
				if (GameState2.cardOffers[itemIndex] != -1 && GameState2.money >= CardDatabase.cards[GameState2.cardOffers[itemIndex]].price) 
				{
					removeFromCart();
					GameState2.saveGame();
				}
				else if (GameState2.cardOffers[itemIndex] != -1 && GameState2.money < CardDatabase.cards[GameState2.cardOffers[itemIndex]].price)
				{
					pendingCode = 542;
					state = 5;
				}
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				state = 1; //go back
				itemIndex = 0; //reset the cart browser index
			}

			GameState2.clearKeys();
			break;
		case 5:
			//status/error message
			if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0) //enter
			{
				if (pendingCode == 515) 
				{
					// The card id is taken before sellItem, because sellItem rebuilds itemIndices
					// and the positions can shift.
					int id = itemIndices[itemIndex]; //the sold card's index
					sellItem(id); //sell

					// When the sold card is gone from the list, the cursor steps up one so it
					// stays on a valid row. Item 0 stays where it is.
					if (CardDatabase.cards[id].ownedCount == 0 && itemIndex > 0) 
					{
						itemIndex--; //if the cursor goes over, go below

						if (itemIndex < (pageIndex * 10)) pageIndex--;
						if (pageIndex < 0) pageIndex = pageCount - 1;
						if (itemIndex < 0)
						{
							itemIndex = itemCount - 1;
							pageIndex = pageCount - 1;
						}
					}

					//again calculate the possible number of rows for a sell input
					if (itemCount > 0 && (CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) sellCount = 1;
					else sellCount = 0;

					// Covers the case where the rebuild leaves itemIndex below zero.
					if (itemIndex < 0) itemIndex = itemCount - 1;

					GameState2.saveGame();
					// Each pending code returns to the screen that raised it, and any other code
					// returns to the main menu. A sale that empties the list returns to the menu.
					state = (itemCount > 0) ? 2 : 0;//go back to item
				}
				else if (pendingCode == 541) 
					state = 3; //not enough gold for a pack
				else if (pendingCode == 542)
					state = 4; //not enough gold for the card
				else
					state = 0;
			}
			else if ((GameState2.pressedKeys & 0x100) != 0)
			{
				if (pendingCode == 515) 
				{
					if ((CardDatabase.cards[itemIndices[itemIndex]].ownedCount - CardDatabase.cards[itemIndices[itemIndex]].deckCount) > 0) sellCount = 1;
					else sellCount = 0;
					state = 2;
				}
				else if (pendingCode == 541) 
					state = 3; //not enough gold for a pack
				else if (pendingCode == 542)
					state = 4; //not enough gold for the card
				else
				{
					itemIndex = 0;
					state = 0;
				}
			}

			GameState2.clearKeys();
			break;
		case 6:
			//return message set up by the constructor
			if ((GameState2.pressedKeys & 0x10) != 0 || (GameState2.pressedKeys & 0x200) != 0)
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


	private void drawMenu()
	{
		int msgWidth = GameState2.textRenderer.prepare(4, GameState2.texts[516]);
		int goldNumberWidth = GameState2.textRenderer.prepare(4, "0000000");
		// Sprite 93 is a strip of 8 equal frames, so one button is the width divided by 8. A
		// button's frame index is its position, and adding 4 gives the highlighted version.
		int buttonWidth = GameState2.imageWidths[93] / 8;
		int buttonHeight = GameState2.imageHeights[93];

		canvas.setClip(drawX, drawY, 240, 320);

		canvas.drawImageTopLeft(GameState2.images[40], drawX, drawY);

		canvas.setColor(0xFFFFFF);
		canvas.fillRect(drawX, drawY, 240, 12);

		canvas.setColor(0);
		canvas.drawLine(drawX, 12, 240, 12);
		drawX += 2;

		// Sprite 88 is an icon atlas. Each icon is shown by clipping to headerIconWidths[k] and shifting
		// left by headerIconOffsets[k].
		canvas.setClip(drawX, drawY, headerIconWidths[0], 12); //clean the space for the icon now
		canvas.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[0], drawY); //draw it in the space
		canvas.setClip(0, 0, 240, 320); //reset

		//separator after icon
		canvas.setStrokeStyle(Painter.DOTTED);
		drawX += 2 + headerIconWidths[0]; //shift over and clear the area
		canvas.drawLine( drawX, drawY, drawX, 12); 

		drawX += 3;
		GameState2.textRenderer.drawString(canvas, 4, GameState2.texts[516], drawX, 6, 35);

		drawX += 2 + msgWidth + headerIconWidths[0]; //shift over and clear the area to draw the icon
		canvas.drawLine( drawX, drawY, drawX, 12); //end separator

		drawX += 3;
		canvas.setClip(drawX, drawY, headerIconWidths[1], 12);
		canvas.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[1], drawY);

		// The space is reserved for seven digits so the gold number stays right-aligned as it
		// grows.
		drawX += 2 + headerIconWidths[1] + goldNumberWidth + 1;	//the gold number text
		GameState2.textRenderer.drawString(canvas, 4, "" + GameState2.money, drawX, 6, 37); 

		canvas.setClip(0, 0, 240, 320); //reset

		drawX += headerIconWidths[1];
		canvas.drawLine( drawX, drawY, drawX, 12);


		drawY += 18;

		//4 cards: 1 main menu, 1 sub menu= 2, 1 category menu, 1 cart menu
		drawX = 120 - ( (4 * buttonWidth) + 18 ) / 2;  //18 = 3 gaps of 6px

		for (int i = 0; i < 2; i++)
		{
			canvas.setClip(drawX + (i * (6 + buttonWidth)), drawY, buttonWidth, buttonHeight);

			if (i == menuIndex)
			{
				// The highlighted frame sits 4 frames to the right: offset (i + 4) * buttonWidth.
				canvas.drawImageTopLeft(GameState2.images[93], drawX + (i * (6 + buttonWidth)) - (i * buttonWidth + (4 * buttonWidth)), drawY);

				if (menuIndex + 1 == 1 || state == 3 || state == 4)
				{
					// The two buy options, in positions 2 and 3, only show their highlighted frame
					// while state 1 is active.
					if (state == 1) //only while the sub-options are open
					{
						for (int m = 2; m < 4; m++)
						{
							if (subMenuIndex + 2 == m && state != 0) //apply this to both buttons
							{
								canvas.setClip(drawX + (m * (6 + buttonWidth)), drawY, buttonWidth, buttonHeight);
								canvas.drawImageTopLeft(GameState2.images[93], drawX + (m * (6 + buttonWidth)) - (m * buttonWidth + (4 * buttonWidth)), drawY);
								if (state == 1) GameState2.textRenderer.drawWrapped(canvas, 4, GameState2.texts[517 + m], 120, 160, 240, 40);
							}
							else
							{
								canvas.setClip(drawX + (m * (6 + buttonWidth)), drawY, buttonWidth, buttonHeight);
								canvas.drawImageTopLeft(GameState2.images[93], drawX + (m * (6 + buttonWidth)) - (m * buttonWidth), drawY);
							}
						}
					}
				}
				if (state == 0) GameState2.textRenderer.drawWrapped(canvas, 4, GameState2.texts[517 + i], 120, 160, 240, 40); //the 1st message
			}
			else
			{
				canvas.drawImageTopLeft(GameState2.images[93], drawX + (i * (6 + buttonWidth)) - (i * buttonWidth), drawY);
			}
		}

		drawY += buttonHeight + 6;

		canvas.setStrokeStyle(Painter.SOLID);
		canvas.setClip(0, 0, 240,320);
		canvas.drawLine(0, drawY, 240, drawY);
	}




	private void drawItemList()
	{
		drawX = 0;

		int numberWidth = GameState2.textRenderer.prepare(4, "000");
		int typeWidth = GameState2.textRenderer.prepare(4, GameState2.texts[524]);
		// Column widths come from sample strings ("000", "0000") so the grid fits the widest
		// expected number.
		int nameColumnWidth = 80 + numberWidth / 2;
		int priceWidth = GameState2.textRenderer.prepare(4, "0000");
		int countWidth = headerIconWidths[27] + numberWidth / 2;
		int rowWidth = nameColumnWidth + numberWidth + typeWidth + priceWidth + countWidth + 4 * 5;

		int rowStart = 0, rowEnd = 0, row = 0;

		canvas.setClip(0, 0, 240, 320);
		canvas.setStrokeStyle(Painter.SOLID);

		canvas.drawRect(drawX, drawY, 240, 134);

		canvas.setStrokeStyle(Painter.DOTTED);

		drawX += numberWidth + 2 * 2;
		canvas.drawLine(drawX, drawY, drawX, drawY + 120 + 12 + 2);
		drawX += nameColumnWidth + 2 * 2;
		canvas.drawLine(drawX, drawY, drawX, drawY + 120 + 12 + 2);
		drawX += typeWidth + 2 * 2;
		canvas.drawLine(drawX, drawY, drawX, drawY + 120 + 12 + 2);
		drawX += priceWidth + 2 * 2;
		canvas.drawLine(drawX, drawY, drawX, drawY + 120 + 12 + 2);

		canvas.setStrokeStyle(Painter.SOLID);

		drawX = 2 + numberWidth / 2;
		GameState2.textRenderer.drawString(canvas, 4, GameState2.texts[482], drawX, drawY + 6, 41);

		drawX += 8 + numberWidth / 2;
		GameState2.textRenderer.drawString(canvas, 4, GameState2.texts[481], drawX, drawY + 6, 35);

		drawX += nameColumnWidth + 2 + (typeWidth / 2 - headerIconWidths[26] / 2);
		drawY++;
		canvas.setClip(drawX, drawY, headerIconWidths[26], 12);
		canvas.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[26], drawY);

		drawX += typeWidth / 2 + headerIconWidths[26] / 2 + 4 + (priceWidth / 2 - headerIconWidths[1] / 2);
		canvas.setClip(drawX, drawY, headerIconWidths[1], 12);
		canvas.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[1], drawY);

		drawX += priceWidth / 2 + headerIconWidths[1] / 2 + 4 + (countWidth / 2 - headerIconWidths[27] / 2);
		canvas.setClip(drawX, drawY, headerIconWidths[27], 12);
		canvas.drawImageTopLeft(GameState2.images[88], drawX - headerIconOffsets[27], drawY); 

		canvas.setClip(0, 0, 240, 320); //cleanup

		drawX = 0;
		drawY += 13;

		canvas.drawLine(drawX, drawY, 240, drawY);

		rowEnd = pageIndex * 10 + 10;

		// The last page is cut short. With 23 items, page 2 has rowEnd 30 clamped to 23, which
		// gives three rows.
		if (rowEnd > itemCount) rowEnd = pageIndex * 10 + (itemCount - pageIndex * 10);

		for (row = pageIndex * 10; row < rowEnd; row++)
		{
			if (row == itemIndex) 
			{
				drawX = rowStart; 

				canvas.setColor(0x000000);
				canvas.setClip(drawX, drawY, rowWidth, 14);
				canvas.fillRect(drawX, drawY, rowWidth, 14);

				drawX += 2;
				GameState2.textRenderer.drawString(canvas, 5, "" + CardDatabase.cards[itemIndices[row]].id, drawX, drawY + 6, 35);

				drawX += 4 + 2 + numberWidth;
				String name = GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId];
				// Names longer than 12 characters are cut to 12 and end with ".". Strings of
				// length 0 or 1 are left as they are.
				if (name.length() > 1) name =  GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].substring(0, (GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length() > 12 ? 12 : GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length())) + (GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length() > 12 ? "." : "");
				GameState2.textRenderer.drawString(canvas, 5, name, drawX,  drawY + 6, 35);

				drawX += nameColumnWidth + 2 + typeWidth / 2;
				GameState2.textRenderer.drawString(canvas, 5, GameState2.texts[521 + CardDatabase.cards[itemIndices[row]].pack], drawX, drawY + 6, 41);

				drawX += typeWidth / 2 + 4 + priceWidth / 2;
				// The price column shows a tenth of the card price, the same amount sellItem adds
				// to gold.
				GameState2.textRenderer.drawString(canvas, 5, "" + (CardDatabase.cards[itemIndices[row]].price / 10), drawX, drawY + 6, 41);

				drawX += priceWidth / 2 + 8 + (countWidth / 2 - headerIconWidths[27] / 2);
				// Shown as chosen / left after the choice (in the deck). Other rows use 1 or 0 as
				// their chosen amount.
				GameState2.textRenderer.drawString(canvas, 12, sellCount + "/" + (CardDatabase.cards[itemIndices[row]].ownedCount - CardDatabase.cards[itemIndices[row]].deckCount - sellCount) + "(" + CardDatabase.cards[itemIndices[row]].deckCount + ")", drawX, drawY + 7, 35);

				drawY += 12;
			}
			else
			{
				drawX = rowStart;

				drawX += 2;
				GameState2.textRenderer.drawString(canvas, 4, "" + CardDatabase.cards[itemIndices[row]].id, drawX, drawY + 6, 35);

				drawX += 4 + 2 + numberWidth;
				String name = GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId];
				if (name.length() > 1) name =  GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].substring(0, (GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length() > 12 ? 12 : GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length())) + (GameState2.texts[CardDatabase.cards[itemIndices[row]].nameId].length() > 12 ? "." : "");
				GameState2.textRenderer.drawString(canvas, 4, name, drawX, drawY + 6, 35);

				drawX += nameColumnWidth + 2 + typeWidth / 2;
				GameState2.textRenderer.drawString(canvas, 4, GameState2.texts[521 + CardDatabase.cards[itemIndices[row]].pack], drawX, drawY + 6, 41);

				drawX += typeWidth / 2 + 4 + priceWidth / 2;
				GameState2.textRenderer.drawString(canvas, 4, "" + (CardDatabase.cards[itemIndices[row]].price / 10), drawX, drawY + 6, 41);

				int sell = (CardDatabase.cards[itemIndices[row]].ownedCount - CardDatabase.cards[itemIndices[row]].deckCount > 0 ? 1 : 0);
				drawX += priceWidth / 2 + 8 + (countWidth / 2 - headerIconWidths[27] / 2);
				GameState2.textRenderer.drawString(canvas, 11, sell + "/" + (CardDatabase.cards[itemIndices[row]].ownedCount - CardDatabase.cards[itemIndices[row]].deckCount - sell) + "(" + CardDatabase.cards[itemIndices[row]].deckCount + ")", drawX, drawY + 7, 35);

				drawY += 12;
			}
		}

		row = pageIndex * 10 + 10;
		row -= rowEnd;
		if ( row < 10 ) 
		{
			// A short last page is padded with blank row height so the footer keeps its position
			// on every page.
			drawY += ( (pageIndex * 10 + 10) - rowEnd) * 12;
		}

		/*************  draw the triangles and middle page number ******************/
		drawX = rowStart;
		canvas.setClip(0, 0, 240, 320);
		canvas.setStrokeStyle(Painter.SOLID);

		drawX += priceWidth;
		canvas.drawLine(drawX, drawY + 1, drawX, (drawY + 12) - 1);
		drawX = 240 - priceWidth - 1;
		canvas.drawLine(drawX, drawY + 1, drawX, (drawY + 12) - 1);

		drawX = priceWidth / 2 + 2;
		// Four filled rows of widths 1, 3, 5 and 7 pixels draw the left page arrow, and the loop
		// below draws the mirrored right arrow.
		for (int j = 1; j <= 4; ++j)
		{
			canvas.fillRect(drawX - j - 1, drawY + 4 + (j - 1), 2 * j - 1, 1);
		}

		drawX =  (240 - priceWidth / 2);
		for (int j = 4; j > 0; --j)
		{
			canvas.fillRect(drawX - j, drawY + 8 - (j - 1), 2 * j - 1, 1);
		}

		GameState2.textRenderer.drawString(canvas, 11, (pageIndex + 1) + "/" + pageCount, 120, drawY + 6, 41);

		drawX = 0;
		drawY += 12;

		canvas.drawLine(drawX, drawY, 240, drawY);
		canvas.setStrokeStyle(Painter.SOLID);
		canvas.setClip(0, 0, 240, 320); //cleanup
		canvas.drawLine(120, drawY, 120, 320);

		drawX = 60 - slotWidth / 2;
		drawY += 6;
		drawItemCard(itemIndices[itemIndex], drawX, drawY); //draw the selected card

		String desc = GameState2.texts[CardDatabase.cards[itemIndices[itemIndex]].descId];

		// Type 2 cards put their percent in front of the description. Type 1 cards with category 0
		// put amount, stack size and chance in front. "|" separates the lines.
		if (CardDatabase.cards[itemIndices[itemIndex]].type == 2) 
			desc = GameState2.texts[500] + ":" + CardDatabase.cards[itemIndices[itemIndex]].percent + "%|" + desc;
		if (CardDatabase.cards[itemIndices[itemIndex]].type == 1 && CardDatabase.cards[itemIndices[itemIndex]].category == 0)
			desc = GameState2.texts[498] + ":" + CardDatabase.cards[itemIndices[itemIndex]].power + (CardDatabase.cards[itemIndices[itemIndex]].stack > 1 ? " x " + CardDatabase.cards[itemIndices[itemIndex]].stack : "") + "|" + GameState2.texts[499] + ":" + CardDatabase.cards[itemIndices[itemIndex]].chance + "%|" + desc;

		drawX = 126;

		GameState2.textRenderer.drawWrapped(canvas, 4, desc.toUpperCase(), drawX, drawY, 102, 18);
	}



	/**
	 * Draws three category cards: previous, current and next, wrapping around packCount.
	 * During a scroll animation each drawn card advances scrollOffset by one step.
	 */
	private void drawCategoryScroll()
	{
		int textHeight = GameState2.textRenderer.getHeight(4);
		int startX = 0;
		int shownCategory = 0;
		String msg = null;

		// The first card starts half a card off the left edge, so only the centre card is fully
		// shown.
		drawX = 0; startX = drawX - cardWidth / 2 + cardWidth / 10; //middle screen, left card

		for (int n = 0; n < 3; n++)
		{
			switch (n)
			{
			case 0: 
				shownCategory = categoryIndex-1 < 0 ? GameState2.packCount - 1 : categoryIndex - 1; //LEFT card
				break;
			case 1: 
				shownCategory = categoryIndex; //CENTRAL card
				break;
			case 2: 
				shownCategory = categoryIndex+1 == GameState2.packCount ? 0 : categoryIndex + 1; //RIGHT card
				break;
			}

			if (scrollingRight == true)
			{
				// scrollOffset moves by scrollStep on every card drawn until it reaches
				// scrollTarget, then the animation flag and offset are cleared.
				if (startX + scrollOffset < startX + scrollTarget)
				{
					scrollOffset += scrollStep;
					shownCategory++;
					if (shownCategory > GameState2.packCount - 1) shownCategory = 0;
				}
				else
				{					
					scrollingRight = false;
					scrollOffset = 0;	
				}
			}
			if (scrollingLeft == true)
			{
				if (startX + scrollOffset > startX + scrollTarget)
				{
					scrollOffset -= scrollStep;
					shownCategory--;
					if (shownCategory < 0) shownCategory = GameState2.packCount - 1;
				}
				else
				{					
					scrollingLeft = false;
					scrollOffset = 0;	
				}
			}

			drawY = 160 - (cardHeight + 24) / 2;
			GameState2.textRenderer.drawString(canvas, 4, GameState2.texts[521 + shownCategory], startX + scrollOffset, drawY, 25); 

			drawY += 6 + textHeight; 
			canvas.setClip(startX - cardWidth / 2 + scrollOffset, drawY, cardWidth, cardHeight);
			canvas.drawImageTopLeft(GameState2.images[94 + shownCategory], startX - cardWidth / 2 + scrollOffset, drawY);

			drawY += cardHeight;
			/**************  draw price *******************/
			canvas.setStrokeStyle(Painter.SOLID);
			canvas.setClip(0,0,240,320);
			canvas.drawRect(startX - cardWidth / 2 + scrollOffset, drawY, cardWidth - 1, 12);
			canvas.setClip(startX - cardWidth / 2 + scrollOffset + 6, drawY, headerIconWidths[1], 12);
			canvas.drawImageTopLeft(GameState2.images[88], startX - cardWidth / 2 + scrollOffset + 6 - headerIconOffsets[1], drawY);

			// prices and GameState2.packStock are indexed by category, the same index used for
			// sprite 94 + shownCategory and string 521 + shownCategory.
			GameState2.textRenderer.drawString(canvas, 4, "" + prices[shownCategory], startX - cardWidth / 2 + scrollOffset + cardWidth - 6, drawY + 6, 37);

			drawY += 12;
			/***************  draw units in stock *******************/
			canvas.setClip(0,0,240,320);
			canvas.drawRect(startX - cardWidth / 2 + scrollOffset, drawY, cardWidth - 1, 12);
			canvas.setClip(startX - cardWidth / 2 + scrollOffset + 6, drawY, headerIconWidths[26], 12);
			canvas.drawImageTopLeft(GameState2.images[88], startX - cardWidth / 2 + scrollOffset + 6 - headerIconOffsets[26], drawY);

			// Stock under 10 gets a leading zero, for example 7 becomes "07". Zero or less shows
			// string 525.
			if (GameState2.packStock[shownCategory] > 0) msg = "" + (GameState2.packStock[shownCategory] < 10 ? "0" : "") + GameState2.packStock[shownCategory];
			else msg = GameState2.texts[525];

			GameState2.textRenderer.drawString(canvas, 4, msg, startX - cardWidth / 2 + scrollOffset + cardWidth - 6, drawY + 6, 37);
			// The next card is placed 120 + 0.4 * cardWidth further right. For example, a 60 px
			// card moves 120 + 60 - 6 - 30 = 144 px.
			startX += 120 + cardWidth - cardWidth / 10 - cardWidth / 2;
		}

		drawY = 260;
		drawX = 6;

		if (scrollingRight == true) drawLeftArrowPressed(drawX, drawY);
		else drawLeftArrow(drawX, drawY);
		drawX = 234 - arrowWidths[3];
		if (scrollingLeft == true) drawRightArrowPressed(drawX, drawY);
		else drawRightArrow(drawX, drawY);
	}



	private void drawCartScroll()
	{
		int startX = 0;
		int shownSlot = 0;

		drawX = 0; startX = drawX - slotWidth / 2 + slotWidth / 10; //middle screen, left card

		for (int n = 0; n < 3; n++)
		{
			switch (n)
			{
			case 0: 
				// Same three-card carousel as the categories, over GameState2.cardOffers. It keeps its
				// own offsets but shares the scrollingLeft and scrollingRight flags.
				shownSlot = itemIndex-1 < 0 ? GameState2.cardOffers.length - 1 : itemIndex - 1; //LEFT card
				break;
			case 1: 
				shownSlot = itemIndex; //CENTRAL card
				break;
			case 2: 
				shownSlot = itemIndex+1 == GameState2.cardOffers.length ? 0 : itemIndex + 1; //RIGHT card
				break;
			}

			if (scrollingRight == true)
			{
				if (startX + cartScrollOffset < startX + cartScrollTarget)
				{
					cartScrollOffset += cartScrollStep;
					shownSlot++;
					if (shownSlot > GameState2.cardOffers.length - 1) shownSlot = 0;
				}
				else
				{					
					scrollingRight = false;
					cartScrollOffset = 0;	
				}
			}
			if (scrollingLeft == true)
			{
				if (startX + cartScrollOffset > startX + cartScrollTarget)
				{
					cartScrollOffset -= cartScrollStep;
					shownSlot--;
					if (shownSlot < 0) shownSlot = GameState2.cardOffers.length - 1;
				}
				else
				{					
					scrollingLeft = false;
					cartScrollOffset = 0;	
				}
			}

			drawY = 160 - (slotHeight + 12) / 2; 

			/****************  card or empty slot  ***********************/
			if (GameState2.cardOffers[shownSlot] != -1)
				drawItemCard(GameState2.cardOffers[shownSlot], startX - slotWidth / 2 + cartScrollOffset, drawY);
			else
				drawEmptySlot(startX - slotWidth / 2 + cartScrollOffset, drawY);

			drawY += slotHeight;
			/**************  draw price *******************/
			canvas.setStrokeStyle(Painter.SOLID);
			canvas.setClip(0,0,240,320);
			canvas.drawRect(startX - slotWidth / 2 + cartScrollOffset, drawY, slotWidth - 1, 12);
			canvas.setClip(startX - slotWidth / 2 + cartScrollOffset + 6, drawY, headerIconWidths[1], 12);
			canvas.drawImageTopLeft(GameState2.images[88], startX - slotWidth / 2 + cartScrollOffset + 6 - headerIconOffsets[1], drawY);

			String label;
			if (GameState2.cardOffers[shownSlot] != -1) label = "" + CardDatabase.cards[GameState2.cardOffers[shownSlot]].price;
			else label = GameState2.texts[525];

			GameState2.textRenderer.drawString(canvas, 4, label, startX - slotWidth / 2 + cartScrollOffset + slotWidth - 6, drawY + 6, 37);

			startX += 120 + slotWidth - slotWidth / 10 - slotWidth / 2;
		}

		drawY = 260;
		drawX = 6;

		if (scrollingRight == true) drawLeftArrowPressed(drawX, drawY);
		else drawLeftArrow(drawX, drawY);
		drawX = 234 - arrowWidths[3];
		if (scrollingLeft == true) drawRightArrowPressed(drawX, drawY);
		else drawRightArrow(drawX, drawY);
	}



	private void startScrollRight()
	{
		scrollingLeft = false;
		scrollingRight = true;
		// About 20 steps per scroll. For example, cardWidth 60 gives target 144 and step 7, and
		// the integer division leaves the last step to finish the scroll.
		scrollStep = (120 + cardWidth / 2 - cardWidth / 10)/ 20;
		scrollOffset = 0;
		scrollTarget = 120 + cardWidth / 2 - cardWidth / 10;
	}


	private void startScrollLeft()
	{
		scrollingLeft = true;
		scrollingRight = false;
		scrollStep = (120 + cardWidth / 2 - cardWidth / 10) / 20;
		scrollOffset = 0;
		scrollTarget = -(120 + cardWidth / 2 - cardWidth / 10);
	}


	private void startCartScrollRight()
	{
		scrollingLeft = false;
		scrollingRight = true;
		cartScrollStep = (120 + slotWidth / 2 - slotWidth / 10)/ 20;
		cartScrollOffset = 0;
		cartScrollTarget = 120 + slotWidth / 2 - slotWidth / 10;
	}


	private void startCartScrollLeft()
	{
		scrollingLeft = true;
		scrollingRight = false;
		cartScrollStep = (120 + slotWidth / 2 - slotWidth / 10) / 20;
		cartScrollOffset = 0;
		cartScrollTarget = -(120 + slotWidth / 2 - slotWidth / 10);
	}


	private void drawPendingMessage()
	{
		canvas.setColor(0);
		canvas.setClip(0,0,240,320);
		canvas.fillRect(0,0,240,320);

		// pendingCode doubles as the string index of the text shown.
		GameState2.textRenderer.drawWrapped(canvas, 5, GameState2.texts[pendingCode], 120, 160, 228, 40);
	}

	private void drawMessage(String msg)
	{
		canvas.setColor(0);
		canvas.setClip(0,0,240,320);
		canvas.fillRect(0,0,240,320);

		GameState2.textRenderer.drawWrapped(canvas, 5, msg.toUpperCase(), 120, 160, 228, 161);
	}


	private void drawItemCard(int item, int x, int y)
	{
		Image cardsImg = null, cardsBgImg = null;
		String msg;

		GameState2.textRenderer.drawMode = 1;

		// Category 0 to 4 selects the face and background sprite, and category 3 also varies the
		// face by variant. Any other value leaves both images null.
		switch (CardDatabase.cards[item].category)
		{
		case 0: 
			cardsImg = GameState2.images[52];
			cardsBgImg = GameState2.images[68];
			break;
		case 1: 
			cardsImg = GameState2.images[48];
			cardsBgImg = GameState2.images[66];
			break;
		case 2: 
			cardsImg = GameState2.images[51];
			cardsBgImg = GameState2.images[67];
			break;
		case 3: 
			if (CardDatabase.cards[item].variant == 4) cardsImg = GameState2.images[53];
			else if (CardDatabase.cards[item].variant == 12) cardsImg = GameState2.images[54];
			else if (CardDatabase.cards[item].variant == 11) cardsImg = GameState2.images[55];
			else cardsImg = GameState2.images[50];
			cardsBgImg = GameState2.images[65];
			break;
		case 4: 
			cardsImg = GameState2.images[49];
			cardsBgImg = GameState2.images[64];
			break;
		}

		int h = 0;

		h = GameState2.textRenderer.getHeight(0);

		// Everything for the card is clipped to one slot's size.
		canvas.setClip(x, y, slotWidth, slotHeight);

		canvas.drawImageTopLeft(cardsBgImg, x, y);
		canvas.drawImageTopLeft(cardsImg, x + slotWidth / 2 - cardArtWidth / 2 - 1, y + (slotHeight - cardArtHeight) / 7 + 1);

		GameState2.textRenderer.drawMode = 0;	

		GameState2.textRenderer.prepare(7, GameState2.texts[57 + CardDatabase.cards[item].type].toUpperCase());
		GameState2.textRenderer.drawString(canvas, 7, GameState2.texts[57 + CardDatabase.cards[item].type].toUpperCase(),  x + (slotWidth - 2) / 2 - cardArtWidth / 2, y + (slotHeight - cardArtHeight) / 7 + 1, 19);

		GameState2.textRenderer.prepare(8, "" + CardDatabase.cards[item].cost);
		GameState2.textRenderer.drawString(canvas, 8, "" + CardDatabase.cards[item].cost,  x + slotWidth / 2 - cardArtWidth / 2 - 2 + cardArtWidth - 1, y + (slotHeight - cardArtHeight) / 7 + 1, 21);
		GameState2.textRenderer.prepare(0, GameState2.texts[CardDatabase.cards[item].nameId]);

		msg = GameState2.texts[CardDatabase.cards[item].nameId];

		if (msg.length() > 1) msg =  GameState2.texts[CardDatabase.cards[item].nameId].substring(0, (GameState2.texts[CardDatabase.cards[item].nameId].length() > 11 ? 11 : GameState2.texts[CardDatabase.cards[item].nameId].length())) + (GameState2.texts[CardDatabase.cards[item].nameId].length() > 11 ? "." : "");

		GameState2.textRenderer.drawString(canvas, 0, msg, x + slotWidth / 2, y + slotHeight / 2 + h / 2, 41);

		GameState2.textRenderer.drawMode = 1;

		if (state == 4)
		{
			GameState2.textRenderer.drawMode = 1;
			msg = GameState2.texts[CardDatabase.cards[item].descId];
			if (CardDatabase.cards[item].type == 2) msg = GameState2.texts[500] + ":" + CardDatabase.cards[item].percent + "%|" + msg;
			if (CardDatabase.cards[item].type == 1 && CardDatabase.cards[item].category == 0) msg = GameState2.texts[498] + ":" + CardDatabase.cards[item].power + ( CardDatabase.cards[item].stack > 1 ? " x " + CardDatabase.cards[item].stack : "" ) + "|" + GameState2.texts[499] + ":" + CardDatabase.cards[item].chance + "%|" + msg;
			// In the slot view the description is cut to 43 characters followed by " ...".
			if (msg.length() > 1) msg =  msg.substring(0, (msg.length() > 43 ? 43 : msg.length())) + (msg.length() > 43 ? " ..." : "");
			GameState2.textRenderer.drawWrapped(canvas, 4, msg.toUpperCase(), x + (slotWidth - cardArtWidth) / 2, y + slotHeight / 2 + h + 1, cardArtWidth, 18);
			// Flushed here so the card's text is drawn before the next card's image covers it.
			GameState2.textRenderer.resetDrawMode();
		}
	}

	private void drawEmptySlot(int x, int y)
	{
		canvas.setClip(x, y, slotWidth, slotHeight);
		canvas.drawImageTopLeft(GameState2.images[64], x, y);
	}

	private void sellItem(int item)
	{
		// Removes sellCount copies and pays a tenth of the price for each. A card with none in the
		// deck and no copies left is cleared.
		CardDatabase.cards[item].ownedCount -= sellCount;
		if (CardDatabase.cards[item].deckCount == 0 && CardDatabase.cards[item].ownedCount == 0) CardDatabase.cards[item].clear();
		GameState2.money += (CardDatabase.cards[item].price / 10) * sellCount;

		// Rebuilds the list because a cleared card may no longer be unlocked, which changes
		// itemIndices and pageCount.
		rebuildItemList();
	}

	private void drawLeftArrowPressed(int x, int y)
	{
		canvas.setClip(x, y, arrowWidths[6], 14);
		canvas.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[6], y); //47=controlbuttons
	}

	private void drawRightArrowPressed(int x, int y)
	{
		canvas.setClip(x, y, arrowWidths[7], 14);
		canvas.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[7], y); //47=controlbuttons
	}

	private void drawLeftArrow(int x, int y)
	{
		canvas.setClip(x, y, arrowWidths[2], 14);
		canvas.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[2], y);
	}

	private void drawRightArrow(int x, int y)
	{
		canvas.setClip(x, y, arrowWidths[3], 14);
		canvas.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[3], y); 
	}

	/**
	 * Draws three cards from the current category into the cart, adds a copy of each to the deck
	 * and lists their names in the message. It then charges the pack price and reduces that
	 * category's stock by one.
	 */
	private void fillCart()
	{
		message = GameState2.texts[526] + "| |"; //buy 3 random cards

		//category 3 allows duplicate cards, the others need 3 different ones
		if (categoryIndex != 3)
		{
			// Except in category 3, all three are redrawn until they differ, so the category needs
			// at least three in-stock cards.
			while (cart[0] == cart[1] || cart[1] == cart[2] || cart[2] == cart[0])
			{
				for (int n = 0; n < cart.length; ++n)
				{
					cart[n] = itemsByCategory[categoryIndex][GameState2.randomRange(0, categoryCounts[categoryIndex] - 1)];
				}
			}
		} 
		else
		{
			for (int n = 0; n < cart.length; ++n)
			{
				cart[n] = itemsByCategory[categoryIndex][GameState2.randomRange(0, categoryCounts[categoryIndex] - 1)];
			} 
		}

		for (int n = 0; n < cart.length; ++n)
		{
			// A bought card is unlocked first so that it shows up in the sell list.
			if (CardDatabase.cards[cart[n]].unlocked == false) CardDatabase.cards[cart[n]].unlock();
			CardDatabase.cards[cart[n]].ownedCount++;
			message += GameState2.texts[CardDatabase.cards[cart[n]].nameId] + "|"; //add the cart items to the message list
			// Resetting to -1 makes the next purchase enter the uniqueness loop again.
			cart[n] = -1;
		}

		GameState2.money -= prices[categoryIndex];
		GameState2.packStock[categoryIndex]--;
		showMessage = true;
	}

	/**
	 * Buys the card in the current slot at full price and empties the slot by setting it to -1.
	 */
	private void removeFromCart()
	{
		if (CardDatabase.cards[GameState2.cardOffers[itemIndex]].unlocked == false) CardDatabase.cards[GameState2.cardOffers[itemIndex]].unlock();
		CardDatabase.cards[GameState2.cardOffers[itemIndex]].ownedCount++;
		GameState2.money -= CardDatabase.cards[GameState2.cardOffers[itemIndex]].price;
		GameState2.cardOffers[itemIndex] = -1;
	}
}
