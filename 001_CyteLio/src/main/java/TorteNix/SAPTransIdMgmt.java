/*
 * Runs a collaboration whose "Main" scenario passes the incoming business object through a map
 * named by the MAP_FOR_TRANS_ID configuration property, and returns that object with the map's
 * result copied into it. executeScenario finds the scenario's case number in a static table and
 * hands unknown names to the base class. scenario_Main is a loop over queued continuation
 * contexts, where each context's nextNode picks a step. The normal order is node 1, then 2, then
 * 3, then 4. Node 3 names node 5 as its exception handler, and node 5 leads to node 6, which
 * throws "Scenario failed."
 */
package TorteNix;

import Collaboration.BaseCollaboration;
import Collaboration.BusObj;
import Collaboration.CollaborationException;
import Collaboration.ContinuationContext;

import com.valredor.Globals;

import java.util.Hashtable;

public class SAPTransIdMgmt extends BaseCollaboration {
    /**
     * Maps each scenario name to its case in executeScenario; the static block fills it once, with
     * "Main" mapped to 0.
     */
    private static Hashtable _dispatchTable = new Hashtable();
    /**
     * Each new continuation context takes the current value as its sequence number, which is then
     * incremented.
     */
    protected int _executionPathSeqNum = 0;
    protected BusObj FromBusObj;

    public BusObj executeScenario(String scenarioName, BusObj inBus)
            throws CollaborationException {
        // A name missing from the table gives null here, so the base class handles that scenario.
        Integer scenarioID = (Integer) _dispatchTable.get(scenarioName);
        if (scenarioID == null)
            return super.executeScenario(scenarioName, inBus);

        switch (scenarioID.intValue()) {
            case 0:
                return scenario_Main(inBus);
            default:
                System.out.println("ASSERT: Incorrect generated code.");
                return null;
        }
    }

    void _dummyException() throws CollaborationException {
    }

    public SAPTransIdMgmt() throws CollaborationException {
        try {
            this._dummyException();
            // scenario_Main later copies the incoming object into this "SAP_TransId" object.
            FromBusObj = new BusObj("SAP_TransId");
            this._addVariable("FromBusObj", FromBusObj);
        } catch (CollaborationException _ce) {
            throw _ce;
        }
    }

    public BusObj scenario_Main(BusObj inBus) throws CollaborationException {
        String MAPNAME = null;
        BusObj fromMapBO = new BusObj(inBus.getType());
        BusObj toMapBO = new BusObj(inBus.getType());
        Object procResp = null;
        this._executionPathCount++;
        // Seeds the queue with a single context whose next node is 1, so the loop starts at case
        // 1, which moves on to node 2.
        this._enqueueCC(new ContinuationContext(_executionPathSeqNum++, 1, -1, -1));
        while (true) {
            this._currCC = this._dequeueCC();
            // If the exit status is set, inBus is returned with only the steps already run
            // applied.
            if (this._getExitStatus())
                return inBus;
            switch (this._currCC.nextNode) {
                case 0:
                    throw new CollaborationException(this._currCC.exceptionType, this._currCC.exceptionMsg);
                case 2:
                    try {
                        // The step's work runs only when internalState is 0; otherwise only
                        // _codeReqDone is called.
                        if (this._currCC.internalState == 0) {
                            this.FromBusObj.copy(inBus);
                            fromMapBO.copy(inBus);
                            // MAPNAME is set here and read in node 3, so node 2 must run first;
                            // spaces around the property value are dropped.
                            MAPNAME = this.getConfigProperty("MAP_FOR_TRANS_ID").trim();
                        }

                        this._codeReqDone(this._currCC);
                    } catch (Exception _e) {
                        this._codeException(_e, this._exp, this._expHdl, 0, this._currCC, -1);
                        break;
                    }

                    this._bc[0] = true;
                    this._bcNext[0] = 3;
                    this._codeBranch(this._bc, this._bcNext, 1, this._currCC);
                    break;
                case 3:
                    try {
                        if (this._currCC.internalState == 0) {
                            Globals gbs = new Globals(this);
                            this.trace(4, 2500, MAPNAME, fromMapBO.getType());
                            // The map reads fromMapBO, the copy taken in node 2, and its result
                            // then overwrites inBus.
                            BusObj busObject = gbs.callMap(MAPNAME, fromMapBO);
                            inBus.copy(busObject);
                        }

                        this._codeReqDone(this._currCC);
                    } catch (Exception _e) {
                        // Marks any exception from the map call to be handled at node 5.
                        this._exp[0] = "AnyException";
                        this._expHdl[0] = 5;
                        this._codeException(_e, this._exp, this._expHdl, 1, this._currCC, -1);
                        break;
                    }

                    this._bc[0] = true;
                    this._bcNext[0] = 4;
                    this._codeBranch(this._bc, this._bcNext, 1, this._currCC);
                    break;
                case 4:
                    // With one open path the count drops from 1 to 0 here, and inBus is returned.
                    if (--this._executionPathCount < 1) {
                        return inBus;
                    }
                    break;
                case 5:
                    String ge_msg = this._currCC.exceptionMsg;
                    CollaborationException ge_obj = this._currCC.exceptionObject;

                    try {
                        if (this._currCC.internalState == 0) {
                            // Raises again with the same type and message as the exception
                            // recorded in the context.
                            this.raiseException(ge_obj.getType(), ge_msg);
                        }

                        this._codeReqDone(this._currCC);
                    } catch (Exception _e) {
                        this._codeException(_e, this._exp, this._expHdl, 0, this._currCC, -1);
                        break;
                    }

                    this._bc[0] = true;
                    this._bcNext[0] = 6;
                    this._codeBranch(this._bc, this._bcNext, 1, this._currCC);
                    break;
                case 6:
                    // Kills the queued contexts and removes them from the path count before the
                    // scenario fails.
                    this._executionPathCount -= this._killAllCCOfSameParent(-1);
                    throw new CollaborationException("ConsumerException", "Scenario failed.");
                case 1:
                    this._codeNext(2, this._currCC);
                    break;
                // Any other node number is ignored, and the loop dequeues the next context.
                default:
            }
        }
    }

    static {
        _dispatchTable.put("Main", new Integer(0));
    }
}
