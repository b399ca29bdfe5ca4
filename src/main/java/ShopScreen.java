/*
 * Runs a card screen with a three-entry menu for deck editing, automatic deck building and buying
 * cards, plus a message state and a notice state, all selected by the mode field. handleInput
 * reads GameState2.pressedKeys and changes the mode, the list position or the deck, and setScreen
 * redraws the same state with the given Painter. The list modes read cards through ownedIndices or
 * filteredIndices, arrays of CardDatabase.cards indices that refreshOwned and refreshFiltered
 * rebuild when a list opens and after a purchase. Deck size is tracked in categoryCounts, which
 * has to move in step with every deck append or remove made here. Buying spends one copy of the
 * chosen card, credits one copy of the card named by its upgradeId, and shows a message before
 * returning to the list.
 */
import javax.microedition.lcdui.Image;

/**
 * Implements Layout. The screen's own state lives in the instance fields below, while cards, deck,
 * money, texts and images are read and changed through the static GameState2 and CardDatabase.
 */
public final class ShopScreen implements Layout {

    private int cursor = 0;             // current index of the inline menu
    /**
     * handleInput's switch and setScreen's chain of ifs both branch on this value, so a new mode
     * needs a branch in each. Values outside 0 to 5 make handleInput return at once and make
     * setScreen draw only the menu.
     */
    private int mode = 0;               // mode that define the interaction
    private Painter screen;         // given global graphics
    /**
     * Pen position shared by the draw methods: setScreen zeroes it, drawMenu leaves originY below
     * the menu strip, and the list and confirm views continue from there.
     */
    private int originX = 0,               // current drawing X coordinate
            originY = 0;               // current drawing Y coordinate
    /**
     * itemIndex is a position in the whole open list, not a row on the page. The UP and DOWN steps
     * and buyItem keep pageIndex equal to itemIndex / 10, so item 23 sits on page 2.
     */
    private int pageIndex = 0,             // current page of the list
            itemIndex = 0;      // selected list entry
    /**
     * Indexed by CardDatabase category 0 to 4. Their sum, from totalCount, is the deck size used
     * for the capacity check and the 10-copy minimum.
     */
    private int[] categoryCounts;         // deck cards per category
    /**
     * Index into GameState2.texts that drawMessage shows in modes 4 and 5. In mode 4 its value
     * also decides whether confirming saves the game.
     */
    private int messageKey = 0;
    /**
     * Number of unlocked cards and length of ownedIndices; only refreshOwned sets it.
     */
    private int ownedCount = 0;
    /**
     * CardDatabase.cards indices of unlocked cards in database order. List rows, the detail card
     * and autoDistribute all read cards through it.
     */
    private int[] ownedIndices;
    /**
     * Count and indices of cards that are both unlocked and purchasable, built by refreshFiltered
     * for the purchase list.
     */
    private int filteredCount = 0;
    private int[] filteredIndices;
    /**
     * Page counts of the two lists at ten rows a page, rounded up. The UP step uses them to wrap
     * to the last page.
     */
    private int ownedPageCount = 0;
    private int filteredPageCount = 0;
    /**
     * Set by buyItem so that the message mode returns to the purchase list on confirm and ignores
     * the back key. It is cleared when that confirm is taken.
     */
    public boolean purchasePending = false;
    /**
     * Falls by one on each handleInput call in the list modes. A list move needs it at zero or
     * below and sets it to 2, so moves are at least two calls apart on top of the hold timing from
     * isRepeatDue.
     */
    private int repeatTimer = 0;

    /**
     * Sizes of images 52 and 68, read once in the constructor. drawItemCard places the icon and
     * text from these for every category, not only for the category that uses those two images.
     */
    private int cardArtWidth;
    private int cardArtHeight;
    private int cardWidth;
    private int cardHeight;

    /**
     * Hold state for isRepeatDue: holdStarted marks that a held key was seen, holdLong marks that
     * the first 400 ms delay has passed, and holdStartTime is when the last event fired.
     */
    private long holdStartTime = 0;
    private boolean holdStarted = false;
    private boolean holdLong = false;


    /**
     * Calls loadGame before the card image sizes are read. When deckNoticePending is set, the
     * screen opens in notice mode with text 552 and clears the flag, so that notice shows once.
     */
    public ShopScreen() {
        GameState2.loadGame(15);
        if (GameState2.deckNoticePending) {
            mode = 5;
            messageKey = 552;
            GameState2.deckNoticePending = false;
        }
        // Five slots, one per category 0 to 4. They stay zero until refreshOwned runs when a menu
        // entry is opened.
        categoryCounts = new int[5];
        cardArtWidth = GameState2.imageWidths[52];
        cardArtHeight = GameState2.imageHeights[52];

        cardWidth = GameState2.imageWidths[68];
        cardHeight = GameState2.imageHeights[68];
    }

    /**
     * Rebuilds the list of unlocked cards in CardDatabase order and recounts deck copies per
     * category from each card's deckCount. Two passes are made so that the array can be sized
     * exactly. The page count rounds up, so 23 cards gives 3 pages and 0 cards gives 0 pages.
     */
    private void refreshOwned() {
        ownedCount = 0;
        ownedIndices = null;
        int i;
        for (i = 0; i < CardDatabase.cards.length; i++) {
            if (CardDatabase.cards[i].unlocked)
                ownedCount++;
        }
        // categoryCounts is zeroed and refilled from deckCount in the second pass, so it replaces
        // the running counts that ADD and REMOVE keep.
        for (i = 0; i < categoryCounts.length; i++) {
            categoryCounts[i] = 0;
        }
        int newi = 0;
        ownedIndices = new int[ownedCount];
        for (i = 0; i < CardDatabase.cards.length; i++) {
            if (CardDatabase.cards[i].unlocked) {
                ownedIndices[newi++] = i;
                // Cards with deckCount 0 add nothing. A category 3 card with 2 copies in the deck
                // adds 2 to categoryCounts[3].
                if (CardDatabase.cards[i].deckCount > 0)
                    categoryCounts[CardDatabase.cards[i].category] =
                            categoryCounts[CardDatabase.cards[i].category]
                                    + CardDatabase.cards[i].deckCount;
            }
        }
        ownedPageCount = ownedCount / 10;
        if (ownedCount % 10 != 0)
            ownedPageCount++;
    }

    /**
     * Same two-pass build as refreshOwned, but it keeps only cards that are both unlocked and
     * purchasable and leaves categoryCounts alone. A count of 0 gives an empty array and 0 pages.
     */
    private void refreshFiltered() {
        filteredCount = 0;
        filteredIndices = null;
        int i;
        for (i = 0; i < CardDatabase.cards.length; i++) {
            if (CardDatabase.cards[i].unlocked && CardDatabase.cards[i].purchasable)
                filteredCount++;
        }

        int newi = 0;
        filteredIndices = new int[filteredCount];
        for (i = 0; i < CardDatabase.cards.length; i++) {
            if (CardDatabase.cards[i].unlocked && CardDatabase.cards[i].purchasable) {
                filteredIndices[newi++] = i;
            }
        }

        // Rounds up: 10 cards give 1 page and 11 give 2.
        filteredPageCount = filteredCount / 10;
        if (filteredCount % 10 != 0)
            filteredPageCount++;
    }

    /**
     * Redraws the whole screen for the current mode and keeps the Painter for the private draw
     * methods. The renderer's drawMode is 1 for the frame and is reset at the end; drawItemCard
     * switches it to 0 and back for the card text.
     */
    public final void setScreen(Painter _screen) {
        // The pen returns to the top left on each call because drawMenu and the list views move it
        // as they draw.
        originX = 0;
        originY = 0;
        screen = _screen;
        GameState2.textRenderer.drawMode = 1;
        // Modes 4 and 5 cover the whole screen through drawMessage, so the menu is skipped for
        // them. Modes 1 to 3 draw their view below the menu, from the originY that drawMenu
        // leaves.
        if (mode != 4 && mode != 5)
            drawMenu();
        if (mode == 1)
            drawOwnedList();
        if (mode == 4)
            drawMessage();
        if (mode == 2)
            drawConfirm();
        if (mode == 3)
            drawFilteredList();
        if (mode == 5)
            drawMessage();
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Turns a held key into repeat events. It returns true on the first call with a key held,
     * again after more than 400 ms, then after each further gap of more than 100 ms. Holding for
     * one second gives events near 0, 401, 502 and 603 ms and so on.
     */
    private boolean isRepeatDue() {
        // Only the seven key bits tested here count as held. When none is set the hold is
        // forgotten, so the next press fires at once.
        if (((GameState2.pressedKeys & 0x1) == 0) && ((GameState2.pressedKeys & 0x4) == 0)
                && ((GameState2.pressedKeys & 0x8) == 0) && ((GameState2.pressedKeys & 0x2) == 0)
                && ((GameState2.pressedKeys & 0x10) == 0) && ((GameState2.pressedKeys & 0x200) == 0)
                && ((GameState2.pressedKeys & 0x100) == 0)) {
            holdStarted = false;
            holdLong = false;
            return false;
        }
        if (!holdStarted) {
            holdStarted = true;
            // The time restarts at each event, so each delay is measured from the last event
            // rather than from the press.
            holdStartTime = System.currentTimeMillis();
            return true;
        }
        if (!holdLong) {
            if ((System.currentTimeMillis() - holdStartTime) > 400) {
                holdStartTime = System.currentTimeMillis();
                holdLong = true;
                return true;
            }
            return false;
        }
        if ((System.currentTimeMillis() - holdStartTime) > 100) {
            holdStartTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Acts on GameState2.pressedKeys for the current mode. When several bits are set, the first
     * matching branch of the case wins. Branches that reach the end of the switch call clearKeys;
     * the list moves and the early returns do not.
     */
    public final void handleInput() {
        switch (mode) {
            case 0: // menu selection
            {
                // Bits 0x2 and 0x8 move the cursor over three entries and wrap, so going back from
                // 0 gives 2 and going forward from 2 gives 0.
                if ((GameState2.pressedKeys & 0x2) != 0) {
                    cursor--;
                    if (cursor < 0)
                        cursor = 2;
                } else if ((GameState2.pressedKeys & 0x8) != 0) {
                    cursor++;
                    if (cursor > 2)
                        cursor = 0;
                } else if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0)) {
                    // Menu entries 0, 1 and 2 map to modes 1, 2 and 3. Deck editing and
                    // auto-building use the owned list, and the shop uses the purchasable list;
                    // the owned refresh also counts the deck copies its header shows.
                    // Each entry opens at item 0 on page 0, and a list with no entry stays shut.
                    mode = cursor + 1;
                    itemIndex = 0;
                    pageIndex = 0;
                    // refreshOwned runs for every entry, auto-build included, because
                    // autoDistribute walks ownedIndices.
                    refreshOwned();
                    if (mode == 3)
                        refreshFiltered();
                    // Auto-build (mode 2) is not held back by an empty list; with no owned cards
                    // autoDistribute only clears the deck.
                    if ((mode == 1 && ownedCount == 0) || (mode == 3 && filteredCount == 0))
                        mode = 0;
                    // The sound plays with the same arguments for each entry, even when an empty
                    // list keeps the menu open.
                    GameState2.midiPlayer.play(0, 0xc, 0);
                } else if ((GameState2.pressedKeys & 0x100) != 0) {
                    // Bit 0x100 sets GameState2.nextScreen to 5 and leaves this screen's own
                    // fields as they are.
                    GameState2.nextScreen = 5;
                }
                break;
            }
            case 1: // deck editing: scroll up & down, + & - action
            {
                // The timer falls on each call whether a key is held or not, so after idle calls
                // it is already at or below zero and the first press moves at once.
                repeatTimer--;
                if (!isRepeatDue())
                    return;

                if ((GameState2.pressedKeys & 0x1) != 0) // UP
                {
                    if (repeatTimer <= 0) {
                        itemIndex--;
                        // Stepping above the page's first row turns back a page, and stepping
                        // above item 0 wraps to the last item and last page. With 23 items, UP
                        // from item 0 gives item 22 on page 2.
                        if (itemIndex < pageIndex * 10)
                            pageIndex--;
                        if (pageIndex < 0)
                            pageIndex = ownedPageCount - 1;
                        if (itemIndex < 0) {
                            itemIndex = ownedCount - 1;
                            pageIndex = ownedPageCount - 1;
                        }
                        repeatTimer = 2;
                    }
                    return;
                } else if ((GameState2.pressedKeys & 0x4) != 0) // DOWN
                {
                    if (repeatTimer <= 0) {
                        itemIndex++;
                        // Reaching the first row of the next page turns the page, and going past
                        // the last item wraps to item 0 on page 0. With 23 items, DOWN from 22
                        // gives 23, which becomes 0.
                        if (itemIndex == pageIndex * 10 + 10)
                            pageIndex++;
                        if (itemIndex > ownedCount - 1) {
                            itemIndex = 0;
                            pageIndex = 0;
                        }
                        repeatTimer = 2;
                    }
                    return;
                } else if ((GameState2.pressedKeys & 0x8) != 0) // ADD
                {
                    // The card is read through ownedIndices, so this needs itemIndex in range,
                    // which the menu ensures by not opening an empty owned list.
                    int inDeck = CardDatabase.cards[ownedIndices[itemIndex]].deckCount;
                    // A copy can be added only while the card is below its maxCount, has an owned
                    // copy that is not yet in the deck, and the deck total is below capacity.
                    if ((inDeck < CardDatabase.cards[ownedIndices[itemIndex]].maxCount)
                            && ((CardDatabase.cards[ownedIndices[itemIndex]].ownedCount - inDeck) > 0)
                            && GameState2.deck.capacity > totalCount()) {
                        // categoryCounts rises with the append so that totalCount stays equal to
                        // the deck size without a full refresh.
                        GameState2.midiPlayer.play(0, 0xd, 0);
                        categoryCounts[CardDatabase.cards[ownedIndices[itemIndex]].category]++;
                        GameState2.deck.append(ownedIndices[itemIndex]);
                    }
                    GameState2.clearKeys();
                    return;
                } else if ((GameState2.pressedKeys & 0x2) != 0) // REMOVE
                {
                    int inDeck = CardDatabase.cards[ownedIndices[itemIndex]].deckCount;
                    // Removal is allowed only while the deck holds more than 10 copies, so it
                    // never drops below 10. At exactly 10 the key only leads to clearKeys.
                    if ((inDeck > 0) && (totalCount() > 10)) {
                        GameState2.midiPlayer.play(0, 0xd, 0);
                        categoryCounts[CardDatabase.cards[ownedIndices[itemIndex]].category]--;
                        GameState2.deck.remove(ownedIndices[itemIndex]);
                    }
                    GameState2.clearKeys();
                    return;
                } else if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0)) {
                    // Leaving the editor goes through the message mode. Confirm shows text 485,
                    // whose confirm saves; 0x100 shows text 486, whose confirm returns to the menu
                    // without saving. Back from either message reopens the editor.
                    messageKey = 485;
                    mode = 4;
                } else if ((GameState2.pressedKeys & 0x100) != 0) {
                    messageKey = 486;
                    mode = 4;
                } else
                    return;
                break;
            }
            case 4: // message
            {
                // With purchasePending set, confirm returns to the purchase list. Otherwise it
                // returns to the menu and saves first only when the message is 485.
                if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0)) {
                    if (purchasePending) {
                        mode = 3;
                        purchasePending = false;
                    } else {
                        if (messageKey == 485)
                            GameState2.saveGame();
                        mode = 0;
                    }
                } else if ((GameState2.pressedKeys & 0x100) != 0) {
                    // Back reopens the deck editor only for the editor's own messages; after a
                    // purchase it does nothing but reach clearKeys.
                    if (!purchasePending)
                        mode = 1;
                }
                GameState2.clearKeys();
                return;
            }
            case 2: // automatic deck confirmation
            {
                // Confirming runs autoDistribute, which clears and rebuilds the deck.
                // categoryCounts is not updated here; refreshOwned rebuilds it the next time a
                // menu entry opens.
                if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0)) {
                    autoDistribute();
                    mode = 0;
                } else if ((GameState2.pressedKeys & 0x100) != 0) {
                    mode = 0;
                }
                GameState2.clearKeys();
                return;
            }
            case 3: // purchase list
            {
                // Same timing rules as the deck editor, applied to the purchase list and its page
                // count.
                repeatTimer--;
                if (!isRepeatDue())
                    return;
                if ((GameState2.pressedKeys & 0x1) != 0) // UP
                {
                    if (repeatTimer <= 0) {
                        itemIndex--;
                        if (itemIndex < pageIndex * 10)
                            pageIndex--;
                        if (pageIndex < 0)
                            pageIndex = filteredPageCount - 1;
                        if (itemIndex < 0) {
                            itemIndex = filteredCount - 1;
                            pageIndex = filteredPageCount - 1;
                        }
                        repeatTimer = 2;
                    }
                    return;
                } else if ((GameState2.pressedKeys & 0x4) != 0) // DOWN
                {
                    if (repeatTimer <= 0) {
                        itemIndex++;
                        if (itemIndex == pageIndex * 10 + 10)
                            pageIndex++;
                        if (itemIndex > filteredCount - 1) {
                            itemIndex = 0;
                            pageIndex = 0;
                        }
                        repeatTimer = 2;
                    } else
                        repeatTimer--;
                    return;
                } else if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0)) {
                    // The price check is made here, so buyItem itself never rejects a purchase. The
                    // list is never empty here, as a trade-up always gives a purchasable card.
                    if (GameState2.money >= CardDatabase.cards[filteredIndices[itemIndex]].price)
                        buyItem(filteredIndices[itemIndex]);
                    GameState2.clearKeys();
                    return;
                } else if ((GameState2.pressedKeys & 0x100) != 0) {
                    // Leaving the purchase list calls saveGame before the menu returns, so the
                    // bought cards and spent money go through the save.
                    mode = 0;
                    GameState2.saveGame();
                } else
                    return;
                break;
            }
            case 5: // notice
            {
                // The notice from the constructor closes to the menu on confirm; back leaves
                // through nextScreen 5 as in the menu.
                if (((GameState2.pressedKeys & 0x10) != 0) || ((GameState2.pressedKeys & 0x200) != 0))
                    mode = 0;
                else if ((GameState2.pressedKeys & 0x100) != 0)
                    GameState2.nextScreen = 5;
                break;
            }
            default:
                return;
        }
        GameState2.clearKeys();
    }

    /**
     * Draws the background, the top bar with title text 480 and the money, and the three-entry
     * menu strip. originX moves as it goes, and originY ends below the strip for the view under
     * it.
     */
    private void drawMenu() {
        // Widths are measured before drawing so the bar can place its divider lines. The money
        // slot is sized for seven digits, whatever the amount.
        int titleWidth =
                GameState2.textRenderer.prepare(4, GameState2.texts[480]);
        int coinsWidth =
                GameState2.textRenderer.prepare(4, "0000000");
        // Image 87 holds six equal frames side by side, so one frame is a sixth of its width.
        int menuw = GameState2.imageWidths[87] / 6;
        int menuh = GameState2.imageHeights[87];

        // The background goes down first so the bar and menu are drawn over it.
        screen.setClip(originX, originY, 240, 320);
        screen.drawImageTopLeft(GameState2.images[40], originX, originY);

        screen.setColor(16777215);
        screen.fillRect(originX, originY, 240, 12);

        screen.setColor(0);
        screen.drawLine(originX, 12, 240, 12);
        originX += 2;
        // Image 88 holds several icons side by side. Each icon k is shown by clipping to
        // headerIconWidths[k] and shifting the image left by headerIconOffsets[k]; every icon in
        // the views below is drawn this way.
        screen.setClip(originX, originY, headerIconWidths[0], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[0],
                        originY);
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.DOTTED);
        originX += 2 + headerIconWidths[0];
        screen.drawLine(originX, originY, originX, 12);
        originX += 3;
        GameState2.textRenderer.drawString(screen,
                4, GameState2.texts[480], originX, 6, 35);
        originX += 2 + titleWidth + headerIconWidths[0];
        screen.drawLine(originX, originY, originX, 12);
        originX += 3;
        screen.setClip(originX, originY, headerIconWidths[1], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[1],
                        originY);
        originX += headerIconWidths[1] + 2 + coinsWidth + 1;
        GameState2.textRenderer.drawString(screen, 4,
                "" + GameState2.money, originX, 6, 37);
        screen.setClip(0, 0, 240, 320);
        originX += headerIconWidths[1];
        screen.drawLine(originX, originY, originX, 12);
        originY += 18;
        // Centres three frames and their two 6 px gaps on x 120. With frames 30 px wide the strip
        // starts at 120 - 102 / 2 = 69.
        originX = 120 - (3 * menuw + 12) / 2;
        for (int i = 0; i < 3; i++) {
            // Entry i shows frame i, or frame i + 3 when selected, through a clip at its slot.
            // With 30 px frames, entry 1 clips at originX + 36 and draws the image at originX + 6,
            // showing pixels 30 to 59; selected, the image moves 90 px further left and shows
            // pixels 120 to 149.
            screen.setClip(originX + i * (6 + menuw), originY, menuw, menuh);
            if (i == cursor) {
                screen.drawImageTopLeft(GameState2.images[87], originX + i * (6 + menuw) - i
                        * menuw - 3 * menuw, originY);
                if (mode == 0) {
                    // Only the plain menu shows help text 487 + cursor; the other modes draw their
                    // own view in that area.
                    GameState2.textRenderer.drawWrapped(screen,
                            4, GameState2.texts[487 + i], 120, 160, 240, 40);
                }
            } else
                screen.drawImageTopLeft(GameState2.images[87], originX + i * (6 + menuw) - i * menuw,
                        originY);
        }
        // In the deck editor the strip is followed by text 543 with the deck size from totalCount
        // over the deck capacity, such as 24/30.
        if (mode == 1) {
            GameState2.textRenderer.drawWrapped(screen,
                    4, GameState2.texts[543] + " " + totalCount() + "/"
                            + GameState2.deck.capacity, originX + 3 * (6 + menuw), originY
                            + menuh / 2, 240, 35);
        }
        // originY ends 6 px below the strip, where the list views and drawConfirm start.
        originY += menuh + 6;
        screen.setStrokeStyle(Painter.SOLID);
    }

    /**
     * Draws the deck editor view under the menu: a framed table for the current page of owned
     * cards, a page footer, the deck copies per category and the selected card's detail. Each
     * section starts from the originY that the one before it left.
     */
    private void drawOwnedList() {
        originX = 0;

        // Column widths come from the renderer's measure of sample digits, so the table follows
        // the font: the id column fits three digits and the cost column two.
        int numberWidth = GameState2.textRenderer.prepare(4, "000");
        int nameColumnWidth = 120 + numberWidth / 2;
        int costWidth = GameState2.textRenderer.prepare(4, "00");
        int categoryColumnWidth = headerIconWidths[6];
        int lastColumnWidth = headerIconWidths[5] + numberWidth / 2;
        // Width of the bar behind the selected row, the sum of all columns plus their gaps.
        int highlightWidth = numberWidth + nameColumnWidth + costWidth + categoryColumnWidth + lastColumnWidth + 20;

        // ===== TAGS & CATEGORIES =====
        // clear background
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.SOLID);

        // draw box
        screen.drawRect(originX, originY, 240, 134);
        screen.setStrokeStyle(Painter.DOTTED);
        originX += numberWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += nameColumnWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += costWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += categoryColumnWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);

        // set text
        screen.setStrokeStyle(Painter.SOLID);
        originX = 2 + numberWidth / 2;
        GameState2.textRenderer.drawString(screen,
                4, GameState2.texts[482], originX, originY + 6, 41);
        originX += 8 + numberWidth / 2;
        GameState2.textRenderer.drawString(screen, 4,
                GameState2.texts[481], originX, originY + 6, 35);
        // Header icons are centred in their columns by adding half the column width less half the
        // icon width.
        originX += nameColumnWidth + 2 + (costWidth / 2 - headerIconWidths[3] / 2);
        originY++;
        screen.setClip(originX, originY, headerIconWidths[3], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[3],
                        originY);
        originX += costWidth / 2 + headerIconWidths[3] / 2 + 4 + (categoryColumnWidth / 2 - headerIconWidths[4] / 2);
        screen.setClip(originX, originY, headerIconWidths[4], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[4],
                        originY);
        originX += 4 + (categoryColumnWidth / 2 + headerIconWidths[4] / 2) + (lastColumnWidth / 2 - headerIconWidths[5] / 2);
        screen.setClip(originX, originY, headerIconWidths[5], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[5],
                        originY);
        screen.setClip(0, 0, 240, 320);

        // ===== ITEM LIST =====
        originX = 0;
        int i;
        int pageEnd;
        // Rows start 13 px below the box top, past the header row and the 1 px added for the
        // header icons.
        originY += 13;
        screen.drawLine(originX, originY, 240, originY);
        // pageEnd is the end of the page, exclusive. On the last page it is cut back to the item
        // count, so with 23 items page 2 shows items 20 to 22.
        pageEnd = pageIndex * 10 + 10;
        if (pageEnd > ownedCount)
            pageEnd = pageIndex * 10 + (ownedCount - pageIndex * 10);
        for (i = pageIndex * 10; i < pageEnd; i++) {
            // The selected row is drawn over a filled bar with text styles 5 and 12 and the icon
            // set at 16 + category; other rows use styles 4 and 11 and the set at 6 + category.
            if (i == itemIndex) {
                originX = 0;
                screen.setColor(0);
                screen.setClip(originX, originY, highlightWidth, 12);
                screen.fillRect(originX, originY, highlightWidth, 12);
                originX += 2;
                GameState2.textRenderer.drawString(screen, 5,
                        "" + CardDatabase.cards[ownedIndices[i]].id, originX, originY + 6,
                        35);
                originX += 6 + numberWidth;
                GameState2.textRenderer.drawString(screen, 5,
                        GameState2.texts[CardDatabase.cards[ownedIndices[i]].nameId].toUpperCase(), originX,
                        originY + 6, 35);
                originX += nameColumnWidth + 2 + costWidth / 2;
                GameState2.textRenderer.drawString(screen, 5,
                        "" + CardDatabase.cards[ownedIndices[i]].cost, originX, originY + 6,
                        41);
                originX += costWidth / 2 - 2 + (categoryColumnWidth - headerIconWidths[6 + CardDatabase.cards[ownedIndices[i]].category] / 2);
                screen.setClip(originX, originY, headerIconWidths[16 + CardDatabase.cards[ownedIndices[i]].category],
                        12);
                screen.drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[16 + CardDatabase.cards[ownedIndices[i]].category],
                        originY);
                originX += 6 + (categoryColumnWidth / 2 + headerIconWidths[16
                        + CardDatabase.cards[ownedIndices[i]].category] / 2) + (lastColumnWidth / 2 - headerIconWidths[5] / 2);
                // The last column reads deck/max(spare), where spare is the owned copies not in
                // the deck: 2 in the deck, max 3 and 5 owned shows 2/3(3).
                GameState2.textRenderer.drawString(screen, 12,
                        CardDatabase.cards[ownedIndices[i]].deckCount + "/" + CardDatabase.cards[ownedIndices[i]].maxCount + "("
                                + (CardDatabase.cards[ownedIndices[i]].ownedCount - CardDatabase.cards[ownedIndices[i]].deckCount)
                                + ")", originX, originY + 7, 35);
                originY += 12;
            } else {
                originX = 2;
                GameState2.textRenderer.drawString(screen,
                        4, "" + CardDatabase.cards[ownedIndices[i]].id, originX, originY + 6, 35);
                originX += 6 + numberWidth;
                GameState2.textRenderer.drawString(screen,
                        4, GameState2.texts[CardDatabase.cards[ownedIndices[i]].nameId].toUpperCase(), originX,
                        originY + 6, 35);
                originX += nameColumnWidth + 2 + costWidth / 2;
                GameState2.textRenderer.drawString(screen, 4,
                        "" + CardDatabase.cards[ownedIndices[i]].cost, originX, originY + 6,
                        41);
                originX += costWidth / 2 - 2 + (categoryColumnWidth - headerIconWidths[6 + CardDatabase.cards[ownedIndices[i]].category] / 2);
                screen.setClip(originX, originY, headerIconWidths[6 + CardDatabase.cards[ownedIndices[i]].category],
                        12);
                screen.drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[6 + CardDatabase.cards[ownedIndices[i]].category],
                        originY);
                originX += 6 + (categoryColumnWidth / 2 + headerIconWidths[6
                        + CardDatabase.cards[ownedIndices[i]].category] / 2) + (lastColumnWidth / 2 - headerIconWidths[5] / 2);
                GameState2.textRenderer.drawString(screen, 0xB,
                        CardDatabase.cards[ownedIndices[i]].deckCount + "/" + CardDatabase.cards[ownedIndices[i]].maxCount + "("
                                + (CardDatabase.cards[ownedIndices[i]].ownedCount - CardDatabase.cards[ownedIndices[i]].deckCount)
                                + ")", originX, originY + 7, 35);
                originY += 12;
            }
        }

        // A short last page is padded by its missing rows so the footer keeps its place: with 23
        // items, page 2 draws 3 rows and adds 7 × 12 = 84 px. A full page adds nothing.
        if ((pageIndex * 10 + 10) - pageEnd < 10)
            originY += ((pageIndex * 10 + 10) - pageEnd) * 12;
        // Footer: two short vertical lines near the edges, an up-pointing triangle at the left and
        // a down-pointing one at the right, each made of rows 1, 3, 5 and 7 px wide, and the page
        // as n/m in the middle.
        originX = 0;
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.SOLID);
        originX += categoryColumnWidth;
        screen.drawLine(originX, originY + 1, originX, originY + 12 - 1);
        originX = 240 - categoryColumnWidth - 1;
        screen.drawLine(originX, originY + 1, originX, originY + 12 - 1);
        originX = (categoryColumnWidth / 2) - 2;
        for (i = 1; i <= 4; i++) {
            screen.fillRect(originX + 4 - i - 1, originY + 4 + (i - 1), 2 * i - 1, 1);
        }
        originX = 240 - (categoryColumnWidth / 2) - 2;
        for (i = 4; i > 0; i--) {
            screen.fillRect(originX + 2 - i, originY + 8 - (i - 1), 2 * i - 1, 1);
        }
        GameState2.textRenderer.drawString(screen, 0xB,
                (pageIndex + 1) + "/" + ownedPageCount, 120, originY + 6, 41);

        // ===== STATISTIC =====
        originX = 0;
        // The category section sits one row below the footer and is as tall as image 43, which
        // starts it at the left.
        originY += 12;
        screen.drawLine(originX, originY, 240, originY);
        screen.drawLine(originX, originY + GameState2.imageHeights[43], 240, originY + GameState2.imageHeights[43]);
        screen.setClip(originX, originY, GameState2.imageWidths[43], GameState2.imageHeights[43]);
        screen.drawImageTopLeft(GameState2.images[43], originX, originY);
        originX += GameState2.imageWidths[43] + 2;
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.DOTTED);
        // Six dotted dividers make five cells, one per category, each 8 px plus the category and
        // cost column widths wide.
        for (i = 0; i < 6; i++) {
            screen.drawLine(originX + i * (8 + categoryColumnWidth + costWidth), originY, originX + i
                    * (8 + categoryColumnWidth + costWidth), originY + GameState2.imageHeights[43]);
        }
        originX += 2;
        for (i = 0; i < 5; i++) {
            screen.setClip(originX + i * (8 + categoryColumnWidth + costWidth), originY + (GameState2.imageHeights[43] / 2 - 6),
                    headerIconWidths[6 + i], 12);
            screen
                    .drawImageTopLeft(GameState2.images[88], originX + i * (8 + categoryColumnWidth + costWidth) - headerIconOffsets[6 + i],
                            originY + (GameState2.imageHeights[43] / 2 - 6));
            // Counts below 10 get a leading zero, so 7 shows as 07 and 12 as 12.
            GameState2.textRenderer.drawWrapped(screen, 4,
                    ((categoryCounts[i] < 10) ? "0" : "")
                            + categoryCounts[i], originX + i * (8 + categoryColumnWidth + costWidth) + categoryColumnWidth
                            + costWidth, originY + (GameState2.imageHeights[43] / 2 - GameState2.textRenderer.getHeight(4) / 2), 80, 0x15);
        }
        originY += GameState2.imageHeights[43];
        screen.setStrokeStyle(Painter.SOLID);

        // ===== ITEM DETAIL =====
        screen.setClip(0, 0, 240, 320);

        // The space below splits at x 120: the card is centred on x 60 in the left half, and the
        // text wraps in 114 px from x 122.
        screen.drawLine(120, originY, 120, 320);
        originX = 60 - cardWidth / 2;
        originY += 6;
        // The deck editor opens only with an entry in the list.
        drawItemCard(ownedIndices[itemIndex], originX, originY);

        GameState2.textRenderer.drawMode = 1;
        String itemDesc = GameState2.texts[CardDatabase.cards[ownedIndices[itemIndex]].descId];
        // Type 2 cards put text 500 and their percent first; type 1 cards of category 0 put power,
        // the stack when above 1, and chance first, parts joined with |. Power 5, stack 2 and
        // chance 30 give the 498 label, :5 x 2|, the 499 label and :30%| ahead of the description.
        if (CardDatabase.cards[ownedIndices[itemIndex]].type == 2)
            itemDesc = GameState2.texts[500] + ":" + CardDatabase.cards[ownedIndices[itemIndex]].percent + "%|"
                    + itemDesc;
        if (CardDatabase.cards[ownedIndices[itemIndex]].type == 1
                && CardDatabase.cards[ownedIndices[itemIndex]].category == 0)
            itemDesc = GameState2.texts[498] + ":" + CardDatabase.cards[ownedIndices[itemIndex]].power
                    + ((CardDatabase.cards[ownedIndices[itemIndex]].stack > 1) ? " x "
                            + CardDatabase.cards[ownedIndices[itemIndex]].stack : "") + "|"
                    + GameState2.texts[499] + ":" + CardDatabase.cards[ownedIndices[itemIndex]].chance + "%|"
                    + itemDesc;
        originX = 122;
        GameState2.textRenderer.drawWrapped(screen, 4,
                itemDesc.toUpperCase(), originX, originY, 114, 18);
    }

    /**
     * Fills the whole 240 × 320 area with colour 0 and wraps text messageKey around (120, 160) in
     * 228 px; the message and notice modes both use it.
     */
    private void drawMessage() {
        screen.setColor(0);
        screen.setClip(0, 0, 240, 320);
        screen.fillRect(0, 0, 240, 320);
        GameState2.textRenderer.drawWrapped(screen, 5,
                GameState2.texts[messageKey], 120, 160, 228, 40);
    }

    /**
     * Draws the card at CardDatabase index at (x, y): frame, category icon, type label, cost and
     * short name, all placed from the card and icon sizes read in the constructor.
     */
    private void drawItemCard(int index, int x, int y) {
        Image frame = null;
        Image icon = null;
        // Picks the background and symbol by category. Category 3 chooses its symbol from variant.
        // Any category outside 0 to 4 leaves both images null.
        switch (CardDatabase.cards[index].category) {
            case 0:
                icon = GameState2.images[52];
                frame = GameState2.images[68];
                break;
            case 1:
                icon = GameState2.images[48];
                frame = GameState2.images[66];
                break;
            case 2:
                icon = GameState2.images[51];
                frame = GameState2.images[67];
                break;
            case 3:
                if (CardDatabase.cards[index].variant == 4)
                    icon = GameState2.images[53];
                else if (CardDatabase.cards[index].variant == 12)
                    icon = GameState2.images[54];
                else if (CardDatabase.cards[index].variant == 11)
                    icon = GameState2.images[55];
                else
                    icon = GameState2.images[50];
                frame = GameState2.images[65];
                break;
            case 4:
                icon = GameState2.images[49];
                frame = GameState2.images[64];
                break;
        }
        // Measured for style 0, the style the name is drawn in below.
        int textHeight = GameState2.textRenderer.getHeight(0);
        // Clipped to the card rectangle, so nothing drawn below spills outside it.
        screen.setClip(x, y, cardWidth, cardHeight);
        screen.drawImageTopLeft(frame, x, y);
        screen
                .drawImageTopLeft(icon, x + (cardWidth / 2 - cardArtWidth / 2) - 1, y + (cardHeight - cardArtHeight)
                        / 7 + 1);
        // Card text uses drawMode 0, and the mode is set back to 1 at the end, the value setScreen
        // and the list views expect.
        GameState2.textRenderer.drawMode = 0;
        // The type label is text 57 + type.
        GameState2.textRenderer.prepare(7,
                GameState2.texts[57 + CardDatabase.cards[index].type].toUpperCase());
        GameState2.textRenderer.drawString(screen,
                7, GameState2.texts[57 + CardDatabase.cards[index].type].toUpperCase(), x
                        + ((cardWidth - 2) / 2 - cardArtWidth / 2), y + (cardHeight - cardArtHeight) / 7
                        + 1, 19);
        GameState2.textRenderer.prepare(8, "" + CardDatabase.cards[index].cost);
        GameState2.textRenderer.drawString(screen,
                8, "" + CardDatabase.cards[index].cost, x + (cardWidth / 2 - cardArtWidth / 2) - 2
                        + cardArtWidth - 1, y + (cardHeight - cardArtHeight) / 7 + 1, 21);
        GameState2.textRenderer.prepare(0, GameState2.texts[CardDatabase.cards[index].nameId]);
        String name = GameState2.texts[CardDatabase.cards[index].nameId];
        // Names longer than 11 characters are cut to 11 and get a trailing period, so a 12-letter
        // name keeps its first 11 letters plus '.'. Names of 0 or 1 characters are kept as they
        // are.
        if (name.length() > 1) {
            name = GameState2.texts[CardDatabase.cards[index].nameId].substring(0,
                    (GameState2.texts[CardDatabase.cards[index].nameId].length() > 11) ? 11 : GameState2.texts[CardDatabase.cards[index].nameId].length())
                    + ((GameState2.texts[CardDatabase.cards[index].nameId].length() > 11) ? "." : "");
        }
        GameState2.textRenderer.drawString(screen, 0, name, x + (cardWidth / 2),
                y + (cardHeight / 2) + (textHeight / 2), 41);
        GameState2.textRenderer.drawMode = 1;
    }

    /**
     * Auto-build confirmation: title text 488 at the originY drawMenu left, and text 501 wrapped
     * around the screen centre. handleInput's mode 2 case acts on the answer.
     */
    private void drawConfirm() {
        GameState2.textRenderer.drawString(screen, 4,
                GameState2.texts[488].toUpperCase(), 120, originY, 24);
        GameState2.textRenderer.drawWrapped(screen, 4,
                GameState2.texts[501].toUpperCase(), 120, 160, 228, 40);
    }

    /**
     * Rebuilds the deck from scratch. Every variant-12 card that can take a copy first gets 1 to n
     * copies, where n is the lesser of maxCount and the unused owned copies. Random cards then
     * fill the rest.
     */
    private void autoDistribute() {
        // addedCount counts every copy appended in both passes and is compared with the deck
        // capacity and totalMax to end the fill.
        int addedCount = 0;
        int oneCount = 0;
        int twoCount = 0;
        int threeCount = 0;
        int totalMax = 0;

        GameState2.deck.clear();

        // first add the cards of variant 12 and sum up the owned copies
        for (int i = 0; i < ownedIndices.length; i++) {
            if (CardDatabase.cards[ownedIndices[i]].variant == 12) {
                // The deckCount and ownedCount checks depend on the deck clear and each add to
                // update the card records. Otherwise repeated picks could exceed maxCount.
                if ((CardDatabase.cards[ownedIndices[i]].deckCount < CardDatabase.cards[ownedIndices[i]].maxCount)
                        && ((CardDatabase.cards[ownedIndices[i]].ownedCount - CardDatabase.cards[ownedIndices[i]].deckCount) > 0)) {
                    int amt = 1;
                    if ((CardDatabase.cards[ownedIndices[i]].ownedCount - CardDatabase.cards[ownedIndices[i]].deckCount) >= CardDatabase.cards[ownedIndices[i]].maxCount)
                        amt = CardDatabase.cards[ownedIndices[i]].maxCount;
                    else
                        amt = (CardDatabase.cards[ownedIndices[i]].ownedCount - CardDatabase.cards[ownedIndices[i]].deckCount);
                    amt = GameState2.randomRange(1, amt);
                    for (int j = 1; j <= amt; j++) {
                        GameState2.deck.append(ownedIndices[i]);
                        addedCount++;
                    }
                }
            }
            // totalMax counts the copies that can go into the deck, each card capped by maxCount,
            // so the fill loop below stops once no card can accept a copy.
            totalMax += Math.min(CardDatabase.cards[ownedIndices[i]].ownedCount, CardDatabase.cards[ownedIndices[i]].maxCount);
        }

        // then fill randomly up to the deck capacity
        while ((addedCount < GameState2.deck.capacity) && (addedCount < totalMax)) {
            // A pick may land on a card that can take no more copies and add nothing; the loop
            // then simply draws again until capacity or totalMax is reached.
            int index = GameState2.randomRange(0, ownedIndices.length - 1);
            if ((CardDatabase.cards[ownedIndices[index]].deckCount < CardDatabase.cards[ownedIndices[index]].maxCount)
                    && ((CardDatabase.cards[ownedIndices[index]].ownedCount - CardDatabase.cards[ownedIndices[index]].deckCount) > 0)) {
                int amt = 1;
                // A card drawn again already has copies in the deck, so it takes at most the rest
                // of its maxCount.
                if ((CardDatabase.cards[ownedIndices[index]].ownedCount - CardDatabase.cards[ownedIndices[index]].deckCount) >= CardDatabase.cards[ownedIndices[index]].maxCount - CardDatabase.cards[ownedIndices[index]].deckCount)
                    amt = CardDatabase.cards[ownedIndices[index]].maxCount - CardDatabase.cards[ownedIndices[index]].deckCount;
                else
                    amt = (CardDatabase.cards[ownedIndices[index]].ownedCount - CardDatabase.cards[ownedIndices[index]].deckCount);
                amt = GameState2.randomRange(1, amt);
                for (int k = 1; k <= amt; k++) {
                    GameState2.deck.append(ownedIndices[index]);
                    addedCount++;
                    // Stops mid-batch once the deck reaches capacity, so this loop never appends
                    // past it.
                    if (addedCount == GameState2.deck.capacity)
                        break;
                }
            }
        }
    }

    /**
     * Same layout as drawOwnedList, for the purchase list: rows come from filteredIndices and the
     * last column shows each card's price instead of its deck counts. The category counts and
     * detail card are drawn the same way.
     */
    private void drawFilteredList() {
        originX = 0;

        int numberWidth = GameState2.textRenderer.prepare(4, "000");
        int nameColumnWidth = 120 + numberWidth / 2;
        int costWidth = GameState2.textRenderer.prepare(4, "00");
        int categoryColumnWidth = headerIconWidths[6];
        int lastColumnWidth = headerIconWidths[5] + numberWidth / 2;
        int highlightWidth = numberWidth + nameColumnWidth + costWidth + categoryColumnWidth + lastColumnWidth + 20;

        // ===== TAGS & CATEGORIES =====
        // clear background
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.SOLID);

        // draw box
        screen.drawRect(originX, originY, 240, 134);
        screen.setStrokeStyle(Painter.DOTTED);
        originX += numberWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += nameColumnWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += costWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);
        originX += categoryColumnWidth + 4;
        screen.drawLine(originX, originY, originX, originY + 120 + 12 + 2);

        // set text
        screen.setStrokeStyle(Painter.SOLID);
        originX = 2 + numberWidth / 2;
        GameState2.textRenderer.drawString(screen,
                4, GameState2.texts[482], originX, originY + 6, 41);
        originX += 8 + numberWidth / 2;
        GameState2.textRenderer.drawString(screen, 4,
                GameState2.texts[481], originX, originY + 6, 35);
        originX += nameColumnWidth + 2 + (costWidth / 2 - headerIconWidths[3] / 2);
        originY++;
        screen.setClip(originX, originY, headerIconWidths[3], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[3],
                        originY);
        originX += costWidth / 2 + headerIconWidths[3] / 2 + 4 + (categoryColumnWidth / 2 - headerIconWidths[4] / 2);
        screen.setClip(originX, originY, headerIconWidths[4], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[4],
                        originY);
        // The shop header uses icon 1 in the last column, where the owned list uses icon 5. The
        // column spacing still uses lastColumnWidth from icon 5.
        originX += 4 + (categoryColumnWidth / 2 + headerIconWidths[4] / 2) + (lastColumnWidth / 2 - headerIconWidths[1] / 2);
        screen.setClip(originX, originY, headerIconWidths[1], 12);
        screen
                .drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[1],
                        originY);
        screen.setClip(0, 0, 240, 320);

        // ===== ITEM LIST =====
        originX = 0;
        int i;
        int pageEnd;
        originY += 13;
        screen.drawLine(originX, originY, 240, originY);
        pageEnd = pageIndex * 10 + 10;
        if (pageEnd > filteredCount)
            pageEnd = pageIndex * 10 + (filteredCount - pageIndex * 10);
        for (i = pageIndex * 10; i < pageEnd; i++) {
            if (i == itemIndex) {
                originX = 0;
                screen.setColor(0);
                screen.setClip(originX, originY, highlightWidth, 12);
                screen.fillRect(originX, originY, highlightWidth, 12);
                originX += 2;
                GameState2.textRenderer.drawString(screen, 5,
                        "" + CardDatabase.cards[filteredIndices[i]].id, originX, originY + 6,
                        35);
                originX += 6 + numberWidth;
                GameState2.textRenderer.drawString(screen, 5,
                        GameState2.texts[CardDatabase.cards[filteredIndices[i]].nameId].toUpperCase(), originX,
                        originY + 6, 35);
                originX += nameColumnWidth + 2 + costWidth / 2;
                GameState2.textRenderer.drawString(screen, 5,
                        "" + CardDatabase.cards[filteredIndices[i]].cost, originX, originY + 6,
                        41);
                originX += costWidth / 2 - 2 + (categoryColumnWidth - headerIconWidths[6 + CardDatabase.cards[filteredIndices[i]].category] / 2);
                screen.setClip(originX, originY, headerIconWidths[16 + CardDatabase.cards[filteredIndices[i]].category],
                        12);
                screen.drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[16 + CardDatabase.cards[filteredIndices[i]].category],
                        originY);
                originX += 6 + (categoryColumnWidth / 2 + headerIconWidths[16
                        + CardDatabase.cards[filteredIndices[i]].category] / 2) + (lastColumnWidth / 2 - headerIconWidths[5] / 2);
                // The selected row draws the price with style 12 and other rows with style 11, as
                // the owned list does for its counts.
                GameState2.textRenderer.drawString(screen, 0xC,
                        "" + CardDatabase.cards[filteredIndices[i]].price, originX, originY + 7, 35);
                originY += 12;
            } else {
                originX = 2;
                GameState2.textRenderer.drawString(screen,
                        4, "" + CardDatabase.cards[filteredIndices[i]].id, originX, originY + 6, 35);
                originX += 6 + numberWidth;
                GameState2.textRenderer.drawString(screen,
                        4, GameState2.texts[CardDatabase.cards[filteredIndices[i]].nameId].toUpperCase(), originX,
                        originY + 6, 35);
                originX += nameColumnWidth + 2 + costWidth / 2;
                GameState2.textRenderer.drawString(screen, 4,
                        "" + CardDatabase.cards[filteredIndices[i]].cost, originX, originY + 6,
                        41);
                originX += costWidth / 2 - 2 + (categoryColumnWidth - headerIconWidths[6 + CardDatabase.cards[filteredIndices[i]].category] / 2);
                screen.setClip(originX, originY, headerIconWidths[6 + CardDatabase.cards[filteredIndices[i]].category],
                        12);
                screen.drawImageTopLeft(GameState2.images[88], originX - headerIconOffsets[6 + CardDatabase.cards[filteredIndices[i]].category],
                        originY);
                originX += 6 + (categoryColumnWidth / 2 + headerIconWidths[6
                        + CardDatabase.cards[filteredIndices[i]].category] / 2) + (lastColumnWidth / 2 - headerIconWidths[5] / 2);
                GameState2.textRenderer.drawString(screen, 0xB,
                        "" + CardDatabase.cards[filteredIndices[i]].price, originX, originY + 7, 35);
                originY += 12;
            }
        }

        // Same footer padding as the owned list, counted against filteredCount.
        if ((pageIndex * 10 + 10) - pageEnd < 10)
            originY += ((pageIndex * 10 + 10) - pageEnd) * 12;
        originX = 0;
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.SOLID);
        originX += categoryColumnWidth;
        screen.drawLine(originX, originY + 1, originX, originY + 12 - 1);
        originX = 240 - categoryColumnWidth - 1;
        screen.drawLine(originX, originY + 1, originX, originY + 12 - 1);
        originX = (categoryColumnWidth / 2) - 2;
        for (i = 1; i <= 4; i++) {
            screen.fillRect(originX + 4 - i - 1, originY + 4 + (i - 1), 2 * i - 1, 1);
        }
        originX = 240 - (categoryColumnWidth / 2) - 2;
        for (i = 4; i > 0; i--) {
            screen.fillRect(originX + 2 - i, originY + 8 - (i - 1), 2 * i - 1, 1);
        }
        GameState2.textRenderer.drawString(screen, 0xB,
                (pageIndex + 1) + "/" + filteredPageCount, 120, originY + 6, 41);

        // ===== STATISTIC =====
        originX = 0;
        originY += 12;
        screen.drawLine(originX, originY, 240, originY);
        screen.drawLine(originX, originY + GameState2.imageHeights[43], 240, originY + GameState2.imageHeights[43]);
        screen.setClip(originX, originY, GameState2.imageWidths[43], GameState2.imageHeights[43]);
        screen.drawImageTopLeft(GameState2.images[43], originX, originY);
        originX += GameState2.imageWidths[43] + 2;
        screen.setClip(0, 0, 240, 320);
        screen.setStrokeStyle(Painter.DOTTED);
        for (i = 0; i < 6; i++) {
            screen.drawLine(originX + i * (8 + categoryColumnWidth + costWidth), originY, originX + i
                    * (8 + categoryColumnWidth + costWidth), originY + GameState2.imageHeights[43]);
        }
        originX += 2;
        for (i = 0; i < 5; i++) {
            screen.setClip(originX + i * (8 + categoryColumnWidth + costWidth), originY + (GameState2.imageHeights[43] / 2 - 6),
                    headerIconWidths[6 + i], 12);
            screen
                    .drawImageTopLeft(GameState2.images[88], originX + i * (8 + categoryColumnWidth + costWidth) - headerIconOffsets[6 + i],
                            originY + (GameState2.imageHeights[43] / 2 - 6));
            GameState2.textRenderer.drawWrapped(screen, 4,
                    ((categoryCounts[i] < 10) ? "0" : "")
                            + categoryCounts[i], originX + i * (8 + categoryColumnWidth + costWidth) + categoryColumnWidth
                            + costWidth, originY + (GameState2.imageHeights[43] / 2 - GameState2.textRenderer.getHeight(4) / 2), 80, 0x15);
        }
        originY += GameState2.imageHeights[43];
        screen.setStrokeStyle(Painter.SOLID);

        // ===== ITEM DETAIL =====
        screen.setClip(0, 0, 240, 320);
        screen.drawLine(120, originY, 120, 320);
        originX = 60 - cardWidth / 2;
        originY += 6;
        // itemIndex has to be a valid filtered position here; buyItem clamps it after the list
        // shrinks.
        drawItemCard(filteredIndices[itemIndex], originX, originY);

        GameState2.textRenderer.drawMode = 1;
        String itemDesc = GameState2.texts[CardDatabase.cards[filteredIndices[itemIndex]].descId];
        if (CardDatabase.cards[filteredIndices[itemIndex]].type == 2)
            itemDesc = GameState2.texts[500] + ":" + CardDatabase.cards[filteredIndices[itemIndex]].percent + "%|"
                    + itemDesc;
        if (CardDatabase.cards[filteredIndices[itemIndex]].type == 1
                && CardDatabase.cards[filteredIndices[itemIndex]].category == 0)
            itemDesc = GameState2.texts[498] + ":" + CardDatabase.cards[filteredIndices[itemIndex]].power
                    + ((CardDatabase.cards[filteredIndices[itemIndex]].stack > 1) ? " x "
                            + CardDatabase.cards[filteredIndices[itemIndex]].stack : "") + "|"
                    + GameState2.texts[499] + ":" + CardDatabase.cards[filteredIndices[itemIndex]].chance + "%|"
                    + itemDesc;
        originX = 122;
        GameState2.textRenderer.drawWrapped(screen, 4,
                itemDesc.toUpperCase(), originX, originY, 114, 18);
    }

    /**
     * Trades one copy of the card at index for one copy of the card whose id equals its upgradeId
     * and pays the price. It then rebuilds both lists and switches to the message mode with text
     * 503 and purchasePending set.
     */
    private void buyItem(int index) {
        int itemId = CardDatabase.cards[index].upgradeId;
        int upgradeIndex = 0;
        // Search is by id, not by array position, and the first match wins.
        for (int i = 0; i < CardDatabase.cards.length; i++) {
            if (CardDatabase.cards[i].id == itemId) {
                upgradeIndex = i;
                break;
            }
        }
        // upgradeIndex stays 0 when no card has an id equal to upgradeId. In that case card 0 is
        // unlocked and credited with a copy.
        CardDatabase.cards[upgradeIndex].unlock();

        CardDatabase.cards[upgradeIndex].ownedCount = CardDatabase.cards[upgradeIndex].ownedCount + 1;

        // Buying spends one copy of the card at index. When every owned copy is already in the
        // deck, one deck copy is given up first, so deckCount never exceeds ownedCount once
        // ownedCount is decremented below. The deck takes the copy out and lowers deckCount itself.
        if (CardDatabase.cards[index].ownedCount == CardDatabase.cards[index].deckCount) {
            GameState2.deck.remove(index);
        }

        // A card with only one copy left is cleared instead of decremented; with ownedCount 3 it
        // drops to 2 and stays in both lists.
        if (CardDatabase.cards[index].ownedCount <= 1) {
            CardDatabase.cards[index].clear();
        }

        // Only the owned count of a card still unlocked is decremented here, since clear() has
        // already set a locked card's counts to 0.
        if (CardDatabase.cards[index].unlocked)
            CardDatabase.cards[index].ownedCount = CardDatabase.cards[index].ownedCount - 1;
        // Money falls by the card's price after the card has been changed; handleInput checked
        // beforehand that money covers the price.
        GameState2.money = GameState2.money - CardDatabase.cards[index].price;

        messageKey = 503;
        purchasePending = true;
        // Rebuilding the list can shrink it, because a card that was just locked drops out.
        // itemIndex and pageIndex are then pulled back onto the last entry. The owned refresh
        // recounts the deck copies the header shows, one fewer when a deck copy was given up.
        refreshOwned();
        refreshFiltered();
        if (itemIndex > filteredCount - 1)
            itemIndex = filteredCount - 1;
        // The page is recomputed from the clamped item, so item 21 lands on page 2.
        pageIndex = itemIndex / 10;
        mode = 4;
    }

    /**
     * Deck size as this screen tracks it: the sum of categoryCounts rather than a count read from
     * the deck, so it holds only while categoryCounts is in step with the deck.
     */
    private int totalCount() {
        int counter = 0;
        for (int i = 0; i < categoryCounts.length; i++) {
            counter += categoryCounts[i];
        }
        return counter;
    }
}
