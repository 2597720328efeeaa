/*
 * STAND-IN for androidx.activity.compose.setContent (androidx.activity is not served). On Android
 * it puts the composable in the activity's window; here it keeps it, and the Robolectric run and
 * the tests show it (content(), or savePng() through ImageComposeScene) with LocalContext provided.
 */
package androidx.activity.compose

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import java.io.File
import java.util.WeakHashMap
import org.jetbrains.skia.EncodedImageFormat

private val kept = WeakHashMap<Activity, @Composable () -> Unit>()

fun Activity.setContent(content: @Composable () -> Unit) {
    kept[this] = content
}

/** The activity's composable as the window would host it: with LocalContext = the activity. */
fun Activity.content(): @Composable () -> Unit {
    val c = kept[this] ?: error("setContent belum dipanggil")
    return { CompositionLocalProvider(LocalContext provides this) { c() } }
}

/** Renders the current screen of the activity to a PNG file (CPU, no display needed). */
fun Activity.savePng(file: File, width: Int = 480, height: Int = 2200) {
    val scene = ImageComposeScene(width, height, Density(1.5f), content = content())
    try {
        scene.render() // first frame runs the effects, the second shows their result
        val data = scene.render(100_000_000L).encodeToData(EncodedImageFormat.PNG) ?: error("PNG gagal")
        file.parentFile?.mkdirs()
        file.writeBytes(data.bytes)
    } finally {
        scene.close()
    }
}
