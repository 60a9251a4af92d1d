/*
 * Stand-in for the deployer host's ACDL library: a dependency of one asset on another asset,
 * given by a namespace and a reference such as "ClientGroup:name".
 */
package com.webmethods.deployer.common.acdl;

public class AcdlAssetDependency {

    private AcdlConstants.SAGApplicationNs namespace;
    private String reference;

    public AcdlAssetDependency(String reference, AcdlConstants.SAGApplicationNs namespace) {
        this.reference = reference;
        this.namespace = namespace;
    }

    /** Used by Gson when reading an ACDL file. */
    private AcdlAssetDependency() {
    }

    /** Returns namespace + ":" + reference, for example "Broker:ClientGroup:g1". */
    public String getDependency() {
        return namespace + ":" + reference;
    }
}
