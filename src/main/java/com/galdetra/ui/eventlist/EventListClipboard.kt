package com.galdetra.ui.eventlist

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galdetra.data.parser.WarJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A war parsed from the clipboard, ready to save: the parser's own result. */
typealias ParsedWarImport = WarJsonParser.ParsedEvent

/** Some line has at least three comma-separated fields whose second is an integer. */
fun looksLikeWarCsv(text: String): Boolean = text.lines().any { line ->
  val fields = line.split(',')
  // For example "A,3,100,50" matches, while a header like "name,stars,x" does not; one matching
  // line anywhere is enough.
  fields.size >= 3 && fields[1].trim().toIntOrNull() != null
}

internal suspend fun importWarJsonClipboard(
  context: Context,
  viewModel: EventListViewModel,
  clip: String,
  clipboardParsed: MutableState<MutableList<ParsedWarImport>?>,
) = addClipboardImport(context, clipboardParsed) { WarJsonParser.parse(clip) }

internal suspend fun importWarCsvClipboard(
  context: Context,
  viewModel: EventListViewModel,
  clip: String,
  kind: String,
  slots: Int,
  clipboardParsed: MutableState<MutableList<ParsedWarImport>?>,
) = addClipboardImport(context, clipboardParsed) { WarJsonParser.parseCsv(clip, kind, slots) }

// Parses off the main thread; a failure shows the parser's message and leaves clipboardParsed as is.
private suspend fun addClipboardImport(
  context: Context,
  clipboardParsed: MutableState<MutableList<ParsedWarImport>?>,
  parse: () -> ParsedWarImport,
) {
  // Only IllegalArgumentException is shown as a parse failure; other exceptions reach the caller.
  val parsed = try {
    withContext(Dispatchers.Default) { parse() }
  } catch (e: IllegalArgumentException) {
    Toast.makeText(context, "解析失败：${e.message}", Toast.LENGTH_SHORT).show()
    return
  }
  // A new list is assigned, not mutated, so Compose sees the change. Repeated imports pile up in
  // one pending list until it is saved or cancelled.
  clipboardParsed.value =
    (clipboardParsed.value.orEmpty() + parsed).toMutableList()
}
