/*
 * Shows one saved war event: a header card with its type, date and clan totals, followed by one
 * row per member. EventDetailViewModel supplies the event and the members as flows. load is called
 * from a LaunchedEffect keyed on eventId, so a new id switches both flows. The top bar's title,
 * navigation icon and actions are built by slot classes that receive the view model and its
 * name-editing state. The member list's keys and content types come from wrapper objects over the
 * current members.
 */
package com.galdetra.ui.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.data.db.MemberEntity
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.theme.cocColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Composable lambdas for the back, save, cancel and share icons and a text label, created once as
 * object fields so they are the same instances on every recomposition.
 */
internal object EventDetailScreenSingletons {
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
    val nameLabel: @Composable () -> Unit = { Text("战报名称") }
    val saveIcon: @Composable () -> Unit = { Icon(Icons.Default.Check, contentDescription = "保存") }
    val cancelIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "取消") }
    val shareIcon: @Composable () -> Unit = { Icon(Icons.Default.Share, contentDescription = "分享") }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventDetailScreen(eventId: String, onBack: () -> Unit) {
    val viewModel: EventDetailViewModel = viewModel()
    // Keyed on eventId: the effect reruns only when the id changes, not on every recomposition.
    LaunchedEffect(eventId) { viewModel.load(eventId) }
    // Kept as a State rather than unwrapped with by, so the slot classes receive the holder and
    // read event.value themselves.
    val event = viewModel.event.collectAsState()
    val members by viewModel.members.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val defaultType = EventDetailMembersDefaultContentType()

    Scaffold(
        topBar = {
            TopAppBar(
                // The given slot classes are invoked directly: passed as function values they
                // have no compiled composable invoke.
                title = { EventDetailTitleContent(viewModel, viewModel.isEditingName, viewModel.editingName, event)() },
                navigationIcon = { EventDetailNavigationIconContent(viewModel.isEditingName, viewModel, onBack)() },
                actions = {
                    EventDetailActionsContent(
                        viewModel.editingName, viewModel, scope, context, eventId, event, viewModel.isEditingName,
                    )(this)
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Until the event has loaded, the header item is left out.
            event.value?.let { e ->
                item {
                    CocCard(Modifier.fillMaxWidth().padding(16.dp)) {
                        // A type of "league" shows the league label, and any other type shows the
                        // war label; createdAt is epoch milliseconds, formatted as a date in the
                        // device locale.
                        Text(
                            "${if (e.eventType == "league") "联赛" else "部落战"} · " +
                                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(e.createdAt)),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            "总星数 ★ ${e.clanTotalStars}　总摧毁 ${e.clanTotalDestruction}%",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.cocColors.accent,
                        )
                    }
                }
            }
            // Keys are member ids, so rows keep their identity when the list is reordered or
            // updated.
            items(
                members.size,
                key = EventDetailMembersKeyAt({ (it as MemberEntity).id }, members),
                contentType = EventDetailMembersContentTypeAt({ defaultType(it!!) }, members),
            ) { index ->
                MemberRow(members[index])
            }
        }
    }
}

@Composable
private fun MemberRow(member: MemberEntity) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rank sits in a fixed 32 dp column so that names line up across rows.
        Text("${member.rank}", Modifier.width(32.dp), style = MaterialTheme.typography.titleSmall)
        Column(Modifier.weight(1f)) {
            Text(member.playerName, style = MaterialTheme.typography.bodyLarge)
            // Role followed by each attack as its order and destruction; a destruction of 0 or
            // less is shown as not attacked. For example, attacks of 85 and 0 read "第1攻 85%  第2攻
            // 未出战".
            Text(
                member.role + " · " + member.attacks.joinToString("  ") {
                    "第${it.attackOrder}攻 " + if (it.destructionPercentage > 0) "${it.destructionPercentage}%" else "未出战"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text("★ ${member.totalStars}", color = MaterialTheme.cocColors.accent)
    }
}
