/*
 * Callback handed the RecyclerView holder whose drag should start.
 */
package by.pribevia.cctv.ui.utils.drag_for_reorder;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
