/*
 * Keeps the guide screen's fixed Indonesian labels and back icon as composable lambdas in a
 * singleton. Callers reuse these instances rather than creating new lambdas.
 */
package app.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

internal object GuideStepLambdas {
    val guideTitleContent: @Composable () -> Unit = {
        Text(
            "Panduan pemasangan",
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * The string is the icon's content description, which accessibility services read aloud.
     */
    val backButtonContent: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali")
    }

    val deviceTokenContent: @Composable () -> Unit = {
        Text("Token perangkat")
    }

    val prodLabelContent: @Composable () -> Unit = {
        Text("dt_prod_…")
    }

    /**
     * These four take a RowScope receiver so they fit the content slot that Material 3 buttons
     * declare.
     */
    val pasteButtonContent: @Composable RowScope.() -> Unit = {
        Text("Tempel")
    }

    /**
     * Limited to one line and ellipsized, so a narrow button does not wrap.
     */
    val autostartButtonContent: @Composable RowScope.() -> Unit = {
        Text("Buka Autostart / mulai otomatis", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    val appSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text("Buka pengaturan aplikasi", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    val finishButtonContent: @Composable RowScope.() -> Unit = {
        Text("Selesai — kembali ke beranda")
    }
}
