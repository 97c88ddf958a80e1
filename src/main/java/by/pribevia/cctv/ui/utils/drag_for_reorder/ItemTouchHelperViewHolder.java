/*
 * Two hooks a row holder implements for selection and clearing.
 */
package by.pribevia.cctv.ui.utils.drag_for_reorder;

public interface ItemTouchHelperViewHolder {
	void onItemSelected();
	void onItemClear();
}
