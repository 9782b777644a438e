package net.gardevex;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * This class contain methods for make scanner network devices
 * and traffic on routers interfaces
 */
final public class NetworkScanner {
    
    // list of the built links
    private static ArrayList builtLinks = new ArrayList();

  /**
   * This method collects the SNMP information needed to build links
   * from all devices in the network.
   * Requests are handed to the worker threads, at most maxThreads at a time.
   * @param snmpRequest  request rows, fields 0..6 of each row are passed to the
   *          "snmp_in_out_request" command
   * @return collected rows of 14 fields each
   */
  public static String[][] collectLinkStats(ArrayList snmpRequest) {
    ArrayList buffer = new ArrayList();
    int numRequests = 0;
    boolean allRequestsSent = false;

    System.out.println("Get SNMP information for build link: ");
    writeToFile(ScanConfig.logFileName, "Get SNMP information for build link: ", false);

    writeToFile(ScanConfig.logFileName, "maxprocess=" + ScanConfig.maxThreads, false);

    // clear threads variable for writting information
    for (int i = 0; i < ScanConfig.maxThreads; i++) {
      // Only the label and fields 0 and 1 are reset here. The other fields keep whatever they held
      // before, and fields 10 and 11 decide whether a slot is busy or finished.
      ScanConfig.threadLabels[i] = null;
      ScanConfig.threadRows[i][0] = null;
      ScanConfig.threadRows[i][1] = null;
    }

    while (true) {

      // write new ip addres to threads
      if (numRequests < snmpRequest.size()) {

        String[] s = (String[]) snmpRequest.get(numRequests);

        for (int i = 0; i < ScanConfig.maxThreads; i++) {
          // A slot is free only when its label is null and its field 10 is null. Field 10 is
          // cleared below after a result has been read. At most one request is handed out per
          // pass, and the same row is fetched again on later passes until a slot takes it.
          if ( (ScanConfig.threadLabels[i] == null) && (ScanConfig.threadRows[i][10] == null) && (s[0] != null)) {
              ScanConfig.threadLabels[i] = "snmp_in_out_request " + s[0] + " " + s[1] + " " + s[2] + " " + s[3] + " " + s[4] + " " + s[5] + " " + s[6];
            numRequests++;
            break;
          }
        }

      }
      else allRequestsSent = true;

      // check finish reading procedure
      boolean collectComplite = true;
      for (int i = 0; i < ScanConfig.maxThreads; i++) {
        // Collection ends only after every request has been handed out and every slot has an empty
        // label and an empty field 10. With no requests at all this can happen on the first pass,
        // giving an empty array.
        if ( (ScanConfig.threadLabels[i] != null) || (ScanConfig.threadRows[i][10] != null) || (!allRequestsSent)) {
          collectComplite = false;
          break;
        }
      }

      if (collectComplite) {
        // Each kept row has exactly 14 fields, filled by the polling step below.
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
      for (int i = 0; i < ScanConfig.maxThreads; i++) {
        // A non-null field 11 marks a finished result. The row is kept only if fields 0..5 and 10
        // are set and fields 2..5 are not "0". In every case the slot is cleared afterwards, so a
        // rejected result is dropped rather than retried.
        if ( (ScanConfig.threadRows[i][11] != null)) {

          if( (ScanConfig.threadRows[i][0] != null) && (ScanConfig.threadRows[i][1] != null) &&
              (ScanConfig.threadRows[i][2] != null) && (ScanConfig.threadRows[i][3] != null) &&
              (ScanConfig.threadRows[i][4] != null) && (ScanConfig.threadRows[i][5] != null) &&
              (ScanConfig.threadRows[i][10] != null) &&
              (!ScanConfig.threadRows[i][2].equals("0")) && (!ScanConfig.threadRows[i][3].equals("0")) && (!ScanConfig.threadRows[i][4].equals("0")) && (!ScanConfig.threadRows[i][5].equals("0"))) {

            String[] s = new String[14];
            s[0] = ScanConfig.threadRows[i][0];
            s[1] = ScanConfig.threadRows[i][1];
            s[2] = ScanConfig.threadRows[i][2];
            s[3] = ScanConfig.threadRows[i][3];
            s[4] = ScanConfig.threadRows[i][4];
            s[5] = ScanConfig.threadRows[i][5];
            s[6] = ScanConfig.threadRows[i][6];
            s[7] = ScanConfig.threadRows[i][7];
            s[8] = ScanConfig.threadRows[i][8];
            s[9] = ScanConfig.threadRows[i][9];
            s[10] = ScanConfig.threadRows[i][10];
            s[11] = ScanConfig.threadRows[i][11];
            s[12] = ScanConfig.threadRows[i][12];
            s[13] = ScanConfig.threadRows[i][13];

            writeToFile(ScanConfig.logFileName, s[0] + "\t" + s[1] + "\t" + s[2] + "\t" +
                                                s[3] + "\t" + s[4] + "\t" + s[5] + "\t" +
                                                s[6] + "\t" + s[7] + "\t" + s[8] + "\t" +
                                                s[9] + "\t" + s[10]+ "\t" + s[11]+ "\t" + s[12]+ "\t" + s[13], false);
            buffer.add(s);
          }

          // clear buffer
          ScanConfig.threadRows[i][0] = null;
          ScanConfig.threadRows[i][1] = null;
          ScanConfig.threadRows[i][2] = null;
          ScanConfig.threadRows[i][3] = null;
          ScanConfig.threadRows[i][4] = null;
          ScanConfig.threadRows[i][5] = null;
          ScanConfig.threadRows[i][6] = null;
          ScanConfig.threadRows[i][7] = null;
          ScanConfig.threadRows[i][8] = null;
          ScanConfig.threadRows[i][9] = null;
          ScanConfig.threadRows[i][10] = null;
          ScanConfig.threadRows[i][11] = null;
          ScanConfig.threadRows[i][12] = null;
          ScanConfig.threadRows[i][13] = null;

        }
      }

      // pause program for a moment
      try {
          // The short sleep keeps the polling loop from spinning. An interrupt is ignored and
          // polling simply continues.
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
    ArrayList buffer = new ArrayList();
    int numRequests = 0;
    boolean allRequestsSent = false;

    System.out.print("Get SNMP In Out bytes: ");
    writeToFile(ScanConfig.logFileName, "Get SNMP In Out bytes: ", false);

    writeToFile(ScanConfig.logFileName, "maxprocess=" + ScanConfig.maxThreads, false);

    // clear threads variable for writting information
    for (int i = 0; i < ScanConfig.maxThreads; i++) {
      ScanConfig.threadLabels[i] = null;
      ScanConfig.threadRows[i][0] = null;
      ScanConfig.threadRows[i][1] = null;
    }

    while (true) {

      // write new requests to threads
      if (numRequests < addresses.length) {

        for (int i = 0; i < ScanConfig.maxThreads; i++) {
          // Same handout rule as the link requests, but here field 20 marks a busy slot and fields
          // 0..10 of the request row go into the command.
          if ( (ScanConfig.threadLabels[i] == null) && (ScanConfig.threadRows[i][20] == null) && (addresses[numRequests][0] != null)) {
              ScanConfig.threadLabels[i] = "snmp_test_links " + addresses[numRequests][0] + " " + addresses[numRequests][1]  + " " +
                                           addresses[numRequests][2] + " " + addresses[numRequests][3] + " " + addresses[numRequests][4] + " " +
                                           addresses[numRequests][5] + " " + addresses[numRequests][6]  + " " + addresses[numRequests][7]  + " " +
                                           addresses[numRequests][8] + " " + addresses[numRequests][9] + " " + addresses[numRequests][10];
            numRequests++;
            break;
          }
        }
      }
      else allRequestsSent = true;

      // check finish reading procedure
      boolean collectComplite = true;
      for (int i = 0; i < ScanConfig.maxThreads; i++) {
        // Collection ends only when all requests have been handed out and no slot has a label or a
        // field 20.
        if ( (ScanConfig.threadLabels[i] != null) || (ScanConfig.threadRows[i][20] != null) || (!allRequestsSent)) {
          collectComplite = false;
          break;
        }
      }

      if (collectComplite) {
        // Each kept row has exactly 24 fields, filled by the polling step below.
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
      for (int i = 0; i < ScanConfig.maxThreads; i++) {
        // A non-null field 22 marks a finished result. The row is kept only if fields 0..13 are
        // set and fields 6..13 are not "0". The slot is always cleared afterwards.
        if ( (ScanConfig.threadRows[i][22] != null)) {

          if( (ScanConfig.threadRows[i][0] != null) && (ScanConfig.threadRows[i][1] != null) &&
              (ScanConfig.threadRows[i][2] != null) && (ScanConfig.threadRows[i][3] != null) &&
              (ScanConfig.threadRows[i][4] != null) && (ScanConfig.threadRows[i][5] != null) &&
              (ScanConfig.threadRows[i][6] != null) && (ScanConfig.threadRows[i][7] != null) &&
              (ScanConfig.threadRows[i][8] != null) && (ScanConfig.threadRows[i][9] != null) &&
              (ScanConfig.threadRows[i][10] != null) && (ScanConfig.threadRows[i][11] != null) &&
              (ScanConfig.threadRows[i][12] != null) && (ScanConfig.threadRows[i][13] != null) &&
               (!ScanConfig.threadRows[i][6].equals("0")) &&(!ScanConfig.threadRows[i][7].equals("0"))&& (!ScanConfig.threadRows[i][8].equals("0")) && (!ScanConfig.threadRows[i][9].equals("0")) &&
               (!ScanConfig.threadRows[i][10].equals("0")) && (!ScanConfig.threadRows[i][11].equals("0")) && (!ScanConfig.threadRows[i][12].equals("0")) && (!ScanConfig.threadRows[i][13].equals("0"))){

            String[] s = new String[24];
            s[0] = ScanConfig.threadRows[i][0];
            s[1] = ScanConfig.threadRows[i][1];
            s[2] = ScanConfig.threadRows[i][2];
            s[3] = ScanConfig.threadRows[i][3];
            s[4] = ScanConfig.threadRows[i][4];
            s[5] = ScanConfig.threadRows[i][5];
            s[6] = ScanConfig.threadRows[i][6];
            s[7] = ScanConfig.threadRows[i][7];
            s[8] = ScanConfig.threadRows[i][8];
            s[9] = ScanConfig.threadRows[i][9];
            s[10] = ScanConfig.threadRows[i][10];
            s[11] = ScanConfig.threadRows[i][11];
            s[12] = ScanConfig.threadRows[i][12];
            s[13] = ScanConfig.threadRows[i][13];
            s[14] = ScanConfig.threadRows[i][14];
            s[15] = ScanConfig.threadRows[i][15];
            s[16] = ScanConfig.threadRows[i][16];
            s[17] = ScanConfig.threadRows[i][17];
            s[18] = ScanConfig.threadRows[i][18];
            s[19] = ScanConfig.threadRows[i][19];
            s[20] = ScanConfig.threadRows[i][20];
            s[21] = ScanConfig.threadRows[i][21];
            s[22] = ScanConfig.threadRows[i][22];
            s[23] = ScanConfig.threadRows[i][23];

            writeToFile(ScanConfig.logFileName, s[0] + "\t" + s[1] + "\t" + s[2] + "\t" +
                                                s[3] + "\t" + s[4] + "\t" + s[5] + "\t" +
                                                s[6] + "\t" + s[7] + "\t" + s[8] + "\t" +
                                                s[9] + "\t" + s[10]+ "\t" + s[11]+ "\t" +
                                                s[12] + "\t" + s[13] + "\t" + s[14] + "\t" +
                                                s[15] + "\t" + s[16] + "\t" + s[17] + "\t" + s[18] + "\t" + s[19] + "\t" + s[20]+ "\t" + s[21]+ "\t" + s[22]+ "\t" + s[23], false);

            buffer.add(s);
          }

          // clear buffer
          ScanConfig.threadRows[i][0] = null;
          ScanConfig.threadRows[i][1] = null;
          ScanConfig.threadRows[i][2] = null;
          ScanConfig.threadRows[i][3] = null;
          ScanConfig.threadRows[i][4] = null;
          ScanConfig.threadRows[i][5] = null;
          ScanConfig.threadRows[i][6] = null;
          ScanConfig.threadRows[i][7] = null;
          ScanConfig.threadRows[i][8] = null;
          ScanConfig.threadRows[i][9] = null;
          ScanConfig.threadRows[i][10] = null;
          ScanConfig.threadRows[i][11] = null;
          ScanConfig.threadRows[i][12] = null;
          ScanConfig.threadRows[i][13] = null;
          ScanConfig.threadRows[i][14] = null;
          ScanConfig.threadRows[i][15] = null;
          ScanConfig.threadRows[i][16] = null;
          ScanConfig.threadRows[i][17] = null;
          ScanConfig.threadRows[i][18] = null;
          ScanConfig.threadRows[i][19] = null;
          ScanConfig.threadRows[i][20] = null;
          ScanConfig.threadRows[i][21] = null;
          ScanConfig.threadRows[i][22] = null;
          ScanConfig.threadRows[i][23] = null;

        }

      }

      // pause program for a moment
      try {
          // Same pause as in the link collection, but longer, and interrupts are likewise ignored.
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

    ArrayList linkBuffer = new ArrayList();
    ArrayList deltaBuffer = new ArrayList();
    ArrayList deltaEndInfo = new ArrayList();

    System.out.print("Build links between nodes: ");
    writeToFile(ScanConfig.logFileName, "Build links between nodes: ", false);

    // build buffer for all pairs

    for(int i=0; i<startInfo.length; i++) {

      if(!startInfo[i][0].equals("-")) {

      for(int j=0; j<endInfo.length; j++) {

        // A start row is paired with the first end row whose fields 0 and 1 match. The break stops
        // the search there, so later matches are ignored. Rows whose field 0 is "-" are skipped on
        // both sides.
        if( !endInfo[j][0].equals("-") && startInfo[i][0].equals(endInfo[j][0]) && startInfo[i][1].equals(endInfo[j][1]) ) {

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
              // Fields 2..9 feed delta[0..7]. A missing value or the text "NULL" in any case gives
              // a delta of 0.
              if( (endInfo[j][k+2] != null) && (startInfo[i][k+2] != null) && (!endInfo[j][k+2].equalsIgnoreCase("NULL")) && (!startInfo[i][k+2].equalsIgnoreCase("NULL")) ) {
                delta[k] = Double.parseDouble(endInfo[j][k+2]) - Double.parseDouble(startInfo[i][k+2]);

                if (delta[k] < 0) {
                  // Counters are treated as 32-bit, so a negative difference means the counter
                  // wrapped once between the samples and 2^32 is added back. For example, a start
                  // of 4294967000 and an end of 200 give 4294967296 + 200 - 4294967000 = 496.
                  delta[k] = 4294967296d + Double.parseDouble(endInfo[j][k+2]) - Double.parseDouble(startInfo[i][k+2]);
                }

              }
              else {
                delta[k] = 0;
              }
          }

          // delta[8] is 3 when field 11 is exactly "r" and 2 for anything else.
          if(startInfo[i][11].equals("r"))  delta[8] = 3;
          else delta[8] = 2;

          // These checks are case-sensitive, unlike the "NULL" check above. The literal "null"
          // gives -1, "none" gives -2, and any other value gives 1.
          if(startInfo[i][12].equals("null"))  delta[9] = -1;
          if(startInfo[i][12].equals("none"))  delta[9] = -2;
          if(!startInfo[i][12].equals("null") && !startInfo[i][12].equals("none"))  delta[9] = 1;

          if(startInfo[i][13].equals("null"))  delta[10] = -1;
          if(startInfo[i][13].equals("none"))  delta[10] = -2;
          // Any other text is reduced to its CRC32 value, computed over the bytes in the default
          // charset. The result lies in 0..4294967295, which a double holds exactly.
          if(!startInfo[i][13].equals("null") && !startInfo[i][13].equals("none")) {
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
      if (s[0].equals("-")) {
        linkBuffer.remove(i);
        deltaBuffer.remove(i);
      }
    }

    // choose best pair from buffer

    int node1 = -1, node2 = -1;
    // pairBuffer and deltaBufferBegin share row indexes, so row i of each describes the same pair.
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

    writeToFile(ScanConfig.logFileName, "links:", false);
    int n = 0;

    while (true) {

      // The first two list entries are read as the chosen row indexes. The loop ends when both are
      // negative.
      ArrayList index = findBestPair(pairBuffer, deltaBufferBegin, norma);

      node1 = (Integer) index.get(0);
      node2 = (Integer) index.get(1);

      // mark the chosen pair as used

      if(node1 < 0 && node2 <0) break;

      // Both chosen rows are overwritten with "-", the same marker used above for rows to skip.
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
        n = 0;
        System.out.print("\r                                                                        \r");
        System.out.print("Build links between nodes: ");
      }
      n++;


    }

    System.out.print("\r                                                                        \r");
    System.out.print("Build links between nodes: ");

    // builtLinks is static and is not cleared here, so its entries persist across calls. Each
    // result row copies the first 10 fields of an entry.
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



}
