package com.galteza.exitnode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PowerManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.exitnode.support.PermissionSettingsAction
import app.exitnode.support.SettingsLauncher
import app.guide.AccessibilityStatusScreen
import app.guide.AppCard
import app.guide.AssistantStatusScreen
import app.guide.BatteryStepScreen
import app.guide.GuideScaffold
import app.guide.GuideStepLambdas
import app.guide.MainScreen
import app.guide.MicrophoneStepScreen
import app.guide.PermissionListScreen
import app.guide.StatusChip
import app.guide.TokenStepScreen
import app.guide.deviceGuide
import app.rotation.AssistantStrategy
import app.theme.PendingColor
import app.theme.PendingContainer
import app.theme.SuccessColor
import app.theme.SuccessContainer
import com.galteza.exitnode.rotation.AccessibilityStrategy
import com.galteza.exitnode.service.ExitNodeService
import com.galteza.rotationcore.ConnectionState
import launcher.rememberPermissionLauncher
import store.DeviceSettingsStore
import store.TokenStore

/** Layar aplikasi: beranda dan panduan pemasangan. */
class MainActivity : Activity() {
    enum class Screen { HOME, GUIDE }

    val screen = mutableStateOf(Screen.HOME)

    // Dinaikkan tiap kembali ke aplikasi, agar status izin sistem dibaca ulang.
    private val resumed = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { App() } }
    }

    override fun onResume() {
        super.onResume()
        resumed.intValue++
    }

    @Composable
    private fun App() {
        val context = LocalContext.current
        val tokens = remember { TokenStore(context) }
        val settings = remember { DeviceSettingsStore(context) }
        val guide = remember { deviceGuide() }
        val tokenText = remember { mutableStateOf(tokens.token ?: "") }
        val tokenDone = remember { mutableStateOf(settings.isDone(DeviceSettingsStore.STEP_TOKEN)) }
        val autostartDone = remember { mutableStateOf(settings.isDone(DeviceSettingsStore.STEP_AUTOSTART)) }
        // Jawaban dialog izin: status izin dibaca ulang.
        val micLauncher = rememberPermissionLauncher { resumed.intValue++ }
        val state = ExitNodeService.state.collectAsState().value
        val statusText = ExitNodeService.statusText.collectAsState().value
        val running = remember(state.connection) { mutableStateOf(state.connection != ConnectionState.IDLE && state.connection != ConnectionState.STOPPED) }

        val (batteryDone, accessibilityDone, assistantDone, micDone) = remember(resumed.intValue) {
            val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            listOf(
                power.isIgnoringBatteryOptimizations(context.packageName),
                AccessibilityStrategy().isAvailable(context),
                AssistantStrategy().isAvailable(context),
                context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            )
        }

        when (screen.value) {
            Screen.HOME -> {
                val hasToken = tokens.token != null
                val unfinished = listOf(
                    settings.isDone(DeviceSettingsStore.STEP_TOKEN), settings.isDone(DeviceSettingsStore.STEP_AUTOSTART),
                    batteryDone, accessibilityDone, assistantDone, micDone
                ).count { !it }
                MainScreen(
                    state, running.value, autostartDone.value, unfinished,
                    // Token tersimpan: kartu token tak perlu ditampilkan.
                    hasToken, statusText,
                    onToggle = { on ->
                        val intent = Intent(context, ExitNodeService::class.java)
                        if (on) context.startForegroundService(intent) else context.stopService(intent)
                        running.value = on
                    },
                    onOpenGuide = { screen.value = Screen.GUIDE }
                )
            }
            Screen.GUIDE -> Scaffold(
                topBar = { GuideScaffold(PermissionSettingsAction(1, screen))() },
                containerColor = MaterialTheme.colorScheme.background
            ) { padding ->
                Column(
                    Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    GuideStep("1. Token perangkat", tokenDone.value, TokenStepScreen(tokens, tokenText, tokenDone, settings, context))
                    GuideStep("2. Mulai otomatis — ${guide.brandLabel}", autostartDone.value) {
                        guide.steps.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                        Spacer(Modifier.size(10.dp))
                        PermissionListScreen(guide, context, settings, autostartDone)()
                    }
                    GuideStep("3. Optimasi baterai", batteryDone, BatteryStepScreen(batteryDone, context))
                    GuideStep("4. Aksesibilitas", accessibilityDone, AccessibilityStatusScreen(accessibilityDone, context))
                    GuideStep("5. Asisten default", assistantDone, AssistantStatusScreen(assistantDone, context))
                    GuideStep("6. Mikrofon", micDone, MicrophoneStepScreen(micDone, micLauncher))
                    Button(
                        onClick = SettingsLauncher(1, screen),
                        modifier = Modifier.fillMaxWidth(),
                        content = GuideStepLambdas.finishButtonContent
                    )
                }
            }
        }
    }
}

/** Kartu satu langkah panduan: judul, chip status, lalu isi langkah. */
@Composable
private fun GuideStep(title: String, done: Boolean, content: @Composable ColumnScope.() -> Unit) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            if (done) StatusChip("Selesai", SuccessColor, SuccessContainer, SuccessColor)
            else StatusChip("Belum", PendingColor, PendingContainer, PendingColor)
        }
        Spacer(Modifier.size(10.dp))
        content()
    }
}
