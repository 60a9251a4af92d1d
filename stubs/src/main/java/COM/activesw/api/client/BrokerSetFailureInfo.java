/*
 * Stand-in for the broker client API: what BrokerAdminClient.setEventTypesAndClientGroups could not
 * apply. All four arrays are non-null; each names the entries of its kind that failed.
 */
package COM.activesw.api.client;

public class BrokerSetFailureInfo {

    public String[] event_type_names_to_destroy;
    public String[] client_group_names_to_destroy;
    public String[] event_type_names_to_modify;
    public String[] client_group_names_to_modify;

    BrokerSetFailureInfo(String[] typesToDestroy, String[] groupsToDestroy, String[] typesToModify,
            String[] groupsToModify) {
        this.event_type_names_to_destroy = typesToDestroy;
        this.client_group_names_to_destroy = groupsToDestroy;
        this.event_type_names_to_modify = typesToModify;
        this.client_group_names_to_modify = groupsToModify;
    }
}
