/*
 * Stand-in for the broker client API (internal): one in-process broker - its description, document
 * (event) types, client groups and clients, each kept as a deep copy of what was stored and handed
 * out as a fresh copy. A new broker holds the system-defined client group "admin" that admin
 * clients connect with. All methods are called with ServerState.LOCK held.
 */
package COM.activesw.api.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

final class BrokerState {

    static final String ADMIN_GROUP = "admin";
    static final String VOLATILE = "Volatile";

    final ServerState server;
    final String name;
    String description;
    private Map<String, BrokerCompleteEventType> types = new TreeMap<>();
    private Map<String, BrokerCompleteClientGroup> groups = new TreeMap<>();
    private final Map<String, BrokerCompleteClient> clients = new TreeMap<>();

    BrokerState(ServerState server, String name) {
        this.server = server;
        this.name = name;
        BrokerCompleteClientGroup admin = new BrokerCompleteClientGroup(new BrokerClientGroupInfo());
        admin.client_group_info.name = ADMIN_GROUP;
        admin.client_group_info.is_system_defined = true;
        groups.put(ADMIN_GROUP, normalise(admin));
    }

    String[] typeNames() {
        return types.keySet().toArray(new String[0]);
    }

    String[] groupNames() {
        return groups.keySet().toArray(new String[0]);
    }

    String[] clientIds() {
        return clients.keySet().toArray(new String[0]);
    }

    BrokerCompleteEventType type(String typeName) {
        return AdlJson.copy(get(types, typeName), BrokerCompleteEventType.class);
    }

    BrokerCompleteClientGroup group(String groupName) {
        return AdlJson.copy(get(groups, groupName), BrokerCompleteClientGroup.class);
    }

    BrokerCompleteClient client(String clientId) {
        return AdlJson.copy(get(clients, clientId), BrokerCompleteClient.class);
    }

    boolean isVolatile(String clientId) {
        BrokerCompleteClient c = get(clients, clientId);
        return c != null && VOLATILE.equals(c.client_info.client_storage);
    }

    String[] clientIdsOfGroup(String groupName) throws BrokerException {
        if (get(groups, groupName) == null) {
            throw new BrokerUnknownClientGroupException("Unknown client group: " + groupName);
        }
        List<String> ids = new ArrayList<>();
        for (BrokerCompleteClient c : clients.values()) {
            if (c.client_info.client_group.equals(groupName)) {
                ids.add(c.client_info.client_id);
            }
        }
        return ids.toArray(new String[0]);
    }

    /** The groups whose permission list number `list` (0 publish, 1 subscribe, 2 log publish, 3 log acknowledge) names the type. */
    String[] groupsNaming(String typeName, int list) throws BrokerException {
        if (get(types, typeName) == null) {
            throw new BrokerUnknownEventTypeException("Unknown event type: " + typeName);
        }
        List<String> names = new ArrayList<>();
        for (BrokerCompleteClientGroup g : groups.values()) {
            if (Arrays.asList(lists(g)[list]).contains(typeName)) {
                names.add(g.client_group_info.name);
            }
        }
        return names.toArray(new String[0]);
    }

    void addClient(BrokerClientInfo info) {
        BrokerCompleteClient c = new BrokerCompleteClient(AdlJson.copy(info, BrokerClientInfo.class));
        c.subscriptions = new BrokerSubscription[0];
        clients.put(info.client_id, c);
    }

    void destroyClient(String clientId) throws BrokerException {
        if (get(clients, clientId) == null) {
            throw new BrokerUnknownClientIdException("Unknown client id: " + clientId);
        }
        clients.remove(clientId);
    }

    /**
     * Creates or replaces a client. Its client group must exist. Unless replace_subscriptions_on_store
     * is set, an existing client keeps its subscriptions and gains the new ones.
     */
    void storeClient(BrokerCompleteClient client) throws BrokerException {
        if (client.client_info == null || isEmpty(client.client_info.client_id)) {
            throw new BrokerException("A client to store needs a client id");
        }
        String groupName = client.client_info.client_group;
        if (get(groups, groupName) == null) {
            throw new BrokerUnknownClientGroupException("Unknown client group: " + groupName);
        }
        BrokerCompleteClient stored = AdlJson.copy(client, BrokerCompleteClient.class);
        BrokerCompleteClient old = clients.get(client.client_info.client_id);
        Set<String> seen = new LinkedHashSet<>();
        List<BrokerSubscription> subs = new ArrayList<>();
        if (old != null && !client.replace_subscriptions_on_store) {
            addSubscriptions(old.subscriptions, seen, subs);
        }
        addSubscriptions(stored.subscriptions, seen, subs);
        stored.subscriptions = subs.toArray(new BrokerSubscription[0]);
        clients.put(stored.client_info.client_id, stored);
    }

    /**
     * Destroys, then sets: client groups are destroyed before event types, event types are set before
     * client groups. Returns null when everything went through, else the names that failed. With
     * allOrNothing, a failure leaves the broker as it was.
     */
    BrokerSetFailureInfo setTypesAndGroups(String[] typesToDestroy, String[] groupsToDestroy,
            BrokerCompleteEventType[] typesToSet, BrokerCompleteClientGroup[] groupsToSet, boolean allOrNothing)
            throws BrokerException {
        for (BrokerCompleteEventType t : listOf(typesToSet)) {
            if (t != null && (t.type_def == null || isEmpty(t.type_def.getTypeName()))) {
                throw new BrokerException("An event type to set needs a type name");
            }
        }
        for (BrokerCompleteClientGroup g : listOf(groupsToSet)) {
            if (g != null && (g.client_group_info == null || isEmpty(g.client_group_info.name))) {
                throw new BrokerException("A client group to set needs a name");
            }
        }
        Map<String, BrokerCompleteEventType> oldTypes = new TreeMap<>(types);
        Map<String, BrokerCompleteClientGroup> oldGroups = new TreeMap<>(groups);
        List<String> typeDestroyFailures = new ArrayList<>();
        List<String> groupDestroyFailures = new ArrayList<>();
        List<String> groupSetFailures = new ArrayList<>();

        for (String g : orEmpty(groupsToDestroy)) {
            if (get(groups, g) == null || clientIdsOfGroup(g).length > 0) {
                groupDestroyFailures.add(g);
            } else {
                groups.remove(g);
            }
        }
        for (String t : orEmpty(typesToDestroy)) {
            if (get(types, t) == null || isNamedByAGroup(t)) {
                typeDestroyFailures.add(t);
            } else {
                types.remove(t);
            }
        }
        for (BrokerCompleteEventType t : listOf(typesToSet)) {
            if (t != null) {
                types.put(t.type_def.getTypeName(), AdlJson.copy(t, BrokerCompleteEventType.class));
            }
        }
        for (BrokerCompleteClientGroup g : listOf(groupsToSet)) {
            if (g == null) {
                continue;
            }
            BrokerCompleteClientGroup stored = normalise(AdlJson.copy(g, BrokerCompleteClientGroup.class));
            boolean typesKnown = true;
            for (String[] list : lists(stored)) {
                for (String typeName : list) {
                    typesKnown &= get(types, typeName) != null;
                }
            }
            if (!typesKnown) {
                groupSetFailures.add(stored.client_group_info.name);
                continue;
            }
            BrokerCompleteClientGroup old = groups.get(stored.client_group_info.name);
            if (old != null && !g.replace_lists_on_store) {
                stored.can_publish = union(old.can_publish, stored.can_publish);
                stored.can_subscribe = union(old.can_subscribe, stored.can_subscribe);
                stored.log_publish = union(old.log_publish, stored.log_publish);
                stored.log_acknowledge = union(old.log_acknowledge, stored.log_acknowledge);
            }
            groups.put(stored.client_group_info.name, stored);
        }

        if (typeDestroyFailures.isEmpty() && groupDestroyFailures.isEmpty() && groupSetFailures.isEmpty()) {
            return null;
        }
        if (allOrNothing) {
            types = oldTypes;
            groups = oldGroups;
        }
        // Setting an event type cannot fail here, so its list stays empty.
        return new BrokerSetFailureInfo(typeDestroyFailures.toArray(new String[0]),
                groupDestroyFailures.toArray(new String[0]), new String[0],
                groupSetFailures.toArray(new String[0]));
    }

    private boolean isNamedByAGroup(String typeName) {
        for (BrokerCompleteClientGroup g : groups.values()) {
            for (String[] list : lists(g)) {
                if (Arrays.asList(list).contains(typeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A stored group has all four lists, never null. */
    private static BrokerCompleteClientGroup normalise(BrokerCompleteClientGroup g) {
        g.can_publish = union(null, g.can_publish);
        g.can_subscribe = union(null, g.can_subscribe);
        g.log_publish = union(null, g.log_publish);
        g.log_acknowledge = union(null, g.log_acknowledge);
        return g;
    }

    private static String[][] lists(BrokerCompleteClientGroup g) {
        return new String[][] { g.can_publish, g.can_subscribe, g.log_publish, g.log_acknowledge };
    }

    /** The names of a and then those of b, each once, nulls left out. */
    private static String[] union(String[] a, String[] b) {
        Set<String> names = new LinkedHashSet<>();
        for (String[] list : new String[][] { orEmpty(a), orEmpty(b) }) {
            for (String s : list) {
                if (s != null) {
                    names.add(s);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static void addSubscriptions(BrokerSubscription[] from, Set<String> seen, List<BrokerSubscription> to) {
        if (from == null) {
            return;
        }
        for (BrokerSubscription s : from) {
            if (s != null && seen.add(s.event_type_name + "\u0000" + Objects.toString(s.filter, ""))) {
                to.add(s);
            }
        }
    }

    private static String[] orEmpty(String[] a) {
        return a == null ? new String[0] : a;
    }

    private static <T> List<T> listOf(T[] a) {
        return a == null ? new ArrayList<>() : Arrays.asList(a);
    }

    /** A map lookup that takes a null key as unknown (the maps are sorted and refuse null keys). */
    private static <V> V get(Map<String, V> map, String key) {
        return key == null ? null : map.get(key);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
