/*
 * Exports broker assets (server, broker, document types, client groups and clients) into a binary
 * by one of three routes. With a live connection, an admin client reads the chosen assets, wraps
 * each in a complete object, refreshes it and writes one collection to an .adl file in the parent
 * folder of _output. With an in-memory collection, each asset is written to its own file in a
 * nanoTime-named temp folder, and that folder's Broker subfolder is zipped to _output. With an
 * existing binary, the binary is unzipped and the requested asset files are copied into a new zip.
 * The shared _bac connection is opened lazily and dropped by close() after a runtime export.
 */
package com.zallador.broker.deployer.adl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerAdminTypeDef;
import COM.activesw.api.client.BrokerClientGroupInfo;
import COM.activesw.api.client.BrokerClientInfo;
import COM.activesw.api.client.BrokerCompleteBroker;
import COM.activesw.api.client.BrokerCompleteClient;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerCompleteCollection;
import COM.activesw.api.client.BrokerCompleteEventType;
import COM.activesw.api.client.BrokerCompleteServer;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerServerClient;
import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.AbstractBinaryCreation;
import com.zallador.broker.deployer.util.DeployerConstants;
import com.zallador.broker.deployer.util.FilesUtil;
import com.zallador.broker.deployer.util.Util;
import com.zallador.broker.deployer.util.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * The public createBrokerBinary overloads are synchronized because they share the _bac connection
 * and the temp-folder work.
 */
public class ADLBinaryCreation extends AbstractBinaryCreation {

	/**
	 * Connection reused by every runtime export: it is created only when null, and close()
	 * disconnects it and sets it back to null, so the next export reconnects with the current
	 * settings.
	 */
	private BrokerAdminClient _bac = null;

	/**
	 * The collection goes to the base class; createBrokerBinary() writes it out when _bcc is
	 * non-null.
	 */
	public ADLBinaryCreation(BrokerCompleteCollection bcc) {
		super(bcc);
	}

	/**
	 * A source binary turns the three-array createBrokerBinary into a copy out of this binary
	 * rather than a read from a live broker.
	 */
	public ADLBinaryCreation(File brokerBinary) {
		super(brokerBinary);
	}

	/**
	 * Broker name and host form the .adl file name, and the host also supplies the server address
	 * for the connections.
	 */
	public ADLBinaryCreation(final String broker, final String host) {
		super(broker, host);
	}

	/**
	 * With no in-memory collection, this exports every client, client group and document type that
	 * the connected broker reports, including the full server and broker configuration; otherwise
	 * it zips _bcc.
	 */
	public synchronized void createBrokerBinary() throws DeployerRuntimeException {

		if (_bcc == null) {

			try {

				/*
				 * check if the output folder exists. if not then create one
				 */
				// A bare file name lies in the working directory, so the absolute path always has a
				// separator.
				String output = new File(_output).getAbsolutePath();
				int sepIndex = output.lastIndexOf(File.separatorChar);

				// A separator index of -1 can't arise from an absolute path, but if it did,
				// nothing would be exported and no error would be raised.
				if (sepIndex != -1) {

					String outputDir = output.substring(0, sepIndex);

					File outputFolder = new File(outputDir);

					boolean dirExists = true;

					if (!outputFolder.exists()) {
						// mkdirs returns false on failure, and that result becomes the flag
						// checked on the next line.
						dirExists = outputFolder.mkdirs();
					}

					if (!dirExists) {
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, _output);
					}

					try {

						// create the BAC
						_bac = (_bac == null) ? getAdminClient() : _bac;

						String[] clientIds = _bac.getClientIds();
						String[] clientGroups = _bac.getClientGroupNames();
						// The three name lists come from the same connection, so the export below
						// covers exactly what the broker held at this moment.
						String[] documentTypes = _bac.getEventTypeNames();

						// All three flags true: the server's SSL, ACL, log and license details are
						// kept, the broker is refreshed with its territory and gateways, and
						// Unicode is escaped.
						createPartialAdlBinaryFromRuntime(clientIds, clientGroups, documentTypes, outputFolder, true, true, true);
					} finally {
						// close() runs even if the export fails, so a failed run never leaves the
						// connection open.
						close();
					}
				}
			} catch (BrokerException e) {
				throw new DeployerRuntimeException(e);
			}
		} else {
			createBrokerBinary(_bcc);
		}
	}

	/**
	 * Each asset is written to its own file through FilesUtil in a fresh temp folder; the finally
	 * block always zips the Broker subfolder to _output, deletes the temp folder and drops any
	 * live connection.
	 */
	private void createBrokerBinary(BrokerCompleteCollection bcc) throws DeployerRuntimeException {
		FilesUtil filesUtil = null;
		String tmpFolderPath = null;
		try {

			/*
			 * Create a temporary directory to place all the files before they
			 * are zipped
			 */

			tmpFolderPath = System.getProperty("java.io.tmpdir");
			// System.nanoTime() names the folder so that repeated calls, for example one at 1000
			// and the next at 2500, get separate folders under java.io.tmpdir.
			tmpFolderPath = tmpFolderPath.endsWith(File.separator) ? tmpFolderPath + System.nanoTime()
					: tmpFolderPath + File.separator + System.nanoTime();

			File tmpFolder = new File(tmpFolderPath);

			if (!tmpFolder.exists()) {

				boolean result = tmpFolder.mkdirs();

				if (!result) {
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, tmpFolderPath);
				}
			}

			/*
			 * check if the output folder exists. if not then create one
			 */
			String output = new File(_output).getAbsolutePath();
			int sepIndex = output.lastIndexOf(File.separatorChar);

			if (sepIndex != -1) {

				String outputDir = output.substring(0, sepIndex);

				File outputFolder = new File(outputDir);

				boolean dirExists = true;

				if (!outputFolder.exists()) {
					dirExists = outputFolder.mkdirs();
				}

				// If the output folder can't be created, no asset file is written and the finally
				// block still zips whatever the Broker subfolder holds.
				if (dirExists) {

					filesUtil = new FilesUtil(tmpFolderPath);
					FileWriter fw = null;

					/*
					 * create Server xml file
					 */
					try {
						BrokerCompleteCollection newbcc = new BrokerCompleteCollection();
						// Only the first server is used, and its brokers are not copied, so the
						// server file carries the server settings alone and each broker and asset
						// gets its own file.
						if (bcc.servers != null) {
							BrokerCompleteServer server = new BrokerCompleteServer();
							server.acl = bcc.servers[0].acl;
							server.description = bcc.servers[0].description;
							server.host_name = bcc.servers[0].host_name;
							server.license_key = bcc.servers[0].license_key;
							server.log_config = bcc.servers[0].log_config;
							server.port = bcc.servers[0].port;
							server.ssl_config = bcc.servers[0].ssl_config;
							server.ssl_config_v2 = bcc.servers[0].ssl_config_v2;
							server.version = bcc.servers[0].version;
							newbcc.servers = new BrokerCompleteServer[] { server };
						} else {
							// With no server in the collection, a minimal server entry with
							// localhost, the default port and a fixed version string is written,
							// so the binary always has a server file.
							BrokerCompleteServer server = new BrokerCompleteServer();
							server.host_name = "localhost";
							server.port = DeployerConstants.DEFAULTPORT;
							server.version = "Version 8.2.1.0.1 010110";
							newbcc.servers = new BrokerCompleteServer[] { server };
						}
						// getFile with a null name picks the single server file that FilesUtil
						// keeps in the temp folder.
						File file = filesUtil.getFile(AssetType.SERVER, null);

						fw = new FileWriter(file);
						newbcc.write(fw, 0);
					} catch (Exception e) {
						throw new DeployerRuntimeException(e);
					} finally {
						if (fw != null) {
							fw.flush();
							fw.close();
							fw = null;
						}
					}

					/*
					 * create Brokers
					 */
					BrokerCompleteBroker[] brokerArr = bcc.brokers;
					// A broker nested under the first server takes precedence over the top-level
					// brokers array; in either case only the first broker is exported.
					if (bcc.servers != null && bcc.servers[0].brokers != null) {
						brokerArr = new BrokerCompleteBroker[] { bcc.servers[0].brokers[0] };
					}

					if (brokerArr != null) {
						try {
							BrokerCompleteCollection newbcc = new BrokerCompleteCollection();
							// Only the name, description and default flag are copied, so the
							// broker file holds no assets; these are written as separate files
							// below.
							BrokerCompleteBroker broker = new BrokerCompleteBroker();
							broker.broker_name = brokerArr[0].broker_name;
							broker.description = brokerArr[0].description;
							broker.is_default = brokerArr[0].is_default;
							newbcc.brokers = new BrokerCompleteBroker[] { broker };
							File file = filesUtil.getFile(AssetType.BROKER, null);
							fw = new FileWriter(file);
							newbcc.write(fw, 0);
						} catch (Exception e) {
							throw new DeployerRuntimeException(e);
						} finally {
							if (fw != null) {
								fw.flush();
								fw.close();
							}
						}
					}

					/*
					 * create EventTypes
					 */

					BrokerCompleteEventType[] eventArr = bcc.event_types;
					// The source is chosen in order: first server's first broker, then first
					// top-level broker, then the top-level array. A non-null nested broker
					// replaces the top-level array even when its own event_types is null, in which
					// case no document type is written.
					if (bcc.servers != null && bcc.servers[0].brokers != null) {
						eventArr = bcc.servers[0].brokers[0].event_types;
					} else if (bcc.brokers != null) {
						eventArr = bcc.brokers[0].event_types;
					}

					if (eventArr != null) {
						for (BrokerCompleteEventType eventDef : eventArr) {
							if (eventDef != null) {

								try {

									BrokerCompleteCollection newbcc = new BrokerCompleteCollection();

									// The file name comes from the type name, so two types with
									// the same name map to the same file and the later one
									// overwrites it.
									File file = filesUtil.getFile(AssetType.EVENTTYPE, eventDef.type_def.getTypeName());

									fw = new FileWriter(file);
									newbcc.event_types = new BrokerCompleteEventType[] { eventDef };
									newbcc.write(fw, 0);
								} catch (Exception e) {
									// A failure here is reported for this one document type
									// through Util.throwException with the listener, instead of
									// being wrapped at once like the server and broker failures.
									Util.throwException(ACDLResources.ERROR_EXPORT_ASSET, e, eventDef.type_def.getTypeName(), null, CompositeType.BROKER.getType(), _listener);
								} finally {
									if (fw != null) {

										try {
											fw.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					/*
					 * create ClientGroups
					 */

					BrokerCompleteClientGroup[] cgArr = bcc.client_groups;

					// Client groups come from the same source order as document types.
					if (bcc.servers != null && bcc.servers[0].brokers != null) {
						cgArr = bcc.servers[0].brokers[0].client_groups;
					} else if (bcc.brokers != null) {
						cgArr = bcc.brokers[0].client_groups;
					}

					if (cgArr != null) {
						for (BrokerCompleteClientGroup clientGroupInfo : cgArr) {
							if (clientGroupInfo != null) {

								try {

									BrokerCompleteCollection newbcc = new BrokerCompleteCollection();

									// Each client group is written on its own, as a one-element
									// collection in a file named after the group.
									File file = filesUtil.getFile(AssetType.CLIENTGROUP, clientGroupInfo.client_group_info.name);

									fw = new FileWriter(file);

									newbcc.client_groups = new BrokerCompleteClientGroup[] { clientGroupInfo };
									newbcc.write(fw, 0);
								}

								catch (Exception e) {
									Util.throwException(ACDLResources.ERROR_EXPORT_ASSET, e, clientGroupInfo.client_group_info.name, null, CompositeType.BROKER.getType(), _listener);
								} finally {
									if (fw != null) {

										try {
											fw.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}

					/*
					 * create Clients
					 */

					BrokerCompleteClient[] clientArr = bcc.clients;
					// Clients come from the same source order as document types and client groups.
					if (bcc.servers != null && bcc.servers[0].brokers != null) {
						clientArr = bcc.servers[0].brokers[0].clients;
					} else if (bcc.brokers != null) {
						clientArr = bcc.brokers[0].clients;
					}

					if (clientArr != null) {
						for (BrokerCompleteClient clientInfo : clientArr) {
							// Clients with "Volatile" storage are left out, and so is a null
							// entry; every other client gets its own file keyed by client id.
							if (clientInfo != null && !"Volatile".equals(clientInfo.client_info.client_storage)) {

								try {
									BrokerCompleteCollection newbcc = new BrokerCompleteCollection();

									File file = filesUtil.getFile(AssetType.CLIENT, clientInfo.client_info.client_id);

									fw = new FileWriter(file);
									newbcc.clients = new BrokerCompleteClient[] { clientInfo };
									newbcc.write(fw, 0);
								} catch (Exception e) {
									Util.throwException(ACDLResources.ERROR_EXPORT_ASSET, e, clientInfo.client_info.client_id, null, CompositeType.BROKER.getType(), _listener);
								} finally {
									if (fw != null) {

										try {
											fw.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure above is wrapped once, but the finally block still runs its zip and
			// clean-up.
			throw new DeployerRuntimeException(e);
		}

		finally {
			if (filesUtil != null) {
				// FilesUtil is closed before zipping, so the zip reads the files in their final
				// state.
				filesUtil.close();
			}
			try {
				// Only the Broker subfolder of the temp folder is zipped; createPartialBinaryFromBinary
				// reads the per-asset files back from that subfolder as well.
				ZipUtil.zipFolder(tmpFolderPath + File.separator + "Broker", _output);
			} catch (IOException e) {
				throw new DeployerRuntimeException(e);
			} finally {
				// The temp folder is removed even when the zip fails.
				Util.deleteDir(new File(tmpFolderPath));
			}
			if (_bac != null) {
				try {
					_bac.disconnect();
					_bac = null;
				} catch (BrokerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no source binary, this reads the named assets from the live broker with every flag on.
	 * With a binary, it copies only the named assets out of it. A null or empty array means none
	 * of that kind.
	 */
	public synchronized void createBrokerBinary(String[] clients, String[] clientGroups, String[] docTypes) throws DeployerRuntimeException {

		if (_brokerBinary == null) {
			createBrokerBinary(clients, clientGroups, docTypes, true, true, true);
		} else {

			try {
				boolean atleastOneExportSuccessful = false;

				/*
				 * Create a temporary directory to place all the files before they
				 * are zipped
				 */

				String tmpFolderPath = System.getProperty("java.io.tmpdir");
				tmpFolderPath = tmpFolderPath.endsWith(File.separator) ? tmpFolderPath + System.nanoTime()
						: tmpFolderPath + File.separator + System.nanoTime();

				File tmpFolder = new File(tmpFolderPath);

				if (!tmpFolder.exists()) {

					boolean result = tmpFolder.mkdirs();

					if (!result) {
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, tmpFolderPath);
					}
				}

				/*
				 * check if the output folder exists. if not then create one
				 */
				String output = new File(_output).getAbsolutePath();
				int sepIndex = output.lastIndexOf(File.separatorChar);

				if (sepIndex != -1) {

					String outputDir = output.substring(0, sepIndex);

					File outputFolder = new File(outputDir);

					boolean dirExists = true;

					if (!outputFolder.exists()) {
						dirExists = outputFolder.mkdirs();
					}

					if (!dirExists) {
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, _output);
					}

					FilesUtil filesUtil = new FilesUtil(tmpFolderPath);

					try {

						// && binds tighter than ||, so any non-empty array triggers the copy; for
						// example null clients, null groups and docTypes of length 1 still copy.
						// The _brokerBinary check is always true on this branch.
						if (clients != null && clients.length > 0 || clientGroups != null && clientGroups.length > 0 || (docTypes != null && docTypes.length > 0 && _brokerBinary != null)) {
							atleastOneExportSuccessful = createPartialBinaryFromBinary(clients, clientGroups, docTypes, filesUtil);
						}

					} finally {

						filesUtil.close();

						// Zip the built binary
						if (atleastOneExportSuccessful) {
							ZipUtil.zipFolder(tmpFolderPath + File.separator + "Broker", _output);
						}

						// Delete the temp dir
						Util.deleteDir(new File(tmpFolderPath));

						// Break the BAC connection
						if (_bac != null && _bac.isConnected()) {
							_bac.disconnect();
						}
					}
				}
			} catch (IOException e) {
				throw new DeployerRuntimeException(e);
			} catch (BrokerException e) {
				throw new DeployerRuntimeException(e);
			}

		}
	}

	/**
	 * If the output folder can't be created, this returns without writing and without raising an
	 * error.
	 */
	public synchronized void createBrokerBinary(String[] clients, String[] clientGroups, String[] docTypes, boolean exportServerConfig, boolean exportBrokerConfig, boolean escapeUnicode) throws DeployerRuntimeException {

		/*
		 * check if the output folder exists. if not then create one
		 */
		String output = new File(_output).getAbsolutePath();
		int sepIndex = output.lastIndexOf(File.separatorChar);

		if (sepIndex != -1) {

			String outputDir = output.substring(0, sepIndex);

			File outputFolder = new File(outputDir);

			boolean dirExists = true;

			if (!outputFolder.exists()) {
				dirExists = outputFolder.mkdirs();
			}

			if (dirExists) {
				createPartialAdlBinaryFromRuntime(clients, clientGroups, docTypes, outputFolder, exportServerConfig, exportBrokerConfig, escapeUnicode);
			}
		}
	}

	public void setMessageListener(IDeployerMessageListener listener) {
		_listener = listener;
	}
	
	/**
	 * exportServer must run before exportBroker, because exportBroker stores the broker in
	 * bcc.servers[0]. A null name array skips that asset kind, while an empty one asks the broker
	 * for zero of them.
	 */
	private void createPartialAdlBinaryFromRuntime(String[] clients, String[] clientGroups, String[] docTypes, File outputFolder, boolean exportServer, boolean exportBroker, boolean escapeUnicode) throws DeployerRuntimeException {

		try {

			// create the BAC
			_bac = (_bac == null) ? getAdminClient() : _bac;

			BrokerCompleteCollection bcc = new BrokerCompleteCollection();
			// Export Server

			exportServer(bcc, exportServer);

			// Export Broker
			exportBroker(bcc, exportBroker);

			BrokerCompleteClientGroup[] complete_client_groups = null;
			BrokerCompleteEventType[] complete_event_types = null;
			BrokerCompleteClient[] complete_clients = null;

			if (clientGroups != null) {
				// Infos are fetched in one call per kind and turned into complete objects; details
				// are filled in by the refresh loops below.
				final BrokerClientGroupInfo[] info = _bac.getClientGroupInfos(clientGroups);
				complete_client_groups = new BrokerCompleteClientGroup[info.length];
				for (int i = 0; i < info.length; i++) {
					complete_client_groups[i] = new BrokerCompleteClientGroup(info[i]);
				}
			}

			if (docTypes != null) {
				final BrokerAdminTypeDef[] type = _bac.getEventAdminTypeDefs(docTypes);
				complete_event_types = new BrokerCompleteEventType[type.length];
				for (int i = 0; i < type.length; i++) {
					complete_event_types[i] = new BrokerCompleteEventType(type[i]);
				}
			}

			if (clients != null) {
				final BrokerClientInfo[] cfo = _bac.getClientInfosById(clients);
				complete_clients = new BrokerCompleteClient[cfo.length];
				for (int i = 0; i < cfo.length; i++) {
					complete_clients[i] = new BrokerCompleteClient(cfo[i]);
				}
			}

			// Each refresh reads that asset's remaining details from the broker over the same
			// connection.
			if (complete_client_groups != null) {
				for (int i = 0; i < complete_client_groups.length; i++) {
					complete_client_groups[i].refresh(_bac);
				}
			}

			if (complete_event_types != null) {
				for (int i = 0; i < complete_event_types.length; i++) {
					complete_event_types[i].refresh(_bac);
				}
			}

			if (complete_clients != null) {
				for (int i = 0; i < complete_clients.length; i++) {
					complete_clients[i].refresh(_bac);
				}
			}

			// With the broker exported, the assets hang under bcc.servers[0].brokers[0]; otherwise
			// they sit at the top level of the collection, next to a server that still holds an
			// empty broker.
			if (exportBroker) {
				bcc.servers[0].brokers[0].client_groups = complete_client_groups;
				bcc.servers[0].brokers[0].clients = complete_clients;
				bcc.servers[0].brokers[0].event_types = complete_event_types;

			} else {
				bcc.client_groups = complete_client_groups;
				bcc.clients = complete_clients;
				bcc.event_types = complete_event_types;
			}

			// The file goes into the output folder under a name built from the host and broker
			// name with an .adl extension; the version number is written before the collection.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFolder + File.separator + Util.getBinaryFileName(_brokerHost, _brokerName) + ".adl"))) {
				BrokerCompleteCollection.writeVersionNumber(writer, 0);
				bcc.write(writer, 0, escapeUnicode);
			}

		} catch (Exception e) {
			throw new DeployerRuntimeException(e);
		}

		finally {
			close();
		}

	}
	
	/**
	 * Unzips _brokerBinary into its own nanoTime-named folder and copies the requested assets into
	 * the output FilesUtil. An asset is skipped when the output side has no name for it or the
	 * source file is missing. Any other exception fails the copy, so no partial binary is zipped.
	 */
	private boolean createPartialBinaryFromBinary(String[] clients, String[] clientGroups, String[] docTypes, FilesUtil outputFilesUtil) throws IOException, DeployerRuntimeException {
		boolean atleastOneExportSuccessful = false;

		/*
		 * Create a temporary directory to place all the files before they
		 * get extracted
		 */

		String tmpFolderPath = System.getProperty("java.io.tmpdir");
		tmpFolderPath = tmpFolderPath.endsWith(File.separator) ? tmpFolderPath + System.nanoTime() : tmpFolderPath + File.separator + System.nanoTime();

		File tmpFolder = new File(tmpFolderPath);

		if (!tmpFolder.exists()) {

			boolean result = tmpFolder.mkdirs();

			if (!result) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, tmpFolderPath);
			}
		}

		// The source binary is unpacked into its own temp folder, separate from the output folder
		// the caller passed in.
		ZipUtil.unzipFolder(_brokerBinary.getAbsolutePath(), tmpFolderPath);

		FilesUtil sourceFilesUtil = new FilesUtil(tmpFolderPath);

		File destFile = null;
		File sourceFile = null;

		try {

			try {
				destFile = outputFilesUtil.getFile(AssetType.SERVER, null);
				sourceFile = sourceFilesUtil.getFile(AssetType.SERVER, null);
				// A missing source server file throws an IOException such as
				// FileNotFoundException, which is ignored, so the new binary just lacks that file;
				// the same holds for the broker file below.
				copyFile(sourceFile, destFile);
			} catch (IOException e) {
				// intentional
			}

			try {
				destFile = outputFilesUtil.getFile(AssetType.BROKER, null);
				sourceFile = sourceFilesUtil.getFile(AssetType.BROKER, null);
				copyFile(sourceFile, destFile);
			} catch (IOException e) {
				// intentional
			}

			if (clientGroups != null) {
				for (String clientGroup : clientGroups) {

					// A null output name means FilesUtil has no file name for this asset, so it is
					// skipped.
					String fileName = outputFilesUtil.getFileName(AssetType.CLIENTGROUP, clientGroup);
					if (fileName != null) {
						File dest = outputFilesUtil.getFile(AssetType.CLIENTGROUP, clientGroup);

						String sourceADLFileName = sourceFilesUtil.getFileNameOnly(AssetType.CLIENTGROUP, clientGroup);
						if (sourceADLFileName != null) {
							// Source asset files are read from the Broker subfolder of the
							// unpacked binary, the same layout
							// createBrokerBinary(BrokerCompleteCollection) zips.
							File sourceADLFile = new File(tmpFolderPath + File.separator + "Broker" + File.separator + sourceADLFileName);

							if (sourceADLFile.exists()) {
								copyFile(sourceADLFile, dest);
								// Only a copied client, client group or document type sets the
								// flag; the server and broker files alone never make the caller
								// write a zip.
								atleastOneExportSuccessful = true;
							}
						}
					}
				}
			}

			if (clients != null) {
				for (String client : clients) {

					String fileName = outputFilesUtil.getFileName(AssetType.CLIENT, client);
					if (fileName != null) {

						File dest = outputFilesUtil.getFile(AssetType.CLIENT, client);

						String sourceADLFileName = sourceFilesUtil.getFileNameOnly(AssetType.CLIENT, client);
						if (sourceADLFileName != null) {
							File sourceADLFile = new File(tmpFolderPath + File.separator + "Broker" + File.separator + sourceADLFileName);

							if (sourceADLFile.exists()) {
								copyFile(sourceADLFile, dest);
								atleastOneExportSuccessful = true;
							}
						}
					}
				}
			}

			if (docTypes != null) {
				for (String docType : docTypes) {

					String fileName = outputFilesUtil.getFileName(AssetType.EVENTTYPE, docType);
					if (fileName != null) {

						File dest = outputFilesUtil.getFile(AssetType.EVENTTYPE, docType);

						String sourceADLFileName = sourceFilesUtil.getFileNameOnly(AssetType.EVENTTYPE, docType);
						if (sourceADLFileName != null) {
							File sourceADLFile = new File(tmpFolderPath + File.separator + "Broker" + File.separator + sourceADLFileName);

							if (sourceADLFile.exists()) {
								copyFile(sourceADLFile, dest);
								atleastOneExportSuccessful = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An IOException from these asset copies is not ignored like the server and broker
			// ones; it lands here and is wrapped.
			throw new DeployerRuntimeException(e);
		} finally {
			sourceFilesUtil.close();
			// The unpacked source is removed on success and on failure.
			Util.deleteDir(new File(tmpFolderPath));
		}
		return atleastOneExportSuccessful;
	}

	/**
	 * The file is copied through a 2048-byte buffer: read fills it, flip readies it for writing,
	 * write drains what it can and compact keeps any unwritten bytes for the next pass. For a
	 * 5000-byte file the reads return 2048, 2048, 904 and then -1, and the pass that sees -1 still
	 * flushes what is left before the loop ends.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {

		try (FileInputStream sourceFileInputStream = new FileInputStream(sourceFile);
				FileOutputStream destFileOutputStream = new FileOutputStream(destFile)) {

			FileChannel sourceFileChannel = sourceFileInputStream.getChannel();

			FileChannel destFileChannel = destFileOutputStream.getChannel();

			boolean dataLeft = true;

			ByteBuffer byteBuffer = ByteBuffer.allocate(2048);

			while (dataLeft) {
				int bytesRead = sourceFileChannel.read(byteBuffer);
				byteBuffer.flip();
				destFileChannel.write(byteBuffer);
				byteBuffer.compact();
				if (bytesRead == -1) {
					dataLeft = false;
				}
			}

			sourceFileChannel.close();
			destFileChannel.close();
		}

	}

	/**
	 * The host string goes straight to the server client, while getAdminClient splits it into host
	 * name and port.
	 */
	private BrokerServerClient createBrokerServerClient() throws BrokerException, DeployerRuntimeException {
		return new BrokerServerClient(_brokerHost, getConnectionDescriptor());
	}

	/**
	 * The admin client gets its settings as a string map rather than the connection descriptor.
	 * Any of these values may be null, and the SSL flag is passed as "true" or "false".
	 */
	private BrokerAdminClient getAdminClient() throws BrokerException, DeployerRuntimeException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SSL_DeployerKeystore_1", _certfile);
		map.put("SSL_Password_KeystorePassword_3", _passwd);
		map.put("SSL_DeployerTruststore_4", _trustfile);

		map.put("BasicAuth_Username", _basicAuthUser);
		map.put("BasicAuth_Password", _basicAuthPassword);

		map.put("SSLEncrypted", String.valueOf(_sslEncrypted));

		map.put("BrokerName", _brokerName);

		map.put("host", Util.getHostName(_brokerHost));
		map.put("port", String.valueOf(Util.getPort(_brokerHost)));

		return Util.getAdminClient(map);
	}

	/**
	 * The field is cleared even when disconnect fails, so a broken connection is never reused.
	 */
	public void close() {
		try {
			if (_bac != null) {
				_bac.disconnect();
			}
		} catch (BrokerException e) {
			e.printStackTrace();
		}
		_bac = null;
	}

	/**
	 * A client certificate needs both a password and a truststore; it is read as PKCS12 with a JKS
	 * truststore. A truststore alone gives an encrypted link without a client certificate, and
	 * with neither, the descriptor stays plain.
	 */
	private BrokerConnectionDescriptor getConnectionDescriptor() throws BrokerException, DeployerRuntimeException {

		BrokerConnectionDescriptor bcd = new BrokerConnectionDescriptor();

		if (_certfile != null) {
			if (_passwd == null) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_PASSWORD_NOT_PROVIDED);
			}
			if (_trustfile == null) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_TRUSTSTORE_NOT_PROVIDED);
			}
			bcd.setSSLCertificate(_certfile, _trustfile, KeystoreType.PKCS12, TruststoreType.JKS, _passwd);
			bcd.setSSLEncrypted(true);

		} else if (_trustfile != null) { // ssl encryption without a client certificate

			bcd.setSSLCertificate(null, _trustfile, null, TruststoreType.JKS, null);
			bcd.setSSLEncrypted(true);
		}

		// basic auth is only used when no client certificate is given
		if (_basicAuthUser != null) {
			if (_certfile == null) {
				bcd.setAuthInfo(_basicAuthUser, _basicAuthPassword);
			}
		}
		return bcd;
	}

	/**
	 * The flag controls the server's configuration details: when false, SSL, ACL, log settings,
	 * description and license key are dropped, and what the refresh set for host, port and version
	 * stays.
	 */
	private void exportServer(BrokerCompleteCollection bcc, boolean exportSSL) throws DeployerRuntimeException {

		try {

			// Each call opens a new server client with the current connection settings, and
			// destroys it once the server is read.
			BrokerCompleteServer bcs = new BrokerCompleteServer();
			BrokerServerClient bsc = createBrokerServerClient();
			try {
				bcs.refresh(bsc);
			} finally {
				// The server client is destroyed even if the refresh fails, so each call holds its
				// own short-lived connection.
				bsc.destroy();
			}

			// drop the server configuration details when not requested
			if (!exportSSL) {
				bcs.ssl_config = null;

				bcs.acl = null;

				bcs.ssl_config_v2 = null;

				bcs.log_config = null;

				bcs.description = null;

				bcs.license_key = null;
			}

			bcc.servers = new BrokerCompleteServer[] { bcs };

		} catch (BrokerException e) {
			throw new DeployerRuntimeException(e);
		}
	}

	/**
	 * When the flag is false the broker stays empty: no refresh, no territory or gateways and no
	 * default flag. It is still attached, so the caller can hang assets under it.
	 */
	private void exportBroker(BrokerCompleteCollection bcc, boolean exportTerrGateways) throws DeployerRuntimeException {
		try {

			BrokerCompleteBroker bcb = new BrokerCompleteBroker();
			if (exportTerrGateways) {
				bcb.refresh(_bac);
				bcb.refreshTerritoryAndGateways(_bac);
				checkDefaultBrokerFlag(bcb);

			}

			bcc.servers[0].brokers = new BrokerCompleteBroker[] { bcb };

		} catch (BrokerException e) {
			throw new DeployerRuntimeException(e);
		}
	}

	private void checkDefaultBrokerFlag(BrokerCompleteBroker broker) throws DeployerRuntimeException {
		// The broker is marked as the default when its name matches the name the server reports as
		// its default broker.
		broker.is_default = broker.broker_name.equals(getDefaultBrokerName(_brokerHost));
	}

	/**
	 * The name comes from a separate server client, opened with the same connection settings and
	 * destroyed right after the call.
	 */
	private String getDefaultBrokerName(String hostAndPort) throws DeployerRuntimeException {
		BrokerServerClient serverClient;
		try {
			serverClient = new BrokerServerClient(hostAndPort, getConnectionDescriptor());
			try {
				return serverClient.getDefaultBrokerName();
			} finally {
				serverClient.destroy();
			}
		} catch (BrokerException e) {
			throw new DeployerRuntimeException(e);
		}
	}
}
