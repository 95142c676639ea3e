package selvero.impl;

import java.io.Serializable;

/**
 * I am a message carrying connection changes: those where members
 * are connecting and those where members are disconnecting.
 * 
 */
class SPConnectionChangesMessage implements Serializable
{
    /** Changes in who's arriving. */
    private SPChange arriving[];
    /** Changes in who's departing. */
    private SPChange departing[];


    /**
     * I am a new SPConnectionChangesMessage that's composed of arriving and 
     * departing.
     * @param arriving SPChanges where members are connected
     * @param departing SPChanges where members are disconnecting.
     */
    public SPConnectionChangesMessage(SPChange arriving[], SPChange departing[])
    {
        this.arriving = arriving;
        this.departing = departing;
    }
    
    
    /**
     * @return arriving changes in this message.
     */
    public SPChange[] getArriving()
    {
        return arriving;
    }
    
    
    /**
     * @return departing changes in this message.
     */
    public SPChange[] getDeparting()
    {
        return departing;
    }
}
