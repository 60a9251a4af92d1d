/*
 * Stand-in for the deployer host's persistence: the checked exception of the persistence manager
 * and its artifacts.
 */
package com.zallador.deployer.common.persistence;

public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
