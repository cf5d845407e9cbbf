package com.valredor.oda.i2oda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.i2oda.Exceptions.i2AnalyzerException;
import com.valredor.oda.i2oda.util.OdaUtil;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISConnectionFactory;
import com.i2.cis.api.connector.CISInteraction;
import com.i2.cis.api.connector.CISInteractionSpec;
import com.i2.cis.api.connector.CISRecord;
import com.i2.cis.api.delivery.CISPersistentConnectionSpec;
import com.i2.cis.operation.xml.metadata.beans.SegInputOutputSchemas;
import com.i2.cis.operation.xml.metadata.beans.SegOperation;
import com.i2.cis.operation.xml.metadata.beans.SegOperationID;
import com.i2.cis.operation.xml.metadata.beans.SegPortType;
import com.i2.cis.operation.xml.metadata.beans.SegPortTypes;

import java.util.Hashtable;
import java.util.Vector;

import javax.resource.ResourceException;

/**
 * Looks up CIS metadata for a wizard: port types, their operations, operation types and schemas.
 * Two bean families can answer, the xml.metadata beans and the older service.metadata beans. Each
 * method tries the first family and switches to the second when a cast throws ClassCastException.
 * connect() must run before any lookup, and geti2Ports() before geti2Operations().
 * geti2Operations() must run before any method that takes an operation name, because each later
 * step reads only the tables the earlier ones fill.
 */
public class i2Analyzer
{
	public static final String		COPYRIGHT		= "(C) Copyright IBM Corporation 2004.";
	
	CISConnectionFactory	connFac;											// CISConnectionFactory
	CISInteractionSpec	ispec;												// Interaction spec
	CISConnection			conn;												// CISConnection
	
	/**
	 * Maps each port name to the port-type bean of whichever family answered geti2Ports().
	 */
	Hashtable				portNameObj;										// Port hashtable
	/**
	 * Maps each operation name to its operation bean, filled by geti2Operations() and read by
	 * every later lookup.
	 */
	Hashtable				operNameObj;										// Operation hashtable	
	
	public static ODKUtility 			odkUtil 		= null;
	
	public i2Analyzer()
	{
		// odkUtil is static, so each new instance replaces the shared utility with the one i2ODA
		// holds.
		odkUtil = i2ODA.odkUtil;
		
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Analyzer constructor()" 
	 	);
	 	
	 	//	Ports hashtable
	 	portNameObj	= new Hashtable();
	 	
	 	//	Operations hashtable
	 	operNameObj	= new Hashtable();
	 	
	 	
		odkUtil.trace (
	 		1, 
	 		9001, 
	 		4, 
	 		"i2Analyzer constructor()" 
	 	);
	}
	
	/**
	 * Connect connection to the CIS host using the CIS Adapter for JCA.
	 *
	 */ 
	public void connect( ) throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException
	{
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Analyzer connect" 
	 	);
	 	
	 	//	Read the CIS host name; empty means the default factory
	 	String hostName = "";
	 	AgentProperty node = null;

		node = odkUtil.getAgentProperty("CISHostName");
		if (node != null && node.allValues[0] != null)
		{
			hostName = node.allValues[0].toString();
		}				
		
		try
		{
			//	Create a connection / connection factory
			if ( hostName.equals("") )
				connFac		= new CISConnectionFactory();
			else
				connFac		= new CISConnectionFactory( hostName );
							
			//	Create a persistent connection
			node = null;
			node = odkUtil.getAgentProperty("MetadataService");
			
			String metadataList = "";
			if (node != null && node.allValues[0] != null)
			{
				metadataList = node.allValues[0].toString();
			}
			// An empty or unset value falls back to the first default value of the property.
			if (metadataList.length() == 0 && node == null)
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( "MetadataService property not defined." );
			if (metadataList.length() == 0)
				metadataList	= (String)node.allDefaultValues[0];
				
			CISPersistentConnectionSpec pconnSpec = new CISPersistentConnectionSpec (
				metadataList			, 				// MDS server list
				null					, 				// user ID
				null					, 				// password
				hostName								// host
			);
		
			//	Create the interaction spec
			ispec			= new CISInteractionSpec();		
			
			//	Create the connection		
			conn		= (CISConnection) connFac.getConnection( pconnSpec );
			
			//	Create an interaction object	
			CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
			iact.close();
		}
		catch (Exception e)
		{
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			odkUtil.trace(0, 10100, 6, OdaUtil.getStackTrace(e));
			odkUtil.trace(0, 10100, 6, message);
			
			throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( message );
		}
		
		odkUtil.trace (
	 		1, 
	 		9001, 
	 		4, 
	 		"i2Analyzer connect" 
	 	);
	}
	
	/**
	 * Get a list of available ports. (Port Types). Run the configured port types CIS operation.
	 */
	public String[] geti2Ports( ) throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException
	{
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's geti2Ports()" 
	 	);
	 	
		String portTypesOper = "";
	 	AgentProperty node = null;
		
		node = odkUtil.getAgentProperty("PortTypesOperation");
		if (node != null && node.allValues[0] != null)
		{
			portTypesOper = node.allValues[0].toString();
		}
		// An empty or unset value falls back to the first default value of the property.
		if (portTypesOper.length() == 0 && node == null)
			throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( "PortTypesOperation property not defined." );
		if (portTypesOper.length() == 0)
			portTypesOper	= (String)node.allDefaultValues[0];
		
		// The interaction spec is shared by all methods. Each method sets its function name just
		// before executing, so the spec holds whatever operation ran last.
		ispec.setFunctionName( portTypesOper );
		CISRecord	input_record	= (CISRecord) conn.getInputRecord( portTypesOper );
		
		//	Run the execute method
		CISRecord	output_record	= null;
		
		try
		{
			//	Create an interaction object	
			CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
			
			output_record	= (CISRecord) iact.execute( ispec, input_record );
			iact.close();
			// A null response is reported as an i2AnalyzerException. It is not a
			// ResourceException, so the handler below does not catch it.
			if ( output_record == null ){
				odkUtil.trace(1, 10101, 6);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( "Output null from execute." );
			}
		}
		catch ( ResourceException r )
		{
			odkUtil.trace(0, 10102, 6, r.getMessage().toString());
			odkUtil.trace(0, 10102, 6, OdaUtil.getStackTrace(r));
				
			throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( r.getMessage().toString() );
		}
		
		//	Put the port names into the hash table to match on the next pass. This is to check for namespaces and get the port properly. 
		String[] pl = null;
		//	Convert the the body into an array of port types			
		try
		{
			// The cast happens before the loop, so when the response holds the older beans the
			// handler starts with no entries added by this branch.
			SegPortType	portTypes[] = ( ( SegPortTypes ) output_record.getAsObject() ).getPortTypeAsArray();
			Vector portVector = new Vector();
			//	populate the array of strings that will be displayed on the first
			//	page of the wizard
			for ( int i = 0; i < portTypes.length; ++i )
			{
				portVector.add( portTypes[ i ].getName() );
				// Hashtable.put replaces an existing key, so a repeated port name keeps the last
				// bean while the returned array still lists the name twice. Entries from earlier
				// calls are never removed.
				portNameObj.put(portTypes[ i ].getName(), portTypes[ i ]);
			}
			
			//	Convert the vector to an array
			pl = new String[portVector.size()];
			
			portVector.copyInto(pl);
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Ports()" 
		 	);
		}
		catch (ClassCastException e)
		{
			//	assume backward compatible api
			com.i2.cis.operation.service.metadata.beans.SegPortType	portTypes[] = null;
			
			// Older bean family: names are read the same way and go into the same table.
			Vector portVector = new Vector();
			
			//	Convert the the body into an array of port types
			portTypes = ( ( com.i2.cis.operation.service.metadata.beans.SegPortTypes ) output_record.getAsObject() ).getPortTypeAsArray();
		
			//	populate the array of strings that will be displayed on the first
			//	page of the wizard
			for ( int i = 0; i < portTypes.length; ++i )
			{
				portVector.add( portTypes[ i ].getName() );
				portNameObj.put(portTypes[ i ].getName(), portTypes[ i ]);
			}
			
			//	Convert the vector to an array
			pl = new String[portVector.size()];
			
			portVector.copyInto(pl);
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Ports()" 
		 	);
		}
		
		return pl;
	}	// End of geti2Ports

	/**
	 * getOperations Get a list of operations on the port that is being created. Matching the port that is being passed in
	 * with the port that is saved in the hash table. 
	 */
	public String[] geti2Operations ( String portType ) throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException
	{
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's geti2Operations()" 
	 	);

		String[] pl = null;

		//	Cast the object in the hash table to a SegPortType so that
		//	we can get the operations for that type. If that fails, assume
		//	that we are dealing with a version of a CIS pack that uses the
		//	old types from the old jar files
		try
		{
			// A null value casts without error, so a missing port reaches the null check below in
			// this branch. Only a stored bean of the older family throws here.
			SegPortType						ptype = (SegPortType) portNameObj.get( portType );
			
			if(ptype == null){
				odkUtil.trace(0, 10103, 6, portType);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Port not found in hashtable.");
			}
			// now get all operations from the JavaBean object type
			SegOperation	ops[]	  = ptype.getOperationAsArray();
		
			Vector opVector = new Vector();
			//	populate the array of strings to disaply the opeations for
			//	the selected port
			for ( int i = 0; i < ops.length; ++i ) {
				opVector.add( ops[ i ].getName() );
				// Keys are operation names alone, so an operation with the same name on another
				// port replaces the earlier entry. Later lookups by that name see the port listed
				// last.
				operNameObj.put(ops[i].getName(), ops[i]);
			}
			
			//	Convert the vector to an array
			pl = new String[opVector.size()];
			
			opVector.copyInto(pl);	
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Operations()" 
		 	);
		}
		catch (ClassCastException e)
		{
			//	assume scenario of old API	
			Vector opVector = new Vector();	
			// The stored bean is of the older family here, so this cast matches what geti2Ports()
			// stored.
			com.i2.cis.operation.service.metadata.beans.SegPortType	ptype = (com.i2.cis.operation.service.metadata.beans.SegPortType) portNameObj.get( portType );
			
			if(ptype == null){
				odkUtil.trace(0, 10103, 6, portType);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Port not found in hashtable.");
			}
			// now get all operations from the JavaBean object type
			com.i2.cis.operation.service.metadata.beans.SegOperation	ops[] = null;
			
			ops = ptype.getOperationAsArray();
		
			//	populate the array of strings to disaply the opeations for
			//	the selected port				
			for ( int i = 0; i < ops.length; ++i ) {
				opVector.add( ops[ i ].getName() );
				operNameObj.put(ops[i].getName(), ops[i]);
			}
			
			//	Convert the vector to an array
			pl = new String[opVector.size()];
			
			opVector.copyInto(pl);	
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Operations()" 
		 	);

		}
		
		return pl;
		
	}	// End of geti2Operations

	/**
	 * Get the input and output type names of an operation from the hash table, stripping any
	 * namespace prefix, and fill inOutFlags with a description of each returned entry.
	 */
	public String[] geti2Types(String op, String[] inOutFlags)
										throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException {
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's geti2Types()" 
	 	);

		String[] inOutTypes = null ;
		
		//	Try the xml metadata beans first; a ClassCastException
		//	means the old service beans are in use
		try
		{
			SegOperation sOp = ( SegOperation ) operNameObj.get(op);
			
			if(sOp == null){
				odkUtil.trace(0, 10104, 6, op);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not in hashtable.");
			}
									
			String inputType 	= sOp.getInputTypeName();
			String outputType 	= sOp.getOutputTypeName();
			
			int typeCount = 0;
			Vector typeVector = new Vector();
			
			if ( null != inputType ) {
				// Only the text after the first colon is kept: "tns:Order" becomes "Order", and
				// "a:b:c" becomes "b:c".
				if ( inputType.indexOf(":") >= 0 )
					inputType = inputType.substring(inputType.indexOf(":")+1);
				
				String typeDescription;
				// A format name only changes the label to "Format"; the returned entry is still
				// the input type name.
				if (sOp.getInputFormatName()!=null)
					typeDescription = "Format";
				else
					typeDescription = "Type";

				typeVector.add( inputType );
				// inOutFlags must have room for two entries. typeCount keeps each flag at the same
				// index as its name in the returned array: input at 0, output at 0 or 1. With
				// neither name present the result is empty and inOutFlags is left as it was.
				inOutFlags[typeCount] = "Input " + typeDescription;
				++typeCount;
			}
			
			if ( null != outputType ) {
				if ( outputType.indexOf(":") >= 0 )
					outputType = outputType.substring(outputType.indexOf(":")+1);

				String typeDescription;
				if (sOp.getOutputFormatName()!=null)
					typeDescription = "Format";
				else
					typeDescription = "Type";

				typeVector.add( outputType );
				inOutFlags[typeCount] = "Output " + typeDescription;
				++typeCount;
			}

			//	Convert the vector to an array
			inOutTypes = new String[typeVector.size()];

			typeVector.copyInto(inOutTypes);	

			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Types()" 
		 	);
		}
		catch (ClassCastException e){
		
			inOutTypes = null;
			String inputType;
			String outputType;
			String inputFormat;
			String outputFormat;
			String typeDescription;
			Vector typeVector = new Vector();
			
			int typeCount = 0;
	
			com.i2.cis.operation.service.metadata.beans.SegOperation	sOp = ( com.i2.cis.operation.service.metadata.beans.SegOperation ) operNameObj.get(op);
								
			//	Get the input and the output for the particular operation
			inputType 		= sOp.getInputTypeName();
			outputType		= sOp.getOutputTypeName();
	        inputFormat = sOp.getInputFormatName();
	        outputFormat = sOp.getOutputFormatName();

			if (null != inputType)
			{
				if ( inputType.indexOf(":") >= 0 )
					inputType = inputType.substring(inputType.indexOf(":")+1);
				
				// If there is a format use this instead				
				if (inputFormat!=null)
					typeDescription = "Format";
				else
					typeDescription = "Type";

				typeVector.add( inputType );
				inOutFlags[typeCount] = "Input " + typeDescription;
				++typeCount;
			}

			if (null != outputType) 
			{
				if ( outputType.indexOf(":") >= 0 )
					outputType = outputType.substring(outputType.indexOf(":")+1);
	
				// If there is a format use this instead				
				if (outputFormat!=null)
					typeDescription = "Format";
				else
					typeDescription = "Type";
									
				typeVector.add( outputType );
				inOutFlags[typeCount] = "Output " + typeDescription;
				++typeCount;
			}
	
			inOutTypes = new String[typeVector.size()];
	
			typeVector.copyInto(inOutTypes);	
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2Types()" 
		 	);	
		}
				
		return inOutTypes;				
		
	}
	
	/**
	 * Asks the server for the input schema of operName on portType, using the operation named by
	 * the SchemasOperation property. operName must already be in the operation table.
	 */
	public String geti2InputSchema(String portType, String operName)
								throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException {
		
		String 	inSchema = "" ;
	
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's geti2InputSchema()" 
	 	);
		
		
		//	Try the xml metadata beans first; fall back to the service beans
		try
		{
			// The cast only checks that the operation was cached. For a bean of the older family
			// it throws ClassCastException and moves to the handler before any request is sent.
			if( null == (SegOperation) operNameObj.get(operName)) {
				odkUtil.trace(0, 10104, 6, operName);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not in hashtable.");
			}
			
			//	Build an input record with the operation name and the port name
			SegOperationID	operId	= new SegOperationID();
			operId.setOperation( operName );
			operId.setPortType( portType );
		
			//	Run the Operation to get the schemas
			CISRecord	recordIn = new CISRecord();
			
			AgentProperty node = null;
			node = odkUtil.getAgentProperty("SchemasOperation");
			String schemasOper = "";
			if (node != null && node.allValues[0] != null)
			{
				schemasOper = node.allValues[0].toString();
			}
			// An empty or unset property falls back to the literal "getSchemasForOperation", not
			// to the property default used by geti2OutputSchema.
			if (schemasOper.length() == 0)
				schemasOper	= "getSchemasForOperation";
		
			recordIn.setBody( operId );	
			
			ispec.setFunctionName(schemasOper);			
												
			CISRecord	recordOut	= null;
			//	Run the execute method
			try
			{
				CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
				recordOut	=	(CISRecord)iact.execute(ispec, recordIn);				
				iact.close();
			}
			catch ( ResourceException r )
			{
				odkUtil.trace(0, 10102, 6, OdaUtil.getStackTrace(r));
				odkUtil.trace(0, 10102, 6, r.getMessage().toString());
				// Besides tracing, this failure sends message 10007 to the user; geti2OutputSchema
				// only traces.
				odkUtil.sendMsg(odkUtil.getMsg(10007, 7), 80L);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( r.getMessage().toString() );
			}
		
			inSchema			= (( SegInputOutputSchemas ) recordOut.getAsObject()).getInputSchema();
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2InputSchema()" 
		 	);
		}
		catch (ClassCastException e)
		{
			if(null == (com.i2.cis.operation.service.metadata.beans.SegOperation) operNameObj.get(operName)) {
				odkUtil.trace(0, 10104, 6, operName);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not in hashtable.");
			}
					
			//	Build an input record with the operation name and the port name
			com.i2.cis.operation.service.metadata.beans.SegOperationID	operId	= new com.i2.cis.operation.service.metadata.beans.SegOperationID();
			operId.setOperation( operName );
			operId.setPortType( portType );
		
			//	Run the Operation to get the schemas
			CISRecord	recordIn = new CISRecord();
			
			AgentProperty node = null;
			node = odkUtil.getAgentProperty("SchemasOperation");
			String schemasOper = "";
			if (node != null && node.allValues[0] != null)
			{
				schemasOper = node.allValues[0].toString();
			}
			if (schemasOper.length() == 0)
				schemasOper	= "getSchemasForOperation";
		
			recordIn.setBody( operId );	
			
			ispec.setFunctionName(schemasOper);			
												
			CISRecord	recordOut	= null;
			//	Run the execute method
			try
			{
				CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
				recordOut	=	(CISRecord)iact.execute(ispec, recordIn);				
				iact.close();
			}
			catch ( ResourceException r )
			{
				odkUtil.trace(0, 10102, 6, OdaUtil.getStackTrace(r));
				odkUtil.trace(0, 10102, 6, r.getMessage().toString());
				odkUtil.sendMsg(odkUtil.getMsg(10007, 7), 80L);

				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( r.getMessage().toString() );
			}
			
			inSchema			= (( com.i2.cis.operation.service.metadata.beans.SegInputOutputSchemas ) recordOut.getAsObject()).getInputSchema();

	
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2InputSchema()" 
		 	);
		}
				
		return (inSchema);
	}

	/**
	 * Asks the server for the output schema of operName on portType, using the operation named by
	 * the SchemasOperation property. operName must already be in the operation table.
	 */
	public String geti2OutputSchema(String portType, String operName)
								throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException {

		String outSchema = "" ;
		
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's geti2OutputSchema()" 
	 	);
	 	
		//	Try the xml metadata beans first; fall back to the service beans
		try
		{	
			if( null == (SegOperation) operNameObj.get(operName)) {
				odkUtil.trace(0, 10104, 6, operName);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable.");
			}
			
			//	Build an input record with the operation name and the port name
			SegOperationID	operId	= new SegOperationID();
			operId.setOperation( operName );
			operId.setPortType( portType );
		
			//	Run the Operation to get the schemas
			CISRecord	recordIn = new CISRecord();
			
			AgentProperty node = null;
			node = odkUtil.getAgentProperty("SchemasOperation");
			String schemasOper = "";
			if (node != null && node.allValues[0] != null)
			{
				schemasOper = node.allValues[0].toString();
			}
			// An empty value falls back to the first default value of the property.
			if (schemasOper.length() == 0 && node == null)
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( "SchemasOperation property not defined." );
			if (schemasOper.length() == 0)
				schemasOper	= (String)node.allDefaultValues[0];
		
			recordIn.setBody( operId );	
			
			ispec.setFunctionName(schemasOper);			
												
			CISRecord	recordOut	= null;
			//	Run the execute method
			try
			{
				CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
				recordOut	=	(CISRecord)iact.execute(ispec, recordIn);				
				iact.close();
			}
			catch ( ResourceException r )
			{
				odkUtil.trace(0, 10102, 6, r.getMessage().toString());
				odkUtil.trace(0, 10102, 6, OdaUtil.getStackTrace(r));
				
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( r.getMessage().toString() );
			}
		
			outSchema			= (( SegInputOutputSchemas ) recordOut.getAsObject()).getOutputSchema();

			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2OutputSchema()" 
		 	);
		}
		catch ( ClassCastException e )
		{
			if(null == (com.i2.cis.operation.service.metadata.beans.SegOperation) operNameObj.get(operName)) {
				odkUtil.trace(0, 10104, 6, operName);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable.");
			}
					
			//	Build an input record with the operation name and the port name
			com.i2.cis.operation.service.metadata.beans.SegOperationID	operId	= new com.i2.cis.operation.service.metadata.beans.SegOperationID();
			operId.setOperation( operName );
			operId.setPortType( portType );
		
			//	Run the Operation to get the schemas
			CISRecord	recordIn = new CISRecord();
			
			AgentProperty node = null;
			node = odkUtil.getAgentProperty("SchemasOperation");
			String schemasOper = "";
			if (node != null && node.allValues[0] != null)
			{
				schemasOper = node.allValues[0].toString();
			}
			if (schemasOper.length() == 0 && node == null)
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( "SchemasOperation property not defined." );
			if (schemasOper.length() == 0)
				schemasOper	= (String)node.allDefaultValues[0];
		
			recordIn.setBody( operId );	
			
			ispec.setFunctionName(schemasOper);			
												
			CISRecord	recordOut	= null;
			//	Run the execute method
			try
			{
				CISInteraction	iact	= (CISInteraction) conn.createInteraction();	
				recordOut	=	(CISRecord)iact.execute(ispec, recordIn);				
				iact.close();
			}
			catch ( ResourceException r )
			{
				odkUtil.trace(0, 10102, 6, r.getMessage().toString());
				odkUtil.trace(0, 10102, 6, OdaUtil.getStackTrace(r));
				
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException( r.getMessage().toString() );
			}
					
			outSchema			= (( com.i2.cis.operation.service.metadata.beans.SegInputOutputSchemas ) recordOut.getAsObject()).getOutputSchema();
						
			odkUtil.trace(
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's geti2OutputSchema()" 
		 	);
		}
		
		return outSchema;
	}
	
	/**
	 * Returns the input type name of a cached operation as the bean gives it, which may be null.
	 */
	public String getInputType(String op) throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException {
		
		odkUtil.trace (
	 		1, 
	 		9000, 
	 		4, 
	 		"i2Oda's getInputType()" 
	 	);
					
		String inputType = null;
		
		//	Try the xml metadata beans first; fall back to the service beans
		try
		{
			SegOperation sOp = ( SegOperation ) operNameObj.get(op);
			
			if(sOp == null){
				odkUtil.trace(0, 10104, 6, op);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable.");
			}
									
			//	Get the input type for the particular operation
			inputType = sOp.getInputTypeName();	
		
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's getInputType()" + " - Input: " + sOp.getInputTypeName()
		 	);
	
			}
			catch (ClassCastException e)
			{			
				com.i2.cis.operation.service.metadata.beans.SegOperation sOp = ( com.i2.cis.operation.service.metadata.beans.SegOperation ) operNameObj.get(op);
				
				if(sOp == null) {
					odkUtil.trace(0, 10104, 6, op);
					throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable.");
				}
											
				//	Get the input type for the particular operation
				inputType = sOp.getInputTypeName();
										
				odkUtil.trace (
			 		1, 
			 		9001, 
			 		4, 
			 		"i2Oda's getInputType()" + " - Input: " + sOp.getInputTypeName()
			 	);
			}	
		return inputType;
	}
		
	/**
	 * Returns the output type name of a cached operation as the bean gives it, which may be null.
	 */
	public String getOutputType(String op) throws com.valredor.oda.i2oda.Exceptions.i2AnalyzerException {
				
		String outputType = null;
		
		//	Try the xml metadata beans first; fall back to the service beans
		try
		{
			// This entry trace sits inside the try, so when the fallback runs it is written a
			// second time.
			odkUtil.trace(
		 		1, 
		 		9000, 
		 		4, 
		 		"i2Oda's getOutputType()" 
		 	);

			SegOperation sOp = ( SegOperation ) operNameObj.get(op);
			
			if(sOp == null){
				odkUtil.trace(0, 10104, 6, op);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable");
			}
			
			//	Get the output type for the particular operation
			outputType = sOp.getOutputTypeName();
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's getOutputType()" + " - Output: " + sOp.getOutputTypeName()
		 	);
		}
		catch (ClassCastException e)
		{
			odkUtil.trace(
		 		1, 
		 		9000, 
		 		4, 
		 		"i2Oda's getOutputType()" 
		 	);

			com.i2.cis.operation.service.metadata.beans.SegOperation sOp = ( com.i2.cis.operation.service.metadata.beans.SegOperation ) operNameObj.get(op);
			
			if(sOp == null) {
				odkUtil.trace(0, 10104, 6, op);
				throw new com.valredor.oda.i2oda.Exceptions.i2AnalyzerException("Operation not found in hashtable");
			}
			
			//	Get the output type for the particular operation
			outputType = sOp.getOutputTypeName();
			
			odkUtil.trace (
		 		1, 
		 		9001, 
		 		4, 
		 		"i2Oda's getOutputType()" + " - Output: " + sOp.getOutputTypeName()
		 	);
		}
		
		return outputType;
	}
}
