/*
 * Passes the battery charge percentage to the coordinator on each received broadcast. Nothing is
 * sent while the runtime has no coordinator.
 */
package app.exitnode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import com.galteza.exitnode.service.ExitNodeService

class BatteryLevelReceiver(private val service: ExitNodeService) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        service.runtime.coordinator?.observeBattery((ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
    }
}
