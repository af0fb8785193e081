/*
 * Drives drag-and-drop in the post's photo grid through ItemTouchHelper and keeps two parallel
 * lists in the same order. Every move and delete is applied to dragImages and originImages at the
 * same index, then reported to the adapter. The last entry of dragImages is neither draggable nor
 * a drop target. A DragListener, when set, is told when a drag starts, whether the photo is over
 * the delete zone, and when the drag ends.
 */
package com.netease.nim.demo.square;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.netease.nim.demo.square.adapter.PostArticleImgAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Drag handling of the post's photo grid: a photo moves among the photos (never past the "add" placeholder at
 * the end), and one dropped at the bottom edge of the grid is deleted from both lists.
 */
public class MyCallBack extends ItemTouchHelper.Callback {

    public interface DragListener {
        /**
         * Whether the dragged photo is over the delete area.
         */
        void deleteState(boolean delete);

        void dragState(boolean start);

        void clearView();
    }

    private final PostArticleImgAdapter adapter;
    private final List<String> dragImages;
    private final List<String> originImages;
    private DragListener dragListener;

    public MyCallBack(PostArticleImgAdapter adapter, List<String> dragImages, List<String> originImages) {
        this.adapter = adapter;
        this.dragImages = dragImages;
        this.originImages = originImages;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The last index gets no flags, so that item can be neither dragged nor swiped.
        if (viewHolder.getAdapterPosition() == dragImages.size() - 1) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (to == dragImages.size() - 1) {
            return false;
        }
        // Adjacent swaps shift every photo in between by one place. Example: moving 0 to 2 in [a,
        // b, c, +] gives [b, a, c, +], then [b, c, a, +], the same result that notifyItemMoved
        // describes.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(dragImages, i, i + step);
            Collections.swap(originImages, i, i + step);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
            dragListener.dragState(true);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Example: an item bottom of 300 and a dY of 100 against a grid height of 400 gives 400 >=
        // 400, so the photo counts as over the delete zone.
        boolean overDelete = viewHolder.itemView.getBottom() + dY >= recyclerView.getHeight();
        if (dragListener != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragListener.deleteState(overDelete);
        }
        int position = viewHolder.getAdapterPosition();
        // isCurrentlyActive turns false once the finger lifts and the item settles. The bounds
        // check skips the last entry and the -1 position a removed holder reports, so later frames
        // do not remove it again.
        if (overDelete && !isCurrentlyActive && position >= 0 && position < dragImages.size() - 1) {
            // Released over the delete area.
            dragImages.remove(position);
            originImages.remove(position);
            adapter.notifyItemRemoved(position);
            // Returning here skips the default translation, so the removed item is not drawn
            // following the finger.
            return;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (dragListener != null) {
            dragListener.deleteState(false);
            dragListener.dragState(false);
            dragListener.clearView();
        }
    }
}
