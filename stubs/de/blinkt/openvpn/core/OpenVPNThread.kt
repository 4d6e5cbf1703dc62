// Stand-in for the OpenVPN library's process thread: ends the tunnel stand-in of OpenVpnApi.
package de.blinkt.openvpn.core

import android.util.Log

class OpenVPNThread {
    fun stopProcess() {
        if (tunnel != null) Log.i("OpenVPN", "stopped $tunnel")
        tunnel = null
    }

    companion object {
        var tunnel: String? = null
    }
}
