/*
 * Missing keys decode to 0, which the initializer treats as disabled.
 */
package com.soltebex.initialization.improvedigital

import kotlinx.serialization.Serializable

@Serializable
data class ImproveDigitalInitParam(val checkConsent: Int = 0, val coppaCompliant: Int = 0)
