/*
 * Tests GroupManager in one JVM, with a disseminator whose group changes are fired by hand and a
 * detector that does nothing. Every group that reaches the GroupChangedListener is recorded in
 * forwarded. A group with the same members as the one before it is dropped. A change in which only
 * this member joins is forwarded only when sendSelfEngagement is true. Held changes collapse to
 * the last one on resume, modules can be swapped only while disconnected, and Members compare by
 * address and then by port.
 */
package selvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** GroupManager in one JVM, with a disseminator driven by hand. */
class GroupManagerTest {
    final Member a = member("127.0.0.2", 1);
    final Member b = member("127.0.0.3", 1);
    /**
     * Each forwarded group in arrival order; comparing it with List.of works because Vector is a
     * List.
     */
    final List<Vector> forwarded = new ArrayList<>();

    /**
     * start and stop do nothing, so a group changes only when the test calls fire.
     */
    static class HandDisseminator extends GroupDisseminator {
        protected void start() { }
        protected void stop() { }
        public void changeGroup(Member[] arriving, Member[] departing) { }

        void fire(Member... group) {
            // Wraps the members in a Vector in the given order, since order is part of what
            // forwarded records.
            fireGroupChangedEvent(new GroupChangedEvent(this, new Vector(Arrays.asList(group))));
        }
    }

    static class IdleDetector extends MemberDetector {
        protected void start() { }
        protected void stop() { }
    }

    GroupManager manager(HandDisseminator d, boolean sendSelfEngagement) {
        GroupManager gm = new GroupManager(33339, new IdleDetector(), d, sendSelfEngagement);
        gm.addGroupChangedListener(gce -> forwarded.add(gce.getNewGroup()));
        return gm;
    }

    @Test
    void aGroupOfTheSameMembersIsNotForwarded() {
        HandDisseminator d = new HandDisseminator();
        manager(d, true);
        Member me = GroupManager.getMember();
        d.fire(me);
        d.fire(me);
        d.fire(a, me);
        d.fire(me, a);
        d.fire(me, b);
        // The repeated (me) and the reordered (me, a) bring no change of members and are dropped,
        // while (me, b) is forwarded.
        assertEquals(List.of(List.of(me), List.of(a, me), List.of(me, b)), forwarded);
    }

    @Test
    void selfEngagementIsForwardedOnlyWhenAskedFor() {
        HandDisseminator quiet = new HandDisseminator();
        manager(quiet, false);
        Member me = GroupManager.getMember();
        // With the flag off, (me) first and (a, me) after (a) only add this member and are
        // dropped. (a) and (b, me) replace a member and are passed on.
        quiet.fire(me);
        quiet.fire(a);
        quiet.fire(a, me);
        quiet.fire(b, me);
        assertEquals(List.of(List.of(a), List.of(b, me)), forwarded);

        forwarded.clear();
        HandDisseminator told = new HandDisseminator();
        manager(told, true);
        told.fire(a);
        told.fire(a, me);
        assertEquals(List.of(List.of(a), List.of(a, me)), forwarded);
    }

    @Test
    void resumedUpdatesDeliverOnlyTheLastHeldChange() {
        HandDisseminator d = new HandDisseminator();
        GroupManager gm = manager(d, true);
        Member me = GroupManager.getMember();
        // While updates are suppressed nothing is forwarded. On resume only the last group, (me,
        // a, b), comes through, and a second resume adds nothing.
        gm.suppressUpdates();
        d.fire(me);
        d.fire(me, a);
        d.fire(me, a, b);
        assertTrue(forwarded.isEmpty());
        gm.resumeUpdates();
        assertEquals(List.of(List.of(me, a, b)), forwarded);
        gm.resumeUpdates();
        // The later (me) differs from the last forwarded group and is forwarded, which shows
        // updates stay resumed.
        d.fire(me);
        assertEquals(2, forwarded.size());
    }

    @Test
    void modulesAreSwappedOnlyWhileInactive() {
        HandDisseminator d = new HandDisseminator();
        GroupManager gm = manager(d, true);
        // connect makes both modules active, and while they are active setDetector and
        // setDisseminator refuse and return false.
        gm.connect();
        assertTrue(d.isActive() && gm.getDetector().isActive());
        assertFalse(gm.setDetector(new IdleDetector()));
        assertFalse(gm.setDisseminator(new HandDisseminator()));

        gm.disconnect();
        assertFalse(d.isActive() || gm.getDetector().isActive());
        IdleDetector detector = new IdleDetector();
        HandDisseminator other = new HandDisseminator();
        assertTrue(gm.setDetector(detector));
        assertTrue(gm.setDisseminator(other));
        assertSame(detector, gm.getDetector());
        // Setting the disseminator also hands it to the current detector, and group changes from
        // the new disseminator reach the manager's listeners.
        assertSame(other, detector.disseminator);
        other.fire(a);
        assertEquals(List.of(List.of(a)), forwarded);
    }

    @Test
    void membersOrderByAddressThenPortAndAreEqualOnBoth() {
        Member low = member("127.0.0.1", 7);
        assertTrue(low.compareTo(member("127.0.0.1", 9)) < 0);
        assertTrue(member("127.0.0.1", 9).compareTo(low) > 0);
        assertTrue(member("127.0.0.1", 9).compareTo(a) < 0);
        assertEquals(0, low.compareTo(member("127.0.0.1", 7)));
        assertEquals(member("127.0.0.1", 7), low);
        assertEquals(member("127.0.0.1", 7).hashCode(), low.hashCode());
        assertFalse(low.equals(member("127.0.0.2", 7)));
        // A Member built with a null address is expected to report 0.0.0.0.
        assertEquals("0.0.0.0", new Member(null, 7).getAddress().getHostAddress());
    }

    /**
     * getByName parses an IP literal without a lookup, and its checked exception is rethrown as an
     * AssertionError so the fields can use this helper.
     */
    static Member member(String address, int port) {
        try {
            return new Member(InetAddress.getByName(address), port);
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
    }
}
