package callshow.call.core

object TimeUtils {
    /** Seconds as mm:ss, e.g. 75 as "01:15". */
    fun formatTime(seconds: Int): String = String.format("%02d:%02d", seconds / 60, seconds % 60)
}
