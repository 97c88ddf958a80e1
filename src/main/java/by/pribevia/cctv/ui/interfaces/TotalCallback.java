/*
 * Callback that receives a total count as an int, once per call.
 */
package by.pribevia.cctv.ui.interfaces;

public interface TotalCallback {
    void onTotalCountDown(int total);
}
