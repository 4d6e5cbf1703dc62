/*
 * A class whose start method does nothing.
 */
package com.sydetia.russiavpn

class PlaceholderAction {
    fun start() {
    }
}
