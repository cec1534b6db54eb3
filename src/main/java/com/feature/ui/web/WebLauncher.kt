package com.feature.ui.web

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a web page in the browser the user picks, under the given title.
 */
object WebLauncher {
    fun open(context: Context, url: String, title: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(Intent.createChooser(intent, title))
    }
}
