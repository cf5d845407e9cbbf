package com.valredor.connectors.JMS;

import AppSide_Connector.CwBiDiDefVal;
import AppSide_Connector.CwBiDiEngine;

import java.util.Hashtable;

public class BiDiTransformation {

	/**
	 * If true, perform BiDi related data transformations.
	 */
	private boolean bidiTransform = false;

	/**
	 * Parameters describing the type of BiDi transformation that will occur.
	 */
	private String bidiAppFormat = null;
	private String bidiMetaDataFormat = null;

	/**
	 * The BiDi transformation class. This is used via a reference to the CwBiDiDefVal class.
	 */
	private CwBiDiDefVal bidiEng = null;
	
	public BiDiTransformation(Hashtable properties) {
		
		if (properties != null) {
			// Check to see if a BiDi transformation has been specified, and if it has initialise the internal variables.
			String strBidiTransform = (String) properties.get("BiDi.Transformation");
			
			// Boolean.valueOf is true only for "true" in any letter case; any other text leaves
			// transformation off.
			if (strBidiTransform != null) {
				bidiTransform = Boolean.valueOf(strBidiTransform).booleanValue();
			}
			
			// The engine and formats are created only when transformation is on. Both transform
			// methods check the flag first, so they never touch a null engine.
			if (bidiTransform) {
				bidiAppFormat = (String) properties.get("BiDi.Application");
				bidiMetaDataFormat = (String) properties.get("BiDi.Metadata");	
				bidiEng = new CwBiDiDefVal();
			}
		}
	}
	
	/**
	 * Transforms the metadata (e.g. destination names) using the BiDi metadata format.
	 */
	public String bidiTransformMetaData(String sourceData) {
		// BiDi transformation required?
		if (bidiTransform && sourceData != null) {
			// Metadata is transformed using the metadata format as both the source and the target.
			sourceData = bidiEng.BiDiDefValTransformation(sourceData, bidiMetaDataFormat,
				bidiMetaDataFormat);
		}
		
		return sourceData;
	}
	
	/**
	 * Transforms the content data to the application BiDi format. 
	 */
	public String bidiTransformContentData(String sourceData) {
		// BiDi transformation required?
		if (bidiTransform && sourceData != null) {
			sourceData = CwBiDiEngine.BiDiStringTransformation(sourceData, null,
					bidiAppFormat);
		}
		
		return sourceData;
	}
	
	/**
	 * Returns if a BiDi transformation should be performed or not.
	 * @return
	 */
	public boolean shouldPerformBiDiTransform() {
		return bidiTransform;	
	}

}
