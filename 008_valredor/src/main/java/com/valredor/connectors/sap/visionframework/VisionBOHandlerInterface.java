package com.valredor.connectors.sap.visionframework;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

/**
 * VisionBOHandlerInterface is the interface that must be implemented for 
 * use with the <code>VisionBOHandler</code> class
 */
public interface VisionBOHandlerInterface {

	/**
	 * doVerbForVision accepts the <code>BusinessObjectInterface</code> object
	 * and process the SAP business operation.
	 * 
	 * @param boi
	 * @param retStatus
	 * @return int value based on status of the operation.
	 */
	public int doVerbForVision ( BusinessObjectInterface boi, ReturnStatusDescriptor retStatus );
	
}
