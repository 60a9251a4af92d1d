/*
 * Collects the shared strings and defaults the deployer uses: file extensions, property and
 * element names, folder names, SSL and basic-auth keys, and a default host and port. Every field
 * of an interface is implicitly public static final, so all of these are compile-time constants
 * except the one shared date formatter.
 */
package com.zallador.broker.deployer.util;

import java.text.SimpleDateFormat;

public interface DeployerConstants
{
    /**
     * File-name extensions. FilesUtil appends ADL to each mapped number to build an asset's file
     * name.
     */
    final String XML = ".xml";
    final String ADL = ".adl";
    final String ZIP = ".zip";
    final String ACDL = ".acdl";
    final String JMS_DESTINATION = "JMSDestination";
    final String JNDI_CONTEXT = "JndiContext";
    final String BROKER_PREFIX = "Broker_";
    final String CLIENT_GP_TYPE = "ClientGroup";
    final String DOC_TYPE = "DocumentType";
    final String CLIENT_TYPE = "Client";
    final int DEFAULT_CONNECT_TIMEOUT = 60000;
    final String BINARY_FORMAT = "binaryformat";
    final String COMPOSITE_NAME = "compositename";
    final String BROKER_ELEMENT = "broker";
    final String CONTEXTS = "Contexts";
    final String RUNTIME_VERSION = "runtimeVersion";
    final String BROKER_IMPL_TYPE = "Broker";
    final String PROVIDER_IMPL_TYPE = "JNDIProvider";
    final String FIRSTBROKER_RUNTIME_VERSION = "8.2.1.0.1 010110";
    final String BROKER = "Broker";
    /**
     * This is a single formatter instance shared by everyone who reads the constant. The pattern
     * ends in milliseconds, padded to at least two digits.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SS");
    final String PROVIDERS_COMPOSITE_NAME = "JNDIContexts";
    /**
     * Spelling out public static final here changes nothing: these fields behave exactly like the
     * ones above.
     */
    public static final String TARGETBROKER = "BrokerName";
    public static final String TARGETHOST = "host";
    public static final String TARGETPORT = "port";
    public static final String TARGETCONTEXT = "BrokerContext";
    public static final String CLIENTGRP = "ClientGroup";
    /**
     * The numeric suffixes are part of the key strings, so lookups must use them exactly as
     * written.
     */
    public static final String SSL_KEYSTORE = "SSL_DeployerKeystore_1";
    public static final String SSL_KEYSTORE_TYPE = "SSL_KeystoreType_2";
    public static final String SSL_KEYSTORE_PWD = "SSL_Password_KeystorePassword_3";
    public static final String SSL_TRUSTSTORE = "SSL_DeployerTruststore_4";
    public static final String SSL_TRUSTSTORE_TYPE = "SSL_TruststoreType_5";
    public static final String SSL_ENCRYPTED = "SSLEncrypted";
    public static final String BASIC_AUTH_USER = "BasicAuth_Username";
    public static final String BASIC_AUTH_PWD = "BasicAuth_Password";
    public static final String ALIAS = "aliasName";
    public static final String BROKER_STORE_PATH = "folderPath";
    /**
     * Folder names. The group and document-type names contain spaces, which must be kept when they
     * are joined into paths.
     */
    public static final String CLIENTSFOLDER = "Clients";
    public static final String CLIENTGROUPSPFOLDER = "Client Groups";
    public static final String DOCTYPESFOLDER = "Document Types";
    public static final String DESTINATIONSFOLDER = "Destinations";
    /**
     * Used together as the default broker endpoint.
     */
    public static final String DEFAULTHOST = "localhost";
    public static final int DEFAULTPORT = 6849;
}
