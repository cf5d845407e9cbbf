package com.selnedor.ta.event;

import com.valredor.connectors.Ssa.SsaAgent;
import com.eibus.java.james.James;
import com.eibus.util.XMLNodeHolder;

import org.w3c.dom.Node;

/**
 * A utility class to control the James runtime.<br>
 *
 * James is started once per bus component and kept alive by a reference count:
 * every startJames call increments it and every stopJames call decrements it.
 * James is stopped when the count drops back to zero.
 */
public final class EventManager
{
    //VARIABLES
    private static final Object LOCK = new Object();

    //Remember who's first...
    private static SsaAgent     s_lastAgent = null;

    /**
     * Greater than zero exactly when s_server, s_busComponent and s_lastAgent are set. All four
     * change together under LOCK.
     */
    private static int          s_refCount = 0;
    private static String       s_busComponent = null;
    private static James           s_server = null;

    /**
     * Starts James.
     * @param busComponent The name of the bus component.
     * @param agent The adapter.
     * @throws Exception if James is already running with a different bus component.
     */
    public static void startJames
    (
        final String                    busComponent,
        final SsaAgent      agent
    ) throws Exception
    {
        synchronized ( LOCK )
        {
            // Later starts only add to the count. The agent and server from the first start stay
            // in use.
            if ( 0 < s_refCount )
            {
                // s_busComponent is non-null here because the count is positive. A null
                // busComponent makes equals fail, so the call throws with the count unchanged.
                if ( !s_busComponent.equals( busComponent ) )
                {
                    throw new Exception( "Detected an attempt to start James more than once with " +
                                            "different bus components." );
                }
                s_refCount++;

                return;
            }

            // If the James constructor throws, no static is changed and the count stays 0.
            s_server = new James( busComponent, true );

            //Update static variables
            s_lastAgent = agent;

            s_busComponent = busComponent;
            s_refCount++;
        }
    }

    /**
     * Stops James once it has been stopped as many times as it was started.
     * @throws Exception if James is not running.
     */
    public static void stopJames()
        throws Exception
    {
        synchronized ( LOCK )
        {
            if ( 0 == s_refCount )
            {
                throw new Exception( "Detected an attempt to stop James more times than it was started." );
            }

            // For example, two starts followed by one stop leave the count at 1, and James keeps
            // running.
            s_refCount--;
            if ( 0 == s_refCount )
            {
                // State is cleared before stop is called, so a stop that throws still leaves the
                // manager at 0 and a later start builds a new James.
                James localServer = s_server;
                s_server = null;
                s_lastAgent = null;
                s_busComponent = null;
                localServer.stop();
            }
        }
    }

    /**
     * Passes an event to the registered agent and stores the agent's result in the holder.
     *
     * @param doEvent The representation of the event.
     * @param doGuid The holder that receives the result.
     */
    public static void publish
    (
        final Node                              doEvent,
        final XMLNodeHolder                     doGuid
    )
    {
        // Holding LOCK keeps stopJames from clearing s_lastAgent during the call. It also means
        // publishes run one at a time and block start and stop while the agent works.
        synchronized ( LOCK )
            {
                if ( 0 != s_refCount )
                {
                    doGuid.setValue(s_lastAgent.publishEvent(doEvent));
                }
                else
                {
                    throw new RuntimeException( "Received a push request while James is not running." );
                }
            }
    }
}
