/*
 * Discovers SNMP devices, reads their interfaces and counters, and works out the links between
 * them, keeping the results in a map file split into sections. loadConfig first fills static
 * fields of SchemaBuilder and HostScanner. The scan methods then write command strings into shared
 * slot arrays (threadLabels, threadRows, bucketLists, scanCommands, scanResults, hostMacLists) and
 * poll those arrays until every slot is idle and the input is used up. Link finding samples
 * interface counters twice, scores how well the traffic of two interfaces mirrors each other, and
 * pairs the best matches. The writer methods rebuild the map file through a ".temp" copy that then
 * replaces it, keeping the sections they do not own.
 */
package net.gardevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

//-----------------------------------------------------------------------------------------------------------
//	  	
//		 NetworkScanner 
//
//		Nodes Scanning
//-----------------------------------------------------------------------------------------------------------
/**
 * This class contain methods for make scanner network devices
 * and traffic on routers interfaces
 *
 * Topology scanner: compares interface counters between nodes to find the links between them.
 *
 * Network scanning and SNMP-based topology information collection.
 * Uses multi-threaded SNMP queries to gather device details from network nodes.
 *
 * Builds link description rows from the SNMP walk tables, collects unique
 * names from them, and merges links into the link map file.
 *
 * All members are static. The map file is split into sections opened by header lines such as
 * ":nodes:" and ":links:". Node lines are ';'-separated and link lines are tab-separated.
 */
public final class NetworkScanner {	

    /**
     * Links chosen by findBestPair, ten fields each: the first four node fields of both ends, the
     * score as text, and the link type. buildLinks returns the whole list. Nothing in this class
     * removes entries, so rows added by earlier calls stay and are returned again by later calls.
     */
    private static ArrayList builtLinks = new ArrayList();

//-----------------------------------------------------------------------------------------------------------
//
//		Start: "hostscan" runs the host scan on the existing map file, no argument the full scan.
//		It lives here, not in an Applet, so java.awt.headless is set before any AWT class loads.
//-----------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {
		System.setProperty("java.awt.headless", "false");
		// Configuration is loaded before either scanner is created, because both read the static
		// fields that loadConfig fills. A file that lacks required settings ends the process
		// inside loadConfig.
		loadConfig("neb.cfg");
		// Only an exact, case-sensitive first argument of "hostscan" selects the host scan. Any
		// other argument, or none at all, runs SchemaBuilder.
		if (args.length > 0 && args[0].equals("hostscan")) new HostScanner().start();
		else new SchemaBuilder().start();
	}

//
//-----------------------------------------------------------------------------------------------------------
//	
//		Read parameters from configuration file neb.cfg, 
//
//-----------------------------------------------------------------------------------------------------------	
	public static void loadConfig (String cfgFile) {
		// option holds the key and value of the current line, split on '='. A value that itself
		// contains '=' is cut there: "community=a=b" gives option[1] = "a", and the rest is lost.
		String[] option = null;
		String[] values = null;
		String s = null;
		BufferedReader  input = null ;
		int j,k;

		// The outer try turns a missing or unreadable file into a console message. loadConfig then
		// returns normally, so main goes on to start a scan with the static fields as they were.
		try {
        	input = new BufferedReader( new FileReader(cfgFile) );
        	
        	try {

		          	// The loop has no exit of its own. At end of file readLine returns null and
		          	// the toString call throws NullPointerException; the catch below uses that as
		          	// the end-of-file signal and as the point where the settings are checked and
		          	// logged.
		          	while ( true ) {
		        		option = input.readLine().toString().split("=");
		        		option[0] = option[0].trim();
		        		
		        		// Blank lines and lines starting with '#' or ';' are skipped. Every other
		        		// line needs an '=' so that option[1] exists.
		        		if (!(option[0].trim().equalsIgnoreCase("")) &&
		        			!(option[0].trim().substring(0,1).equalsIgnoreCase("#")) &&
		        			!(option[0].trim().substring(0,1).equalsIgnoreCase(";")) 
		        			) {
		        			
		        			// Only the value is trimmed here. Keys are compared case-insensitively
		        			// below, so "Community" and "COMMUNITY" both set the community, and a
		        			// key matching none of the names is ignored.
		        			option[1] = option[1].trim();
		        			
				        	if (option[0].equalsIgnoreCase("scanning")) {
				        		k = 0;
				        		values = option[1].split(",");
				        		for (j = 0; j < values.length; j++) {
				        			// Each "scanning" line writes hostList from index 0, so a
				        			// later one overwrites earlier entries, and entries past its
				        			// length keep older values. excludeList below is filled the
				        			// same way.
				        			SchemaBuilder.hostList[j] = values[j].trim();

				        			s = SchemaBuilder.hostList[j].trim();
				        			if (s.indexOf(" ") >=0 || s.indexOf("/") >=0)
				        				// subnet or address range entry
				        				NetworkScanner.getSubnetBounds(SchemaBuilder.hostList[j]);
				        		}
				        	}

				        	// Exclude entries use the same notations. scanSubnet tells a single
				        	// address from a range by looking for '/' or ' ' in the entry.
				        	if (option[0].equalsIgnoreCase("exclude")) {

				        		values = option[1].split(",");
				        		for (j = 0; j < values.length; j++) {
				        			SchemaBuilder.excludeList[j] = values[j].trim();
				        			values[j]=null;
				        		}
				        	}
				        	
				        	// map_file names the sectioned file that updateNodeFile, writeLinks
				        	// and writeHostsFile rewrite and that readNodes and readLinks read.
				        	if (option[0].equalsIgnoreCase("map_file"))
				        		SchemaBuilder.mapFileName = option[1].trim();

				        	// The community is one of the required settings: if no line sets it,
				        	// the program stops once the file has been read.
				        	if (option[0].equalsIgnoreCase("community"))
				        		SchemaBuilder.community = option[1].trim();

				        	// scan_mode is kept as text; it is the third setting checked for null
				        	// at end of file.
				        	if (option[0].equalsIgnoreCase("scan_mode"))
				        		SchemaBuilder.scanMode = option[1].trim();		        		

				        	// host_time_live is taken only as one to four digits, so "30" sets 30
				        	// days while "30d" or "12345" leaves the earlier value. It sets the
				        	// keep period used by updateNodeFile, writeHostsFile and loadOldLinks.
				        	if (option[0].equalsIgnoreCase("host_time_live"))
				        		if (option[1].trim().matches("[0-9]{1,4}"))
				        			HostScanner.hostTimeLive = Integer.valueOf(option[1].trim()); // days
				        		
				        	// history_map is the directory that loadOldLinks scans for history
				        	// files.
				        	if (option[0].equalsIgnoreCase("history_map"))
				        		SchemaBuilder.historyDir = option[1].trim();
				        	
				        	// history_num_days follows the same one-to-four-digit rule as
				        	// host_time_live; text outside it keeps the previous value.
				        	if (option[0].equalsIgnoreCase("history_num_days"))
				        		if (option[1].trim().matches("[0-9]{1,4}"))
				        			SchemaBuilder.historyRetentionDays = Integer.valueOf(option[1].trim());
				        	
				        	
		        		} // if 
		        	} //while
         	
        	} // try read lines 
			catch (NullPointerException npe) { 
	        		// end of file reached, check cfg file
	            	input.close( );
	            	
	            	// The check runs only on the end-of-file path: hostList[0], community and
	            	// scan_mode must all be set, otherwise the message is printed and the process
	            	// exits with status 1 before anything is logged.
	            	if(SchemaBuilder.hostList[0] == null || SchemaBuilder.community == null || SchemaBuilder.scanMode == null) {
						System.out.println("\t\tError !!!\nConfiguration file neb.cfg is not correct.\nPlease edit configuration file neb.cfg.\n");
						System.exit(1);
		         	}
	            	
	            	// save   appCfgFile parameters to logFile
	            	writeToFile(SchemaBuilder.logFileName,
	        					"Parameters: ",false);
	            	
	            	// Each parameter goes to the log as its own line; writeToFile opens and closes
	            	// the log on every call, so the lines reach the file in this order.
	            	writeToFile(SchemaBuilder.logFileName, "\tmap_file = "+SchemaBuilder.mapFileName,false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\tcommunity = "+SchemaBuilder.community,false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\tscan_mode = "+SchemaBuilder.scanMode,false);

	            	writeToFile(SchemaBuilder.logFileName, "\thost_time_live = "+
	            			HostScanner.hostTimeLive+" days",false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\thistory_map = "+SchemaBuilder.historyDir+" directory",false);

	            	writeToFile(SchemaBuilder.logFileName, "\thistory_num_days = "+SchemaBuilder.historyRetentionDays+" days",false);
	            	
			}
			finally {
				// The reader is closed here on every path that reached the inner try, including
				// after the close in the end-of-file handler; closing a BufferedReader a second
				// time has no further effect.
				input.close();
			}
		} // try   appCfgFile
    	catch (FileNotFoundException fane) {
				// A missing file only prints a message. The process is not stopped here, unlike
				// the validation failure above.
				System.out.println("File "+cfgFile+" not found !");
    	} //
    	catch (IOException ioe) {
    			// Any other read error is reported the same way and also lets the program
    			// continue.
    			System.out.println("Error read from file : "+cfgFile); 
        }
	}

	
	//-----------------------------------------------------------------------------------------------------------
	//
	//		Is address in subnet ?
	//
	//-----------------------------------------------------------------------------------------------------------
	private static boolean isAddressInSubnet (String address,String subnet) {
			
		InetAddress ip = null;
		
		String[] ipset = null;
		
		int int_address = 0;
		int int_subnet = 0;
		int int_netmask = 0;
		int mask = 0;
		try {
			
			int_address = InetAddress.getByName(address).hashCode(); // addr address
			
		   	// A '/' selects prefix notation; anything else is read as "address netmask" split on a
		   	// single space.
		   	if (subnet.indexOf('/') != -1) {
	        	ipset = subnet.split("/"); 					// in dotted decimal notation,  addr subnet
		    	ip = InetAddress.getByName(ipset[0]);
		    	int_subnet = ip.hashCode(); 
		    	mask = Integer.parseInt(ipset[1]); 			// mask to binary address
			    // The prefix length becomes a mask by shifting all ones left: for /24, -1 << 8
			    // gives 0xFFFFFF00.
			    int_netmask = -1 << (32-mask);
		   	}
		   	else {
		   		ipset = subnet.split(" "); 				// in FLSM notation, addr subnet 
		    	ip = InetAddress.getByName(ipset[0]);
		    	int_subnet = ip.hashCode(); 
			    ip = InetAddress.getByName(ipset[1]);
			    int_netmask = ip.hashCode(); 
		   	}
		    if (int_address < (int_subnet & int_netmask) || int_address > (int_subnet | ~int_netmask ))
		    	return false;
			else 
				return true;
		
		} catch (UnknownHostException uhe ) {			
       			// An address or subnet that cannot be resolved counts as outside. A prefix that is
       			// not a number is not caught here and reaches the caller as NumberFormatException.
       			return false;
        }
	}

	//-----------------------------------------------------------------------------------------------------------
	//
	//		Is address in range ?
	//
	//-----------------------------------------------------------------------------------------------------------
	private static boolean isAddressInRange (String address,String[] subnet) {
		int int_address = 0;
		int int_subnet = 0;
		int int_netmask = 0;
		
		try {
					
			// subnet holds an address and a dotted netmask, as walkAddressPairs returns them. The
			// address need not be the network address, since it is ANDed with the mask below.
			int_address = InetAddress.getByName(address).hashCode(); // addr address
			int_subnet = InetAddress.getByName(subnet[0]).hashCode(); 
		    int_netmask = InetAddress.getByName(subnet[1]).hashCode();
	 
		    if (int_address < (int_subnet & int_netmask) || int_address > (int_subnet | ~int_netmask ))
		    	return false;
			else 
				return true;
		
		} catch (UnknownHostException uhe ) {			
       			// Any address or mask that cannot be resolved counts as outside the range.
       			return false;
        }
	}

	
	//-----------------------------------------------------------------------------------------------------------
	//	  	
	//		Get range of subnet's addresses
	//    			 ret[0] - first address, ret[1] - last address
	//-----------------------------------------------------------------------------------------------------------	
	private static long[] getSubnetBounds(String subnet) {
		InetAddress ip = null;
		String[] ipset = null;
		int address = 0;
		int netmask = 0;
		int mask = 0;
		long[] ret = new long[2]; // 0 - subnet address, 1 - broadcast
		
		try {
		   	// A '/' selects prefix notation; otherwise the text is read as address and netmask
		   	// separated by one space.
		   	if (subnet.indexOf('/') != -1) {
	        	ipset = subnet.split("/"); 					// in dotted decimal notation 
		    	ip = InetAddress.getByName(ipset[0]);
		     	address = ip.hashCode();
		     	mask = Integer.parseInt(ipset[1]); 			// mask to binary address
			    // For /8 the mask is -1 << 24, that is 0xFF000000.
			    netmask = -1 << (32-mask);
		   	}
		   	else {
		   		ipset = subnet.split(" "); 				// in FLSM notation, range 
		   		ip = InetAddress.getByName(ipset[0]);
		   		address = ip.hashCode();
			    ip = InetAddress.getByName(ipset[1]);
			    netmask = ip.hashCode();
		   	}

		  
		    ret[0]= Long.valueOf(Integer.toBinaryString(address & netmask),2);
		    ret[1]= Long.valueOf(Integer.toBinaryString(address | ~netmask ),2);
			
		} catch (UnknownHostException ex) {
				// On a bad address or prefix both bounds are 0. In scanSubnet the first address is
				// then 1, which is not below 0, so no address is tried and the scan ends at once.
				ret[0] = 0;
				ret[1] = 0;
        } catch (NumberFormatException ex) {
        		ret[0] = 0;
				ret[1] = 0;
        }
		return ret;
	}

	//-----------------------------------------------------------------------------------------------------------
	//	  	
	//		Scan Network segment
	// 		Try walk and version snmp request 	
	//					for each host in subnet, skipping excluded addresses
	//-----------------------------------------------------------------------------------------------------------
	public static String[][] scanSubnet (String subnet) {
		
				
	   	String ipAddressStringDotted = null; // IP address in dotted decimal notation
	   	
	   	
	   	// ret has SchemaBuilder.maxEntries rows, filled from the front in the order results
	   	// arrive, not in address order. Rows after the last result stay null. More results than
	   	// maxEntries would not fit.
	   	String[][] ret = new String[SchemaBuilder.maxEntries][2];
	   	
	   	long subnetAddress = 0, broadcastAddress = 0;
	   	long currentAddress = 0;
	   	long[] longip = new long[4];
	   	
		int j;
				
		int scannedHosts=0; // result counter
		
		// flagEOF turns true once the counter has passed the last host; the loop still runs until
		// every slot has been drained.
		boolean flagEOF = false; // flag of end of subnet address list
		
		boolean flagOk = true; // all threads done
        //----- fill data arrays by null values ---
        for(j=0;j < ret.length; j++) {
        	ret[j][0]=null;
        	ret[j][1]=null;
        }
        System.out.println("Scanned network list.");
    	
        //----- get subnet address range
	    
		long[] bounds = getSubnetBounds(subnet);
		subnetAddress = bounds[0];
		broadcastAddress = bounds[1];
		currentAddress = subnetAddress + 1; // skip subnet address

		//----- main scan loop for each hosts in subnet
		
		for (j=0 ; j < SchemaBuilder.maxThreads ; j++ ) { // clear queue
			// A slot counts as free when both its label and its result field 0 are null. Clearing
			// them drops anything left by an earlier scan, so only one scan may use these shared
			// arrays at a time.
			SchemaBuilder.threadLabels[j]=null;
			SchemaBuilder.threadRows[j][0]=null;
			SchemaBuilder.threadRows[j][1]=null;
		}
		
		// Each pass fills every free slot with the next address, drains finished results, then
		// either returns or sleeps 500 ms. This loop never clears a label after it is set, so a
		// slot is reused only after its label has been set back to null outside this method.
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			if (currentAddress > subnetAddress && currentAddress < broadcastAddress) {
				for (j=0; j < SchemaBuilder.maxThreads ; j++) {
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.threadRows[j][0]==null
							&& currentAddress > subnetAddress && currentAddress < broadcastAddress) { // free threads
							// The unsigned address is split into octets by division and remainder:
							// 3232235777 gives 192, 168, 1 and 1, that is 192.168.1.1.
							longip[0] = currentAddress / 0x1000000;
							longip[1] = (currentAddress % 0x1000000) / 0x10000;
							longip[2] = (currentAddress % 0x10000 ) / 0x100;
							longip[3] = (currentAddress % 0x100);
							
							ipAddressStringDotted = Long.toString(longip[0]) + "." +
								Long.toString(longip[1]) + "." + 
								Long.toString(longip[2]) + "." +
								Long.toString(longip[3]);
							
						boolean matches = ipAddressStringDotted.matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
				        
							if (matches) {
								// skip addresses from the exclude list
								boolean excluded = false;
								// excludeList is read up to its first null entry, so the list
								// filled by loadConfig must be followed by a null.
								if (SchemaBuilder.excludeList[0] != null) {
									for (int n = 0; SchemaBuilder.excludeList[n] != null; n++) {
										if (SchemaBuilder.excludeList[n].indexOf('/') == -1 && SchemaBuilder.excludeList[n].indexOf(' ') == -1) {
											if (SchemaBuilder.excludeList[n].equals(ipAddressStringDotted)) {
												excluded = true;
												break;
											}
										}
										else if (isAddressInSubnet(ipAddressStringDotted, SchemaBuilder.excludeList[n])) {
											excluded = true;
											break;
										}
									}
								}

								// An excluded address leaves slot j empty for this pass. The
								// counter still advances, so the address is not retried.
								if (!excluded)
									SchemaBuilder.threadLabels[j] = 
										"snmp_scan_walk "+ipAddressStringDotted;									
							}
							currentAddress++;
						} //
				}
			} //
			else flagEOF = true; // end of ip list 

			//------ get scan results from threads 
			for (j=0; j < SchemaBuilder.maxThreads ; j++) {
				
				// A non-null field 0 marks a finished result. Both fields are copied out and then
				// cleared, which also frees the slot once its label has been reset.
				if (SchemaBuilder.threadRows[j][0]!=null ) { // get result 

					ret[scannedHosts][0] = SchemaBuilder.threadRows[j][0];
					ret[scannedHosts][1] = SchemaBuilder.threadRows[j][1];
					
					//--- output & logging
					
						System.out.print(
							"\r"+
						"                                                                        "+
						"\r");
					// The carriage return, blanks and carriage return above wipe the console line,
					// so each result overwrites the one before.
					System.out.print(
									ret[scannedHosts][0]+"\t"+
									ret[scannedHosts][1]
									);

					// Each result is also appended to the log file as its two fields separated by
					// a tab.
					writeToFile(
							SchemaBuilder.logFileName,
							ret[scannedHosts][0]+"\t"+
							ret[scannedHosts][1],false
							);
					scannedHosts++;
					SchemaBuilder.threadRows[j][0] = null;
					SchemaBuilder.threadRows[j][1] = null;
				}
			} //
			//--- check for complete all threads and return or sleep for next try 
			flagOk = true;
			// The scan is complete only when the range is used up and every slot has neither a
			// pending label nor an unread result; one busy slot keeps the loop going.
			for (j=0; j < SchemaBuilder.maxThreads ; j++ ) // check threads 
				if (SchemaBuilder.threadLabels[j]!=null || SchemaBuilder.threadRows[j][0]!=null || !flagEOF ) 
					flagOk = false;

			if (flagOk ) {
					System.out.print(
						"\r"+
					"                                                                        "+
					"\r");
					System.out.print("\r"+
							"                                                                        "+
							"\r");

					// The final count printed is the number of result rows in ret.
					System.out.println("Scanned "+
										scannedHosts+
										" nodes.");
					return ret;
			}
			else try { Thread.sleep(500); } catch (InterruptedException iex) {}
			
		} while (flagOk == false);
			return ret; // never reached
		}

	//-----------------------------------------------------------------------------------------------------------
	//	  	
	//		 Scan specified Hosts, such as foreign SNMP 
	//
	//-----------------------------------------------------------------------------------------------------------
	public static String[][] scanAddresses (String[] hit) {

		
	   	// Results fill ret in arrival order, not in the order of hit, because slots finish at
	   	// different times.
	   	String[][] ret = new String[SchemaBuilder.maxEntries][2];

		int j,k;
					
		int scannedHosts=0; // result counter
		
		boolean flagEOF = false; // flag of end of scan host list
		
		boolean flagOk = false; // all threads done
        

        //----- main scan loop for each hosts in list --
		
		for (j=0 ; j < SchemaBuilder.maxThreads ; j++ ) { // clear queue
			SchemaBuilder.threadLabels[j]=null;
			SchemaBuilder.threadRows[j][0]=null;
			SchemaBuilder.threadRows[j][1]=null;
		}
		// hit must hold a null after its last address: k stops only when hit[k] is null, so an
		// array without one would be read past its end.
		k=0; 
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			// Addresses are matched against the pattern twice: here, so that a failing one is
			// skipped without waiting, and in the slot loop, so that a failing address met there
			// waits for the next pass, where this test skips it.
			if (hit[k] != null) {
				boolean matches = hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
				if (!matches) {
					k++;
					continue; // skip invalid address without waiting
				}
				for (j=0; j < SchemaBuilder.maxThreads ; j++) {
					// Several free slots can be filled in one pass, each taking the next address;
					// the hit[k] != null check stops the filling when the list ends part way
					// through the slots.
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.threadRows[j][0]==null && hit[k] != null && hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}")) { // free threads
						SchemaBuilder.threadLabels[j] = "snmp_scan_walk "+hit[k];
						k++;
					}
				}
			} //
			else flagEOF = true; // end of ip list 

			//------ get scan results from threads 
			for (j=0; j < SchemaBuilder.maxThreads ; j++) {
				
				if (SchemaBuilder.threadRows[j][0]!=null ) { // get result 

					ret[scannedHosts][0] = SchemaBuilder.threadRows[j][0];
					ret[scannedHosts][1] = SchemaBuilder.threadRows[j][1];
					
					//--- output & logging
					
						System.out.print(
							"\r"+
						"                                                                        "+
						"\r");
						// The two result fields are shown as node and version.
						System.out.print(
									"node = "+
									ret[scannedHosts][0]+"\t ver= "+
									ret[scannedHosts][1]
									);

					writeToFile(
							SchemaBuilder.logFileName,
							ret[scannedHosts][0]+"\t"+
							ret[scannedHosts][1],false
							);
					scannedHosts++;
					SchemaBuilder.threadRows[j][0] = null;
					SchemaBuilder.threadRows[j][1] = null;
				}
			} //
			//--- check for complete all threads and return or sleep for next try 
			flagOk = true;
			// The scan ends only when the list is used up and no slot has a pending command or an
			// unread result.
			for (j=0; j < SchemaBuilder.maxThreads ; j++ ) // check threads 
				if (SchemaBuilder.threadLabels[j]!=null || SchemaBuilder.threadRows[j][0]!=null || !flagEOF ) 
					flagOk = false;

			if (flagOk ) {
					System.out.print(
						"\r"+
					"                                                                        "+
					"\r");
					System.out.print("\r"+
							"                                                                        "+
							"\r");

					System.out.println("Scanned "+
										scannedHosts+
										" nodes.");
					return ret;
			}
			else try { Thread.sleep(500); } catch (InterruptedException iex) {}
			
		} while (flagOk == false);

		return ret; // never reached
		}
	

	//-----------------------------------------------------------------------------------------------------------
	//	  	
	//		 Scan specified Hosts, such as foreign SNMP, 
	//		 	using the HostScanner process queue
	//-----------------------------------------------------------------------------------------------------------
	public static String[][] scanAddressesBuffered (String[] hit) {

		// One row for each listed address, and a null row after the last result.
		int maxEntries = hit.length + 1;
	   	// One row for each listed address plus one, so even if every address answers a null row
	   	// remains after the last result.
	   	String[][] ret = new String[maxEntries][2];

		int j,k;
					
		int scannedHosts=0; // result counter
		
		boolean flagEOF = false; // flag of end of scan host list
		
		boolean flagOk = false; // all processes done
        

        //----- main scan loop for each hosts in list --
		
		for (j=0 ; j < HostScanner.maxProcess ; j++ ) { // clear queue
			// This variant uses HostScanner's queue, scanCommands and scanResults with maxProcess
			// slots, rather than SchemaBuilder's arrays, and logs to scanLogFileName.
			HostScanner.scanCommands[j]=null;
			HostScanner.scanResults[j][0]=null;
			HostScanner.scanResults[j][1]=null;
		}
		k=0; 
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			// As in scanAddresses, hit must end with a null, and an address failing the pattern is
			// skipped without waiting.
			if (hit[k] != null) {
				boolean matches = hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
				if (!matches) {
					k++;
					continue; // skip invalid address without waiting
				}
				for (j=0; j < HostScanner.maxProcess ; j++) {
					if (HostScanner.scanCommands[j]==null && HostScanner.scanResults[j][0]==null && hit[k] != null && hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}")) { // free threads
						HostScanner.scanCommands[j] = "snmp_scan_walk "+hit[k];
						k++;
					}
				}
			} //
			else flagEOF = true; // end of ip list 

			//------ get scan results from threads 
			for (j=0; j < HostScanner.maxProcess ; j++) {
				
				if (HostScanner.scanResults[j][0]!=null ) { // get result 

					ret[scannedHosts][0] = HostScanner.scanResults[j][0];
					ret[scannedHosts][1] = HostScanner.scanResults[j][1];
					
					//--- output & logging
					
						System.out.print(
							"\r"+
						"                                                                        "+
						"\r");
						System.out.print(
									"node = "+
									ret[scannedHosts][0]+"\t ver= "+
									ret[scannedHosts][1]
									);

					// Results go to the host-scan log, not the schema log used by scanAddresses.
					writeToFile(
							HostScanner.scanLogFileName,
							ret[scannedHosts][0]+"\t"+
							ret[scannedHosts][1],false
							);
					scannedHosts++;
					HostScanner.scanResults[j][0] = null;
					HostScanner.scanResults[j][1] = null;
				}
			} //
			//--- check for complete all threads and return or sleep for next try 
			flagOk = true;
			for (j=0; j < HostScanner.maxProcess ; j++ ) // check threads 
				if (HostScanner.scanCommands[j]!=null || HostScanner.scanResults[j][0]!=null || !flagEOF ) 
					flagOk = false;

			if (flagOk ) {
					System.out.print(
						"\r"+
					"                                                                        "+
					"\r");
					System.out.print("\r"+
							"                                                                        "+
							"\r");

					System.out.println("Scanned "+
										scannedHosts+
										" nodes.");
					return ret;
			}
			else try { Thread.sleep(500); } catch (InterruptedException iex) {}
			
		} while (flagOk == false);

		return ret; // never reached
	}
	

	//-----------------------------------------------------------------------------------------------------------	
	//
	//		 	Execute snmp walk  			
	//
	//-----------------------------------------------------------------------------------------------------------
	public static ArrayList walkColumn(	ArrayList ret, 
										String hostname, 
										String version ) {
		
        String[] data;

        SnmpQuery sn;

        data = null;

		// The community string sent is always SchemaBuilder.community.
		sn = new SnmpQuery(
							hostname, 		// host
							SchemaBuilder.community ,	// community
							SnmpClient.ipAddrEntryAddress,	// oid name
							version, 		// snmp version
							"walk", 		// sheme walk/get
							3 				// retryes
							);
		// The walk results are read directly after start(), from sn.walkResults.
		sn.start();

		// Only the value field of each walk row is appended, in walk order. The caller's list is
		// extended in place and returned, and its earlier contents are kept.
		for (int l=0;l < sn.walkResults.size();l++) {
			data = (String[]) sn.walkResults.get(l);
			ret.add(data[1]);
		}

		// The walk rows are cleared after copying, so the query object holds none of them
		// afterwards.
		sn.walkResults.clear();

		return ret;

	}


	/**
	 * Linear search with String.equals, in time proportional to the list size. value must not be
	 * null; null entries in the list simply never match.
	 */
	public static boolean containsValue(ArrayList list, String value) {
		for(int n=0;n<list.size();n++) {
			if (value.equals((String) list.get(n))) 
				return true;
		}
		return false;
	}

	//-----------------------------------------------------------------------------------------------------------	
	//
	//		 	Collect Node Details  			
	//
	//			Return ArrayList of String[7] with fields:
	//					0	node address
	//					1	interface index oid
	//					2	interface short name
	//					3	snmp version
	//					4	router/switch mode
	//					5	node details from nodes file
	//					6	node details from nodes file, joined by ':'
	//-----------------------------------------------------------------------------------------------------------
	public static ArrayList collectNodeDetails (String[] hit) {
			
		ArrayList ret; 				// return value
		ArrayList vars;
		
		
		int j;
		int tmp=0;
		String tmpName = null;


		SnmpQuery sn;		// snmp object

        ret = new ArrayList();
        
        String[][][] tblName = null; // table of oid's value

        String version = null; 
        String community;

        //---- get snmp version, community from hit 
        
		String[] lns=null;
        String[] data=null;
        
		String mode="s"; // s - switch, r- router	

		// hit is [address, version]; the version found during scanning is reused for every query
		// to this node, together with the configured community.
		version = hit[1]; // version = snmp version from scanning nodes
        community = SchemaBuilder.community;
        
        //--------------- ipForward - switch mode -----------------------------
        
		
		  sn = new SnmpQuery(hit[0],community, SnmpClient.ipForwarding, version, "get", 3 );
		  // A forwarding reply of "1" switches mode to "r"; each query here is built with 3
		  // retries and read right after start().
		  sn.start();
  		  
		  // mode becomes "r" only when the get returns "1" (forwarding). No reply or any other
		  // value leaves "s".
		  if (sn.getResult[1] != null && sn.getResult[1].equals("1")) mode = "r";
		
		  //////////////////////
		  
		  sn = new SnmpQuery(hit[0],community,SnmpClient.ifDescr, version, "walk", 3 );
		  // The ifDescr walk gives one row per interface: the key goes to tblName[j][0][0] and the
		  // description to tblName[j][1][0].
		  sn.start();
		  // one row per interface and a null row after them; ifName has no more rows than ifDescr
		  tblName = new String[sn.walkResults.size() + 1][2][2];
		     
		  tmp = 0;
		  
		  for (j=0; j< sn.walkResults.size();j++) {
			tblName[j][0][0] =  ((String[]) sn.walkResults.get(j))[0] ;
			tblName[j][1][0] =  ((String[]) sn.walkResults.get(j))[1] ;

			// tmp becomes 1 when two adjacent descriptions are equal, for example two rows both
			// reading "Ethernet". Only then is the ifName walk used for names. Repeats that are
			// not next to each other leave it at 0.
			if (((String[]) sn.walkResults.get(j))[1].equals(tmpName)) tmp=1;

			tmpName = ((String[]) sn.walkResults.get(j))[1] ;

		  }
		  sn.walkResults.clear();
		  // A null row marks the end of the table for the interface loop below.
		  tblName[j][0][0]=null;
		  tblName[j][1][0]=null;

		  ////////////// get interface names if index values repeat
		  
		  if (tmp!=0) 
			{
				// The ifName rows go into the second plane, [kk][0][1] and [kk][1][1], next to the
				// description rows, and end with a null row like them.
				sn = new SnmpQuery(hit[0],community,SnmpClient.ifName, version, "walk", 3 );
				sn.start();
			     
				int kk;
				for (kk=0; kk< sn.walkResults.size();kk++) { // change indexes by names
				 tblName[kk][0][1] = ((String[]) sn.walkResults.get(kk))[0] ;
				 tblName[kk][1][1] = ((String[]) sn.walkResults.get(kk))[1] ;
				}
				tblName[kk][0][1] = null;
				tblName[kk][1][1]=null;
				sn.walkResults.clear();
			}
	
		//////////////////
       
		 for (int jj=0; tblName[jj][0][0]!=null ; jj++) {
	   		 	boolean flagType = false;
	   		 	boolean flagStatus = false;
	   		 	// The interface index is the last dot-separated part of the walk key: a key ending
	   		 	// in ".12" gives "12", which is appended to the type and status OIDs.
	   		 	String hitIndex =  tblName[jj][0][0].substring(tblName[jj][0][0].lastIndexOf(".")+1,tblName[jj][0][0].length());
		   		sn = new SnmpQuery(hit[0],community, SnmpClient.ifType+"."+hitIndex, version, "get", 3 );
		   		sn.start();
		   		
		   		// interface
				if (sn.getResult[1] != null && sn.getResult[1].matches("\\d+") && Integer.parseInt(sn.getResult[1])>1 && Integer.parseInt(sn.getResult[1])<256 ) {
		   			// Missing, non-numeric or out-of-range types (not between 2 and 255) already
		   			// failed the outer test; this inner test also drops the listed codes, leaving
		   			// flagType false.
		   			if( !sn.getResult[1].equals("24") &&	// loop 
		   				!sn.getResult[1].equals("53") &&	// prop
		   				!sn.getResult[1].equals("54") &&	// prop
		   				!sn.getResult[1].equals("135") &&	// l2 vi 
		   				!sn.getResult[1].equals("136") &&	// l3 vi 
		   				!sn.getResult[1].equals("222")  &&
		   				!sn.getResult[1].equals("149") )
		   				flagType = true;
		   		}
	
				// Status is fetched for every interface, even when its type was already rejected.
				sn = new SnmpQuery(hit[0],community, SnmpClient.ifOperStatus+"."+hitIndex, version, "get", 3 );
				sn.start();
				// Only status 1 marks the interface as usable here; any other value, or no reply,
				// leaves flagStatus false.
				if (sn.getResult[1] != null && sn.getResult[1].matches("\\d+") && Integer.parseInt(sn.getResult[1])==1)  flagStatus= true ;
				
				// An interface is reported only when both tests hold; each reported one adds a row
				// of seven fields.
				if (flagType && flagStatus) {
		   		 
					 vars = new ArrayList();
					 
			   		 vars.add( hit[0]);
			   		 vars.add( tblName[jj][0][0] ); // index value
			   		 
			   		 // With repeated descriptions the name comes from lookupValue over the ifName
			   		 // plane, which falls back to the description when no ifName key ends in the
			   		 // same index.
			   		 if (tmp!=0) vars.add(lookupValue (tblName,jj,0,1)); // short name
			   		 	else vars.add(tblName[jj][1][0]); // short name
			   		 // Spaces become underscores, so "Gi 0/1" turns into "Gi_0/1", the same form
			   		 // collectDeviceInfo and collectNodeRecords produce.
			   		 vars.set(2, vars.get(2).toString().replaceAll(" ", "_")); // drop spaces
			   		 
			   		 
			   		 vars.add(hit[1]); // snmp version
			   		 vars.add(mode ); // switch / router mode
			   		 
			   		 //--- lookup nodes file for details
	   		 
			   		 ArrayList nodeKey = new ArrayList();
			   		 
			   		 // The lookup key is the node address and the cleaned interface name.
			   		 nodeKey.add(vars.get(0));
			   		 nodeKey.add(vars.get(2));
	
					 data = (String[]) nodeKey.toArray(new String[0]);

			   		 // lookupNodeInfo always returns two elements: a string or null, then a
			   		 // String[] or null.
			   		 ArrayList nodeInfo = NetworkScanner.lookupNodeInfo(SchemaBuilder.nodesOut, data);
			   		 String nodeValue = (String) nodeInfo.get(0);
			   		 
			   		 // Field 5 is the first element, or the text "null" when it is null or empty.
			   		 if (nodeValue != null && !nodeValue.equals("")) vars.add(nodeValue);
			   		 	else vars.add("null");
			   		 
			   		lns = (String[]) nodeInfo.get(1);
			   		 
			   		 // Field 6 joins the array with ':', so {"a","b"} becomes "a:b"; a missing or
			   		 // empty array gives "null".
			   		 if (lns != null && lns.length > 0) {
				   		 StringBuilder outString = new StringBuilder(lns[0]);
				   	     for (int k=1;k<lns.length;k++)  outString.append(":"+lns[k]);
				   		 vars.add(outString.toString());
			   		 } else vars.add("null");
	
					 // out none values
					 
					 if (	((String) vars.get(5)).equals("null") &&
						((String) vars.get(6)).equals("null")) {
				   		 // When neither lookup found anything both fields read "none". buildLinks
				   		 // and loadLinks turn "null" into -1 and "none" into -2, and classifyBcast
				   		 // returns 0 whenever it sees -2.
				   		 vars.set(5,"none");
				   		 vars.set(6,"none");
					 }
					 // vars always holds seven entries here, in the order given in the header.
					 ret.add((String[]) vars.toArray(new String[0])); 
				}
	
		 }	

        return ret;
	}
		    
//-----------------------------------------------------------------------------------------------------------
//	  	
//		Get live interfaces from nodes
//
//-----------------------------------------------------------------------------------------------------------
	
	public static ArrayList getInterfaces(String[][] hostList) {
		int j,k;
				
		// hostList rows are [address, version], read until the first row whose address is null.
		ArrayList ret = new ArrayList();
		boolean flagOk = true; // loop cycle control
		boolean flagEOF = false; // end of host list

		System.out.println("Get interfaces from nodes ...");

		    
        writeToFile(SchemaBuilder.logFileName,"Get interfaces from nodes ...",false);
        writeToFile(SchemaBuilder.logFileName,"maxprocess="+SchemaBuilder.bucketCount,false);

    		
        //-------- Queue initialise ---------------------------
        
        for (j=0 ; j < SchemaBuilder.bucketCount ; j++ ) { 
        	// bucketCount slots are used, each with a label and a bucket list; a slot is free when
        	// both are null.
        	SchemaBuilder.threadLabels[j]=null;
        	SchemaBuilder.bucketLists[j]=null;
    	}
        
		//---------- Main Scan Loop ---------------------------
    
        k=0;
		flagOk = false;
        
		// Each pass hands out at most one host, checks for the end, drains finished buckets and
		// sleeps 500 ms, so with N hosts filling the queue alone takes at least N passes.
		do {
		    //---- fill a queue
			if (hostList[k][0] != null  ) {
			   for (j=0 ; j<SchemaBuilder.bucketCount ; j++ ) {
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.bucketLists[j]==null ) {  //
							// The command carries the address and the version, separated by
							// spaces.
							SchemaBuilder.threadLabels[j] = "snmp_get_iface "+hostList[k][0]+" "+hostList[k][1];
       						k++; // increment
       						break; // work only one process on cycle
					}
				}  
			}
			else flagEOF = true; // stop queue filling
				
				// ---- check for end of loop 
				flagOk = true;
				// The end test runs before results are drained, but it requires every bucket to be
				// null, so no finished result can be left behind when the method returns.
				for (j=0 ; j < SchemaBuilder.bucketCount ; j++ ) // check arr 
					if (SchemaBuilder.threadLabels[j]!=null || SchemaBuilder.bucketLists[j]!=null || !flagEOF) 
						flagOk = false;		
				        		
				if (flagOk) {
					System.out.print(
												"\r"+"                                                                        "+
												"\r"); 
					return ret; // return on end or loop
				}
						
       		
       		//---- output query result 
       		
       		
                for (j=0; j < SchemaBuilder.bucketCount ; j++) {
               		// A non-null bucket holds the rows found for one node; every row needs at
               		// least seven fields, which are copied into a new array.
               		if (SchemaBuilder.bucketLists[j]!=null ) { // have some result ?
               			for (int n =0; n < SchemaBuilder.bucketLists[j].size() ; n++) {
               				String[] ss = (String[]) SchemaBuilder.bucketLists[j].get(n);
               				// Only the first row of a bucket prints the node address with OK,
               				// giving one console line per node.
               				if (n==0) {
        					 System.out.print(
        								"\r"+"                                                                        "+
        								"\r"+
   										ss[0]+"\t"
   										+"OK"); // node
               				}
                            String[] node = new String[7];
                            node[0]=ss[0];
                            node[1]=ss[1];
                            node[2]=ss[2];
                            node[3]=ss[3];
                            node[4]=ss[4];
                            node[5]=ss[5];
                            node[6]=ss[6]; 
                            	writeToFile( SchemaBuilder.logFileName,node[0]+"\t" +
                            	node[1]+"\t" +
                            	node[2]+"\t" +
                            	node[3]+"\t" +
                            	node[4]+"\t" +
                            	node[5]+"\t" +
                            	node[6], false);
                            	
                			ret.add(node);
                            
               			} // for  
               			// Clearing the bucket frees the slot, once its label has also been reset
               			// to null.
               			SchemaBuilder.bucketLists[j]=null; // clear queue
           				} // if bucket arr
               		} // for no. buckets
	               				
   		       // The 500 ms pause sets the polling rate; each pass hands out at most one host.
   		       try {Thread.sleep(500);}  catch (InterruptedException ioex1) {}
			}   while (!flagOk);
	
		return ret; // never reached
		}



  /**
   * This method collects the SNMP information needed to build links
   * from all devices in the network.
   * Requests are handed to the worker threads, at most maxThreads at a time.
   * @param snmpRequest  request rows, fields 0..6 of each row are passed to the
   *          "snmp_in_out_request" command
   * @return collected rows of 14 fields each
   */
  public static String[][] collectLinkStats(ArrayList snmpRequest) {
    // Accepted rows collect here in the order their slots are polled, not in request order.
    ArrayList buffer = new ArrayList();
    int numRequests = 0;
    boolean allRequestsSent = false;

    System.out.println("Get SNMP information for build link: ");
    writeToFile(SchemaBuilder.logFileName, "Get SNMP information for build link: ", false);

    writeToFile(SchemaBuilder.logFileName, "maxprocess=" + SchemaBuilder.maxThreads, false);

    // clear threads variable for writting information
    for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
      // Only fields 0 and 1 are cleared here, while the loops below test fields 10 and 11, so
      // those must already be null when the method starts.
      SchemaBuilder.threadLabels[i] = null;
      SchemaBuilder.threadRows[i][0] = null;
      SchemaBuilder.threadRows[i][1] = null;
    }

    while (true) {

      // write new ip addres to threads
      if (numRequests < snmpRequest.size()) {

        // Rows are taken in order. A row whose address is null is only counted, since the slot
        // test below needs a non-null address.
        String[] s = (String[]) snmpRequest.get(numRequests);
        // A row without an address is skipped.
        if (s[0] == null) numRequests++;

        for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
          // Field 10 is the busy marker: a slot takes a new request only when its label and field
          // 10 are both null. The break hands out at most one request per pass.
          if ( (SchemaBuilder.threadLabels[i] == null) && (SchemaBuilder.threadRows[i][10] == null) && (s[0] != null)) {
              // The seven request fields follow the command name, joined with single spaces.
              SchemaBuilder.threadLabels[i] = "snmp_in_out_request " + s[0] + " " + s[1] + " " + s[2] + " " + s[3] + " " + s[4] + " " + s[5] + " " + s[6];
            // numRequests moves on only when a request is placed, so a row waits for a free slot
            // across passes.
            numRequests++;
            break;
          }
        }

      }
      else allRequestsSent = true;

      // check finish reading procedure
      boolean collectComplite = true;
      for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
        // Done when every request has been handed out and no slot has a label or a field 10 value.
        if ( (SchemaBuilder.threadLabels[i] != null) || (SchemaBuilder.threadRows[i][10] != null) || (!allRequestsSent)) {
          collectComplite = false;
          break;
        }
      }

      if (collectComplite) {
        // Accepted rows are copied into a fixed 14-column table; it is empty when no row passed
        // the checks.
        String[][] info = new String[buffer.size()][14];  // 14 it is maximum parameters

        for (int i = 0; i < buffer.size(); i++) {
          String[] s = (String[]) buffer.get(i);
          for (int j = 0; j < 14; j++) {
              info[i][j] = s[j];
          }
        }

        return info;
      }


      // polling threads for information
      for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
        // Field 11 marks a result as ready. Every ready slot is cleared, but a row is kept only
        // when fields 0 to 5 and 10 are present and fields 2 to 5 are not "0"; a row whose field 4
        // is "0" is read and dropped.
        if ( (SchemaBuilder.threadRows[i][11] != null)) {

          if( (SchemaBuilder.threadRows[i][0] != null) && (SchemaBuilder.threadRows[i][1] != null) &&
              (SchemaBuilder.threadRows[i][2] != null) && (SchemaBuilder.threadRows[i][3] != null) &&
              (SchemaBuilder.threadRows[i][4] != null) && (SchemaBuilder.threadRows[i][5] != null) &&
              (SchemaBuilder.threadRows[i][10] != null) &&
              (!SchemaBuilder.threadRows[i][2].equals("0")) && (!SchemaBuilder.threadRows[i][3].equals("0")) && (!SchemaBuilder.threadRows[i][4].equals("0")) && (!SchemaBuilder.threadRows[i][5].equals("0"))) {

            String[] s = new String[14];
            s[0] = SchemaBuilder.threadRows[i][0];
            s[1] = SchemaBuilder.threadRows[i][1];
            s[2] = SchemaBuilder.threadRows[i][2];
            s[3] = SchemaBuilder.threadRows[i][3];
            s[4] = SchemaBuilder.threadRows[i][4];
            s[5] = SchemaBuilder.threadRows[i][5];
            s[6] = SchemaBuilder.threadRows[i][6];
            s[7] = SchemaBuilder.threadRows[i][7];
            s[8] = SchemaBuilder.threadRows[i][8];
            s[9] = SchemaBuilder.threadRows[i][9];
            s[10] = SchemaBuilder.threadRows[i][10];
            s[11] = SchemaBuilder.threadRows[i][11];
            s[12] = SchemaBuilder.threadRows[i][12];
            s[13] = SchemaBuilder.threadRows[i][13];

            writeToFile(SchemaBuilder.logFileName, s[0] + "\t" + s[1] + "\t" + s[2] + "\t" +
                                                s[3] + "\t" + s[4] + "\t" + s[5] + "\t" +
                                                s[6] + "\t" + s[7] + "\t" + s[8] + "\t" +
                                                s[9] + "\t" + s[10]+ "\t" + s[11]+ "\t" + s[12]+ "\t" + s[13], false);
            buffer.add(s);
          }

          // clear buffer
          SchemaBuilder.threadRows[i][0] = null;
          SchemaBuilder.threadRows[i][1] = null;
          SchemaBuilder.threadRows[i][2] = null;
          SchemaBuilder.threadRows[i][3] = null;
          SchemaBuilder.threadRows[i][4] = null;
          SchemaBuilder.threadRows[i][5] = null;
          SchemaBuilder.threadRows[i][6] = null;
          SchemaBuilder.threadRows[i][7] = null;
          SchemaBuilder.threadRows[i][8] = null;
          SchemaBuilder.threadRows[i][9] = null;
          SchemaBuilder.threadRows[i][10] = null;
          SchemaBuilder.threadRows[i][11] = null;
          SchemaBuilder.threadRows[i][12] = null;
          SchemaBuilder.threadRows[i][13] = null;

        }
      }

      // pause program for a moment
      try {
          // The 10 ms pause keeps the loop from spinning while requests go out one per pass.
          Thread.sleep(10);
      }
      catch (InterruptedException e) { }

    }
  }



  /**
   * This method collects inbound and outbound information from all devices.
   * Requests are handed to the worker threads, at most maxThreads at a time.
   * @param  addresses request rows, fields 0..10 of each row are passed to the
   *           "snmp_test_links" command
   * @return collected rows of 24 fields each
   */
  public static String[][] collectInOutBytes(String[][] addresses) {
    // Same slot protocol as collectLinkStats with wider rows: field 20 is the busy marker, field
    // 22 the ready marker, and eleven request fields are passed.
    ArrayList buffer = new ArrayList();
    int numRequests = 0;
    boolean allRequestsSent = false;

    System.out.print("Get SNMP In Out bytes: ");
    writeToFile(SchemaBuilder.logFileName, "Get SNMP In Out bytes: ", false);

    writeToFile(SchemaBuilder.logFileName, "maxprocess=" + SchemaBuilder.maxThreads, false);

    // clear threads variable for writting information
    for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
      SchemaBuilder.threadLabels[i] = null;
      SchemaBuilder.threadRows[i][0] = null;
      SchemaBuilder.threadRows[i][1] = null;
    }

    // Each pass places at most one request, checks for the end, drains ready slots and sleeps 50
    // ms.
    while (true) {

      // write new requests to threads
      if (numRequests < addresses.length) {
        // A row without an address is skipped.
        if (addresses[numRequests][0] == null) numRequests++;
        else for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
          // A slot takes a request only when its label and its field 20 are both null.
          if ( (SchemaBuilder.threadLabels[i] == null) && (SchemaBuilder.threadRows[i][20] == null) && (addresses[numRequests][0] != null)) {
              SchemaBuilder.threadLabels[i] = "snmp_test_links " + addresses[numRequests][0] + " " + addresses[numRequests][1]  + " " +
                                           addresses[numRequests][2] + " " + addresses[numRequests][3] + " " + addresses[numRequests][4] + " " +
                                           addresses[numRequests][5] + " " + addresses[numRequests][6]  + " " + addresses[numRequests][7]  + " " +
                                           addresses[numRequests][8] + " " + addresses[numRequests][9] + " " + addresses[numRequests][10];
            // The index advances only after placing, so a request waits here until a slot frees.
            numRequests++;
            break;
          }
        }
      }
      else allRequestsSent = true;

      // check finish reading procedure
      boolean collectComplite = true;
      for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
        // Done when all requests are out and no slot has a label or a field 20 value.
        if ( (SchemaBuilder.threadLabels[i] != null) || (SchemaBuilder.threadRows[i][20] != null) || (!allRequestsSent)) {
          collectComplite = false;
          break;
        }
      }

      if (collectComplite) {
        // The 24-column result holds one row per accepted sample, possibly none.
        String[][] info = new String[buffer.size()][24];

        for (int i = 0; i < buffer.size(); i++) {
          String[] s = (String[]) buffer.get(i);
          for (int j = 0; j < 24; j++) {
              info[i][j] = s[j];
          }
        }

        System.out.println(" OK");
        return info;
      }


      // polling threads for information
      for (int i = 0; i < SchemaBuilder.maxThreads; i++) {
        // A ready row is kept only when fields 0 to 13 are present and fields 6 to 13 are not "0";
        // other ready rows are read and discarded, and the slot is cleared in both cases.
        if ( (SchemaBuilder.threadRows[i][22] != null)) {

          if( (SchemaBuilder.threadRows[i][0] != null) && (SchemaBuilder.threadRows[i][1] != null) &&
              (SchemaBuilder.threadRows[i][2] != null) && (SchemaBuilder.threadRows[i][3] != null) &&
              (SchemaBuilder.threadRows[i][4] != null) && (SchemaBuilder.threadRows[i][5] != null) &&
              (SchemaBuilder.threadRows[i][6] != null) && (SchemaBuilder.threadRows[i][7] != null) &&
              (SchemaBuilder.threadRows[i][8] != null) && (SchemaBuilder.threadRows[i][9] != null) &&
              (SchemaBuilder.threadRows[i][10] != null) && (SchemaBuilder.threadRows[i][11] != null) &&
              (SchemaBuilder.threadRows[i][12] != null) && (SchemaBuilder.threadRows[i][13] != null) &&
               (!SchemaBuilder.threadRows[i][6].equals("0")) &&(!SchemaBuilder.threadRows[i][7].equals("0"))&& (!SchemaBuilder.threadRows[i][8].equals("0")) && (!SchemaBuilder.threadRows[i][9].equals("0")) &&
               (!SchemaBuilder.threadRows[i][10].equals("0")) && (!SchemaBuilder.threadRows[i][11].equals("0")) && (!SchemaBuilder.threadRows[i][12].equals("0")) && (!SchemaBuilder.threadRows[i][13].equals("0"))){

            String[] s = new String[24];
            s[0] = SchemaBuilder.threadRows[i][0];
            s[1] = SchemaBuilder.threadRows[i][1];
            s[2] = SchemaBuilder.threadRows[i][2];
            s[3] = SchemaBuilder.threadRows[i][3];
            s[4] = SchemaBuilder.threadRows[i][4];
            s[5] = SchemaBuilder.threadRows[i][5];
            s[6] = SchemaBuilder.threadRows[i][6];
            s[7] = SchemaBuilder.threadRows[i][7];
            s[8] = SchemaBuilder.threadRows[i][8];
            s[9] = SchemaBuilder.threadRows[i][9];
            s[10] = SchemaBuilder.threadRows[i][10];
            s[11] = SchemaBuilder.threadRows[i][11];
            s[12] = SchemaBuilder.threadRows[i][12];
            s[13] = SchemaBuilder.threadRows[i][13];
            s[14] = SchemaBuilder.threadRows[i][14];
            s[15] = SchemaBuilder.threadRows[i][15];
            s[16] = SchemaBuilder.threadRows[i][16];
            s[17] = SchemaBuilder.threadRows[i][17];
            s[18] = SchemaBuilder.threadRows[i][18];
            s[19] = SchemaBuilder.threadRows[i][19];
            s[20] = SchemaBuilder.threadRows[i][20];
            s[21] = SchemaBuilder.threadRows[i][21];
            s[22] = SchemaBuilder.threadRows[i][22];
            s[23] = SchemaBuilder.threadRows[i][23];

            writeToFile(SchemaBuilder.logFileName, s[0] + "\t" + s[1] + "\t" + s[2] + "\t" +
                                                s[3] + "\t" + s[4] + "\t" + s[5] + "\t" +
                                                s[6] + "\t" + s[7] + "\t" + s[8] + "\t" +
                                                s[9] + "\t" + s[10]+ "\t" + s[11]+ "\t" +
                                                s[12] + "\t" + s[13] + "\t" + s[14] + "\t" +
                                                s[15] + "\t" + s[16] + "\t" + s[17] + "\t" + s[18] + "\t" + s[19] + "\t" + s[20]+ "\t" + s[21]+ "\t" + s[22]+ "\t" + s[23], false);

            buffer.add(s);
          }

          // clear buffer
          SchemaBuilder.threadRows[i][0] = null;
          SchemaBuilder.threadRows[i][1] = null;
          SchemaBuilder.threadRows[i][2] = null;
          SchemaBuilder.threadRows[i][3] = null;
          SchemaBuilder.threadRows[i][4] = null;
          SchemaBuilder.threadRows[i][5] = null;
          SchemaBuilder.threadRows[i][6] = null;
          SchemaBuilder.threadRows[i][7] = null;
          SchemaBuilder.threadRows[i][8] = null;
          SchemaBuilder.threadRows[i][9] = null;
          SchemaBuilder.threadRows[i][10] = null;
          SchemaBuilder.threadRows[i][11] = null;
          SchemaBuilder.threadRows[i][12] = null;
          SchemaBuilder.threadRows[i][13] = null;
          SchemaBuilder.threadRows[i][14] = null;
          SchemaBuilder.threadRows[i][15] = null;
          SchemaBuilder.threadRows[i][16] = null;
          SchemaBuilder.threadRows[i][17] = null;
          SchemaBuilder.threadRows[i][18] = null;
          SchemaBuilder.threadRows[i][19] = null;
          SchemaBuilder.threadRows[i][20] = null;
          SchemaBuilder.threadRows[i][21] = null;
          SchemaBuilder.threadRows[i][22] = null;
          SchemaBuilder.threadRows[i][23] = null;

        }

      }

      // pause program for a moment
      try {
          // The collector polls every 50 ms.
          Thread.sleep(50);
      }
      catch (InterruptedException e) { }

    }
  }




  /**
   * This method uses for build links between nodes in the network.
   * @param startInfo first sample of the interface counters
   * @param endInfo second sample of the interface counters
   * @param norma threshold passed on to findBestPair
   * @return the built links, 10 fields each
   */
  public static String[][] buildLinks(String[][] startInfo, String[][] endInfo, double norma) {

    // linkBuffer and deltaBuffer grow together, one entry each per matched row, so index i in one
    // always belongs with index i in the other.
    ArrayList linkBuffer = new ArrayList();
    ArrayList deltaBuffer = new ArrayList();
    ArrayList deltaEndInfo = new ArrayList();

    System.out.print("Build links between nodes: ");
    writeToFile(SchemaBuilder.logFileName, "Build links between nodes: ", false);

    // build buffer for all pairs

    for(int i=0; i<startInfo.length; i++) {

      // Rows marked "-" in either sample are skipped.
      if(!startInfo[i][0].equals("-")) {

      for(int j=0; j<endInfo.length; j++) {

        // A first-sample row is paired with the first second-sample row that has the same fields 0
        // and 1; the break below ignores any later match.
        if( !endInfo[j][0].equals("-") && startInfo[i][0].equals(endInfo[j][0]) && startInfo[i][1].equals(endInfo[j][1]) ) {

          // The pair keeps fields 0, 1 and 10 to 13 of the first sample; these are the node fields
          // that findBestPair compares and copies into built links.
          String[] pair = new String[6];
  	  pair[0] = startInfo[i][0];
  	  pair[1] = startInfo[i][1];
  	  pair[2] = startInfo[i][10];
  	  pair[3] = startInfo[i][11];
  	  pair[4] = startInfo[i][12];
  	  pair[5] = startInfo[i][13];

  	  linkBuffer.add(pair);

          double[] delta = new double[11];

          // counter differences between the two samples, corrected for 32-bit wrap-around

          for(int k=0; k<=7; k++) {
              // A missing or "NULL" counter in either sample gives a delta of 0 for that column.
              if( (endInfo[j][k+2] != null) && (startInfo[i][k+2] != null) && (!endInfo[j][k+2].equalsIgnoreCase("NULL")) && (!startInfo[i][k+2].equalsIgnoreCase("NULL")) ) {
                delta[k] = Double.parseDouble(endInfo[j][k+2]) - Double.parseDouble(startInfo[i][k+2]);

                if (delta[k] < 0) {
                  // For a 32-bit counter that wrapped, 2^32 is added: start 4294967000 and end 200
                  // give 4294967296 + 200 - 4294967000 = 496.
                  delta[k] = 4294967296d + Double.parseDouble(endInfo[j][k+2]) - Double.parseDouble(startInfo[i][k+2]);
                }

              }
              else {
                delta[k] = 0;
              }
          }

          // Column 8 encodes field 11: 3 for "r", 2 for anything else. findBestPair treats a pair
          // as full duplex only when both sides carry the same code.
          if(startInfo[i][11].equals("r"))  delta[8] = 3;
          else delta[8] = 2;

          // Column 9 maps field 12 to -1 for "null", -2 for "none" and 1 for any other text.
          if(startInfo[i][12].equals("null"))  delta[9] = -1;
          if(startInfo[i][12].equals("none"))  delta[9] = -2;
          if(!startInfo[i][12].equals("null") && !startInfo[i][12].equals("none"))  delta[9] = 1;

          if(startInfo[i][13].equals("null"))  delta[10] = -1;
          if(startInfo[i][13].equals("none"))  delta[10] = -2;
          if(!startInfo[i][13].equals("null") && !startInfo[i][13].equals("none")) {
            // Any other text in field 13 becomes its CRC-32, a value from 0 to 2^32 - 1, so two
            // ends can be compared by equality in classifyBcast.
            CRC32 check = new CRC32();
            check.update(startInfo[i][13].getBytes());
            delta[10] = check.getValue();
          }

          deltaBuffer.add(delta);

          break;
        }

        }
      }

    }

    // remove uncorrect pair

    for (int i = 0; i < linkBuffer.size(); i++) {
      String[] s;
      s = (String[]) linkBuffer.get(i);
      // Removing by the same index from both lists keeps them aligned.
      if (s[0].equals("-")) {
        linkBuffer.remove(i);
        deltaBuffer.remove(i);
      }
    }

    // choose best pair from buffer

    int node1 = -1, node2 = -1;
    // The lists are copied into arrays so findBestPair can address rows by index and rows can be
    // marked as used in place.
    String[][] pairBuffer = new String[linkBuffer.size()][6];
    double[][] deltaBufferBegin = new double[linkBuffer.size()][11] ;

    for (int i=0; i< linkBuffer.size();i++) {
      String[] s = (String[]) linkBuffer.get(i);


      pairBuffer[i][0] = s[0];
      pairBuffer[i][1] = s[1];
      pairBuffer[i][2] = s[2];
      pairBuffer[i][3] = s[3];
      pairBuffer[i][4] = s[4];
      pairBuffer[i][5] = s[5];

      double[] p = (double[]) deltaBuffer.get(i);

        deltaBufferBegin[i][0] = p[0];
 	deltaBufferBegin[i][1] = p[1];
 	deltaBufferBegin[i][2] = p[2];
 	deltaBufferBegin[i][3] = p[3];
 	deltaBufferBegin[i][4] = p[4];
 	deltaBufferBegin[i][5] = p[5];
 	deltaBufferBegin[i][6] = p[6];
 	deltaBufferBegin[i][7] = p[7];
 	deltaBufferBegin[i][8] = p[8];
 	deltaBufferBegin[i][9] = p[9];
 	deltaBufferBegin[i][10] = p[10];

    }

    writeToFile(SchemaBuilder.logFileName, "links:", false);
    int n = 0;

    while (true) {

      // Each call picks the best remaining pair; a best score above norma, or no candidate,
      // returns -1 and -1 and ends the loop.
      ArrayList index = findBestPair(pairBuffer, deltaBufferBegin, norma);

      // The two row indices come back boxed in a two-element list.
      node1 = (Integer) index.get(0);
      node2 = (Integer) index.get(1);

      // mark the chosen pair as used

      if(node1 < 0 && node2 <0) break;

      // Both chosen rows are marked "-", which findBestPair skips, so each interface joins at most
      // one link. A pair scored exactly 0 is marked too but is not added to builtLinks.
      pairBuffer[node1][0] = "-";
      pairBuffer[node1][1] = "-";
      pairBuffer[node1][2] = "-";
      pairBuffer[node1][3] = "-";
      pairBuffer[node1][4] = "-";
      pairBuffer[node1][5] = "-";

      pairBuffer[node2][0] = "-";
      pairBuffer[node2][1] = "-";
      pairBuffer[node2][2] = "-";
      pairBuffer[node2][3] = "-";
      pairBuffer[node2][4] = "-";
      pairBuffer[node2][5] = "-";

      // print point to screen

      if (n < 20)
        System.out.print(".");
      else {
        // After 20 dots the line is wiped and the label reprinted, keeping the progress on one
        // console line.
        n = 0;
        System.out.print("\r                                                                        \r");
        System.out.print("Build links between nodes: ");
      }
      n++;


    }

    System.out.print("\r                                                                        \r");
    System.out.print("Build links between nodes: ");

    // The result is read from the static builtLinks, which also holds links from any earlier call.
    String[][] linkInfo = new String[builtLinks.size()][10];

    for (int i = 0; i < builtLinks.size(); i++) {
      String[] link = (String[]) builtLinks.get(i);
      for (int j = 0; j < 10; j++) {
          linkInfo[i][j] = link[j];
      }
    }

    System.out.println(" OK");
    return linkInfo;

  } // end buildlinks


    /**
     * Finds the pair of nodes whose counter deltas match best (lowest relative difference).
     * Returns the two row indices, or -1 and -1 when no pair lies within the given accuracy.
     * A matching pair with a non-zero difference is recorded in builtLinks and logged.
     */
    private static ArrayList findBestPair(String[][] nodes, double[][] deltas, double accuracy) {
        ArrayList result = new ArrayList();
        // minDelta starts at 999999999, so any candidate scoring lower replaces it.
        double minDelta = 999999999;
        int bestRow1 = -1;
        int bestRow2 = -1;
        String bestType = null;
        // Largest ratio between opposite counters that still counts as a candidate pair
        double ratioLimit = 2.0 * (accuracy + 2.0) / (2.0 - accuracy);

        // With accuracy 0.2 the ratio limit is 2 × 2.2 / 1.8, about 2.44, so a counter pair is a
        // candidate only if one value is at most about 2.44 times the other. Every ordered pair
        // (j, k) is tried, and (k, j) separately, because the formulas compare j's columns with
        // k's crosswise.
        for (int j = 0; j < nodes.length; j++) {
            if (nodes[j][0].equalsIgnoreCase("-"))
                continue;
            for (int k = 0; k < nodes.length; k++) {
                if (nodes[k][0].equalsIgnoreCase("-"))
                    continue;
                // Two rows of the same node never form a link.
                if (nodes[j][0].equals(nodes[k][0]))
                    continue;

                // Pre-filter: at least one direction must lie within the accepted ratio
                if ((deltas[k][1] > ratioLimit * deltas[j][0] || deltas[k][1] < deltas[j][0] / ratioLimit)
                        && (deltas[k][0] > ratioLimit * deltas[j][1] || deltas[k][0] < deltas[j][1] / ratioLimit))
                    continue;

                double[] first = deltas[j];
                double[] second = deltas[k];
                double[][] pairDeltas = new double[4][2];
                double pairDelta = 0.0;
                String linkType = "";

                // Columns 2 and 3 are compared crosswise, k's 3 with j's 2 and k's 2 with j's 3,
                // as the relative difference 2|a − b|/(a + b): 100 against 90 gives 20/190, about
                // 0.105. Two zeros give 0.
                if (second[3] + first[2] != 0.0)
                    pairDeltas[1][0] = 2.0 * Math.abs(second[3] - first[2]) / (second[3] + first[2]);
                else
                    pairDeltas[1][0] = 0.0;
                if (second[2] + first[3] != 0.0)
                    pairDeltas[1][1] = 2.0 * Math.abs(second[2] - first[3]) / (second[2] + first[3]);
                else
                    pairDeltas[1][1] = 0.0;

                String duplex;
                int mode;
                // Column 8 must be 2.0 on both sides to reach classifyBcast, and 3.0 on both sides
                // to go straight to the broadcast test. Any other combination is half duplex.
                // Modes: 0 undecided, 1 bcast, 2 no_bcast, 3 scored out.
                if (first[8] == 2.0 && second[8] == 2.0) {
                    duplex = "full";
                    // classifyBcast receives column 9 and column 10 of both rows, the codes for
                    // fields 12 and 13 built in buildLinks.
                    mode = classifyBcast(first[9], second[9], first[10], second[10]);
                } else if (first[8] == 3.0 && second[8] == 3.0) {
                    duplex = "full";
                    mode = 0;
                } else {
                    duplex = "half";
                    mode = 2;
                }

                // Undecided: broadcast only if the broadcast counters agree within the accuracy
                if (mode == 0) {
                    // In the undecided case the crossed columns 4 and 5 decide: both differences
                    // at or below the accuracy make the pair "bcast", anything else "no_bcast".
                    if (second[5] + first[4] != 0.0)
                        pairDeltas[2][0] = 2.0 * Math.abs(second[5] - first[4]) / (second[5] + first[4]);
                    else
                        pairDeltas[2][0] = 0.0;
                    if (second[4] + first[5] != 0.0)
                        pairDeltas[2][1] = 2.0 * Math.abs(second[4] - first[5]) / (second[4] + first[5]);
                    else
                        pairDeltas[2][1] = 0.0;
                    if (!(pairDeltas[2][0] > accuracy) && !(pairDeltas[2][1] > accuracy))
                        mode = 1;
                    else
                        mode = 2;
                }

                if (mode == 1) {
                    linkType = "bcast";
                    // For bcast the crossed columns 0 and 1 are compared too, and columns 4 and 5
                    // are computed again; all three pairs feed the mean below.
                    if (second[1] + first[0] != 0.0)
                        pairDeltas[0][0] = 2.0 * Math.abs(second[1] - first[0]) / (second[1] + first[0]);
                    else
                        pairDeltas[0][0] = 0.0;
                    if (second[0] + first[1] != 0.0)
                        pairDeltas[0][1] = 2.0 * Math.abs(second[0] - first[1]) / (second[0] + first[1]);
                    else
                        pairDeltas[0][1] = 0.0;
                    if (second[5] + first[4] != 0.0)
                        pairDeltas[2][0] = 2.0 * Math.abs(second[5] - first[4]) / (second[5] + first[4]);
                    else
                        pairDeltas[2][0] = 0.0;
                    if (second[4] + first[5] != 0.0)
                        pairDeltas[2][1] = 2.0 * Math.abs(second[4] - first[5]) / (second[4] + first[5]);
                    else
                        pairDeltas[2][1] = 0.0;
                }

                if (mode == 2) {
                    linkType = "no_bcast";
                    if (second[1] + first[0] != 0.0) {
                        // For no_bcast the column 0/1 difference is reduced by 42 times the column
                        // 4/5 difference in both numerator and denominator, then clamped at 0.
                        // With values 1000 and 900 and a 4/5 difference of 1 this gives 2 × (100 −
                        // 42)/(1900 − 42), about 0.062.
                        double correction = Math.abs(second[5] - first[4]) * 42.0;
                        pairDeltas[0][0] = 2.0 * (Math.abs(second[1] - first[0]) - correction) / (second[1] + first[0] - correction);
                    } else {
                        pairDeltas[0][0] = 0.0;
                    }
                    if (pairDeltas[0][0] < 0.0)
                        pairDeltas[0][0] = 0.0;
                    if (second[0] + first[1] != 0.0) {
                        double correction = Math.abs(second[4] - first[5]) * 42.0;
                        pairDeltas[0][1] = 2.0 * (Math.abs(second[0] - first[1]) - correction) / (second[0] + first[1] - correction);
                    } else {
                        pairDeltas[0][1] = 0.0;
                    }
                    if (pairDeltas[0][1] < 0.0)
                        pairDeltas[0][1] = 0.0;
                }

                // Half duplex uses only the column 2/3 pair: the smaller direction when both are
                // non-zero, otherwise the non-zero one. Forward 0.05 and backward 0.1 give 0.05;
                // both zero give 0.
                if (duplex.equals("half")) {
                    double forward = pairDeltas[1][0];
                    double backward = pairDeltas[1][1];
                    if (forward != 0.0 && backward != 0.0) {
                        if (forward < backward)
                            pairDelta = forward;
                        else
                            pairDelta = backward;
                    } else if (forward == 0.0) {
                        pairDelta = backward;
                    } else if (backward == 0.0) {
                        pairDelta = forward;
                    }
                } else if (mode == 3) {
                    // This value never beats the start value of minDelta, so a pair that
                    // classifyBcast returns as 3 is never chosen.
                    pairDelta = 999999999;
                } else {
                    // Full duplex averages the pairs per direction, then the two directions,
                    // ignoring a direction whose mean is 0. With pairs (0.1, 0.2) and (0.3, 0.0)
                    // in no_bcast mode, forward is 0.2, backward 0.1 and the score 0.15.
                    double meanForward = 0.0;
                    double meanBackward = 0.0;
                    if (mode == 1) {
                        meanForward = (pairDeltas[0][0] + pairDeltas[1][0] + pairDeltas[2][0]) / 3.0;
                        meanBackward = (pairDeltas[0][1] + pairDeltas[1][1] + pairDeltas[2][1]) / 3.0;
                    }
                    if (mode == 2) {
                        meanForward = (pairDeltas[0][0] + pairDeltas[1][0]) / 2.0;
                        meanBackward = (pairDeltas[0][1] + pairDeltas[1][1]) / 2.0;
                    }
                    if (meanForward != 0.0 && meanBackward != 0.0) {
                        pairDelta = (meanForward + meanBackward) / 2.0;
                    } else if (meanForward == 0.0) {
                        pairDelta = meanBackward;
                    } else if (meanBackward == 0.0) {
                        pairDelta = meanForward;
                    }
                }

                // Strict less-than keeps the first pair found on a tie, in order of j, then k.
                if (pairDelta < minDelta) {
                    minDelta = pairDelta;
                    bestRow1 = j;
                    bestRow2 = k;
                    if (linkType.equals("bcast"))
                        bestType = "bcast";
                    else
                        bestType = "no_bcast";
                }
            }
        }

        // The best score must be at most the accuracy; no candidate at all also gives -1 and -1.
        if (bestRow1 < 0 || bestRow2 < 0 || minDelta > accuracy) {
            result.add(Integer.valueOf(-1));
            result.add(Integer.valueOf(-1));
            return result;
        }

        result.add(Integer.valueOf(bestRow1));
        result.add(Integer.valueOf(bestRow2));

        // A score of exactly 0 returns the rows but records nothing.
        if (minDelta > 0) {
            String[] builtLink = new String[10];
            // A built link holds the first four node fields of each end, the score as text and the
            // type.
            builtLink[0] = nodes[bestRow1][0];
            builtLink[1] = nodes[bestRow1][1];
            builtLink[2] = nodes[bestRow1][2];
            builtLink[3] = nodes[bestRow1][3];

            builtLink[4] = nodes[bestRow2][0];
            builtLink[5] = nodes[bestRow2][1];
            builtLink[6] = nodes[bestRow2][2];
            builtLink[7] = nodes[bestRow2][3];

            builtLink[8] = String.valueOf(minDelta);
            builtLink[9] = bestType;

            builtLinks.add(builtLink);
            writeToFile(SchemaBuilder.logFileName, builtLink[0] + "\t" + builtLink[1] + "\t" + builtLink[2] + "\t" + builtLink[3] + "\t" + builtLink[4] + "\t" + builtLink[5] + "\t" + builtLink[6] + "\t" + builtLink[7] + "\t" + builtLink[8] + "\t" + bestType, false);
        }
        return result;
    }

    /**
     * Matches and compares test results between two sets of link data.
     */
    public static String[][] matchLinks(String[][] tempLinks1, String[][] tempLinks2) {
        ArrayList tempLinks = new ArrayList();
        int equalId1, equalId2;
        System.out.print("Test links between nodes: ");
        writeToFile(SchemaBuilder.logFileName, "result_test_links: ", false);

        // Each first-set row is matched with the first second-set row agreeing on fields 0, 1, 3
        // and 4; the break after handling stops the search for that row.
        for (int j = 0; j < tempLinks1.length; j++) {
            for (int k = 0; k < tempLinks2.length; k++) {
                if (tempLinks1[j][0].equals(tempLinks2[k][0]) && tempLinks1[j][1].equals(tempLinks2[k][1])
                        && tempLinks1[j][3].equals(tempLinks2[k][3]) && tempLinks1[j][4].equals(tempLinks2[k][4])) {

                    // Skip entries with missing counters
                    boolean firstNotNull = tempLinks1[j][6] != null && tempLinks1[j][7] != null
                            && tempLinks1[j][8] != null && tempLinks1[j][9] != null
                            && tempLinks1[j][10] != null && tempLinks1[j][11] != null
                            && tempLinks1[j][12] != null && tempLinks1[j][13] != null
                            && tempLinks1[j][14] != null && tempLinks1[j][15] != null
                            && tempLinks1[j][16] != null && tempLinks1[j][17] != null
                            && !tempLinks1[j][6].equalsIgnoreCase("NULL") && !tempLinks1[j][7].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][8].equalsIgnoreCase("NULL") && !tempLinks1[j][9].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][10].equalsIgnoreCase("NULL") && !tempLinks1[j][11].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][12].equalsIgnoreCase("NULL") && !tempLinks1[j][13].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][14].equalsIgnoreCase("NULL") && !tempLinks1[j][15].equalsIgnoreCase("NULL")
                            && !tempLinks1[j][16].equalsIgnoreCase("NULL") && !tempLinks1[j][17].equalsIgnoreCase("NULL");

                    boolean secondNotNull = tempLinks2[k][6] != null && tempLinks2[k][7] != null
                            && tempLinks2[k][8] != null && tempLinks2[k][9] != null
                            && tempLinks2[k][10] != null && tempLinks2[k][11] != null
                            && tempLinks2[k][12] != null && tempLinks2[k][13] != null
                            && tempLinks2[k][14] != null && tempLinks2[k][15] != null
                            && tempLinks2[k][16] != null && tempLinks2[k][17] != null
                            && !tempLinks2[k][6].equalsIgnoreCase("NULL") && !tempLinks2[k][7].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][8].equalsIgnoreCase("NULL") && !tempLinks2[k][9].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][10].equalsIgnoreCase("NULL") && !tempLinks2[k][11].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][12].equalsIgnoreCase("NULL") && !tempLinks2[k][13].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][14].equalsIgnoreCase("NULL") && !tempLinks2[k][15].equalsIgnoreCase("NULL")
                            && !tempLinks2[k][16].equalsIgnoreCase("NULL") && !tempLinks2[k][17].equalsIgnoreCase("NULL");

                    // If either row has a missing or "NULL" counter in fields 6 to 17, the
                    // first-set row gets no link and its search stops.
                    if (!(firstNotNull && secondNotNull)) {
                        break;
                    }

                    // Counter differences: octets, unicast and broadcast packets, in and out, of
                    // end 1 (fields 6-7, 10-11, 14-15) and end 2 (fields 8-9, 12-13, 16-17).
                    double inOctets1, outOctets1, inUcast1, outUcast1, inBcast1, outBcast1;
                    double inOctets2, outOctets2, inUcast2, outUcast2, inBcast2, outBcast2;

                    // Parse and calculate deltas for each interface counter (32-bit counters may wrap)
                    equalId1 = 6;
                    // Each counter delta is second minus first, with the same 2^32 correction for
                    // wrapped counters as in buildLinks.
                    inOctets1 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inOctets1 < 0)
                        inOctets1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 7;
                    outOctets1 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outOctets1 < 0)
                        outOctets1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 8;
                    inOctets2 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inOctets2 < 0)
                        inOctets2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 9;
                    outOctets2 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outOctets2 < 0)
                        outOctets2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 10;
                    inUcast1 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inUcast1 < 0)
                        inUcast1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 11;
                    outUcast1 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outUcast1 < 0)
                        outUcast1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 12;
                    inUcast2 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inUcast2 < 0)
                        inUcast2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 13;
                    outUcast2 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outUcast2 < 0)
                        outUcast2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 14;
                    inBcast1 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inBcast1 < 0)
                        inBcast1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 15;
                    outBcast1 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outBcast1 < 0)
                        outBcast1 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    equalId1 = 16;
                    inBcast2 = Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);
                    if (inBcast2 < 0)
                        inBcast2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId1]) - Double.parseDouble(tempLinks1[j][equalId1]);

                    equalId2 = 17;
                    outBcast2 = Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);
                    if (outBcast2 < 0)
                        outBcast2 = 4294967296d + Double.parseDouble(tempLinks2[k][equalId2]) - Double.parseDouble(tempLinks1[j][equalId2]);

                    if (inOctets1 >= 0 && inUcast1 >= 0 && outOctets1 >= 0
                            && outOctets2 >= 0 && outUcast1 >= 0 && inOctets2 >= 0
                            && inUcast2 >= 0 && outUcast2 >= 0) {

                        // The link keeps fields 0 and 1 and fields 3 and 4 of the first-set row,
                        // the larger field 22 of the two rows, and the score.
                        String[] tempLink = new String[6];
                        tempLink[0] = tempLinks1[j][0];
                        tempLink[1] = tempLinks1[j][1];
                        tempLink[2] = tempLinks1[j][3];
                        tempLink[3] = tempLinks1[j][4];

                        // Field 22 is compared as a long, so both rows must hold an integer there:
                        // "1500" against "9000" keeps "9000".
                        if (Long.parseLong(tempLinks1[j][22]) > Long.parseLong(tempLinks2[k][22]))
                            tempLink[4] = tempLinks1[j][22];
                        else
                            tempLink[4] = tempLinks2[k][22];

                        boolean full_duplex = false;
                        // Both ends in the same mode, both "s" or both "r", counts as full duplex;
                        // a mixed pair uses the unicast-only score.
                        if (tempLinks1[j][2].equals("s") && tempLinks1[j][5].equals("s")
                                || tempLinks1[j][2].equals("r") && tempLinks1[j][5].equals("r"))
                            full_duplex = true;

                        double delta = 0;
                        double deltas[][] = new double[4][2];

                        // Field 23 "bcast" together with full duplex compares all three counter
                        // pairs without correction.
                        if (tempLinks1[j][23].equals("bcast") && full_duplex) {
                            if (inOctets1 + outOctets2 != 0)
                                deltas[0][0] = 2 * (Math.abs(inOctets1 - outOctets2)) / (inOctets1 + outOctets2);
                            else
                                deltas[0][0] = 0;
                            if (inOctets2 + outOctets1 != 0)
                                deltas[0][1] = 2 * (Math.abs(inOctets2 - outOctets1)) / (inOctets2 + outOctets1);
                            else
                                deltas[0][1] = 0;

                            if (inUcast1 + outUcast2 != 0)
                                deltas[1][0] = 2 * (Math.abs(inUcast1 - outUcast2)) / (inUcast1 + outUcast2);
                            else
                                deltas[1][0] = 0;
                            if (inUcast2 + outUcast1 != 0)
                                deltas[1][1] = 2 * (Math.abs(inUcast2 - outUcast1)) / (inUcast2 + outUcast1);
                            else
                                deltas[1][1] = 0;

                            if (inBcast1 + outBcast2 != 0)
                                deltas[2][0] = 2 * (Math.abs(inBcast1 - outBcast2)) / (inBcast1 + outBcast2);
                            else
                                deltas[2][0] = 0;
                            if (inBcast2 + outBcast1 != 0)
                                deltas[2][1] = 2 * (Math.abs(inBcast2 - outBcast1)) / (inBcast2 + outBcast1);
                            else
                                deltas[2][1] = 0;
                        } else {
                            // The difference between fields 14 and 17 (16 and 15 backward),
                            // multiplied by 42, is taken off both the numerator and the
                            // denominator, and each result is clamped at 0 below.
                            if (inOctets1 + outOctets2 != 0) {
                                double correction = Math.abs(inBcast1 - outBcast2) * 42;
                                deltas[0][0] = 2 * (Math.abs(inOctets1 - outOctets2) - correction) / (inOctets1 + outOctets2 - correction);
                            } else
                                deltas[0][0] = 0;

                            if (deltas[0][0] < 0)
                                deltas[0][0] = 0;

                            if (inOctets2 + outOctets1 != 0) {
                                double correction = Math.abs(inBcast2 - outBcast1) * 42;
                                deltas[0][1] = 2 * (Math.abs(inOctets2 - outOctets1) - correction) / (inOctets2 + outOctets1 - correction);
                            } else
                                deltas[0][1] = 0;

                            if (deltas[0][1] < 0)
                                deltas[0][1] = 0;

                            if (inUcast1 + outUcast2 != 0)
                                deltas[1][0] = 2 * (Math.abs(inUcast1 - outUcast2)) / (inUcast1 + outUcast2);
                            else
                                deltas[1][0] = 0;

                            if (inUcast2 + outUcast1 != 0)
                                deltas[1][1] = 2 * (Math.abs(inUcast2 - outUcast1)) / (inUcast2 + outUcast1);
                            else
                                deltas[1][1] = 0;
                        }

                        // Half duplex takes the smaller unicast difference even when it is 0.
                        if (!full_duplex) {
                            if (deltas[1][0] < deltas[1][1])
                                delta = deltas[1][0];
                            else
                                delta = deltas[1][1];
                        } else {
                            double meanForward;
                            double meanBackward;
                            if (tempLinks1[j][23].equals("bcast")) {
                                meanForward = (deltas[0][0] + deltas[1][0] + deltas[2][0]) / 3;
                                meanBackward = (deltas[0][1] + deltas[1][1] + deltas[2][1]) / 3;
                            } else {
                                meanForward = (deltas[0][0] + deltas[1][0]) / 2;
                                meanBackward = (deltas[0][1] + deltas[1][1]) / 2;
                            }
                            // Full duplex averages the two per-direction means; bcast uses three
                            // pairs per direction, anything else two.
                            delta = (meanForward + meanBackward) / 2;
                        }

                        // The score is stored as text in field 5, the field uniqueLinks and
                        // addHalfLinks parse as a number.
                        tempLink[5] = String.valueOf(delta);
                        writeToFile(SchemaBuilder.logFileName, tempLink[0] + "\t" + tempLink[1] + "\t" + tempLink[2] + "\t" + tempLink[3] + "\t" + tempLink[4] + "\t" + tempLink[5], false);
                        tempLinks.add(tempLink);
                    }
                    break;
                }
            }
        }

        String compareLinks[][] = new String[tempLinks.size()][6];
        for (int i = 0; i < tempLinks.size(); i++) {
            String[] tempStringArray = (String[]) tempLinks.get(i);
            for (int j = 0; j < 6; j++) {
                compareLinks[i][j] = tempStringArray[j];
            }
        }

        System.out.println(" OK");
        return compareLinks;
    }


    /**
     * Hands an SNMP information query for every node to the free worker slots
     * and collects the finished results until all nodes are done.
     */
    public static String[][] collectNodeInfo(String[][] nodes) {
        String[] myresult1;

        int pointer = 0;
        boolean finished_scanning = false;
        boolean threadtable_ready;
        ArrayList targetList = new ArrayList();
        System.out.println("Get information from nodes ...");
        writeToFile(SchemaBuilder.logFileName, "Get information from nodes ...", false);
        writeToFile(SchemaBuilder.logFileName, "maxprocess=" + SchemaBuilder.bucketCount, false);
        // initialize tables
        for (int i = 0; i < SchemaBuilder.bucketCount; i++) {
            // bucketCount slots are used with field 9 as both the busy and the ready marker; only
            // fields 0 and 1 are cleared here, so field 9 must already be null.
            SchemaBuilder.threadLabels[i] = null;
            SchemaBuilder.threadRows[i][0] = null;
            SchemaBuilder.threadRows[i][1] = null;
        }
        // Each pass hands out at most one node, checks whether all slots are idle, drains finished
        // rows and sleeps one second. nodes must end with a row whose address is null.
        do {
            // create new threads to run
            if (nodes[pointer][0] == null) {
            	// no more device
                finished_scanning = true;
            }
            else {
                for (int i = 0; i < SchemaBuilder.bucketCount; i++) {
                    if ((SchemaBuilder.threadLabels[i] == null) && (SchemaBuilder.threadRows[i][9] == null) && (nodes[pointer][0] != null)) {
                        // The command passes the address and version, the first two fields of a
                        // node row.
                        SchemaBuilder.threadLabels[i] = "snmp_get_information " + nodes[pointer][0] + " " + nodes[pointer][1];
                        pointer++;
                        break;
                    }
                }
            }

            // check if all threads finished
            threadtable_ready = true;
            for (int i = 0; i < SchemaBuilder.bucketCount; i++) {
                // Idle means no label, no field 9 and no node left; field 9 is then null
                // everywhere, so stopping here loses no result.
                if (!((SchemaBuilder.threadLabels[i] == null) && (SchemaBuilder.threadRows[i][9] == null) && finished_scanning)) {
                    threadtable_ready = false;
                    break;
                }
            }
            if (threadtable_ready) {
                break;
            }

            // transfer threads status
            for (int i = 0; i < SchemaBuilder.bucketCount; i++) {
                // find a thread finished to store results
                if (SchemaBuilder.threadRows[i][9] != null) {
                	// if a thread finished
                    System.out.print("\r                                                                        \r");
                    System.out.print(SchemaBuilder.threadRows[i][0] + "\t" + "OK");

                    // store results into target list
                    myresult1 = new String[10];
                    myresult1[0] = SchemaBuilder.threadRows[i][0];
                    myresult1[1] = SchemaBuilder.threadRows[i][1];
                    myresult1[2] = SchemaBuilder.threadRows[i][2];
                    myresult1[3] = SchemaBuilder.threadRows[i][3];
                    myresult1[4] = SchemaBuilder.threadRows[i][4];
                    myresult1[5] = SchemaBuilder.threadRows[i][5];
                    myresult1[6] = SchemaBuilder.threadRows[i][6];
                    myresult1[7] = SchemaBuilder.threadRows[i][7];
                    myresult1[8] = SchemaBuilder.threadRows[i][8];
                    myresult1[9] = SchemaBuilder.threadRows[i][9];

                    // The log line joins the ten fields with ';', the separator node lines in the
                    // map file also use.
                    String outString = myresult1[0];
                    for (int j = 1; j < 10; j++) {
                        outString += ";" + myresult1[j];
                    }
                    writeToFile(SchemaBuilder.logFileName, outString, false);
                    targetList.add(myresult1);

                    // empty running file
                    SchemaBuilder.threadRows[i][0] = null;
                    SchemaBuilder.threadRows[i][1] = null;
                    SchemaBuilder.threadRows[i][2] = null;
                    SchemaBuilder.threadRows[i][3] = null;
                    SchemaBuilder.threadRows[i][4] = null;
                    SchemaBuilder.threadRows[i][5] = null;
                    SchemaBuilder.threadRows[i][6] = null;
                    SchemaBuilder.threadRows[i][7] = null;
                    SchemaBuilder.threadRows[i][8] = null;
                    SchemaBuilder.threadRows[i][9] = null;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
        } while (!threadtable_ready);
        String[][] result = new String[targetList.size()][10];
        for (int i = 0; i < targetList.size(); i++) {
            myresult1 = (String[]) targetList.get(i);
            for (int j = 0; j < 10; j++) {
                result[i][j] = myresult1[j];
            }
        }
        System.out.print("\r                                                                        \r");
        return result;
    }
    


    /**
     * Collect node information for a specific device.
     * Queries various SNMP OIDs to gather system information, interfaces, and routes.
     */
    public static String[] collectDeviceInfo(String[] myinformation) {
        // The OID lists end with a null that the query loops stop at; each array has room for 100
        // entries.
        String[] sysgetoid = new String[100];
        String[] syswalkoid = new String[100];
        int roid = 0, i = 0;
        String[] hash;
        String[] myresult = new String[10];

        String[] values = new String[16];
        String myversion;
        // One list per walked column, 45 in all, of which the walk loop fills columns 0 to 42.
        ArrayList[] table = new ArrayList[45];

        // find snmp version
        myversion = myinformation[1];

        // define query oids
        sysgetoid[0] = SnmpClient.sysDescr;
        sysgetoid[1] = SnmpClient.sysUpTime;
        sysgetoid[2] = SnmpClient.sysContact;
        sysgetoid[3] = SnmpClient.sysName;
        sysgetoid[4] = SnmpClient.sysLocation;
        sysgetoid[5] = SnmpClient.ipForwarding;
        sysgetoid[6] = null;
        syswalkoid[0] = SnmpClient.ifDescr;
        syswalkoid[1] = SnmpClient.ifType;
        syswalkoid[2] = SnmpClient.ifMtu;
        syswalkoid[3] = SnmpClient.ifSpeed;
        syswalkoid[4] = SnmpClient.ifPhysAddress;
        syswalkoid[5] = SnmpClient.ifAdminStatus;
        syswalkoid[6] = SnmpClient.ifOperStatus;
        syswalkoid[7] = SnmpClient.ipAdEntIfIndex;
        syswalkoid[8] = SnmpClient.ipAdEntNetMask;
        syswalkoid[9] = SnmpClient.ipRouteDest;
        syswalkoid[10] = SnmpClient.ipRouteMetric1;
        syswalkoid[11] = SnmpClient.ipRouteNextHop;
        syswalkoid[12] = SnmpClient.ipRouteType;
        syswalkoid[13] = SnmpClient.ipRouteProto;
        syswalkoid[14] = SnmpClient.ipRouteAge;
        syswalkoid[15] = SnmpClient.ipRouteMask;
        syswalkoid[16] = SnmpClient.vlanStaticName;
        syswalkoid[17] = SnmpClient.ifInOctets;
        syswalkoid[18] = SnmpClient.ifInUcastPkts;
        syswalkoid[19] = SnmpClient.ifInDiscards;
        syswalkoid[20] = SnmpClient.ifOutOctets;
        syswalkoid[21] = SnmpClient.ifOutUcastPkts;
        syswalkoid[22] = SnmpClient.ifOutDiscards;
        syswalkoid[23] = SnmpClient.ifHCInOctets;
        syswalkoid[24] = SnmpClient.ifHCOutOctets;
        syswalkoid[25] = SnmpClient.ifHCInUcastPkts;
        syswalkoid[26] = SnmpClient.ifHCOutUcastPkts;
        syswalkoid[27] = SnmpClient.ifHCInBroadcastPkts;
        syswalkoid[28] = SnmpClient.ifHCOutBroadcastPkts;
        syswalkoid[29] = SnmpClient.ifInBroadcastPkts;
        syswalkoid[30] = SnmpClient.ifName;
        syswalkoid[31] = SnmpClient.ifAlias;
        syswalkoid[32] = SnmpClient.asanteColumn7;
        syswalkoid[33] = SnmpClient.radlanColumn4;
        syswalkoid[34] = SnmpClient.foundryColumn4;
        syswalkoid[35] = SnmpClient.ciscoC2900Column32;
        syswalkoid[36] = SnmpClient.ifMauType;
        syswalkoid[37] = SnmpClient.dot3StatsDuplexStatus;
        syswalkoid[38] = SnmpClient.ifIndex;
        syswalkoid[39] = SnmpClient.ipNetToMediaPhysAddress;
        syswalkoid[40] = SnmpClient.ipNetToMediaNetAddress;
        syswalkoid[41] = SnmpClient.dot1dTpFdbAddress;
        syswalkoid[42] = SnmpClient.dot1dTpFdbPort;
        syswalkoid[43] = null;


        // create mytable
        for (i = 0; i < 45; i++) {
            table[i] = new ArrayList();
        }
        boolean nodeNeedLogin = false;

        // The six gets run in order; the first without a reply stops them, and the method then
        // returns the ten-field result while every field is still null.
        while (sysgetoid[roid] != null) {
            SnmpQuery query = new SnmpQuery(myinformation[0], SchemaBuilder.community, sysgetoid[roid], myversion, "get", 3);
            query.start();
            if (query.getResult[1] == null) {
                values[roid] = null;
               nodeNeedLogin = true;
               break;
                
            }
            else {
                // Line breaks in a reply become spaces or are removed, so values stay on one line
                // of the map file.
                values[roid] = query.getResult[1].replaceAll("\n", " ");
                values[roid] = values[roid].replaceAll("\r", "");
            }
            roid++;
        }

        if(nodeNeedLogin)
        {
        	return myresult;
        }
        roid = 0;
        int maxroid = 0;
        // Each walked column is copied into table[roid]; maxroid tracks the longest column to size
        // the table.
        while (syswalkoid[roid] != null) {
            i = 0;
            SnmpQuery query = new SnmpQuery(myinformation[0], SchemaBuilder.community, syswalkoid[roid], myversion, "walk", 3);
            query.start();
            // For columns 39 to 42 the walk is run a second time and only the second result is
            // kept.
            if ((roid == 39) || (roid == 40) || (roid == 41) || (roid == 42)) {
                query = new SnmpQuery(myinformation[0], SchemaBuilder.community, syswalkoid[roid], myversion, "walk", 3);
                
                query.start();
            }
            for (i = 0; i < query.walkResults.size(); i++) {
                hash = (String[]) query.walkResults.get(i);
                table[roid].add(hash);
            }
            if (query.walkResults.size() > maxroid) {
                maxroid = query.walkResults.size();
            }

            query.walkResults.clear();
            roid++;
        }
        // mytable[row][0][col] holds the walk key and [row][1][col] the value. The extra row
        // beyond the longest column guarantees every column ends in a null, which all the loops
        // below rely on.
        String[][][] mytable = new String[maxroid + 1][2][45];
        for (i = 0; i < 45; i++) {
            for (int j = 0; j < table[i].size(); j++) {
                hash = (String[]) table[i].get(j);
                mytable[j][0][i] = hash[0];
                mytable[j][1][i] = hash[1];
            }
        }

        // Fields 1 to 6 take the six get values in OID order.
        myresult[0] = myinformation[0];
        myresult[1] = values[0];
        myresult[2] = values[1];
        myresult[3] = values[2];
        myresult[4] = values[3];
        myresult[5] = values[4];
        myresult[6] = values[5];

        // check if interfaces have duplicated names, if yes replace them with the value looked up from column 30
        String previous = null;
        boolean duplicated = false;
        // Names repeat when two adjacent rows of column 0 hold equal values; every name is then
        // replaced by lookupValue against column 30, which keeps the original when no column 30
        // key ends in the same index.
        for (i = 0; mytable[i][0][0] != null; i++) {
            if (mytable[i][1][0].equals(previous)) {
                duplicated = true;
                break;
            }
            previous = mytable[i][1][0];
        }
        if (duplicated) {
            String myifname;
            i = 0;
            while (mytable[i][0][0] != null) {
                // remove space in ifName
                myifname = lookupValue(mytable, i, 0, 30);
                myifname = myifname.replaceAll(" ", "_");
                mytable[i][1][0] = myifname;
                i++;
            }
        }

        ArrayList neirecord;
        boolean recordBuilt = false;

        // try each way of reading neighbor records until one reports success
        neirecord = buildSummaries(mytable);
        // The builders are tried in a fixed order, buildSummaries, buildLinkedRecords,
        // buildRecords, buildLinkEntries, and the first reporting a record wins; if none does,
        // field 9 keeps the last builder's string, possibly empty.
        myresult[9] = (String) neirecord.get(0);
        recordBuilt = ((Boolean) neirecord.get(1)).booleanValue();

        if (!recordBuilt) {
            neirecord = buildLinkedRecords(mytable);
            myresult[9] = (String) neirecord.get(0);
            recordBuilt = ((Boolean) neirecord.get(1)).booleanValue();
        }

        if (!recordBuilt) {
            neirecord = buildRecords(mytable);
            myresult[9] = (String) neirecord.get(0);
            recordBuilt = ((Boolean) neirecord.get(1)).booleanValue();
        }

        if (!recordBuilt) {
            neirecord = buildLinkEntries(mytable);
            myresult[9] = (String) neirecord.get(0);
            recordBuilt = ((Boolean) neirecord.get(1)).booleanValue();
        }

        // collect neighbor ports from the fourth field of each record: neiport1:neiport2:neiport3
        String[] neiarray;
        String[] neistring;
        int j;
        String[] myintfarray = new String[SchemaBuilder.maxPorts];
        String[] neiport;

        // Field 3 of every '|'-separated record is read as a ':'-joined name list: a record
        // "a,b,c,x:y,," adds x and y. Records with fewer than four fields add nothing.
        if (myresult[9] != null) {
            neiarray = myresult[9].split("\\|");
            j = 0;
            for (i = 0; i < neiarray.length; i++) {
                neistring = neiarray[i].split(",");
                if ((neistring.length > 3) && ((neistring[3] != null) && (!neistring[3].equals("")))) {
                    neiport = neistring[3].split(":");
                    for (int k1 = 0; k1 < neiport.length; k1++) {
                        myintfarray[j] = neiport[k1];
                        j++;
                    }
                }
            }
            // myintfarray has maxPorts slots and is null-terminated, so all collected names plus
            // the null must fit.
            myintfarray[j] = null;
        }

        // create interface summary table
        i = 0;
        j = 0;
        // table0 is field-major: table0[f][j] is field f of the j-th kept interface, with the
        // field numbers listed below.
        String[][] table0 = new String[64][maxroid + 1];
        String myaddress;

        // 0: ifname, 1: ifmtu, 2: ifspeed:ifduplex, 3: ifphysaddress,
        // 4: ifadminstatus, 5: ifoperstatus, 6: looked-up value,
        // 7: mapped port, 8: vlan bits, 9: vlan members

        while (mytable[i][0][0] != null) {
            // only interfaces with a type code between 1 and 255
            if (mytable[i][1][1] != null) {
                // The type value must be one to three digits and between 1 and 255; other rows are
                // left out of the summary.
                if (mytable[i][1][1].matches("[0-9]{1,3}")) {
                    if ((Integer.valueOf(mytable[i][1][1]).intValue() > 0) && (Integer.valueOf(mytable[i][1][1]).intValue() < 256)) {
                        // type 53 is kept only if its index is found in column 7
                        if (mytable[i][1][1].equals("53")) {
                            // For type 53 the interface index, the last part of its key, must
                            // appear among the column 7 values; otherwise the row is skipped.
                            myaddress = mytable[i][0][0].substring(mytable[i][0][0].lastIndexOf(".") + 1, mytable[i][0][0].length());
                            boolean foundvlan = false;
                            for (int j1 = 0; mytable[j1][1][7] != null; j1++) {
                                if (myaddress.equals(mytable[j1][1][7])) {
                                    foundvlan = true;
                                    break;
                                }
                            }
                            if (!foundvlan) {
                                i++;
                                continue;
                            }
                        }

                        // 0: name
                        if ((mytable[i][1][1].equals("53")) && (mytable[i][1][0].toLowerCase().indexOf("vlan") < 0)) {
                            // Such a name gets the prefix "Vlan ", so "10" becomes "Vlan 10";
                            // names already containing "vlan" in any letter case are kept.
                            table0[0][j] = "Vlan " + mytable[i][1][0];
                        }
                        else {
                            // Fields 1 to 5 come from columns 2 to 6 of the same row. Field 2 is
                            // the speed, ':' and a duplex word from the first of columns 32 to 37
                            // whose key exists: 32, 34 and 37 map 3 to full and 2 to half, 33 maps
                            // 2 and 1, 35 maps 1 and 2, 36 reads the last dotted part of its
                            // value; anything else is "unknown". Speed "100000000" with column 32
                            // value "3" gives "100000000:full-duplex".
                            table0[0][j] = mytable[i][1][0];
                        }

                        // 1: ifmtu
                        table0[1][j] = mytable[i][1][2];

                        // 2: ifspeed
                        table0[2][j] = mytable[i][1][3];

                        // 2: append ifduplex
                        table0[2][j] = table0[2][j] + ":" + ((mytable[i][0][32] != null ? (mytable[i][1][32].equals("3") ? "full-duplex" : (mytable[i][1][32].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][33] != null ? (mytable[i][1][33].equals("2") ? "full-duplex" : (mytable[i][1][33].equals("1") ? "half-duplex" : "unknown")) : (mytable[i][0][34] != null ? (mytable[i][1][34].equals("3") ? "full-duplex" : (mytable[i][1][34].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][35] != null ? (mytable[i][1][35].equals("1") ? "full-duplex" : (mytable[i][1][35].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][36] != null ? ((!mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("11") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("13") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("16") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("18") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("20")) ? ((mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("10") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("12") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("15") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("17") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("19")) ? "half-duplex" : "unknown") : "full-duplex") : (mytable[i][0][37] != null ? (mytable[i][1][37].equals("3") ? "full-duplex" : (mytable[i][1][37].equals("2") ? "half-duplex" : "unknown")) : "unknown")))))));

                        // 3: ifphysaddress
                        table0[3][j] = mytable[i][1][4];

                        // 4: ifadminstatus
                        table0[4][j] = mytable[i][1][5];

                        // 5: ifoperstatus
                        table0[5][j] = mytable[i][1][6];

                        // 6: value looked up for this interface
                        table0[6][j] = "";
                        // Field 6 is the address/mask list of this row's interface; passing null
                        // makes findInterfaceAddresses use row i directly.
                        table0[6][j] = findInterfaceAddresses(mytable, null, i);

                        // j counts kept interfaces only, so table0 stays dense even when rows are
                        // skipped.
                        j++;
                    }
                }
            }
            i++;
        }

        // check and update neighbor port
        table0 = applyPortMappings(table0, mytable);
        // clear the vlan columns of interfaces that appear in the neighbor port list
        for (i = 0; table0[0][i] != null; i++) {
            // Interfaces named in a neighbour record's port list lose fields 8 and 9.
            boolean inmylist = false;
            for (j = 0; myintfarray[j] != null; j++) {
                if (table0[0][i].equals(myintfarray[j])) {
                    inmylist = true;
                    break;
                }
            }
            if (inmylist) {
                table0[8][i] = null;
                table0[9][i] = null;
            }
        }
        


        // assemble the interface records
        for (i = 0; table0[0][i] != null; i++) {
        	// fill interface names
            if (i != 0) {
                // Interfaces are joined with '|' and their ten fields with ','; missing fields are
                // written empty, so every record has exactly ten fields.
                myresult[7] = myresult[7] + "|" + table0[0][i];
            }
            else {
                myresult[7] = table0[0][i];
            }
            // fill the other columns, empty where missing
            for (j = 1; j <= 6; j++) {
                if (table0[j][i] == null) {
                    table0[j][i] = "";
                }
                myresult[7] = myresult[7] + "," + table0[j][i];

            }
            // fill mapped port
            if (table0[7][i] == null) {
                myresult[7] = myresult[7] + ",";
            }
            else {
                myresult[7] = myresult[7] + "," + table0[7][i];
            }
            // fill vlan bits
            if (table0[8][i] == null) {
                myresult[7] = myresult[7] + ",";
            }
            else {
                myresult[7] = myresult[7] + "," + table0[8][i];
            }
            // fill vlan members
            if (table0[9][i] == null) {
                myresult[7] = myresult[7] + ",";
            }
            else {
                myresult[7] = myresult[7] + "," + table0[9][i];
            }
        }

        // route table records from walk columns 9 to 15
        for (i = 0; mytable[i][1][9] != null; i++) {
            // Routes take columns 9 to 15 of each row up to the first null in column 9, seven
            // fields per route joined with ',' and routes joined with '|'; a null in columns 10 to
            // 15 is written as "null".
            if (i == 0) {
                myresult[8] = mytable[i][1][9];
            }
            else {
                myresult[8] = myresult[8] + "|" + mytable[i][1][9];
            }
            myresult[8] = myresult[8] + "," + mytable[i][1][10];
            myresult[8] = myresult[8] + "," + mytable[i][1][11];
            myresult[8] = myresult[8] + "," + mytable[i][1][12];
            myresult[8] = myresult[8] + "," + mytable[i][1][13];
            myresult[8] = myresult[8] + "," + mytable[i][1][14];
            myresult[8] = myresult[8] + "," + mytable[i][1][15];
        }
         
        // Field 7 holds interfaces, 8 routes and 9 neighbour records; fields 7 and 8 stay null
        // when there were none.
        return myresult;

    }

    /**
     * Fills fields 7, 8 and 9 of the interface summary from walk columns 22, 26 and 25. A column
     * row is tied to an interface by its key's last part: the row whose column 1 key ends in the
     * same index supplies the column 0 name, which is then looked up in table0's field 0. Rows
     * matching no summarised interface are ignored; table0 is changed in place and also returned.
     */
    private static String[][] applyPortMappings(String[][] table0, String[][][] mytable) {
        int i;
        int j;
        int k;
        String myaddress;
        String mystatus;
        String[] myintvalues;
        String hexybitstring;
        String bitstring;
        boolean startwithzero;
        String hexyvalue;

        i = 0;
        while (mytable[i][0][22] != null) {
            myaddress = mytable[i][0][22].substring(mytable[i][0][22].lastIndexOf(".") + 1, mytable[i][0][22].length());
            j = 0;
            boolean matched = false;
            // The column 1 search stops at the first null name in column 0, so columns 0 and 1 are
            // read as having the same rows.
            while (mytable[j][1][0] != null) {
                mystatus = mytable[j][0][1].substring(mytable[j][0][1].lastIndexOf(".") + 1, mytable[j][0][1].length());
                if (myaddress.equals(mystatus)) {
                    matched = true;
                    break;
                }
                j++;
            }
            if (matched) {
                k = 0;
                matched = false;
                while (table0[0][k] != null) {
                    if (table0[0][k].equals(mytable[j][1][0])) {
                        matched = true;
                        break;
                    }
                    k++;
                }
                if (matched) {
                    // column 7: mapped port taken from walk column 22
                    table0[7][k] = mytable[i][1][22];
                }
            }
            i++;
        }

        // column 8: hex bytes of walk column 26 read as a bitmap, listing the positions of the set bits
        i = 0;
        while (mytable[i][0][26] != null) {
            startwithzero = true;
            myaddress = mytable[i][0][26].substring(mytable[i][0][26].lastIndexOf(".") + 1, mytable[i][0][26].length());
            j = 0;
            boolean matched = false;
            while (mytable[j][1][0] != null) {
                mystatus = mytable[j][0][1].substring(mytable[j][0][1].lastIndexOf(".") + 1, mytable[j][0][1].length());
                if (myaddress.equals(mystatus)) {
                    matched = true;
                    break;
                }
                j++;
            }
            if (matched) {
                k = 0;
                matched = false;
                while (table0[0][k] != null) {
                    if (table0[0][k].equals(mytable[j][1][0])) {
                        matched = true;
                        break;
                    }
                    k++;
                }
                // Only values containing a space are decoded as hex bytes; a value without a space
                // leaves field 8 as it was.
                if (matched && mytable[i][1][26].indexOf(" ") >= 0) {
                    table0[8][k] = "";
                    try {
                        myintvalues = mytable[i][1][26].split(" ");
                        bitstring = "";
                        for (int i1 = 0; i1 < myintvalues.length; i1++) {
                            hexyvalue = myintvalues[i1];
                            // Each byte is padded to eight bits, and each set bit adds its
                            // zero-based position: "C0 01" gives 11000000 00000001 and the field
                            // "0:1:15".
                            hexybitstring = Integer.toBinaryString(Integer.valueOf(hexyvalue, 16));
                            for (int j1 = 0; j1 < 8 - hexybitstring.length(); j1++) {
                                bitstring += "0";
                            }
                            bitstring += hexybitstring;
                        }
                        table0[8][k] = "";
                        for (int i1 = 0; i1 < bitstring.length(); i1++) {

                            if (String.valueOf(bitstring.charAt(i1)).equals("1")) {
                                if (!startwithzero) {
                                    table0[8][k] = table0[8][k] + ":" + i1;
                                }
                                else {
                                    table0[8][k] = table0[8][k] + i1;
                                }
                                startwithzero = false;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // malformed hex leaves the column empty
                    }
                }
            }
            i++;
        }

        // column 9: taken as is from walk column 25
        i = 0;
        while (mytable[i][0][25] != null) {
            myaddress = mytable[i][0][25].substring(mytable[i][0][25].lastIndexOf(".") + 1, mytable[i][0][25].length());
            j = 0;
            boolean matched = false;
            while (mytable[j][1][0] != null) {
                mystatus = mytable[j][0][1].substring(mytable[j][0][1].lastIndexOf(".") + 1, mytable[j][0][1].length());
                if (myaddress.equals(mystatus)) {
                    matched = true;
                    break;
                }
                j++;
            }
            if (matched) {
                k = 0;
                matched = false;
                while (table0[0][k] != null) {
                    if (table0[0][k].equals(mytable[j][1][0])) {
                        matched = true;
                        break;
                    }
                    k++;
                }
                if (matched) {
                    // Field 9 is copied unchanged; as with field 7, a later row for the same
                    // interface overwrites an earlier one.
                    table0[9][k] = mytable[i][1][25];
                }
            }
            i++;
        }
        return table0;
    }


  /**
   *Builds the '|'-separated records for the names from collectNames.
   *Returns the record string and whether at least one record was built.
   */
  private static ArrayList buildRecords(String[][][] nodeInfo)
  {
   String saveString = ""; 
   ArrayList returnArrayList = new ArrayList();
   boolean recordBuilt = false;
   try
   {
    // Names come from the last key parts of columns 16, 18 and 17, without repeats. Each name
    // gives the record "name,value16,addresses,,inputs,outputs", with inputs from column 19 and
    // outputs from column 18.
    String[] nameArray = collectNames(nodeInfo);
    for (int j =0; nameArray[j]!= null; j++)
    {
        String prerequisiteBits = null;
        recordBuilt = true;
        /*
         * This if construction will convert the name found in the array into the 
         * aaa|bbb|ccc format
         * 
         */
        if (j == 0)
        {
         saveString += nameArray[j]; 
        }
        else 
        {
         saveString += "|" + nameArray[j];
        }
        int k = 0;
        boolean found = false;
      
        // The column 16 value is found by its key's last part, not by row position; a name missing
        // there leaves the field empty.
        while (nodeInfo[k][1][16] != null)
        {
         String sixteenthString = nodeInfo[k][0][16];
         String nameString = sixteenthString.substring(sixteenthString.lastIndexOf(".")+1 , sixteenthString.length());
      
         if (nameString.equals(nameArray[j]))
         {
          found = true;
          break;
         }
         k++;
        }
    
        String value = null;
      
        if (found)
        {
         value = nodeInfo[k][1][16];
         saveString +=  "," + value;
        }
        else
        {
         saveString += "," ;
        }
        // Addresses come from lookupAddresses, which resolves the name through column 21 or column
        // 17.
        saveString += "," + lookupAddresses(nodeInfo,nameArray[j]);
      
      //This will add the prerequisites if there are any
      saveString +=",,";
      k = 0;
      found = false;
      while (nodeInfo[k][0][19] != null)
      {
       String nineteenthString = nodeInfo[k][0][19];
       String nameString = nineteenthString.substring(nineteenthString.lastIndexOf(".")+1 , nineteenthString.length());
      
       if (nameString.equals(nameArray[j]))
       {
        found = true;
        break;
       }
       k++;
      }
      if (found)
      {
       // Column 19 is space-separated hex; each byte gives eight bits, so "E0 0F" becomes
       // 1110000000001111.
       String[] tmpStringArray = nodeInfo[k][1][19].split(" ");
       String resultString = "";
       for (int i =0; i < tmpStringArray.length; i++)
       {
        String tmpSsring = Integer.toBinaryString(Integer.valueOf(tmpStringArray[i], 16));
        /*Fill out the leading 0s were the conversion destroyed it
        * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
        *
         */
        for (int a = 0;a < (8- tmpSsring.length()); a++)
        {
         resultString = resultString + "0";
        }
        resultString = resultString + tmpSsring;
       }
       prerequisiteBits = resultString;
       boolean firstEntryBeenSet = true;
       /*For every 1 in the result string, append the name of the node
        * whose index is the bit position + 1
        */

      for (int b=0;b<(resultString.length()); b++)
      {
       String tmpString = String.valueOf(resultString.charAt(b));
       // A set bit at position b names the interface whose column 0 key ends in b + 1, so bit 0
       // means index 1; bits without such an interface add nothing.
       if (String.valueOf(tmpString).equals("1"))
       {
        boolean nodeFound = false;
       
        //Search for the node with the index of b+1 under 0 column
       
        int h = 0;
        while (nodeInfo[h][1][0] != null)
        {
         int indexOfNode = Integer.valueOf(nodeInfo[h][0][0].substring(nodeInfo[h][0][0]
               .lastIndexOf(".")+1 , nodeInfo[h][0][0].length()));
         if (indexOfNode == b + 1)
         {
          nodeFound = true;
          break;
         }
         h++;
        }
     
      if (nodeFound)
      {
       // The underscore form is written back into nodeInfo, so later lookups of the same interface
       // see the changed name.
       nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
       if (firstEntryBeenSet)
      {  
      saveString +=  nodeInfo[h][1][0]; 
      }
      else
      {
       saveString +=  ":" + nodeInfo[h][1][0];  
      }
      firstEntryBeenSet = false;
      }
     
       }  
      }
     }
      
    // The outputs field lists set bits of this name's column 18 bitmap that are clear in its
    // column 19 bits. With inputs "80" and outputs "C0", index 2 is listed and index 1 is not.
    saveString += "," ;   
    //Add the output nodes
    k = 0;
    found = false;
    while (nodeInfo[k][0][18] != null)
    {
     String eighteenthString = nodeInfo[k][0][18];
     String nameString = eighteenthString.substring(eighteenthString.lastIndexOf(".")+1 , eighteenthString.length());
   
     if (nameString.equals(nameArray[j]))
     {
      found = true;
      break;
     }
     k++;
    }
    if (found)
    {
     String[] tmpStringArray2 = nodeInfo[k][1][18].split(" ");
     String resultString2 = "";
     for (int i2 =0; i2 < tmpStringArray2.length; i2++)
     {
      String tmpSsring2 = Integer.toBinaryString(Integer.valueOf(tmpStringArray2[i2], 16));
      /*Fill out the leading 0s were the conversion destroyed it
       * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
       *
       */
     for (int a2 = 0;a2 < (8- tmpSsring2.length()); a2++)
     {
      resultString2 = resultString2 + "0";
     }
     resultString2 = resultString2 + tmpSsring2;
     }
    boolean firstEntryBeenSet2 = true;
    /*For every 1 in the result string, append the name of the node
      * whose index is the bit position + 1
      */

    for (int b2=0;b2<(resultString2.length()); b2++)
    {
     // 49 and 48 are the chars '1' and '0'. A node is listed as an output only if its bit is clear
     // in this name's prerequisite bits; a name without them, or bits too short to reach b2,
     // leave it clear.
     if (resultString2.charAt(b2) == 49)
     {
      //Add the node only if its bit is 1 here and 0 in the prerequisite bits
      if (prerequisiteBits == null || b2 >= prerequisiteBits.length() || prerequisiteBits.charAt(b2) == 48)
      {
     
       boolean nodeFound2 = false;
       //Search for the node with the index of b2+1 under 0 column
       int h2 = 0;
       while (nodeInfo[h2][1][0] != null)
      {
       int indexOfNode2 = Integer.valueOf(nodeInfo[h2][0][0].substring(nodeInfo[h2][0][0]
          .lastIndexOf(".")+1 , nodeInfo[h2][0][0].length()));
       if (indexOfNode2 == b2 + 1)
       {
        nodeFound2 = true;
        break;
       }
       h2++;
      }
     
       if (nodeFound2)
      {
       nodeInfo[h2][1][0] = nodeInfo[h2][1][0].replaceAll(" ", "_");
       if (firstEntryBeenSet2)
       {  
        saveString +=  nodeInfo[h2][1][0]; 
       }
       else
      {
       saveString +=  ":" + nodeInfo[h2][1][0];  
      }
       firstEntryBeenSet2 = false;
       }
      }    
     }
    }  
   }
  }
  // The string is returned even when no name was found, as an empty string with the flag false.
  returnArrayList.add(saveString);
  }
   catch(NumberFormatException nfe)
  {
   //A hex or index value could not be parsed
   saveString = "";
   // A bad hex byte or index anywhere discards every record built so far.
   recordBuilt = false;
   returnArrayList.add(saveString);
  }
  returnArrayList.add(Boolean.valueOf(recordBuilt)); //true if at least one record was built
  return returnArrayList;
 }


  /**
   *Returns the value in valueColumn of the entry whose name matches the name of the node in nodeRow,
   *or the node's own value if there is no such entry.
   */
  private static String lookupValue(String[][][] nodeInfo ,int nodeRow, int nodeColumn, int valueColumn)
  {
    // Matching uses the last dotted key part: a node key ending ".5" finds the valueColumn row
    // whose key also ends ".5".
    String lookForName = nodeInfo[nodeRow][0][0].substring(nodeInfo[nodeRow][0][0].lastIndexOf(".")+1 , nodeInfo[nodeRow][0][0].length());           
    int k =0;
   
    boolean found = false;
    // The search stops at the first null value in valueColumn; with no match the node's own column
    // 0 value is returned.
    while (nodeInfo[k][1][valueColumn] != null)
    {
      String nameString = nodeInfo[k][0][valueColumn].substring(nodeInfo[k][0][valueColumn].lastIndexOf(".")+1 , nodeInfo[k][0][valueColumn].length());
      if (nameString.equals(lookForName))
      {
       found = true;
       break;
      } 
      k++;
    }
  
    if (found)
    {
      return nodeInfo[k][1][valueColumn];  
    }
    else return nodeInfo[nodeRow][1][0];
  }


  /**
  *Builds the '|'-separated summary records for the names from collectOtherNames.
  *Returns the record string and whether at least one record was built.
  */
 private static ArrayList buildSummaries(String[][][] nodeInfo)
 {
  String saveString = ""; 
  ArrayList returnArray = new ArrayList();
  boolean recordBuilt = false;
  try
  {
   // Names are the last key parts of column 20 followed by the second-to-last parts of column 21,
   // without repeats; each gives the record "name,value,addresses,inputs,,".
   String[] nameArray = collectOtherNames(nodeInfo);
   for (int j =0; nameArray[j]!= null; j++)
   {
      recordBuilt = true;
      /*
       * This if construction will convert the name found in the array into the 
       * aaa|bbb|ccc format
       * 
       */
      if (j==0)
      {
       saveString += nameArray[j]; 
      }
      else 
      {
       saveString += "|" + nameArray[j];
      }
    //Add the entry's column-20 value
    saveString +=  "," +  nodeInfo[j][1][20];
    
   // The value before the addresses is row j of column 20, taken by the name's position in the
   // list rather than by its key; a null there is written as "null".
   saveString += "," + lookupAddresses(nodeInfo,nameArray[j]);  
   //This will add the prerequisites if there are any
   saveString += ",";
  
   //Only when this entry has a column-23 value
   if (nodeInfo[j][1][23] != null && !nodeInfo[j][1][23].equals(""))
   {
    int k =0;
    boolean found = false;
   // The bitmap row is found by matching the name with the last key part of column 23.
   while (nodeInfo[k][0][23] != null)
    {
     String nrTwentyThree= nodeInfo[k][0][23];
     String nameString = nrTwentyThree.substring(nrTwentyThree.lastIndexOf(".")+1 , nrTwentyThree.length());
   
     if (nameString.equals(nameArray[j]))
     {
      found = true;
      break;
     }
     k++;
    } 
    
    if (found)
    {
     String[] tmpStringArray2 = nodeInfo[k][1][23].split(" ");
     String resultString = "";
     for (int i =0; i < tmpStringArray2.length; i++)
     {
      String tmpSsring = Integer.toBinaryString(Integer.valueOf(tmpStringArray2[i], 16));
      /*Fill out the leading 0s were the conversion destroyed it
       * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
       *
       */
      for (int a = 0;a < (8- tmpSsring.length()); a++)
      {
       resultString = resultString + "0";
      }
      resultString +=  tmpSsring;
     }
 
     // When column 24 has values, each set bit i picks column 24 row i directly, and that value is
     // matched with the last key part of column 0; bits at or past nodeInfo.length are ignored.
     // Otherwise column 38 is used, where bit b maps to the row whose key ends in b + 1.
     if (nodeInfo[0][1][24] != null)//match by the names in column 24
     {
      boolean firstPrereqSet = true;
      for (int i=0;i<resultString.length() && i < nodeInfo.length; i++)
      {
       if (String.valueOf(resultString.charAt(i)).equals("1"))
       {
        k = 0;
        found = false;
        while (nodeInfo[k][0][0] != null && nodeInfo[i][1][24] != null)
        {
         String nodeString = nodeInfo[k][0][0];
         String nameString = nodeString.substring(nodeString.lastIndexOf(".")+1 , nodeString.length());
       
         if (nodeInfo[i][1][24].equals(nameString))
         {
          found = true;
          break;
         }
        k++;
        }
        if (found)
        {
        if (firstPrereqSet)
        {
         // The appended name is that row's column 0 value, written as it is, without the
         // underscore change the other builders make.
         saveString += nodeInfo[k][1][0];
        }
        else
        {
         saveString +=  ":" + nodeInfo[k][1][0];
        }
        firstPrereqSet= false;
        }
       }
      }
     }
     else if (nodeInfo[0][1][38] != null)//match by the indices in column 38
     { 
      /*For every 1 in the result string, append the name of the node
      * whose index is the bit position + 1
       */
      boolean firstPrerequisNodeAdded = true;
      for (int b=0;b<(resultString.length()); b++)
      {
        if (String.valueOf(resultString.charAt(b)).equals("1"))
        {
         boolean nodeFound = false;
         //Search for the node with the index of b+1 under column 38
         k = 0;
         while (nodeInfo[k][1][38] != null)
         {
          int indexOfNode = Integer.valueOf(nodeInfo[k][0][38].substring(nodeInfo[k][0][38].lastIndexOf(".")+1 
            , nodeInfo[k][0][38].length()));
          if (indexOfNode== b + 1)
          {
           nodeFound = true;
           break;
          }
          k++;
         }
      
        if (nodeFound)
        {
          if (firstPrerequisNodeAdded)
          {   
           saveString += nodeInfo[k][1][0];
          }
          else
          {
           saveString +=  ":" + nodeInfo[k][1][0];
          }
          firstPrerequisNodeAdded = false;
        }
        }  
      }
     }
    }
   }
    // The summary layout is name,value,addresses,prerequisites,, with two empty fields at the end.
    saveString +=  ","+ "," ;
   }

  // The string goes first and the Boolean second, the order collectDeviceInfo reads.
  returnArray.add(saveString);
 }
 catch(NumberFormatException nfe)
 {
  //A hex or index value could not be parsed
  saveString = "";
  recordBuilt = false;
  returnArray.add(saveString);
 }
 returnArray.add(Boolean.valueOf(recordBuilt)); //true if at least one record was built
 return returnArray;  
 }


  /**
  *Builds the '|'-separated records from column 28, each with its inputs and outputs.
  *Returns the record string and whether at least one record was built.
  */
 private static ArrayList buildLinkedRecords(String[][][] nodeInfo)
 {
  String saveString = ""; 
    ArrayList returnArray = new ArrayList();
    boolean recordBuilt = false;
    try
    {
  // One record per column 28 value, in row order, shaped
  // "value28,alias,addresses,,inputs,outputs".
  for (int j =0; nodeInfo[j][1][28] != null; j++)
  {
    recordBuilt = true;
       /*
        * This if construction will convert the name found in the array into the 
        * aaa|bbb|ccc format
        * 
        */
    if (j == 0)
    {
  saveString += nodeInfo[j][1][28]; 
    }
    else 
    {
    saveString += "|" + nodeInfo[j][1][28];
    }
    
         //Add the alias
         int k = 0;
  boolean found = false;
  while (nodeInfo[k][1][27] != null)
  {
 // The alias is the column 27 value whose key has the same last part as this column 28 key.
 String tmpstring = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
 String tmpstring2 = nodeInfo[k][0][27].substring(nodeInfo[k][0][27].lastIndexOf(".")+1 , nodeInfo[k][0][27].length());
 
 if (tmpstring.equals(tmpstring2))
 {
  found = true;
  break;
 }
 k++;
  }
  if (found)
  {
 String alias = nodeInfo[k][1][27];
 saveString += "," + alias;
  }
  else
  {
  saveString += ",";
  }
  
  saveString += "," + lookupAddresses(nodeInfo,nodeInfo[j][1][28]);
  
  //this will add the inputs
  saveString += ",,";
  boolean firstEntryBeenSet =true;
  for (k=0;nodeInfo[k][1][29] != null;k++)
  {
   String nodeName = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
   // Column 29 keys end in "record.interface": the second-to-last part must equal this record's
   // index and the last part names an interface index. Value "2" lists it as an input and "1" as
   // an output, so a key ending ".7.3" with value "2" adds interface 3 to record 7's inputs.
   String[] nameComponents = nodeInfo[k][0][29].split("\\.");
   String tmpNodeName = nameComponents[nameComponents.length-2];
   String inputOrOut = nameComponents[nameComponents.length-1];
   
   if (tmpNodeName.equals(nodeName) && nodeInfo[k][1][29].equals("2"))//is input
   {
    /*
    * Find the node by name and add it to the string if it is an input(2)
    */
   
    boolean nodeFound = false;
    int h = 0;
    while (nodeInfo[h][1][0] != null)
    {
     String tmpname = nodeInfo[h][0][0].substring(nodeInfo[h][0][0].lastIndexOf(".")+1 , nodeInfo[h][0][0].length());
    
     if (tmpname.equals(inputOrOut))
     {               
      nodeFound = true;
      break;
     }
     h++;
    }
    if (nodeFound)
    {   
     // The underscore form is written back, so later records matching the same interface write the
     // changed text.
     nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
     if (firstEntryBeenSet)
     {  
      saveString +=  nodeInfo[h][1][0]; 
     }
     else
     {
      saveString +=  ":" + nodeInfo[h][1][0];  
     }
     firstEntryBeenSet = false;
    }
   }    
  }
  
  //this will add the outputs
  saveString += ","; 
  firstEntryBeenSet = true;
  for (k=0;nodeInfo[k][1][29] != null;k++)
  {
   String nodeName = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
   String[] nameComponents = nodeInfo[k][0][29].split("\\.");
   String tmpNodeName = nameComponents[nameComponents.length-2];
   String inputOrOut = nameComponents[nameComponents.length-1];

   if (tmpNodeName.equals(nodeName) && nodeInfo[k][1][29].equals("1"))//is Output
   {
    /*
    * Find the node by name and add it to the string if it is an output(1)
    */
    boolean nodeFound = false;
    int h = 0;
    while (nodeInfo[h][1][0] != null)
    {
     String tmpname =  nodeInfo[h][0][0].substring(nodeInfo[h][0][0].lastIndexOf(".")+1 , nodeInfo[h][0][0].length());
     if (tmpname.equals(inputOrOut))
     {               
      nodeFound = true;
      break;
     }
     h++;
    }
    if (nodeFound)
    {   
     nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
     if (firstEntryBeenSet)
     {  
      saveString +=  nodeInfo[h][1][0]; 
     }
     else
     {
      saveString +=  ":" + nodeInfo[h][1][0];  
     }
     firstEntryBeenSet = false;
    }            
   }
  }
 }
  returnArray.add(saveString);
 }
    catch(NumberFormatException nfe)
    {
   //A value could not be parsed
   saveString = "";
   recordBuilt = false;
   returnArray.add(saveString);
 }
 returnArray.add(Boolean.valueOf(recordBuilt)); //true if at least one record was built
    return returnArray; 
 }


        /**
         * Builds one row per non-null value in column 40, where scan[i][0] holds keys and
         * scan[i][1] holds values. Each row is normally "v40,v39,addresses,,ports42,ports41".
         * v39 is the column-39 value whose key ends like the column-40 key, and addresses is
         * lookupAddresses of the column-28 value. The two port fields are resolved through column
         * 30. Returns a list of the joined string and a Boolean that is true only when at least
         * one row was built. Every column read must hold a null entry before the array ends.
         */
        private static ArrayList buildLinkEntries(String[][][] scan) {
                ArrayList nyRow = new ArrayList();
                String matRow = "";
                boolean bwAdded = false;
                try {
                        // Rows are joined with '|'; the fields of a row are comma-separated
                        int i = 0;
                        int j = 0;
                        while (true) {
                                if (scan[i][1][40] == null)
                                        break;
                                bwAdded = true;
                                matRow = (i == 0) ? scan[i][1][40] : matRow + "|" + scan[i][1][40];
                                boolean equal = false;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][39] == null)
                                                break;
                                        // Rows are paired by the last part of their keys: the
                                        // column 39 row whose key ends like this column 40 key
                                        // supplies the second field, or it is left empty.
                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][39].substring(
                                                                        scan[j][0][39].lastIndexOf(".") + 1,
                                                                        scan[j][0][39].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                if (equal) {
                                        matRow = matRow + "," + scan[j][1][39];
                                } else {
                                        matRow = matRow + ",";
                                }
                                // The addresses field resolves row i's column 28 value, taken by
                                // position.
                                matRow = matRow + "," + lookupAddresses(scan, scan[i][1][28]);
                                matRow = matRow + ",,";
                                equal = false;
                                boolean first_port_number = true;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][42] == null)
                                                break;
                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][42].substring(
                                                                        scan[j][0][42].lastIndexOf(".") + 1,
                                                                        scan[j][0][42].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                if (equal) {
                                        // A port value of "ALL" takes every column 30 value in row
                                        // order, joined with ':'.
                                        if (scan[j][1][42].equals("ALL")) {
                                                String pom_ = "";
                                                int k = 0;
                                                while (true) {
                                                        if (scan[k][1][30] == null)
                                                                break;

                                                        if (first_port_number) {
                                                                pom_ = scan[k][1][30];
                                                        } else {
                                                                pom_ = pom_
                                                                                + ":"
                                                                                + scan[k][1][30];
                                                        }

                                                        first_port_number = false;
                                                        k++;

                                                }
                                                matRow = matRow + pom_;

                                        } else if (scan[j][1][42].indexOf(",") >= 0) {
                                                String pom_ = "";
                                                // A comma list may mix numbers and ranges: "1,3-4"
                                                // tries 1, 3 and 4, and each number found as the
                                                // last key part of column 30 adds that row's value,
                                                // in list order, joined with ':'.
                                                String[] tmp_1 = scan[j][1][42].split("\\,");
                                                for (int k = 0; k < tmp_1.length; k++) {
                                                        tmp_1[k] = tmp_1[k].trim();
                                                        if (tmp_1[k].indexOf("-") < 0) {
                                                                boolean eqeq = false;
                                                                int m = 0;
                                                                while (true) {
                                                                        if (scan[m][0][30] == null)
                                                                                break;

                                                                        String tmp = scan[m][0][30].substring(
                                                                                        scan[m][0][30].lastIndexOf(".")
                                                                                                        + 1,
                                                                                        scan[m][0][30].length());
                                                                        if (tmp_1[k].equals(tmp)) {
                                                                                eqeq = true;
                                                                                break;
                                                                        }
                                                                        m++;

                                                                }

                                                                if (eqeq) {
                                                                        if (first_port_number) {
                                                                                pom_ = scan[m][1][30];
                                                                        } else {
                                                                                pom_ = pom_
                                                                                                + ":"
                                                                                                + scan[m][1][30];
                                                                        }

                                                                        first_port_number = false;
                                                                }
                                                        } else {
                                                                String[] tmp_2 = tmp_1[k].split("-");
                                                                // Range ends go through Integer.valueOf, so text
                                                                // such as "a-b" throws NumberFormatException and
                                                                // discards every row built so far.
                                                                int start_num = Integer.valueOf(
                                                                                tmp_2[0]);
                                                                int end_num = Integer.valueOf(
                                                                                tmp_2[1]);
                                                                for (int n = start_num; n <= end_num; n++) {
                                                                        boolean eqeq = false;
                                                                        String n_str = String.valueOf(n);
                                                                        int m = 0;
                                                                        while (true) {
                                                                                if (scan[m][0][30] == null)
                                                                                        break;

                                                                                String tmp = scan[m][0][30].substring(
                                                                                                scan[m][0][30].lastIndexOf(
                                                                                                                ".")
                                                                                                                + 1,
                                                                                                scan[m][0][30].length());
                                                                                if (n_str.equals(tmp)) {
                                                                                        eqeq = true;
                                                                                        break;
                                                                                }
                                                                                m++;

                                                                        }

                                                                        if (eqeq) {
                                                                                if (first_port_number) {
                                                                                        pom_ = scan[m][1][30];
                                                                                } else {
                                                                                        pom_ = pom_
                                                                                                        + ":"
                                                                                                        + scan[m][1][30];
                                                                                }

                                                                                first_port_number = false;
                                                                        }
                                                                }
                                                        }
                                                }
                                                // Spaces in port names become underscores here, but
                                                // not in the "ALL" case.
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;

                                        } else if (scan[j][1][42].indexOf("-") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_ = scan[j][1][42].split("-");
                                                int start_num = Integer.valueOf(
                                                                tmp_[0]);
                                                int end_num = Integer.valueOf(
                                                                tmp_[1]);
                                                for (int k = start_num; k <= end_num; k++) {
                                                        boolean eqeq = false;
                                                        String k_str = String.valueOf(k);
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (k_str.equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                if (first_port_number) {
                                                                        pom_ = scan[m][1][30];
                                                                } else {
                                                                        pom_ = pom_
                                                                                        + ":"
                                                                                        + scan[m][1][30];
                                                                }

                                                                first_port_number = false;
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else {
                                                // A single number is looked up the same way; an
                                                // empty value writes a ',' instead of a name.
                                                if (!scan[j][1][42].equals("") && scan[j][1][42] != null) {
                                                        String pom_ = "";
                                                        boolean eqeq = false;
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (scan[j][1][42].equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                pom_ = scan[m][1][30];
                                                        }
                                                        pom_ = pom_.replaceAll(" ", "_");
                                                        matRow = matRow + pom_;
                                                } else {
                                                        matRow = matRow + ",";
                                                }
                                        }
                                } else {
                                        matRow = matRow + ",";
                                }
                                // This ',' separates the column 42 port field from the column 41
                                // one.
                                matRow = matRow + ",";

                                equal = false;
                                first_port_number = true;
                                j = 0;
                                while (true) {
                                        if (scan[j][1][41] == null)
                                                break;

                                        if (scan[i][0][40].substring(scan[i][0][40].lastIndexOf(".") + 1,
                                                        scan[i][0][40].length())
                                                        .equals(scan[j][0][41].substring(
                                                                        scan[j][0][41].lastIndexOf(".") + 1,
                                                                        scan[j][0][41].length()))) {
                                                equal = true;
                                                break;
                                        }
                                        j++;
                                }

                                if (equal) {
                                        // The column 41 field is built by the same rules as the
                                        // column 42 field above.
                                        if (scan[j][1][41].equals("ALL")) {
                                                String pom_ = "";
                                                int k = 0;
                                                while (true) {
                                                        if (scan[k][1][30] == null)
                                                                break;

                                                        if (first_port_number) {
                                                                pom_ = scan[k][1][30];
                                                        } else {
                                                                pom_ = pom_
                                                                                + ":"
                                                                                + scan[k][1][30];
                                                        }

                                                        first_port_number = false;
                                                        k++;

                                                }
                                                matRow = matRow + pom_;
                                        } else if (scan[j][1][41].indexOf(",") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_1 = scan[j][1][41].split("\\,");
                                                for (int k = 0; k < tmp_1.length; k++) {
                                                        tmp_1[k] = tmp_1[k].trim();
                                                        if (tmp_1[k].indexOf("-") < 0) {
                                                                boolean eqeq = false;
                                                                int m = 0;
                                                                while (true) {
                                                                        if (scan[m][0][30] == null)
                                                                                break;

                                                                        String tmp = scan[m][0][30].substring(
                                                                                        scan[m][0][30].lastIndexOf(".")
                                                                                                        + 1,
                                                                                        scan[m][0][30].length());
                                                                        if (tmp_1[k].equals(tmp)) {
                                                                                eqeq = true;
                                                                                break;
                                                                        }
                                                                        m++;

                                                                }

                                                                if (eqeq) {
                                                                        if (first_port_number) {
                                                                                pom_ = scan[m][1][30];
                                                                        } else {
                                                                                pom_ = pom_
                                                                                                + ":"
                                                                                                + scan[m][1][30];
                                                                        }

                                                                        first_port_number = false;
                                                                }
                                                        } else {
                                                                String[] tmp_2 = tmp_1[k].split("-");
                                                                int start_num = Integer.valueOf(
                                                                                tmp_2[0]);
                                                                int end_num = Integer.valueOf(
                                                                                tmp_2[1]);
                                                                for (int n = start_num; n <= end_num; n++) {
                                                                        boolean eqeq = false;
                                                                        String n_str = String.valueOf(n);
                                                                        int m = 0;
                                                                        while (true) {
                                                                                if (scan[m][0][30] == null)
                                                                                        break;

                                                                                String tmp = scan[m][0][30].substring(
                                                                                                scan[m][0][30].lastIndexOf(
                                                                                                                ".")
                                                                                                                + 1,
                                                                                                scan[m][0][30].length());
                                                                                if (n_str.equals(tmp)) {
                                                                                        eqeq = true;
                                                                                        break;
                                                                                }
                                                                                m++;

                                                                        }

                                                                        if (eqeq) {
                                                                                if (first_port_number) {
                                                                                        pom_ = scan[m][1][30];
                                                                                } else {
                                                                                        pom_ = pom_
                                                                                                        + ":"
                                                                                                        + scan[m][1][30];
                                                                                }

                                                                                first_port_number = false;
                                                                        }
                                                                }
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else if (scan[j][1][41].indexOf("-") >= 0) {
                                                String pom_ = "";
                                                String[] tmp_ = scan[j][1][41].split("-");
                                                int start_num = Integer.valueOf(
                                                                tmp_[0]);
                                                int end_num = Integer.valueOf(
                                                                tmp_[1]);
                                                for (int k = start_num; k <= end_num; k++) {
                                                        boolean eqeq = false;
                                                        String k_str = String.valueOf(k);
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (k_str.equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                if (first_port_number) {
                                                                        pom_ = scan[m][1][30];
                                                                } else {
                                                                        pom_ = pom_
                                                                                        + ":"
                                                                                        + scan[m][1][30];
                                                                }

                                                                first_port_number = false;
                                                        }
                                                }
                                                pom_ = pom_.replaceAll(" ", "_");
                                                matRow = matRow + pom_;
                                        } else {
                                                if (!scan[j][1][41].equals("") && scan[j][1][41] != null) {
                                                        String pom_ = "";
                                                        boolean eqeq = false;
                                                        int m = 0;
                                                        while (true) {
                                                                if (scan[m][0][30] == null)
                                                                        break;

                                                                String tmp = scan[m][0][30].substring(
                                                                                scan[m][0][30].lastIndexOf(".") + 1,
                                                                                scan[m][0][30].length());
                                                                if (scan[j][1][41].equals(tmp)) {
                                                                        eqeq = true;
                                                                        break;
                                                                }
                                                                m++;

                                                        }

                                                        if (eqeq) {
                                                                pom_ = scan[m][1][30];
                                                        }
                                                        pom_ = pom_.replaceAll(" ", "_");
                                                        matRow = matRow + pom_;
                                                }
                                        }
                                } else {
                                        matRow = matRow + ",";
                                }
                                i++;
                        }
                        // The joined string and the Boolean are added in that order, as the
                        // callers read them.
                        nyRow.add(matRow);
                        nyRow.add(bwAdded);
                } catch (NumberFormatException ex) {
                        nyRow.add("");
                        nyRow.add(false);
                }
                return nyRow;
        }

        /**
         * Builds the "address/netmask" list of an interface of column 0, joining several
         * matches from column 7 with ':'.
         *
         * @param bi      the full walk table
         * @param ifIndex interface index to look up in column 0; if {@code null}, {@code k} is
         *                used as the index
         * @param k       index into column 0 when {@code ifIndex} is {@code null}
         * @return the joined list, or {@code ""} if {@code ifIndex} is not found
         */

        private static String findInterfaceAddresses(String[][][] bi, String ifIndex, int k) {
                String ipno = "";
                int kp = k;

                if (ifIndex != null) {
                        boolean found = false;
                        int i = 0;
                        while (true) {
                                // The loop ends on a null value in column 0, while the name is
                                // read from the key. The first key whose last part equals ifIndex
                                // wins.
                                if (bi[i][1][0] == null)
                                        break;
                                String ad = bi[i][0][0].substring(bi[i][0][0].lastIndexOf(".") + 1,
                                                bi[i][0][0].length());
                                if (ad.equals(ifIndex)) {
                                        found = true;
                                        kp = i;
                                        break;
                                }
                                i++;
                        }
                        // An unknown ifIndex gives "" without reading column 7.
                        if (!found)
                                return ipno;
                }

                // sys is the interface index, the last part of the chosen column 0 key, and is
                // compared with column 7 values.
                String sys = bi[kp][0][0].substring(bi[kp][0][0].lastIndexOf(".") + 1,
                                bi[kp][0][0].length());
                boolean first_ipno = true;
                int i = 0;
                while (true) {
                        if (bi[i][1][7] == null)
                                break;
                        if (sys.equals(bi[i][1][7])) {
                                // Keep the last four dot-separated parts of the key
                                String pom_ = "";
                                String[] tmp_1 = bi[i][0][7].split("\\.");
                                pom_ = tmp_1[tmp_1.length - 4];
                                for (int j = tmp_1.length - 3; j < tmp_1.length; j++) {
                                        pom_ = pom_ + "." + tmp_1[j];
                                }
                                if (first_ipno) {
                                        ipno = pom_ + "/" + bi[i][1][8];
                                } else {
                                        ipno = ipno + ":"
                                                        + pom_ + "/"
                                                        + bi[i][1][8];
                                }
                                first_ipno = false;

                        }

                        i++;
                }

                return ipno;
        }

        /**
         * Finds {@code name} in column 21 (or, if that column is empty, column 17) and
         * resolves the matching entry through {@link #findInterfaceAddresses}.
         *
         * @param scan the full walk table
         * @param name name to look up
         * @return the resolved list, or {@code ""} if not found
         */
        private static String lookupAddresses(String[][][] scan, String name) {
                String ipno = "";

                boolean found = false;
                int i = 0;
                // Column 21 is used whenever its first key exists, even if the name is not found
                // there; column 17 is only a fallback for an empty column 21.
                if (scan[0][0][21] != null) {
                        String keyName = "";
                        while (true) {
                                if (scan[i][0][21] == null)
                                        break;
                                String[] pom_1 = scan[i][0][21].split("\\.");
                                // In column 21 the name is the second-to-last key part: a key
                                // ending ".12.4" matches the name "12".
                                keyName = pom_1[pom_1.length - 2];
                                if (keyName.equals(name)) {
                                        found = true;
                                        break;
                                }
                                i++;
                        }
                        if (found) {
                                // The matched value is passed as the column-0 name. If that value
                                // is null, findInterfaceAddresses uses row 0 of column 0.
                                ipno = findInterfaceAddresses(scan, scan[i][1][21], 0);
                        }
                } else if (scan[0][0][17] != null) {
                        String keyName = "";
                        while (true) {
                                if (scan[i][0][17] == null)
                                        break;
                                // In column 17 the name is the last key part.
                                keyName = scan[i][0][17].substring(scan[i][0][17].lastIndexOf(".") + 1,
                                                scan[i][0][17].length());
                                if (keyName.equals(name)) {
                                        found = true;
                                        break;
                                }
                                i++;
                        }
                        if (found)
                                ipno = findInterfaceAddresses(scan, scan[i][1][17], 0);
                }
                return ipno;
        }

        /**
         * Collects the unique last name parts from columns 16, 18 and 17.
         *
         * @param scan the full walk table
         * @return null-terminated array of unique names
         */

        private static String[] collectNames(String[][][] scan) {
                // hits has maxDevices slots and stays null-terminated through addUnique; the order
                // is first appearance in column 16, then 18, then 17.
                String[] hits = new String[SchemaBuilder.maxDevices];
                String name = "";
                int i = 0;
                while (true) {
                        if (scan[i][0][16] == null)
                                break;
                        name = scan[i][0][16].substring(scan[i][0][16].lastIndexOf(".") + 1,
                                        scan[i][0][16].length());

                        hits = addUnique(name, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][18] == null)
                                break;
                        name = scan[i][0][18].substring(scan[i][0][18].lastIndexOf(".") + 1,
                                        scan[i][0][18].length());
                        hits = addUnique(name, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][17] == null)
                                break;

                        name = scan[i][0][17].substring(scan[i][0][17].lastIndexOf(".") + 1,
                                        scan[i][0][17].length());

                        hits = addUnique(name, hits);
                        i++;
                }

                return hits;
        }

        /**
         * Collects unique names from column 20 (last name part) and column 21
         * (second-to-last name part).
         *
         * @param scan the full walk table
         * @return null-terminated array of unique names
         */
        private static String[] collectOtherNames(String[][][] scan) {
                // Same size and order rule as collectNames: column 20 names first, then column 21
                // names.
                String[] hits = new String[SchemaBuilder.maxDevices];

                int i = 0;
                while (true) {
                        if (scan[i][0][20] == null)
                                break;
                        String name = scan[i][0][20].substring(scan[i][0][20].lastIndexOf(".") + 1,
                                        scan[i][0][20].length());
                        hits = addUnique(name, hits);
                        i++;
                }
                i = 0;
                while (true) {
                        if (scan[i][0][21] == null)
                                break;

                        String name = "";
                        String[] pom_1 = scan[i][0][21].split("\\.");
                        // This uses the same second-to-last part as lookupAddresses, so these
                        // names match the column-21 lookup keys there.
                        name = pom_1[pom_1.length - 2];
                        hits = addUnique(name, hits);
                        i++;
                }

                return hits;
        }

        /**
         * Adds {@code element} to the null-terminated {@code field} if not already present.
         *
         * @param element new value
         * @param field   array to append to
         * @return updated array
         */
        private static String[] addUnique(String element, String[] field) {
                // Scans to the first null; an element already present leaves the array unchanged.
                // A new element goes at that null with a fresh null after it, so two free slots
                // are needed: adding "c" to {"a","b",null,null} gives {"a","b","c",null}.
                int i = 0;
                boolean f_oth = false;
                while (true) {
                        if (field[i] == null)
                                break;
                        if (field[i].equals(element)) {
                                f_oth = true;
                                break;
                        }
                        i++;
                }
                if (!f_oth) {
                        field[i] = element;
                        field[i + 1] = null;
                }

                return field;
        }

        /**
         * Writes the given links into the {@code :links:} section of the link map file.
         *
         * <p>A link that is already in the section (in either direction) is written
         * with its previous last two values and marked {@code old}; any other link is
         * written with {@code 0.0} and {@code 1} and marked {@code new}. Entries of
         * the old section that are not among the given links are dropped. An existing
         * file is rewritten through a {@code .temp} file that then replaces it.</p>
         *
         * @param lks links; indices 0-3 are the two endpoints, index 5 is written as well
         */

        public static void writeLinks(String[][] lks) {
                String ffrom = SchemaBuilder.mapFileName;
                // The temp file sits beside the map file with a ".temp" suffix and replaces it at
                // the end.
                String tto = SchemaBuilder.mapFileName + ".temp";
                ArrayList oldlink = new ArrayList();
                String section2name = null;
                File linktxt = new File(ffrom);
                if (linktxt.exists()) {
                        BufferedWriter bwx = null;
                        BufferedReader reda = null;
                        try {
                                bwx = new BufferedWriter(new FileWriter(tto));
                        } catch (IOException of) {
                                System.out.println("Error write to file : " + tto);
                                return;
                        }

                        try {
                                reda = new BufferedReader(new FileReader(ffrom));
                                boolean fail = false;
                                while (true) {
                                        try {
                                                // Every line up to and including ":links:" is copied
                                                // unchanged; end of file shows up as the
                                                // NullPointerException from toString on the null
                                                // line.
                                                String data = reda.readLine().toString();
                                                bwx.write(data + "\n");
                                                if (data.matches("^:links:$"))
                                                        break;

                                        } catch (NullPointerException er) {
                                                fail = true;
                                                reda.close();
                                                break;
                                        }
                                }
                                if (!fail) {
                                        while (true) {
                                                try {
                                                        String data = reda.readLine().toString();
                                                        // Lines up to the next section header are collected
                                                        // as old links, split on tabs; the header is kept
                                                        // and written back after the new links.
                                                        if (data.matches("^:\\S+:$")) {
                                                                section2name = data;
                                                                break;
                                                        }
                                                        oldlink.add(data.split("\t"));
                                                } catch (NullPointerException er) {
                                                        fail = true;
                                                        reda.close();
                                                        break;
                                                }
                                        }
                                        String[] fl = null;
                                        for (int p = 0; p < lks.length; p++) {
                                                boolean flag = false;
                                                for (int b = 0; b < oldlink.size(); b++) {
                                                        // Old-link fields 0, 1, 3 and 4 are the two ends,
                                                        // and fields 7 and 8 are carried over for a matched
                                                        // link. A link that matches several old lines is
                                                        // written once per match.
                                                        fl = (String[]) oldlink.get(b);
                                                        // Both direction check
                                                        if ((lks[p][0].equals(fl[0]) && lks[p][1].equals(fl[1])
                                                                        && lks[p][2].equals(fl[3]) && lks[p][3].equals(fl[4]))
                                                                        || (lks[p][0].equals(fl[3])
                                                                                        && lks[p][1].equals(fl[4])
                                                                                        && lks[p][2].equals(fl[0])
                                                                                        && lks[p][3].equals(fl[1]))) {
                                                                bwx.write(lks[p][0] + "\t"
                                                                                + lks[p][1]
                                                                                + "\t<----->\t"
                                                                                + lks[p][2]
                                                                                + "\t" + lks[p][3]
                                                                                + "\t" + "---\t"
                                                                                + lks[p][5]
                                                                                + "\t" + fl[7]
                                                                                + "\t" + fl[8]
                                                                                + "\told\n");
                                                                flag = true;
                                                        }

                                                }
                                                if (!flag) {
                                                        bwx.write(lks[p][0] + "\t" + lks[p][1]
                                                                        + "\t<----->\t" + lks[p][2]
                                                                        + "\t" + lks[p][3] + "\t"
                                                                        + "---\t" + lks[p][5] + "\t"
                                                                        + "0.0" + "\t" + "1"
                                                                        + "\tnew\n");
                                                }
                                        }
                                        // When the links section ran to end of file there is no
                                        // following section and nothing more is copied.
                                        if (!fail) {
                                                bwx.write(section2name + "\n");

                                                while (true) {
                                                        try {
                                                                String data = reda.readLine().toString();
                                                                bwx.write(data + "\n");
                                                        } catch (NullPointerException er) {
                                                                reda.close();
                                                                break;
                                                        }
                                                }
                                        }
                                } else {
                                        // No :links: section in the file, append one with all links
                                        bwx.write(":links:\n");
                                        // With no ":links:" header the whole file has already been
                                        // copied, so the new section goes at its end.
                                        for (int p = 0; p < lks.length; p++) {
                                                bwx.write(lks[p][0] + "\t" + lks[p][1] + "\t"
                                                                + "<----->" + "\t" + lks[p][2] + "\t"
                                                                + lks[p][3] + "\t" + "---" + "\t"
                                                                + lks[p][5] + "\t" + "0.0" + "\t"
                                                                + "1" + "\tnew\n");
                                        }

                                }
                                reda.close();
                        } catch (IOException er) {
                                System.out.println("Error read from file : " + ffrom);
                                return;
                        }

                        try {
                                bwx.close();
                        } catch (IOException e) {
                                System.out.println("Error write to file : " + tto);
                                return;
                        }
                        File fyl = new File(tto);
                        linktxt = new File(ffrom);
                        // The original is deleted and the temp file renamed into its place.
                        linktxt.delete();
                        fyl.renameTo(linktxt);
                } else {
                        // The file does not exist, write all links
                        try {
                                // Without an existing file only the links section is written,
                                // every link marked "new".
                                BufferedWriter dbw = new BufferedWriter(new FileWriter(ffrom));
                                dbw.write(":links:\n");
                                for (int p = 0; p < lks.length; p++) {
                                        dbw.write(lks[p][0] + "\t" + lks[p][1] + "\t" + "<----->"
                                                        + "\t" + lks[p][2] + "\t" + lks[p][3] + "\t"
                                                        + "---" + "\t" + lks[p][5] + "\t" + "0.0" + "\t"
                                                        + "1" + "\tnew\n");
                                }
                                dbw.close();
                        } catch (IOException e) {
                                System.out.println("Error write to file : " + ffrom);
                        }
                }

        }


    /**
     * Merges scanned nodes into the ":nodes:" section of the map file and keeps the delete buffer
     * file. Each written line has thirteen ';'-separated fields: address, scan fields 1 and 5, two
     * fields kept from earlier runs, scan fields 2 to 4 and 6 to 9, and "old" or "new". Nodes that
     * disappeared move to the delete buffer with a timestamp, and nodes that return take their two
     * kept fields back from there.
     */
    public static void updateNodeFile(String[][] nodes) {
        // Create temp map file
        String map_file_name = SchemaBuilder.mapFileName;
        String temp_map_file_name = map_file_name + ".temp";
        // Create temp delete buff file
        String delete_buff_file_name = SchemaBuilder.deleteBuffFileName;
        String temp_delete_buff_file_name = delete_buff_file_name + ".temp";

        // Each table has maxEntries rows of 16 fields, so a line may have at most 16 ';'-separated
        // fields and a section at most maxEntries - 1 rows, leaving room for the ending null.
        String[][] filenodes = new String[SchemaBuilder.maxEntries][16];
        String[][] deletenodes = new String[SchemaBuilder.maxEntries][16];
        String[][] builtnodes = new String[SchemaBuilder.maxEntries][16];

        BufferedWriter WriteFile;
        BufferedReader ReadFile;

        File map_file = new File(map_file_name);
        if (map_file.exists()) {
            try {
                WriteFile = new BufferedWriter(new FileWriter(temp_map_file_name));
                try {
                    ReadFile = new BufferedReader(new FileReader(map_file_name));
                    boolean hasNodes = false;
                    try {
                        // Lines through ":nodes:" are copied to the temp file; without that header
                        // the whole file is copied and hasNodes stays false.
                        while (!hasNodes) {
                            String line = ReadFile.readLine().toString();
                            WriteFile.write(line + "\n");
                            if (line.matches("^:nodes:$")) {
                                hasNodes = true;
                            }
                        }
                    } catch (NullPointerException e) {
                        ReadFile.close();
                        hasNodes = false;
                    }
                    int totNodes = 0;
                    String nextSection = null;
                    // The delete buffer is read whether or not the map has a nodes section, as it
                    // is rewritten below in both cases.
                    File delete_buff_file = new File(delete_buff_file_name);
                    if (delete_buff_file.exists()) {
                        try {
                            BufferedReader ReadDeleteFile = new BufferedReader(new FileReader(delete_buff_file_name));
                            int totDelNodes = 0;
                            try {
                                while (true) {
                                    // Delete buffer lines have fourteen fields: the thirteen node
                                    // fields and the time in milliseconds when the node was
                                    // removed.
                                    String line = ReadDeleteFile.readLine().toString();
                                    String[] split = line.split(";");
                                    for (int i = 0; i < split.length; i++) {
                                        deletenodes[totDelNodes][i] = split[i].trim();
                                    }
                                    totDelNodes++;
                                }
                            } catch (NullPointerException e) {
                                ReadDeleteFile.close();
                            }
                        } catch (IOException iOException) {
                            System.out.println("Error read from file : " + delete_buff_file_name);
                            return;
                        }
                    }
                    if (hasNodes) {
                        boolean endNodes = false;
                        try {
                            while (!endNodes) {
                                String line = ReadFile.readLine().toString();
                                // The nodes section ends at the next header, kept in nextSection.
                                // Reaching end of file instead sets hasNodes to false, so no
                                // header or tail is copied later.
                                if (line.matches("^:\\S+:$")) {
                                    nextSection = line;
                                    endNodes = true;
                                } else {
                                    String[] split = line.split(";");
                                    for (int i = 0; i < split.length; i++) {
                                        filenodes[totNodes][i] = split[i].trim();
                                    }
                                    totNodes++;
                                }
                            }
                        } catch (NullPointerException e) {
                            ReadFile.close();
                            hasNodes = false;
                        }
                        // The null row ends filenodes for the searches below.
                        filenodes[totNodes][0] = null;


                        int totBuiltNodes = 0;
                        for (int s1 = 0; s1 < nodes.length; s1++) {
                            boolean found = false;
                            for (int s = 0; filenodes[s][0] != null; s++) {
                                // A node already in the file keeps the file's fields 3 and 4,
                                // takes everything else from the scan, and is marked "old".
                                if (nodes[s1][0].equals(filenodes[s][0])) {
                                    found = true;
                                    builtnodes[totBuiltNodes][0] = nodes[s1][0];
                                    builtnodes[totBuiltNodes][1] = nodes[s1][1];
                                    builtnodes[totBuiltNodes][2] = nodes[s1][5];
                                    builtnodes[totBuiltNodes][3] = filenodes[s][3];
                                    builtnodes[totBuiltNodes][4] = filenodes[s][4];
                                    builtnodes[totBuiltNodes][5] = nodes[s1][2];
                                    builtnodes[totBuiltNodes][6] = nodes[s1][3];
                                    builtnodes[totBuiltNodes][7] = nodes[s1][4];
                                    builtnodes[totBuiltNodes][8] = nodes[s1][6];
                                    builtnodes[totBuiltNodes][9] = nodes[s1][7];
                                    builtnodes[totBuiltNodes][10] = nodes[s1][8];
                                    builtnodes[totBuiltNodes][11] = nodes[s1][9];
                                    builtnodes[totBuiltNodes][12] = "old";
                                    totBuiltNodes++;
                                    break;
                                }
                            }

                            if (!found) {
                                // Check if in Delete File
                                boolean inDeleteFile = false;
                                int s = 0;
                                while (deletenodes[s][0] != null) {
                                    if (nodes[s1][0].equals(deletenodes[s][0])) {
                                        inDeleteFile = true;
                                        break;
                                    }
                                    s++;
                                }

                                // A node in neither list is new, with fields 3 and 4 set to
                                // "default" and "none"; a node found in the delete buffer takes
                                // both from there instead.
                                if (!inDeleteFile) {
                                    builtnodes[totBuiltNodes][0] = nodes[s1][0];
                                    builtnodes[totBuiltNodes][1] = nodes[s1][1];
                                    builtnodes[totBuiltNodes][2] = nodes[s1][5];
                                    builtnodes[totBuiltNodes][3] = "default";
                                    builtnodes[totBuiltNodes][4] = "none";
                                    builtnodes[totBuiltNodes][5] = nodes[s1][2];
                                    builtnodes[totBuiltNodes][6] = nodes[s1][3];
                                    builtnodes[totBuiltNodes][7] = nodes[s1][4];
                                    builtnodes[totBuiltNodes][8] = nodes[s1][6];
                                    builtnodes[totBuiltNodes][9] = nodes[s1][7];
                                    builtnodes[totBuiltNodes][10] = nodes[s1][8];
                                    builtnodes[totBuiltNodes][11] = nodes[s1][9];
                                    builtnodes[totBuiltNodes][12] = "new";
                                } else {
                                    builtnodes[totBuiltNodes][0] = nodes[s1][0];
                                    builtnodes[totBuiltNodes][1] = nodes[s1][1];
                                    builtnodes[totBuiltNodes][2] = nodes[s1][5];
                                    builtnodes[totBuiltNodes][3] = deletenodes[s][3];
                                    builtnodes[totBuiltNodes][4] = deletenodes[s][4];
                                    builtnodes[totBuiltNodes][5] = nodes[s1][2];
                                    builtnodes[totBuiltNodes][6] = nodes[s1][3];
                                    builtnodes[totBuiltNodes][7] = nodes[s1][4];
                                    builtnodes[totBuiltNodes][8] = nodes[s1][6];
                                    builtnodes[totBuiltNodes][9] = nodes[s1][7];
                                    builtnodes[totBuiltNodes][10] = nodes[s1][8];
                                    builtnodes[totBuiltNodes][11] = nodes[s1][9];
                                    builtnodes[totBuiltNodes][12] = "old";
                                    // Add to the map file
                                    int s2 = 0;
                                    // Appending the returning node to filenodes makes the buffer
                                    // rewrite below drop its old entry and keeps it from being
                                    // added again.
                                    while (filenodes[s2][0] != null) {
                                        s2++;
                                    }
                                    for (int s3 = 0; s3 <= 12; s3++) {
                                        filenodes[s2][s3] = builtnodes[totBuiltNodes][s3];
                                    }
                                }
                                totBuiltNodes++;
                            }
                        }

                        // Only scanned nodes are written; nodes in the file but missing from the
                        // scan are left out here and handled by the delete buffer below.
                        for (int s = 0; builtnodes[s][0] != null; s++) {
                            WriteFile.write(builtnodes[s][0] + ";" + builtnodes[s][1] + ";" + builtnodes[s][2] + ";" + builtnodes[s][3] + ";" + builtnodes[s][4] + ";" + builtnodes[s][5] + ";" + builtnodes[s][6] + ";" + builtnodes[s][7] + ";" + builtnodes[s][8] + ";" + builtnodes[s][9] + ";" + builtnodes[s][10] + ";" + builtnodes[s][11] + ";" + builtnodes[s][12] + "\n");
                        }

                        // When the section ended at a header, that header and the rest of the file
                        // follow unchanged.
                        if (hasNodes) {
                            WriteFile.write(nextSection + "\n");
                            try {
                                while (true) {
                                    String line = ReadFile.readLine().toString();
                                    WriteFile.write(line + "\n");
                                }
                            } catch (NullPointerException e) {
                                ReadFile.close();
                            }
                        }
                    } else {
                        // Without a nodes section one is appended after the copied content, every
                        // node marked "new".
                        WriteFile.write(":nodes:\n");
                        for (int s = 0; s < nodes.length; s++) {
                            WriteFile.write("" + nodes[s][0] + ";" + nodes[s][1] + ";" + nodes[s][5] + ";default;none" + ";" + nodes[s][2] + ";" + nodes[s][3] + ";" + nodes[s][4] + ";" + nodes[s][6] + ";" + nodes[s][7] + ";" + nodes[s][8] + ";" + nodes[s][9] + ";new\n");
                        }
                    }
                    ReadFile.close();

                    long currentTime = System.currentTimeMillis();
                    // Rewrite Delete Buff File Without duplicates and expired
                    if (delete_buff_file.exists()) {
                        try {
                            BufferedWriter WriteDeleteFile = new BufferedWriter(new FileWriter(temp_delete_buff_file_name));
                            int s = 0;
                            while (deletenodes[s][0] != null) {
                                boolean dup = false;
                                for (int s1 = 0; filenodes[s1][0] != null; s1++) {
                                    if (filenodes[s1][0].equals(deletenodes[s][0])) {
                                        dup = true;
                                        break;
                                    }
                                }
                                // Entries for nodes that are present in filenodes again are
                                // dropped from the buffer and logged.
                                if (!dup) {
                                    // Test expire date
                                    long expiredate = HostScanner.hostTimeLive * 24L * 60 * 60 * 1000;
                                    long deleteDate = Long.valueOf(deletenodes[s][13]);
                                    if (currentTime - expiredate < deleteDate) {
                                        WriteDeleteFile.write(deletenodes[s][0]);
                                        for (int l = 1; l <= 13; l++) {
                                            WriteDeleteFile.write(";" + deletenodes[s][l]);
                                        }
                                        WriteDeleteFile.write("\n");
                                    } else {
                                        writeToFile(SchemaBuilder.logFileName, "Remove from delete file node(expire time): " + deletenodes[s][0], false);
                                    }
                                } else {
                                    writeToFile(SchemaBuilder.logFileName, "Remove from delete file node: " + deletenodes[s][0], false);
                                }
                                s++;
                            }
                            WriteDeleteFile.close();
                        } catch (IOException iOException) {
                            System.out.println("Error write to file : " + temp_delete_buff_file_name);
                            return;
                        }
                        File temp_delete_buff_file = new File(temp_delete_buff_file_name);
                        File cur_delete_buff_file = new File(delete_buff_file_name);
                        cur_delete_buff_file.delete();
                        temp_delete_buff_file.renameTo(cur_delete_buff_file);
                    }

                    try {
                        // The buffer is reopened for appending; FileWriter creates it if it did
                        // not exist.
                        BufferedWriter WriteDeleteFile = new BufferedWriter(new FileWriter(delete_buff_file_name, true));
                        // Add new deleted nodes to Delete File
                        int s = 0;
                        while (filenodes[s][0] != null) {
                            boolean dup = false;
                            for (int s1 = 0; s1 < nodes.length; s1++) {
                                if (nodes[s1][0].equals(filenodes[s][0])) {
                                    dup = true;
                                    break;
                                }
                            }
                            if (!dup) {
                                // Nodes that disappeared are added with the current time, except
                                // those whose field 4 is "none", the value new nodes start with;
                                // those are simply dropped.
                                if (!filenodes[s][4].equals("none")) {
                                    // Write to file
                                    WriteDeleteFile.write(filenodes[s][0] + ";" + filenodes[s][1] + ";" + filenodes[s][2] + ";" + filenodes[s][3] + ";" + filenodes[s][4] + ";" + filenodes[s][5] + ";" + filenodes[s][6] + ";" + filenodes[s][7] + ";" + filenodes[s][8] + ";" + filenodes[s][9] + ";" + filenodes[s][10] + ";" + filenodes[s][11] + ";" + filenodes[s][12] + ";" + currentTime + "\n");
                                    writeToFile(SchemaBuilder.logFileName, "Adding to delete file node: " + filenodes[s][0], false);
                                }
                            }
                            s++;
                        }
                        WriteDeleteFile.close();
                    } catch (IOException iOException) {
                        System.out.println("Error write to file : " + delete_buff_file_name);
                        return;
                    }

                } catch (IOException iOException) {
                    System.out.println("Error read from nodes file : " + map_file_name);
                    return;
                }
                WriteFile.close();
            } catch (IOException iOException) {
                System.out.println("Error write to file : " + temp_map_file_name);
                return;
            }

            // Current Buff File Access
            File temp_map_file = new File(temp_map_file_name);
            File cur_map_file = new File(map_file_name);
            // The temp map replaces the original only after every step succeeded; an earlier
            // return leaves the original in place.
            cur_map_file.delete();
            temp_map_file.renameTo(cur_map_file);

        } else {
            try {
                // Without a map file a new one is written with only the nodes section; the delete
                // buffer is not touched.
                WriteFile = new BufferedWriter(new FileWriter(map_file_name));
                WriteFile.write(":nodes:\n");
                for (int s = 0; s < nodes.length; s++) {
                    WriteFile.write("" + nodes[s][0] + ";" + nodes[s][1] + ";" + nodes[s][5] + ";default;none" + ";" + nodes[s][2] + ";" + nodes[s][3] + ";" + nodes[s][4] + ";" + nodes[s][6] + ";" + nodes[s][7] + ";" + nodes[s][8] + ";" + nodes[s][9] + ";new\n");
                }
                WriteFile.close();
            } catch (IOException iOException) {
                System.out.println("Error write to file : " + map_file_name);
                return;
            }
        }
    }

    /**
     * Writes text plus a newline to fileName, truncating the file when new_file is true and
     * appending otherwise. The file is opened and closed on each call; a null text still creates
     * or truncates the file but writes nothing, and a write error only prints a message.
     */
    public static void writeToFile(String fileName, String text, boolean new_file) {

        BufferedWriter logWriter;
        if (new_file) {
            try {
                logWriter = new BufferedWriter(new FileWriter(fileName));
                if (text != null) {
                    logWriter.write(text + "\n");
                }
                logWriter.close();
            } catch (IOException iOException) {
                System.out.println("Error write to file : " + fileName);
            }
        } else {
            try {
                logWriter = new BufferedWriter(new FileWriter(fileName, true));
                if (text != null) {
                    logWriter.write(text + "\n");
                }
                logWriter.close();
            } catch (IOException iOException) {
                System.out.println("Error write to file : " + fileName);
            }
        }
    }

    /**
     * Returns the first ';'-separated field of each line in the ":nodes:" section, trimmed, in
     * file order and followed by a null. A file without that section, or one that cannot be read,
     * gives an all-null array of maxEntries slots.
     */
    public static String[] readNodes(String fileName) {
        BufferedReader map;
        String[] nodes = new String[SchemaBuilder.maxEntries];
        System.out.println("Read nodes from map file ...");
        writeToFile(HostScanner.scanLogFileName, "Read nodes from map file ...", false);
        // Get node names from Map File
        try {
            map = new BufferedReader(new FileReader(fileName));
            boolean hasNodes = false;
            try {
                while (!hasNodes) {
                    String line = map.readLine().toString();
                    if (line.matches("^:nodes:$")) {
                        hasNodes = true;
                    }

                }
            } catch (NullPointerException e) {
                map.close();
                hasNodes = false;
            }
            int totNodes = 0;
            if (hasNodes) {
                boolean endNodes = false;
                try {
                    while (!endNodes) {
                        String line = map.readLine().toString();
                        if (line.matches("^:\\S+:$")) {
                            map.close();
                            endNodes = true;
                        } else {
                            String[] split = line.split(";");
                            nodes[totNodes] = split[0].trim();
                            totNodes++;
                        }
                    }
                } catch (NullPointerException e) {
                    map.close();
                    endNodes = true;
                }
                nodes[totNodes] = null;
            }
        } catch (FileNotFoundException e) {
            System.out.println("File " + fileName + " not found !");
        } catch (IOException e) {
            System.out.println("Error read from file : " + fileName);
        }
        return nodes;
    }

    /**
     * Returns one [device, interface] row per link end from the ":links:" section, two rows per
     * line, then a null row. The table has maxPorts rows, so n lines need 2n + 1 rows.
     */
    public static String[][] readLinks(String fileName) {
        BufferedReader map;
        String[][] links = new String[SchemaBuilder.maxPorts][2];
        System.out.println("Read links from map file ...");
        writeToFile(HostScanner.scanLogFileName, "Read links from map file ...", false);
        // Get network links from Map File
        try {
            map = new BufferedReader(new FileReader(fileName));
            boolean hasLinks = false;
            int linkCount = 0;
            try {
                while (!hasLinks) {
                    String line = map.readLine().toString();
                    if (line.matches("^:links:$")) {
                        hasLinks = true;
                    }

                }
            } catch (NullPointerException e) {
                map.close();
                hasLinks = false;
            }
            if (hasLinks) {
                boolean endLinks = false;
                try {
                    while (!endLinks) {
                        String line = map.readLine().toString();
                        if (line.matches("^:\\S+:$")) {
                            endLinks = true;
                            map.close();
                        } else {
                            // Each line holds both ends of a link: store one entry per end
                            String[] split = line.split("\t");
                            links[linkCount][0] = split[0].trim();
                            links[linkCount][1] = split[1].trim();
                            linkCount++;
                            // Fields 3 and 4 are the far end; field 2 is the arrow between the two
                            // ends.
                            links[linkCount][0] = split[3].trim();
                            links[linkCount][1] = split[4].trim();
                            linkCount++;
                        }
                    }
                } catch (NullPointerException e) {
                    endLinks = true;
                    map.close();
                }
                links[linkCount][0] = null;
                links[linkCount][1] = null;
            }
        } catch (FileNotFoundException e) {
            System.out.println("File " + fileName + " not found !");
        } catch (IOException e) {
            System.out.println("Error read from file : " + fileName);
        }
        return links;
    }

    /**
     * Walks the node's MAC-to-port table again and again for walkTimeout seconds. It returns
     * String[4] records of node name, MAC, interface name and time in ms. Interfaces already
     * listed as this node's link ports are excluded, so MACs seen on them produce no record.
     */
    public static ArrayList collectNodeRecords(String[] node, String[][] links, long walkTimeout) {
        // links_node lists this node's already linked interface names, taken from the readLinks
        // rows whose device equals node[0].
        String[] links_node = new String[SchemaBuilder.maxPorts];
        // Find all links from node
        int totNeighbors = 0;
        for (int l = 0; links[l][0] != null; l++) {
            if (links[l][0].equals(node[0])) {
                links_node[totNeighbors] = links[l][1];
                totNeighbors++;
            }
        }
        links_node[totNeighbors] = null;

        // SNMP Station Query for node
        String[] all_communities = new String[SchemaBuilder.maxDevices];
        String[] community_tmp = new String[SchemaBuilder.maxDevices];
        String[][] indexNames = new String[SchemaBuilder.maxLinks][2];
        String[][] dot1dBasePortIfIndex = new String[SchemaBuilder.maxLinks][2];
        String version = node[1];

        // Query Device for all communities
        SnmpQuery SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpClient.entLogicalCommunity, version, "walk", 3);
        // node is [address, version]; this walk and the interface walks use the configured
        // community.
        SQ.start();
        int i = 0;
        // Extracting Community names
        int s = 0;
        // Each walk value is a community name; the list may repeat names, which the next step
        // removes.
        while (s < SQ.walkResults.size()) {
            String name[] = (String[]) SQ.walkResults.get(s);
            community_tmp[i] = name[1];
            i++;
            s++;
        }
        SQ.walkResults.clear();
        // Remove now duplicates
        if (i > 0) {
            int tmp = 0;
            for (int r1 = 0; r1 < i; r1++) {
                boolean found = false;
                int r2 = 0;
                while (all_communities[r2] != null) {
                    if (community_tmp[r1].equals(all_communities[r2])) {
                        found = true;
                        break;
                    }
                    r2++;
                }
                if (!found) {
                    all_communities[r2] = community_tmp[r1];
                    all_communities[r2 + 1] = null;
                }
            }
        } else {
            // A device returning no communities is queried with the configured one only.
            all_communities[0] = SchemaBuilder.community;
            all_communities[1] = null;

        }

        // Query interface descriptions
        SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpClient.ifDescr, version, "walk", 3);
        SQ.start();
        String previousDescr = null;
        boolean manyInstances = false;
        s = 0;
        while (s < SQ.walkResults.size()) {
            String record[] = (String[]) SQ.walkResults.get(s);
            // Two adjacent equal descriptions switch naming to the ifName walk, as in
            // collectNodeDetails.
            if (record[1].equals(previousDescr)) {
                manyInstances = true;
            }
            previousDescr = record[1];
            s++;
        }
        // Test if many ifDescr Instances returned
        if (!manyInstances) {
            // If Not then fill indexNames matrix
            int i1 = 0;
            s = 0;
            while (s < SQ.walkResults.size()) {
                String record[] = (String[]) SQ.walkResults.get(s);
                // Replace all spaces with underscore
                record[1] = record[1].replaceAll(" ", "_");
                // Skip interfaces that are already linked
                boolean found = false;
                int k = 0;
                while (links_node[k] != null) {
                    if (record[1].equals(links_node[k])) {
                        found = true;
                        break;
                    }
                    k++;
                }
                if (!found) {
                    // Get only Instance number
                    String IfIndex = record[0].substring(record[0].lastIndexOf(".") + 1, record[0].length());
                    indexNames[i1][0] = IfIndex;
                    indexNames[i1][1] = record[1];
                    i1++;
                }
                s++;
            }
            SQ.walkResults.clear();
            indexNames[i1][0] = null;
            indexNames[i1][1] = null;
        // [ ifIndex x ifName ]
        } else {
            // Try to use ifName MIB
            SQ.walkResults.clear();
            SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpClient.ifName, version, "walk", 3);
            SQ.start();
            int i1 = 0;
            s = 0;
            while (s < SQ.walkResults.size()) {
                String record[] = (String[]) SQ.walkResults.get(s);
                record[1] = record[1].replaceAll(" ", "_");
                // Skip interfaces that are already linked
                boolean found = false;
                int k = 0;
                while (links_node[k] != null) {
                    if (record[1].equals(links_node[k])) {
                        found = true;
                        break;
                    }
                    k++;
                }
                if (!found) {
                    String IfIndex = record[0].substring(record[0].lastIndexOf(".") + 1, record[0].length());
                    indexNames[i1][0] = IfIndex;
                    indexNames[i1][1] = record[1];
                    i1++;
                }
                s++;
            }
            SQ.walkResults.clear();
            indexNames[i1][0] = null;
            indexNames[i1][1] = null;
        }
        // Map bridge ports to interface indexes for every community
        int i2 = 0;
        // For each community the bridge-port walk adds [port, ifIndex] pairs not seen before; the
        // table is null-terminated after each community and continued by the next.
        for (int r = 0; all_communities[r] != null; r++) {
            SQ = new SnmpQuery(node[0], all_communities[r], SnmpClient.dot1dBasePortIfIndex, version, "walk", 3);
            SQ.start();
            s = 0;
            while (s < SQ.walkResults.size()) {
                String record[] = (String[]) SQ.walkResults.get(s);
                // Get only Instance number
                String instance = record[0].substring(record[0].lastIndexOf(".") + 1, record[0].length());
                String name = record[1];

                // Check if many instances of same index names
                boolean found = false;
                int k = 0;
                while (dot1dBasePortIfIndex[k][0] != null) {
                    if (dot1dBasePortIfIndex[k][0].equals(instance) && dot1dBasePortIfIndex[k][1].equals(name)) {
                        found = true;
                        break;
                    }
                    k++;
                }
                if (!found) {
                    dot1dBasePortIfIndex[i2][0] = instance;
                    dot1dBasePortIfIndex[i2][1] = name;
                    i2++;
                }
                s++;
            }
            SQ.walkResults.clear();
            dot1dBasePortIfIndex[i2][0] = null;
            dot1dBasePortIfIndex[i2][1] = null;
        }

        // Start SNMP Nodes Query
        long begin = System.currentTimeMillis();
        ArrayList links_list = new ArrayList();
        ArrayList nodes_list = new ArrayList();
        // Loop until timeout
        boolean endQuery = false;
        // At least one full round always runs. The timeout is checked only after a round ends, so
        // the total time can exceed walkTimeout by up to one round.
        while (!endQuery) {
            // Each round walks the MAC-to-port table once per community.
            for (int r = 0; all_communities[r] != null; r++) {
                SQ = new SnmpQuery(node[0], all_communities[r], SnmpClient.dot1dTpFdbPort, version, "walk", 3);
                SQ.start();
                for (int q = 0; q < SQ.walkResults.size(); q++) {
                    // The last six key parts are the MAC bytes in decimal, printed as two-digit
                    // hex joined by spaces: parts 0.26.43.1.2.255 give "00 1a 2b 01 02 ff".
                    String[] macOID = ((String[]) SQ.walkResults.get(q))[0].split("\\.");
                    // Get only last six values from record and convert to a MAC address format
                    String MAC = String.format("%x", Integer.valueOf(macOID[(macOID.length - 6)]));
                    if (MAC.length() < 2) {
                        MAC = "0" + MAC;
                    }
                    for (int z = macOID.length - 5; z < macOID.length; z++) {
                        String res = String.format("%x", Integer.valueOf(macOID[z]));
                        if (res.length() < 2) {
                            res = "0" + res;
                        }
                        MAC = MAC + " " + res;
                    }

                    // Build the record [node MAC port time]
                    String node_name1 = node[0];
                    String neighbor_mac = MAC;
                    String port = ((String[]) SQ.walkResults.get(q))[1];
                    long stime = System.currentTimeMillis();
                    String[] node1 = new String[4];
                    node1[0] = node_name1;
                    node1[1] = neighbor_mac;
                    node1[2] = port;
                    node1[3] = String.valueOf(stime);

                    // Check for duplicates
                    boolean duplicate = false;
                    // A record is new only if node, MAC and bridge port differ from every record
                    // kept so far; a MAC seen again later keeps the time of its first sighting.
                    s = 0;
                    while (s < nodes_list.size()) {
                        String record[] = (String[]) nodes_list.get(s);
                        if (record[0].equals(node1[0])) {
                            if (record[1].equals(node1[1])) {
                                if (record[2].equals(node1[2])) {
                                    duplicate = true;
                                    s = nodes_list.size() + 1;
                                }
                            }
                        }
                        s++;
                    }
                    if (!duplicate) {
                        // a copy, so later rounds compare with the bridge port, not the ifIndex
                        nodes_list.add(node1.clone());

                        // Substitute bridge port index with ifIndex
                        for (int a1 = 0; dot1dBasePortIfIndex[a1][0] != null; a1++) {
                            // The bridge port is replaced by its ifIndex when known, then the
                            // ifIndex by its name; a port whose interface is linked or unknown
                            // gives no record.
                            if (node1[2].equals(dot1dBasePortIfIndex[a1][0])) {
                                node1[2] = dot1dBasePortIfIndex[a1][1];
                                break;
                            }
                        }
                        // Search for port name in the list
                        for (int r1 = 0; indexNames[r1][0] != null; r1++) {
                            if (node1[2].equals(indexNames[r1][0])) {
                                // Build Links Array  [node neighbor port time]
                                String[] link = new String[4];
                                link[0] = node1[0];
                                link[1] = node1[1];
                                link[2] = indexNames[r1][1];
                                link[3] = node1[3];
                                links_list.add(link);
                                break;
                            }
                        }
                    }
                }
                SQ.walkResults.clear();
            }
            // Repeat this cycle until timeout
            long now = System.currentTimeMillis();
            // walkTimeout is in seconds, so 30 gives 30,000 ms.
            if ((now - begin) > walkTimeout * 1000) {
                endQuery = true;
            } else {
                // Wait half a second
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
        // The log line records the node address and how many records were found.
        writeToFile(HostScanner.scanLogFileName, " +++ node=" + node[0] + "\t" + "num_records=" + links_list.size(), false);
        return links_list;
    }


	// Detect device links (ports)
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/* Returned array
		[0] - hostid
		[1] - host port
		[2] - target host ip
		[3] - target host MAC
	*/
	public static ArrayList mapHostPorts(String []host) {
		ArrayList myMacList = new ArrayList();
		ArrayList result = new ArrayList();
		String [][]ifPorts = null;

		SnmpQuery query = null;
		String []walkList = null;
		String ipaddr = "";

		// host is [address, version]. The ifIndex walk maps each index, the last key part, to its
		// walked value, which becomes the port field of each result.
		query = new SnmpQuery(host[0], SchemaBuilder.community, SnmpClient.ifIndex, host[1], "walk", 3);
		query.start();
		// one row per interface and a null row after them
		ifPorts = new String[query.walkResults.size() + 1][2];
		int i = 0;
		for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
			walkList = (String[])query.walkResults.get(i);
			ifPorts[i][0] = walkList[0].substring(walkList[0].lastIndexOf(".")+1, walkList[0].length());
			ifPorts[i][1] = walkList[1];
		}

		query.walkResults.clear();
		// a null entry marks the end of the table
		ifPorts[i][0] = null;
		ifPorts[i][1] = null;

		// The node's own address/mask pairs decide which neighbours are kept.
		ArrayList current_ranges = walkAddressPairs(host[0], host[1]);

		// query the ARP MAC table; use the alternate OID when it returns nothing
		//==================================================================
		query = new SnmpQuery(host[0], SchemaBuilder.community, SnmpClient.ipNetToMediaPhysAddress, host[1], "walk", 3);
		query.start();
		if(query.walkResults.size() > 0) {
			for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
				walkList = (String[])query.walkResults.get(i);
				String []parts = walkList[0].split("\\.");
				String ifindexOid = parts[parts.length - 5]; // ends in ifIndex.a.b.c.d
				ipaddr = parts[parts.length - 4];
				for(int arc=parts.length - 3; arc < parts.length; arc++)
					ipaddr += "."+parts[arc];
				String macaddr = walkList[1];
				String []ifindex_ip_hwaddr = new String[3];
				ifindex_ip_hwaddr[0] = ifindexOid;
				ifindex_ip_hwaddr[1] = ipaddr;
				ifindex_ip_hwaddr[2] = macaddr;

				// check this IP are in ranges ?
				boolean b = false;
				for(int r=0; r < current_ranges.size(); r++) {
					String []range = (String [])current_ranges.get(r);
					// A neighbour is kept when its address lies in one of the node's subnets and
					// it is not listed in HostScanner.linkedNodes.
					if(NetworkScanner.isAddressInRange(ifindex_ip_hwaddr[1], range)) {
						b = true;
						break;
					}
				}

				// check this IP are in another nodes ?
				boolean p = false;
				for(int r=0; r < current_ranges.size(); r++) {
					for(int s=0; s < HostScanner.linkedNodes.size(); s++) {
						String elem = (String)HostScanner.linkedNodes.get(s);
						if(ifindex_ip_hwaddr[1].equals(elem)) {
							p = true;
							break;
						}
					}
				}

				if (b && !p) {
					myMacList.add(ifindex_ip_hwaddr);
				}
			}
			query.walkResults.clear();
		} else {
			// alternate ARP MAC table
			//==================================================================
			query = new SnmpQuery(host[0], SchemaBuilder.community, SnmpClient.atPhysAddress, host[1], "walk", 3);
			query.start();
			for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
				walkList = (String[])query.walkResults.get(i);
				String []parts = walkList[0].split("\\.");
				// Keys of this table carry one more part between the index and the address, so the
				// index is the sixth part from the end.
				String ifindexOid = parts[parts.length - 6];
				ipaddr = parts[parts.length - 4];
				for(int arc=parts.length - 3; arc < parts.length; arc++)
					ipaddr += "."+parts[arc];
				String macaddr = walkList[1];
				String []ifindex_ip_hwaddr = new String[3];
				ifindex_ip_hwaddr[0] = ifindexOid;
				ifindex_ip_hwaddr[1] = ipaddr;
				ifindex_ip_hwaddr[2] = macaddr;

				// check this IP are in ranges ?
				boolean b = false;
				for(int r=0; r < current_ranges.size(); r++) {
					String []range = (String [])current_ranges.get(r);
					if(NetworkScanner.isAddressInRange(ifindex_ip_hwaddr[1], range)) {
						b = true;
						break;
					}
				}

				// check this IP are in another nodes ?
				boolean p = false;
				for(int r=0; r < current_ranges.size(); r++) {
					for(int s=0; s < HostScanner.linkedNodes.size(); s++) {
						String elem = (String)HostScanner.linkedNodes.get(s);
						if(ifindex_ip_hwaddr[1].equals(elem)) {
							p = true;
							break;
						}
					}
				}

				if (b && !p) {
					myMacList.add(ifindex_ip_hwaddr);
				}
			}
			query.walkResults.clear();
		}

		String []elem_mac_list = null;
		String []target = null;
		String port;

		for(int m = 0; m < myMacList.size(); m++) {
			elem_mac_list = (String[])myMacList.get(m);
			for(int t = 0; ifPorts[t][0] != null; t++) {
				// Each kept entry is matched to the ifIndex row with the same index; entries
				// without one are dropped.
				if(elem_mac_list[0].equals(ifPorts[t][0])) {
					port = ifPorts[t][1];
					target = new String[4];
					target[0] = host[0];
					target[1] = port;
					target[2] = elem_mac_list[1]; // IP
					target[3] = elem_mac_list[2]; // MAC
					result.add(target);
					break;
				} // end if
			} // end for
		} // end for
		return result;

	}
	// Get MAC address from nodes
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static ArrayList fetchMacAddresses(String [][]host, long walkTimeout){
		ArrayList result = new ArrayList();

		// split all nodes on HostScanner.maxProcess processes
		try {
			int nodeNumber = 0; // нумерация хостов к опросу среди всех хостов
			boolean endSplit = false; // признак окончания разбиения

			System.out.println("Get MAC address from nodes ...");
			NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Get MAC address from nodes ...", false);
			NetworkScanner.writeToFile(HostScanner.scanLogFileName, "maxprocess="+HostScanner.maxProcess, false);

			// Uses HostScanner's scanCommands and hostMacLists, maxProcess slots; both are cleared
			// first, so no other run may use them at the same time.
			for(int i=0; i < HostScanner.maxProcess; i++) {
				HostScanner.scanCommands[i] = null;
				HostScanner.hostMacLists[i] = null;
			}
			// send hosts to alrorithm for scan
			while(true) {
				if(host[nodeNumber][0] != null) {
					// try to find free process!
					for(int i=0; i < HostScanner.maxProcess; i++) {
						if(HostScanner.scanCommands[i] == null &&
								HostScanner.hostMacLists[i] == null) {
							if(host[nodeNumber][0] != null) {
								// The command carries address, version and walk timeout in
								// seconds; one node is handed out per pass.
								HostScanner.scanCommands[i] = "snmp_get_mac " + host[nodeNumber][0] + " " + host[nodeNumber][1]+" "+walkTimeout;
								nodeNumber++;
								break;
							}
						}
					}
				} else
					endSplit = true;

				// детект окончания поиска хостов
				boolean end_run = true;
				for(int j=0; j < HostScanner.maxProcess; j++) {
					// Done when no node is left and every slot has neither a command nor a result;
					// this loop clears only result lists, so commands must be reset to null
					// outside it.
					if(HostScanner.scanCommands[j] != null ||
							HostScanner.hostMacLists[j] != null || endSplit == false) {
						end_run = false;
						break;
					}
				}
				if(end_run) break; // все потоки свободны - выходим из цикла

				// collect complete result from processes!!!
				for(int j=0; j < HostScanner.maxProcess; j++) {
					if(HostScanner.hostMacLists[j] != null) {
						// Each result row is copied field by field into a new String[4], logged
						// and added; the slot's list is then cleared.
						for(int p = 0; p < HostScanner.hostMacLists[j].size(); p++) {
							String []element = new String[4];
							String []elem_list = (String[])HostScanner.hostMacLists[j].get(p);
							element[0] = elem_list[0];
							element[1] = elem_list[1];
							element[2] = elem_list[2];
							element[3] = elem_list[3];
							NetworkScanner.writeToFile(HostScanner.scanLogFileName, element[0]+"\t"+element[1]+"\t"+element[2]+"\t"+element[3], false);
							result.add(element);
						}
						HostScanner.hostMacLists[j] = null;
					}
				}
				try {
					Thread.sleep(500); // ждем обработки хостов
				} catch(InterruptedException e) { }
			}

		} catch(java.lang.OutOfMemoryError e) {
			// If memory runs out, the rows gathered so far are returned.
			NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Out of memory !!!", false);
			return result;
		}
		System.out.print("\r                                                                        \r");
		return result;
	}

	// Get ARP addresses from nodes
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static ArrayList getArpAddresses(String [][]host){
		ArrayList result = new ArrayList();

		// split all nodes on HostScanner.maxProcess processes

		int nodeNumber = 0; // нумерация хостов к опросу среди всех хостов
		boolean endSplit = false; // признак окончания разбиения

		System.out.println("Get ARP address from nodes ...");
		NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Get ARP address from nodes ...", false);
		NetworkScanner.writeToFile(HostScanner.scanLogFileName, "maxprocess="+HostScanner.maxProcess, false);

		// Same slot protocol as fetchMacAddresses on the same arrays.
		for(int i=0; i < HostScanner.maxProcess; i++) {
			HostScanner.scanCommands[i] = null;
			HostScanner.hostMacLists[i] = null;
		}
		// send hosts to alrorithm for scan
		while(true) {
			if(host[nodeNumber][0] != null) {
				// try to find free process!
				for(int i=0; i < HostScanner.maxProcess; i++) {
					if(HostScanner.scanCommands[i] == null &&
							HostScanner.hostMacLists[i] == null) {
						if(host[nodeNumber][0] != null) {
							// ARP commands carry only address and version.
							HostScanner.scanCommands[i] = "snmp_get_arp " + host[nodeNumber][0] + " " + host[nodeNumber][1];
							nodeNumber++;
							break;
						}
					}
				}
			} else
				endSplit = true;

			// детект окончания поиска хостов
			boolean end_run = true;
			for(int j=0; j < HostScanner.maxProcess; j++) {
				if(HostScanner.scanCommands[j] != null ||
						HostScanner.hostMacLists[j] != null ||
						endSplit == false) {
					end_run = false;
					break;
				}
			}
			if(end_run) break; // все потоки свободны - выходим из цикла

			// collect complete result from processes!!!
			for(int j=0; j < HostScanner.maxProcess; j++) {
				if(HostScanner.hostMacLists[j] != null) {
					for(int p = 0; p < HostScanner.hostMacLists[j].size(); p++) {
						String []element = new String[4];
						String []elem_list = (String[])HostScanner.hostMacLists[j].get(p);
						boolean exist = false;
						for(int arp_mac_lst_in = 0; arp_mac_lst_in < result.size(); arp_mac_lst_in++) {
							String []elem_arp_list = (String[])result.get(arp_mac_lst_in);
							// A row whose fields 2 and 3 equal those of a kept row is dropped, so
							// each pair is kept once, with the node and port of its first arrival.
							if(elem_arp_list[2].equals(elem_list[2]) &&
									elem_arp_list[3].equals(elem_list[3])) {
								exist = true;
								break;
							}
						}
						if(!exist) {
							element[0] = elem_list[0];
							element[1] = elem_list[1];
							element[2] = elem_list[2];
							element[3] = elem_list[3];
							NetworkScanner.writeToFile(HostScanner.scanLogFileName, element[0]+"\t"+element[1]+"\t"+element[2]+"\t"+element[3], false);
							result.add(element);
						}
					}
					HostScanner.hostMacLists[j] = null;
				}
			}
			try {
				Thread.sleep(500); // ждем обработки хостов
			} catch(InterruptedException e) { }
		}

		System.out.print("\r                                                                        \r");
		return result;
	}

	// Collect ARP - MAC svodka
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static ArrayList summarizeArpMac(ArrayList arpLst, ArrayList macLst) {
		ArrayList result = new ArrayList();

		System.out.println("Get ARP_MAC svodka ...");
		NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Get ARP_MAC svodka ...", false);

		// For each ARP row, every MAC row with the same MAC (ARP field 3, MAC field 1) becomes a
		// candidate of six fields: MAC node, MAC port, ARP field 2, the MAC, ARP field 1 and the
		// MAC row's time.
		for(int arpLst_i = 0; arpLst_i < arpLst.size(); arpLst_i++) {
		    String []arpLst_elem = (String[])arpLst.get(arpLst_i);

			ArrayList arpMacLst = new ArrayList(); // множество совпадений IP nodeid_связного MAC_связного
			for(int macLst_i = 0; macLst_i < macLst.size(); macLst_i++) {
				String []macLst_elem = (String[])macLst.get(macLst_i);

				if(arpLst_elem[3].equals(macLst_elem[1])) {
					String []elem = new String[6];
					elem[0] = macLst_elem[0];
					elem[1] = macLst_elem[2];
					elem[2] = arpLst_elem[2];
					elem[3] = macLst_elem[1];
					elem[4] = arpLst_elem[1];
					elem[5] = macLst_elem[3];
					arpMacLst.add(elem);
				}
			}
			// Each ARP row yields at most one connection; rows without candidates are skipped.
			String []svodka = NetworkScanner.pickBestConnection(arpMacLst, macLst);
			if(svodka != null) {
				result.add(svodka);
				NetworkScanner.writeToFile(HostScanner.scanLogFileName, "connected to:"+svodka[0]+"\t"+svodka[1]+"\t"+svodka[2]+"\t"+svodka[3]+"\t"+svodka[4]+"\t"+svodka[5], false);
			}
		}
		return result;
	}

	/**
	 * Picks one candidate. With several, it counts for each how many MAC rows share its node and
	 * port and takes the one with the fewest, the first on a tie; the rest are added to
	 * HostScanner.alternativeLinks as [node, port] unless already there. A single candidate is
	 * returned as is, and none gives null.
	 */
	private static String[] pickBestConnection(ArrayList arpMacLst, ArrayList macLst) {
		String []result = null;
		int []results_count = new int[arpMacLst.size()];
		if(arpMacLst.size() > 1) {
			// строим соответствие
			for(int arpMacLst_pos=0; arpMacLst_pos < arpMacLst.size(); arpMacLst_pos++) {
				String []arpMacList_elem = (String[])arpMacLst.get(arpMacLst_pos);
				int count = 0;
				for(int i = 0; i < macLst.size(); i++) {
					String []macLst_elem = (String[])macLst.get(i);
					if(arpMacList_elem[0].equals(macLst_elem[0]) && // from nodeid
						arpMacList_elem[1].equals(macLst_elem[2])) // to port
						count++;
				}
				results_count[arpMacLst_pos] = count;
			}
			// pick out MIN-port-using port!!!
			int []min = new int[2];
			min[0] = -1;
			// Counts start against 60000, so a port with 3 MACs beats one with 40; only a strictly
			// smaller count replaces the choice.
			min[1] = 60000;
			for(int i=0; i < arpMacLst.size(); i++) {
				if(results_count[i] < min[1]) {
					min[0] = i;
					min[1] = results_count[i];
				}
			}
			result = (String[])arpMacLst.get(min[0]);
			// write to alternative links
			for(int i=0; i < arpMacLst.size(); i++) {
				if(i == min[0]) continue;
				boolean add = true;
				String []arpMacList_elem = (String[])arpMacLst.get(i);
					for(int al_ind=0; al_ind < HostScanner.alternativeLinks.size(); al_ind++) {
						String []alternate_link = (String[])HostScanner.alternativeLinks.get(al_ind);
						if(alternate_link[0].equals(arpMacList_elem[0]) &&
								alternate_link[1].equals(arpMacList_elem[1])) {
							add = false;
							break;
						}
					}
					if(add) {
						String []elem = new String[2];
						elem[0] = arpMacList_elem[0];
						elem[1] = arpMacList_elem[1];
						HostScanner.alternativeLinks.add(elem);
					}
			}
		} else if(arpMacLst.size() == 1)
			result = (String[])arpMacLst.get(0);
		return result;
	}

	// Get all IP from all nodes
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static ArrayList getAllIps(String [][]host){
		// Returns every address of every node up to the first null row, in node and walk order;
		// masks are dropped.
		ArrayList result = new ArrayList();

		System.out.println("Get all IP from all nodes ...");
		NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Get all IP from all nodes ...", false);

		for(int h = 0; true; h++) {
			if(host[h][0] == null)
				break;

				ArrayList current_ranges = NetworkScanner.walkAddressPairs(host[h][0], host[h][1]);
				for(int r=0; r < current_ranges.size(); r++) {
					String []range = (String [])current_ranges.get(r);
					result.add(range[0]);
				}
		}
		return result;
	}


	// Extract IP from list nodes (IP - Mask) from specified host SNMP
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static ArrayList walkAddressPairs(String host, String version) {
		// Addresses and masks come from two separate walks and are paired by position, so the mask
		// walk must return at least as many rows as the address walk.
		ArrayList result = new ArrayList();
		ArrayList address = new ArrayList();
		ArrayList netmasks = new ArrayList();
		String []masklist = null;

		// get addresses and masks of the node
		SnmpQuery query = new SnmpQuery(host, SchemaBuilder.community, SnmpClient.ipAddrEntryAddress, version, "walk", 3);
		query.start();
		for(int i = 0; i < query.walkResults.size(); i++) {
			masklist = (String[])query.walkResults.get(i);
			address.add(masklist[1]);
		}
		query.walkResults.clear();

		query = new SnmpQuery(host, SchemaBuilder.community, SnmpClient.ipAdEntNetMask, version, "walk", 3);
		query.start();
		for(int i = 0; i < query.walkResults.size(); i++) {
			masklist = (String[])query.walkResults.get(i);
			netmasks.add(masklist[1]);
		}
		query.walkResults.clear();

		for(int a=0; a < address.size(); a++) {
			String []elem = new String[2];
			elem[0] = (String)address.get(a);
			elem[1] = (String)netmasks.get(a);
			result.add(elem);
		}
		return result;
	}

	// Create map file
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static void writeHostsFile(
			ArrayList newHostMacList
				) {
		// if map file not exist - create it and add all hosts from detect, and return
		String filename = SchemaBuilder.mapFileName;
		String mapFileNewName = SchemaBuilder.mapFileName + ".temp";
		ArrayList older = new ArrayList();
		ArrayList newer = newHostMacList;
		String hostsCatchMarker = ":hosts:";
		long modtime = 0L;
		long currentTime = System.currentTimeMillis();

		File mapFile = new File(SchemaBuilder.mapFileName);
		// A missing map file is created with only the ":hosts:" section, each row written as six
		// fields plus "on".
		if(!mapFile.exists()) {
			try {
				BufferedWriter write = new BufferedWriter(new FileWriter(filename));
				write.write(hostsCatchMarker+"\n");
				for(int i=0; i < newHostMacList.size(); i++) {
					String []elem = (String[])newHostMacList.get(i);
					write.write(elem[0]+";"+elem[1]+";"+elem[2]+";"+elem[3]+";"+elem[4]+";"+elem[5]+";on\n");
				}
				write.close();
				return;
			} catch(IOException e) {
				System.out.println("Error write to file : " + filename);
				return;
			} // END CATCH

		} // end if

		// The old modification time is saved and set again after the rewrite, so rewriting does
		// not change the file's time.
		modtime = mapFile.lastModified();

		// read all nodes from old map file
		try {
			BufferedWriter write = new BufferedWriter(new FileWriter(mapFileNewName));
			try {
				boolean skipHostsRead = false;
				BufferedReader reader = new BufferedReader(new FileReader(filename));
				try {
					// Lines through ":hosts:" are copied; without the header the whole file is
					// copied and skipHostsRead is set.
					while(true) {
						String line = reader.readLine().toString();
						write.write(line+"\n");
						if(line.matches("^"+hostsCatchMarker+"$")) {
							break;
						}
					}
				} catch(NullPointerException e) {
					reader.close();
					skipHostsRead = true;
				} // END CATCH
				String line = null;
				if(skipHostsRead == false) {
					while(true) {
						try {
							line = reader.readLine().toString();
							if(line.matches("^:\\S+:$"))
								break; // goto next section
							String []elem = line.split(";");
							older.add(elem);
						} catch(NullPointerException e) {
							reader.close();
							skipHostsRead = true;
							break;
						} // END CATCH
					} // end endless WHILE

					// remove repeated
					older = NetworkScanner.dedupeByTarget(older);
					// Old rows are first reduced to one per field 2. An old row whose field 3
					// matches a new row is replaced by that new row, marked "on".
					for(int i=0; i < older.size(); i++) {
						String []olderElem = (String[])older.get(i);
						boolean set = false;
						for(int j=0; j < newer.size(); j++) {
							String []newerElem = (String[])newer.get(j);
							if (newerElem[3].equals(olderElem[3])) {
								set = true;
								write.write(newerElem[0]+";"+newerElem[1]+";"+newerElem[2]+";"+newerElem[3]+";"+newerElem[4]+";"+newerElem[5]+";"+"on"+"\n");
								break;
							}
						}
						// An unmatched old row stays, marked "off", while its field 5 time is
						// within host_time_live days, with 3 days a span of 259,200,000 ms; older
						// rows are dropped and logged.
						if(set == false) {
							// hosts seen within the keep period are kept and marked "off"
							if(currentTime - HostScanner.hostTimeLive * 24L * 3600 * 1000 < Long.valueOf(olderElem[5]).longValue()) {
								write.write(olderElem[0]+";"+olderElem[1]+";"+olderElem[2]+";"+olderElem[3]+";"+olderElem[4]+";"+olderElem[5]+";"+"off"+"\n");
							} else {
								// older hosts are deleted
								NetworkScanner.writeToFile(HostScanner.scanLogFileName
										, " --- Delete host : "
										+ olderElem[0] + ";" + olderElem[1]+";"+olderElem[2]+";"+olderElem[3]+";"+olderElem[4]+";"+olderElem[5]
										, false);
							}
						}
					}
				} else {
					// When the old file has no ":hosts:" marker, the marker is written and all new
					// rows follow it, added below as new hosts.
					write.write(hostsCatchMarker+"\n");
				} // end if skipHostRead
				// then add the hosts not found in the old list
				for(int j=0; j < newer.size(); j++) {
					// New rows whose field 3 matches no old row are appended, marked "on"; matched
					// ones were written above.
					String []newerElem = (String[])newer.get(j);
					boolean set = false;
					for(int i=0; i < older.size(); i++) {
						String []olderElem = (String[])older.get(i);
						if (newerElem[3].equals(olderElem[3])) {
							set = true;
							break;
						}
					} // end for i
					if(set == false) {
						// write new items, here, only found in the not exist in old hosts
						NetworkScanner.writeToFile(HostScanner.scanLogFileName, " --- Adding new host: "
								+ newerElem[0] + ";" + newerElem[1]+";"+newerElem[2]+";"+newerElem[3]+";"+newerElem[4]+";"+newerElem[5]
								, false);
						write.write(newerElem[0]+";"+newerElem[1]+";"+newerElem[2]+";"+newerElem[3]+";"+newerElem[4]+";"+newerElem[5]+";"+"on"+"\n");
					}
				} // end for j
				// the section after the hosts, if any, and the rest of the file follow them
				if (skipHostsRead == false) {
					// line still holds the header that ended the hosts section, written here
					// before the rest of the file.
					write.write(line+"\n");
					try {
						while(true) {
							line = reader.readLine().toString();
							write.write(line+"\n");
						}
					} catch(NullPointerException e) {
						reader.close();
					} // END CATCH
				} // end if
				reader.close();
			} catch(IOException e) {
				System.out.println("Error read from nodes file : " + filename);
				return;
			} // END CATCH
			write.close();
		} catch(IOException e) {
			System.out.println("Error write to file : " + mapFileNewName);
			return;
		} // END CATCH
		File mapfileold = new File(mapFileNewName);
		File mapfile = new File(SchemaBuilder.mapFileName);
		// The temp file replaces the map file, and the saved time is then put back on it.
		mapfile.delete();
		mapfileold.renameTo(mapfile);
		mapfile.setLastModified(modtime);
		return;
	}

	// Copy file
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // "rw" mode creates the destination if needed; setLength first sizes it to the source,
        // cutting off any longer old content.
        RandomAccessFile in = new RandomAccessFile(sourceFile, "r");
        RandomAccessFile out = new RandomAccessFile(destFile, "rw");

        try {
        	// Copies in 64 KiB blocks (16 × 4096 bytes) until read returns 0 or -1.
        	byte[] buffer = new byte[16*4096];
            out.setLength(in.length());
        	int rb=0;
        	while((rb= in.read(buffer,0,buffer.length))>0) {
        		out.write(buffer,0,rb);
        	}
        } catch (IOException e) {
            // On a failed copy both files are closed, ignoring close errors, and the original
            // exception is rethrown.
            try {
                in.close();
            } catch (Exception e1) { }
            try {
                out.close();
            } catch (Exception e1) { }
            throw e;
        }

        try {
            in.close();
        } catch (Exception e1) {
        }
        out.close();
    }


	/**
	 * Reads the ":links:" section of a history file and rebuilds each line as an eleven-field
	 * link. Each end, device and name in line fields 0 and 1 or 3 and 4, is looked up in
	 * SchemaBuilder.interfaces by fields 0 and 2; lines with either end missing are skipped. Field
	 * 10 is "bcast" when classifyBcast returns 1, else "no_bcast".
	 */
	private static ArrayList loadLinks(String dbFile){
		ArrayList tmpLinks = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(dbFile));
			boolean linkSectionFound = false;
			while(!linkSectionFound){
				try{
					String str = in.readLine().toString();
					if(str.matches("^:links:$")) linkSectionFound = true;
				} catch (NullPointerException e){
					in.close();
					return tmpLinks;
				}
			}
			while(linkSectionFound){
				try {
					String line = in.readLine().toString();
					if (line.matches("^:\\S+:$")){
						in.close();
						break;
					} else {
						double iface1State = 0, iface2State = 0, iface1BCast = 0, iface2BCast = 0;
						String[] dbIfaces = line.split("\t");
						String db_dev1 = dbIfaces[0], db_dev1_IP = dbIfaces[1];
						String[] newIface1 = new String[11];
						boolean iface1_found = false, iface2_found = false;
						newIface1[0] = db_dev1;
						newIface1[1] = db_dev1_IP;
						int iface1_index = 0;
						for(iface1_index = 0; iface1_index < SchemaBuilder.interfaces.size(); iface1_index++){
							String[] iface1 = (String[])SchemaBuilder.interfaces.get(iface1_index);
							if(iface1[0].equals(db_dev1) && iface1[2].equals(db_dev1_IP)){
								iface1_found = true;
								// Link fields 2 to 4 take the end's index, the last part of
								// interface field 1, and interface fields 3 and 4.
								newIface1[2] = iface1[1].substring(iface1[1].lastIndexOf(".") + 1, iface1[1].length());
								newIface1[3] = iface1[3];
								newIface1[4] = iface1[4];
								// Interface fields 5 and 6 are coded as in buildLinks: -1 for
								// "null", -2 for "none", otherwise 1 or the CRC-32 of the text.
								if(iface1[5].equals("null")) iface1State = -1;
								if(iface1[5].equals("none")) iface1State = -2;
								if(!iface1[5].equals("null") && !iface1[5].equals("none")) iface1State = 1;
								if(iface1[6].equals("null")) iface1BCast = -1;
								if(iface1[6].equals("none")) iface1BCast = -2;
								if(!iface1[6].equals("null") && !iface1[6].equals("none")){
									CRC32 crc = new CRC32();
									crc.update(iface1[6].getBytes());
									iface1BCast = crc.getValue();
								}
								break;
							}
						}
						if(iface1_found){
							String db_dev2 = dbIfaces[3], db_dev2_IP = dbIfaces[4];
							newIface1[5] = db_dev2;
							newIface1[6] = db_dev2_IP;
							int iface2_index = 0;
							for(iface2_index = 0; iface2_index < SchemaBuilder.interfaces.size(); iface2_index++){
								String[] iface2 = (String[])SchemaBuilder.interfaces.get(iface2_index);
								if(iface2[0].equals(db_dev2) && iface2[2].equals(db_dev2_IP)){
									iface2_found = true;
									newIface1[7] = iface2[1].substring(iface2[1].lastIndexOf(".") + 1, iface2[1].length());
									newIface1[8] = iface2[3];
									newIface1[9] = iface2[4];
									if(iface2[5].equals("null")) iface2State = -1;
									if(iface2[5].equals("none")) iface2State = -2;
									if(!iface2[5].equals("null") && !iface2[5].equals("none")) iface2State = 1;
									if(iface2[6].equals("null")) iface2BCast = -1;
									if(iface2[6].equals("none")) iface2BCast = -2;
									if(!iface2[6].equals("null") && !iface2[6].equals("none")){
										CRC32 crc = new CRC32();
										crc.update(iface2[6].getBytes());
										iface2BCast = crc.getValue();
									}
									break;
								}
							}
						}
						if(iface2_found){
							int bcast_result = classifyBcast(iface1State, iface2State, iface1BCast, iface2BCast);
							if(bcast_result == 1) newIface1[10] = "bcast"; else newIface1[10] = "no_bcast";
							tmpLinks.add(newIface1);
						}
					}
				} catch (NullPointerException e){
					in.close();
					return tmpLinks;
				}
			}
		} catch (FileNotFoundException e){
			System.out.println("File " + dbFile + " not found !");
		} catch(IOException ex){
			System.out.println("Error read from file : " + dbFile);
		}
		return tmpLinks;
	}

	// Merge links with links loaded from a history file

	private static String[][] mergeLinks(String[][] linkResults, ArrayList db_links){
		ArrayList tmpLinks = new ArrayList();
		// The current links come first, copied field by field, then history links that match none
		// of them.
		for(int i = 0; i < linkResults.length; i++){
			String dev1 = linkResults[i][0];
			String iface1_IP = linkResults[i][1];
			String iface1 = linkResults[i][2];
			String iface1_LLDP = linkResults[i][3];
			String iface1_LLDP_IP = linkResults[i][4];
			String dev2 = linkResults[i][5];
			String dev2_IP = linkResults[i][6];
			String iface2 = linkResults[i][7];
			String iface2_LLDP = linkResults[i][8];
			String iface2_LLDP_IP = linkResults[i][9];
			String broadcast = linkResults[i][10];
			String[] newLinkResults = new String[11];
			newLinkResults[0] = dev1;
			newLinkResults[1] = iface1_IP;
			newLinkResults[2] = iface1;
			newLinkResults[3] = iface1_LLDP;
			newLinkResults[4] = iface1_LLDP_IP;
			newLinkResults[5] = dev2;
			newLinkResults[6] = dev2_IP;
			newLinkResults[7] = iface2;
			newLinkResults[8] = iface2_LLDP;
			newLinkResults[9] = iface2_LLDP_IP;
			newLinkResults[10] = broadcast;
			tmpLinks.add(newLinkResults);
		}
		for(int i = 0; i < db_links.size(); i++){
			String[] db_link = (String[])db_links.get(i);
			boolean found = false;
			for(int j = 0; j < linkResults.length; j++){
				// A history link matches when device and name of both ends agree in either
				// direction, fields 0, 1, 5 and 6 against 5, 6, 0 and 1.
				if((linkResults[j][0].equals(db_link[0]) && linkResults[j][1].equals(db_link[1]) && linkResults[j][5].equals(db_link[5]) && linkResults[j][6].equals(db_link[6])) ||
				(linkResults[j][0].equals(db_link[5]) && linkResults[j][1].equals(db_link[6]) && linkResults[j][5].equals(db_link[0]) && linkResults[j][6].equals(db_link[1]))){
					found = true;
					break;
				}
			}
			if(!found){
				String[] newLinkDB = new String[11];
				newLinkDB[0] = db_link[0];
				newLinkDB[1] = db_link[1];
				newLinkDB[2] = db_link[2];
				newLinkDB[3] = db_link[3];
				newLinkDB[4] = db_link[4];
				newLinkDB[5] = db_link[5];
				newLinkDB[6] = db_link[6];
				newLinkDB[7] = db_link[7];
				newLinkDB[8] = db_link[8];
				newLinkDB[9] = db_link[9];
				newLinkDB[10] = db_link[10];
				writeToFile(SchemaBuilder.logFileName, "\t" + newLinkDB[0] + "\t" + newLinkDB[1] + "\t" + newLinkDB[2] + "\t" + newLinkDB[3] + "\t" + newLinkDB[4] + "\t" + newLinkDB[5] + "\t" + newLinkDB[6] + "\t" + newLinkDB[7] + "\t" + newLinkDB[8] + "\t" + newLinkDB[9] + "\t" + newLinkDB[10], false);
				tmpLinks.add(newLinkDB);
			}
		}
		String[][] merged = new String[tmpLinks.size()][11];
		for(int i = 0; i < tmpLinks.size(); i++){
			String[] CurrentLink = (String[])tmpLinks.get(i);
			for(int j = 0; j < 11; j++) merged[i][j] = CurrentLink[j];
		}
		return merged;
	}

	// Load OLD links from files
	
	public static void loadOldLinks(){
		// Each history file whose name matches the pattern and was modified within host_time_live
		// days is merged into SchemaBuilder.linkResults.
		long datenow = System.currentTimeMillis();
		File f = new File(SchemaBuilder.historyDir);
		if(f.exists()){
			// listFiles gives no fixed order; a history link is added only by the first merged
			// file that brings it, since later ones find it already present.
			File[] files = f.listFiles();
			for(int i = 0; i < files.length; i++){
				if(files[i].getName().matches("neb.[0-9][0-9].[0-9][0-9].[0-9][0-9]-[0-9][0-9].[0-9][0-9].[0-9][0-9][0-9][0-9]")){ // pattern for history file names
					// The age limit is hostTimeLive days: with 3 it is 3 * 86,400,000 = 259,200,000
					// ms since last modification.
					if(datenow - files[i].lastModified() < HostScanner.hostTimeLive * 86400L * 1000){
						writeToFile(SchemaBuilder.logFileName, "Load old links from files: " + files[i].getName(), false);
						ArrayList tmpOldLinks = loadLinks(SchemaBuilder.historyDir + "/" + files[i].getName());
						SchemaBuilder.linkResults = mergeLinks(SchemaBuilder.linkResults, tmpOldLinks);
					}
				}
			}
		}
	}
	
	// Look up the details of a uv entry in the nodes table
	
	private static ArrayList lookupNodeInfo(String[][] nodes, String[] uentry){
		// Only the first row of nodes whose field 0 equals uentry[0] is examined. The result
		// always has exactly two elements: an address or MAC string (or null), then a sorted
		// String[] (or null).
		ArrayList tmp = new ArrayList();
		// uentry is [node address, interface name].
		final String uentry_ip = uentry[0], uentry_mac = uentry[1];
		String [] pri_uv = new String[SchemaBuilder.maxDevices];
		String pri_mac = new String();
		String pri_ip = null;
		String sec_ip = null;
		String [] alt_uv = new String[SchemaBuilder.maxDevices];
		int skip = 0;
		// Search alternative uniqval for MAC = uentry_mac
		for(int i = 0; i < nodes.length; i++){
			// Only the first row whose field 0 equals the address is used; field 7 holds
			// '|'-separated records matched by name, and field 9 '|'-separated records with
			// ':'-lists in fields 3 to 5.
			if(nodes[i][0].equals(uentry_ip)){
				// Search hier
				if(nodes[i][7] != null && !nodes[i][7].equals("")){
					String [] uv_dev1 = nodes[i][7].split("\\|");
					for(int k = 0; k < uv_dev1.length; k++){
						String [] slice1 = uv_dev1[k].split(",");
						// In the field 7 record with this name, field 8 gives the primary list and
						// field 9 the entry read as pri_mac.
						if(slice1[0].equals(uentry_mac) == true){
							// primary uniqvals in field 8, own MAC in field 9
							if(!(slice1.length <= 8 || slice1[8] == null || slice1[8].equals(""))){
								String [] primary_uniqval = slice1[8].split(":");
								for(int j = 0; j < primary_uniqval.length; j++) pri_uv[j] = primary_uniqval[j];
								if(slice1.length > 9) pri_mac = slice1[9];
							}
							break;
						}
					}
				}
				// Search alter
				int alt_uv_cnt = 0;
				// Every field 9 record listing the name in field 3, 4 or 5 contributes its field
				// 0; for fields 3 and 4 a later record overrides an earlier one, while field 5
				// matches are all collected.
				if(nodes[i][9] != null && !nodes[i][9].equals("")){
					String [] uv_dev2 = nodes[i][9].split("\\|");
					for(int k = 0; k < uv_dev2.length; k++){
						String [] slice2 = uv_dev2[k].split(",");
						// if has pri
						if(!(slice2.length <= 3 || slice2[3] == null || slice2[3].equals(""))){
							String [] primary_uniqval = slice2[3].split(":");
							for(int j = 0; j < primary_uniqval.length; j++)
								if(primary_uniqval[j].equals(uentry_mac) == true){
									pri_ip = slice2[0];
									break;
								}	
						}
						// if has sec
						if(!(slice2.length <= 4 || slice2[4] == null || slice2[4].equals(""))){
							String [] secondary_uniqval = slice2[4].split(":");
							for(int j = 0; j < secondary_uniqval.length; j++)
								if(secondary_uniqval[j].equals(uentry_mac) == true){
									sec_ip = slice2[0];
									break;
								}
						}
						// if has alt
						if(!(slice2.length <= 5 || slice2[5] == null || slice2[5].equals(""))){
							String [] alternative_uniqval = slice2[5].split(":");
							for(int j = 0; j < alternative_uniqval.length; j++)
								if(alternative_uniqval[j].equals(uentry_mac) == true){
									alt_uv[alt_uv_cnt] = slice2[0];
									alt_uv_cnt++;
									break;
								}
						}
					}
				}
				break;
			}
		}
		String [] pri = null;
		// The primary list is copied up to its first null and sorted, so "3:1:2" becomes
		// {"1","2","3"}.
		if(pri_uv[0] != null){
			int counter = 0;
			for(;pri_uv[counter] != null; counter++);
			pri = new String[counter];
			for(int j = 0; j < pri.length; j++) pri[j] = pri_uv[j];
			Arrays.sort(pri);
		}
		String [] alt = null;
		if(alt_uv[0] != null){
			int counter = 0;
			for(;alt_uv[counter] != null; counter++);
			alt = new String[counter];
			for(int j = 0; j < alt.length; j++) alt[j] = alt_uv[j];
			Arrays.sort(alt);
		}
		// Priority: a primary address alone; else the primary list; else a secondary address with
		// alternatives; else either of those alone.
		if(pri_ip != null){
			tmp.add(pri_ip);
			tmp.add(null);
			skip = 1;
		} else if(pri != null && pri_mac != null){
			// pri_mac starts as a non-null string, so this branch depends only on pri. If pri_mac
			// is in the list it is returned first with the rest: field 8 "3:1:2" and field 9 "2"
			// give "2" and {"1","3"}.
			String[] pri_not_mine = new String[pri.length];
			int pri_skip = 0;
			boolean mine_mac_found = false;
			for(int j = 0; j < pri.length; j++){
				if(pri[j] != null){
					if(pri[j].equals(pri_mac) == true){
						mine_mac_found = true;
					} else {
						pri_not_mine[pri_skip] = pri[j];
						pri_skip++;
					}
				}
			}
			if(mine_mac_found){
				tmp.add(pri_mac);
				String[] del_mine_and_sort = new String[pri.length - 1];
				for(int j = 0; j < del_mine_and_sort.length; j++) del_mine_and_sort[j] = pri_not_mine[j];
				tmp.add(del_mine_and_sort);
			} else {
				tmp.add(null);
				tmp.add(pri_not_mine);
			}
			skip = 1;
		} else if(alt != null && sec_ip != null){
			tmp.add(sec_ip);
			tmp.add(alt);
			skip = 1;
		} else if(alt != null && sec_ip == null){
			tmp.add(null);
			tmp.add(alt);
			skip = 1;
		} else if(alt == null && sec_ip != null){
			tmp.add(sec_ip);
			tmp.add(null);
			skip = 1;
		}
		if(skip == 0){
			tmp.add(null);
			tmp.add(null);
		}
		return tmp;
	}
	
	// Classifies links for matching their broadcast addresses:
	// 1 if they look the same, 2 if not, 3 if there is no broadcast info,
	// 0 if any value is "none"

	private static int classifyBcast(double iface1State, double iface2State, double iface1BCast, double iface2BCast){
		// Any "none" code (-2) gives 0, which findBestPair settles by comparing counters.
		if(iface1State == -2 || iface2State == -2 || iface1BCast == -2 || iface2BCast == -2) return 0;
		double state = 0, bcast = 0;
		// state is 1 only when neither state code is -1.
		if(iface1State != -1 && iface2State != -1) state = 1;
		if(state == 0){
			// Without state data, a missing CRC gives 3 and equal CRCs give 1; with state data,
			// both CRCs missing gives 1, equal CRCs give 1, and anything else gives 2.
			if(iface1BCast == -1 || iface2BCast == -1) return 3; // return "No broadcast info"
			else if(iface1BCast == iface2BCast) return 1; // return "links looks same"
		} else {
			if(iface1BCast == -1 && iface2BCast == -1) return 1; // return "links looks same"
			else if(iface1BCast != -1 && iface2BCast != -1){
				if(iface1BCast == iface2BCast) return 1; // return "links looks same"
			} else return 2; // return "links looks NOT same"
		}
		return 2; // return "links looks NOT same"
	}
	
	// Links touching one or two of the given hosts are stored
	// as alternative ("half") links.
	
	public static String[][] addHalfLinks(String[][] linkresults, ArrayList hosts){
		ArrayList tmpAlter = new ArrayList();
		writeToFile(SchemaBuilder.logFileName, "### Adding alternative links: ###", false);
		// Rows are [device, port, device, port, value, value]; cnt counts host entries equal to
		// either end.
		for(int i = 0; i < linkresults.length; i++){
			int cnt = 0;
			for(int j = 0; j < hosts.size(); j++){
				String[] CurrentHost = (String[])hosts.get(j);
				if((linkresults[i][0].equals(CurrentHost[0]) && linkresults[i][1].equals(CurrentHost[1])) ||
				(linkresults[i][2].equals(CurrentHost[0]) && linkresults[i][3].equals(CurrentHost[1])))
					cnt++;
				else continue;
			}
			// A row touching one or two listed ends is kept when field 5 is below five times field
			// 4: 0.3 against 0.1 passes, since 0.3 < 0.5.
			if((cnt == 1 || cnt == 2) && Double.parseDouble(linkresults[i][5]) < Double.parseDouble(linkresults[i][4]) * 5){
				String[] alternative = new String[6];
				alternative[0] = linkresults[i][0];
				alternative[1] = linkresults[i][1];
				alternative[2] = linkresults[i][2];
				alternative[3] = linkresults[i][3];
				alternative[4] = linkresults[i][4];
				alternative[5] = linkresults[i][5];
				// Rows whose two ends are on the same device are not stored.
				if(!alternative[0].equals(alternative[2])){
					tmpAlter.add(alternative);
					writeToFile(SchemaBuilder.logFileName, alternative[0] + "\t" + alternative[1] + "\t" + alternative[2] + "\t" + alternative[3] + "\t" + alternative[4] + "\t" + alternative[5] + "\t" + "half", false);
				}
			}
		}
		String[][] alter = new String[tmpAlter.size()][6];
		for(int i = 0; i < tmpAlter.size(); i++){
			String[] currentAlter = (String[])tmpAlter.get(i);
			alter[i][0] = currentAlter[0];
			alter[i][1] = currentAlter[1];
			alter[i][2] = currentAlter[2];
			alter[i][3] = currentAlter[3];
			alter[i][4] = currentAlter[4];
			alter[i][5] = currentAlter[5];
		}
		return alter;
	}
	
	/*
	 * Interfaces whose device appears only once in the interface list
	 * and in none of the given links are added to alternative links.
	 */	
	
	public static void addUniqalIfaces(String[][] full_info_of_uniq_links){
		ArrayList alladdrlist = new ArrayList();
		for(int i = 0; i < SchemaBuilder.interfaces.size(); i++){
			String[] source = (String[])SchemaBuilder.interfaces.get(i);
			// A copy of the first seven fields of each interface is worked on, so marking rows "-"
			// leaves SchemaBuilder.interfaces unchanged.
			String[] copy = new String[7];
			for(int j = 0; j < 7; j++) copy[j] = source[j];
			alladdrlist.add(copy);
		}
		for(int i = 0; i < alladdrlist.size(); i++){
			String[] tLinks_2 = (String[])alladdrlist.get(i);
			if(tLinks_2[0].equals("-")) continue;
			int dup = 0;
			// Later rows of the same device are marked "-" and counted, so each device is handled
			// once, at its first row.
			for(int j = i + 1; j < alladdrlist.size(); j++){
				String[] tLinks_3 = (String[])alladdrlist.get(j);
				if(tLinks_3[0].equals("-")) continue;
				if(tLinks_2[0].equals(tLinks_3[0])){
					String[] tLinks_X = new String[7];
					for(int k = 0; k < 7; k++) tLinks_X[k] = "-";
					alladdrlist.set(j, tLinks_X);
					dup++;
				}
			}
			// A device with exactly one interface row is logged, and added to alternative links
			// unless that device and interface name are already an end of a given link.
			if(dup == 0){
				writeToFile(SchemaBuilder.logFileName, "uniqal_iface: " + tLinks_2[0] + "\t" + tLinks_2[2], false);
				/* Skip uniqal_iface when it is already present in the given links */
				boolean alternative = false;
				for(int j = 0; j < full_info_of_uniq_links.length; j++){
					if((full_info_of_uniq_links[j][0].equals(tLinks_2[0]) && full_info_of_uniq_links[j][1].equals(tLinks_2[2])) ||
					(full_info_of_uniq_links[j][2].equals(tLinks_2[0]) && full_info_of_uniq_links[j][3].equals(tLinks_2[2]))){
						alternative = true;
						break;
					}
				}
				if(!alternative){
					String[] newLink = new String[2];
					newLink[0] = tLinks_2[0];
					newLink[1] = tLinks_2[2];
					HostScanner.alternativeLinks.add(newLink);
					writeToFile(SchemaBuilder.logFileName, "Add uniqal_iface to alternative: " + newLink[0] + "\t" + newLink[1], false);
				}
			}
			String[] tLinks_4 = new String[7];
			for(int j = 0; j < 7; j++) tLinks_4[j] = "-";
			alladdrlist.set(i, tLinks_4);
		}
	}
	
	/*
	 * Keeps one link per group of links sharing an endpoint: the one
	 * with the smallest value in field 5. Processed entries are marked "-".
	 * 
	 * 1 2 eth1 (x) (y) 3 4 eth1 (r)  1 <-> 3  1 <-> 4  2 <-> 3  2 <-> 4
	 * 1 2 eth1 (x) (y) 3 5 eth1 (r)
	 */
	
	public static String[][] uniqueLinks(String[][] linkResults){
		ArrayList tmpUL = new ArrayList();
		for(int i = 0; i < linkResults.length; i++){
			String[] tULinks_1 = null;
			// Rows marked "-" were absorbed by an earlier row.
			if(linkResults[i][0].equals("-")) continue;
			tULinks_1 = new String[6];
			tULinks_1[0] = linkResults[i][0];
			tULinks_1[1] = linkResults[i][1];
			tULinks_1[2] = linkResults[i][2];
			tULinks_1[3] = linkResults[i][3];
			tULinks_1[4] = linkResults[i][4];
			tULinks_1[5] = linkResults[i][5];
			for(int j = i+1; j < linkResults.length; j++){
				if(linkResults[j][0].equals("-")) continue;
				// Rows join row i's group when they share an end, device and port, in either
				// position; the comparison is always with row i itself, not with the current best.
				if((linkResults[i][0].equals(linkResults[j][0]) && linkResults[i][1].equals(linkResults[j][1])) || (linkResults[i][0].equals(linkResults[j][2]) && linkResults[i][1].equals(linkResults[j][3])) || (linkResults[i][2].equals(linkResults[j][0]) && linkResults[i][3].equals(linkResults[j][1])) || (linkResults[i][2].equals(linkResults[j][2]) && linkResults[i][3].equals(linkResults[j][3]))){
					double x = Double.valueOf(linkResults[j][5]);
					double y = Double.valueOf(tULinks_1[5]);
					// The smaller field 5 wins: 0.05 replaces 0.2, and a tie keeps the earlier
					// row.
					if(x < y){
						tULinks_1[0] = linkResults[j][0];
						tULinks_1[1] = linkResults[j][1];
						tULinks_1[2] = linkResults[j][2];
						tULinks_1[3] = linkResults[j][3];
						tULinks_1[4] = linkResults[j][4];
						tULinks_1[5] = linkResults[j][5];
					}
					linkResults[j][0] = "-";
					linkResults[j][1] = "-";
					linkResults[j][2] = "-";
					linkResults[j][3] = "-";
					linkResults[j][4] = "-";
					linkResults[j][5] = "-";
				}
			}
			String[] tLinks = new String[6];
			tLinks[0] = tULinks_1[0];
			tLinks[1] = tULinks_1[1];
			tLinks[2] = tULinks_1[2];
			tLinks[3] = tULinks_1[3];
			tLinks[4] = tULinks_1[4];
			tLinks[5] = tULinks_1[5];
			tmpUL.add(tLinks);
			writeToFile(SchemaBuilder.logFileName, "uniq_link: " + tLinks[0] + "\t" + tLinks[1] + "\t" + tLinks[2] + "\t" + tLinks[3] + "\t" + tLinks[4] + "\t" + tLinks[5], false);
			// The input array is changed: every row ends up marked "-" once processed.
			linkResults[i][0] = "-";
			linkResults[i][1] = "-";
			linkResults[i][2] = "-";
			linkResults[i][3] = "-";
			linkResults[i][4] = "-";
			linkResults[i][5] = "-";
		}
		String[][] UniqLinks = new String[tmpUL.size()][6];
		for(int i=0; i < tmpUL.size(); i++){
			String[] CurrentUL = (String[])tmpUL.get(i);
			UniqLinks[i][0] = CurrentUL[0];
			UniqLinks[i][1] = CurrentUL[1];
			UniqLinks[i][2] = CurrentUL[2];
			UniqLinks[i][3] = CurrentUL[3];
			UniqLinks[i][4] = CurrentUL[4];
			UniqLinks[i][5] = CurrentUL[5];
		}
		return UniqLinks;
	}
	
	/*
	 * Keeps only the first entry for each value of field 2.
	 */
	
	private static ArrayList dedupeByTarget(ArrayList tmpArray){
		// Keeps the first row for each field 2 value and drops later ones; kept rows are copied as
		// seven fields, so input rows need at least seven.
		ArrayList preparedArray = new ArrayList();
		for(int i=0; i < tmpArray.size(); i++){
			String[] x = (String[])tmpArray.get(i);
			boolean dup = false;
			for(int j = 0; j < preparedArray.size(); j++){
				String[] y = (String[])preparedArray.get(j);
				if(x[2].equals(y[2])){
					dup = true;
					break;
				}
			}
			if(!dup){
				String[] newLink = new String[7];
				newLink[0] = x[0];
				newLink[1] = x[1];
				newLink[2] = x[2];
				newLink[3] = x[3];
				newLink[4] = x[4];
				newLink[5] = x[5];
				newLink[6] = x[6];
				preparedArray.add(newLink);
			}
		}
		return preparedArray;
	}

}
