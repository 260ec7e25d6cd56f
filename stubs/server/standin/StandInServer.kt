// Stand-in for the service-desk server the app talks to; this file is the HTTP side: a JDK
// HttpServer on 127.0.0.1 (free port by default) with one dispatcher over every call the app makes
// in server mode (base URL without atlassian.net). Answers are computed from DeskData: login checks
// the password and sets a JSESSIONID cookie that later calls must carry (or HTTP Basic with the
// password); otherwise 401. The add-on licence endpoint always refuses ({"result":"noLicense"}).
// Tests: StandInServer().start() ... .url ... .data ... .stop(). By hand:
//   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer [-Dexec.args=PORT]
package standin

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

/**
 * Serves the service-desk HTTP calls from an in-process JDK server bound to the loopback address,
 * on the given port or a free one when it is 0. Each exchange is parsed into a Call and then
 * handled while holding the DeskData lock, so calls never interleave. Under that lock, dispatch
 * authenticates the caller and picks the first route whose regex matches the whole decoded path
 * and whose method matches. Route handlers read and change the shared DeskData and build Replies.
 * A Fail becomes a JSON error carrying its status, any other exception becomes a 500, and every
 * call under the lock is appended to the log.
 */
class StandInServer(private val port: Int = 0, val data: DeskData = DeskData.seeded()) {

    class Call(val method: String, val path: String, val query: Map<String, List<String>>, val headers: Headers,
               val body: ByteArray, val base: String) {
        var user: User? = null
        val text: String get() = String(body, Charsets.UTF_8)
        val json: Any? by lazy { try { Json.parse(text) } catch (e: Exception) { null } }
        val form: Map<String, List<String>> by lazy { parseQuery(text) }
        fun q(name: String) = query[name]?.firstOrNull()
    }

    class Reply(val status: Int, val body: ByteArray, val type: String = "application/json;charset=UTF-8",
                val headers: Map<String, String> = emptyMap())

    private class Route(val method: String, pattern: String, val isPublic: Boolean, val handle: (Call, List<String>) -> Reply) {
        val regex = Regex(pattern)
    }

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Base URL to type into the app, e.g. http://127.0.0.1:34567 */
    val url: String get() = "http://127.0.0.1:${server?.address?.port ?: throw IllegalStateException("Not started")}"
    val baseUrl: String get() = url

    fun start(): StandInServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** Signs the seeded customer in without HTTP and gives the Cookie header value, for tests. */
    fun sessionCookie(userName: String = USER): String = synchronized(data) {
        val id = UUID.randomUUID().toString().replace("-", "").uppercase()
        data.sessions[id] = data.user(userName)!!.key
        "JSESSIONID=$id"
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
            val call = Call(ex.requestMethod.uppercase(), ex.requestURI.rawPath.let { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") },
                    parseQuery(ex.requestURI.rawQuery ?: ""), ex.requestHeaders, ex.requestBody.readBytes(), "http://$host")
            synchronized(data) {
                val r = try { dispatch(call) } catch (f: Fail) {
                    json(mapOf("errorMessage" to f.message, "errorMessages" to listOf(f.message), "errors" to f.errors), f.status)
                }
                data.log.add("${call.method} ${ex.requestURI} -> ${r.status}")
                r
            }
        } catch (e: Exception) {
            json(mapOf("errorMessage" to e.toString()), 500)
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) } else ex.close()
    }

    private fun dispatch(c: Call): Reply {
        c.user = authenticate(c)
        val hits = routes.mapNotNull { r -> r.regex.matchEntire(c.path)?.let { r to it.groupValues.drop(1) } }
        if (hits.isEmpty()) throw Fail(404, "Nothing at ${c.path}")
        val (route, args) = hits.firstOrNull { it.first.method == c.method } ?: throw Fail(405, "${c.method} not allowed on ${c.path}")
        if (!route.isPublic && c.user == null) throw Fail(401, "You are not logged in")
        return route.handle(c, args)
    }

    /** A JSESSIONID cookie of a live session, or HTTP Basic with the right password. */
    private fun authenticate(c: Call): User? {
        for (cookie in c.headers["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() })
            if (cookie.startsWith("JSESSIONID=")) data.sessions[cookie.removePrefix("JSESSIONID=")]?.let { return data.user(it) }
        val auth = c.headers.getFirst("Authorization") ?: return null
        if (!auth.startsWith("Basic ")) return null
        val (name, password) = String(Base64.getDecoder().decode(auth.removePrefix("Basic ").trim())).split(":", limit = 2) + ""
        return data.user(name)?.takeIf { it.password != null && it.password == password }
    }

    private fun views(c: Call) = Views(data, c.base)
    private fun me(c: Call) = c.user!!
    private fun xsrf(u: User) = data.xsrfTokens.getOrPut(u.key) { UUID.randomUUID().toString() }
    private fun visible(c: Call, key: String) = views(c).visibleRequest(me(c), key)
    private fun comment(body: String) = "<p>${Views.esc(body).replace("\n", "<br/>")}</p>"

    private fun paged(c: Call, all: List<Any?>): Reply {
        val start = c.q("start")?.toIntOrNull() ?: 0
        val limit = c.q("limit")?.toIntOrNull() ?: 50
        val values = all.drop(start).take(limit)
        return json(mapOf("size" to values.size, "start" to start, "limit" to limit, "isLastPage" to (start + limit >= all.size), "values" to values))
    }

    private val routes: List<Route> = listOf(
            Route("GET", "/rest/servicedeskapi/info", true) { c, _ ->
                json(mapOf("version" to "5.4.0", "platformVersion" to "9.4.0", "isLicensedForUse" to true,
                        "_links" to mapOf("self" to "${c.base}/rest/servicedeskapi/info", "base" to c.base)))
            },
            Route("POST", "/servicedesk/customer/user/login", true) { c, _ ->
                val u = data.user(c.form["os_username"]?.firstOrNull())
                if (u?.password == null || u.password != c.form["os_password"]?.firstOrNull())
                    json(mapOf("loginSucceeded" to false), headers = mapOf("X-Seraph-LoginReason" to "AUTHENTICATED_FAILED"))
                else json(mapOf("loginSucceeded" to true, "redirectUrl" to "${c.base}/servicedesk/customer/portals"),
                        headers = mapOf("Set-Cookie" to newSession(u)))
            },
            Route("POST", "/jsd-login/v1/authentication/authenticate", true) { c, _ ->
                val u = data.users.firstOrNull { it.email.equals(c.json.str("email"), true) || it.name == c.json.str("email") }
                if (u?.password == null || u.password != c.json.str("password")) throw Fail(401, "Wrong e-mail or password")
                json(mapOf("loginSucceeded" to true), headers = mapOf("Set-Cookie" to newSession(u)))
            },
            Route("GET", "/servicedesk/customer/user/logout", true) { c, _ ->
                c.headers["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
                        .filter { it.startsWith("JSESSIONID=") }.forEach { data.sessions.remove(it.removePrefix("JSESSIONID=")) }
                json(emptyMap<String, Any>())
            },
            Route("POST", "/servicedesk/customer/user/forgotpassword", true) { c, _ ->
                val name = c.json.str("username") ?: c.form["username"]?.firstOrNull()
                data.user(name)?.let { data.passwordResets.add(it.key) } ?: throw Fail(400, "No user $name")
                json(emptyMap<String, Any>())
            },
            // Sign-up of a new customer (JSON email, fullname, password); the e-mail is the user name.
            Route("POST", "/servicedesk/customer/user/signup", true) { c, _ ->
                if (!data.signUpEnabled) throw Fail(403, "Sign-up is not allowed")
                val email = c.json.str("email")?.trim().orEmpty()
                val fullName = c.json.str("fullname")?.trim().orEmpty()
                val password = c.json.str("password").orEmpty()
                if (!email.contains("@") || fullName.isEmpty() || password.isEmpty()) throw Fail(400, "E-mail, full name and password are required")
                if (data.user(email) != null || data.users.any { it.email.equals(email, true) }) throw Fail(400, "$email is already signed up")
                data.users += User(email.lowercase(), email.lowercase(), fullName, email, password)
                json(emptyMap<String, Any>())
            },
            Route("POST", "/rest/servicedesk/1/customer/models", true) { c, _ ->
                json(views(c).models(c.user, c.json) { xsrf(me(c)) })
            },
            // The add-on licence check: this stand-in has no licence server, so it always refuses.
            Route("GET", "/plugins/servlet/branded/mfjsdc/license", true) { _, _ -> json(mapOf("result" to "noLicense")) },
            Route("POST", "/plugins/servlet/branded/mfjsdc/Customer", false) { c, _ ->
                data.pushTokens[me(c).key] = c.q("token") ?: throw Fail(400, "token missing")
                Reply(200, "OK".toByteArray(), "text/plain")
            },
            Route("POST", "/plugins/servlet/branded/mfjsdc/CustomerLogout", false) { c, _ ->
                data.pushTokens.remove(me(c).key)
                Reply(200, "OK".toByteArray(), "text/plain")
            },
            Route("GET", "/plugins/servlet/branded/mfjsdc/NotificationsHistory", false) { c, _ ->
                val key = c.q("userKey") ?: me(c).key
                if (key != me(c).key) throw Fail(403, "Not your notifications")
                val offset = c.q("offset")?.toIntOrNull() ?: 0
                val limit = c.q("limit")?.toIntOrNull() ?: 20
                json(data.notifications.filter { it.userKey == key }.sortedByDescending { it.date }.drop(offset).take(limit).map { n ->
                    mapOf("id" to n.id, "issueKey" to n.issueKey, "notificationTitle" to n.title, "notificationMessage" to n.message,
                            "notificationDate" to n.date.toString(), "actionMaker" to data.user(n.actorKey)?.displayName,
                            "actionMakerAvatarUrl" to views(c).avatar(data.user(n.actorKey), "large"), "portalId" to n.portalId.toString())
                })
            },
            Route("GET", "/rest/servicedesk/search/1/search/request-type", false) { c, _ ->
                val q = c.q("query").orEmpty().trim()
                val sd = c.q("serviceDeskId")?.toIntOrNull()
                val hits = data.portals.filter { sd == null || it.serviceDeskId == sd }.flatMap { p -> p.types.map { p to it } }
                        .filter { (_, t) -> q.isEmpty() || t.name.contains(q, true) || t.description.contains(q, true) }
                json(mapOf("requestTypes" to hits.take(c.q("resultLimit")?.toIntOrNull() ?: 20).map { (p, t) ->
                    views(c).requestTypeJson(p, t) + mapOf("portalName" to p.name)
                }))
            },
            Route("GET", "/rest/servicedesk/knowledgebase/latest/articles/(shared/)?search", false) { c, a ->
                val q = c.q("query").orEmpty().trim()
                val project = if (a[0].isEmpty()) c.q("project") else null
                val per = c.q("resultsPerPage")?.toIntOrNull() ?: 20
                val page = maxOf(1, c.q("pageNumber")?.toIntOrNull() ?: 1)
                val hits = data.articles.filter { project == null || it.portal.key.equals(project, true) }
                        .filter { q.isEmpty() || it.title.contains(q, true) || it.body.contains(q, true) }
                json(mapOf("total" to hits.size, "pageNumber" to page, "resultsPerPage" to per, "results" to
                        hits.drop((page - 1) * per).take(per).map { art ->
                            mapOf("id" to art.id, "title" to art.title, "portalName" to art.portal.name, "portalId" to art.portal.id,
                                    "bodyTextHighlights" to highlight(art.body, q), "url" to "/kb/article/${art.id}", "appLinkUrl" to c.base)
                        }))
            },
            Route("GET", "/rest/refinedtheme-jsd/latest/client/(site|category)/(.+)", false) { _, _ ->
                json(data.refinedThemeSite ?: throw Fail(404, "Refined Theme is not installed"))
            },
            Route("GET", "/kb/article/(\\d+)", false) { _, a ->
                val art = data.articles.firstOrNull { it.id == a[0].toInt() } ?: throw Fail(404, "No article ${a[0]}")
                html("<html><head><title>${Views.esc(art.title)}</title></head><body><h1>${Views.esc(art.title)}</h1><p>${Views.esc(art.body)}</p></body></html>")
            },
            Route("GET", "/rest/servicedeskapi/servicedesk/(\\d+)/requesttype/(\\d+)/field", false) { _, a ->
                val (p, t) = data.requestType(a[1].toInt())?.takeIf { it.first.serviceDeskId == a[0].toInt() }
                        ?: throw Fail(404, "No request type ${a[1]} in service desk ${a[0]}")
                // canRaiseOnBehalfOf and canAddRequestParticipants are always true here, whereas
                // the real request-type field endpoint works them out from the caller's
                // permissions.
                json(mapOf("requestTypeFields" to t.fields.map { Views(data, "").restFieldJson(it) }, "canRaiseOnBehalfOf" to true,
                        "canAddRequestParticipants" to true, "serviceDeskId" to p.serviceDeskId))
            },
            Route("POST", "/rest/servicedeskapi/servicedesk/(\\d+)/attachTemporaryFile", false) { c, a ->
                data.portals.firstOrNull { it.serviceDeskId == a[0].toInt() } ?: throw Fail(404, "No service desk ${a[0]}")
                // No X-Atlassian-Token: no-check header is required here, unlike the real
                // attachTemporaryFile endpoint, which rejects multipart uploads that lack it.
                val files = multipart(c).filter { it.filename != null }
                if (files.isEmpty()) throw Fail(400, "No file part")
                json(mapOf("temporaryAttachments" to files.map { (_, name, type, bytes) ->
                    val id = "temp${data.nextId()}"
                    data.tempFiles[id] = Attachment(data.nextId().toInt(), name!!, type, bytes, me(c).key)
                    mapOf("temporaryAttachmentId" to id, "fileName" to name)
                }))
            },
            Route("GET", "/servicedesk/customershim/secure/attachment/(\\d+)/(.*)", false) { c, a ->
                val r = data.requests.firstOrNull { r -> r.attachments.any { it.id == a[0].toInt() } } ?: throw Fail(404, "No attachment")
                if (!data.canSee(me(c), r)) throw Fail(403, "No permission")
                val att = r.attachments.first { it.id == a[0].toInt() }
                Reply(200, att.bytes, att.mimeType, mapOf("Content-Disposition" to "attachment; filename=\"${att.filename}\""))
            },
            Route("POST", "/servicedesk/customer/portal/(\\d+)/create/(\\d+)", false) { c, a ->
                if (c.form["atl_token"]?.firstOrNull() != xsrf(me(c))) throw Fail(403, "XSRF check failed")
                val skip = setOf("atl_token", "projectId", "pid", "filetoconvert", "requestProperties")
                val r = create(c, a[0].toInt(), a[1].toInt(), c.form.filterKeys { it !in skip }, c.form["filetoconvert"].orEmpty())
                json(mapOf("issue" to mapOf("key" to r.key, "id" to r.id, "summary" to r.summary, "status" to r.status,
                        "portalId" to r.portal.id, "requestTypeId" to r.type.id), "redirectUrl" to "/servicedesk/customer/portal/${r.portal.id}/${r.key}"))
            },
            Route("POST", "/rest/servicedeskapi/request", false) { c, _ ->
                val values = c.json.obj("requestFieldValues").orEmpty().mapValues { flat(it.value) }.toMutableMap()
                c.json.str("raiseOnBehalfOf")?.let { values["raiseOnBehalfOf"] = listOf(it) }
                val sd = c.json.int("serviceDeskId")
                val portal = data.portals.firstOrNull { it.serviceDeskId == sd } ?: throw Fail(404, "No service desk $sd")
                val r = create(c, portal.id, c.json.int("requestTypeId") ?: 0, values - "attachment", values["attachment"].orEmpty())
                json(mapOf("issueId" to r.id.toString(), "issueKey" to r.key, "requestTypeId" to r.type.id.toString(),
                        "serviceDeskId" to portal.serviceDeskId.toString(), "createdDate" to views(c).date(r.created),
                        "reporter" to views(c).person(r.reporter), "currentStatus" to mapOf("status" to r.status)), 201)
            },
            Route("GET", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/transition", false) { c, a ->
                paged(c, data.availableTransitions(visible(c, a[0])).map { mapOf("id" to it.id.toString(), "name" to it.name) })
            },
            Route("POST", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/transition", false) { c, a ->
                val r = visible(c, a[0])
                val t = data.availableTransitions(r).firstOrNull { it.id == c.json.int("id") }
                        ?: throw Fail(400, "Transition ${c.json.str("id")} is not available in status ${r.status}")
                data.changeStatus(r, t.to, t.resolution)
                c.json.obj("additionalComment").str("body")?.takeIf { it.isNotBlank() }?.let { data.addComment(r, me(c), comment(it)) }
                data.notifyWatchers(r, me(c), "Status changed", "${me(c).displayName} changed ${r.key} to ${t.to}")
                json(emptyMap<String, Any>())
            },
            Route("GET", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/approval", false) { c, a ->
                paged(c, visible(c, a[0]).approvals.map { views(c).approvalJson(it, me(c)) })
            },
            Route("POST", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/approval/(\\d+)", false) { c, a ->
                val r = visible(c, a[0])
                val ap = r.approvals.firstOrNull { it.id == a[1].toInt() } ?: throw Fail(404, "No approval ${a[1]}")
                if (me(c).key !in ap.approvers) throw Fail(403, "You are not an approver of ${r.key}")
                if (ap.decision != "pending") throw Fail(400, "This approval was already ${ap.decision}")
                val decision = when (c.json.str("decision")) { "approve" -> "approved"; "decline" -> "declined"; else -> throw Fail(400, "decision must be approve or decline") }
                ap.decision = decision; ap.decidedBy = me(c).key; ap.decidedAt = System.currentTimeMillis()
                val to = if (decision == "approved") "Waiting for support" else "Declined"
                r.activity.add(0, Activity("approver-decision", ap.decidedAt!!, mapOf("approverKey" to me(c).key,
                        "approverName" to me(c).displayName, "decision" to if (decision == "approved") "approved" else "rejected", "toStatus" to to)))
                data.changeStatus(r, to, if (decision == "declined") "Declined" else null)
                data.notifyWatchers(r, me(c), "Approval ${decision}", "${me(c).displayName} $decision ${r.key}")
                json(views(c).approvalJson(ap, me(c)))
            },
            Route("GET", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/comment", false) { c, a ->
                paged(c, visible(c, a[0]).activity.filter { it.type.endsWith("-comment") }.sortedBy { it.time }.map {
                    mapOf("body" to it.props["comment"], "public" to true, "author" to data.user(it.props["authorKey"].toString())?.let { u -> views(c).person(u) },
                            "created" to views(c).date(it.time))
                })
            },
            Route("POST", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/comment", false) { c, a ->
                val r = visible(c, a[0])
                val body = c.json.str("body")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "The comment is empty")
                addCustomerComment(r, me(c), comment(body))
                json(mapOf("body" to body, "public" to true, "author" to views(c).person(me(c)), "created" to views(c).date(System.currentTimeMillis())), 201)
            },
            Route("POST", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/attachment", false) { c, a ->
                val r = visible(c, a[0])
                val files = c.json.arr("temporaryAttachmentIds").orEmpty().map { id ->
                    data.tempFiles.remove(id.toString()) ?: throw Fail(400, "No temporary attachment $id")
                }
                r.attachments += files
                val text = c.json.obj("additionalComment").str("body").orEmpty()
                addCustomerComment(r, me(c), (if (text.isBlank()) "" else comment(text)) + files.joinToString("") { "<p>${views(c).attachmentLink(it)}</p>" })
                json(mapOf("attachments" to mapOf("values" to files.map { mapOf("filename" to it.filename, "mimeType" to it.mimeType, "size" to it.bytes.size) }),
                        "comment" to mapOf("body" to text)), 201)
            },
            Route("GET", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/participant", false) { c, a ->
                paged(c, visible(c, a[0]).participants.map { views(c).person(it) })
            },
            Route("POST", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/participant", false) { c, a ->
                share(c, visible(c, a[0]), c.json.arr("usernames").orEmpty(), emptyList())
            },
            Route("DELETE", "/rest/servicedeskapi/request/([A-Za-z]+-\\d+)/participant", false) { c, a ->
                val r = visible(c, a[0])
                val names = c.json.arr("usernames").orEmpty().map { it.toString() }
                r.participants.removeAll { it.name in names || it.key in names }
                json(mapOf("participants" to r.participants.map { views(c).person(it) }))
            },
            Route("GET", "/rest/servicedesk/1/customer/participants/([A-Za-z]+-\\d+)/search", false) { c, a ->
                val r = visible(c, a[0])
                val q = c.q("q").orEmpty().trim()
                json(data.users.filter { it != r.reporter && it !in r.participants && it.key !in DeskData.AGENTS }
                        .filter { q.isEmpty() || listOf(it.name, it.displayName, it.email).any { s -> s.contains(q, true) } }
                        .map { u -> mapOf("name" to u.name, "key" to u.key, "displayName" to u.displayName, "emailAddress" to u.email,
                                "avatarUrls" to mapOf("16x16" to "xsmall", "24x24" to "small", "32x32" to "medium", "48x48" to "large").mapValues { views(c).avatar(u, it.value) }) })
            },
            Route("PUT", "/rest/servicedesk/1/customer/participants/([A-Za-z]+-\\d+)/(share|add)", false) { c, a ->
                share(c, visible(c, a[0]), c.json.arr("usernames") ?: c.json.arr("accountIds").orEmpty(), c.json.arr("organisationIds").orEmpty())
            },
            Route("PUT", "/rest/servicedesk/1/customer/participants/([A-Za-z]+-\\d+)/remove", false) { c, a ->
                val r = visible(c, a[0])
                val names = (c.json.arr("usernames") ?: c.json.arr("accountIds")).orEmpty().map { it.toString() }
                if (!r.participants.removeAll { it.name in names || it.key in names }) throw Fail(400, "${r.key} is not shared with $names")
                json(mapOf("participants" to r.participants.map { views(c).person(it) }))
            },
            Route("PUT", "/rest/servicedesk/1/customer/participants/([A-Za-z]+-\\d+)/removeOrganisation", false) { c, a ->
                val r = visible(c, a[0])
                val id = c.json.int("organisationId") ?: throw Fail(400, "organisationId missing")
                if (!r.organisations.removeAll { it.id == id }) throw Fail(400, "${r.key} is not shared with organisation $id")
                json(mapOf("organisations" to r.organisations.map { views(c).org(it) }))
            },
            Route("PUT", "/rest/servicedesk/1/customer/notification/subscription/(\\d+)", false) { c, a ->
                subscription(c, a[0].toLong()).unsubscribed.remove(me(c).key)
                json(mapOf("subscribed" to true))
            },
            Route("DELETE", "/rest/servicedesk/1/customer/notification/subscription/(\\d+)", false) { c, a ->
                subscription(c, a[0].toLong()).unsubscribed.add(me(c).key)
                json(mapOf("subscribed" to false))
            },
            Route("GET", "(/rest/servicedesk/1/customer(/portal/\\d+)?|/servicedesk/customershim/rest/servicedesk/1)/user-search", false) { c, _ ->
                val q = c.q("query").orEmpty().trim()
                json(data.users.filter { q.isEmpty() || listOf(it.name, it.displayName, it.email).any { s -> s.contains(q, true) } }.map { u ->
                    mapOf("id" to u.name, "key" to u.key, "name" to u.name, "displayName" to u.displayName, "emailAddress" to u.email,
                            "avatar" to views(c).avatar(u))
                })
            },
            Route("GET", "/servicedesk/customershim/rest/api/1.0/labels/suggest", false) { c, _ ->
                val q = c.q("query").orEmpty().trim()
                json(mapOf("token" to q, "suggestions" to data.labels.filter { it.contains(q, true) }
                        .map { mapOf("label" to it, "html" to it.replaceFirst(q, "<b>$q</b>")) }))
            },
            Route("GET", "/rest/insight/1.0/servicedesk/portalconfig", false) { c, _ ->
                val t = data.requestType(c.q("requestTypeId")?.toIntOrNull())?.second
                val ids = t?.fields.orEmpty().mapNotNull { it.customId }
                json(mapOf("customFieldEntries" to data.insightFields.filter { it.customFieldId in ids }.map {
                    mapOf("customFieldId" to it.customFieldId, "resourcePathServiceDesk" to it.resourcePath, "reference" to false,
                            "parentCustomFieldId" to "", "multiple" to it.multiple, "objectSchemaId" to 1)
                }))
            },
            Route("GET", "/rest/insight/1.0/servicedesk/1/(objects|referencedobjects)", false) { c, a ->
                json(insightSearch(c, c.q("customFieldId"), c.q("query"), if (a[0] == "objects") null else c.q("parentKeys")))
            },
            Route("POST", "/rest/insight_servicedesk/1.0/(.+)/(\\d+)/objects", false) { c, _ ->
                json(mapOf("objects" to insightSearch(c, c.json.str("customFieldId"), c.json.str("query"), c.json.str("parentKeys"))))
            },
            Route("GET", "/rest/insight_servicedesk/1.0/servicedesk/(\\d+)/(\\d+)/defaultValue", false) { c, a ->
                val f = data.insightFields.firstOrNull { it.customFieldId == a[0].toInt() } ?: throw Fail(404, "No Insight field ${a[0]}")
                json(data.insightObjects.filter { it.objectKey in f.defaults }.map { insightJson(c, it) })
            },
            Route("GET", "/rest/nfeed/3.0/nFeed/field/input/configuration", false) { c, _ ->
                json(c.query["fieldId"].orEmpty().mapNotNull { data.nFeed(it) }.map { f ->
                    mapOf("customFieldId" to f.fieldId, "isMultiple" to f.multiple, "directParentIds" to listOfNotNull(f.parentFieldId),
                            "widgetConfiguration" to mapOf("widgetType" to f.widgetType, "nbColumns" to f.nbColumns))
                })
            },
            Route("POST", "/rest/nfeed/3.0/nFeed/field/input/options", false) { c, _ ->
                val f = data.nFeed(c.json.str("customFieldId")) ?: throw Fail(404, "No nFeed field ${c.json.str("customFieldId")}")
                val parent = f.parentFieldId?.let { p -> c.json.obj("formData").arr(p)?.firstOrNull()?.toString() }
                        ?.let { v -> if (v.startsWith("{")) Json.parse(v).arr("inputValues")?.firstOrNull()?.toString() else v }
                        ?.takeIf { it.isNotEmpty() }
                val search = c.json.str("userInput").orEmpty()
                json(mapOf("options" to f.options.filter { (parent == null || it.parent == parent) && it.values.any { v -> v.contains(search, true) } }.map {
                    mapOf("id" to it.id, "values" to it.values, "label" to it.values.joinToString(" - "), "isSelected" to false)
                }, "readonlyDisplay" to (parent?.let { f.readonly[it] }?.let { "<p>${Views.esc(it)}</p>" } ?: "")))
            },
            Route("GET", "/secure/useravatar", true) { c, _ -> png((c.q("ownerId") ?: "").hashCode()) },
            Route("GET", "/servicedesk/customershim/secure/viewavatar", true) { c, _ -> png(c.q("avatarId")?.toIntOrNull() ?: 0) },
            Route("GET", "/servicedesk/customershim/secure/portallogo/(\\d+)", true) { _, a -> png(a[0].toInt() * 7919) },
            Route("GET", "/rest/insight/1.0/objecttype/(\\d+)/icon.png", true) { _, a -> png(a[0].toInt() * 104729) })

    private fun newSession(u: User): String {
        val id = UUID.randomUUID().toString().replace("-", "").uppercase()
        data.sessions[id] = u.key
        return "JSESSIONID=$id; Path=/"
    }

    /** Checks the form against the request type and files it; shared by the web form and the REST call. */
    private fun create(c: Call, portalId: Int, typeId: Int, raw: Map<String, List<String>>, temps: List<String>): DeskRequest {
        val (portal, type) = data.requestType(typeId)?.takeIf { it.first.id == portalId }
                ?: throw Fail(404, "No request type $typeId in portal $portalId")
        val values = raw.mapValues { e -> e.value.filter { it.isNotBlank() } }.filterValues { it.isNotEmpty() }
        val missing = type.fields.filter { it.required && it.fieldType != "attachment" && values[it.fieldId].isNullOrEmpty() }
        if (missing.isNotEmpty()) throw Fail(400, "${missing.joinToString { it.label }}: a value is required",
                missing.map { mapOf("fieldId" to it.fieldId, "errorMessage" to "${it.label} is required.") })
        val unknown = values.keys.filter { k -> type.fields.none { k == it.fieldId || k.startsWith(it.fieldId + ":") } }
        if (unknown.isNotEmpty()) throw Fail(400, "Unknown fields: ${unknown.joinToString()}")
        val reporter = values["raiseOnBehalfOf"]?.first()?.let { data.user(it) ?: throw Fail(400, "No user $it") } ?: me(c)
        val orgField = type.fields.firstOrNull { it.fieldType == "organisationpicker" }?.fieldId
        val orgs = values[orgField].orEmpty().flatMap { it.split(",") }.mapNotNull { it.trim().toIntOrNull() }.filter { it != 0 }.map { id ->
            data.orgsOf(me(c)).firstOrNull { it.id == id } ?: throw Fail(400, "You are not in organisation $id")
        }
        val files = temps.map { data.tempFiles.remove(it) ?: throw Fail(400, "No temporary attachment $it") }
        val r = data.createRequest(portal, type, reporter, values - "raiseOnBehalfOf" - (orgField ?: ""))
        if (reporter != me(c)) r.participants += me(c)
        r.organisations += orgs
        r.attachments += files
        data.notifyWatchers(r, me(c), "Request created", "${me(c).displayName} raised ${r.key}: ${r.summary}")
        return r
    }

    /** A customer's comment; on a request waiting for the customer it goes back to support. */
    private fun addCustomerComment(r: DeskRequest, u: User, html: String) {
        data.addComment(r, u, html)
        if (r.status == "Waiting for customer" && u.key !in DeskData.AGENTS) data.changeStatus(r, "Waiting for support", null)
        data.notifyWatchers(r, u, "New comment", "${u.displayName} commented on ${r.key}")
    }

    private fun share(c: Call, r: DeskRequest, names: List<Any?>, orgIds: List<Any?>): Reply {
        for (n in names) {
            val u = data.user(n.toString()) ?: throw Fail(400, "No user $n")
            if (u != r.reporter && u !in r.participants) r.participants += u
        }
        for (id in orgIds) {
            val o = data.orgsOf(me(c)).firstOrNull { it.id.toString() == Json.write(id).trim('"') } ?: throw Fail(400, "You are not in organisation $id")
            if (o !in r.organisations) r.organisations += o
        }
        if (names.isNotEmpty() || orgIds.isNotEmpty()) data.notifyWatchers(r, me(c), "Request shared", "${me(c).displayName} shared ${r.key}")
        return json(mapOf("participants" to r.participants.map { views(c).person(it) }, "organisations" to r.organisations.map { views(c).org(it) }))
    }

    private fun subscription(c: Call, issueId: Long): DeskRequest {
        val r = data.requests.firstOrNull { it.id == issueId } ?: throw Fail(404, "No issue $issueId")
        if (!data.canSee(me(c), r)) throw Fail(401, "No permission")
        return r
    }

    private fun insightJson(c: Call, o: InsightObject) = mapOf("id" to o.id, "objectKey" to o.objectKey, "label" to o.label, "name" to o.label,
            "avatar" to listOf("url16", "url48", "url72", "url144", "url288").associateWith { "${c.base}/rest/insight/1.0/objecttype/${o.typeId}/icon.png?size=${it.removePrefix("url")}" })

    private fun insightSearch(c: Call, fieldId: String?, query: String?, parentKeys: String?): List<Map<String, Any?>> {
        val f = data.insightFields.firstOrNull { it.customFieldId.toString() == fieldId } ?: throw Fail(404, "No Insight field $fieldId")
        val parents = parentKeys?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        return data.insightObjects.filter { it.typeId == f.typeId }
                .filter { parents == null || it.refs.any { r -> r in parents } }
                .filter { query.isNullOrBlank() || it.label.contains(query.trim(), true) || it.objectKey.contains(query.trim(), true) }
                .map { insightJson(c, it) }
    }

    private fun highlight(text: String, q: String): String {
        if (q.isEmpty()) return Views.esc(text.take(120))
        val i = text.indexOf(q, ignoreCase = true)
        val from = maxOf(0, i - 40)
        val snippet = text.substring(from, minOf(text.length, i + q.length + 80))
        return Views.esc(snippet).replace(Regex(Regex.escape(Views.esc(q)), RegexOption.IGNORE_CASE)) { "@@@hl@@@${it.value}@@@endhl@@@" }
    }

    /** Parts of a multipart/form-data body: (name, filename, content type, bytes). */
    private fun multipart(c: Call): List<Part> {
        val boundary = c.headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"')
        if (boundary.isNullOrEmpty()) throw Fail(400, "Expected multipart/form-data")
        val body = String(c.body, Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).map { it.removePrefix("\r\n") }.filter { !it.startsWith("--") && it.contains("\r\n\r\n") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            Part(Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim() ?: "application/octet-stream",
                    content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    private data class Part(val name: String?, val filename: String?, val type: String, val bytes: ByteArray)

    companion object {
        const val USER = "alice"
        const val PASSWORD = "alice123"

        fun json(v: Any?, status: Int = 200, headers: Map<String, String> = emptyMap()) =
                Reply(status, Json.write(v).toByteArray(Charsets.UTF_8), headers = headers)

        fun html(s: String) = Reply(200, s.toByteArray(Charsets.UTF_8), "text/html;charset=UTF-8")

        /** REST values ("x", 2, {"id":..}, {"name":..}, [..], {"id":..,"child":{"id":..}}) as plain strings. */
        fun flat(v: Any?): List<String> = when (v) {
            null -> emptyList()
            is List<*> -> v.flatMap { flat(it) }
            is Map<*, *> -> flat(v["id"] ?: v["name"] ?: v["value"] ?: v["key"] ?: v["accountId"]) + flat(v["child"])
            is Number -> listOf(Json.write(v))
            else -> listOf(v.toString())
        }

        fun parseQuery(s: String): Map<String, List<String>> = s.split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

        /** A size x size PNG of one colour picked from seed (avatars, icons, logos). */
        fun png(seed: Int, size: Int = 48): Reply {
            // Every avatar, portal logo and object-type icon is one flat colour taken from the
            // seed: each channel is 64 plus seven bits of the seed, so it lies between 64 and 191,
            // and seed 0 gives grey (64,64,64). A real server returns the uploaded or default
            // image instead.
            val rgb = byteArrayOf((64 + (seed and 0x7f)).toByte(), (64 + ((seed shr 7) and 0x7f)).toByte(), (64 + ((seed shr 14) and 0x7f)).toByte())
            val raw = ByteArrayOutputStream()
            repeat(size) { raw.write(0); repeat(size) { raw.write(rgb) } }
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val z = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf))
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, d: ByteArray) {
                val crc = CRC32().apply { update(type.toByteArray()); update(d) }.value
                out.write(int4(d.size)); out.write(type.toByteArray()); out.write(d); out.write(int4(crc.toInt()))
            }
            chunk("IHDR", int4(size) + int4(size) + byteArrayOf(8, 2, 0, 0, 0))
            chunk("IDAT", z.toByteArray())
            chunk("IEND", ByteArray(0))
            return Reply(200, out.toByteArray(), "image/png")
        }

        private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

        /** Runs the server until killed; optional first argument: the port (default: a free one). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(args.firstOrNull()?.toIntOrNull() ?: 0).start()
            println("Stand-in service-desk server: ${server.url}")
            println("Sign in as $USER / $PASSWORD. Stop with Ctrl-C.")
            CountDownLatch(1).await()
        }
    }
}
