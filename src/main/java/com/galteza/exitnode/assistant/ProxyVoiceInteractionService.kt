package com.galteza.exitnode.assistant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.service.voice.VoiceInteractionService
import android.service.voice.VoiceInteractionSession
import android.service.voice.VoiceInteractionSessionService
import android.util.Log

/**
 * Aktif kalau app ini jadi asisten default. Airplane mode di-toggle lewat aksi
 * voice-control sistem yang hanya boleh dikirim asisten default, dari sesinya.
 */
class ProxyVoiceInteractionService : VoiceInteractionService() {

    override fun onReady() {
        super.onReady()
        instance = this
    }

    override fun onShutdown() {
        instance = null
        super.onShutdown()
    }

    /** Buka sesi yang mengirim aksi airplane mode ([ProxySession.onShow]). */
    fun setAirplaneMode(enable: Boolean) {
        showSession(Bundle().apply { putBoolean(ARG_AIRPLANE, enable) }, 0)
    }

    companion object {
        /** Service yang sedang terikat, null kalau app belum jadi asisten default. */
        @Volatile var instance: ProxyVoiceInteractionService? = null
        const val ARG_AIRPLANE = "airplane_enable"
    }
}

/** Service sesi yang diminta Android untuk tiap showSession. */
class ProxyVoiceInteractionSessionService : VoiceInteractionSessionService() {
    override fun onNewSession(args: Bundle?): VoiceInteractionSession = ProxySession(this)
}

/** Sesi tanpa UI: kirim aksi voice-control airplane mode sebagai voice activity. */
class ProxySession(context: Context) : VoiceInteractionSession(context) {
    override fun onShow(args: Bundle?, showFlags: Int) {
        super.onShow(args, showFlags)
        if (args == null || !args.containsKey(ProxyVoiceInteractionService.ARG_AIRPLANE)) return hide()
        val enable = args.getBoolean(ProxyVoiceInteractionService.ARG_AIRPLANE)
        runCatching {
            startVoiceActivity(
                Intent(Settings.ACTION_VOICE_CONTROL_AIRPLANE_MODE)
                    .putExtra(Settings.EXTRA_AIRPLANE_MODE_ENABLED, enable)
            )
        }.onFailure {
            Log.w("AssistantRotation", "aksi airplane voice-control gagal: ${it.message}")
            hide()
        }
    }
}
