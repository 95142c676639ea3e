package selvero.impl;

import selvero.Member;

import java.io.Serializable;

/**
 * I am a message that tells a SplitMember who his leader is and how to get in touch
 * with his leader.
 * 
 */
class SPLeaderAddressMessage implements Serializable
{
    /**
     * The leader of the SplitMember I was sent to.
     */
    private Member leader;


    /**
     * I am a new SPLeaderAddressMessage that's composed of leader.
     * 
     * @param leader Leader I'm telling member about.
     */
    public SPLeaderAddressMessage(Member leader)
    {
        this.leader = leader;
    }
    
    
    /**
     * @return the Member who's the Leader I represent.
     */
    public Member getLeader()
    {
        return leader;
    }
}
