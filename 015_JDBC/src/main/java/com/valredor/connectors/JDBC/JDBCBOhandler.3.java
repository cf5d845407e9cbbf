package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
	*	JDBCBOhandler class. Extends CWConnectorBOHandler base class.
	*
*/

public class JDBCBOhandler extends CWConnectorBOHandler {

    /**
     * This must be assigned before doRetrieve runs on a non-wrapper object, because it is
     * dereferenced there without a check.
     */
    JDBCSPRetriever spRtrvr = null;

    /**
    * private class method to retrieve an object.
    * Returns -7 when no row was found, -1 when the application specific info could not be loaded.
    */
    private int doRetrieve(CWConnectorBusObj cw_bo,	CWConnectorBusObj cw_bo_parent, final boolean forUpdate,  JDBCSessionServices sessionService) throws JDBCRetrieveException	{
        String tmpStr = null;


        //Trace 1 Monitoring Point
        JDBCUtility.trace(1,90018, "doRetrieve");

        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
        JDBCAppSpecInfo asi = null;

        try	{
            asi = asiRtrvr.retrieve(cw_bo.getName());
        } catch (JDBCASIRetrieverException e)	{
            JDBCUtility.logMsg(90007, 6);
            // This returns without throwing. doRecursiveRetrieve treats only -7 as a missing
            // child, so this result still attaches the child.
            return -1;
        }
        // A result of -1 aborts the retrieve before any stored procedure runs.
        if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(cw_bo) == -1)	{
            JDBCUtility.logMsg(35018, 6, cw_bo.getName());
            throw new JDBCRetrieveException();
        }

        // For a wrapper object all database work is skipped, but its children are still retrieved
        // below.
        if (!asi.getIsWrapper())
        {
            ResultSet rsSet = null;
            // JDBC columns are numbered from 1.
            int offset = 1;
            int retrieveSPFlag = 1;
            Vector queryInfo = null;
            String retryCntStr  = null;
            String retryIntStr  = null;
            int retryCnt = 0;
            int retryInt = 0;
            int retryFlag = 0;
            boolean retry = false;
            int retryCounter = 0;
            int retryCounterHardCk = 0;

            JDBCDBManager dbMgr = sessionService.getDBManager();
            try	{
                if (forUpdate)	{
                    dbMgr.execSP(spRtrvr.getSPBeforeRetrieveForUpdate(cw_bo.getName()), cw_bo, "SINGLE");
                }
                else	{
                    dbMgr.execSP(spRtrvr.getSPBeforeRetrieve(cw_bo.getName()), cw_bo, "SINGLE");
                }
            }
            catch(JDBCDBManagerException e)	{
                JDBCUtility.logMsg(37005, 6);
                throw new JDBCRetrieveException();
            }

            try	{
                // Copy attributes are filled from the parent before the retrieve stored procedure
                // runs and before the query is built, so both see the copied values.
                JDBCBusinessObject.setCopyAttributes(cw_bo, cw_bo_parent);
            }  catch (WrongAttributeException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeNotFoundException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeNullValueException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeValueException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            }

            // Without a retrieve stored procedure the retrieve is done by a query
            if (forUpdate)	{
                JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieveForUpdate(cw_bo.getName());
                if (spInfo == null)	{
                    // 0 selects the prepared statement path below.
                    retrieveSPFlag = 0;
                }
                try	{
                    dbMgr.execSP(spInfo, cw_bo, "SINGLE");
                }
                catch(JDBCDBManagerException e)	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }
            }
            else	{
                JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieve(cw_bo.getName());
                if (spInfo == null)	{
                    retrieveSPFlag = 0;
                }
                try	{
                    dbMgr.execSP(spInfo, cw_bo, "SINGLE");
                }
                catch(JDBCDBManagerException e)	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }
            }

            if (retrieveSPFlag == 0)	{
                /*  This retrieve is a regular retrieve by use of prepared statement
                created in JDBCQueryBuilder. */

                try	{
                    queryInfo = JDBCQueryBuilder.retrieveSQL(cw_bo, cw_bo_parent, forUpdate);
                }
                catch(JDBCQueryBuilderException e)	{
                    JDBCUtility.logMsg(35027, 6);
                    throw new JDBCRetrieveException();
                }

                // The defaults give no retries and an interval of 1. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which this method does not catch.
                retryCntStr  = JDBCConfigProps.config.getProperty("retryCount", "0");
                retryIntStr  = JDBCConfigProps.config.getProperty("retryInterval", "1");

                retryCnt = Integer.parseInt(retryCntStr);
                retryInt = Integer.parseInt(retryIntStr);

                if (retryCnt > 0)
                    retry = true;

                // A failed query is only retried for a retrieve for update
                do  {
                    // This is cleared on every pass, so a successful execution ends the loop.
                    retryFlag = 0;
                    try	{
                        // Values are bound again on every attempt.
                        dbMgr.setValuesOnPrepStmt(queryInfo);
                        rsSet = dbMgr.execPrepStmt();

                    }
                    catch(JDBCDBManagerException e)	{


                        try	{
                            if (rsSet != null)	{
                                rsSet.close();
                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch (JDBCDBManagerException e1)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        } catch (SQLException e2)	{
                            JDBCUtility.logMsg(37000, 6, e2.toString());
                            throw new JDBCRetrieveException();
                        }

                        retryFlag = 1;
                        // A failed query is retried only when retryCount is above 0 and the
                        // retrieve is for update; otherwise the first failure throws. The | on two
                        // booleans gives the same result as ||.
                        if ((!retry) | (!forUpdate))	{
                            JDBCUtility.logMsg(37005, 6);
                            try	{
                                if (rsSet != null)	{
                                    rsSet.close();

                                    try	{
                                        dbMgr.closePrepStmt();
                                    }
                                    catch(JDBCDBManagerException e1)	{
                                        JDBCUtility.logMsg(37012, 6);
                                        throw new JDBCRetrieveException();
                                    }
                                }
                            } catch (SQLException e2)	{
                                JDBCUtility.logMsg(37000, 6, e2.toString());
                                throw new JDBCRetrieveException();
                            }
                            throw new JDBCRetrieveException();
                        }
                        retryCounter = retryCounter + 1;
                        justSleep(retryInt);
                    }
                } while (retryFlag != 0 && ++retryCounterHardCk <= retryCnt);

                // retryCounter exceeds retryCount only when every attempt failed, e.g. 4 > 3 after
                // four failures with retryCount 3. The & on two booleans gives the same result as
                // &&.
                if (retry & (retryCounter > retryCnt))	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }

                try	{
                    // No matching row is not an error at this point. The statement is closed and
                    // -7 is returned, so the caller decides whether the object may be absent.
                    if (! rsSet.next())	{
                        JDBCUtility.logMsg(35030, 6, cw_bo.getName());
                        try	{
                            if (rsSet != null)	{
                                rsSet.close();

                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch(JDBCDBManagerException e1)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        } catch (SQLException e2)	{
                            JDBCUtility.logMsg(37000, 6, e2.toString());
                            throw new JDBCRetrieveException();
                        }
                        return -7;
                    }
                } catch (SQLException e)	{
                    JDBCUtility.logMsg(35016, 6, cw_bo.getName());
                    throw new JDBCRetrieveException();
                }



                String	columnValue = null;
                int i = 0;
                boolean extraRow = true;


                try	{
                    // The last attribute is never read. Columns are taken in attribute order, and
                    // offset advances only for attributes that are read, so the query's columns
                    // must follow that order. For example, attributes key, child object and name
                    // map key to column 1 and name to column 2.
                    while (i < cw_bo.getAttrCount() - 1)	{
                        try	{
                            if (!JDBCBusinessObject.isSPAttribute(cw_bo, i))	{
                                boolean isPlaceHolder = false;
                                isPlaceHolder = JDBCBusinessObject.isPlaceHolder(cw_bo, i);
                                if ((!isPlaceHolder) || (cw_bo.isObjectType(i)))	{
                                    Date d = null;
                                    Timestamp ts = null;
                                    // Object attributes pass the test above but are skipped here.
                                    // Only plain attributes that are neither placeholders nor
                                    // stored procedure attributes are read from a column.
                                    if ((!cw_bo.isObjectType(i)) && (!isPlaceHolder))	{
                                        try	{
                                            // type 6 is a date attribute
                                            if (cw_bo.getTypeNum(i) == 6)	{
                                                tmpStr = JDBCConfigProps.config.getProperty("DateFormat");
                                                SimpleDateFormat sdf = null;
                                                if (asi.getAttributeInfo(i).getIsTimeStamp())	{
                                                    sdf = new SimpleDateFormat(tmpStr);
                                                }
                                                else	{
                                                    // A plain date keeps only the first
                                                    // whitespace-separated token of DateFormat, so
                                                    // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
                                                    // Timestamp attributes use the full pattern.
                                                    sdf = new SimpleDateFormat((new StringTokenizer(tmpStr)).nextToken());
                                                }

                                                if (!asi.getAttributeInfo(i).getIsTimeStamp())	{
                                                    d = rsSet.getDate(offset++);
                                                }
                                                else	{
                                                    ts = rsSet.getTimestamp(offset++);
                                                }


                                                if (ts != null)	{

                                                    // The timestamp becomes a Date with the same
                                                    // millisecond value, so both paths share one
                                                    // formatter call.
                                                    d = new Date(ts.getTime());
                                                }

                                                try	{
                                                    if (d != null)	{
                                                        columnValue = sdf.format(d);
                                                    }
                                                    else	{
                                                        columnValue = null;
                                                    }
                                                }	catch (IllegalArgumentException e)	{
                                                    JDBCUtility.logMsg(90013, 6,
                                                                       Integer.toString(i), cw_bo.getName());
                                                    throw new JDBCRetrieveException();
                                                }
                                            }
                                            else if (asi.getAttributeInfo(i).isByteArray())	{
                                                byte[] bytes = rsSet.getBytes(offset);
                                                offset++;
                                                columnValue = JDBCUtility.byteArray2String(bytes);
                                            } else if (asi.getAttributeInfo(i).getCLOBType()) {

                                                // A null CLOB gives a null value. Otherwise the
                                                // whole CLOB is read using its full length.
                                                Clob aClob = rsSet.getClob(offset++);
                                                columnValue = (aClob != null) ? getClobData(aClob, aClob.length()) : null;

                                            }

                                            else	{
                                                columnValue = rsSet.getString(offset++);

                                            }
                                            // A SQL NULL never reaches the attribute as null. It
                                            // becomes the attribute's null value string when
                                            // UseNullValue is set, otherwise the ignore value.
                                            if (columnValue == null)	{

                                                JDBCAttributeInfo attrInfo = asi.getAttributeInfo(i);
                                                if (attrInfo.getUseNullValue())	{
                                                    columnValue = attrInfo.getNullValueStr();
                                                }
                                                else	{
                                                    columnValue = JavaConnectorUtil.getIgnoreValue();
                                                }
                                            }

                                            JDBCUtility.trace(5, 90009,    cw_bo.getAttrName(i), columnValue);

                                            cw_bo.setStringValue(i, columnValue);
                                        } catch (AttributeNotFoundException e)	{
                                            JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (WrongAttributeException e)	{
                                            JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (AttributeValueException e)	{
                                            JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (SQLException e)	{
                                            JDBCUtility.logMsg(35016, 6, e.toString());
                                            throw new JDBCRetrieveException();
                                        }
                                    }
                                }
                            }

                            i++;
                        }	catch (AttributeNotFoundException e)	{
                            JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                            throw new JDBCRetrieveException();
                        }
                    }
                } finally	{
                    try	{

                        if (!rsSet.next())	{
                            extraRow = false;
                            if (rsSet != null)	{
                                rsSet.close();
                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch(JDBCDBManagerException e)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        }
                    } catch (SQLException e)	{
                        JDBCUtility.logMsg(37000, 6, e.toString());
                        throw new JDBCRetrieveException();
                    }
                }
                try	{
                    // The query must match exactly one row. A second row is an error and is not
                    // ignored.
                    if (extraRow == true)	{
                        JDBCUtility.logMsg(35019, 6, cw_bo.getName());
                        if (rsSet != null)	{
                            rsSet.close();
                            try	{
                                dbMgr.closePrepStmt();
                            }
                            catch(JDBCDBManagerException e)	{
                                JDBCUtility.logMsg(37012, 6);
                                throw new JDBCRetrieveException();
                            }
                        }

                        throw new JDBCRetrieveException();
                    }
                }	catch (SQLException e)	{
                    JDBCUtility.logMsg(35016, 6, cw_bo.getName(), e.toString());
                    throw new JDBCRetrieveException();
                }
            }

            // The after-retrieve procedures run for both the stored procedure and query paths, but
            // never for wrapper objects.
            try	{
                if (forUpdate)	{
                    dbMgr.execSP(spRtrvr.getSPAfterRetrieveForUpdate(cw_bo.getName()), cw_bo, "SINGLE");
                }
                else	{
                    dbMgr.execSP(spRtrvr.getSPAfterRetrieve(cw_bo.getName()), cw_bo, "SINGLE");
                }
            }
            catch(JDBCDBManagerException e)	{
                JDBCUtility.logMsg(37005, 6);
                throw new JDBCRetrieveException();
            }


        }


        try	{
            // This runs for wrappers too. It calls back into doRetrieve for each single child, so
            // the depth follows the nesting of the business objects.
            doRecursiveRetrieve(cw_bo, forUpdate, sessionService);
        } catch (JDBCRecursiveRetrieveException e)	{
            JDBCUtility.generateMsg(35901, 6);
            throw new JDBCRetrieveException();
        }




        //Trace 1 Monitoring Point
        JDBCUtility.trace(1,90019, "doRetrieve");

        // 1 means the object and its children were retrieved.
        return 1;
    }

    /**
    * private class method to perform the recursive part of a retrieve.
    */
    private int doRecursiveRetrieve(CWConnectorBusObj cw_bo, final boolean forUpdate, JDBCSessionServices sessionService)
    throws JDBCRecursiveRetrieveException	{
        CWConnectorBusObj dep_cw_bo = null;

        //Trace 4 Monitoring Point
        JDBCUtility.trace(4,90018, "doRecursiveRetrieve");
        JDBCUtility.TimingStats( 3,"doRecursiveRetrieve Begin :");

        // This uses the same bound as doRetrieve, so the last attribute is never visited.
        for (int i = 0; i < (cw_bo.getAttrCount() - 1); i++)	{
            try	{
                if (cw_bo.isObjectType(i))	{

                    try	{
                        // A single child must still be empty on entry. A child that is already set
                        // is an error and is not overwritten.
                        if (! cw_bo.isMultipleCard(i))	{
                            if (cw_bo.getBusObjValue(i) != null)	{
                                JDBCUtility.logMsg(35020, 6, cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }
                        }
                    }  catch (AttributeNotFoundException e)	{
                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    } catch (WrongAttributeException e)	{
                        JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    }

                    try	{

                        if (cw_bo.isMultipleCard(i))	{
                            try	{
                                doContainerRetrieve(cw_bo, i, forUpdate, sessionService);
                            } catch (JDBCContainerRetrieveException e)	{
                                JDBCUtility.logMsg(35902, 6);
                                throw new JDBCRecursiveRetrieveException();
                            }
                        } else	{
                            /* First construct the child business object, then call doRetrieve
                            with this child business object  */

                            dep_cw_bo = null;
                            try	{
                                // A new child of the attribute's type is built for each
                                // single-cardinality attribute.
                                dep_cw_bo = CWConnectorUtil.createBusObj(cw_bo.getTypeName(i));
                            }	catch (SpecNameNotFoundException e)	{
                                JDBCUtility.logMsg(90003, 6);
                                throw new JDBCRecursiveRetrieveException();
                            }
                            int numKeys = 0;
                            try	{
                                // This copies keys from the parent into the child. A -1 at index 1
                                // means the child is not retrieved and the attribute stays unset.
                                int [] arrKeys = JDBCBusinessObject.setPrimaryKeys(dep_cw_bo, cw_bo);
                                numKeys = arrKeys[1];
                            } catch (AttributeNotFoundException e)	{
                                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (WrongAttributeException e)	{
                                JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i),
                                                   cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }

                            if (numKeys != -1)	{
                                int rtrvResult;
                                try	{
                                    rtrvResult = doRetrieve(dep_cw_bo, cw_bo, forUpdate, sessionService);
                                } catch (JDBCRetrieveException e)	{
                                    JDBCUtility.logMsg(35900, 6);
                                    throw new JDBCRecursiveRetrieveException();
                                }
                                // -7: no row found for the child
                                if (rtrvResult == -7)	{
                                    int depOwnershipFlag = -1;
                                    try {
                                        depOwnershipFlag = JDBCBusinessObject.isOwnership(cw_bo, i);
                                    } catch (AttributeNotFoundException e) {
                                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                        throw new JDBCRecursiveRetrieveException();
                                    }

                                    // A missing child is tolerated only when the attribute is not
                                    // required and isOwnership did not return -1. The attribute is
                                    // then left unset.
                                    if ((cw_bo.isRequiredAttr(i)) || (depOwnershipFlag == -1))	{
                                        JDBCUtility.logMsg(90004,
                                                           6, Integer.toString(i), cw_bo.getName());
                                        throw new JDBCRecursiveRetrieveException();
                                    }
                                    dep_cw_bo = null;
                                }
                            }
                            else	{
                                dep_cw_bo = null;
                            }
                            try	{
                                if (dep_cw_bo != null) {
                                    cw_bo.setBusObjValue(i, dep_cw_bo);
                                }
                            } catch (AttributeNotFoundException e)	{
                                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (WrongAttributeException e)	{
                                JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeNullValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }
                        }
                    }	catch (AttributeNotFoundException e)	{
                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    }
                }
            }	catch (AttributeNotFoundException e)	{
                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                throw new JDBCRecursiveRetrieveException();
            }
        }
        JDBCUtility.TimingStats( 3,"doRecursiveRetrieve End :");
        //Trace 4 Monitoring Point
        JDBCUtility.trace(4,90019, "doRecursiveRetrieve");
        // Every failure throws, so 0 is the only result.
        return 0;
    }



}
