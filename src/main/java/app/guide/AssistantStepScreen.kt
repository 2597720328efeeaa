package app.guide

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import store.DeviceSettingsStore
import store.TokenStore

/** Konten langkah asisten: kolom nama asisten + tombol lanjut. */
@Composable
internal fun AssistantStepScreen(
  session: TokenStore,
  assistantName: MutableState<String>,
  isDefault: MutableState<Boolean>,
  navigation: DeviceSettingsStore,
  context: Context,
): @Composable ColumnScope.() -> Unit {
  // Typing clears isDefault, so NextButtonLabel and the next action, which both read it, stop
  // treating the name as the default one.
  val label: @Composable ColumnScope.() -> Unit = {
    OutlinedTextField(
      value = assistantName.value,
      onValueChange = remember {
        { value: String ->
          assistantName.value = value
          isDefault.value = false
        }
      },
      modifier = Modifier.fillMaxWidth(),
      label = GuideStepLambdas.deviceTokenContent,
      placeholder = GuideStepLambdas.prodLabelContent,
      trailingIcon = AssistantNameTrailingIcon(context, assistantName, isDefault),
      singleLine = true,
    )
    Spacer(modifier = Modifier.height(10.dp))
    Button(
      onClick = remember(session, navigation, context) {
        // Rebuilt only when session, navigation or context changes. assistantName and isDefault
        // are not keys, so the first state holders passed in stay captured.
        AssistantNextAction(session, navigation, context, assistantName, isDefault)
      },
      modifier = Modifier.fillMaxWidth(),
      content = NextButtonLabel(0, isDefault),
    )
  }
  return label
}
