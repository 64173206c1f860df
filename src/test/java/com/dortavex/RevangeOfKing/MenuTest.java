/*
 * Drives the menu canvas, splash, game screen and text scroller with raw key codes, pointer events
 * and reflective reads of private fields. All of this runs after one headless boot whose HTTP goes
 * to a closed port, so no ad-status answer ever arrives. Each menu test starts a fresh MIDlet and
 * walks the selection by counting key presses from item 0. The scroller test builds its own
 * TextScroller to check wrapping, break markers and offset clamping without a canvas.
 */
package com.dortavex.RevangeOfKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScreen;

/**
 * Start, menu, help, instructions, credits, exit and the Asha 501 layout, each from a new start
 * of the MIDlet with no ad-status server to answer.
 */
public class MenuTest {

    /**
     * These raw key codes go straight into keyPressed, not through game actions.
     */
    private static final int UP = -1, DOWN = -2, SELECT = -5, BACK = -7;

    @BeforeClass
    public static void bootWithNoServer() throws Exception {
        Harness.proxy(Harness.closedPort());
        Harness.boot();
    }

    @After
    public void notAsha() {
        // The last test sets the platform property; clearing it after every test keeps later
        // starts on the normal layout.
        System.clearProperty("microedition.platform");
    }

    /**
     * Each call is a fresh start of the MIDlet, moved straight to the menu without the splash.
     */
    private static MainCanvas startAtMenu() {
        RevangeOfKing midlet = new RevangeOfKing();
        midlet.callMainCanvas();
        return midlet.mainCanvas;
    }

    /**
     * screenState reads 0 for the menu, 1 for help, 2 for instructions and 3 for credits, as the
     * tests below show.
     */
    private static Object state(MainCanvas menu) throws Exception {
        return Harness.get(menu, "screenState");
    }

    @Test
    public void startShowsSplashAndAKeyOnceItIsReadyOpensTheMenu() throws Exception {
        RevangeOfKing midlet = new RevangeOfKing();
        SplashCanvas splash = (SplashCanvas) Harness.current();
        // readyToSkip is already true right after the constructor returns, yet the key below is
        // still ignored while the logo shows.
        assertTrue(splash.readyToSkip);

        splash.keyPressed(SELECT);
        // The pause gives a wrongly accepted key time to change the display before the check.
        Thread.sleep(200);
        assertSame("a key during the logo does nothing", splash, Harness.current());

        // Six paints carry the splash past its logo; the next key is then let through.
        for (int i = 0; i < 6; i++) {
            Harness.paint(splash);
        }
        splash.keyPressed(SELECT);
        assertSame(midlet.mainCanvas, Harness.current(midlet.mainCanvas));
    }

    @Test
    public void menuMovesByKeysTapsAndDragsAndSelectOpensAnItem() throws Exception {
        MainCanvas menu = startAtMenu();
        // DOWN, DOWN, UP from 0 ends on 1. Two more UPs then go past 0 to -1.
        menu.keyPressed(DOWN);
        menu.keyPressed(DOWN);
        menu.keyPressed(UP);
        assertEquals(1, Harness.get(menu, "selectedIndex"));
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        assertEquals("above the first item the top banner takes focus", -1,
                Harness.get(menu, "selectedIndex"));

        // Four drags at y 300 bring the focus from the top banner back to the first item, 0.
        for (int i = 0; i < 4; i++) {
            menu.pointerDragged(10, 300);
        }
        assertEquals(0, Harness.get(menu, "selectedIndex"));

        int firstY = ((Integer) Harness.get(menu, "firstItemY")).intValue();
        // Items are stacked step pixels apart from firstItemY, so firstY + 3 * step lands on item
        // 3, the credits.
        int step = ((Integer) Harness.get(menu, "itemSpacing")).intValue()
                + ((Image[]) Harness.get(menu, "menuImages"))[0].getHeight();
        menu.pointerPressed(menu.getWidth() / 2, firstY + 3 * step);
        assertEquals(3, Harness.get(menu, "selectedIndex"));
        Harness.paint(menu);
        assertEquals("the tap opened the credits", 3, state(menu));

        menu.keyPressed(BACK);
        assertEquals(0, state(menu));
        // From the credits item, four presses pass the last item and both banners before wrapping
        // to 0.
        for (int i = 0; i < 4; i++) {
            menu.keyPressed(DOWN);
        }
        assertEquals("past both banners the index wraps to the first item", 0,
                Harness.get(menu, "selectedIndex"));
        // SELECT on item 0 starts the game screen.
        menu.keyPressed(SELECT);
        assertSame(GameScreen.instance, Harness.current(GameScreen.instance));
    }

    @Test
    public void helpAndInstructionsShowTheirTextScrollAndGoBack() throws Exception {
        String[] texts = {GameTexts.funNotice, GameTexts.instructions};
        MainCanvas menu = startAtMenu();
        // Items 1 and 2 are help and instructions. selectedIndex is put back to 0 after each, so
        // the DOWN count equals the item.
        for (int item = 1; item <= 2; item++) {
            for (int i = 0; i < item; i++) {
                menu.keyPressed(DOWN);
            }
            menu.keyPressed(SELECT);
            Harness.Recorder screen = new Harness.Recorder();
            // The recorder keeps the strings from both paints. Their join must equal the text
            // exactly once, so the text is drawn in only one of the two paints.
            menu.paint(screen);
            menu.paint(screen);
            assertEquals(item, state(menu));
            assertEquals(texts[item - 1].trim(), String.join(" ", screen.strings).trim());

            TextScroller scroller = (TextScroller) Harness.get(menu, "scroller");
            // Five copies of the description make the text taller than the view, so the scroll
            // keys below are not clamped. DOWN, DOWN, UP at 25 pixels a step leaves the offset at
            // 25.
            scroller.setText(GameTexts.description + GameTexts.description + GameTexts.description
                    + GameTexts.description + GameTexts.description);
            menu.keyPressed(DOWN);
            menu.keyPressed(DOWN);
            menu.keyPressed(UP);
            assertEquals(25, Harness.get(scroller, "scrollOffset"));

            menu.keyPressed(BACK);
            assertEquals(0, state(menu));
            // Reset so the next pass counts its DOWN presses from the first item.
            Harness.set(menu, "selectedIndex", Integer.valueOf(0));
        }
    }

    @Test
    public void textScrollerWrapsBreaksAtMarkersAndKeepsItsOffsetInRange() throws Exception {
        TextScroller scroller = new TextScroller();
        scroller.setViewport(100, 40);
        // A '!' forces a line break and is not shown. So "one !two three" splits into "one" and
        // "two three", and the next case shows that words before the marker still share a line.
        scroller.setText("one !two three");
        assertEquals("[one, two three]", Arrays.toString(
                (String[]) Harness.get(scroller, "lines")));
        scroller.setText("one two !three x");
        assertEquals("[one two, three x]", Arrays.toString(
                (String[]) Harness.get(scroller, "lines")));
        // A single space gives content no taller than the view, so scrolling down leaves the
        // offset at 0.
        scroller.setText(" ");
        scroller.scrollDown();
        assertEquals(0, Harness.get(scroller, "scrollOffset"));

        scroller.setText(GameTexts.description);
        int lines = ((String[]) Harness.get(scroller, "lines")).length;
        assertTrue(lines > 5);
        // Fifty steps of 25 go far past the end, and the offset stops at contentHeight minus
        // visibleHeight; going up, it stops at 0.
        for (int i = 0; i < 50; i++) {
            scroller.scrollDown();
        }
        int contentHeight = ((Integer) Harness.get(scroller, "contentHeight")).intValue();
        int visible = ((Integer) Harness.get(scroller, "visibleHeight")).intValue();
        assertEquals(contentHeight - visible, Harness.get(scroller, "scrollOffset"));
        scroller.scrollUp();
        assertEquals(contentHeight - visible - 25, Harness.get(scroller, "scrollOffset"));
        for (int i = 0; i < 50; i++) {
            scroller.scrollUp();
        }
        assertEquals(0, Harness.get(scroller, "scrollOffset"));
    }

    @Test
    public void creditsShowTheJadNameVersionAndVendorAndThePolicyButtonOpensItsUrl()
            throws Exception {
        // Three DOWNs reach the credits. The two paints record the JAD's name, the version, a
        // fixed line and the vendor.
        MainCanvas menu = startAtMenu();
        menu.keyPressed(DOWN);
        menu.keyPressed(DOWN);
        menu.keyPressed(DOWN);
        menu.keyPressed(SELECT);
        Harness.Recorder screen = new Harness.Recorder();
        menu.paint(screen);
        menu.paint(screen);
        assertEquals("[Revange Of King, Version 1.0.0, Developed By, Dortavex]",
                screen.strings.toString());

        // Two more DOWNs move the credits focus onto the policy button, and SELECT asks the
        // platform to open privacyUrl.
        menu.keyPressed(DOWN);
        menu.keyPressed(DOWN);
        menu.keyPressed(SELECT);
        assertTrue(Harness.requested(GameTexts.privacyUrl));

        Image policy = (Image) Harness.get(menu, "selectedPolicyImage");
        int font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // The text starts two font lines above the middle, with four rows each font + 5 apart, and
        // then comes the button, tapped at half its height. With a font of 12 and a height of 320,
        // the button top is 160 - 24 + 68 = 204.
        int policyY = menu.getHeight() / 2 - 2 * font + 4 * (font + 5) + policy.getHeight() / 2;
        menu.pointerPressed(menu.getWidth() / 2, policyY);
        assertTrue("a tap on the button opens it too", Harness.requested(GameTexts.privacyUrl));
    }

    @Test
    public void exitWithoutTheAdFlagDestroysTheMidlet() throws Exception {
        MainCanvas menu = startAtMenu();
        // Four DOWNs reach the exit item. With no ad flag stored, SELECT destroys the MIDlet
        // without the ad screen AdPathTest expects.
        for (int i = 0; i < 4; i++) {
            menu.keyPressed(DOWN);
        }
        menu.keyPressed(SELECT);
        assertEquals(Boolean.TRUE, Harness.get(RevangeOfKing.midlet, "destroyed"));
    }

    @Test
    public void ashaHasFourItemsAndBackCommandsInMenuAndGameAndBackFromTheTopMenuExits()
            throws Exception {
        // This is set before the MIDlet starts, so the menu is built for this platform with four
        // items.
        System.setProperty("microedition.platform", "Nokia Asha 501");
        MainCanvas menu = startAtMenu();
        assertEquals(4, ((Image[]) Harness.get(menu, "menuImages")).length);

        GameScreen game = RevangeOfKing.midlet.gameCanvas;
        RevangeOfKing.midlet.callGameCanvas();
        Harness.current(game);
        Harness.paint(game);
        // On this platform the game screen has a back command, and it returns to the menu.
        game.commandAction((Command) Harness.get(game, "backCommand"), game);
        assertSame(menu, Harness.current(menu));

        Command back = (Command) Harness.get(menu, "backCommand");
        menu.keyPressed(DOWN);
        menu.keyPressed(SELECT);
        // BACK in help returns to the menu without exiting, and BACK again at the top menu
        // destroys the MIDlet.
        menu.commandAction(back, menu);
        assertEquals("BACK from help returns to the menu", 0, state(menu));
        assertEquals(Boolean.FALSE, Harness.get(RevangeOfKing.midlet, "destroyed"));
        menu.commandAction(back, menu);
        assertEquals(Boolean.TRUE, Harness.get(RevangeOfKing.midlet, "destroyed"));
    }
}
