/*
 * Counts down the activity's remaining time by one on each run while zeroads is not "1", and shows
 * the new value on the main thread. When the time has run out and timeconnect is 1, it disconnects
 * the VPN instead.
 */
package com.sydetia.russiavpn

import android.widget.TextView
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreditsTimerTask(
    private val activity: DashboardActivity,
    private val textViewCredits: TextView
) : TimerTask() {

    override fun run() {
        try {
            if (activity.zeroads != "1") {
                if (activity.timeleft > 0) {
                    activity.timeleft -= 1
                    GlobalScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            // For example, a timeleft of 3725 gives 1 hour, 2 minutes and 5
                            // seconds, shown as "1h 02m 05s".
                            val hours = activity.timeleft / 3600
                            val minutes = (activity.timeleft % 3600) / 60
                            val seconds = activity.timeleft % 60
                            textViewCredits.text = String.format("%dh %02dm %02ds", hours, minutes, seconds)
                        }
                    }
                } else if (activity.timeconnect == 1) {
                    // timeconnect is cleared before disconnecting, so later runs at zero do not
                    // request the disconnect again.
                    activity.timeconnect = 0
                    activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    activity.vpnThread.stopProcess()
                }
            }
        } catch (e: Exception) {
        }
    }
}
