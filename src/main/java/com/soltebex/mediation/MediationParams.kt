/*
 * Holds the server-parameter and mediation-extras bundles given at construction; both are
 * read-only fields, and the getters return those same Bundle instances.
 */
package com.soltebex.mediation

import android.os.Bundle

abstract class MediationParams {
    private val serverParameters: Bundle
    private val mediationExtras: Bundle

    constructor(serverParameters: Bundle, mediationExtras: Bundle) {
        this.serverParameters = serverParameters
        this.mediationExtras = mediationExtras
    }

    fun getMediationExtras(): Bundle {
        return mediationExtras
    }

    fun getServerParameters(): Bundle {
        return serverParameters
    }

}
