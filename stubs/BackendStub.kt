/*
 * Stand-in for the app's backend, which can't be had here: the PHP API under BuildConfig.BASE_URL
 * (the api/ scripts: every call of ApiService) and the tracking proxy under
 * BuildConfig.TRACKING_PROXY_BASE_URL (app-users.php and marketplace-analytics.php of AppTracker).
 * It serves them over HTTP on 127.0.0.1 with the JDK's HttpServer and keeps real state in memory,
 * seeded from stubs/seed.json. The AI assistant's reply is computed from the message and the
 * history it is sent; no model stands behind it. start() sets the konsumen.backend system property
 * (BuildConfig.BACKEND_PROPERTY) so the app talks to it.
 */
package com.melnotix.konsumenapp.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.UUID
import okhttp3.MultipartReader
import okio.buffer
import okio.source

/**
 * Every request runs inside a lock on this object: the handler passes it to route, which picks a
 * handler by path, and the handler works directly on the in-memory collections, whose public
 * members can also be read or changed from outside. While ai-chat.php waits on aiHold, it keeps
 * holding that lock, so all other requests wait too. A handler can stop early by throwing Reply,
 * which carries an HTTP status and a JSON body of {ok or success: false, error}; any other
 * exception becomes a 500 response, and a normal return value is sent with status 200. New orders,
 * accounts and marketplace items get an id one above the highest id already in their list, and
 * each order added, seeded or checked out gets an invoice numbered from its id, such as INV-00007.
 * url works only after start(), and reset() reads stubs/seed.json relative to the working
 * directory.
 */
object BackendStub {
    private val gson = Gson()
    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    // ── State ──
    lateinit var appVersion: JsonObject
    private lateinit var adminToken: String
    private lateinit var services: JsonArray
    val accounts = mutableListOf<JsonObject>()
    val tokens = mutableMapOf<String, Int>()
    val orders = mutableListOf<JsonObject>()
    val invoices = mutableListOf<JsonObject>()
    val uploads = mutableMapOf<String, ByteArray>()
    private val teknisi = mutableListOf<JsonObject>()
    private val spk = mutableListOf<JsonObject>()
    val marketplace = mutableListOf<JsonObject>()
    private val vendorProducts = mutableListOf<JsonObject>()
    private lateinit var promos: JsonArray
    val devices = mutableListOf<JsonObject>()
    val pings = mutableListOf<JsonObject>()
    val blockedDevices = mutableMapOf<String, String>()
    val blockedUsers = mutableMapOf<Int, String>()
    val events = mutableListOf<JsonObject>()
    val aiHistories = mutableListOf<Int>()
    /** While set, ai-chat.php answers 503 with this error. */
    var aiOutage: String? = null
    /** While set, ai-chat.php waits for it (at most 10 s) before it answers. */
    var aiHold: CountDownLatch? = null

    /** Starts the server once and points the app at it. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            reset()
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { ex -> synchronized(this@BackendStub) { serve(ex) } }
                start()
            }
            System.setProperty("konsumen.backend", url)
        }
        return url
    }

    /** Back to the seed data. */
    @Synchronized
    fun reset() {
        val seed = JsonParser.parseString(File("stubs/seed.json").readText()).asJsonObject
        fun list(key: String) = seed.getAsJsonArray(key).map { it.asJsonObject }
        appVersion = seed.getAsJsonObject("app_version")
        adminToken = seed.get("admin_token").asString
        services = seed.getAsJsonArray("services")
        promos = seed.getAsJsonArray("promos")
        listOf(accounts, orders, invoices, teknisi, spk, marketplace, vendorProducts, devices, pings, events, aiHistories)
            .forEach { it.clear() }
        listOf(tokens, uploads, blockedDevices, blockedUsers).forEach { it.clear() }
        accounts += list("accounts")
        list("orders").forEach { addOrder(it) }
        teknisi += list("teknisi")
        spk += list("spk")
        marketplace += list("marketplace")
        vendorProducts += list("vendor_products")
        seed.getAsJsonObject("blocked_devices").entrySet().forEach { blockedDevices[it.key] = it.value.asString }
        seed.getAsJsonObject("blocked_users").entrySet().forEach { blockedUsers[it.key.toInt()] = it.value.asString }
        aiOutage = null
        aiHold = null
    }

    // ── HTTP ──
    private class Call(val ex: HttpExchange) {
        val method: String = ex.requestMethod
        val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { p -> p.substringBefore("=").dec() to p.substringAfter("=").dec() }
        val bytes: ByteArray = ex.requestBody.readBytes()
        val body: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrDefault(JsonObject())
        }
        fun header(name: String): String = ex.requestHeaders.getFirst(name) ?: ""
        private fun String.dec() = URLDecoder.decode(this, "UTF-8")
    }

    private class Reply(val code: Int, val json: JsonElement) : Exception()

    private fun fail(code: Int, error: String, flag: String = "ok"): Nothing =
        throw Reply(code, obj(flag to false, "error" to error))

    private fun serve(ex: HttpExchange) {
        val reply = try {
            val c = Call(ex)
            Reply(200, route(c, ex.requestURI.path.trimStart('/')))
        } catch (r: Reply) {
            r
        } catch (e: Exception) {
            Reply(500, obj("ok" to false, "error" to "Server error: ${e.message}"))
        }
        val out = reply.json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.code, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun route(c: Call, path: String): JsonElement = when (path) {
        "api/services.php" -> JsonArray().apply {
            services.filter { c.query["category"].let { cat -> cat == null || cat == "all" || cat == it.asJsonObject.str("category") } }
                .forEach { add(it) }
        }
        "api/checkout.php" -> checkout(c.body)
        "api/invoice.php" -> if (c.query["upload"] == "1") upload(c) else invoice(c.query["no"] ?: "")
        "api/tracking.php" -> if (c.query["all"] == "1") onlineTeknisi() else tracking(c.query["order_id"]?.toIntOrNull() ?: 0)
        "api/ai-chat.php" -> aiChat(c.body)
        "api/konsumen.php" -> konsumen(c)
        "api/konsumen-device.php" -> registerDevice(c.body)
        "api/app-version.php" -> appVersion
        "api/vendor-promotions.php" -> obj(
            "success" to true,
            "promos" to promos.filter { it.asJsonObject.str("promo_type") != "event" },
            "events" to promos.filter { it.asJsonObject.str("promo_type") == "event" },
        )
        "api/vendor-products.php" -> vendorMarketplace(c.query)
        "api/marketplace.php" -> marketplace(c)
        "simulatorproxy/app-users.php" -> appUsers(c)
        "simulatorproxy/marketplace-analytics.php" -> {
            events += c.body
            obj("ok" to true)
        }
        else -> fail(404, "Not found: $path")
    }

    // ── Orders and invoices ──
    private fun checkout(req: JsonObject): JsonElement {
        if (req.str("name").isBlank() || req.str("phone").isBlank()) fail(400, "Nama dan nomor HP wajib diisi", "success")
        val items = req.getAsJsonArray("items") ?: JsonArray()
        if (items.isEmpty) fail(400, "Keranjang kosong", "success")
        val order = req.deepCopy().apply {
            addProperty("id", (orders.maxOfOrNull { it.int("id") } ?: 0) + 1)
            add("konsumen_id", req.get("konsumen_id") ?: gson.toJsonTree(0))
            addProperty("status", "baru")
            addProperty("created_at", now())
        }
        addOrder(order)
        return obj("success" to true, "ok" to true, "order_id" to order.int("id"), "message" to "Pesanan diterima")
    }

    /** Every order gets its invoice, numbered after it. */
    private fun addOrder(order: JsonObject) {
        orders += order
        invoices += obj(
            "id" to order.int("id"), "invoice_no" to "INV-%05d".format(order.int("id")), "order_id" to order.int("id"),
            "amount" to order.get("total").asLong, "status" to "pending", "customer_name" to order.str("name"),
            "customer_phone" to order.str("phone"), "customer_address" to order.str("address"),
            "items_json" to order.getAsJsonArray("items").toString(), "created_at" to order.str("created_at"),
        ).asJsonObject
    }

    private fun invoice(no: String): JsonElement =
        invoices.firstOrNull { it.str("invoice_no").equals(no, true) } ?: fail(404, "Invoice tidak ditemukan")

    private fun upload(c: Call): JsonElement {
        val inv = invoices.firstOrNull { it.str("invoice_no").equals(c.query["no"], true) }
            ?: fail(404, "Invoice tidak ditemukan", "success")
        val boundary = c.header("Content-Type").substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) fail(400, "Bukti bayar wajib dikirim", "success")
        var file: Pair<String, ByteArray>? = null
        MultipartReader(c.bytes.inputStream().source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                if ("name=\"bukti\"" in disposition) {
                    file = disposition.substringAfter("filename=\"", "bukti").substringBefore('"') to part.body.readByteArray()
                }
            }
        }
        val (name, data) = file ?: fail(400, "Bukti bayar wajib dikirim", "success")
        if (data.isEmpty()) fail(400, "File bukti kosong", "success")
        val path = "uploads/${inv.str("invoice_no")}-$name"
        uploads[path] = data
        inv.addProperty("bukti_bayar_url", url + path)
        inv.addProperty("status", "menunggu_verifikasi")
        return obj("success" to true, "url" to url + path, "message" to "Bukti bayar terkirim")
    }

    // ── Technicians ──
    private fun onlineTeknisi(): JsonElement = obj("ok" to true, "teknisi" to teknisi.filter { it.get("online").asBoolean }.map {
        obj("id" to it.int("id"), "name" to it.str("name"), "role" to it.str("role"), "specialization" to it.str("specialization"),
            "latitude" to it.get("latitude"), "longitude" to it.get("longitude"), "accuracy" to it.get("accuracy"),
            "last_update" to it.str("last_update"))
    })

    private fun tracking(orderId: Int): JsonElement {
        val s = spk.firstOrNull { it.int("order_id") == orderId } ?: fail(404, "SPK belum dibuat")
        val t = teknisi.firstOrNull { it.int("id") == s.int("teknisi_id") }
        return obj(
            "ok" to true, "spk_id" to s.int("spk_id"), "spk_status" to s.str("status"),
            "scheduled_date" to s.str("scheduled_date"), "notes" to s.str("notes"),
            "teknisi" to t?.let {
                obj("id" to it.int("id"), "name" to it.str("name"), "phone" to it.str("phone"), "role" to it.str("role"),
                    "specialization" to it.str("specialization"), "is_online" to it.get("online").asBoolean)
            },
            "location" to t?.let {
                obj("latitude" to it.get("latitude"), "longitude" to it.get("longitude"), "accuracy" to it.get("accuracy"),
                    "last_update" to it.str("last_update"))
            },
            "has_location" to (t != null),
        )
    }

    // ── AI assistant ──
    private val advice = listOf(
        listOf("mcb", "turun", "jeglek", "trip") to "MCB yang sering turun menandakan beban berlebih atau korsleting. " +
            "Kurangi pemakaian alat bersamaan, cabut alat yang dicurigai, lalu naikkan MCB kembali.",
        listOf("korslet", "konslet", "percikan", "bau hangus", "terbakar") to "Segera matikan MCB utama dan jangan sentuh " +
            "kabel yang panas atau terkelupas. Hubungi teknisi JTL untuk pemeriksaan.",
        listOf("kesetrum", "tersengat", "setrum") to "Jangan sentuh korban dengan tangan kosong; putuskan aliran listrik dari MCB " +
            "terlebih dahulu, lalu cari pertolongan medis.",
        listOf("hemat", "tagihan", "boros") to "Gunakan lampu LED, cabut pengisi daya yang tidak dipakai, dan atur suhu AC di 24-26°C.",
    )

    private fun aiChat(req: JsonObject): JsonElement {
        aiOutage?.let { fail(503, it) }
        aiHold?.await(10, TimeUnit.SECONDS)
        val history = req.getAsJsonArray("history") ?: JsonArray()
        aiHistories += history.size()
        val message = req.str("message").trim()
        val words = message.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotBlank() }
        if (words.isEmpty()) return obj("ok" to true, "reply" to "")
        val text = message.lowercase()
        val parts = advice.filter { (keys, _) -> keys.any { it in text } }.map { it.second }.toMutableList()
        if (words.any { it in listOf("harga", "biaya", "tarif") }) {
            parts += "Tarif layanan JTL: " + services.joinToString("; ") {
                val s = it.asJsonObject
                "${s.str("title")} Rp ${"%,d".format(s.get("price").asLong).replace(',', '.')}/${s.str("unit")}"
            }
        }
        if (parts.isEmpty()) parts += "Untuk \"$message\", ceritakan gejalanya lebih rinci (kapan terjadi, alat apa yang menyala) " +
            "agar saya bisa membantu, atau pesan teknisi lewat menu Layanan."
        val turn = history.count { it.asJsonObject.str("role") == "user" }
        val prefix = if (turn > 0) "Melanjutkan pertanyaan Anda sebelumnya (${turn} pertanyaan): " else ""
        return obj("ok" to true, "reply" to prefix + parts.joinToString("\n\n"))
    }

    // ── Konsumen accounts ──
    private fun konsumen(c: Call): JsonElement {
        val action = c.query["action"] ?: ""
        if (action == "register") return register(c.body)
        if (action == "login") return login(c.body)
        val id = tokens[c.header("X-Konsumen-Token")] ?: fail(401, "Sesi tidak valid, silakan login ulang")
        val acc = accounts.first { it.int("id") == id }
        return when (action) {
            "logout" -> {
                tokens.remove(c.header("X-Konsumen-Token"))
                obj("ok" to true, "message" to "Logout berhasil")
            }
            "profile" -> obj("ok" to true, "konsumen" to profile(acc))
            "update" -> {
                val b = c.body
                if (b.str("name").isBlank() || b.str("email").isBlank()) fail(400, "Gagal update: nama dan email wajib diisi")
                if (accounts.any { it !== acc && it.str("email").equals(b.str("email"), true) }) fail(409, "Gagal update: email sudah dipakai")
                listOf("name", "email", "address").forEach { acc.addProperty(it, b.str(it)) }
                if (b.str("password").isNotBlank()) acc.addProperty("password", b.str("password"))
                obj("ok" to true, "message" to "Profil diperbarui")
            }
            "orders" -> {
                val mine = orders.filter { it.int("konsumen_id") == id }.sortedByDescending { it.int("id") }.map {
                    obj("id" to it.int("id"), "status" to it.str("status"), "total" to it.get("total").asLong,
                        "customer_address" to it.str("address"), "items_json" to it.getAsJsonArray("items").toString(),
                        "created_at" to it.str("created_at"))
                }
                obj("ok" to true, "orders" to mine, "total" to mine.size)
            }
            "delete_account" -> {
                accounts.remove(acc)
                tokens.values.removeAll { it == id }
                obj("ok" to true, "message" to "Akun berhasil dihapus")
            }
            else -> fail(400, "Aksi tidak dikenal")
        }
    }

    private fun register(b: JsonObject): JsonElement {
        if (listOf("name", "phone", "email", "password", "address").any { b.str(it).isBlank() }) fail(400, "Semua field wajib diisi")
        if (accounts.any { it.str("phone") == b.str("phone") }) fail(409, "Nomor HP sudah terdaftar")
        if (accounts.any { it.str("email").equals(b.str("email"), true) }) fail(409, "Email sudah terdaftar")
        val acc = b.deepCopy().apply {
            addProperty("id", (accounts.maxOfOrNull { it.int("id") } ?: 0) + 1)
            addProperty("created_at", now())
        }
        accounts += acc
        return session(acc, "Registrasi berhasil")
    }

    private fun login(b: JsonObject): JsonElement {
        val acc = accounts.firstOrNull {
            (b.str("phone").isNotBlank() && it.str("phone") == b.str("phone")) ||
                (b.str("email").isNotBlank() && it.str("email").equals(b.str("email"), true))
        } ?: fail(404, "Akun tidak ditemukan")
        if (acc.str("password") != b.str("password")) fail(401, "Password salah")
        return session(acc, "Login berhasil")
    }

    private fun session(acc: JsonObject, message: String): JsonElement {
        val token = UUID.randomUUID().toString()
        tokens[token] = acc.int("id")
        return obj("ok" to true, "message" to message, "token" to token, "konsumen" to profile(acc))
    }

    private fun profile(acc: JsonObject) = obj(
        "id" to acc.int("id"), "name" to acc.str("name"), "phone" to acc.str("phone"), "email" to acc.str("email"),
        "address" to acc.str("address"), "created_at" to acc.str("created_at"),
    )

    private fun registerDevice(b: JsonObject): JsonElement {
        if (b.str("fcm_token").isBlank()) fail(400, "fcm_token wajib diisi")
        if (tokens[b.str("token")] != b.int("konsumen_id")) fail(401, "Token tidak valid")
        devices.removeAll { it.str("fcm_token") == b.str("fcm_token") }
        devices += b
        return obj("ok" to true, "message" to "Device terdaftar")
    }

    // ── Marketplace ──
    private fun vendorMarketplace(q: Map<String, String>): JsonElement {
        val cat = q["category"] ?: ""
        val term = (q["q"] ?: "").lowercase()
        val active = vendorProducts.filter {
            it.str("status") == "active" && (cat.isBlank() || it.str("category") == cat) &&
                (term.isBlank() || listOf("title", "description", "shop_name").any { k -> term in it.str(k).lowercase() })
        }
        val featured = active.filter { it.get("is_featured").asBoolean }.sortedBy { it.int("rank_position") }
        val organic = active.filter { !it.get("is_featured").asBoolean }
        val page = q["page"]?.toIntOrNull() ?: 1
        val limit = q["limit"]?.toIntOrNull() ?: 20
        return obj(
            "success" to true, "featured" to featured, "products" to organic.drop((page - 1) * limit).take(limit),
            "total_organic" to organic.size, "page" to page,
            "meta" to obj("bid_date" to LocalDate.now().toString(), "top_slots" to 10),
        )
    }

    private fun marketplace(c: Call): JsonElement {
        val id = c.query["id"]?.toIntOrNull()
        if (c.method == "GET") {
            if (id != null) return obj("ok" to true, "item" to (marketplace.firstOrNull { it.int("id") == id } ?: fail(404, "Item tidak ditemukan")))
            val active = marketplace.filter { it.get("is_active").asBoolean }.sortedBy { it.int("sort_order") }
            val cat = c.query["category"] ?: "all"
            val items = if (cat == "all") active else active.filter { it.str("category") == cat }
            val page = c.query["page"]?.toIntOrNull() ?: 1
            val limit = c.query["limit"]?.toIntOrNull() ?: 20
            return obj(
                "ok" to true, "items" to items.drop((page - 1) * limit).take(limit), "total" to items.size, "page" to page,
                "limit" to limit, "totalPages" to maxOf(1, (items.size + limit - 1) / limit),
                "categories" to active.map { it.str("category") }.distinct(),
            )
        }
        if (c.header("X-Auth-Token") != adminToken) fail(401, "Unauthorized")
        val existing = id?.let { marketplace.firstOrNull { m -> m.int("id") == id } ?: fail(404, "Item tidak ditemukan") }
        if (c.method == "DELETE") {
            marketplace.remove(existing ?: fail(400, "id wajib diisi"))
            return obj("ok" to true, "message" to "Item dihapus")
        }
        val b = c.body
        if (b.str("title").isBlank()) fail(400, "Judul wajib diisi")
        val item = (b.deepCopy()).apply {
            addProperty("is_active", (b.get("is_active")?.asInt ?: 1) == 1)
            addProperty("id", existing?.int("id") ?: ((marketplace.maxOfOrNull { it.int("id") } ?: 0) + 1))
            addProperty("updated_at", now())
        }
        if (existing != null) marketplace[marketplace.indexOf(existing)] = item else marketplace += item
        return obj("ok" to true, "message" to if (existing != null) "Item diperbarui" else "Item ditambahkan")
    }

    // ── Tracking proxy ──
    private fun appUsers(c: Call): JsonElement {
        val deviceId: String
        val userId: Int
        if (c.method == "POST") {
            pings += c.body
            deviceId = c.body.str("device_id")
            userId = c.body.int("user_id")
        } else {
            deviceId = c.query["device_id"] ?: ""
            userId = pings.lastOrNull { it.str("device_id") == deviceId }?.int("user_id") ?: 0
        }
        val reason = blockedDevices[deviceId] ?: blockedUsers[userId]
        return obj("ok" to true, "blocked" to (reason != null), "block_reason" to reason?.ifEmpty { null })
    }

    // ── JSON helpers ──
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(key: String): Int = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}
