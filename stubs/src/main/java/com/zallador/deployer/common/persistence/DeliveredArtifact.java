/*
 * Stand-in for the deployer host's persistence: one delivered deployment artifact, an ACDL with
 * its binary and extra properties.
 */
package com.zallador.deployer.common.persistence;

import java.io.InputStream;
import java.util.Properties;

public class DeliveredArtifact {

    private final InputStream acdl;
    private final InputStream artifactBinary;
    private final Properties extendedProperties;

    public DeliveredArtifact(InputStream acdl, InputStream artifactBinary, Properties extendedProperties) {
        this.acdl = acdl;
        this.artifactBinary = artifactBinary;
        this.extendedProperties = extendedProperties;
    }

    public InputStream getACDL() {
        return acdl;
    }

    public InputStream getArtifactBinary() {
        return artifactBinary;
    }

    public Properties getExtendedProperties() {
        return extendedProperties;
    }
}
