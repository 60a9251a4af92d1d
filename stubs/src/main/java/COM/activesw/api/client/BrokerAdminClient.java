/*
 * Stand-in for the broker client API: an admin client of one broker of an in-process broker server.
 * Connecting creates the server and the broker when they are new and registers the client as a
 * volatile client of its client group (which must exist; every broker starts with the
 * system-defined group "admin"). Reconnecting with a known client id reuses that client.
 * Everything handed in or out is a copy.
 */
package COM.activesw.api.client;

public class BrokerAdminClient extends BrokerClient {

    private BrokerAdminClient(BrokerState broker, String clientId) {
        super(broker, clientId);
    }

    /** A null or empty broker name means the server's default broker. The descriptor may be null. */
    public static BrokerAdminClient newOrReconnectAdmin(String hostPort, String brokerName, String clientId,
            String clientGroup, String appName, BrokerConnectionDescriptor descriptor) throws BrokerException {
        if (clientId == null || clientId.isEmpty()) {
            throw new BrokerException("A client id is needed to connect");
        }
        synchronized (ServerState.LOCK) {
            BrokerState broker = ServerState.connect(hostPort).broker(brokerName);
            if (broker.client(clientId) == null) {
                if (broker.group(clientGroup) == null) {
                    throw new BrokerUnknownClientGroupException("Unknown client group: " + clientGroup);
                }
                BrokerClientInfo info = new BrokerClientInfo();
                info.client_id = clientId;
                info.client_group = clientGroup;
                info.app_name = appName;
                info.client_storage = BrokerState.VOLATILE;
                broker.addClient(info);
            }
            return new BrokerAdminClient(broker, clientId);
        }
    }

    public String[] getEventTypeNames() throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().typeNames();
        }
    }

    public String[] getClientGroupNames() throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().groupNames();
        }
    }

    public String[] getClientIds() throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().clientIds();
        }
    }

    /** One definition per name, null where the name is unknown. */
    public BrokerAdminTypeDef[] getEventAdminTypeDefs(String[] typeNames) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerState b = connectedBroker();
            BrokerAdminTypeDef[] defs = new BrokerAdminTypeDef[typeNames == null ? 0 : typeNames.length];
            for (int i = 0; i < defs.length; i++) {
                BrokerCompleteEventType t = b.type(typeNames[i]);
                defs[i] = t == null ? null : t.type_def;
            }
            return defs;
        }
    }

    /** One info per name, null where the name is unknown. */
    public BrokerClientGroupInfo[] getClientGroupInfos(String[] groupNames) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerState b = connectedBroker();
            BrokerClientGroupInfo[] infos = new BrokerClientGroupInfo[groupNames == null ? 0 : groupNames.length];
            for (int i = 0; i < infos.length; i++) {
                BrokerCompleteClientGroup g = b.group(groupNames[i]);
                infos[i] = g == null ? null : g.client_group_info;
            }
            return infos;
        }
    }

    /** One info per id, null where the id is unknown. */
    public BrokerClientInfo[] getClientInfosById(String[] clientIds) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerState b = connectedBroker();
            BrokerClientInfo[] infos = new BrokerClientInfo[clientIds == null ? 0 : clientIds.length];
            for (int i = 0; i < infos.length; i++) {
                BrokerCompleteClient c = b.client(clientIds[i]);
                infos[i] = c == null ? null : c.client_info;
            }
            return infos;
        }
    }

    public BrokerClientGroupInfo getClientGroupInfo(String groupName) throws BrokerException {
        return completeClientGroup(groupName).client_group_info;
    }

    public BrokerClientInfo getClientInfoById(String clientId) throws BrokerException {
        return completeClient(clientId).client_info;
    }

    public String[] getClientIdsByClientGroup(String groupName) throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().clientIdsOfGroup(groupName);
        }
    }

    public String[] getClientGroupsWhichCanPublish(String typeName) throws BrokerException {
        return groupsNaming(typeName, 0);
    }

    public String[] getClientGroupsWhichCanSubscribe(String typeName) throws BrokerException {
        return groupsNaming(typeName, 1);
    }

    public String[] getClientGroupsWhichCanLogPublish(String typeName) throws BrokerException {
        return groupsNaming(typeName, 2);
    }

    public String[] getClientGroupsWhichCanLogAcknowledge(String typeName) throws BrokerException {
        return groupsNaming(typeName, 3);
    }

    public void destroyClientById(String clientId) throws BrokerException {
        synchronized (ServerState.LOCK) {
            connectedBroker().destroyClient(clientId);
        }
    }

    /**
     * Destroys, then sets, in this order: client groups to destroy, event types to destroy, event types
     * to set, client groups to set. Any argument may be null. Returns null when everything went
     * through; otherwise the names that failed: an unknown name to destroy, a client group that still
     * has clients, an event type that a remaining client group still names, a client group to set
     * whose permission lists name an event type that neither exists nor is set in this call. The rest
     * is applied, unless allOrNothing is true, in which case a failure changes nothing.
     * A client group that exists keeps its permission lists and gains the new names, unless its
     * replace_lists_on_store is set.
     */
    public BrokerSetFailureInfo setEventTypesAndClientGroups(String[] typesToDestroy, String[] groupsToDestroy,
            BrokerCompleteEventType[] typesToSet, BrokerCompleteClientGroup[] groupsToSet, boolean allOrNothing)
            throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().setTypesAndGroups(typesToDestroy, groupsToDestroy, typesToSet, groupsToSet,
                    allOrNothing);
        }
    }

    BrokerCompleteEventType completeEventType(String typeName) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerCompleteEventType t = connectedBroker().type(typeName);
            if (t == null) {
                throw new BrokerUnknownEventTypeException("Unknown event type: " + typeName);
            }
            return t;
        }
    }

    BrokerCompleteClientGroup completeClientGroup(String groupName) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerCompleteClientGroup g = connectedBroker().group(groupName);
            if (g == null) {
                throw new BrokerUnknownClientGroupException("Unknown client group: " + groupName);
            }
            return g;
        }
    }

    BrokerCompleteClient completeClient(String clientId) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerCompleteClient c = connectedBroker().client(clientId);
            if (c == null) {
                throw new BrokerUnknownClientIdException("Unknown client id: " + clientId);
            }
            return c;
        }
    }

    void storeClient(BrokerCompleteClient client) throws BrokerException {
        synchronized (ServerState.LOCK) {
            connectedBroker().storeClient(client);
        }
    }

    private String[] groupsNaming(String typeName, int list) throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedBroker().groupsNaming(typeName, list);
        }
    }
}
