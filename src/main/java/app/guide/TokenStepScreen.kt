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

/** Konten langkah token: kolom token perangkat (dengan tombol Tempel) + tombol simpan. */
@Composable
internal fun TokenStepScreen(
  tokens: TokenStore,
  tokenText: MutableState<String>,
  tokenSaved: MutableState<Boolean>,
  settings: DeviceSettingsStore,
  context: Context,
): @Composable ColumnScope.() -> Unit {
  // Typing clears tokenSaved, so NextButtonLabel stops showing the typed token as saved.
  val label: @Composable ColumnScope.() -> Unit = {
    OutlinedTextField(
      value = tokenText.value,
      onValueChange = remember {
        { value: String ->
          tokenText.value = value
          tokenSaved.value = false
        }
      },
      modifier = Modifier.fillMaxWidth(),
      label = GuideStepLambdas.deviceTokenContent,
      placeholder = GuideStepLambdas.prodLabelContent,
      trailingIcon = PasteTokenButton(context, tokenText, tokenSaved),
      singleLine = true,
    )
    Spacer(modifier = Modifier.height(10.dp))
    Button(
      onClick = remember(tokens, settings, context) {
        // Rebuilt only when tokens, settings or context changes. tokenText and tokenSaved
        // are not keys, so the first state holders passed in stay captured.
        SaveTokenAction(tokens, settings, context, tokenText, tokenSaved)
      },
      modifier = Modifier.fillMaxWidth(),
      content = NextButtonLabel(0, tokenSaved),
    )
  }
  return label
}
