package net.gardevex;

import java.util.ArrayList;

/**
 * Network scanning and SNMP-based topology information collection.
 * Uses multi-threaded SNMP queries to gather device details from network nodes.
 */
public final class NetworkScanner {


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
        writeToFile(Globals.logFileName, "Get information from nodes ...", false);
        writeToFile(Globals.logFileName, "maxprocess=" + Globals.bucketCount, false);
        // initialize tables
        for (int i = 0; i < Globals.bucketCount; i++) {
            Globals.thread_name[i] = null;
            Globals.thread_runfile[i][0] = null;
            Globals.thread_runfile[i][1] = null;
        }
        // nodes must end with a row whose first field is null. Without it, pointer runs past the
        // end of the array.
        do {
            // create new threads to run
            if (nodes[pointer][0] == null) {
            	// no more device
                finished_scanning = true;
            }
            else {
                for (int i = 0; i < Globals.bucketCount; i++) {
                    // A slot is free only when it has no name and its column 9 is null, so a
                    // result not yet collected keeps the slot busy. Only one node is handed out
                    // per pass.
                    if ((Globals.thread_name[i] == null) && (Globals.thread_runfile[i][9] == null) && (nodes[pointer][0] != null)) {
                        Globals.thread_name[i] = "snmp_get_information " + nodes[pointer][0] + " " + nodes[pointer][1];
                        pointer++;
                        break;
                    }
                }
            }

            // check if all threads finished
            threadtable_ready = true;
            for (int i = 0; i < Globals.bucketCount; i++) {
                // Leaving needs every slot idle, every result collected and the node list used up.
                // A result still waiting in column 9 keeps the loop going for one more pass.
                if (!((Globals.thread_name[i] == null) && (Globals.thread_runfile[i][9] == null) && finished_scanning)) {
                    threadtable_ready = false;
                    break;
                }
            }
            if (threadtable_ready) {
                break;
            }

            // transfer threads status
            for (int i = 0; i < Globals.bucketCount; i++) {
                // find a thread finished to store results
                if (Globals.thread_runfile[i][9] != null) {
                	// if a thread finished
                    System.out.print("\r                                                                        \r");
                    System.out.print(Globals.thread_runfile[i][0] + "\t" + "OK");

                    // store results into target list
                    myresult1 = new String[10];
                    myresult1[0] = Globals.thread_runfile[i][0];
                    myresult1[1] = Globals.thread_runfile[i][1];
                    myresult1[2] = Globals.thread_runfile[i][2];
                    myresult1[3] = Globals.thread_runfile[i][3];
                    myresult1[4] = Globals.thread_runfile[i][4];
                    myresult1[5] = Globals.thread_runfile[i][5];
                    myresult1[6] = Globals.thread_runfile[i][6];
                    myresult1[7] = Globals.thread_runfile[i][7];
                    myresult1[8] = Globals.thread_runfile[i][8];
                    myresult1[9] = Globals.thread_runfile[i][9];

                    // Fields are joined with ";" for the log, and a null field is written as
                    // "null".
                    String outString = myresult1[0];
                    for (int j = 1; j < 10; j++) {
                        outString += ";" + myresult1[j];
                    }
                    writeToFile(Globals.logFileName, outString, false);
                    targetList.add(myresult1);

                    // empty running file
                    Globals.thread_runfile[i][0] = null;
                    // Column 9 is the finished marker; clearing it makes the slot usable for the
                    // next node.
                    Globals.thread_runfile[i][1] = null;
                    Globals.thread_runfile[i][2] = null;
                    Globals.thread_runfile[i][3] = null;
                    Globals.thread_runfile[i][4] = null;
                    Globals.thread_runfile[i][5] = null;
                    Globals.thread_runfile[i][6] = null;
                    Globals.thread_runfile[i][7] = null;
                    Globals.thread_runfile[i][8] = null;
                    Globals.thread_runfile[i][9] = null;
                }
            }
            try {
                // Each pass hands out at most one node, so starting N nodes takes at least N
                // seconds. An interrupt only shortens this wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
        } while (!threadtable_ready);
        // Rows come out in the order the queries finished, not in the order of nodes.
        String[][] result = new String[targetList.size()][10];
        for (int i = 0; i < targetList.size(); i++) {
            myresult1 = (String[]) targetList.get(i);
            for (int j = 0; j < 10; j++) {
                result[i][j] = myresult1[j];
            }
        }
        // Overwrites the progress line with spaces and puts the cursor back at the start.
        System.out.print("\r                                                                        \r");
        return result;
    }
    


    /**
     * Collect node information for a specific device.
     * Queries various SNMP OIDs to gather system information, interfaces, and routes.
     */
    public static String[] collectDeviceInfo(String[] myinformation) {
        String[] sysgetoid = new String[100];
        String[] syswalkoid = new String[100];
        int roid = 0, i = 0;
        String[] hash;
        String[] myresult = new String[10];

        String[] values = new String[16];
        String myversion;
        // 45 lists for the 43 walk columns, so columns 43 and 44 always stay empty.
        ArrayList[] table = new ArrayList[45];

        // find snmp version
        myversion = myinformation[1];

        // define query oids
        sysgetoid[0] = SnmpOids.sysDescrOid;
        sysgetoid[1] = SnmpOids.sysUpTimeOid;
        sysgetoid[2] = SnmpOids.sysContactOid;
        sysgetoid[3] = SnmpOids.sysNameOid;
        sysgetoid[4] = SnmpOids.sysLocationOid;
        sysgetoid[5] = SnmpOids.ipForwardingOid;
        // A null ends the get list; the walk list below ends the same way.
        sysgetoid[6] = null;
        syswalkoid[0] = SnmpOids.ifDescrOid;
        syswalkoid[1] = SnmpOids.ifTypeOid;
        syswalkoid[2] = SnmpOids.ifMtuOid;
        syswalkoid[3] = SnmpOids.ifSpeedOid;
        syswalkoid[4] = SnmpOids.ifPhysAddressOid;
        syswalkoid[5] = SnmpOids.ifAdminStatusOid;
        syswalkoid[6] = SnmpOids.ifOperStatusOid;
        syswalkoid[7] = SnmpOids.ipAdEntAddrOid;
        syswalkoid[8] = SnmpOids.ipAdEntNetMaskOid;
        syswalkoid[9] = SnmpOids.ipRouteDestOid;
        syswalkoid[10] = SnmpOids.ipRouteMetric1Oid;
        syswalkoid[11] = SnmpOids.ipRouteNextHopOid;
        syswalkoid[12] = SnmpOids.ipRouteTypeOid;
        syswalkoid[13] = SnmpOids.ipRouteProtoOid;
        syswalkoid[14] = SnmpOids.ipRouteAgeOid;
        syswalkoid[15] = SnmpOids.ipRouteMaskOid;
        syswalkoid[16] = SnmpOids.vlanStaticNameOid;
        syswalkoid[17] = SnmpOids.ifInOctetsOid;
        syswalkoid[18] = SnmpOids.ifInUcastPktsOid;
        syswalkoid[19] = SnmpOids.ifInDiscardsOid;
        syswalkoid[20] = SnmpOids.ifOutOctetsOid;
        syswalkoid[21] = SnmpOids.ifOutUcastPktsOid;
        syswalkoid[22] = SnmpOids.ifOutDiscardsOid;
        syswalkoid[23] = SnmpOids.ifHCInOctetsOid;
        syswalkoid[24] = SnmpOids.ifHCOutOctetsOid;
        syswalkoid[25] = SnmpOids.ifHCInUcastPktsOid;
        syswalkoid[26] = SnmpOids.ifHCOutUcastPktsOid;
        syswalkoid[27] = SnmpOids.ifHCInBroadcastPktsOid;
        syswalkoid[28] = SnmpOids.ifHCOutBroadcastPktsOid;
        syswalkoid[29] = SnmpOids.ifInBroadcastPktsOid;
        syswalkoid[30] = SnmpOids.ifNameOid;
        syswalkoid[31] = SnmpOids.ifAliasOid;
        syswalkoid[32] = SnmpOids.ifDuplexOid1;
        syswalkoid[33] = SnmpOids.ifDuplexOid2;
        syswalkoid[34] = SnmpOids.ifDuplexOid3;
        syswalkoid[35] = SnmpOids.ifDuplexOid4;
        syswalkoid[36] = SnmpOids.ifDuplexOid5;
        syswalkoid[37] = SnmpOids.ifDuplexOid6;
        syswalkoid[38] = SnmpOids.ifIndexOid;
        syswalkoid[39] = SnmpOids.ipNetToMediaPhysOid;
        syswalkoid[40] = SnmpOids.ipNetToMediaNetOid;
        syswalkoid[41] = SnmpOids.dot1dTpFdbAddressOid;
        syswalkoid[42] = SnmpOids.dot1dTpFdbPortOid;
        syswalkoid[43] = null;


        // create mytable
        for (i = 0; i < 45; i++) {
            table[i] = new ArrayList();
        }
        boolean nodeNeedLogin = false;

        while (sysgetoid[roid] != null) {
            SnmpQuery query = new SnmpQuery(myinformation[0], Globals.community, sysgetoid[roid], myversion, "get", 3);
            query.start();
            // The first get without a value stops all gets. The method then returns a 10-element
            // array that is entirely null, with no address in slot 0 either.
            if (query.getResult[1] == null) {
                values[roid] = null;
               nodeNeedLogin = true;
               break;
                
            }
            else {
                // Line breaks are removed so a value cannot split the log line or the records
                // built from it.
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
        while (syswalkoid[roid] != null) {
            i = 0;
            SnmpQuery query = new SnmpQuery(myinformation[0], Globals.community, syswalkoid[roid], myversion, "walk", 3);
            query.start();
            // For walk columns 39 to 42 the walk is run a second time, and only the second run's
            // entries are kept.
            if ((roid == 39) || (roid == 40) || (roid == 41) || (roid == 42)) {
                query = new SnmpQuery(myinformation[0], Globals.community, syswalkoid[roid], myversion, "walk", 3);
                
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
        // One row more than the longest walk, so every column ends in at least one all-null row.
        // Every loop over mytable stops at that null and relies on it. For example, a longest walk
        // of 24 entries gives 25 rows, and row 24 stays empty.
        String[][][] mytable = new String[maxroid + 1][2][45];
        for (i = 0; i < 45; i++) {
            for (int j = 0; j < table[i].size(); j++) {
                hash = (String[]) table[i].get(j);
                // Row j of a column is simply the j-th walk entry, so rows of different columns
                // line up by position only. Code that needs the same interface across columns
                // matches the last OID component instead.
                mytable[j][0][i] = hash[0];
                mytable[j][1][i] = hash[1];
            }
        }

        // Slots 0 to 6 hold the address and the six get values in query order; 7 holds interfaces,
        // 8 routes and 9 neighbour records.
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
        for (i = 0; mytable[i][0][0] != null; i++) {
            // Each name is compared only with the row before it, so a repeated name is caught only
            // when the two entries are adjacent.
            if (mytable[i][1][0].equals(previous)) {
                duplicated = true;
                break;
            }
            previous = mytable[i][1][0];
        }
        if (duplicated) {
            String myifname;
            String ifaddress = null;
            i = 0;
            while (mytable[i][0][0] != null) {
                // remove space in ifName
                myifname = lookupValue(mytable, i, 0, 30);
                ifaddress = myifname;
                ifaddress = ifaddress.replaceAll(" ", "_");
                if (ifaddress != null) {
                    mytable[i][1][0] = ifaddress;
                }
                i++;
            }
        }

        ArrayList neirecord;
        boolean noncisco = false;

        // try each way of reading neighbor records until one reports success
        neirecord = buildSummaries(mytable);
        // Each builder returns the record string and a success flag. Later builders run only while
        // the flag is false, and slot 9 keeps the string of the last one tried even if none
        // succeeded.
        myresult[9] = (String) neirecord.get(0);
        noncisco = ((Boolean) neirecord.get(1)).booleanValue();

        if (!noncisco) {
            neirecord = buildLinkedRecords(mytable);
            myresult[9] = (String) neirecord.get(0);
            noncisco = ((Boolean) neirecord.get(1)).booleanValue();
        }

        if (!noncisco) {
            neirecord = buildRecords(mytable);
            myresult[9] = (String) neirecord.get(0);
            noncisco = ((Boolean) neirecord.get(1)).booleanValue();
        }

        if (!noncisco) {
            neirecord = buildLinkEntries(mytable);
            myresult[9] = (String) neirecord.get(0);
            noncisco = ((Boolean) neirecord.get(1)).booleanValue();
        }

        // collect neighbor ports from the fourth field of each record: neiport1:neiport2:neiport3
        String[] neiarray;
        String[] neistring;
        int j;
        // Room for 2047 port names plus the null that ends the list.
        String[] myintfarray = new String[1024 * 2];
        String[] neiport;

        if (myresult[9] != null) {
            // Records are split at "|", fields at ",", and the fourth field at ":" into single
            // port names.
            neiarray = myresult[9].split("\\|");
            j = 0;
            for (i = 0; i < neiarray.length; i++) {
                neistring = neiarray[i].split(",");
                if ((neistring.length > 3) && ((neistring[3] != null) || (!neistring[3].equals("")))) {
                    neiport = neistring[3].split(":");
                    for (int k1 = 0; k1 < neiport.length; k1++) {
                        myintfarray[j] = neiport[k1];
                        j++;
                    }
                }
            }
            // Marks the end of the list. If slot 9 is null, the whole array stays null and no
            // interface is matched below.
            myintfarray[j] = null;
        }

        // create interface summary table
        i = 0;
        j = 0;
        // 64 field rows with one column per interface. The extra column keeps a null after the
        // last interface, so loops over table0[0] stop there.
        String[][] table0 = new String[64][maxroid + 1];
        String myaddress;

        // 0: ifname, 1: ifmtu, 2: ifspeed:ifduplex, 3: ifphysaddress,
        // 4: ifadminstatus, 5: ifoperstatus, 6: looked-up value,
        // 7: mapped port, 8: vlan bits, 9: vlan members

        while (mytable[i][0][0] != null) {
            // only interfaces with a type code between 1 and 255
            if (mytable[i][1][1] != null) {
                // At most three digits, so Integer.valueOf cannot fail; the range check then keeps
                // 1 to 255.
                if (mytable[i][1][1].matches("[0-9]{1,3}")) {
                    if ((Integer.valueOf(mytable[i][1][1]).intValue() > 0) && (Integer.valueOf(mytable[i][1][1]).intValue() < 256)) {
                        // type 53 is kept only if its index is found in column 7
                        if (mytable[i][1][1].equals("53")) {
                            // The index is the text after the last dot of the column-0 OID, e.g.
                            // an OID ending in ".17" gives "17". It is compared with the values in
                            // column 7.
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
                            // Type 53 names without "vlan" in any case get a "Vlan " prefix, e.g.
                            // "12" becomes "Vlan 12".
                            table0[0][j] = "Vlan " + mytable[i][1][0];
                        }
                        else {
                            table0[0][j] = mytable[i][1][0];
                        }

                        // 1: ifmtu
                        table0[1][j] = mytable[i][1][2];

                        // 2: ifspeed
                        table0[2][j] = mytable[i][1][3];

                        // 2: append ifduplex
                        table0[2][j] = table0[2][j] + ":" + ((mytable[i][0][31] != null ? (mytable[i][1][31].equals("1") ? "full-duplex" : (mytable[i][1][31].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][32] != null ? (mytable[i][1][32].equals("3") ? "full-duplex" : (mytable[i][1][32].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][33] != null ? (mytable[i][1][33].equals("2") ? "full-duplex" : (mytable[i][1][33].equals("1") ? "half-duplex" : "unknown")) : (mytable[i][0][34] != null ? (mytable[i][1][34].equals("3") ? "full-duplex" : (mytable[i][1][34].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][35] != null ? (mytable[i][1][35].equals("1") ? "full-duplex" : (mytable[i][1][35].equals("2") ? "half-duplex" : "unknown")) : (mytable[i][0][36] != null ? ((!mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("11") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("13") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("16") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("18") && !mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("20")) ? ((mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("10") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("12") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("15") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("17") || mytable[i][1][36].substring(mytable[i][1][36].lastIndexOf(".") + 1, mytable[i][1][36].length()).equals("19")) ? "half-duplex" : "unknown") : "full-duplex") : (mytable[i][0][37] != null ? (mytable[i][1][37].equals("3") ? "full-duplex" : (mytable[i][1][37].equals("2") ? "half-duplex" : "unknown")) : "unknown"))))))));

                        // 3: ifphysaddress
                        table0[3][j] = mytable[i][1][4];

                        // 4: ifadminstatus
                        table0[4][j] = mytable[i][1][5];

                        // 5: ifoperstatus
                        table0[5][j] = mytable[i][1][6];

                        // 6: value looked up for this interface
                        table0[6][j] = "";
                        table0[6][j] = findClassPath(mytable, null, null, i);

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
            // Runs after applyPortMappings, so the cleared columns are not filled again.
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
                // Each interface becomes ten comma-separated fields, and records are joined by
                // "|". Slot 7 stays null when no interface passed the type filter.
                myresult[7] = myresult[7] + "|" + table0[0][i];
            }
            else {
                myresult[7] = table0[0][i];
            }
            // fill the other columns, empty where missing
            for (j = 1; j <= 6; j++) {
                // Missing fields become empty strings so every record keeps ten fields.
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
            // Each route is the column 9 value plus columns 10 to 15 of the same row, and records
            // are joined by "|". A missing value in those columns is written as "null".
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
         
        return myresult;

    }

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
        // The three passes below read walk columns 22, 26 and 25 into table0 rows 7, 8 and 9. Each
        // finds its interface the same way: by the last OID component, then by name.
        while (mytable[i][0][22] != null) {
            myaddress = mytable[i][0][22].substring(mytable[i][0][22].lastIndexOf(".") + 1, mytable[i][0][22].length());
            j = 0;
            boolean matched = false;
            // The first row whose column-1 OID ends in the same index decides. The search stops at
            // the first null value in column 0, so it covers only as many rows as column 0 has.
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
                    // Interfaces are matched by name, so with repeated names the first table0
                    // entry gets the value.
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
                // Only values holding a space, i.e. several hex bytes, are decoded. A single-token
                // value leaves column 8 as it was.
                if (matched && mytable[i][1][26].indexOf(" ") >= 0) {
                    table0[8][k] = "";
                    try {
                        myintvalues = mytable[i][1][26].split(" ");
                        bitstring = "";
                        for (int i1 = 0; i1 < myintvalues.length; i1++) {
                            hexyvalue = myintvalues[i1];
                            hexybitstring = Integer.toBinaryString(Integer.valueOf(hexyvalue, 16));
                            // Pads each byte to 8 bits so positions in later bytes stay right;
                            // "01" gives "1", which becomes "00000001".
                            for (int j1 = 0; j1 < 8 - hexybitstring.length(); j1++) {
                                bitstring += "0";
                            }
                            bitstring += hexybitstring;
                        }
                        table0[8][k] = "";
                        // Bit positions count from 0 at the high bit of the first byte and are
                        // joined with ":". For "80 41" the bits are 10000000 01000001, which gives
                        // "0:9:15".
                        for (int i1 = 0; i1 < bitstring.length(); i1++) {

                            if (String.valueOf(bitstring.charAt(i1)).equals("1")) {
                                // startwithzero is true until the first position is written for
                                // this entry, so only later positions get a ":" in front.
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
                    table0[9][k] = mytable[i][1][25];
                }
            }
            i++;
        }
        return table0;
    }

}
