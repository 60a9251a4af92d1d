/*
 * Stand-in for the deployer host's ACDL library: the implementation descriptor of a composite or
 * an asset, which names its implementation type (for example "Client" or "JMSDestination").
 */
package com.webmethods.deployer.common.acdl;

public class AcdlImplementation {

    private final String type;

    public AcdlImplementation(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
