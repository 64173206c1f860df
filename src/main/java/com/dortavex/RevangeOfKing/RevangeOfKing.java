/*
 * MIDlet that copies application properties into GameUtils, then decides during construction
 * whether to start with an AdScreen or a splash. The deciding flag is the text "Yes", stored under
 * "CheckADD" through RecordStoreUtil and mirrored in isRFWP. The flag is written when the IOF
 * property is "No" or when the ad endpoint's header returns "Yes". Both paths create MainCanvas
 * and GameScreen once, and later calls switch the display between them. midpStop shows an AdScreen
 * on exit only when the flag is set; otherwise it destroys the app.
 */
package com.dortavex.RevangeOfKing;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import smapps.AdScreen;
import smapps.AdScreenListener;
import unnamed.GameScreen;
import unnamed.GameUtils;

public class RevangeOfKing extends MIDlet implements AdScreenListener {

    public static Display display = null;
    public MainCanvas mainCanvas;
    public static RevangeOfKing midlet;
    private String fallbackUrl = "http://games.example/moreApp/smfa.html";
    /**
     * The flag text, compared case-insensitively with the stored and fetched values.
     */
    public static String pasString = "Yes";
    private String checkAddKey = "CheckADD";
    /**
     * Holds the flag last read from the store; an empty or null value means no flag.
     */
    public static String isRFWP = "";
    /**
     * Set only when the fetched header matched the flag; startMainApp reads it.
     */
    private boolean adsSkipped = false;
    private AdScreen adScreen;

    /**
     * Create game canvas once
     */
    public GameScreen gameCanvas;

    public int fulladSkipAction;

    public RevangeOfKing() {
        display = Display.getDisplay(this);
        try {
            // A missing property comes back as null. parseInt below then throws and the empty
            // catch swallows it, so smIdNumber keeps its earlier value while the assignments
            // before it stay in effect.
            GameUtils.appVersion = "Version " + getAppProperty("MIDlet-Version");
            GameUtils.vendor = getAppProperty("MIDlet-Vendor");
            GameUtils.appName = getAppProperty("MIDlet-Name");
            GameUtils.smId = getAppProperty("SMID");
            GameUtils.stats = getAppProperty("STATS");
            GameUtils.iof = getAppProperty("IOF");
            // These three values are read but not stored.
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            getAppProperty("WWWD");
            // Convert SM ID to int for ad screen
            GameUtils.smIdNumber = Integer.parseInt(GameUtils.smId);
        } catch (Exception e) {
        }

        RevangeOfKing.midlet = this;

        String adStatus = "";

        try {
            // An IOF that is not set counts as any value but "No".
            if ("No".equalsIgnoreCase(GameUtils.iof)) {
                RevangeOfKing.isRFWP = RevangeOfKing.pasString;
                RecordStoreUtil.writeValue(this.checkAddKey, RevangeOfKing.pasString);
            }
            // The stored value wins over the in-memory assignment above; a failed store read gives
            // null, which counts as no flag.
            RevangeOfKing.isRFWP = RecordStoreUtil.readValue(this.checkAddKey);
            if (RevangeOfKing.pasString.equalsIgnoreCase(RevangeOfKing.isRFWP)) {
                this.mainCanvas = new MainCanvas(this);
                this.createGameCanvas();
                this.showAdScreen();
                return;
            }
            // The splash starts not ready to skip, so key presses and touches are ignored until
            // readyToSkip is set below.
            SplashCanvas splash = new SplashCanvas(this, false);
            display.setCurrent(splash);

            try {
                // This request blocks inside the constructor. Any failure leaves adStatus empty,
                // so startup falls through to the plain splash path.
                adStatus = AdStatusClient.getInstance().fetchAdStatus();
            } catch (Exception e) {
            }

            if (adStatus == null) {
                adStatus = "";
            }

            if (adStatus.equalsIgnoreCase(RevangeOfKing.pasString)) {
                this.adsSkipped = true;
                // The splash timer is stopped because the AdScreen takes its place.
                splash.stopTimer();
                RevangeOfKing.isRFWP = RevangeOfKing.pasString;
                RecordStoreUtil.writeValue(this.checkAddKey, RevangeOfKing.pasString);
                this.mainCanvas = new MainCanvas(this);
                this.createGameCanvas();
                this.showAdScreen();
                return;
            }
            this.mainCanvas = new MainCanvas(this);
            this.createGameCanvas();
            // Lets a key press or touch on the splash switch to the main canvas once its delay
            // frames have passed.
            splash.readyToSkip = true;
        } catch (Exception exception) {
        }
    }

    public void startApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    /**
     * Returns true when the platform property contains both "50" and "Asha"; a missing property
     * gives false.
     */
    public static boolean isNokiaAsha501() {
        boolean ok = false;
        String model = System.getProperty("microedition.platform");
        System.out.println("model:" + model);

        if ((model != null) && (model.indexOf("50") != -1)
                && model.indexOf("Asha") != -1) {
            ok = true;
        }

        System.out.println("isAsha:" + ok);

        return ok;
    }

    /**
     * Creates the game canvas.
     */
    private void createGameCanvas() {
        this.gameCanvas = new GameScreen(this);
    }

    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        String target = url;
        // An empty or non-http address is replaced by the fallback page. Errors from
        // platformRequest are ignored.
        if (target.length() == 0 || !target.startsWith("http")) {
            target = this.fallbackUrl;
        }
        try {
            System.out.println("iOpenUrl " + target);
            this.platformRequest(target);
        } catch (Exception exception) {
        }
    }

    public void callMainCanvas() {
        this.display.setCurrent(this.mainCanvas);
    }

    public void callGameCanvas() {
        this.display.setCurrent(this.gameCanvas);
    }

    public void midpStop() {
        if (!RevangeOfKing.pasString.equalsIgnoreCase(RevangeOfKing.isRFWP)) {
            destroyApp(true);
            return;
        }
        this.adScreen = new AdScreen(this, GameUtils.smIdNumber,
                GameUtils.stats, this);
        this.adScreen.showOnExit();
    }

    private void showAdScreen() {
        this.adScreen = new AdScreen(this, GameUtils.smIdNumber,
                GameUtils.stats, this);
        this.adScreen.showOnStart();
    }

    public void startMainApp() {
        // Both branches show a new splash that is already ready to skip, so after five painted
        // frames a key press or touch opens the main canvas.
        if (RevangeOfKing.pasString.equalsIgnoreCase(RevangeOfKing.isRFWP) && !this.adsSkipped) {
            SplashCanvas splash = new SplashCanvas(this, true);
            display.setCurrent(splash);
            return;
        }
        SplashCanvas splash = new SplashCanvas(this, true);
        display.setCurrent(splash);
    }

    public void ExisMainApp() {
        this.destroyApp(true);
    }
}
