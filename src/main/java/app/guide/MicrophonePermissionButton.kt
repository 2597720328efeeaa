/*
 * Returns Row content with a check-marked "allowed" text when isGranted is true, and a request
 * text otherwise.
 */
package app.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MicrophonePermissionButton(isGranted: Boolean): @Composable RowScope.() -> Unit = {
  Text(
    if (isGranted) "Mikrofon diizinkan ✓" else "Izinkan mikrofon",
  )
}
