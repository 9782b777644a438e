/*
 * Runs a polling worker thread that takes one space-separated job string at a time from its slot
 * in SchemaBuilder.threadLabels. It answers the job with SNMP queries through SnmpQuery or
 * NetworkScanner and writes the answers into the same slot of SchemaBuilder.threadRows or
 * SchemaBuilder.bucketLists. The slot number comes from the thread's name, so each worker owns one
 * index in those shared arrays. run loops until SchemaBuilder.workerDone for its slot turns true,
 * checking for a job every half second and clearing the label once the job is handled.
 * fetchCounters supplies the eight interface counter strings that the in/out and link-test jobs
 * place into their rows.
 */
package net.gardevex;

import java.util.ArrayList;

/**
 * Holds no state of its own; everything it reads and writes lives in SchemaBuilder's static
 * arrays, indexed by this thread's name.
 */
final class SchemaWorker extends Thread 
{
	public SchemaWorker() 
	{
	}
	
	/**
	 * Each pass handles at most one job: the command word in field 0 selects a branch, the branch
	 * writes its results into row index, and the label is then set to null so the slot can receive
	 * the next job. A command that matches none of the branches is dropped by that same clearing.
	 */
	@Override
	public final void run() 
	{	
		// Assigned on every path of both scan branches, so a version from an earlier job never
		// carries into the next result.
		int version = 0;
		SnmpQuery ask = null;
		
		// The thread's name must be set to a decimal slot number before start, or parseInt throws
		// and the thread ends at once; every array access below uses that number, so it must lie
		// within SchemaBuilder's arrays.
		int index = Integer.parseInt(getName());		
		
		// Re-read on every pass, so setting workerDone for this slot stops the thread within about
		// one sleep interval, after any job in progress finishes.
		while(!SchemaBuilder.workerDone[index]) 
		{						
			if(SchemaBuilder.threadLabels[index] != null) 
			{
				// Fields must be separated by exactly one space: split(" ") turns two spaces into
				// an empty field, which shifts every later index, and the trims below do not undo
				// that.
				String jobData[] = SchemaBuilder.threadLabels[index].split(" ");
	    
				// Probes which SNMP version a host answers by reading sysName: version 2 is tried
				// first, and only when that gives no answer is version 1 tried. Example: a host
				// that ignores the v2 request but returns its name over v1 ends with version 1 and
				// a row of {ip, "1"}.
				if (jobData[0].trim().equalsIgnoreCase("snmpscan")) 
				{
					String ipAddress = jobData[1].trim();
			    	
			    	ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.sysName, "2", "get", 3);
					ask.start();
									
					// A null result and the "NULL" marker both count as no answer; both paths lead
					// to the same version 1 probe.
					if(ask.getResult[1] != null) 
					{
						if(ask.getResult[1].equals("NULL")) 
						{
							ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.sysName, "1", "get", 1);
							ask.start();
							
							if(ask.getResult[1] != null) 
							{
								if(ask.getResult[1].equals("NULL")) version = 0;
								else version = 1;
							}
							else version = 0;
						}
						else version = 2;
					}
					else 
					{
						ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.sysName, "1", "get", 1);
						ask.start();
						
						if(ask.getResult[1] != null) 
						{
							if(ask.getResult[1].equals("NULL")) version = 0;
							else version = 1;
						}
						else version = 0;
					}
					
					ask.getResult[0] = null;
					ask.getResult[1] = null;
					
					// Only a responding host gets a row; with version 0 nothing is written, so row
					// index keeps whatever it held before.
					if(version == 2) 
					{
						SchemaBuilder.threadRows[index][0] = ipAddress;
						SchemaBuilder.threadRows[index][1] = "2";
					}
					
					if(version == 1) 
					{
						SchemaBuilder.threadRows[index][0] = ipAddress;
						SchemaBuilder.threadRows[index][1] = "1";
					}
				}
				
				// Same two-step probe as snmpscan, but with a walk_test of the 64-bit octet
				// counter column for version 2 and the 32-bit column for version 1, so version 2
				// is reported only when the 64-bit column answers.
				if (jobData[0].trim().equalsIgnoreCase("snmp_scan_walk")) 
				{
					String ipAddress = jobData[1].trim();
					
					version = 0;
					
					ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.ifHCInOctets, "2", "walk_test", 3);
				    ask.start();
				    
				    if(ask.getResult[1] != null) 
				    { 
				    	if(ask.getResult[1].equals("NULL")) 
				    	{
				    		ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.ifInOctets, "1", "walk_test", 1);
						    ask.start();
						    
						    if(ask.getResult[1] != null) 
						    {
						    	if(ask.getResult[1].equals("NULL")) version = 0;
								else version = 1;
						    }
						    else version = 0;
				    	}
				    	else version = 2;
				    }
				    else
				    {
				    	ask = new SnmpQuery(ipAddress, SchemaBuilder.community, SnmpClient.ifInOctets, "1", "walk_test", 1);
					    ask.start();
					    
					    if(ask.getResult[1] != null) 
					    {
					    	if(ask.getResult[1].equals("NULL")) version = 0;
							else version = 1;
					    }
					    else version = 0;
				    }
					
					ask.getResult[0] = null;
					ask.getResult[1] = null;
						
					if(version == 2)
					{
						SchemaBuilder.threadRows[index][0] = ipAddress;
						SchemaBuilder.threadRows[index][1] = "2";
					}
					
					if(version == 1)
					{
						SchemaBuilder.threadRows[index][0] = ipAddress;
						SchemaBuilder.threadRows[index][1] = "1";
					}
				}
			    
			    // Needs at least 8 fields after the command: IP, OID, interface name, version, mode,
			    // state, bcast.
			    if(jobData[0].trim().equalsIgnoreCase("snmp_in_out_request")) 
			    {
					String IP = jobData[1].trim();
					String OID = jobData[2].trim();
					String ifName = jobData[3].trim();
					String v = jobData[4].trim();
					String mode = jobData[5].trim();
					String state = jobData[6].trim();
					String bcast = jobData[7].trim();
					
					// Keeps only the text after the last dot, which fetchCounters appends to each
					// counter column. Example: ".1.3.6.1.2.1.2.2.1.1.12" becomes "12"; a value
					// without a dot is kept whole because lastIndexOf returns -1 and the substring
					// starts at 0.
					OID = OID.substring((OID.lastIndexOf(".") + 1), OID.length());
			    	
			    	// v selects the counter set: "2" reads the 64-bit columns, anything else the
			    	// 32-bit ones.
			    	String[] counters = fetchCounters(IP, OID, v);
					   
					// Row layout: 0 IP, 1 interface name, 2-9 the eight counters from fetchCounters,
					// 10 interface index, 11 mode, 12 state, 13 bcast.
					SchemaBuilder.threadRows[index][0] = IP;
					SchemaBuilder.threadRows[index][1] = ifName;
					
					SchemaBuilder.threadRows[index][2] = counters[0];
					SchemaBuilder.threadRows[index][3] = counters[1];
					SchemaBuilder.threadRows[index][4] = counters[2];
					SchemaBuilder.threadRows[index][5] = counters[3];
					SchemaBuilder.threadRows[index][6] = counters[4];
					SchemaBuilder.threadRows[index][7] = counters[5];
					SchemaBuilder.threadRows[index][8] = counters[6];
					SchemaBuilder.threadRows[index][9] = counters[7];
					
					SchemaBuilder.threadRows[index][10] = OID;
					SchemaBuilder.threadRows[index][11] = mode;
					SchemaBuilder.threadRows[index][12] = state;
					SchemaBuilder.threadRows[index][13] = bcast;
				}
			    
			    // Needs 11 fields after the command, five for each end plus the link type. The row
			    // needs 24 columns.
			    if(jobData[0].trim().equalsIgnoreCase("snmp_test_links")) 
			    {
			    	// Unlike snmp_in_out_request, the OID fields here go to fetchCounters
			    	// unchanged, so they must already be bare interface indexes such as "12"; a
			    	// full OID would be appended to each counter column as it is.
			    	String IPPc1 = jobData[1].trim();
					String ifNamePc1 = jobData[2].trim();
					String OIDPc1 = jobData[3].trim();
					String vPc1 = jobData[4].trim();
					String modePc1 = jobData[5].trim();

					String IPPc2 = jobData[6].trim();
					String ifNamePc2 = jobData[7].trim();
					String OIDPc2 = jobData[8].trim();
					String vPc2 = jobData[9].trim();
					String modePc2 = jobData[10].trim();
					String linkType = jobData[11].trim();
			    	
			    	// The timer spans both fetchCounters calls, so column 22 is the time taken to
			    	// poll the two ends one after the other.
			    	long myTimeStart = System.currentTimeMillis();
					
					String[] counters = fetchCounters(IPPc1, OIDPc1, vPc1);

					String[] counters2 = fetchCounters(IPPc2, OIDPc2, vPc2);
					
					long myTimeEnd = System.currentTimeMillis();
				 	
					SchemaBuilder.threadRows[index][0] = IPPc1;
					SchemaBuilder.threadRows[index][1] = ifNamePc1;
					SchemaBuilder.threadRows[index][2] = modePc1;
					SchemaBuilder.threadRows[index][3] = IPPc2;
					SchemaBuilder.threadRows[index][4] = ifNamePc2;
					SchemaBuilder.threadRows[index][5] = modePc2;
					
					// Columns 6 to 21 pair the two ends for each counter kind in turn: octets in
					// and out for end 1 then end 2, then unicast packets, then broadcast packets,
					// then slots 6 and 7 of each counter array, which are always "0".
					SchemaBuilder.threadRows[index][6] = counters[0];
					SchemaBuilder.threadRows[index][7] = counters[1];
					
					SchemaBuilder.threadRows[index][8] = counters2[0];
					SchemaBuilder.threadRows[index][9] = counters2[1];
					
					SchemaBuilder.threadRows[index][10] = counters[2];
					SchemaBuilder.threadRows[index][11] = counters[3];
					
					SchemaBuilder.threadRows[index][12] = counters2[2];
					SchemaBuilder.threadRows[index][13] = counters2[3];
					
					SchemaBuilder.threadRows[index][14] = counters[4];
					SchemaBuilder.threadRows[index][15] = counters[5];
					
					SchemaBuilder.threadRows[index][16] = counters2[4];
					SchemaBuilder.threadRows[index][17] = counters2[5];
					
					SchemaBuilder.threadRows[index][18] = counters[6];
					SchemaBuilder.threadRows[index][19] = counters[7];
					
					SchemaBuilder.threadRows[index][20] = counters2[6];
					SchemaBuilder.threadRows[index][21] = counters2[7];
					
					// time spent polling both ends, in milliseconds
					SchemaBuilder.threadRows[index][22] = String.valueOf((myTimeEnd - myTimeStart));
					SchemaBuilder.threadRows[index][23] = linkType;
			    }
			    
			    if(jobData[0].trim().equalsIgnoreCase("snmp_get_iface")) 
			    {
			    	// collectNodeDetails and collectDeviceInfo both take a two-element array built
			    	// from fields 1 and 2 of the job.
			    	String[] param = new String[2];
			    	param[0] = jobData[1].trim();
			    	param[1] = jobData[2].trim();
			    	
			    	ArrayList nodeData = NetworkScanner.collectNodeDetails(param);
			    	
			    	// This command stores a list in bucketLists instead of a row, so threadRows
			    	// gets nothing new for it.
			    	SchemaBuilder.bucketLists[index] = nodeData;
				}
			    
			    if(jobData[0].trim().equalsIgnoreCase("snmp_get_information")) 
			    {
			    	String[] param = new String[2];
			    	param[0] = jobData[1].trim();
			    	param[1] = jobData[2].trim();
			    	
			    	String[] nodeData = NetworkScanner.collectDeviceInfo(param);
			    	
			    	// nodeData must hold at least ten elements; only the first ten are copied,
			    	// into columns 0 to 9.
			    	SchemaBuilder.threadRows[index][0] = nodeData[0];
			    	SchemaBuilder.threadRows[index][1] = nodeData[1];
			    	SchemaBuilder.threadRows[index][2] = nodeData[2];
			    	SchemaBuilder.threadRows[index][3] = nodeData[3];
			    	SchemaBuilder.threadRows[index][4] = nodeData[4];
			    	SchemaBuilder.threadRows[index][5] = nodeData[5];
			    	SchemaBuilder.threadRows[index][6] = nodeData[6];
			    	SchemaBuilder.threadRows[index][7] = nodeData[7];
			    	SchemaBuilder.threadRows[index][8] = nodeData[8];
			    	SchemaBuilder.threadRows[index][9] = nodeData[9];
				}
			    			    
			    // Results are written before the label is cleared, so a null label on this slot
			    // comes after the finished row. An exception thrown by any branch ends run before
			    // this line, leaving the label set and the thread stopped.
			    SchemaBuilder.threadLabels[index] = null;
			}
			
			try 
			{				
				// The pause runs after every pass, with or without a job, so a new job waits up to
				// half a second; an interrupt only cuts one pause short and does not end the loop.
				Thread.sleep(500);
			} 
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Returns eight strings for one interface: 0 and 1 are octets in and out, 2 and 3 unicast
	 * packets in and out, 4 and 5 broadcast packets in and out, and 6 and 7 are always "0". port
	 * is the interface index appended after a dot to each counter column, and any counter that
	 * gets a null or "NULL" answer stays "0".
	 */
	private static String[] fetchCounters(String ip, String port, String version)
	{
		SnmpQuery ask;
		String[] counters = new String[8];	
		String net_in = "0";
		String net_out = "0";
		
		// Only "2", in any letter case, selects the 64-bit ifXTable counters; every other value,
		// including "1", takes the 32-bit counters.
		if(version.equalsIgnoreCase("2"))
		{
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCInOctets + "." + port, "2", "get", 3);
			ask.start();
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCInOctets + "." + port, "2", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[0] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCOutOctets + "." + port, "2", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[1] = net_out;
			
			// Both holders go back to "0" before each pair of queries, so a failed query yields
			// "0" rather than the previous counter's value.
			net_in = "0";
			net_out = "0";
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCInUcastPkts + "." + port, "2", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[2] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCOutUcastPkts + "." + port, "2", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[3] = net_out;
			
			net_in = "0";
			net_out = "0";
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCInBroadcastPkts + "." + port, "2", "get", 3);
			ask.start();
	
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[4] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifHCOutBroadcastPkts + "." + port, "2", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[5] = net_out;
			
			net_in = "0";
			net_out = "0";
			
			counters[6] = net_in;
			counters[7] = net_out;
		}
		else
		{
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifInOctets + "." + port, "1", "get", 3);
			ask.start();
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifInOctets + "." + port, "1", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null) 
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[0] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifOutOctets + "." + port, "1", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[1] = net_out;
			
			net_in = "0";
			net_out = "0";
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifInUcastPkts + "." + port, "1", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null) 
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[2] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifOutUcastPkts + "." + port, "1", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null) 
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[3] = net_out;
			
			net_in = "0";
			net_out = "0";
			
			// ifTable has no broadcast counters, so this branch reads broadcast packets from the
			// 32-bit ifXTable columns while octets and unicast packets come from ifTable.
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifInBroadcastPkts + "." + port, "1", "get", 3);
			ask.start();
	
			if(ask.getResult[1] != null)
			{
				if(!ask.getResult[1].equals("NULL")) net_in = ask.getResult[1];
			}
			
			counters[4] = net_in;
			
			ask = new SnmpQuery(ip, SchemaBuilder.community, SnmpClient.ifOutBroadcastPkts + "." + port, "1", "get", 3);
			ask.start();
			
			if(ask.getResult[1] != null) 
			{
				if(!ask.getResult[1].equals("NULL")) net_out = ask.getResult[1];
			}
			
			counters[5] = net_out;	
			
			net_in = "0";
			net_out = "0";
			
			counters[6] = net_in;
			counters[7] = net_out;
		}
		
		return counters;
	}
}
