package net.gardevex;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

//-----------------------------------------------------------------------------------------------------------
//	  	
//		 NetworkScanner 
//
//		Nodes Scanning
//-----------------------------------------------------------------------------------------------------------
public final class NetworkScanner {	

	private static ArrayList storedItems = new ArrayList<>();

//
//-----------------------------------------------------------------------------------------------------------
//	
//		Read parameters from configuration file neb.cfg, 
//
//-----------------------------------------------------------------------------------------------------------	
	public static void loadConfig (String cfgFile) {
		String[] option = null;
		String[] values = null;
		String s = null;
		BufferedReader  input = null ;
		int j,k;

		try {
        	input = new BufferedReader( new FileReader(cfgFile) );
        	
        	try {

		          	while ( true ) {
		        		// At end of file readLine returns null, so toString throws a
		        		// NullPointerException. The catch below treats that as end of input, then
		        		// checks and logs the settings. Any other NullPointerException in this
		        		// loop ends reading the same way. Only the text between the first and
		        		// second '=' becomes the value.
		        		option = input.readLine().toString().split("=");
		        		option[0] = option[0].trim();
		        		
		        		// Blank lines and lines starting with '#' are skipped. Every other line
		        		// needs an '=' so that option[1] exists.
		        		if (!(option[0].trim().equalsIgnoreCase("")) &&
		        			!(option[0].trim().substring(0,1).equalsIgnoreCase("#")) &&
		        			!(option[0].trim().substring(0,1).equalsIgnoreCase("\\;")) 
		        			) {
		        			
		        			option[1] = option[1].trim();
		        			
				        	if (option[0].equalsIgnoreCase("scanning")) {
				        		k = 0;
				        		values = option[1].split(",");
				        		for (j = 0; j < values.length; j++) {
				        			// Each "scanning" line writes hostList from index 0, so a
				        			// later one overwrites earlier entries, and entries past its
				        			// length keep older values. scanTargets below is filled the
				        			// same way.
				        			SchemaBuilder.hostList[j] = values[j].trim();

				        			s = SchemaBuilder.hostList[j].trim();
				        			if (s.indexOf(" ") >=0 || s.indexOf("/") >=0)
				        				// subnet or address range entry
				        				NetworkScanner.getSubnetBounds(SchemaBuilder.hostList[j]);
				        		}
				        	}

				        	if (option[0].equalsIgnoreCase("exclude")) {

				        		values = option[1].split(",");
				        		for (j = 0; j < values.length; j++) {
				        			SchemaBuilder.scanTargets[j] = values[j].trim();
				        			values[j]=null;
				        		}
				        	}
				        	
				        	if (option[0].equalsIgnoreCase("map_file"))
				        		SchemaBuilder.mapFileName = option[1].trim();

				        	if (option[0].equalsIgnoreCase("community"))
				        		SchemaBuilder.community = option[1].trim();

				        	if (option[0].equalsIgnoreCase("scan_mode"))
				        		SchemaBuilder.walkCommunity = option[1].trim();		        		

				        	// Values that are not 1 to 4 digits are ignored and the earlier
				        	// setting stays. history_num_days follows the same rule.
				        	if (option[0].equalsIgnoreCase("host_time_live"))
				        		if (option[1].trim().matches("[0-9]{1,4}"))
				        			HostScanner.snmpRetries = Integer.valueOf(option[1].trim()); // days
				        		
				        	if (option[0].equalsIgnoreCase("history_map"))
				        		SchemaBuilder.historyDir = option[1].trim();
				        	
				        	if (option[0].equalsIgnoreCase("history_num_days"))
				        		if (option[1].trim().matches("[0-9]{1,4}"))
				        			SchemaBuilder.historyRetentionDays = Integer.valueOf(option[1].trim());
				        	
				        	
		        		} // if 
		        	} //while
         	
        	} // try read lines 
			catch (NullPointerException npe) { 
	        		// end of file reached, check cfg file
	            	input.close( );
	            	
	            	// hostList[0], community and scan_mode must all be set, or the program exits
	            	// with status 1. The other keys are optional.
	            	if(SchemaBuilder.hostList[0] == null || SchemaBuilder.community == null || SchemaBuilder.walkCommunity == null) {
						System.out.println("\t\tError !!!\nConfiguration file neb.cfg is not correct.\nPlease edit configuration file neb.cfg.\n");
						System.exit(1);
		         	}
	            	
	            	// save   appCfgFile parameters to logFile
	            	writeToFile(SchemaBuilder.logFileName,
	        					"Parameters: ",false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\tmap_file = "+SchemaBuilder.mapFileName,false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\tcommunity = "+SchemaBuilder.community,false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\tscan_mode = "+SchemaBuilder.walkCommunity,false);

	            	writeToFile(SchemaBuilder.logFileName, "\thost_time_live = "+
	            			HostScanner.snmpRetries+" days",false);
	            	
	            	writeToFile(SchemaBuilder.logFileName, "\thistory_map = "+SchemaBuilder.historyDir+" directory",false);

	            	writeToFile(SchemaBuilder.logFileName, "\thistory_num_days = "+SchemaBuilder.historyRetentionDays+" days",false);
	            	
			}
		} // try   appCfgFile
    	catch (FileNotFoundException fane) {
				// A missing file only prints this message and returns. The required-key check and
				// the logging above do not run.
				System.out.println("File "+cfgFile+" not found !");
    	} //
    	catch (IOException ioe) {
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
			
		   	if (subnet.indexOf('/') != -1) {
	        	ipset = subnet.split("/"); 					// in dotted decimal notation,  addr subnet
		    	ip = InetAddress.getByName(ipset[0]);
		    	int_subnet = ip.hashCode(); 
		    	mask = Integer.parseInt(ipset[1]); 			// mask to binary address
			    int_netmask = -1 << (32-mask);
		   	}
		   	else {
		   		// Otherwise the entry is "address netmask" separated by one space, with the second
		   		// token a dotted netmask such as 255.255.255.0.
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
					
			int_address = InetAddress.getByName(address).hashCode(); // addr address
			// subnet[0] is a base address and subnet[1] a dotted netmask. The bounds test is the
			// same as in isAddressInSubnet.
			int_subnet = InetAddress.getByName(subnet[0]).hashCode(); 
		    int_netmask = InetAddress.getByName(subnet[1]).hashCode();
	 
		    if (int_address < (int_subnet & int_netmask) || int_address > (int_subnet | ~int_netmask ))
		    	return false;
			else 
				return true;
		
		} catch (UnknownHostException uhe ) {			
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
		   	if (subnet.indexOf('/') != -1) {
	        	ipset = subnet.split("/"); 					// in dotted decimal notation 
		    	ip = InetAddress.getByName(ipset[0]);
		     	address = ip.hashCode();
		     	mask = Integer.parseInt(ipset[1]); 			// mask to binary address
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
				// An unresolvable address or a non-numeric prefix leaves both bounds at 0, so
				// scanSubnet finds no address in range and returns with nothing scanned.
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
	   	
	   	
	   	// ret has SchemaBuilder.maxEntries rows, and rows past the last result stay null.
	   	String[][] ret = new String[SchemaBuilder.maxEntries][2];
	   	
	   	long subnetAddress = 0, broadcastAddress = 0;
	   	long currentAddress = 0;
	   	long[] longip = new long[4];
	   	
		int j;
				
		int scannedHosts=0; // result counter
		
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
		// Starting at network+1 and stopping below broadcast skips both. A /24 gives 254 hosts, .1
		// to .254. A /31 or /32 gives none.
		currentAddress = subnetAddress + 1; // skip subnet address

		//----- main scan loop for each hosts in subnet
		
		for (j=0 ; j < SchemaBuilder.maxThreads ; j++ ) { // clear queue
			// A slot counts as free only when both its label and its result are null, so every
			// slot is cleared before queuing.
			SchemaBuilder.threadLabels[j]=null;
			SchemaBuilder.threadRows[j][0]=null;
			SchemaBuilder.threadRows[j][1]=null;
		}
		
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			if (currentAddress > subnetAddress && currentAddress < broadcastAddress) {
				for (j=0; j < SchemaBuilder.maxThreads ; j++) {
					// The range test is repeated because currentAddress advances inside this loop
					// and can pass the broadcast address before every free slot is used.
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.threadRows[j][0]==null
							&& currentAddress > subnetAddress && currentAddress < broadcastAddress) { // free threads
							// Splits the unsigned address into octets, e.g. 3232235777 gives 192,
							// 168, 1, 1.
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
								// scanTargets is read up to its first null entry, so the list
								// filled by loadConfig must be followed by a null.
								if (SchemaBuilder.scanTargets[0] != null) {
									for (int n = 0; SchemaBuilder.scanTargets[n] != null; n++) {
										// Entries without '/' or ' ' must equal the dotted address
										// exactly as built above, with no leading zeros. Other
										// entries are tested as subnets.
										if (SchemaBuilder.scanTargets[n].indexOf('/') == -1 && SchemaBuilder.scanTargets[n].indexOf(' ') == -1) {
											if (SchemaBuilder.scanTargets[n].equals(ipAddressStringDotted)) {
												excluded = true;
												break;
											}
										}
										else if (isAddressInSubnet(ipAddressStringDotted, SchemaBuilder.scanTargets[n])) {
											excluded = true;
											break;
										}
									}
								}

								// An excluded address is still consumed, but slot j stays empty
								// until the next pass.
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
				
				if (SchemaBuilder.threadRows[j][0]!=null ) { // get result 

					ret[scannedHosts][0] = SchemaBuilder.threadRows[j][0];
					ret[scannedHosts][1] = SchemaBuilder.threadRows[j][1];
					
					//--- output & logging
					
						System.out.print(
							"\r"+
						"                                                                        "+
						"\r");
					System.out.print(
									ret[scannedHosts][0]+"\t"+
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
			// The scan ends only once the address list is used up and every slot has neither a
			// command nor a result. Whatever consumes threadLabels must clear a label, or this
			// loop never returns.
			for (j=0; j < SchemaBuilder.maxThreads ; j++ ) // check threads 
				if (SchemaBuilder.threadLabels[j]!=null || SchemaBuilder.threadRows[j][0]!=null || !flagEOF ) 
					flagOk = false;

			if (flagOk ) {
					// Spaces printed between carriage returns blank the console progress line
					// before the summary.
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
	//		 Scan specified Hosts, such as foreign SNMP 
	//
	//-----------------------------------------------------------------------------------------------------------
	public static String[][] scanAddresses (String[] hit) {

		
	   	String[][] ret = new String[SchemaBuilder.maxEntries][2];

		int j,k;
					
		int scannedHosts=0; // result counter
		
		boolean flagEOF = false; // flag of end of scan host list
		
		// flagOk starts false because the continue below jumps straight to the while test.
		// Starting it true would end the loop when the first entry fails the pattern.
		boolean flagOk = false; // all threads done
        

        //----- main scan loop for each hosts in list --
		
		for (j=0 ; j < SchemaBuilder.maxThreads ; j++ ) { // clear queue
			SchemaBuilder.threadLabels[j]=null;
			SchemaBuilder.threadRows[j][0]=null;
			SchemaBuilder.threadRows[j][1]=null;
		}
		k=0; 
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			// hit must hold a null after its last address. That null is the only end marker.
			if (hit[k] != null) {
				boolean matches = hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
				if (!matches) {
					k++;
					continue; // skip invalid address without waiting
				}
				for (j=0; j < SchemaBuilder.maxThreads ; j++) {
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.threadRows[j][0]==null && hit[k] != null ) { // free threads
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

		// This buffer holds 1024 results regardless of SchemaBuilder.maxEntries.
		int maxEntries = 1024;
	   	String[][] ret = new String[maxEntries][2];

		int j,k;
					
		int scannedHosts=0; // result counter
		
		boolean flagEOF = false; // flag of end of scan host list
		
		boolean flagOk = false; // all processes done
        

        //----- main scan loop for each hosts in list --
		
		for (j=0 ; j < HostScanner.maxProcess ; j++ ) { // clear queue
			HostScanner.scanCommands[j]=null;
			HostScanner.scanResults[j][0]=null;
			HostScanner.scanResults[j][1]=null;
		}
		// flagOk starts false for the same reason as in scanAddresses: the continue below reaches
		// the while test before flagOk is set.
		k=0; 
		do { // while flagOk -> fill thread queue, every pass get data, waiting all hosts
				
			if (hit[k] != null) {
				boolean matches = hit[k].matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
				if (!matches) {
					k++;
					continue; // skip invalid address without waiting
				}
				for (j=0; j < HostScanner.maxProcess ; j++) {
					if (HostScanner.scanCommands[j]==null && HostScanner.scanResults[j][0]==null && hit[k] != null ) { // free threads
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

					// Results from this queue are logged to HostScanner.scanLogFileName, not the
					// main log.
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
										String community ) {
		
        String[] data;

        SnmpQuery sn;

        data = null;

		// The community argument is passed in the snmp version position. The community string sent
		// is always SchemaBuilder.community.
		sn = new SnmpQuery(
							hostname, 		// host
							SchemaBuilder.community ,	// community
							SnmpOids.ipAddrOid,	// oid name
							community, 		// snmp version
							"walk", 		// sheme walk/get
							3 				// retryes
							);
		sn.start();

		for (int l=0;l < sn.walkResults.size();l++) {
			data = (String[]) sn.walkResults.get(l);
			// Only the value column of each walk row is appended, onto the caller's list, and that
			// same list is returned.
			ret.add(data[1]);
		}

		sn.walkResults.clear();

		return ret;

	}


	/**
	 * value must not be null. A null element in the list just doesn't match.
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
        SnmpOids snMibOids;	// MIB oids object

        ret = new ArrayList();
        
        String[][][] tblName = new String[SchemaBuilder.maxLinks][2][2]; // table of oid's value

        String version = null; 
        String community;

        //---- get snmp version, community from hit 
        
		String[] lns=null;
        String[] data=null;
        
        String[] myHit = hit;
		
		String mode="s"; // s - switch, r- router	

		snMibOids = new SnmpOids();
		
		version = myHit[1]; // version = snmp version from scanning nodes
        community = SchemaBuilder.community;
        
        //--------------- ipForward - switch mode -----------------------------
        
		
		  sn = new SnmpQuery(myHit[0],community, SnmpOids.ipForwardingOid, version, "get", 3 );
		  sn.start();
  		  
		  // mode becomes "r" only when the get returns "0". No reply or any other value leaves
		  // "s".
		  if (sn.getResult[1] != null && sn.getResult[1].equals("0")) mode = "r";
		
		  //////////////////////
		  
		  sn = new SnmpQuery(myHit[0],community,SnmpOids.ipIfIndexOid, version, "walk", 3 );
		  sn.start();
		     
		  tmp = 0;
		  
		  // Row j holds the walk's oid in [j][0][0] and its value in [j][1][0]. tmp is set when
		  // two consecutive rows carry the same value, and only then are names fetched below.
		  for (j=0; j< sn.walkResults.size();j++) {
			tblName[j][0][0] =  ((String[]) sn.walkResults.get(j))[0] ;
			tblName[j][1][0] =  ((String[]) sn.walkResults.get(j))[1] ;

			if (((String[]) sn.walkResults.get(j))[1].equals(tmpName)) tmp=1;

			tmpName = ((String[]) sn.walkResults.get(j))[1] ;

		  }
		  sn.walkResults.clear();
		  // A null row marks the end of the table for the interface loop below. The walk must
		  // therefore return fewer than SchemaBuilder.maxLinks rows to leave room for it.
		  tblName[j][0][0]=null;
		  tblName[j][1][0]=null;

		  ////////////// get interface names if index values repeat
		  
		  if (tmp!=0) 
			{
				sn = new SnmpQuery(myHit[0],community,SnmpOids.ifNameOid, version, "walk", 3 );
				sn.start();
			     
				int kk;
				for (kk=0; kk< sn.walkResults.size();kk++) { // change indexes by names
				 tblName[kk][0][1] = ((String[]) sn.walkResults.get(kk))[0] ;
				 tblName[kk][1][1] = ((String[]) sn.walkResults.get(kk))[1] ;
				}
				// Name results go in the second column and are also null-terminated. lookupValue
				// reads them when tmp is set.
				tblName[kk][0][1] = null;
				tblName[kk][1][1]=null;
				sn.walkResults.clear();
			}
	
		//////////////////
       
		 for (int jj=0; tblName[jj][0][0]!=null ; jj++) {
	   		 	boolean flagType = false;
	   		 	boolean flagStatus = false;
	   		 	// The index is the text after the last '.' of the oid, and it is appended to each
	   		 	// per-interface get.
	   		 	String hitIndex =  tblName[jj][0][0].substring(tblName[jj][0][0].lastIndexOf(".")+1,tblName[jj][0][0].length());
		   		sn = new SnmpQuery(myHit[0],community, SnmpOids.ifTypeOid+"."+hitIndex, version, "get", 3 );
		   		sn.start();
		   		
		   		// interface
				if (sn.getResult[1] != null && sn.getResult[1].matches("\\d+") && Integer.parseInt(sn.getResult[1])>1 && Integer.parseInt(sn.getResult[1])<256 ) {
		   			// Only numeric types from 2 to 255 reach this test. With no reply flagType
		   			// stays false.
		   			if( !sn.getResult[1].equals("24") &&	// loop 
		   				!sn.getResult[1].equals("53") &&	// prop
		   				!sn.getResult[1].equals("54") &&	// prop
		   				!sn.getResult[1].equals("135") &&	// l2 vi 
		   				!sn.getResult[1].equals("136") &&	// l3 vi 
		   				!sn.getResult[1].equals("222")  &&
		   				!sn.getResult[1].equals("149") )
		   				flagType = true;
		   		}
	
				sn = new SnmpQuery(myHit[0],community, SnmpOids.ifOperStatusOid+"."+hitIndex, version, "get", 3 );
				sn.start();
				if (sn.getResult[1] != null && sn.getResult[1].matches("\\d+") && Integer.parseInt(sn.getResult[1])==1)  flagStatus= true ;
				
				// An interface is kept only when its type passes the filter and its ifOperStatus
				// is 1.
				if (flagType && flagStatus) {
		   		 
					 vars = new ArrayList();
					 
			   		 vars.add( myHit[0]);
			   		 vars.add( tblName[jj][0][0] ); // index value
			   		 
			   		 if (tmp!=0) vars.add(lookupValue (tblName,jj,0,1)); // short name
			   		 	else vars.add(tblName[jj][1][0]); // short name
			   		 // Spaces in the short name become '_', e.g. "Gi 0/1" gives "Gi_0/1".
			   		 vars.set(2, vars.get(2).toString().replaceAll(" ", "_")); // drop spaces
			   		 
			   		 
			   		 vars.add(myHit[1]); // snmp version
			   		 vars.add(mode ); // switch / router mode
			   		 
			   		 //--- lookup nodes file for details
	   		 
			   		 ArrayList nodeError = new ArrayList();
			   		 
			   		 nodeError.add((String) vars.get(0));
			   		 nodeError.add((String) vars.get(2));
	
					 data = (String[]) nodeError.toArray(new String[0]);

			   		 // The lookup result is read as a String at element 0 and a String[] at
			   		 // element 1.
			   		 ArrayList nodeInfo = NetworkScanner.lookupNodeInfo(SchemaBuilder.nodesOut, data);
			   		 String nodeValue = (String) nodeInfo.get(0);
			   		 
			   		 if (nodeValue != null && !nodeValue.equals("")) vars.add(nodeValue);
			   		 	else vars.add("null");
			   		 
			   		lns = (String[]) nodeInfo.get(1);
			   		 
			   		 if (lns != null && lns.length > 0) {
				   		 StringBuilder outString = new StringBuilder(lns[0]);
				   	     // Detail fields are joined with ':', e.g. {"a","b","c"} gives "a:b:c".
				   	     for (int k=1;k<lns.length;k++)  outString.append(":"+lns[k]);
				   		 vars.add(outString.toString());
			   		 } else vars.add("null");
	
					 // out none values
					 
					 if (	((String) vars.get(5)).equals("null") &&
						((String) vars.get(6)).equals("null")) {
				   		 vars.set(5,"none");
				   		 vars.set(6,"none");
					 }
					 // Each kept interface adds one String[7] in the field order listed above.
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
				
		ArrayList ret = new ArrayList();
		boolean flagOk = true; // loop cycle control
		boolean flagEOF = false; // end of host list

		System.out.println("Get interfaces from nodes ...");

		    
        writeToFile(SchemaBuilder.logFileName,"Get interfaces from nodes ...",false);
        writeToFile(SchemaBuilder.logFileName,"maxprocess="+SchemaBuilder.bucketCount,false);

    		
        //-------- Queue initialise ---------------------------
        
        for (j=0 ; j < SchemaBuilder.bucketCount ; j++ ) { 
        	SchemaBuilder.threadLabels[j]=null;
        	SchemaBuilder.bucketLists[j]=null;
    	}
        
		//---------- Main Scan Loop ---------------------------
    
        k=0;
		flagOk = false;
        
		// hostList must have a row with a null address after the last host. That row ends queue
		// filling.
		do {
		    //---- fill a queue
			if (hostList[k][0] != null  ) {
			   for (j=0 ; j<SchemaBuilder.bucketCount ; j++ ) {
					// A slot is free only when it holds neither a command nor an uncollected
					// result list.
					if (SchemaBuilder.threadLabels[j]==null && SchemaBuilder.bucketLists[j]==null ) {  //
							SchemaBuilder.threadLabels[j] = "snmp_get_iface "+hostList[k][0]+" "+hostList[k][1];
       						k++; // increment
       						// Only one host is queued per pass, and each pass sleeps 500 ms. So
       						// 100 hosts take at least 50 seconds just to hand out.
       						break; // work only one process on cycle
					}
				}  
			}
			else flagEOF = true; // stop queue filling
				
				// ---- check for end of loop 
				flagOk = true;
				// The end test runs before results are collected. A pending result list keeps
				// flagOk false, so returning here drops nothing.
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
               		if (SchemaBuilder.bucketLists[j]!=null ) { // have some result ?
               			for (int n =0; n < SchemaBuilder.bucketLists[j].size() ; n++) {
               				String[] ss = (String[]) SchemaBuilder.bucketLists[j].get(n);
               				if (n==0) {
        					 System.out.print(
        								"\r"+"                                                                        "+
        								"\r"+
   										ss[0]+"\t"
   										+"OK"); // node
               				}
                            // Only the first seven fields of each result row are copied, into a
                            // new array, so each row needs at least seven.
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
               			// Clearing the list frees this slot for the next host once its label is
               			// also null.
               			SchemaBuilder.bucketLists[j]=null; // clear queue
           				} // if bucket arr
               		} // for no. buckets
	               				
   		       try {Thread.sleep(500);}  catch (InterruptedException ioex1) {}
			}   while (!flagOk);
	
		return ret; // never reached
		}

}
