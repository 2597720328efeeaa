/*
 * STAND-IN for androidx.work (WorkManager), which is not served here. Only what the app calls:
 * WorkManager.getInstance + enqueueUniquePeriodicWork (KEEP), PeriodicWorkRequest.Builder,
 * ListenableWorker / CoroutineWorker / Result.success, WorkerParameters and Logger.tagWithPrefix.
 * The work really runs: each unique periodic work is built by reflection (Context,
 * WorkerParameters) and run on the main Looper once per interval, the first run one interval
 * after it is enqueued. Nothing is persisted across processes.
 */
package androidx.work

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.TimeUnit

object Logger {
    private const val PREFIX = "WM-"
    private const val MAX_TAG_LENGTH = 23

    /** "WM-" + tag, cut to Android's 23-character log tag limit. */
    @JvmStatic
    fun tagWithPrefix(tag: String): String = (PREFIX + tag).take(MAX_TAG_LENGTH)
}

class WorkerParameters(val id: UUID)

private val TAG = Logger.tagWithPrefix("WorkManager")

abstract class ListenableWorker(val applicationContext: Context, internal val params: WorkerParameters) {
    abstract class Result {
        class Success : Result()
        companion object {
            @JvmStatic fun success(): Result = Success()
        }
    }

    internal abstract fun startWork()
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result

    final override fun startWork() {
        MainScope().launch(Dispatchers.Main) {
            runCatching { doWork() }
                .onSuccess { Log.i(TAG, "${javaClass.simpleName} ${params.id}: ${it.javaClass.simpleName}") }
                .onFailure { Log.e(TAG, "${javaClass.simpleName} ${params.id} gagal", it) }
        }
    }
}

enum class ExistingPeriodicWorkPolicy { KEEP }

class PeriodicWorkRequest private constructor(
    val workerClass: Class<out ListenableWorker>,
    val intervalMs: Long,
) {
    val id: UUID = UUID.randomUUID()

    class Builder(
        private val workerClass: Class<out ListenableWorker>,
        private val repeatInterval: Long,
        private val unit: TimeUnit,
    ) {
        fun build() = PeriodicWorkRequest(workerClass, unit.toMillis(repeatInterval))
    }
}

class WorkManager private constructor(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val unique = HashMap<String, Runnable>()

    /** KEEP: a name already enqueued keeps its schedule and the new request is ignored. */
    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        synchronized(unique) {
            if (policy == ExistingPeriodicWorkPolicy.KEEP && name in unique) return
            val tick = object : Runnable {
                override fun run() {
                    handler.postDelayed(this, request.intervalMs)
                    request.workerClass
                        .getConstructor(Context::class.java, WorkerParameters::class.java)
                        .newInstance(context, WorkerParameters(request.id))
                        .startWork()
                }
            }
            unique[name] = tick
            handler.postDelayed(tick, request.intervalMs)
        }
    }

    companion object {
        private var instance: WorkManager? = null

        /** One WorkManager per Application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}
