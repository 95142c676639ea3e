package selvero;

import java.util.Vector;

/**
 * Base class for modules that spread group changes. GroupManager drives activate and deactivate,
 * and MemberDetector feeds changes in through attemptChangeGroup.
 */
public abstract class GroupDisseminator {
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    private Vector groupChangedListeners = new Vector();
    private boolean active = false;
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////
    protected abstract void start();
    protected abstract void stop();
    
    ///////////////////////////////////////////////////////////////////////////
    // Package Methods
    ///////////////////////////////////////////////////////////////////////////
    void activate() {
        // activate is a no-op when already active, so start runs once per inactive-to-active
        // change. The flag is set first, so isActive is already true inside start.
        if (!this.active) {
            this.active = true; this.start();
        }
    }
    
    void deactivate() {
        // stop runs while the flag is still true. The flag clears only afterwards.
        if (this.active) { this.stop(); this.active = false; }
    }
    
    /** Returns true if this disseminator is currently disseminating. */ 
    public boolean isActive() { return this.active; }
    
    /** Called by the group detectors to initiate dissemination of a group
     *  change.
     */
    boolean attemptChangeGroup (Member[] arriving, Member[] departing) {
        // While inactive, changes are dropped and false is returned. MemberDetector.reportChange
        // passes that result back to its subclass.
        if (this.active) {
            this.changeGroup(arriving,departing);
            return true;
        } else { return false; }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    /** Called to initiate (dissemination) of a new group
     * @param arriving List of members arriving
     * @param departing List of members departing
     */
    public abstract void changeGroup (Member[] arriving, Member[] departing);
    
    /** Adds a new listener of GroupChangedEvents
     * @param pgcl The new listener
     */
    public void addGroupChangedListener(GroupChangedListener pgcl) {
        // A listener equal to one already registered is not added twice, so it is notified once
        // per event.
        if (!this.groupChangedListeners.contains(pgcl)) {
            this.groupChangedListeners.add(pgcl);
        }
    }

    /** Removes a specific listener
     * @param pgcl The listener to remove
     */
    public void removeGroupChangedListener(GroupChangedListener pgcl) {
        this.groupChangedListeners.remove(pgcl);
    }

    /* Fires a group changed event to all change listeners
     */
    protected void fireGroupChangedEvent(GroupChangedEvent pgce) {
        // Listeners are notified in registration order. The size is re-read on each pass.
        for (int i = 0; i < this.groupChangedListeners.size(); i ++) {
            GroupChangedListener pgcl =
                (GroupChangedListener) this.groupChangedListeners.get(i);
            pgcl.groupChanged(pgce);
        }
    }
}
