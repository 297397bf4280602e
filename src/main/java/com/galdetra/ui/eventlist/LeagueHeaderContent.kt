package com.galdetra.ui.eventlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Header row for one league season group; key holds the season's year, month and match, any of
 * which may be null.
 */
internal class LeagueHeaderContent(
  private val key: Triple<Int?, Int?, Int?>,
  private val count: Int,
  private val onOpenSeason: (Int, Int, Int) -> Unit,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Rebuilt when the key or callback changes, so a recycled header never opens a stale season.
    val openClick = remember(key, onOpenSeason) {
      { onOpen(key, onOpenSeason) }
    }
    LeagueGroupHeader(
      key.first,
      key.second,
      key.third,
      count,
      openClick,
    )
  }

  companion object {
    private fun onOpen(
      key: Triple<Int?, Int?, Int?>,
      onOpenSeason: (Int, Int, Int) -> Unit,
    ) {
      val seasonYear = key.first
      val seasonMonth = key.second
      val seasonMatch = key.third
      // A key with any null part renders a header but its click does nothing.
      if (seasonYear != null && seasonMonth != null && seasonMatch != null) {
        onOpenSeason(seasonYear, seasonMonth, seasonMatch)
      }
    }
  }
}
