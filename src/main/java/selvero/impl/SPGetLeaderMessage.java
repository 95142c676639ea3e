package selvero.impl;

import selvero.Member;

import java.io.Serializable;

/**
 * I am a message sent from a SplitMember that is trying to find the 
 * address of the SPLeader of the group it thinks it's in.
 * 
 */
class SPGetLeaderMessage implements Serializable
{
    /**
     * Member who sent me.
     */
    private Member requester;


    /**
     * I am a new SPGetLeaderMessage from requester
     * 
     * @param member requester who sent me
     */
    public SPGetLeaderMessage(Member member)
    {
        requester = member;
    }
    
    
    /**
     * @return the node who sent this message.
     */
    public Member getRequester()
    {
        return requester;
    }
}
