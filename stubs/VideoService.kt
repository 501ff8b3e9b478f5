// Stand-in for the app's video web service: a small HTTP server on this machine's loopback that
// answers the form POST to the category videos endpoint with {"data":[...]}, the asked page_no of
// the asked category_name's videos, PAGE_SIZE a page, read from stubs/videos.tsv (category,
// video_id, video_disp_name, video_thumbnail, video_name, user_view, user_download). A wrong
// secure_token_key gets a reply without data.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class VideoService(endpoint: String, secureToken: String) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    // The form of every request, as received.
    val received = CopyOnWriteArrayList<Map<String, String>>()

    val url get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/$endpoint") { exchange ->
            val form = String(exchange.requestBody.readBytes()).split("&").associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            received.add(form)
            val reply = JSONObject()
            if (form["secure_token_key"] == secureToken) {
                val page = form["page_no"]?.toIntOrNull() ?: 1
                val rows = File("stubs/videos.tsv").readLines().map { it.split("\t") }
                    .filter { it[0] == form["category_name"] }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                reply.put("data", JSONArray(rows.map { row ->
                    JSONObject(FIELDS.indices.associate { FIELDS[it] to row[it + 1] })
                }))
            } else {
                reply.put("message", "invalid secure_token_key")
            }
            val body = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        const val PAGE_SIZE = 7
        val FIELDS = listOf("video_id", "video_disp_name", "video_thumbnail", "video_name", "user_view", "user_download")
    }
}
