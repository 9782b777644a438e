/*
 * Tests the host scan two ways. In process, config and map files go into a temporary folder,
 * HostScanner runs, and the map's hosts section is checked. Through Cli, the test checks the exit
 * code and message when the map is missing or has no links.
 */
package net.gardevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host scan, against the switches that stubs/devices.sh serves on 127.0.0.1 and 127.0.0.2. */
class HostScannerTest {

	@TempDir
	Path dir;

	/**
	 * A two-node map whose links section is empty; alone it leaves both nodes unlinked, and the
	 * first test appends one link line.
	 */
	private static final String NODES = ":nodes:\n127.0.0.1;Simulated switch A\n127.0.0.2;Simulated switch B\n:links:\n";

	@Test
	void hostScanWritesEachHostOnceOnTheSwitchPortItSitsBehind() throws Exception {
		SchemaBuilder.logFileName = dir.resolve("neb.log").toString();
		HostScanner.scanLogFileName = dir.resolve("scaner.log").toString();
		Path cfg = dir.resolve("neb.cfg");
		Files.writeString(cfg, "scanning = 127.0.0.0/30\ncommunity = public\nscan_mode = walk\nmap_file = " + dir.resolve("neb.map") + "\n");
		NetworkScanner.loadConfig(cfg.toString());
		Files.writeString(dir.resolve("neb.map"), NODES + "127.0.0.1\tport2\t<----->\t127.0.0.2\tport1\t---\t0.01\t0.0\t1\tnew\n");

		new HostScanner().start();

		List<String> map = Files.readAllLines(dir.resolve("neb.map"));
		// Takes every line after the :hosts: marker, so it assumes that section comes last in the
		// map.
		List<String> hosts = map.subList(map.indexOf(":hosts:") + 1, map.size());
		assertEquals(2, hosts.size(), map.toString());
		assertTrue(hosts.get(0).matches("127\\.0\\.0\\.1;port1;127\\.0\\.0\\.11;02 00 00 00 00 0b;1;\\d+;on"), hosts.get(0));
		assertTrue(hosts.get(1).matches("127\\.0\\.0\\.2;port2;127\\.0\\.0\\.12;02 00 00 00 00 0c;1;\\d+;on"), hosts.get(1));
	}

	@Test
	void hostScanStopsWithoutAMapAndWhenItsLinksCoverTooFewNodes() throws Exception {
		// Copies neb.cfg from the test process's working directory, so that file must exist there.
		Files.copy(Path.of("neb.cfg"), dir.resolve("neb.cfg"));
		Cli noMap = Cli.run(dir, "hostscan");
		assertEquals(1, noMap.exitCode, noMap.output);
		assertTrue(noMap.output.contains("Canot run mode hostscan !!!\nfile neb.map is not exist."), noMap.output);

		Files.writeString(dir.resolve("neb.map"), NODES);
		Cli unlinked = Cli.run(dir, "hostscan");
		assertEquals(1, unlinked.exitCode, unlinked.output);
		assertTrue(unlinked.output.contains("Canot run mode hostscan !!!\nfile neb.map is not actual."), unlinked.output);
	}
}
