/*
 * Sits between the base EGL surface wrapper and its subclasses, and adds only a private tag taken
 * from the handle class's simple name.
 */
package app.egl

import eglcore.EglCore
import glutil.EglSurfaceHandle

abstract class TaggedEglSurface(eglCore: EglCore, eglSurface: EglSurfaceHandle) : EglSurface(eglCore, eglSurface) {
    companion object {
        private val TAG = EglSurfaceHandle::class.java.simpleName
    }

}
