/*
 * Unit tests for NetworkScanner's steps: reading config, probing subnets through SchemaWorker
 * threads, pairing and scoring ports from two counter samples, and rewriting the map's sections.
 * Before each test, the static file names on SchemaBuilder and HostScanner are pointed into a
 * fresh temporary folder, because the code reads and writes them as shared state. Sample counters
 * are a base plus rate times elapsed seconds, so two samples differ by a known amount.
 */
package net.gardevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkScannerTest {

	@TempDir
	Path dir;

	@BeforeEach
	void filesInTempDir() {
		SchemaBuilder.logFileName = dir.resolve("neb.log").toString();
		SchemaBuilder.mapFileName = dir.resolve("neb.map").toString();
		SchemaBuilder.deleteBuffFileName = dir.resolve("delete.buff").toString();
		HostScanner.scanLogFileName = dir.resolve("scaner.log").toString();
	}

	private String config(String text) throws IOException {
		Path cfg = dir.resolve("neb.cfg");
		Files.writeString(cfg, text);
		return cfg.toString();
	}

	private List<String> map() throws IOException {
		return Files.readAllLines(Path.of(SchemaBuilder.mapFileName));
	}

	@Test
	void loadConfigStoresEachKeyAndKeepsEarlierDaysOnBadNumbers() throws IOException {
		NetworkScanner.loadConfig(config("# comment\n; comment\n\nscanning = 10.0.0.0/30, 10.1.0.0 255.255.255.0 ,10.2.0.5\n"
				+ "exclude = 10.0.0.2\ncommunity = secret\nscan_mode = walk\nmap_file = my.map\n"
				+ "host_time_live = 7\nhistory_map = hist\nhistory_num_days = 12\n"));
		assertEquals("10.0.0.0/30", SchemaBuilder.hostList[0]);
		assertEquals("10.1.0.0 255.255.255.0", SchemaBuilder.hostList[1]);
		assertEquals("10.2.0.5", SchemaBuilder.hostList[2]);
		assertEquals("10.0.0.2", SchemaBuilder.excludeList[0]);
		assertEquals("secret", SchemaBuilder.community);
		assertEquals("walk", SchemaBuilder.scanMode);
		assertEquals("my.map", SchemaBuilder.mapFileName);
		assertEquals(7, HostScanner.hostTimeLive);
		assertEquals("hist", SchemaBuilder.historyDir);
		assertEquals(12, SchemaBuilder.historyRetentionDays);

		// A non-number for host_time_live and 12345 for history_num_days are both expected to
		// leave the first load's values, while hostList is replaced.
		NetworkScanner.loadConfig(config("scanning = 10.0.0.1\ncommunity = public\nscan_mode = walk\n"
				+ "host_time_live = three\nhistory_num_days = 12345\n"));
		assertEquals(7, HostScanner.hostTimeLive);
		assertEquals(12, SchemaBuilder.historyRetentionDays);
		assertEquals("10.0.0.1", SchemaBuilder.hostList[0]);
	}

	/**
	 * Reads column 0 of each row until one is null; without such a row the loop runs past the end
	 * and throws.
	 */
	private static Set<String> found(String[][] scanned) {
		Set<String> nodes = new HashSet<>();
		for (int i = 0; scanned[i][0] != null; i++) nodes.add(scanned[i][0]);
		return nodes;
	}

	/** Against the switches that stubs/devices.sh serves on 127.0.0.1 and 127.0.0.2. */
	@Test
	void scanSubnetProbesTheAddressesBetweenNetworkAndBroadcastLessTheExcluded() throws InterruptedException {
		SchemaBuilder.community = "public";
		// One worker per slot, named by its index as SchemaWorker needs, and its done flag is
		// cleared before start so its loop does not end at once.
		SchemaWorker[] workers = new SchemaWorker[SchemaBuilder.maxThreads];
		for (int i = 0; i < workers.length; i++) {
			SchemaBuilder.workerDone[i] = false;
			workers[i] = new SchemaWorker();
			workers[i].setName(Integer.toString(i));
			workers[i].start();
		}
		try {
			assertEquals(Set.of("127.0.0.1", "127.0.0.2"), found(NetworkScanner.scanSubnet("127.0.0.1 255.255.255.252")));
			// 127.0.0.2 is the network address here, 127.0.0.1 the broadcast address there
			assertEquals(Set.of(), found(NetworkScanner.scanSubnet("127.0.0.2 255.255.255.254")));
			assertEquals(Set.of(), found(NetworkScanner.scanSubnet("127.0.0.0/31")));
			SchemaBuilder.excludeList[0] = "127.0.0.2";
			assertEquals(Set.of("127.0.0.1"), found(NetworkScanner.scanSubnet("127.0.0.0/30")));
		} finally {
			// Undoes the shared exclusion and sets every done flag, so each worker leaves its loop
			// within one 500 ms sleep even when an assertion fails.
			SchemaBuilder.excludeList[0] = null;
			for (int i = 0; i < workers.length; i++) SchemaBuilder.workerDone[i] = true;
		}
	}

	/** A counter sample as collectLinkStats returns it: counters grow by the given rates over 600 s. */
	private static String[] stat(String node, String port, long t, long in, long out, long inUcast, long outUcast,
			long inBcast, long outBcast) {
		// For rate 100000 and t 600 the counter reads 60001000. Columns 8-9 are "0", and column 10
		// is the port text after four characters, so "port1" gives "1".
		return new String[] { node, port, "" + (1000 + in * t), "" + (1000 + out * t), "" + (1000 + inUcast * t),
				"" + (1000 + outUcast * t), "" + (1000 + inBcast * t), "" + (1000 + outBcast * t), "0", "0",
				port.substring(4), "s", "none", "none" };
	}

	private static String[][] stats(long t, long bIn, long bOut) {
		return new String[][] { stat("10.0.0.1", "port1", t, 100000, 250000, 1000, 2500, 30, 50),
				stat("10.0.0.1", "port2", t, 4000, 10000, 40, 100, 3, 5),
				stat("10.0.0.2", "port1", t, bIn, bOut, 101, 40, 5, 3),
				stat("10.0.0.2", "port2", t, 800, 300, 8, 3, 1, 2) };
	}

	@Test
	void buildLinksPairsThePortsWhoseCountersMirrorAndNoneWhenTheyDisagree() {
		// B's port 1 sends and receives like A's port 2 instead of the other way round
		assertEquals(0, NetworkScanner.buildLinks(stats(0, 4000, 10000), stats(600, 4000, 10000), 0.2).length);

		// With bIn 10001 and bOut 4000, B port1 takes in what A port2 sends (10000) and sends what
		// it takes in (4000), so one link forms with 0.2 passed.
		String[][] links = NetworkScanner.buildLinks(stats(0, 10001, 4000), stats(600, 10001, 4000), 0.2);
		assertEquals(1, links.length);
		assertEquals(Set.of("10.0.0.1 port2", "10.0.0.2 port1"),
				Set.of(links[0][0] + " " + links[0][1], links[0][4] + " " + links[0][5]));
		assertEquals("bcast", links[0][9]);
	}

	/** A link test sample as collectInOutBytes returns it: end 1's and end 2's counters, interleaved. */
	private static String[] test(String port1, long t, long[] end1, long[] end2) {
		// Same 24-column layout as SchemaWorker's snmp_test_links row. For k from 0 to 2, end 1's
		// pair goes to 6+4k and 7+4k, and end 2's pair to 8+4k and 9+4k. Each value is 5000 plus
		// rate times t.
		String[] row = { "10.0.0.1", port1, "s", "10.0.0.2", "port1", "s", "", "", "", "", "", "", "", "", "", "",
				"", "", "0", "0", "0", "0", "700", "bcast" };
		for (int k = 0; k < 3; k++) {
			row[6 + 4 * k] = "" + (5000 + end1[2 * k] * t);
			row[7 + 4 * k] = "" + (5000 + end1[2 * k + 1] * t);
			row[8 + 4 * k] = "" + (5000 + end2[2 * k] * t);
			row[9 + 4 * k] = "" + (5000 + end2[2 * k + 1] * t);
		}
		return row;
	}

	@Test
	void matchLinksScoresAMirroredPairLowAndACrossedPairHigh() {
		// mirrored swaps each in/out pair of a, with 3 extra octets per second. port3 has a at
		// both ends, so its ends cross instead of mirroring.
		long[] a = { 4000, 10000, 40, 100, 3, 5 };
		long[] mirrored = { 10003, 4000, 100, 40, 5, 3 };
		String[][] first = { test("port2", 0, a, mirrored), test("port3", 0, a, a) };
		String[][] second = { test("port2", 600, a, mirrored), test("port3", 600, a, a) };

		// Samples at t 0 and 600 differ by rate times 600. Column 5 should score the mirrored pair
		// below 0.01 and the crossed pair above 0.5, in input order.
		String[][] scored = NetworkScanner.matchLinks(first, second);
		assertEquals(2, scored.length);
		assertEquals("port2", scored[0][1]);
		assertTrue(Double.parseDouble(scored[0][5]) > 0 && Double.parseDouble(scored[0][5]) < 0.01, scored[0][5]);
		assertEquals("port3", scored[1][1]);
		assertTrue(Double.parseDouble(scored[1][5]) > 0.5, scored[1][5]);
	}

	@Test
	void uniqueLinksKeepsTheLowestScoreOfLinksSharingAnEndpoint() {
		// The endpoint a p1 is in two links, and only the one scoring 0.01 in column 5 is kept.
		// d-e shares no endpoint and stays.
		String[][] links = { { "a", "p1", "b", "p1", "1", "0.05" }, { "c", "p2", "a", "p1", "1", "0.01" },
				{ "d", "p1", "e", "p1", "1", "0.2" } };
		String[][] unique = NetworkScanner.uniqueLinks(links);
		assertEquals(2, unique.length);
		assertEquals(List.of("c", "p2", "a", "p1", "1", "0.01"), Arrays.asList(unique[0]));
		assertEquals(List.of("d", "p1", "e", "p1", "1", "0.2"), Arrays.asList(unique[1]));
	}

	private static String[] node(String address) {
		return new String[] { address, "descr " + address, "100", "admin", "name", "room", "2", "ifaces", "routes", "" };
	}

	@Test
	void updateNodeFileKeepsOldNodesAddsNewOnesAndMovesVanishedNodesThroughTheDeleteBuffer() throws IOException {
		Files.writeString(Path.of(SchemaBuilder.mapFileName), ":nodes:\n"
				+ "10.0.0.1;x;x;core;shown;x;x;x;x;x;x;x;new\n10.0.0.2;x;x;edge;hidden;x;x;x;x;x;x;x;old\n"
				+ ":links:\n10.0.0.1\tp1\t<----->\t10.0.0.3\tp2\t---\t0.1\t0.0\t1\tnew\n");

		NetworkScanner.updateNodeFile(new String[][] { node("10.0.0.1"), node("10.0.0.3") });
		// The known node keeps its fields core;shown and turns old. The new node gets default;none
		// and new. The links section is untouched.
		assertEquals(List.of(":nodes:",
				"10.0.0.1;descr 10.0.0.1;room;core;shown;100;admin;name;2;ifaces;routes;;old",
				"10.0.0.3;descr 10.0.0.3;room;default;none;100;admin;name;2;ifaces;routes;;new",
				":links:", "10.0.0.1\tp1\t<----->\t10.0.0.3\tp2\t---\t0.1\t0.0\t1\tnew"), map());
		List<String> buffered = Files.readAllLines(Path.of(SchemaBuilder.deleteBuffFileName));
		assertEquals(1, buffered.size());
		// The dropped node's line moves to the delete buffer with a field appended after its last
		// ';'.
		assertTrue(buffered.get(0).startsWith("10.0.0.2;x;x;edge;hidden;x;x;x;x;x;x;x;old;"), buffered.get(0));

		NetworkScanner.updateNodeFile(new String[][] { node("10.0.0.1"), node("10.0.0.2") });
		assertEquals("10.0.0.2;descr 10.0.0.2;room;edge;hidden;100;admin;name;2;ifaces;routes;;old", map().get(2));
		assertEquals(List.of(), Files.readAllLines(Path.of(SchemaBuilder.deleteBuffFileName)));
	}

	@Test
	void writeLinksMarksKnownLinksOldNewLinksNewAndKeepsTheOtherSections() throws IOException {
		// The known link is passed with its ends reversed and must still match. It takes score
		// 0.02, keeps 0.5 and 7, and turns old. The p3 link is absent from the input and is
		// dropped.
		Files.writeString(Path.of(SchemaBuilder.mapFileName), ":nodes:\n10.0.0.1;a\n:links:\n"
				+ "10.0.0.1\tp1\t<----->\t10.0.0.2\tp2\t---\t0.1\t0.5\t7\tnew\n"
				+ "10.0.0.1\tp3\t<----->\t10.0.0.3\tp1\t---\t0.1\t0.0\t1\tnew\n:hosts:\n10.0.0.1;p4;10.0.0.9\n");

		NetworkScanner.writeLinks(new String[][] { { "10.0.0.2", "p2", "10.0.0.1", "p1", "1", "0.02" },
				{ "10.0.0.2", "p3", "10.0.0.4", "p1", "1", "0.03" } });
		assertEquals(List.of(":nodes:", "10.0.0.1;a", ":links:",
				"10.0.0.2\tp2\t<----->\t10.0.0.1\tp1\t---\t0.02\t0.5\t7\told",
				"10.0.0.2\tp3\t<----->\t10.0.0.4\tp1\t---\t0.03\t0.0\t1\tnew", ":hosts:", "10.0.0.1;p4;10.0.0.9"), map());
	}

	@Test
	void summarizeArpMacPicksThePortWithFewestMacsAndKeepsTheOthersAsAlternatives() {
		// Reset so the size check counts only this call's alternatives.
		HostScanner.alternativeLinks = new ArrayList();
		ArrayList arp = new ArrayList(List.<String[]>of(new String[] { "10.0.0.1", "1", "10.0.0.9", "02 00 00 00 00 09" }));
		ArrayList macs = new ArrayList(List.of(new String[] { "10.0.0.2", "02 00 00 00 00 09", "port3", "1" },
				new String[] { "10.0.0.2", "02 00 00 00 00 0a", "port3", "2" },
				new String[] { "10.0.0.3", "02 00 00 00 00 09", "port1", "3" }));

		ArrayList hosts = NetworkScanner.summarizeArpMac(arp, macs);
		assertEquals(1, hosts.size());
		assertEquals(List.of("10.0.0.3", "port1", "10.0.0.9", "02 00 00 00 00 09", "1", "3"),
				Arrays.asList((String[]) hosts.get(0)));
		assertEquals(1, HostScanner.alternativeLinks.size());
		assertEquals(List.of("10.0.0.2", "port3"), Arrays.asList((String[]) HostScanner.alternativeLinks.get(0)));
	}

	@Test
	void writeHostsFileWritesEachHostOnceThenMarksUnseenHostsOffAndDropsExpiredOnes() throws IOException {
		HostScanner.hostTimeLive = 30;
		long now = System.currentTimeMillis();
		// With a 30-day lifetime, day is one day old and old is 40 days old, in epoch
		// milliseconds.
		String day = "" + (now - 86400000L), old = "" + (now - 40 * 86400000L);
		Files.writeString(Path.of(SchemaBuilder.mapFileName), ":nodes:\n10.0.0.1;a\n:links:\n10.0.0.1\tp1\t<----->\n");

		NetworkScanner.writeHostsFile(new ArrayList(List.of(new String[] { "10.0.0.1", "p2", "10.0.0.7", "m7", "1", "" + now },
				new String[] { "10.0.0.1", "p3", "10.0.0.8", "m8", "1", day },
				new String[] { "10.0.0.1", "p4", "10.0.0.9", "m9", "1", old })));
		assertEquals(List.of(":nodes:", "10.0.0.1;a", ":links:", "10.0.0.1\tp1\t<----->", ":hosts:",
				"10.0.0.1;p2;10.0.0.7;m7;1;" + now + ";on", "10.0.0.1;p3;10.0.0.8;m8;1;" + day + ";on",
				"10.0.0.1;p4;10.0.0.9;m9;1;" + old + ";on"), map());

		// a new host goes into the hosts section, before a section that follows it
		Files.writeString(Path.of(SchemaBuilder.mapFileName), ":other:\nx\n", StandardOpenOption.APPEND);
		NetworkScanner.writeHostsFile(new ArrayList(List.of(new String[] { "10.0.0.1", "p5", "10.0.0.7", "m7", "1", "" + now },
				new String[] { "10.0.0.1", "p6", "10.0.0.6", "m6", "1", "" + now })));
		assertEquals(List.of(":nodes:", "10.0.0.1;a", ":links:", "10.0.0.1\tp1\t<----->", ":hosts:",
				"10.0.0.1;p5;10.0.0.7;m7;1;" + now + ";on", "10.0.0.1;p3;10.0.0.8;m8;1;" + day + ";off",
				"10.0.0.1;p6;10.0.0.6;m6;1;" + now + ";on", ":other:", "x"), map());
	}
}
