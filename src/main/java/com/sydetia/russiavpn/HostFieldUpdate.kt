/*
 * Puts the IPv6 address into the hostname field and into the saved HOST unless it is "N/A",
 * otherwise the IPv4 address. IPV6 is saved as that address, or as an empty string.
 */
package com.sydetia.russiavpn

import android.content.SharedPreferences
import android.widget.EditText

class HostFieldUpdate(
    private val ipv6: String,
    private val editTextHostname: EditText,
    private val editor: SharedPreferences.Editor,
    private val ipv4: String
) {
    fun update() {
        if (ipv6 != "N/A") {
            editTextHostname.setText(ipv6)
            editor.putString("HOST", ipv6)
            editor.putString("IPV6", ipv6)
            editor.apply()
        } else {
            editTextHostname.setText(ipv4)
            editor.putString("HOST", ipv4)
            editor.putString("IPV6", "")
            editor.apply()
        }
    }
}
