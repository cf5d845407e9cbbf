package com.valredor.connectors.i2;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.CxContext;
import CxCommon.CxVersion;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;

import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBOMultipleInputsException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBOMultipleInstanceIdsException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBOMultipleOutputsException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBONoInputException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBONoInstanceIdException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBONoOutputException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;

/**
 * WrapperBO utility class.
 * This util class provides the analysis of the structure of the wrapper business object
 * that indicates which input,output and instanceid exist. Only one of each is allowed and 
 * exceptions will be thrown if more than one is present.
 *
 */
public class i2AdapterWrapperBOUtil {
	
	public static final String COPYRIGHT = "(C) Copyright Example Software Ltd. 2003.";

	/**
	 * Each role keeps a count plus the index, name and type of the last matching attribute. The
	 * getters hand these out only when the count is exactly one.
	 */
	private int noOfInputAttributes=0;
	private int inputAttributeIndex;
	private String inputAttributeType;
	private String inputAttributeName;

	private int noOfOutputAttributes=0;
	private int outputAttributeIndex;
	private String outputAttributeType;
	private String outputAttributeName;

	private int noOfInstanceIdAttributes=0;
	private int instanceIdAttributeIndex;
	private String instanceIdAttributeType;
	private String instanceIdAttributeName;

	/**
	 * The constructor prevents the calling class from creating the class with a null CWConnectorBusObj.
	 * Thus there is no need to to check that any of the method parameters are null.
	 * 
	 * @param inWrapperBO a Wrapper BO that is constructed from a connector metadata file.
	 */
	public i2AdapterWrapperBOUtil(CWConnectorBusObj inWrapperBO) {
		
		if (inWrapperBO != null) {
			// Attributes are scanned in order from index 0. When several match one role, later
			// ones overwrite the stored index, name and type, while the count records every match,
			// so the getters then throw the Multiple exception.
			for (int i=0;i<inWrapperBO.getAttrCount();i++) {
				try {
					// ASI text is trimmed and compared without case, so " TYPE=Input " counts as
					// an input. The input test runs first, then output, then the instance id name,
					// so an attribute takes at most one role. An attribute named MO_Instance whose
					// ASI is type=input counts only as the input.
					if (inWrapperBO.getAppText(i).trim().equalsIgnoreCase(i2AdapterConstant.WRBO_INPUT_ATTRIBUTE_ASI)) {
						inputAttributeIndex = i;
						inputAttributeName = inWrapperBO.getAttrName(i);
						inputAttributeType = inWrapperBO.getTypeName(i);
						noOfInputAttributes++;
					} else if (inWrapperBO.getAppText(i).trim().equalsIgnoreCase(i2AdapterConstant.WRBO_OUTPUT_ATTRIBUTE_ASI)) {
						outputAttributeIndex = i;
						outputAttributeName = inWrapperBO.getAttrName(i);
						outputAttributeType = inWrapperBO.getTypeName(i);
						noOfOutputAttributes++;
					} else if (inWrapperBO.getAttrName(i).equalsIgnoreCase(i2AdapterConstant.WRBO_INSTANCE_ID_FIELD_NAME)) {
						instanceIdAttributeIndex = i;
						instanceIdAttributeName = inWrapperBO.getAttrName(i);
						instanceIdAttributeType = inWrapperBO.getTypeName(i);
						noOfInstanceIdAttributes++;
					}
				} catch (AttributeNotFoundException e) {
					// An attribute that cannot be read is logged with its index and the BO name
					// and then skipped. Its role count is not raised because the increment is the
					// last step, and the scan carries on with the next attribute.
					CWConnectorUtil.generateAndLogMsg(
							91505,
							6,	
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							String.valueOf(i),
							inWrapperBO.getName());
				}
			}
		}
		// Failures in this block are only logged. BusObjSpecNameNotFoundException never leaves the
		// constructor, and the counts set above stay as they are.
		try {
			BusinessObject thisBO = new BusinessObject(inWrapperBO.getName());
			// A missing spec at LATESTVERSION is logged but does not stop construction.
			if (CxContext.getSpecDir().find(inWrapperBO.getName(), CxVersion.LATESTVERSION) == null) {
				CWConnectorUtil.generateAndLogMsg(
				91061,
				6,	
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
				String.valueOf(inWrapperBO.getName()),"Version: "+CxVersion.LATESTVERSION.toString());
			}
			BusObjSpec bosp1 = ((BusObjSpec) thisBO.getSpecFor());

		} catch (BusObjSpecNameNotFoundException e) {
			// Same message number as the missing-spec case, with the exception text in place of
			// the version.
			CWConnectorUtil.generateAndLogMsg(
					91061,
					6,	
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					String.valueOf(inWrapperBO.getName()),
					e.getMessage());

		}
	}

	/****************************************************
	 * 
	 * Methods for the input WrapperBO Attribute 
	 * 
	 ****************************************************/
	/**
	 * @return Returns the type of the wrapperbo's input attribute
	 * @throws i2AdapterWrapperBONoInputException if the wrapperbo
	 * does not have any input attributes.
	 * @throws i2AdapterWrapperBOMultipleInputsException if the
	 * wrapperbo has more than one input attribute.
	 */
	public String getInputAttributeType() throws i2AdapterWrapperBONoInputException, i2AdapterWrapperBOMultipleInputsException {
		// Exactly one input is required. Zero and many raise different exceptions, so callers can
		// tell an absent input from an ambiguous one.
		if (noOfInputAttributes==1) {
			return inputAttributeType;
		} else if (noOfInputAttributes==0) {
			throw new i2AdapterWrapperBONoInputException();
		} else {
			throw new i2AdapterWrapperBOMultipleInputsException();
		}
	}
	/**
	 * @return Returns the name of the wrapperbo's input attribute
	 * @throws i2AdapterWrapperBONoInputException if the wrapperbo
	 * does not have any input attributes.
	 * @throws i2AdapterWrapperBOMultipleInputsException if the
	 * wrapperbo has more than one input attribute.
	 */
	public String getInputAttributeName() throws i2AdapterWrapperBONoInputException, i2AdapterWrapperBOMultipleInputsException {
		if (noOfInputAttributes==1) {
			return inputAttributeName;
		} else if (noOfInputAttributes==0) {
			throw new i2AdapterWrapperBONoInputException();
		} else {
			throw new i2AdapterWrapperBOMultipleInputsException();
		}
	}
	/**
	 * @return Returns the index of the wrapperbo's input attribute
	 * @throws i2AdapterWrapperBONoInputException if the wrapperbo
	 * does not have any input attributes.
	 * @throws i2AdapterWrapperBOMultipleInputsException if the
	 * wrapperbo has more than one input attribute.
	 */
	public int getInputAttributeIndex() throws i2AdapterWrapperBONoInputException, i2AdapterWrapperBOMultipleInputsException {
		if (noOfInputAttributes==1) {
			// The index is the attribute's 0-based position in the wrapper BO, taken from the
			// constructor scan.
			return inputAttributeIndex;
		} else if (noOfInputAttributes==0) {
			throw new i2AdapterWrapperBONoInputException();
		} else {
			throw new i2AdapterWrapperBOMultipleInputsException();
		}
	}
	/****************************************************
	 * 
	 * Methods for the output Attribute 
	 * 
	 ****************************************************/
	/**
	 * @return Returns the type of the wrapperbo's output attribute
	 * @throws i2AdapterWrapperBONoOutputException if the wrapperbo
	 * does not have any output attributes.
	 * @throws i2AdapterWrapperBOMultipleOutputsException if the
	 * wrapperbo has more than one output attribute.
	 */
	public String getOutputAttributeType() throws i2AdapterWrapperBONoOutputException, i2AdapterWrapperBOMultipleOutputsException {
		// Same one-only rule as the input getters: zero outputs and several outputs raise
		// different exceptions.
		if (noOfOutputAttributes==1) {
			return outputAttributeType;
		} else if (noOfOutputAttributes==0) {
			throw new i2AdapterWrapperBONoOutputException();
		} else {
			throw new i2AdapterWrapperBOMultipleOutputsException();
		}
	}
	/**
	 * @return Returns the name of the wrapperbo's output attribute
	 * @throws i2AdapterWrapperBONoOutputException if the wrapperbo
	 * does not have any output attributes.
	 * @throws i2AdapterWrapperBOMultipleOutputsException if the
	 * wrapperbo has more than one output attribute.
	 */
	public String getOutputAttributeName() throws i2AdapterWrapperBONoOutputException, i2AdapterWrapperBOMultipleOutputsException {
		if (noOfOutputAttributes==1) {
			return outputAttributeName;
		} else if (noOfOutputAttributes==0) {
			throw new i2AdapterWrapperBONoOutputException();
		} else {
			throw new i2AdapterWrapperBOMultipleOutputsException();
		}
	}
	/**
	 * @return Returns the index of the wrapperbo's output attribute
	 * @throws i2AdapterWrapperBONoOutputException if the wrapperbo
	 * does not have any output attributes.
	 * @throws i2AdapterWrapperBOMultipleOutputsException if the
	 * wrapperbo has more than one output attribute.
	 */
	public int getOutputAttributeIndex() throws i2AdapterWrapperBONoOutputException, i2AdapterWrapperBOMultipleOutputsException {
		if (noOfOutputAttributes==1) {
			return outputAttributeIndex;
		} else if (noOfOutputAttributes==0) {
			throw new i2AdapterWrapperBONoOutputException();
		} else {
			throw new i2AdapterWrapperBOMultipleOutputsException();
		}
	}
	/****************************************************
	 * 
	 * Methods for the Instance ID Attribute 
	 * 
	 ****************************************************/
	/**
	 * @return Returns the instanceid attribute type if available
	 * @throws i2AdapterWrapperBONoInstanceIdException if the wrapperbo
	 * does not have an instance id attribute.
	 * @throws i2AdapterWrapperBOMultipleInstanceIdsException if the
	 * wrapperbo has more than one instance id attribute.
	 */
	public String getInstanceIdAttributeType() throws i2AdapterWrapperBONoInstanceIdException, i2AdapterWrapperBOMultipleInstanceIdsException {
		// Same one-only rule applies to the instance id attribute found by name.
		if (noOfInstanceIdAttributes==1) {
			return instanceIdAttributeType;
		} else if (noOfInstanceIdAttributes==0) {
			throw new i2AdapterWrapperBONoInstanceIdException();
		} else {
			throw new i2AdapterWrapperBOMultipleInstanceIdsException();
		}
	}
	/**
	 * @return Returns the instanceid attribute name if available
	 * @throws i2AdapterWrapperBONoInstanceIdException if the wrapperbo
	 * does not have an instance id attribute.
	 * @throws i2AdapterWrapperBOMultipleInstanceIdsException if the
	 * wrapperbo has more than one instance id attribute.
	 */
	public String getInstanceIdAttributeName() throws i2AdapterWrapperBONoInstanceIdException, i2AdapterWrapperBOMultipleInstanceIdsException {
		if (noOfInstanceIdAttributes==1) {
			return instanceIdAttributeName;
		} else if (noOfInstanceIdAttributes==0) {
			throw new i2AdapterWrapperBONoInstanceIdException();
		} else {
			throw new i2AdapterWrapperBOMultipleInstanceIdsException();
		}
	}
	/**
	 * @return Returns the instanceid attribute index if available
	 * @throws i2AdapterWrapperBONoInstanceIdException if the wrapperbo
	 * does not have an instance id attribute.
	 * @throws i2AdapterWrapperBOMultipleInstanceIdsException if the
	 * wrapperbo has more than one instance id attribute.
	 */
	public int getInstanceIdAttributeIndex() throws i2AdapterWrapperBONoInstanceIdException,i2AdapterWrapperBOMultipleInstanceIdsException {
		if (noOfInstanceIdAttributes==1) {
			return instanceIdAttributeIndex;
		} else if (noOfInstanceIdAttributes==0) {
			throw new i2AdapterWrapperBONoInstanceIdException();
		}
		else {
			throw new i2AdapterWrapperBOMultipleInstanceIdsException();
		}
	}
}
