/*
 * Runs the VPN dashboard screen: onCreate reads the default preferences, stores a random UUID on
 * first launch, pre-fills the hostname field and wires the control button, whose label decides
 * whether a tap connects or disconnects. It also starts a once-a-second CreditsTimerTask and a
 * status check on the IO dispatcher, and each resume asks for a banner. The top-level vars hold
 * process-wide state shared with other code through the setter functions.
 */
package com.sydetia.russiavpn

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import de.blinkt.openvpn.core.OpenVPNThread
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constant's name is used as the Intent action string, which RussiaVpnService compares against
 * ACTION_CONNECT.name.
 */
enum class VpnAction { ACTION_CONNECT, ACTION_DISCONNECT }

/** 1 while the dashboard is in front. */
var appstatus = 0

@JvmField var ipaddr = ""
@JvmField var disabledads = 0
@JvmField var disabledgamads = 0
@JvmField var disabledgamnativeads = 0
@JvmField var disabledadmobnativeads = 0
@JvmField var adsratio = 0

fun setIpaddr(value: String) { ipaddr = value }
fun setDisabledads(value: Int) { disabledads = value }
fun setDisabledgamads(value: Int) { disabledgamads = value }
fun setDisabledgamnativeads(value: Int) { disabledgamnativeads = value }
fun setDisabledadmobnativeads(value: Int) { disabledadmobnativeads = value }
fun setAdsratio(value: Int) { adsratio = value }

class DashboardActivity : Activity() {
    /**
     * Both are lateinit and assigned in onCreate; the status handlers reuse this one editor
     * through the activity.
     */
    lateinit var prefs: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    /**
     * In-memory copy of the ZEROADS preference; onInvalidStatus resets both the copy and the
     * preference together.
     */
    var zeroads = ""
    /**
     * Public and mutable; the tests set both directly to drive the credit countdown.
     */
    var timeleft = 0
    var timeconnect = 0
    /**
     * Becomes 1 on the first loadBannerAds call and is never reset here, so later resumes create
     * no extra banner.
     */
    var bannerads = 0
    val vpnThread = OpenVPNThread()
    /**
     * One Timer per activity; onDestroy cancels it so its thread stops running the credits task.
     */
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        editor = prefs.edit()
        // isNullOrEmpty treats a missing key and a stored empty value alike, so the UUID is
        // written once and then kept.
        if (prefs.getString("UUID", "").isNullOrEmpty()) {
            editor.putString("UUID", UUID.randomUUID().toString()).apply()
        }
        zeroads = prefs.getString("ZEROADS", "").toString()
        findViewById<EditText>(R.id.editTextHostname).setText(prefs.getString("HOST", ""))
        val buttonControl = findViewById<Button>(R.id.buttonControl)
        buttonControl.setOnClickListener {
            // The label is switched before the start is attempted, so if the start throws, the
            // button already reads DISCONNECT and the next tap takes the disconnect branch.
            if (buttonControl.text.toString() == "CONNECT") {
                buttonControl.text = "DISCONNECT"
                try {
                    VpnStartAction(this, prefs).start()
                } catch (e: Exception) {
                    InvalidConnectionNotice(this, "OpenVPN").display()
                }
            } else {
                buttonControl.text = "CONNECT"
                // The disconnect intent goes to RussiaVpnService first, then the OpenVPN process
                // is stopped.
                startVpnService(VpnAction.ACTION_DISCONNECT)
                vpnThread.stopProcess()
            }
        }
        // First run after 1000 ms, then every 1000 ms, on the Timer's own thread rather than the
        // main thread.
        timer.schedule(CreditsTimerTask(this, findViewById<TextView>(R.id.textViewCredits)), 1000L, 1000L)
        // GlobalScope is not tied to the activity, so this check is not cancelled when the
        // activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            checkDashboardStatus(this@DashboardActivity, editor, prefs)
        }
    }

    override fun onResume() {
        super.onResume()
        appstatus = 1
        loadBannerAds()
    }

    override fun onPause() {
        super.onPause()
        appstatus = 0
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    fun startVpnService(action: VpnAction) {
        // VpnService.prepare returns an Intent only when user consent is still needed, and that
        // consent screen is then shown; the service start on the next line follows at once in both
        // cases.
        if (action == VpnAction.ACTION_CONNECT) VpnService.prepare(this)?.let { startActivity(it) }
        startService(Intent(this, RussiaVpnService::class.java).setAction(action.name))
    }

    fun loadBannerAds() {
        // Guards against stacking banners, because onResume calls this on every return to the
        // front.
        if (bannerads == 1) return
        bannerads = 1
        val banner = IronSource.createBanner(this, ISBannerSize.BANNER)
        banner.bannerListener = IronSourceBannerListener(findViewById(R.id.adContainer), banner, this)
        IronSource.loadBanner(banner)
    }
}
