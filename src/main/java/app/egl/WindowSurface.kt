/*
 * Creates a swappable EGL surface from an Android Surface through EglCore. On release it frees the
 * EGL surface first, and frees the Surface only when releaseSurface was true at construction.
 */
package app.egl

import android.view.Surface
import eglcore.EglCore

open class WindowSurface(eglCore: EglCore, surface: Surface, private val releaseSurface: Boolean) : SwappableEglSurface(eglCore, eglCore.createWindowSurface(surface)) {
    private var surface: Surface? = surface

    override fun release() {
        super.release()
        if (releaseSurface) {
            surface?.release()
            surface = null
        }
    }
}
