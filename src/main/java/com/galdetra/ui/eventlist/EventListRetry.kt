/*
 * Retries a stored pending import by restarting background OCR on its saved screenshot paths under
 * the same item id. When the view model returns no paths for that id, it shows a failure toast
 * instead.
 */
package com.galdetra.ui.eventlist

import android.content.Context
import android.widget.Toast
import com.galdetra.data.db.PendingImportEntity
import com.galdetra.service.OcrBatchService

internal suspend fun retryPendingImport(
  viewModel: EventListViewModel,
  item: PendingImportEntity,
  context: Context,
) {
  val paths = viewModel.pendingImagePaths(item.id)
  if (paths.isEmpty()) {
    Toast.makeText(context, "重试失败：截图路径已失效", Toast.LENGTH_SHORT).show()
  } else {
    OcrBatchService.start(context, paths, item.id)
    Toast.makeText(context, "已重新开始后台识图", Toast.LENGTH_SHORT).show()
  }
}
