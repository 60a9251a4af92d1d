package com.zallador.broker.deployer.trans.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.util.Util;

/**
 * 
 * Encapsulates information about an Asset.
 *
 */

public class Asset {

	private AssetType _type;
	private String _id;
	private boolean _exists;
	private String _path;
	private String _parentId;
	private String _fullName;
	/**
	 * False until setHasChildren is called.
	 */
	private boolean _hasChildren = false;
	private String _status;
	private String _name;

	/**
	 * Creates an instance of this class
	 * 
	 * @param id
	 *            the id of an asset
	 * @param type
	 *            the type of an asset
	 */
	public Asset(String id, AssetType type) {
		// Id and type have no setters, so the two fields used by equals stay fixed after
		// construction.
		_id = id;
		_type = type;
	}

	/**
	 * Returns the folder path of this asset
	 * 
	 * @return the folder path of this asset
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * Sets folder path of this asset
	 * 
	 * @param _path
	 *            folder path of this asset
	 */
	public void setPath(String _path) {
		this._path = _path;
	}

	/**
	 * Returns id of the folder which is parent of this asset
	 * 
	 * @return id of the folder which is parent of this asset
	 */
	public String getParentId() {
		return _parentId;
	}

	/**
	 * Sets the id of the folder which is parent of this asset
	 * 
	 * @param _parentId
	 *            id of the folder which is parent of this asset
	 */
	public void setParentId(String _parentId) {
		this._parentId = _parentId;
	}

	/**
	 * Returns the full name of the asset which also includes asset's folder
	 * path
	 * 
	 * @return the full name of the asset which also includes asset's folder
	 *         path
	 */
	public String getFullName() {
		return _fullName;
	}

	/**
	 * Sets the full name of the asset which also includes asset's folder path
	 * 
	 * @param _fullName
	 *            full name of the asset including folder path
	 */
	public void setFullName(String _fullName) {
		this._fullName = _fullName;
	}

	/**
	 * Returns a flag indicating if this asset is a folder and contains
	 * sub-folders or assets
	 * 
	 * @return flag indicating if this asset is a folder and contains
	 *         sub-folders or assets
	 */
	public boolean hasChildren() {
		return _hasChildren;
	}

	/**
	 * Sets flag indicating if this asset is a folder and contains subfolders or
	 * assets
	 * 
	 * @param _hasChildren
	 *            flag indicating if this asset is a folder and contains
	 *            subfolders or assets or not
	 */
	public void setHasChildren(boolean _hasChildren) {
		this._hasChildren = _hasChildren;
	}

	/**
	 * Returns the current status of this asset
	 * 
	 * @return current status of this asset
	 */
	public String getStatus() {
		return _status;
	}

	/**
	 * Sets the status of this asset
	 * 
	 * @param _status
	 *            status of this asset
	 */
	public void setStatus(String _status) {
		this._status = _status;
	}

	/**
	 * Returns a flag indicating if this asset exists in the target
	 * 
	 * @return a flag indicating if this asset exists in the target
	 */
	public boolean exists() {
		return _exists;
	}

	/**
	 * Sets flag indicating if this asset exists in the target
	 * 
	 * @param exists
	 *            Sets flag indicating if this asset exists in the target
	 */
	public void setExists(boolean exists) {
		_exists = exists;
	}

	/**
	 * Returns type of the asset
	 * 
	 * @return type of the asset
	 */
	public AssetType getType() {
		return _type;
	}

	/**
	 * Returns id of the asset
	 * 
	 * @return id of the asset
	 */
	public String getId() {
		return _id;
	}

	/**
	 * A name set here takes precedence over the one getName would parse from the id.
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * method returns true if id's and type's of both
	 * [com.zallador.broker.deployer.trans.impl.Asset] instances are same,
	 * else false.
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		// Only id and type are compared; name, path, status and the other fields are ignored. This
		// asset's id and type must be non-null.
		boolean equals = true;

		if (obj instanceof Asset) {
			Asset assetObj = (Asset) obj;
			equals = (this._id.equals(assetObj._id) && this._type
					.equals(assetObj._type));

		} else
			equals = false;

		return equals;
	}

	/**
	 * Built from id and type, the two fields that equals compares.
	 */
	@Override
	public int hashCode() {
		return 31 * _id.hashCode() + _type.hashCode();
	}
	
	/**
	 * returns the name of an asset if set
	 * else extracts the name from the asset 
	 * id and returns.
	 * 
	 * @return assetName.
	 *
	 */
	public String getName() throws DeployerRuntimeException
	{
		// An explicitly set name wins, and the id is not parsed.
		if(_name != null)
			return _name;
		
		// Element 1 of the parsed id is taken as the name. A null parse result or a null name
		// raises "1068" with the id.
		String assetDetails[] = Util.parseAssetId(_id);
		String assetName = null;
		if(assetDetails != null && assetDetails[1] != null)
		{
			assetName = assetDetails[1];
		}
		else
		{
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,ACDLResources.ERROR_INVALID_ASSETTYPE,_id);
		}		
		return assetName;
	}

}
