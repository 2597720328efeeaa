/*
 * Builds the assistant step's body as a ColumnScope lambda: a status line whose text and colour
 * follow isDefault, a 10 dp gap, and a full-width button labelled by AssistantButtonLabel with the
 * same flag. The lambda is stored and returned, so nothing is drawn until a caller invokes it in a
 * Column.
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

/** Konten langkah asisten default: status + tombol ke pilihan asisten. */
@Composable
internal fun AssistantStatusScreen(isDefault: Boolean, context: Context): @Composable ColumnScope.() -> Unit {
  // Inside this lambda, the click handler is remembered with the context as its only key, unlike
  // the accessibility step, which also keys on the scope.
  val label:
    @Composable ColumnScope.() -> Unit = {
    Text(
      text = if (isDefault) "iprese sudah menjadi asisten default." else "Belum diatur sebagai asisten.",
      color = if (isDefault) {
        MaterialTheme.colorScheme.primary
      } else {
        MaterialTheme.colorScheme.onSurfaceVariant
      },
      style = MaterialTheme.typography.bodySmall,
    )
    Spacer(modifier = Modifier.height(10.dp))
    Button(
      onClick = remember(context) { OpenAssistantSettings(context) },
      modifier = Modifier.fillMaxWidth(),
      content = AssistantButtonLabel(isDefault),
    )
  }
  return label
}
