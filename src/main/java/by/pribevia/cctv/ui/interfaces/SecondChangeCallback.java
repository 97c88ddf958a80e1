/*
 * Callback that receives a changed second as an int, once per call.
 */
package by.pribevia.cctv.ui.interfaces;

public interface SecondChangeCallback {
    void onChangeSecond(int second);
}
