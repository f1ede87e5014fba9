// Stand-in for the app's backend (in-memory, for tests and local runs only): the server itself.
// HTTP (the app's api/… routes and /uploads) and socket.io share one address, as the app's one base URL wants.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.eclipse.jetty.util.thread.QueuedThreadPool
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.eclipse.jetty.server.Server as Jetty

object Server {
    /** Temp folder for uploads, sms.txt; one per JVM. */
    val dir: File by lazy { Files.createTempDirectory("stubserver").toFile().apply { deleteOnExit() } }

    private var jetty: Jetty? = null
    val router = Router()
    private var routesAdded = false

    /** The base URL once started, e.g. "http://127.0.0.1:8080". */
    var url: String = ""
        private set

    /**
     * Starts on 127.0.0.1:[port] (0 = any free port), loading the seed; returns the bound port.
     * Already running (on [port], or any port when [port] is 0): returns that port and keeps the state.
     */
    @Synchronized fun start(port: Int = 0): Int {
        jetty?.let { j ->
            val now = (j.connectors[0] as ServerConnector).localPort
            if (port == 0 || port == now) return now
            stop()
        }
        if (!routesAdded) {
            // Public files: Glide, VideoView and DownloadManager send no token.
            router.get("uploads/{name}", open = true) { c -> Uploads.file(c.param("name"))?.let { Uploads.raw(it) } ?: fail(404, "فایل پیدا نشد") }
            areas.forEach { it.register(router) }
            routesAdded = true
        }
        reset()
        val j = Jetty(QueuedThreadPool().apply { isDaemon = true })
        val conn = ServerConnector(j).apply { host = "127.0.0.1"; this.port = port }
        j.addConnector(conn)
        Realtime.start()
        j.handler = ServletContextHandler(ServletContextHandler.NO_SESSIONS).apply {
            contextPath = "/"
            addServlet(ServletHolder(Realtime.Servlet()).apply { isAsyncSupported = true }, "/socket.io/*")
            addServlet(ServletHolder(ApiServlet()), "/*")
        }
        j.start()
        jetty = j
        url = "http://127.0.0.1:${conn.localPort}"
        return conn.localPort
    }

    /** For app tests: starts once per JVM, points the app at it (System property `melmeno.site`), returns the URL. */
    @Synchronized fun ensure(): String {
        start()
        System.setProperty("melmeno.site", url)
        return url
    }

    @Synchronized fun stop() {
        jetty?.stop(); jetty = null
        Realtime.stop()
    }

    /** Back to the seed: store, tokens, codes and uploads. */
    @Synchronized fun reset() {
        // seed.json, then each area's own seed/<area>.json: their collections and singletons are added.
        val seed = parseJson(seedFile().readText())!!.asJsonObject
        File(seedFile().parentFile, "seed").listFiles { f -> f.name.endsWith(".json") }?.sorted()?.forEach { f ->
            val more = parseJson(f.readText())!!.asJsonObject
            for (part in listOf("collections", "singletons")) {
                val into = seed.getAsJsonObject(part) ?: JsonObject().also { seed.add(part, it) }
                more.getAsJsonObject(part)?.entrySet()?.forEach { (k, v) ->
                    if (part == "collections" && into.has(k)) into.getAsJsonArray(k).addAll(v.asJsonArray) else into.add(k, v)
                }
            }
        }
        Store.reset(seed)
        Tokens.clear(); Otp.clear(); Sms.clear()
        Uploads.dir.listFiles()?.forEach { it.delete() }
    }

    /** stubs/server/seed.json (property `stubserver.seed`, or found from the working folder upwards). */
    private fun seedFile(): File {
        System.getProperty("stubserver.seed")?.let { return File(it) }
        var d: File? = File(System.getProperty("user.dir")).absoluteFile
        while (d != null) {
            File(d, "stubs/server/seed.json").takeIf { it.isFile }?.let { return it }
            d = d.parentFile
        }
        error("stubs/server/seed.json not found (set -Dstubserver.seed=…)")
    }

    fun join() = jetty?.join()

    /** Runs the router for every request outside /socket.io/. */
    private class ApiServlet : HttpServlet() {
        override fun service(req: HttpServletRequest, resp: HttpServletResponse) {
            val path = (req.requestURI ?: "/").split('/').joinToString("/") { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val query = (req.queryString ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val out: Any? = try {
                val (route, params) = router.match(req.method, path) ?: fail(404, "مسیر پیدا نشد: ${req.method} $path")
                val token = req.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
                val user = Tokens.user(token)
                if (!route.open && user == null) fail(401, "توکن نامعتبر است؛ دوباره وارد شوید")
                if (route.roles.isNotEmpty() && user?.s("role") !in route.roles) fail(403, "به این بخش دسترسی ندارید")
                val body = try { parseJson(req.inputStream.readBytes().toString(Charsets.UTF_8)) } catch (e: Exception) { fail(400, "بدنهٔ JSON نامعتبر است") }
                val headers = req.headerNames.toList().associateWith { req.getHeader(it) }
                route.handler(Call(req.method, path, params, query, body, user, headers))
            } catch (e: ApiError) {
                resp.status = e.status; msg(e.message)
            } catch (e: Exception) {
                e.printStackTrace(); resp.status = 500; msg("خطای سرور: ${e.message}")
            }
            when (out) {
                NoContent -> resp.status = 204
                is Raw -> {
                    resp.contentType = out.mime
                    out.name?.let { resp.setHeader("Content-Disposition", "inline; filename=\"$it\"") }
                    resp.setContentLength(out.bytes.size)
                    resp.outputStream.write(out.bytes)
                }
                else -> {
                    val bytes = gson.toJson(if (out is JsonElement) out else toJson(out ?: JsonObject())).toByteArray(Charsets.UTF_8)
                    resp.contentType = "application/json; charset=utf-8"
                    resp.setContentLength(bytes.size)
                    resp.outputStream.write(bytes)
                }
            }
        }
    }
}

/** Runs the stand-in alone: port from the first argument, or 8080. */
fun main(args: Array<String>) {
    val port = Server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in backend at http://127.0.0.1:$port  (one-time codes are printed here and in ${File(Server.dir, "sms.txt")})")
    Server.join()
}
