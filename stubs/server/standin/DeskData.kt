// Stand-in for the service-desk server the app talks to; this file holds its in-memory data
// (help center, portals, request types and forms, users, organisations, requests, KB articles,
// notifications) and the seed the server starts with. Tests may read and change it directly.
package standin

import java.util.concurrent.atomic.AtomicLong

class User(val key: String, val name: String, val displayName: String, val email: String, val password: String? = null)

class Organisation(val id: Int, val name: String, val members: MutableSet<String>)

class RequestGroup(val id: Int, val name: String)

/** One choice of a select-like field; cascading parents carry their children. */
class Option(val value: String, val label: String, val children: List<Option> = emptyList())

/**
 * One form field. fieldType is the form type the app draws; schemaType/system/custom are what the
 * REST field list reports (the app tells numbers, nFeed and Insight fields apart by them).
 */
class Field(val fieldId: String, val fieldType: String, val label: String, val required: Boolean = false,
            val schemaType: String = "string", val system: String? = null, val custom: String? = null,
            val options: List<Option> = emptyList(), val defaults: List<String> = emptyList(),
            val description: String = "") {
    val customId: Int? get() = fieldId.removePrefix("customfield_").toIntOrNull()
}

class RequestType(val id: Int, val name: String, val description: String, val icon: Int, val groupIds: List<Int>,
                  val issueType: Int, val fields: List<Field>, val approvers: List<String> = emptyList(),
                  val instructions: String = "")

class Portal(val id: Int, val key: String, val name: String, val description: String, val projectId: Int,
             val groups: List<RequestGroup>, val types: List<RequestType>,
             var announcementHeader: String = "", var announcementMessage: String = "") {
    val serviceDeskId: Int get() = id
}

/** An activity-stream entry: type as the app reads it, plus the entry's own fields. */
class Activity(val type: String, val time: Long, val props: Map<String, Any?>)

class Approval(val id: Int, val name: String, val approvers: List<String>, val created: Long,
               var decision: String = "pending", var decidedBy: String? = null, var decidedAt: Long? = null)

class Attachment(val id: Int, val filename: String, val mimeType: String, val bytes: ByteArray, val author: String)

class DeskRequest(val id: Long, val key: String, val portal: Portal, val type: RequestType, val reporter: User,
                  val created: Long, val values: MutableMap<String, List<String>>,
                  var status: String, var resolution: String? = null) {
    val activity = mutableListOf<Activity>()
    val participants = mutableListOf<User>()
    val organisations = mutableListOf<Organisation>()
    val unsubscribed = mutableSetOf<String>()
    val approvals = mutableListOf<Approval>()
    val attachments = mutableListOf<Attachment>()
    val summary: String get() = values["summary"]?.firstOrNull() ?: ""
    val description: String get() = values["description"]?.firstOrNull() ?: ""
    val isDone: Boolean get() = DeskData.DONE.contains(status)
}

class Article(val id: Int, val portal: Portal, val title: String, val body: String)

class Notification(val id: Long, val userKey: String, val issueKey: String, val title: String, val message: String,
                   val date: Long, val actorKey: String, val portalId: Int)

/** A customer transition: allowed from statuses matching `from`, leads to `to`. */
class Transition(val id: Int, val name: String, val to: String, val resolution: String?, val from: (String) -> Boolean)

/** nFeed option: values are the option's columns; parent is the parent field's option id it belongs to. */
class NFeedOption(val id: String, val values: List<String>, val parent: String? = null)

class NFeedField(val fieldId: String, val widgetType: String, val multiple: Boolean, val parentFieldId: String?,
                 val nbColumns: Int, val options: List<NFeedOption>, val readonly: Map<String, String> = emptyMap())

class InsightObject(val id: Int, val objectKey: String, val label: String, val typeId: Int, val refs: List<String> = emptyList())

class InsightField(val customFieldId: Int, val resourcePath: String, val multiple: Boolean, val typeId: Int,
                   val defaults: List<String> = emptyList())

class DeskData(val now: Long = System.currentTimeMillis()) {
    val helpCenterTitle = "Welcome to the Example help center"
    val sharedPortalName = "Example Help Center"
    var announcementHeader = "Scheduled maintenance"
    var announcementMessage = "E-mail will be unavailable on Saturday from 02:00 to 04:00."
    /** The Refined Theme site answer (structures, sites, announcementBanners); null: no Refined Theme, the site calls answer 404. */
    var refinedThemeSite: Map<String, Any?>? = null

    val users = mutableListOf<User>()
    val organisations = mutableListOf<Organisation>()
    val portals = mutableListOf<Portal>()
    val requests = mutableListOf<DeskRequest>()
    val articles = mutableListOf<Article>()
    val notifications = mutableListOf<Notification>()
    val nFeedFields = mutableListOf<NFeedField>()
    val insightFields = mutableListOf<InsightField>()
    val insightObjects = mutableListOf<InsightObject>()
    /** Rows per page of the request lists (allReqFilter/approvalListFilter selectedPage). */
    var pageSize = 10
    val labels = sortedSetOf("hardware", "network", "printer", "urgent", "vpn")
    /**
     * The customer transitions are this one fixed list, shared by every portal and request type
     * and picked only by the request's current status; on a real service-desk server they come
     * from the workflow set up for each project and issue type.
     */
    val transitions = listOf(
            Transition(11, "Resolve this request", "Resolved", "Done") { it in OPEN && it != "Waiting for approval" },
            Transition(21, "Cancel request", "Canceled", "Won't Do") { it in OPEN },
            Transition(31, "Reopen", "Waiting for support", null) { it == "Resolved" || it == "Canceled" })

    /** Session id (JSESSIONID) to user key; xsrf token per session. */
    val sessions = mutableMapOf<String, String>()
    val xsrfTokens = mutableMapOf<String, String>()
    val tempFiles = mutableMapOf<String, Attachment>()
    val pushTokens = mutableMapOf<String, String>()
    val passwordResets = mutableListOf<String>()
    /** Footer panels of the create form (models portalWebFragments.footerPanels), e.g. a JSD Extender rules panel {key, html}. */
    val footerPanels = mutableListOf<Map<String, Any?>>()
    /** Whether customers may sign themselves up (models "login".sdUserSignUpEnabled, the sign-up call). */
    var signUpEnabled = true
    /** Every call the server answered, as "METHOD /path?query -> status". */
    val log = mutableListOf<String>()

    private val ids = AtomicLong(100)
    fun nextId(): Long = ids.incrementAndGet()

    fun user(nameOrKey: String?): User? = users.firstOrNull { it.name.equals(nameOrKey, true) || it.key == nameOrKey }
    fun portal(id: Int?): Portal? = portals.firstOrNull { it.id == id }
    fun request(key: String?): DeskRequest? = requests.firstOrNull { it.key.equals(key, true) }
    fun requestType(id: Int?): Pair<Portal, RequestType>? =
            portals.flatMap { p -> p.types.map { p to it } }.firstOrNull { it.second.id == id }
    fun nFeed(fieldId: String?): NFeedField? = nFeedFields.firstOrNull { it.fieldId == fieldId }

    fun canSee(u: User, r: DeskRequest): Boolean = r.reporter == u || u in r.participants ||
            r.organisations.any { u.key in it.members } || r.approvals.any { u.key in it.approvers }

    fun isOpen(r: DeskRequest) = !r.isDone

    fun orgsOf(u: User) = organisations.filter { u.key in it.members }

    /** Pending approvals the user still has to answer. */
    fun pendingApprovals(u: User) = requests.filter { r -> r.approvals.any { it.decision == "pending" && u.key in it.approvers } }

    fun availableTransitions(r: DeskRequest) = transitions.filter { it.from(r.status) }

    fun addComment(r: DeskRequest, author: User, body: String, time: Long = System.currentTimeMillis()) {
        // An author counts as an agent only when their key is in the fixed AGENTS set, so the
        // comment type follows no role or permission the user holds, unlike a real service-desk
        // server, where agent rights decide it.
        val agent = author.key in AGENTS
        r.activity.add(0, Activity(if (agent) "worker-comment" else "requester-comment", time,
                mapOf("authorKey" to author.key, "author" to author.displayName, "comment" to body)))
    }

    fun changeStatus(r: DeskRequest, to: String, resolution: String?, time: Long = System.currentTimeMillis()) {
        r.status = to
        if (resolution != r.resolution) {
            r.resolution = resolution
            if (resolution != null) r.activity.add(0, Activity("resolution-update", time, mapOf("resolution" to resolution, "status" to to)))
        }
        r.activity.add(0, Activity("status-update", time, mapOf("status" to to)))
    }

    /** Tells every subscribed person on the request, except the one who acted. */
    fun notifyWatchers(r: DeskRequest, actor: User, title: String, message: String) {
        val people = (listOf(r.reporter) + r.participants).map { it.key } + r.approvals.flatMap { it.approvers }
        for (k in people.distinct()) if (k != actor.key && k !in r.unsubscribed)
            notifications.add(Notification(nextId(), k, r.key, title, message, System.currentTimeMillis(), actor.key, r.portal.id))
    }

    fun createRequest(portal: Portal, type: RequestType, reporter: User, values: Map<String, List<String>>,
                      created: Long = System.currentTimeMillis()): DeskRequest {
        val number = (requests.filter { it.portal == portal }.map { it.key.substringAfter('-').toInt() }.maxOrNull() ?: 0) + 1
        val r = DeskRequest(10000L + requests.size + 1, "${portal.key}-$number", portal, type, reporter, created,
                values.toMutableMap(), if (type.approvers.isEmpty()) "Waiting for support" else "Waiting for approval")
        // A request type with approvers gets exactly one approval step, always named "Approval by
        // line manager" and holding all of that type's approvers; a real service-desk server sets
        // up approval steps through its workflow instead.
        if (type.approvers.isNotEmpty()) {
            r.approvals.add(Approval(nextId().toInt(), "Approval by line manager", type.approvers, created))
            r.activity.add(0, Activity("approval-created", created, emptyMap()))
        }
        values["labels"]?.let { labels.addAll(it) }
        requests.add(r)
        return r
    }

    companion object {
        val OPEN = setOf("Waiting for support", "Waiting for customer", "Waiting for approval", "In progress")
        val DONE = setOf("Resolved", "Canceled", "Declined")
        val AGENTS = setOf("dave")
        const val NFEED = "com.valiantys.jira.plugins.SQLFeed:nfeed-standard-customfield-type"
        const val INSIGHT = "com.riadalabs.jira.plugins.insight:rlabs-customfield-default-object"
        private const val CF = "com.atlassian.jira.plugin.system.customfieldtypes:"

        /** The seed: one customer (alice / alice123) who can log in, and data around her. */
        fun seeded(): DeskData = DeskData().apply {
            val alice = User("alice", "alice", "Alice Customer", "alice@example.com", "alice123")
            val bob = User("bob", "bob", "Bob Builder", "bob@example.com")
            val carol = User("carol", "carol", "Carol Manager", "carol@example.com")
            val dave = User("dave", "dave", "Dave Support", "dave@example.com")
            users += listOf(alice, bob, carol, dave)
            organisations += Organisation(1, "Acme Ltd", mutableSetOf("alice", "bob"))
            organisations += Organisation(2, "Globex", mutableSetOf("alice", "carol"))

            val summary = Field("summary", "text", "Summary", true, system = "summary")
            val description = Field("description", "textarea", "Description", system = "description")
            val attachment = Field("attachment", "attachment", "Attachments", schemaType = "array", system = "attachment")
            val everything = listOf(
                    summary, description,
                    Field("customfield_10010", "text", "Number of devices", schemaType = "number", custom = CF + "float"),
                    Field("customfield_10011", "select", "Operating system", true, "option", custom = CF + "select",
                            options = listOf(Option("10100", "Windows"), Option("10101", "macOS"), Option("10102", "Linux"))),
                    Field("customfield_10012", "radio", "Urgency", schemaType = "option", custom = CF + "radiobuttons",
                            options = listOf(Option("10110", "Low"), Option("10111", "Medium"), Option("10112", "High")), defaults = listOf("10111")),
                    Field("customfield_10013", "checkbox", "Accessories", schemaType = "array", custom = CF + "multicheckboxes",
                            options = listOf(Option("10120", "Mouse"), Option("10121", "Keyboard"), Option("10122", "Headset"))),
                    Field("customfield_10014", "multiselect", "Software", schemaType = "array", custom = CF + "multiselect",
                            options = listOf(Option("10130", "Office"), Option("10131", "Chat"), Option("10132", "Video calls"), Option("10133", "IDE"))),
                    Field("customfield_10015", "cascadingselect", "Location", schemaType = "option-with-child", custom = CF + "cascadingselect",
                            options = listOf(Option("10140", "Amman", listOf(Option("10142", "Floor 1"), Option("10143", "Floor 2"))),
                                    Option("10141", "Berlin", listOf(Option("10144", "Floor 3"))))),
                    Field("customfield_10016", "date", "Start date", schemaType = "date", custom = CF + "datepicker"),
                    Field("customfield_10017", "datetime", "Preferred visit", schemaType = "datetime", custom = CF + "datetime"),
                    Field("duedate", "duedate", "Due date", schemaType = "date", system = "duedate"),
                    Field("customfield_10018", "userpicker", "Manager", schemaType = "user", custom = CF + "userpicker"),
                    Field("customfield_10019", "multiuserpicker", "Colleagues to inform", schemaType = "array", custom = CF + "multiuserpicker"),
                    Field("labels", "labelpicker", "Labels", schemaType = "array", system = "labels"),
                    Field("customfield_10002", "organisationpicker", "Share with", schemaType = "array",
                            custom = "com.atlassian.servicedesk:sd-customer-organizations"),
                    Field("raiseOnBehalfOf", "reporter", "Raise this request on behalf of", schemaType = "user", system = "reporter"),
                    Field("customfield_10030", "text", "Office", custom = NFEED),
                    Field("customfield_10031", "text", "Room", custom = NFEED),
                    Field("customfield_10032", "text", "Office address", custom = NFEED, description = "Read-only, filled from the office"),
                    Field("customfield_10033", "text", "Desk equipment", custom = NFEED),
                    Field("customfield_10034", "text", "Project teams", custom = NFEED),
                    Field("customfield_10040", "text", "Affected laptop", schemaType = "any", custom = INSIGHT),
                    Field("customfield_10041", "text", "Installed software", schemaType = "any", custom = INSIGHT),
                    attachment)
            val itDesk = Portal(1, "IT", "IT Support", "Computers, accounts, printers and phones.", 10000,
                    listOf(RequestGroup(1, "Hardware"), RequestGroup(2, "Software and access")),
                    listOf(RequestType(10, "Get IT help", "Ask for help with anything IT.", 10101, listOf(1, 2), 10001,
                            listOf(summary, description, attachment)),
                            RequestType(11, "Request new hardware", "Laptops, monitors and phones; needs approval.", 10102, listOf(1), 10002,
                                    listOf(summary, Field("customfield_10011", "select", "Operating system", true, "option", custom = CF + "select",
                                            options = listOf(Option("10100", "Windows"), Option("10101", "macOS"), Option("10102", "Linux"))),
                                            Field("customfield_10010", "text", "Quantity", schemaType = "number", custom = CF + "float"),
                                            Field("duedate", "duedate", "Needed by", schemaType = "date", system = "duedate"), description),
                                    approvers = listOf("carol")),
                            RequestType(12, "Request with every field", "A form showing every kind of field.", 10103, listOf(2), 10001,
                                    everything, instructions = "Fill in what applies; only the summary and OS are required.")),
                    "Printers are being replaced", "The printers on floor 3 are replaced this week.")
            val hr = Portal(2, "HR", "HR Desk", "Holidays, payroll and onboarding.", 10001,
                    listOf(RequestGroup(3, "People")),
                    listOf(RequestType(20, "Onboard new employee", "Prepare the first day of a new colleague.", 10104, listOf(3), 10003,
                            listOf(summary, Field("customfield_10016", "date", "Start date", true, "date", custom = CF + "datepicker"),
                                    Field("customfield_10018", "userpicker", "Manager", schemaType = "user", custom = CF + "userpicker"), description)),
                            RequestType(21, "Ask HR a question", "Anything about holidays, payroll or policies.", 10105, listOf(3), 10003,
                                    listOf(summary, description))))
            portals += listOf(itDesk, hr)

            nFeedFields += NFeedField("customfield_10030", "AUTOCOMPLETE", false, null, 1,
                    listOf(NFeedOption("1", listOf("Amman")), NFeedOption("2", listOf("Berlin"))))
            nFeedFields += NFeedField("customfield_10031", "SELECT", false, "customfield_10030", 2,
                    listOf(NFeedOption("11", listOf("Building A", "Room 101"), "1"), NFeedOption("12", listOf("Building A", "Room 102"), "1"),
                            NFeedOption("13", listOf("Building B", "Room 201"), "1"), NFeedOption("21", listOf("Main", "Room 1"), "2")))
            nFeedFields += NFeedField("customfield_10032", "READONLY", false, "customfield_10030", 1, emptyList(),
                    mapOf("1" to "King Hussein Business Park, Amman", "2" to "Friedrichstrasse 1, Berlin"))
            nFeedFields += NFeedField("customfield_10033", "CHECKBOX", true, null, 1,
                    listOf(NFeedOption("31", listOf("Docking station")), NFeedOption("32", listOf("Monitor")), NFeedOption("33", listOf("Standing desk"))))
            nFeedFields += NFeedField("customfield_10034", "AUTOCOMPLETE", true, null, 1,
                    listOf(NFeedOption("41", listOf("Design")), NFeedOption("42", listOf("Finance")), NFeedOption("43", listOf("Research"))))
            insightFields += InsightField(10040, "", false, 1)
            insightFields += InsightField(10041, "servicedesk", true, 2, defaults = listOf("SW-1"))
            insightObjects += listOf(InsightObject(1, "LAP-1", "Laptop 14 inch (LAP-1)", 1), InsightObject(2, "LAP-2", "Laptop 16 inch (LAP-2)", 1),
                    InsightObject(3, "SW-1", "Office suite", 2, listOf("LAP-1", "LAP-2")), InsightObject(4, "SW-2", "Design tool", 2, listOf("LAP-2")),
                    InsightObject(5, "SW-3", "Code editor", 2, listOf("LAP-1")))

            val day = 86_400_000L
            val r1 = createRequest(itDesk, itDesk.types[0], alice, mapOf("summary" to listOf("Printer on floor 3 is jammed"),
                    "description" to listOf("The printer next to the kitchen shows a paper jam.")), now - 3 * day)
            r1.participants += bob
            r1.organisations += organisations[0]
            addComment(r1, alice, "<p>It happens with every print job.</p>", now - 3 * day + 600_000)
            addComment(r1, dave, "<p>We will look at it this afternoon.</p>", now - 2 * day)
            createRequest(itDesk, itDesk.types[1], alice, mapOf("summary" to listOf("New laptop for the design team"),
                    "customfield_10011" to listOf("10101"), "customfield_10010" to listOf("2")), now - 2 * day)
            val r3 = createRequest(itDesk, itDesk.types[1], bob, mapOf("summary" to listOf("Second monitor for Bob"),
                    "customfield_10011" to listOf("10100"), "customfield_10010" to listOf("1")), now - day)
            r3.approvals[0] = Approval(r3.approvals[0].id, "Approval by line manager", listOf("alice", "carol"), now - day)
            r3.participants += alice
            val r4 = createRequest(itDesk, itDesk.types[0], alice, mapOf("summary" to listOf("VPN access for working from home"),
                    "description" to listOf("I need VPN access from next week.")), now - 10 * day)
            addComment(r4, dave, "<p>Access granted, see the VPN article.</p>", now - 9 * day)
            changeStatus(r4, "Resolved", "Done", now - 9 * day)
            val h1 = createRequest(hr, hr.types[1], alice, mapOf("summary" to listOf("How many holidays are left?"),
                    "description" to listOf("Please tell me my remaining holidays.")), now - 5 * day)
            h1.organisations += organisations[1]
            addComment(h1, dave, "<p>Could you tell us your employee number?</p>", now - 4 * day)
            changeStatus(h1, "Waiting for customer", null, now - 4 * day)

            articles += Article(1, itDesk, "How to clear a printer jam", "Open the front cover, pull the paper out gently and close the cover.")
            articles += Article(2, itDesk, "Connecting to the VPN", "Install the VPN client, sign in with your account and pick the nearest gateway.")
            articles += Article(3, itDesk, "Requesting a new laptop", "Use the hardware request type; your manager approves it.")
            articles += Article(4, hr, "Holiday policy", "Every employee has 25 holidays a year; unused days move to the next year.")

            notifications += Notification(nextId(), "alice", r4.key, "Request resolved", "${r4.key} was resolved", now - 9 * day, "dave", 1)
            notifications += Notification(nextId(), "alice", h1.key, "New comment", "Dave Support commented on ${h1.key}", now - 4 * day, "dave", 2)
            notifications += Notification(nextId(), "alice", r1.key, "New comment", "Dave Support commented on ${r1.key}", now - 2 * day, "dave", 1)
            notifications += Notification(nextId(), "alice", r3.key, "Approval needed", "Bob Builder asks for your approval on ${r3.key}", now - day, "bob", 1)
        }
    }
}
