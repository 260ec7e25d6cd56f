// Stand-in for the service-desk server the app talks to; this file turns the in-memory data into
// the JSON shapes the app reads, and answers POST /rest/servicedesk/1/customer/models (one entry
// per model asked for: user, organisations, login, portals, announcement, helpCenterBranding,
// portal, reqCreate, portalWebFragments, allReqFilter, approvalListFilter, reqDetails, ...).
package standin

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Thrown by a handler to answer with an error status and message. */
class Fail(val status: Int, message: String, val errors: List<Map<String, Any?>> = emptyList()) : RuntimeException(message)

class Views(private val d: DeskData, private val base: String) {

    fun avatar(u: User?, size: String = "small") = "$base/secure/useravatar?size=$size&ownerId=${u?.key ?: "anonymous"}"

    fun userJson(u: User): Map<String, Any?> {
        val visible = d.requests.filter { d.canSee(u, it) }
        val pending = d.pendingApprovals(u).size
        // Every user gets the same fixed values here: language en_US, time zone UTC, an empty
        // accountId, canUpdateUser true and canAdministerJIRA false. The real service-desk server
        // reports each user's own locale, time zone, account ID and permissions instead.
        return mapOf("key" to u.key, "name" to u.name, "userName" to u.name, "accountId" to "", "displayName" to u.displayName,
                "email" to u.email, "emailAddress" to u.email,
                "avatars" to listOf("xsmall", "small", "medium", "large", "xlarge").associateWith { avatar(u, it) },
                "canChangePassword" to (u.password != null), "canUpdateUser" to true,
                "allOpenRequestsCount" to visible.count { !it.isDone }, "pendingApprovalsCount" to pending, "approvalsCount" to pending,
                "notificationType" to "email", "canAdministerJIRA" to false, "agentForPortal" to (u.key in DeskData.AGENTS),
                "language" to mapOf("key" to "en_US"), "timeZone" to "UTC")
    }

    fun person(u: User) = mapOf("key" to u.key, "name" to u.name, "displayName" to u.displayName, "emailAddress" to u.email,
            "avatarUrl" to avatar(u, "small"))

    fun org(o: Organisation) = mapOf("id" to o.id, "name" to o.name)

    fun friendly(t: Long): String {
        val diff = System.currentTimeMillis() - t
        val time = SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Date(t))
        val day = { c: Long -> Calendar.getInstance().apply { timeInMillis = c }.let { it.get(Calendar.YEAR) * 400 + it.get(Calendar.DAY_OF_YEAR) } }
        val days = day(System.currentTimeMillis()) - day(t)
        return when {
            diff < 60_000 -> "Just now"
            diff < 3_600_000 -> "${diff / 60_000} minutes ago"
            days == 0 -> "Today $time"
            days == 1 -> "Yesterday $time"
            days < 7 -> SimpleDateFormat("EEEE h:mm a", Locale.ENGLISH).format(Date(t))
            else -> SimpleDateFormat("dd/MMM/yy h:mm a", Locale.ENGLISH).format(Date(t))
        }
    }

    fun date(t: Long) = mapOf("epochMillis" to t, "friendly" to friendly(t),
            "iso8601" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(Date(t)))

    // ---- help center, portals, request types, forms ----

    fun portalSummary(p: Portal) = mapOf("id" to p.id, "key" to p.key, "name" to p.name, "description" to p.description,
            "serviceDeskId" to p.serviceDeskId, "projectId" to p.projectId, "logoUrl" to "/servicedesk/customershim/secure/portallogo/${p.id}?size=large")

    fun requestTypeJson(p: Portal, t: RequestType) = mapOf("id" to t.id, "name" to t.name, "description" to t.description,
            "descriptionHtml" to "<p>${esc(t.description)}</p>", "introHtml" to "<p>${esc(t.description)}</p>", "icon" to t.icon,
            "iconUrl" to "$base/servicedesk/customershim/secure/viewavatar?avatarType=SD_REQTYPE&avatarId=${t.icon}",
            "groups" to t.groupIds, "portalId" to p.id, "serviceDeskId" to p.serviceDeskId, "issueType" to t.issueType)

    fun portalJson(p: Portal) = portalSummary(p) + mapOf(
            "reqGroups" to p.groups.map { mapOf("id" to it.id, "name" to it.name) },
            "reqTypes" to p.types.map { requestTypeJson(p, it) },
            "orderMapping" to p.groups.associate { g -> g.id.toString() to p.types.filter { g.id in it.groupIds }.map { it.id } },
            "announcement" to mapOf("header" to p.announcementHeader, "message" to p.announcementMessage, "messageWiki" to p.announcementMessage),
            "portalAnnouncement" to mapOf("userLanguageHeader" to p.announcementHeader, "userLanguageMessageWiki" to p.announcementMessage))

    fun optionJson(o: Option, defaults: List<String>): Map<String, Any?> = mapOf("value" to o.value, "label" to o.label,
            "selected" to (o.value in defaults), "children" to o.children.map { optionJson(it, defaults) })

    fun fieldJson(f: Field): Map<String, Any?> {
        val m = linkedMapOf<String, Any?>("fieldId" to f.fieldId, "fieldType" to f.fieldType, "label" to f.label,
                "description" to f.description, "required" to f.required, "displayed" to true, "fieldConfigId" to (f.customId ?: 0),
                "values" to f.options.map { optionJson(it, f.defaults) })
        if (f.defaults.isNotEmpty()) m["defaultValues"] = f.defaults.map { v -> mapOf("value" to v, "label" to label(f, v)) }
        return m
    }

    fun restFieldJson(f: Field) = mapOf("fieldId" to f.fieldId, "name" to f.label, "description" to f.description,
            "required" to f.required, "visible" to true,
            "jiraSchema" to (mapOf("type" to f.schemaType) + (f.system?.let { mapOf("system" to it) } ?: emptyMap()) +
                    (f.custom?.let { mapOf("custom" to it, "customId" to f.customId) } ?: emptyMap())),
            "validValues" to f.options.map { mapOf("value" to it.value, "label" to it.label,
                    "children" to it.children.map { c -> mapOf("value" to c.value, "label" to c.label) }) })

    fun reqCreate(u: User, typeId: Int?): Map<String, Any?> {
        val (p, t) = d.requestType(typeId) ?: throw Fail(404, "No request type $typeId")
        // canRaiseOnBehalf is always true in this stub, so any signed-in customer is offered
        // raising a request for someone else. The real server grants that only to users with the
        // matching permission.
        return mapOf("id" to t.id, "name" to t.name, "description" to t.description, "portalId" to p.id, "projectId" to p.projectId,
                "issueType" to t.issueType, "form" to mapOf("instructions" to t.instructions),
                "fields" to t.fields.map { fieldJson(it) },
                "calendarParams" to mapOf("dateIfFormat" to "%Y-%m-%d", "dateTimeIfFormat" to "%Y-%m-%d %H:%M", "firstDay" to 1, "useISO8601" to true),
                "userOrganisations" to d.orgsOf(u).map { org(it) }, "canRaiseOnBehalf" to true)
    }

    // ---- requests ----

    /** Display text of one stored value: option label, user name, nFeed columns or Insight label. */
    fun label(f: Field, v: String): String {
        fun find(os: List<Option>): Option? = os.firstOrNull { it.value == v } ?: os.asSequence().mapNotNull { find(it.children) }.firstOrNull()
        return find(f.options)?.label
                ?: (if (f.schemaType == "user" || f.fieldType.endsWith("userpicker")) d.user(v)?.displayName else null)
                ?: d.nFeed(f.fieldId)?.options?.firstOrNull { it.id == v }?.values?.joinToString(" / ")
                ?: (if (f.custom == DeskData.INSIGHT) d.insightObjects.firstOrNull { it.objectKey == v || it.id.toString() == v }?.label else null)
                ?: v
    }

    fun requestRow(r: DeskRequest): Map<String, Any?> {
        val m = linkedMapOf<String, Any?>("key" to r.key, "id" to r.id, "portalBaseUrl" to "/servicedesk/customer/portal/${r.portal.id}",
                "portalId" to r.portal.id, "portalName" to r.portal.name, "summary" to r.summary, "status" to r.status,
                "categoryKey" to if (r.isDone) "done" else "indeterminate", "requestIcon" to r.type.icon,
                "iconUrl" to "$base/servicedesk/customershim/secure/viewavatar?avatarType=SD_REQTYPE&avatarId=${r.type.icon}",
                "reporterDisplayName" to r.reporter.displayName, "requestTypeId" to r.type.id, "requestTypeName" to r.type.name,
                "createdDate" to r.created, "friendlyDate" to friendly(r.created))
        r.resolution?.let { m["resolution"] = it }
        return m
    }

    fun portalRequestTypes() = d.portals.map { p ->
        mapOf("id" to p.id, "name" to p.name, "requestTypes" to p.types.map {
            mapOf("value" to it.id, "displayValue" to it.name, "requestTypeIcon" to it.icon)
        })
    }

    /** allReqFilter (my requests) or approvalListFilter: filters, search term, and selectedPage paging. */
    fun requestList(u: User, o: Map<String, Any?>?, approvals: Boolean): Map<String, Any?> {
        var list = d.requests.filter { d.canSee(u, it) }
        if (approvals) {
            val mine = { r: DeskRequest -> r.approvals.any { u.key in it.approvers } }
            list = when (o.str("approvalQueryType")) {
                "ApproverWaitingForMe" -> list.filter { r -> r.approvals.any { it.decision == "pending" && u.key in it.approvers } }
                "ApproverPending" -> list.filter { r -> mine(r) && r.approvals.any { it.decision == "pending" } }
                "Requester" -> list.filter { it.reporter == u && it.approvals.isNotEmpty() }
                "ClickResolver" -> list.filter { r -> r.approvals.any { it.decidedBy == u.key } }
                else -> list.filter(mine)
            }
        } else {
            val reporter = o.str("reporter").orEmpty()
            list = when (reporter) {
                "", "all" -> list
                "owned" -> list.filter { it.reporter == u }
                "participant" -> list.filter { u in it.participants }
                else -> reporter.removePrefix("org-").toIntOrNull().let { id -> list.filter { r -> r.organisations.any { it.id == id } } }
            }
            val status = o.str("status").orEmpty()
            list = when (status) {
                "" -> list
                "open" -> list.filter { !it.isDone }
                "closed" -> list.filter { it.isDone }
                else -> list.filter { it.status.equals(status, true) }
            }
        }
        val portalId = o.int("portalId") ?: 0
        if (portalId != 0) list = list.filter { it.portal.id == portalId }
        val typeId = o.int("requestTypeId") ?: 0
        if (typeId != 0) list = list.filter { it.type.id == typeId }
        val term = o.str("filter").orEmpty().trim()
        if (term.isNotEmpty()) list = list.filter { r -> listOf(r.key, r.summary, r.description).any { it.contains(term, true) } }
        list = list.sortedByDescending { it.created }
        val page = maxOf(1, o.int("selectedPage") ?: 1)
        val rows = list.drop((page - 1) * d.pageSize).take(d.pageSize).map { requestRow(it) }
        return mapOf("totalPages" to (list.size + d.pageSize - 1) / d.pageSize, "selectedPage" to page, "count" to list.size,
                (if (approvals) "requestList" else "requests") to rows, "portalRequestTypes" to portalRequestTypes())
    }

    fun fieldValues(r: DeskRequest): List<Map<String, Any?>> {
        val shown = r.type.fields.filter { it.fieldId != "summary" && it.fieldType !in setOf("attachment", "reporter", "organisationpicker") }
        val out = shown.mapNotNull { f ->
            val raw = (r.values[f.fieldId].orEmpty() + r.values[f.fieldId + ":1"].orEmpty())
                    .flatMap { if (f.fieldType.endsWith("userpicker")) it.split(",") else listOf(it) }.filter { it.isNotBlank() }
            if (raw.isEmpty()) null else {
                val text = raw.joinToString(", ") { label(f, it) }
                mapOf("id" to f.fieldId, "label" to f.label, "value" to
                        if (f.fieldId == "description") mapOf("html" to "<p>${esc(text).replace("\n", "<br/>")}</p>", "text" to text)
                        else mapOf("text" to text))
            }
        }
        if (r.attachments.isEmpty()) return out
        return out + mapOf("id" to "attachment", "label" to "Attachments",
                "value" to mapOf("html" to r.attachments.joinToString("<br/>") { attachmentLink(it) }))
    }

    /** Like the real renderer, a file link carries the attachment icon in front of the name. */
    fun attachmentLink(a: Attachment) = "<a href=\"/servicedesk/customershim/secure/attachment/${a.id}/${a.filename}\">" +
            "<img src=\"/images/icons/link_attachment_7.gif\" />${esc(a.filename)}</a>"

    fun activityJson(a: Activity): Map<String, Any?> {
        val m = linkedMapOf<String, Any?>("type" to a.type, "date" to a.time, "friendlyDate" to friendly(a.time))
        m.putAll(a.props.filterKeys { it != "authorKey" && it != "approverKey" })
        (a.props["authorKey"] ?: a.props["approverKey"])?.let { m["avatarUrl"] = avatar(d.user(it.toString())) }
        return m
    }

    fun approvalJson(a: Approval, u: User) = mapOf("id" to a.id.toString(), "name" to a.name, "finalDecision" to a.decision,
            "canAnswerApproval" to (a.decision == "pending" && u.key in a.approvers),
            "approvers" to a.approvers.mapNotNull { d.user(it) }.map { ap ->
                mapOf("approver" to mapOf("key" to ap.key, "name" to ap.name, "displayName" to ap.displayName, "emailAddress" to ap.email,
                        "_links" to mapOf("avatarUrls" to mapOf("48x48" to avatar(ap, "large"), "24x24" to avatar(ap, "small")))),
                        "approverDecision" to if (a.decidedBy == ap.key) a.decision else "pending")
            },
            "createdDate" to date(a.created)) + (a.decidedAt?.let { mapOf("completedDate" to date(it)) } ?: emptyMap())

    fun details(r: DeskRequest, u: User): Map<String, Any?> {
        val items = mutableListOf<Map<String, Any?>>()
        items += if (u.key in r.unsubscribed) mapOf("key" to "com.atlassian.servicedesk:cr-subscribe-notification", "label" to "Notify me")
        else mapOf("key" to "com.atlassian.servicedesk:cr-unsubscribe-notification", "label" to "Don't notify me")
        for (t in d.availableTransitions(r)) items += mapOf("key" to "com.atlassian.servicedesk:workflow-${t.id}", "label" to t.name,
                "params" to mapOf("transitionId" to t.id, "submitName" to t.name))
        items += mapOf("key" to "com.atlassian.servicedesk:cr-share-request", "label" to "Share")
        val issue = linkedMapOf<String, Any?>("id" to r.id.toString(), "key" to r.key, "requestTypeId" to r.type.id, "summary" to r.summary,
                "status" to r.status, "categoryKey" to if (r.isDone) "done" else "indeterminate", "date" to r.created,
                "friendlyDate" to friendly(r.created), "requestIcon" to r.type.icon, "fields" to fieldValues(r),
                "activityStream" to r.activity.sortedByDescending { it.time }.map { activityJson(it) })
        r.resolution?.let { issue["resolution"] = it }
        // Here anyone who can see the request may always comment and add participants, and the
        // option and details panels always come back empty. The real server derives these from
        // project permissions and installed panels.
        return mapOf("key" to r.key, "requestTypeName" to r.type.name, "requestTypeId" to r.type.id, "portalId" to r.portal.id,
                "issueType" to r.type.issueType, "issue" to issue,
                "reporter" to person(r.reporter),
                "participants" to r.participants.map { person(it) },
                "organisations" to r.organisations.map { org(it) },
                "actionSections" to listOf(mapOf("key" to "actions", "items" to items)),
                "canRemoveParticipants" to (r.reporter == u), "canAddParticipants" to true, "canComment" to true,
                "subscribed" to (u.key !in r.unsubscribed), "optionPanels" to emptyList<Any>(), "detailsPanels" to emptyList<Any>())
    }

    fun visibleRequest(u: User, key: String?): DeskRequest {
        val r = d.request(key) ?: throw Fail(404, "Request $key does not exist")
        if (!d.canSee(u, r)) throw Fail(401, "You do not have permission to see $key")
        return r
    }

    // ---- the models endpoint ----

    fun models(u: User?, body: Any?, xsrf: () -> String): Map<String, Any?> {
        val asked = body.arr("models")?.map { it.toString() } ?: throw Fail(400, "The body must list the models")
        val o = body.obj("options")
        if (u == null && !asked.all { it in PUBLIC_MODELS }) throw Fail(401, "You are not logged in")
        val out = linkedMapOf<String, Any?>()
        val portalId = o.int("portalId") ?: o.obj("portal").int("id")
        // Several models answer with fixed data in this stub. Login always reports basic login
        // with reset allowed. Branding always has one main colour and no translations.
        // portalWebFragments returns only the stored footer panels, with no header panels or web
        // items. The real server builds these from its configuration.
        for (m in asked) out[m] = when (m) {
            "login" -> mapOf("sdUserSignUpEnabled" to d.signUpEnabled, "canReset" to true, "loginMethod" to "basic")
            "helpCenterBranding" -> mapOf("sharedPortalName" to d.sharedPortalName, "helpCenterTitle" to d.helpCenterTitle,
                    "siteDefaultLanguageTag" to "en-US", "translations" to emptyMap<String, Any>(), "mainColor" to "#0052CC")
            "announcement" -> mapOf("header" to d.announcementHeader, "message" to d.announcementMessage)
            "user" -> userJson(u!!)
            "organisations" -> mapOf("organisations" to d.orgsOf(u!!).map { org(it) })
            "portals" -> d.portals.map { portalSummary(it) }
            "featuredAndSortedPortals" -> mapOf("portals" to d.portals.map { portalSummary(it) })
            "portal" -> portalJson(d.portal(portalId) ?: throw Fail(404, "No portal $portalId"))
            "reqCreate" -> reqCreate(u!!, o.obj("reqCreate").int("id"))
            "portalWebFragments" -> mapOf("headerPanels" to emptyList<Any>(), "footerPanels" to d.footerPanels, "webItems" to emptyList<Any>(),
                    "pagePanels" to mapOf("propertyPanels" to emptyList<Any>(), "detailsPanels" to emptyList<Any>(), "subheaderPanels" to emptyList<Any>()))
            "allReqFilter" -> requestList(u!!, o.obj("allReqFilter"), false)
            "approvalListFilter" -> requestList(u!!, o.obj("approvalListFilter"), true)
            "portalsAndRequestTypes" -> portalRequestTypes()
            "reqDetails" -> details(visibleRequest(u!!, o.obj("reqDetails").str("key")), u)
            else -> throw Fail(400, "Unknown model $m")
        }
        // Like the real endpoint, a signed-in answer always carries the user and an xsrf token.
        if (u != null) {
            if ("user" !in out) out["user"] = userJson(u)
            out["xsrfToken"] = xsrf()
        }
        return out
    }

    companion object {
        val PUBLIC_MODELS = setOf("login", "helpCenterBranding", "announcement")
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }
}
