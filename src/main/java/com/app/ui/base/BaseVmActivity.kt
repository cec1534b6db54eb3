package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.garbelix.uirkkgrad.badaegsg.BaseActivity

/**
 * A screen with a view model: it is created once the views exist, then observed.
 */
abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        observeData()
    }

    abstract fun createViewModel(): VM

    abstract fun observeData()
}
