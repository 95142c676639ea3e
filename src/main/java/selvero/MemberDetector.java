package selvero;

/** The base class for a detector of additions/deletions to/from the current
 *  group.
 */
public abstract class MemberDetector {
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    protected GroupDisseminator disseminator; // The (group) disseminator of new member lists
    private boolean active = false; // If detecting, true
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods - Private methods are called by package methods and each
    //  performs functionality according to the subclass
    ///////////////////////////////////////////////////////////////////////////
    protected abstract void start();
    protected abstract void stop();
    
    ///////////////////////////////////////////////////////////////////////////
    // Package Methods - These methods are called by selvero.GroupManager.
    ///////////////////////////////////////////////////////////////////////////
    void activate() {
        // activate is a no-op when already active. The flag is set before start, so isActive is
        // true inside start.
        if (! this.active) {
            this.active = true; this.start();
        }
    }
    
    void deactivate() {
        if (this.active) { this.stop(); this.active = false; }
    }
    
    public boolean isActive() { return this.active; }
    
    /** Sets the disseminator of group changes.  Can only be called when not
     *  active; otherwise, no action is taken.
     * @param disseminator The new disseminator
     * @return true if the set was made
     */
    boolean setDisseminator(GroupDisseminator disseminator) {
        // Refused while detecting, so reports never switch disseminator midway. GroupManager
        // ignores the returned value.
        if (! this.active) {
            this.disseminator = disseminator;
            return true;
        } else { return false; }
    }

	/* Called by subclasses to report the arrival/departure of a new set of
	 *  group members.  Make this protected so it can't be called by others
	 * @param arriving An array of the newly arrived members
	 * @param departing An array of the newly departed members
	 */
    protected boolean reportChange(Member[] arriving, Member[] departing) {
        // Requires an active detector and at least one non-null array. A null array is replaced by
        // an empty one, so the disseminator never sees null.
        if (this.active && (arriving != null || departing != null)) {
            if (arriving == null) { arriving = new Member[0]; }
            if (departing == null) { departing = new Member[0]; }
            // The disseminator must have been set before activation. The result is false if it is
            // inactive, even when this detector is active.
            return this.disseminator.attemptChangeGroup(arriving,departing);
        } else { return false; }
    }
}
