package net.gardevex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkScannerTest {

	@TempDir
	Path dir;

	@BeforeEach
	void logsInTempDir() {
		SchemaBuilder.logFileName = dir.resolve("neb.log").toString();
		HostScanner.scanLogFileName = dir.resolve("scaner.log").toString();
	}

	private String config(String text) throws IOException {
		Path cfg = dir.resolve("neb.cfg");
		Files.writeString(cfg, text);
		return cfg.toString();
	}

	@Test
	void loadConfigStoresEachKeyAndKeepsEarlierDaysOnBadNumbers() throws IOException {
		NetworkScanner.loadConfig(config("# comment\n\nscanning = 10.0.0.0/30, 10.1.0.0 255.255.255.0 ,10.2.0.5\n"
				+ "exclude = 10.0.0.2\ncommunity = secret\nscan_mode = walk\nmap_file = my.map\n"
				+ "host_time_live = 7\nhistory_map = hist\nhistory_num_days = 12\n"));
		assertEquals("10.0.0.0/30", SchemaBuilder.hostList[0]);
		assertEquals("10.1.0.0 255.255.255.0", SchemaBuilder.hostList[1]);
		assertEquals("10.2.0.5", SchemaBuilder.hostList[2]);
		assertEquals("10.0.0.2", SchemaBuilder.scanTargets[0]);
		assertEquals("secret", SchemaBuilder.community);
		assertEquals("walk", SchemaBuilder.walkCommunity);
		assertEquals("my.map", SchemaBuilder.mapFileName);
		assertEquals(7, HostScanner.snmpRetries);
		assertEquals("hist", SchemaBuilder.historyDir);
		assertEquals(12, SchemaBuilder.historyRetentionDays);

		NetworkScanner.loadConfig(config("scanning = 10.0.0.1\ncommunity = public\nscan_mode = walk\n"
				+ "host_time_live = three\nhistory_num_days = 12345\n"));
		assertEquals(7, HostScanner.snmpRetries);
		assertEquals(12, SchemaBuilder.historyRetentionDays);
		assertEquals("10.0.0.1", SchemaBuilder.hostList[0]);
		SchemaBuilder.mapFileName = "neb.map";
	}
}
