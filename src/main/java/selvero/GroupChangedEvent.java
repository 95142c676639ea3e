package selvero;

import java.util.EventObject;
import java.util.Vector;

/** The object passed when a group change notification is sent out.  Simply
  * keep a reference to the new group.
  */
public class GroupChangedEvent extends EventObject {
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    private Vector groupMembers = new Vector(); // The current set group members
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    public GroupChangedEvent(Object source, Vector groupMembers) {
        // Keeps the caller's Vector itself, not a copy. Later changes to that Vector show through
        // getNewGroup. GroupManager clones it before storing it.
        super(source);
        this.groupMembers = groupMembers;
    }
    
    public Vector getNewGroup() { return this.groupMembers; }
    
}
