/*
 * STAND-IN for androidx.activity.result.ActivityResultLauncher with the RequestPermission
 * contract (androidx.activity is not served). No system dialog here: launch(permission) reports
 * the host's grant state of that permission to the callback, as the dialog's answer would.
 */
package launcher

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

class ResultLauncher<I, O>(private val contract: (I) -> O, private val callback: (O) -> Unit) {
    fun launch(input: I) = callback(contract(input))
}

/** rememberLauncherForActivityResult(RequestPermission(), onResult) */
@Composable
fun rememberPermissionLauncher(onResult: (Boolean) -> Unit): ResultLauncher<String, Boolean> {
    val context: Context = LocalContext.current
    return remember(context) {
        ResultLauncher({ p: String -> context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED }, onResult)
    }
}
