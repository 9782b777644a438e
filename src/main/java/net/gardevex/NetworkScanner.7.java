package net.gardevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * All members are static. The map file is split into sections opened by header lines such as
 * ":nodes:" and ":links:". Node lines are ';'-separated and link lines are tab-separated.
 */
public final class NetworkScanner {

    private static ArrayList builtLinks = new ArrayList();

    /**
     * Merges the scanned nodes into the map file's nodes section and keeps the delete buffer file
     * in step. Nodes that vanished are added to it with a time stamp; nodes that returned, or
     * whose entry expired, are removed. Other sections are copied unchanged. An I/O error prints a
     * message and returns.
     */
    public static void updateNodeFile(String[][] nodes) {
        // Create temp map file
        String map_file_name = SchemaBuilder.mapFileName;
        String temp_map_file_name = map_file_name + ".temp";
        // Create temp delete buff file
        String delete_buff_file_name = SchemaBuilder.deleteBuffFileName;
        String temp_delete_buff_file_name = delete_buff_file_name + ".temp";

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
                        while (!hasNodes) {
                            // readLine returns null at end of file, and calling toString on null
                            // throws NullPointerException. The catch below is what ends this loop
                            // when the file has no ":nodes:" line.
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
                    if (hasNodes) {
                        boolean endNodes = false;
                        try {
                            while (!endNodes) {
                                String line = ReadFile.readLine().toString();
                                // Any whole line of the form ":name:" with no whitespace starts
                                // the next section and ends the node list. It is kept so it can be
                                // written back after the rebuilt nodes.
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
                            // Here hasNodes false means the file ended inside the nodes section.
                            // There is then no following section to copy at the end, but the nodes
                            // read so far are still merged.
                            hasNodes = false;
                        }
                        // Marks the end of the parsed rows, since every loop over filenodes stops
                        // at the first null name. At most maxEntries - 1 rows fit, each with up to
                        // 16 fields.
                        filenodes[totNodes][0] = null;

                        File delete_buff_file = new File(delete_buff_file_name);
                        if (delete_buff_file.exists()) {
                            try {
                                BufferedReader ReadDeleteFile = new BufferedReader(new FileReader(delete_buff_file_name));
                                int totDelNodes = 0;
                                try {
                                    while (true) {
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

                        int totBuiltNodes = 0;
                        // Every input row needs at least ten columns. The output columns are: 0
                        // the name, 1 nodes[1], 2 nodes[5], 3 and 4 taken from an earlier record
                        // or set to "default"/"none", 5 to 7 from nodes[2..4], 8 to 11 from
                        // nodes[6..9], and 12 "old" or "new".
                        for (int s1 = 0; s1 < nodes.length; s1++) {
                            boolean found = false;
                            for (int s = 0; filenodes[s][0] != null; s++) {
                                if (nodes[s1][0].equals(filenodes[s][0])) {
                                    found = true;
                                    builtnodes[totBuiltNodes][0] = nodes[s1][0];
                                    builtnodes[totBuiltNodes][1] = nodes[s1][1];
                                    builtnodes[totBuiltNodes][2] = nodes[s1][5];
                                    // Columns 3 and 4 are the only values taken from the existing
                                    // map line. All other columns come from the current scan.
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
                                    // A node that returns while it is still in the delete buffer
                                    // gets its columns 3 and 4 back from the buffer. It also
                                    // counts as "old", not "new".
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
                                    while (filenodes[s2][0] != null) {
                                        s2++;
                                    }
                                    for (int s3 = 0; s3 <= 12; s3++) {
                                        // Copying the restored node into filenodes makes the
                                        // delete-buffer rewrite below see it as a duplicate and
                                        // drop it from the buffer. The slot after it was never
                                        // written, so it stays null and still marks the end of the
                                        // rows.
                                        filenodes[s2][s3] = builtnodes[totBuiltNodes][s3];
                                    }
                                }
                                totBuiltNodes++;
                            }
                        }

                        // The nodes section is rebuilt only from the current scan. Map nodes
                        // missing from the scan are dropped here; if their column 4 is not "none",
                        // they are moved to the delete buffer below.
                        for (int s = 0; builtnodes[s][0] != null; s++) {
                            WriteFile.write(builtnodes[s][0] + ";" + builtnodes[s][1] + ";" + builtnodes[s][2] + ";" + builtnodes[s][3] + ";" + builtnodes[s][4] + ";" + builtnodes[s][5] + ";" + builtnodes[s][6] + ";" + builtnodes[s][7] + ";" + builtnodes[s][8] + ";" + builtnodes[s][9] + ";" + builtnodes[s][10] + ";" + builtnodes[s][11] + ";" + builtnodes[s][12] + "\n");
                        }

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
                        // No ":nodes:" header was found, so the whole file has already been copied
                        // to the temp file. The section is appended at the end, with every node
                        // marked new.
                        WriteFile.write(":nodes:\n");
                        for (int s = 0; s < nodes.length; s++) {
                            WriteFile.write("" + nodes[s][0] + ";" + nodes[s][1] + ";" + nodes[s][5] + ";default;none" + ";" + nodes[s][2] + ";" + nodes[s][3] + ";" + nodes[s][4] + ";" + nodes[s][6] + ";" + nodes[s][7] + ";" + nodes[s][8] + ";" + nodes[s][9] + ";new\n");
                        }
                    }
                    ReadFile.close();

                    long currentTime = System.currentTimeMillis();
                    // Rewrite Delete Buff File Without duplicates and expired
                    File delete_buff_file = new File(delete_buff_file_name);
                    if (delete_buff_file.exists()) {
                        try {
                            BufferedWriter WriteDeleteFile = new BufferedWriter(new FileWriter(temp_delete_buff_file_name));
                            int s = 0;
                            while (deletenodes[s][0] != null) {
                                boolean dup = false;
                                // filenodes here also holds the nodes restored from the buffer
                                // above, so those entries are removed from the buffer.
                                for (int s1 = 0; filenodes[s1][0] != null; s1++) {
                                    if (filenodes[s1][0].equals(deletenodes[s][0])) {
                                        dup = true;
                                        break;
                                    }
                                }
                                if (!dup) {
                                    // Test expire date
                                    long expiredate = HostScanner.deleteExpireDays * 24 * 60 * 60 * 1000;
                                    // Field 13 is the time in milliseconds that is appended when
                                    // the entry is written below. A non-numeric value throws
                                    // NumberFormatException.
                                    long deleteDate = Long.valueOf(deletenodes[s][13]);
                                    if ((long) currentTime - expiredate < deleteDate) {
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

                    // This append must run after the rewrite. The rewrite replaces the buffer file
                    // with only the entries read earlier, so anything appended before it would be
                    // lost.
                    try {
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
                                // Nodes whose column 4 is still "none" are not buffered, so their
                                // columns 3 and 4 are not kept for a later return.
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
            // The map is replaced only after the temp file has been fully written and closed.
            // Every error path returns earlier and leaves the old map in place.
            cur_map_file.delete();
            temp_map_file.renameTo(cur_map_file);

        } else {
            try {
                // With no map file, a new one is written that holds only the nodes section. Every
                // node is marked "new", with "default" and "none" in columns 3 and 4.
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
     * Writes the text plus a newline; new_file true truncates the file, false appends to it. A
     * null text only creates or truncates the file. Errors are printed, not thrown.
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
     * Returns the first ';' field of each line in the nodes section, followed by a null entry. If
     * the file or the section is missing, every entry is null, so callers see an empty list.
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
     * Returns pairs of fields from the ":links:" section, followed by a null pair. If the file or
     * the section is missing, the first pair is already null.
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
     * Walks the node's MAC-to-port table again and again for snmpTimeout seconds. It returns
     * String[4] records of node name, MAC, interface name and time in ms. Interfaces already
     * listed as this node's link ports are excluded, so MACs seen on them produce no record.
     */
    public static ArrayList collectNodeRecords(String[] node, String[][] links, long snmpTimeout) {
        String[] links_node = new String[SchemaBuilder.maxPorts];
        // Find all links from node
        int totNeighbors = 0;
        // links_node collects the second field of every link entry whose first field is this
        // node's name. These are the names compared with interface names below.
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
        SnmpQuery SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpOids.communityOid, version, "walk", 3);
        SQ.start();
        int i = 0;
        // Extracting Community names
        int s = 0;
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
                    // r2 points at the first null here, so the value is appended and the next slot
                    // stays null as the end marker.
                    all_communities[r2] = community_tmp[r1];
                    all_communities[r2 + 1] = null;
                }
            }
        } else {
            all_communities[0] = SchemaBuilder.community;
            all_communities[1] = null;

        }

        // Query interface descriptions
        SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpOids.ifDescrOid, version, "walk", 3);
        SQ.start();
        String oid = null;
        boolean manyInstances = false;
        s = 0;
        while (s < SQ.walkResults.size()) {
            String record[] = (String[]) SQ.walkResults.get(s);
            // Only consecutive equal values are detected. One repeat is enough to switch to the
            // ifName walk.
            if (record[1].equals(oid)) {
                manyInstances = true;
            }
            oid = record[1];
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
            SQ = new SnmpQuery(node[0], SchemaBuilder.community, SnmpOids.ifNameOid, version, "walk", 3);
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
        for (int r = 0; all_communities[r] != null; r++) {
            SQ = new SnmpQuery(node[0], all_communities[r], SnmpOids.basePortIfIndexOid, version, "walk", 3);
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
                // Pairs are deduplicated across all communities. i2 keeps counting across them, so
                // the list holds the union of every community's mapping.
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
        // the total time can exceed snmpTimeout by up to one round.
        while (!endQuery) {
            for (int r = 0; all_communities[r] != null; r++) {
                SQ = new SnmpQuery(node[0], all_communities[r], SnmpOids.macPortOid, version, "walk", 3);
                SQ.start();
                for (int q = 0; q < SQ.walkResults.size(); q++) {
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
                    s = 0;
                    while (s < nodes_list.size()) {
                        String record[] = (String[]) nodes_list.get(s);
                        // Duplicates are matched on node, MAC and port only; the timestamp is
                        // ignored.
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
                        nodes_list.add(node1);

                        // Substitute bridge port index with ifIndex
                        for (int a1 = 0; dot1dBasePortIfIndex[a1][0] != null; a1++) {
                            // Bridge port numbers are mapped to ifIndex values. A port with no
                            // mapping is compared with the ifIndex list unchanged.
                            if (node1[2].equals(dot1dBasePortIfIndex[a1][0])) {
                                node1[2] = dot1dBasePortIfIndex[a1][1];
                                break;
                            }
                        }
                        // Search for port name in the list
                        for (int r1 = 0; indexNames[r1][0] != null; r1++) {
                            // Ports whose ifIndex has no entry in indexNames, including the
                            // excluded linked interfaces, produce no link record.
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
            // snmpTimeout is in seconds, so 30 gives 30,000 ms.
            if ((now - begin) > snmpTimeout * 1000) {
                endQuery = true;
            } else {
                // Wait half a second
                try {
                    // An interrupt is swallowed and the next round starts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
        writeToFile(HostScanner.scanLogFileName, " +++ node=" + node[0] + "\t" + "num_records=" + links_list.size(), false);
        return links_list;
    }

}
