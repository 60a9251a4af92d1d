/*
 * Stand-in for the deployer host's persistence: an in-memory store of checkpointed and delivered
 * artifacts, kept per id for the life of this object. Streams are read into bytes when persisted,
 * and every retrieve returns new artifacts with fresh streams.
 */
package com.zallador.deployer.common.persistence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PersistenceManager {

    /** The id that deletes every stored set. */
    private static final String ALL = "ALL";

    private final Map<String, List<Checkpointed>> checkpoints = new HashMap<String, List<Checkpointed>>();
    private final Map<String, List<Delivered>> deliveries = new HashMap<String, List<Delivered>>();

    /** Appends the artifacts to those already stored under the id. The streams are consumed. */
    public synchronized void persistCheckpointedArtifacts(String id, List<CheckpointedArtifact> artifacts)
            throws PersistenceException {
        checkId(id);
        List<Checkpointed> records = new ArrayList<Checkpointed>();
        if (artifacts != null) {
            for (CheckpointedArtifact artifact : artifacts) {
                if (artifact == null) {
                    throw new PersistenceException("Null checkpointed artifact under " + id);
                }
                records.add(new Checkpointed(artifact.getArtifactId(), artifact.getArtifactType(),
                        artifact.isMissingArtifact(), readBytes(artifact.getArtifactBinary()),
                        copy(artifact.getExtendedProperties())));
            }
        }
        checkpoints.computeIfAbsent(id, key -> new ArrayList<Checkpointed>()).addAll(records);
    }

    /** Returns new artifacts for the id, or an empty list if nothing is stored under it. */
    public synchronized List<CheckpointedArtifact> retrieveCheckpointedArtifacts(String id)
            throws PersistenceException {
        checkId(id);
        List<CheckpointedArtifact> result = new ArrayList<CheckpointedArtifact>();
        for (Checkpointed record : checkpoints.getOrDefault(id, new ArrayList<Checkpointed>())) {
            result.add(new CheckpointedArtifact(record.id, record.type, record.missing,
                    stream(record.binary), copy(record.properties)));
        }
        return result;
    }

    /** Deletes the artifacts stored under the id; the id "ALL" deletes every checkpoint. */
    public synchronized void deleteCheckpointedArtifacts(String id) throws PersistenceException {
        checkId(id);
        if (ALL.equals(id)) {
            checkpoints.clear();
        } else {
            checkpoints.remove(id);
        }
    }

    /** Appends the artifacts to those already stored under the id. The streams are consumed. */
    public synchronized void persistDeliveredArtifacts(String id, List<DeliveredArtifact> artifacts)
            throws PersistenceException {
        checkId(id);
        List<Delivered> records = new ArrayList<Delivered>();
        if (artifacts != null) {
            for (DeliveredArtifact artifact : artifacts) {
                if (artifact == null || artifact.getACDL() == null || artifact.getArtifactBinary() == null) {
                    throw new PersistenceException("A delivered artifact under " + id + " lacks its ACDL or binary");
                }
                records.add(new Delivered(readBytes(artifact.getACDL()), readBytes(artifact.getArtifactBinary()),
                        copy(artifact.getExtendedProperties())));
            }
        }
        deliveries.computeIfAbsent(id, key -> new ArrayList<Delivered>()).addAll(records);
    }

    /** Returns new artifacts for the id, or an empty list if nothing is stored under it. */
    public synchronized List<DeliveredArtifact> retrieveDeliveredArtifacts(String id) throws PersistenceException {
        checkId(id);
        List<DeliveredArtifact> result = new ArrayList<DeliveredArtifact>();
        for (Delivered record : deliveries.getOrDefault(id, new ArrayList<Delivered>())) {
            result.add(new DeliveredArtifact(stream(record.acdl), stream(record.binary), copy(record.properties)));
        }
        return result;
    }

    /** Deletes the artifacts stored under the id; the id "ALL" deletes every delivery. */
    public synchronized void deleteDeliveredArtifacts(String id) throws PersistenceException {
        checkId(id);
        if (ALL.equals(id)) {
            deliveries.clear();
        } else {
            deliveries.remove(id);
        }
    }

    private static void checkId(String id) throws PersistenceException {
        if (id == null || id.isEmpty()) {
            throw new PersistenceException("A persistence id must not be null or empty");
        }
    }

    /** Reads the stream to its end and closes it; null stays null. */
    private static byte[] readBytes(InputStream in) throws PersistenceException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            return input.readAllBytes();
        } catch (IOException e) {
            throw new PersistenceException("Could not read an artifact stream: " + e.getLocalizedMessage(), e);
        }
    }

    private static InputStream stream(byte[] bytes) {
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    private static Properties copy(Properties properties) {
        if (properties == null) {
            return null;
        }
        Properties result = new Properties();
        result.putAll(properties);
        return result;
    }

    private static final class Checkpointed {
        final String id;
        final String type;
        final boolean missing;
        final byte[] binary;
        final Properties properties;

        Checkpointed(String id, String type, boolean missing, byte[] binary, Properties properties) {
            this.id = id;
            this.type = type;
            this.missing = missing;
            this.binary = binary;
            this.properties = properties;
        }
    }

    private static final class Delivered {
        final byte[] acdl;
        final byte[] binary;
        final Properties properties;

        Delivered(byte[] acdl, byte[] binary, Properties properties) {
            this.acdl = acdl;
            this.binary = binary;
            this.properties = properties;
        }
    }
}
