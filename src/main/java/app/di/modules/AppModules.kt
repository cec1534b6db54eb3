/*
 * Declares Koin modules: each view model is created per owning screen, while the server client,
 * remote data source and repository are each a single shared instance, chained through get()
 * lookups by type.
 */
package app.di.modules

import app.data.download.RemoteDataSource
import app.data.download.AppServerClient
import app.data.download.DownloadRepository
import com.vksfjrafg.mmmgsgfafg.DownloadViewModel
import com.vksfjrafg.mmmgsgfafg.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val factoryModule = module {

    viewModel { FeedbackViewModel(get()) }

    viewModel {
        DownloadViewModel(get())
    }
}

val singletonModule = module {
    single { AppServerClient() }
    single {
        RemoteDataSource(get())
    }
    single {
        DownloadRepository(get())
    }
}

/**
 * Loading both modules together lets get() find dependencies declared in either one.
 */
val allModules = listOf(factoryModule, singletonModule)
