/*
 * Single-method callback that passes one String link to its implementer.
 */
package by.pribevia.cctv.ui.utils;

public interface OnPassLineCallback {

    void onPassLine(String link);

}
