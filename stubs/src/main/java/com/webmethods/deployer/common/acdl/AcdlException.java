/*
 * Stand-in for the deployer host's ACDL library: the checked exception of ACDL reading, writing
 * and partial composite creation.
 */
package com.webmethods.deployer.common.acdl;

public class AcdlException extends Exception {

    private static final long serialVersionUID = 1L;

    public AcdlException(Exception cause) {
        super(cause == null ? null : cause.getLocalizedMessage(), cause);
    }
}
