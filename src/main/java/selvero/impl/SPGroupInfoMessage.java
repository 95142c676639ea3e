package selvero.impl;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * I am a message sent from an SPLeader to the newly selected SPLeader containing
 * all of the information that the newly selected SPLeader needs to pick up from
 * original SPLeader.
 * 
 */
class SPGroupInfoMessage implements Serializable
{
    // connections SPLeader has stashed
    private Hashtable connections;


    /**
     * I am a new SPGroupInfoMessage that's composed of connections.
     * @param connections the connections being handed over.
     */
    public SPGroupInfoMessage(Hashtable connections)
    {
        this.connections = connections;
    }
    
    
    /**
     * @return connections handed in
     */
    public Hashtable getConnections()
    {
        return connections;
    }
}
