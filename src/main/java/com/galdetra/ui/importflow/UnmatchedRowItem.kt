/*
 * Draws one tappable roster name, chosen by item index from a shared name list, beneath an import
 * row. Whether it is selected is worked out on each composition by comparing the name with the
 * state's selected roster name. Tapping reports the owning import row's index and the name through
 * the pick callback. The selected entry gets a check icon, semibold weight and the primary color.
 */
package com.galdetra.ui.importflow

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdetra.ui.theme.cocColors

// One selectable roster name in the list under an unmatched import row.
class UnmatchedRowItem(
    private val items: List<String>,
    private val state: MemberMatchState,
    private val onRosterPick: (Int, String) -> Unit,
    private val rowIndex: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        itemIndex: Int,
    ) {
        // itemIndex must lie within items, or the lookup throws.
        val name = items[itemIndex]
        // Selection compares text, so equal names appearing twice in items both show as selected.
        val isSelected = name == state.selectedRosterName

        // Because clickable comes before padding, taps on the padded margin also count. The
        // callback receives rowIndex (the import row), not itemIndex.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onRosterPick(rowIndex, name) }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 14dp icon plus the 6dp spacer appear only when selected, so a selected name sits
            // 20dp further right than the others.
            if (isSelected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.cocColors.accent,
                )
                Spacer(Modifier.width(6.dp))
            }
            Text(
                text = name,
                style = MaterialTheme.typography.bodySmall,
                fontWeight =
                    if (isSelected) {
                        // Weight and color repeat the selection cue beside the icon, using the
                        // same isSelected flag.
                        FontWeight.SemiBold
                    } else {
                        FontWeight.Normal
                    },
                color =
                    if (isSelected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
            )
        }
    }
}
