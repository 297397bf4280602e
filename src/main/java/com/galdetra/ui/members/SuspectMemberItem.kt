/*
 * Renders one row of a lazy list for a SuspectMember: the member's name and absence count on the
 * left, and a text button on the right that passes that member to the caller's callback. The row
 * holds no state of its own, and the caller's callback decides what marking does.
 */
package com.galdetra.ui.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galdetra.domain.SuspectMember

@Composable
fun LazyItemScope.SuspectMemberItem(
    items: List<*>,
    index: Int,
    onMarkDeparted: ((SuspectMember) -> Unit),
) {
    // Precondition: index must be within items, and the element there must be a SuspectMember, or
    // this throws.
    val member = items[index] as SuspectMember
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the column all width the button leaves, so a long name shrinks instead
        // of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // One line with ellipsis keeps every row the same height whatever the name length.
            Text(
                text = member.name,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Builds the label from a fixed prefix, the absentCount number and a fixed suffix,
            // e.g. a count of 3 sits between them as " 3 ".
            Text(
                text = "\u8fde\u7eed\u7f3a\u5e2d " + member.absentCount + " \u573a",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Only a tap calls onMarkDeparted, with the same member this row shows.
        TextButton(
            onClick = {
                onMarkDeparted(member)
            },
        ) {
            Text(text = "\u6807\u8bb0\u79bb\u5f00")
        }
    }
}
