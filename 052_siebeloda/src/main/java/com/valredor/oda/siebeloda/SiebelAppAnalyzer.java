/*
 * Reads Siebel repository metadata through a Siebel data bean and returns it as string arrays or
 * vectors: repositories, business objects, integration objects, business services and their
 * components, fields, keys, links and method arguments. The constructor takes the data bean from
 * the supplied connection manager and opens one set of repository bus objects and bus comps,
 * chosen by the object type and the version. Every query method reuses those same bus comp fields,
 * so each one clears, re-specifies and re-executes its query before it reads records. A repository
 * Id from getReposId is the filter that the other queries take. Attribute methods encode each
 * field as a pipe-separated string and share the allSiebelBusCompAttrNames array and the
 * attrNameCtr counter to rename clashing names, while getIntCompLinks records top-level
 * integration components in a static table that getParentIntCompName reads.
 */
package com.valredor.oda.siebeloda;

import com.valredor.oda.siebeloda.exceptions.SiebelAppAnalyzerException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The class is responsible for interacting with the Siebel data bean to get a
 * list of attribute names of different Bus Objects, Bus Components and Links
 * and sub-objects of any Application Service.<P>
 */
public class SiebelAppAnalyzer {
    public static final String COPYRIGHT =
        "(C) Copyright Example Vendor yyyy.";

    /**
     * Static, so each construction replaces the manager for every instance. The constructor reads
     * the data bean from it once and keeps that bean in m_databean, so a later reassignment by
     * another instance does not change the bus comps an existing instance already holds.
     */
    public static SiebelConnectionManager conxnMgrForAnalysis = null;

    //Variable decalartions for Repository Business Object
    private SiebelBusObject SiebObject_reposBusObj = null;

    /**
     * Bus comp that lists top-level repository objects: business objects in the Business Objects
     * branch, integration objects in the other branch. Every lookup of an object by name (names,
     * components, links, component count) queries this one instance, so those methods return
     * business or integration data depending on how the analyzer was constructed.
     */
    private SiebelBusComp SiebComponent_reposBusObj = null;
    /**
     * Child rows of a business object that give each component's BusComp and Link values. It is
     * set only in the Business Objects branch, so getSiebelBusObjComps and getAllLinks need an
     * analyzer built for Business Objects.
     */
    private SiebelBusComp SiebComponent_reposBusObjComp = null;

    //Variable declarations for Business Components
    private SiebelBusObject SiebObject_reposBusComp = null;
    /**
     * Holds repository business components in the Business Objects branch and integration
     * components in the other branch. The methods that look up a component by name or by Parent Id
     * use it for both kinds, which is why getIntCompSingleValAttribInfo, getSiebelIntCompKeys and
     * getComponentCount work on integration objects through it.
     */
    private SiebelBusComp SiebComponent_reposBusComp = null;
    /**
     * Multi value field rows of a business component; set only in the Business Objects branch and
     * read only by getbusCompMultiValAttribInfo.
     */
    private SiebelBusComp SiebComponent_reposMultiValueFld = null;
    /**
     * Single value field rows of business components, or integration component fields in the other
     * branch, so both single-value attribute methods read their field rows through this one field.
     */
    private SiebelBusComp SiebComponent_reposSingleValueFld = null;
    /**
     * Multi value link rows of a business component; set only in the Business Objects branch and
     * read by getAllMVLinks.
     */
    private SiebelBusComp SiebComponent_reposMultiValueLink = null;

    //Variable Declerations for Application Service
    private SiebelBusObject SiebObject_reposAppService = null;
    /**
     * The three business service bus comps form a chain: a service row's Id is the Parent Id of
     * its method rows, and a method row's Id is the Parent Id of its argument rows. All three are
     * set only when objectType does not end with Business Objects.
     */
    private SiebelBusComp SiebComponent_reposAppService = null;
    private SiebelBusComp SiebComponent_reposAppServiceMthd = null;
    private SiebelBusComp SiebComponent_reposAppServiceMthdArg = null;

    //Varaible declarations for Integration BusComp Key
    private SiebelBusComp SiebComponent_reposIntCompKey = null;
    /**
     * User key rows and their key field rows under an integration component. The repository names
     * behind them depend on versionInfo, but getSiebelIntCompKeys reads both variants the same way
     * through the Parent Id chain.
     */
    private SiebelBusComp SiebComponent_reposIntCompKeyFld = null;

    //Variable declarations for Repository
    private SiebelBusObject SiebObject_repositoryRepository = null;
    /**
     * Repository list queried by getReposId. It is prepared in every constructor branch, so a
     * repository Id can be found whatever the object type.
     */
    private SiebelBusComp SiebComponent_repositoryRepository = null;

    //set up the data bean component
    private SiebelDataBean m_databean = null;

    //Variable declerations
    private int attrNameCtr = 0;
    /**
     * Cleaned attribute names built by the latest attribute-info call. They are kept between calls
     * so that new names are compared with them and clashing names are renamed. The single-value
     * methods reset the array to null first. getbusCompMultiValAttribInfo does not reset it, so
     * its first field is checked against names left by a previous call.
     */
    private String[] allSiebelBusCompAttrNames = null;

    /**
     * Maps an integration object name to its top-level integration component name. getIntCompLinks
     * fills it and getParentIntCompName reads it. Being static, it is shared by every instance,
     * and a later put for the same object name replaces the earlier value.
     */
    private static Hashtable parentIntCompList = new Hashtable();

    /**
     * Empty Constructor
     */
    public SiebelAppAnalyzer() {
    }

    /**
     *
     * @param conManager -   Object of type SiebelConnectionManager to connect to Siebel
     * @param  objectType-  type of selection made by the user (either Integration Objects or Business Objects)
     * @param versionInfo Siebel version ("7.X" or other)
     * @throws SiebelAppAnalyzerException
     */
    public SiebelAppAnalyzer(SiebelConnectionManager conManager,
                             String objectType, String versionInfo) throws SiebelAppAnalyzerException {
        // Stores the manager in the static field before anything else. If conManager is null, the
        // NullPointerException from getDataBean arises outside the try block and reaches the
        // caller unwrapped, while failures inside the try become SiebelAppAnalyzerException.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "Overloaded Constructor Method of SiebelAppAnalyzer");
        //Login Information
        conxnMgrForAnalysis = conManager;
        // The data bean is the session from which all repository bus objects below are opened; the
        // bus comps keep using it after the constructor returns.
        m_databean = conxnMgrForAnalysis.getDataBean();


        try {
            // Any objectType ending in Business Objects opens the business object, component,
            // field and link bus comps; any other value opens the integration object and business
            // service ones. A null objectType throws inside the try and is handled by the catch
            // blocks. Methods that use bus comps left null by the chosen branch fail when called.
            if (objectType.endsWith("Business Objects")) {
                // prepare the Repository Business Object.
                SiebObject_reposBusObj =
                        m_databean.getBusObject("Repository Business Object");
                // Two bus comps come from one bus object, the object list and its component
                // children, so the child queries in getSiebelBusObjComps and getAllLinks can
                // filter by the Id of the parent row.
                SiebComponent_reposBusObj =
                        SiebObject_reposBusObj.getBusComp("Repository Business Object");
                SiebComponent_reposBusObjComp =
                        SiebObject_reposBusObj.getBusComp("Repository Business Object Component");

                // prepare the Repository Business Component
                SiebObject_reposBusComp =
                        m_databean.getBusObject("Repository Business Component");
                // The business component and its single value field, multi value field and multi
                // value link children share one bus object, so a child query can filter by a
                // component Id read from SiebComponent_reposBusComp.
                SiebComponent_reposBusComp =
                        SiebObject_reposBusComp.getBusComp("Repository Business Component");
                SiebComponent_reposMultiValueFld =
                        SiebObject_reposBusComp.getBusComp("Repository Multi Value Field");
                SiebComponent_reposSingleValueFld =
                        SiebObject_reposBusComp.getBusComp("Repository Single Value Field");
                SiebComponent_reposMultiValueLink =
                        SiebObject_reposBusComp.getBusComp("Repository Multi Value Link");
            } else {
                // versionInfo is read only here, and only in the integration branch. A value of
                // 7.X in any letter case picks the Integration Component Key bus comps; any other
                // value picks the Int Component User Key ones. Both branches assign the same
                // fields, so the key methods need not know the version.
                if (versionInfo.equalsIgnoreCase("7.X")) {

                    // prepare the Repository Integration Object.
                    SiebObject_reposBusObj =
                            m_databean.getBusObject("Repository Integration Object");
                    // The integration object, component and component field bus comps all come
                    // from the Repository Integration Object bus object. They are stored in the
                    // fields the business-object methods also use, so one set of query methods
                    // serves both kinds of object.
                    SiebComponent_reposBusObj =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Object");
                    SiebComponent_reposBusComp =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component");
                    SiebComponent_reposSingleValueFld =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component Field");
                    SiebComponent_reposIntCompKey =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component Key");
                    SiebComponent_reposIntCompKeyFld =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component Key Field");

                    //prepare the Repository Business Service
                    SiebObject_reposAppService =
                            m_databean.getBusObject("Repository Business Service");
                    // Business services come from their own bus object, separate from the
                    // integration object ones, with methods and method arguments as children of
                    // the same bus object.
                    SiebComponent_reposAppService =
                            SiebObject_reposAppService.getBusComp("Repository Business Service");
                    SiebComponent_reposAppServiceMthd =
                            SiebObject_reposAppService.getBusComp("Repository Business Service Method");
                    SiebComponent_reposAppServiceMthdArg =
                            SiebObject_reposAppService.getBusComp("Repository Business Service Method Arg");
                } else {
                    // prepare the Repository Integration Object.
                    SiebObject_reposBusObj =
                            m_databean.getBusObject("Repository Integration Object");
                    SiebComponent_reposBusObj =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Object");
                    SiebComponent_reposBusComp =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component");
                    SiebComponent_reposSingleValueFld =
                            SiebObject_reposBusObj.getBusComp("Repository Integration Component Field");
                    SiebComponent_reposIntCompKey =
                            SiebObject_reposBusObj.getBusComp("Repository Int Component User Key");
                    SiebComponent_reposIntCompKeyFld =
                            SiebObject_reposBusObj.getBusComp("Repository Int Component User Key Field");

                    //prepare the Repository Business Service
                    SiebObject_reposAppService =
                            m_databean.getBusObject("Repository Business Service");
                    SiebComponent_reposAppService =
                            SiebObject_reposAppService.getBusComp("Repository Business Service");
                    SiebComponent_reposAppServiceMthd =
                            SiebObject_reposAppService.getBusComp("Repository Business Service Method");
                    SiebComponent_reposAppServiceMthdArg =
                            SiebObject_reposAppService.getBusComp("Repository Business Service Method Arg");
                }

            }

            //prepare the Repository
            SiebObject_repositoryRepository =
                    m_databean.getBusObject("Repository Repository");
            // Runs after either branch, so getReposId can be used whatever object type was chosen.
            SiebComponent_repositoryRepository =
                    SiebObject_repositoryRepository.getBusComp("Repository Repository");
        } catch (SiebelException exc) {
            // SiebelException and any other Exception are both turned into
            // SiebelAppAnalyzerException, with different message codes, so the constructor
            // declares a single checked exception type. The same two-catch pattern recurs in every
            // query method below.
            SiebelOda.odkUtil.trace(0, 3000,
                                    6,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3000,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3001,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3001,
                                                                          6,
                                                                          exc.getMessage()));

        }

        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "Overloaded Constructor Method of SiebelAppAnalyzer");
    }

    /**
     * This Method queries the repository and retrieves the Repository Id
     * @param repository user defined repository Name
     * @return Repository Id
     * @throws SiebelAppAnalyzerException
     * */
    public String getReposId(String repository) throws SiebelAppAnalyzerException {
        // Finds a repository Id by name in up to two queries. A name whose query returns a row
        // gives that row's Id. A blank name searches with * and returns the first row's Id, or
        // throws when there is no row at all. A non-blank name with no match starts a second query
        // over all repositories, which throws when one or more exist and returns null only when
        // none exist.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getreposId()");
        // Stays null unless a row's Id is read; the no-match path where the wildcard query finds
        // no repository at all returns it as null.
        String repId = null;
        try {
            //Set up the fields for Repository
            SiebComponent_repositoryRepository.activateField("Name");
            SiebComponent_repositoryRepository.activateField("Id");
            SiebComponent_repositoryRepository.setViewMode(3);
            SiebComponent_repositoryRepository.clearToQuery();
            // showErrorMsg records that the caller gave no name, so an empty first result then
            // means the repository list itself is empty rather than that a name was mistyped.
            boolean showErrorMsg = false;
            // trim() makes a name of only spaces behave like an empty one, and the trimmed name is
            // the search value, so " Main " is searched as Main. The repository name is passed
            // without the getSearchSpecExpr quoting the other name lookups use.
            if (repository.trim().length() > 0) {
                SiebComponent_repositoryRepository.setSearchSpec("Name",
                                                                 repository.trim().toString());

            } else {
                SiebComponent_repositoryRepository.setSearchSpec("Name", "*");
                showErrorMsg = true;

            }
            // firstRecord returns false when no row matched; when it returns true it also
            // positions the bus comp on the first row, which the final else branch reads.
            SiebComponent_repositoryRepository.executeQuery(true);
            if (!SiebComponent_repositoryRepository.firstRecord()) {
                if (showErrorMsg == true) {
                    //inform the user that no repository was found in Siebel
                    SiebelOda.odkUtil.trace(0, 3012,
                                            6);
                    throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3012,
                                                                                  6));
                } else {
                    //the Repository entered by the user was not found, look at all Repositories
                    SiebComponent_repositoryRepository.activateField("Name");
                    SiebComponent_repositoryRepository.activateField("Id");
                    SiebComponent_repositoryRepository.setViewMode(3);
                    SiebComponent_repositoryRepository.clearToQuery();
                    SiebComponent_repositoryRepository.setSearchSpec("Name",
                                                                     "*");

                    SiebComponent_repositoryRepository.executeQuery(true);
                    // Counts every repository and keeps the Id and Name of the last row read. Only
                    // the count decides which exception follows, and tmpRepositoryName is the name
                    // that the single-repository message shows.
                    int totalReposCount = 0;
                    String tmpRepositoryName = null;
                    if (SiebComponent_repositoryRepository.firstRecord()) {
                        totalReposCount++;
                        tmpRepositoryName =
                                SiebComponent_repositoryRepository.getFieldValue("Name");
                        repId =
                                SiebComponent_repositoryRepository.getFieldValue("Id");
                        while (SiebComponent_repositoryRepository.nextRecord()) {
                            totalReposCount++;
                            repId =
                                    SiebComponent_repositoryRepository.getFieldValue("Id");
                            tmpRepositoryName =
                                    SiebComponent_repositoryRepository.getFieldValue("Name");
                        }
                    }

                    // Branch by count: two or more repositories with a non-blank name throw 3014;
                    // exactly one throws 3015 naming the repository that does exist, e.g. the
                    // caller typed Mian while only Main exists; zero repositories fall through and
                    // the method returns null.
                    if (totalReposCount > 1 && repository.trim().length() == 0) {
                        //inform the user that multiple Repositories were found in Siebel
                        SiebelOda.odkUtil.trace(0, 3013,
                                                6);
                        throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3013,
                                                                                      6));
                    } else if (totalReposCount > 1 &&
                               repository.trim().length() > 0) {
                        //inform the user that multiple Repositories were found in Siebel
                        SiebelOda.odkUtil.trace(0, 3014,
                                                6);
                        throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3014,
                                                                                      6));
                    } else if (totalReposCount == 1 &&
                               repository.trim().length() > 0) {
                        //inform the user that they have entered either incorrect or  no Repository in Siebel
                        SiebelOda.odkUtil.trace(0, 3015,
                                                6,
                                                tmpRepositoryName);
                        throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3015,
                                                                                      6,
                                                                                      tmpRepositoryName));
                    }
                }

            } else {
                // Found on the first query: the first matching row's Id is returned, which for a
                // blank name is whichever row the wildcard query lists first.
                repId =
                        SiebComponent_repositoryRepository.getFieldValue("Id");
                SiebelOda.odkUtil.trace(1, 3016,
                                        4,
                                        repId);
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3017,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3018,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getReposId()");
        return repId;
    }

    /**
     * This Method queries the Repository Business Objects and retrieves Business Object names
     * @param reposId Id of the repository
     * @return String [] of Business Object names
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelBusObjNames(String reposId) throws SiebelAppAnalyzerException {
        // Lists the Name of every row of SiebComponent_reposBusObj in the repository. In the
        // Business Objects branch this yields business object names, in the other branch
        // integration object names, exactly as getSiebelIntObjNames does.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelBusObjNames()");
        String[] siebelBusObjNames = null;
        Vector vSiebelBusObjNames = new Vector();

        try {
            //set up the Object Names (the fields)
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.setViewMode(3);
            SiebComponent_reposBusObj.clearToQuery();
            // A wildcard on Id together with the Repository Id spec limits the query to the given
            // repository while matching every object in it.
            SiebComponent_reposBusObj.setSearchSpec("Id", "*");
            SiebComponent_reposBusObj.setSearchSpec("Repository Id", reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            // The array is rebuilt from the vector after each added name, so it always mirrors the
            // vector; three rows give an array of length 3 after the third copy. With no rows it
            // stays null, so callers get null rather than an empty array.
            if (SiebComponent_reposBusObj.firstRecord()) {
                vSiebelBusObjNames.add(SiebComponent_reposBusObj.getFieldValue("Name"));

                //convert siebelObjNames vector into array of strings
                siebelBusObjNames = new String[vSiebelBusObjNames.size()];
                vSiebelBusObjNames.copyInto(siebelBusObjNames);

                while (SiebComponent_reposBusObj.nextRecord()) {
                    vSiebelBusObjNames.add(SiebComponent_reposBusObj.getFieldValue("Name"));
                    siebelBusObjNames =
                            new String[vSiebelBusObjNames.size()];
                    vSiebelBusObjNames.copyInto(siebelBusObjNames);
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelBusObjNames()");
        return siebelBusObjNames;
    }

    /**
     * This Method queries the Repository Integration Objects and retrieves Integration Object names
     * @param reposId Id of the repository
     * @return String [] of Integration Object names
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelIntObjNames(String reposId) throws SiebelAppAnalyzerException {
        // Same query and result shape as getSiebelBusObjNames. Which repository object it reads
        // depends on the constructor branch, since both methods query SiebComponent_reposBusObj.
        // It returns null when the repository has no rows.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelIntObjNames()");
        String[] siebelIntObjNames = null;
        Vector vSiebelIntObjNames = new Vector();

        try {
            //set up the Integration Object Names (the fields)
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.setViewMode(3);
            SiebComponent_reposBusObj.clearToQuery();
            SiebComponent_reposBusObj.setSearchSpec("Id", "*");
            SiebComponent_reposBusObj.setSearchSpec("Repository Id", reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            if (SiebComponent_reposBusObj.firstRecord()) {
                vSiebelIntObjNames.add(SiebComponent_reposBusObj.getFieldValue("Name"));

                //convert siebelObjNames vector into array of strings
                siebelIntObjNames = new String[vSiebelIntObjNames.size()];
                vSiebelIntObjNames.copyInto(siebelIntObjNames);

                while (SiebComponent_reposBusObj.nextRecord()) {
                    vSiebelIntObjNames.add(SiebComponent_reposBusObj.getFieldValue("Name"));
                    siebelIntObjNames =
                            new String[vSiebelIntObjNames.size()];
                    vSiebelIntObjNames.copyInto(siebelIntObjNames);
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelIntObjNames()");
        return siebelIntObjNames;
    }

    /**
     * This Method queries the Repository Business Service  and retrieves Business Service names
     * @param reposId Id of the repository
     * @return String [] of Business Service names
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelAppServiceNames(String reposId) throws SiebelAppAnalyzerException {
        // Lists the business services of class CSSEAIDataSyncService in the repository. Unlike the
        // other name lists, an empty result is an error: after the query the method throws message
        // 3027 instead of returning null.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelAppServiceNames()");
        String[] siebelAppServiceNames = null;
        Vector vSiebelAppServiceNames = new Vector();

        try {
            //set up the Business Service Names (the fields)
            SiebComponent_reposAppService.activateField("Id");
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.setViewMode(3);
            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setSearchSpec("Id", "*");
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            // The Class spec keeps only services whose Class field equals CSSEAIDataSyncService;
            // getSiebelBusServiceNames runs the same query without this spec.
            SiebComponent_reposAppService.setSearchSpec("Class",
                                                        "CSSEAIDataSyncService");
            SiebComponent_reposAppService.executeQuery(true);

            if (SiebComponent_reposAppService.firstRecord()) {
                vSiebelAppServiceNames.add(SiebComponent_reposAppService.getFieldValue("Name"));

                //convert siebelAppServiceNames vector into array of strings
                siebelAppServiceNames =
                        new String[vSiebelAppServiceNames.size()];
                vSiebelAppServiceNames.copyInto(siebelAppServiceNames);

                while (SiebComponent_reposAppService.nextRecord()) {
                    vSiebelAppServiceNames.add(SiebComponent_reposAppService.getFieldValue("Name"));
                    siebelAppServiceNames =
                            new String[vSiebelAppServiceNames.size()];
                    vSiebelAppServiceNames.copyInto(siebelAppServiceNames);
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }

        // Placed after the try, so the 3027 exception reaches the caller directly instead of
        // passing through the catch blocks above.
        if (siebelAppServiceNames == null) {
            //no data sync Business Service was found
            SiebelOda.odkUtil.trace(0, 3027,
                                    5);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3027,
                                                                          5));
        }

        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelAppServiceNames()");
        return siebelAppServiceNames;
    }

    /**
     * This Method queries the Sub-Objects of an Application Service and retrieves the Object that belongs to "SiebelMessage"
     * @param appServiceName Name of the Business Service
     * @param reposId Id of the repository
     * @return String Name of SiebelMessage Object
     * @throws SiebelAppAnalyzerException
     * */
    public String getSiebelAppServObjNames(String appServiceName, String reposId) throws SiebelAppAnalyzerException {
        // Returns the integration object named by the first argument called SiebelMessage among
        // the methods of the named business service. Methods are searched in order, and their
        // arguments in order, and the search stops at the first hit. Names are compared after
        // removeAllDelimiters, so an argument named Siebel Message also matches. Null is returned
        // when the service, its methods or such an argument are missing.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelAppServObjNames()");
        boolean foundSiebMessage = false;

        String reposIntObjInvolvedInBS = null;
        try {
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.activateField("Id");

            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setViewMode(3);
            // getSearchSpecExpr quotes the name, e.g. EAI Account becomes 'EAI Account', so the
            // service name is searched as one literal value; a null name becomes 'null'.
            String appSerNameSearchSpecExpr =
                getSearchSpecExpr(appServiceName);
            SiebComponent_reposAppService.setSearchSpec("Name",
                                                        appSerNameSearchSpecExpr);
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            SiebComponent_reposAppService.executeQuery(true);
            // Only the first service matching the name is examined; its Id becomes the Parent Id
            // filter for the method query.
            if (SiebComponent_reposAppService.firstRecord()) {
                SiebComponent_reposAppServiceMthd.activateField("Parent Id");
                SiebComponent_reposAppServiceMthd.setViewMode(3);
                SiebComponent_reposAppServiceMthd.clearToQuery();
                SiebComponent_reposAppServiceMthd.setSearchSpec("Parent Id",
                                                                SiebComponent_reposAppService.getFieldValue("Id"));
                SiebComponent_reposAppServiceMthd.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposAppServiceMthd.executeQuery(true);
                //check the Methods belonging to the Business Service
                if (SiebComponent_reposAppServiceMthd.firstRecord()) {
                    // The Id of each method drives a fresh argument query, so the argument bus
                    // comp is cleared and re-specified for each method. Both loops end when rows
                    // run out or foundSiebMessage turns true.
                    do {
                        SiebComponent_reposAppServiceMthdArg.activateField("Parent Id");
                        SiebComponent_reposAppServiceMthdArg.activateField("Integration Object");
                        SiebComponent_reposAppServiceMthdArg.activateField("Name");
                        SiebComponent_reposAppServiceMthdArg.setViewMode(3);
                        SiebComponent_reposAppServiceMthdArg.clearToQuery();
                        SiebComponent_reposAppServiceMthdArg.setSearchSpec("Parent Id",
                                                                           SiebComponent_reposAppServiceMthd.getFieldValue("Id"));
                        SiebComponent_reposAppServiceMthdArg.setSearchSpec("Repository Id",
                                                                           reposId);
                        SiebComponent_reposAppServiceMthdArg.executeQuery(true);

                        if (SiebComponent_reposAppServiceMthdArg.firstRecord()) {
                            String nameOfMethArg = "";
                            //check if the Sub-Objects belonging to the Application Service is "SiebelMessage"
                            do {
                                nameOfMethArg =
                                        SiebComponent_reposAppServiceMthdArg.getFieldValue("Name").trim();
                                String modNameOfMethArg =
                                    removeAllDelimiters(nameOfMethArg, false);
                                // An exact, case-sensitive match after stripping. A SiebelMessage
                                // argument whose Integration Object is null leaves
                                // foundSiebMessage false, so the search goes on to later arguments
                                // and methods. An empty string is not null, so such a value ends
                                // the search and the method returns an empty string.
                                if (modNameOfMethArg.equals("SiebelMessage")) {
                                    //bingo, it is SiebelMessage object
                                    reposIntObjInvolvedInBS =
                                            SiebComponent_reposAppServiceMthdArg.getFieldValue("Integration Object");
                                    if (reposIntObjInvolvedInBS != null) {
                                        reposIntObjInvolvedInBS =
                                                reposIntObjInvolvedInBS.trim();
                                        foundSiebMessage = true;
                                    }

                                }

                            } while (SiebComponent_reposAppServiceMthdArg.nextRecord() &&
                                     foundSiebMessage == false);
                        }
                    } while (SiebComponent_reposAppServiceMthd.nextRecord() &&
                             foundSiebMessage == false);
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelAppServObjNames()");
        return reposIntObjInvolvedInBS;
    }


    /**
     * This Method queries the Sub-Objects of an Application Service and retrieves the Objects that belongs to Type = "Input" or Type = "Output"
     * @param appServiceName Name of the Business Service
     * @param reposId Id of the repository
     * @return String[] Names of Object belongs to Type = "Input" or Type = "Output"
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelBusServInOutObjNames(String appServiceName, String reposId) throws SiebelAppAnalyzerException {
        // Collects the distinct integration object names used by Input or Output arguments across
        // all methods of the named business service. Unlike getSiebelAppServObjNames, it walks
        // every method and argument without stopping early. It returns null when nothing was
        // collected, so a caller never receives an empty array.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelBusServInOutObjNames()");
        boolean foundIntObj = false;
        Vector vAppServInOut = new Vector();
        String[] appServiceNames = null;

        String reposIntObjInvolvedInBS = null;
        try {
            // Service and method lookups follow the same pattern as getSiebelAppServObjNames; only
            // the handling of arguments differs.
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.activateField("Id");

            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setViewMode(3);
            String appSerNameSearchSpecExpr =
                getSearchSpecExpr(appServiceName);
            SiebComponent_reposAppService.setSearchSpec("Name",
                                                        appSerNameSearchSpecExpr);
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            SiebComponent_reposAppService.executeQuery(true);
            if (SiebComponent_reposAppService.firstRecord()) {
                //get all the methods belonging to the App Service
                SiebComponent_reposAppServiceMthd.activateField("Parent Id");
                SiebComponent_reposAppServiceMthd.setViewMode(3);
                SiebComponent_reposAppServiceMthd.clearToQuery();
                SiebComponent_reposAppServiceMthd.setSearchSpec("Parent Id",
                                                                SiebComponent_reposAppService.getFieldValue("Id"));
                SiebComponent_reposAppServiceMthd.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposAppServiceMthd.executeQuery(true);

                if (SiebComponent_reposAppServiceMthd.firstRecord()) {
                    //check the Methods belonging to the Business Service
                    do {
                        // isTypeInOutPresent and canIntObjFldPresent are recreated for each
                        // method, so a failure to read the field under one method does not stop
                        // the next method from being checked.
                        boolean isTypeInOutPresent = false;
                        SiebComponent_reposAppServiceMthdArg.activateField("Parent Id");

                        // Activating Integration Object is tried on its own. A SiebelException
                        // here only clears canIntObjFldPresent, so the method keeps going and
                        // collects nothing from this method's arguments instead of failing.
                        boolean canIntObjFldPresent = true;
                        try {
                            SiebComponent_reposAppServiceMthdArg.activateField("Integration Object");
                        } catch (SiebelException ex) {
                            canIntObjFldPresent = false;
                        }
                        SiebComponent_reposAppServiceMthdArg.activateField("Name");
                        SiebComponent_reposAppServiceMthdArg.activateField("Type");
                        SiebComponent_reposAppServiceMthdArg.setViewMode(3);
                        SiebComponent_reposAppServiceMthdArg.clearToQuery();
                        SiebComponent_reposAppServiceMthdArg.setSearchSpec("Parent Id",
                                                                           SiebComponent_reposAppServiceMthd.getFieldValue("Id"));
                        SiebComponent_reposAppServiceMthdArg.setSearchSpec("Repository Id",
                                                                           reposId);
                        SiebComponent_reposAppServiceMthdArg.executeQuery(true);
                        if (SiebComponent_reposAppServiceMthdArg.firstRecord()) {
                            String nameOfMethArg = "";
                            //collect the Integration Objects of the Input and Output arguments
                            do {
                                nameOfMethArg = "";
                                if (canIntObjFldPresent) {
                                    String modifiedReposIntString = null;
                                    try {
                                        // If reading the value fails, the flag turns false for the
                                        // remaining arguments of this method. The old value still
                                        // held in reposIntObjInvolvedInBS is not used, because the
                                        // condition below also tests the flag.
                                        reposIntObjInvolvedInBS =
                                                SiebComponent_reposAppServiceMthdArg.getFieldValue("Integration Object");
                                    } catch (SiebelException ex) {
                                        canIntObjFldPresent = false;
                                    }
                                    if (reposIntObjInvolvedInBS != null &&
                                        !reposIntObjInvolvedInBS.equals("") &&
                                        canIntObjFldPresent) {
                                        String typeValue =
                                            SiebComponent_reposAppServiceMthdArg.getFieldValue("Type");
                                        isTypeInOutPresent = false;
                                        if (typeValue.indexOf("Input") >= 0) {
                                            isTypeInOutPresent = true;
                                        } else if (typeValue.indexOf("Output") >=
                                                   0) {
                                            isTypeInOutPresent = true;
                                        }
                                        if (isTypeInOutPresent) {
                                            //bingo, it is an Input or Output argument
                                            reposIntObjInvolvedInBS =
                                                    reposIntObjInvolvedInBS.trim();
                                            // Linear duplicate check against names already
                                            // collected, exact and case-sensitive after trimming,
                                            // so Account IO seen under two methods is added only
                                            // once.
                                            boolean isDupl = false;
                                            if (vAppServInOut != null) {
                                                for (int j = 0;
                                                     j < vAppServInOut.size();
                                                     j++) {
                                                    if (reposIntObjInvolvedInBS.equals((java.lang.String)vAppServInOut.elementAt(j))) {
                                                        isDupl = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!isDupl) {
                                                vAppServInOut.add(reposIntObjInvolvedInBS);
                                                //convert vAppServInOut vector into array of strings
                                                appServiceNames =
                                                        new String[vAppServInOut.size()];
                                                vAppServInOut.copyInto(appServiceNames);
                                                foundIntObj = true;
                                            }
                                        }
                                    }
                                }
                            } while (SiebComponent_reposAppServiceMthdArg.nextRecord());
                        }
                    } while (SiebComponent_reposAppServiceMthd.nextRecord());
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelBusServInOutObjNames()");
        // foundIntObj is set together with the first addition, so it is true exactly when
        // appServiceNames is non-null.
        if (foundIntObj) {
            return appServiceNames;
        } else {
            return null;
        }

    }


    /**
     * This Method queries the Repository Business Services and retrieves Business Service names
     * @param reposId Id of the repository
     * @return String [] of Business Service names
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelBusServiceNames(String reposId) throws SiebelAppAnalyzerException {
        // Lists the names of all business services in the repository with no class filter. It
        // returns null when there are none, where getSiebelAppServiceNames throws instead.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelBusServiceNames()");
        String[] busServiceNames = null;
        Vector vbusServiceNames = new Vector();

        try {
            SiebComponent_reposAppService.activateField("Id");
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.setViewMode(3);
            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setSearchSpec("Id", "*");
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            SiebComponent_reposAppService.executeQuery(true);

            if (SiebComponent_reposAppService.firstRecord()) {
                vbusServiceNames.add(SiebComponent_reposAppService.getFieldValue("Name"));

                //convert vbusServiceNames vector into array of strings
                busServiceNames = new String[vbusServiceNames.size()];
                vbusServiceNames.copyInto(busServiceNames);

                while (SiebComponent_reposAppService.nextRecord()) {
                    vbusServiceNames.add(SiebComponent_reposAppService.getFieldValue("Name"));
                    busServiceNames = new String[vbusServiceNames.size()];
                    vbusServiceNames.copyInto(busServiceNames);
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3002,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3002,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3003,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3003,
                                                                          6,
                                                                          exc.getMessage()));
        }

        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelBusServiceNames()");
        return busServiceNames;
    }

    /**
     * This Method queries the Repository Business Objects Components and retrieves the Busines Component names used in a BO
     * @param busObjName Name of the Business Object
     * @param reposId Id of the repository
     * @return String [] of Business Component names belonging to the BO
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelBusObjComps(String busObjName, String reposId) throws SiebelAppAnalyzerException {
        // Two-step lookup: the business object is found by quoted name, then the BusComp value of
        // each of its component rows is listed via Parent Id. Only the first matching object row
        // is used. Null is returned when the object or its components are missing, and names are
        // returned as stored, untrimmed.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelBusObjComps()");
        String[] siebelBusObjComps = null;
        Vector vSiebelBusObjComps = new Vector();

        try {
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.clearToQuery();
            SiebComponent_reposBusObj.setViewMode(3);
            String busObjNameSearchSpecExpr =
                getSearchSpecExpr(busObjName);
            SiebComponent_reposBusObj.setSearchSpec("Name",
                                                    busObjNameSearchSpecExpr);
            SiebComponent_reposBusObj.setSearchSpec("Repository Id",
                                                    reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            // The object row's Id is read while SiebComponent_reposBusObj is still positioned on
            // that row, which is why the child query is set up inside this branch.
            if (SiebComponent_reposBusObj.firstRecord()) {
                SiebComponent_reposBusObjComp.activateField("Parent Id");
                SiebComponent_reposBusObjComp.activateField("BusComp");

                SiebComponent_reposBusObjComp.setViewMode(3);
                SiebComponent_reposBusObjComp.clearToQuery();
                SiebComponent_reposBusObjComp.setSearchSpec("Parent Id",
                                                            SiebComponent_reposBusObj.getFieldValue("Id"));
                SiebComponent_reposBusObjComp.setSearchSpec("Repository Id",
                                                            reposId);
                SiebComponent_reposBusObjComp.executeQuery(true);

                if (SiebComponent_reposBusObjComp.firstRecord()) {
                    vSiebelBusObjComps.add(SiebComponent_reposBusObjComp.getFieldValue("BusComp"));
                    //convert vSiebelBusObjComps vector into array of strings
                    siebelBusObjComps =
                            new String[vSiebelBusObjComps.size()];
                    vSiebelBusObjComps.copyInto(siebelBusObjComps);

                    while (SiebComponent_reposBusObjComp.nextRecord()) {
                        vSiebelBusObjComps.add(SiebComponent_reposBusObjComp.getFieldValue("BusComp"));
                        siebelBusObjComps =
                                new String[vSiebelBusObjComps.size()];
                        vSiebelBusObjComps.copyInto(siebelBusObjComps);
                    }
                }
            }
        } catch (SiebelException Siebexc) {
            SiebelOda.odkUtil.trace(0, 3004,
                                    6,
                                    Siebexc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3004,
                                                                          6,
                                                                          Siebexc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3005,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3005,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelBusObjComps()");
        return siebelBusObjComps;
    }

    /**
     * This Method queries the Repository Integration Components and retrieves the Integration Component names used in a IO
     * @param intObjName Name of the Integration Object
     * @param reposId Id of the repository
     * @return String [] of Integration Component names belonging to the IO
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelIntObjComps(String intObjName, String reposId) throws SiebelAppAnalyzerException {
        // Same two-step shape as getSiebelBusObjComps, but the children come from
        // SiebComponent_reposBusComp and their Name is returned, giving the integration component
        // names of an integration object when the analyzer was built for integration objects.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelIntObjComps()");
        String[] siebelIntObjComps = null;
        Vector vSiebelIntObjComps = new Vector();

        try {
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.clearToQuery();
            SiebComponent_reposBusObj.setViewMode(3);
            String intObjNameSearchSpecExpr =
                getSearchSpecExpr(intObjName);
            SiebComponent_reposBusObj.setSearchSpec("Name",
                                                    intObjNameSearchSpecExpr);
            SiebComponent_reposBusObj.setSearchSpec("Repository Id",
                                                    reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            if (SiebComponent_reposBusObj.firstRecord()) {
                // Parent Id links integration components to the integration object found above,
                // the same way component rows link to a business object.
                SiebComponent_reposBusComp.activateField("Parent Id");
                SiebComponent_reposBusComp.setViewMode(3);
                SiebComponent_reposBusComp.clearToQuery();
                SiebComponent_reposBusComp.setSearchSpec("Parent Id",
                                                         SiebComponent_reposBusObj.getFieldValue("Id"));
                SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                         reposId);
                SiebComponent_reposBusComp.executeQuery(true);

                if (SiebComponent_reposBusComp.firstRecord()) {
                    vSiebelIntObjComps.add(SiebComponent_reposBusComp.getFieldValue("Name"));
                    //convert siebelIntObjComps vector into array of strings
                    siebelIntObjComps =
                            new String[vSiebelIntObjComps.size()];
                    vSiebelIntObjComps.copyInto(siebelIntObjComps);

                    while (SiebComponent_reposBusComp.nextRecord()) {
                        vSiebelIntObjComps.add(SiebComponent_reposBusComp.getFieldValue("Name"));
                        siebelIntObjComps =
                                new String[vSiebelIntObjComps.size()];
                        vSiebelIntObjComps.copyInto(siebelIntObjComps);
                    }
                }
            }
        } catch (SiebelException Siebexc) {
            SiebelOda.odkUtil.trace(0, 3004,
                                    6,
                                    Siebexc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3004,
                                                                          6,
                                                                          Siebexc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3005,
                                    6,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3005,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelIntObjComps()");
        return siebelIntObjComps;
    }

    /**
     * This Method queries the Repository Integration Component Keys and retrieves Single value fields used as Keys
     * @param intCompName Name of the Integration Component
     * @param reposId Id of the repository
     * @return String [] of Single Value Field names used as Key fields for an IC
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getSiebelIntCompKeys(String intCompName, String reposId) throws SiebelAppAnalyzerException {
        // Gathers the field names of every active user key of an integration component through
        // three nested queries: the component by name, its keys by Parent Id, and each key's
        // fields by Parent Id. A key or field whose Inactive value is Y in any letter case is
        // skipped. Names are appended in query order and repeat when two keys share a field; null
        // is returned when none are found.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getSiebelIntCompKeys()");
        String[] siebelIntKeyCompFldNames = null;
        Vector vSiebelIntKeyCompFldNames = new Vector();

        try {
            SiebComponent_reposBusComp.activateField("Parent Id");
            SiebComponent_reposBusComp.activateField("Name");
            SiebComponent_reposBusComp.setViewMode(3);
            SiebComponent_reposBusComp.clearToQuery();
            // The component name is used in the search spec as given, without getSearchSpecExpr
            // quoting, and only the first matching component row is used.
            SiebComponent_reposBusComp.setSearchSpec("Name", intCompName);
            SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                     reposId);
            SiebComponent_reposBusComp.executeQuery(true);
            if (SiebComponent_reposBusComp.firstRecord()) {
                // Keys are filtered by the component's Id and the repository; the Inactive column
                // is activated so that inactive keys can be skipped.
                SiebComponent_reposIntCompKey.activateField("Parent Id");
                SiebComponent_reposIntCompKey.activateField("Name");
                SiebComponent_reposIntCompKey.activateField("Inactive");
                SiebComponent_reposIntCompKey.setViewMode(3);
                SiebComponent_reposIntCompKey.clearToQuery();
                SiebComponent_reposIntCompKey.setSearchSpec("Parent Id",
                                                            SiebComponent_reposBusComp.getFieldValue("Id"));
                SiebComponent_reposIntCompKey.setSearchSpec("Repository Id",
                                                            reposId);
                SiebComponent_reposIntCompKey.executeQuery(true);
                if (SiebComponent_reposIntCompKey.firstRecord()) {
                    do {
                        // Inactive is compared with equalsIgnoreCase, so a key with an empty
                        // Inactive value counts as active.
                        if (!SiebComponent_reposIntCompKey.getFieldValue("Inactive").equalsIgnoreCase("Y")) {
                            SiebComponent_reposIntCompKeyFld.activateField("Parent Id");
                            SiebComponent_reposIntCompKeyFld.activateField("Name");
                            SiebComponent_reposIntCompKeyFld.activateField("Inactive");
                            SiebComponent_reposIntCompKeyFld.setViewMode(3);
                            SiebComponent_reposIntCompKeyFld.clearToQuery();
                            SiebComponent_reposIntCompKeyFld.setSearchSpec("Parent Id",
                                                                           SiebComponent_reposIntCompKey.getFieldValue("Id"));
                            SiebComponent_reposIntCompKeyFld.setSearchSpec("Repository Id",
                                                                           reposId);
                            SiebComponent_reposIntCompKeyFld.executeQuery(true);
                            // Each active key field adds its Name. The array is rebuilt after each
                            // addition and stays null when no active field is found under any key.
                            if (SiebComponent_reposIntCompKeyFld.firstRecord()) {
                                do {
                                    if (!SiebComponent_reposIntCompKeyFld.getFieldValue("Inactive").equalsIgnoreCase("Y")) {
                                        vSiebelIntKeyCompFldNames.add(SiebComponent_reposIntCompKeyFld.getFieldValue("Name"));
                                        //convert vSiebelIntKeyCompFldNames vector into array of strings
                                        siebelIntKeyCompFldNames =
                                                new String[vSiebelIntKeyCompFldNames.size()];
                                        vSiebelIntKeyCompFldNames.copyInto(siebelIntKeyCompFldNames);
                                    }
                                } while (SiebComponent_reposIntCompKeyFld.nextRecord());
                            }
                        }
                    } while (SiebComponent_reposIntCompKey.nextRecord());
                }
            }
        } catch (SiebelException exc) {
            // The component name is part of both the trace and the exception message, so the
            // failing component can be identified.
            SiebelOda.odkUtil.trace(0, 3023,
                                    6,
                                    intCompName,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3023,
                                                                          6,
                                                                          intCompName,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3024,
                                    6,
                                    intCompName,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3024,
                                                                          6,
                                                                          intCompName,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getSiebelIntCompKeys()");
        return siebelIntKeyCompFldNames;
    }

    /**
     * This Method queries the Repository Business Object Components for Single value fields that are actively used by the BC
     * @param busCompName Name of the Business Component
     * @param reposId Id of the repository
     * @return String [] of Single Value Field names that are used by a BC
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getbusCompSingleValAttribInfo(String busCompName, String reposId) throws SiebelAppAnalyzerException {
        // Builds one descriptor per usable single value field of a business component, in the form
        // cleanName|type|length|originalName|required. Inactive or calculated fields, and any
        // field named Id in any letter case, are skipped. Blanks get defaults: type DTYPE_TEXT,
        // length 255, required N. A cleaned name that clashes with an earlier one gets a counter
        // suffix, and the cleaned names stay in allSiebelBusCompAttrNames for later calls.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getbusCompSingleValAttribInfo()");
        String[] BusCompSvAttrInfo = null;
        // Reset so that clash checks in this call start from this business component's own fields.
        allSiebelBusCompAttrNames = null;
        Vector vBusCompNames = new Vector();
        Vector vBusCompSVAttribInfo = new Vector();
        String fldName = "";
        try {
            SiebComponent_reposBusComp.activateField("Name");
            SiebComponent_reposBusComp.activateField("Id");
            SiebComponent_reposBusComp.clearToQuery();
            SiebComponent_reposBusComp.setViewMode(3);
            String busCompNameSearchSpecExpr =
                getSearchSpecExpr(busCompName);
            SiebComponent_reposBusComp.setSearchSpec("Name",
                                                     busCompNameSearchSpecExpr);
            SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                     reposId);

            SiebComponent_reposBusComp.executeQuery(true);
            // Only the first component row matching the quoted name is used; its Id limits the
            // field query to that component.
            if (SiebComponent_reposBusComp.firstRecord()) {
                SiebComponent_reposSingleValueFld.activateField("Parent Id");
                SiebComponent_reposSingleValueFld.activateField("Name");

                SiebComponent_reposSingleValueFld.activateField("Required");
                SiebComponent_reposSingleValueFld.activateField("Text Length");
                SiebComponent_reposSingleValueFld.activateField("Type");
                SiebComponent_reposSingleValueFld.activateField("Calculated");
                SiebComponent_reposSingleValueFld.activateField("Inactive");
                SiebComponent_reposSingleValueFld.setViewMode(3);
                SiebComponent_reposSingleValueFld.clearToQuery();
                SiebComponent_reposSingleValueFld.setSearchSpec("Parent Id",
                                                                SiebComponent_reposBusComp.getFieldValue("Id"));
                SiebComponent_reposSingleValueFld.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposSingleValueFld.executeQuery(true);
                // firstRecord positions on the first field row, which is processed before the
                // while loop; each later row is processed inside the loop once nextRecord has
                // moved to it.
                if (SiebComponent_reposSingleValueFld.firstRecord()) {
                    boolean isNoneCalculatedPresent = true;
                    boolean isNoneInActivePresent = true;
                    // Inactive is tested first, and Calculated is read only when the field is
                    // active; a Y in either drops the field. The first row skips the clash check,
                    // because no names exist yet in this call.
                    if (SiebComponent_reposSingleValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                        isNoneInActivePresent = false;
                    else if (SiebComponent_reposSingleValueFld.getFieldValue("Calculated").equalsIgnoreCase("Y"))
                        isNoneCalculatedPresent = false;
                    if (isNoneInActivePresent && isNoneCalculatedPresent) {
                        // Worked example: field Account Name with Type DTYPE_TEXT, Text Length 100
                        // and Required Y becomes AccountName|DTYPE_TEXT|100|Account Name|Y; with
                        // Type, Text Length and Required all blank it becomes
                        // AccountName|DTYPE_TEXT|255|Account Name|N.
                        fldName =
                                SiebComponent_reposSingleValueFld.getFieldValue("Name");
                        if (!(fldName.equalsIgnoreCase("Id"))) {
                            String tmpFldName = removeAllDelimiters(fldName, false).trim();
                            vBusCompNames.add(tmpFldName);
                            // The names array is rebuilt from the vector after each addition, so
                            // the clash loop for the next row sees every name so far.
                            allSiebelBusCompAttrNames =
                                    new String[vBusCompNames.size()];
                            vBusCompNames.copyInto(allSiebelBusCompAttrNames);
                            tmpFldName = tmpFldName.concat("|");
                            String fldInfo =
                                SiebComponent_reposSingleValueFld.getFieldValue("Type");
                            // Blank tests use trim, so a value of only spaces also gets the
                            // default.
                            if (fldInfo.trim().length() > 0)
                                fldInfo = tmpFldName.concat(fldInfo);
                            else
                                fldInfo = tmpFldName.concat("DTYPE_TEXT");
                            fldInfo = fldInfo.concat("|");
                            String fldLen =
                                SiebComponent_reposSingleValueFld.getFieldValue("Text Length");
                            if (fldLen.trim().length() > 0)
                                fldInfo = fldInfo.concat(fldLen);
                            else
                                fldInfo = fldInfo.concat("255");
                            fldInfo = fldInfo.concat("|");
                            fldInfo =
                                    fldInfo.concat(SiebComponent_reposSingleValueFld.getFieldValue("Name"));
                            fldInfo = fldInfo.concat("|");
                            String fldReqd =
                                SiebComponent_reposSingleValueFld.getFieldValue("Required");
                            if (fldReqd.trim().length() == 0) {
                                fldReqd = "N";
                            }
                            fldInfo = fldInfo.concat(fldReqd.trim());

                            vBusCompSVAttribInfo.add(fldInfo.trim());

                            //convert vBusCompSVAttribInfo vector into array of strings
                            BusCompSvAttrInfo =
                                    new String[vBusCompSVAttribInfo.size()];
                            vBusCompSVAttribInfo.copyInto(BusCompSvAttrInfo);
                        }
                    }

                    // Both flags are reset for each row, so one inactive or calculated field does
                    // not drop the field after it.
                    while (SiebComponent_reposSingleValueFld.nextRecord()) {
                        isNoneCalculatedPresent = true;
                        isNoneInActivePresent = true;
                        if (SiebComponent_reposSingleValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                            isNoneInActivePresent = false;
                        else if (SiebComponent_reposSingleValueFld.getFieldValue("Calculated").equalsIgnoreCase("Y"))
                            isNoneCalculatedPresent = false;

                        if (isNoneInActivePresent &&
                            isNoneCalculatedPresent) {
                            String tmpModifiedFldName = "";
                            fldName = "";
                            fldName =
                                    SiebComponent_reposSingleValueFld.getFieldValue("Name");
                            if (!(fldName.equalsIgnoreCase("Id"))) {
                                String tmpFldName =
                                        removeAllDelimiters(fldName, false);
                                tmpModifiedFldName = tmpFldName.trim();
                                if (allSiebelBusCompAttrNames != null) {
                                    for (int i = 0;
                                         i < allSiebelBusCompAttrNames.length;
                                         i++) {
                                        // The clash test is case-insensitive against all cleaned
                                        // names so far. On a match the name gets _ and the next
                                        // counter value, so Account-Name after AccountName becomes
                                        // AccountName_1 when the counter was 0. The renamed value
                                        // is not checked again.
                                        if (tmpModifiedFldName.equalsIgnoreCase(allSiebelBusCompAttrNames[i])) {
                                            tmpModifiedFldName =
                                                    removeAllDelimiters(tmpModifiedFldName,
                                                                        true);
                                            tmpModifiedFldName =
                                                    tmpModifiedFldName.trim();
                                            break;
                                        }
                                    }
                                }
                                vBusCompNames.add(tmpModifiedFldName);
                                allSiebelBusCompAttrNames =
                                        new String[vBusCompNames.size()];
                                vBusCompNames.copyInto(allSiebelBusCompAttrNames);

                                tmpModifiedFldName =
                                        tmpModifiedFldName.concat("|");
                                String fldInfo =
                                    SiebComponent_reposSingleValueFld.getFieldValue("Type");
                                if (fldInfo.trim().length() > 0)
                                    fldInfo =
                                            tmpModifiedFldName.concat(fldInfo);
                                else
                                    fldInfo =
                                            tmpModifiedFldName.concat("DTYPE_TEXT");
                                fldInfo = fldInfo.concat("|");
                                String fldLen =
                                    SiebComponent_reposSingleValueFld.getFieldValue("Text Length");
                                if (fldLen.trim().length() > 0)
                                    fldInfo = fldInfo.concat(fldLen);
                                else
                                    fldInfo = fldInfo.concat("255");
                                fldInfo = fldInfo.concat("|");
                                fldInfo =
                                        fldInfo.concat(SiebComponent_reposSingleValueFld.getFieldValue("Name"));
                                fldInfo = fldInfo.concat("|");
                                String fldReqd =
                                    SiebComponent_reposSingleValueFld.getFieldValue("Required");
                                if (fldReqd.trim().length() == 0) {
                                    fldReqd = "N";
                                }

                                fldInfo = fldInfo.concat(fldReqd.trim());

                                vBusCompSVAttribInfo.add(fldInfo.trim());

                                //convert vBusCompSVAttribInfo vector into array of strings
                                BusCompSvAttrInfo =
                                        new String[vBusCompSVAttribInfo.size()];
                                vBusCompSVAttribInfo.copyInto(BusCompSvAttrInfo);
                            }
                        }

                    }
                }
            }
        } catch (SiebelException exc) {
            // fldName holds the last field read, so the trace names the field being processed when
            // the failure happened, together with the business component.
            SiebelOda.odkUtil.trace(0, 3006,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3006,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3007,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3007,
                                                                          6,
                                                                          exc.getMessage().toString()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getbusCompSingleValAttribInfo()");
        return BusCompSvAttrInfo;
    }

    /**
     * This Method queries the Repository Integration Component  for Single value fields that are actively used by the IC
     * @param intCompName Name of the Integration Component
     * @param reposId Id of the repository
     * @return String [] of Single Value Field names that are used by a IC
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getIntCompSingleValAttribInfo(String intCompName, String reposId) throws SiebelAppAnalyzerException {
        // Builds descriptors for the active fields of an integration component in the form
        // cleanName|DTYPE_TEXT|length|originalName|required|isKey. The type column is always
        // DTYPE_TEXT; length defaults to 255 and External Required to N. The sixth column is Y
        // when the field's raw name equals a trimmed user key field name returned by
        // getSiebelIntCompKeys, otherwise N.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getIntCompSingleValAttribInfo()");
        String[] intCompSvAttrInfo = null;
        allSiebelBusCompAttrNames = null;
        Vector vIntCompNames = new Vector();
        Vector vIntCompSVAttribInfo = new Vector();
        String fldName = "";
        String busCompName = null;
        String tmpFldName = null;
        // Both inputs are trimmed here, before the try, so a null intCompName or reposId throws
        // NullPointerException straight to the caller.
        busCompName = intCompName.trim();
        reposId = reposId.trim();

        // The key lookup must run before the field query: it re-queries SiebComponent_reposBusComp
        // itself, so running it later would move that bus comp off the component row whose Id is
        // used below. Any exception it raises propagates directly, since it runs before the try.
        String[] userKeyListInStr =
            getSiebelIntCompKeys(busCompName, reposId);
        try {
            SiebComponent_reposBusComp.activateField("Name");
            SiebComponent_reposBusComp.activateField("Id");
            SiebComponent_reposBusComp.clearToQuery();
            SiebComponent_reposBusComp.setViewMode(3);
            String busCompNameSearchSpecExpr =
                getSearchSpecExpr(busCompName);
            busCompNameSearchSpecExpr = busCompNameSearchSpecExpr.trim();
            SiebComponent_reposBusComp.setSearchSpec("Name",
                                                     busCompNameSearchSpecExpr);
            SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                     reposId);

            SiebComponent_reposBusComp.executeQuery(true);
            // The quoted and trimmed name finds the integration component, and its Id limits the
            // field query.
            if (SiebComponent_reposBusComp.firstRecord()) {
                SiebComponent_reposSingleValueFld.activateField("Parent Id");
                SiebComponent_reposSingleValueFld.activateField("Name");
                // Integration component fields use External Required and Length in place of the
                // business component columns Required and Text Length.
                SiebComponent_reposSingleValueFld.activateField("External Required");
                SiebComponent_reposSingleValueFld.activateField("Length");
                SiebComponent_reposSingleValueFld.activateField("External Type");
                SiebComponent_reposSingleValueFld.activateField("Inactive");

                SiebComponent_reposSingleValueFld.setViewMode(3);
                SiebComponent_reposSingleValueFld.clearToQuery();
                SiebComponent_reposSingleValueFld.setSearchSpec("Parent Id",
                                                                SiebComponent_reposBusComp.getFieldValue("Id"));
                SiebComponent_reposSingleValueFld.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposSingleValueFld.executeQuery(true);

                if (SiebComponent_reposSingleValueFld.firstRecord()) {
                    // Unlike the business component version, only Inactive is tested here, and a
                    // field named Id is kept.
                    boolean isNoneInActivePresent = true;
                    if (SiebComponent_reposSingleValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                        isNoneInActivePresent = false;
                    if (isNoneInActivePresent) {
                        fldName =
                                SiebComponent_reposSingleValueFld.getFieldValue("Name");
                        tmpFldName = removeAllDelimiters(fldName, false);
                        String tmpModifiedFldName = tmpFldName.trim();
                        vIntCompNames.add(tmpModifiedFldName);
                        allSiebelBusCompAttrNames =
                                new String[vIntCompNames.size()];
                        vIntCompNames.copyInto(allSiebelBusCompAttrNames);

                        // Worked example: active field Account Id with Length 30 and External
                        // Required Y that is also a user key field gives
                        // AccountId|DTYPE_TEXT|30|Account Id|Y|Y; with blank Length, blank
                        // External Required and no key match it gives
                        // AccountId|DTYPE_TEXT|255|Account Id|N|N.
                        String fldInfo = tmpModifiedFldName.concat("|");
                        fldInfo = fldInfo.concat("DTYPE_TEXT");
                        fldInfo = fldInfo.concat("|");
                        String fldLen =
                            SiebComponent_reposSingleValueFld.getFieldValue("Length");
                        if (fldLen.trim().length() > 0)
                            fldInfo = fldInfo.concat(fldLen);
                        else
                            fldInfo = fldInfo.concat("255");
                        fldInfo = fldInfo.concat("|");
                        fldInfo =
                                fldInfo.concat(SiebComponent_reposSingleValueFld.getFieldValue("Name"));
                        fldInfo = fldInfo.concat("|");
                        String fldReqd =
                            SiebComponent_reposSingleValueFld.getFieldValue("External Required");
                        if (fldReqd.trim().length() == 0) {
                            fldReqd = "N";
                        }
                        fldInfo = fldInfo.concat(fldReqd.trim());

                        fldInfo = fldInfo.concat("|");
                        //check and see if this is a key field, if so append '|Y' to the fldInfo
                        fldReqd = "N";
                        // The key comparison uses the raw field name, not the cleaned one, because
                        // getSiebelIntCompKeys returns names as stored. The loop does not break,
                        // but any match sets Y and nothing in the loop sets it back to N.
                        if (userKeyListInStr != null) {
                            for (int i = 0; i < userKeyListInStr.length; i++) {
                                if (fldName.equals(userKeyListInStr[i].trim())) {
                                    fldReqd = "Y";
                                }
                            }
                        } else {
                            fldReqd = "N";
                        }
                        fldInfo = fldInfo.concat(fldReqd.trim());

                        vIntCompSVAttribInfo.add(fldInfo.trim());
                        //convert vIntCompSVAttribInfo vector into array of strings
                        intCompSvAttrInfo =
                                new String[vIntCompSVAttribInfo.size()];
                        vIntCompSVAttribInfo.copyInto(intCompSvAttrInfo);
                    }

                    // Each further field row gets the same Inactive test and descriptor build as
                    // the first, plus the clash check the first row did not need.
                    while (SiebComponent_reposSingleValueFld.nextRecord()) {
                        isNoneInActivePresent = true;
                        if (SiebComponent_reposSingleValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                            isNoneInActivePresent = false;

                        if (isNoneInActivePresent) {
                            String fldInfo = "";
                            fldName = "";
                            fldName =
                                    SiebComponent_reposSingleValueFld.getFieldValue("Name");
                            tmpFldName = fldName;
                            tmpFldName =
                                    removeAllDelimiters(tmpFldName, false);
                            String tmpModifiedFldName = tmpFldName.trim();
                            // Same case-insensitive clash renaming as the business component
                            // version. It shares the instance counter, so suffix numbers keep
                            // rising across components and calls.
                            if (allSiebelBusCompAttrNames != null) {
                                for (int i = 0;
                                     i < allSiebelBusCompAttrNames.length;
                                     i++) {
                                    if (tmpModifiedFldName.equalsIgnoreCase(allSiebelBusCompAttrNames[i])) {
                                        tmpModifiedFldName =
                                                removeAllDelimiters(tmpModifiedFldName,
                                                                    true);
                                        tmpModifiedFldName =
                                                tmpModifiedFldName.trim();

                                        break;
                                    }
                                }
                            }
                            vIntCompNames.add(tmpModifiedFldName);
                            allSiebelBusCompAttrNames =
                                    new String[vIntCompNames.size()];
                            vIntCompNames.copyInto(allSiebelBusCompAttrNames);

                            fldInfo = tmpModifiedFldName.concat("|");
                            fldInfo = fldInfo.concat("DTYPE_TEXT");
                            fldInfo = fldInfo.concat("|");
                            String fldLen =
                                SiebComponent_reposSingleValueFld.getFieldValue("Length");
                            if (fldLen.trim().length() > 0)
                                fldInfo = fldInfo.concat(fldLen);
                            else
                                fldInfo = fldInfo.concat("255");
                            fldInfo = fldInfo.concat("|");
                            fldInfo =
                                    fldInfo.concat(SiebComponent_reposSingleValueFld.getFieldValue("Name"));
                            fldInfo = fldInfo.concat("|");
                            String fldReqd =
                                SiebComponent_reposSingleValueFld.getFieldValue("External Required");
                            if (fldReqd.trim().length() == 0) {
                                fldReqd = "N";
                            }

                            fldInfo = fldInfo.concat(fldReqd.trim());

                            fldInfo = fldInfo.concat("|");
                            fldReqd = "N";
                            if (userKeyListInStr != null) {
                                for (int i = 0; i < userKeyListInStr.length;
                                     i++) {
                                    if (fldName.equals(userKeyListInStr[i].trim())) {
                                        fldReqd = "Y";
                                    }
                                }
                            } else {
                                fldReqd = "N";
                            }
                            fldInfo = fldInfo.concat(fldReqd.trim());

                            vIntCompSVAttribInfo.add(fldInfo.trim());

                            //convert vIntCompSVAttribInfo vector into array of strings
                            intCompSvAttrInfo =
                                    new String[vIntCompSVAttribInfo.size()];
                            vIntCompSVAttribInfo.copyInto(intCompSvAttrInfo);
                        }
                    }
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3006,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3006,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3007,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3007,
                                                                          6,
                                                                          exc.getMessage().toString()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getIntCompSingleValAttribInfo()");
        return intCompSvAttrInfo;
    }


    /**
     * This Method queries the Repository Business Object Components for Mulit-value fields that are actively used by the BC
     * @param busCompName Name of the Business Component
     * @param reposId Id of the repository
     * @return String [] of Multi Value Field names that are used by a BC
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getbusCompMultiValAttribInfo(String busCompName, String reposId) throws SiebelAppAnalyzerException {
        // Builds descriptors for the multi value fields of a business component in the form
        // cleanName|DTYPE_TEXT|255|originalName|required. Type and length are fixed, because no
        // type or length column is read. Inactive fields, calculated fields and any field named Id
        // are skipped. allSiebelBusCompAttrNames is not reset here, so names from a previous
        // attribute call on this instance count as clashes.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getbusCompMultiValAttribInfo()");
        String[] BusCompSvAttrInfo = null;
        Vector vBusCompNames = new Vector();
        Vector vBusCompSVAttribInfo = new Vector();
        String fldName = "";
        try {
            SiebComponent_reposBusComp.activateField("Name");
            SiebComponent_reposBusComp.activateField("Id");
            SiebComponent_reposBusComp.setViewMode(3);
            SiebComponent_reposBusComp.clearToQuery();
            String busCompNameSearchSpecExpr =
                getSearchSpecExpr(busCompName);
            SiebComponent_reposBusComp.setSearchSpec("Name",
                                                     busCompNameSearchSpecExpr);
            SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                     reposId);

            SiebComponent_reposBusComp.executeQuery(true);
            if (SiebComponent_reposBusComp.firstRecord()) {
                SiebComponent_reposMultiValueFld.activateField("Parent Id");
                SiebComponent_reposMultiValueFld.activateField("Name");
                SiebComponent_reposMultiValueFld.activateField("Required");
                SiebComponent_reposMultiValueFld.activateField("Inactive");


                SiebComponent_reposMultiValueFld.setViewMode(3);
                SiebComponent_reposMultiValueFld.clearToQuery();
                SiebComponent_reposMultiValueFld.setSearchSpec("Parent Id",
                                                               SiebComponent_reposBusComp.getFieldValue("Id"));
                SiebComponent_reposMultiValueFld.setSearchSpec("Repository Id",
                                                               reposId);
                SiebComponent_reposMultiValueFld.executeQuery(true);
                if (SiebComponent_reposMultiValueFld.firstRecord()) {
                    boolean isNoneCalculatedPresent = true;
                    boolean isNoneInActivePresent = true;
                    if (SiebComponent_reposMultiValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                        isNoneInActivePresent = false;
                    else if (SiebComponent_reposMultiValueFld.getFieldValue("Calculated").equalsIgnoreCase("Y"))
                        isNoneCalculatedPresent = false;
                    if (isNoneInActivePresent && isNoneCalculatedPresent) {
                        fldName =
                                SiebComponent_reposMultiValueFld.getFieldValue("Name");
                        if (!(fldName.equalsIgnoreCase("Id"))) {
                            String tmpFldName = fldName.trim();
                            tmpFldName =
                                    removeAllDelimiters(tmpFldName, false);
                            tmpFldName = tmpFldName.trim();
                            // Even the first row is checked against allSiebelBusCompAttrNames,
                            // which still holds names from the previous attribute call, so a multi
                            // value field Account Name after a single value AccountName gets a
                            // counter suffix. After the first addition the array is rebuilt from
                            // this call's vector only, so later rows are compared with multi value
                            // names alone.
                            if (allSiebelBusCompAttrNames != null) {
                                for (int i = 0;
                                     i < allSiebelBusCompAttrNames.length;
                                     i++) {
                                    if (tmpFldName.equalsIgnoreCase(allSiebelBusCompAttrNames[i])) {
                                        tmpFldName =
                                                removeAllDelimiters(tmpFldName,
                                                                    true);
                                        tmpFldName = tmpFldName.trim();
                                        break;
                                    }
                                }
                            }
                            vBusCompNames.add(tmpFldName);
                            allSiebelBusCompAttrNames =
                                    new String[vBusCompNames.size()];
                            vBusCompNames.copyInto(allSiebelBusCompAttrNames);
                            // Example: active field Sales Rep with a blank Required value gives
                            // SalesRep|DTYPE_TEXT|255|Sales Rep|N.
                            tmpFldName = tmpFldName.concat("|");
                            String fldInfo = tmpFldName.concat("DTYPE_TEXT");
                            fldInfo = fldInfo.concat("|");
                            fldInfo = fldInfo.concat("255");
                            fldInfo = fldInfo.concat("|");
                            fldInfo =
                                    fldInfo.concat(SiebComponent_reposMultiValueFld.getFieldValue("Name"));
                            fldInfo = fldInfo.concat("|");
                            String fldReqd =
                                SiebComponent_reposMultiValueFld.getFieldValue("Required");
                            if (fldReqd.trim().length() == 0) {
                                fldReqd = "N";
                            }

                            fldInfo = fldInfo.concat(fldReqd.trim());

                            vBusCompSVAttribInfo.add(fldInfo.trim());

                            //convert vBusCompSVAttribInfo vector into array of strings
                            BusCompSvAttrInfo =
                                    new String[vBusCompSVAttribInfo.size()];
                            vBusCompSVAttribInfo.copyInto(BusCompSvAttrInfo);
                        }
                    }
                    // Each further row applies the same tests and clash renaming as the first,
                    // comparing against the names accumulated in this call.
                    while (SiebComponent_reposMultiValueFld.nextRecord()) {
                        isNoneCalculatedPresent = true;
                        isNoneInActivePresent = true;
                        if (SiebComponent_reposMultiValueFld.getFieldValue("Inactive").equalsIgnoreCase("Y"))
                            isNoneInActivePresent = false;
                        else if (SiebComponent_reposMultiValueFld.getFieldValue("Calculated").equalsIgnoreCase("Y"))
                            isNoneCalculatedPresent = false;


                        if (isNoneInActivePresent &&
                            isNoneCalculatedPresent) {

                            String tmpModifiedFldName = "";
                            fldName = "";
                            fldName =
                                    SiebComponent_reposMultiValueFld.getFieldValue("Name");
                            if (!(fldName.equalsIgnoreCase("Id"))) {
                                String tmpFldName = fldName;
                                tmpFldName =
                                        removeAllDelimiters(tmpFldName, false);
                                tmpModifiedFldName = tmpFldName.trim();
                                if (allSiebelBusCompAttrNames != null) {
                                    for (int i = 0;
                                         i < allSiebelBusCompAttrNames.length;
                                         i++) {
                                        if (tmpModifiedFldName.equalsIgnoreCase(allSiebelBusCompAttrNames[i])) {
                                            tmpModifiedFldName =
                                                    removeAllDelimiters(tmpModifiedFldName,
                                                                        true);
                                            tmpModifiedFldName =
                                                    tmpModifiedFldName.trim();
                                            break;
                                        }
                                    }
                                }
                                vBusCompNames.add(tmpModifiedFldName);
                                allSiebelBusCompAttrNames =
                                        new String[vBusCompNames.size()];
                                vBusCompNames.copyInto(allSiebelBusCompAttrNames);

                                tmpModifiedFldName =
                                        tmpModifiedFldName.concat("|");
                                String fldInfo =
                                    tmpModifiedFldName.concat("DTYPE_TEXT");
                                fldInfo = fldInfo.concat("|");
                                fldInfo = fldInfo.concat("255");
                                fldInfo = fldInfo.concat("|");
                                fldInfo =
                                        fldInfo.concat(SiebComponent_reposMultiValueFld.getFieldValue("Name"));
                                fldInfo = fldInfo.concat("|");
                                String fldReqd =
                                    SiebComponent_reposMultiValueFld.getFieldValue("Required");
                                if (fldReqd.trim().length() == 0) {
                                    fldReqd = "N";
                                }

                                fldInfo = fldInfo.concat(fldReqd.trim());

                                vBusCompSVAttribInfo.add(fldInfo.trim());

                                //convert vBusCompSVAttribInfo vector into array of strings
                                BusCompSvAttrInfo =
                                        new String[vBusCompSVAttribInfo.size()];
                                vBusCompSVAttribInfo.copyInto(BusCompSvAttrInfo);
                            }
                        }

                    }
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3006,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3006,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3007,
                                    6, fldName,
                                    busCompName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3007,
                                                                          6,
                                                                          exc.getMessage().toString()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getbusCompMultiValAttribInfo()");
        return BusCompSvAttrInfo;
    }

    /**
     * This Method queries the Repository Business Service arguments and retrieves arg name, data type
     * @param busServiceName Name of the Business Service
     * @param reposId Id of the repository
     * @param busServiceMethodName Name of the Method belonging to the Bus Service
     * @param strArgType Type of the Argument used in the Method
     * @return String [] of the Args used in a Method
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getbusServiceAttribInfo(String busServiceName, String reposId, String busServiceMethodName,
                                            String strArgType) throws SiebelAppAnalyzerException {
        // Describes the arguments of one method of a business service whose Type contains
        // strArgType, each as cleanName|dataType|originalName. The service is found by quoted name
        // and the method by a Name spec within that service, and only the first match of each is
        // used. Null is returned when the service, the method or any matching argument is missing.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getbusServiceAttribInfo()");
        String[] busServiceAttrInfo = null;
        Vector vAppServiceAttrInfo = new Vector();

        String[] appServiceArgNames = null;
        Vector vbusServiceArgNames = new Vector();

        String repositoryBSAttribName = "";
        int ctr = 0;
        try {
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.activateField("Id");
            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setViewMode(3);
            String appSerNameSearchSpecExpr =
                getSearchSpecExpr(busServiceName);
            SiebComponent_reposAppService.setSearchSpec("Name",
                                                        appSerNameSearchSpecExpr);
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            SiebComponent_reposAppService.executeQuery(true);
            if (SiebComponent_reposAppService.firstRecord()) {
                //get the named method belonging to the App Service
                SiebComponent_reposAppServiceMthd.activateField("Parent Id");
                SiebComponent_reposAppServiceMthd.setViewMode(3);
                SiebComponent_reposAppServiceMthd.clearToQuery();
                SiebComponent_reposAppServiceMthd.setSearchSpec("Parent Id",
                                                                SiebComponent_reposAppService.getFieldValue("Id"));
                SiebComponent_reposAppServiceMthd.setSearchSpec("Repository Id",
                                                                reposId);
                // The method name is passed without quotes, unlike the service name above.
                SiebComponent_reposAppServiceMthd.setSearchSpec("Name",
                                                                busServiceMethodName);
                SiebComponent_reposAppServiceMthd.executeQuery(true);
                if (SiebComponent_reposAppServiceMthd.firstRecord()) {
                    SiebComponent_reposAppServiceMthdArg.activateField("Parent Id");
                    SiebComponent_reposAppServiceMthdArg.activateField("Integration Object");
                    SiebComponent_reposAppServiceMthdArg.activateField("Name");
                    SiebComponent_reposAppServiceMthdArg.activateField("Type");
                    SiebComponent_reposAppServiceMthdArg.activateField("Data Type");

                    SiebComponent_reposAppServiceMthdArg.setViewMode(3);
                    SiebComponent_reposAppServiceMthdArg.clearToQuery();
                    SiebComponent_reposAppServiceMthdArg.setSearchSpec("Parent Id",
                                                                       SiebComponent_reposAppServiceMthd.getFieldValue("Id"));
                    SiebComponent_reposAppServiceMthdArg.setSearchSpec("Repository Id",
                                                                       reposId);
                    SiebComponent_reposAppServiceMthdArg.executeQuery(true);

                    // Arguments are processed in query order; those whose Type does not contain
                    // strArgType are skipped without entering the name list.
                    if (SiebComponent_reposAppServiceMthdArg.firstRecord()) {
                        do {
                            boolean isDeDupNeeded = false;
                            String repositoryArgType = "";
                            String fieldTypeProperty = "";
                            repositoryBSAttribName =
                                    SiebComponent_reposAppServiceMthdArg.getFieldValue("Name").trim();
                            String tmpRepositoryBSAttribName =
                                repositoryBSAttribName;
                            tmpRepositoryBSAttribName =
                                    removeAllDelimiters(tmpRepositoryBSAttribName,
                                                        false);
                            repositoryArgType =
                                    SiebComponent_reposAppServiceMthdArg.getFieldValue("Type");
                            // Because of indexOf, a strArgType of Input also selects arguments
                            // typed Input/Output, and an empty strArgType selects every argument.
                            if (repositoryArgType.indexOf(strArgType) >= 0) {
                                //perform dedup on appServiceArgNames
                                if (appServiceArgNames != null) {
                                    for (int i = 0;
                                         i < appServiceArgNames.length; i++) {
                                        if (tmpRepositoryBSAttribName.equals(appServiceArgNames[i])) {
                                            isDeDupNeeded = true;
                                            break; //exit out of the For
                                        }
                                    }

                                }

                                if (isDeDupNeeded)
                                    tmpRepositoryBSAttribName =
                                            removeAllDelimiters(tmpRepositoryBSAttribName,
                                                                true);

                                String appServArgInfo =
                                    tmpRepositoryBSAttribName;
                                // Only selected arguments enter the clash list, so an unselected
                                // argument never forces a suffix.
                                vbusServiceArgNames.add(tmpRepositoryBSAttribName);
                                appServiceArgNames =
                                        new String[vbusServiceArgNames.size()];
                                vbusServiceArgNames.copyInto(appServiceArgNames);
                                appServArgInfo = appServArgInfo.concat("|");
                                fieldTypeProperty =
                                        SiebComponent_reposAppServiceMthdArg.getFieldValue("Data Type");
                                // Data Type mapping: String becomes DTYPE_TEXT, Date becomes
                                // DTYPE_DATE and Number becomes DTYPE_INTEGER. Integration Object
                                // and Hierarchy use the argument's Integration Object name,
                                // falling back to DTYPE_TEXT and Hierarchy respectively when it is
                                // blank. A blank or unlisted Data Type leaves the middle column
                                // empty, so an argument Flag of type Boolean gives Flag||Flag.
                                if (fieldTypeProperty.trim().length() > 0) {
                                    if (fieldTypeProperty.equals("Integration Object")) {
                                        String integrationObject =
                                            SiebComponent_reposAppServiceMthdArg.getFieldValue("Integration Object");
                                        if (integrationObject.trim().length() >
                                            0) {
                                            appServArgInfo =
                                                    appServArgInfo.concat(integrationObject);
                                        } else
                                            appServArgInfo =
                                                    appServArgInfo.concat("DTYPE_TEXT");
                                    } else if (fieldTypeProperty.equals("String")) {
                                        appServArgInfo =
                                                appServArgInfo.concat("DTYPE_TEXT");
                                    } else if (fieldTypeProperty.equals("Date")) {
                                        appServArgInfo =
                                                appServArgInfo.concat("DTYPE_DATE");
                                    } else if (fieldTypeProperty.equals("Number")) {
                                        appServArgInfo =
                                                appServArgInfo.concat("DTYPE_INTEGER");
                                    } else if (fieldTypeProperty.equals("Hierarchy")) {
                                        String integrationObject =
                                            SiebComponent_reposAppServiceMthdArg.getFieldValue("Integration Object");
                                        if (integrationObject.trim().length() >
                                            0) {
                                            appServArgInfo =
                                                    appServArgInfo.concat(integrationObject);
                                        } else
                                            appServArgInfo =
                                                    appServArgInfo.concat("Hierarchy");
                                    }

                                }

                                // Example: output argument Error Message with Data Type String
                                // gives ErrorMessage|DTYPE_TEXT|Error Message; argument
                                // SiebelMessage of Data Type Integration Object naming Account IO
                                // gives SiebelMessage|Account IO|SiebelMessage.
                                appServArgInfo =
                                        appServArgInfo.concat("|").concat(repositoryBSAttribName);
                                vAppServiceAttrInfo.add(appServArgInfo);
                                busServiceAttrInfo =
                                        new String[vAppServiceAttrInfo.size()];
                                vAppServiceAttrInfo.copyInto(busServiceAttrInfo);
                            }
                        } while (SiebComponent_reposAppServiceMthdArg.nextRecord());
                    }
                }
            }
        } catch (SiebelException exc) {
            // The trace names both the method and the service, while the thrown message carries
            // only the Siebel error text.
            SiebelOda.odkUtil.trace(0, 3021,
                                    6,
                                    busServiceMethodName,
                                    busServiceName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3021,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3022,
                                    6,
                                    busServiceMethodName,
                                    busServiceName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3022,
                                                                          6,
                                                                          exc.getMessage().toString()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getbusServiceAttribInfo()");
        return busServiceAttrInfo;
    }

    /**
     * This Method queries the Repository Business Object Components and retrieves pairs of Bus Component and Link names
     * @param objectName Name of the Bus Object
     * @param reposId Id of the repository
     * @return String [] of Bus Component names, each followed by its Link name
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getAllLinks(String objectName, String reposId) throws SiebelAppAnalyzerException {
        // Returns a flat array of pairs for the components of a business object: each component's
        // BusComp name followed by its Link name, or NOLINK when the Link is blank. Index 2k holds
        // a component and 2k+1 its link, so the length is always even. Null is returned when the
        // object or its components are missing.
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getAllLinks()");
        String[] linkInfo = null;
        Vector vLinkInfo = new Vector();
        String busCompLinkAttribName = "";

        try {
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.setViewMode(3);
            SiebComponent_reposBusObj.clearToQuery();

            String objectNameSearchSpecExpr =
                getSearchSpecExpr(objectName);
            SiebComponent_reposBusObj.setSearchSpec("Name",
                                                    objectNameSearchSpecExpr);
            SiebComponent_reposBusObj.setSearchSpec("Repository Id",
                                                    reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            if (SiebComponent_reposBusObj.firstRecord()) {
                SiebComponent_reposBusObjComp.activateField("Parent Id");
                SiebComponent_reposBusObjComp.activateField("BusComp");
                SiebComponent_reposBusObjComp.activateField("Link");
                SiebComponent_reposBusObjComp.setViewMode(3);
                //get all the Business Components involved in the Link
                SiebComponent_reposBusObjComp.clearToQuery();
                SiebComponent_reposBusObjComp.setSearchSpec("Parent Id",
                                                            SiebComponent_reposBusObj.getFieldValue("Id"));
                SiebComponent_reposBusObjComp.setSearchSpec("Repository Id",
                                                            reposId);
                SiebComponent_reposBusObjComp.executeQuery(true);
                if (SiebComponent_reposBusObjComp.firstRecord()) {
                    busCompLinkAttribName =
                            SiebComponent_reposBusObjComp.getFieldValue("Link");
                    String childBobCompName =
                        SiebComponent_reposBusObjComp.getFieldValue("BusComp");

                    // NOLINK marks a component without a link so that every pair keeps two
                    // entries; rows (Account, blank) and (Contact, Account/Contact) give Account,
                    // NOLINK, Contact, Account/Contact.
                    if (busCompLinkAttribName.trim().length() == 0)
                        busCompLinkAttribName = "NOLINK";

                    vLinkInfo.add(childBobCompName.trim());
                    vLinkInfo.copyInto(new String[vLinkInfo.size()]);
                    vLinkInfo.add(busCompLinkAttribName.trim());
                    linkInfo = new String[vLinkInfo.size()];
                    vLinkInfo.copyInto(linkInfo);

                    while (SiebComponent_reposBusObjComp.nextRecord()) {
                        busCompLinkAttribName =
                                SiebComponent_reposBusObjComp.getFieldValue("Link");
                        childBobCompName =
                                SiebComponent_reposBusObjComp.getFieldValue("BusComp");

                        if (busCompLinkAttribName.trim().length() == 0)
                            busCompLinkAttribName = "NOLINK";
                        vLinkInfo.add(childBobCompName.trim());
                        vLinkInfo.copyInto(new String[vLinkInfo.size()]);
                        vLinkInfo.add(busCompLinkAttribName.trim());
                        linkInfo = new String[vLinkInfo.size()];
                        vLinkInfo.copyInto(linkInfo);
                    }
                }
            }
        } catch (SiebelException exc) {
            // Only the object name is traced, while the exception carries the Siebel error text.
            SiebelOda.odkUtil.trace(0, 3008,
                                    6, objectName);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3008,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3009,
                                    6, objectName);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3009,
                                                                          6,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getAllLinks()");
        return linkInfo;
    }

    /**
     * Returns a Vector of triples for every multi value link of the named business component:
     * name, Inactive flag and Primary Id Field. Entry 3k is a link name, 3k+1 its Inactive value
     * and 3k+2 its primary id field. Unlike the array methods, it returns an empty Vector, not
     * null, when nothing is found.
     */
    public Vector getAllMVLinks(String objectName, String reposId) throws SiebelAppAnalyzerException {
        SiebelOda.odkUtil.trace(1, 9000, 4, "getAllMVLinks");

        Vector multiValueLinkNames = new Vector();

        String mvLinkName = null;
        String mvLinkInactive = null;
        String mvLinkPrimIdField = null;

        try {
            //Business Component
            SiebComponent_reposBusComp.activateField("Name");
            SiebComponent_reposBusComp.activateField("Id");
            SiebComponent_reposBusComp.setViewMode(3);
            SiebComponent_reposBusComp.clearToQuery();
            String busCompNameSearchSpecExpr =
                getSearchSpecExpr(objectName);
            SiebComponent_reposBusComp.setSearchSpec("Name",
                                                     busCompNameSearchSpecExpr);
            SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                     reposId);
            SiebComponent_reposBusComp.executeQuery(true);

            // Only the first business component row matching the quoted name is used; its Id
            // filters the link query.
            if (SiebComponent_reposBusComp.firstRecord()) {
                SiebComponent_reposMultiValueLink.activateField("Parent Id");
                SiebComponent_reposMultiValueLink.activateField("Inactive");
                SiebComponent_reposMultiValueLink.activateField("Name");
                SiebComponent_reposMultiValueLink.activateField("Primary Id Field");
                SiebComponent_reposMultiValueLink.setViewMode(3);
                //get all the Multi Value Links of the Business Component
                SiebComponent_reposMultiValueLink.clearToQuery();
                SiebComponent_reposMultiValueLink.setSearchSpec("Parent Id",
                                                                SiebComponent_reposBusComp.getFieldValue("Id"));
                SiebComponent_reposMultiValueLink.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposMultiValueLink.executeQuery(true);
                if (SiebComponent_reposMultiValueLink.firstRecord()) {
                    mvLinkName =
                            SiebComponent_reposMultiValueLink.getFieldValue("Name");
                    mvLinkInactive =
                            SiebComponent_reposMultiValueLink.getFieldValue("Inactive");
                    mvLinkPrimIdField =
                            SiebComponent_reposMultiValueLink.getFieldValue("Primary Id Field");

                    // A blank Inactive is stored as N so every triple has a usable flag. Name and
                    // primary id field are trimmed, but a non-blank Inactive value is stored as
                    // read. Link Account Address with blank Inactive and Primary Address Id gives
                    // Account Address, N, Primary Address Id.
                    if (mvLinkInactive.trim().length() == 0) {
                        mvLinkInactive = "N";
                    }
                    multiValueLinkNames.add(mvLinkName.trim());
                    multiValueLinkNames.add(mvLinkInactive);
                    multiValueLinkNames.add(mvLinkPrimIdField.trim());

                    while (SiebComponent_reposMultiValueLink.nextRecord()) {
                        mvLinkName =
                                SiebComponent_reposMultiValueLink.getFieldValue("Name");
                        mvLinkInactive =
                                SiebComponent_reposMultiValueLink.getFieldValue("Inactive");
                        mvLinkPrimIdField =
                                SiebComponent_reposMultiValueLink.getFieldValue("Primary Id Field");
                        if (mvLinkInactive.trim().length() == 0) {
                            mvLinkInactive = "N";
                        }
                        multiValueLinkNames.add(mvLinkName.trim());
                        multiValueLinkNames.add(mvLinkInactive);
                        multiValueLinkNames.add(mvLinkPrimIdField.trim());
                    }
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3010,
                                    6, objectName);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3010,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3011,
                                    6, objectName);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3011,
                                                                          6,
                                                                          exc.getMessage()));
        }

        SiebelOda.odkUtil.trace(1, 9001, 4, "getAllMVLinks");
        return multiValueLinkNames;
    }

    /**
     * This Method queries the Repository Integration Components and retrieves the child ICs of a parent IC
     * @param objectName Name of the Integration Object
     * @param busCompParent Parent Integration Component name
     * @param busCompChild Candidate child Integration Component names
     * @param reposId Id of the repository
     * @return String [] of child Integration Components, each with "|n" or "|1" cardinality
     * @throws SiebelAppAnalyzerException
     * */
    public String[] getIntCompLinks(String objectName, String busCompParent, String[] busCompChild,
                                    String reposId) throws SiebelAppAnalyzerException {
        // Scans every integration component of an integration object once. A component with a null
        // or blank Parent Integration Component is recorded, with delimiters removed, as the
        // object's top-level component in parentIntCompList. Components whose parent equals
        // busCompParent and whose name appears in busCompChild are returned as name|n when
        // Cardinality ends with More, otherwise as name|1. Null is returned when no child matches.
        SiebelOda.odkUtil.trace(1, 9000, 4, "getIntCompLinks");
        Vector intCompForAParentVec = new Vector();
        String[] intCompForAParent = null;

        String intCompComp = null;
        String parIntComp = null;

        try {
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.clearToQuery();
            SiebComponent_reposBusObj.setViewMode(3);
            String intCompNameSearchSpecExpr =
                getSearchSpecExpr(objectName);
            SiebComponent_reposBusObj.setSearchSpec("Name",
                                                    intCompNameSearchSpecExpr);
            SiebComponent_reposBusObj.setSearchSpec("Repository Id",
                                                    reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            if (SiebComponent_reposBusObj.firstRecord()) {
                SiebComponent_reposBusComp.activateField("Parent Id");
                SiebComponent_reposBusComp.activateField("Parent Integration Component");
                SiebComponent_reposBusComp.activateField("Cardinality");
                SiebComponent_reposBusComp.setViewMode(3);
                //get all the Integration Components of the Integration Object
                SiebComponent_reposBusComp.clearToQuery();
                SiebComponent_reposBusComp.setSearchSpec("Parent Id",
                                                         SiebComponent_reposBusObj.getFieldValue("Id"));
                SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                         reposId);
                SiebComponent_reposBusComp.executeQuery(true);
                if (SiebComponent_reposBusComp.firstRecord()) {
                    intCompComp =
                            SiebComponent_reposBusComp.getFieldValue("Name").trim();
                    parIntComp =
                            SiebComponent_reposBusComp.getFieldValue("Parent Integration Component");
                    //a component without parent is recorded as the top-level component of the object
                    if (parIntComp == null) {
                        intCompComp = removeAllDelimiters(intCompComp, false);
                        parentIntCompList.put(objectName, intCompComp);
                    } else if (parIntComp.trim().length() == 0) {
                        intCompComp = removeAllDelimiters(intCompComp, false);
                        parentIntCompList.put(objectName, intCompComp);
                    }
                    if (parIntComp != null) {
                        parIntComp = parIntComp.trim();
                        // A component is never listed as its own child, even if its parent field
                        // names itself. Parent and child names are matched exactly after trimming.
                        if (!(busCompParent.trim().equals(intCompComp.trim()))) {
                            if (parIntComp.equals(busCompParent.trim())) {
                                for (int j = 0;
                                     j < busCompChild.length; j++) {
                                    if (busCompChild[j].toString().trim().equals(intCompComp.trim())) {
                                        String cardIn =
                                            SiebComponent_reposBusComp.getFieldValue("Cardinality").trim();

                                        // Example: child Contact under parent Account with
                                        // Cardinality Zero or More gives Contact|n, and with One
                                        // it gives Contact|1. The break stops at the first
                                        // matching entry in busCompChild, so a name listed twice
                                        // there is added once per row.
                                        if (cardIn.trim().endsWith("More")) {
                                            intCompComp =
                                                    intCompComp.concat("|n");
                                        } else
                                            intCompComp =
                                                    intCompComp.concat("|1");
                                        intCompForAParentVec.add(intCompComp);
                                        intCompForAParent =
                                                new String[intCompForAParentVec.size()];
                                        intCompForAParentVec.copyInto(intCompForAParent);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Each later row repeats the first row's handling; the first row is read
                    // before the loop because firstRecord also positions the cursor.
                    while (SiebComponent_reposBusComp.nextRecord()) {
                        intCompComp =
                                SiebComponent_reposBusComp.getFieldValue("Name").trim();
                        parIntComp =
                                SiebComponent_reposBusComp.getFieldValue("Parent Integration Component");
                        if (parIntComp == null) {
                            intCompComp = removeAllDelimiters(intCompComp,
                                                              false);
                            parentIntCompList.put(objectName, intCompComp);
                        } else if (parIntComp.trim().length() == 0) {
                            intCompComp = removeAllDelimiters(intCompComp,
                                                              false);
                            parentIntCompList.put(objectName, intCompComp);
                        }
                        if (parIntComp != null) {
                            parIntComp = parIntComp.trim();
                            if (!(busCompParent.trim().equals(intCompComp.trim()))) {
                                if (parIntComp.equals(busCompParent.trim())) {
                                    for (int j = 0;
                                         j < busCompChild.length; j++) {
                                        if (busCompChild[j].toString().trim().equals(intCompComp.trim())) {
                                            String cardIn =
                                                SiebComponent_reposBusComp.getFieldValue("Cardinality").trim();
                                            if (cardIn.trim().endsWith("More")) {
                                                intCompComp =
                                                        intCompComp.concat("|n");
                                            } else
                                                intCompComp =
                                                        intCompComp.concat("|1");

                                            intCompForAParentVec.add(intCompComp);
                                            intCompForAParent =
                                                    new String[intCompForAParentVec.size()];
                                            intCompForAParentVec.copyInto(intCompForAParent);
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3025,
                                    6, busCompParent,
                                    exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3025,
                                                                          6,
                                                                          busCompParent,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3026,
                                    6, busCompParent);
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3026,
                                                                          6,
                                                                          busCompParent,
                                                                          exc.getMessage()));
        }


        SiebelOda.odkUtil.trace(1, 9001, 4, "getIntCompLinks");
        return intCompForAParent;
    }


    /**
     * This Function removes all characters other than letters and digits from the name, or, for a
     * duplicate name, appends an underscore and a running counter
     * @param userAttribName The actual attribute name
     * @param fromDuplicate Flag that defines whether this method is called because of a duplicate name
     * @return String - the modified name
     * */
    public String removeAllDelimiters(String userAttribName, boolean fromDuplicate) {
        // Without fromDuplicate, only characters for which Character.isLetter or isDigit is true
        // are kept, so Account Name (2) becomes AccountName2 and a name made only of punctuation
        // becomes empty. With fromDuplicate the name is kept as is, and _ plus the next counter
        // value is appended, so AccountName with the counter at 4 becomes AccountName_5. Each
        // duplicate call uses up one counter value on this instance.
        String userName = "";
        if (!fromDuplicate) {
            for (int i = 0; i < userAttribName.length(); i++) {
                char tmpChar = userAttribName.charAt(i);
                // Letters and digits outside ASCII are kept too, because Character.isLetter and
                // isDigit accept Unicode letters and digits.
                if (Character.isLetter(tmpChar) ||
                    Character.isDigit(tmpChar)) {
                    Character CharObj = new Character(tmpChar);
                    userName = userName + CharObj.toString();
                }
            }
            userName = userName.trim();
        } else {
            userName =
                    userName + userAttribName + "_" + getAttrbCounter() + "";
        }
        return userName;
    }

    /**
     * This Function simply returns single quote around a string
     * @param busServiceName The object(s) for which the Search Spec is required
     * @return String - on which the user wants to search on in Siebel
     * */
    public String getSearchSpecExpr(String busServiceName) {
        // Wraps the value in single quotes so the search spec treats it as one literal value, e.g.
        // Account becomes 'Account'. String concatenation turns a null argument into 'null'.
        String appSerNameSearchSpecExpr = "";
        appSerNameSearchSpecExpr = appSerNameSearchSpecExpr + "'";
        appSerNameSearchSpecExpr = appSerNameSearchSpecExpr + busServiceName;
        appSerNameSearchSpecExpr = appSerNameSearchSpecExpr + "'";
        return appSerNameSearchSpecExpr;
    }

    /**
      * This function produces the suffix values for duplicate attribute names
      * @return the next counter value, so that there won't be any duplicates when attribute names are similar
      * */
    public int getAttrbCounter() {
        // Increments before returning, so the first value handed out is 1. The counter belongs to
        // the instance and is never reset, so suffixes keep rising across all attribute calls.
        attrNameCtr += 1;
        return attrNameCtr;
    }

    /**
     * This function returns the top-level Integration Component recorded for an Integration Object
     * @param key The Integration Object name
     * @return String - name of the top-level Integration Component
     * */
    public String getParentIntCompName(String key) {
        // Reads the static table that getIntCompLinks fills, so it returns a name only after
        // getIntCompLinks has run for that integration object on some instance. Hashtable.get
        // gives null for an unknown key and throws NullPointerException for a null key.
        String retVal = "";
        retVal = (String)parentIntCompList.get(key);
        return retVal;
    }

    /**
     * Counts the integration component rows of the named object by walking the result set; the
     * count is 0 when the object or its components are missing. The return expression yields the
     * count as it was before the increment, so three rows return 3.
     */
    public int getComponentCount(String objectName,
                                 String reposId) throws SiebelAppAnalyzerException {
        int COMPCOUNT = 0;
        try {
            SiebComponent_reposBusObj.activateField("Name");
            SiebComponent_reposBusObj.activateField("Id");
            SiebComponent_reposBusObj.clearToQuery();
            SiebComponent_reposBusObj.setViewMode(3);
            String intCompNameSearchSpecExpr =
                getSearchSpecExpr(objectName);
            SiebComponent_reposBusObj.setSearchSpec("Name",
                                                    intCompNameSearchSpecExpr);
            SiebComponent_reposBusObj.setSearchSpec("Repository Id",
                                                    reposId);
            SiebComponent_reposBusObj.executeQuery(true);

            if (SiebComponent_reposBusObj.firstRecord()) {
                SiebComponent_reposBusComp.activateField("Parent Id");
                SiebComponent_reposBusComp.setViewMode(3);
                SiebComponent_reposBusComp.clearToQuery();
                SiebComponent_reposBusComp.setSearchSpec("Parent Id",
                                                         SiebComponent_reposBusObj.getFieldValue("Id"));
                SiebComponent_reposBusComp.setSearchSpec("Repository Id",
                                                         reposId);
                SiebComponent_reposBusComp.executeQuery(true);
                if (SiebComponent_reposBusComp.firstRecord()) {
                    COMPCOUNT++;
                    while (SiebComponent_reposBusComp.nextRecord()) {
                        COMPCOUNT++;
                    }
                }
            }

        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3004,
                                    6, exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3004,
                                                                          6,
                                                                          exc.getMessage()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3005,
                                    6, exc.getMessage());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3005,
                                                                          6,
                                                                          exc.getMessage()));
        }
        return COMPCOUNT++;
    }

    /**
     * Lists the method names of the first business service matching the quoted name, as an Object
     * array whose elements are the Name values as read. Null is returned when the service or its
     * methods are missing.
     */
    public Object[] getbusServiceMthdNames(String appServiceName, String reposId) throws SiebelAppAnalyzerException {
        SiebelOda.odkUtil.trace(1, 9000, 4,
                                "SiebelAppAnalyzer's getbusServiceMthdNames()");
        Object[] serviceMthdsInProvider = null;
        Vector vserviceMthdsInProvider = new Vector();

        String tmpServiceName = "";
        try {
            SiebComponent_reposAppService.activateField("Name");
            SiebComponent_reposAppService.activateField("Id");
            SiebComponent_reposAppService.clearToQuery();
            SiebComponent_reposAppService.setViewMode(3);
            String busCompNameSearchSpecExpr =
                getSearchSpecExpr(appServiceName);
            SiebComponent_reposAppService.setSearchSpec("Name",
                                                        busCompNameSearchSpecExpr);
            SiebComponent_reposAppService.setSearchSpec("Repository Id",
                                                        reposId);
            SiebComponent_reposAppService.executeQuery(true);

            if (SiebComponent_reposAppService.firstRecord()) {
                //get all its methods belonging to an Application Service
                SiebComponent_reposAppServiceMthd.activateField("Parent Id");
                SiebComponent_reposAppServiceMthd.setViewMode(3);
                SiebComponent_reposAppServiceMthd.clearToQuery();
                SiebComponent_reposAppServiceMthd.setSearchSpec("Parent Id",
                                                                SiebComponent_reposAppService.getFieldValue("Id"));
                SiebComponent_reposAppServiceMthd.setSearchSpec("Repository Id",
                                                                reposId);
                SiebComponent_reposAppServiceMthd.executeQuery(true);

                // The array is rebuilt after each method name, so it holds every name read so far
                // and stays null if the service has no method rows.
                if (SiebComponent_reposAppServiceMthd.firstRecord()) {
                    vserviceMthdsInProvider.add(SiebComponent_reposAppServiceMthd.getFieldValue("Name"));

                    //convert serviceMthdsInProvider vector into array of objects
                    serviceMthdsInProvider =
                            new Object[vserviceMthdsInProvider.size()];
                    vserviceMthdsInProvider.copyInto(serviceMthdsInProvider);

                    while (SiebComponent_reposAppServiceMthd.nextRecord()) {
                        vserviceMthdsInProvider.add(SiebComponent_reposAppServiceMthd.getFieldValue("Name"));
                        serviceMthdsInProvider =
                                new Object[vserviceMthdsInProvider.size()];
                        vserviceMthdsInProvider.copyInto(serviceMthdsInProvider);
                    }
                }
            }

        } catch (SiebelException exc) {
            SiebelOda.odkUtil.trace(0, 3019,
                                    6, appServiceName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3019,
                                                                          6,
                                                                          exc.getMessage().toString()));
        } catch (Exception exc) {
            SiebelOda.odkUtil.trace(0, 3020,
                                    6, appServiceName,
                                    exc.getMessage().toString());
            throw new SiebelAppAnalyzerException(SiebelOda.odkUtil.getMsg(3020,
                                                                          6,
                                                                          exc.getMessage().toString()));
        }

        SiebelOda.odkUtil.trace(1, 9001, 4,
                                "SiebelAppAnalyzer's getbusServiceMthdNames()");
        return serviceMthdsInProvider;

    }
}
