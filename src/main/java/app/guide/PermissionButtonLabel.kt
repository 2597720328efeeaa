/*
 * Returns Row content for the button shared by the battery step, which passes kind 0, and the
 * accessibility step, which passes kind 1.
 */
package app.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol izin; [kind] 0 = baterai, selain itu aksesibilitas. */
@Composable
internal fun PermissionButtonLabel(kind: Int, isGranted: Boolean): @Composable RowScope.() -> Unit = {
  Text(
    when (kind) {
      // Any non-zero kind, such as 5, falls to the else branch and gets the accessibility texts.
      0 ->
        if (isGranted) "Sudah diizinkan — buka lagi" else "Buka pengaturan baterai"
      else ->
        if (isGranted) "Buka pengaturan aksesibilitas" else "Aktifkan aksesibilitas"
    },
  )
}
