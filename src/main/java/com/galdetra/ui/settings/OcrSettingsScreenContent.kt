/*
 * Renders an OCR model settings section where the user fetches a model list, filters it, picks a
 * model from a dropdown or types a name by hand. The class keeps the view model, a read-only UI
 * state and a dropdown flag, all supplied by its caller. invoke reads state.value during
 * composition and sends user actions back through fetchModels, setModelFilter and setModel.
 * Whether fetchedModels is empty decides the layout: a non-empty list shows the filter field and
 * lets the selector open, while an empty list shows the manual name field instead.
 */
package com.galdetra.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdetra.ui.components.CocShape
import com.galdetra.ui.theme.cocColors

/**
 * modelExpanded is passed in rather than created here, so the caller owns the dropdown's open flag
 * and the menu content writes to the same instance.
 */
internal class OcrSettingsScreenContent(
    private val viewModel: OcrSettingsViewModel,
    private val state: State<OcrUiState>,
    private val modelExpanded: MutableState<Boolean>,
) {

    /**
     * Declared as operator invoke so a caller renders the section by calling the instance like a
     * function, for example content().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The button is the row's only child, so weight(1f) stretches it across the full
            // width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is disabled while isLoadingModels is true, so further taps cannot
                // start another fetch until loading ends. Its label also reads state, so it can
                // change while loading.
                OutlinedButton(
                    onClick = viewModel::fetchModels,
                    modifier = Modifier.weight(1f),
                    enabled = !state.value.isLoadingModels,
                    shape = CocShape.field,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.cocColors.accent,
                    ),
                    content = OcrSettingsFetchButtonLabel(state),
                )
            }

            // The filter text lives in state.modelFilter and changes only through setModelFilter,
            // so the field always shows what the view model holds.
            if (state.value.fetchedModels.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = state.value.modelFilter,
                    onValueChange = viewModel::setModelFilter,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = OcrSettingsModelFilterPlaceholder(),
                    leadingIcon = OcrSettingsModelFilterIcon(),
                    singleLine = true,
                    shape = CocShape.field,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedBorderColor = MaterialTheme.cocColors.hairline,
                        cursorColor = MaterialTheme.cocColors.accent,
                    ),
                )
            }

            // A null modelsError adds nothing, not even the spacer. A non-null message shows in
            // the error colour below the controls.
            state.value.modelsError?.let { error ->
                Spacer(Modifier.height(8.dp))
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(8.dp))
            // The selector surface and the menu share this Box, which anchors the DropdownMenu to
            // the selector's position.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The selector only opens when there is a fetched list to choose from
                Surface(
                    onClick = {
                        if (state.value.fetchedModels.isNotEmpty()) {
                            modelExpanded.value = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = CocShape.field,
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(
                        1.dp,
                        MaterialTheme.cocColors.hairline,
                    ),
                    content = OcrSettingsModelSurfaceContent(state),
                )

                // The dismiss handler, called on an outside tap or back press, sets the flag to
                // false. The menu content gets the same flag, the view model and the state.
                DropdownMenu(
                    expanded = modelExpanded.value,
                    onDismissRequest = { modelExpanded.value = false },
                    content = OcrSettingsModelMenuContent(viewModel, modelExpanded, state),
                )
            }

            // The hint needs all three conditions. For example, with list ["a", "b"], model "c"
            // shows it, while "a" or an empty model hides it. The list check is an exact match, so
            // case or spacing differences also trigger the hint.
            if (state.value.fetchedModels.isNotEmpty() &&
                state.value.model.isNotBlank() &&
                state.value.model !in state.value.fetchedModels
            ) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "当前模型 \"${state.value.model}\" 不在列表中（可手动输入）",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Manual model entry when no list is available, also after a failed fetch
            if (state.value.fetchedModels.isEmpty()) {
                Spacer(Modifier.height(8.dp))
                // This field and the filter field use opposite tests on fetchedModels, so exactly
                // one of them appears on each pass. Edits go straight to setModel.
                OutlinedTextField(
                    value = state.value.model,
                    onValueChange = viewModel::setModel,
                    modifier = Modifier.fillMaxWidth(),
                    label = OcrSettingsModelNameLabel(),
                    placeholder = OcrSettingsModelNamePlaceholder(),
                    singleLine = true,
                    shape = CocShape.field,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedBorderColor = MaterialTheme.cocColors.hairline,
                        cursorColor = MaterialTheme.cocColors.accent,
                    ),
                )
            }
        }
    }
}
