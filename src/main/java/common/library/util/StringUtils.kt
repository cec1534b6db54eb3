/*
 * True for null, empty or whitespace-only text, e.g. "  " gives true.
 */
package common.library.util

object StringUtils {
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
