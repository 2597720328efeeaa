/*
 * Copies each status string emitted by the data plane's statusFlow into the service's shared
 * statusText value.
 */
package app.exitnode

import com.galteza.exitnode.service.ExitNodeService
import kotlinx.coroutines.flow.FlowCollector

class CollectIpFlowJob(private val service: ExitNodeService) {
    object IpStateSink : FlowCollector<String> {
        override suspend fun emit(value: String) { ExitNodeService.statusText.value = value }
    }

    /**
     * Suspends until statusFlow completes or the calling coroutine is cancelled.
     */
    suspend fun collect() {
        service.runtime.dataPlane.statusFlow.collect(IpStateSink)
    }
}
