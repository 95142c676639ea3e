package selvero;

import java.io.Serializable;
import java.net.InetAddress;

/** Models a single member of the group.  It follows Comparable behavior by
  * first comparing by address of the member.  If equal, then compares the ports in
  * sequential order.  Used to resolve many selvero issues.
  */
public class Member implements Serializable, Comparable {
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    private InetAddress address;
    private int port;

    public Member (InetAddress address, int port) {
        this.address = address;
		if (address == null) {
			try {
				this.address = InetAddress.getByName("0.0.0.0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        this.port = port;
    }
    
    /** The first checks for complete identity of the two objects.  If the same,
      * returns 0; otherwise, compares the InetAddress of the two objects and
	  * if that comparison is zero, compares the ports, the first smaller than
	  * the second will be returned.
      */
    public int compareTo(Object o) {
        Member member = (Member) o;
        if (this.equals(member)) { return 0; }
        int cmp = this.address.getHostAddress().compareTo( member.getAddress().getHostAddress());
        if (cmp == 0) {
            if (this.port > member.getPort()) { return 1; }
            else { return -1; }
        }
        return cmp;
    }
    
    public boolean equals(Object o) {
        if( o instanceof Member) {
            Member member = (Member) o;
            // Both address and port must match, the same two fields hashCode uses.
            return member.getAddress().equals( this.address) &&
                    member.getPort() == this.port;
        } else { return false; }
    }
    
    public int hashCode() {
		// Hashcode not well-tested; Just a concat of two hashcodes...
        return (new Integer(this.address.hashCode()).toString() +
                    new Integer(this.port).toString()).hashCode();
    }
    
    public InetAddress getAddress() { return this.address; }
    
    public int getPort() { return this.port; }
	
	public String toString() {
		return "[" + this.address + ":" + this.port + "]";
	}
}
