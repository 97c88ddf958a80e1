/*
 * Callback that receives a changed minute as an int, once per call.
 */
package by.pribevia.cctv.ui.interfaces;

public interface MinuteChangeCallback {
    void onChangeMinute(int minute);
}
