/*
 * Loads an ACDL composite with AcdlManager and sorts its assets by implementation type. Callers
 * can then ask which clients, client groups, document types and JMS destinations it holds, and
 * whether the dependencies of a client or client group are present in the same ACDL.
 * createBrokerDependencyList must run first, because it fills every array and map that the getters
 * and resolution checks read; before that they return null or report no dependencies. The source
 * is either a file name or a caller-supplied stream, and the stream is closed after loading.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ACDLReader {

	/**
	 * The chosen constructor sets only one of _inputFileName and _inputStream;
	 * createBrokerDependencyList uses the stream whenever it is non-null.
	 */
	private String _inputFileName = null;
	private InputStream _inputStream = null;
	/**
	 * Maps an asset name to its dependency references, each with its first seven characters
	 * dropped. An entry exists only when the asset has at least one dependency.
	 */
	private Map<String, List<String>> _clientGroupsDependenciesMapping = new HashMap<String, List<String>>();
	private Map<String, List<String>> _clientsDependenciesMapping = new HashMap<String, List<String>>();
	private Map<String, List<String>> _destinationDependenciesMapping = new HashMap<String, List<String>>();
	/**
	 * Null rather than empty when the ACDL has no asset of that kind, which is how the resolution
	 * checks tell that none is present.
	 */
	private String[] _documentTypes = null;
	private String[] _clientGroups = null;
	private String[] _clients = null;
	private String[] _jmsDestinations = null;

	private String _compositeName = null;
	/**
	 * Filled by addCreatedDocs and addCreatedClientGroups; duplicates are kept.
	 */
	private List<String> _createdDocs = new ArrayList<String>();
	private List<String> _createdClientGroups = new ArrayList<String>();
	private AcdlCompositeAsset _compositeAsset = null;
	private List<AcdlAsset> _assets = null;
	
	public ACDLReader(String inputFileName) {
		super();
		_inputFileName = inputFileName;
	}
	
	public ACDLReader(InputStream inputStream) {
		super();
		_inputStream = inputStream;
	}
	
	public void createBrokerDependencyList() throws DeployerRuntimeException {
		InputStream fis = null;
	
		try {
			AcdlManager acdlManager = new AcdlManager();
			// The stream branch uses the caller's stream as it is, and the finally block below
			// closes it, so that stream can be read only once.
			if (_inputStream == null) {
				
				File file = new File(_inputFileName);
				fis = new FileInputStream(file);
			} else {
				fis = _inputStream;
			}

			try {
				_compositeAsset = acdlManager.loadFromInputStream(fis);
				_compositeName = _compositeAsset.getName();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
			
			_assets = _compositeAsset.getAssets();
			List<String> clientLst = new ArrayList<String>();
			List<String> clientGroupLst = new ArrayList<String>();
			List<String> docTypesLst = new ArrayList<String>();
			List<String> jmsDestLst = new ArrayList<String>();
			List<String> jndiCtxLst = new ArrayList<String>();
			
			// Implementation types other than the five listed are neither collected nor mapped,
			// but their dependency strings are still built.
			for (Iterator<AcdlAsset> assetsIter = _assets.iterator(); assetsIter.hasNext();) {
				AcdlAsset asset = assetsIter.next();
				String implType = asset.getImplementation().getType();
				
				if (implType.equals("Client")) {
					clientLst.add(asset.getName());
				}
				else if (implType.equals("ClientGroup")) {
					clientGroupLst.add(asset.getName());
				}
				else if (implType.equals("DocumentType")) {
					docTypesLst.add(asset.getName());
				}
				else if (implType.equals("JMSDestination")) {
					jmsDestLst.add(asset.getName());
				}
				else if (implType.equals("JndiContext")) {
					jndiCtxLst.add(asset.getName());
				}
				
				
				List<AcdlAssetDependency> dependencies = asset.getDependencies();
				
				List<String> newDependencies = new ArrayList<String>();
				for (int j = 0; j < dependencies.size(); j++) {
					// Keeps everything after the first seven characters of the reference. A
					// reference shorter than that throws StringIndexOutOfBoundsException, which
					// the catch below turns into a DeployerRuntimeException.
					String dependency = dependencies.get(j).getDependency().substring(7);
					newDependencies.add(dependency);
					
				}
				// Assets without dependencies get no map entry, so lookups for them return null
				// and both resolution checks report them as resolved.
				if(asset.getDependencies().size() > 0) {
					if (implType.equals("ClientGroup")) {
						_clientGroupsDependenciesMapping.put(asset.getName(), newDependencies);
					}
					else if (implType.equals("Client")){
						_clientsDependenciesMapping.put(asset.getName(), newDependencies);
					}
					else if (implType.equals("JMSDestination")){
						_destinationDependenciesMapping.put(asset.getName(), newDependencies);
					}
				}
			}

			// An empty list becomes null. For example, an ACDL with two clients and no groups
			// gives a two-element _clients and a null _clientGroups.
			_clients = clientLst.size()==0 ? null : clientLst.toArray(new String[clientLst.size()]);
			_clientGroups = clientGroupLst.size()==0 ? null : clientGroupLst.toArray(new String[clientGroupLst.size()]);
			_documentTypes = docTypesLst.size()==0 ? null : docTypesLst.toArray(new String[docTypesLst.size()]);
			_jmsDestinations = jmsDestLst.size()==0 ? null : jmsDestLst.toArray(new String[jmsDestLst.size()]);
			
		} catch(Exception e) {
			// Any I/O, parse or processing failure ends here, and only the cause's localized
			// message survives, as the single message argument.
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_ACDL_DEPENDENCY_LIST, new String[] {e.getLocalizedMessage()});
		}
	}
		
	public void addCreatedDocs(String docName) {
		_createdDocs.add(docName);
	}
	
	public void addCreatedClientGroups(String cgName) {
		_createdClientGroups.add(cgName);
	}
	
	/**
	 * True when the group has no recorded dependencies. Otherwise every dependency must match a
	 * document type name in the ACDL; an ACDL without document types holds none of them.
	 */
	public boolean isClientGroupDependencyResolved(String assetName) {
		List<String> dependencies = _clientGroupsDependenciesMapping.get(assetName);
		boolean dependencyMet = true;
		if (_documentTypes!=null) {
			if (dependencies != null) {
				for (int i = 0; i < dependencies.size(); i++) {
					String dependencyName = dependencies.get(i);
					// The loop does not stop at the first miss, and any absent dependency makes
					// the result false. For example, dependencies [A, B] with document types [A]
					// give false.
					List<String> docList = Arrays.asList(_documentTypes);
					if (!docList.contains(dependencyName)) {
						dependencyMet = false;
					}
				}
			}
		} else {
			dependencyMet = dependencies == null;
		}
		return dependencyMet;
	}
	
	/**
	 * Returns a fresh array of the mapped references, or null when the group had no dependencies
	 * or the name is unknown.
	 */
	public String[] getClientGroupDependencies(String assetName) {
		List<String> dependencies = _clientGroupsDependenciesMapping.get(assetName);
		String[] docTypes = null;
		if (dependencies != null) {
			docTypes = dependencies.toArray(new String[dependencies.size()]);
		}
		return docTypes;
	}
	
	public String[] getClientDependencies(String assetName) {
		List<String> dependencies = _clientsDependenciesMapping.get(assetName);
		String[] clientGps = null;
		if (dependencies != null) {
			clientGps = dependencies.toArray(new String[dependencies.size()]);
		}
		return clientGps;
	}
	
	/**
	 * True when the client has no recorded dependencies. Otherwise every dependency must match a
	 * client group name in the ACDL; an ACDL without client groups holds none of them.
	 */
	public boolean isClientDependencyResolved(String assetName) {
		List<String> dependencies = _clientsDependenciesMapping.get(assetName);
		boolean dependencyMet = true;
		if(_clientGroups != null) {
			if (dependencies != null) {
				for (int i = 0; i < dependencies.size(); i++) {
					String dependencyName = dependencies.get(i);
					List<String> clientGpList = Arrays.asList(_clientGroups);
					if (!clientGpList.contains(dependencyName)) {
						dependencyMet = false;
					}
				}
			}
		} else {
			dependencyMet = dependencies == null;
		}
		
		return dependencyMet;
	}

	/**
	 * Returns true for every name without consulting _destinationDependenciesMapping.
	 */
	public boolean isJmsDestinationDependencyResolved(String assetName) {
		boolean dependencyMet = true;
		
		return dependencyMet;
	}

	/**
	 * The getters hand out the internal arrays themselves, so a caller's changes are seen by the
	 * resolution checks. Each array is null before loading or when that kind of asset is absent.
	 */
	public String[] getClientsInACDL() {
		return _clients;
	}
	public String[] getClientGroupsInACDL() {
		return _clientGroups;
	}

	public String[] getDocumentTypesInACDL() {
		return _documentTypes;
	}
	
	public String[] getJmsDestinationsInACDL() {
		return _jmsDestinations;
	}
	
	public String getCompositeName() {
		return _compositeName;
	}

}
