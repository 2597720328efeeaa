package app.view

import android.view.ViewParent

/**
 * Function reference to [ViewParent.getParent].
 */
val parentAccessor: (ViewParent) -> ViewParent? = ViewParent::getParent
