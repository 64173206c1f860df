/*
 * Holds the game's fixed display strings as public static fields: a privacy-page address, a notice
 * line, play instructions, a description and a list of level-complete messages. Nothing here is
 * computed; other code reads the fields directly.
 */
package com.dortavex.RevangeOfKing;

public final class GameTexts {

    /**
     * The fields are static but not final, so any code can reassign them at run time.
     */
    public static String privacyUrl = "http://games.example/pp/pp.html";
    public static String funNotice = "Game is developed purely for fun";

    public static String instructions = "Shoot the enemy by press ok key or touch on screen. ";

    public static String description = "Battle in Jungle is a mission game.Give them the order to destroy all the enemies.Destroy everything in your way as your drive to the finish line.\u2026\u2026 ";
    /**
     * Ten messages, one per entry: the first asks the player to destroy all tanks, the other nine
     * only enemy tanks. Ten also matches the level count that LevelSelector works out.
     */
    public static String[] levelMessages = {
        "Level Successfully Completed.Destroy all The Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen.",
        "Level Successfully Completed.Destroy only enemy Tanks and achive 100 points for the Next level.Press any key / Touch on screen."
    };
}
