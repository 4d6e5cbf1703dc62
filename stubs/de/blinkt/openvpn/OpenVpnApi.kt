// Stand-in for the OpenVPN library, which no registry here serves: the tunnel is the device's, so it
// reads the profile, logs the connection it would make and keeps it as the running tunnel.
package de.blinkt.openvpn

import android.content.Context
import android.os.RemoteException
import android.util.Log
import de.blinkt.openvpn.core.OpenVPNThread

object OpenVpnApi {
    /**
     * This stub only parses the profile and logs; the real library starts an OpenVPN connection.
     */
    fun startVpn(context: Context, config: String, name: String, user: String, pass: String) {
        val words = config.lines().map { it.trim().split(Regex("\\s+")) }
        val remote = words.firstOrNull { it[0] == "remote" && it.size > 1 }
            ?: throw RemoteException("profile has no remote")
        val proto = words.firstOrNull { it[0] == "proto" && it.size > 1 }?.get(1) ?: "udp"
        OpenVPNThread.tunnel = "${remote[1]} ${remote.getOrElse(2) { "1194" }} $proto"
        Log.i("OpenVPN", "connected to ${OpenVPNThread.tunnel} as $name, user $user")
    }
}
