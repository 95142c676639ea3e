/*
 * Runs group members as separate JVMs inside a fresh user and network namespace and checks, from
 * what they print, how they form, leave and rejoin groups. Each test starts an unshare shell that
 * sets up the namespace and then sleeps, and launches MemberProcess JVMs into it with nsenter.
 * Each JVM is wrapped in a Jvm whose reader thread queues its output lines. run waits for a
 * command's "done" line, and awaitGroup and refuseGroup scan the queue for "New Group: " lines by
 * the ports in them.
 */
package selvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Members in JVMs of their own (MemberProcess), all inside one private network namespace whose
 * multicast stays on its loopback, so that no beacon leaves this machine.
 */
@Timeout(120)
class GroupMembersTest {
    /**
     * The steps are chained with &&, so a failure stops before "ready". The host name's address,
     * unless empty or a 127 address, is added to lo. exec sleep keeps the process, and so the
     * namespace, alive for members to enter.
     */
    static final String NAMESPACE = "ip link set lo up && ip route add 224.0.0.0/4 dev lo"
        + " && a=$(getent hosts \"$(hostname)\" | awk '{print $1; exit}')"
        + " && case \"$a\" in 127.*|'') ;; *) ip addr add \"$a\"/32 dev lo;; esac"
        + " && echo ready && exec sleep 600";
    /**
     * Captures the port of each "...:port]" member entry in a line.
     */
    static final Pattern PORT = Pattern.compile(":(\\d+)\\]");

    Process namespace;
    final List<Jvm> jvms = new ArrayList<>();

    @BeforeEach
    void privateNetwork() throws Exception {
        namespace = new ProcessBuilder("unshare", "-rn", "sh", "-c", NAMESPACE).redirectErrorStream(true).start();
        // Errors share the stream, so the first line is "ready" only if every setup step
        // succeeded; no member may start before that.
        assertEquals("ready", new BufferedReader(new InputStreamReader(namespace.getInputStream())).readLine());
    }

    @AfterEach
    void end() {
        // Members are killed before the namespace process they entered.
        jvms.forEach(jvm -> jvm.process.destroyForcibly());
        namespace.destroyForcibly();
    }

    @Test
    void nearMembersEngageUnderTheGreatest() throws Exception {
        // Both are at latitude 0 with the same step, half a degree apart; 33341 is the greater.
        Jvm low = member("33339", "safe", "0", "0.000045");
        Jvm high = member("33341", "safe", "0.5", "0.000045");
        engage(low, high);
        // The starred entry for port 33341, on any host, opens the first list.
        String leader = "\\| \\*\\[\\S*:33341\\] .*";
        String follower = low.run("info");
        assertTrue(follower.matches("Info: " + leader), follower);
        String leading = high.run("info");
        // The leader's output goes on past its entry with "->".
        assertTrue(leading.matches("Info: " + leader + "->.*"), leading);
    }

    @Test
    void membersLeaveCleanlyAndJoinAgain() throws Exception {
        Jvm a = member("33339", "safe", "0", "0.000045");
        Jvm b = member("33341", "safe", "0.5", "0.000045");
        engage(a, b);

        // a member leaves only the neighbours whose detectors have had its beacon: a period or two
        Thread.sleep(2500);
        // datagrams that hold no beacon are passed over: b still hears a leave
        a.run("junk");
        a.run("stop");
        // The reader sets lastGroup before queueing the line, and the group line comes before
        // "done stop", so once run returns, a's last group holds only itself.
        assertEquals(Set.of(33339), a.lastGroup);
        b.awaitGroup(33341);
        a.run("start");
        bothEngaged(a, b);

        Thread.sleep(2500);
        b.run("pause");
        assertEquals(Set.of(33341), b.lastGroup);
        a.awaitGroup(33339);
        b.run("resume");
        bothEngaged(a, b);

        Thread.sleep(2500);
        // This is sent rather than run because no "done exit" line is awaited; the process must
        // end within 30 seconds instead.
        a.send("exit");
        assertTrue(a.process.waitFor(30, TimeUnit.SECONDS));
        b.awaitGroup(33341);
    }

    @Test
    void membersOutOfRangeAreNotEngaged() throws Exception {
        Jvm a = member("33339", "safe", "0", "0.000045");
        // b starts 1.5 degrees east of a, about 167 km, inside range.
        Jvm b = member("33341", "safe", "1.5", "1.0");
        engage(a, b);

        // one step east takes b to 2.5 degrees, about 278 km, beyond the safe 200 km
        b.run("east");
        a.awaitGroup(33339);
        b.awaitGroup(33341);
        // For five more seconds, a must print no group that holds both.
        a.refuseGroup(5, 33339, 33341);
    }

    @Test
    void beaconingMembersEngageWithoutLocations() throws Exception {
        Jvm a = member("33339", "beacon");
        Jvm b = member("33341", "beacon");
        engage(a, b);
    }

    /** Starts members 33339 and 33341 and awaits their group. */
    static void engage(Jvm a, Jvm b) throws InterruptedException {
        a.run("start");
        b.run("start");
        bothEngaged(a, b);
    }

    static void bothEngaged(Jvm a, Jvm b) throws InterruptedException {
        a.awaitGroup(33339, 33341);
        b.awaitGroup(33339, 33341);
    }

    /**
     * The member runs in the namespace's user and network namespaces with this JVM's java command
     * and class path, or with "java" if the command is unknown.
     */
    Jvm member(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("nsenter", "-t", "" + namespace.pid(), "-U", "-n",
                "--preserve-credentials", ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), MemberProcess.class.getName()));
        command.addAll(List.of(args));
        Jvm jvm = new Jvm(new ProcessBuilder(command).redirectErrorStream(true).start());
        jvms.add(jvm);
        return jvm;
    }

    /** A member's JVM: its commands, and the groups it prints. */
    static class Jvm {
        final Process process;
        final PrintStream in;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        volatile Set<Integer> lastGroup;

        Jvm(Process process) {
            this.process = process;
            this.in = new PrintStream(process.getOutputStream(), true);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        if (line.contains("New Group: ")) {
                            // This is written before the line is queued, so whoever takes the line
                            // sees this group.
                            lastGroup = ports(line);
                        }
                        lines.add(line);
                    }
                } catch (java.io.IOException e) {
                    // the member has ended
                }
            });
            // As a daemon, a reader blocked on a member never keeps the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        void send(String command) {
            in.println(command);
        }

        /** Runs a command and returns the last line it printed. */
        String run(String command) throws InterruptedException {
            send(command);
            String last = null;
            // Each line must come within 60 seconds. Lines up to "done" are consumed, and last
            // stays null if the command printed nothing.
            for (String line = next(60000); !line.equals("done " + command); line = next(60000)) {
                last = line;
            }
            return last;
        }

        void awaitGroup(Integer... members) throws InterruptedException {
            Set<Integer> expected = Set.of(members);
            // One 30-second deadline covers the whole wait; lines that are not the expected group
            // are dropped.
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                String line = next(end - System.currentTimeMillis());
                if (line.contains("New Group: ") && ports(line).equals(expected)) {
                    return;
                }
            }
        }

        void refuseGroup(int seconds, Integer... members) throws InterruptedException {
            // poll returns null once the deadline passes, which ends the loop; 1000L keeps the
            // product a long.
            long end = System.currentTimeMillis() + seconds * 1000L;
            for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (line.contains("New Group: ") && ports(line).equals(Set.of(members))) {
                    fail(line);
                }
            }
        }

        private String next(long millis) throws InterruptedException {
            // A deadline already past becomes zero, so poll returns at once.
            String line = lines.poll(Math.max(millis, 0), TimeUnit.MILLISECONDS);
            assertNotNull(line, "no line in time; last group " + lastGroup);
            return line;
        }

        static Set<Integer> ports(String line) {
            // A TreeSet makes ports compare as a set whatever their order in the line.
            Set<Integer> ports = new TreeSet<>();
            Matcher m = PORT.matcher(line);
            while (m.find()) {
                ports.add(Integer.parseInt(m.group(1)));
            }
            return ports;
        }
    }
}
