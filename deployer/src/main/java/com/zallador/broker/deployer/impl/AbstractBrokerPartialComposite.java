/*
 * Provides the shared base for building partial composites. The constructor picks or creates a
 * working folder. Subclasses write the partial ACDL and binary files into that folder and store
 * them in the protected fields, and callers read them back through the getters. Report messages
 * come from the listener that subclasses feed during a build. cleanup deletes the folder's files
 * but removes the folder itself only when the constructor created it, so a directory that already
 * existed stays in place.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.deployer.common.acdl.PartialComposite;

import java.io.File;
import java.util.List;

public abstract class AbstractBrokerPartialComposite implements PartialComposite {
	/**
	 * Set by subclasses once the partial files are created; it stays null until then, and so does
	 * the getter's result.
	 */
	protected File _partialBinaryFile=null;
	protected File _partialACDLFile=null;
	/**
	 * True only when the constructor made the folder with mkdirs; cleanup uses it to decide
	 * whether the folder itself may be deleted.
	 */
	protected boolean _isTempDirectoryCreated = false;
	protected File _tempDirectory=null;
	protected DeployerMessageListener _listener = new DeployerMessageListener();
	
	
	/**
	 * There are three cases: an existing directory is used as is, a missing path is created with
	 * all its parents and rejected if that fails, and an existing plain file is rejected. A path
	 * that exists but is neither leaves _tempDirectory null, which makes cleanup do nothing.
	 */
	public AbstractBrokerPartialComposite(String folderPath) throws DeployerRuntimeException
	{
		File tempFolderFile= null;
		this._tempDirectory = null;
		tempFolderFile = new File(folderPath);
		
		if(tempFolderFile.exists() && tempFolderFile.isDirectory())
		{
			this._tempDirectory = tempFolderFile;
		}
		else if(!tempFolderFile.exists())
		{
			boolean dirFormed = tempFolderFile.mkdirs();
			this._isTempDirectoryCreated = dirFormed;
			if(!dirFormed)
			{
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, folderPath);
			}
			if(!tempFolderFile.isDirectory())
			{
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, folderPath);
			}
			this._tempDirectory = tempFolderFile;
		}
		else if(tempFolderFile.isFile())
		{
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, folderPath);
		}
	}

	
	
	@Override
	public boolean cleanup() {
		
		boolean fileDeleted = false;
		if(this._tempDirectory!=null && this._tempDirectory.exists())
		{
			// Deletes only direct children and ignores each result; File.delete does not remove a
			// non-empty subdirectory.
			File[] filesInTempFolder = this._tempDirectory.listFiles();
			if(filesInTempFolder!=null)
			{
				for(File tempFile:filesInTempFolder) 
				{
					tempFile.delete();
					
				}
			}
			
			if(this._isTempDirectoryCreated)
			{
				fileDeleted= this._tempDirectory.delete();
			}
			
		}
		// Returns true only if the folder itself was removed, so a reused existing folder always
		// yields false even after its files are gone.
		return fileDeleted;
	}
	

	@Override
	public File getPartialAcdl() {
		
		return this._partialACDLFile;
	}

	@Override
	public File getPartialBinary() {
		
		return this._partialBinaryFile;
	}

	@Override
	public List<AcdlReportMessage> getReportMessages() {
		
		return this._listener.getAcdlReportMessages();
	}

	/**
	 * Replace mode is fixed off, and setPatchId and setReplace keep no state.
	 */
	@Override
	public boolean isReplace() {
		
		return false;
	}

	@Override
	public void setPatchId(String patchId) {
	}

	@Override
	public void setReplace(boolean replace) {
	}
	
}
