/*
 * Stand-in for the deployer host's ACDL library: one report message of a plug-in (success, error
 * or warning), with the composite and asset it is about where known.
 */
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage {

    public enum MessageType {
        SUCCESS, ERROR, WARNING
    }

    private final MessageType type;
    private final String text;
    private String compositeName;
    private String compositeType;
    private final String assetName;
    private final String implType;
    private final Exception wrappedException;

    public AcdlReportMessage(MessageType type, String text, String compositeName, String compositeType,
            String assetName, String implType, Exception wrappedException) {
        this.type = type;
        this.text = text;
        this.compositeName = compositeName;
        this.compositeType = compositeType;
        this.assetName = assetName;
        this.implType = implType;
        this.wrappedException = wrappedException;
    }

    public AcdlReportMessage(MessageType type, String text, String assetName, String implType) {
        this(type, text, null, null, assetName, implType, null);
    }

    public AcdlReportMessage(MessageType type, String text) {
        this(type, text, null, null, null, null, null);
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public void setCompositeType(String compositeType) {
        this.compositeType = compositeType;
    }

    /** For example: "ERROR: text [composite: c (Broker), asset: Client:x (Client), cause: ...]". */
    @Override
    public String toString() {
        StringBuilder details = new StringBuilder();
        if (compositeName != null || compositeType != null) {
            details.append("composite: ").append(describe(compositeName, compositeType));
        }
        if (assetName != null || implType != null) {
            details.append(details.length() > 0 ? ", " : "").append("asset: ").append(describe(assetName, implType));
        }
        if (wrappedException != null) {
            details.append(details.length() > 0 ? ", " : "").append("cause: ").append(wrappedException);
        }
        String result = type + ": " + text;
        return details.length() > 0 ? result + " [" + details + "]" : result;
    }

    private static String describe(String name, String kind) {
        if (name == null) {
            return "(" + kind + ")";
        }
        return kind == null ? name : name + " (" + kind + ")";
    }
}
