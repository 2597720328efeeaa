/*
 * Returns the button's Row content, which offers to change the assistant when isDefault is true
 * and otherwise to open the assistant choices.
 */
package app.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun AssistantButtonLabel(isDefault: Boolean): @Composable RowScope.() -> Unit = {
  Text(
    text = if (isDefault) {
      "Ubah aplikasi asisten"
    } else {
      "Buka pilihan asisten"
    },
  )
}
