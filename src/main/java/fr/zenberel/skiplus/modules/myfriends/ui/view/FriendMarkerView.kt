/*
 * Draws a friend's marker as a fixed square holding a filled disc, in one of two colours picked by
 * friendSelected, with the initials in white centred both ways. The owner sets both public fields;
 * they are read only in onDraw, so new values show on the next draw.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A friend's marker: a disc with the friend's initials, orange when the friend is selected.
 */
class FriendMarkerView(context: Context) : View(context) {

  var friendInitials: String = ""
  var friendSelected: Boolean = false

  /**
   * Converted once to pixels: at a density of 2 it is 80 pixels, so the disc radius is 40 and the
   * text size is 32.
   */
  private val size = (40 * resources.displayMetrics.density).toInt()
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Ignores the parent's constraints, so the marker is always size by size.
    setMeasuredDimension(size, size)
  }

  override fun onDraw(canvas: Canvas) {
    paint.color = if (friendSelected) Color.rgb(245, 124, 0) else Color.rgb(21, 101, 192)
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    paint.color = Color.WHITE
    paint.textSize = size / 2.5f
    paint.textAlign = Paint.Align.CENTER
    // ascent is negative, so subtracting half of descent plus ascent moves the baseline down until
    // the middle of the glyphs sits on the centre line.
    canvas.drawText(friendInitials, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
  }
}
