package f6

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable as a line along the right and bottom edge of every item, so a grid shows
 * lines between its cells. The line is as thick as the drawable's intrinsic size (at least 1px).
 */
class DividerDecoration(context: Context, @DrawableRes drawableRes: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable = checkNotNull(ContextCompat.getDrawable(context, drawableRes))
    private val width = maxOf(1, divider.intrinsicWidth)
    private val height = maxOf(1, divider.intrinsicHeight)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, width, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            divider.setBounds(child.right, child.top, child.right + width, child.bottom + height)
            divider.draw(c)
            divider.setBounds(child.left, child.bottom, child.right, child.bottom + height)
            divider.draw(c)
        }
    }
}
