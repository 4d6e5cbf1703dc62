/*
 * Handles a failed IP lookup by clearing the stored address, stopping the VPN service and worker
 * thread while ignoring any error, then showing a short toast.
 */
package com.sydetia.russiavpn

import android.widget.Button
import android.widget.Toast

internal fun showIpResolveFailure(buttonControl: Button, dashboardActivity: DashboardActivity) {
    setIpaddr("")
    buttonControl.text = "DISCONNECT"
    try {
        dashboardActivity.startVpnService(VpnAction.ACTION_DISCONNECT)
        dashboardActivity.vpnThread.stopProcess()
    } catch (_: Exception) {}
    Toast.makeText(
        dashboardActivity.applicationContext,
        "Failed to resolve IP address!",
        Toast.LENGTH_SHORT
    ).show()
}
