/*
 * Builds the microphone step's body as a ColumnScope lambda with one full-width button, whose text
 * comes from MicrophonePermissionButton with the same isGranted flag.
 */
package app.guide

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import launcher.ResultLauncher

/** Konten langkah mikrofon: tombol yang meminta izin mikrofon. */
@Composable
internal fun MicrophoneStepScreen(
  isGranted: Boolean,
  onPermissionResult: ResultLauncher<String, Boolean>,
): @Composable ColumnScope.() -> Unit {
  // The click handler is remembered on both isGranted and the launcher, so a change to either one
  // builds a new MicrophonePermissionRequest.
  val label: @Composable ColumnScope.() -> Unit = {
    Button(
      onClick = remember(isGranted, onPermissionResult) { MicrophonePermissionRequest(isGranted, onPermissionResult) },
      modifier = Modifier.fillMaxWidth(),
      content = MicrophonePermissionButton(isGranted),
    )
  }
  return label
}
