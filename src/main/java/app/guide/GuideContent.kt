/*
 * Renders the main screen as one scrolling column of cards, built only from constructor values and
 * the shared AppState. The service flag, autostart completion, token presence and lastRotate
 * decide which cards appear. Their top-to-bottom order follows the call order in the column.
 * Button callbacks go straight through to the cards, so the caller owns every state change the
 * screen triggers.
 */
package app.guide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galteza.rotationcore.AppState

internal class GuideContent(
    val appState: AppState,
    val isActive: Boolean,
    val statusText: String,
    val isAutostartDone: Boolean,
    val onToggle: (Boolean) -> Unit,
    val hasToken: Boolean,
    val onOpenGuide: () -> Unit,
    val stepCount: Int
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The caller's insets are applied outside the scroll region, because they come before
        // verticalScroll. The 16.dp padding comes after it, so it pads the scrolled content
        // itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            ServiceStatusCard(state = appState, isRunning = isActive)

            if (isActive) {
                TunnelStatusCard(statusText = statusText)
            }

            // The preview card shows until isAutostartDone turns true.
            if (!isAutostartDone) {
                PreviewInfoCard()
            }

            ToggleServiceButton(isRunning = isActive, onToggle = onToggle)

            // The token card is hidden once a token is stored.
            if (!hasToken) {
                // onOpenGuide is passed to both this card and SetupGuideCard, so both lead to the
                // same action.
                TokenMissingCard(onSetup = onOpenGuide)
            }

            SetupGuideCard(stepCount = stepCount, onOpenGuide = onOpenGuide)

            RotationMethodCard()

            // The rotation summary card is omitted whenever appState.lastRotate is null.
            appState.lastRotate?.let { rotate ->
                RotationSummaryCard(summary = rotate)
            }

            // Versi
            Text(
                "Versi 1.0.22",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
            )
        }
    }
}
