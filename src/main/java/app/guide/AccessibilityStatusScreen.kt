/*
 * Builds the accessibility step's body as a lambda that a caller runs inside a Column: a status
 * line, a 10 dp gap, then a full-width button. The isGranted flag picks the status text and
 * colour, and it goes with kind 1 to PermissionButtonLabel.
 */
package app.guide

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Konten langkah aksesibilitas: status layanan + tombol izin aksesibilitas. */
@Composable
internal fun AccessibilityStatusScreen(isGranted: Boolean, context: Context): @Composable ColumnScope.() -> Unit =
  {
    Text(
      text = if (isGranted) "Layanan aksesibilitas aktif." else "Belum aktif.",
      color = if (isGranted) {
        // Granted state is drawn in the primary colour.
        MaterialTheme.colorScheme.primary
      } else {
        MaterialTheme.colorScheme.onSurfaceVariant
      },
      style = MaterialTheme.typography.bodySmall,
    )
    Spacer(modifier = Modifier.height(10.dp))
    Button(
      onClick = remember(this, context) {
        // Keyed on the ColumnScope receiver and the context, so one click handler is reused across
        // recompositions until either changes.
        DeferredAction(this, 1, context)
      },
      modifier = Modifier.fillMaxWidth(),
      content = PermissionButtonLabel(1, isGranted),
    )
  }
