package net.gardevex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class NetworkScanner {

	/**
	 * Reads one history file. Lines are skipped up to the exact line ":links:", and every
	 * following line up to the next ":name:" header is a tab-separated link. A link is kept only
	 * when both ends, matched on device and IP, exist in SchemaBuilder.interfaces. A missing or
	 * empty file gives an empty list.
	 */
	private static ArrayList loadLinks(String dbFile){
		ArrayList tmpLinks = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(dbFile));
			boolean linkSectionFound = false;
			while(!linkSectionFound){
				try{
					// At end of file readLine yields null, so toString throws the
					// NullPointerException that ends the scan.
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
						// State codes are -1 for "null", -2 for "none" and 1 for anything else.
						// Broadcast uses the same codes, but a real value becomes its CRC32, which
						// lies in 0 to 2^32-1 and so never collides with -1 or -2.
						double iface1State = 0, iface2State = 0, iface1BCast = 0, iface2BCast = 0;
						String[] dbIfaces = line.split("\t");
						// Each link line needs at least five tab-separated fields: device and IP
						// of end one at 0 and 1, and of end two at 3 and 4. Field 2 is not read.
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
								// Keeps the text after the last dot, e.g. "a.b.7" gives "7". With
								// no dot, lastIndexOf is -1 and the whole string is kept.
								newIface1[2] = iface1[1].substring(iface1[1].lastIndexOf(".") + 1, iface1[1].length());
								newIface1[3] = iface1[3];
								newIface1[4] = iface1[4];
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
						// End two is only looked up when end one matched, so iface2_found also
						// implies iface1_found.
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
							// Only result 1 counts as "bcast"; results 0, 2 and 3 all store
							// "no_bcast".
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
		// Rows of linkResults come first in their original order, then history links in db_links
		// order. A history link counts as present when its two device/IP ends match a row in
		// either direction. It is checked only against linkResults, not against history links
		// appended in this same call.
		ArrayList tmpLinks = new ArrayList();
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
		// Every row needs 11 fields; only references to the strings are copied into the new array.
		String[][] merged = new String[tmpLinks.size()][11];
		for(int i = 0; i < tmpLinks.size(); i++){
			String[] CurrentLink = (String[])tmpLinks.get(i);
			for(int j = 0; j < 11; j++) merged[i][j] = CurrentLink[j];
		}
		return merged;
	}

	// Load OLD links from files
	
	public static void loadOldLinks(){
		long datenow = System.currentTimeMillis();
		File f = new File(SchemaBuilder.historyDir);
		if(f.exists()){
			File[] files = f.listFiles();
			for(int i = 0; i < files.length; i++){
				if(files[i].getName().matches("neb.[0-9][0-9].[0-9][0-9].[0-9][0-9]-[0-9][0-9].[0-9][0-9].[0-9][0-9][0-9][0-9]")){ // pattern for history file names
					// The age limit is snmpRetries days: with 3 it is 3 * 86,400,000 = 259,200,000
					// ms since last modification.
					if(datenow - files[i].lastModified() < HostScanner.snmpRetries * 86400 * 1000){
						writeToFile(SchemaBuilder.logFileName, "Load old links from files: " + files[i].getName(), false);
						ArrayList tmpOldLinks = loadLinks(SchemaBuilder.historyDir + "/" + files[i].getName());
						// Each file is merged into the accumulated result, so a link already taken
						// from an earlier file or from the current scan is not added again.
						SchemaBuilder.linkResults = mergeLinks(SchemaBuilder.linkResults, tmpOldLinks);
					}
				}
			}
		}
	}
	
	// Search alternative links for a uv entry
	
	private static ArrayList findAlternatives(String[][] links, String[] uentry){
		// Only the first row of links whose field 0 equals uentry[0] is examined. The result
		// always has exactly two elements: an address or MAC string (or null), then a sorted
		// String[] (or null).
		ArrayList tmp = new ArrayList();
		final String uentry_ip = uentry[0], uentry_mac = uentry[1];
		// Primary and alternative lists hold at most maxDevices entries; the first null slot marks
		// their end.
		String [] pri_uv = new String[SchemaBuilder.maxDevices];
		String pri_mac = new String();
		String pri_ip = null;
		String sec_ip = new String();
		String [] alt_uv = new String[SchemaBuilder.maxDevices];
		int skip = 0;
		// Search alternative uniqval for MAC = uentry_mac
		for(int i = 0; i < links.length; i++){
			if(links[i][0].equals(uentry_ip)){
				// Search hier
				if(links[i][7] != null && !links[i][7].equals("")){
					String [] uv_dev1 = links[i][7].split("\\|");
					for(int k = 0; k < uv_dev1.length; k++){
						String [] slice1 = uv_dev1[k].split(",");
						// In field 7 each "|" entry is comma-separated, with the MAC at 0,
						// ":"-separated primary uniqvals at 8 and own MAC at 9.
						if(slice1[0].equals(uentry_mac) == true){
							// primary uniqvals in field 8, own MAC in field 9
							if(!(slice1.length <= 8 || slice1[8] == null || slice1[8].equals(""))){
								String [] primary_uniqval = slice1[8].split(":");
								for(int j = 0; j < primary_uniqval.length; j++) pri_uv[j] = primary_uniqval[j];
								pri_mac = slice1[9];
							}
							break;
						}
					}
				}
				// Search alter
				int alt_uv_cnt = 0;
				if(links[i][9] != null && !links[i][9].equals("")){
					String [] uv_dev2 = links[i][9].split("\\|");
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
									// One slot per entry, even if the MAC appears twice in its
									// list.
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
		// Precedence: an IP listing the MAC as primary, then the primary uniqvals, then
		// alternatives and secondary.
		if(pri_ip != null){
			tmp.add(pri_ip);
			tmp.add(null);
			skip = 1;
		} else if(pri != null && pri_mac != null){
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
			// For example, pri {a, b, c} with pri_mac b gives ("b", {a, c}). The order stays
			// sorted because pri was sorted before filtering.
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
		if(iface1State == -2 || iface2State == -2 || iface1BCast == -2 || iface2BCast == -2) return 0;
		double state = 0, bcast = 0;
		// state is 1 only when both interface states are known.
		if(iface1State != -1 && iface2State != -1) state = 1;
		if(state == 0){
			if(iface1BCast == -1 || iface2BCast == -1) return 3; // return "No broadcast info"
			else if(iface1BCast == iface2BCast) return 1; // return "links looks same"
		} else {
			// For example, states (1, 1) with broadcasts (-1, CRC) return 2, and states (1, -1)
			// with equal CRCs return 1.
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
		for(int i = 0; i < linkresults.length; i++){
			// A count above 2 can only come from repeated hosts and excludes the link.
			int cnt = 0;
			for(int j = 0; j < hosts.size(); j++){
				String[] CurrentHost = (String[])hosts.get(j);
				if((linkresults[i][0].equals(CurrentHost[0]) && linkresults[i][1].equals(CurrentHost[1])) ||
				(linkresults[i][2].equals(CurrentHost[0]) && linkresults[i][3].equals(CurrentHost[1])))
					cnt++;
				else continue;
			}
			// Field 5 must stay below five times field 4: with 10 in field 4, 49 passes and 50
			// does not. parseDouble runs only once cnt is 1 or 2, so rows touching no host may
			// hold non-numeric values.
			if((cnt == 1 || cnt == 2) && Double.parseDouble(linkresults[i][5]) < Double.parseDouble(linkresults[i][4]) * 5){
				String[] alternative = new String[6];
				alternative[0] = linkresults[i][0];
				alternative[1] = linkresults[i][1];
				alternative[2] = linkresults[i][2];
				alternative[3] = linkresults[i][3];
				alternative[4] = linkresults[i][4];
				alternative[5] = linkresults[i][5];
				// A link with the same device at both ends is never stored.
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
		// Works on a separate list, so SchemaBuilder.interfaces is left unchanged. Each interface
		// entry needs at least 7 fields.
		ArrayList alladdrlist = new ArrayList();
		for(int i = 0; i < SchemaBuilder.interfaces.size(); i++){
			String[] source = (String[])SchemaBuilder.interfaces.get(i);
			String[] copy = new String[7];
			for(int j = 0; j < 7; j++) copy[j] = source[j];
			alladdrlist.add(copy);
		}
		for(int i = 0; i < alladdrlist.size(); i++){
			String[] tLinks_2 = (String[])alladdrlist.get(i);
			// "-" marks entries already handled, so an entry whose device is "-" is always
			// skipped.
			if(tLinks_2[0].equals("-")) continue;
			int dup = 0;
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
			// Later entries of the same device were just replaced by "-", and earlier ones would
			// already have replaced this one, so dup == 0 means the device occurs exactly once.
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
		// linkResults is changed in place: after the call, fields 0 to 5 of every row are "-".
		ArrayList tmpUL = new ArrayList();
		for(int i = 0; i < linkResults.length; i++){
			String[] tULinks_1 = null;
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
				// Grouping tests the original endpoints of row i, not the current best. A row
				// sharing an endpoint only with a replacing row stays for a later pass.
				if((linkResults[i][0].equals(linkResults[j][0]) && linkResults[i][1].equals(linkResults[j][1])) || (linkResults[i][0].equals(linkResults[j][2]) && linkResults[i][1].equals(linkResults[j][3])) || (linkResults[i][2].equals(linkResults[j][0]) && linkResults[i][3].equals(linkResults[j][1])) || (linkResults[i][2].equals(linkResults[j][2]) && linkResults[i][3].equals(linkResults[j][3]))){
					double x = Double.valueOf(linkResults[j][5]);
					double y = Double.valueOf(tULinks_1[5]);
					// The comparison is strict, so on equal field 5 the earlier row is kept. Field
					// 5 must parse as a number for every row that shares an endpoint.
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
		// Entries need at least 7 fields and a non-null field 2. Kept rows are new arrays, and
		// later rows with the same field 2 are dropped whatever their other fields.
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
