/*
 * Adds fixed pixel spacing to every row of a RecyclerView.
 */
package helpers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Spacing around each list row: horizontal on both sides, vertical below. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    /**
     * Both values are pixels; ViewUtils.dpToPx converts from dp.
     */
    public ListDividerDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applied to every row, including the last. For example, (16, 8) gives 16 px on the left
        // and right and 8 px under each row, with no space above.
        outRect.set(horizontal, 0, horizontal, vertical);
    }
}
