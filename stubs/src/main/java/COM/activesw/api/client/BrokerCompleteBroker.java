/*
 * Stand-in for the broker client API: a broker with its description, default flag and assets. The
 * stand-in has no territories or gateways, so refreshTerritoryAndGateways has nothing to load.
 */
package COM.activesw.api.client;

import java.util.Arrays;

public class BrokerCompleteBroker {

    public String broker_name;
    public String description;
    public boolean is_default;
    public BrokerCompleteEventType[] event_types;
    public BrokerCompleteClientGroup[] client_groups;
    public BrokerCompleteClient[] clients;

    public BrokerCompleteBroker() {
    }

    /** Reloads the client's broker: name, description, default flag and all its assets. */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerState b = client.connectedBroker();
            broker_name = b.name;
            description = b.description;
            is_default = b.name.equals(b.server.defaultBrokerName());
            String[] names = b.typeNames();
            event_types = new BrokerCompleteEventType[names.length];
            for (int i = 0; i < names.length; i++) {
                event_types[i] = b.type(names[i]);
            }
            names = b.groupNames();
            client_groups = new BrokerCompleteClientGroup[names.length];
            for (int i = 0; i < names.length; i++) {
                client_groups[i] = b.group(names[i]);
            }
            names = b.clientIds();
            clients = new BrokerCompleteClient[names.length];
            for (int i = 0; i < names.length; i++) {
                clients[i] = b.client(names[i]);
            }
        }
    }

    /** The stand-in has no territories or gateways: this only checks the client is connected. */
    public void refreshTerritoryAndGateways(BrokerAdminClient client) throws BrokerException {
        synchronized (ServerState.LOCK) {
            client.connectedBroker();
        }
    }

    /**
     * Stores this broker into the client's broker (whatever broker_name says): event types and client
     * groups all or nothing, then clients one by one (volatile ones, which live only while connected,
     * are left out), then the description. is_default is not stored; a server's default broker is its
     * first one.
     */
    public void store(BrokerAdminClient client) throws BrokerException {
        synchronized (ServerState.LOCK) {
            BrokerState b = client.connectedBroker();
            if (event_types != null || client_groups != null) {
                BrokerSetFailureInfo failed = b.setTypesAndGroups(null, null, event_types, client_groups, true);
                if (failed != null) {
                    throw new BrokerException("Broker not stored, client groups naming unknown event types: "
                            + Arrays.toString(failed.client_group_names_to_modify));
                }
            }
            if (clients != null) {
                for (BrokerCompleteClient c : clients) {
                    if (c != null && c.client_info != null
                            && !BrokerState.VOLATILE.equals(c.client_info.client_storage)) {
                        b.storeClient(c);
                    }
                }
            }
            b.description = description;
        }
    }
}
