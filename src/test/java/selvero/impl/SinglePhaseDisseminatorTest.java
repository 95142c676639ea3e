/*
 * Checks that a SinglePhaseDisseminator, after a two-member group has formed, sends the remaining
 * member a group change naming it as leader and sole member when the manager disconnects. No real
 * detector runs. A hand-built SPGroupChangeMessage is sent over TCP to the manager's port plus
 * one, and the reply is awaited on the other's port plus one.
 */
package selvero.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import selvero.GroupManager;
import selvero.Member;
import selvero.MemberDetector;

/** A SinglePhaseDisseminator under a GroupManager in this JVM, its messages sent by hand over TCP. */
class SinglePhaseDisseminatorTest {

    @Test
    @Timeout(30)
    void aLeaderLeftInItsGroupHandsItToTheGreatestOther() throws Exception {
        SinglePhaseDisseminator disseminator = new SinglePhaseDisseminator(1);
        // Start and stop do nothing, so only the disseminator changes the group.
        GroupManager manager = new GroupManager(33371, new MemberDetector() {
            protected void start() { }
            protected void stop() { }
        }, disseminator, true);
        BlockingQueue<Vector> groups = new LinkedBlockingQueue<>();
        manager.addGroupChangedListener(gce -> groups.add(gce.getNewGroup()));
        Member me = GroupManager.getMember();

        // a lesser other, placed after me in the connections that the disseminator will read
        Member other = null;
        Hashtable connections = null;
        // Hashtable order depends on its keys, so each candidate table is copied through
        // serialization as the disseminator would read it. other's port steps down by two from
        // 33369 until me comes first.
        for (int port = 33369; connections == null || !new Vector(connections.keySet()).get(0).equals(me); port -= 2) {
            other = new Member(me.getAddress(), port);
            Hashtable sent = new Hashtable();
            sent.put(me, new Vector(List.of(other)));
            sent.put(other, new Vector(List.of(me)));
            connections = (Hashtable) roundTrip(sent);
        }

        try (ServerSocket otherSocket = new ServerSocket(other.getPort() + 1)) {
            manager.connect();
            send(me, new SPGroupChangeMessage(me, new Vector(List.of(me, other)), connections, other));
            // A poll that times out yields null, and the test then fails with a
            // NullPointerException.
            while (groups.poll(10, TimeUnit.SECONDS).size() != 2) { }

            // the detector never left the group, so the disseminator leaves it on its own
            manager.disconnect();
            // This blocks until the disseminator connects to the other's port plus one.
            try (Socket s = otherSocket.accept()) {
                SPGroupChangeMessage told = (SPGroupChangeMessage) new ObjectInputStream(s.getInputStream()).readObject();
                assertEquals(other, told.getLeader());
                assertEquals(List.of(other), told.getMembers());
            }
        }
    }

    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** Sends once the disseminator listens. */
    static void send(Member to, Object message) throws Exception {
        // Retries every 100 ms until the connect succeeds; the test's timeout bounds the loop.
        while (true) {
            try (Socket s = new Socket(to.getAddress(), to.getPort() + 1)) {
                new ObjectOutputStream(s.getOutputStream()).writeObject(message);
                return;
            } catch (ConnectException notYet) {
                Thread.sleep(100);
            }
        }
    }
}
