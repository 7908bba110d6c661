/*
 * start records the current mode, speakerphone and mute state, takes transient voice-call focus,
 * switches to communication mode and registers a device callback. Every device change then reruns
 * updateRoute, which picks one output and tells the listener. The running flag limits updateRoute
 * to the time between start and stop. stop writes the saved values back and drops the listener, so
 * it only makes sense after a start.
 */
package rtc

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

/**
 * Routes call audio while a call screen is shown: communication mode, and the output chosen from
 * the devices present (wired headset, then Bluetooth, then the loudspeaker, then the earpiece).
 * The listener is told the choice each time the system's devices change. stop() gives back the
 * audio settings found at start().
 */
class AudioRouter private constructor(context: Context) {

    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Device callbacks are delivered on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ((AudioDevice?, Set<AudioDevice>) -> Unit)? = null
    private var savedMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphoneOn = false
    private var savedMicrophoneMute = false
    private var running = false

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
            updateRoute()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
            updateRoute()
        }
    }

    fun start(listener: (selected: AudioDevice?, devices: Set<AudioDevice>) -> Unit) {
        running = true
        this.listener = listener
        // These values are read before anything is changed, so stop can restore the values from
        // before the call.
        savedMode = audioManager.mode
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
        savedMicrophoneMute = audioManager.isMicrophoneMute
        // Focus is requested without a listener, so focus changes during the call are not reported
        // here.
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false
        // The callback is also called once with the devices present when it is registered.
        audioManager.registerAudioDeviceCallback(deviceCallback, handler)
        // This also runs right away, so the listener can be called twice in a row with the same
        // choice.
        updateRoute()
    }

    fun stop() {
        // Cleared first, so a callback still queued on the handler finds running false and does
        // nothing.
        running = false
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        @Suppress("DEPRECATION")
        if (audioManager.isBluetoothScoOn) audioManager.stopBluetoothSco()
        audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
        audioManager.isMicrophoneMute = savedMicrophoneMute
        audioManager.mode = savedMode
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(null)
        listener = null
    }

    private fun availableDevices(): Set<AudioDevice> {
        // Because this is a set, two wired types collapse into one WIRED_HEADSET; the order
        // follows the system's device list.
        val devices = LinkedHashSet<AudioDevice>()
        for (info in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            when (info.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET ->
                    devices.add(AudioDevice.WIRED_HEADSET)
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> devices.add(AudioDevice.BLUETOOTH)
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> devices.add(AudioDevice.EARPIECE)
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> devices.add(AudioDevice.SPEAKER_PHONE)
            }
        }
        return devices
    }

    private fun updateRoute() {
        if (!running) return
        val devices = availableDevices()
        // A headset plus the speaker gives WIRED_HEADSET; on a phone with only the speaker and the
        // earpiece, the speaker wins; with no known output the result is null.
        val selected = when {
            AudioDevice.WIRED_HEADSET in devices -> AudioDevice.WIRED_HEADSET
            AudioDevice.BLUETOOTH in devices -> AudioDevice.BLUETOOTH
            AudioDevice.SPEAKER_PHONE in devices -> AudioDevice.SPEAKER_PHONE
            AudioDevice.EARPIECE in devices -> AudioDevice.EARPIECE
            else -> null
        }
        @Suppress("DEPRECATION")
        if (selected == AudioDevice.BLUETOOTH) audioManager.startBluetoothSco() else if (audioManager.isBluetoothScoOn) audioManager.stopBluetoothSco()
        // The speaker is turned off for every other choice, including null.
        audioManager.isSpeakerphoneOn = selected == AudioDevice.SPEAKER_PHONE
        listener?.invoke(selected, devices)
    }

    companion object {
        fun create(context: Context): AudioRouter = AudioRouter(context)
    }
}
