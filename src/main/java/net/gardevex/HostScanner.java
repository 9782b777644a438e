/*
 * Checks a network map against the live network and collects MAC and ARP address data for its
 * hosts. start first checks that the map file exists and reads its nodes and links. It then starts
 * maxProcess ScanWorker threads and scans the addresses. If too few scanned hosts appear in the
 * map, it exits. Otherwise it gathers MAC and ARP rows, drops those matching alternativeLinks,
 * logs the rest and writes the hosts file. Workers share state with start only through the static
 * per-index arrays, and setting every workerDone flag at the end releases them.
 */
package net.gardevex;

import java.applet.Applet;
import java.io.File;
import java.util.ArrayList;

public final class HostScanner extends Applet {
  private static int        macWalkTimeout = 30;
  public static int         hostTimeLive = 3;
  public static int         maxProcess = 50;
  /**
   * One command slot per worker, indexed by worker number; ScanWorker splits it on spaces and sets
   * it back to null when done. All per-worker arrays are sized from maxProcess when the class
   * loads, so maxProcess must not be raised later.
   */
  public static String[]    scanCommands = new String[maxProcess];
  //res[i][0]=IP, res[i][1]=SNMP_VER(1|2)
  public static String [][] scanResults = new String[maxProcess][2];
  public static ArrayList[] hostMacLists;
  
  public static String scanLogFileName = "scaner.log";
  private static ScanWorker[] scanWorkers = new ScanWorker[maxProcess];

  public static String[][]    nodeTable;

  public static ArrayList     linkedNodes;
  
  public static ArrayList alternativeLinks = new ArrayList();
  /**
   * A worker keeps polling while its flag is false; start sets every flag to true as its last
   * step.
   */
  public static boolean[] workerDone = new boolean[maxProcess];
  
  @Override
  public 
  final
  void 
  start 
  ()

  {
    // Начальные установки
   NetworkScanner.writeToFile(scanLogFileName,"Running Scaner proceses ...", true);
      File inFile = null;
      inFile = new File(SchemaBuilder.mapFileName);
      // The process exits with status 1 here, before any worker thread has been started.
      if(!inFile.exists()){
			NetworkScanner.writeToFile(scanLogFileName, "Canot run mode hostscan !!!", false);
			NetworkScanner.writeToFile(scanLogFileName, "file " + SchemaBuilder.mapFileName + " is not exist.", false);
			NetworkScanner.writeToFile(scanLogFileName, "Please run full scanning: <java -jar Neb.jar>", false);
			System.out.println("Canot run mode hostscan !!!");
			System.out.println("file " + SchemaBuilder.mapFileName + " is not exist.");
			System.out.println("Please run full scanning: <java -jar Neb.jar>");
			System.exit(1);
		}
    // One list per worker, replaced by that worker's snmp_get_mac or snmp_get_arp result.
    hostMacLists = new ArrayList[maxProcess];
    for (int i = 0; i < maxProcess; i++){
    	hostMacLists[i] = new ArrayList();
    }
    // Считать файл адресов
    String[] allAddresses = NetworkScanner.readNodes(SchemaBuilder.mapFileName);
    // Заполнить nodeTable
    nodeTable = NetworkScanner.readLinks(SchemaBuilder.mapFileName);
                // Стартовать процессы для сниферов
		NetworkScanner.writeToFile(scanLogFileName,"maxprocess=" + maxProcess, false);
		for(int i = 0; i < maxProcess; i++){
			workerDone[i] = false;
			scanWorkers[i] = new ScanWorker();
			// ScanWorker.run parses its own name as an int to choose its slot in every shared
			// array, so the name must be exactly the index.
			scanWorkers[i].setName(Integer.toString(i));
			scanWorkers[i].start();
		}

        //make arrays of current IP and possible host IP
        String[][] hostAndInterfaceIpArray = NetworkScanner.scanAddressesBuffered(allAddresses);

 //===============
 	// Если более 50% узлов отсутствует в nodeTable - требуется полное сканирование.
		if(!checkLinkCoverage(hostAndInterfaceIpArray, nodeTable)){
			NetworkScanner.writeToFile(scanLogFileName, "Canot run mode hostscan !!!", false);
			NetworkScanner.writeToFile(scanLogFileName, "file " + SchemaBuilder.mapFileName + " is not actual.", false);
			NetworkScanner.writeToFile(scanLogFileName, "Please run full scanning: <java -jar Neb.jar> on the whole network, or what its continuous part.", false);
			System.out.println("Canot run mode hostscan !!!");
			System.out.println("file " + SchemaBuilder.mapFileName + " is not actual.");
			System.out.println("Please run full scanning: <java -jar Neb.jar> on the whole network, or what its continuous part.");
			System.exit(1);
		}
 //===============

 //===============
	linkedNodes = NetworkScanner.getAllIps(hostAndInterfaceIpArray);
 //===============

 //===============
  		ArrayList arpAddresses = NetworkScanner.fetchMacAddresses(hostAndInterfaceIpArray, macWalkTimeout);
 		ArrayList tempArp =  NetworkScanner.getArpAddresses(hostAndInterfaceIpArray);
		tempArp = NetworkScanner.summarizeArpMac(tempArp, arpAddresses);
		arpAddresses = tempArp;
			NetworkScanner.writeToFile(scanLogFileName, "Deleted from node_port_ip_mac_vlan_time :", false);
		// Rows whose first two columns equal those of any alternativeLinks row are removed and
		// logged. Each row needs at least six columns for the log line.
		for(int i = 0; i < arpAddresses.size(); i++){
			String[] tempRow = (String[]) arpAddresses.get(i);
			for(int j = 0; j < alternativeLinks.size(); j++){
			String[] tempRow1 = (String[]) alternativeLinks.get(j);
				if(tempRow[0].equals(tempRow1[0]) && tempRow[1].equals(tempRow1[1])){
					arpAddresses.remove(i);
			 			NetworkScanner.writeToFile(scanLogFileName, tempRow[0] + "\t" + tempRow[1] + "\t" + tempRow[2] + "\t" + tempRow[3] + "\t" + tempRow[4] + "\t" + tempRow[5], false);
					// the next row has moved to index i
					i--;
					// After the removal tempRow is no longer in the list, so comparing it with
					// further alternative links must stop.
					break;
				}
			}
		}
			NetworkScanner.writeToFile(scanLogFileName, "Listing node_port_ip_mac_vlan_time :", false);
		for(int i = 0; i < arpAddresses.size(); i++){
			String[] tempRow = (String[]) arpAddresses.get(i);
				NetworkScanner.writeToFile(scanLogFileName, tempRow[0] + "\t" + tempRow[1] + "\t" + tempRow[2] + "\t" + tempRow[3] + "\t" + tempRow[4] + "\t" + tempRow[5], false);
		}
  		NetworkScanner.writeHostsFile(arpAddresses);
		for(int i = 0; i < alternativeLinks.size(); i++){
			String[] tempRow = (String[]) alternativeLinks.get(i);
			NetworkScanner.writeToFile(scanLogFileName, "Alternative links: " + tempRow[0] + "\t" + tempRow[1], false);
		}
		// Each ScanWorker sees its flag at its next loop test, after at most one 500 ms sleep, and
		// returns.
		for(int i = 0; i < maxProcess; i++){
			workerDone[i] = true;
		}
}
	/**
	 * Counts hosts in hostAndIp, read up to the first row with a null first column, whose address
	 * also appears in the first column of existLinks, read up to its first null row. Both tables
	 * must contain such a terminating row. An empty host table returns false. Example: 4 hosts
	 * with 3 unmatched gives 0.75, above 0.5, so false. 2 hosts with 1 unmatched gives exactly
	 * 0.5, so true. A single unmatched host passes because x > 1 fails.
	 */
	private static boolean checkLinkCoverage(String[][] hostAndIp, String[][] existLinks){
		int linkCount = 0;
		int notlinkCount = 0;
		int x = 0;
		if(hostAndIp[x][0] == null){
			return false;
		} else {
			while(hostAndIp[x][0] !=null){
				boolean nodeExist = false;
				for(int i = 0; existLinks[i][0] != null; i++){
					if(hostAndIp[x][0].equals(existLinks[i][0])){
						linkCount++;
						nodeExist = true;
						break;
					}
				}		
				if(!nodeExist){
					notlinkCount++;
				}
				x++;
			}
				NetworkScanner.writeToFile(scanLogFileName, "Number node: " + x + "\t" + "linked node: " + linkCount + "\t" + "not linked node: " + notlinkCount, false);
			// The float cast keeps the division from truncating; as ints, 3/4 would be 0 and the
			// check would never fail.
			if((float)notlinkCount/x > 0.5 && x > 1){
				return false;
			}
			return true;
		}
	}
}///////////////
