package com.xy.callshow.vientiane

import android.os.Looper
import common.util.core.DownloadListener
import org.robolectric.Shadows.shadowOf
import stub.server.ContentServer

/** Starts the content server stand-in on a free port and points the app at it. */
fun startServer(): ContentServer {
    val server = ContentServer(0, ContentServer.DEFAULT_KEY).start()
    DownloadListener.put("server_url", server.baseUrl())
    DownloadListener.put("callshow_key", ContentServer.DEFAULT_KEY)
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
