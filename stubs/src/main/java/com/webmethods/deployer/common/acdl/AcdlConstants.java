/*
 * Stand-in for the deployer host's ACDL library: the namespace constants that ACDL assets and
 * dependencies are filed under.
 */
package com.webmethods.deployer.common.acdl;

public final class AcdlConstants {

    private AcdlConstants() {
    }

    /** Application namespaces; a dependency string starts with the namespace and a colon. */
    public enum SAGApplicationNs {
        Broker
    }
}
