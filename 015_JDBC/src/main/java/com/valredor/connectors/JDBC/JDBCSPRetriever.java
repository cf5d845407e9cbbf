package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCSPRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses stored procedure descriptions held in business object attributes and caches them per
 * business object name, by stage (before, main, after) and by operation type.
 */
public class JDBCSPRetriever {

	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2003.";

	// static Hashtable containing stored procedure information objects.
	private static Hashtable SPBefore = null;
	/**
	 * Static, so every instance reads and writes the same tables. Each maps a business object name
	 * to a Hashtable from type key to JDBCStoredProcedureInfo.
	 */
	private static Hashtable SPFor = null;
	private static Hashtable SPAfter = null;
	
	// type of stored procedure (i.e. CREATE, RETRIEVE, UPDATE, DELETE)
	public static final String SPCREATE = "1";
	/**
	 * The inner tables are keyed by these strings, so each must stay distinct, and retrieve and
	 * the getters must use the same constant for a type.
	 */
	public static final String SPRETRIEVE = "2";
	public static final String SPUPDATE = "3";
	public static final String SPDELETE = "4";
	public static final String SPRETRIEVEUPDATE = "5";
	public static final String SPRETRIEVEBYCONTENT = "6";
	public static final String SPDELTAUPDATE = "7";
	
	/**
	 * Only creates tables that do not exist yet, so a new instance shares, and never clears, what
	 * earlier instances stored.
	 */
	public JDBCSPRetriever() {
		// create the static Hashtable if needed	
		if (SPBefore == null)
			SPBefore = new Hashtable();
		if (SPFor == null)
			SPFor = new Hashtable();
		if (SPAfter == null)
			SPAfter = new Hashtable();
	}

	/**
	 * Set Before stored procedure info objects for a business object name.
	 */
	public void setSPBefore( String spName, Hashtable infos ) {
		// Replaces the whole table held for the name, including entries retrieve built. The inner
		// table is expected to be keyed by the type constants below.
		SPBefore.put( spName, infos );
	}
	
	public void setSPFor( String spName, JDBCStoredProcedureInfo info ) {
		SPFor.put( spName, info );
	}
	
	public void setSPAfter( String spName, JDBCStoredProcedureInfo info ) {
		SPAfter.put( spName, info );
	}
	
	/**
	 * Get Stored Procedure info objects by business object name.
	 */
	public Hashtable getSPBefore( String spName ) {
		if( SPBefore.containsKey( spName ) ) {
			// Returns the stored table itself, not a copy, so changing it changes what later
			// lookups return.
			return (Hashtable) SPBefore.get( spName );
		}
		return null;
	}
	
	public Hashtable getSPFor( String spName ) {
		if( SPFor.containsKey( spName ) ) {
			return (Hashtable) SPFor.get( spName );
		}
		return null;
	}
	
	public Hashtable getSPAfter( String spName ) {
		if( SPAfter.containsKey( spName ) ) {
			return (Hashtable) SPAfter.get( spName );
		}
		return null;
	}
	
	/**
	 * Get Before RETRIEVE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeRetrieve( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			// Trace 34503 means the name has no table for this stage, and 34504 means the table
			// exists but has no entry of this type. Both cases return null rather than throw.
			JDBCUtility.trace( 5, 34503, "BeforeRetrieve" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeRetrieve" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get main RETRIEVE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPForRetrieve( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "Retrieve" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "Retrieve" );
			return null;
		}
		return info;
	} 
	
	/**
	 * Get After RETRIEVE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPAfterRetrieve( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterRetrieve" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterRetrieve" );
			return null;
		}
		return info;
	}
	
	
		/**
	 * Get Before RETRIEVEBYCONTENT stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeRetrieveByContent( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeRetrieveByContent" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEBYCONTENT ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeRetrieveByContent" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get main RETRIEVEBYCONTENT stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPForRetrieveByContent( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "RetrieveByContent" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEBYCONTENT ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "RetrieveByContent" );
			return null;
		}
		return info;
	} 
	
	/**
	 * Get After RETRIEVEBYCONTENT stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPAfterRetrieveByContent( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterRetrieveByContent" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEBYCONTENT ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterRetrieveByContent" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get Before CREATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeCreate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeCreate" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPCREATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeCreate" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get main CREATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPForCreate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "Create" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPCREATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "Create" );
			return null;
		}
		return info;
	} 
	
	/**
	 * Get After CREATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPAfterCreate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterCreate" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPCREATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterCreate" );
			return null;
		}
		return info;
	}

	/**
	 * Get Before UPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeUpdate" );
			return null;
		}
		// get before update stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeUpdate" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get main UPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPForUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "Update" );
			return null;
		}
		// get update stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "Update" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get after UPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPAfterUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterUpdate" );
			return null;
		}
		// get after update stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterUpdate" );
			return null;
		}
        return info;
	}	

	/**
	 * Get after DELTAUPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPAfterDeltaUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterDeltaUpdate" );
			return null;
		}
		// get after deltaupdate stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELTAUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterDeltaUpdate" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get Before DELTAUPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeDeltaUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeDeltaUpdate" );
			return null;
		}
		// get before deltaupdate stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELTAUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeDeltaUpdate" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get main DELTAUPDATE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPForDeltaUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "DeltaUpdate" );
			return null;
		}
		// get deltaupdate stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELTAUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "DeltaUpdate" );
			return null;
		}
        return info;
	}

	/**
	 * Get Before RETRIEVEUPDATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeRetrieveForUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeRetrieveForUpdate" );
			return null;
		}
		// This reads type key SPRETRIEVEUPDATE, the same key retrieve stores for RetrieveUpdateSP
		// attributes.
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeRetrieveForUpdate" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get main RETRIEVEUPDATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPForRetrieveForUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "RetrieveForUpdate" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "RetrieveForUpdate" );
			return null;
		}
		return info;
	}
	
	/**
	 * Get After RETRIEVEUPDATE stored procedure info object.
	 */
	public JDBCStoredProcedureInfo getSPAfterRetrieveForUpdate( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;       	 
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterRetrieveForUpdate" );
			return null;
		}
		if( ( info = (JDBCStoredProcedureInfo) infos.get( SPRETRIEVEUPDATE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterRetrieveForUpdate" );
			return null;
		}
		return info;
	}	


	/**
	 * Get Before DELETE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPBeforeDelete( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPBefore.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "BeforeDelete" );
			return null;
		}
		// get before delete stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELETE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "BeforeDelete" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get main DELETE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPForDelete( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPFor.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "Delete" );
			return null;
		}
		// get delete stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELETE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "Delete" );
			return null;
		}
        return info;
	}
	
	/**
	 * Get after DELETE stored procedure info object for business object.
	 */
	public JDBCStoredProcedureInfo getSPAfterDelete( String spName ) {
		// holder for Hashtable of Stored Procedure saved information objects
		Hashtable infos = null;
		// holder for Stored Procedure saved information object
		JDBCStoredProcedureInfo info = null;
		
        // get stored procedure info for business object
		if( ( infos = (Hashtable) SPAfter.get( spName ) ) == null ) {
			JDBCUtility.trace( 5, 34503, "AfterDelete" );
			return null;
		}
		// get after delete stored procedure info object
		if( ( info =  (JDBCStoredProcedureInfo) infos.get( SPDELETE ) ) == null ) {
			JDBCUtility.trace( 5, 34504, "AfterDelete" );
			return null;
		}
        return info;
	}	
	
	/**  
	 * Retrieves stored Procedure information from business object and save it.
	 */
	public synchronized void retrieve( CWConnectorBusObj busObj ) throws JDBCSPRetrieverException {
		// Walks one business object and, recursively, its child objects. Each stored procedure
		// attribute is recorded under the name of the business object that declares it, in the
		// static tables shared by every instance. The first definition of a stage and type for a
		// name is kept, and later ones are not rebuilt.
		JDBCUtility.trace( 5, 34505 );
		// holder for number of attributes
		int attrCount = busObj.getAttrCount();
		// holder for attribute name
		String attrName = null;
		// holder for attribute value
		String attrValue = null;
		// holder for business object name
		String busObjName = busObj.getName();
		// holder for attribute business object
		CWConnectorBusObj attrBusObj = null;
		// holder for Stored Procedure info object
		JDBCStoredProcedureInfo SPInfo = null;
		// holder for Stored Procedure stage indicator (BEFORE, FOR, AFTER)
		String storeProc = null;
		// holder for Stored Procedure type indicator
		String storeProcType = "0";
			
		// flag set when the current attribute holds stored procedure information
		boolean findSP = false;
		
		// Index attrCount - 1 is never visited, so the last attribute is neither walked as a child
		// nor checked for a stored procedure name.
		for( int i = 0; i < attrCount - 1; i++ ) {
			// handle any attribute that is a business object
			try {
				// A child object at this index is walked before this same index is checked as a
				// stored procedure attribute, so the child's entries are stored under the child's
				// name first.
				if( busObj.isObjectType( i ) && ! busObj.isMultipleCard( i ) ) {
					attrBusObj = null;
					CWConnectorBusObj cbo;

					// if attribute is ignored then use a new business object of the attribute type
					if (!busObj.isIgnore(i)) {
						try {
							cbo = busObj.getBusObjValue(i);
							attrBusObj = cbo;
						} catch (WrongAttributeException e) {
							JDBCUtility.logMsg(34019, 6);
							throw new JDBCSPRetrieverException();
						}
					}
					else {
						try {
							// A fresh instance of the attribute's type still exposes that type's
							// attribute definitions and application-specific text, so its stored
							// procedures are recorded even though the attribute carries no value.
							cbo = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							attrBusObj = cbo;
						} catch (SpecNameNotFoundException e) {
							JDBCUtility.logMsg(90003, 6);
							throw new JDBCSPRetrieverException();
						}
					}
					// if not null then attribute is a business object
					if( attrBusObj != null )
						retrieve( attrBusObj );
	 			}
				// if attribute is an array of business objects
				else if( busObj.isObjectType( i ) && busObj.isMultipleCard( i ) ) {
					attrBusObj = null;

					// if attribute is ignored then use a new business object of the attribute type
					if (!busObj.isIgnore(i)) {
						try {
							// An empty array causes no recursion. Each non-null element is walked,
							// so the same child type may be visited many times, and repeats are
							// skipped by the first-wins rule below.
							for( int j = 0; j < busObj.getObjectCount( i ); j++ ) {
								attrBusObj = busObj.getBusObjValue( i, j );
	
								// if not null then attribute is a business object
								if( attrBusObj != null )
									retrieve( attrBusObj );
							}
						} catch (WrongAttributeException e) {
							JDBCUtility.logMsg(34019, 6);
							throw new JDBCSPRetrieverException();
						}
					}
					else {
						try {
							// An ignored array is walked once, through one fresh instance of its
							// type, not once per element.
							attrBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							// if not null then attribute is a business object
							if (attrBusObj != null)
								retrieve(attrBusObj);
						} catch (SpecNameNotFoundException e) {
							JDBCUtility.logMsg(90003, 6);
							throw new JDBCSPRetrieverException();
						}
					}
				}
			} catch( AttributeNotFoundException e ) {
				// Failing to inspect any attribute stops the whole walk. Entries already stored
				// for earlier attributes and children stay in the tables.
				JDBCUtility.logMsg( 90000, 6, Integer.toString( i ), busObjName );
				throw new JDBCSPRetrieverException();
			}
		
			// get attribute name
			try {
				attrName = busObj.getAttrName( i );
				// if attribute name equals SP attribute names
				if( attrName.equalsIgnoreCase( "BeforeCreateSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPCREATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "CreateSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPCREATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterCreateSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPCREATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeRetrieveSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPRETRIEVE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "RetrieveSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPRETRIEVE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterRetrieveSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPRETRIEVE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeRetrieveByContentSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPRETRIEVEBYCONTENT;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "RetrieveByContentSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPRETRIEVEBYCONTENT;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterRetrieveByContentSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPRETRIEVEBYCONTENT;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeUpdateSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "UpdateSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterUpdateSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeDeleteSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPDELETE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "DeleteSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPDELETE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterDeleteSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPDELETE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeRetrieveUpdateSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPRETRIEVEUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "RetrieveUpdateSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPRETRIEVEUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterRetrieveUpdateSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPRETRIEVEUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "BeforeDeltaUpdateSP" ) ) {
					storeProc = "BEFORE";
					storeProcType = SPDELTAUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "DeltaUpdateSP" ) ) {
					storeProc = "FOR";
					storeProcType = SPDELTAUPDATE;
					findSP = true;
				}
				if( attrName.equalsIgnoreCase( "AfterDeltaUpdateSP" ) ) {
					storeProc = "AFTER";
					storeProcType = SPDELTAUPDATE;
					findSP = true;
				}



                // if attribute is a stored procedure create information object contain info
				if( findSP ) {
					// Cleared before any continue below, so the next attribute starts unmatched.
					findSP = false;
					attrValue = null;
					// get attribute value as stored procedure information string
					attrValue = busObj.getStringValue( i );	
					// if attribute value is null then check getAppText()
					if( attrValue == null || attrValue.equals( "" ) ) {
						// An empty value falls back to the attribute's application-specific text.
						// A value of only spaces is used as it is, because only the fallback text
						// is trimmed.
						attrValue = busObj.getAppText( i );
						// if application specific text has no value then loop
						if( attrValue == null || attrValue.trim().length() == 0 )
							continue;	
					}	
					// The continue statements in these branches only skip building a second entry.
					// storeProc holds a single stage, so no other stage branch is missed.
					if( storeProc.equals( "BEFORE" ) ) {
						SPInfo = null; 
						
						// The first stored procedure of this stage for a name creates its inner
						// table, keyed by type constant.
						if( ! SPBefore.containsKey( busObjName ) ) {
							Hashtable storedProcedures = new Hashtable();
							storedProcedures.put( storeProcType, buildSPInfo( i, attrValue ) );
							SPBefore.put( busObjName, storedProcedures );
						} else {
						    Hashtable tmp = (Hashtable)SPBefore.get(busObjName);
						    // First definition wins: an existing entry for this type is kept, even
						    // when a later attribute, child or call supplies a different string.
						    if(tmp.containsKey(storeProcType)){
						        continue;
						    }
						    else{
						        tmp.put(storeProcType, buildSPInfo(i, attrValue));
						    }
						}
					}
							
					if( storeProc.equals( "FOR" ) ) {
						SPInfo = null; 
						
						// save Stored Procedure information object in Hashtable of Stored Procedure objects
						if( ! SPFor.containsKey( busObjName ) ) {
							Hashtable storedProcedures = new Hashtable();
							storedProcedures.put( storeProcType, buildSPInfo( i, attrValue ) );
							SPFor.put( busObjName, storedProcedures );
						} else {
						    Hashtable tmp = (Hashtable)SPFor.get(busObjName);
						    if(tmp.containsKey(storeProcType))
						        continue;
						    else
						        tmp.put(storeProcType, buildSPInfo(i, attrValue));
						}
					}
							
					if( storeProc.equals( "AFTER" ) ) {
						SPInfo = null; 
						
						// save Stored Procedure information object in Hashtable of Stored Procedure objects
						if( ! SPAfter.containsKey( busObjName ) ) {
							Hashtable storedProcedures = new Hashtable();
							storedProcedures.put( storeProcType, buildSPInfo( i, attrValue ) );
							SPAfter.put( busObjName, storedProcedures );
						} else {
						    Hashtable tmp = (Hashtable)SPAfter.get(busObjName);
						    if(!tmp.containsKey(storeProcType))
						        tmp.put(storeProcType, buildSPInfo(i, attrValue));
						}
					}							
				}
			} catch( AttributeNotFoundException anfe ) {
				// Any failure reading this attribute's name or value aborts the walk. Entries
				// stored so far are not removed.
				JDBCUtility.logMsg( 34009, 6, Integer.toString( i ), busObjName );
				throw new JDBCSPRetrieverException();
			} catch( WrongAttributeException wae ) {
				JDBCUtility.logMsg( 34019, 6, Integer.toString( i ), busObjName );
				throw new JDBCSPRetrieverException();
			}
		}
		// trace method exit
		JDBCUtility.trace( 5, 34506 );
	}
	
	/**
	 * Load Stored Procedure attribute from business object definition and builds JDBCStoredProcedureInfo object.
	 */
	public JDBCStoredProcedureInfo buildSPInfo( int index, String SPattr ) throws JDBCSPRetrieverException {
		// trace method entry
		JDBCUtility.trace( 5, 34507 );
		
		// holder for JDBCStoredProcedureInfo object
		JDBCStoredProcedureInfo SPInfo = new JDBCStoredProcedureInfo();
		// save attribute index of stored procedure information string in information object
		SPInfo.setIndex( index );
		// holder for stored procedure information string
		StringTokenizer st = new StringTokenizer( SPattr, ";" );
		// holder for temporary token from StringTokenizer
		String tmp = ""; 
		// holder for index
		int indexHandle = -1;
		// holder for Vector of stored procedure information attributes
		Vector tmpVector = new Vector();  
		// holder for Vector of parameters
		Vector paramVector = null;
		// holder for Vector to hold a parameter ( type and name )		
		Vector paramVec = null;
		// holder to count number of tokens in stored procedure information string
		int count = 0;
		// holder to determine if a result set declaration is present
		boolean found = false;
		
		// fill Vector with tokens sorted by list pos in attribute string
		while( st.hasMoreTokens() ) {
			// holder for each token value from StringTokenizer
			tmp = st.nextToken();
			// if current token equals SPN then set index handle to 0
			if( tmp.toUpperCase().startsWith( "SPN" ) ) {
				// SPN resets the insert position to 0, so element 0 is always the name token when
				// SPN is present.
				indexHandle = 0;	
			}
            // if current token equals RS then set index to 1 and result set found to true
			if( tmp.toUpperCase().startsWith( "RS" ) ) {
				found = true;
				indexHandle = 1;
			}
			// if token follows the stored procedure name without a result set declaration then insert a default one
			if( !tmp.toUpperCase().startsWith( "SPN" ) && !tmp.toUpperCase().startsWith( "RS" ) ) {
				// When the token right after SPN is not RS, "RS=false" is inserted at position 1
				// and the parameter position carries on from there. Example: "SPN=p;IP=a" becomes
				// [SPN=p, RS=false, IP=a].
				if( indexHandle == 0 ) {
					indexHandle = 1;
					// no result set declared, so default to RS=false
					tmpVector.add( indexHandle, "RS=false" );
					found = true;
				}
			}
			// if current token equals IPn OPn or IOn then increment index
			if( tmp.toUpperCase().startsWith( "IP" ) || tmp.toUpperCase().startsWith( "OP" ) || tmp.toUpperCase().startsWith( "IO" ) ) {
				indexHandle = indexHandle + 1;
			}
			// if index handle is not set to -1 then add this token to the Vector
			if( indexHandle != -1 ) {
				// Vector.add(index, element) inserts and shifts later elements, and throws if
				// index is greater than the current size, so tokens are expected in the order SPN,
				// optional RS, then parameters. Example: "SPN=p;RS=true;IP=a:b;OP=c" gives [SPN=p,
				// RS=true, IP=a:b, OP=c].
				tmpVector.add( indexHandle, tmp );
			}
			// increment number of tokens
			count++;
		}
		// if stored procedure has a single token and no result set declaration then add a default result set descriptor at index 1
		if( count == 1 && ! found ) {
			// A string holding only "SPN=p" has no later token to trigger the default above, so
			// RS=false is added here, giving [SPN=p, RS=false] and no parameters.
			indexHandle = 1;
			found = true;
			tmpVector.add( indexHandle, "RS=false" );
		}
    	// get token at the first listpos in Vector
		tmp = tmpVector.elementAt( 0 ).toString();
        // if token equals null then throw exception null list position
		if( tmp == null) {
			// The first element supplies the procedure name and must contain '='. A string without
			// an SPN token fails here.
			JDBCUtility.logMsg( 34501, 6 );
			throw new JDBCSPRetrieverException();
		}		
        // index = position of "=" in first token			
		int index_equal = tmp.indexOf( "=" );
		// if no equal in name then throw exception illegal position for "="
		if( index_equal == -1 ) {
			JDBCUtility.logMsg( 34502, 6 );
			throw new JDBCSPRetrieverException();
		}
		// get name of stored procedure
		String str = tmp.substring( index_equal + 1 );
		// The name is everything after the first '=', so "SPN=a=b" names the procedure "a=b".
		SPInfo.setName( str );
		// get token at the second listpos in Vector
		tmp = tmpVector.elementAt( 1 ).toString();
		// index = position of "=" in second token			
		index_equal = tmp.indexOf("=");
		// if no equal in name then throw exception illegal position for "="
		if( index_equal == -1 ) {
			// Element 1 must be an RS token with '='. Its text after '=' is stored unparsed, e.g.
			// "true" or "false".
			JDBCUtility.logMsg( 34502, 6 );
			throw new JDBCSPRetrieverException();
		}
		// add result set indicator to Stored Procedure information object
		SPInfo.setRSValue( tmp.substring( index_equal + 1 ));
		// holder for parameter values
		String paramNames = null;
		// initialize Vector of parameters
		paramVector = new Vector();
		// holder for parameter type
		String testStr = null; 
		// initialize current list position
		int listPos = 0;
		// loop from the third token until the Vector has no more token
		for( int i = 2; i < tmpVector.size(); i++ ) {
			// get token at current list position
        	tmp = tmpVector.elementAt( i ).toString();
        	if( tmp != null ) {
            	// index = position of "=" in token			
				index_equal = tmp.indexOf( "=" );
				// if no equal in name then throw exception illegal position for "="
				if( index_equal == -1 ) {
					// Every parameter token must contain '='. One without it fails the whole build
					// rather than being skipped.
					JDBCUtility.logMsg( 34502, 6 );
					throw new JDBCSPRetrieverException();
				}
				// get type of parameter
            	testStr = tmp.substring( 0, index_equal );
				// get parameter values  
            	paramNames = tmp.substring( index_equal + 1 );
            	// create a tokenizer to determine input, output or input/output parameter
            	StringTokenizer s = new StringTokenizer( paramNames, ":" );
            	// loop through all tokens in string
				while( s.hasMoreTokens() ) {
					// Each ':'-separated name becomes its own [type, name] pair, so "IO=x:y"
					// yields [IO,x] and [IO,y]. A type part other than exactly IP, OP or IO (any
					// case), such as IP1, is kept in the Vector but adds no parameter.
					tmp = s.nextToken();
					// if the parameter is an input parameter
					if( testStr.equalsIgnoreCase( "IP" ) ) {
						// create a Vector to hold a parameter
						paramVec = new Vector();
						// add IP as parameter first token
						paramVec.add( "IP" );
						// add name of parameter as parameter second token
						paramVec.add( tmp );
						// add parameter Vector to list of parameter Vectors
						paramVector.add( paramVec );
					} 
					// if the parameter is an output parameter  
					if( testStr.equalsIgnoreCase( "OP" ) ) {
						// create a Vector to hold a parameter
						paramVec = new Vector();
						// add OP as parameter first token
						paramVec.add( "OP" );
						// add name of parameter as parameter second token
						paramVec.add( tmp );
						// add parameter Vector to list of parameter Vectors
						paramVector.add( paramVec );
					}
					// if the parameter is an input/output parameter
					if( testStr.equalsIgnoreCase( "IO" ) ) {
						// create a Vector to hold a parameter
						paramVec = new Vector();
						// add IO as parameter first token
						paramVec.add( "IO" );
						// add name of parameter as parameter second token
						paramVec.add( tmp );
						// add parameter Vector to list of parameter Vectors
						paramVector.add( paramVec );
					}
				}	
			}	
		}
		// add parameter Vector to SPInfo
		SPInfo.setSPParams( paramVector );
		// trace method exit
		JDBCUtility.trace( 5, 34508 ); 
		// Parameters keep the order of the string. A procedure with none gets an empty Vector,
		// never null.
		return SPInfo;
	}
}
