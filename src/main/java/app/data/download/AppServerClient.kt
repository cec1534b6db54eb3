package app.data.download

import common.network.core.ApiFactory
import common.network.core.ApiService

/**
 * The network client of the app server.
 */
class AppServerClient {
    val service: ApiService by lazy { ApiFactory(1).create() }
}
