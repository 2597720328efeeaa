package app.tracking

import androidx.work.Logger

/**
 * tagWithPrefix adds WorkManager's shared prefix, so these entries group with WorkManager's logs.
 */
val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
