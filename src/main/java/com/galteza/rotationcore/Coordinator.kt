/*
 * Coordinator combines a control transport, a per-rotation state machine factory, guards and an
 * optional IP checker into one observable AppState. start() registers the transport listeners,
 * starts the transport and launches the heartbeat loop. Incoming frames go through handleFrame,
 * which either updates state or passes rotate commands to onRotateCmd. Rotations run in the
 * coordinator's own scope, one at a time under a mutex, and each ends by posting a ROTATE_RESULT
 * frame back over the transport. stop() cancels everything launched here and resets state to
 * STOPPED.
 */
package com.galteza.rotationcore

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Orkestrator utama. Mengikat [Transport] + [RotationStateMachine]
 * + side-effect lain (heartbeat) menjadi satu state yang UI bisa observe.
 *
 * @param transport tunnel kontrol.
 * @param rotationMachineFactory block yang membentuk RotationStateMachine
 *   baru per-rotate.
 * @param guards (battery/cooldown/network) — default [RotateGuards.None].
 * @param log sink telemetri.
 * @param ipChecker lookup IP publik; null = disable heartbeat.
 * @param heartbeatMs interval heartbeat (default 20s).
 * @param scope CoroutineScope milik host; null = scope sendiri.
 */
class Coordinator(
    private val transport: Transport,
    private val rotationMachineFactory: () -> RotationStateMachine,
    private val guards: RotateGuards = RotateGuards.None,
    private val log: LogSink = LogSink.NoOp,
    private val ipChecker: IpChecker? = null,
    private val heartbeatMs: Long = 20_000L,
    scope: CoroutineScope? = null,
) {
    /**
     * The mutable flow is writable from this class and the module; the public state below exposes
     * it read-only.
     */
    internal val _state: MutableStateFlow<AppState> = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    /**
     * A child of the host's scope (if any): stop() cancels only the coroutines launched here, so
     * the host's scope lives on and a later start() gets its heartbeat again.
     */
    private val scope: CoroutineScope =
        (scope?.coroutineContext ?: EmptyCoroutineContext).let { CoroutineScope(it + SupervisorJob(it[Job])) }
    /**
     * Only one rotation body runs at a time; a command accepted while another rotation runs
     * launches a job that waits here for the lock.
     */
    private val rotateMu: Mutex = Mutex()
    private var rotateJob: Job? = null
    private var heartbeatJob: Job? = null
    /**
     * Only the most recent accepted id is remembered, so A, B, A accepts the second A again.
     * stop() does not clear it, so the same id is still ignored after a restart.
     */
    private var lastAcceptedRotateId: String? = null

    /** Mulai menghubungkan transport + heartbeat loop. */
    fun start() {
        // Any error left from an earlier session is cleared before connecting.
        _state.update { it.copy(connection = ConnectionState.CONNECTING, error = null) }
        // Listeners are set before transport.start(), so early frames and connection changes
        // already have a handler.
        transport.setFrameListener { frame -> handleFrame(frame) }
        transport.setConnectionListener { st -> _state.update { it.copy(connection = st) } }
        transport.start()
        // Returns at once when no ipChecker is given; otherwise it replaces any running loop.
        startHeartbeatLoop()
    }

    /** Stop transport + heartbeat + scope, lalu reset state. */
    fun stop() {
        transport.stop()
        rotateJob?.cancel()
        heartbeatJob?.cancel()
        // Cancels every coroutine launched in this scope, including rotations still queued on
        // rotateMu. The scope itself stays usable for a later start().
        scope.coroutineContext.cancelChildren()
        // Replaces the whole state with defaults, dropping IP, carrier, battery and the last
        // rotation summary.
        _state.update { AppState(connection = ConnectionState.STOPPED) }
    }

    /** Forward event dari sensor battery/network ke dalam state. */
    fun observeBattery(batteryPct: Int) {
        _state.update { it.copy(batteryPct = batteryPct) }
    }
    fun observeCarrier(carrier: String?) {
        // A null or blank carrier keeps the previous value.
        if (!carrier.isNullOrBlank()) _state.update { it.copy(carrier = carrier) }
    }
    fun observeNetworkOnline(online: Boolean) {
        _state.update { it.copy(networkOnline = online) }
    }

    // ---------- internals ----------

    internal fun handleFrame(frame: ControlFrame) {
        // Frame types not listed here are ignored.
        when (frame.type) {
            // Missing carrier or tunnelId in WELCOME keep the values already in state.
            ControlFrame.TYPE_WELCOME -> _state.update {
                it.copy(
                    connection = ConnectionState.ONLINE,
                    carrier = frame.carrier ?: it.carrier,
                    error = null,
                    tunnelId = frame.tunnelId ?: it.tunnelId,
                )
            }
            ControlFrame.TYPE_HEARTBEAT -> _state.update {
                // heartbeatRttMs is overwritten even when the frame carries no rttMs, while a
                // missing publicIp keeps the old IP.
                it.copy(currentIp = frame.publicIp ?: it.currentIp, heartbeatRttMs = frame.rttMs)
            }
            ControlFrame.TYPE_ROTATE_CMD -> {
                // A ROTATE_CMD without rotateId is dropped without logging; a missing reason
                // becomes "user_request".
                val rid = frame.rotateId ?: return
                val reason = frame.reason ?: "user_request"
                onRotateCmd(RotateCommand(rotateId = rid, reason = reason))
            }
            ControlFrame.TYPE_REJECT -> _state.update {
                // The reject reason becomes the visible error text.
                it.copy(connection = ConnectionState.ERROR, error = frame.reason)
            }
        }
    }

    internal fun onRotateCmd(cmd: RotateCommand) {
        if (cmd.rotateId == lastAcceptedRotateId) {
            log.warn("duplicate ROTATE_CMD ignored: ${cmd.rotateId}")
            return
        }
        // This snapshot feeds the guard and supplies the fallback IPs for both the denial and the
        // exception results.
        val snapshot = _state.value
        val check = guards.canRotate(snapshot)
        if (check is GuardResult.Deny) {
            log.warn("rotate denied by guard: ${check.reason}")
            // A denied command is answered at once with oldIp equal to newIp (both "" if no IP is
            // known), zero attempts and the guard's reason. The id is not recorded, so the same id
            // is evaluated again if it is sent later.
            postRotateResult(
                rotateId = cmd.rotateId,
                success = false,
                oldIp = snapshot.currentIp ?: "",
                newIp = snapshot.currentIp ?: "",
                attempts = 0,
                elapsedMs = 0L,
                method = RotationMethod.ASSISTANT,
                reason = check.reason,
            )
            return
        }

        // Rotate dijalankan berurutan lewat rotateMu.
        lastAcceptedRotateId = cmd.rotateId
        // The id is marked accepted before launch, so a duplicate arriving while this job waits
        // for the lock is already ignored.
        rotateJob = scope.launch {
            rotateMu.withLock {
                // ROTATING is set only after the lock is taken, so a queued rotation does not show
                // up as running.
                _state.update { it.copy(connection = ConnectionState.ROTATING) }
                val result = try {
                    // A new machine is built for each rotation, so no machine state carries over
                    // between rotations.
                    val machine = rotationMachineFactory()
                    machine.rotate(cmd)
                } catch (e: Throwable) {
                    log.error("rotate exception", e)
                    RotationStateMachine.Result(
                        rotateId = cmd.rotateId,
                        success = false,
                        oldIp = snapshot.currentIp ?: "",
                        newIp = snapshot.currentIp ?: "",
                        attempts = 0,
                        elapsedMs = 0L,
                        method = RotationMethod.ASSISTANT,
                        reason = "EXCEPTION:${e.message}",
                    )
                }
                // The connection returns to ONLINE whether or not the rotation succeeded;
                // currentIp changes only on success.
                _state.update {
                    it.copy(
                        connection = ConnectionState.ONLINE,
                        currentIp = if (result.success) result.newIp else it.currentIp,
                        lastRotate = RotateSummary(
                            rotateId = result.rotateId, success = result.success,
                            oldIp = result.oldIp, newIp = result.newIp,
                            attempts = result.attempts, elapsedMs = result.elapsedMs,
                            method = result.method, reason = result.reason,
                        ),
                    )
                }
                // The result is posted while the lock is held, so result frames leave in the order
                // the rotations ran.
                postRotateResult(
                    rotateId = result.rotateId,
                    success = result.success,
                    oldIp = result.oldIp,
                    newIp = result.newIp,
                    attempts = result.attempts,
                    elapsedMs = result.elapsedMs,
                    method = result.method,
                    reason = result.reason,
                )
            }
        }
    }

    private fun postRotateResult(
        rotateId: String,
        success: Boolean,
        oldIp: String,
        newIp: String,
        attempts: Int,
        elapsedMs: Long,
        method: RotationMethod,
        reason: String?,
    ) {
        // The method travels as its lowercased enum name, e.g. ASSISTANT becomes "assistant".
        transport.postFrame(
            ControlFrame(
                type = ControlFrame.TYPE_ROTATE_RESULT,
                rotateId = rotateId,
                success = success,
                oldIp = oldIp,
                newIp = newIp,
                attempts = attempts,
                elapsedMs = elapsedMs,
                method = method.name.lowercase(),
                reason = reason,
            ),
        )
    }

    private fun startHeartbeatLoop() {
        val checker = ipChecker ?: return
        // Cancelling the old loop keeps repeated start() calls from running two loops.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (isActive) {
                val started = TimeSource.Monotonic.markNow()
                // A checker failure is logged and treated the same as no IP.
                val ip = runCatching { checker.current() }
                    .onFailure { log.warn("ip check gagal: ${it.message}") }
                    .getOrNull()
                // The RTT measures only the checker call, in whole milliseconds.
                val rtt = started.elapsedNow().inWholeMilliseconds.toInt()
                // The snapshot is read before the IP update, but only its carrier, battery and
                // network fields are sent.
                val snap = _state.value
                // A null or blank IP leaves the last known IP and RTT in state.
                if (!ip.isNullOrBlank()) {
                    _state.update { it.copy(currentIp = ip, heartbeatRttMs = rtt) }
                }
                // A failed post is logged and the loop keeps running.
                runCatching {
                    transport.postFrame(
                        ControlFrame(
                            type = ControlFrame.TYPE_HEARTBEAT,
                            carrier = snap.carrier,
                            batteryPct = snap.batteryPct,
                            netType = if (snap.networkOnline) "cellular" else "none",
                            rttMs = if (ip != null) rtt else null,
                            publicIp = ip,
                        ),
                    )
                }.onFailure { log.warn("post heartbeat gagal: ${it.message}") }
                // With no IP the loop retries after 3 s; otherwise it waits heartbeatMs, 20 s by
                // default.
                delay(if (ip.isNullOrBlank()) 3_000L else heartbeatMs)
            }
        }
    }

}
