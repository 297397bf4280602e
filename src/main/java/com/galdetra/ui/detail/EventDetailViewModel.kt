/*
 * Holds the detail screen's event and member list, plus the state for renaming the event. Both
 * flows follow eventId through flatMapLatest and are shared eagerly, so they observe from
 * construction and switch queries whenever load sets a new id.
 */
package com.galdetra.ui.detail

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class EventDetailViewModel(app: Application) : AndroidViewModel(app) {
    private val warDao = (app as GaldeTraApplication).repository.warDao
    private val eventId = MutableStateFlow("")

    val event: StateFlow<WarEventEntity?> = eventId.flatMapLatest { warDao.observeEvent(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val members: StateFlow<List<MemberEntity>> = eventId.flatMapLatest { warDao.observeMembers(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _isEditingName = mutableStateOf(false)
    val isEditingName: State<Boolean> = _isEditingName
    private val _editingName = mutableStateOf("")
    val editingName: State<String> = _editingName

    fun load(id: String) {
        eventId.value = id
    }

    /**
     * Seeds the edit buffer with the current name, or an empty string when no event has loaded.
     */
    fun startEditName() {
        _editingName.value = event.value?.eventName.orEmpty()
        _isEditingName.value = true
    }

    fun updateEditingName(name: String) {
        _editingName.value = name
    }

    /**
     * Edit mode closes without waiting for the write; the new name arrives later through the event
     * flow. With no event loaded it returns early and stays in edit mode.
     */
    fun saveEventName(name: String) {
        val current = event.value ?: return
        viewModelScope.launch { warDao.updateEvent(current.copy(eventName = name)) }
        _isEditingName.value = false
    }

    fun cancelEditName() {
        _isEditingName.value = false
    }
}
