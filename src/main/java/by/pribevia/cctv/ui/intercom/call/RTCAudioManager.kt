package by.pribevia.cctv.ui.intercom.call

import android.content.Context
import android.media.AudioManager

/**
 * Routes the call's audio through the system AudioManager: communication mode while the call
 * lasts, earpiece or speakerphone, and the microphone mute. stop() puts back the mode, speaker and
 * mute state found when the manager was created.
 */
class RTCAudioManager private constructor(context: Context) {

    enum class AudioDevice { SPEAKER_PHONE, EARPIECE }

    interface AudioManagerEvents {
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice, availableAudioDevices: Set<AudioDevice>)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val savedMode = audioManager.mode
    private val savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
    private val savedMicrophoneMute = audioManager.isMicrophoneMute

    init {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun mute(on: Boolean) {
        audioManager.isMicrophoneMute = on
    }

    fun setDefaultAudioDevice(device: AudioDevice) {
        setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    fun stop() {
        audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
        audioManager.isMicrophoneMute = savedMicrophoneMute
        audioManager.mode = savedMode
    }

    companion object {
        fun create(context: Context) = RTCAudioManager(context)
    }
}
