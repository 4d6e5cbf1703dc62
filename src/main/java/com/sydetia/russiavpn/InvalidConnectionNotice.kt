/*
 * Shows a short toast saying the protocol's connection is not valid. Three seconds later, on the
 * main looper, it asks the activity to disconnect and stop its VPN thread.
 */
package com.sydetia.russiavpn

import android.os.Handler
import android.os.Looper
import android.widget.Toast

class InvalidConnectionNotice(
    private val activity: DashboardActivity,
    private val proto: String
) {
    fun display(): Boolean {
        Toast.makeText(
            activity.applicationContext,
            "$proto connection to this server is not valid, please choose another server or protocol!",
            Toast.LENGTH_SHORT
        ).show()

        // display returns postDelayed's result, which is true only if the delayed disconnect was
        // queued.
        return Handler(Looper.getMainLooper()).postDelayed({
            try {
                activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                activity.vpnThread.stopProcess()
            } catch (e: Exception) { }
        }, 3000L)
    }
}
