// Stand-in for the status server: an HTTP server on 127.0.0.1 that answers the reply it is given and
// keeps the last message it received. The JVM's https handler sends the status host to it.
package statusserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

class StatusServer(@Volatile var reply: String) {
    @Volatile var lastMessage: String? = null
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            lastMessage = exchange.requestURI.rawQuery?.substringAfter("message=")
            val body = reply.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("statusserver.port", server.address.port.toString())
        try {
            val default = URL("https://localhost/")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection =
                        if (u.host != "vpnstatus.example") URL(default, u.toExternalForm()).openConnection()
                        else URL("http", "127.0.0.1", System.getProperty("statusserver.port").toInt(), u.file).openConnection()
                }
            }
        } catch (_: Error) {
            // set once per JVM; that handler reads the new port
        }
    }

    fun stop() = server.stop(0)
}
