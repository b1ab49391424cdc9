/*
 * Stub backend: a stand-in for the app's real backend, which can't be had. It answers every endpoint of
 * api/ApiService (form POSTs, one multipart) and the pages the app opens in WebViews (privacy page and the
 * billing stand-in's payment pages), computing each reply from in-memory state seeded from seed.json beside
 * this class. Plain Java (com.sun.net.httpserver + Gson). Started in-process, once per JVM, by tests and by the
 * start command, on the port and path of the system property api.base.url.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP calls from in-memory JSON state: handle parses the query, form or
 * multipart body, route picks a method by the last path segment, and each method reads or changes
 * the shared lists and maps and returns a JSON envelope or an HTML page. Routing runs under LOCK,
 * but image serving and the test accessors do not. reset rebuilds everything from seed.json, so
 * tests call start and then reset. The test switches (paid payments, maintenance, per-endpoint
 * failures) change the replies but not how requests are routed.
 */
public final class StubServer {

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/FoodManagerAdmin/index.php/multistore_service_user/";
    static final int PAGE_SIZE = 10;
    static final String ORDER_PENDING = "In attesa", ORDER_PAYMENT_PENDING = "Pagamento in attesa",
            ORDER_PAYMENT_FAILED = "Pagamento non andato a buon fine", ORDER_CANCEL = "Cancellato";

    static final String[] MANAGER_KEYS = {"manager_id", "store_name", "minimum_order", "number_of_items", "address", "phone",
            "privacy_path", "is_checkout_store", "loyalty_number_of_point", "loyalty_reward_name", "password_string_title",
            "delivery_fee", "delivery_free_time", "price_over_delivery_free", "opening_hour", "is_show_preorder_text",
            "store_discount_per", "invite_discount_amount", "invite_earn_amount"};
    static final String[] STORE_KEYS = {"manager_id", "store_name", "store_image", "profile_image", "is_show_preorder_text",
            "free_shipping_after_price_and_time", "price_over_delivery_free", "delivery_fee", "store_discount_per"};
    static final String[] PRODUCT_KEYS = {"product_id", "category_id", "manager_id", "name", "description", "image", "price", "t_p"};
    static final String[] USER_KEYS = {"user_id", "first_name", "last_name", "email", "phone", "location", "latitute",
            "longitute", "loyalty_point", "refer_code", "wallet_balance", "profile_image"};
    static final String[] ORDER_KEYS = {"order_id", "store_name", "book_date", "book_time", "delivery_time", "order_status",
            "payment_type", "order_type", "location", "sub_total", "delivery_price", "discount_price",
            "loyalty_reward_price", "wallet_amount", "total_price", "is_cancel", "order_item"};
    static final String[] NOTIFICATION_KEYS = {"notification_id", "title", "message", "created_at", "image_url", "is_read", "order_id"};
    static final String[] WALLET_KEYS = {"amount", "type", "description", "created_at"};
    static final String[] DISCOUNT_KEYS = {"discount_history_id", "discount_setting_id", "value_type", "value"};

    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static HttpServer server;
    private static String base = DEFAULT_BASE_URL;
    private static volatile boolean paymentsPaid, maintenance;
    /**
     * Maps an endpoint name to a forced status: a positive value sends that status with a plain
     * body, any negative value closes the exchange unanswered, and 0 or absent answers normally.
     */
    private static Map<String, Integer> failures = new HashMap<>();
    private static String androidVersion;
    private static byte[] placeholderPng;

    // state
    private static JsonObject brand;
    private static List<JsonObject> stores, categories, subcategories, products, codes, gazetteer;
    private static List<JsonObject> users, orders, notifications, favourites, walletTx, discountHistory, contacts, passwordResets;
    private static Map<String, List<JsonObject>> carts;
    private static Map<String, JsonObject> lastLocation;
    private static Map<String, byte[]> images;
    /**
     * Per-kind counters for next(); each kind's ids start at 1, except users, which loadSeed sets
     * to continue from 101.
     */
    private static Map<String, Integer> seq;

    private StubServer() {
    }

    /* ======================= lifecycle and test switches ======================= */

    /** Starts the server once per JVM (later calls do nothing) and seeds its state. */
    public static synchronized void start() {
        // A second call returns here, so the base URL is read only once per JVM; the state is
        // reseeded only when reset() is called.
        if (server != null) return;
        base = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        if (!base.endsWith("/")) base += "/";
        reset();
        URI uri = URI.create(base);
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so that the dispatcher thread is a daemon too
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server can't listen on " + base + ": " + e, e);
        }
    }

    /** Reseeds all state from seed.json and puts the switches back to their defaults. */
    public static void reset() {
        synchronized (LOCK) {
            paymentsPaid = false;
            maintenance = false;
            failures = new HashMap<>();
            seq = new HashMap<>();
            carts = new HashMap<>();
            lastLocation = new HashMap<>();
            images = new HashMap<>();
            orders = new ArrayList<>();
            notifications = new ArrayList<>();
            favourites = new ArrayList<>();
            walletTx = new ArrayList<>();
            discountHistory = new ArrayList<>();
            contacts = new ArrayList<>();
            passwordResets = new ArrayList<>();
            users = new ArrayList<>();
            loadSeed();
        }
    }

    /** Billing stand-in: unpaid (default) leads to the failure URLs, paid to the success ones. */
    public static void setPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    /** Maintenance on: every API reply carries System_Update "2". */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    /**
     * A failing endpoint: it answers with this HTTP status and no envelope (e.g. 500), or, for -1, closes the
     * connection unanswered, as a network failure does; 0 makes it answer normally again.
     */
    public static void setFailure(String endpoint, int status) {
        synchronized (LOCK) {
            failures.put(endpoint, status);
        }
    }

    /** The android_version every reply carries (seed: "1.0"). */
    public static void setAndroidVersion(String version) {
        synchronized (LOCK) {
            androidVersion = version;
        }
    }

    public static String baseUrl() {
        return base;
    }

    /* read accessors for tests: the live state objects (JSON keys as in the replies, plus internal ones) */
    public static JsonObject findUserByEmail(String email) { return first(users, "email", email == null ? "" : email.trim(), true); }
    public static List<JsonObject> getCart(String deviceId) { return carts.getOrDefault(deviceId, new ArrayList<>()); }
    public static List<JsonObject> getOrders() { return orders; }
    public static List<JsonObject> getNotifications() { return notifications; }
    public static List<JsonObject> getFavourites() { return favourites; }
    public static List<JsonObject> getWalletTransactions() { return walletTx; }
    public static List<JsonObject> getDiscountHistory() { return discountHistory; }
    public static List<JsonObject> getContacts() { return contacts; }
    public static List<JsonObject> getPasswordResets() { return passwordResets; }
    public static Map<String, byte[]> getImages() { return images; }

    /* ======================= seed ======================= */

    private static void loadSeed() {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path beside stubserver.StubServer");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // {BASE} in seed.json becomes the current base URL before parsing, so seeded links point
        // at this server.
        JsonObject seed = JsonParser.parseString(text.replace("{BASE}", base)).getAsJsonObject();
        androidVersion = seed.get("android_version").getAsString();
        brand = seed.getAsJsonObject("brand");
        brand.addProperty("privacy_path", base + "getPrivacyLink?manager_id=13");
        stores = list(seed.getAsJsonArray("stores"));
        for (JsonObject s : stores) {
            String id = str(s, "manager_id");
            s.addProperty("privacy_path", base + "getPrivacyLink?manager_id=" + id);
            s.addProperty("store_image", base + "images/store_" + id + ".png");
            s.addProperty("profile_image", base + "images/logo_" + id + ".png");
        }
        categories = list(seed.getAsJsonArray("categories"));
        subcategories = list(seed.getAsJsonArray("subcategories"));
        for (JsonObject c : categories)
            c.addProperty("subcategory_count", all(subcategories, "category_id", str(c, "category_id")).size());
        JsonObject sets = seed.getAsJsonObject("option_sets");
        products = list(seed.getAsJsonArray("products"));
        for (JsonObject p : products) {
            JsonObject cat = first(categories, "category_id", str(p, "category_id"), false);
            p.addProperty("manager_id", str(cat, "manager_id"));
            if (!p.has("t_p")) p.addProperty("t_p", "null");
            if (!p.has("sub_category_id")) p.addProperty("sub_category_id", "0");
            p.addProperty("image", base + "images/product_" + str(p, "product_id") + ".png");
            // Each product names a shared set in option_sets and gets its own deep copy of the
            // four option lists, or empty arrays when the set or a list is missing.
            JsonObject set = sets.has(str(p, "options")) ? sets.getAsJsonObject(str(p, "options")) : new JsonObject();
            for (String k : new String[]{"crust_list", "format_list", "ingredient_list", "ingredient_group_list"})
                p.add(k, set.has(k) ? set.get(k).deepCopy() : new JsonArray());
        }
        codes = list(seed.getAsJsonArray("discount_codes"));
        gazetteer = list(seed.getAsJsonArray("gazetteer"));
        for (JsonObject u : list(seed.getAsJsonArray("users"))) {
            String wallet = str(u, "wallet");
            u.remove("wallet");
            u.addProperty("wallet_balance", "0.00");
            u.addProperty("loyalty_point", "0");
            u.addProperty("profile_image", "");
            u.addProperty("refer_code", referCode(str(u, "first_name"), str(u, "user_id")));
            users.add(u);
            // Seed wallet credit goes through walletMove, so it also appears as a transaction; a
            // missing or unparsable wallet gives zero through dec and adds nothing.
            if (dec(wallet).signum() > 0) walletMove(u, dec(wallet), "ADDED", "Bonus di benvenuto", "");
        }
        seq.put("user", 100);
    }

    /* ======================= HTTP ======================= */

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) parseMultipart(body, m.group(1), p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object out;
            int code = 200;
            String lower = name.toLowerCase(Locale.ROOT);
            // Image names are served before the failure switches and outside LOCK: an uploaded
            // profile image is sent as JPEG, and any other name gets the placeholder PNG rather
            // than a 404.
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                byte[] img = images.get(name);
                send(ex, 200, img != null ? "image/jpeg" : "image/png", img != null ? img : png());
                return;
            }
            int failure;
            synchronized (LOCK) {
                failure = failures.getOrDefault(name, 0);
                out = failure == 0 ? route(name, p, files) : null;
            }
            if (failure != 0) {
                if (failure > 0) send(ex, failure, "text/plain; charset=utf-8", "failure".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Page handlers return a String (HTML) and API handlers return a JsonElement; a null
            // from route means an unknown endpoint.
            if (out == null) {
                code = 404;
                out = envelope(false, "invalid_request");
            }
            if (out instanceof String)
                send(ex, code, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            else
                send(ex, code, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets and file bytes
        // round-trip unchanged; text fields are then decoded again as UTF-8.
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            // A delimiter followed by -- is the closing one.
            if (s.startsWith("--", start)) break;
            start += 2;
            int next = s.indexOf(delim, start);
            if (next < 0) break;
            // start skips the CRLF after the delimiter, and next - 2 drops the CRLF before the
            // following one.
            String part = s.substring(start, Math.max(start, next - 2));
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String headers = part.substring(0, he);
                byte[] content = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
                Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                // A part without a name is keyed as file; a part with a filename goes to files,
                // any other part to the form map.
                String key = n.find() ? n.group(1) : "file";
                if (f.find()) files.put(key, content);
                else p.put(key, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static Object route(String name, Map<String, String> p, Map<String, byte[]> files) {
        switch (name) {
            case "getPrivacyLink": return privacyPage(p);
            case "paypalPayment": return paymentPage(p, false);
            case "loadstispayment": return paymentPage(p, true);
            case "paypalPaymentSuccess": case "satissuccess": return paymentResult(p, true);
            case "paypalPaymentFailed": case "satisfail": return paymentResult(p, false);
            default: break;
        }
        // Pages are answered even in maintenance; API calls then get under_maintenance, with Data
        // as an object for the two calls whose Data is an object and as an array for the rest.
        if (maintenance) {
            JsonObject o = envelope(false, "under_maintenance");
            boolean object = name.equals("getManagerDetail") || name.equals("getAddressFromLanLong");
            o.add("Data", object ? new JsonObject() : new JsonArray());
            return o;
        }
        switch (name) {
            case "getManagerDetail": return managerDetail(p);
            case "getNearByStoreList": return nearByStores(p);
            case "getDiscountAvailableStoreList": return discountStores();
            case "getCategoryList": return categoryList(p);
            case "getSubCategoryList": return subCategoryList(p);
            case "getProductList": return productList(p, false);
            case "getSearchProduct": return productList(p, true);
            case "getProductDetail": return productDetail(p);
            case "AddItemInCart": return addItemInCart(p);
            case "getCartItem": return cartItems(p);
            case "doSignup": return signup(p);
            case "doLogin": return login(p);
            case "resetPassword": return resetPassword(p);
            case "updateUserDetail": return updateUser(p, files);
            case "getUserDetail": return userDetail(p);
            case "doLogout": return logout(p);
            case "doUpdateDeviceToken": return updateToken(p);
            case "postContactDetail": return contact(p);
            case "verifyOrder": return verifyOrder(p);
            case "getDeliveryCost": return deliveryCost(p);
            case "getDiscountPrice": return discountPrice(p);
            case "removeDiscountCode": return removeDiscount(p);
            case "postOrderByUser": return postOrder(p);
            case "getMyOrders": return myOrders(p);
            case "cancelOrderByUser": return cancelOrder(p);
            case "RepeatOrder": return repeatOrder(p);
            case "getOrderDetail": return orderDetail(p);
            case "getNotificationList": return notificationList(p);
            case "postNotificationUnreadCount": return notificationRead(p);
            case "deleteNotification": return deleteNotification(p);
            case "postFavoriteProduct": return favourite(p);
            case "getFavouriteList": return favouriteList(p);
            case "getwallettransaction": return walletTransactions(p);
            case "getLoyaltyPoint": return loyalty(p);
            case "getAddressFromLanLong": return address(p);
            default: return null;
        }
    }

    /* ======================= envelopes ======================= */

    private static JsonObject envelope(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", ok ? "YES" : "NO");
        o.addProperty("Message", message);
        o.addProperty("System_Update", maintenance ? "2" : "1");
        o.addProperty("android_version", androidVersion);
        return o;
    }

    private static JsonObject yes(List<JsonObject> data) {
        JsonObject o = envelope(true, "success");
        o.add("Data", array(data));
        return o;
    }

    private static JsonObject no(String code) {
        JsonObject o = envelope(false, code);
        o.add("Data", new JsonArray());
        return o;
    }

    /** Refusal for a call that needs a known user. */
    private static JsonObject noUser(Map<String, String> p) {
        return no(s(p, "user_id").isEmpty() ? "login_required" : "user_not_found");
    }

    /** A list reply: no_record_found when empty. */
    private static JsonObject listReply(List<JsonObject> data) {
        return data.isEmpty() ? no("no_record_found") : yes(data);
    }

    private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
        // start_limit is the number of rows already sent: with 23 rows, 20 gives rows 20 to 22 and
        // 30 gives an empty page; unparsable or negative values start at 0.
        int from = Math.max(0, toInt(s(p, "start_limit"), 0));
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /* ======================= stores and menu ======================= */

    private static JsonObject managerOut(JsonObject m) {
        JsonObject o = pick(m, MANAGER_KEYS);
        o.add("payment_detail", brand.get("payment_detail").deepCopy());
        return o;
    }

    private static JsonObject managerDetail(Map<String, String> p) {
        String id = s(p, "manager_id");
        // Manager id "13" returns the brand record; any other id is looked up among the stores.
        JsonObject m = id.equals("13") ? brand : store(id);
        JsonObject o = envelope(m != null, m != null ? "success" : "store_not_found");
        o.add("Data", m != null ? managerOut(m) : new JsonObject());
        o.addProperty("Notification_count", unread(s(p, "user_id")));
        return o;
    }

    private static JsonObject nearByStores(Map<String, String> p) {
        Double lat = toDouble(s(p, "latitude")), lng = toDouble(s(p, "longitude"));
        if (lat == null || lng == null) return no("invalid_request");
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject st : stores)
            if (km(st, lat, lng) <= st.get("radius_km").getAsDouble()) near.add(st);
        near.sort(Comparator.comparingDouble(st -> km(st, lat, lng)));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : near) out.add(pick(st, STORE_KEYS));
        return listReply(out);
    }

    private static JsonObject discountStores() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : stores)
            if (dec(str(st, "store_discount_per")).signum() > 0) out.add(pick(st, STORE_KEYS));
        return listReply(out);
    }

    private static JsonObject categoryList(Map<String, String> p) {
        JsonObject st = store(s(p, "manager_id"));
        if (st == null) return no("store_not_found");
        JsonObject o = yes(all(categories, "manager_id", str(st, "manager_id")));
        o.addProperty("categoryImageFeatureAvailable", st.get("category_image_feature").getAsInt());
        o.addProperty("freeShippingFeatureAvailable", st.get("free_shipping_feature").getAsInt());
        o.add("Manager_detail", array(List.of(managerOut(st))));
        o.add("Manager_Menu_detail", st.get("menus").deepCopy());
        o.addProperty("Notification_count", unread(s(p, "user_id")));
        return o;
    }

    private static JsonObject subCategoryList(Map<String, String> p) {
        return listReply(all(subcategories, "category_id", s(p, "category_id")));
    }

    private static JsonObject productList(Map<String, String> p, boolean search) {
        String keyword = s(p, "serach_keyword").toLowerCase(Locale.ROOT), sub = s(p, "sub_category_id");
        JsonObject st = store(s(p, "manager_id"));
        // Search matches name or description ignoring case; with no known store it covers every
        // store's products, and an empty or "0" sub_category_id means all subcategories.
        if (search && keyword.isEmpty()) return no("no_record_found");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pr : products) {
            if (st != null && !str(pr, "manager_id").equals(str(st, "manager_id"))) continue;
            if (search) {
                if (!str(pr, "name").toLowerCase(Locale.ROOT).contains(keyword)
                        && !str(pr, "description").toLowerCase(Locale.ROOT).contains(keyword)) continue;
            } else {
                if (!str(pr, "category_id").equals(s(p, "category_id"))) continue;
                if (!sub.isEmpty() && !sub.equals("0") && !str(pr, "sub_category_id").equals(sub)) continue;
            }
            rows.add(pick(pr, PRODUCT_KEYS));
        }
        return listReply(page(rows, p));
    }

    private static JsonObject productDetail(Map<String, String> p) {
        JsonObject pr = first(products, "product_id", s(p, "product_id"), false);
        if (pr == null) return no("product_not_found");
        JsonObject o = pick(pr, PRODUCT_KEYS);
        JsonObject fav = favouriteOf(s(p, "user_id"), str(pr, "product_id"));
        o.addProperty("is_favourite", fav != null ? "1" : "0");
        o.addProperty("favourite_id", fav != null ? str(fav, "favourite_id") : "");
        for (String k : new String[]{"crust_list", "format_list", "ingredient_list", "ingredient_group_list"}) {
            JsonArray a = pr.getAsJsonArray(k).deepCopy();
            for (JsonElement e : a) {
                JsonObject opt = e.getAsJsonObject();
                if (opt.has("ingredients")) {
                    for (JsonElement i : opt.getAsJsonArray("ingredients")) {
                        i.getAsJsonObject().addProperty("is_assign", "0");
                        i.getAsJsonObject().addProperty("qty", 1);
                    }
                } else {
                    opt.addProperty("is_assign", "0");
                }
            }
            o.add(k, a);
        }
        return yes(List.of(o));
    }

    /* ======================= cart ======================= */

    /** Prices one cart line from the product data and the chosen options; null when an option is unknown. */
    private static JsonObject priceItem(JsonObject pr, Map<String, String> p) {
        // The unit price is the base price plus the format, the crust, each distinct ingredient,
        // and for each group its level price plus each ingredient's price times its quantity. For
        // example, base 6.00, format 1.50, ingredient 0.80 and a 0.00 group holding one 0.50
        // ingredient taken twice give 9.30 a unit, or 18.60 for quantity 2.
        int qty = toInt(s(p, "quantity"), 0);
        if (qty < 1) return null;
        BigDecimal unit = dec(str(pr, "price"));
        JsonArray formats = new JsonArray(), crusts = new JsonArray(), ings = new JsonArray(), groups = new JsonArray();
        String fid = s(p, "product_format_id"), cid = s(p, "crust_id");
        if (!fid.isEmpty()) {
            JsonObject f = firstIn(pr.getAsJsonArray("format_list"), "product_format_id", fid);
            if (f == null) return null;
            unit = unit.add(dec(str(f, "price")));
            formats.add(itemArray(fid, str(f, "name"), dec(str(f, "price")), 1));
        }
        if (!cid.isEmpty()) {
            JsonObject c = firstIn(pr.getAsJsonArray("crust_list"), "product_crust_id", cid);
            if (c == null) return null;
            unit = unit.add(dec(str(c, "price")));
            crusts.add(itemArray(cid, str(c, "name"), dec(str(c, "price")), 1));
        }
        List<String> ingIds = new ArrayList<>();
        for (String id : s(p, "ingredient_id").split(",")) {
            id = id.trim();
            // Repeated ingredient ids are counted once.
            if (id.isEmpty() || ingIds.contains(id)) continue;
            JsonObject i = firstIn(pr.getAsJsonArray("ingredient_list"), "product_ingredients_id", id);
            if (i == null) return null;
            ingIds.add(id);
            unit = unit.add(dec(str(i, "price")));
            ings.add(itemArray(id, str(i, "name"), dec(str(i, "price")), 1));
        }
        String groupText = s(p, "ingredient_group").isEmpty() ? "[]" : s(p, "ingredient_group");
        JsonArray posted;
        try {
            posted = JsonParser.parseString(groupText).getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
        for (JsonElement ge : posted) {
            JsonObject g = ge.getAsJsonObject();
            JsonObject group = firstIn(pr.getAsJsonArray("ingredient_group_list"), "ingredient_group_id", str(g, "ingredient_group_id"));
            if (group == null) return null;
            BigDecimal cost = dec(str(group, "group_level_price"));
            JsonArray chosen = new JsonArray();
            JsonArray postedIngs = g.has("ingredients") && g.get("ingredients").isJsonArray() ? g.getAsJsonArray("ingredients") : new JsonArray();
            for (JsonElement ie : postedIngs) {
                JsonObject pi = ie.getAsJsonObject();
                JsonObject ing = firstIn(group.getAsJsonArray("ingredients"), "id", str(pi, "id"));
                // selected_quantity is read first, then qty, defaulting to 1; anything outside 1
                // to 10 rejects the whole line.
                int q = toInt(pi.has("selected_quantity") ? str(pi, "selected_quantity") : str(pi, "qty"), 1);
                if (ing == null || q < 1 || q > 10) return null;
                cost = cost.add(dec(str(ing, "price")).multiply(BigDecimal.valueOf(q)));
                chosen.add(itemArray(str(ing, "id"), str(ing, "name"), dec(str(ing, "price")), q));
            }
            // A group with no chosen ingredients adds nothing, not even its level price.
            if (chosen.size() == 0) continue;
            unit = unit.add(cost);
            JsonObject out = new JsonObject();
            out.addProperty("ingredient_group_id", str(group, "ingredient_group_id"));
            out.addProperty("group_name", str(group, "group_name"));
            out.addProperty("group_level_price", money(cost));
            out.add("ingredients", chosen);
            groups.add(out);
        }
        JsonObject item = new JsonObject();
        item.addProperty("cart_id", "");
        item.addProperty("category_id", str(pr, "category_id"));
        item.addProperty("product_id", str(pr, "product_id"));
        item.addProperty("product_name", str(pr, "name"));
        item.addProperty("product_price", money(unit));
        item.addProperty("crust_id", cid);
        item.addProperty("product_format_id", fid);
        item.addProperty("ingredient_id", String.join(",", ingIds));
        item.addProperty("quantity", String.valueOf(qty));
        item.addProperty("text_ingredient", s(p, "text_ingredient"));
        item.addProperty("total_price", money(unit.multiply(BigDecimal.valueOf(qty))));
        item.add("ingredient_array", ings);
        item.add("crust_array", crusts);
        item.add("product_format_array", formats);
        item.add("ingredient_group_array", groups);
        item.addProperty("ingredient_group", groupText);
        item.addProperty("manager_id", str(pr, "manager_id"));
        return item;
    }

    private static JsonObject itemArray(String id, String name, BigDecimal price, int qty) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("price", money(price));
        o.addProperty("selected_quantity", String.valueOf(qty));
        return o;
    }

    private static JsonObject cartData(List<JsonObject> cart) {
        JsonObject st = cart.isEmpty() ? null : store(str(cart.get(0), "manager_id"));
        JsonObject d = new JsonObject();
        d.add("Cartlist", array(cart));
        d.add("Manager_detail", array(List.of(managerOut(st != null ? st : brand))));
        d.add("Manager_Menu_detail", st != null ? st.get("menus").deepCopy() : new JsonArray());
        return d;
    }

    /** Carts are kept per device_id as sent (an empty id is a cart too). */
    private static JsonObject addItemInCart(Map<String, String> p) {
        String device = s(p, "device_id"), cartId = s(p, "cart_id");
        List<JsonObject> cart = carts.computeIfAbsent(device, k -> new ArrayList<>());
        if (s(p, "type").equalsIgnoreCase("remove")) {
            cart.removeIf(i -> str(i, "cart_id").equals(cartId));
            return yes(List.of(cartData(cart)));
        }
        if (s(p, "clear_cart").equals("1")) cart.clear();
        JsonObject pr = first(products, "product_id", s(p, "product_id"), false);
        if (pr == null) return no("product_not_found");
        JsonObject item = priceItem(pr, p);
        if (item == null) return no("invalid_request");
        JsonObject old = cartId.isEmpty() ? null : first(cart, "cart_id", cartId, false);
        // A cart holds one store's products: a product from another store is refused unless
        // clear_cart emptied the cart first; the line being replaced is not counted.
        for (JsonObject other : cart)
            if (other != old && !str(other, "manager_id").equals(str(pr, "manager_id"))) return no("cart_other_store");
        if (old != null) {
            item.addProperty("cart_id", cartId);
            cart.set(cart.indexOf(old), item);
        } else {
            item.addProperty("cart_id", next("cart"));
            cart.add(item);
        }
        return yes(List.of(cartData(cart)));
    }

    private static JsonObject cartItems(Map<String, String> p) {
        List<JsonObject> cart = carts.getOrDefault(s(p, "device_id"), new ArrayList<>());
        JsonObject user = user(s(p, "user_id"));
        JsonObject o = cart.isEmpty() ? no("no_record_found") : yes(List.of(cartData(cart)));
        JsonObject loc = new JsonObject();
        // The location comes from the user's last home-delivery order, or from the user record
        // when there is none.
        JsonObject last = user == null ? null : lastLocation.getOrDefault(str(user, "user_id"), user);
        for (String k : new String[]{"location", "latitute", "longitute"}) loc.addProperty(k, last == null ? "" : str(last, k));
        o.add("Location_Detail", array(List.of(loc)));
        o.addProperty("wallet_balance", user == null ? "0.00" : str(user, "wallet_balance"));
        return o;
    }

    /* ======================= users ======================= */

    private static JsonObject userOut(JsonObject u) {
        return pick(u, USER_KEYS);
    }

    private static JsonObject signup(Map<String, String> p) {
        String email = s(p, "email");
        if (s(p, "name").isEmpty() || email.isEmpty() || s(p, "password").isEmpty()) return no("invalid_request");
        if (first(users, "email", email, true) != null) return no("email_exists");
        JsonObject u = new JsonObject();
        String id = next("user");
        u.addProperty("user_id", id);
        u.addProperty("first_name", s(p, "name"));
        u.addProperty("last_name", s(p, "last_name"));
        u.addProperty("email", email);
        u.addProperty("phone", s(p, "phone"));
        u.addProperty("location", s(p, "location"));
        u.addProperty("latitute", s(p, "latitute"));
        u.addProperty("longitute", s(p, "longitute"));
        u.addProperty("loyalty_point", "0");
        u.addProperty("refer_code", referCode(s(p, "name"), id));
        u.addProperty("wallet_balance", "0.00");
        u.addProperty("profile_image", "");
        u.addProperty("password", s(p, "password"));
        u.addProperty("device_id", s(p, "device_id"));
        u.addProperty("device_type", s(p, "device_type"));
        u.addProperty("device_token", s(p, "device_token"));
        users.add(u);
        return yes(List.of(userOut(u)));
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject u = first(users, "email", s(p, "email"), true);
        if (u == null || !str(u, "password").equals(s(p, "password"))) return no("invalid_login");
        u.addProperty("device_id", s(p, "device_id"));
        u.addProperty("device_type", s(p, "device_type"));
        u.addProperty("device_token", s(p, "device_token"));
        return yes(List.of(userOut(u)));
    }

    private static JsonObject resetPassword(Map<String, String> p) {
        JsonObject u = first(users, "email", s(p, "email"), true);
        if (u == null) return no("email_not_found");
        JsonObject r = new JsonObject();
        r.addProperty("user_id", str(u, "user_id"));
        r.addProperty("email", str(u, "email"));
        r.addProperty("created_at", now());
        passwordResets.add(r);
        return yes(List.of());
    }

    private static JsonObject updateUser(Map<String, String> p, Map<String, byte[]> files) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        // A password change returns here, so profile fields sent in the same call are ignored.
        if (p.containsKey("old_password") || p.containsKey("new_password")) {
            if (s(p, "new_password").isEmpty()) return no("invalid_request");
            if (!str(u, "password").equals(s(p, "old_password"))) return no("wrong_old_password");
            u.addProperty("password", s(p, "new_password"));
            return yes(List.of(userOut(u)));
        }
        if (p.containsKey("email")) {
            JsonObject other = first(users, "email", s(p, "email"), true);
            if (s(p, "email").isEmpty()) return no("invalid_request");
            if (other != null && other != u) return no("email_exists");
        }
        if (p.containsKey("first_name") && s(p, "first_name").isEmpty()) return no("invalid_request");
        for (String k : new String[]{"first_name", "last_name", "email", "phone", "location", "latitute", "longitute"})
            if (p.containsKey(k)) u.addProperty(k, s(p, k));
        if (!files.isEmpty()) {
            String file = "profile_" + str(u, "user_id") + "_" + next("image") + ".jpg";
            images.put(file, files.values().iterator().next());
            u.addProperty("profile_image", base + "images/" + file);
        }
        return yes(List.of(userOut(u)));
    }

    private static JsonObject userDetail(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        return u == null ? no("user_not_found") : yes(List.of(userOut(u)));
    }

    private static JsonObject logout(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u != null) u.addProperty("device_token", "");
        return yes(List.of());
    }

    private static JsonObject updateToken(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        u.addProperty("device_type", s(p, "device_type"));
        u.addProperty("device_token", s(p, "device_token"));
        return yes(List.of(userOut(u)));
    }

    private static JsonObject contact(Map<String, String> p) {
        if (s(p, "name").isEmpty() || s(p, "query").isEmpty() || !s(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return no("invalid_request");
        JsonObject c = new JsonObject();
        for (String k : new String[]{"user_id", "name", "email", "phone_number", "query"}) c.addProperty(k, s(p, k));
        c.addProperty("created_at", now());
        contacts.add(c);
        return yes(List.of());
    }

    /* ======================= checkout ======================= */

    /** Delivery price for a point: the first zone covering it, "" outside the store's radius. */
    private static String deliveryPrice(JsonObject st, String lat, String lng) {
        Double la = toDouble(lat), ln = toDouble(lng);
        if (st == null || la == null || ln == null) return "";
        double d = km(st, la, ln);
        if (d > st.get("radius_km").getAsDouble()) return "";
        // The first zone in seed order whose km covers the distance wins; inside the radius but
        // beyond every zone, the store's delivery_fee applies.
        for (JsonElement z : st.getAsJsonArray("delivery_zones"))
            if (d <= z.getAsJsonObject().get("km").getAsDouble()) return str(z.getAsJsonObject(), "price");
        return str(st, "delivery_fee");
    }

    /**
     * Bookable dates (today and the next two days) with 30-minute slots inside the opening hours, none sooner
     * than leadMinutes from now (verifyOrder offers them 30 minutes ahead; postOrderByUser only needs them ahead).
     */
    private static List<JsonObject> slots(JsonObject st, int leadMinutes) {
        List<JsonObject> days = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        boolean pickup = str(st, "is_checkout_store").equals("1");
        for (int d = 0; d < 3; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            JsonArray times = new JsonArray();
            for (String w : new String[]{"morning", "evening"}) {
                // Pickup stores offer both shifts even when delivery in that shift is off.
                if (!pickup && !str(st, "can_delivery_in_" + w).equals("1")) continue;
                LocalTime open = LocalTime.parse(str(st, w + "_opening_hour")), close = LocalTime.parse(str(st, w + "_closing_hour"));
                // Slots start 30 minutes after opening and run up to and including closing, so
                // 19:00 to 21:00 gives 19:30, 20:00, 20:30 and 21:00; the isAfter(open) test ends
                // the loop if the time wraps past midnight.
                for (LocalTime t = open.plusMinutes(30); !t.isAfter(close) && t.isAfter(open); t = t.plusMinutes(30)) {
                    if (!date.atTime(t).isAfter(now.plusMinutes(leadMinutes))) continue;
                    JsonObject slot = new JsonObject();
                    slot.addProperty("book_time", t + ":00");
                    slot.addProperty("delivery_time", t.toString());
                    times.add(slot);
                }
            }
            if (times.size() == 0) continue;
            JsonObject day = new JsonObject();
            day.addProperty("date", date.format(DAY));
            day.add("time_list", times);
            for (String k : new String[]{"morning_opening_hour", "morning_closing_hour", "evening_opening_hour",
                    "evening_closing_hour", "can_delivery_in_morning", "can_delivery_in_evening"})
                day.addProperty(k, str(st, k));
            days.add(day);
        }
        return days;
    }

    private static JsonObject verifyOrder(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        JsonObject st = store(s(p, "manager_id"));
        if (st == null) return no("store_not_found");
        JsonArray items;
        try {
            items = JsonParser.parseString(s(p, "order_array")).getAsJsonArray();
        } catch (RuntimeException e) {
            items = new JsonArray();
        }
        if (items.size() == 0) return no("cart_empty");
        List<JsonObject> days = slots(st, 30);
        if (days.isEmpty()) return no("slot_not_available");
        JsonObject o = yes(days);
        o.add("User_detail", array(List.of(userOut(u))));
        o.addProperty("wallet_balance", str(u, "wallet_balance"));
        o.addProperty("Delivery_price", deliveryPrice(st, s(p, "latitute"), s(p, "longitute")));
        return o;
    }

    private static JsonObject deliveryCost(Map<String, String> p) {
        JsonObject st = store(s(p, "manager_id"));
        if (st == null) return no("store_not_found");
        JsonObject o = yes(List.of());
        o.addProperty("Delivery_price", deliveryPrice(st, s(p, "latitute"), s(p, "longitute")));
        return o;
    }

    private static JsonObject discountPrice(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        String code = s(p, "discount_code"), uid = str(u, "user_id");
        JsonObject c = first(codes, "code", code, true);
        JsonObject h = new JsonObject();
        if (c != null) {
            // A code already applied for this user returns the same history row; once that row is
            // used, the code is refused.
            for (JsonObject old : discountHistory) {
                if (!str(old, "user_id").equals(uid) || !str(old, "discount_setting_id").equals(str(c, "discount_setting_id"))) continue;
                if (str(old, "status").equals("used")) return no("discount_code_used");
                return yes(List.of(pick(old, DISCOUNT_KEYS)));
            }
            for (String k : new String[]{"discount_setting_id", "value_type", "value"}) h.addProperty(k, str(c, k));
        } else {
            JsonObject inviter = first(users, "refer_code", code, true);
            if (inviter == null || code.isEmpty()) return no("invalid_discount_code");
            if (inviter == u || hasOrdered(uid)) return no("refer_code_not_allowed");
            for (JsonObject old : discountHistory)
                if (str(old, "user_id").equals(uid) && str(old, "status").equals("applied") && str(old, "refer_user_id").equals(str(inviter, "user_id")))
                    return yes(List.of(pick(old, DISCOUNT_KEYS)));
            JsonObject st = store(s(p, "manager_id"));
            h.addProperty("discount_setting_id", "refer");
            h.addProperty("value_type", "amount");
            h.addProperty("value", money(dec(str(st != null ? st : brand, "invite_discount_amount"))));
            h.addProperty("refer_user_id", str(inviter, "user_id"));
        }
        h.addProperty("discount_history_id", next("discount"));
        h.addProperty("user_id", uid);
        h.addProperty("code", code.toUpperCase(Locale.ROOT));
        h.addProperty("status", "applied");
        h.addProperty("order_id", "");
        discountHistory.add(h);
        return yes(List.of(pick(h, DISCOUNT_KEYS)));
    }

    /** Whether the user has placed (cash) or paid an order: a refer code is only for the first one. */
    private static boolean hasOrdered(String uid) {
        for (JsonObject o : orders) if (str(o, "user_id").equals(uid) && o.get("finalized").getAsBoolean()) return true;
        return false;
    }

    private static JsonObject removeDiscount(Map<String, String> p) {
        JsonObject h = first(discountHistory, "discount_history_id", s(p, "discount_history_id"), false);
        if (h == null || !str(h, "user_id").equals(s(p, "user_id")) || !str(h, "status").equals("applied"))
            return no("invalid_discount_code");
        discountHistory.remove(h);
        return yes(List.of());
    }

    private static String f2(float v) {
        return String.format(Locale.US, "%.02f", v);
    }

    private static float pf(String v) {
        return Float.parseFloat(v);
    }

    /**
     * The order total exactly as FragConfirmOrder.setPrice computes what the screen shows (same float steps):
     * cart + delivery, free delivery (code "free" or free shipping), then the code discount (only without a
     * store discount) or the store discount on that running total, then the loyalty reward, then the wallet.
     * Returns {delivery, discount, loyalty, total}.
     */
    static String[] orderTotal(String cart, String delivery, String discountType, String discountValue, String storePer,
                               boolean freeShipping, float loyaltyUser, String wallet) {
        // Traced for cart 20.00, delivery 3.00, a 10 percent code, store discount "0", no free
        // shipping, loyalty 0 and no wallet: the discount is 2.00, the running total 23.00 becomes
        // 20 + 3 - 2 = 21.00, and the result is {3.00, 2.00, 0.00, 21.00}.
        String sutData = f2(pf(cart));
        if (!delivery.equals("")) sutData = f2(pf(cart) + pf(delivery));
        float discountPrice = discountType.equals("percentage") ? (pf(cart) * pf(discountValue)) / 100 : pf(discountValue);
        if (discountType.equals("free") || freeShipping) {
            delivery = "0.00";
            sutData = f2(pf(cart) + pf(delivery));
        }
        if (discountPrice != 0 && storePer.equals("0")) {
            if (pf(sutData) < discountPrice) discountPrice = pf(sutData);
            sutData = f2(pf(cart) - discountPrice);
            if (!delivery.equals("")) sutData = f2(pf(cart) + pf(delivery) - discountPrice);
        }
        if (!storePer.equals("0")) {
            discountPrice = (pf(sutData) * pf(storePer)) / 100;
            if (pf(sutData) < discountPrice) discountPrice = pf(sutData);
            sutData = f2(pf(cart) - discountPrice);
            if (!delivery.equals("")) sutData = f2(pf(cart) + pf(delivery) - discountPrice);
        }
        float loyalty = pf(sutData) < loyaltyUser ? pf(sutData) : loyaltyUser;
        // A reward above the running total is capped at that total, and what remains to pay
        // becomes 0.0.
        String sutDataFloat = pf(sutData) < loyaltyUser ? "0.0" : String.valueOf(pf(sutData) - loyalty);
        String total = sutData;
        if (loyalty > 0) total = f2(pf(sutDataFloat));
        // The wallet is taken from the total after loyalty; a negative result is refused by
        // postOrder.
        if (!wallet.isEmpty()) total = f2(pf(sutDataFloat) - pf(wallet));
        return new String[]{delivery, f2(discountPrice), f2(loyalty), total};
    }

    private static int seconds(String t) {
        String[] a = t.split(":");
        try {
            // An unparsable time gives -1, which fails every comparison against the opening hours
            // below.
            return Integer.parseInt(a[0]) * 3600 + Integer.parseInt(a[1]) * 60 + (a.length > 2 ? Integer.parseInt(a[2]) : 0);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject postOrder(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        List<JsonObject> cart = carts.getOrDefault(s(p, "device_id"), new ArrayList<>());
        if (cart.isEmpty()) return no("cart_empty");
        JsonObject st = store(str(cart.get(0), "manager_id"));
        String payment = s(p, "payment_type"), type = s(p, "order_type");
        if (first(list(brand.getAsJsonArray("payment_detail")), "payment_type", payment, false) == null) return no("invalid_request");
        boolean home = type.equals("Home Delivery");
        if (!home && !(type.equals("Withdrawal") && str(st, "is_checkout_store").equals("1"))) return no("invalid_request");
        String deliveryTime = s(p, "delivery_time").isEmpty() ? s(p, "book_time") : s(p, "delivery_time");
        boolean slotOk = false;
        // The booked time must be one of the slots still ahead of now on the booked date;
        // verifyOrder offered them 30 minutes ahead.
        for (JsonObject day : slots(st, 0))
            if (str(day, "date").equals(s(p, "book_date")))
                for (JsonElement t : day.getAsJsonArray("time_list")) slotOk |= str(t.getAsJsonObject(), "book_time").equals(s(p, "book_time"));
        int dt = seconds(deliveryTime);
        boolean canDeliver = false;
        for (String w : new String[]{"morning", "evening"})
            canDeliver |= str(st, "can_delivery_in_" + w).equals("1") && seconds(str(st, w + "_opening_hour")) <= dt && dt <= seconds(str(st, w + "_closing_hour"));
        if (!slotOk || (home && !canDeliver)) return no("slot_not_available");
        float sum = 0f;
        for (JsonObject i : cart) sum = sum + pf(str(i, "total_price"));
        String cartTotal = f2(sum);
        if (pf(str(st, "minimum_order")) > sum) return no("minimum_order_not_reached");
        String delivery = "0.00";
        if (home) {
            String price = deliveryPrice(st, s(p, "latitute"), s(p, "longitute"));
            if (price.isEmpty()) return no("out_of_area");
            delivery = f2(pf(price));
        }
        JsonObject h = null;
        if (!s(p, "discount_history_id").isEmpty()) {
            h = first(discountHistory, "discount_history_id", s(p, "discount_history_id"), false);
            if (h == null || !str(h, "user_id").equals(str(u, "user_id")) || !str(h, "status").equals("applied"))
                return no("invalid_discount_code");
            if (h.has("refer_user_id") && hasOrdered(str(u, "user_id"))) return no("refer_code_not_allowed");
        }
        float priceAmt = pf(str(st, "price_over_delivery_free"));
        String freeTime = str(st, "delivery_free_time");
        // Free delivery needs the store feature, plus either a cart above price_over_delivery_free
        // or a delivery time after delivery_free_time (ignored when it is empty or 00:00:00).
        boolean free = st.get("free_shipping_feature").getAsInt() == 1 && ((priceAmt > 0 && pf(cartTotal) > priceAmt)
                || (!freeTime.isEmpty() && !freeTime.equals("00:00:00") && dt >= 0 && seconds(freeTime) >= 0 && dt > seconds(freeTime)));
        String wallet = s(p, "wallet_amount");
        if (!wallet.isEmpty()) {
            Float w = toFloat(wallet);
            if (w == null || w < 0) return no("invalid_request");
            if (w > pf(str(u, "wallet_balance"))) return no("wallet_balance_low");
        }
        Float asked = toFloat(s(p, "loyalty_reward_price"));
        // The loyalty reward used is the smaller of the amount asked and what the user's points
        // are worth.
        float loyaltyUser = Math.min(asked == null ? 0f : asked, rewardOf(u).floatValue());
        String[] t = orderTotal(cartTotal, delivery, h == null ? "" : str(h, "value_type"), h == null ? "0" : str(h, "value"),
                str(st, "store_discount_per"), free, loyaltyUser, wallet);
        if (pf(t[3]) < 0) return no("wallet_balance_low");
        JsonObject o = new JsonObject();
        String id = next("order");
        o.addProperty("order_id", id);
        o.addProperty("store_name", str(st, "store_name"));
        o.addProperty("book_date", s(p, "book_date"));
        o.addProperty("book_time", s(p, "book_time"));
        o.addProperty("delivery_time", deliveryTime);
        boolean cash = payment.equals("Cash");
        o.addProperty("order_status", cash ? ORDER_PENDING : ORDER_PAYMENT_PENDING);
        o.addProperty("payment_type", payment);
        o.addProperty("order_type", type);
        o.addProperty("location", home ? s(p, "location") : str(st, "address"));
        o.addProperty("notes", s(p, "notes"));
        o.addProperty("sub_total", cartTotal);
        o.addProperty("delivery_price", t[0]);
        o.addProperty("discount_price", t[1]);
        o.addProperty("loyalty_reward_price", t[2]);
        o.addProperty("wallet_amount", wallet.isEmpty() ? "0.00" : f2(pf(wallet)));
        o.addProperty("total_price", t[3]);
        o.addProperty("is_cancel", "1");
        JsonArray items = new JsonArray();
        for (JsonObject i : cart) items.add(orderItem(i));
        o.add("order_item", items);
        o.addProperty("user_id", str(u, "user_id"));
        o.addProperty("manager_id", str(st, "manager_id"));
        o.addProperty("device_id", s(p, "device_id"));
        o.addProperty("discount_history_id", h == null ? "" : str(h, "discount_history_id"));
        o.addProperty("payment_status", cash ? "cash" : "pending");
        o.addProperty("created_at", now());
        o.addProperty("finalized", false);
        o.addProperty("points_added", 0);
        orders.add(o);
        if (home && !s(p, "location").isEmpty()) {
            JsonObject loc = new JsonObject();
            for (String k : new String[]{"location", "latitute", "longitute"}) loc.addProperty(k, s(p, k));
            lastLocation.put(str(u, "user_id"), loc);
        }
        // Cash orders finalize at once; other payments wait until paymentResult marks them paid.
        if (cash) finalizeOrder(o);
        return yes(List.of(pick(o, ORDER_KEYS)));
    }

    private static JsonObject orderItem(JsonObject i) {
        JsonObject o = new JsonObject();
        o.addProperty("item_name", str(i, "product_name"));
        o.addProperty("price", str(i, "total_price"));
        o.addProperty("quantity", str(i, "quantity"));
        o.addProperty("text_ingredient", str(i, "text_ingredient"));
        o.add("format_detail", options(i.getAsJsonArray("product_format_array"), "product_format_id", str(i, "total_price")));
        o.add("crust_detail", options(i.getAsJsonArray("crust_array"), "product_crust_id", null));
        o.add("ingredient_detail", options(i.getAsJsonArray("ingredient_array"), "product_ingredients_id", null));
        o.add("ingredient_groups", i.get("ingredient_group_array").deepCopy());
        for (String k : new String[]{"product_id", "category_id", "crust_id", "product_format_id", "ingredient_id", "ingredient_group", "manager_id"})
            o.addProperty(k, str(i, k));
        return o;
    }

    /** Cart options as order-item option rows; a format row carries the line price (OrderDetailAdapter shows it). */
    private static JsonArray options(JsonArray from, String idKey, String price) {
        JsonArray a = new JsonArray();
        for (JsonElement e : from) {
            JsonObject o = new JsonObject(), src = e.getAsJsonObject();
            o.addProperty(idKey, str(src, "id"));
            o.addProperty("name", str(src, "name"));
            o.addProperty("price", price != null ? price : str(src, "price"));
            o.addProperty("is_assign", "1");
            a.add(o);
        }
        return a;
    }

    /** What an order does once placed (cash) or paid (card / Satispay). */
    private static void finalizeOrder(JsonObject o) {
        // Guards against finalizing twice, which would charge the wallet and award points again.
        if (o.get("finalized").getAsBoolean()) return;
        o.addProperty("finalized", true);
        JsonObject u = user(str(o, "user_id")), st = store(str(o, "manager_id"));
        carts.remove(str(o, "device_id"));
        BigDecimal wallet = dec(str(o, "wallet_amount"));
        if (wallet.signum() > 0) walletMove(u, wallet.negate(), "DEDUCT", "Pagamento ordine #" + str(o, "order_id"), str(o, "order_id"));
        BigDecimal reward = dec(str(brand, "loyalty_reward_name")), used = dec(str(o, "loyalty_reward_price"));
        int points = toInt(str(u, "loyalty_point"), 0), spent = 0;
        if (used.signum() > 0 && reward.signum() > 0)
            spent = Math.min(points, used.divide(reward, 0, RoundingMode.CEILING).intValue() * pointsNeeded());
        int net = dec(str(o, "sub_total")).intValue() - spent;
        u.addProperty("loyalty_point", String.valueOf(points + net));
        o.addProperty("points_added", net);
        JsonObject h = first(discountHistory, "discount_history_id", str(o, "discount_history_id"), false);
        if (h != null && str(h, "status").equals("applied")) {
            h.addProperty("status", "used");
            h.addProperty("order_id", str(o, "order_id"));
            JsonObject inviter = user(str(h, "refer_user_id"));
            if (inviter != null) {
                BigDecimal earn = dec(str(st, "invite_earn_amount"));
                walletMove(inviter, earn, "ADDED", "Invito: primo ordine di " + str(u, "first_name"), str(o, "order_id"));
                notify(inviter, "Credito invito", "Hai ricevuto " + money(earn) + " € nel portafoglio grazie a " + str(u, "first_name") + ".", "", st);
            }
        }
        notify(u, "Ordine #" + str(o, "order_id") + " ricevuto", "Il tuo ordine da " + str(o, "store_name") + " di "
                + str(o, "total_price") + " € è stato ricevuto (" + str(o, "order_status") + ").", str(o, "order_id"), st);
    }

    /* ======================= orders ======================= */

    private static List<JsonObject> ordersOf(String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--)
            if (str(orders.get(i), "user_id").equals(userId)) rows.add(orders.get(i));
        return rows;
    }

    private static JsonObject orderOf(Map<String, String> p) {
        JsonObject o = first(orders, "order_id", s(p, "order_id"), false);
        return o != null && str(o, "user_id").equals(s(p, "user_id")) ? o : null;
    }

    private static JsonObject myOrders(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(ordersOf(s(p, "user_id")), p)) out.add(pick(o, ORDER_KEYS));
        return listReply(out);
    }

    private static JsonObject cancelOrder(Map<String, String> p) {
        JsonObject o = orderOf(p);
        if (o == null) return no("order_not_found");
        if (!str(o, "is_cancel").equals("1")) return no("order_not_cancellable");
        o.addProperty("order_status", ORDER_CANCEL);
        o.addProperty("is_cancel", "0");
        if (str(o, "payment_status").equals("pending")) o.addProperty("payment_status", "cancelled");
        JsonObject u = user(str(o, "user_id"));
        // The wallet refund and the points reversal apply only to finalized orders; points never
        // drop below 0.
        if (o.get("finalized").getAsBoolean()) {
            BigDecimal wallet = dec(str(o, "wallet_amount"));
            if (wallet.signum() > 0) walletMove(u, wallet, "ADDED", "Rimborso ordine #" + str(o, "order_id"), str(o, "order_id"));
            int points = toInt(str(u, "loyalty_point"), 0) - o.get("points_added").getAsInt();
            u.addProperty("loyalty_point", String.valueOf(Math.max(0, points)));
        }
        notify(u, "Ordine #" + str(o, "order_id") + " annullato", "Il tuo ordine da " + str(o, "store_name") + " è stato annullato.",
                str(o, "order_id"), store(str(o, "manager_id")));
        return yes(List.of(pick(o, ORDER_KEYS)));
    }

    private static JsonObject repeatOrder(Map<String, String> p) {
        JsonObject o = orderOf(p);
        if (o == null) return no("order_not_found");
        List<JsonObject> cart = carts.computeIfAbsent(s(p, "device_id"), k -> new ArrayList<>());
        // A cart holding another store's items is emptied before the order's lines are priced
        // again from current product data; lines that no longer price are skipped.
        if (!cart.isEmpty() && !str(cart.get(0), "manager_id").equals(str(o, "manager_id"))) cart.clear();
        for (JsonElement e : o.getAsJsonArray("order_item")) {
            JsonObject oi = e.getAsJsonObject();
            JsonObject pr = first(products, "product_id", str(oi, "product_id"), false);
            if (pr == null) continue;
            Map<String, String> form = new HashMap<>();
            for (String k : new String[]{"crust_id", "product_format_id", "ingredient_id", "ingredient_group", "quantity", "text_ingredient"})
                form.put(k, str(oi, k));
            JsonObject item = priceItem(pr, form);
            if (item == null) continue;
            item.addProperty("cart_id", next("cart"));
            cart.add(item);
        }
        return cart.isEmpty() ? no("product_not_found") : yes(List.of(cartData(cart)));
    }

    private static JsonObject orderDetail(Map<String, String> p) {
        JsonObject o = orderOf(p);
        if (o == null) return no("order_not_found");
        JsonObject n = first(notifications, "notification_id", s(p, "notification_id"), false);
        if (n != null && str(n, "user_id").equals(s(p, "user_id"))) n.addProperty("is_read", "1");
        return yes(List.of(pick(o, ORDER_KEYS)));
    }

    /* ======================= notifications ======================= */

    private static void notify(JsonObject u, String title, String message, String orderId, JsonObject st) {
        JsonObject n = new JsonObject();
        n.addProperty("notification_id", next("notification"));
        n.addProperty("user_id", str(u, "user_id"));
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("created_at", now());
        n.addProperty("image_url", str(st != null ? st : brand, "profile_image"));
        n.addProperty("is_read", "0");
        n.addProperty("order_id", orderId);
        notifications.add(n);
    }

    private static String unread(String userId) {
        int n = 0;
        for (JsonObject x : notifications) if (str(x, "user_id").equals(userId) && str(x, "is_read").equals("0")) n++;
        return String.valueOf(n);
    }

    private static JsonObject notificationList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--)
            if (str(notifications.get(i), "user_id").equals(s(p, "user_id"))) rows.add(pick(notifications.get(i), NOTIFICATION_KEYS));
        return listReply(page(rows, p));
    }

    private static JsonObject ownNotification(Map<String, String> p) {
        JsonObject n = first(notifications, "notification_id", s(p, "notification_id"), false);
        return n != null && str(n, "user_id").equals(s(p, "user_id")) ? n : null;
    }

    private static JsonObject notificationRead(Map<String, String> p) {
        JsonObject n = ownNotification(p);
        if (n == null) return no("notification_not_found");
        n.addProperty("is_read", "1");
        JsonObject o = yes(List.of());
        o.addProperty("Notification_count", unread(s(p, "user_id")));
        return o;
    }

    private static JsonObject deleteNotification(Map<String, String> p) {
        JsonObject n = ownNotification(p);
        if (n == null) return no("notification_not_found");
        notifications.remove(n);
        JsonObject o = yes(List.of());
        o.addProperty("Notification_count", unread(s(p, "user_id")));
        return o;
    }

    /* ======================= favourites, wallet, loyalty, address ======================= */

    private static JsonObject favouriteOf(String userId, String productId) {
        for (JsonObject f : favourites)
            if (str(f, "user_id").equals(userId) && str(f, "product_id").equals(productId)) return f;
        return null;
    }

    private static JsonObject favourite(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        String uid = str(u, "user_id");
        JsonObject o;
        if (s(p, "type").equals("insert")) {
            JsonObject pr = first(products, "product_id", s(p, "product_id"), false);
            if (pr == null) return no("product_not_found");
            JsonObject f = favouriteOf(uid, str(pr, "product_id"));
            if (f == null) {
                f = new JsonObject();
                f.addProperty("favourite_id", next("favourite"));
                f.addProperty("user_id", uid);
                f.addProperty("product_id", str(pr, "product_id"));
                f.addProperty("category_id", str(pr, "category_id"));
                favourites.add(f);
            }
            o = yes(List.of());
            o.addProperty("Favourite_id", str(f, "favourite_id"));
            return o;
        }
        JsonObject f = first(favourites, "favourite_id", s(p, "favourite_id"), false);
        if (f == null || !str(f, "user_id").equals(uid)) f = favouriteOf(uid, s(p, "product_id"));
        if (f == null) return no("no_record_found");
        favourites.remove(f);
        o = yes(List.of());
        o.addProperty("Favourite_id", "");
        return o;
    }

    private static JsonObject favouriteList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = favourites.size() - 1; i >= 0; i--) {
            JsonObject f = favourites.get(i), pr = first(products, "product_id", str(f, "product_id"), false);
            if (!str(f, "user_id").equals(s(p, "user_id")) || pr == null) continue;
            JsonObject r = pick(pr, new String[]{"product_id", "category_id", "manager_id", "name", "description", "price", "image"});
            r.addProperty("favourite_id", str(f, "favourite_id"));
            rows.add(r);
        }
        return listReply(page(rows, p));
    }

    private static void walletMove(JsonObject u, BigDecimal amount, String type, String description, String orderId) {
        u.addProperty("wallet_balance", money(dec(str(u, "wallet_balance")).add(amount)));
        JsonObject t = new JsonObject();
        t.addProperty("user_id", str(u, "user_id"));
        t.addProperty("amount", money(amount.abs()));
        t.addProperty("type", type);
        t.addProperty("description", description);
        t.addProperty("created_at", now());
        t.addProperty("order_id", orderId);
        walletTx.add(t);
    }

    private static JsonObject walletTransactions(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) return noUser(p);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = walletTx.size() - 1; i >= 0; i--)
            if (str(walletTx.get(i), "user_id").equals(str(u, "user_id"))) rows.add(pick(walletTx.get(i), WALLET_KEYS));
        JsonObject o = yes(rows);
        o.addProperty("wallet_balance", str(u, "wallet_balance"));
        return o;
    }

    /** Reward the user's points are worth now: whole blocks of the brand's points-needed times its reward. */
    private static BigDecimal rewardOf(JsonObject u) {
        return dec(str(brand, "loyalty_reward_name")).multiply(BigDecimal.valueOf(toInt(str(u, "loyalty_point"), 0) / pointsNeeded()));
    }

    private static int pointsNeeded() {
        return Math.max(1, toInt(str(brand, "loyalty_number_of_point"), 100));
    }

    private static JsonObject loyalty(Map<String, String> p) {
        JsonObject u = user(s(p, "user_id"));
        if (u == null) {
            JsonObject o = noUser(p);
            o.addProperty("LoyaltyRewardPrice", "0.00"); // FragLoyaltyCard shows it after a refusal
            return o;
        }
        JsonObject l = new JsonObject();
        l.addProperty("number_of_point", str(brand, "loyalty_number_of_point"));
        l.addProperty("reward_price", str(brand, "loyalty_reward_name"));
        l.addProperty("loyalty_point", str(u, "loyalty_point"));
        l.addProperty("user_reward_price", money(rewardOf(u)));
        return yes(List.of(l));
    }

    private static JsonObject address(Map<String, String> p) {
        Double lat = toDouble(s(p, "latitude")), lng = toDouble(s(p, "longitude"));
        if (lat == null || lng == null) {
            JsonObject o = envelope(false, "invalid_request");
            o.add("Data", new JsonObject());
            return o;
        }
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject g : gazetteer) {
            double d = haversine(lat, lng, g.get("latitude").getAsDouble(), g.get("longitude").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = g;
            }
        }
        JsonObject o = envelope(true, "success");
        o.add("Data", best.deepCopy());
        return o;
    }

    /* ======================= pages ======================= */

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String privacyPage(Map<String, String> p) {
        JsonObject m = s(p, "manager_id").equals("13") || store(s(p, "manager_id")) == null ? brand : store(s(p, "manager_id"));
        StringBuilder b = new StringBuilder("<p>" + esc(str(brand, "privacy_text")) + "</p><h2>Titolare</h2><p>")
                .append(esc(str(m, "store_name"))).append(", ").append(esc(str(m, "address"))).append(", ").append(esc(str(m, "phone")))
                .append("</p><h2>Pizzerie</h2><ul>");
        for (JsonObject st : stores) b.append("<li>").append(esc(str(st, "store_name") + " - " + str(st, "address"))).append("</li>");
        return html("Termini e condizioni", b.append("</ul>").toString());
    }

    /** The billing stand-in's page: it leads (link, meta refresh, script) to the success or the failure URL. */
    private static String paymentPage(Map<String, String> p, boolean satispay) {
        JsonObject o = first(orders, "order_id", s(p, "order_id"), false);
        boolean payable = o != null && str(o, "payment_status").equals("pending");
        if (satispay && payable) {
            // Satispay also needs order_amount equal in value to the total, so 21.0 matches 21.00.
            BigDecimal amount = toDouble(s(p, "order_amount")) == null ? null : dec(s(p, "order_amount"));
            payable = amount != null && amount.compareTo(dec(str(o, "total_price"))) == 0;
        }
        boolean paid = payable && paymentsPaid;
        String id = s(p, "order_id");
        String next = base + (satispay ? (paid ? "satissuccess" : "satisfail") : (paid ? "paypalPaymentSuccess" : "paypalPaymentFailed")) + "?order_id=" + id;
        String amount = o == null ? "-" : str(o, "total_price") + " €";
        String body = "<p>Ordine #" + esc(id) + " - importo " + esc(amount) + "</p><p>Esito: " + (paid ? "pagato" : "non pagato")
                + "</p><p><a id=\"next\" href=\"" + esc(next) + "\">Continua</a></p>"
                + "<meta http-equiv=\"refresh\" content=\"1;url=" + esc(next) + "\">"
                + "<script>setTimeout(function(){location.href='" + next + "';},1000);</script>";
        return html(satispay ? "Satispay" : "PayPal", body);
    }

    private static String paymentResult(Map<String, String> p, boolean success) {
        JsonObject o = first(orders, "order_id", s(p, "order_id"), false);
        // Only a pending order changes state; afterwards either result URL shows success exactly
        // when the order is paid.
        boolean paid = success && paymentsPaid && o != null && str(o, "payment_status").equals("pending");
        if (o != null && str(o, "payment_status").equals("pending")) {
            if (paid) {
                o.addProperty("payment_status", "paid");
                o.addProperty("order_status", ORDER_PENDING);
                finalizeOrder(o);
            } else {
                o.addProperty("payment_status", "failed");
                o.addProperty("order_status", ORDER_PAYMENT_FAILED);
                o.addProperty("is_cancel", "0");
                notify(user(str(o, "user_id")), "Pagamento non riuscito", "Il pagamento dell'ordine #" + str(o, "order_id")
                        + " non è andato a buon fine.", str(o, "order_id"), store(str(o, "manager_id")));
            }
        }
        boolean ok = o != null && str(o, "payment_status").equals("paid");
        return html(ok ? "Pagamento completato" : "Pagamento non riuscito", "<p>Ordine #" + esc(s(p, "order_id")) + "</p>");
    }

    /** The small solid PNG beside seed.json, served for every image URL. */
    private static synchronized byte[] png() {
        if (placeholderPng != null) return placeholderPng;
        try (InputStream in = StubServer.class.getResourceAsStream("placeholder.png")) {
            placeholderPng = in.readAllBytes();
            return placeholderPng;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ======================= small helpers ======================= */

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonObject pick(JsonObject src, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    private static JsonObject first(List<JsonObject> l, String k, String v, boolean ignoreCase) {
        for (JsonObject o : l) if (ignoreCase ? str(o, k).equalsIgnoreCase(v) : str(o, k).equals(v)) return o;
        return null;
    }

    private static JsonObject firstIn(JsonArray a, String k, String v) {
        return first(list(a), k, v, false);
    }

    private static List<JsonObject> all(List<JsonObject> l, String k, String v) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (str(o, k).equals(v)) r.add(o);
        return r;
    }

    private static JsonObject store(String id) {
        return first(stores, "manager_id", id, false);
    }

    private static JsonObject user(String id) {
        return id.isEmpty() ? null : first(users, "user_id", id, false);
    }

    private static String next(String kind) {
        int n = seq.merge(kind, 1, Integer::sum);
        return String.valueOf(n);
    }

    private static String referCode(String name, String id) {
        String letters = name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        // Takes up to four A to Z letters of the upper-cased name, then the id, then NDI, so
        // "Anna" with id 101 gives ANNA101NDI; accented letters are dropped.
        return (letters.length() > 4 ? letters.substring(0, 4) : letters) + id + "NDI";
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Double toDouble(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Float toFloat(String v) {
        Double d = toDouble(v);
        return d == null ? null : Float.parseFloat(v.trim());
    }

    private static double km(JsonObject st, double lat, double lng) {
        return haversine(st.get("lat").getAsDouble(), st.get("lng").getAsDouble(), lat, lng);
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Great-circle distance in km on a sphere of radius 6371 km.
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
