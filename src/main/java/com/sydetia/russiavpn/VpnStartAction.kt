/*
 * Starts a VPN according to which of two radio buttons is checked. With radio1 it builds an
 * OpenVPN profile from saved preferences and starts it through OpenVpnApi; with radio2 it asks the
 * activity to connect. The profile is VPNGATECFG, or VPNGPCFG when DOMAIN or HOST contains
 * "sydetia", or VPNIPCFG when HOST contains "speed". Its remote host becomes HOME_HOST.
 */
package com.sydetia.russiavpn

import android.content.SharedPreferences
import android.widget.RadioButton
import de.blinkt.openvpn.OpenVpnApi

class VpnStartAction(
    private val activity: DashboardActivity,
    private val prefs: SharedPreferences
) {
    fun start() {
        val vpngate = activity.findViewById<RadioButton>(R.id.radio1)
        val vpniran = activity.findViewById<RadioButton>(R.id.radio2)

        if (vpngate.isChecked) {
            var myport = "${prefs.getString("PORT", "")}"
            var myovpn = "${prefs.getString("VPNGATECFG", "")}"
                .replace("proto udp", "proto tcp")

            // DOMAIN and HOST are both lowercased, so the "sydetia" match ignores case.
            var u = "${prefs.getString("DOMAIN", "")}".lowercase()
            if (u.contains("sydetia") || ("${prefs.getString("HOST", "")}".lowercase()).contains("sydetia")) {
                myovpn = "${prefs.getString("VPNGPCFG", "")}"
                // u is reused for the chosen protocol and port. For example, "UDP53" rewrites
                // "remote default 443" to port 53 and sets myport to "53".
                u = "${prefs.getString("VPNPROTOPORT", "")}"
                // these servers default to port 443 unless another port is chosen
                myport = "443"
                if (u == "UDP25") {
                    myovpn = myovpn.replace("remote default 443", "remote default 25")
                    myport = "25"
                }
                if (u == "UDP53") {
                    myovpn = myovpn.replace("remote default 443", "remote default 53")
                    myport = "53"
                }
                if (u == "UDP80") {
                    myovpn = myovpn.replace("remote default 443", "remote default 80")
                    myport = "80"
                }
                if (u == "UDP1194") {
                    myovpn = myovpn.replace("remote default 443", "remote default 1194")
                    myport = "1194"
                }
                // TCP443 only switches the protocol to TCP; the port stays 443.
                if (u == "TCP443") {
                    myovpn = myovpn.replace("proto udp", "proto tcp")
                    myport = "443"
                }
                if (u == "TCP1194") {
                    myovpn = myovpn.replace("proto udp", "proto tcp")
                        .replace("remote default 443", "remote default 1194")
                    myport = "1194"
                }
            }

            val host = "${prefs.getString("HOST", "")}".lowercase()
            // This check runs after the "sydetia" branch, so a HOST containing "speed" overrides
            // the profile and port picked above.
            if (host.contains("speed")) {
                myovpn = "${prefs.getString("VPNIPCFG", "")}"
                    .replace("proto udp", "proto tcp")
                myport = "443"
            }

            // The host is substituted, and a remote line's port 1194 becomes myport, if one is
            // stored, so a profile set to 1194 ends on the chosen port.
            myovpn = myovpn.replace("remote default", "remote ${prefs.getString("HOME_HOST", "")}")
                .replace(Regex("(?m)^(remote \\S* )1194\\b")) { it.groupValues[1] + myport.ifEmpty { "1194" } }

            // The finished profile is passed with the uppercased DOMAIN and the saved HOME_USER
            // and HOME_PASS credentials.
            OpenVpnApi.startVpn(
                activity.applicationContext,
                myovpn,
                "${prefs.getString("DOMAIN", "")}".uppercase(),
                "${prefs.getString("HOME_USER", "")}",
                "${prefs.getString("HOME_PASS", "")}"
            )
        } else if (vpniran.isChecked) {
            activity.startVpnService(VpnAction.ACTION_CONNECT)
        }
    }
}
