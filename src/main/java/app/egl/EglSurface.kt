/*
 * Wraps one EGL surface handle together with the EglCore that owns it, and forwards make-current
 * and presentation-time calls to that core. release frees the handle through the core, then swaps
 * in an empty handle and resets both size fields to -1.
 */
package app.egl

import eglcore.EglCore
import glutil.EglSurfaceHandle
import glutil.EglSurfaces

abstract class EglSurface(eglCore: EglCore, eglSurface: EglSurfaceHandle) {
    var eglCore = eglCore
        private set

    var eglSurface = eglSurface
        private set

    private var width = -1
    private var height = -1

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    fun setPresentationTime(nsecs: Long) {
        eglCore.setPresentationTime(eglSurface, nsecs)
    }

    open fun release() {
        eglCore.release(eglSurface)
        eglSurface = EglSurfaces.empty()
        height = -1
        width = -1
    }

}
