/*
 * Extension shortcuts wrapping GLU error text, hex formatting, array cloning and identity
 * matrices.
 */
package glutil

import android.opengl.GLU
import android.opengl.Matrix

fun Int.errorString(): String = GLU.gluErrorString(this)
fun Int.toHex(): String = Integer.toHexString(this)
fun FloatArray.copy() = clone()
fun FloatArray.setIdentity() = Matrix.setIdentityM(this, 0)
