/*
 * Opens a tapped URL link in a TextView through an ACTION_VIEW intent, started only if some
 * activity resolves it; other touches go to LinkMovementMethod. Callers share the single instance
 * from getInstance, because the constructor is private.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class URLMovementMethod private constructor() : LinkMovementMethod() {

  override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
    var action = event.action

    if (action == MotionEvent.ACTION_UP) {
      var x = event.x.toInt()
      var y = event.y.toInt()

      // Moves the tap from view to layout coordinates by removing padding and adding scroll: x=50
      // with 10 padding and 20 scroll gives 60.
      x -= widget.totalPaddingLeft
      y -= widget.totalPaddingTop

      x += widget.scrollX
      y += widget.scrollY

      val layout = widget.layout
      val line = layout.getLineForVertical(y)
      val off = layout.getOffsetForHorizontal(line, x.toFloat())

      val links =
        buffer.getSpans(off, off, URLSpan::class.java)

      // Only the first span at that offset is used. A URL tap returns true even when no activity
      // can open it.
      if (links.isNotEmpty()) {
        val span = links[0]
        val url = span.url
        val context: Context = widget.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).toSafeIntent(context)
        intent?.let {
          context.startActivity(it)
        }
        return true
      }
    }

    return super.onTouchEvent(widget, buffer, event)
  }

  companion object {
    private val movement = URLMovementMethod()

    @JvmStatic
    fun getInstance(): URLMovementMethod = movement
  }
}

/**
 * This intent when an activity can handle it, else null.
 */
internal fun Intent.toSafeIntent(context: Context): Intent? =
  if (resolveActivity(context.packageManager) != null) this else null
