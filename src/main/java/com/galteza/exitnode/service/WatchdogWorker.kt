/*
 * Checks whether ExitNodeService is in the list of running services and starts it as a foreground
 * service if it is missing. It returns success in every case, so a failed start is only logged.
 */
package com.galteza.exitnode.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import logging.AppLog

class WatchdogWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val appContext = applicationContext
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Matches by fully qualified class name.
        val running = am.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == ExitNodeService::class.java.name }
        if (running) return Result.success()

        AppLog.log("Watchdog", "service DEAD — restarting")
        val svc = Intent(appContext, ExitNodeService::class.java)
        runCatching { appContext.startForegroundService(svc) }
            .onFailure { Log.e("MP-Watchdog", "startForegroundService failed", it) }
        return Result.success()
    }
}
