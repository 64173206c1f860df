/*
 * Drives the game canvas with key presses, pointer taps and harness paints, and reads or sets its
 * private fields by name through Harness to check the level grid, scoring, level up, the last
 * level, the countdown and the back key. Each test starts at the title with the named record store
 * deleted and the static state reset to START, so no test sees another's progress. playLevel opens
 * a level from the grid. shootAt clears the enemies, fires, and puts one enemy in the shot's path
 * so the next paint settles a hit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.RevangeOfKing.GameTexts;
import com.dortavex.RevangeOfKing.Harness;
import com.dortavex.RevangeOfKing.LevelSelector;
import com.dortavex.RevangeOfKing.RecordStoreUtil;
import com.dortavex.RevangeOfKing.RevangeOfKing;

/**
 * Play on the game canvas of a new start: the level grid, shots, level up, the last level, time
 * out and back, with the canvas painted as the display would.
 */
public class PlayTest {

    /**
     * Key codes handed to keyPressed; the canvas is fed these negative values directly.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -7;
    /**
     * Values of the static GameScreen.state that these tests reach or set.
     */
    private static final int START = 0, PLAYING = 1, GAME_OVER = 2, LEVEL_UP = 4, COMPLETE = 5,
            INTRO = 7;

    /**
     * A new canvas for each test, built in startAtTitle.
     */
    private GameScreen game;

    @BeforeClass
    public static void bootWithNoServer() throws Exception {
        // The proxy points at a port with nothing listening, so network requests made during boot
        // get no answer.
        Harness.proxy(Harness.closedPort());
        Harness.boot();
    }

    /** A new start with no progress stored, the game canvas on its title. */
    @Before
    public void startAtTitle() throws Exception {
        // A missing store throws RecordStoreNotFoundException, which is ignored because an absent
        // store is the state wanted.
        try {
            RecordStore.deleteRecordStore("loveSMS_11");
        } catch (RecordStoreNotFoundException e) {
        }
        // state is static and would carry over from the previous test, so it is reset before the
        // canvas is built.
        GameScreen.state = START;
        game = new RevangeOfKing().gameCanvas;
        Harness.paint(game);
    }

    /** From the title, any key to the grid, then keys to the given level, which starts. */
    private void playLevel(int moves, int key) throws Exception {
        // The first SELECT only leaves the title, the moves shift the grid selection, and the
        // second SELECT starts that cell; for example playLevel(1, LEFT) wraps from the first cell
        // to the last.
        game.keyPressed(SELECT);
        Harness.paint(game);
        for (int i = 0; i < moves; i++) {
            game.keyPressed(key);
        }
        game.keyPressed(SELECT);
        assertEquals(PLAYING, GameScreen.state);
    }

    private int score() throws Exception {
        return ((Integer) Harness.get(game, "score")).intValue();
    }

    /** Fires, and once the shot is in flight puts an enemy of the given ship type in its way. */
    private Enemy shootAt(int shipType) throws Exception {
        Enemy[] enemies = (Enemy[]) Harness.get(game, "enemies");
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
        game.keyPressed(SELECT);
        Harness.paint(game);
        Bullet bullet = (Bullet) Harness.get(game, "bullet");
        // After one paint the shot has moved on from frame 0, so it is in flight before the enemy
        // is placed.
        assertEquals("the shot's next frame is past the first", 1, bullet.frame);
        Enemy enemy = new Enemy(0, 0, shipType, 7, game.getWidth(), game.getHeight());
        // The offset by the enemy's speed allows for the enemy's move on the next paint, so the
        // two overlap when that paint checks for a hit.
        enemy.x = bullet.x - enemy.speed - 2;
        enemy.y = bullet.y - 2;
        enemies[0] = enemy;
        Harness.paint(game);
        return enemy;
    }

    @Test
    public void titleThenGridWhereALockedLevelDoesNothingAndAnUnlockedOneStarts() throws Exception {
        game.keyPressed(SELECT);
        assertFalse("any key leaves the title", ((Boolean) Harness.get(game, "showTitle")).booleanValue());
        game.keyPressed(RIGHT);
        game.keyPressed(SELECT);
        assertEquals("level 2 is locked", START, GameScreen.state);

        LevelSelector grid = (LevelSelector) Harness.get(game, "levelMenu");
        int gap = ((Integer) Harness.get(grid, "columnGap")).intValue();
        int top = ((Integer) Harness.get(grid, "startY")).intValue();
        // A tap two pixels inside the first cell, past the grid's column gap and start row, starts
        // that unlocked level.
        game.pointerPressed(gap + 2, top + 2);
        assertEquals(PLAYING, GameScreen.state);
        assertNotNull(Harness.get(game, "player"));

        // Setting state back to START shows the grid again without the title.
        GameScreen.state = START;
        game.keyPressed(LEFT);
        game.keyPressed(RIGHT);
        game.keyPressed(SELECT);
        assertEquals("left from the first cell wraps to the last, right wraps back", PLAYING,
                GameScreen.state);

        GameScreen.state = START;
        int[] arrows = {UP, DOWN, LEFT, RIGHT};
        // Every arrow is tried from each of the 10 cells, checking the selection never leaves
        // 0..9.
        for (int cell = 0; cell < 10; cell++) {
            for (int a = 0; a < arrows.length; a++) {
                Harness.set(grid, "selectedIndex", Integer.valueOf(cell));
                game.keyPressed(arrows[a]);
                int to = ((Integer) Harness.get(grid, "selectedIndex")).intValue();
                assertTrue("arrow " + arrows[a] + " from cell " + cell + " gave " + to,
                        to >= 0 && to < 10);
            }
        }
        Harness.set(grid, "selectedIndex", Integer.valueOf(1));
        game.keyPressed(LEFT);
        assertEquals("left from the second cell goes to the first", Integer.valueOf(0),
                Harness.get(grid, "selectedIndex"));
    }

    @Test
    public void aHitScoresTenButShipTypes1And3TakeTenNeverBelowZero() throws Exception {
        playLevel(0, RIGHT);
        Enemy enemy = shootAt(0);
        assertEquals(10, score());
        assertTrue(((Boolean) Harness.get(game, "showHitEffect")).booleanValue());
        HitEffect blast = (HitEffect) Harness.get(game, "hitEffect");
        assertEquals("the blast sits at the enemy's bottom", enemy.y + enemy.hitOffset, blast.y);
        assertEquals("the shot is spent", null, Harness.get(game, "bullet"));

        // Score goes 10, then type 1 takes it to 0, type 3 keeps it at 0 rather than -10, and type
        // 4 adds 10 back.
        shootAt(1);
        assertEquals(0, score());
        shootAt(3);
        assertEquals(0, score());
        shootAt(4);
        assertEquals(10, score());

        // A tap away from the grid also fires a shot.
        game.pointerPressed(game.getWidth() / 2, game.getHeight() / 3);
        assertNotNull("a tap fires too", Harness.get(game, "bullet"));
    }

    @Test
    public void hundredPointsLevelUpStoreTheNextLevelShowItsIntroAndAKeyPlaysOn()
            throws Exception {
        playLevel(0, RIGHT);
        // 90 plus one hit of 10 makes 100, which brings level up within the next two paints.
        Harness.set(game, "score", Integer.valueOf(90));
        shootAt(0);
        Harness.paint(game);
        Harness.paint(game);
        assertEquals(LEVEL_UP, GameScreen.state);
        assertEquals("2", RecordStoreUtil.readValue("levelun"));

        // The level-up screen moves on by itself, so the test waits for the intro rather than
        // painting.
        assertTrue("the level-up screen gives way to the intro",
                Harness.await(() -> GameScreen.state == INTRO));
        Harness.Recorder screen = new Harness.Recorder();
        game.paint(screen);
        // levelMessages[1] is the text drawn for level 2's intro.
        assertEquals(GameTexts.levelMessages[1].trim(), String.join(" ", screen.strings).trim());
        game.keyPressed(RIGHT);
        assertEquals(PLAYING, GameScreen.state);
        assertEquals(2, Harness.get(game, "currentLevel"));
        Enemy[] enemies = (Enemy[]) Harness.get(game, "enemies");
        Arrays.fill(enemies, null);
        // A spawn count three short of level 1's period is already past level 2's shorter period,
        // so an enemy appears within two paints.
        int level1Period = ((Enemy) Harness.get(game, "enemyTemplate")).width / 7 + 5;
        Harness.set(game, "spawnTicks", Integer.valueOf(level1Period - 3));
        Harness.paint(game);
        Harness.paint(game);
        assertNotNull("a count past level 2's shorter period still spawns", enemies[0]);

        // A new canvas reads the stored progress, so two levels count as unlocked.
        GameScreen next = new RevangeOfKing().gameCanvas;
        assertEquals("progress lasts to the next start", 2,
                Harness.get(Harness.get(next, "levelMenu"), "unlockedCount"));
    }

    @Test
    public void winningLevelTenLeavesGameCompleteOnScreen() throws Exception {
        // Storing 10 unlocks every level, so one LEFT from the first cell wraps to level 10.
        RecordStoreUtil.writeValue("levelun", "10");
        playLevel(1, LEFT);
        assertEquals(10, Harness.get(game, "currentLevel"));
        Harness.set(game, "score", Integer.valueOf(90));
        shootAt(0);
        Harness.paint(game);
        Harness.paint(game);
        assertEquals(COMPLETE, GameScreen.state);

        // Unlike level up, the complete screen must stay put after the wait.
        Thread.sleep(1500);
        assertEquals(COMPLETE, GameScreen.state);
        Harness.paint(game);
    }

    @Test
    public void theClockCountsDownToGameOverAndBackReturnsToTheGrid() throws Exception {
        playLevel(0, RIGHT);
        // Ten paints make one tick of the clock, leaving 59.
        for (int i = 0; i < 10; i++) {
            Harness.paint(game);
        }
        assertEquals(59, Harness.get(game, "timeLeft"));

        // With one second left and nine ticks counted, the next paint ends the last second and the
        // following one shows game over.
        Harness.set(game, "timeLeft", Integer.valueOf(1));
        Harness.set(game, "timeTicks", Integer.valueOf(9));
        Harness.paint(game);
        Harness.paint(game);
        assertEquals(GAME_OVER, GameScreen.state);

        game.keyPressed(BACK);
        assertEquals(START, GameScreen.state);
        assertFalse("back shows the grid, not the title",
                ((Boolean) Harness.get(game, "showTitle")).booleanValue());
    }

    @Test
    public void backWhilePlayingReturnsToTheMenu() throws Exception {
        playLevel(0, RIGHT);
        game.keyPressed(BACK);
        Harness.paint(game);
        assertEquals(START, GameScreen.state);
        // Back from play switches the display to the main canvas.
        assertSame(RevangeOfKing.midlet.mainCanvas, Harness.current(RevangeOfKing.midlet.mainCanvas));
    }
}
