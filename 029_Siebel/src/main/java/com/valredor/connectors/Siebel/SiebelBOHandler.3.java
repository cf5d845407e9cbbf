package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateAndCommitException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import java.util.Hashtable;

/**
 * Runs the create, update, retrieve and delete operations against a Siebel
 * business object and its child components.
 */
public class SiebelBOHandler extends CWConnectorBOHandler {

	/**
	 * Supplies the Siebel version that is read in every finally block before the business object
	 * is released.
	 */
	private SiebelBeanPool beanPool = null;
	/**
	 * Overwritten from beanPool before each release; 7 is only the starting value.
	 */
	private int siebelVersion = 7;

	/**
	 * Creates the Siebel data for connectorBusObj, either as one component or as one component per
	 * child attribute. Returns 1 on success. Every lookup or component failure is logged and
	 * rethrown as SiebelCreateException.
	 */
	public int doCreate(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelCreateException {
		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		int rc = 1;
		try{
			// Every operation starts by looking up the ASI by the connector object's name. On
			// failure, message 35119 is logged without the name.
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelCreateException();
		}
		// The ASI table must hold "ON". If it also holds "CN", the object maps to a single
		// component (flat). Otherwise each attribute is a child whose own ASI supplies a "CN"
		// within the same Siebel business object.
		Hashtable busObjInfo = aSI.getBusObjASItable();
		String busObjName = (String)busObjInfo.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelCreateException();
		}
		String busCompName = (String)busObjInfo.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelCreateException();
		}
		// The objName & busCompName != null -> flat agent
		if(busObjName != null && busCompName != null){
			try{		
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelCreateException();
				}
				try{
					doComponentCreateAndCommit(connectorBusObj, busComp);
				}catch(SiebelComponentCreateAndCommitException e){
					SiebelUtility.logMsg(35077, 6, connectorBusObj.getName());
					throw new SiebelCreateException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				// This release sits in finally, so the business object is freed both on success
				// and when a component step throws. It is released only when the bean pool reports
				// version 7; for any other version it is not released here.
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				// The bound stops one short of getAttrCount(), so the last attribute is never
				// visited. Attributes marked ignore are skipped.
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						try{
							// Each child needs its own ASI with a "CN" entry. A missing entry or a
							// failing child ends the whole create with SiebelCreateException.
							// Children committed before that point are not undone here.
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException exception1){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelCreateException();
						}
						busObjInfo = bCInfo.getBusObjASItable();
						busCompName = (String)busObjInfo.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelCreateException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelCreateException();
						}
						try{
							doComponentCreateAndCommit(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentCreateAndCommitException e){
							SiebelUtility.logMsg(35077, 6, nestedConnectorBusObj.getName());
							throw new SiebelCreateException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelCreateException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelCreateException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		return rc;
	}
	
	/**
	 * Updates the Siebel data for connectorBusObj through one component, or through one component
	 * per child attribute. Failures are logged and rethrown as SiebelUpdateException. The returned
	 * rc is the result of the last component update.
	 */
	public int doUpdate(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelUpdateException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		Hashtable objElement = null;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelUpdateException();
		}
		objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelUpdateException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to retrieve the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelUpdateException();
		}
		// The objName & busCompName != null -> flat agent
		if(busObjName != null && busCompName != null ){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelUpdateException();
				}
				try{
					rc = doComponentUpdate(connectorBusObj, busComp);
				}catch(SiebelComponentUpdateException e){
					SiebelUtility.logMsg(35085, 6, connectorBusObj.getName());
					throw new SiebelUpdateException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			try{
				// Retrieve data from all Connector Business Object attributes
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException exception1){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelUpdateException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelUpdateException();
						}
						// Try to get the right Siebel Business Component from Siebel Business Object
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelUpdateException();
						}
						try{
							// As in create, a failure on one child aborts the remaining children.
							// Children updated before the failure are not undone here.
							rc = doComponentUpdate(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentUpdateException e){
							SiebelUtility.logMsg(35085, 6, nestedConnectorBusObj.getName());
							throw new SiebelUpdateException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelUpdateException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelUpdateException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		if(rc == -7 && rc == -5){
			rc = 1;
		}
		return rc;
	}
	
	/**
	 * Retrieves the Siebel data into connectorBusObj through one component, or through one
	 * component per child attribute. Returns -7 or -5 when the last component call reports them,
	 * otherwise 1.
	 */
	public int doRetrieve(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelRetrieveException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelRetrieveException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelRetrieveException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelRetrieveException();
		}
		if(busObjName != null && busCompName != null){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelRetrieveException();
				}
				try{
					rc = doComponentRetrieve(connectorBusObj, busComp);
				}catch(SiebelComponentRetrieveException e){
					SiebelUtility.logMsg(35086, 6, connectorBusObj.getName());
					throw new SiebelRetrieveException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				// Unlike create, update and delete, this loop does not skip attributes marked
				// ignore.
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException exception1){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelRetrieveException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelRetrieveException();
						}
						try{
							// rc is overwritten for each child, so after the loop it holds only
							// the last child's result.
							rc = doComponentRetrieve(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentRetrieveException e){
							SiebelUtility.logMsg(35086, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		// Only -7 and -5 are passed back to the caller; every other component result, including 0,
		// becomes 1. For example, a child retrieve that returns -5 makes this method return -5,
		// while one that returns 0 makes it return 1.
		if(rc == -7 || rc == -5){
			return rc;
		}else{
			rc = 1;
			return rc;
		}
	}

	/**
	 * Retrieves by the content already set in connectorBusObj. Each child call also receives the
	 * parent object, the attribute index and the multiple-cardinality flag.
	 */
	public int doRetrieveByContent(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelRetrieveException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelRetrieveException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelRetrieveException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		boolean isMultiCard = false;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelRetrieveException();
		}
		if(busObjName != null && busCompName != null){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelRetrieveException();
				}
				try{
					rc = doComponentRetrieveByContent(connectorBusObj, busComp, isMultiCard, connectorBusObj, 0);
				}catch(SiebelComponentRetrieveException e){
					SiebelUtility.logMsg(35087, 6, connectorBusObj.getName());
					throw new SiebelRetrieveException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						if(connectorBusObj.isMultipleCard(i)){
							// For a multiple-cardinality attribute, only the element at index 0 is
							// read and used as the child.
							nestedConnectorBusObj = connectorBusObj.getBusObjValue(i,0);
							// isMultiCard is not reset for later attributes. Once a
							// multiple-cardinality attribute is seen, every child after it is also
							// passed with true.
							isMultiCard = true;
						}else{
							nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						}
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException exception1){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelRetrieveException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelRetrieveException();
						}
						try{
							// The parent object and the attribute index go to the component call
							// along with the child. The flat branch passes the parent itself and
							// index 0.
							rc = doComponentRetrieveByContent(nestedConnectorBusObj, busComp2, isMultiCard, connectorBusObj, i);
						}catch(SiebelComponentRetrieveException e){
							SiebelUtility.logMsg(35087, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		// Same mapping as doRetrieve: -7 and -5 pass through, and any other value, including the
		// last child's result, becomes 1.
		if(rc == -7 || rc == -5){
			return rc;
		}else{
			rc = 1;
			return rc;
		}
	}
	
	/**
	 * Deletes the Siebel data for connectorBusObj through one component, or through one component
	 * per child attribute. Returns 0 whenever no exception is thrown.
	 */
	public int doDelete(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelDeleteException {
		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelDeleteException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		int rc = 1;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
			throw new SiebelDeleteException();
		}
		if(busObjName != null && busCompName != null){
			try{
				// Any SiebelException from getting the component reaches the outer catch, where it
				// is logged with message 35087 before being rethrown.
				busComp = busObject.getBusComp(busCompName);
				try{
					rc = doComponentDelete(connectorBusObj, busComp);
				}catch(SiebelComponentDeleteException e){
					// Component delete failures are rethrown without logging in this method.
					throw new SiebelDeleteException();
				}
			}catch(SiebelException siebelException){
				CWConnectorUtil.printStackTrace(siebelException);
				SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
				throw new SiebelDeleteException();
			}finally{
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			try{
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					// Retrieve data from all Connector Business Object attributes	
					try{
						// Retrieve the ASI element according to the name of Connector Business Object
						SiebelAppSpecInfo bCInfo = null;
						try{
							// The child is fetched again for the delete call below, so an
							// attribute error from either fetch ends the delete.
							bCInfo = aSIRetriever.retrieve(connectorBusObj.getBusObjValue(i).getName());	
						}catch(SiebelASIRetrieverException exception1){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelDeleteException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						busComp2 = busObject.getBusComp(busCompName);
						try{
							rc = doComponentDelete(connectorBusObj.getBusObjValue(i), busComp2);
						}catch(AttributeNotFoundException notFoundException){
							throw new SiebelDeleteException();
						}catch(WrongAttributeException wrongAttrException){
							throw new SiebelDeleteException();
						}catch(SiebelComponentDeleteException e){
							throw new SiebelDeleteException();
						}
					}catch(AttributeNotFoundException notFoundException){
						throw new SiebelDeleteException();
					}catch(WrongAttributeException wrongAttrException){
						throw new SiebelDeleteException();
					}
				}
			}catch(SiebelException siebelException){
				CWConnectorUtil.printStackTrace(siebelException);
				SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
				throw new SiebelDeleteException();
			}finally{
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}			
		}
		SiebelUtility.traceMethodExit();
		return 0;
	}

}
