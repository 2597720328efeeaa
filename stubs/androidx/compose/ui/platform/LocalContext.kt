/*
 * STAND-IN for androidx.compose.ui.platform.LocalContext of Android Compose (not served; Compose
 * Desktop has no Context). The host (androidx.activity.compose.setContent stand-in) provides the
 * activity through it.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext tidak disediakan host") }
