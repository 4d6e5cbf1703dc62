/*
 * Runs Robolectric tests that drive DashboardActivity against a local StatusServer, which answers
 * every status request with a fixed reply string. Each test writes preferences, builds the
 * activity and then checks its results. These results are read from started-service intents, the
 * OpenVPN log tag, the latest toast and the shown views.
 */
package com.sydetia.russiavpn

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import statusserver.StatusServer

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Starts with an empty reply; open() sets the reply for each activity.
     */
    private val server = StatusServer("")
    private val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication())
    private val disconnect = VpnAction.ACTION_DISCONNECT.name

    @After fun stopServer() = server.stop()

    /**
     * The reply and the settings must be in place before setup(), because onCreate reads the
     * preferences and starts the status check; commit() writes synchronously.
     */
    private fun open(reply: String, vararg settings: Pair<String, String>): DashboardActivity {
        server.reply = reply
        for ((key, value) in settings) prefs.edit().putString(key, value).commit()
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls at most 500 times, sleeping 10 ms and then running due main-looper tasks, for
        // roughly 5 seconds, and then asserts once more.
        repeat(500) { if (!condition()) Thread.sleep(10).also { idle() } }
        assertTrue(condition())
    }

    /**
     * Advances the Robolectric main-looper clock by the given seconds; 0 runs only tasks that are
     * due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Each call pops one started-service intent, so a call returns only services started since the
     * last one it returned, or null.
     */
    private fun started() = shadowOf(getApplication()).nextStartedService?.action
    /**
     * Calling last() throws if nothing was logged under OpenVPN.
     */
    private fun log() = ShadowLog.getLogsForTag("OpenVPN").last().msg
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test fun dashboardOpens() {
        val activity = open("", "HOST" to "vpn.example")
        assertTrue(listOf(R.id.radio1, R.id.radio2).all { activity.findViewById<View>(it).isShown })
        assertEquals("vpn.example", activity.text(R.id.editTextHostname))
        assertEquals("CONNECT", activity.text(R.id.buttonControl))
    }

    @Test fun connectAndDisconnect() {
        // The expected log shows the profile's "remote default 443" and "proto udp" replaced by
        // HOME_HOST "ru1" and by port 1194 and TCP from VPNPROTOPORT, with DOMAIN upper-cased.
        val activity = open("", "DOMAIN" to "x.sydetia.ru", "VPNPROTOPORT" to "TCP1194", "VPNGPCFG" to "remote default 443\nproto udp", "HOME_HOST" to "ru1")
        activity.tap(R.id.buttonControl)
        assertEquals("connected to ru1 1194 tcp as X.SYDETIA.RU, user ", log())
        activity.tap(R.id.buttonControl)
        assertEquals(disconnect, started())
        assertEquals("stopped ru1 1194 tcp", log())
        activity.tap(R.id.radio2)
        activity.tap(R.id.buttonControl)
        assertEquals(VpnAction.ACTION_CONNECT.name, started())
    }

    @Test fun emptyProfileWarnsAndDisconnects() {
        // With no profile settings the connect fails; the notice shows at once, and a disconnect
        // start appears only after the clock moves 3 seconds.
        open("").tap(R.id.buttonControl)
        assertEquals("OpenVPN connection to this server is not valid, please choose another server or protocol!", toast())
        idle(3)
        assertEquals(disconnect, started())
    }

    @Test fun creditsCountDownAndDisconnectWhenSpent() {
        // This activity has ZEROADS set, and its timeleft stays at 5, so the countdown only runs
        // when ZEROADS is empty.
        val idle = open("", "ZEROADS" to "1").apply { timeleft = 5 }
        val activity = open("", "ZEROADS" to "")
        // 3725 s is 1h 02m 05s; one tick later the field reads 1h 02m 04s.
        activity.timeleft = 3725
        waitFor { activity.text(R.id.textViewCredits) != "0h 00m 00s" }
        assertEquals("1h 02m 04s", activity.text(R.id.textViewCredits))
        assertEquals(5, idle.timeleft)
        activity.timeleft = 0
        // Zero credits while connected must reset timeconnect and send a disconnect.
        activity.timeconnect = 1
        waitFor { activity.timeconnect == 0 }
        assertEquals(disconnect, started())
    }

    @Test fun statusInvalidAndSwap() {
        val invalid = open("INVALID", "ZEROADS" to "1")
        waitFor { prefs.getString("ZEROADS", null) == null }
        assertEquals("", invalid.zeroads)
        val activity = open("SWAP|localhost|1194")
        waitFor { toast() == "Server changed to localhost:1194" }
        // The swap must update the hostname field and store the same text under HOST.
        assertTrue(activity.text(R.id.editTextHostname).let { it.isNotEmpty() && it == prefs.getString("HOST", "") })
        assertEquals("1194", prefs.getString("PORT", ""))
        // The .invalid top-level domain is reserved and never resolves, so this exercises the
        // failure toast.
        open("SWAP|nowhere.invalid|443")
        waitFor { toast() == "Failed to resolve IP address!" }
    }

    @Test fun statusLimitAndUpdateDisconnect() {
        open("LIMIT", "ZEROADS" to "1")
        // With ZEROADS set, the test waits for the request, then gives any reply handling 200 ms
        // to finish before checking that no toast appeared.
        waitFor { server.lastMessage != null }
        Thread.sleep(200)
        idle()
        assertNull(toast())
        open("LIMIT", "ZEROADS" to "")
        waitFor { toast() == "The free limit is reached!" }
        assertEquals(disconnect, started())
        // ZEROADS is still "" from the previous open, because the preferences persist within the
        // test.
        open("UPDATE")
        waitFor { toast() == "This version is too old, please update the app!" }
        assertEquals(disconnect, started())
    }

    /**
     * The first banner appears once the posted load runs, and a new banner replaces it after 60 s
     * in front. After a pause and another 60 s the container is empty, and a load failure on the
     * first banner hides the container.
     */
    @Test fun bannerIsReplacedEachMinuteWhileInFront() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val container = controller.get().findViewById<ViewGroup>(R.id.adContainer)
        idle()
        val first = container.getChildAt(0) as IronSourceBannerLayout
        assertEquals(View.VISIBLE, container.visibility)
        idle(60)
        assertTrue(container.getChildAt(0).let { it is IronSourceBannerLayout && it !== first })
        controller.pause()
        idle(60)
        assertEquals(0, container.childCount)
        first.bannerListener!!.onBannerAdLoadFailed(IronSourceError(1, "no fill"))
        assertEquals(View.GONE, container.visibility)
    }
}
