package com.zallador.broker.deployer.trans.impl;

import com.zallador.broker.deployer.CompositeType;

import java.util.List;

/**
 * 
 * Used to hold information of the assets of a composite
 *
 */

public class Artifact {

	/**
	 * Name of the composite
	 */
	private String _compositeName;
	
	/**
	 * Type of composite
	 */
	private CompositeType _compositeType;	
	
	/**
	 * List of assets in the composite
	 */
	private List<Asset> _assetList;	
	
	/**
	 * Returns the name of the composite
	 * 
	 * @return name of the composite
	 */
	public String getCompositeName() {
		return _compositeName;
	}
	
	/**
	 * Sets the name of the composite
	 * 
	 * @param compositeName 
	 * 			name of the composite
	 */
	public void setCompositeName(String compositeName) {
		_compositeName = compositeName;
	}	
	
	/**
	 * Returns the type of composite
	 * 
	 * @return type of composite
	 */
	public CompositeType getCompositeType() {
		return _compositeType;
	}
	
	/**
	 * Sets the type of composite
	 * 
	 * @param compositeType
	 * 			 Type of composite
	 */
	public void setCompositeType(CompositeType compositeType) {
		_compositeType= compositeType;
	}

	/**
	 * Returns a list of assets in the composite
	 * 
	 * @return a list of assets in the composite
	 */
	public List<Asset> getAssetList() {
		// Returns the stored list itself, so changes made by a caller show up here; null until
		// setAssetList is called.
		return _assetList;
	}

	/**
	 * Sets the list of assets in the composite
	 * 
	 * @param assetList a list of assets in the composite
	 */
	public void setAssetList(List<Asset> assetList) {
		// Keeps the given reference as is, without copying it.
		_assetList = assetList;
	}	
	
}
