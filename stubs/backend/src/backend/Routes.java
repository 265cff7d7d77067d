// Stand-in for the shop's backend servers: the generic REST rules, and the few answers a job needs computed.
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Paths are /api/v1/{type}/... or /rest/{thing}/... (a thing is a singular type name); the
 * Stripe paths /api/v1/stripe/{x} use the type "stripe"+x. The generic rules:
 * GET {type} lists (a query name matches a field name in any case, or "is"+name; ids compare as
 * text, 1/0 as booleans; name= searches names; offset/limit page); POST creates (an id is given to a
 * new record, a wrapper such as {"customer": {...}} is unwrapped); PUT/PATCH update by the body's
 * id; {type}/{id} gets, updates or deletes one; count counts; /update, /delete/{id} (GET, true),
 * /find-all (DataTables); trailing pairs like /branch/{id}/ordertype/{t} filter (POST answers a
 * DataTables page, GET a list or, for SINGLE types, one record). special() holds the rest.
 */
final class Routes {

    private static final Set<String> RESERVED = Set.of("offset", "limit", "nocache", "excludefields", "language", "timezone",
            "orderbycolumn", "order", "fromdate", "todate", "key");
    private static final Set<String> PAIR_WORDS = Set.of("branch", "company", "customer", "menu", "category", "customer-order",
            "customerorder", "ordertype", "store");
    private static final Set<String> SINGLE = Set.of("categoryseos", "customerorderaddresses", "services");
    private static final Set<String> ZONE_PARAMS = Set.of("zipcode", "zipcode2", "city", "area", "cityname1", "cityname2",
            "cityname3", "areaname1", "areaname2", "areaname3", "latitude", "longitude");
    private static final Set<String> BRANCH_PARAMS = Set.of("type", "businesscategoryid", "businesssubcategoryid", "cuisinetype");
    private static final Map<String, String> ALIAS = Map.of("orderdiscount", "orderdiscountrules", "emailsender", "emails",
            "phonenotify", "phonenotifications", "postcodeanywhere", "postcodeanywhere");
    /** A full UK postcode: outward code, optional space, inward code. */
    private static final Pattern UK_POSTCODE = Pattern.compile(
            "^(GIR ?0AA|[A-PR-UWYZ]([0-9]{1,2}|[A-HK-Y][0-9][0-9ABEHMNPRV-Y]?|[0-9][A-HJKPS-UW]) ?[0-9][ABD-HJLNP-UW-Z]{2})$");
    private static final Pattern UK_OUTCODE = Pattern.compile("^[A-PR-UWYZ]([0-9]{1,2}|[A-HK-Y][0-9][0-9ABEHMNPRV-Y]?|[0-9][A-HJKPS-UW])$");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Routes() {
    }

    static Reply handle(Store s, Request r) {
        if (r.host.equals("maps.googleapis.com")) {
            return google(s, r);
        }
        List<String> seg = r.seg;
        String type;
        int from;
        if (seg.size() >= 2 && seg.get(0).equals("rest")) {
            String n = seg.get(1).replace("-", "");
            type = ALIAS.getOrDefault(n, plural(n));
            from = 2;
        } else if (seg.size() >= 3 && seg.get(0).equals("api") && seg.get(1).equals("v1")) {
            boolean stripe = seg.get(2).equals("stripe") && seg.size() >= 4;
            type = stripe ? "stripe" + seg.get(3) : seg.get(2);
            from = stripe ? 4 : 3;
        } else {
            return Reply.error(404, "No such path");
        }
        List<String> rest = new ArrayList<>(seg.subList(from, seg.size()));
        Reply special = special(s, r, type, rest);
        return special != null ? special : generic(s, r, type, rest);
    }

    // ---------------------------------------------------------------- generic rules

    private static Reply generic(Store s, Request r, String type, List<String> rest) {
        Map<String, String> pf = pairs(rest);
        String m = r.method;
        if (rest.isEmpty()) {
            if (!pf.isEmpty() && m.equals("POST")) {
                return dataTables(s, r, type, pf, obj(r.body));
            }
            if (m.equals("GET")) {
                List<JsonObject> found = select(s, r, type, pf);
                if (!pf.isEmpty() && SINGLE.contains(type)) {
                    return found.isEmpty() ? Reply.error(404, "Not found") : Reply.json(out(s, r, type, found.get(0)));
                }
                return Reply.json(array(s, r, type, found));
            }
            if (m.equals("POST")) {
                return create(s, type, unwrap(r.body));
            }
            if (m.equals("PUT") || m.equals("PATCH")) {
                return update(s, r, type, null);
            }
            return Reply.error(405, "Method not allowed");
        }
        String v = rest.get(0);
        if (rest.size() == 1) {
            if (v.startsWith("count")) {
                return Reply.json(new JsonPrimitive(select(s, r, type, pf).size()));
            }
            if (v.equals("find-all") || (!pf.isEmpty() && m.equals("POST"))) {
                return dataTables(s, r, type, pf, obj(r.body));
            }
            if (v.startsWith("delete") && !pf.isEmpty()) {
                boolean any = false;
                for (JsonObject rec : select(s, r, type, pf)) {
                    any |= s.delete(type, Store.id(rec));
                }
                return Reply.json(new JsonPrimitive(any));
            }
            if (v.startsWith("update")) {
                return update(s, r, type, null);
            }
            if (v.endsWith("id-names")) {
                JsonObject names = new JsonObject();
                for (JsonObject rec : select(s, r, type, pf)) {
                    names.addProperty(Store.id(rec), str(rec, rec.has("name1") ? "name1" : "name"));
                }
                return Reply.json(names);
            }
            if (v.equals("search") || (v.startsWith("find") && m.equals("GET"))) {
                return Reply.json(array(s, r, type, select(s, r, type, pf)));
            }
            if (v.equals("default")) {
                List<JsonObject> found = select(s, r, type, pf);
                found.sort(Comparator.comparing(rec -> !(isTrue(rec.get("active")) && !isTrue(rec.get("archive")))));
                return found.isEmpty() ? Reply.error(404, "Not found") : Reply.json(out(s, r, type, found.get(0)));
            }
            if (m.equals("POST") && obj(r.body) != null) {
                // e.g. /rest/customer/email-company {email, companyId}: the record with those values
                for (JsonObject rec : s.all(type)) {
                    boolean all = true;
                    for (Map.Entry<String, JsonElement> e : obj(r.body).entrySet()) {
                        all &= e.getValue().isJsonPrimitive() && matchesField(rec, e.getKey(), e.getValue().getAsString());
                    }
                    if (all) {
                        return Reply.json(out(s, r, type, rec));
                    }
                }
                return Reply.error(404, "Not found");
            }
            switch (m) {
                case "GET":
                    JsonObject rec = s.get(type, v);
                    return rec == null || !statusOk(rec, r) ? Reply.error(404, "No " + type + " " + v) : Reply.json(out(s, r, type, rec));
                case "PUT":
                case "PATCH":
                    return update(s, r, type, v);
                case "DELETE":
                    return s.delete(type, v) ? Reply.empty() : Reply.error(404, "No " + type + " " + v);
                default:
                    return Reply.error(405, "Method not allowed");
            }
        }
        String w = rest.get(1);
        if (rest.size() == 2 && v.startsWith("delete")) {
            return Reply.json(new JsonPrimitive(s.delete(type, w)));
        }
        if (rest.size() == 2 && s.get(type, v) != null) {
            // a collection under one record: /companies/{id}/branches, /stripe/customers/{id}/paymentmethods
            String sub = (type.startsWith("stripe") ? "stripe" : "") + w;
            String parent = singular(type.replaceFirst("^stripe", ""));
            Map<String, String> f = Map.of(parent, v);
            switch (m) {
                case "GET":
                    return Reply.json(array(s, r, sub, select(s, r, sub, f)));
                case "POST":
                    JsonObject b = unwrap(r.body);
                    if (b != null) {
                        b.add(parent + "Id", s.get(type, v).get("id"));
                    }
                    return create(s, sub, b);
                case "DELETE":
                    for (JsonObject rec : select(s, r, sub, f)) {
                        s.delete(sub, Store.id(rec));
                    }
                    return Reply.empty();
                default:
                    return Reply.error(405, "Method not allowed");
            }
        }
        if (rest.size() == 2 && m.equals("GET")) {
            // /rest/category/ignore-status/{id}
            JsonObject rec = s.get(type, w);
            return rec == null ? Reply.error(404, "No " + type + " " + w) : Reply.json(out(s, r, type, rec));
        }
        return Reply.error(404, "No such path");
    }

    /** Takes trailing pairs like branch/{id} off the path, as filters. */
    private static Map<String, String> pairs(List<String> rest) {
        Map<String, String> pf = new LinkedHashMap<>();
        while (rest.size() >= 2 && PAIR_WORDS.contains(rest.get(rest.size() - 2))) {
            pf.put(rest.get(rest.size() - 2), rest.get(rest.size() - 1));
            rest.subList(rest.size() - 2, rest.size()).clear();
        }
        return pf;
    }

    /** The records of a type that pass the path filters (strict) and the query filters. */
    private static List<JsonObject> select(Store s, Request r, String type, Map<String, String> pf) {
        List<JsonObject> all = s.all(type);
        List<JsonObject> recs = new ArrayList<>(all);
        for (Map.Entry<String, String> e : pf.entrySet()) {
            recs.removeIf(rec -> !matchesField(rec, e.getKey(), e.getValue()));
        }
        for (String name : r.query.keySet()) {
            String value = r.q(name);
            String p = name.toLowerCase();
            if (value == null || RESERVED.contains(p) || skipped(type, p)) {
                continue;
            }
            if (p.equals("name") || p.equals("startswith")) {
                String needle = value.toLowerCase();
                recs.removeIf(rec -> {
                    for (String f : new String[] {"name", "name1", "name2", "name3"}) {
                        String n = str(rec, f);
                        if (n != null && (p.equals("name") ? n.toLowerCase().contains(needle) : n.toLowerCase().startsWith(needle))) {
                            return false;
                        }
                    }
                    return true;
                });
                continue;
            }
            String field = null;
            for (JsonObject rec : all) {
                field = field != null ? field : key(rec, p, "is" + p);
            }
            if (field != null) {
                String f = field;
                recs.removeIf(rec -> !same(rec.get(f), value));
            }
        }
        if (type.equals("branches")) {
            branchRules(s, r, recs);
        } else if (type.equals("deliveryzones")) {
            recs.removeIf(zone -> !zoneMatches(zone, r, s.get("branches", str(zone, "branchId"))));
        } else if (type.equals("businesssubcategories") && r.q("branchID") != null) {
            JsonObject branch = s.get("branches", r.q("branchID"));
            recs.removeIf(sub -> branch == null || !any(branch.get("businessSubCategories"), b -> same(b.get("id"), Store.id(sub))));
        }
        String from = r.q("fromDate");
        String to = r.q("toDate");
        if (from != null || to != null) {
            recs.removeIf(rec -> {
                String d = str(rec, "orderDate");
                return d == null || (from != null && d.compareTo(from) < 0)
                        || (to != null && d.substring(0, Math.min(d.length(), to.length())).compareTo(to) > 0);
            });
        }
        String column = r.q("orderByColumn");
        if (column != null) {
            recs.sort(Comparator.comparing(rec -> sortKey(rec, column)));
            if ("desc".equalsIgnoreCase(r.q("order"))) {
                java.util.Collections.reverse(recs);
            }
        } else if (type.equals("customerorders")) {
            java.util.Collections.reverse(recs); // newest first, so limit=1 gives the last order
        }
        return recs;
    }

    private static boolean skipped(String type, String p) {
        return (type.equals("branches") && (ZONE_PARAMS.contains(p) || BRANCH_PARAMS.contains(p)))
                || (type.equals("deliveryzones") && ZONE_PARAMS.contains(p))
                || (type.equals("businesssubcategories") && p.equals("branchid"));
    }

    /** A page (offset, limit) of records as they are sent. */
    private static JsonArray array(Store s, Request r, String type, List<JsonObject> recs) {
        int offset = Math.max(0, integer(r.q("offset"), 0));
        int limit = integer(r.q("limit"), -1);
        JsonArray page = new JsonArray();
        for (int i = offset; i < recs.size() && (limit < 0 || i < offset + limit); i++) {
            page.add(out(s, r, type, recs.get(i)));
        }
        return page;
    }

    private static Reply dataTables(Store s, Request r, String type, Map<String, String> pf, JsonObject req) {
        return dataTables(s, r, type, select(s, r, type, pf), req);
    }

    private static Reply dataTables(Store s, Request r, String type, List<JsonObject> recs, JsonObject req) {
        int start = req == null ? 0 : integer(str(req, "start"), 0);
        int length = req == null ? -1 : integer(str(req, "length"), -1);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, start); i < recs.size() && (length <= 0 || i < start + length); i++) {
            data.add(out(s, r, type, recs.get(i)));
        }
        JsonObject page = new JsonObject();
        page.addProperty("draw", req == null ? 0 : integer(str(req, "draw"), 0));
        page.addProperty("recordsTotal", recs.size());
        page.addProperty("recordsFiltered", recs.size());
        page.add("data", data);
        return Reply.json(page);
    }

    private static Reply create(Store s, String type, JsonObject b) {
        if (b == null) {
            b = new JsonObject(); // e.g. the "{}" text a new transaction sequence is asked with
        }
        switch (type) {
            case "customers":
                for (JsonObject c : s.all(type)) {
                    if (same(c.get("email"), str(b, "email")) && same(c.get("companyId"), str(b, "companyId"))
                            && same(c.get("customerType"), String.valueOf(str(b, "customerType")))) {
                        return Reply.error(409, "A customer with this email exists");
                    }
                }
                break;
            case "customerorders":
                for (JsonObject o : s.all(type)) {
                    if (str(b, "transId") != null && same(o.get("transId"), str(b, "transId"))) {
                        return Reply.error(409, "An order with this transId exists");
                    }
                }
                if (!b.has("branchId")) {
                    // the order's branch is the one whose menu holds its products
                    for (JsonElement item : arr(b.get("orderItems"))) {
                        JsonObject product = s.get("products", str(obj(obj(item).get("product")), "id"));
                        if (product != null && !b.has("branchId")) {
                            b.add("branchId", product.get("branchId"));
                            b.add("companyId", product.get("companyId"));
                        }
                    }
                }
                if (!b.has("orderDate")) {
                    b.addProperty("orderDate", now());
                }
                break;
            case "customerpasswordresettokens":
                b.addProperty("token", UUID.randomUUID().toString());
                b.addProperty("expiryDate", ZonedDateTime.now(ZoneId.of("Europe/London")).plusDays(1).format(DATE_TIME));
                b.addProperty("used", false);
                break;
            case "stripepaymentintents":
                if (integer(str(b, "amount"), 0) <= 0) {
                    return Reply.error(400, "amount must be a positive whole number of minor units");
                }
                b.addProperty("status", "requires_payment_method");
                break;
            case "stripesetupintents":
                b.addProperty("status", "requires_payment_method");
                break;
            case "stripeuser":
                for (JsonObject u : s.all(type)) {
                    if (same(u.get("customerId"), str(b, "customerId"))) {
                        b.add("id", u.get("id"));
                    }
                }
                break;
            default:
                break;
        }
        JsonObject rec = s.put(type, b);
        if (type.equals("transactionsequences")) {
            rec.addProperty("transId", "TX-" + Store.id(rec));
        } else if (type.endsWith("intents")) {
            rec.addProperty("clientSecret", Store.id(rec) + "_secret_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        }
        return Reply.json(out(s, null, type, rec));
    }

    private static Reply update(Store s, Request r, String type, String id) {
        JsonObject b = unwrap(r.body);
        if (b == null) {
            return Reply.error(400, "No record sent");
        }
        JsonObject old = s.get(type, id != null ? id : Store.id(b));
        if (old == null) {
            return Reply.error(404, "No " + type + " " + (id != null ? id : Store.id(b)));
        }
        b.add("id", old.get("id"));
        return Reply.json(out(s, r, type, s.put(type, b)));
    }

    /** A record as it is sent: children put back, reviews counted, secrets left out. */
    private static JsonObject out(Store s, Request r, String type, JsonObject rec) {
        JsonObject o = s.embed(type, rec, child -> r == null || statusOk(child, r));
        if (type.equals("branches")) {
            int count = 0;
            double sum = 0;
            for (JsonObject review : s.all("reviews")) {
                if (same(review.get("branchId"), Store.id(rec))) {
                    count++;
                    sum += number(review, "score", BigDecimal.ZERO).doubleValue();
                }
            }
            JsonArray meta = new JsonArray();
            for (JsonElement m : arr(o.get("locationMetaDatas"))) {
                String name = str(obj(m), "paramName");
                if (!"reviewCount".equals(name) && !"averageReviewScore".equals(name)) {
                    meta.add(m);
                }
            }
            meta.add(param("reviewCount", String.valueOf(count)));
            meta.add(param("averageReviewScore", String.valueOf(count == 0 ? 0 : Math.round(sum / count * 10) / 10.0)));
            o.add("locationMetaDatas", meta);
            o.addProperty("hasReviews", count > 0);
        }
        o.remove("password");
        o.remove("salt");
        return o;
    }

    /** active= and archive= in the query also hold for the children sent with a record. */
    private static boolean statusOk(JsonObject rec, Request r) {
        for (String p : new String[] {"active", "archive"}) {
            String v = r.q(p);
            if (v != null && rec.has(p) && !same(rec.get(p), v)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- matching

    /** A path word (branch, customer-order, ...) or a body field names a field: word+"Id", or the word itself. */
    private static boolean matchesField(JsonObject rec, String word, String value) {
        String w = word.replace("-", "").equals("store") ? "branch" : word.replace("-", "");
        String k = key(rec, w + "id", w);
        return k != null && same(rec.get(k), value);
    }

    /** The record's field with one of these names, in any case. */
    private static String key(JsonObject rec, String... names) {
        for (String n : names) {
            for (String k : rec.keySet()) {
                if (k.equalsIgnoreCase(n)) {
                    return k;
                }
            }
        }
        return null;
    }

    /** A stored value against a query value: any of its comma-separated parts, as text, number or boolean (1/0). */
    private static boolean same(JsonElement v, String value) {
        if (v == null || v.isJsonNull() || value == null) {
            return false;
        }
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                if (same(e, value)) {
                    return true;
                }
            }
            return false;
        }
        if (!v.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        for (String part : value.split(",")) {
            String x = part.trim();
            if (p.isBoolean()) {
                if (p.getAsBoolean() ? x.equalsIgnoreCase("true") || x.equals("1") : x.equalsIgnoreCase("false") || x.equals("0")) {
                    return true;
                }
            } else if (p.isNumber()) {
                try {
                    if (new BigDecimal(x).compareTo(p.getAsBigDecimal()) == 0) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    // not a number, so not this one
                }
            } else if (p.getAsString().equalsIgnoreCase(x)) {
                return true;
            }
        }
        return false;
    }

    private static boolean any(JsonElement list, Predicate<JsonObject> test) {
        for (JsonElement e : arr(list)) {
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Branches by delivery-zone type (a zone of that type that takes the given zipcode, zipcode2,
     * city/area or point), by business category and sub-categories, by cuisine; nearest first when
     * a point is given.
     */
    private static void branchRules(Store s, Request r, List<JsonObject> recs) {
        String type = r.q("type");
        if (type != null) {
            recs.removeIf(b -> {
                for (JsonObject zone : s.all("deliveryzones")) {
                    if (same(zone.get("branchId"), Store.id(b)) && type.equalsIgnoreCase(str(zone, "type")) && zoneMatches(zone, r, b)) {
                        return false;
                    }
                }
                return true;
            });
        }
        String category = r.q("businessCategoryID");
        if (category != null) {
            recs.removeIf(b -> !any(b.get("businessSubCategories"), sub -> same(sub.get("businessCategoryId"), category)));
        }
        String subs = r.q("businessSubCategoryID");
        if (subs != null) {
            recs.removeIf(b -> !any(b.get("businessSubCategories"), sub -> same(sub.get("id"), subs)));
        }
        String cuisine = r.q("cuisinetype");
        if (cuisine != null) {
            recs.removeIf(b -> !any(b.get("cuisineTypes"), c -> same(c.get("name"), cuisine)));
        }
        Double lat = decimal(r.q("latitude"));
        Double lng = decimal(r.q("longitude"));
        if (lat != null && lng != null) {
            recs.sort(Comparator.comparingDouble(b -> km(b, lat, lng)));
        }
    }

    /** Whether a zone takes the zipcode, zipcode2 (outward code, then the inward code's start), city, area or point asked for. */
    private static boolean zoneMatches(JsonObject zone, Request r, JsonObject branch) {
        String zip = r.q("zipcode");
        if (zip != null && !compact(zip).equals(compact(str(zone, "zipCode")))) {
            return false;
        }
        String zip2 = r.q("zipcode2");
        if (zip2 != null) {
            String first = str(zone, "firstPartZipCode");
            String second = compact(str(zone, "secondPartZipCode"));
            if (first == null || !compact(first).equals(outcode(zip2)) || !inward(zip2).startsWith(second)) {
                return false;
            }
        }
        for (String f : new String[] {"city", "area"}) {
            List<String> names = new ArrayList<>();
            for (String p : new String[] {f, f + "Name1", f + "Name2", f + "Name3"}) {
                if (r.q(p) != null) {
                    names.add(r.q(p));
                }
            }
            if (!names.isEmpty() && names.stream().noneMatch(n -> n.equalsIgnoreCase(str(zone, f)))) {
                return false;
            }
        }
        Double lat = decimal(r.q("latitude"));
        Double lng = decimal(r.q("longitude"));
        BigDecimal radius = number(zone, "radius", null);
        if (lat != null && lng != null && radius != null) {
            double distance = branch == null ? Double.MAX_VALUE : km(branch, lat, lng);
            if ("RADIUS_MILES".equalsIgnoreCase(str(zone, "type"))) {
                distance /= 1.609344;
            }
            return distance <= radius.doubleValue();
        }
        return true;
    }

    /** Great-circle distance in km from a record's latitude/longitude. */
    private static double km(JsonObject rec, double lat, double lng) {
        Double la = decimal(str(rec, "latitude"));
        Double ln = decimal(str(rec, "longitude"));
        if (la == null || ln == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat - la);
        double dLng = Math.toRadians(lng - ln);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String compact(String code) {
        return code == null ? "" : code.replaceAll("\\s", "").toUpperCase();
    }

    private static boolean fullPostcode(String code) {
        return code != null && UK_POSTCODE.matcher(code.trim().toUpperCase()).matches();
    }

    private static String outcode(String code) {
        String c = compact(code);
        return fullPostcode(code) ? c.substring(0, c.length() - 3) : c;
    }

    private static String inward(String code) {
        String c = compact(code);
        return fullPostcode(code) ? c.substring(c.length() - 3) : "";
    }

    // ---------------------------------------------------------------- special answers

    private static Reply special(Store s, Request r, String type, List<String> rest) {
        String v = rest.isEmpty() ? "" : rest.get(0);
        String m = r.method;
        JsonObject b = obj(r.body);
        switch (type) {
            case "customers":
                if (v.equals("authenticate")) {
                    for (JsonObject c : s.all(type)) {
                        if (same(c.get("email"), str(b, "userName")) && (str(b, "companyId") == null || same(c.get("companyId"), str(b, "companyId")))
                                && String.valueOf(str(c, "password")).equals(str(b, "password"))) {
                            return Reply.json(out(s, r, type, c));
                        }
                    }
                    return Reply.error(401, "Wrong email or password");
                }
                if (v.isEmpty() && (m.equals("PATCH") || m.equals("DELETE"))) {
                    // PATCH {oldPassword, newPassword, customerId} changes the password; DELETE {password, customerId} closes the account
                    JsonObject c = s.get(type, str(b, "customerId"));
                    if (c == null) {
                        return Reply.error(404, "No such customer");
                    }
                    if (!String.valueOf(str(c, "password")).equals(str(b, m.equals("PATCH") ? "oldPassword" : "password"))) {
                        return Reply.error(401, "Wrong password");
                    }
                    if (m.equals("DELETE")) {
                        s.delete(type, Store.id(c));
                        return Reply.empty();
                    }
                    if (str(b, "newPassword") == null || str(b, "newPassword").isEmpty()) {
                        return Reply.error(400, "No new password");
                    }
                    c.addProperty("password", str(b, "newPassword"));
                    return Reply.empty();
                }
                if (v.equals("encrypted-password")) {
                    return create(s, type, b);
                }
                if (v.startsWith("get-email-")) {
                    List<JsonObject> found = select(s, r, type, pairs(rest));
                    found.removeIf(c -> isTrue(c.get("promotionEmail")) == v.contains("unsubscribed"));
                    return Reply.json(array(s, r, type, found));
                }
                if (v.equals("filter") && b != null) {
                    List<JsonObject> found = select(s, r, type, pairs(rest));
                    JsonObject filters = obj(b.get("filterMap"));
                    for (String f : filters == null ? Set.<String>of() : filters.keySet()) {
                        found.removeIf(c -> !matchesField(c, f, filters.get(f).getAsString()));
                    }
                    return dataTables(s, r, type, found, obj(b.get("dataTablesRequest")));
                }
                return null;
            case "businesssubcategories":
                if (v.equals("link") || v.equals("unlink")) {
                    JsonObject branch = s.get("branches", str(b, "branchId"));
                    JsonObject sub = s.get(type, str(b, "businessSubCategoryId"));
                    if (branch == null || sub == null) {
                        return Reply.error(404, "No such branch or sub-category");
                    }
                    JsonArray list = branch.has("businessSubCategories") ? branch.getAsJsonArray("businessSubCategories") : new JsonArray();
                    branch.add("businessSubCategories", list);
                    boolean linked = any(list, x -> same(x.get("id"), Store.id(sub)));
                    if (v.equals("link") && !linked) {
                        JsonObject copy = sub.deepCopy();
                        copy.remove("companyId");
                        list.add(copy);
                    } else if (v.equals("unlink") && linked) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (same(obj(list.get(i)).get("id"), Store.id(sub))) {
                                list.remove(i);
                            }
                        }
                    }
                    return Reply.json(new JsonPrimitive(v.equals("link") != linked));
                }
                return null;
            case "preorderings":
                if (m.equals("GET")) {
                    return preOrderSessions(s, r, v);
                }
                return slot(s, b, v.startsWith("confirm"));
            case "reviews":
                if (v.equals("averagescore")) {
                    List<JsonObject> found = select(s, r, type, Map.of());
                    double sum = 0;
                    for (JsonObject rev : found) {
                        sum += number(rev, "score", BigDecimal.ZERO).doubleValue();
                    }
                    return Reply.json(new JsonPrimitive(found.isEmpty() ? 0 : sum / found.size()));
                }
                return null;
            case "openingtimes":
                return v.equals("serving-now") ? servingNow(s, b) : null;
            case "customerpasswordresettokens":
                if (m.equals("GET") && !v.isEmpty()) {
                    for (JsonObject t : select(s, r, type, Map.of())) {
                        if (v.equals(str(t, "token"))) {
                            return Reply.json(out(s, r, type, t));
                        }
                    }
                    return Reply.error(404, "No such token");
                }
                return null;
            case "zipcodes2":
                if (m.equals("GET") && v.isEmpty()) {
                    JsonArray codes = new JsonArray();
                    for (JsonElement z : array(s, r, type, select(s, r, type, Map.of()))) {
                        codes.add(str(obj(z), "zipCode2"));
                    }
                    return Reply.json(codes);
                }
                return null;
            case "stripeuser":
                if (m.equals("GET") && !v.isEmpty()) {
                    for (JsonObject u : s.all(type)) {
                        if (same(u.get("customerId"), v)) {
                            return Reply.json(out(s, r, type, u));
                        }
                    }
                    return Reply.error(404, "No Stripe user for customer " + v);
                }
                return null;
            case "stripepaymentmethods":
                if (m.equals("GET") && v.matches("pm_[A-Za-z0-9]+") && s.get(type, v) == null) {
                    // a payment method made on the device by Stripe's SDK: Stripe knows it, so this stand-in does from now on
                    JsonObject pm = new JsonObject();
                    pm.addProperty("id", v);
                    if (r.q("paymentMethodID") != null) {
                        pm.addProperty("paymentMethodID", integer(r.q("paymentMethodID"), 0));
                    }
                    s.put(type, pm);
                }
                return null;
            case "paypal":
                return v.equals("checkout") ? payPal(s, b) : null;
            case "companies":
                if (v.equals("website") && rest.size() == 2) {
                    JsonObject site = s.get("websites", rest.get(1));
                    JsonObject company = site == null ? null : s.get(type, str(site, "companyId"));
                    return company == null ? Reply.error(404, "No company for website " + rest.get(1)) : Reply.json(out(s, r, type, company));
                }
                return null;
            case "companytemplates":
                if (v.equals("company") && rest.size() == 2 && m.equals("POST")) {
                    for (JsonObject t : s.all(type)) {
                        if (same(t.get("companyId"), rest.get(1)) && same(t.get("name"), text(r.body))) {
                            return Reply.json(out(s, r, type, t));
                        }
                    }
                    return Reply.error(404, "No such template");
                }
                return null;
            case "cuisinetypes":
                if (v.equals("find-cuisinetypename-with-branchescounter")) {
                    JsonObject counts = new JsonObject();
                    for (JsonObject c : s.all(type)) {
                        int n = 0;
                        for (JsonObject branch : s.all("branches")) {
                            n += any(branch.get("cuisineTypes"), x -> same(x.get("name"), str(c, "name"))) ? 1 : 0;
                        }
                        counts.addProperty(str(c, "name"), n);
                    }
                    return Reply.json(counts);
                }
                return null;
            case "customerorders":
                return orders(s, r, rest, b);
            case "dayopeningtimes":
                return openingTimes(s, r, v, rest, b);
            case "emails":
            case "phonenotifications":
                if (m.equals("PUT") && !v.isEmpty()) {
                    // the mail gateway and phone notifier: recorded, to be read back with GET
                    JsonObject mail = new JsonObject();
                    mail.addProperty("kind", v);
                    JsonObject to = b == null ? null : obj(b.has("customer") ? b.get("customer") : b.get("user"));
                    mail.addProperty("to", b == null ? text(r.body) : to != null ? str(to, "email") : "client");
                    mail.addProperty("locale", b == null ? null : str(b, "locale"));
                    mail.addProperty("sentAt", now());
                    mail.add("message", r.body == null ? new JsonObject() : r.body);
                    s.put(type, mail);
                    return Reply.empty();
                }
                return null;
            case "sms":
                if (m.equals("POST")) {
                    // the SMS gateway: {phone, message} is recorded and answered with its status
                    if (b == null || !String.valueOf(str(b, "phone")).matches("\\+?[0-9][0-9 ]{6,15}") || str(b, "message") == null) {
                        JsonObject failed = new JsonObject();
                        failed.addProperty("status", "FAILED");
                        failed.addProperty("error", "a phone number and a message are required");
                        return new Reply(400, "application/json;charset=UTF-8", failed.toString());
                    }
                    b.addProperty("status", "SENT");
                    b.addProperty("sentAt", now());
                    return Reply.json(s.put(type, b));
                }
                return null;
            case "paymentmethodrules":
                return paymentMethodRules(s, v, r.body);
            case "postcodeanywhere":
                if (v.startsWith("is-")) {
                    String code = str(b, "postCode");
                    String locale = String.valueOf(str(b, "companyLocale"));
                    boolean uk = !locale.contains("_") || locale.toUpperCase().endsWith("_GB");
                    boolean partial = v.equals("is-postcode-valid") && String.valueOf(str(b, "searchFor")).matches("(?i).*(2|out|part).*");
                    boolean ok = code != null && (uk ? fullPostcode(code) || (partial && UK_OUTCODE.matcher(compact(code)).matches()) : code.trim().length() >= 3);
                    return Reply.json(new JsonPrimitive(ok));
                }
                return null;
            case "promocodediscountrules":
                return v.equals("calculate-promocode-discount") ? promoCode(s, b) : null;
            case "services":
                if (v.startsWith("get-max-") || v.equals("get-orderinterval")) {
                    String field = v.equals("get-max-deliverytime") ? "deliveryTime" : v.equals("get-max-collectiontime") ? "collectionTime" : "orderInterval";
                    int max = 0;
                    for (JsonElement e : arr(b != null ? b.get("services") : r.body)) {
                        JsonObject service = obj(e);
                        JsonObject stored = s.get(type, str(service, "id"));
                        if (b == null || same(service.get("orderType"), str(b, "orderType"))) {
                            max = Math.max(max, number(service.has(field) || stored == null ? service : stored, field, BigDecimal.ZERO).intValue());
                        }
                    }
                    return Reply.json(new JsonPrimitive(max));
                }
                return null;
            case "users":
                if (v.equals("find-all-roles")) {
                    return Reply.json(array(s, r, "roles", s.all("roles")));
                }
                if (v.equals("check-username-exists")) {
                    return Reply.json(new JsonPrimitive(s.all(type).stream().anyMatch(u -> same(u.get("username"), text(r.body)))));
                }
                if (v.equals("authenticate-user")) {
                    for (JsonObject u : s.all(type)) {
                        if (same(u.get("username"), str(b, "username")) && String.valueOf(str(u, "password")).equals(str(b, "password"))) {
                            return Reply.json(out(s, r, type, u));
                        }
                    }
                    return Reply.error(401, "Wrong username or password");
                }
                return null;
            case "websites":
                if (v.equals("servername")) {
                    for (JsonObject w : s.all(type)) {
                        if (same(w.get("serverName"), text(r.body))) {
                            return Reply.json(out(s, r, type, w));
                        }
                    }
                    return Reply.error(404, "No website for " + text(r.body));
                }
                return null;
            default:
                return null;
        }
    }

    /** /rest/customer-order/...: order dates and ids, totals, charts, HTML views, printing and send-order. */
    private static Reply orders(Store s, Request r, List<String> rest, JsonObject b) {
        String v = rest.isEmpty() ? "" : rest.get(0);
        List<JsonObject> orders = s.all("customerorders");
        if (v.equals("get-last-orderdate") && rest.size() == 5) {
            String last = null;
            for (JsonObject o : orders) {
                if (same(o.get("customerId"), rest.get(4)) && !same(o.get("id"), rest.get(2))) {
                    String d = str(o, "orderDate");
                    last = last == null || (d != null && d.compareTo(last) > 0) ? d : last;
                }
            }
            return Reply.text(last == null ? "" : last);
        }
        if (v.equals("get-all-processed-and-notprinted-orders")) {
            List<JsonObject> found = select(s, r, "customerorders", pairs(rest));
            found.removeIf(o -> !same(o.get("orderStatus"), "PROCESSED") || same(o.get("printingStatus"), "PRINTED"));
            return Reply.json(array(s, r, "customerorders", found));
        }
        if (v.equals("find-orders-barchart-data") && rest.size() >= 3) {
            String chart = rest.get(2).toUpperCase();
            int width = chart.startsWith("YEAR") ? 4 : chart.startsWith("MONTH") ? 7 : 10;
            Map<String, BigDecimal[]> groups = new TreeMap<>();
            for (JsonObject o : orders) {
                boolean in = rest.size() < 5 || matchesField(o, rest.get(3), rest.get(4));
                String d = str(o, "orderDate");
                if (in && d != null && d.length() >= width) {
                    BigDecimal[] g = groups.computeIfAbsent(d.substring(0, width), k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                    g[0] = g[0].add(BigDecimal.ONE);
                    g[1] = g[1].add(number(o, "subTotal", BigDecimal.ZERO));
                }
            }
            JsonArray bars = new JsonArray();
            groups.forEach((label, g) -> {
                JsonObject bar = new JsonObject();
                bar.addProperty("label", label);
                bar.addProperty("orderCount", g[0].intValue());
                bar.addProperty("totalAmount", g[1].setScale(2, RoundingMode.HALF_UP));
                bars.add(bar);
            });
            return Reply.json(bars);
        }
        if (v.equals("subtotal")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject o : orders) {
                if (same(o.get("customerId"), str(b, "id")) && (str(b, "branchId") == null || same(o.get("branchId"), str(b, "branchId")))) {
                    sum = sum.add(number(o, "subTotal", BigDecimal.ZERO));
                }
            }
            return Reply.json(new JsonPrimitive(sum.setScale(2, RoundingMode.HALF_UP)));
        }
        if (v.equals("get-last-orderid")) {
            Map<String, String> pf = pairs(rest);
            long max = -1;
            for (JsonObject o : orders) {
                boolean in = pf.entrySet().stream().allMatch(e -> matchesField(o, e.getKey(), e.getValue()));
                max = in ? Math.max(max, Long.parseLong(Store.id(o))) : max;
            }
            return max < 0 ? Reply.json(com.google.gson.JsonNull.INSTANCE) : Reply.json(new JsonPrimitive(max));
        }
        if (v.endsWith("-html") && rest.size() == 3) {
            JsonObject o = s.get("customerorders", rest.get(2));
            return o == null ? Reply.error(404, "No order " + rest.get(2)) : Reply.text(html(o, v, str(b, "companyLocale")));
        }
        if (v.equals("update-printingstatus-printed")) {
            JsonObject o = s.get("customerorders", str(b, "id"));
            if (o == null) {
                return Reply.error(404, "No such order");
            }
            o.addProperty("printingStatus", "PRINTED");
            return Reply.empty();
        }
        if (v.equals("send-order") && b != null) {
            JsonObject order = obj(b.get("customerOrder"));
            JsonObject sent = new JsonObject();
            sent.add("customerOrderId", order == null ? null : order.get("id"));
            sent.addProperty("transId", str(order, "transId"));
            sent.add("branchId", obj(b.get("branch")) == null ? null : obj(b.get("branch")).get("id"));
            sent.add("customerId", obj(b.get("customer")) == null ? null : obj(b.get("customer")).get("id"));
            sent.addProperty("lastOrderDate", str(b, "lastOrderDate"));
            sent.addProperty("sentAt", now());
            s.put("sentorders", sent);
            return Reply.empty();
        }
        return null;
    }

    private static String html(JsonObject o, String kind, String locale) {
        String[] l = String.valueOf(locale).split("_");
        NumberFormat money = NumberFormat.getCurrencyInstance(l.length == 2 ? new Locale(l[0], l[1]) : Locale.UK);
        StringBuilder h = new StringBuilder();
        if (kind.startsWith("get-orderdetails")) {
            h.append("<p>Order ").append(str(o, "transId")).append("<br>").append(str(o, "orderDate")).append("<br>")
                    .append(str(o, "orderType")).append(", ").append(str(o, "paymentType")).append(", ").append(str(o, "orderStatus")).append("</p>");
        }
        h.append("<table>");
        for (JsonElement e : arr(o.get("orderItems"))) {
            JsonObject item = obj(e);
            JsonObject product = obj(item.get("product"));
            int qty = number(item, "quantity", BigDecimal.ONE).intValue();
            h.append("<tr><td>").append(qty).append(" x ").append(str(product, "name1") != null ? str(product, "name1") : str(product, "name"));
            if (!kind.startsWith("get-shoppingcartmenu")) {
                for (JsonElement x : arr(item.get("orderItemOptions"))) {
                    h.append("<br>+ ").append(str(obj(obj(x).get("option")), "name1"));
                }
            }
            h.append("</td><td>").append(money.format(number(product, "price", BigDecimal.ZERO).multiply(BigDecimal.valueOf(qty)))).append("</td></tr>");
        }
        return h.append("<tr><td>Total</td><td>").append(money.format(number(o, "subTotal", BigDecimal.ZERO))).append("</td></tr></table>").toString();
    }

    /** /rest/dayopeningtime/...: opening times of a branch and order type, and their time slots. */
    private static Reply openingTimes(Store s, Request r, String v, List<String> rest, JsonObject b) {
        if (v.contains("timeslot")) {
            if (v.startsWith("delete") && rest.size() == 2) {
                return Reply.json(new JsonPrimitive(s.delete("daytimeslots", rest.get(1))));
            }
            if (r.body != null && r.body.isJsonArray()) {
                JsonArray saved = new JsonArray();
                for (JsonElement e : r.body.getAsJsonArray()) {
                    saved.add(out(s, r, "daytimeslots", s.put("daytimeslots", obj(e))));
                }
                return Reply.json(saved);
            }
            return b == null ? Reply.error(400, "No time slot sent") : Reply.json(out(s, r, "daytimeslots", s.put("daytimeslots", b)));
        }
        if (v.contains("dayopeningtimes-by-branchid-and-ordertype") && b != null) {
            if (v.startsWith("insert")) {
                s.put("dayopeningtimes", b);
            }
            JsonArray found = new JsonArray();
            for (JsonObject d : s.all("dayopeningtimes")) {
                if (same(d.get("branchId"), str(b, "branchId")) && same(d.get("orderType"), str(b, "orderType"))) {
                    found.add(out(s, r, "dayopeningtimes", d));
                }
            }
            return Reply.json(found);
        }
        return null;
    }

    /** Opening hours (minutes of the day) of a branch for an order type on a date; day "ALL" holds every day. */
    private static List<int[]> openings(Store s, String branchId, String orderType, LocalDate date) {
        List<int[]> hours = new ArrayList<>();
        for (JsonObject d : s.all("dayopeningtimes")) {
            if (same(d.get("branchId"), branchId) && same(d.get("orderType"), orderType)
                    && (same(d.get("day"), "ALL") || same(d.get("day"), date.getDayOfWeek().name()))) {
                for (JsonElement slot : arr(s.embed("dayopeningtimes", d, x -> true).get("dayTimeSlots"))) {
                    hours.add(new int[] {minutes(str(obj(slot), "openTime")), minutes(str(obj(slot), "closeTime"))});
                }
            }
        }
        return hours;
    }

    private static int minutes(String hhmm) {
        String[] p = String.valueOf(hhmm).split(":");
        return p.length < 2 ? 0 : Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    /** Whether a branch serves an order type now, and will until minsBeforeClose from now. */
    private static Reply servingNow(Store s, JsonObject b) {
        JsonObject branch = s.get("branches", str(b, "branchId"));
        if (branch == null) {
            return Reply.error(404, "No such branch");
        }
        String tz = str(b, "timeZoneId") != null ? str(b, "timeZoneId") : str(branch, "timeZone");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(tz != null && ZoneId.getAvailableZoneIds().contains(tz) ? tz : "Europe/London"));
        int minute = now.getHour() * 60 + now.getMinute();
        int before = number(b, "minsBeforeClose", BigDecimal.ZERO).intValue();
        boolean serving = isTrue(branch.get("active")) && !isTrue(branch.get("offline")) && !isTrue(branch.get("archive"))
                && s.all("services").stream().anyMatch(sv -> same(sv.get("branchId"), Store.id(branch))
                        && same(sv.get("orderType"), str(b, "orderType")) && isTrue(sv.get("active")))
                && openings(s, Store.id(branch), str(b, "orderType"), now.toLocalDate()).stream().anyMatch(h -> h[0] <= minute && minute + before <= h[1]);
        return Reply.json(new JsonPrimitive(serving));
    }

    /**
     * Pre-order sessions: the branch's free slots (stored preordertimeslots of the order type, not
     * held by a customer, not past) grouped by date, in date and time order.
     */
    private static Reply preOrderSessions(Store s, Request r, String kind) {
        if (s.get("branches", r.q("branchID")) == null) {
            return Reply.error(404, "No such branch");
        }
        String orderType = kind.equals("curbside") ? "CURB-SIDE" : kind.toUpperCase();
        Map<String, JsonArray> byDate = new TreeMap<>();
        List<JsonObject> slots = s.all("preordertimeslots");
        slots.sort(Comparator.comparing(x -> str(x, "date") + " " + str(x, "timeSlot")));
        for (JsonObject slot : slots) {
            if (same(slot.get("branchId"), r.q("branchID")) && same(slot.get("orderType"), orderType) && !slot.has("customerId")
                    && String.valueOf(str(slot, "date")).compareTo(LocalDate.now().toString()) >= 0) {
                byDate.computeIfAbsent(str(slot, "date"), d -> new JsonArray()).add(out(s, r, "preordertimeslots", slot));
            }
        }
        JsonArray sessions = new JsonArray();
        byDate.forEach((date, list) -> {
            JsonObject session = new JsonObject();
            session.addProperty("date", date);
            session.add("preOrderTimeSlots", list);
            sessions.add(session);
        });
        return Reply.json(sessions);
    }

    /**
     * Books (holds) or confirms a pre-order slot for {customerId, preOrderTimeSlot}: a slot held
     * by another customer, or confirmed already, is refused; a hold becomes the holder's order.
     */
    private static Reply slot(Store s, JsonObject b, boolean confirm) {
        JsonObject slot = s.get("preordertimeslots", str(obj(b == null ? null : b.get("preOrderTimeSlot")), "id"));
        String customer = str(b, "customerId");
        boolean free = slot != null && customer != null && (!slot.has("customerId")
                || (customer.equals(str(slot, "customerId")) && "BOOKED".equals(str(slot, "status"))));
        if (free) {
            slot.addProperty("customerId", Long.parseLong(customer));
            slot.addProperty("status", confirm ? "CONFIRMED" : "BOOKED");
        }
        return Reply.json(new JsonPrimitive(free));
    }

    /** A PayPal charge: approved when it carries a nonce and a positive amount; a repeated idempotency key gets the first answer. */
    private static Reply payPal(Store s, JsonObject b) {
        JsonObject answer = new JsonObject();
        String key = str(b, "idempotencyKey");
        for (JsonObject charge : s.all("charges")) {
            if (key != null && key.equals(str(charge, "idempotencyKey"))) {
                answer.addProperty("success", true);
                answer.addProperty("message", "Duplicate request: the charge was made already");
                answer.add("transactionId", charge.get("id"));
                return Reply.json(answer);
            }
        }
        BigDecimal amount = number(b, "amount", BigDecimal.ZERO);
        if (str(b, "paymentMethodNonce") == null || str(b, "paymentMethodNonce").isBlank()) {
            answer.addProperty("success", false);
            answer.addProperty("message", "No payment method nonce was sent");
        } else if (amount.signum() <= 0) {
            answer.addProperty("success", false);
            answer.addProperty("message", "The amount must be greater than zero");
        } else {
            JsonObject charge = b.deepCopy();
            charge.addProperty("status", "SUBMITTED_FOR_SETTLEMENT");
            charge = s.put("charges", charge);
            JsonObject idem = new JsonObject();
            idem.add("customerId", b.get("customerID"));
            idem.addProperty("idempotencyKey", key);
            idem.addProperty("customerOrderId", str(b, "customerOrderID"));
            idem.addProperty("customerDateCreated", str(b, "date") != null ? str(b, "date")
                    : now());
            s.put("idempotencykeys", idem);
            answer.addProperty("success", true);
            answer.addProperty("message", "Transaction approved");
            answer.add("transactionId", charge.get("id"));
        }
        return Reply.json(answer);
    }

    /** /rest/paymentmethod-rule/...: minimum amount, surcharge, and payment methods by order type. */
    private static Reply paymentMethodRules(Store s, String v, JsonElement body) {
        JsonObject b = obj(body);
        JsonObject pm = b == null ? null : obj(b.get("paymentMethod"));
        JsonObject stored = s.get("paymentmethods", str(pm, "id"));
        pm = stored != null ? stored : pm;
        switch (v) {
            case "check-min-amount":
                return Reply.json(new JsonPrimitive(number(b, "value", BigDecimal.ZERO).compareTo(number(pm, "minimumAmount", BigDecimal.ZERO)) >= 0));
            case "charge-surcharge":
                JsonObject order = obj(b == null ? null : b.get("customerOrder"));
                if (order == null) {
                    return Reply.error(400, "No order sent");
                }
                BigDecimal rate = number(pm, "surcharge", BigDecimal.ZERO);
                BigDecimal surCharge = number(pm, "surchargeMode", BigDecimal.ONE).intValue() == 2
                        ? number(order, "subTotal", BigDecimal.ZERO).multiply(rate) : rate;
                order.addProperty("surCharge", surCharge.setScale(2, RoundingMode.HALF_UP));
                return Reply.json(order);
            case "get-paymentmethods-by-ordertype":
            case "get-collection-paymentmethods":
            case "get-delivery-paymentmethods":
                String orderType = v.contains("collection") ? "COLLECTION" : v.contains("delivery") ? "DELIVERY" : str(b, "orderType");
                JsonArray found = new JsonArray();
                for (JsonElement e : arr(b != null ? b.get("paymentMethods") : body)) {
                    if (same(obj(e).get("orderType"), orderType)) {
                        found.add(e);
                    }
                }
                return Reply.json(found);
            default:
                return null;
        }
    }

    /** The order with promoCodeDiscount set from the branch's rule for its promoCode (active, not expired, sub-total reached, once-only rules once). */
    private static Reply promoCode(Store s, JsonObject b) {
        JsonObject order = obj(b == null ? null : b.get("customerOrder"));
        if (order == null) {
            return Reply.error(400, "No order sent");
        }
        String branchId = str(obj(b.get("branch")), "id");
        BigDecimal subTotal = number(order, "subTotal", BigDecimal.ZERO);
        BigDecimal discount = BigDecimal.ZERO;
        for (JsonObject rule : s.all("promocodediscountrules")) {
            boolean used = isTrue(rule.get("useOnceOnly")) && s.all("promocodediscountruletransactions").stream()
                    .anyMatch(t -> same(t.get("promoCodeDiscountRuleId"), Store.id(rule)) && same(t.get("customerId"), str(order, "customerId")));
            if (same(rule.get("promoCode"), str(order, "promoCode")) && same(rule.get("branchId"), branchId) && isTrue(rule.get("active"))
                    && String.valueOf(str(rule, "expiryDate")).compareTo(LocalDate.now().toString()) >= 0
                    && subTotal.compareTo(number(rule, "subTotal", BigDecimal.ZERO)) >= 0 && !used) {
                BigDecimal d = number(rule, "discount", BigDecimal.ZERO);
                discount = number(rule, "chargeMode", BigDecimal.ONE).intValue() == 1 ? d : subTotal.multiply(d);
            }
        }
        order.addProperty("promoCodeDiscount", discount.setScale(2, RoundingMode.HALF_UP));
        return Reply.json(order);
    }

    // ---------------------------------------------------------------- Google's geocoding and places web services

    private static Reply google(Store s, Request r) {
        String path = String.join("/", r.seg);
        JsonObject answer = new JsonObject();
        JsonArray found = new JsonArray();
        // Only the presence of a key is checked here: any text other than blank or the word null
        // passes. Google's web services also answer REQUEST_DENIED for a key that is not valid.
        if (r.q("key") == null) {
            answer.addProperty("status", "REQUEST_DENIED");
            answer.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            return Reply.json(answer);
        }
        String components = String.valueOf(r.q("components")).toLowerCase();
        // Only a components value that begins with country: is read, and all the text after it is
        // taken as one country code, so country:gb|postal_code:SW1A filters out every record here.
        // Google's services read each pipe-separated component.
        String country = components.startsWith("country:") ? components.substring(8) : null;
        List<JsonObject> places = new ArrayList<>(s.all("zipcodes"));
        places.removeIf(z -> country != null && !country.equalsIgnoreCase(str(z, "country")));
        if (path.endsWith("geocode/json")) {
            String address = r.q("address");
            if (address == null) {
                return googleStatus(answer, "INVALID_REQUEST", "results");
            }
            for (JsonObject z : places) {
                // A geocode hit here is only a seeded zipcodes record whose whole postcode
                // matches, whose outward code matches an address that is not a full postcode, or
                // whose street equals the address. Google geocodes free-form addresses.
                boolean hit = compact(address).equals(compact(str(z, "zipCode")))
                        || (!fullPostcode(address) && compact(address).equals(outcode(str(z, "zipCode"))))
                        || address.equalsIgnoreCase(str(z, "street"));
                // Only the first hit is kept, so results never holds more than one entry, while
                // Google's geocoder can return several.
                if (hit && found.size() == 0) {
                    found.add(geocoded(z));
                }
            }
            answer.addProperty("status", found.size() == 0 ? "ZERO_RESULTS" : "OK");
            answer.add("results", found);
        } else if (path.endsWith("place/autocomplete/json")) {
            String input = r.q("input");
            if (input == null) {
                return googleStatus(answer, "INVALID_REQUEST", "predictions");
            }
            // Parameters other than key, components and input, such as types or a location bias,
            // are ignored here. Google's autocomplete uses them to filter or rank predictions.
            for (JsonObject z : places) {
                String secondary = str(z, "city") + " " + str(z, "zipCode") + ", UK";
                if ((compact(str(z, "zipCode")).contains(compact(input)) || (str(z, "street") + ", " + secondary).toLowerCase().contains(input.toLowerCase()))
                        && found.size() < 5) {
                    JsonObject p = new JsonObject();
                    p.addProperty("place_id", "place-" + Store.id(z));
                    p.addProperty("description", str(z, "street") + ", " + secondary);
                    JsonObject f = new JsonObject();
                    f.addProperty("main_text", str(z, "street"));
                    f.addProperty("secondary_text", secondary);
                    p.add("structured_formatting", f);
                    found.add(p);
                }
            }
            answer.addProperty("status", found.size() == 0 ? "ZERO_RESULTS" : "OK");
            answer.add("predictions", found);
        } else if (path.endsWith("place/details/json")) {
            String id = String.valueOf(r.q("place_id"));
            JsonObject z = id.startsWith("place-") ? s.get("zipcodes", id.substring(6)) : null;
            if (z == null) {
                return googleStatus(answer, r.q("place_id") == null ? "INVALID_REQUEST" : "NOT_FOUND", null);
            }
            JsonObject result = geocoded(z);
            result.addProperty("name", str(z, "street"));
            // Place details here drop address_components and ignore any fields parameter. Google's
            // Place Details returns address_components unless a fields list leaves it out.
            result.remove("address_components");
            answer.addProperty("status", "OK");
            answer.add("result", result);
        } else {
            return Reply.error(404, "No such service");
        }
        return Reply.json(answer);
    }

    private static Reply googleStatus(JsonObject answer, String status, String list) {
        answer.addProperty("status", status);
        if (list != null) {
            answer.add(list, new JsonArray());
        }
        return Reply.json(answer);
    }

    private static JsonObject geocoded(JsonObject z) {
        JsonObject result = new JsonObject();
        result.addProperty("place_id", "place-" + Store.id(z));
        // formatted_address always ends with UK here, whatever the record's country field holds,
        // unlike Google, which writes the place's own country.
        result.addProperty("formatted_address", str(z, "street") + ", " + str(z, "city") + " " + str(z, "zipCode") + ", UK");
        JsonObject location = new JsonObject();
        location.add("lat", z.get("latitude"));
        location.add("lng", z.get("longitude"));
        JsonObject geometry = new JsonObject();
        // geometry holds only location here; Google's geocoding results also give location_type
        // and viewport.
        geometry.add("location", location);
        result.add("geometry", geometry);
        JsonArray parts = new JsonArray();
        parts.add(component(str(z, "street"), str(z, "street"), "route"));
        parts.add(component(str(z, "city"), str(z, "city"), "postal_town"));
        parts.add(component(str(z, "zipCode"), str(z, "zipCode"), "postal_code"));
        // The country component's long name is fixed as United Kingdom; only its short name comes
        // from the record.
        parts.add(component("United Kingdom", str(z, "country"), "country"));
        result.add("address_components", parts);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A value as an object, or null; text holding a JSON object is parsed. */
    private static JsonObject obj(JsonElement e) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A record sent to be written, taken out of its request wrapper such as {"customer": {...}}. */
    private static JsonObject unwrap(JsonElement e) {
        JsonObject o = obj(e);
        if (o != null && o.size() == 1) {
            JsonElement only = o.entrySet().iterator().next().getValue();
            if (only.isJsonObject()) {
                return only.getAsJsonObject();
            }
        }
        return o;
    }

    private static JsonArray arr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        String k = key(o, field);
        JsonElement v = k == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static String text(JsonElement body) {
        return body == null ? null : body.isJsonPrimitive() ? body.getAsString().trim() : body.toString();
    }

    private static BigDecimal number(JsonObject o, String field, BigDecimal otherwise) {
        try {
            return str(o, field) == null ? otherwise : new BigDecimal(str(o, field));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Double decimal(String value) {
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int integer(String value, int otherwise) {
        try {
            return value == null ? otherwise : new BigDecimal(value).intValue();
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isTrue(JsonElement e) {
        return e != null && e.isJsonPrimitive() && (e.getAsString().equalsIgnoreCase("true") || e.getAsString().equals("1"));
    }

    private static String sortKey(JsonObject rec, String column) {
        String v = str(rec, column);
        Double d = decimal(v);
        return d != null ? String.format("%020.4f", d + 1e15) : String.valueOf(v);
    }

    /** The shop's time now, as its records write dates. */
    private static String now() {
        return ZonedDateTime.now(ZoneId.of("Europe/London")).format(DATE_TIME);
    }

    private static JsonObject param(String name, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("paramName", name);
        p.addProperty("paramValue", value);
        return p;
    }

    private static String plural(String n) {
        return n.endsWith("s") && !n.endsWith("ss") ? n : n.endsWith("y") ? n.substring(0, n.length() - 1) + "ies"
                : n.endsWith("ss") || n.endsWith("ch") ? n + "es" : n + "s";
    }

    private static String singular(String n) {
        return n.endsWith("ies") ? n.substring(0, n.length() - 3) + "y" : n.endsWith("sses") || n.endsWith("ches") ? n.substring(0, n.length() - 2)
                : n.endsWith("s") ? n.substring(0, n.length() - 1) : n;
    }
}
