/*
 * Callback that receives a minute value as a String, once per call.
 */
package by.pribevia.cctv.ui.interfaces;

public interface MinuteCallback {
    void onMinuteCountDown(String minute);
}
