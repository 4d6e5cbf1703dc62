/*
 * Runs the dashboard by hand under Robolectric: the status server answers with the -Dstatus
 * property, and the comma-separated -Dsteps property drives the activity, defaulting to "wait 2".
 * After each step it prints the service actions started since the previous step, the latest toast
 * and the whole view tree.
 */
package com.sydetia.russiavpn

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import statusserver.StatusServer

/** The README's start command: DashboardActivity under Robolectric, its host here, run through -Dsteps. */
@RunWith(RobolectricTestRunner::class)
class DashboardRun {
    private fun show(v: View, indent: String) {
        // Views without an id (View.NO_ID is -1) print an empty name instead of failing the
        // resource lookup.
        val id = if (v.id > 0) v.resources.getResourceEntryName(v.id) else ""
        val checked = (v as? CompoundButton)?.isChecked?.let { " checked=$it" } ?: ""
        println("$indent${v.javaClass.simpleName} $id ${(v as? TextView)?.text ?: ""}$checked${if (v.isShown) "" else " (hidden)"}")
        // Recurses into child views, adding two spaces of indent per level.
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i), "$indent  ")
    }

    @Test fun run() {
        // Sends log output, including the OpenVPN stub's lines, to standard output.
        ShadowLog.stream = System.out
        val server = StatusServer(System.getProperty("status", ""))
        val editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The steps are "set KEY=VALUE" (a literal \n becomes a newline), "credits N", "tap
        // idName" and "wait N"; unknown verbs do nothing. An example is -Dsteps="set
        // HOME_HOST=ru1,tap buttonControl,wait 3".
        for (step in System.getProperty("steps", "wait 2").split(",")) {
            // For "wait 2" the arg is "2", giving 20 slices of 100 ms of real time, each matched
            // by 100 ms of looper time.
            val arg = step.substringAfter(" ")
            when (step.substringBefore(" ")) {
                "set" -> editor.putString(arg.substringBefore("="), arg.substringAfter("=").replace("\\n", "\n")).commit()
                "credits" -> { activity.timeleft = arg.toInt(); activity.timeconnect = 1 }
                "tap" -> activity.findViewById<View>(activity.resources.getIdentifier(arg, "id", activity.packageName)).performClick()
                "wait" -> repeat(arg.toInt() * 10) {
                    Thread.sleep(100)
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
                }
            }
            shadowOf(getMainLooper()).idle()
            // Drains every queued service start; generateSequence stops at the first null.
            val services = generateSequence { shadowOf(getApplication()).nextStartedService?.action }.toList()
            println("== after $step; VPN service: $services; notice: ${ShadowToast.getTextOfLatestToast()}")
            show(activity.findViewById(android.R.id.content), "")
        }
        server.stop()
    }
}
