/*
 * Stand-in for the deployer host's ACDL library: a composite, the root of an ACDL document. It
 * holds the composite's names, namespace, implementation type, runtime version, build data and
 * assets.
 */
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AcdlCompositeAsset {

    private String name;
    private String displayName;
    private AcdlConstants.SAGApplicationNs targetNamespace;
    private String implementation;
    private String runtimeVersion;
    private Map<String, String> buildData = new LinkedHashMap<String, String>();
    private List<AcdlAsset> assets = new ArrayList<AcdlAsset>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTargetNamespace(AcdlConstants.SAGApplicationNs targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public AcdlImplementation getImplementation() {
        return new AcdlImplementation(implementation);
    }

    public void setImplementation(String type) {
        this.implementation = type;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    /** Sets one build datum; a later call with the same key replaces the value. */
    public void applyBuildDatum(String key, String value) {
        buildData.put(key, value);
    }

    public void addAsset(AcdlAsset asset) {
        assets.add(asset);
    }

    /** The live list of assets, in the order they were added. */
    public List<AcdlAsset> getAssets() {
        return assets;
    }

    /** Replaces missing lists and maps after reading a file. */
    void normalize() {
        if (buildData == null) {
            buildData = new LinkedHashMap<String, String>();
        }
        if (assets == null) {
            assets = new ArrayList<AcdlAsset>();
        }
        assets.removeIf(asset -> asset == null);
        for (AcdlAsset asset : assets) {
            asset.normalize();
        }
    }
}
