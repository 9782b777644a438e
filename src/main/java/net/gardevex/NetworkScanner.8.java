package net.gardevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class NetworkScanner {
	private static ArrayList builtLinks = new ArrayList();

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
		String [][]arpMacList = new String[SchemaBuilder.maxLinks][2];

		SnmpQuery query = null;
		String []walkList = null;
		String commonOid = "";
		String ipaddr = "";

		commonOid = SnmpOids.ifIndex;
		query = new SnmpQuery(host[0], SchemaBuilder.community, commonOid, host[1], "walk", 3);
		query.start();
		int i = 0;
		for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
			walkList = (String[])query.walkResults.get(i);
			// The last OID arc is the ifIndex, and the walk value is stored as that interface's
			// port.
			arpMacList[i][0] = walkList[0].substring(walkList[0].lastIndexOf(".")+1, walkList[0].length());
			arpMacList[i][1] = walkList[1];
		}

		query.walkResults.clear();
		// a null entry marks the end of the table
		arpMacList[i][0] = null;
		arpMacList[i][1] = null;

		ArrayList current_ranges = walkAddressPairs(host[0], host[1]);

		// query the ARP MAC table; use the alternate OID when it returns nothing
		//==================================================================
		query = new SnmpQuery(host[0], SchemaBuilder.community, SnmpOids.arpPhysAddress, host[1], "walk", 3);
		query.start();
		if(query.walkResults.size() > 0) {
			for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
				walkList = (String[])query.walkResults.get(i);
				String []parts = walkList[0].split("\\.");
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

				// A row is kept only if its IP lies in one of this device's own subnets and is not
				// already listed in HostScanner.linkedNodes.
				if (b && !p) {
					myMacList.add(ifindex_ip_hwaddr);
				}
			}
			query.walkResults.clear();
		} else {
			// alternate ARP MAC table
			//==================================================================
			query = new SnmpQuery(host[0], SchemaBuilder.community, SnmpOids.arpPhysAddressAlt, host[1], "walk", 3);
			query.start();
			for(i = 0; i < query.walkResults.size(); i++) { // извлекаем результат
				walkList = (String[])query.walkResults.get(i);
				String []parts = walkList[0].split("\\.");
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
			// Stops at the null terminator and joins on ifIndex. The first interface row with a
			// matching ifIndex supplies the port.
			for(int t = 0; arpMacList[t][0] != null; t++) {
				if(elem_mac_list[0].equals(arpMacList[t][0])) {
					port = (String)arpMacList[t][1];
					target = new String[4];
					target[0] = host[0];
					target[1] = port;
					target[2] = elem_mac_list[1]; // IP
					target[3] = elem_mac_list[2]; // MAC
					((ArrayList)result).add(target);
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

			// Slots are cleared first so that leftovers from an earlier scan are neither collected
			// nor mistaken for busy workers.
			for(int i=0; i < HostScanner.maxProcess; i++) {
				HostScanner.scanCommands[i] = null;
				HostScanner.hostMacLists[i] = null;
			}
			// send hosts to alrorithm for scan
			while(true) {
				// The host table ends with a row whose column 0 is null, and a row like that must
				// exist. Each pass hands at most one host to the first free slot.
				if(host[nodeNumber][0] != null) {
					// try to find free process!
					for(int i=0; i < HostScanner.maxProcess; i++) {
						// A slot is free only when it has neither a pending command nor
						// uncollected results. Both are set and cleared by the scan workers and
						// this loop.
						if(HostScanner.scanCommands[i] == null &&
								HostScanner.hostMacLists[i] == null) {
							if(host[nodeNumber][0] != null) {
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
					// The loop ends only once every host has been dispatched and every slot is
					// idle with its results collected.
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
						// Clearing the result list frees the slot for the next host.
						HostScanner.hostMacLists[j] = null;
					}
				}
				try {
					// Polls the workers every 500 ms.
					Thread.sleep(500); // ждем обработки хостов
				} catch(InterruptedException e) { }
			}

		} catch(java.lang.OutOfMemoryError e) {
			NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Out of memory !!!", false);
			return result;
		}
		// The carriage returns blank out the console progress line.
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
						// Rows with the same field 2 and field 3 as an existing result are
						// dropped, so each pair appears once. The first occurrence wins.
						for(int arp_mac_lst_in = 0; arp_mac_lst_in < result.size(); arp_mac_lst_in++) {
							String []elem_arp_list = (String[])result.get(arp_mac_lst_in);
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

		for(int arpLst_i = 0; arpLst_i < arpLst.size(); arpLst_i++) {
		    String []arpLst_elem = (String[])arpLst.get(arpLst_i);

			ArrayList arpMacLst = new ArrayList(); // множество совпадений IP nodeid_связного MAC_связного
			for(int macLst_i = 0; macLst_i < macLst.size(); macLst_i++) {
				String []macLst_elem = (String[])macLst.get(macLst_i);

				// Joins on the ARP row's field 3 equal to the MAC row's field 1. Output layout:
				// [0] MAC node, [1] MAC port, [2] ARP field 2, [3] MAC, [4] ARP field 1, [5] MAC
				// field 3.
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
			String []svodka = NetworkScanner.pickBestConnection(arpMacLst, macLst);
			if(svodka != null) {
				result.add(svodka);
				NetworkScanner.writeToFile(HostScanner.scanLogFileName, "connected to:"+svodka[0]+"\t"+svodka[1]+"\t"+svodka[2]+"\t"+svodka[3]+"\t"+svodka[4]+"\t"+svodka[5], false);
			}
		}
		return result;
	}

	private static String[] pickBestConnection(ArrayList arpMacLst, ArrayList macLst) {
		String []result = null;
		// For each candidate, count the MAC-table rows learned on the same node and port. The port
		// with the fewest learned addresses is chosen.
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
			min[1] = 60000;
			for(int i=0; i < arpMacLst.size(); i++) {
				// Strict "<" keeps the earliest of equal counts, and 60000 is the starting bound.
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
		ArrayList result = new ArrayList();

		System.out.println("Get all IP from all nodes ...");
		NetworkScanner.writeToFile(HostScanner.scanLogFileName, "Get all IP from all nodes ...", false);

		for(int h = 0; true; h++) {
			if(host[h][0] == null)
				break;

				ArrayList current_ranges = NetworkScanner.walkAddressPairs(host[h][0], host[h][1]);
				for(int r=0; r < current_ranges.size(); r++) {
					String []range = (String [])current_ranges.get(r);
					// Only the address of each pair is kept, and the same address can appear more
					// than once.
					result.add(range[0]);
				}
		}
		return result;
	}


	// Extract IP from list nodes (IP - Mask) from specified host SNMP
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static ArrayList walkAddressPairs(String host, String community) {
		ArrayList result = new ArrayList();
		ArrayList address = new ArrayList();
		ArrayList netmasks = new ArrayList();
		String []masklist = null;

		// get addresses and masks of the node
		SnmpQuery query = new SnmpQuery(host, SchemaBuilder.community, SnmpOids.ipAdEntAddr, community, "walk", 3);
		query.start();
		for(int i = 0; i < query.walkResults.size(); i++) {
			masklist = (String[])query.walkResults.get(i);
			address.add(masklist[1]);
		}
		query.walkResults.clear();

		query = new SnmpQuery(host, SchemaBuilder.community, SnmpOids.ipAdEntNetMask, community, "walk", 3);
		query.start();
		for(int i = 0; i < query.walkResults.size(); i++) {
			masklist = (String[])query.walkResults.get(i);
			netmasks.add(masklist[1]);
		}
		query.walkResults.clear();

		// Addresses and masks are paired by walk position. This relies on both walks returning the
		// same rows in the same order.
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
		ArrayList newer = (ArrayList)newHostMacList;
		String hostsCatchMarker = ":hosts:";
		long modtime = 0L;
		long currentTime = System.currentTimeMillis();

		File mapFile = new File(SchemaBuilder.mapFileName);
		// With no map file yet, it is written directly with just the hosts section and every new
		// row marked "on".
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

		modtime = mapFile.lastModified();

		// read all nodes from old map file
		try {
			BufferedWriter write = new BufferedWriter(new FileWriter(mapFileNewName));
			try {
				boolean skipHostsRead = false;
				BufferedReader reader = new BufferedReader(new FileReader(filename));
				try {
					while(true) {
						// readLine returns null at end of file, and calling toString on it throws
						// NullPointerException, which the catch below treats as end of file.
						// Everything up to and including the ":hosts:" line is copied to the temp
						// file unchanged.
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
							// Any line of the form ":name:" starts the next section and ends the
							// host rows. That header line is kept in "line" and written back out
							// after the merge.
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
					for(int i=0; i < older.size(); i++) {
						String []olderElem = (String[])older.get(i);
						boolean set = false;
						for(int j=0; j < newer.size(); j++) {
							String []newerElem = (String[])newer.get(j);
							// Old and new rows are matched only on field 3. A new row replaces the
							// old one in place and is marked "on".
							if (newerElem[3].equals(olderElem[3])) {
								set = true;
								write.write(newerElem[0]+";"+newerElem[1]+";"+newerElem[2]+";"+newerElem[3]+";"+newerElem[4]+";"+newerElem[5]+";"+"on"+"\n");
								break;
							}
						}
						if(set == false) {
							// hosts seen within the keep period are kept and marked "off"
							if(currentTime - HostScanner.keepOfflineDays * 24 * 3600 * 1000 < Long.valueOf(olderElem[5]).longValue()) {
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

					if (skipHostsRead == false) {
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
				} else {
					// When the old file has no ":hosts:" marker, the marker is written and all new
					// rows follow it.
					write.write(hostsCatchMarker+"\n");
					for(int i=0; i < newer.size(); i++) {
						String []newerElem = (String[])newer.get(i);
						write.write(newerElem[0]+";"+newerElem[1]+";"+newerElem[2]+";"+newerElem[3]+";"+newerElem[4]+";"+newerElem[5]+";"+"on"+"\n");
					}
				} // end if skipHostRead
				reader.close();
				// then add the hosts not found in the old list
				for(int j=0; j < newer.size(); j++) {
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
		// The temp file replaces the map file. The saved modification time is then restored, so
		// rewriting does not change the file's recorded time.
		mapfile.delete();
		mapfileold.renameTo(mapfile);
		mapfile.setLastModified(modtime);
		return;
	}

	// Copy file
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        RandomAccessFile in = new RandomAccessFile(sourceFile, "r");
        RandomAccessFile out = new RandomAccessFile(destFile, "rw");

        try {
        	// Uses a 16 * 4096 = 65,536 byte buffer. The destination is pre-sized to the source
        	// length before copying.
        	byte[] buffer = new byte[16*4096];
            out.setLength(in.length());
        	int rb=0;
        	while((rb= in.read(buffer,0,buffer.length))>0) {
        		out.write(buffer,0,rb);
        	}
        } catch (IOException e) {
            try {
                in.close();
            } catch (Exception e1) { }
            try {
                out.close();
            } catch (Exception e1) { }
            return;
        }

        try {
            in.close();
        } catch (Exception e1) {
        }
        out.close();
    }

} // end class NetworkScanner
