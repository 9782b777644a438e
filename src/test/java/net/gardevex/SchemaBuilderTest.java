/*
 * Tests a full scan in process against two simulated switches, and through Cli the exit code and
 * message when the config is missing or incomplete. The in-process test points the log, buffer and
 * map files into a temporary folder, sets the wait settings to 5 seconds, and runs SchemaBuilder.
 * It then checks the map's nodes, links and hosts sections and the link-test line in the log.
 */
package net.gardevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The full scan, against the switches that stubs/devices.sh serves on 127.0.0.1 and 127.0.0.2. */
class SchemaBuilderTest {

	@TempDir
	Path dir;

	/**
	 * Takes lines after the marker up to the next whole :name: line or the end. When the marker is
	 * missing, indexOf gives -1 and the slice starts at the top.
	 */
	private static List<String> section(List<String> map, String name) {
		int start = map.indexOf(name) + 1;
		int end = start;
		while (end < map.size() && !map.get(end).matches("^:\\S+:$")) end++;
		return map.subList(start, end);
	}

	@Test
	void fullScanMapsBothSwitchesTheirOneLinkAndTheHosts() throws Exception {
		SchemaBuilder.logFileName = dir.resolve("neb.log").toString();
		SchemaBuilder.deleteBuffFileName = dir.resolve("delete.buff").toString();
		HostScanner.scanLogFileName = dir.resolve("scaner.log").toString();
		Path cfg = dir.resolve("neb.cfg");
		Files.writeString(cfg, "scanning = 127.0.0.1 255.255.255.252, 127.0.0.4/30\ncommunity = public\nscan_mode = walk\n"
				+ "map_file = " + dir.resolve("neb.map") + "\nhistory_map = " + dir.resolve("history") + "\n");
		NetworkScanner.loadConfig(cfg.toString());
		// The same 5 goes to all three wait fields to keep the run short.
		SchemaBuilder.minWaitSec = SchemaBuilder.maxWaitSec = SchemaBuilder.testTimeoutSec = 5;

		new SchemaBuilder().start();

		List<String> map = Files.readAllLines(dir.resolve("neb.map"));
		List<String> nodes = section(map, ":nodes:");
		assertEquals(2, nodes.size(), map.toString());
		for (String name : new String[] { "A", "B" }) {
			String address = name.equals("A") ? "127.0.0.1" : "127.0.0.2";
			String node = nodes.stream().filter(n -> n.startsWith(address + ";")).findFirst().orElseThrow();
			// Fields run address, Simulated switch X, rack X, default;none, 360000, admin,
			// switch-x, 1 or 2, then port records. For A the port1 record carries 02 00 00 00 01
			// 01.
			assertTrue(node.startsWith(address + ";Simulated switch " + name + ";rack " + name + ";default;none;360000;admin;switch-"
					+ name.toLowerCase() + ";" + (name.equals("A") ? 1 : 2) + ";port1,1500,100000000:full-duplex,02 00 00 00 0" + (name.equals("A") ? 1 : 2)
					+ " 01,1,1," + address + "/255.0.0.0,"), node);
			assertTrue(node.contains("|port2,1500,100000000:full-duplex,"), node);
			assertTrue(node.contains(";0.0.0.0,1,127.0.0.254,4,2,0,0.0.0.0|127.0.0.0,1," + address + ",3,2,0,255.0.0.0;"), node);
		}

		List<String> links = section(map, ":links:");
		assertEquals(1, links.size(), map.toString());
		String[] link = links.get(0).split("\t");
		assertEquals(Set.of("127.0.0.1 port2", "127.0.0.2 port1"), Set.of(link[0] + " " + link[1], link[3] + " " + link[4]));

		// A forwards IP, so the link test runs with A's end as a router and B's as a switch
		List<String> log = Files.readAllLines(dir.resolve("neb.log"));
		assertTrue(log.stream().anyMatch(l -> l.matches("127\\.0\\.0\\.1\tport2\t\\d+\t2\tr\t127\\.0\\.0\\.2\tport1\t\\d+\t2\ts\t.*")
				|| l.matches("127\\.0\\.0\\.2\tport1\t\\d+\t2\ts\t127\\.0\\.0\\.1\tport2\t\\d+\t2\tr\t.*")), log.toString());

		List<String> hosts = section(map, ":hosts:");
		assertTrue(hosts.stream().anyMatch(h -> h.startsWith("127.0.0.1;port1;127.0.0.11;02 00 00 00 00 0b;")), map.toString());
		assertTrue(hosts.stream().anyMatch(h -> h.startsWith("127.0.0.2;port2;127.0.0.12;02 00 00 00 00 0c;")), map.toString());
	}

	@Test
	void withoutConfigOrWithAnIncompleteOneTheScanStopsWithTheCodesMessage() throws Exception {
		// With no arguments and no neb.cfg, the missing file is reported, the scan finds 0 nodes,
		// and the exit code is 1.
		Cli none = Cli.run(dir);
		assertEquals(1, none.exitCode, none.output);
		assertTrue(none.output.startsWith("File neb.cfg not found !"), none.output);
		assertTrue(none.output.contains("Found 0 nodes.\nNot match any device on the SNMP protocol."), none.output);

		// This config has no community key, and the test expects it to be reported as incorrect.
		Files.writeString(dir.resolve("neb.cfg"), "scanning = 127.0.0.0/30\nscan_mode = walk\n");
		Cli incomplete = Cli.run(dir);
		assertEquals(1, incomplete.exitCode, incomplete.output);
		assertTrue(incomplete.output.contains("Configuration file neb.cfg is not correct."), incomplete.output);
	}
}
