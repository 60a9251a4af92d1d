/*
 * Stand-in for the deployer host's ACDL library: one asset of a composite, with its name,
 * implementation type, deployable flag and dependencies.
 */
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.List;

public class AcdlAsset {

    private String name;
    private String implementation;
    private boolean deployable;
    private List<AcdlAssetDependency> dependencies = new ArrayList<AcdlAssetDependency>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AcdlImplementation getImplementation() {
        return new AcdlImplementation(implementation);
    }

    public void setImplementation(String type) {
        this.implementation = type;
    }

    public void setDeployable(boolean deployable) {
        this.deployable = deployable;
    }

    public void applyDependency(AcdlAssetDependency dependency) {
        dependencies.add(dependency);
    }

    /** The live list of dependencies, in the order they were applied. */
    public List<AcdlAssetDependency> getDependencies() {
        return dependencies;
    }

    /** Replaces a missing dependency list after reading a file. */
    void normalize() {
        if (dependencies == null) {
            dependencies = new ArrayList<AcdlAssetDependency>();
        }
    }
}
