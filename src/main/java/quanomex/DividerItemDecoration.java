/*
 * Draws a divider after every visible RecyclerView child, below each item in vertical mode or to
 * its right in horizontal mode, and reserves matching space through item offsets. The constructor
 * picks the drawable and its thickness, and setOrientation checks the direction; getItemOffsets
 * and onDrawOver both branch on that same orientation, so the reserved gap and the painted divider
 * line up.
 */
package quanomex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * Thickness used both for the reserved offset and for the drawn bounds: the drawable's own
     * size for the theme divider, a fixed 6 px on both axes for a resource drawable.
     */
    private int dividerWidth;
    private int dividerHeight;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation, int resId) {
        if (resId == 0) {
            TypedArray a = context.obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            divider = context.getResources().getDrawable(resId);
            dividerWidth = 6;
            dividerHeight = 6;
        }

        setOrientation(orientation);

    }

    /**
     * Anything other than VERTICAL or HORIZONTAL throws, so the two-way branches below never see a
     * third value.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Spans the parent's width inside its padding and starts just past each child's bottom margin.
     * Example: width 1080, padding 16 on each side, child bottom 300, bottom margin 8 and height 6
     * give bounds 16,308 to 1064,314.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Every item, the last included, gets the gap: dividerHeight below it or dividerWidth to its
     * right, which is the space the draw methods paint into.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
