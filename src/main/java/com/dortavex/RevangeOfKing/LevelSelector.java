/*
 * Lays out and draws a grid of level cells over a scaled background, tracks a selected cell, and
 * starts the chosen level when it is unlocked. Key codes move the selection, and a touch on a cell
 * selects it. The unlocked count is kept in the record store through RecordStoreUtil under one
 * key, reloaded on each paint and written by saveUnlockedCount. Painting and touch hit-testing
 * walk the same layout: rows of columns-1 cells, stepping cellSize+columnGap across and
 * cellSize+cellSize/columns down. Starting a level sets GameScreen.state to 1, then calls
 * loadBackground and spawnPlayer on the shared GameScreen instance.
 */
package com.dortavex.RevangeOfKing;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.GameUtils;
import unnamed.Placeholder;

public final class LevelSelector {

    private int screenWidth, screenHeight;
    private Image background;
    private Image unlockedIcon, lockedIcon;
    /**
     * Cells whose index is below this count are drawn and hit-tested as unlocked.
     */
    private int unlockedCount = 1;
    private Font numberFont;
    private int columnGap;
    private int startY;
    /**
     * Zero-based cell under the highlight; handleKey moves it and handlePointer sets it.
     */
    private int selectedIndex = 0;
    private int levelCount;
    /**
     * Record-store key under which the unlocked count is kept as decimal text.
     */
    private static String UNLOCK_RECORD_KEY = "levelun";
    private int topMargin;
    private int cellSize;
    private int divisor = 4;
    private int columns;
    /**
     * Zero-based index of the level last started, copied from selectedIndex at the moment it
     * starts.
     */
    public int selectedLevel = 0;

    public LevelSelector(int screenWidth, int screenHeight, int topHeight, int bottomHeight, int rows) {
        String[] levelFiles = {
            "/res/level/level_1.txt",
            "/res/level/level_2.txt",
            "/res/level/level_3.txt",
            "/res/level/level_4.txt",
            "/res/level/level_5.txt",
            "/res/level/level_6.txt",
            "/res/level/level_7.txt",
            "/res/level/level_8.txt",
            "/res/level/level_9.txt",
            "/res/level/level_10.txt",
            "/res/level/level_11.txt",
            "/res/level/level_12.txt",
            "/res/level/level_13.txt",
            "/res/level/level_14.txt",
            "/res/level/level_15.txt"
        };
        this.selectedLevel = 0;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Only the first ten of the fifteen listed files count as levels: 15 - 5 = 10. Apart from
        // its length, the array is not used.
        this.levelCount = levelFiles.length - 5;

        // The grid starts 15% of the way down the screen; for example, a 320-pixel-high screen
        // gives 48.
        this.topMargin = this.screenHeight * 15 / 100;

        this.unlockedCount = loadUnlockedCount();

        this.numberFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        try {
            this.background = Image.createImage("/res/game/background1.png");
            this.background = GameUtils.scaleImage(background, this.screenWidth, this.screenHeight);
            this.unlockedIcon = Image.createImage("/res/levelSelection/UnlockLevel.png");
            // The icons are scaled here to 20% of the width, then scaled again to cellSize further
            // down.
            this.unlockedIcon = GameUtils.scaleImage(unlockedIcon, this.screenWidth * 20 / 100, this.screenWidth * 20 / 100);
            this.lockedIcon = Image.createImage("/res/levelSelection/LockedLevel.png");
            this.lockedIcon = GameUtils.scaleImage(lockedIcon, this.screenWidth * 20 / 100, this.screenWidth * 20 / 100);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // With ten levels the else branch runs: 10 / 4 + 2 = 4 columns, and each row holds columns
        // - 1 = 3 cells.
        if (levelCount > 16) {
            this.divisor = 4;
            columns = levelCount / divisor;
        } else {
            this.divisor = 4;
            columns = levelCount / divisor + 2;
        }

        // A cell is the screen width divided by the columns, shrunk if five rows plus the top
        // margin would not fit. For 240x320 this gives 60; since 5*60+48 = 348 > 320, cellSize
        // becomes (320-48)/5 = 54.
        this.cellSize = this.screenWidth / columns;
        if (this.screenHeight < cellSize * 5 + this.topMargin) {
            cellSize = (this.screenHeight - this.topMargin) / 5;
        }

        this.unlockedIcon = GameUtils.scaleImage(unlockedIcon, cellSize, cellSize);
        this.lockedIcon = GameUtils.scaleImage(lockedIcon, cellSize, cellSize);

        new Placeholder(bottomHeight, topHeight, this.screenWidth, this.screenHeight);
        // Spreads the width left over by a three-cell row across `columns` gaps; for a 240-pixel
        // width and cellSize 54, (240 - 162) / 4 = 19.
        this.columnGap = (this.screenWidth - cellSize * (columns - 1)) / columns;
        startY = this.topMargin + 5;

        new EmptyPlaceholder();
    }

    /**
     * Persist the number of unlocked levels to RecordStore.
     */
    public static void saveUnlockedCount(int level) {
        RecordStoreUtil.writeValue(UNLOCK_RECORD_KEY, String.valueOf(level));
    }

    /**
     * Load the number of unlocked levels from RecordStore. Returns 1 by default
     * (first level unlocked).
     */
    public static int loadUnlockedCount() {
        String saved = RecordStoreUtil.readValue(UNLOCK_RECORD_KEY);
        // When no record exists the read gives an empty string, so only the first level is open.
        if (saved.length() > 0) {
            return Integer.parseInt(saved);
        }
        return 1;
    }

    public final void paintLevels(Graphics g) {
        // Reloaded on every paint so that a count saved during play shows without rebuilding this
        // selector; handlePointer uses the value from the last paint.
        this.unlockedCount = loadUnlockedCount();

        g.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        int yPos = startY;
        int xPos = columnGap;

        for (int i = 0; i < this.levelCount; i++) {
            // The highlight is filled first so that the cell icon is drawn on top of it.
            if (this.selectedIndex == i) {
                g.setColor(0xff33);
                g.fillRect(xPos, yPos, cellSize, cellSize);
            }

            int displayNum = i + 1;

            if (i < this.unlockedCount) {
                g.drawImage(this.unlockedIcon, xPos, yPos, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                // Centres the number on the icon: the TOP-anchored y is moved up by half the font
                // height.
                g.drawString(displayNum + "",
                        xPos + this.unlockedIcon.getWidth() / 2,
                        yPos + this.unlockedIcon.getHeight() / 2 - this.numberFont.getHeight() / 2,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(this.lockedIcon, xPos, yPos, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
            }

            xPos = xPos + cellSize + columnGap;

            // Starts a new row after every columns - 1 cells. With 10 levels and 3 cells per row
            // this gives rows 0-2, 3-5, 6-8 and 9, each 54 + 54/4 = 67 pixels apart when cellSize
            // is 54.
            if ((i + 1) % (columns - 1) == 0) {
                xPos = columnGap;
                yPos = yPos + cellSize + cellSize / columns;
            }
        }
    }

    public final void handleKey(int keyCode) {
        // Codes -3 and -4 step back and forward in index order, wrapping from the first cell to
        // the last and from the last to the first.
        if (keyCode == -3) {
            if (this.selectedIndex <= 0) {
                this.selectedIndex = this.levelCount - 1;
            } else {
                this.selectedIndex = this.selectedIndex - 1;
            }
        } else if (keyCode == -4) {
            if (this.selectedIndex >= this.levelCount - 1) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = this.selectedIndex + 1;
            }
        } else if (keyCode == -1) {
            // A vertical step is columns-1 cells, which matches the row length used in paint, so up
            // wraps from every cell of the top row, and down from every cell with none below it.
            if (this.selectedIndex < this.columns - 1) {
                // From the top row the selection jumps to levelCount - 2, which is index 8 for ten
                // levels.
                this.selectedIndex = this.levelCount - 2;
            } else {
                this.selectedIndex = this.selectedIndex - (this.columns - 1);
            }
        } else if (keyCode == -2) {
            // Moving down wraps to 0 when adding a row would reach levelCount. With 10 levels that
            // is any index from 7 up, so 4 moves to 7 and 7 moves to 0.
            if (this.selectedIndex >= this.levelCount - (this.columns - 1)) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = this.selectedIndex + (this.columns - 1);
            }
        } else if (keyCode == -5) {
            // The loop matches only while selectedIndex is below unlockedCount, so selecting a
            // locked cell does nothing.
            for (int i = 0; i < this.unlockedCount; i++) {
                if (this.selectedIndex == i) {
                    // selectedLevel is set before loadBackground and spawnPlayer are called on the
                    // shared screen.
                    GameScreen.state = 1;
                    this.selectedLevel = this.selectedIndex;
                    GameScreen.instance.loadBackground();
                    GameScreen.instance.spawnPlayer();
                }
            }
        }
    }

    public final void handlePointer(int px, int py) {
        int yPos = startY;
        int xPos = columnGap;

        // Tests only the unlocked cells, walking the same positions as paintLevels. The bounds are
        // exclusive, so a touch that lands exactly on an icon's edge misses.
        for (int i = 0; i < this.unlockedCount; i++) {
            if (py > yPos && py < yPos + this.unlockedIcon.getHeight()) {
                if (px > xPos && px < xPos + this.unlockedIcon.getWidth()) {
                    this.selectedIndex = i;
                    // Uses the select-key path, which starts the level.
                    handleKey(-5);
                }
            }

            xPos = xPos + cellSize + columnGap;

            if ((i + 1) % (columns - 1) == 0) {
                xPos = columnGap;
                yPos = yPos + cellSize + cellSize / columns;
            }
        }
    }
}
