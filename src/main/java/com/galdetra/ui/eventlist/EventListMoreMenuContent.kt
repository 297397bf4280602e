/*
 * Builds the four entries of the event list's overflow menu: import, import from clipboard,
 * screenshot records and filter. Each click first collapses the menu through moreMenuExpanded. It
 * then does one of three things: calls onImport, raises showScreenshotGallery or showFilterDialog
 * for the caller to observe, or inspects the clipboard. Clipboard text is tested as war JSON
 * before war CSV. A match is parsed in a coroutine on the given scope, and clipboardParsed is
 * handed to the import helper.
 */
package com.galdetra.ui.eventlist

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import com.galdetra.ui.importflow.looksLikeWarJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventListMoreMenuContent(
  private val onImport: () -> Unit,
  private val clipboardManager: ClipboardManager,
  private val context: Context,
  private val scope: CoroutineScope,
  private val viewModel: EventListViewModel,
  private val typeFilter: MutableState<String>,
  private val moreMenuExpanded: MutableState<Boolean>,
  private val clipboardParsed: MutableState<MutableList<ParsedWarImport>?>,
  private val showScreenshotGallery: MutableState<Boolean>,
  private val showFilterDialog: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(menuScope: ColumnScope) {
    // Keyed only on onImport, while moreMenuExpanded is read from this instance's field.
    val importClick = remember(onImport) {
      { onImportClick(onImport, moreMenuExpanded) }
    }
    DropdownMenuItem(
      text = { Text("导入") },
      onClick = importClick,
      leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
    )
    // typeFilter is read at click time, so a changed filter value applies without rebuilding the
    // lambda; the key tracks only the state holder itself.
    val pasteClick = remember(clipboardManager, context, scope, viewModel, typeFilter) {
      {
        onPasteClick(
          clipboardManager,
          context,
          scope,
          moreMenuExpanded,
          viewModel,
          clipboardParsed,
          typeFilter,
        )
      }
    }
    DropdownMenuItem(
      text = { Text("从剪切板导入") },
      onClick = pasteClick,
      leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
    )
    // Unkeyed, so the lambda is built once for this slot and keeps the state holders it captured
    // on first composition.
    val screenshotsClick = remember {
      { onScreenshotsClick(moreMenuExpanded, showScreenshotGallery) }
    }
    DropdownMenuItem(
      text = { Text("截图记录") },
      onClick = screenshotsClick,
      leadingIcon = { Icon(Icons.Default.List, contentDescription = null) },
    )
    val filterClick = remember {
      { onFilterClick(moreMenuExpanded, showFilterDialog) }
    }
    DropdownMenuItem(
      text = { Text("筛选") },
      onClick = filterClick,
      leadingIcon = { Icon(Icons.Default.Settings, contentDescription = null) },
    )
  }

  companion object {
    private fun onImportClick(
      onImport: () -> Unit,
      moreMenuExpanded: MutableState<Boolean>,
    ) {
      // The menu is closed before onImport runs, so the dropdown is already dismissed whatever
      // onImport does next.
      moreMenuExpanded.value = false
      onImport()
    }

    private fun onPasteClick(
      clipboardManager: ClipboardManager,
      context: Context,
      scope: CoroutineScope,
      moreMenuExpanded: MutableState<Boolean>,
      viewModel: EventListViewModel,
      clipboardParsed: MutableState<MutableList<ParsedWarImport>?>,
      typeFilter: MutableState<String>,
    ) {
      // Closed up front, so every outcome below starts with the menu dismissed, including the
      // empty-clipboard and no-match toasts.
      moreMenuExpanded.value = false
      // A missing clip or missing text collapses to an empty string, which the blank check then
      // rejects.
      val clip = clipboardManager.getText()?.text.orEmpty()
      // Whitespace-only text counts as empty as well.
      if (clip.isBlank()) {
        Toast.makeText(context, "剪切板为空", Toast.LENGTH_SHORT).show()
        return
      }
      when {
        // JSON detection runs first, so text that both checks would accept takes the JSON path,
        // which is called without the type filter.
        looksLikeWarJson(clip) -> {
          // The parse runs as a suspend call on the caller's scope, so the click handler returns
          // at once and the work is tied to that scope's lifetime.
          scope.launch {
            importWarJsonClipboard(context, viewModel, clip, clipboardParsed)
          }
        }
        looksLikeWarCsv(clip) -> {
          // Type filter "1" selects league imports; anything else is treated as a war.
          val eventType = if (typeFilter.value == "1") {
            "league"
          } else {
            "war"
          }
          // Filter "1" gives 1 attack slot; any other value gives 2.
          val attackSlots = if (typeFilter.value == "1") {
            1
          } else {
            2
          }
          // Example: with typeFilter "1" the CSV is imported as league with 1 attack slot; with
          // "0" or an empty filter it becomes war with 2.
          scope.launch {
            importWarCsvClipboard(
              context,
              viewModel,
              clip,
              eventType,
              attackSlots,
              clipboardParsed,
            )
          }
        }
        else -> {
          // Reached when the clipboard has text but neither the JSON check nor the CSV check
          // matches.
          Toast.makeText(context, "剪切板中没有检测到战报数据", Toast.LENGTH_SHORT).show()
        }
      }
    }

    /**
     * Both flags are plain state writes, and the gallery and dialog appear only where the owner of
     * these states observes them.
     */
    private fun onScreenshotsClick(
      moreMenuExpanded: MutableState<Boolean>,
      showScreenshotGallery: MutableState<Boolean>,
    ) {
      moreMenuExpanded.value = false
      showScreenshotGallery.value = true
    }

    private fun onFilterClick(
      moreMenuExpanded: MutableState<Boolean>,
      showFilterDialog: MutableState<Boolean>,
    ) {
      moreMenuExpanded.value = false
      showFilterDialog.value = true
    }
  }
}
