package com.zadpa.akdkmg

import android.app.Application
import app.di.modules.allModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The app's Application: starts Koin with [allModules] and hands itself to code without a Context.
 */
class AppHolder : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@AppHolder)
            modules(allModules)
        }
    }

    companion object {
        private lateinit var instance: Application

        fun app(): Application = instance
    }
}
