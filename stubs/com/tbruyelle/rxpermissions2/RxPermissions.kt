package com.tbruyelle.rxpermissions2

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.Observable

/**
 * Stand-in for the RxPermissions library (not served): asks Android for each permission through
 * the activity's result registry and emits one [Permission] per name with Android's answer.
 */
class RxPermissions(private val activity: ComponentActivity) {

    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).concatMap { name ->
            Observable.create<Permission> { emitter ->
                var launcher: ActivityResultLauncher<String>? = null
                launcher = activity.activityResultRegistry.register(
                    "rxpermissions#" + (++requests), ActivityResultContracts.RequestPermission()
                ) { granted ->
                    launcher?.unregister()
                    emitter.onNext(Permission(name, granted))
                    emitter.onComplete()
                }
                launcher.launch(name)
            }
        }

    companion object {
        private var requests = 0
    }
}

class Permission(val name: String, val granted: Boolean)
