/*
 * Adapter contract for item dismissal, moves between positions, and a return to idle.
 */
package by.pribevia.cctv.ui.utils.drag_for_reorder;

public interface ItemTouchHelperAdapter {
	void onItemDismiss(int position);
	boolean onItemMove(int fromPosition, int toPosition);
	void onIdle();
}
