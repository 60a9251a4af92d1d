/*
 * Stand-in for the broker client API: a document (event) type with everything the broker keeps for
 * it. The stand-in has no infosets, so replace_infosets_on_store changes nothing; like every store
 * option it is transient, not part of the ADL text.
 */
package COM.activesw.api.client;

public class BrokerCompleteEventType {

    public BrokerAdminTypeDef type_def;
    public transient boolean replace_infosets_on_store;

    private BrokerCompleteEventType() {
    }

    public BrokerCompleteEventType(BrokerAdminTypeDef typeDef) {
        this.type_def = typeDef;
    }

    /** Reloads this event type from the broker, by its type name. */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        if (type_def == null || type_def.getTypeName() == null) {
            throw new BrokerException("An event type to refresh needs a type name");
        }
        type_def = client.completeEventType(type_def.getTypeName()).type_def;
    }
}
