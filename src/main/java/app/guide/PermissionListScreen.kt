/*
 * Builds the permission step's body as a ColumnScope lambda: an outlined settings button, an 8 dp
 * gap, then a full-width Next button in secondary-container colours. permissionState.hasAutostart
 * chooses which settings action and which GuideStepLambdas label are used. The Next handler and
 * NextButtonLabel receive the same isGranted MutableState, so they share one value.
 */
package app.guide

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.exitnode.support.PermissionSettingsAction
import app.exitnode.support.SettingsLauncher
import store.DeviceSettingsStore

/** Konten langkah izin: tombol pengaturan sesuai perangkat + tombol lanjut. */
@Composable
internal fun PermissionListScreen(
  permissionState: Guide,
  context: Context,
  navigation: DeviceSettingsStore,
  isGranted: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
  if (permissionState.hasAutostart) {
    // Devices whose Guide reports autostart settings get the vendor action; all others get
    // the fallback. Exactly one of the two buttons is shown, and both pass 3 with the context.
    OutlinedButton(
      onClick = remember(context) { SettingsLauncher(3, context) },
      modifier = Modifier.fillMaxWidth(),
      content = GuideStepLambdas.autostartButtonContent,
    )
  } else {
    // This branch uses the app-settings label lambda in place of the autostart one.
    OutlinedButton(
      onClick = remember(context) { PermissionSettingsAction(3, context) },
      modifier = Modifier.fillMaxWidth(),
      content = GuideStepLambdas.appSettingsButtonContent,
    )
  }
  Spacer(modifier = Modifier.height(8.dp))
  Button(
    onClick = remember(navigation) {
      // Remembered per navigation store; the isGranted state object is captured when the handler
      // is created.
      PermissionListNextAction(navigation, isGranted)
    },
    modifier = Modifier
      .fillMaxWidth(),
    colors = ButtonDefaults.buttonColors(
      containerColor = MaterialTheme.colorScheme.secondaryContainer,
      contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ),
    content = NextButtonLabel(1, isGranted),
  )
}
