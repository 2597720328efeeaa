/*
 * Builds the guide's top app bar from the shared title lambda and a back icon wired to onBack, on
 * the theme surface colour.
 */
package app.guide

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

internal class GuideScaffold(
    private val onBack: () -> Unit
) {
    /**
     * TopAppBar is marked experimental in Material 3, so this opt-in is required.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = GuideStepLambdas.guideTitleContent,
            navigationIcon = GuideNavigationIcon(onBack = onBack),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        )
    }
}
