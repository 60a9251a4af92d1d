/*
 * Maps numeric message keys to English text templates for the deployer's errors and status
 * reports. Each key is a public string constant, and the private table pairs each key with its
 * text, with ACDL's own row holding the category's display name. getContents hands that table to
 * the superclass. Callers such as BrokerACDLCreation pass ACDL, one key and the values for that
 * key's placeholders to DeployerRuntimeException. A new message therefore needs both a constant
 * and a row whose placeholders match the arguments its callers supply.
 */
package com.zallador.broker.deployer;

/**
 * Localizable strings for the Deployer.
 */
public class ACDLResources extends ResourceManager {
  /**
   * Category id passed together with every message key below, as in AssetType.getAssetType. Its
   * own row maps it to the deployer's display name.
   */
  public final static String ACDL = "11";  
    
  /**
   * Message keys are numeric strings in one sequence from 1000 upward. A new key takes the next
   * number (1099 after the last one here). The table is keyed by value, so two constants sharing a
   * value would share one text.
   */
  public final static String ERROR_ACDL_DEPENDENCY_LIST_IO = "1000";
  /**
   * Same wording as 1000 except that it names a general Exception rather than IOException. It
   * takes one argument, the exception text, placed straight after the colon with no space.
   */
  public final static String ERROR_ACDL_DEPENDENCY_LIST = "1001";  
  /**
   * Two arguments: the file being converted as {0} and the exception message as {1}.
   */
  public final static String ERROR_CREATING_ACDL = "1002";
  /**
   * One argument, the exception message.
   */
  public final static String ERROR_SETTING_BROKER_INFO = "1003";
  /**
   * One argument. The text says "setting" the XML Writer although the key says creating.
   */
  public final static String ERROR_CREATING_XML_WRITER = "1004";
  /**
   * One argument, the exception message.
   */
  public final static String ERROR_WRITING_CLIENT_INFO = "1005";
  /**
   * One argument, the client name.
   */
  public final static String DEPLOYED_CLIENT_SUCCESSFULLY = "1006";
  /**
   * Takes two arguments: the broker name as {0} and the host as {1}. The other DEPLOYED_* success
   * keys take only the asset name.
   */
  public final static String DEPLOYED_BROKER_SUCCESSFULLY = "1007";
  /**
   * Deploy failure keys take the asset name as {0} and the reason text as {1}.
   */
  public final static String ERROR_COULD_NOT_DEPLOY_BROKER = "1008";
  /**
   * Client group, document type, JMS destination and client messages follow the same pairing: the
   * success key takes only the name, and the failure key takes the name and then the reason.
   */
  public final static String DEPLOYED_CLIENT_GROUP_SUCCESSFULLY = "1009";
  public final static String ERROR_COULD_NOT_DEPLOY_CLIENT_GROUP = "1010";
  public final static String DEPLOYED_DOC_TYPE_SUCCESSFULLY = "1011";
  public final static String ERROR_COULD_NOT_DEPLOY_DOC_TYPE = "1012";
  /**
   * Takes only the reason as {0}, with no asset name. Key 1014 on the next line carries both the
   * asset and the reason.
   */
  public final static String ERROR_COULD_NOT_IMPORT_ASSETS = "1013";
  public final static String ERROR_COULD_NOT_DEPLOY_ASSET = "1014";
  /**
   * Neither keystore key takes arguments. Each reports a keystore given without one companion
   * setting: 1015 the password, 1016 the truststore.
   */
  public final static String ERROR_KEYSTORE_PROVIDED_PASSWORD_NOT_PROVIDED = "1015";
  public final static String ERROR_KEYSTORE_PROVIDED_TRUSTSTORE_NOT_PROVIDED = "1016";
  public final static String ERROR_INVALID_ASSET_ENCOUNTERED = "1017";
  /**
   * No arguments. The text asks the user to export one JNDI context at a time.
   */
  public final static String ERROR_PARTIAL_EXPORT_INVALID_MULTIPLE_JNDI_CONTEXTS = "1018";
  /**
   * Keys 1019 and 1020 take no arguments and report the two stages of partial export. Their
   * failure counterparts are 1038 and 1039.
   */
  public final static String PARTIAL_EXPORT_BINARY_SUCCESSFUL = "1019";
  public final static String PARTIAL_EXPORT_ACDL_SUCCESSFUL = "1020";
  /**
   * Thrown by BrokerACDLCreation.copyfile with the destination path as {0}.
   */
  public final static String ERROR_FILE_NOT_CREATED = "1021";
  /**
   * One argument, the destination name.
   */
  public final static String DEPLOYED_JMS_DESTINATION_SUCCESSFULLY  = "1022";
  /**
   * One argument, the context name.
   */
  public final static String DEPLOYED_JNDI_CONTEXT_SUCCESSFULLY = "1023";
  /**
   * Destination name as {0} and reason as {1}.
   */
  public final static String ERROR_DEPLOYING_JMS_DESTINATION_FAILED = "1024";
  /**
   * The key names a failed deployment, but its text reports a failed connection to the JNDI
   * context named by {0}, with the reason as {1}.
   */
  public final static String ERROR_DEPLOYING_JNDI_CONTEXT_FAILED = "1025";
  /**
   * Thrown by BrokerACDLCreation.main with the Broker output folder path as {0}.
   */
  public final static String ERROR_FOLDER_CREATION_FAILED = "1026";
  /**
   * One argument, the path. Unlike 1021, the text ends with a period after the path.
   */
  public final static String ERROR_FILE_DOES_NOT_EXIST="1027";
  /**
   * No arguments.
   */
  public final static String ERROR_OUTPUT_LOCATION_NOT_PROVIDED = "1028";
  /**
   * One argument, the rejected URL.
   */
  public final static String ERROR_URL_IMPROPER = "1029";
  /**
   * No arguments, so any cause has to be reported separately from this text.
   */
  public final static String ERROR_UNEXPECTED_EXCEPTION = "1030";
  /**
   * One argument, the exception text reported by the Broker.
   */
  public final static String ERROR_BROKER_EXCEPTION = "1031";
  /**
   * One argument, the mapping exception text.
   */
  public final static String ERROR_FILE_MAPPING_EXCEPTION="1032";
  /**
   * Keys 1033, 1034 and 1035 take no arguments. The text for 1034 speaks of an unexpected
   * exception, not of a corrupted file.
   */
  public final static String ERROR_FILE_MAPPING_UTIL_ALREADY_CLOSED="1033";
  public final static String ERROR_MAPPING_FILE_CORRUPTED="1034";
  public final static String ERROR_CORRESPONDING_ADL_FILE_MISSING="1035";
  /**
   * Broker name as {0} and reason as {1}. Key 1096 has the same shape but names the Broker Server.
   */
  public final static String ERROR_CONNECTION_FAILURE="1036";
  /**
   * One argument, the folder, which the text shows inside single quotes.
   */
  public final static String  ERROR_FOLDER_ALREADY_POPULATED= "1037";
  /**
   * No arguments. The text reports that the partial binary was not created.
   */
  public final static String  ERROR_PARTIAL_EXPORT_BINARY_UNSUCCESSFUL= "1038";
  /**
   * No arguments. The text ties this skip to the case reported by 1038: the partial ACDL is not
   * built when the partial binary is missing.
   */
  public final static String ERROR_PARTIAL_ACDL_CREATION_SKIP = "1039";
  /**
   * No arguments.
   */
  public final static String ERROR_PERSISTENCE_MANAGER_NOT_SET = "1040";
  /**
   * One argument, the exception text from the Persistence Manager.
   */
  public final static String ERROR_PERSISTENCE_EXCP = "1041";
  /**
   * Keys 1042 to 1045 take no arguments. The first three each name a single required connection
   * field: broker name, host and port.
   */
  public final static String ERROR_MISSING_BROKER = "1042";
  public final static String ERROR_MISSING_SERVER = "1043";
  public final static String ERROR_MISSING_PORT = "1044";
  public final static String ERROR_MISSING_CONNECTION_PROPERTIES = "1045";
  /**
   * The key name says checkpoint, but its text reports a failed export of asset {0} with reason
   * {1}.
   */
  public final static String ERROR_CHECKPOINT_FAILED = "1046";
  /**
   * Keys 1047 to 1049 take one argument each, the exception text. Keys 1074 to 1076 cover the
   * matching list operations and take a server and a reason instead.
   */
  public final static String ERROR_GETTING_CLIENTGPINFO = "1047";
  public final static String ERROR_GETTING_CLIENTINFO ="1048";
  public final static String ERROR_GETTING_EVENTINFO = "1049";
  /**
   * One argument, the asset.
   */
  public final static String CREATED_CHECKPOINT_SUCCESSFULLY = "1050";
  /**
   * No arguments.
   */
  public final static String ERROR_MISSING_ASSETS = "1051";
  /**
   * Asset as {0} and reason as {1}. In the text, the period before "Reason" has no following
   * space.
   */
  public final static String ERROR_ACTIVATE_ASSET = "1052"; 
  /**
   * One argument, the asset.
   */
  public final static String ACTIVATED_ASSET_SUCCESSFULLY = "1053";
  /**
   * One argument, which the text places as the server in "This version of server {0}".
   */
  public final static String ERROR_VERSION_MISMATCH = "1054";
  /**
   * Provider URL as {0} and exception text as {1}.
   */
  public final static String CREATING_JNDI_CONTEXT_FAILED = "1055";
  /**
   * Takes only the asset, with no reason, unlike 1052.
   */
  public final static String ERROR_DELETE_ASSET = "1056";
  /**
   * No arguments.
   */
  public final static String ERROR_EMPTY_ARTIFACT_LIST = "1057";
  /**
   * Takes only the reason as {0}, with no asset name.
   */
  public final static String ERROR_ACTIVATING_ASSETS= "1058";
  /**
   * One argument, the context names found.
   */
  public final static String ERROR_UNABLE_TO_DETERMINE_CONTEXT_IN_ARTIFACT= "1059";
  /**
   * No arguments.
   */
  public final static String ERROR_NO_ASSETS_TO_DELIVER= "1060";
  /**
   * One argument, the reason.
   */
  public final static String ERROR_DELIVERASSETS= "1061";
  /**
   * Client name as {0} and reason as {1}.
   */
  public final static String ERROR_COULD_NOT_DEPLOY_CLIENT = "1062";
  /**
   * {0} is the asset and {1} the missing dependency. SIMULATESUCCESSFUL_DEPENDENCYEXISTSONTARGET
   * uses the opposite order for its first two arguments.
   */
  public final static String ERROR_SIMULATEDEPENDENCYCHECKFAILED= "1063";
  /**
   * No arguments. The text names aliasName as the required connection property.
   */
  public final static String ERROR_MISSING_ALIAS= "1064";
  /**
   * One argument, the asset.
   */
  public final static String UPDATED_ASSET_SUCCESSFULLY= "1065";
  /**
   * One argument, the asset.
   */
  public final static String DELETED_ASSET_SUCCESSFULLY= "1066";
  /**
   * Takes only the asset, with no reason, like 1056.
   */
  public final static String ERROR_UPDATE_ASSET="1067";
  /**
   * Raised by AssetType.getAssetType with the rejected string as {0}.
   */
  public static final String ERROR_INVALID_ASSETTYPE = "1068";
  /**
   * Raised by CompositeType.getCompositeType with the rejected string as {0}.
   */
  public static final String ERROR_INVALID_COMPOSITETYPE = "1069";
  /**
   * Keys 1070 and 1071 take no arguments.
   */
  public static final String ERROR_GET_SERVERVERSION="1070";
  public static final String ERROR_CREATE_CONNDESC="1071";
  /**
   * One argument, the namespace that was entered.
   */
  public static final String ERROR_INVALID_PRODUCT_NAMESPACE="1072";
  /**
   * No arguments.
   */
  public final static String ERROR_NO_ASSETS_TO_VERIFY= "1073";
  /**
   * Keys 1074 to 1076 take the server as {0} and the reason as {1}. For example, server "S1" and
   * reason "timeout" give "Error while getting the list of clients from Broker Server S1. Reason
   * timeout".
   */
  public final static String ERROR_GETTING_CLIENTS= "1074";
  public final static String ERROR_GETTING_CLIENTGPS= "1075";
  public final static String ERROR_GETTING_EVENTS= "1076";
  /**
   * Keys 1077 and 1078 take no argument, and one text covers both a null id and an empty id.
   */
  public final static String ERROR_INVALID_CHECKPOINTID= "1077";
  public final static String ERROR_INVALID_DELIVERID= "1078";
  /**
   * Asset as {0} and exception as {1}.
   */
  public final static String ERROR_EXPORT_ASSET= "1079";
  /**
   * One argument, the asset. In the text, {0} follows "asset" with no space before it.
   */
  public final static String RESTORED_ABSENT_ASSET_SUCCESSFUL= "1080";
  /**
   * One argument, the checkpoint id that matched no assets. Key 1085 is the same check against a
   * deployment id.
   */
  public final static String ERROR_NO_ASSETS_FOUND_IN_CHECKPOINT= "1081";
  /**
   * One argument, the type that was entered.
   */
  public static final String ERROR_INVALID_TYPE = "1082";
  /**
   * No arguments. One text covers both a null list and an empty one.
   */
  public final static String ERROR_EMPTY_ASSET_LIST= "1083";
  /**
   * One argument, the reason.
   */
  public final static String ERROR_JNDI_CONTEXT= "1084";
  /**
   * One argument, the deployment id.
   */
  public final static String ERROR_NO_ASSETS_FOUND_IN_DELIVERASSETS= "1085";
  /**
   * Element name as {0} and exception text as {1}.
   */
  public final static String ERROR_PARSING_XML= "1086";
  /**
   * Takes two arguments: the id as {0} and the asset type as {1}. ERROR_INVALID_ASSETID (1089)
   * carries only the id.
   */
  public final static String ERROR_INVALID_ASSET_ID= "1087";
  public final static String ERROR_INVALID_PORT= "1088";
  public static final String ERROR_INVALID_ASSETID = "1089";
  /**
   * One argument, the reason.
   */
  public final static String ERROR_DELETE_ASSETS= "1090";
  /**
   * One argument, the asset type for which the operation is refused.
   */
  public final static String ERROR_UNSUPPORTED_OPERATION= "1091";
  /**
   * One argument, the reason.
   */
  public final static String ERROR_LIST_JNDIASSETS= "1092";
  /**
   * Takes three arguments: {0} the dependency, {1} the dependent asset, and {2} the dependency
   * again for the second sentence.
   */
  public final static String SIMULATESUCCESSFUL_DEPENDENCYEXISTSONTARGET = "1093";
  /**
   * One argument, the reason.
   */
  public final static String ERROR_SIMULATEFAILED = "1094"; 
  /**
   * One argument, the asset.
   */
  public final static String SIMULATESUCCESSFUL = "1095";
  /**
   * Server as {0} and reason as {1}.
   */
  public final static String ERROR_SERVER_CONNECTION_FAILURE = "1096";
  /**
   * One argument, the server name, which appears inside double quotes in the text.
   */
  public final static String ERROR_CANNOT_GET_SERVER_VERSION = "1097";
  /**
   * No arguments. Its text is built by joining two string literals.
   */
  public final static String ERROR_XMLDEPLOYMENT_NOTSUPPORTED="1098";
  
  /**
   * Each row pairs a key constant with its text. The placeholders {0}, {1}, {2} stand for the
   * arguments supplied with that key, in order.
   */
  private static final Object[][] _contents = {
    { ACDL, "Broker Solution Deployment" },
    { ERROR_ACDL_DEPENDENCY_LIST_IO, "Could not create the Broker dependency list due to an IOException:{0}." },
    { ERROR_ACDL_DEPENDENCY_LIST, "Could not create the Broker dependency list due to an Exception:{0}." },
    { ERROR_CREATING_ACDL, "Error creating the Broker ACDL for file {0}. Exception message is {1}." },
    { ERROR_SETTING_BROKER_INFO, "Error setting Broker info. Exception message is {0}." },
    { ERROR_CREATING_XML_WRITER, "Error setting XML Writer object. Exception message is {0}."},
    { ERROR_WRITING_CLIENT_INFO, "Error writing Broker client information. Exception message is {0}." },
    { DEPLOYED_CLIENT_SUCCESSFULLY, "Deployed Client: {0} successfully." },
    { DEPLOYED_BROKER_SUCCESSFULLY, "Deployed Broker: {0} successfully on host: {1}." },
    { ERROR_COULD_NOT_DEPLOY_BROKER, "Deploying Broker:{0} failed. Reason:{1}" },
    { DEPLOYED_CLIENT_GROUP_SUCCESSFULLY, "Deployed Client Group: {0} successfully." },
    { ERROR_COULD_NOT_DEPLOY_CLIENT_GROUP, "Deploying Client Group:{0} failed. Reason:{1}" },
    { DEPLOYED_DOC_TYPE_SUCCESSFULLY, "Deployed Document Type: {0} successfully." },
    { ERROR_COULD_NOT_DEPLOY_DOC_TYPE, "Deploying Document Type:{0} failed. Reason:{1}" },
    { ERROR_COULD_NOT_IMPORT_ASSETS, "Deploying assets failed. Reason:{0}" },
    { ERROR_COULD_NOT_DEPLOY_ASSET, "Deploying asset {0} failed. Reason:{1}" },
    { ERROR_KEYSTORE_PROVIDED_PASSWORD_NOT_PROVIDED, "Keystore is provided, but the password is not specified." },
    { ERROR_KEYSTORE_PROVIDED_TRUSTSTORE_NOT_PROVIDED, "Keystore is provided, but the trustore is not specified." },
    { ERROR_INVALID_ASSET_ENCOUNTERED, "Invalid asset encountered: {0}" },
    { ERROR_PARTIAL_EXPORT_INVALID_MULTIPLE_JNDI_CONTEXTS, "Cannot export the JMS destinations into multiple JNDI contexts. Export the JMS destinations into one JNDI context at a time for partial export." }, 
    { PARTIAL_EXPORT_BINARY_SUCCESSFUL, "Binary file creation for partial export is successful." },
    { PARTIAL_EXPORT_ACDL_SUCCESSFUL, "ACDL file creation for partial export is successful." },
  { ERROR_FILE_NOT_CREATED, "Cannot create file at location: {0}" },
  { DEPLOYED_JMS_DESTINATION_SUCCESSFULLY, "Deployed JMS Destination: {0} successfully." },
  { DEPLOYED_JNDI_CONTEXT_SUCCESSFULLY, "Deployed JNDI Context: {0} successfully." },
  { ERROR_DEPLOYING_JMS_DESTINATION_FAILED, "Deploying JMS Destination:{0} failed. Reason:{1}" }, 
  { ERROR_DEPLOYING_JNDI_CONTEXT_FAILED, "Exception occurred while trying to connect to JNDI Context:{0}. Reason:{1}" },
  { ERROR_FOLDER_CREATION_FAILED, "Unable to create a folder at the location: {0}" },
  { ERROR_FILE_DOES_NOT_EXIST, "File does not exist at the location: {0}." },
    { ERROR_OUTPUT_LOCATION_NOT_PROVIDED, "Output location is not provided." },
  { ERROR_URL_IMPROPER, "URL provided is not following a valid syntax: {0}" },
    { ERROR_UNEXPECTED_EXCEPTION, "Some unexpected exception occurred." },
  { ERROR_BROKER_EXCEPTION, "Exception occurred at the Broker: {0}" },
  { ERROR_FILE_MAPPING_EXCEPTION, "Exception occurred with the file mapping : {0}" },
  { ERROR_FILE_MAPPING_UTIL_ALREADY_CLOSED, "File mapping utility is already closed." },
    { ERROR_MAPPING_FILE_CORRUPTED, "Unexpected Exception occurred in file mapping." },
  { ERROR_CORRESPONDING_ADL_FILE_MISSING, "Corresponding ADL file is missing." },
    { ERROR_CONNECTION_FAILURE, "Unable to connect to Broker: {0}. Reason:{1}" },
  { ERROR_FOLDER_ALREADY_POPULATED, "Cannot create partial binaries at the folder '{0}' specified, as it is already populated with some contents." },
  { ERROR_PARTIAL_EXPORT_BINARY_UNSUCCESSFUL, "Partial binary file is not created." },
  { ERROR_PARTIAL_ACDL_CREATION_SKIP, "Skipping creation of partial ACDL as the partial binary itself is not created." },
  { ERROR_PERSISTENCE_MANAGER_NOT_SET, "Persistence Manager is not set."},
  { ERROR_PERSISTENCE_EXCP, "Persistence Manager threw an exception: {0}"},
  { ERROR_MISSING_BROKER, "Broker Name is required." },
  { ERROR_MISSING_SERVER, "Host is required." },
  { ERROR_MISSING_PORT, "Port is required." },
  { ERROR_MISSING_CONNECTION_PROPERTIES, "Missing the such as broker name, port etc, which are required to create a connection."},
  { ERROR_CHECKPOINT_FAILED, "Exporting the asset {0} failed. Reason:{1}"},
  { ERROR_GETTING_CLIENTGPINFO, "Error while getting the client group information. Exception text:{0}" },
  { ERROR_GETTING_CLIENTINFO, "Error while getting the client information. Exception text:{0}" },
  { ERROR_GETTING_EVENTINFO, "Error while getting the event type information. Exception text:{0}" },
  { CREATED_CHECKPOINT_SUCCESSFULLY, "Checkpoint for asset:{0} created successfully." },
  { ERROR_MISSING_ASSETS, "Assets are missing." },
 { ERROR_ACTIVATE_ASSET, "The asset {0} could not be activated.Reason {1}" }, 
 { ACTIVATED_ASSET_SUCCESSFULLY, "The asset {0} was activated successfully." }, 
 {ERROR_VERSION_MISMATCH ,"This version of server {0}  does not support this functionality."},
 {CREATING_JNDI_CONTEXT_FAILED ,"The JNDI creation at the provider URL {0} failed, with the following exception: {1}"}, 
 {ERROR_DELETE_ASSET, "The asset {0} could not be deleted"},
 { ERROR_EMPTY_ARTIFACT_LIST, "The list of artifacts is empty" },
 { ERROR_ACTIVATING_ASSETS, "The assets could not be activated.Reason {0}" },
 { ERROR_UNABLE_TO_DETERMINE_CONTEXT_IN_ARTIFACT, "Unable to determine the JNDI context for the assets. Context Names:{0}" },
 { ERROR_NO_ASSETS_TO_DELIVER, "The list containing the assets to be delivered is empty" },
 { ERROR_DELIVERASSETS, "Exception occurred while delivering assets. Reason:{0}" },
 { ERROR_COULD_NOT_DEPLOY_CLIENT, "Deploying Client:{0} failed. Reason:{1}" },
 { ERROR_SIMULATEDEPENDENCYCHECKFAILED, "Asset simulation failed. Could not deploy {0} asset. The {1} dependency for the asset does not exist in the acdl nor in the target runtime." },
 {ERROR_MISSING_ALIAS, "aliasName is a required connection property."},
 {UPDATED_ASSET_SUCCESSFULLY, "The asset {0} has been modified successfully."},
{DELETED_ASSET_SUCCESSFULLY, "The asset {0} has been deleted successfully."},
{ERROR_UPDATE_ASSET, "The asset {0} could not be modified."},
{ERROR_INVALID_ASSETTYPE, "Invalid asset type {0} encountered."},
{ERROR_INVALID_COMPOSITETYPE, "Invalid composite type {0} encountered."}, 
 {ERROR_GET_SERVERVERSION, "Exception occurred while trying to get the server version." },
 {ERROR_CREATE_CONNDESC, "Exception occurred while trying to create the connection descriptor."},
 {ERROR_INVALID_PRODUCT_NAMESPACE,"Invalid Product Namespace {0} entered."}, 
 { ERROR_NO_ASSETS_TO_VERIFY, "The list containing the assets to be verified is empty." },
 {ERROR_GETTING_CLIENTS, "Error while getting the list of clients from Broker Server {0}. Reason {1}"},
 {ERROR_GETTING_CLIENTGPS, "Error while getting the list of client groups from Broker Server {0}.Reason {1}" },
 { ERROR_GETTING_EVENTS,"Error while getting the list of event types from Broker Server {0}. Reason {1}"},
 { ERROR_INVALID_CHECKPOINTID, "The checkpoint id is null or empty" },
  { ERROR_INVALID_DELIVERID, "The deploymentId id for Delivered Artifact is null or empty" },
  { ERROR_EXPORT_ASSET, "Exception encountered when exporting asset {0}, exception {1}" },
  { RESTORED_ABSENT_ASSET_SUCCESSFUL, "Restore of the asset{0} successful, as the asset was not present in the broker server." },
   { ERROR_NO_ASSETS_FOUND_IN_CHECKPOINT, "No assets were found against the checkpoint id {0}" },
   { ERROR_INVALID_TYPE, "Invalid Type {0} entered." },
   {ERROR_EMPTY_ASSET_LIST, "The list of assets is empty or null" },
   { ERROR_JNDI_CONTEXT, "Error: Failed to make a connection with the JNDI provider.Reason {0}" },
   {ERROR_NO_ASSETS_FOUND_IN_DELIVERASSETS, "No assets were found against the deployment id {0}" },
   {ERROR_PARSING_XML, "Error at {0} element while parsing the xml provided . Exception text: {1}" }, 
   {ERROR_INVALID_ASSET_ID,"Invalid asset id {0} for the asset type {1}" },
   {ERROR_INVALID_ASSETID,"Invalid asset id {0} " }, 
   {ERROR_DELETE_ASSETS, "Exception occurred while deleting assets. Reason:{0}"},
   { ERROR_UNSUPPORTED_OPERATION, "The operation is not supported for the asset type {0} "},
   { ERROR_LIST_JNDIASSETS, "Error while listing the assets from the JNDI Provider. Reason {0}"},
    { SIMULATESUCCESSFUL_DEPENDENCYEXISTSONTARGET ,"Asset simulation is successful. The {0} dependency for the {1} asset does not exist in the acdl. {2} dependency is present in the target runtime."},
    { ERROR_SIMULATEFAILED ,"Asset simulation failed. Reason: {0}"},
    { SIMULATESUCCESSFUL, "Simulation of {0} asset deployment was successful."},
    { ERROR_SERVER_CONNECTION_FAILURE, "Unable to connect to Broker Server: {0}. Reason:{1}" },
    { ERROR_CANNOT_GET_SERVER_VERSION, "Error: Cannot get the version number of Broker Server \"{0}\"." },
    { ERROR_XMLDEPLOYMENT_NOTSUPPORTED, "webMethods Broker 9.0 does not support deployment of assets stored in xml files. Use webMethods Deployer 8.2.3 to export assets stored in xml file to an adl file. For more information, see "
    	+ " Deploying webMethods Assets: webMethods Deployer User's Guide." }
};

  /**
   * Returns the shared array itself, not a copy. A caller that changes a row changes that text for
   * every later lookup.
   */
  protected Object[][] getContents() {
    return _contents;
  } 
}
