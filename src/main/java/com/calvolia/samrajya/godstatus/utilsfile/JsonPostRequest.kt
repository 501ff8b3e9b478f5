/*
 * Builds a Volley request whose body comes from getParams. Volley parses the reply on its network
 * thread, decoding it with the charset named in its Content-Type, and delivers the parsed object
 * to the listener.
 */
package com.calvolia.samrajya.godstatus.utilsfile

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

// Posts its params as a form and parses the reply as a JSONObject.
class JsonPostRequest(
    method: Int,
    url: String,
    private val params: Map<String, String>,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): Map<String, String> = params

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // Volley falls back to ISO-8859-1 when the header names no charset.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            Response.success(JSONObject(json), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            // Only a JSONException is turned into a ParseError, which Volley passes to the error
            // listener rather than the listener.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
