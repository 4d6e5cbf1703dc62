/*
 * Reports this device to a remote status endpoint and acts on the reply. It builds a query from
 * the app version, package name, a device description and a hashed identifier, encrypts it,
 * fetches the reply, then tests the reply against each case in turn. The tests are separate ifs,
 * so more than one can fire. Cases that stop the VPN disconnect on the calling thread, then switch
 * to the main thread for the UI handler. Callers must run this off the main thread because the URL
 * read blocks.
 */
package com.sydetia.russiavpn

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.IronSource
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkDashboardStatus(
    dashboardActivity: DashboardActivity,
    editor: SharedPreferences.Editor,
    prefs: SharedPreferences
) {
    val packagename = dashboardActivity.applicationContext.packageName
    // When SDK_INT is 33 this gives "MANUFACTURER MODEL 13 TIRAMISU": the last part is the name of
    // the first VERSION_CODES int field equal to SDK_INT, or "null" if none matches.
    val mobilename =
        Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES::class.java.fields.firstOrNull { it.type == Int::class.java && it.getInt(null) == Build.VERSION.SDK_INT }?.name
    val adid: String = IronSource.getAdvertiserId(dashboardActivity.applicationContext)
    var adidtoken = ""
    // An advertiser ID of 36 or more characters is hashed; otherwise the UUID kept in the default
    // preferences is hashed instead.
    if (adid != "" && adid.length >= 36)
        adidtoken = Utils.MD5(adid)
    else
        adidtoken = Utils.MD5(
            PreferenceManager.getDefaultSharedPreferences(dashboardActivity.applicationContext)
                .getString("UUID", "").toString()
        )


    val message =
        "versioncode=" + dashboardActivity.applicationContext.getString(R.string.version) + "&packagename=" + packagename + "&mobilename=" + mobilename + "&androidid=" + adidtoken + "&note=VPNCHECK"

    val encryptedmessage = Utils.encrypt(message, "").replace("+", "")
    // Any failure in here, whether from the network, the reply format or a handler, ends the check
    // silently.
    try {

        val url = URL("https://vpnstatus.example/repository/vpnrequestmobile.php?message=$encryptedmessage")
        val result = url.readBytes().toString(Charsets.UTF_8)
        if (result == "INVALID") {
            withContext(Dispatchers.Main) {
                onInvalidStatus(editor, dashboardActivity)
            }
        }
        if (result.contains("")) {
            try {
                val arr = result.split(*"".toCharArray()).toTypedArray()
                editor.putString("DISABLEADS", arr[0])
                editor.putString("DISABLEGAMADS", arr[1])
                editor.putString("DISABLEGAMNATIVEADS", arr[2])
                editor.putString("DISABLEADMOBNATIVEADS", arr[3])
                editor.putString("ADSRATIO", arr[4])
                editor.apply()
                // A non-numeric piece throws here after apply has already saved all five strings,
                // so the remaining setters are skipped while the preferences keep the new values.
                setDisabledads(arr[0].toInt())
                setDisabledgamads(arr[1].toInt())
                setDisabledgamnativeads(arr[2].toInt())
                setDisabledadmobnativeads(arr[3].toInt())
                setAdsratio(arr[4].toInt())
            } catch (_: Exception) {
            }
        }
        // This is an exact match, unlike SWAP and LIMIT, which fire when the keyword appears
        // anywhere in the reply.
        if (result == "UPDATE") {
            try {
                dashboardActivity.startVpnService(VpnAction.ACTION_DISCONNECT)
                dashboardActivity.vpnThread.stopProcess()
            } catch (_: Exception) {
            }
            withContext(Dispatchers.Main) {
                onUpdateStatus(dashboardActivity)
            }
        }
        if (result.contains("SWAP")) {
            // The replacement server and port follow the keyword, separated by '|'
            val parts = result.split("|")
            // For "SWAP|host|443" this gives "host" and "443"; a reply with fewer than three
            // pieces throws, and the outer catch ends the check.
            val newvpnserver = parts[1]
            val newvpnserverport = parts[2]
            try {
                dashboardActivity.startVpnService(VpnAction.ACTION_DISCONNECT)
                dashboardActivity.vpnThread.stopProcess()
            } catch (_: Exception) {
            }
            withContext(Dispatchers.Main) {
                onSwapStatus(dashboardActivity, newvpnserver, newvpnserverport)
            }
        }
        if (result.contains("LIMIT")) {
            val zeroads: String = prefs.getString("ZEROADS", "").toString()
            // A stored ZEROADS value of "1" suppresses the limit disconnect entirely.
            if (zeroads != "1") {
                try {
                    dashboardActivity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    dashboardActivity.vpnThread.stopProcess()
                } catch (_: Exception) {
                }
                withContext(Dispatchers.Main) {
                    onLimitStatus(dashboardActivity)
                }
            }
        }
    } catch (_: Exception) {
    }
}
