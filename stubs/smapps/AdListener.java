/* Plain stand-in for the smapps ad SDK, which can't be had here: see the README. */
package smapps;

/**
 * Told when a full-screen ad is finished.
 */
public interface AdListener {

    void onAdFinished(int action);
}
