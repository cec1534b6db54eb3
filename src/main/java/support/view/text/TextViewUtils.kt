/*
 * Sets a TextView's text colour from a packed ARGB colour int.
 */
package support.view.text

import android.widget.TextView

object TextViewUtils {
    fun applyTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }
}
