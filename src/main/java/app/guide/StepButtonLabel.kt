/*
 * Picks the main button text from progress: zero or negative shows the review label, and any
 * positive value shows the continue label.
 */
package app.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol utama yang menyesuaikan progres pengguna. */
internal class StepButtonLabel(
    private val progress: Int
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (progress <= 0) "Tinjau panduan" else "Lanjutkan pemasangan"
        )
    }
}
