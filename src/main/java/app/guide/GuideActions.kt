package app.guide

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import launcher.ResultLauncher
import store.DeviceSettingsStore
import store.TokenStore

/** Tombol kembali di bilah atas panduan. */
@Composable
internal fun GuideNavigationIcon(onBack: () -> Unit): @Composable () -> Unit = {
  IconButton(onClick = onBack, content = GuideStepLambdas.backButtonContent)
}

/** Label tombol lanjut; [kind] 0 = langkah token, 1 = langkah autostart. */
@Composable
internal fun NextButtonLabel(kind: Int, done: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
  Text(
    when (kind) {
      0 -> if (done.value) "Token tersimpan ✓" else "Simpan token"
      else -> if (done.value) "Autostart sudah aktif ✓" else "Sudah saya aktifkan"
    },
  )
}

/** Tombol "Tempel" di kolom token: isi kolom dari clipboard. */
@Composable
internal fun PasteTokenButton(
  context: Context,
  tokenText: MutableState<String>,
  tokenSaved: MutableState<Boolean>,
): @Composable () -> Unit = {
  TextButton(
    onClick = {
      val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
      if (clip != null && clip.itemCount > 0) {
        tokenText.value = clip.getItemAt(0).coerceToText(context).toString().trim()
        tokenSaved.value = false
      }
    },
    content = GuideStepLambdas.pasteButtonContent,
  )
}

/** Simpan token yang diketik dan tandai langkahnya; token kosong tidak disimpan. */
internal fun SaveTokenAction(
  tokens: TokenStore,
  settings: DeviceSettingsStore,
  context: Context,
  tokenText: MutableState<String>,
  tokenSaved: MutableState<Boolean>,
): () -> Unit = {
  val token = tokenText.value.trim()
  if (token.isEmpty()) {
    Toast.makeText(context, "Token masih kosong", Toast.LENGTH_SHORT).show()
  } else {
    tokens.token = token
    settings.markDone(DeviceSettingsStore.STEP_TOKEN)
    tokenSaved.value = true
  }
}

/** Pengguna menyatakan autostart sudah diaktifkan. */
internal fun PermissionListNextAction(navigation: DeviceSettingsStore, isGranted: MutableState<Boolean>): () -> Unit = {
  navigation.markDone(DeviceSettingsStore.STEP_AUTOSTART)
  isGranted.value = true
}

/** Buka pilihan aplikasi asisten (input suara) di Pengaturan. */
internal fun OpenAssistantSettings(context: Context): () -> Unit = {
  context.startActivity(Intent(Settings.ACTION_VOICE_INPUT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Minta izin mikrofon bila belum diberikan. */
internal fun MicrophonePermissionRequest(isGranted: Boolean, launcher: ResultLauncher<String, Boolean>): () -> Unit = {
  if (!isGranted) launcher.launch(Manifest.permission.RECORD_AUDIO)
}
