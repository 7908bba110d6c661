/*
 * Adds buffer swapping to the EGL surface wrapper by passing the held handle to
 * EglCore.swapBuffers.
 */
package app.egl

import eglcore.EglCore
import glutil.EglSurfaceHandle

abstract class SwappableEglSurface(eglCore: EglCore, eglSurface: EglSurfaceHandle) : TaggedEglSurface(eglCore, eglSurface) {
    fun swapBuffers() = eglCore.swapBuffers(eglSurface)
}
