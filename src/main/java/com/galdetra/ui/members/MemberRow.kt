/*
 * Compose rows for the member lists. An active-member row shows a position number, the name, a
 * role label and edit and delete buttons. A departed-member row shows the name with restore and
 * permanent-delete actions. The rows hold no state; every action goes to a callback.
 */
package com.galdetra.ui.members

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdetra.data.db.MemberRosterEntity

/**
 * Maps stored role keys to display labels. linkedMapOf keeps insertion order, leader first, for
 * any code that iterates it.
 */
internal val roleLabels = linkedMapOf("leader" to "首领", "coLeader" to "副首领", "elder" to "长老", "member" to "成员")

/**
 * The whole row calls onClick, while the two icon buttons handle their own taps.
 */
@Composable
internal fun MemberRow(
    entry: MemberRosterEntity,
    index: Int,
    onClick: () -> Unit,
    onChangeRole: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // index is zero-based, so it is shown as index + 1. The fixed 34dp width keeps names
        // aligned.
        Text("${index + 1}", Modifier.width(34.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // weight(1f) gives the name column all the width that the number and the buttons leave.
        Column(Modifier.weight(1f)) {
            Text(entry.name, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            // A role key with no label is shown raw instead of blank.
            Text(
                roleLabels[entry.role] ?: entry.role,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        IconButton(onClick = onChangeRole) { Icon(Icons.Default.Edit, contentDescription = "修改职位") }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除") }
    }
}

/**
 * The departed row has no row-level click and no position number.
 */
@Composable
internal fun DepartedMemberRow(entry: MemberRosterEntity, onRestore: () -> Unit, onPermanentDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 20.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(entry.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        TextButton(onClick = onRestore) { Text("恢复") }
        IconButton(onClick = onPermanentDelete) { Icon(Icons.Default.Delete, contentDescription = "永久删除") }
    }
}
