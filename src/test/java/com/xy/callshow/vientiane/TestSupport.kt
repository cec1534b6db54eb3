package com.xy.callshow.vientiane

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import common.util.core.SpUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.server.ContentServer

/** Creates the library's content provider, as a device does when the app starts. */
fun installProviders() {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.xy.callshow.vientiane.com.squareup.picasso")
}

/** Starts the content server stand-in on a free port and points the app at it. */
fun startServer(): ContentServer {
    installProviders()
    val server = ContentServer(0, ContentServer.DEFAULT_KEY).start()
    SpUtils.put("server_url", server.baseUrl())
    SpUtils.put("callshow_key", ContentServer.DEFAULT_KEY)
    return server
}

/** Runs the main looper until [done] holds, waiting for network and worker threads in between. */
fun idleUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}
