// Stand-in for the app's backend (in-memory, for tests and local runs only): engine.io long-polling.
// engine.io-server 6.3.2 speaks jakarta.servlet while Jetty 9.4 speaks javax.servlet: this bridges the few
// calls EngineIoServer.handleRequest makes (request/response basics, input/output streams, async).
package stubserver

import io.socket.engineio.server.EngineIoServer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object Polling {
    /** Runs engine.io's polling handler for a Jetty request (on the socket.io thread, waiting for it). */
    fun handle(eio: EngineIoServer, req: javax.servlet.http.HttpServletRequest, resp: javax.servlet.http.HttpServletResponse) {
        val jresp = response(resp)
        val jreq = request(req, jresp)
        val done = java.util.concurrent.CompletableFuture<Unit>()
        Realtime.run { try { eio.handleRequest(jreq, jresp); done.complete(Unit) } catch (t: Throwable) { done.completeExceptionally(t) } }
        done.get(60, java.util.concurrent.TimeUnit.SECONDS)
    }

    private fun request(r: javax.servlet.http.HttpServletRequest, resp: jakarta.servlet.http.HttpServletResponse): jakarta.servlet.http.HttpServletRequest {
        var async: jakarta.servlet.AsyncContext? = null
        lateinit var self: jakarta.servlet.http.HttpServletRequest
        self = proxy(jakarta.servlet.http.HttpServletRequest::class.java, r, javax.servlet.http.HttpServletRequest::class.java) { m, _ ->
            when (m.name) {
                "getInputStream" -> r.inputStream.let { inp ->
                    object : jakarta.servlet.ServletInputStream() {
                        override fun read() = inp.read()
                        override fun read(b: ByteArray, off: Int, len: Int) = inp.read(b, off, len)
                        override fun close() = inp.close()
                        override fun isFinished() = inp.isFinished
                        override fun isReady() = inp.isReady
                        // The stub's input stream turns away any read listener with
                        // UnsupportedOperationException, whereas a servlet container's
                        // ServletInputStream registers it for non-blocking reads.
                        override fun setReadListener(l: jakarta.servlet.ReadListener?) = throw UnsupportedOperationException()
                    }
                }
                "startAsync" -> asyncOf(r.startAsync(), self, resp).also { async = it }
                "getAsyncContext" -> async ?: asyncOf(r.asyncContext, self, resp).also { async = it }
                else -> NOT_MINE
            }
        }
        return self
    }

    private fun response(r: javax.servlet.http.HttpServletResponse): jakarta.servlet.http.HttpServletResponse =
        proxy(jakarta.servlet.http.HttpServletResponse::class.java, r, javax.servlet.http.HttpServletResponse::class.java) { m, _ ->
            if (m.name != "getOutputStream") NOT_MINE else r.outputStream.let { out ->
                object : jakarta.servlet.ServletOutputStream() {
                    override fun write(b: Int) = out.write(b)
                    override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)
                    override fun flush() = out.flush()
                    override fun close() = out.close()
                    override fun isReady() = out.isReady
                    // The output stream likewise throws UnsupportedOperationException for any
                    // write listener, where a container's ServletOutputStream would register it.
                    override fun setWriteListener(l: jakarta.servlet.WriteListener?) = throw UnsupportedOperationException()
                }
            }
        }

    private fun asyncOf(a: javax.servlet.AsyncContext, req: jakarta.servlet.ServletRequest, resp: jakarta.servlet.ServletResponse): jakarta.servlet.AsyncContext {
        lateinit var self: jakarta.servlet.AsyncContext
        self = proxy(jakarta.servlet.AsyncContext::class.java, a, javax.servlet.AsyncContext::class.java) { m, args ->
            when (m.name) {
                "getRequest" -> req
                "getResponse" -> resp
                "addListener" -> {
                    val l = args!![0] as jakarta.servlet.AsyncListener
                    val ev = jakarta.servlet.AsyncEvent(self, req, resp)
                    a.addListener(object : javax.servlet.AsyncListener {
                        override fun onComplete(e: javax.servlet.AsyncEvent) = l.onComplete(ev)
                        override fun onTimeout(e: javax.servlet.AsyncEvent) = l.onTimeout(ev)
                        override fun onError(e: javax.servlet.AsyncEvent) = l.onError(ev)
                        override fun onStartAsync(e: javax.servlet.AsyncEvent) = l.onStartAsync(ev)
                    })
                }
                else -> NOT_MINE
            }
        }
        return self
    }

    private val NOT_MINE = Any()

    /** A [iface] proxy: [special] first, else the same-named javax method with the same parameter types. */
    private fun <T> proxy(iface: Class<T>, target: Any, javaxIface: Class<*>, special: (Method, Array<Any?>?) -> Any?): T =
        iface.cast(Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, args ->
            val r = special(m, args)
            if (r !== NOT_MINE) return@newProxyInstance r
            val same = try {
                if (m.declaringClass == Any::class.java) m else javaxIface.getMethod(m.name, *m.parameterTypes)
            } catch (e: NoSuchMethodException) { throw UnsupportedOperationException("servlet bridge: ${m.name}") }
            try { same.invoke(target, *(args ?: emptyArray())) } catch (e: InvocationTargetException) { throw e.targetException }
        })
}
