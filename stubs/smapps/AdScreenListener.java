/* Plain stand-in for the smapps ad SDK, which can't be had here: see the README. */
package smapps;

/**
 * Told by AdScreen when its start or exit ad screen is done.
 */
public interface AdScreenListener {

    void startMainApp();

    void ExisMainApp();
}
