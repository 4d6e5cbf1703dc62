/*
 * Holds the reactions to status replies: a long toast for each, and for INVALID the ads flag is
 * also cleared. For a server swap, the host is resolved on the IO dispatcher and the results are
 * applied on the main thread. The resolved address goes to the global ipaddr, the hostname field
 * and the preferences.
 */
package com.sydetia.russiavpn

import android.content.SharedPreferences
import android.widget.Toast
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses the application context so the toast does not hold on to the activity.
 */
private fun tell(activity: DashboardActivity, text: String) =
    Toast.makeText(activity.applicationContext, text, Toast.LENGTH_LONG).show()

internal fun onInvalidStatus(editor: SharedPreferences.Editor, activity: DashboardActivity) {
    // The stored flag and the activity's copy are cleared together so they cannot disagree.
    editor.remove("ZEROADS").apply()
    activity.zeroads = ""
    tell(activity, "This installation is not valid: ads are back on.")
}

internal fun onUpdateStatus(activity: DashboardActivity) =
    tell(activity, "This version is too old, please update the app!")

internal fun onLimitStatus(activity: DashboardActivity) =
    tell(activity, "The free limit is reached!")

/** Resolves the new server off the main thread, then stores it for the connect. */
internal fun onSwapStatus(activity: DashboardActivity, server: String, port: String) {
    // The DNS lookup can block, so it runs on IO, and every view and toast call happens back on
    // Main.
    GlobalScope.launch(Dispatchers.IO) {
        // Any lookup failure, such as an unknown host, becomes null and takes the failure branch.
        val addresses = try { InetAddress.getAllByName(server) } catch (_: Exception) { null }
        withContext(Dispatchers.Main) {
            if (addresses == null) {
                showIpResolveFailure(activity.findViewById(R.id.buttonControl), activity)
            } else {
                // The first address of each family is used; a host with only IPv4 addresses gives
                // ipv6 "N/A".
                val ipv4 = addresses.firstOrNull { it is Inet4Address }?.hostAddress ?: "N/A"
                val ipv6 = addresses.firstOrNull { it is Inet6Address }?.hostAddress ?: "N/A"
                setIpaddr(ipv4)
                HostFieldUpdate(ipv6, activity.findViewById(R.id.editTextHostname), activity.editor, ipv4).update()
                // Both values are stored as strings, so a port of 1194 is saved as "1194".
                activity.editor.putString("HOME_HOST", server).putString("PORT", port).apply()
                tell(activity, "Server changed to $server:$port")
            }
        }
    }
}
