/*
 * Builds the Compose UI for a phone that works as a proxy exit node: a top-level Scaffold plus
 * cards for tunnel status, service status, the last IP rotation, the choice of rotation method,
 * setup progress and a missing token. Every card except RotationMethodCard keeps no state of its
 * own. Those cards render only the values and callbacks passed in, so the caller owns the service
 * state and reacts to onToggle and the guide callback. RotationMethodCard reads and writes the
 * "method" key in RotationPrefs itself, and probes which rotation strategies work on the device.
 * It reruns those probes whenever its local refresh counter changes. Success and pending colors
 * come from the app theme, and error colors come from the Material color scheme.
 */
package app.guide

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.exitnode.support.PermissionSettingsAction
import app.rotation.AssistantStrategy
import app.rotation.RootStrategy
import app.rotation.RotationPrefs
import app.rotation.RotationStrategy
import app.rotation.ShizukuStrategy
import app.theme.PendingColor
import app.theme.PendingContainer
import app.theme.SuccessColor
import app.theme.SuccessContainer
import com.galteza.exitnode.rotation.AccessibilityStrategy
import com.galteza.rotationcore.AppState
import com.galteza.rotationcore.ConnectionState
import com.galteza.rotationcore.RotateSummary
import rikka.shizuku.Shizuku

/**
 * Shows only a bold "Exit node" title inside an AppCard, with no data or callbacks.
 */
@Composable
fun PreviewInfoCard() {
    AppCard {
        Text("Exit node", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
    }
}

@Composable
fun TunnelStatusCard(statusText: String) {
    // Lowercasing first makes each keyword test case-insensitive, so "Connection Refused" and
    // "connection refused" both take the error style.
    val lower = statusText.lowercase()
    // This is a plain substring test, so the word anywhere inside a longer server message counts
    // as connected.
    val connected = lower.contains("tersambung")
    // For example, "Timeout saat menyambung" lowercases to contain "timeout" but not "tersambung",
    // so it gets the error style. A blank statusText matches nothing and falls to the pending
    // style. "tak ada" contains a space, so only that two-word phrase matches.
    val error = lower.contains("gagal") || lower.contains("error") || lower.contains("timeout") ||
        lower.contains("refused") || lower.contains("keluar") || lower.contains("tak ada")
    // The card style follows keywords in the status text; a connected status wins over error words
    val (tint, bg, headline, hint) = when {
        connected -> QuadStyle(SuccessColor, SuccessContainer, "Tunnel data aktif", "Proxy siap dipakai. HP menembuskan traffic lewat IP seluler.")
        error -> QuadStyle(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.errorContainer, "Tunnel data bermasalah", "Ini sebab proxy belum jalan. Salin teks di bawah bila diminta dukungan.")
        else -> QuadStyle(PendingColor, PendingContainer, "Menyiapkan tunnel data", "Sedang menyambung ke server. Tunggu beberapa detik.")
    }
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon depends on connected alone, so the error and pending styles both show the
            // Warning icon and differ only in tint and background.
            val c = if (connected) Icons.Filled.CheckCircle else Icons.Filled.Warning
            TunnelIcon(c, tint, bg)
            Spacer(Modifier.size(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Tunnel data (proxy)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(headline, color = tint, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.size(10.dp))
        // Empty or whitespace-only text is replaced by a waiting placeholder. Any other status is
        // shown unchanged in monospace, which is the text the error hint asks users to copy for
        // support.
        Text(
            if (statusText.isBlank()) "menunggu tunnel dari server…" else statusText,
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.size(6.dp))
        Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(state: AppState, isActive: Boolean, isAutostartDone: Boolean, stepCount: Int, hasToken: Boolean, statusText: String, onToggle: (Boolean) -> Unit, onOpenGuide: () -> Unit) {
    // The Settings action in the top bar calls onOpenGuide, the same callback passed down to
    // GuideContent, so both lead to one destination. GuideContent gets the arguments in a
    // different order from MainScreen's own parameters, and its result is then invoked with the
    // Scaffold's content padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Exit node") },
                actions = {
                    IconButton(onClick = onOpenGuide) {
                        Icon(Icons.Filled.Settings, contentDescription = null)
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        GuideContent(state, isActive, statusText, isAutostartDone, onToggle, hasToken, onOpenGuide, stepCount)(padding)
    }
}

@Composable
fun RotationSummaryCard(summary: RotateSummary) {
    AppCard {
        Text("Rotasi terakhir", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.size(8.dp))
        // A failed rotation with a null reason shows "Gagal (-)".
        LabelValue("Hasil", if (summary.success) "Sukses" else "Gagal (${summary.reason ?: "-"})")
        // The IPs are tested with isBlank rather than for null, so an empty string shows an em
        // dash.
        LabelValue("IP baru", if (summary.newIp.isBlank()) "—" else summary.newIp)
        LabelValue("IP lama", if (summary.oldIp.isBlank()) "—" else summary.oldIp)
        LabelValue("Percobaan", summary.attempts.toString())
        // This shows the method's name unchanged, not the option labels offered in
        // RotationMethodCard.
        LabelValue("Metode", summary.method.name)
        LabelValue("Durasi", "${summary.elapsedMs} ms")
    }
}

@Composable
fun RotationMethodCard() {
    val context = LocalContext.current
    // RotationPrefs is created once and kept across recompositions of this card. Its prefs store
    // the chosen method under the key "method".
    val prefs = remember { RotationPrefs(context) }
    // This counter is bumped on every selection. Its value keys the two remember blocks below, so
    // each change forces the availability probes to run again.
    val refreshTick = remember { mutableIntStateOf(0) }
    // The saved method is read only when the card first enters composition, and the ?: covers a
    // null from getString. A write made elsewhere shows up here only after the card leaves and
    // re-enters composition.
    val selected = remember { mutableStateOf(prefs.prefs.getString("method", "auto") ?: "auto") }
    // Methods whose strategy is usable on this device, checked again whenever refreshTick changes
    val available = remember(refreshTick.intValue) {
        // Each strategy that reports itself available contributes its method's name, lowercased.
        // An option counts as available only if its value equals that text, so a method named ROOT
        // matches the "root" option.
        listOf<RotationStrategy>(AccessibilityStrategy(), RootStrategy(), ShizukuStrategy(), AssistantStrategy())
            .filter { it.isAvailable(context) }
            .map { it.method }
            .map { it.name.lowercase() }
            .toSet()
    }
    val shizukuRunning = remember(refreshTick.intValue) {
        // runCatching turns any exception thrown by pingBinder into false, so a failing probe
        // reads as "not running".
        runCatching { Shizuku.pingBinder() }.getOrDefault(false)
    }
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TunnelIcon(Icons.Filled.Refresh)
            Spacer(Modifier.size(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Metode rotasi IP", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "Pilih cara ganti IP. \"Otomatis\" pakai yang paling andal yang tersedia.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Spacer(Modifier.size(8.dp))
        val options = listOf(
            "auto" to "Otomatis (paling andal tersedia)",
            "root" to "Root",
            "shizuku" to "Shizuku",
            "accessibility" to "Aksesibilitas (klik UI)",
            "assistant" to "Asisten"
        )
        options.forEach { (value, label) ->
            val ready = value == "auto" || value in available
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The Row click and the RadioButton click run identical steps: save with
                        // apply, update the selection, then bump refreshTick to re-probe. Any
                        // change to one handler has to be copied to the other.
                        prefs.prefs.edit().putString("method", value).apply()
                        selected.value = value
                        refreshTick.intValue++
                    }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = selected.value == value,
                    onClick = {
                        prefs.prefs.edit().putString("method", value).apply()
                        selected.value = value
                        refreshTick.intValue++
                    }
                )
                Spacer(Modifier.size(4.dp))
                Column(Modifier.weight(1f)) {
                    Text(label, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                    if (value != "auto") {
                        Text(
                            if (ready) "Aktif & siap" else "Belum siap — perlu setup",
                            color = if (ready) SuccessColor else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
        // Extra help appears only when Shizuku is chosen but its strategy is not available. If the
        // binder answers, a re-check button is shown; otherwise the user gets install-and-start
        // instructions.
        if (selected.value == "shizuku" && "shizuku" !in available) {
            Spacer(Modifier.size(8.dp))
            if (shizukuRunning) {
                // The action is given refreshTick, the same counter that keys the availability
                // probes above.
                Button(onClick = PermissionSettingsAction(2, refreshTick), modifier = Modifier.fillMaxWidth()) {
                    Text("Periksa lagi")
                }
            } else {
                Text(
                    "Shizuku belum jalan. Install app Shizuku, start service-nya (wireless debugging, tanpa PC), lalu buka app ini lagi.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun SetupGuideCard(stepCount: Int, onOpenGuide: () -> Unit) {
    AppCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Panduan pemasangan", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(
                    if (stepCount <= 0) "Semua langkah selesai" else "$stepCount langkah belum selesai — penting agar HP tidak dimatikan sistem.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.size(12.dp))
        Button(
            onClick = onOpenGuide,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
            )
        ) {
            Text(if (stepCount > 0) "Lanjutkan panduan" else "Buka panduan")
        }
    }
}

@Composable
fun ServiceStatusCard(state: AppState, isRunning: Boolean) {
    val colors = MaterialTheme.colorScheme
    // A stopped service overrides the connection state: with isRunning false, the chip always
    // shows the gray "Berhenti" style, whatever state.connection holds.
    val (label, dot, bg, fg) = if (!isRunning) {
        StatusStyle("Berhenti", colors.onSurfaceVariant, colors.surfaceVariant, colors.onSurfaceVariant)
    } else {
        // Each listed ConnectionState has its own chip style. Any other value falls to the pending
        // "Menyiapkan" style.
        when (state.connection) {
            ConnectionState.ONLINE -> StatusStyle("Online", SuccessColor, SuccessContainer, SuccessColor)
            ConnectionState.CONNECTING -> StatusStyle("Menyambung", PendingColor, PendingContainer, PendingColor)
            ConnectionState.ROTATING -> StatusStyle("Merotasi IP", colors.primary, colors.primaryContainer, colors.primary)
            ConnectionState.ERROR -> StatusStyle("Error", colors.error, colors.errorContainer, colors.error)
            ConnectionState.NO_NETWORK -> StatusStyle("Tanpa jaringan", PendingColor, PendingContainer, PendingColor)
            else -> StatusStyle("Menyiapkan", PendingColor, PendingContainer, PendingColor)
        }
    }
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TunnelIcon(Icons.Filled.Home)
            Spacer(Modifier.size(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Status layanan", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    if (isRunning) "Tunnel & rotasi aktif" else "Layanan dimatikan",
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            StatusChip(label, dot, bg, fg)
        }
        // Details appear only while the service runs. The reason line appears only when
        // state.error is non-null, and null fields show an em dash. For example, a heartbeatRttMs
        // of 42 shows "42 ms", while a null batteryPct shows "—".
        if (isRunning) {
            Spacer(Modifier.size(12.dp))
            HorizontalDivider(color = colors.outline)
            Spacer(Modifier.size(12.dp))
            state.error?.let {
                Text("Alasan: $it", color = colors.error, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.size(6.dp))
            }
            // Unlike RotationSummaryCard, these values are tested for null only, so an empty
            // currentIp shows as empty text rather than a dash.
            LabelValue("IP publik", state.currentIp ?: "—")
            LabelValue("Operator", state.carrier ?: "—")
            LabelValue("RTT", state.heartbeatRttMs?.let { "$it ms" } ?: "—")
            LabelValue("Baterai", state.batteryPct?.let { "$it%" } ?: "—")
            LabelValue("Jaringan", if (state.networkOnline) "Tersambung" else "Terputus")
        } else {
            Spacer(Modifier.size(10.dp))
            Text(
                "Ketuk “Mulai layanan” untuk menyalakan tunnel. HP Anda akan jadi exit node dan mulai menghasilkan.",
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
fun ToggleServiceButton(isRunning: Boolean, onToggle: (Boolean) -> Unit) {
    Button(
        onClick = { onToggle(!isRunning) },
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = MaterialTheme.shapes.medium,
        colors = if (isRunning) {
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.error
            )
        } else {
            ButtonDefaults.buttonColors()
        }
    ) {
        Icon(if (isRunning) Icons.Filled.Clear else Icons.Filled.PlayArrow, contentDescription = null)
        Spacer(Modifier.size(8.dp))
        Text(
            if (isRunning) "Hentikan layanan" else "Mulai layanan",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
fun TokenMissingCard(onSetup: () -> Unit) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The warning uses the pending colors rather than the error colors, matching the "not
            // ready yet" styling used in the status cards.
            TunnelIcon(Icons.Filled.Warning, PendingColor, PendingContainer)
            Spacer(Modifier.size(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Token belum dipasang", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(
                    "Layanan tidak akan tersambung tanpa token perangkat.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Spacer(Modifier.size(12.dp))
        // The setup action is the same onOpenGuide callback that MainScreen passes to the settings
        // button and the guide card.
        Button(onClick = onSetup, modifier = Modifier.fillMaxWidth()) {
            Text("Pasang token")
        }
    }
}
