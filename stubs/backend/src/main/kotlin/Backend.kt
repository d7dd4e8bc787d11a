// Stand-in for the apps' backend API server, which can't be had here. It serves the endpoints of
// ApiInterface and TokenAuthenticator on loopback, from the data file backend/data.json: password and
// refresh-token grants, bearer tokens with a settable lifetime, users/me, the stamp actions, stamp
// lookups, and the active / add-action / delete changes to its stamps, kept in memory while it runs.
// Image URLs in its data point back at it, and it answers each with a plain placeholder picture.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class Backend(port: Int = 0, private val tokenLifetimeMillis: Long = 3_600_000) {
    private class Token(val username: String, val expiresAt: Long)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url = "http://127.0.0.1:${server.address.port}/"
    private val data: JsonObject = javaClass.getResourceAsStream("/backend/data.json")!!.reader(Charsets.UTF_8).use {
        JsonParser.parseString(it.readText().replace("{base}/", url)).asJsonObject
    }
    private val accessTokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, String>()

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                try {
                    route(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    reply(it, 500, error("server_error"))
                }
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val post = exchange.requestMethod == "POST"
        when {
            post && path == "/oauth/token" -> token(exchange)
            !post && path.startsWith("/images/") -> image(exchange, path)
            else -> {
                val user = bearerUser(exchange) ?: return reply(exchange, 401, error("invalid_token"))
                when {
                    !post && path == "/users/me" -> reply(exchange, 200, profile(user))
                    !post && path == "/stamp/actions" -> reply(exchange, 200, data["actions"])
                    !post && path.startsWith("/stamp/") -> {
                        val stamp = stamp(path.removePrefix("/stamp/"))
                        if (stamp == null) reply(exchange, 404, error("stamp_not_found")) else reply(exchange, 200, view(stamp))
                    }
                    post && path in listOf("/stamp/active", "/stamp/add-action", "/stamp/delete") ->
                        change(exchange, path.removePrefix("/stamp/"), user)
                    else -> reply(exchange, 404, error("not_found"))
                }
            }
        }
    }

    private fun token(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val clientKnown = data["clients"].asJsonArray.map { it.asJsonObject }
            .any { it["id"].asString == form["client_id"] && it["secret"].asString == form["client_secret"] }
        if (!clientKnown) return reply(exchange, 401, error("invalid_client"))
        val username = when (form["grant_type"]) {
            "password" -> users().firstOrNull { it["username"].asString == form["username"] && it["password"].asString == form["password"] }
                ?.get("username")?.asString ?: return reply(exchange, 400, error("invalid_grant"))
            "refresh_token" -> refreshTokens[form["refresh_token"]] ?: return reply(exchange, 401, error("invalid_grant"))
            else -> return reply(exchange, 400, error("unsupported_grant_type"))
        }
        val access = UUID.randomUUID().toString()
        accessTokens[access] = Token(username, System.currentTimeMillis() + tokenLifetimeMillis)
        val refresh = form["refresh_token"] ?: UUID.randomUUID().toString().also { refreshTokens[it] = username }
        val user = users().first { it["username"].asString == username }
        val body = profile(user)
        body.addProperty("access_token", access)
        body.addProperty("refresh_token", refresh)
        body.addProperty("token_type", "bearer")
        body.addProperty("expires_in", tokenLifetimeMillis / 1000)
        body.addProperty("extraScopes", user["scopes"].asString)
        reply(exchange, 200, body)
    }

    private fun bearerUser(exchange: HttpExchange): JsonObject? {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return null
        val token = accessTokens[header.removePrefix("Bearer ")] ?: return null
        if (token.expiresAt < System.currentTimeMillis()) return null
        return users().first { it["username"].asString == token.username }
    }

    private fun profile(user: JsonObject) = JsonObject().apply {
        val unit = unit(user["unit"].asString)
        addProperty("name", user["name"].asString)
        addProperty("unitName", unit["name"].asString)
        addProperty("unitLogo", unit["logo"].asString)
    }

    /** Applies an active, add-action or delete body to every stamp it names, or to none when one is unknown. */
    private fun change(exchange: HttpExchange, kind: String, user: JsonObject) {
        val body = JsonParser.parseString(exchange.requestBody.reader(Charsets.UTF_8).readText()).asJsonObject
        val codes = body.getAsJsonArray("stampCodes")?.map { it.asString }.orEmpty()
        val stamps = codes.map { stamp(it) ?: return reply(exchange, 404, error("stamp_not_found: $it")) }
        if (stamps.isEmpty()) return reply(exchange, 400, error("no_stamp_codes"))
        val actionCode = if (kind == "add-action") body["action"]?.takeIf { !it.isJsonNull }?.asString else "active"
        if (kind == "add-action" && data["actions"].asJsonArray.none { it.asJsonObject["actionCode"].asString == actionCode }) {
            return reply(exchange, 400, error("unknown_action"))
        }
        val time = body["updateDate"]?.asLong ?: System.currentTimeMillis()
        synchronized(data) {
            for (stamp in stamps) {
                if (kind == "delete") {
                    stamp.addProperty("delFlag", 1)
                    continue
                }
                if (kind == "active") stamp.addProperty("activeDate", time)
                stamp.getAsJsonArray("actions").add(JsonObject().apply {
                    addProperty("action", actionCode)
                    addProperty("updateDate", time)
                    addProperty("unit", user["unit"].asString)
                    addProperty("operator", user["name"].asString)
                    add("lat", body["lat"])
                    add("lng", body["lng"])
                    addProperty("scanAddress", "${body["lat"]}, ${body["lng"]}")
                    add("metas", if (kind == "active") JsonObject() else body["metas"] ?: JsonObject())
                })
            }
        }
        reply(exchange, 200, JsonObject().apply { addProperty("updated", stamps.size) })
    }

    private fun stamp(code: String) = synchronized(data) {
        data["stamps"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["code"].asString == code && it["delFlag"].asInt == 0 }
    }

    /** The stamp as the apps read it: its generation, owner and each action's unit written out in full. */
    private fun view(stamp: JsonObject): JsonObject = synchronized(data) {
        val copy = stamp.deepCopy()
        val generation = data["generations"].asJsonArray.map { it.asJsonObject }.first { it["id"] == stamp["generation"] }
        copy.add("generation", generation)
        copy.add("owner", unit(generation["owner"].asString))
        copy.add("actions", JsonArray().apply {
            for (action in stamp.getAsJsonArray("actions").map { it.asJsonObject.deepCopy() }) {
                val unit = unit(action["unit"].asString)
                action.add("unit", unit)
                action.add("address", unit["address"])
                add(action)
            }
        })
        copy
    }

    private fun users() = data["users"].asJsonArray.map { it.asJsonObject }

    private fun unit(id: String) = data["units"].asJsonArray.map { it.asJsonObject }.first { it["id"].asString == id }

    private fun image(exchange: HttpExchange, path: String) {
        val picture = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val graphics = picture.createGraphics()
        graphics.color = java.awt.Color(path.hashCode() and 0x7F7F7F)
        graphics.fillRect(0, 0, 64, 64)
        graphics.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    private fun reply(exchange: HttpExchange, status: Int, body: Any?) {
        val bytes = Gson().toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** Arguments: the port (0 picks a free one) and, optionally, the token lifetime in seconds. */
fun main(args: Array<String>) {
    val backend = Backend(args.getOrNull(0)?.toInt() ?: 8080, (args.getOrNull(1)?.toLong() ?: 3600) * 1000).start()
    println("Backend stand-in listening on ${backend.url}")
}
