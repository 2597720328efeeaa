/*
 * Builds the battery step's body as a ColumnScope lambda holding one full-width button, labelled
 * with kind 0 of PermissionButtonLabel, which selects the battery texts.
 */
package app.guide

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Konten langkah optimasi baterai: satu tombol ke pengaturan baterai. */
@Composable
internal fun BatteryStepScreen(isGranted: Boolean, context: Context): @Composable ColumnScope.() -> Unit {
  val label: @Composable ColumnScope.() -> Unit = {
    Button(
      onClick = remember(context) {
        // Remembered on the context alone, so a new handler is made only when the context changes.
        SystemSettingsAction(1, context)
      },
      modifier = Modifier.fillMaxWidth(),
      content = PermissionButtonLabel(0, isGranted),
    )
  }
  return label
}
