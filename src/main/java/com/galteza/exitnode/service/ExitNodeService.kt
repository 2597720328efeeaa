/*
 * Foreground service that runs the exit node. onCreate builds NodeRuntime, the notification
 * channel and the foreground notification, and enqueues a periodic watchdog. onStartCommand, once
 * per runtime, requests the cellular network, builds the tunnel transport and Coordinator,
 * registers battery and network listeners, and starts collecting coordinator state and IP updates
 * on a main-thread scope. onDestroy undoes these steps and copies the final coordinator state and
 * data plane status into the companion flows, which outlive the service instance for the UI.
 */
package com.galteza.exitnode.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkRequest
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.exitnode.AppStateUpdater
import app.exitnode.BatteryLevelReceiver
import app.exitnode.CollectIpFlowJob
import app.exitnode.HttpIpChecker
import app.exitnode.NetworkStateCallback
import app.logging.AppLog
import app.rotation.autoSelect
import app.tunnel2.TunnelConfig
import app.tunnel2.TunnelTransport
import com.galteza.exitnode.R
import com.galteza.rotationcore.AppState
import com.galteza.rotationcore.Coordinator
import com.galteza.rotationcore.LogSink
import com.galteza.rotationcore.RotateSummary
import com.galteza.rotationcore.RotationStateMachine
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import store.TokenStore

/**
 * Foreground service exit node: memegang link kontrol ke server tunnel (Coordinator), rotasi IP,
 * data plane seluler, dan notifikasi yang mengikuti status koneksi.
 */
class ExitNodeService : Service() {
    /**
     * Assigned in onCreate; reading it before the service is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var runtime: NodeRuntime
    /** Ringkasan rotasi terakhir yang sudah memulai cooldown. */
    var lastRotate: RotateSummary? = null

    /**
     * SupervisorJob keeps one failing collector from cancelling the other, and Dispatchers.Main
     * runs both on the main thread until onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val batteryReceiver = BatteryLevelReceiver(this)
    private var networkCallback: NetworkStateCallback? = null

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        runtime = NodeRuntime(this)
        val nm = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        nm.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        startForeground(NOTIFICATION_ID, notification(getString(R.string.svc_connecting)))
        // KEEP leaves a watchdog that is already scheduled untouched, so recreating the service
        // does not restart its 15-minute period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("exitnode-watchdog", ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequest.Builder(WatchdogWorker::class.java, 15, TimeUnit.MINUTES).build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val rt = runtime
        // A repeat start command while a coordinator exists only returns START_STICKY, so
        // listeners, collectors and the network request are set up once per runtime.
        if (rt.coordinator != null) return START_STICKY
        rt.stateStore.request()
        val settings = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // A missing token becomes an empty string instead of stopping startup, and enforce_https
        // counts as true when it is unset.
        val transport = TunnelTransport(rt.serverUrl, TokenStore(this).token.orEmpty(), TunnelConfig(enforceHttps = settings.getBoolean("enforce_https", true)))
        val ipChecker = HttpIpChecker(rt.serverUrl, rt.stateStore)
        val coord = Coordinator(
            transport = transport,
            rotationMachineFactory = { RotationStateMachine(autoSelect(this).createExecutor(this, rt.stateStore), ipChecker, rt.failsafeStore) },
            guards = rt.guards,
            log = ServiceLog,
            ipChecker = ipChecker,
        )
        rt.coordinator = coord
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val cm = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The callback is kept in networkCallback so that onDestroy can unregister the same
        // object.
        networkCallback = NetworkStateCallback(this, cm).also { cm.registerNetworkCallback(NetworkRequest.Builder().build(), it) }
        val updater = AppStateUpdater(this)
        scope.launch { coord.state.collect { updater.update(it) } }
        scope.launch { CollectIpFlowJob(this@ExitNodeService).collect() }
        coord.start()
        rt.refreshCarrier()
        return START_STICKY
    }

    override fun onDestroy() {
        // runCatching covers a service that was destroyed without onStartCommand having run, where
        // unregistering a receiver that was never registered throws.
        runCatching { unregisterReceiver(batteryReceiver) }
        networkCallback?.let { cb -> runCatching { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(cb) } }
        // Publishing after stop leaves the UI holding the coordinator's final state once the
        // service is gone; with no coordinator, state keeps its previous value.
        runtime.coordinator?.let { it.stop(); state.value = it.state.value }
        runtime.dataPlane.stop()
        statusText.value = runtime.dataPlane.statusFlow.value
        // StateStore.release catches its own unregister failure and clears the held network, so it
        // is also safe to reach when request was never called.
        runtime.stateStore.release()
        scope.cancel()
        super.onDestroy()
    }

    fun showNotification(text: String) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification(text))
    }

    /**
     * setOngoing keeps the notification from being swiped away. showNotification reuses
     * NOTIFICATION_ID, so it replaces the foreground notification in place.
     */
    private fun notification(text: String): Notification = Notification.Builder(this, CHANNEL)
        .setSmallIcon(android.R.drawable.stat_sys_upload)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(true)
        .build()

    private object ServiceLog : LogSink {
        override fun info(msg: String) = AppLog.log("Coord", msg)
        override fun warn(msg: String) = AppLog.log("Coord", msg)
        override fun error(msg: String, e: Throwable?) = AppLog.log("Coord", "$msg: ${e?.message}")
    }

    companion object {
        const val CHANNEL = "exitnode"
        const val NOTIFICATION_ID = 1
        /** Status koneksi terakhir untuk UI. */
        val state = MutableStateFlow(AppState())
        /** Status data plane (relay + tunnel) untuk UI. */
        val statusText = MutableStateFlow("")
    }
}
