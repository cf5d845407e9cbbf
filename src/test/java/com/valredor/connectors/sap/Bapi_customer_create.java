package com.valredor.connectors.sap;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxStatusConstants;

import com.sap.mw.jco.JCO;
import com.valredor.connectors.sap.codegen.BapiBOHandlerBase;
import com.valredor.connectors.sap.rfcservermodule.RfcServerFunction;
import com.valredor.connectors.sap.rfcservermodule.SapRfcServerConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;

/**
 * A server handler for BAPI_CUSTOMER_CREATE as the handler generator writes one (here the
 * asynchronous form): the function's imports become the business object named for the function,
 * which is delivered to the broker.
 */
public class Bapi_customer_create extends BapiBOHandlerBase implements RfcServerFunction {

	public String getRfcFunctionName() {
		return "BAPI_CUSTOMER_CREATE";
	}

	public JCO.Repository getBORepository() {
		return (JCO.Repository) getRepository();
	}

	public int process(JCO.Function function, String listenerThreadName) {
		try {
			BusinessObjectInterface bo = JavaConnectorUtil.createBusinessObject(SapRfcServerConnectorAgent.getBOName(getRfcFunctionName()));
			bo.setVerb("Create");
			if (doRfcDatatoBusObj(bo, function, function.getImportParameterList(), "I") != 0) {
				return CxStatusConstants.FAIL;
			}
			return VisionConnectorAgent.getCWSapConnManager().gotApplEvent(bo) == 0 ? CxStatusConstants.SUCCEED : CxStatusConstants.FAIL;
		} catch (Exception e) {
			logMessage(28012, JavaConnectorUtil.XRD_ERROR, getClass().getName(), e.toString(), null, null);
			return CxStatusConstants.FAIL;
		}
	}
}
