/*
 * A drag starts only on an ACTION_DOWN inside the visible handle of a row. The helper then claims
 * the rest of the gesture, raises the row and moves it by translation with the finger, while the
 * decoration pass shades it. The held holder, its start position and the last finger y are shared
 * by the touch callbacks, the scroll listener and the draw pass, and release clears the holder.
 * The adapter is not touched until the finger lifts over another row.
 */
package lion.com.mymusic.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the rows of a RecyclerView be dragged up and down by their handle view. Add it both as an
 * item decoration (it shades the row being dragged) and as an item touch listener, and set its
 * scroll listener. When a row is let go over another, DragListener.onMove gets both adapter
 * positions; moving the data is the listener's job.
 */
public class DragSortHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Both arguments are adapter positions, the first taken when the drag began and the second
     * when the row was dropped; they are never equal.
     */
    public interface DragListener {
        void onMove(int from, int to);
    }

    private final Paint shade = new Paint();
    private int dragHandleId;
    private DragListener dragListener;
    /**
     * Non-null only while a drag is in progress; the touch, scroll and draw paths all check it
     * first.
     */
    private RecyclerView.ViewHolder dragged;
    /**
     * Adapter position of the held row when the drag began.
     */
    private int from;
    /**
     * Finger y in RecyclerView coordinates at the previous event, so each move shifts the row by
     * the difference.
     */
    private float lastY;

    /**
     * The list scrolls under a row held near its top or bottom edge; the row keeps to the finger.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dragged != null) {
                // Scrolling by dy shifts the children by -dy, so adding dy to the translation
                // keeps the held row under the finger.
                dragged.itemView.setTranslationY(dragged.itemView.getTranslationY() + dy);
            }
        }
    };

    public DragSortHelper() {
        shade.setColor(0x33FFFFFF);
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has started, every later event of the gesture is claimed so that
            // onTouchEvent receives it.
            return dragged != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // Comparing raw screen coordinates with the handle's screen rectangle means a touch
        // elsewhere on the row does not start a drag.
        if (e.getRawX() < at[0] || e.getRawX() > at[0] + handle.getWidth()
                || e.getRawY() < at[1] || e.getRawY() > at[1] + handle.getHeight()) {
            return false;
        }
        from = rv.getChildAdapterPosition(row);
        // A row with no adapter position cannot be moved, so no drag starts.
        if (from == RecyclerView.NO_POSITION) {
            return false;
        }
        dragged = rv.getChildViewHolder(row);
        // Keeps the holder from being recycled while it is translated away from its slot or
        // scrolled off.
        dragged.setIsRecyclable(false);
        // Raises the row by 8dp, for example 16px at density 2, so that it draws above its
        // neighbours.
        row.setTranslationZ(8 * row.getResources().getDisplayMetrics().density);
        lastY = e.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragged == null) {
            return;
        }
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View row = dragged.itemView;
                row.setTranslationY(row.getTranslationY() + y - lastY);
                lastY = y;
                // Within one row height of either edge, each move scrolls by a quarter row: with
                // an 80px row, a finger at y=50 scrolls by -20.
                if (y < row.getHeight()) {
                    rv.scrollBy(0, -row.getHeight() / 4);
                } else if (y > rv.getHeight() - row.getHeight()) {
                    rv.scrollBy(0, row.getHeight() / 4);
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // the row under the finger, not counting the one held over it
                int to = RecyclerView.NO_POSITION;
                for (int i = 0; i < rv.getChildCount(); i++) {
                    View child = rv.getChildAt(i);
                    // The held row is skipped because it lies over the target; the last child that
                    // matches wins.
                    if (child != dragged.itemView && y >= child.getTop() && y < child.getBottom()) {
                        to = rv.getChildAdapterPosition(child);
                    }
                }
                int start = from;
                release(rv);
                // The listener runs after release, so the row is back in its slot; a drop onto
                // itself or outside every row gives no call.
                if (dragListener != null && to != RecyclerView.NO_POSITION && to != start) {
                    dragListener.onMove(start, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                release(rv);
                break;
        }
    }

    private void release(RecyclerView rv) {
        dragged.itemView.setTranslationY(0);
        dragged.itemView.setTranslationZ(0);
        dragged.setIsRecyclable(true);
        dragged = null;
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Shades only while the held view is still attached to this list.
        if (dragged != null && dragged.itemView.getParent() == parent) {
            View row = dragged.itemView;
            // Adding the translation makes the shade follow the row, not its original slot.
            float top = row.getTop() + row.getTranslationY();
            c.drawRect(row.getLeft(), top, row.getRight(), top + row.getHeight(), shade);
        }
    }
}
