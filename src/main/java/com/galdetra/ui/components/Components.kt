/*
 * Shared Compose building blocks for the screens: a card, a section title, an empty-state message,
 * a filter pill and a top bar. They take colours from MaterialTheme and from the theme's cocColors
 * (accent and hairline). The corner radii live in CocShape so that every screen uses the same
 * shapes.
 */
package com.galdetra.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdetra.ui.theme.cocColors

/**
 * Corner shapes shared by cards (14 dp) and input fields (10 dp).
 */
object CocShape {
    val card: Shape = RoundedCornerShape(14.dp)
    val field: Shape = RoundedCornerShape(10.dp)
}

/**
 * A full-width surface with a 1 dp hairline border; content is laid out in a Column with 14 dp
 * padding, so callers add children as in any ColumnScope.
 */
@Composable
fun CocCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = CocShape.card,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.cocColors.hairline),
    ) {
        Column(Modifier.padding(14.dp), content = content)
    }
}

/**
 * A small semibold heading in the muted onSurfaceVariant colour, with more space above (8 dp) than
 * below (2 dp).
 */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(top = 8.dp, bottom = 2.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * A centred title and a muted description, 6 dp apart, inside 32 dp padding; the caller's modifier
 * decides how much space it fills.
 */
@Composable
fun EmptyState(title: String, description: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * A fully rounded chip (50% corners). When selected it has an accent fill and border with black
 * text; otherwise it has a surface fill, a hairline border and onSurface text.
 */
@Composable
fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        color = if (selected) MaterialTheme.cocColors.accent else MaterialTheme.colorScheme.surface,
        contentColor = if (selected) Color.Black else MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(1.dp, if (selected) MaterialTheme.cocColors.accent else MaterialTheme.cocColors.hairline),
    ) {
        Text(label, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), style = MaterialTheme.typography.labelMedium)
    }
}

/** A screen's top bar: its title and, when onBack is given, a back icon ("返回"). */
@Composable
fun BackTopBar(title: String, onBack: (() -> Unit)?, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            if (onBack != null) {
                // When onBack is null the navigation slot stays empty.
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            }
        },
        actions = actions,
    )
}
