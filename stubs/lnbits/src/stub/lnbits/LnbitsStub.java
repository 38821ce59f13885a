package stub.lnbits;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A small working replacement of the LNbits server and of the mempool.space and 1ml.com node
 * endpoints, for the app's tests and its start command. It serves only what the app calls, with
 * the paths, keys and JSON shapes of the app's own api classes: a few wallets kept in memory,
 * real BOLT11 invoices signed with the stand-in's node key, payments between its wallets, its own
 * LNURL-pay (with Lightning addresses) and LNURL-withdraw links, fiat rates from a small table,
 * the nwcprovider calls, the payment WebSocket and node aliases. It binds 127.0.0.1 only.
 *
 * Tests start it in-process with {@link #start(int)}; {@link #main} prints the URL and the keys.
 */
public final class LnbitsStub {

    /** A wallet; balances are in msat, payments are kept oldest first. */
    public static final class Wallet {
        public final String id, name, adminKey, invoiceKey;
        volatile long balanceMsat;
        final List<Payment> payments = new ArrayList<>();
        final Map<String, Map<String, Object>> nwcKeys = new LinkedHashMap<>();
        final List<WebSocket> sockets = new ArrayList<>();

        Wallet(String name, long balanceMsat) {
            this.name = name;
            this.id = seeded(name + "/id");
            this.adminKey = seeded(name + "/admin");
            this.invoiceKey = seeded(name + "/invoice");
            this.balanceMsat = balanceMsat;
        }

        public long balanceMsat() { return balanceMsat; }
    }

    /** A payment as the app reads it (PaymentRecord, WsPayment); field names are the JSON keys. */
    static final class Payment {
        String checking_id, payment_hash, wallet_id, memo, time, status, bolt11, preimage;
        long amount, fee;
        boolean pending;
        Map<String, Object> extra = new LinkedHashMap<>();
        transient long created, expiresAt;
        transient String secret;
        transient Wallet owner;
    }

    /** An LNURL-pay or LNURL-withdraw link of one wallet; min and max in sats. */
    static final class Link {
        String id, username, description, k1;
        Wallet wallet;
        long min, max;
        boolean withdraw;
    }

    /** A refused call: becomes the status and the {"detail": ...} body that ApiErrorParser reads. */
    public static final class StubError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public StubError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    /** BTC prices per currency, the data behind api/v1/rate and api/v1/currencies. */
    private static final Map<String, Double> PRICES = new TreeMap<>(Map.of(
            "USD", 100_000.0, "EUR", 92_000.0, "GBP", 78_000.0, "CHF", 86_000.0,
            "JPY", 15_000_000.0, "CAD", 140_000.0, "AUD", 155_000.0, "MXN", 2_000_000.0));
    private static final List<String> PERMISSIONS = List.of("pay", "invoice", "balance", "info", "history", "lookup");

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final BigInteger nodeKey = new BigInteger(1, Bolt11.sha256("stub-lnbits/node".getBytes(StandardCharsets.UTF_8)));
    private final String nodePubkey = Bolt11.pubkey(nodeKey);
    private final String nwcServicePubkey = Bolt11.pubkey(new BigInteger(1, Bolt11.sha256("stub-lnbits/nwc".getBytes(StandardCharsets.UTF_8)))).substring(2);
    /**
     * The wallets are fixed at these three; unlike LNbits, no call here creates or deletes a
     * wallet.
     */
    private final List<Wallet> wallets = List.of(new Wallet("Alice", 100_000_000), new Wallet("Bob", 20_000_000), new Wallet("Carol", 0));
    private final Map<String, Payment> invoices = new HashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final Map<String, String> mempoolAliases = new HashMap<>(), oneMlAliases = new HashMap<>();
    private final Map<String, Object> nwcConfig = new LinkedHashMap<>();
    private int failNext, budgetIds;
    private long invoiceExpiry = 3600;
    private String base;

    private LnbitsStub() {}

    // ── Java API for tests ──────────────────────────────────────────────────

    /** Starts on 127.0.0.1 (port 0 picks a free one) with wallets Alice, Bob and Carol. */
    public static LnbitsStub start(int port) throws java.io.IOException {
        LnbitsStub s = new LnbitsStub();
        s.server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return s.dispatch(request); }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.base = "http://127.0.0.1:" + s.server.getPort() + "/";
        s.nwcConfig.put("relay", "ws://127.0.0.1:" + s.server.getPort() + "/relay");
        for (Wallet w : s.wallets) {
            s.addLink(w, false, w.name.toLowerCase(), "Pay to " + w.name, 1, 1_000_000);
            s.addLink(w, true, null, "Withdraw from " + w.name, 1, 10_000);
        }
        s.addNodeAlias(s.nodePubkey, "LNbits stand-in node", true, true);
        return s;
    }

    public void stop() throws java.io.IOException { server.shutdown(); }

    /** The server URL as typed in onboarding, ending in "/"; also the base of both alias services. */
    public String baseUrl() { return base; }

    public List<Wallet> wallets() { return wallets; }

    public Wallet wallet(String name) {
        return wallets.stream().filter(w -> w.name.equalsIgnoreCase(name)).findFirst().orElseThrow();
    }

    public String nodePubkey() { return nodePubkey; }

    /**
     * The domain whose Lightning addresses lnurlscan resolves here, as if its DNS pointed at this
     * stand-in: user@wallet.test is user@127.0.0.1:port under a name that has a letter TLD.
     */
    public static final String ADDRESS_DOMAIN = "wallet.test";

    /** The wallet's Lightning address, user@127.0.0.1:port. */
    public String lightningAddress(Wallet w) { return w.name.toLowerCase() + "@" + base.substring(7, base.length() - 1); }

    /** The bech32 LNURL of the wallet's pay link (or of its withdraw link). */
    public synchronized String lnurl(Wallet w, boolean withdraw) {
        for (Link l : links.values()) if (l.wallet == w && l.withdraw == withdraw) return Bolt11.lnurl(linkUrl(l));
        throw new IllegalArgumentException("no link");
    }

    /** Creates an invoice of this wallet as api/v1/payments does; returns the BOLT11. */
    public synchronized String createInvoice(Wallet w, long sats, String memo) {
        return newInvoice(w, sats * 1000, memo, null, new LinkedHashMap<>()).bolt11;
    }

    /** Pays a BOLT11 from this wallet as api/v1/payments (out=true) does; returns the payment hash. */
    public synchronized String pay(Wallet payer, String bolt11) {
        return pay(payer, bolt11, new LinkedHashMap<>()).payment_hash;
    }

    /** Adds a settled or other payment to the history (amount negative for outgoing); a settled one moves the balance. */
    public synchronized String addPayment(Wallet w, long amountMsat, String memo, String status, long epochSec) {
        Payment p = payment(w, hex32(), amountMsat, memo, status, null, epochSec);
        if ("success".equals(status)) w.balanceMsat += amountMsat;
        w.payments.add(p);
        return p.payment_hash;
    }

    /** Makes the next n requests (any path) fail with 500. */
    public synchronized void failNextRequests(int n) { failNext = n; }

    /** Expiry in seconds of the invoices created from now on (default 3600). */
    public synchronized void setInvoiceExpiry(long seconds) { invoiceExpiry = seconds; }

    /** Tells mempool.space's and/or 1ml.com's stand-in the alias of a node. */
    public synchronized void addNodeAlias(String pubkey, String alias, boolean mempool, boolean oneMl) {
        if (mempool) mempoolAliases.put(pubkey, alias);
        if (oneMl) oneMlAliases.put(pubkey, alias);
    }

    /** Closes every open WebSocket with code 1001, as a server going away would. */
    public synchronized void closeWebSockets() {
        for (Wallet w : wallets) for (WebSocket ws : new ArrayList<>(w.sockets)) ws.close(1001, "going away");
    }

    /** Start command: optional port argument (default 5000); prints the URL and each wallet's keys. */
    public static void main(String[] args) throws Exception {
        LnbitsStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        StringBuilder sb = new StringBuilder("LNbits stand-in at " + s.base + "\n");
        sb.append("node ").append(s.nodePubkey).append(" (node alias services at the same URL)\n");
        for (Wallet w : s.wallets) {
            sb.append(String.format("%n%s  balance %d sats%n  admin key:   %s%n  invoice key: %s%n  address:     %s%n  LNURL-pay:      %s%n  LNURL-withdraw: %s%n",
                    w.name, w.balanceMsat / 1000, w.adminKey, w.invoiceKey, s.lightningAddress(w), s.lnurl(w, false), s.lnurl(w, true)));
        }
        System.out.println(sb);
        Thread.currentThread().join();
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private synchronized MockResponse dispatch(RecordedRequest rq) {
        try {
            if (failNext > 0) {
                failNext--;
                throw new StubError(500, "Internal Server Error");
            }
            HttpUrl url = rq.getRequestUrl();
            Object out = route(rq.getMethod(), url, rq.getHeader("X-Api-Key"), rq.getBody().readUtf8());
            if (out instanceof MockResponse) return (MockResponse) out;
            boolean created = "POST".equals(rq.getMethod()) && url.encodedPath().equals("/api/v1/payments");
            return json(created ? 201 : 200, out);
        } catch (StubError e) {
            return json(e.status, Map.of("detail", e.getMessage()));
        } catch (RuntimeException e) {
            return json(500, Map.of("detail", "Internal Server Error: " + e));
        }
    }

    private MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private Object route(String method, HttpUrl url, String key, String body) {
        List<String> seg = url.pathSegments();
        String path = String.join("/", seg), last = seg.get(seg.size() - 1);
        boolean get = method.equals("GET");
        if (get && path.startsWith("api/v1/ws/") && seg.size() == 4) return webSocket(wallet(last, false));
        if (get && path.equals("api/v1/wallet")) {
            Wallet w = wallet(key, false);
            return Map.of("id", w.id, "name", w.name, "balance", w.balanceMsat);
        }
        if (get && path.equals("api/v1/payments")) {
            List<Payment> all = history(wallet(key, false));
            int offset = intParam(url, "offset", 0), limit = intParam(url, "limit", all.size());
            return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        }
        if (get && path.equals("api/v1/payments/paginated")) {
            List<Payment> all = history(wallet(key, false));
            int offset = intParam(url, "offset", 0), limit = intParam(url, "limit", 20);
            return Map.of("data", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())), "total", all.size());
        }
        if (method.equals("POST") && path.equals("api/v1/payments/decode")) {
            wallet(key, false);
            return decode(str(obj(body), "data"));
        }
        if (method.equals("POST") && path.equals("api/v1/payments/lnurl")) return payLnurl(wallet(key, true), obj(body));
        if (get && seg.size() == 4 && path.startsWith("api/v1/payments/")) return paymentDetail(wallet(key, false), last);
        if (method.equals("POST") && path.equals("api/v1/payments")) {
            JsonObject b = obj(body);
            if (b.has("out") && b.get("out").getAsBoolean()) {
                Payment p = pay(wallet(key, true), str(b, "bolt11"), new LinkedHashMap<>());
                return Map.of("payment_hash", p.payment_hash, "checking_id", p.checking_id);
            }
            Wallet w = wallet(key, false);
            long amount = b.has("amount") ? b.get("amount").getAsLong() : 0;
            if (amount <= 0) throw new StubError(400, "Amount must be greater than 0");
            Payment p = newInvoice(w, amount * 1000, b.has("memo") ? str(b, "memo") : "", null, new LinkedHashMap<>());
            return Map.of("payment_hash", p.payment_hash, "checking_id", p.checking_id, "payment_request", p.bolt11,
                    "expiry", DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.ofEpochSecond(p.expiresAt, 0, ZoneOffset.UTC)));
        }
        if (get && seg.size() == 4 && path.startsWith("api/v1/lnurlscan/")) {
            wallet(key, false);
            return lnurlScan(last);
        }
        if (get && seg.size() == 4 && path.startsWith("api/v1/rate/")) {
            Double price = PRICES.get(last.toUpperCase());
            if (price == null) throw new StubError(400, "Currency not supported: " + last);
            // The price comes from the fixed PRICES table, while LNbits queries exchange-rate
            // providers, so it never changes between calls.
            return Map.of("rate", 100_000_000 / price, "price", price);
        }
        if (get && path.equals("api/v1/currencies")) return new ArrayList<>(PRICES.keySet());
        if (get && path.equals("lnurlp/api/v1/links")) {
            Wallet w = wallet(key, false);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Link l : links.values()) {
                if (l.wallet != w || l.withdraw) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", l.id);
                m.put("wallet", w.id);
                m.put("username", l.username);
                m.put("description", l.description);
                m.put("min", l.min);
                m.put("max", l.max);
                out.add(m);
            }
            return out;
        }
        if (path.startsWith("nwcprovider/api/v1/")) return nwc(method, url, seg.subList(3, seg.size()), key, body);
        // Only alias and public_key are returned, where mempool.space's node endpoint returns many
        // more fields such as channels and capacity; an unknown key gives a plain-text 404.
        if (get && seg.size() == 5 && path.startsWith("api/v1/lightning/nodes/")) return nodeAlias(mempoolAliases, last, "public_key");
        // As with mempool.space, only alias and pub_key come back, where 1ml.com's node JSON
        // carries more fields.
        if (get && seg.size() == 3 && seg.get(0).equals("node") && last.equals("json")) return nodeAlias(oneMlAliases, seg.get(1), "pub_key");
        if (get) return lnurlRoute(url);
        throw new StubError(404, "Not Found");
    }

    private static int intParam(HttpUrl url, String name, int dflt) {
        String v = url.queryParameter(name);
        return v == null ? dflt : Integer.parseInt(v);
    }

    private JsonObject obj(String body) {
        try {
            JsonObject o = gson.fromJson(body, JsonObject.class);
            return o == null ? new JsonObject() : o;
        } catch (RuntimeException e) {
            throw new StubError(400, "Invalid JSON body");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** LNbits' key rule: reads and invoices take either key, paying (admin) only the admin key. */
    private Wallet wallet(String key, boolean admin) {
        if (key == null || key.isBlank()) throw new StubError(401, "Missing API key");
        for (Wallet w : wallets) {
            if (key.equals(w.adminKey)) return w;
            if (key.equals(w.invoiceKey)) {
                if (admin) throw new StubError(401, "Unauthorized: this call needs the admin key");
                return w;
            }
        }
        throw new StubError(401, "Invalid API key");
    }

    // ── Payments ────────────────────────────────────────────────────────────

    private static String seeded(String label) {
        return Bolt11.hex(Bolt11.sha256(("stub-lnbits/" + label).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
    }

    private String hex32() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Bolt11.hex(b);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private Payment payment(Wallet w, String hash, long amountMsat, String memo, String status, String bolt11, long time) {
        Payment p = new Payment();
        p.checking_id = p.payment_hash = hash;
        p.wallet_id = w.id;
        p.owner = w;
        p.amount = amountMsat;
        p.memo = memo;
        p.status = status;
        p.pending = "pending".equals(status);
        p.bolt11 = bolt11;
        p.created = time;
        p.time = Instant.ofEpochSecond(time).toString();
        p.extra.put("wallet_id", w.id);
        return p;
    }

    /** Newest first; an unpaid invoice past its expiry reads as failed. */
    private List<Payment> history(Wallet w) {
        List<Payment> out = new ArrayList<>();
        for (int i = w.payments.size() - 1; i >= 0; i--) {
            Payment p = w.payments.get(i);
            if (p.pending && p.expiresAt > 0 && p.expiresAt < now()) {
                p.status = "failed";
                p.pending = false;
            }
            out.add(p);
        }
        out.sort((a, b) -> Long.compare(b.created, a.created));
        return out;
    }

    private Payment newInvoice(Wallet w, long msat, String memo, String descriptionHash, Map<String, Object> extra) {
        byte[] preimage = new byte[32];
        random.nextBytes(preimage);
        Bolt11.Invoice inv = new Bolt11.Invoice();
        inv.amountMsat = msat;
        inv.timestamp = now();
        inv.expiry = invoiceExpiry;
        inv.paymentHash = Bolt11.hex(Bolt11.sha256(preimage));
        inv.paymentSecret = hex32();
        inv.description = memo;
        inv.descriptionHash = descriptionHash;
        inv.payee = nodePubkey;
        Payment p = payment(w, inv.paymentHash, msat, memo, "pending", Bolt11.encode(inv, nodeKey), inv.timestamp);
        p.expiresAt = inv.timestamp + inv.expiry;
        p.secret = Bolt11.hex(preimage);
        p.extra.putAll(extra);
        p.extra.put("expires_at", Instant.ofEpochSecond(p.expiresAt).toString());
        w.payments.add(p);
        invoices.put(p.payment_hash, p);
        return p;
    }

    /** Settles an invoice of one of the stand-in's wallets from the payer's balance, fee 0. */
    private Payment pay(Wallet payer, String bolt11, Map<String, Object> extra) {
        Bolt11.Invoice inv;
        try {
            inv = Bolt11.decode(bolt11 == null ? "" : bolt11);
        } catch (RuntimeException e) {
            throw new StubError(400, "Failed to decode invoice: " + e.getMessage());
        }
        Payment in = invoices.get(inv.paymentHash);
        if (in == null || !nodePubkey.equals(inv.payee)) throw new StubError(520, "No route found to the destination");
        if (in.owner == payer) throw new StubError(400, "Self-payment is not allowed: the invoice belongs to this wallet");
        if ("success".equals(in.status)) throw new StubError(400, "Invoice already paid");
        if (in.expiresAt < now()) throw new StubError(400, "Invoice expired");
        if (inv.amountMsat == null) throw new StubError(400, "Amountless invoices are not supported");
        long msat = inv.amountMsat;
        if (payer.balanceMsat < msat) throw new StubError(400, "Insufficient balance");
        payer.balanceMsat -= msat;
        in.owner.balanceMsat += msat;
        in.status = "success";
        in.pending = false;
        in.preimage = in.secret;
        Payment out = payment(payer, in.payment_hash, -msat, in.memo, "success", bolt11, now());
        out.preimage = in.secret;
        out.extra.putAll(extra);
        out.extra.put("destination", inv.payee);
        payer.payments.add(out);
        notify(in.owner, in);
        notify(payer, out);
        return out;
    }

    private Map<String, Object> paymentDetail(Wallet w, String id) {
        for (Payment p : history(w)) {
            if (!id.equals(p.checking_id) && !id.equals(p.payment_hash)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("paid", "success".equals(p.status));
            m.put("status", p.status);
            m.put("preimage", p.preimage);
            m.put("details", p);
            return m;
        }
        throw new StubError(404, "Payment does not exist.");
    }

    private Map<String, Object> decode(String bolt11) {
        Bolt11.Invoice inv;
        try {
            inv = Bolt11.decode(bolt11 == null ? "" : bolt11);
        } catch (RuntimeException e) {
            throw new StubError(400, "Failed to decode invoice: " + e.getMessage());
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("payment_hash", inv.paymentHash);
        m.put("amount_msat", inv.amountMsat);
        m.put("description", inv.description);
        m.put("description_hash", inv.descriptionHash);
        m.put("payee", inv.payee);
        m.put("date", inv.timestamp);
        m.put("expiry", inv.expiry);
        m.put("route_hints", inv.routeHints);
        return m;
    }

    // ── WebSocket ───────────────────────────────────────────────────────────

    private MockResponse webSocket(Wallet w) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (LnbitsStub.this) { w.sockets.add(ws); }
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); }

            @Override public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (LnbitsStub.this) { w.sockets.remove(ws); }
            }

            @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
                synchronized (LnbitsStub.this) { w.sockets.remove(ws); }
            }
        });
    }

    /** Sends the message WsPaymentMessage reads: the balance in sats and the payment. */
    private void notify(Wallet w, Payment p) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("wallet_balance", w.balanceMsat / 1000);
        msg.put("payment", p);
        String text = gson.toJson(msg);
        for (WebSocket ws : w.sockets) ws.send(text);
    }

    // ── LNURL ───────────────────────────────────────────────────────────────

    private void addLink(Wallet w, boolean withdraw, String username, String description, long min, long max) {
        Link l = new Link();
        l.id = seeded(w.name + (withdraw ? "/withdraw" : "/pay")).substring(0, 22);
        l.wallet = w;
        l.withdraw = withdraw;
        l.username = username;
        l.description = description;
        l.min = min;
        l.max = max;
        l.k1 = hex32();
        links.put(l.id, l);
    }

    private String linkUrl(Link l) { return base + (l.withdraw ? "withdraw/" : "lnurlp/") + l.id; }

    private String metadata(Link l) {
        return gson.toJson(List.of(List.of("text/plain", l.description), List.of("text/identifier", lightningAddress(l.wallet))));
    }

    private static Map<String, Object> lnurlError(String reason) { return Map.of("status", "ERROR", "reason", String.valueOf(reason)); }

    /** The links' own URLs: lnurlp/{id}, withdraw/{id}, their callbacks and .well-known/lnurlp/{user}. */
    private Object lnurlRoute(HttpUrl url) {
        List<String> seg = url.pathSegments();
        Link l = null;
        if (seg.size() == 3 && seg.get(0).equals(".well-known") && seg.get(1).equals("lnurlp")) {
            for (Link x : links.values()) if (!x.withdraw && seg.get(2).equalsIgnoreCase(x.username)) l = x;
            if (l == null) return lnurlError("Unknown user: " + seg.get(2));
        } else if (seg.size() >= 2 && (seg.get(0).equals("lnurlp") || seg.get(0).equals("withdraw"))) {
            l = links.get(seg.get(1));
            if (l == null || l.withdraw != seg.get(0).equals("withdraw")) return lnurlError("Link not found");
            if (seg.size() == 3 && seg.get(2).equals("callback")) return l.withdraw ? withdrawCallback(l, url) : payCallback(l, url);
        } else {
            throw new StubError(404, "Not Found");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (l.withdraw) {
            m.put("tag", "withdrawRequest");
            m.put("callback", linkUrl(l) + "/callback");
            m.put("k1", l.k1);
            m.put("minWithdrawable", l.min * 1000);
            m.put("maxWithdrawable", l.max * 1000);
            m.put("defaultDescription", l.description);
        } else {
            m.put("tag", "payRequest");
            m.put("callback", linkUrl(l) + "/callback");
            m.put("minSendable", l.min * 1000);
            m.put("maxSendable", l.max * 1000);
            m.put("metadata", metadata(l));
            // The comment limit is fixed at 140 characters for every pay link, and payCallback
            // enforces the same number.
            m.put("commentAllowed", 140);
        }
        return m;
    }

    private Map<String, Object> payCallback(Link l, HttpUrl url) {
        String a = url.queryParameter("amount"), comment = url.queryParameter("comment");
        long msat = a == null ? 0 : Long.parseLong(a);
        if (msat < l.min * 1000 || msat > l.max * 1000) {
            return lnurlError("Amount " + msat + " msat is out of bounds (" + l.min * 1000 + " to " + l.max * 1000 + " msat)");
        }
        if (comment != null && comment.length() > 140) return lnurlError("Comment is longer than 140 characters");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("tag", "lnurlp");
        extra.put("link", l.id);
        if (comment != null) extra.put("comment", comment);
        String desc = Bolt11.hex(Bolt11.sha256(metadata(l).getBytes(StandardCharsets.UTF_8)));
        Payment p = newInvoice(l.wallet, msat, l.description, desc, extra);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pr", p.bolt11);
        m.put("routes", List.of());
        m.put("successAction", Map.of("tag", "message", "message", "Thank you for paying " + l.wallet.name));
        return m;
    }

    private Map<String, Object> withdrawCallback(Link l, HttpUrl url) {
        if (!l.k1.equals(url.queryParameter("k1"))) return lnurlError("Invalid k1");
        String pr = url.queryParameter("pr");
        try {
            Long msat = Bolt11.decode(pr == null ? "" : pr).amountMsat;
            if (msat == null || msat < l.min * 1000 || msat > l.max * 1000) return lnurlError("Amount out of bounds of this withdraw link");
            // The invoice is paid before the reply, whereas LUD-03 lets the service answer OK
            // first and pay afterwards; a failed payment therefore comes back here as the ERROR
            // reason.
            pay(l.wallet, pr, new LinkedHashMap<>(Map.of("tag", "withdraw", "link", l.id)));
        } catch (RuntimeException e) {
            return lnurlError(e.getMessage());
        }
        return Map.of("status", "OK");
    }

    /** Resolves a bech32 LNURL, lnurlp://, lnurlw:// or a Lightning address of this stand-in. */
    private Object lnurlScan(String code) {
        String c = code.trim();
        if (c.toLowerCase().startsWith("lightning:")) c = c.substring(10);
        String url;
        try {
            if (c.contains("@")) {
                String domain = c.substring(c.indexOf('@') + 1);
                // LUD-16 resolves user@domain over https; here the address is fetched as plain
                // http, and ADDRESS_DOMAIN is rewritten to this server's host and port.
                if (domain.equalsIgnoreCase(ADDRESS_DOMAIN)) domain = base.substring(7, base.length() - 1);
                url = "http://" + domain + "/.well-known/lnurlp/" + c.substring(0, c.indexOf('@'));
            } else if (c.contains("://")) {
                // Any scheme before ://, including lnurlp and lnurlw from LUD-17, becomes http
                // rather than https.
                url = "http://" + c.substring(c.indexOf("://") + 3);
            } else {
                url = Bolt11.decodeLnurl(c);
            }
        } catch (RuntimeException e) {
            throw new StubError(400, "Failed to decode LNURL: " + e.getMessage());
        }
        HttpUrl u = HttpUrl.parse(url);
        // Only URLs on this server's port resolve, and they go straight to lnurlRoute without an
        // HTTP request; LNbits would fetch an external URL.
        if (u == null || u.port() != server.getPort()) throw new StubError(400, "LNURL is not served by this server: " + url);
        return lnurlRoute(u);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> payLnurl(Wallet w, JsonObject b) {
        String callback = str(b.getAsJsonObject("res"), "callback");
        HttpUrl cb = callback == null ? null : HttpUrl.parse(callback);
        // The callback is never fetched over HTTP: it must point at this server and is answered by
        // calling lnurlRoute directly.
        if (cb == null || cb.port() != server.getPort()) throw new StubError(400, "LNURL callback is not served by this server");
        if (!b.has("amount")) throw new StubError(400, "Missing amount");
        HttpUrl.Builder ub = cb.newBuilder().addQueryParameter("amount", String.valueOf(b.get("amount").getAsLong()));
        String comment = str(b, "comment");
        if (comment != null && !comment.isBlank()) ub.addQueryParameter("comment", comment);
        Object res = lnurlRoute(ub.build());
        Map<String, Object> r = (Map<String, Object>) res;
        if ("ERROR".equals(r.get("status"))) throw new StubError(400, String.valueOf(r.get("reason")));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("tag", "lnurlp");
        if (comment != null) extra.put("comment", comment);
        extra.put("success_action", r.get("successAction"));
        Payment p = pay(w, (String) r.get("pr"), extra);
        return Map.of("payment_hash", p.payment_hash, "checking_id", p.checking_id);
    }

    // ── nwcprovider ─────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private Object nwc(String method, HttpUrl url, List<String> seg, String key, String body) {
        String head = seg.isEmpty() ? "" : seg.get(0), arg = seg.size() > 1 ? seg.get(1) : null;
        if (head.equals("permissions") && method.equals("GET")) {
            wallet(key, false);
            Map<String, Object> m = new LinkedHashMap<>();
            for (String p : PERMISSIONS) m.put(p, Map.of("name", p, "default", !p.equals("pay")));
            return m;
        }
        if (head.equals("pairing") && arg != null && method.equals("GET")) {
            wallet(key, false);
            if (!arg.matches("[0-9a-f]{64}")) throw new StubError(400, "Invalid secret");
            return "nostr+walletconnect://" + nwcServicePubkey + "?relay="
                    + URLEncoder.encode(String.valueOf(nwcConfig.get("relay")), StandardCharsets.UTF_8) + "&secret=" + arg;
        }
        Wallet w = wallet(key, true);
        if (head.equals("config")) {
            if (method.equals("POST")) {
                JsonObject o = obj(body);
                for (String k : o.keySet()) nwcConfig.put(k, gson.fromJson(o.get(k), Object.class));
                return nwcConfig;
            }
            if (arg == null) return nwcConfig;
            if (!nwcConfig.containsKey(arg)) throw new StubError(404, "Config key not found");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(arg, nwcConfig.get(arg));
            return m;
        }
        if (!head.equals("nwc")) throw new StubError(404, "Not Found");
        boolean withExpired = "true".equals(url.queryParameter("include_expired"));
        if (arg == null) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> k : w.nwcKeys.values()) if (withExpired || !expired(k)) out.add(k);
            return out;
        }
        if (method.equals("PUT")) return registerNwc(w, arg, obj(body));
        Map<String, Object> k = w.nwcKeys.get(arg);
        if (k == null || (method.equals("GET") && !withExpired && expired(k))) throw new StubError(404, "NWC key not found");
        if (method.equals("DELETE")) {
            w.nwcKeys.remove(arg);
            return Map.of();
        }
        if ("true".equals(url.queryParameter("refresh_last_used"))) ((Map<String, Object>) k.get("data")).put("last_used", now());
        return k;
    }

    @SuppressWarnings("unchecked")
    private static boolean expired(Map<String, Object> k) {
        long at = (Long) ((Map<String, Object>) k.get("data")).get("expires_at");
        return at > 0 && at < now();
    }

    private Map<String, Object> registerNwc(Wallet w, String pubkey, JsonObject b) {
        if (!pubkey.matches("[0-9a-f]{64}")) throw new StubError(400, "Invalid public key");
        if (!b.has("permissions") || !b.get("permissions").isJsonArray()) throw new StubError(400, "Missing permissions");
        List<String> perms = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("permissions")) {
            if (!PERMISSIONS.contains(e.getAsString())) throw new StubError(400, "Unknown permission: " + e.getAsString());
            perms.add(e.getAsString());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pubkey", pubkey);
        data.put("wallet", w.id);
        data.put("description", str(b, "description"));
        data.put("expires_at", b.has("expires_at") ? b.get("expires_at").getAsLong() : 0L);
        data.put("permissions", String.join(" ", perms));
        data.put("created_at", now());
        data.put("last_used", now());
        List<Map<String, Object>> budgets = new ArrayList<>();
        if (b.has("budgets")) {
            for (JsonElement e : b.getAsJsonArray("budgets")) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> bud = new LinkedHashMap<>();
                bud.put("id", ++budgetIds);
                bud.put("pubkey", pubkey);
                bud.put("budget_msats", o.get("budget_msats").getAsLong());
                bud.put("refresh_window", o.get("refresh_window").getAsInt());
                bud.put("created_at", o.has("created_at") ? o.get("created_at").getAsLong() : now());
                bud.put("used_budget_msats", 0L);
                budgets.add(bud);
            }
        }
        Map<String, Object> k = new LinkedHashMap<>();
        k.put("data", data);
        k.put("budgets", budgets);
        w.nwcKeys.put(pubkey, k);
        return k;
    }

    // ── Node aliases (mempool.space and 1ml.com) ────────────────────────────

    private Object nodeAlias(Map<String, String> known, String pubkey, String keyName) {
        String alias = known.get(pubkey);
        // This reply is plain text rather than JSON, so it is returned as a ready MockResponse and
        // dispatch sends it unchanged.
        if (alias == null) return new MockResponse().setResponseCode(404).setBody("Node not found");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("alias", alias);
        m.put(keyName, pubkey);
        return m;
    }
}
