/*
 * Draws an in-battle overlay on a 240x320 screen through a Painter, and turns menu key presses
 * into option values. Callers copy unit state in with loadUnitData (itemData row 0) and
 * loadUnitsData (rows 1 and up), choose a screen with setScreen, and start animations with
 * showHand, hideHand, rotateLeft, rotateRight, showMenu or openCardMenu. Each paint call then
 * decides from screenId and the flags what to draw. allocateItemData must run before the first
 * load or paint. The option arrays and the slide flags slidingIn, isIdle, barRising and
 * barLowering are static, so all instances share them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The class has no superclass besides Object, so the unqualified tables it reads come from Layout.
 * These include PAD_WIDTHS, PAD_ARROW_WIDTHS, KEY_WIDTHS, CHIP_WIDTHS, arrowWidths, softkeyWidths,
 * MAIN_MENU, SUB_MENU, POWER_MENU and the CARD_ACTIONS lists. Each offset table pairs with a width
 * table: a clip of that width plus a draw shifted left by the offset shows one frame of a strip
 * image.
 */
public final class BattleHud implements Layout {
    /**
     * Set at the top of every paint and used by every draw method. drawLoadingBar and drawBanner
     * are public and draw through it too, so they need paint to have run at least once; before
     * that the field is null.
     */
    private Painter graphics;
    /**
     * Option lists held as values plus text ids. slotValues and slotLabelIds hold the main list,
     * selectedValues and selectedLabelIds the sub list, and menuValues and menuLabelIds the card
     * action list. They are static because the static setOptions and setCardMenu fill them, and
     * hasCardMenu reports whether the card list exists. closeMenu nulls all six.
     */
    public static int[] slotValues = null,
    selectedValues = null,
    slotLabelIds = null,
    selectedLabelIds = null,
    menuValues = null, menuLabelIds = null;

    /**
     * panelX and panelY are the top-left corner of the option panel. showMenu starts panelX off
     * screen, and updateMenuAnimation adds scrollStep until it reaches 12. state is -1 with no
     * menu, 0 in the main list and 3 while the sub list is open; navigateOptions and
     * drawFooterButtons test it.
     */
    private int panelX = 12,
    panelY = 40,
    scrollStep = 0,
    selectedIndex = 0,
    selectedSubIndex = 0,
    state = -1;

    /**
     * While true, the main list is drawn without its cursor and its navigation is locked, and the
     * sub list below the chosen row takes the keys.
     */
    private boolean hasSubMenu = false;
    /**
     * When set, paint draws the key bar and slides the hand while idle, or draws the paused text
     * on screen 16. It then animates and draws the option panel.
     */
    public boolean isActive = false;
    /**
     * Card ids of the active unit's hand, copied by loadUnitData and indexed by itemCursor. The
     * array is replaced only when the hand has items, so an empty hand leaves the previous cards
     * in place.
     */
    private Integer[] itemIndices;
    private int itemCursor = -1;
    /**
     * Set by enableHint and cleared by disableHint. It gates the focused card on screens 8 and 10,
     * the slide on screen 7, and the drawing of the card action list.
     */
    private boolean showHint = false;
    /**
     * Hand id seen on the previous loadUnitData call; when the current id differs, the tooltip
     * text is rebuilt.
     */
    private int lastSlotId = -1;

    /**
     * One row of 16 ints per unit: row 0 for the active unit and row 1 + i for snapshot i. The
     * load methods fill the columns as 0 gauge, 1 page count, 2 curValue, 3 maxValue, 4
     * timeCounter, 5 defense, 6 item count, 7 and 8 screen position, 9 and 10 sprite size, 11
     * maxLife, 12 maxLife again (snapshots only), 13 facing, 14 zero and 15 kind (-1 for row 0).
     */
    private int[][] itemData;
    public boolean dialogOpen = false;
    /**
     * screenId and subState come from setScreen. scrollOffsetX and scrollOffsetY hold how far the
     * carousel has moved during a rotation. contentY is the base y of the key bar and offsetY its
     * current displacement, which drawTopBar and drawBottomBar change by scrollSpeed per frame.
     */
    private int screenId = 0,
    subState = 0, scrollOffsetX = 0, scrollOffsetY = 0,
    offsetY = 0, scrollSpeed = 0, contentY = 0;

    /**
     * Direction of the carousel rotation. rotateLeft and rotateRight each set one flag and clear
     * the other, and a one-card hand forces rotatingLeft on.
     */
    private boolean rotatingLeft = false,
    rotatingRight = false;
    /**
     * True while a menu slide, card slide or carousel rotation runs. drawCarousel clears it when
     * it draws cards at rest, and updateMenuAnimation clears it once the panel is in place.
     */
    public boolean animating = false;
    /**
     * Pixel sizes that loadSizes reads from images: 60 for mini art, 73 for the mini frame, 52 for
     * card art and 68 for the card frame. These category-0 images give the sizes used for the
     * cards of every category.
     */
    private int miniArtWidth = 0, miniCardWidth = 0, cardArtWidth = 0, cardWidth = 0, miniCardHeight = 0,
            cardArtHeight = 0, cardBodyHeight = 0;
    /**
     * Dialog pages built by setEntries. entryIndex points at the first of the current page's four
     * elements, so it stays a multiple of 4.
     */
    private Vector entries;
    private int entryIndex = 0;
    /**
     * True when no dialog is showing. setEntries clears it, and nextEntry sets it again after the
     * last page.
     */
    public boolean menuClosed = true;

    /**
     * boxWidth and boxHeight size the dialog box, and the portrait size, taken from image 82, is
     * used for every portrait. fillColor is the background of the option panel's edge strip;
     * drawCardMenu sets it per card category and updateMenuAnimation resets it.
     */
    private int boxWidth = 0, boxHeight = 0, portraitWidth = 0, portraitHeight = 0,
            fillColor = 255;
    /**
     * True between showMenu and closeMenu; updateMenuAnimation draws the main and sub lists only
     * while it is set.
     */
    private boolean hasMenu = false;
    /**
     * slideOffset is the big card's x and moves by slideStep. bgScroll is the extra y added to
     * mini cards while the hand slides and moves by bgScrollStep.
     */
    private int slideOffset = 0, slideStep = 0,
    bgScroll, bgScrollStep;
    /**
     * loadUnitData derives these from BattleUnit.turnState: 3 or 7 sets isPlayerTurn, and 2 or 14
     * sets isEnemyTurn. They choose the turn marker column and the right soft key label on screen
     * 13.
     */
    private boolean isPlayerTurn = false,
    isEnemyTurn = false;
    private boolean isFlagged = false;

    /**
     * Width of the coloured strip at the left of an option panel: 5 for the main menu and 2 for
     * the card action list.
     */
    private int edgeWidth = 0;
    /**
     * isIdle true means the hand is hidden or sliding out, and slidingIn is true while the card
     * slides in. Both are static, so every instance shares them. handleSlideIn clears both when it
     * falls through to its last step.
     */
    private static boolean slidingIn = false,
    isIdle = true;
    /**
     * barLowering moves the key bar down and barRising moves it up. showHand and hideHand each set
     * one and clear the other, and each flag clears itself once its limit is passed.
     */
    private static boolean barRising = false,
    barLowering = true;

    /**
     * Bottom of the header area, 19 plus the font 7 height, written by drawHeader each frame. Unit
     * panels whose top is not below it are not drawn.
     */
    private int headerBottom = 0;
    /**
     * Text id shown by drawAlert (screens 9, 24 and 25) and drawPrompt (screens 8 and 10); it must
     * be set before those screens are chosen.
     */
    public int messageId;
    /**
     * Added to the displayed counter while hasScoreDelta is set, that is between showScoreDelta
     * and hideScoreDelta.
     */
    private int scoreDelta = 0;
    private boolean hasScoreDelta = false;
    // counts 0..7 each frame; values below 4 make blinking elements visible
    private int frameCounter = 0,
            selectedSlot = 0;
    /**
     * Card ids in the two header chip slots, -1 for an empty slot. loadUnitData stores the unit's
     * own array reference, so if the unit changes that array in place, the header shows the change
     * without another load.
     */
    private int[] ownerSlots = new int[2];
    /**
     * isTargeting makes the selected card's chip blink in selectedSlot on screen 9. isHeroDead and
     * isHidden decide which turn markers are drawn.
     */
    private boolean isTargeting = false,
    isHeroDead = false,
    isHidden = false;
    /**
     * Values shown on the stats screen; setStats sets them and clearStats zeroes them.
     */
    private int statDamageDealt = 0, statDefense = 0,
    statTurns = 0, statDefeated = 0, statCardsPlayed = 0, statHp = 0, statMaxHp = 0;
    /**
     * Card ids listed on the stats screen. scrollIndex is the first of at most 9 visible rows.
     */
    private int[] itemList;
    private int scrollIndex = 0;
    /**
     * helpPages holds the wrapped pages of the current help tab. pageIndex is the page shown and
     * tabIndex, 0 or 1, the tab.
     */
    private String[] helpPages;
    private int pageIndex = 0,
    tabIndex = 0;
    /**
     * isPassive hides the left soft key and its label on screen 13. isHighlighted switches the
     * header icon and label.
     */
    private boolean isPassive = true,
    isHighlighted = false;
    /**
     * A startTime of 0 means the tooltip timer is not running, and updateTimer starts it on its
     * next call. rotateLeft, rotateRight, loadUnitData and drawCard reset it to restart the
     * two-second wait.
     */
    private long startTime = 0L, currentTime = 0L;
    private boolean timeoutReached = false;

    /**
     * Tooltip pages of the selected card, built by loadUnitData, and the index of the page
     * drawCard shows.
     */
    private String[] wrappedLines;
    private int lineIndex = 0;

    /**
     * Sizes come from the loaded images, so images must be in GameState2.imageWidths and GameState2.imageHeights before
     * construction. contentY starts where showHand places the bar.
     */
    public BattleHud() {
        // itemData is not created here. allocateItemData must be called before paint or any load
        // method, since each of them indexes itemData[0].
        loadSizes();
        initDimensions();
        // With a miniCardHeight of 42, contentY starts at 320 - 42 - 14 - 44 = 220.
        contentY = 320 - miniCardHeight - 14 - 44;
    }

    /**
     * While the delta is shown, drawCounter adds score to the counter, clamps the sum at 0 and
     * switches to font 9. hideScoreDelta goes back to the plain value.
     */
    public final void showScoreDelta(int score) {
        scoreDelta = score;
        hasScoreDelta = true;
    }

    public final void hideScoreDelta() {
        hasScoreDelta = false;
    }

    /**
     * The dialog box is a fixed 228x64. The portrait area takes its size from image 82 alone, so
     * drawDialogBox clips every portrait to that size.
     */
    private void initDimensions() {
        boxWidth = 228;
        boxHeight = 64;
        portraitWidth = GameState2.imageWidths[82];
        portraitHeight = GameState2.imageHeights[82];
    }

    /**
     * Row 0 holds the active unit and rows 1 to entryCount hold snapshots, so entryCount must be
     * at least the snapshot count passed to loadUnitsData. New rows are all zero, and drawUnits
     * skips rows whose gauge column is 0, so rows never loaded are not drawn. Calling this again
     * discards all loaded data.
     */
    public final void allocateItemData(int entryCount) {
        itemData = new int[1 + entryCount][16];
    }

    /**
     * Starts the clock on the first call after startTime is 0, and sets timeoutReached once more
     * than 2000 ms have passed. It never clears the flag or restarts itself; drawCard consumes the
     * flag and resets startTime when it turns the tooltip page.
     */
    private void updateTimer() {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        if (currentTime - startTime > 2000L) {
            timeoutReached = true;
        }
    }

    public final void paint(Painter g) {
        // Wraps through 0 to 7, so each blinking element shows for four frames and hides for four.
        frameCounter++;
        if (frameCounter == 8) {
            frameCounter = 0;
        }
        graphics = g;
        // Every draw method narrows the clip, so the full screen is restored before the first one
        // runs.
        graphics.setClip(0, 0, 240, 320);
        // Unit panels are drawn before the header so the header covers them. drawUnitPanel reads
        // headerBottom before drawHeader updates it, so panels use the previous frame's value.
        drawUnits();
        drawSelectedUnit();
        drawCurrentStat();
        drawHeader();
        // On screen 11, handleSlideIn slides the card out while the hand is idle. Once slideOffset
        // passes -cardWidth, handleSlideIn falls through and clears isIdle, so later frames draw
        // the choose-card text instead.
        if (dialogOpen && screenId == 11) {
            if (isIdle) {
                handleSlideIn();
            } else {
                drawChooseCardDialog();
            }
        }
        // Screen 14 draws the key bar and a message box centred lower by half of the active unit's
        // height.
        if (screenId == 14) {
            drawTopBar();
            drawMessageDialog();
        }
        if (screenId == 25) {
            drawAlert();
        }
        // Once the hand is no longer idle, screens 8 and 10 show drawPrompt and screens 24 and 9
        // show drawAlert, both with messageId.
        if (screenId == 8 || screenId == 24 || screenId == 9 || screenId == 10) {
            if (isIdle) {
                handleSlideIn();
            } else if (screenId != 24 && screenId != 9) {
                drawPrompt();
            } else {
                drawAlert();
            }
            // On screens 8 and 10 with the hint on, the tooltip timer advances and the focused
            // card is drawn at rest at x 0.
            if (showHint && (screenId == 8 || screenId == 10)) {
                updateTimer();
                drawFocusedCard();
            }
        }
        // Screen 22 skips the whole else block below and draws the four-way pad. The hand slides
        // only when the active unit's curValue is positive.
        if (screenId == 22) {
            if (isIdle && itemData[0][2] > 0) {
                handleSlideIn();
            }
            drawBottomBar();
        } else {
            if (screenId == 13) {
                drawTopBar();
                if (isIdle) {
                    handleSlideIn();
                }
            }
            if (screenId == 4) {
                drawBanner(new StringBuffer().append(GameState2.texts[495]).append(" ").append(GameState2.texts[528]).toString());
            }
            // subState 25 clears isIdle before the bar is drawn. Because isIdle is static, the
            // slide is skipped on this frame and on later ones until hideHand sets the flag again.
            if (isActive) {
                if (screenId != 16) {
                    if (subState == 25) {
                        isIdle = false;
                    }
                    drawTopBar();
                    if (isIdle && itemData[0][2] > 0) {
                        handleSlideIn();
                    }
                } else {
                    drawPausedDialog();
                }
                // This also runs on screen 16, so the option panel keeps animating and draws over
                // the paused text.
                updateMenuAnimation();
            } else if (showHint && screenId == 7) {
                drawTopBar();
                updateTimer();
                handleSlideIn();
            }
            // Screens 1 and 27 draw dialog pages only while menuClosed is false, that is from
            // setEntries until the last nextEntry or a close.
            if (screenId == 1 && !menuClosed) {
                drawDialogBox();
            }
            if (screenId == 27 && !menuClosed) {
                drawBriefingScreen();
            }
            if (screenId == 18) {
                drawStatsScreen();
            }
            if (screenId == 17) {
                drawHelpScreen();
            }
            if (screenId == 29) {
                drawCreditsScreen();
            }
        }
        // The footer keys and the turn marker follow GameState2.nextScreen, not screenId, so they
        // appear only when that value is 18.
        if (GameState2.nextScreen == 18) {
            drawFooterButtons();
            drawTurnMarker();
        }
    }

    /**
     * Moves the bar vertically: barLowering lowers it by scrollSpeed per frame, barRising
     * raises it back until offsetY reaches 0. On screen 15 with no curValue the bar jumps straight
     * to y 256 instead. Each flag clears itself once its limit is passed.
     */
    private void drawTopBar() {
        // On screen 15 with no curValue, the bar is put at y 256 at once. Otherwise the bar lowers
        // while offsetY is below miniCardHeight - 42. With miniCardHeight 62, scrollSpeed is 6 and
        // offsetY runs 0, 6, 12, 18, 24; barLowering then clears because 24 is not below 20.
        if (barLowering && screenId == 15 && itemData[0][2] == 0) {
            contentY = 256;
        } else if (barLowering && contentY + miniCardHeight - 30 - 12 > contentY + offsetY) {
            offsetY += scrollSpeed;
        } else {
            barLowering = false;
        }
        if (barRising && screenId == 15 && itemData[0][2] == 0) {
            contentY = 256;
        } else if (barRising && contentY <= contentY + offsetY) {
            offsetY -= scrollSpeed;
        } else {
            barRising = false;
        }
        // The clip selects one part of image 85, and the draw shifts the image so that part lands
        // near the right edge; image 89 is clipped the same way for the key icon. Both follow the
        // moving contentY + offsetY.
        graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1], contentY + offsetY + 6 + 1, PAD_WIDTHS[1], 30);
        graphics.drawImageTopLeft(GameState2.images[85], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1] - PAD_WIDTHS[0],
                contentY + offsetY + 6 + 1);
        graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1] - KEY_WIDTHS[1] + PAD_WIDTHS[1],
                contentY + offsetY + 6 + 1, KEY_WIDTHS[1], 14);
        graphics.drawImageTopLeft(GameState2.images[89],
                240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1] - KEY_WIDTHS[1] - KEY_WIDTHS[0] + PAD_WIDTHS[1],
                contentY + offsetY + 6 + 1);
    }

    /**
     * Same vertical motion as drawTopBar, keyed to screen 22. It also draws a four-way pad whose
     * arrows are highlighted from GameState2.pressedKeys: 2 left, 8 right, 1 up, 4 down, matching the draw
     * positions.
     */
    private void drawBottomBar() {
        // Same motion as drawTopBar, except that the instant jump to y 256 happens on screen 22.
        if (barLowering && screenId == 22 && itemData[0][2] == 0) {
            contentY = 256;
        } else if (barLowering && contentY + miniCardHeight - 30 - 12 > contentY + offsetY) {
            offsetY += scrollSpeed;
        } else {
            barLowering = false;
        }
        if (barRising && screenId == 22 && itemData[0][2] == 0) {
            contentY = 256;
        } else if (barRising && contentY <= contentY + offsetY) {
            offsetY -= scrollSpeed;
        } else {
            barRising = false;
        }
        // The four idle arrows come first, from frames 4 to 7 of image 84. A held direction then
        // draws over its arrow with frames 0 to 3, so only held keys change the pad.
        graphics.setClip(240 - (PAD_WIDTHS[0] + 2 + PAD_ARROW_WIDTHS[4] + 1 + PAD_ARROW_WIDTHS[5]),
                contentY + offsetY + 6 + 1 + 9, PAD_ARROW_WIDTHS[4], 12);
        graphics.drawImageTopLeft(GameState2.images[84],
                240 - (PAD_WIDTHS[0] + 2 + PAD_ARROW_WIDTHS[4] + 1 + PAD_ARROW_WIDTHS[5]) - PAD_ARROW_OFFSETS[4],
                contentY + offsetY + 6 + 1 + 9);
        graphics.setClip(238 - PAD_ARROW_WIDTHS[5] + 1, contentY + offsetY + 6 + 1 + 9, PAD_ARROW_WIDTHS[5], 12);
        graphics.drawImageTopLeft(GameState2.images[84], 238 - PAD_ARROW_WIDTHS[5] + 1 - PAD_ARROW_OFFSETS[5],
                contentY + offsetY + 6 + 1 + 9);
        graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[5] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[6] / 2),
                contentY + offsetY, PAD_ARROW_WIDTHS[6], 6);
        graphics.drawImageTopLeft(GameState2.images[84], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[5] - PAD_ARROW_OFFSETS[6]
                + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[6] / 2), contentY + offsetY);
        graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[5] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[7] / 2),
                contentY + offsetY + 30 + 2 + 6, PAD_ARROW_WIDTHS[7], 6);
        graphics.drawImageTopLeft(GameState2.images[84], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[5] - PAD_ARROW_OFFSETS[7]
                + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[7] / 2), contentY + offsetY + 30 + 2 + 6);
        // Held frames are drawn only for keys currently pressed. Left and right sit 16 pixels
        // below the bar top, up in the 6-pixel row at the bar top, and down in the row starting 38
        // pixels below it.
        if ((GameState2.pressedKeys & 2) != 0) {
            graphics.setClip(240 - (PAD_WIDTHS[0] + 2 + PAD_ARROW_WIDTHS[0] + 1 + PAD_ARROW_WIDTHS[1]),
                    contentY + offsetY + 6 + 1 + 9, PAD_ARROW_WIDTHS[0], 12);
            graphics.drawImageTopLeft(GameState2.images[84],
                    240 - (PAD_WIDTHS[0] + 2 + PAD_ARROW_WIDTHS[0] + 1 + PAD_ARROW_WIDTHS[1]) - PAD_ARROW_OFFSETS[0],
                    contentY + offsetY + 6 + 1 + 9);
        }
        if ((GameState2.pressedKeys & 8) != 0) {
            graphics.setClip(238 - PAD_ARROW_WIDTHS[1] + 1, contentY + offsetY + 6 + 1 + 9, PAD_ARROW_WIDTHS[1], 12);
            graphics.drawImageTopLeft(GameState2.images[84], 238 - PAD_ARROW_WIDTHS[1] + 1 - PAD_ARROW_OFFSETS[1],
                    contentY + offsetY + 6 + 1 + 9);
        }
        if ((GameState2.pressedKeys & 1) != 0) {
            graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[2] / 2),
                    contentY + offsetY, PAD_ARROW_WIDTHS[2], 6);
            graphics.drawImageTopLeft(GameState2.images[84], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1]
                    - PAD_ARROW_OFFSETS[2] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[2] / 2), contentY + offsetY);
        }
        if ((GameState2.pressedKeys & 4) != 0) {
            graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[3] / 2),
                    contentY + offsetY + 30 + 2 + 6, PAD_ARROW_WIDTHS[3], 6);
            graphics.drawImageTopLeft(GameState2.images[84], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1]
                    - PAD_ARROW_OFFSETS[3] + (PAD_WIDTHS[0] / 2 - PAD_ARROW_WIDTHS[3] / 2), contentY + offsetY + 30 + 2 + 6);
        }
        // The pad and the key icon are drawn after the arrows, so they cover any overlap.
        graphics.setClip(240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1], contentY + offsetY + 6 + 1, PAD_WIDTHS[0], 30);
        graphics.drawImageTopLeft(GameState2.images[85], 240 - PAD_WIDTHS[0] - 2 - PAD_ARROW_WIDTHS[1], contentY + offsetY + 6 + 1);
        graphics.setClip(238 - PAD_ARROW_WIDTHS[5] - KEY_WIDTHS[1], contentY + offsetY + 6 + 1, KEY_WIDTHS[1], 14);
        graphics.drawImageTopLeft(GameState2.images[89], 238 - PAD_ARROW_WIDTHS[5] - KEY_WIDTHS[1] - KEY_WIDTHS[0],
                contentY + offsetY + 6 + 1);
        // Text 490 blinks above the bar only while the hand is shown and offsetY is not negative.
        if (!isIdle && contentY <= contentY + offsetY && frameCounter < 4) {
            GameState2.textRenderer.drawWrapped(graphics, 7, GameState2.texts[490], 228, contentY + offsetY - 6, 240, 69);
        }
    }

    /**
     * Rounds to a whole percent before scaling. For 250 of 500 on 48 pixels: 250*100/500 = 50,
     * then 50*100 = 5000, then 5000*48/10000 = 24. A partial of 0 returns 0 without dividing, so
     * total is divided by only when partial is non-zero. A partial above total gives more than
     * maxWidth, and both callers clip to their bar.
     */
    private static int percentOf(int partial, int total, int maxWidth) {
        if (partial != 0) {
            int percent = partial * 100 / total * 100;
            return percent * maxWidth / 10000;
        }
        return 0;
    }

    /**
     * Copies the active unit into row 0, together with the flags that drive the header, the turn
     * marker and the footer. Positions become screen coordinates by subtracting the view origin,
     * and column 15 gets -1 so drawUnitPanel uses normal placement. paint only reads this copy, so
     * this must be called again whenever the unit changes.
     */
    public final void loadUnitData(BattleUnit unit) {
        itemData[0][14] = 0;
        itemData[0][0] = unit.gauge;
        itemData[0][1] = unit.hand.pageCount();
        itemData[0][2] = unit.curValue;
        itemData[0][3] = unit.maxValue;
        itemData[0][4] = unit.timeCounter;
        itemData[0][5] = unit.defense;
        itemData[0][6] = unit.hand.itemCount();
        itemData[0][7] = unit.posX - GameState.viewX;
        itemData[0][8] = unit.posY - GameState.viewY;
        itemData[0][9] = BattleUnit.metrics.widthOf(unit.sprite.id);
        itemData[0][10] = BattleUnit.metrics.heightOf(unit.sprite.id);
        itemData[0][11] = unit.maxLife;
        itemData[0][13] = unit.facing;
        itemData[0][15] = -1;

        isPlayerTurn = BattleUnit.turnState == 3 || BattleUnit.turnState == 7;
        isEnemyTurn = BattleUnit.turnState == 2 || BattleUnit.turnState == 14;
        isHeroDead = unit.isDead;
        isFlagged = unit.flagged;
        isHidden = unit.isHidden;
        isPassive = unit.isPassive;
        selectedSlot = unit.slotIndex;
        // Stores the unit's own array reference rather than a copy.
        ownerSlots = unit.ownerSlots;
        isHighlighted = unit.isHighlighted;
        // With an empty hand the old itemIndices stays, so itemCursor can still point into a
        // previous hand's cards.
        if (unit.hand.itemCount() > 0) {
            itemIndices = new Integer[unit.hand.itemCount()];
            unit.hand.copyItems(itemIndices);
        }
        // The tooltip is rebuilt only when a card is selected, the hand has a current id, and that
        // id differs from the previous call's. Rebuilding resets the page to 0 and restarts the
        // timer.
        if (unit.hand.selected != -1 && unit.hand.currentId() != -1 && lastSlotId != unit.hand.currentId()) {
            itemCursor = unit.hand.selected;
            lineIndex = 0;
            startTime = 0L;

            // Mode 1 is set around splitPages so measurements match drawCard, which wraps the text
            // in mode 1.
            GameState2.textRenderer.drawMode = 1;
            String tooltip = GameState2.texts[CardDatabase.cards[itemIndices[itemCursor].intValue()].descId];
            // Type 2 cards put text 500 and their percent before the description; a percent of 30
            // gives text 500 followed by ":30%|".
            if (CardDatabase.cards[itemIndices[itemCursor].intValue()].type == 2) {
                tooltip = new StringBuffer().append(GameState2.texts[500]).append(":").append(CardDatabase.cards[itemIndices[itemCursor].intValue()].percent).append("%|").append(tooltip).toString();
            }
            // Type 1 category 0 cards get their power, " x stack" when stack is above 1, and their
            // chance. Power 3, stack 2 and chance 50 give text 498 + ":3 x 2|" + text 499 +
            // ":50%|" before the description.
            if (CardDatabase.cards[itemIndices[itemCursor].intValue()].type == 1
                    && CardDatabase.cards[itemIndices[itemCursor].intValue()].category == 0) {
                tooltip = new StringBuffer().append(GameState2.texts[498]).append(":").append(CardDatabase.cards[itemIndices[itemCursor].intValue()].power).append(CardDatabase.cards[itemIndices[itemCursor].intValue()].stack > 1 ? new StringBuffer().append(" x ").append(CardDatabase.cards[itemIndices[itemCursor].intValue()].stack).toString() : "").append("|").append(GameState2.texts[499]).append(":").append(CardDatabase.cards[itemIndices[itemCursor].intValue()].chance).append("%|").append(tooltip).toString();
            }
            // Pages hold up to 5 lines at cardWidth - 12 pixels, the same width drawCard passes to
            // drawWrapped.
            wrappedLines = GameState2.textRenderer.splitPages(4, tooltip.toUpperCase(), cardWidth - 10 - 2, 5);
            GameState2.textRenderer.resetDrawMode();
        }
        // Updated on every call. itemCursor follows the hand's selection even when the tooltip is
        // not rebuilt.
        lastSlotId = unit.hand.currentId();
        itemCursor = unit.hand.selected;
    }

    /**
     * Fills row 1 + i for snapshot i. Explosions and kinds 7 and 9 are skipped, and their rows
     * keep whatever they held. Big bosses have x moved left by half their sprite width. Kind is
     * kept in column 15 so drawUnitPanel can apply boss placement.
     */
    public final void loadUnitsData(UnitSnapshot[] snapshots) {
        for (int i = 0; i < snapshots.length; i++) {
            if (snapshots[i].kind != UnitSnapshot.EXPLOSION && snapshots[i].kind != 7 && snapshots[i].kind != 9) {
                itemData[1 + i][14] = 0;
                // Column 12 is set only for snapshots; drawing reads column 11.
                itemData[1 + i][12] = snapshots[i].maxLife;
                itemData[1 + i][0] = snapshots[i].gauge;
                itemData[1 + i][1] = snapshots[i].hand.pageCount();
                itemData[1 + i][2] = snapshots[i].curValue;
                itemData[1 + i][3] = snapshots[i].maxValue;
                itemData[1 + i][4] = snapshots[i].timeCounter;
                itemData[1 + i][5] = snapshots[i].defense;
                itemData[1 + i][6] = snapshots[i].hand.itemCount();
                if (snapshots[i].kind == UnitSnapshot.BIG_BOSS) {
                    itemData[1 + i][7] = snapshots[i].posX - GameState.viewX
                            - snapshots[i].metrics.widthOf(snapshots[i].sprite.id) / 2;
                } else {
                    itemData[1 + i][7] = snapshots[i].posX - GameState.viewX;
                }
                itemData[1 + i][8] = snapshots[i].posY - GameState.viewY;
                itemData[1 + i][9] = snapshots[i].metrics.widthOf(snapshots[i].sprite.id);
                itemData[1 + i][10] = snapshots[i].metrics.heightOf(snapshots[i].sprite.id);
                itemData[1 + i][11] = snapshots[i].maxLife;
                itemData[1 + i][13] = snapshots[i].facing;
                itemData[1 + i][15] = snapshots[i].kind;
            }
        }
    }

    /**
     * Draws the gauge bar, the two owner chips and the curValue/maxValue text of the active unit.
     * It also sets headerBottom, which drawUnitPanel uses to keep panels below the header.
     */
    private void drawHeader() {
        int headerIconWidth = GameState2.imageWidths[43];
        int headerIconHeight = GameState2.imageHeights[43];
        int indicatorHeight = GameState2.textRenderer.getHeight(7);
        int fontHeight = GameState2.textRenderer.getHeight(0);
        // With a font 7 height of 10, headerBottom is 29, so a unit panel whose top is at y 29 or
        // above is not drawn.
        headerBottom = 19 + indicatorHeight;
        // The label starts to the right of x 4 by one eighth of the header icon width.
        int headerX = 4 + headerIconWidth / 8;

        graphics.setClip(headerX, 5 + fontHeight / 2, headerIconWidth, headerIconHeight);
        if (isHighlighted) {
            graphics.drawImageTopLeft(GameState2.images[44], headerX, 5 + fontHeight / 2);
            GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[467], headerX, 5, 19);
        } else {
            graphics.drawImageTopLeft(GameState2.images[43], headerX, 5 + fontHeight / 2);
            GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[466], headerX, 5, 19);
        }

        // The bar starts after the width of text 466 even when text 467 is shown, so the bar does
        // not move when the highlight changes.
        int barLeft = headerX + GameState2.textRenderer.prepare(7, GameState2.texts[466]);
        // The gauge is scaled against 500 on a 48-pixel bar. The fill is one pixel narrower than
        // that width, and three nested rectangles frame it.
        int barValueWidth = percentOf(itemData[0][0], 500, 48);
        graphics.setClip(barLeft, 5, 48, 13);
        graphics.setColor(0);
        graphics.fillRect(barLeft, 5, 48, 13);
        graphics.setColor(13421772);
        graphics.fillRect(barLeft, 5, barValueWidth - 1, 12);
        graphics.setColor(0);
        graphics.drawRect(barLeft, 5, 48, 13);
        graphics.setColor(16777215);
        graphics.drawRect(barLeft + 1, 6, 45, 10);
        graphics.setColor(0);
        graphics.drawRect(barLeft + 2, 7, 43, 8);

        // Each non-empty chip is centred in a column CHIP_WIDTHS[1] wide, with slot 1 one column
        // to the right. If CHIP_WIDTHS[1] were 20 and a card's chip 14, x would be barLeft + 3 for
        // slot 0 and barLeft + 23 for slot 1. On screen 9 while targeting, the selected slot's
        // stored chip is left out here.
        for (int slotIndex = 0; slotIndex < 2; slotIndex++) {
            if (ownerSlots[slotIndex] != -1 && (screenId != 9 || !isTargeting || slotIndex != selectedSlot)) {
                graphics.setClip(barLeft + (CHIP_WIDTHS[1] / 2 - CHIP_WIDTHS[CardDatabase.cards[ownerSlots[slotIndex]].category] / 2) + slotIndex * CHIP_WIDTHS[1], 19 - (6 - indicatorHeight / 2),
                        CHIP_WIDTHS[CardDatabase.cards[ownerSlots[slotIndex]].category], 12);
                graphics.drawImageTopLeft(GameState2.images[90],
                        barLeft + (CHIP_WIDTHS[1] / 2 - CHIP_WIDTHS[CardDatabase.cards[ownerSlots[slotIndex]].category] / 2) + slotIndex * CHIP_WIDTHS[1] - CHIP_OFFSETS[CardDatabase.cards[ownerSlots[slotIndex]].category],
                        19 - (6 - indicatorHeight / 2));
            }
        }

        // On blinking frames, the chip of the card under itemCursor is drawn in the selected slot,
        // using that card's category for the width and frame.
        if (screenId == 9 && isTargeting && frameCounter < 4) {
            graphics.setClip(barLeft + (CHIP_WIDTHS[1] / 2 - CHIP_WIDTHS[CardDatabase.cards[itemIndices[itemCursor].intValue()].category] / 2) + selectedSlot * CHIP_WIDTHS[1], 19 - (6 - indicatorHeight / 2),
                    CHIP_WIDTHS[CardDatabase.cards[itemIndices[itemCursor].intValue()].category], 12);
            graphics.drawImageTopLeft(GameState2.images[90],
                    barLeft + (CHIP_WIDTHS[1] / 2 - CHIP_WIDTHS[CardDatabase.cards[itemIndices[itemCursor].intValue()].category] / 2) + selectedSlot * CHIP_WIDTHS[1]
                    - CHIP_OFFSETS[CardDatabase.cards[itemIndices[itemCursor].intValue()].category], 19 - (6 - indicatorHeight / 2));
        }

        graphics.setClip(barLeft, 20 + indicatorHeight, 48, indicatorHeight);
        // Shows curValue/maxValue, such as "3/5", placed from the bar's right end at barLeft + 48.
        GameState2.textRenderer.drawString(graphics, 7, new StringBuffer().append(itemData[0][2]).append("/").append(itemData[0][3]).toString(), barLeft + 48, 19, 21);
    }

    /**
     * Shows the value next to frame 0 of image 83 at x 190. A delta of -7 on a value of 5 gives
     * -2, which is shown as 0 in font 9.
     */
    private void drawCounter(int value) {
        int fontId = 8;
        int displayValue = value;
        if (hasScoreDelta) {
            if ((displayValue += scoreDelta) < 0) {
                displayValue = 0;
            }
            fontId = 9;
        }
        graphics.setClip(190, 7, COUNTER_ICON_WIDTHS[0], 15);
        graphics.drawImageTopLeft(GameState2.images[83], 190 - COUNTER_ICON_OFFSETS[0], 7);
        GameState2.textRenderer.drawString(graphics, fontId, new StringBuffer().append("").append(displayValue).toString(), 190 + COUNTER_ICON_WIDTHS[0] + 4, 22, 67);
    }

    private void drawCurrentStat() {
        // The counter shows the active unit's timeCounter column.
        drawCounter(itemData[0][4]);
    }

    /**
     * Places a 20x29 stat panel beside a unit, flipping sides or clamping so it stays on screen.
     * The panel is skipped entirely when it would fall off screen or overlap the header area above
     * headerBottom.
     */
    private void drawUnitPanel(int unitX, int unitY, int unitW, int unitH, int unitValue,
                               int unitMax, int itemCount, int timeCounter, int defense, int anchorMode,
                               int slot, int kind) {
        // Default panel top: with unitY 200 and unitH 40 it is 200 - (20 - 14) = 194.
        int panelY = unitY - (unitH / 2 - 14);
        int panelX;
        if (kind != UnitSnapshot.BIG_BOSS) {
            // Facing 8 puts the panel 25 pixels left of the unit. If that passes x 240 it moves to
            // unitX - 5, and if it goes below 0 it moves to unitX + 45. On screen 7 the active
            // unit's panel is pushed past the big card.
            if (anchorMode == 8) {
                if ((panelX = unitX - 25) > 240) {
                    panelX = unitX - 5;
                } else if (panelX < 0) {
                    panelX = unitX + 40 + 5;
                }
                if (slot == 0 && screenId == 7 && panelX <= cardWidth) {
                    panelX = cardWidth + unitW / 2;
                }
            } else if ((panelX = unitX + unitW / 2 + 5) + 20 > 240) {
                panelX = unitX - 20 - 5;
            } else if (panelX + 20 < 0) {
                panelX = 0;
            }
        } else {
            // Bosses put the panel 20 pixels further right and one panel height (29) lower.
            panelX = unitX + unitW / 2 + 20 + 5;
            panelY = unitY - (unitH / 2 - 14) + 29;
        }
        // A panel running past the bottom moves up by its height, and one above the top is pinned
        // to 0.
        if (panelY + 29 > 320) {
            panelY -= 29;
        } else if (panelY < 0) {
            panelY = 0;
        }

        // Panels still off screen after these adjustments are skipped.
        if (panelX + 20 + 5 < 0 || panelX > 240 || panelY + 29 + 5 < 0 || panelY > 320) {
            return;
        }

        // headerBottom is set in drawHeader, so the header must be drawn in an earlier frame before
        // panels appear; until then headerBottom is 0.
        if (panelY > headerBottom) {
            // The top strip is a 5-pixel bar for unitValue out of unitMax. Both callers pass the
            // gauge column as the value and maxLife as the maximum.
            int hpWidth = percentOf(unitValue, unitMax, 20);
            graphics.setClip(panelX, panelY, 20, 29);
            graphics.setColor(0);
            graphics.fillRect(panelX, panelY, 20, 29);
            graphics.setColor(16777215);
            graphics.fillRect(panelX, panelY, hpWidth, 5);
            graphics.setColor(0);
            graphics.drawRect(panelX, panelY, 19, 5);

            // Three rows follow, each an 8-pixel icon frame from image 45 with a number placed at
            // the panel's right edge: item count on baseline +13, timeCounter on +21, defense on
            // +29.
            graphics.setClip(panelX + 1, panelY + 5 + 8 - 8, STAT_ICON_WIDTHS[2], 8);
            graphics.drawImageTopLeft(GameState2.images[45], panelX + 1 - STAT_ICON_OFFSETS[2], panelY + 5 + 8 - 8);
            GameState2.textRenderer.drawMode = 1;
            GameState2.textRenderer.drawString(graphics, 2, new StringBuffer().append("").append(itemCount).toString(), panelX + 20 - 1, panelY + 5 + 8, 69);

            graphics.setClip(panelX + 1, panelY + 5 + 16 - 8, STAT_ICON_WIDTHS[3], 8);
            graphics.drawImageTopLeft(GameState2.images[45], panelX + 1 - STAT_ICON_OFFSETS[3], panelY + 5 + 16 - 8);
            GameState2.textRenderer.drawString(graphics, 2, new StringBuffer().append("").append(timeCounter).toString(), panelX + 20 - 1, panelY + 5 + 16, 69);

            graphics.setClip(panelX + 1, panelY + 5 + 24 - 8, STAT_ICON_WIDTHS[4], 8);
            graphics.drawImageTopLeft(GameState2.images[45], panelX + 1 - STAT_ICON_OFFSETS[4], panelY + 5 + 24 - 8);
            GameState2.textRenderer.drawString(graphics, 2, new StringBuffer().append("").append(defense).toString(), panelX + 20 - 1, panelY + 5 + 24, 69);
            GameState2.textRenderer.resetDrawMode();
        }
    }

    /**
     * Row 0 is passed as slot 0, the only slot that triggers the screen-7 rule, and with kind -1,
     * so it is never placed as a boss.
     */
    private void drawSelectedUnit() {
        drawUnitPanel(itemData[0][7], itemData[0][8],
                itemData[0][9], itemData[0][10],
                itemData[0][0], itemData[0][11],
                itemData[0][6], itemData[0][4],
                itemData[0][5], itemData[0][13],
                0, itemData[0][15]);
    }

    /**
     * Starts at 1 because drawSelectedUnit draws row 0. Rows with a gauge of zero or less are
     * skipped, as are units farther off screen than their own width or height.
     */
    private void drawUnits() {
        for (int i = 1; i < itemData.length; i++) {
            if (itemData[i][0] > 0
                    && itemData[i][7] > -itemData[i][9]
                    && itemData[i][7] < 240 + itemData[i][9]
                    && itemData[i][8] > -itemData[i][10]
                    && itemData[i][8] < 320 + itemData[i][10]) {
                drawUnitPanel(itemData[i][7], itemData[i][8],
                        itemData[i][9], itemData[i][10],
                        itemData[i][0], itemData[i][11],
                        itemData[i][6], itemData[i][4],
                        itemData[i][5], itemData[i][13],
                        i, itemData[i][15]);
            }
        }
    }

    /**
     * Resets everything through closeMenu, then starts the panel at x -144 (edgeWidth 5 + 1 + 138)
     * and moves it 2*144/20 = 14 pixels per frame. The positions run -130, -116, ..., 10, then 24
     * clamped to 12, so the slide takes 12 frames.
     */
    public final void showMenu() {
        closeMenu();
        edgeWidth = 5;
        scrollStep = 2 * (edgeWidth + 1 + 138) / 20;
        if (scrollStep == 0) {
            scrollStep = 1;
        }
        panelX = -(edgeWidth + 1 + 138);
        animating = true;
        menuValues = null;
        slotValues = new int[MAIN_MENU.length];
        for (int i = 0; i < MAIN_MENU.length; i++) {
            slotValues[i] = MAIN_MENU[i];
        }

        slotLabelIds = new int[MAIN_MENU.length];
        for (int i = 0; i < MAIN_MENU.length; i++) {
            // Label ids start at 46 and add each value's distance from the first value; values 3,
            // 5 and 6 would get 46, 48 and 49.
            slotLabelIds[i] = 46 + (slotValues[i] - slotValues[0]);
        }

        selectedValues = null;
        selectedLabelIds = null;

        hasSubMenu = false;
        // hasMenu lets updateMenuAnimation draw the lists, and state 0 marks the main list as
        // active.
        hasMenu = true;
        state = 0;
    }

    /**
     * Also runs at the start of showMenu and openCardMenu, so each menu starts with both cursors
     * at 0 and no lists left over. Painter.collectGarbage runs after the arrays are dropped.
     */
    public final void closeMenu() {
        panelX = 0;
        panelY = 0;
        scrollStep = 0;
        slotValues = null;
        selectedValues = null;
        slotLabelIds = null;
        selectedLabelIds = null;
        selectedIndex = 0;
        selectedSubIndex = 0;
        state = -1;

        hasSubMenu = false;
        hasMenu = false;
        menuValues = null;

        Painter.collectGarbage();
    }

    /**
     * Draws a list at panelX, panelY with one row per value. The panel width comes from the label
     * with the most characters, measured in font 5 with "__" added; ties go to the later label
     * because the test uses >=. The row under the cursor is drawn again in font 5 over a dark row,
     * with the edge strip in fillColor and the cursor from the left half of image 46.
     */
    private void drawOptionList(int cursor, int[] values, int[] labelIds, boolean subMenuShown) {
        if (values == null) {
            return;
        }
        int itemH = GameState2.imageHeights[46];
        int cursorW = GameState2.imageWidths[46] / 2;
        int textH = GameState2.textRenderer.getHeight(4);
        int maxText = 0;
        int maxIndex = 0;
        int menuHeight = (values != null ? values.length : 1) * itemH;

        for (int i = 0; i < labelIds.length; i++) {
            if (GameState2.texts[labelIds[i]].length() >= maxText) {
                maxIndex = i;
                maxText = GameState2.texts[labelIds[i]].length();
            }
        }

        int maxWidth = GameState2.textRenderer.prepare(5, new StringBuffer().append(
                        GameState2.texts[labelIds[maxIndex]]).append("__").toString());

        int totalWidth = edgeWidth + 1 + 6 + cursorW + maxWidth;

        graphics.setColor(fillColor);
        // The fillColor rectangle extends 2 pixels above, below and to the right of the dark body,
        // and shows as the edge strip on the left.
        graphics.setClip(panelX, panelY - 2, totalWidth + 2, menuHeight + 4);
        graphics.fillRect(panelX, panelY - 2, totalWidth + 2, menuHeight + 4);

        graphics.setColor(fillColor);

        graphics.setColor(0);
        graphics.setClip(panelX + edgeWidth, panelY, totalWidth - edgeWidth, menuHeight);
        graphics.fillRect(panelX + edgeWidth, panelY, totalWidth - edgeWidth, menuHeight);

        for (int i = 0; i < values.length; i++) {
            String optionText = GameState2.texts[labelIds[i]].toUpperCase();
            // Toggle rows get a state word: value 7 follows the effects setting, 6 the music
            // setting and 8 vibration, each adding text 1 when on and text 2 when off. Value 4
            // adds the difficulty number.
            if (values[i] == 7) {
                if (Settings.effectsOn) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[i] == 6) {
                if (Settings.musicOn) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[i] == 8) {
                if (GameState2.vibrationEnabled) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[i] == 4) {
                optionText = new StringBuffer().append(GameState2.texts[labelIds[i]].toUpperCase())
                        .append(" ").append(GameState2.difficulty).toString();
            }
            GameState2.textRenderer.drawString(graphics, 6, optionText,
                    panelX + edgeWidth + 1 + cursorW + 3,
                    panelY + itemH * i + (itemH / 2 - textH / 2),
                    19);
        }

        // A cursor past the end of the list draws no highlight.
        if (cursor < values.length) {
            String optionText = GameState2.texts[labelIds[cursor]].toUpperCase();

            if (values[cursor] == 7) {
                if (Settings.effectsOn) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[cursor] == 6) {
                if (Settings.musicOn) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[cursor] == 8) {
                if (GameState2.vibrationEnabled) {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                } else {
                    optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                            .append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                }
            }

            if (values[cursor] == 4) {
                optionText = new StringBuffer().append(GameState2.texts[labelIds[cursor]].toUpperCase())
                        .append(" ").append(GameState2.difficulty).toString();
            }
            graphics.setColor(fillColor);
            // The highlight covers the edge strip and a row as wide as the longest label. The
            // label is rebuilt the same way as above, so the highlighted row reads the same as its
            // plain row.
            graphics.setClip(panelX, panelY + itemH * cursor, edgeWidth, itemH);
            graphics.fillRect(panelX, panelY + itemH * cursor, edgeWidth, itemH);

            graphics.setColor(0);
            graphics.setClip(panelX + edgeWidth, panelY + itemH * cursor, maxWidth, itemH);
            graphics.fillRect(panelX + edgeWidth, panelY + itemH * cursor, maxWidth, itemH);

            GameState2.textRenderer.drawString(graphics, 5, optionText,
                    panelX + edgeWidth + 1 + cursorW + 3,
                    panelY + itemH * cursor + (itemH / 2 - textH / 2),
                    19);

            // an open sub menu hides the cursor of this list
            if (subMenuShown) {
                return;
            }
            // The cursor is clipped to half of image 46's width and drawn just right of the edge
            // strip.
            graphics.setClip(panelX + edgeWidth + 1,
                    panelY + itemH * cursor,
                    cursorW,
                    itemH);

            graphics.drawImageTopLeft(GameState2.images[46],
                    panelX + edgeWidth + 1,
                    panelY + itemH * cursor);
        }
    }

    /**
     * Like drawOptionList, but labels come from selectedLabelIds, and the panel is shifted down
     * entryOffset rows and right by cursorW. The width allows for "_OFF" after the longest label.
     */
    private void drawSubOptionList(int cursor, int[] values, int entryOffset) {
        if (values == null)
        {
            return;
        }

        int itemH = GameState2.imageHeights[46];
        int cursorW = GameState2.imageWidths[46] / 2;
        int textH = GameState2.textRenderer.getHeight(4);
        // updateMenuAnimation passes selectedIndex + 1, so the sub list starts on the row below
        // the chosen main row. With itemH 16 and selectedIndex 2, it starts 48 pixels below
        // panelY.
        int rowOffsetY = itemH * entryOffset;
        int maxText = 0;
        int maxIndex = 0;

        int menuHeight = (values != null ? values.length : 1) * itemH;

        for (int i = 0; i < selectedLabelIds.length; i++) {
            if (GameState2.texts[selectedLabelIds[i]].length() >= maxText) {
                maxIndex = i;
                maxText = GameState2.texts[selectedLabelIds[i]].length();
            }
        }
        int maxWidth = GameState2.textRenderer.prepare(5, new StringBuffer().append(GameState2.texts[selectedLabelIds[maxIndex]]).append("_OFF").toString());
        int totalWidth = edgeWidth + 1 + 6 + cursorW + maxWidth;

        graphics.setColor(fillColor);
        graphics.setClip(panelX + cursorW, panelY + rowOffsetY - 2, totalWidth + 2, menuHeight + 4);
        graphics.fillRect(panelX + cursorW, panelY + rowOffsetY - 2, totalWidth + 2, menuHeight + 4);

        graphics.setColor(0);
        graphics.setClip(panelX + edgeWidth + (cursorW - 1), panelY + rowOffsetY, totalWidth - edgeWidth, menuHeight);
        graphics.fillRect(panelX + edgeWidth, panelY + rowOffsetY, totalWidth - edgeWidth + (cursorW - 1), menuHeight);

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String optionText = GameState2.texts[selectedLabelIds[i]].toUpperCase();

                // Only values 7, 6 and 8 get a state word here; value 4 shows its plain label.
                if (values[i] == 7) {
                    if (Settings.effectsOn) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                if (values[i] == 6) {
                    if (Settings.musicOn) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                if (values[i] == 8) {
                    if (GameState2.vibrationEnabled) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[i]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                GameState2.textRenderer.drawString(graphics, 6, optionText, panelX + edgeWidth + 1 + 2 * (cursorW - 1) + 3,
                        panelY + itemH * i + rowOffsetY + (itemH / 2 - textH / 2), 19);
            }
            // Unlike drawOptionList, the cursor image comes before the highlighted label, and
            // there is no dark row behind it.
            if (cursor < values.length) {
                String optionText = GameState2.texts[selectedLabelIds[cursor]].toUpperCase();
                graphics.setClip(panelX + edgeWidth + 1 + cursorW - 1,
                        panelY + itemH * cursor + rowOffsetY, cursorW, itemH);
                graphics.drawImageTopLeft(GameState2.images[46], panelX + edgeWidth + 1 + cursorW - 1,
                        panelY + itemH * cursor + rowOffsetY);

                if (values[cursor] == 7) {
                    if (Settings.effectsOn) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                if (values[cursor] == 6) {
                    if (Settings.musicOn) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                if (values[cursor] == 8) {
                    if (GameState2.vibrationEnabled) {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[1].toUpperCase()).toString();
                    } else {
                        optionText = new StringBuffer().append(GameState2.texts[selectedLabelIds[cursor]].toUpperCase()).append(" ").append(GameState2.texts[2].toUpperCase()).toString();
                    }
                }

                GameState2.textRenderer.drawString(graphics, 5, optionText, panelX + edgeWidth + 1 + 2 * (cursorW - 1) + 3,
                        panelY + itemH * cursor + rowOffsetY + (itemH / 2 - textH / 2), 19);
            }
        }
    }

    /**
     * paint calls this each frame while isActive is set. panelX grows by scrollStep until it
     * reaches 12 and then stays there. panelY and fillColor are reset on every call because
     * drawCardMenu changes them when it draws the card list.
     */
    private void updateMenuAnimation() {
        if (panelX < 12) {
            panelX += scrollStep;
        }
        if (panelX >= 12) {
            panelX = 12;
            animating = false;
        }
        panelY = 40;
        fillColor = 255;
        if (hasMenu) {
            // Both lists are drawn in mode 2, and the mode is restored afterwards.
            GameState2.textRenderer.drawMode = 2;
            drawOptionList(selectedIndex, slotValues, slotLabelIds, hasSubMenu);
            if (hasSubMenu)
            {
                drawSubOptionList(selectedSubIndex, selectedValues, selectedIndex + 1);
            }

            GameState2.textRenderer.resetDrawMode();
        }
    }

    /**
     * Uses the graphics from the last paint. The fill is percent * 79 / 100 pixels wide, 39 at 50
     * percent, and changes colour every four frames. Text 491 goes at x 100 and the percent at x
     * 180, both on y 18 below the bar.
     */
    public final void drawLoadingBar(int percent) {
        graphics.setClip(100, 5, 80, 12);
        graphics.setColor(16711680);
        graphics.fillRect(100, 5, 80, 12);
        graphics.setColor(0);
        graphics.fillRect(100, 5, 80, 12);
        if (frameCounter < 4) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(11480367);
        }
        graphics.fillRect(100, 5, percent * 79 / 100, 11);
        graphics.setColor(0);
        graphics.drawRect(100, 5, 80, 12);
        graphics.setColor(16777215);
        graphics.drawRect(101, 6, 77, 9);
        graphics.setColor(0);
        graphics.drawRect(102, 7, 75, 7);
        GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[491], 100, 18, 3);
        GameState2.textRenderer.drawString(graphics, 7, new StringBuffer().append(percent).append("%").toString(), 180, 18, 5);
    }

    /**
     * While set on screen 9, drawHeader blinks the selected card's chip in selectedSlot instead of
     * drawing the chip stored there.
     */
    public final void startTargeting() {
        isTargeting = true;
    }

    public final void stopTargeting() {
        isTargeting = false;
    }

    /**
     * items is copied into a new array, so later changes to the caller's array do not show. A null
     * items leaves no list, and the stats screen then shows a count of 0.
     */
    public final void setStats(int damageDealt, int defense, int turns, int defeated, int cardsPlayed, int hp, int maxHp, int[] items) {
        statDamageDealt = damageDealt;
        statDefense = defense;
        statTurns = turns;
        statDefeated = defeated;
        statCardsPlayed = cardsPlayed;
        statHp = hp;
        statMaxHp = maxHp;
        scrollIndex = 0;
        if (items != null) {
            itemList = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                itemList[i] = items[i];
            }
            return;
        }
        itemList = null;
    }

    public final void clearStats() {
        statDamageDealt = 0;
        statDefense = 0;
        statTurns = 0;
        statDefeated = 0;
        statCardsPlayed = 0;
        statHp = 0;
        statMaxHp = 0;
        itemList = null;
        scrollIndex = 0;
    }

    /**
     * Scrolls only when there are more than 9 items, and stops once the last item is visible; with
     * 12 items scrollIndex goes no higher than 3. Both scroll methods need a non-null itemList
     * from setStats.
     */
    public final void scrollItemsDown() {
        if (itemList.length > 9) {
            scrollIndex++;
            if (scrollIndex + 9 > itemList.length) {
                scrollIndex = itemList.length - 9;
            }
        }
    }

    /**
     * Stops at 0, the first item.
     */
    public final void scrollItemsUp() {
        if (itemList.length > 9) {
            scrollIndex--;
            if (scrollIndex < 0) {
                scrollIndex = 0;
            }
        }
    }

    /**
     * Draws a dark screen with a header band, then seven label and value rows at y 60 to 180, then
     * the card list. rowY tracks those rows and ends at 200, where the list starts with one font-5
     * line per card and at most 9 lines.
     */
    private void drawStatsScreen() {
        GameState2.textRenderer.drawMode = 1;
        int lineHeight = GameState2.textRenderer.getHeight(5);
        int rowY = 0;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 40);
        graphics.setColor(255);
        graphics.fillRect(0, 0, 240, 40);
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[529], 20, 20, 35);
        rowY += 60;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[530], 20, 60, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(statDamageDealt).toString(), 220, 60, 21);
        rowY += 20;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[531], 20, 80, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(statDefense).toString(), 220, 80, 21);
        rowY += 20;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[532], 20, 100, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(statTurns).toString(), 220, 100, 21);
        rowY += 20;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[533], 20, 120, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(statDefeated).toString(), 220, 120, 21);
        rowY += 20;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[534], 20, 140, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(statCardsPlayed).toString(), 220, 140, 21);
        rowY += 20;
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[555], 20, 160, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append(statHp).append("/").append(statMaxHp).toString(), 220, 160, 21);
        rowY += 20;
        int itemCount;
        if (itemList != null) {
            itemCount = itemList.length;
        } else {
            itemCount = 0;
        }
        GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[546], 20, 180, 19);
        GameState2.textRenderer.drawString(graphics, 5, new StringBuffer().append("").append(itemCount).toString(), 220, 180, 21);
        rowY += 20;
        graphics.setClip(0, 0, 240, 320);
        if (itemList != null) {
            int visibleEnd;
            // With more than 9 items only 9 rows from scrollIndex are listed. When scrolled, a
            // 5-row triangle centred at x 223 with its point at y 200 marks more items above.
            if ((visibleEnd = itemList.length) > 9) {
                visibleEnd = scrollIndex + 9;
                if (scrollIndex > 0) {
                    graphics.setColor(16777215);
                    for (int i = 1; i <= 5; i++) {
                        graphics.fillRect(225 - i - 1, 200 + (i - 1), 2 * i - 1, 1);
                    }
                }
            }
            for (int i = scrollIndex; i < visibleEnd; i++) {
                GameState2.textRenderer.drawString(graphics, 5, GameState2.texts[CardDatabase.cards[itemList[i]].nameId].toUpperCase(), 120, rowY, 25);
                rowY += lineHeight;
            }
            // When items remain below, a triangle whose point is at the y after the last listed
            // card marks them.
            if (itemList.length > 9 && scrollIndex + 9 < itemList.length) {
                graphics.setColor(16777215);
                for (int i = 1; i <= 5; i++) {
                    graphics.fillRect(225 - i - 1, rowY - (i - 1), 2 * i - 1, 1);
                }
            }
        }
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Applies one key from GameState2.pressedKeys to a cursor and returns the new cursor; when
     * locked it returns current unchanged. Bit 1 moves back and bit 4 forward, both wrapping, so
     * with three options back from 0 gives 2. Bits 0x10 or 0x200 act on the option under the
     * cursor, and bit 0x100 backs out. Every handled key calls clearKeys, so one press acts only
     * once.
     */
    private int navigateOptions(int current, int[] options, boolean locked) {
        if (!locked) {
            if ((GameState2.pressedKeys & 1) != 0) {
                if (--current < 0) {
                    current = options.length - 1;
                }
                GameState2.clearKeys();
            } else if ((GameState2.pressedKeys & 4) != 0) {
                current++;
                if (current > options.length - 1) {
                    current = 0;
                }
                GameState2.clearKeys();
            } else if ((GameState2.pressedKeys & 0x10) == 0 && (GameState2.pressedKeys & 0x200) == 0) {
                if ((GameState2.pressedKeys & 0x100) != 0) {
                    // Backing out of the sub list rebuilds the main list, POWER_MENU with labels
                    // from 47 on screen 16 and MAIN_MENU from 46 otherwise, and returns 0. When
                    // handleMenuInput calls this for the sub list, that 0 goes to selectedSubIndex
                    // and the main cursor keeps its row. In the main list, back only clears the
                    // keys.
                    if (state != 0) {
                        hasSubMenu = false;
                        if (screenId == 16) {
                            setOptions(POWER_MENU, 47, hasSubMenu);
                        } else {
                            setOptions(MAIN_MENU, 46, hasSubMenu);
                        }
                        selectedValues = null;
                        selectedLabelIds = null;
                        selectedSubIndex = 0;
                        current = 0;
                        state = 0;
                    } else {
                        hasSubMenu = false;
                    }
                    GameState2.clearKeys();
                }
            } else {
                // Values 3, 4, 6, 7 and 8 take effect here; any value is also returned to the
                // caller through handleMenuInput. Value 3 opens SUB_MENU with labels from 54 and
                // sets state 3.
                switch (options[current]) {
                    case 3:
                        state = 3;
                        hasSubMenu = true;
                        setOptions(SUB_MENU, 54, hasSubMenu);
                        break;
                    case 4:
                        // Difficulty cycles through 1, 2, 3 and back to 1.
                        GameState2.difficulty++;
                        if (GameState2.difficulty > 3) {
                            GameState2.difficulty = 1;
                        }
                        break;
                    case 6:
                        GameState2.midiPlayer.toggleMusic();
                        break;
                    case 7:
                        // After the sound mode changes, a sample plays if effects ended up on.
                        // Vibration works the same way: vibrate(350) runs when it ends up enabled.
                        GameState2.midiPlayer.cycleSoundMode();
                        if (Settings.effectsOn) {
                            GameState2.midiPlayer.play(0, 13, 0);
                        }
                        break;
                    case 8:
                        GameState2.toggleVibration();
                        if (GameState2.vibrationEnabled) {
                            GameState2.vibrate(350);
                        }
                        break;
                    default:
                        break;
                }
                GameState2.clearKeys();
            }
        }
        return current;
    }

    /**
     * Fills the sub list when subMenu is true and the main list otherwise. Each label id is
     * labelBase plus the value's distance from the first value, so values 3, 4 and 6 with base 54
     * give 54, 55 and 57.
     */
    private static void setOptions(int[] options, int labelBase, boolean subMenu) {
        if (subMenu) {
            selectedValues = new int[options.length];
            for (int i = 0; i < options.length; i++) {
                selectedValues[i] = options[i];
            }
            selectedLabelIds = new int[options.length];
            for (int i = 0; i < options.length; i++) {
                selectedLabelIds[i] = labelBase + (selectedValues[i] - selectedValues[0]);
            }
            return;
        }
        slotValues = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            slotValues[i] = options[i];
        }
        slotLabelIds = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            slotLabelIds[i] = labelBase + (slotValues[i] - slotValues[0]);
        }
    }

    /**
     * Moves the main cursor unless the sub list is open, in which case the sub cursor moves. It
     * returns the value under the active cursor on every call, whether or not a key acted. If the
     * call backs out of the sub list, it returns 0 because selectedValues has just been nulled.
     */
    public final int handleMenuInput() {
        selectedIndex = navigateOptions(selectedIndex, slotValues, hasSubMenu);
        if (hasSubMenu) {
            selectedSubIndex = navigateOptions(selectedSubIndex, selectedValues, false);
            if (selectedValues != null) {
                return selectedValues[selectedSubIndex];
            }
            return 0;
        }
        return slotValues[selectedIndex];
    }

    /**
     * Public so the sizes can be read again after images change; the constructor calls it first.
     */
    public final void loadSizes() {
        cardArtWidth = GameState2.imageWidths[52];
        cardArtHeight = GameState2.imageHeights[52];
        miniArtWidth = GameState2.imageWidths[60];
        miniCardWidth = GameState2.imageWidths[73];
        cardWidth = GameState2.imageWidths[68];
        miniCardHeight = GameState2.imageHeights[73];
        cardBodyHeight = GameState2.imageHeights[68];
    }

    /**
     * Puts the action list right of the big card and above the carousel, with its top at 320 -
     * miniCardHeight - 15 - list height - 4. The list shares selectedIndex with the main menu, and
     * openCardMenu resets it through closeMenu. The strip colour follows the card's category; an
     * unknown category keeps the previous colour.
     */
    private void drawCardMenu() {
        panelX = cardWidth + 2;
        panelY = 320 - miniCardHeight - 15 - (menuValues != null ? menuValues.length * GameState2.imageHeights[46] : 1) - 4;
        edgeWidth = 2;
        switch (CardDatabase.cards[itemIndices[itemCursor].intValue()].category) {
            case 0:
                fillColor = 16716947;
                break;
            case 1:
                fillColor = 4312599;
                break;
            case 2:
                fillColor = 16743936;
                break;
            case 3:
                fillColor = 255;
                break;
            case 4:
                fillColor = 4473924;
                break;
            default:
                break;
        }
        GameState2.textRenderer.drawMode = 2;
        // The list is drawn only while the hint is on.
        if (showHint) {
            drawOptionList(selectedIndex, menuValues, menuLabelIds, false);
        }
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * A left or right key (bits 2 or 8) sends the cursor back to the first action. menuValues must
     * already be set by openCardMenu.
     */
    public final int handleCardMenuInput() {
        selectedIndex = navigateOptions(selectedIndex, menuValues, false);
        if ((GameState2.pressedKeys & 2) != 0 || (GameState2.pressedKeys & 8) != 0) {
            selectedIndex = 0;
        }
        return menuValues[selectedIndex];
    }

    /**
     * True from openCardMenu until closeMenu or showMenu clears the list.
     */
    public static boolean hasCardMenu() {
        if (menuValues != null) {
            return true;
        }
        return false;
    }

    /**
     * Categories 0 and 2 choose fixed lists. Categories 1 and 3 use CARD_ACTIONS_TIER2 for type 2
     * cards, and category 4 uses CARD_ACTIONS_CATEGORY4 for variant 0. Any other category leaves
     * menuValues null after closeMenu.
     */
    public final void openCardMenu(int cardId) {
        closeMenu();
        switch (CardDatabase.cards[cardId].category) {
            case 0:
                setCardMenu(CARD_ACTIONS, 57);
                return;
            case 1:
                if (CardDatabase.cards[cardId].type == 2) {
                    setCardMenu(CARD_ACTIONS_TIER2, 57);
                    return;
                }
                setCardMenu(CARD_ACTIONS, 57);
                break;
            case 2:
                setCardMenu(CARD_ACTIONS_CATEGORY2, 57);
                return;
            case 3:
                if (CardDatabase.cards[cardId].type == 2) {
                    setCardMenu(CARD_ACTIONS_TIER2, 57);
                    return;
                }
                setCardMenu(CARD_ACTIONS, 57);
                return;
            case 4:
                if (CardDatabase.cards[cardId].variant == 0) {
                    setCardMenu(CARD_ACTIONS_CATEGORY4, 57);
                    return;
                }
                setCardMenu(CARD_ACTIONS, 57);
                return;
            default:
                break;
        }
    }

    /**
     * Each label id is labelBase plus the value itself, not its distance from the first value as
     * in setOptions; value 2 with base 57 gives 59.
     */
    private static void setCardMenu(int[] options, int labelBase) {
        menuValues = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            menuValues[i] = options[i];
        }
        menuLabelIds = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            menuLabelIds[i] = labelBase + options[i];
        }
    }

    /**
     * Frames 6 and 7 of image 47 are the held arrows and frames 2 and 3 the idle ones, all 14
     * pixels tall.
     */
    private void drawLeftArrowPressed(int x, int y) {
        graphics.setClip(x, y, arrowWidths[6], 14);
        graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[6], y);
    }

    private void drawRightArrowPressed(int x, int y) {
        graphics.setClip(x, y, arrowWidths[7], 14);
        graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[7], y);
    }

    private void drawLeftArrow(int x, int y) {
        graphics.setClip(x, y, arrowWidths[2], 14);
        graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[2], y);
    }

    private void drawRightArrow(int x, int y) {
        graphics.setClip(x, y, arrowWidths[3], 14);
        graphics.drawImageTopLeft(GameState2.images[47], x - arrowOffsets[3], y);
    }

    /**
     * Does nothing without a hand and a selected card. Otherwise it runs one of three steps: slide
     * in while slideOffset is negative and slidingIn is set, slide out while slideOffset is above
     * -cardWidth and the hand is idle, or else draw the resting card with arrows and the action
     * list. When it reaches the last step, it clears isIdle, slidingIn and both bar flags. After a
     * finished slide-out that frame draws nothing, and a later call draws the resting card.
     */
    private void handleSlideIn() {
        if (itemIndices != null && itemCursor != -1) {
            // The arrows sit level with the top of the carousel, at 320 - miniCardHeight.
            int arrowY = 320 - miniCardHeight;
            if (slideOffset < 0 && slidingIn) {
                drawCarousel(itemIndices);
                drawCardSlidingIn(itemIndices[itemCursor].intValue());
                return;
            }
            if (slideOffset > -cardWidth && isIdle) {
                drawCarousel(itemIndices);
                drawCardSlidingOut(itemIndices[itemCursor].intValue());
                return;
            }
            if (!isIdle) {
                drawCarousel(itemIndices);
                // A held arrow frame shows only while the carousel is animating in that direction.
                if (animating && rotatingLeft) {
                    drawLeftArrowPressed(arrowWidths[2] / 2, arrowY);
                } else {
                    drawLeftArrow(arrowWidths[2] / 2, arrowY);
                }
                if (animating && rotatingRight) {
                    drawRightArrowPressed(240 - arrowWidths[3] - arrowWidths[3] / 2, arrowY);
                } else {
                    drawRightArrow(240 - arrowWidths[3] - arrowWidths[3] / 2, arrowY);
                }
                drawCardAtRest(itemIndices[itemCursor].intValue());
                drawCardMenu();
            }
            isIdle = false;
            // Clearing the bar flags stops drawTopBar and drawBottomBar from moving the bar any
            // further.
            barLowering = false;
            slidingIn = false;
            barRising = false;
        }
    }

    /**
     * Starts the hand sliding in: the card moves from -cardWidth in cardWidth/10 steps, and the
     * carousel rises in miniCardHeight/40 steps. This happens only when the active unit has a positive
     * curValue. The bar always slides up. Every step is at least 1 so small images still move.
     */
    public final void showHand() {
        if (itemData[0][2] > 0) {
            slideOffset = -cardWidth;
            slideStep = cardWidth / 10;
            if (slideStep == 0) {
                slideStep = 1;
            }
            bgScroll = miniCardHeight - 2;
            // For 42-pixel mini cards, bgScroll starts at 40 with a step of 42/40 = 1, and the bar
            // speed set below is (42 - 2)/10 = 4.
            bgScrollStep = miniCardHeight / 40;
            if (bgScrollStep == 0) {
                bgScrollStep = 1;
            }
            animating = true;
            slidingIn = true;
            isIdle = false;
        }
        scrollSpeed = (miniCardHeight - 2) / 10;
        contentY = 320 - miniCardHeight - 14 - 44;
        if (scrollSpeed == 0) {
            scrollSpeed = 1;
        }
        barRising = true;
        barLowering = false;
    }

    /**
     * Mirrors showHand. The card starts at 0 and slides left, mini cards start in place and drop
     * by bgScrollStep, and the bar lowers from y 256. The card and mini cards move only when the
     * unit has a positive curValue; the bar lowers in every case.
     */
    public final void hideHand() {
        if (itemData[0][2] > 0) {
            slideOffset = 0;
            slideStep = cardWidth / 10;
            if (slideStep == 0) {
                slideStep = 1;
            }
            bgScroll = 0;
            bgScrollStep = miniCardHeight / 40;
            if (bgScrollStep == 0) {
                bgScrollStep = 1;
            }
            animating = true;
            isIdle = true;
            slidingIn = false;
        }
        scrollSpeed = (miniCardHeight - 2) / 10;
        contentY = 256;
        if (scrollSpeed == 0) {
            scrollSpeed = 1;
        }
        barLowering = true;
        barRising = false;
    }

    /**
     * The offset advances before drawing. With cardWidth 95 the step is 9, and the card is drawn
     * at -86, -77, ..., -5 and 4; handleSlideIn then draws it at rest at 0.
     */
    private void drawCardSlidingIn(int cardId) {
        drawCard(cardId, slideOffset += slideStep, 320 - cardBodyHeight - miniCardHeight - 15);
    }

    /**
     * Moves left by slideStep each frame until handleSlideIn sees slideOffset at or below
     * -cardWidth.
     */
    private void drawCardSlidingOut(int cardId) {
        drawCard(cardId, slideOffset -= slideStep, 320 - cardBodyHeight - miniCardHeight - 15);
    }

    /**
     * Same place as the resting card, at x 0 with its bottom 15 pixels above the mini cards, but
     * with no slide.
     */
    private void drawFocusedCard() {
        drawCard(itemIndices[itemCursor].intValue(), 0, 320 - cardBodyHeight - miniCardHeight - 15);
    }

    /**
     * Chooses frame and art by category; category 3 picks its art by variant 4, 12 or 11. It then
     * draws the type label at the art's top-left, the cost in font 8 near its top-right, the name
     * centred across the middle, and the current tooltip page below. An unknown category leaves
     * frame and icon null. Everything is clipped to the card body.
     */
    private void drawCard(int cardId, int x, int y) {
        Image frame = null;
        Image icon = null;
        switch (CardDatabase.cards[cardId].category) {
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
                if (CardDatabase.cards[cardId].variant == 4) {
                    icon = GameState2.images[53];
                } else if (CardDatabase.cards[cardId].variant == 12) {
                    icon = GameState2.images[54];
                } else if (CardDatabase.cards[cardId].variant == 11) {
                    icon = GameState2.images[55];
                } else {
                    icon = GameState2.images[50];
                }
                frame = GameState2.images[65];
                break;
            case 4:
                icon = GameState2.images[49];
                frame = GameState2.images[64];
                break;
            default:
                break;
        }
        GameState2.textRenderer.drawMode = 1;
        int fontHeight = GameState2.textRenderer.getHeight(0);
        graphics.setClip(x, y, cardWidth, cardBodyHeight);
        graphics.drawImageTopLeft(frame, x, y);
        // The art is centred across the card and placed one seventh of the spare height down; with
        // a body of 100 and art of 65 it sits 35/7 + 1 = 6 pixels below the top.
        graphics.drawImageTopLeft(icon, x + (cardWidth / 2 - cardArtWidth / 2) - 1, y + (cardBodyHeight - cardArtHeight) / 7 + 1);
        GameState2.textRenderer.drawMode = 0;
        GameState2.textRenderer.prepare(0, GameState2.texts[57 + CardDatabase.cards[cardId].type].toUpperCase());
        GameState2.textRenderer.drawString(graphics, 0, GameState2.texts[57 + CardDatabase.cards[cardId].type].toUpperCase(),
                x + ((cardWidth - 2) / 2 - cardArtWidth / 2), y + (cardBodyHeight - cardArtHeight) / 7 + 1, 19);
        GameState2.textRenderer.prepare(0, new StringBuffer().append("").append(CardDatabase.cards[cardId].cost).toString());
        GameState2.textRenderer.drawString(graphics, 8, new StringBuffer().append("").append(CardDatabase.cards[cardId].cost).toString(),
                x + (cardWidth / 2 - cardArtWidth / 2) - 2 + cardArtWidth - 1, y + (cardBodyHeight - cardArtHeight) / 7 + 1, 21);
        GameState2.textRenderer.prepare(0, GameState2.texts[CardDatabase.cards[cardId].nameId]);
        // names longer than 11 characters are cut and end with a dot
        String name;
        // A 14-character name keeps its first 11 characters and gains ".", making 12 characters in
        // all.
        if ((name = GameState2.texts[CardDatabase.cards[cardId].nameId]).length() > 1) {
            name = new StringBuffer()
                    .append(GameState2.texts[CardDatabase.cards[cardId].nameId]
                    .substring(0, GameState2.texts[CardDatabase.cards[cardId].nameId].length() > 11 ? 11 : GameState2.texts[CardDatabase.cards[cardId].nameId].length()))
                    .append(GameState2.texts[CardDatabase.cards[cardId].nameId].length() > 11 ? "." : "").toString();
        }
        GameState2.textRenderer.drawString(graphics, 0, name, x + cardWidth / 2, y + cardBodyHeight / 2 + fontHeight / 2, 41);
        GameState2.textRenderer.drawMode = 1;
        // the description pages through its lines every two seconds
        if (timeoutReached) {
            // A one-page tooltip never turns. Since startTime is not reset in that case, the flag
            // is set again on later frames and cleared here each time.
            if (wrappedLines.length > 1) {
                lineIndex++;
                if (lineIndex > wrappedLines.length - 1) {
                    lineIndex = 0;
                }
                startTime = 0L;
            }
            timeoutReached = false;
        }
        // Depends on wrappedLines from loadUnitData, which resets lineIndex whenever the card
        // changes.
        GameState2.textRenderer.drawWrapped(graphics, 4, wrappedLines[lineIndex], x + 5, y + cardBodyHeight / 2 + fontHeight + 1, cardWidth - 10 - 2, 19);
        GameState2.textRenderer.resetDrawMode();
    }

    private void drawCardAtRest(int cardId) {
        drawCard(cardId, 0, 320 - cardBodyHeight - miniCardHeight - 15);
    }

    /**
     * Same category and variant choice as drawCard but with the mini images; the art is centred
     * and placed 3 pixels below the frame's top.
     */
    private void drawMiniCard(int cardId, int x, int y) {
        Image frame = null;
        Image icon = null;
        switch (CardDatabase.cards[cardId].category) {
            case 0:
                icon = GameState2.images[60];
                frame = GameState2.images[73];
                break;
            case 1:
                icon = GameState2.images[56];
                frame = GameState2.images[71];
                break;
            case 2:
                icon = GameState2.images[59];
                frame = GameState2.images[72];
                break;
            case 3:
                if (CardDatabase.cards[cardId].variant == 4) {
                    icon = GameState2.images[61];
                } else if (CardDatabase.cards[cardId].variant == 12) {
                    icon = GameState2.images[62];
                } else if (CardDatabase.cards[cardId].variant == 11) {
                    icon = GameState2.images[63];
                } else {
                    icon = GameState2.images[58];
                }
                frame = GameState2.images[70];
                break;
            case 4:
                icon = GameState2.images[57];
                frame = GameState2.images[69];
                break;
            default:
                break;
        }
        graphics.setClip(x, y, miniCardWidth, miniCardHeight);
        graphics.drawImageTopLeft(frame, x, y);
        graphics.drawImageTopLeft(icon, x + (miniCardWidth / 2 - miniArtWidth / 2), y + 3);
    }

    /**
     * Draws the hand as up to six mini cards on an arc along the bottom of the screen, with the
     * slot given by i + startSlot. At rest each card sits at nextX on rowY. During a rotation,
     * cards move from slotX by scrollOffsetX and between row heights by scrollOffsetY, and cards
     * wrapping round are also drawn one ring width away. With three or more cards, the card at
     * itemCursor rests in slot 2, the highest.
     */
    private void drawCarousel(Integer[] cards) {
        // freeSpace is the room left after six icons. Positive space is split into six equal gaps,
        // with the left margin the same size. Negative space makes the icons overlap. With a
        // screen width of 240 and a miniCardWidth of 36, freeSpace is 24, so gap and margin are both
        // 4.
        int freeSpace = 240 - 6 * miniCardWidth;
        int gap = 0;
        int margin = 0;
        int startSlot = 0;
        int rowY = 0;
        int nextRowY = 0;
        // startSlot centres smaller hands: 3 to 5 cards start in slot 1, exactly 6 in slot 0, and
        // 1 or 2 in slot 2.
        if (cards.length >= 3 && cards.length != 6) {
            startSlot = 1;
        } else if (cards.length <= 2) {
            startSlot = 2;
        }
        if (cards.length == 1) {
            startSlot = 2;
            rotatingLeft = true;
            rotatingRight = false;
        }
        int cardIndex;
        // For three or more cards the first card drawn is itemCursor minus (2 - startSlot),
        // wrapped. For 5 cards with itemCursor 0 it is card 4, so card 0 lands in slot 2.
        if (cards.length >= 3) {
            if ((cardIndex = itemCursor - (2 - startSlot)) < 0) {
                cardIndex += cards.length;
            }
        } else if (cards.length == 2) {
            cardIndex = itemCursor;
        } else if (cards.length == 1) {
            cardIndex = itemCursor;
        } else if ((cardIndex = itemCursor - (1 - startSlot)) < 0) {
            cardIndex += cards.length;
        }
        if (freeSpace == 0) {
            gap = 0;
        } else if (freeSpace > 0) {
            margin = gap = freeSpace / 6;
        } else if (freeSpace < 0) {
            gap = -(Math.abs(freeSpace) / 6);
        }
        int firstX;
        int secondX;
        int firstY;
        int secondY;
        // firstX/secondX and firstY/secondY measure the distance between two neighbouring slots,
        // and that distance sets the per-frame steps below.
        if (rotatingRight) {
            if (cards.length == 2) {
                firstX = margin + (-1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                secondX = margin + (0 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
            } else {
                firstX = margin + (0 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                secondX = margin + (-1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
            }
            firstY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
            secondY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
        } else {
            firstX = margin + (-1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
            secondX = margin + (0 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
            firstY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
            secondY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
        }
        // stepY and stepX are chosen so the rotation covers the distance between two adjacent slot
        // rows in about (miniCardHeight - 2) / 4 frames. A miniCardHeight of 42 gives 10 frames.
        int stepY = Math.abs(secondY - firstY) / ((miniCardHeight - 2) / 4);
        // With gap 4 and a 36-pixel card the slot pitch is 40, so stepX is 40/10 = 4. For a
        // 42-pixel card the row gap is 301 - 290 = 11, so stepY is 11/10 = 1.
        int stepX = (secondX - firstX) / ((miniCardHeight - 2) / 4);
        // The offsets grow by one step per call, until the drawing branches below stop using them.
        if (rotatingRight) {
            scrollOffsetX -= stepX;
            scrollOffsetY += stepY;
        } else {
            scrollOffsetX += stepX;
            scrollOffsetY -= stepY;
        }
        // With two cards there is no sideways movement, only the vertical one.
        if (cards.length == 2) {
            scrollOffsetX = 0;
        }
        for (int i = 0; i < cards.length; i++) {
            int slotX;
            int nextX;
            if (rotatingRight) {
                if (cards.length != 2) {
                    slotX = margin + (i + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                    nextX = margin + (i - 1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                } else {
                    slotX = margin + (i - 1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                    nextX = margin + (i + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                }
            } else {
                slotX = margin + (i - 1 + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
                nextX = margin + (i + startSlot) * (miniCardWidth + gap) + miniCardWidth / 2 * startSlot;
            }
            // A null entry ends the drawing and leaves the later slots empty.
            if (cards[i] == null) {
                return;
            }
            if (cardIndex >= cards.length) {
                cardIndex = 0;
            }
            // The row heights make the arc. Slot 2 is highest at 320 - miniCardHeight + 2, slots 1
            // and 3 sit a quarter card lower, and slots 0 and 5 half a card lower. Slot 4 sits a
            // quarter lower with six cards and half lower otherwise. For a 42-pixel card those
            // heights are 280, 290 and 301. nextRowY holds the height the card moves toward.
            switch (i + startSlot) {
                case 0:
                    if (rotatingRight) {
                        rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        break;
                    }
                    nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                    rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                    break;
                case 1:
                    if (rotatingRight) {
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        break;
                    }
                    rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                    break;
                case 2:
                    if (rotatingRight) {
                        nextRowY = 320 - miniCardHeight + 2;
                        rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        break;
                    }
                    rowY = 320 - miniCardHeight + 2;
                    nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    break;
                case 3:
                    if (rotatingRight) {
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        rowY = 320 - miniCardHeight + 2;
                        break;
                    }
                    rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    nextRowY = 320 - miniCardHeight + 2;
                    break;
                case 4:
                    if (rotatingRight) {
                        if (cards.length < 6) {
                            rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                            nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                            break;
                        }
                        rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        break;
                    }
                    if (cards.length < 6) {
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        break;
                    }
                    nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    break;
                case 5:
                    if (rotatingRight) {
                        if (cards.length < 6) {
                            rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                            nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                            break;
                        }
                        rowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        break;
                    }
                    if (cards.length < 6) {
                        nextRowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                        break;
                    }
                    nextRowY = 320 - (miniCardHeight - miniCardHeight / 4) + 2;
                    rowY = 320 - (miniCardHeight - miniCardHeight / 2) + 2;
                    break;
                default:
                    break;
            }
            if (cards.length == 2) {
                nextX = slotX;
            }
            // A single card is drawn at slotX plus half a card, moved only by bgScroll, and never
            // rotates.
            if (cards.length == 1) {
                animating = false;
                int cardId = cards[cardIndex].intValue();
                int drawX = slotX + miniCardWidth / 2;
                int drawY = rowY;
                int scroll;
                // bgScroll counts down from miniCardHeight - 2 while sliding in and up toward 320
                // while hiding. Each drawn mini card advances it once, so a frame with several
                // cards moves it several steps.
                if (slidingIn && bgScroll >= 0) {
                    bgScroll = scroll = bgScroll - bgScrollStep;
                } else if (isIdle && bgScroll < 320) {
                    bgScroll = scroll = bgScroll + bgScrollStep;
                } else {
                    scroll = 0;
                }
                drawMiniCard(cardId, drawX, drawY + scroll);
            } else if (rotatingLeft && firstY + scrollOffsetY > secondY && cards.length != 1) {
                if (i + startSlot <= 2 && i + startSlot != 0) {
                    drawMiniCard(cards[cardIndex].intValue(), slotX + scrollOffsetX, nextRowY + scrollOffsetY);
                    if (cards.length == 4 && i + startSlot == 1) {
                        drawMiniCard(cards[cardIndex].intValue(), slotX + scrollOffsetX + cards.length * (miniCardWidth + gap), rowY + miniCardHeight / 4 - scrollOffsetY);
                    }
                    if (cards.length < 4 && i + startSlot == 1) {
                        drawMiniCard(cards[cardIndex].intValue(), slotX + scrollOffsetX + cards.length * (miniCardWidth + gap), rowY - scrollOffsetY);
                    }
                } else if (i + startSlot != 3 && i + startSlot != 5 && (i + startSlot != 4 || cards.length > 5)) {
                    if (i + startSlot == 4 || i + startSlot == 0) {
                        drawMiniCard(cards[cardIndex].intValue(), slotX + scrollOffsetX, rowY);
                    }
                } else {
                    drawMiniCard(cards[cardIndex].intValue(), slotX + scrollOffsetX, nextRowY - scrollOffsetY);
                }
            } else if (rotatingRight && firstY + scrollOffsetY < secondY && cards.length != 1) {
                if (i + startSlot <= 2) {
                    drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(), slotX - scrollOffsetX, nextRowY + scrollOffsetY);
                    if (cards.length == 4 && i + startSlot <= 1) {
                        drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(),
                                slotX - scrollOffsetX + cards.length * (miniCardWidth + gap), rowY + miniCardHeight / 4 - scrollOffsetY);
                    }
                    if (cards.length < 4 && i + startSlot <= 1) {
                        drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(),
                                slotX - scrollOffsetX + cards.length * (miniCardWidth + gap), rowY - scrollOffsetY);
                    }
                } else if (i + startSlot != 3 && (i + startSlot != 5 || cards.length != 6)
                        && (i + startSlot != 4 || cards.length > 5)) {
                    if (i + startSlot == 4 || i + startSlot == 5 && cards.length <= 5) {
                        drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(), slotX - scrollOffsetX, rowY);
                    }
                } else {
                    drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(), slotX - scrollOffsetX, nextRowY - scrollOffsetY);
                }
                if ((i + startSlot == 3 || i + startSlot == 5) && cards.length == 6) {
                    drawMiniCard(cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue(), slotX - scrollOffsetX, nextRowY - scrollOffsetY);
                }
            } else {
                // At rest after a rightward rotation, the shifted card index and positions are
                // kept, so the card at itemCursor still rests in slot 2. For small hands the extra
                // draws fill the far right end.
                if (rotatingRight) {
                    if (i + startSlot != 1 || cards.length > 4) {
                        int cardId = cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue();
                        int drawX = nextX;
                        int drawY = rowY;
                        int scroll;
                        if (slidingIn && bgScroll >= 0) {
                            bgScroll = scroll = bgScroll - bgScrollStep;
                        } else if (isIdle && bgScroll < 320) {
                            bgScroll = scroll = bgScroll + bgScrollStep;
                        } else {
                            scroll = 0;
                        }
                        drawMiniCard(cardId, drawX, drawY + scroll);
                    }
                    if (cards.length < 4 && i + startSlot <= 1 || cards.length == 6 && i + startSlot == 0) {
                        int cardId = cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue();
                        int drawX = nextX + cards.length * (miniCardWidth + gap);
                        int drawY = nextRowY;
                        int scroll;
                        if (slidingIn && bgScroll >= 0) {
                            bgScroll = scroll = bgScroll - bgScrollStep;
                        } else if (isIdle && bgScroll < 320) {
                            bgScroll = scroll = bgScroll + bgScrollStep;
                        } else {
                            scroll = 0;
                        }
                        drawMiniCard(cardId, drawX, drawY + scroll);
                    }
                    if (cards.length == 4 && i + startSlot <= 1 || cards.length == 6 && i + startSlot == 0) {
                        int cardId = cards[cardIndex - 1 < 0 ? cards.length - 1 : cardIndex - 1].intValue();
                        int drawX = nextX + cards.length * (miniCardWidth + gap);
                        int drawY = nextRowY + miniCardHeight / 4;
                        int scroll;
                        if (slidingIn && bgScroll >= 0) {
                            bgScroll = scroll = bgScroll - bgScrollStep;
                        } else if (isIdle && bgScroll < 320) {
                            bgScroll = scroll = bgScroll + bgScrollStep;
                        } else {
                            scroll = 0;
                        }
                        drawMiniCard(cardId, drawX, drawY + scroll);
                    }
                } else if (i + startSlot == 5 && cards.length <= 5) {
                    int cardId = cards[cardIndex].intValue();
                    int drawX = nextX - cards.length * (miniCardWidth + gap);
                    int drawY = rowY;
                    int scroll;
                    if (slidingIn && bgScroll >= 0) {
                        bgScroll = scroll = bgScroll - bgScrollStep;
                    } else if (isIdle && bgScroll < 320) {
                        bgScroll = scroll = bgScroll + bgScrollStep;
                    } else {
                        scroll = 0;
                    }
                    drawMiniCard(cardId, drawX, drawY + scroll);
                } else {
                    int cardId = cards[cardIndex].intValue();
                    int drawX = nextX;
                    int drawY = rowY;
                    int scroll;
                    if (slidingIn && bgScroll >= 0) {
                        bgScroll = scroll = bgScroll - bgScrollStep;
                    } else if (isIdle && bgScroll < 320) {
                        bgScroll = scroll = bgScroll + bgScrollStep;
                    } else {
                        scroll = 0;
                    }
                    drawMiniCard(cardId, drawX, drawY + scroll);
                }
                // Cleared on every resting draw, which ends a rotation started by rotateLeft or
                // rotateRight.
                animating = false;
            }
            cardIndex++;
        }
    }

    /**
     * Restarts the rotation from zero offsets and restarts the tooltip timer; drawCarousel does
     * the moving on later frames.
     */
    public final void rotateLeft() {
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        rotatingLeft = true;
        rotatingRight = false;
        animating = true;
        startTime = 0L;
    }

    /**
     * Same as rotateLeft in the other direction; it leaves only rotatingRight set.
     */
    public final void rotateRight() {
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        rotatingRight = true;
        rotatingLeft = false;
        animating = true;
        startTime = 0L;
    }

    public final void enableHint() {
        showHint = true;
    }

    public final void disableHint() {
        showHint = false;
    }

    /**
     * Picks one quarter of the marker strip by its x offset: column 1 on the player's turn, column
     * 3 on the enemy's turn unless hidden, column 0 when deck slot 11 is empty. On screen 14 it
     * uses column 2 when the hero is alive and flagged.
     */
    private void drawTurnMarker() {
        int markerWidth = GameState2.imageWidths[86] / 4;
        int markerHeight = GameState2.imageHeights[86];
        switch (screenId) {
            case 13:
                if (isPlayerTurn) {
                    // The clip is one marker wide and centred on x 120. The strip is shifted left
                    // by column times markerWidth, such as 120 - markerWidth/2 - 3 * markerWidth
                    // for column 3. The key icon follows to the right.
                    graphics.setClip(120 - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7), markerWidth, markerHeight);
                    graphics.drawImageTopLeft(GameState2.images[86], 120 - markerWidth - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7));
                    graphics.setClip(120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8, KEY_WIDTHS[0], 14);
                    graphics.drawImageTopLeft(GameState2.images[89], 120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8);
                    return;
                }
                if (isEnemyTurn) {
                    if (!isHidden) {
                        graphics.setClip(120 - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7), markerWidth, markerHeight);
                        graphics.drawImageTopLeft(GameState2.images[86], 120 - markerWidth / 2 - 3 * markerWidth, 320 - markerHeight - (markerHeight / 2 - 7));
                        graphics.setClip(120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8, KEY_WIDTHS[0], 14);
                        graphics.drawImageTopLeft(GameState2.images[89], 120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8);
                        return;
                    }
                    break;
                }
                // Column 0 shows when GameState.deck.find(11) returns -1. An enemy turn with a
                // hidden unit shows no marker at all.
                if (GameState.deck.find(11) == -1) {
                    graphics.setClip(120 - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7), markerWidth, markerHeight);
                    graphics.drawImageTopLeft(GameState2.images[86], 120 - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7));
                    graphics.setClip(120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8, KEY_WIDTHS[0], 14);
                    graphics.drawImageTopLeft(GameState2.images[89], 120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8);
                }
                break;
            case 14:
                if (!isHeroDead && isFlagged) {
                    graphics.setClip(120 - markerWidth / 2, 320 - markerHeight - (markerHeight / 2 - 7), markerWidth, markerHeight);
                    graphics.drawImageTopLeft(GameState2.images[86], 120 - markerWidth / 2 - 2 * markerWidth, 320 - markerHeight - (markerHeight / 2 - 7));
                    graphics.setClip(120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8, KEY_WIDTHS[0], 14);
                    graphics.drawImageTopLeft(GameState2.images[89], 120 + markerWidth / 2 - 2 * (KEY_WIDTHS[0] / 3), 320 - markerHeight - 8);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the soft key backgrounds first and then the labels for the listed screens. The left
     * key block is skipped on screen 15 when the unit lacks curValue or items and the sub list is
     * closed, and on screen 13 for a passive unit. The right key block is skipped on screens 22
     * and 17, and on 29 unless demoMode is 2. Labels sit softkeyWidths[3] + 8 from the left edge
     * and softkeyWidths[6] + 8 from the right.
     */
    private void drawFooterButtons() {
        // rightKeyX places the key frame plus a 72-pixel block flush with the right edge.
        int rightKeyX = 240 - (softkeyWidths[0] + 72);
        switch (screenId) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
            case 29:
                if ((itemData[0][2] > 0 && itemData[0][6] > 0 || state == 3 || screenId != 15) && (screenId != 13 || !isPassive)) {
                    graphics.setClip(0, 300, 72, 20);
                    graphics.setColor(0);
                    graphics.fillRect(0, 300, 72, 20);
                    graphics.setClip(72, 300, softkeyWidths[1], 20);
                    graphics.drawImageTopLeft(GameState2.images[41], 72 - softkeyOffsets[1], 300);
                    graphics.setClip(4, 300, softkeyWidths[3], 20);
                    graphics.drawImageTopLeft(GameState2.images[41], 0 - softkeyOffsets[3] + 4, 300);
                }
                if (screenId != 22 && screenId != 17 && (screenId != 29 || GameState2.demoMode == 2)) {
                    graphics.setClip(rightKeyX, 300, softkeyWidths[0], 20);
                    graphics.drawImageTopLeft(GameState2.images[41], rightKeyX - softkeyOffsets[0], 300);
                    graphics.setClip(rightKeyX + softkeyWidths[0], 300, 72, 20);
                    graphics.setColor(0);
                    graphics.fillRect(rightKeyX + softkeyWidths[0], 300, 72, 20);
                    graphics.setClip(rightKeyX + softkeyWidths[0] + 72 - (softkeyWidths[6] + 4), 300, softkeyWidths[6], 20);
                    graphics.drawImageTopLeft(GameState2.images[41], rightKeyX - softkeyOffsets[6] + softkeyWidths[0] + 72 - (softkeyWidths[6] + 4), 300);
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
        GameState2.textRenderer.drawMode = 1;
        switch (screenId) {
            case 1:
            case 27:
                // Screens 1 and 27 show text 16 on the right while another page follows the
                // current one, and text 14 on the last page.
                if (entryIndex + 4 < entries.size() && entries.size() != 3) {
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[15], 0 + softkeyWidths[3] + 8, 310, 35);
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[16], 240 - softkeyWidths[6] - 8, 310, 37);
                    break;
                }
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[15], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[14], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 2:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[15], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[8], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 4:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[20], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[10], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 7:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[10], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[13], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 8:
            case 11:
            case 12:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[5], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 9:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[5], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 10:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[5], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 13:
                if (isPlayerTurn) {
                    if (!isPassive) {
                        GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                    }
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[18], 240 - softkeyWidths[6] - 8, 310, 37);
                    break;
                }
                if (isEnemyTurn) {
                    if (!isPassive) {
                        GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                    }
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[17], 240 - softkeyWidths[6] - 8, 310, 37);
                    break;
                }
                if (!isPassive) {
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                }
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[18], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 14:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[19], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[17], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 15:
                // On screen 15 the left label is text 6 while the sub list is open (state 3), text
                // 12 when the unit has curValue and items, and otherwise there is none.
                if (state == 3) {
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[6], 0 + softkeyWidths[3] + 8, 310, 35);
                } else if (itemData[0][2] != 0 && itemData[0][6] != 0) {
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[12], 0 + softkeyWidths[3] + 8, 310, 35);
                }
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[13], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 16:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[6], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[13], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 17:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[6], 0 + softkeyWidths[3] + 8, 310, 35);
                break;
            case 18:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[10], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[16], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 20:
            case 23:
                {
                    String sign;
                    // Screens 20 and 23 add "-" to text 22 on difficulty 3 and "+" otherwise.
                    if (GameState2.difficulty == 3) {
                        sign = "-";
                    } else {
                        sign = "+";
                    }
                    GameState2.textRenderer.drawString(graphics, 2, new StringBuffer().append(GameState2.texts[22]).append(sign).toString(), 0 + softkeyWidths[3] + 8, 310,
                            35);
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[8], 240 - softkeyWidths[6] - 8, 310, 37);
                    break;
                }
            case 22:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[6], 0 + softkeyWidths[3] + 8, 310, 35);
                break;
            case 24:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[9], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[5], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 25:
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[6], 0 + softkeyWidths[3] + 8, 310, 35);
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[5], 240 - softkeyWidths[6] - 8, 310, 37);
                break;
            case 29:
                // Screen 29 shows the right label only when demoMode is 2, matching the right key
                // block above.
                if (GameState2.demoMode == 2) {
                    GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[21], 240 - softkeyWidths[6] - 8, 310, 37);
                }
                GameState2.textRenderer.drawString(graphics, 2, GameState2.texts[10], 0 + softkeyWidths[3] + 8, 310, 35);
                break;
            default:
                break;
        }
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Wraps text 473 to at most 216 pixels and draws it in a bordered box whose bottom edge is at
     * y 280, around x 120.
     */
    private void drawChooseCardDialog() {
        GameState2.textRenderer.drawMode = 2;
        int textHeight = GameState2.textRenderer.getWrappedHeight(5, GameState2.texts[473], 216) + 2;
        int textWidth = GameState2.textRenderer.getWrappedWidth(5, GameState2.texts[473], 216) + 2;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(115 - textWidth / 2, 280 - textHeight - 8, 8 + textWidth, 8 + textHeight);
        graphics.setColor(16777215);
        graphics.drawRect(115 - textWidth / 2, 280 - textHeight - 8, 8 + textWidth - 1, 8 + textHeight - 1);
        GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[473], 120, 280 - (8 + textHeight) / 2, textWidth, 40);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * The box is centred at y 160 plus half of the active unit's height column, so it sits lower
     * for taller units.
     */
    private void drawMessageDialog() {
        int centerY = 160 + itemData[0][10] / 2;
        GameState2.textRenderer.drawMode = 2;
        graphics.setClip(0, 0, 240, 320);
        int textHeight = GameState2.textRenderer.getWrappedHeight(5, GameState2.texts[472], 216);
        int textWidth = GameState2.textRenderer.getWrappedWidth(5, GameState2.texts[472], 216);
        graphics.setColor(0);
        graphics.fillRect(120 - textWidth / 2 - 4, centerY - textHeight / 2 - 4, 8 + textWidth, 8 + textHeight);
        graphics.setColor(16777215);
        graphics.drawRect(120 - textWidth / 2 - 4, centerY - textHeight / 2 - 4, 8 + textWidth - 1, 8 + textHeight - 1);
        GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[472], 120, centerY, textWidth, 160);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Centres text messageId in a bordered box at (120, 160), wrapped at 216 pixels with 4 pixels
     * of padding.
     */
    private void drawAlert() {
        GameState2.textRenderer.drawMode = 2;
        int textHeight = GameState2.textRenderer.getWrappedHeight(5, GameState2.texts[messageId], 216);
        int textWidth = GameState2.textRenderer.getWrappedWidth(5, GameState2.texts[messageId], 216);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(120 - textWidth / 2 - 4, 160 - textHeight / 2 - 4, 8 + textWidth, 8 + textHeight);
        graphics.setColor(16777215);
        graphics.drawRect(120 - textWidth / 2 - 4, 160 - textHeight / 2 - 4, 8 + textWidth - 1, 8 + textHeight - 1);
        GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[messageId], 120, 160, textWidth, 160);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Same box as drawAlert, but for text 527 and centred at y 260.
     */
    private void drawPausedDialog() {
        GameState2.textRenderer.drawMode = 2;
        int textHeight = GameState2.textRenderer.getWrappedHeight(5, GameState2.texts[527], 216);
        int textWidth = GameState2.textRenderer.getWrappedWidth(5, GameState2.texts[527], 216);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(120 - textWidth / 2 - 4, 260 - textHeight / 2 - 4, 8 + textWidth, 8 + textHeight);
        graphics.setColor(16777215);
        graphics.drawRect(120 - textWidth / 2 - 4, 260 - textHeight / 2 - 4, 8 + textWidth - 1, 8 + textHeight - 1);
        GameState2.textRenderer.drawMode = 2;
        GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[527], 120, 260, textWidth, 160);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * The box's left edge is fixed at 116 and the text wraps at 108 pixels, so the prompt fills
     * the right half of the screen with its text centred on 120 + width/2.
     */
    private void drawPrompt() {
        GameState2.textRenderer.drawMode = 2;
        int textHeight = GameState2.textRenderer.getWrappedHeight(5, GameState2.texts[messageId], 108);
        int textWidth = GameState2.textRenderer.getWrappedWidth(5, GameState2.texts[messageId], 108);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(116, 160 - textHeight / 2 - 4, 8 + textWidth, 8 + textHeight);
        graphics.setColor(16777215);
        graphics.drawRect(116, 160 - textHeight / 2 - 4, 8 + textWidth - 1, 8 + textHeight - 1);
        GameState2.textRenderer.drawWrapped(graphics, 5, GameState2.texts[messageId], 120 + textWidth / 2, 160 - textHeight / 2, textWidth, 144);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Draws a 30-pixel band from y 145 with a 15-pixel dark strip inside and the text centred at
     * (120, 160), using the graphics from the last paint.
     */
    public final void drawBanner(String text) {
        graphics.setClip(0, 145, 240, 30);
        graphics.setColor(3421236);
        graphics.fillRect(0, 145, 240, 30);
        graphics.setColor(0);
        graphics.fillRect(0, 152, 240, 15);
        GameState2.textRenderer.drawMode = 2;
        GameState2.textRenderer.drawString(graphics, 5, text, 120, 160, 40);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * screenId chooses what paint draws; paint checks subState only for the value 25.
     */
    public final void setScreen(int screen, int subScreen) {
        screenId = screen;
        subState = subScreen;
    }

    // input holds triples of text id, speaker id and side; each wrapped line is stored
    // as four elements: portrait image, speaker id, line text, side
    public final void setEntries(int[] dialog) {
        // Lines are wrapped at 200 pixels, the text width used by drawDialogBox.
        entries = new Vector<>();
        // Starts on the first page.
        entryIndex = 0;
        for (int i = 0; i < dialog.length; i += 3) {
            // Each text is split into pages of up to 3 lines, and every page becomes one 4-element
            // entry, so a text needing two pages yields 8 elements with the same speaker and side.
            String[] lines = GameState2.textRenderer.splitPages(7, GameState2.texts[dialog[i]].toUpperCase(), 200, 3);
            for (int line = 0; line < lines.length; line++) {
                // Speaker ids map to portrait images 75 to 82. Any other speaker gets -1, and
                // drawDialogBox then draws no portrait.
                switch (dialog[i + 1]) {
                    case 285:
                        entries.addElement(new Integer(76));
                        break;
                    case 286:
                        entries.addElement(new Integer(78));
                        break;
                    case 288:
                        entries.addElement(new Integer(75));
                        break;
                    case 289:
                        entries.addElement(new Integer(82));
                        break;
                    case 290:
                        entries.addElement(new Integer(79));
                        break;
                    case 291:
                        entries.addElement(new Integer(80));
                        break;
                    case 292:
                        entries.addElement(new Integer(81));
                        break;
                    case 294:
                        entries.addElement(new Integer(77));
                        break;
                    default:
                        entries.addElement(new Integer(-1));
                        break;
                }
                entries.addElement(new Integer(dialog[i + 1]));
                entries.addElement(lines[line]);
                entries.addElement(new Integer(dialog[i + 2]));
            }
        }
        // Marks the dialog as open so paint draws it on screens 1 and 27.
        menuClosed = false;
    }

    /**
     * Also trims the Vector. It needs setEntries to have run first, because entries starts out
     * null.
     */
    public final void clearEntries() {
        entries.removeAllElements();
        entries.trimToSize();
        entryIndex = 0;
        menuClosed = true;
    }

    /**
     * Moves to the next page; past the last page it goes back to 0 and closes the dialog.
     */
    public final void nextEntry() {
        entryIndex += 4;
        if (entryIndex >= entries.size()) {
            entryIndex = 0;
            menuClosed = true;
        }
    }

    /**
     * Hides the dialog but keeps entries and entryIndex as they are.
     */
    public final void closeEntries() {
        menuClosed = true;
    }

    /**
     * Draws the box at y 224 (288 - 64), with the page text at x 18 centred for three font-7
     * lines. A name tab sits on the box's top edge: at the left with a triangular end when side is
     * 0, and at the right otherwise. The portrait sits on top of the box, lined up with the box's
     * left edge for side 0 and ending at its right edge otherwise.
     */
    private void drawDialogBox() {
        int boxY = 288 - boxHeight;
        int lineHeight;
        int tabHeight = (lineHeight = GameState2.textRenderer.getHeight(7)) + 2;
        // The tab is 12 pixels wider than the speaker's name in font 7, and 2 pixels taller than a
        // line.
        int tabWidth = GameState2.textRenderer.prepare(7, GameState2.texts[((Integer) entries.elementAt(entryIndex + 1)).intValue()].toUpperCase()) + 12;
        graphics.setColor(0);
        graphics.setClip(6, boxY, boxWidth, boxHeight);
        graphics.fillRect(6, boxY, boxWidth, boxHeight);
        graphics.setColor(3421236);
        graphics.setClip(8, boxY + 2, boxWidth - 4, boxHeight - 4);
        graphics.fillRect(8, boxY + 2, boxWidth - 4, boxHeight - 4);
        GameState2.textRenderer.drawWrapped(graphics, 7, ((String) entries.elementAt(entryIndex + 2)).toUpperCase(), 18, boxY + (boxHeight / 2 - 3 * lineHeight / 2), 200, 19);
        if (((Integer) entries.elementAt(entryIndex + 3)).intValue() == 0) {
            graphics.setClip(6, boxY, tabWidth, tabHeight);
            graphics.setColor(0);
            graphics.fillRect(6, boxY, tabWidth, tabHeight);
            int cornerX = 6 + tabWidth;
            graphics.setClip(cornerX, boxY, tabHeight, tabHeight);
            // The triangle is built from one-pixel columns that shrink by one, from full tab
            // height next to the tab down to 1.
            for (int row = tabHeight; row > 0; row--) {
                graphics.fillRect(cornerX + (tabHeight - row), boxY, 1, row);
            }
            int tabX = cornerX - tabWidth;
            GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[((Integer) entries.elementAt(entryIndex + 1)).intValue()].toUpperCase(), tabX + 6, boxY + tabHeight / 2, 35);
            if (((Integer) entries.elementAt(entryIndex)).intValue() != -1) {
                int portraitY = boxY - portraitHeight;
                graphics.setClip(tabX, portraitY, portraitWidth, portraitHeight);
                graphics.drawImageTopLeft(GameState2.images[((Integer) entries.elementAt(entryIndex)).intValue()], tabX, portraitY);
                return;
            }
        } else {
            int boxRight = 6 + boxWidth;
            graphics.setClip(boxRight - tabWidth, boxY, tabWidth, tabHeight);
            graphics.setColor(0);
            graphics.fillRect(boxRight - tabWidth, boxY, tabWidth, tabHeight);
            int tabX = boxRight - tabWidth;
            graphics.setClip(tabX - tabHeight, boxY, tabHeight, tabHeight);
            for (int row = tabHeight; row > 0; row--) {
                graphics.fillRect(tabX - (tabHeight - row), boxY, 1, row);
            }
            int tabRight = tabX + tabWidth;
            GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[((Integer) entries.elementAt(entryIndex + 1)).intValue()].toUpperCase(), tabRight - 6, boxY + tabHeight / 2, 37);
            int portraitX = tabRight - portraitWidth;
            if (((Integer) entries.elementAt(entryIndex)).intValue() != -1) {
                int portraitY = boxY - portraitHeight;
                graphics.setClip(portraitX, portraitY, portraitWidth, portraitHeight);
                graphics.drawImageTopLeft(GameState2.images[((Integer) entries.elementAt(entryIndex)).intValue()], portraitX, portraitY);
            }
        }
    }

    /**
     * Draws a header with text 536, then a tab box with arrows on either side showing text 537 +
     * tabIndex, then a list box 17 lines tall showing helpPages[pageIndex]. Arrows at x 213 show
     * when earlier or later pages exist. helpPages must first be loaded by loadText.
     */
    private void drawHelpScreen() {
        GameState2.textRenderer.drawMode = 1;
        GameState2.textRenderer.prepare(4, GameState2.texts[536].toUpperCase());
        int lineHeight = GameState2.textRenderer.getHeight(7);
        GameState2.textRenderer.prepare(4, "0000000");
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(15659277);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 12);
        graphics.setColor(0);
        graphics.drawLine(0, 12, 240, 12);
        GameState2.textRenderer.drawString(graphics, 4, GameState2.texts[536].toUpperCase(), 120, 6, 41);
        graphics.setColor(0);
        // Both loops build triangles from one-pixel rows. The first shortens its rows from the
        // left, so its point faces left at x 27; the second shortens them from the right, so its
        // point faces right at x 213.
        for (int i = 0; i < 8; i++) {
            graphics.fillRect(27 + i, 27 + (3 * lineHeight / 2 - 8) + 8 - i, 8 - i + 1, 1);
            graphics.fillRect(27 + i, 27 + (3 * lineHeight / 2 - 8) + 8 + i, 8 - i + 1, 1);
        }
        graphics.setColor(0);
        for (int i = 0; i < 8; i++) {
            graphics.fillRect(205, 27 + (3 * lineHeight / 2 - 8) + 8 - i, 8 - i + 1, 1);
            graphics.fillRect(205, 27 + (3 * lineHeight / 2 - 8) + 8 + i, 8 - i + 1, 1);
        }
        graphics.setColor(0);
        graphics.setStrokeStyle(Painter.SOLID);
        graphics.drawRect(40, 27, 160, 3 * lineHeight);
        GameState2.textRenderer.drawWrapped(graphics, 7, GameState2.texts[537 + tabIndex], 120, 27 + 3 * lineHeight / 2, 155, 160);
        int listY = 27 + (15 + 3 * lineHeight);
        graphics.setColor(0);
        graphics.drawRect(39, listY - 1, 161, 17 * lineHeight + 1);
        if (pageIndex > 0) {
            graphics.setColor(0);
            // The columns shrink with distance from x 213 and all end at listY + 16, which forms
            // an upward triangle.
            for (int i = 0; i < 8; i++) {
                graphics.fillRect(213 + i, listY + 8 + i, 1, 8 - i + 1);
                graphics.fillRect(213 - i, listY + 8 + i, 1, 8 - i + 1);
            }
        }
        GameState2.textRenderer.drawWrapped(graphics, 7, helpPages[pageIndex], 42, listY + lineHeight / 2, 155, 19);
        int arrowY = listY + (17 * lineHeight - 8);
        if (helpPages.length > 1 && pageIndex < helpPages.length - 1) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            // Here every column starts at arrowY, so the triangle points down.
            for (int i = 0; i < 8; i++) {
                graphics.fillRect(213 + i, arrowY, 1, 8 - i + 1);
                graphics.fillRect(213 - i, arrowY, 1, 8 - i + 1);
            }
        }
    }

    /**
     * Draws text 535 on a dark screen and then the dialog box over it; paint calls this on screen
     * 27 while a dialog is open.
     */
    private void drawBriefingScreen() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        GameState2.textRenderer.drawMode = 1;
        GameState2.textRenderer.drawString(graphics, 7, GameState2.texts[535], 120, 160, 41);
        GameState2.textRenderer.resetDrawMode();
        drawDialogBox();
    }

    /**
     * There are two tabs, and the index wraps between 0 and 1 in both directions. The title reads
     * text 537 + tabIndex and the pages come from text 539 + tabIndex, with the page reset to 0.
     */
    public final void previousTab() {
        tabIndex--;
        if (tabIndex < 0) {
            tabIndex = 1;
        }
        loadText(539 + tabIndex);
    }

    public final void nextTab() {
        tabIndex++;
        if (tabIndex > 1) {
            tabIndex = 0;
        }
        loadText(539 + tabIndex);
    }

    /**
     * Moves between wrapped pages and clamps at both ends instead of wrapping. helpPages must
     * have been loaded by loadText.
     */
    public final void pageUp() {
        if (helpPages.length > 1) {
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = 0;
            }
        }
    }

    /**
     * Stops at the last page; with 3 pages pageIndex goes no higher than 2.
     */
    public final void pageDown() {
        if (helpPages.length > 1) {
            pageIndex++;
            if (pageIndex > helpPages.length - 1) {
                pageIndex = helpPages.length - 1;
            }
        }
    }

    /**
     * Wraps the text into pages of up to 16 lines at 150 pixels. drawHelpScreen shows one
     * page at a time.
     */
    public final void loadText(int textId) {
        pageIndex = 0;
        // Mode 1 during splitting matches drawHelpScreen, which wraps each page in mode 1.
        GameState2.textRenderer.drawMode = 1;
        helpPages = GameState2.textRenderer.splitPages(7, GameState2.texts[textId], 150, 16);
        GameState2.textRenderer.resetDrawMode();
    }

    /**
     * Leaves helpPages null, so loadText must run again before drawHelpScreen or paging.
     */
    public final void clearText() {
        pageIndex = 0;
        tabIndex = 0;
        helpPages = null;
    }

    /**
     * Joins text 566 and GameState2.demoUrl with "|", both upper-cased, and wraps the result at
     * 228 pixels around the screen centre on a dark background.
     */
    private void drawCreditsScreen() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        GameState2.textRenderer.drawMode = 1;
        GameState2.textRenderer.drawWrapped(graphics, 5,
                new StringBuffer().append(GameState2.texts[566].toUpperCase()).append("|").append(GameState2.demoUrl.toUpperCase()).toString(),
                120, 160, 228, 40);
        GameState2.textRenderer.resetDrawMode();
    }
}
