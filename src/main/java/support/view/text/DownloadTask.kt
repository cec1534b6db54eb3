package support.view.text

import android.widget.TextView

object DownloadTask {
    fun applyTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }
}
