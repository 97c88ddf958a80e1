/*
 * Callback that receives a second value as a String, once per call.
 */
package by.pribevia.cctv.ui.interfaces;

public interface SecondCallback {
    void onSecondCountDown(String second);
}
