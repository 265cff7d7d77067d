// Stand-in for the shop's backend servers: the in-memory store of JSON resources the stand-in answers from.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Records are JsonObjects grouped by type (the plural REST name, e.g. "branches"), kept in the
 * order they were written. Collections that the model classes nest in a record (a branch's
 * payment methods, a menu's categories, ...) are records of their own type pointing back at their
 * parent: they are split out on write and put back on read (RELATIONS).
 */
final class Store {

    /** parent type, field in the parent, child type, child field holding the parent id, "1" for a single child. */
    private static final String[][] RELATIONS = {
        {"companies", "companyLocale", "companylocales", "companyId", "1"},
        {"customerorders", "customerOrderAddress", "customerorderaddresses", "customerOrderId", "1"},
        {"branches", "services", "services", "branchId", ""},
        {"branches", "paymentMethods", "paymentmethods", "branchId", ""},
        {"branches", "deliveryZones", "deliveryzones", "branchId", ""},
        {"branches", "orderDiscountRules", "orderdiscountrules", "branchId", ""},
        {"menus", "categories", "categories", "menuId", ""},
        {"categories", "products", "products", "categoryId", ""},
        {"products", "optionGroups", "optiongroups", "productId", ""},
        {"optiongroups", "options", "options", "optionGroupId", ""},
        {"options", "optionGroups", "optiongroups", "optionId", ""},
        {"customers", "addresses", "addresses", "customerId", ""},
        {"dayopeningtimes", "dayTimeSlots", "daytimeslots", "dayOpeningTimeId", ""},
    };
    /** Ids a nested child takes over from its parent, so a product knows its menu and branch. */
    private static final String[] SCOPE = {"companyId", "branchId", "menuId"};
    /** Types whose ids are strings, as Stripe's are. */
    private static final Map<String, String> PREFIX = Map.of("stripecustomers", "cus_", "stripepaymentmethods", "pm_",
            "stripepaymentintents", "pi_", "stripesetupintents", "seti_");

    private final Map<String, LinkedHashMap<String, JsonObject>> types = new HashMap<>();

    /**
     * Replaces what is held with every type of a seed file ({"type": [records...]}); keys starting
     * with '_' are notes.
     */
    void load(InputStream in) {
        types.clear();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                for (JsonElement rec : e.getValue().getAsJsonArray()) {
                    put(e.getKey(), rec.getAsJsonObject());
                }
            }
        }
    }

    List<JsonObject> all(String type) {
        return new ArrayList<>(table(type).values());
    }

    JsonObject get(String type, String id) {
        return id == null ? null : table(type).get(id);
    }

    /**
     * Writes a record: one with a known id is merged into the stored one, any other gets a new id.
     * A nested collection named in RELATIONS replaces the record's children of that kind.
     */
    JsonObject put(String type, JsonObject body) {
        JsonObject rec = body.deepCopy();
        Map<String[], JsonElement> nested = new LinkedHashMap<>();
        for (String[] rel : RELATIONS) {
            if (rel[0].equals(type) && rec.has(rel[1])) {
                nested.put(rel, rec.remove(rel[1]));
            }
        }
        String id = id(rec);
        JsonObject old = get(type, id);
        if (old != null) {
            for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
            rec = old;
        } else {
            if (id == null) {
                id = newId(type);
                rec.add("id", PREFIX.containsKey(type) ? new com.google.gson.JsonPrimitive(id) : new com.google.gson.JsonPrimitive(Long.parseLong(id)));
            }
            table(type).put(id, rec);
        }
        for (Map.Entry<String[], JsonElement> e : nested.entrySet()) {
            String[] rel = e.getKey();
            List<String> kept = new ArrayList<>();
            JsonElement value = e.getValue();
            JsonArray children = value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
            if (value.isJsonObject()) {
                children.add(value);
            }
            for (JsonElement child : children) {
                JsonObject c = child.getAsJsonObject().deepCopy();
                c.add(rel[3], rec.get("id"));
                for (String scope : SCOPE) {
                    if (!c.has(scope) && rec.has(scope)) {
                        c.add(scope, rec.get(scope));
                    }
                }
                kept.add(id(put(rel[2], c)));
            }
            for (JsonObject old2 : children(rel, rec)) {
                if (!kept.contains(id(old2))) {
                    delete(rel[2], id(old2));
                }
            }
        }
        return rec;
    }

    /** Removes a record and, through RELATIONS, its children. */
    boolean delete(String type, String id) {
        JsonObject rec = table(type).remove(id);
        if (rec != null) {
            for (String[] rel : RELATIONS) {
                if (rel[0].equals(type)) {
                    for (JsonObject child : children(rel, rec)) {
                        delete(rel[2], id(child));
                    }
                }
            }
        }
        return rec != null;
    }

    /** A copy of the record with its children put back in, leaving out children that keep() rejects. */
    JsonObject embed(String type, JsonObject rec, Predicate<JsonObject> keep) {
        JsonObject copy = rec.deepCopy();
        for (String[] rel : RELATIONS) {
            if (rel[0].equals(type)) {
                JsonArray list = new JsonArray();
                for (JsonObject child : children(rel, rec)) {
                    if (keep.test(child)) {
                        list.add(embed(rel[2], child, keep));
                    }
                }
                if (rel[4].isEmpty()) {
                    copy.add(rel[1], list);
                } else if (list.size() > 0) {
                    copy.add(rel[1], list.get(0));
                }
            }
        }
        return copy;
    }

    static String id(JsonObject rec) {
        JsonElement id = rec == null ? null : rec.get("id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    private List<JsonObject> children(String[] rel, JsonObject parent) {
        List<JsonObject> list = new ArrayList<>();
        String id = id(parent);
        for (JsonObject child : table(rel[2]).values()) {
            JsonElement fk = child.get(rel[3]);
            if (fk != null && !fk.isJsonNull() && fk.getAsString().equals(id)) {
                list.add(child);
            }
        }
        return list;
    }

    private String newId(String type) {
        if (PREFIX.containsKey(type)) {
            return PREFIX.get(type) + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        long max = 0;
        for (String id : table(type).keySet()) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException e) {
                // a string id takes no part in numbering
            }
        }
        return String.valueOf(max + 1);
    }

    private LinkedHashMap<String, JsonObject> table(String type) {
        return types.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }
}
