package com.galteza.exitnode.assistant

import android.content.Intent
import android.speech.RecognitionService
import android.speech.SpeechRecognizer

/**
 * Android mewajibkan recognitionService untuk asisten. App ini tidak mengenali suara,
 * jadi tiap permintaan dijawab error.
 */
class ProxyRecognitionService : RecognitionService() {
    override fun onStartListening(recognizerIntent: Intent?, listener: Callback) {
        listener.error(SpeechRecognizer.ERROR_CLIENT)
    }

    // Tidak ada sesi dengar yang berjalan, jadi tidak ada yang dihentikan.
    override fun onCancel(listener: Callback?) = Unit

    override fun onStopListening(listener: Callback?) = Unit
}
