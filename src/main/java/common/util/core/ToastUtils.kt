/*
 * Shows a short toast through the Application context, so no Activity is needed.
 */
package common.util.core

import android.widget.Toast
import com.zadpa.akdkmg.AppHolder

object ToastUtils {
    fun show(msg: String?) {
        Toast.makeText(AppHolder.app(), msg, Toast.LENGTH_SHORT).show()
    }
}
