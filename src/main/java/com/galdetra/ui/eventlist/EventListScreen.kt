/*
 * The main list of saved war events, with pending background OCR imports on top. Events from the
 * view model are filtered by the type chosen in the filter dialog and then split in two. Wars form
 * a flat list, and league rounds are grouped by year, month and match under clickable headers. The
 * overflow menu, delete confirmation, clipboard-import preview, screenshot gallery and filter
 * choice are each driven by a remembered state holder that the menu content and the dialogs read
 * and reset. Pending imports ignore the filter.
 */
package com.galdetra.ui.eventlist

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.R
import com.galdetra.data.db.PendingImportEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.components.EmptyState
import com.galdetra.ui.components.FilterPill
import com.galdetra.ui.components.SectionTitle
import com.galdetra.ui.theme.cocColors
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventListScreen(
  onOpenEvent: (String) -> Unit,
  onImport: () -> Unit,
  onOpenSeason: (Int, Int, Int) -> Unit,
  onOpenPending: (String) -> Unit,
  onOpenStats: () -> Unit,
  onOpenMembers: () -> Unit,
  onOpenSettings: () -> Unit,
) {
  val viewModel: EventListViewModel = viewModel()
  val context = LocalContext.current
  val clipboardManager = LocalClipboardManager.current
  val scope = rememberCoroutineScope()
  val events by viewModel.events.collectAsState()
  val pendingImports by viewModel.pendingImports.collectAsState()
  // "0" shows all events, "1" only league events and "2" only non-league events; these match the
  // filter dialog's pill values.
  val typeFilter = remember { mutableStateOf("0") }
  val moreMenuExpanded = remember { mutableStateOf(false) }
  // Parsed clipboard wars waiting for confirmation. Clipboard imports append to this list; save or
  // cancel resets it to null, which also hides the preview dialog.
  val clipboardParsed = remember { mutableStateOf<MutableList<ParsedWarImport>?>(null) }
  val showScreenshotGallery = remember { mutableStateOf(false) }
  val showFilterDialog = remember { mutableStateOf(false) }
  // The event awaiting delete confirmation; a non-null value shows the dialog.
  val pendingDeleteEvent = remember { mutableStateOf<WarEventEntity?>(null) }
  // Remembered per onOpenEvent, so the same callback instance is passed on each recomposition; it
  // casts its argument to the event id String.
  val openEvent: (Any?) -> Unit = remember(onOpenEvent) { { onOpenEvent(it as String) } }

  val shown = events.filter {
    when (typeFilter.value) {
      "1" -> it.eventType == "league"
      "2" -> it.eventType != "league"
      else -> true
    }
  }
  // Wars are every non-league type, matching the war label used for any type other than "league".
  val wars = shown.filter { it.eventType != "league" }
  // League rounds grouped by (year, month, match) from eventRound; 0 (old names) gives an all-null key.
  val leagueGroups = shown.filter { it.eventType == "league" }.groupBy {
    val r = it.eventRound
    // eventRound 20240531 gives year 20240531 / 10000 = 2024, month 202405 % 100 = 5 and match
    // 2024053 % 10 = 3. The last digit is not part of the key, so the rounds of one match share a
    // group. Negative rounds also fall into the null group.
    if (r > 0) Triple<Int?, Int?, Int?>(r / 10000, r / 100 % 100, r / 10 % 10) else Triple(null, null, null)
  }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text(stringResource(R.string.app_name)) },
        actions = {
          IconButton(onClick = onOpenStats) { Icon(Icons.Default.DateRange, contentDescription = "统计") }
          IconButton(onClick = onOpenMembers) { Icon(Icons.Default.Person, contentDescription = "成员") }
          IconButton(onClick = onOpenSettings) { Icon(Icons.Default.Settings, contentDescription = "设置") }
          Box {
            IconButton(onClick = { moreMenuExpanded.value = true }) {
              Icon(Icons.Default.MoreVert, contentDescription = "更多")
            }
            val moreMenu = EventListMoreMenuContent(
              onImport, clipboardManager, context, scope, viewModel, typeFilter, moreMenuExpanded,
              clipboardParsed, showScreenshotGallery, showFilterDialog,
            )
            DropdownMenu(
              expanded = moreMenuExpanded.value,
              onDismissRequest = { moreMenuExpanded.value = false },
            ) { moreMenu(this) }
          }
        },
      )
    },
  ) { padding ->
    if (shown.isEmpty() && pendingImports.isEmpty()) {
      // A filter that hides every event shows this only when there are no pending imports either.
      EmptyState("暂无战报", "从右上角菜单导入战报", Modifier.fillMaxSize().padding(padding))
    } else {
      LazyColumn(Modifier.fillMaxSize().padding(padding)) {
        // Pending imports come first and are not filtered by type. Their keys get a "pending_"
        // prefix so they cannot clash with the raw event ids used as keys below. Retry runs in the
        // screen's coroutine scope, so leaving the screen cancels it.
        items(pendingImports, key = { "pending_" + it.id }) { item ->
          PendingImportCard(
            item,
            onOpen = { onOpenPending(item.id) },
            onRetry = { scope.launch { retryPendingImport(viewModel, item, context) } },
            onDelete = { viewModel.deletePending(item.id) },
          )
        }
        if (wars.isNotEmpty()) {
          item { SectionTitle("部落战", Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
          itemsIndexed(wars, key = { _, e -> e.eventId }) { index, e ->
            EventItemContent(e, openEvent, index, wars, pendingDeleteEvent)(this)
          }
        }
        if (leagueGroups.isNotEmpty()) {
          item { SectionTitle("联赛", Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
        }
        // Each group adds a header item keyed by its triple, e.g. "league_(2024, 5, 3)", followed
        // by its rounds keyed by event id.
        leagueGroups.forEach { (key, group) ->
          item(key = "league_$key") { LeagueHeaderContent(key, group.size, onOpenSeason)(this) }
          items(group, key = { it.eventId }) { e ->
            EventRow(e, EventOpenClick(openEvent, e)) { pendingDeleteEvent.value = it }
          }
        }
      }
    }
  }

  // Confirming deletes by eventId and clears the holder, which removes the dialog; dismissing only
  // clears it.
  pendingDeleteEvent.value?.let { event ->
    AlertDialog(
      onDismissRequest = { pendingDeleteEvent.value = null },
      title = { Text("删除战报") },
      text = { Text("确定删除「${event.eventName}」及其成员数据？") },
      confirmButton = {
        TextButton(onClick = {
          viewModel.deleteEvent(event.eventId)
          pendingDeleteEvent.value = null
        }) { Text("删除") }
      },
      dismissButton = { TextButton(onClick = { pendingDeleteEvent.value = null }) { Text("取消") } },
    )
  }

  // Lists each parsed war as its name, member count and clan stars; save stores the whole list in
  // one call.
  clipboardParsed.value?.let { parsed ->
    AlertDialog(
      onDismissRequest = { clipboardParsed.value = null },
      title = { Text("剪切板导入") },
      text = {
        Column {
          parsed.forEach {
            Text("${it.event.eventName} · ${it.members.size} 人 · ★ ${it.event.clanTotalStars}")
          }
        }
      },
      confirmButton = {
        TextButton(onClick = {
          viewModel.save(parsed)
          clipboardParsed.value = null
        }) { Text("保存") }
      },
      dismissButton = { TextButton(onClick = { clipboardParsed.value = null }) { Text("取消") } },
    )
  }

  if (showScreenshotGallery.value) {
    // remember sits inside the if, so the directory is listed once each time the gallery opens,
    // newest first by modification time. listFiles gives null for a missing directory, which is
    // shown as empty.
    val files = remember {
      File(context.filesDir, "screenshots").listFiles()?.sortedByDescending { it.lastModified() }.orEmpty()
    }
    AlertDialog(
      onDismissRequest = { showScreenshotGallery.value = false },
      title = { Text("截图记录") },
      text = {
        if (files.isEmpty()) {
          Text("暂无截图")
        } else {
          LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(files, key = { it.path }) { file ->
              val bitmap = remember(file) {
                // inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of
                // the pixels, for a 64 dp thumbnail. A file that fails to decode shows only its
                // name.
                BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = 4 })
                  ?.asImageBitmap()
              }
              Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                bitmap?.let { Image(it, contentDescription = file.name, modifier = Modifier.size(64.dp)) }
                Text(file.name, Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodySmall)
              }
            }
          }
        }
      },
      confirmButton = { TextButton(onClick = { showScreenshotGallery.value = false }) { Text("关闭") } },
    )
  }

  if (showFilterDialog.value) {
    AlertDialog(
      onDismissRequest = { showFilterDialog.value = false },
      title = { Text("筛选") },
      text = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // Choosing a pill sets the filter and closes the dialog at once.
          listOf("0" to "全部", "1" to "仅联赛", "2" to "仅部落战").forEach { (value, label) ->
            FilterPill(label, typeFilter.value == value, onClick = {
              typeFilter.value = value
              showFilterDialog.value = false
            })
          }
        }
      },
      confirmButton = { TextButton(onClick = { showFilterDialog.value = false }) { Text("关闭") } },
    )
  }
}

/**
 * The whole row opens the event, and the delete icon passes the event to onDelete, which on this
 * screen stages it for confirmation.
 */
@Composable
internal fun EventRow(event: WarEventEntity, onOpen: () -> Unit, onDelete: (WarEventEntity) -> Unit) {
  Row(
    Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(start = 20.dp, top = 6.dp, bottom = 6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Column(Modifier.weight(1f)) {
      Text(event.eventName, style = MaterialTheme.typography.titleSmall)
      Text(
        "${if (event.eventType == "league") "联赛" else "部落战"} · " +
          SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(event.createdAt)),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
    Text("★ ${event.clanTotalStars}", color = MaterialTheme.cocColors.accent)
    IconButton(onClick = { onDelete(event) }) { Icon(Icons.Default.Delete, contentDescription = "删除") }
  }
}

@Composable
internal fun LeagueGroupHeader(year: Int?, month: Int?, match: Int?, count: Int, onClick: () -> Unit) {
  Row(
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Only a full year, month and match give a label such as "联赛 2024-05 第3场", with the month
    // zero-padded; if any of them is null the label is just "联赛".
    Text(
      if (year != null && month != null && match != null) "联赛 %d-%02d 第%d场".format(year, month, match) else "联赛",
      Modifier.weight(1f),
      style = MaterialTheme.typography.titleSmall,
      color = MaterialTheme.cocColors.accent,
    )
    // count is the number of rounds in the group.
    Text("$count 轮", style = MaterialTheme.typography.bodySmall)
  }
}

@Composable
private fun PendingImportCard(
  item: PendingImportEntity,
  onOpen: () -> Unit,
  onRetry: () -> Unit,
  onDelete: () -> Unit,
) {
  // Only a completed import can be opened; any other status leaves the card unclickable.
  CocCard(
    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
      .clickable(enabled = item.status == "completed", onClick = onOpen),
  ) {
    Text(
      when (item.status) {
        "completed" -> "后台识图完成，点击查看"
        "failed" -> "后台识图失败：${item.errorMessage}"
        else -> "后台识图中 ${item.processedImages}/${item.totalImages}"
      },
      style = MaterialTheme.typography.bodyMedium,
    )
    if (item.status == "processing") {
      // The fraction of images done, e.g. 2 of 5 gives 0.4; a total of 0 gives 0 instead of
      // dividing by zero.
      LinearProgressIndicator(
        progress = { if (item.totalImages > 0) item.processedImages.toFloat() / item.totalImages else 0f },
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
      )
    }
    // Failed imports offer retry and delete; "processing" is the status OcrBatchService writes
    // when a batch starts.
    if (item.status == "failed") {
      Row {
        TextButton(onClick = onRetry) { Text("重试") }
        TextButton(onClick = onDelete) { Text("删除") }
      }
    }
  }
}
