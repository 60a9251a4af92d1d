/*
 * Stand-in for the broker client API: the definition of a document (event) type - its name, whether
 * the broker itself defines it, and its fields (field name to type name, carried as written).
 */
package COM.activesw.api.client;

import java.util.Map;

public class BrokerAdminTypeDef {

    private String type_name;
    private boolean is_system_defined;
    private Map<String, String> fields;

    private BrokerAdminTypeDef() {
    }

    public BrokerAdminTypeDef(String typeName) {
        this.type_name = typeName;
    }

    public String getTypeName() {
        return type_name;
    }

    public boolean isSystemDefined() {
        return is_system_defined;
    }
}
