package com.galdetra.ui.eventlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galdetra.GaldeTraApplication
import java.io.File
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EventListViewModel(app: Application) : AndroidViewModel(app) {
  private val repository = (app as GaldeTraApplication).repository

  val events = repository.warDao.observeEvents()
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

  val pendingImports = repository.pendingImportDao.observeAll()
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

  /** The pending import's screenshot paths whose files still exist. */
  suspend fun pendingImagePaths(id: String): List<String> =
    repository.pendingImportDao.getById(id)?.imagePaths.orEmpty().filter { File(it).exists() }

  fun deleteEvent(eventId: String) {
    viewModelScope.launch { repository.warDao.deleteEvent(eventId) }
  }

  fun deletePending(id: String) {
    viewModelScope.launch { repository.pendingImportDao.delete(id) }
  }

  fun save(imports: List<ParsedWarImport>) {
    viewModelScope.launch { imports.forEach { repository.saveEvent(it.event, it.members) } }
  }
}
