package com.galteza.exitnode.service

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Looper
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WatchdogWorkerTest {
    @Test fun periodicWatchdogLeavesLiveServiceAndRestartsDeadOne() {
        val app = RuntimeEnvironment.getApplication()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // ExitNodeService is reported as running.
        am.setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, ExitNodeService::class.java)
        }))
        // Dua kali enqueue dengan KEEP: tetap satu jadwal.
        repeat(2) {
            WorkManager.getInstance(app).enqueueUniquePeriodicWork("exitnode-watchdog", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(WatchdogWorker::class.java, 15, TimeUnit.MINUTES).build())
        }
        val looper = shadowOf(Looper.getMainLooper())
        // The first run comes at 15 minutes; the service is alive, so nothing is started.
        looper.idleFor(Duration.ofMinutes(15))
        assertNull(shadowOf(app).nextStartedService)

        // An empty list makes the service look dead.
        am.setServices(emptyList())
        // The clock is now at 29 minutes and the next run is at 30, so nothing has run yet.
        looper.idleFor(Duration.ofMinutes(14))
        assertNull(shadowOf(app).nextStartedService)
        // At 30 minutes the worker runs and restarts the service.
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(ExitNodeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // No second start, which a separate schedule from the second enqueue would have added.
        assertNull(shadowOf(app).nextStartedService)
    }
}
