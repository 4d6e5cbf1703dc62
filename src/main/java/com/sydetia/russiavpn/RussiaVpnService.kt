package com.sydetia.russiavpn

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.net.InetAddress

/** The app's own VPN connection. */
class RussiaVpnService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Closing first means a repeated connect does not leave the previous descriptor open.
        tunnel?.close()
        tunnel = null
        // A null intent has a null action, so it also stops the service.
        if (intent?.action == VpnAction.ACTION_CONNECT.name) {
            // establish() returns null if the user has not granted VPN consent through
            // VpnService.prepare.
            tunnel = Builder()
                .setSession(getString(R.string.app_name))
                .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .establish()
        } else {
            stopSelf()
        }
        // START_NOT_STICKY means the system does not restart the service after killing the
        // process.
        return START_NOT_STICKY
    }
}
