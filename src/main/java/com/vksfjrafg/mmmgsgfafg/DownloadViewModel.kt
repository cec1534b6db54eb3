/*
 * A ViewModel holding a DownloadRepository, with no members of its own.
 */
package com.vksfjrafg.mmmgsgfafg

import androidx.lifecycle.ViewModel
import app.data.download.DownloadRepository

class DownloadViewModel(private val repository: DownloadRepository) : ViewModel()
