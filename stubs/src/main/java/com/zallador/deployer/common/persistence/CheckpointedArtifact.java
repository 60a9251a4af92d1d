/*
 * Stand-in for the deployer host's persistence: the saved state of one asset at a checkpoint.
 * A missing artifact records that the asset did not exist, so a rollback removes it.
 */
package com.zallador.deployer.common.persistence;

import java.io.InputStream;
import java.util.Properties;

public class CheckpointedArtifact {

    private final String artifactId;
    private final String artifactType;
    private final boolean missingArtifact;
    private final InputStream artifactBinary;
    private final Properties extendedProperties;

    /**
     * @throws PersistenceException if the id is null or empty, or if an artifact that is not
     *         missing comes without content
     */
    public CheckpointedArtifact(String artifactId, String artifactType, boolean missingArtifact,
            InputStream artifactBinary, Properties extendedProperties) throws PersistenceException {
        if (artifactId == null || artifactId.isEmpty()) {
            throw new PersistenceException("A checkpointed artifact needs an id");
        }
        if (!missingArtifact && artifactBinary == null) {
            throw new PersistenceException("The checkpointed artifact " + artifactId + " has no content");
        }
        this.artifactId = artifactId;
        this.artifactType = artifactType;
        this.missingArtifact = missingArtifact;
        this.artifactBinary = artifactBinary;
        this.extendedProperties = extendedProperties;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public boolean isMissingArtifact() {
        return missingArtifact;
    }

    /** The content, or null for a missing artifact. */
    public InputStream getArtifactBinary() {
        return artifactBinary;
    }

    public Properties getExtendedProperties() {
        return extendedProperties;
    }
}
