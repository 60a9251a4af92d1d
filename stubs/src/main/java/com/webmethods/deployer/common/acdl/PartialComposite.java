/*
 * Stand-in for the deployer host's ACDL library: the contract of a plug-in that cuts a partial
 * composite (ACDL and binary) out of a full one, for a selection of assets.
 */
package com.webmethods.deployer.common.acdl;

import java.io.File;
import java.util.List;

public interface PartialComposite {

    /**
     * Writes the partial ACDL and binary for the selected assets, each given as "Type:name".
     * Returns whether the partial composite was created.
     */
    boolean createPartialComposite(File fullAcdl, File fullBinary, List<String> selectedAssets)
            throws AcdlException;

    File getPartialAcdl();

    File getPartialBinary();

    List<AcdlReportMessage> getReportMessages();

    boolean isReplace();

    void setReplace(boolean replace);

    void setPatchId(String patchId);

    /** Removes the temporary files; returns whether the temporary folder itself was removed. */
    boolean cleanup();
}
