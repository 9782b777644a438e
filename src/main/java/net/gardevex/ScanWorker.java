/*
 * A polling thread that serves one slot of HostScanner's shared arrays, chosen by its thread name.
 * Every 500 ms it reads its command string, runs it and stores the outcome. The snmpscan and
 * snmp_scan_walk commands store the host and SNMP version in scanResults. The snmp_get_mac and
 * snmp_get_arp commands replace the worker's list in hostMacLists. It then clears the command, and
 * it returns once its workerDone flag is true.
 */
package net.gardevex;

import java.util.ArrayList;

final
class ScanWorker extends Thread
{
	public
	ScanWorker(){
	}
  public final
  void
  run()
  {
  	String[] pair = null;

    // The name must be a decimal index set before start; any other name throws
    // NumberFormatException and ends the thread.
    int workerNbr = Integer.parseInt(getName());
	while (!HostScanner.workerDone[workerNbr]){
		if(HostScanner.scanCommands[workerNbr] != null){
			String[] comands = HostScanner.scanCommands[workerNbr].split(" ");
			// Tries an SNMP v2c get of sysName with 3 attempts, then v1 with 1 attempt. A null or
			// "NULL" second result element counts as no answer, giving indicator 2, 1 or 0.
			if(comands[0].trim().equalsIgnoreCase("snmpscan")) {
				String hostName = comands[1].trim();
				int snmpIndicator = 0; /* 2 - snmp v2, 1 - snmp v1, and 0 - non SNMP */
				SnmpQuery snmpQuery = new SnmpQuery(hostName, SchemaBuilder.community, SnmpClient.sysName, "2", "get", 3);
 					snmpQuery.start();
 					if((snmpQuery.getResult[1] == null || snmpQuery.getResult[1].equals("NULL"))){
 						snmpQuery = new SnmpQuery(hostName, SchemaBuilder.community, SnmpClient.sysName, "1", "get", 1);
						snmpQuery.start();
 						if(snmpQuery.getResult[1] == null || snmpQuery.getResult[1].equals("NULL")){
 							snmpIndicator = 0;
						}else{
							snmpIndicator = 1;
						}
					}else{
						snmpIndicator = 2;
					}
				snmpQuery.getResult[0] = null;
				snmpQuery.getResult[1] = null;
				// Only a host that answered writes its row; for a non-SNMP host this slot of
				// scanResults keeps whatever it held before.
				if(snmpIndicator == 2) {
					HostScanner.scanResults[workerNbr][0] = hostName;
					HostScanner.scanResults[workerNbr][1] = "2";
				}
				if(snmpIndicator == 1){
					HostScanner.scanResults[workerNbr][0] = hostName;
					HostScanner.scanResults[workerNbr][1] = "1";
				}
			}
			// Same version probe as snmpscan, but using a GETNEXT: on ifHCInOctets for v2c, and on
			// ifInOctets for v1.
			if(comands[0].trim().equalsIgnoreCase("snmp_scan_walk")) {
				String hostName = comands[1].trim();
				int snmpIndicator = 0; /* 2 - snmp v2, 1 - snmp v1, and 0 - non SNMP */
				SnmpQuery snmpQuery = new SnmpQuery(hostName, SchemaBuilder.community, SnmpClient.ifHCInOctets, "2", "walk_test", 3);
				snmpQuery.start();
				if((snmpQuery.getResult[1] == null || snmpQuery.getResult[1].equals("NULL"))){
					snmpQuery = new SnmpQuery(hostName, SchemaBuilder.community, SnmpClient.ifInOctets, "1", "walk_test", 1);
					snmpQuery.start();
 						if(snmpQuery.getResult[1] == null || snmpQuery.getResult[1].equals("NULL")){
 							snmpIndicator = 0;
						}else{
							snmpIndicator = 1;
						}
					}else{
						snmpIndicator = 2;
					}
				snmpQuery.getResult[0] = null;
				snmpQuery.getResult[1] = null;
				if(snmpIndicator == 2) {
					HostScanner.scanResults[workerNbr][0] = hostName;
					HostScanner.scanResults[workerNbr][1] = "2";
				}
				if(snmpIndicator == 1){
					HostScanner.scanResults[workerNbr][0] = hostName;
					HostScanner.scanResults[workerNbr][1] = "1";
				}
			}
			if(comands[0].trim().equalsIgnoreCase("snmp_get_mac")) {
				pair = new String[2];
				pair[0] = comands[1].trim(); // hostname
				pair[1] = comands[2].trim(); // port of network switch
					// This command needs four tokens; the fourth is parsed as a long and passed on
					// as the walk timeout.
					long walkTimeout = Long.valueOf(comands[3].trim());
					ArrayList crosses = NetworkScanner.collectNodeRecords(pair, HostScanner.nodeTable, walkTimeout);
					HostScanner.hostMacLists[workerNbr] = crosses;
			}
			if(comands[0].trim().equalsIgnoreCase("snmp_get_arp")) {
				pair = new String[2];
				pair[0] = comands[1].trim(); // hostname
				pair[1] = comands[2].trim(); // community
					ArrayList crosses = NetworkScanner.mapHostPorts(pair);
					HostScanner.hostMacLists[workerNbr] = crosses;
			}

			// The slot is cleared only after the result is stored, so a null slot means the
			// previous command's output is already in place.
			HostScanner.scanCommands[workerNbr] = null;
		}
		try{Thread.sleep(500);}catch(InterruptedException e){}
	}
}
}
