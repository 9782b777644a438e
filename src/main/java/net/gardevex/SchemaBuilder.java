/*
 * Builds the network map in one call of start. It expands hostList into addresses, keeps the first
 * row for each address and collects node information. With at least two nodes, it reads interface
 * counters twice across a computed wait and derives candidate links from them. It then tests those
 * links by byte counts over testTimeoutSec and keeps the links within a computed limit. Before
 * writing new data it copies the old map into the history directory. It then writes nodes and
 * links, runs HostScanner and merges in half links. With one node it only writes nodes and runs
 * HostScanner. Most tables are fixed-size arrays ending at the first row whose first column is
 * null.
 */
package net.gardevex;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


final
class SchemaBuilder extends Applet

{
        public static int 	maxEntries = 1024;
        public static int 	maxPorts = 2048;
        public static int 	maxDevices = 2048;
        public static int 	maxLinks = 2048;
        public static int 	maxWalkRequests = 4096 * 4;
	public static int	maxThreads = 100;
        public static int	bucketCount = 50;
	/**
	 * Input entries, read up to the first null; an entry with a space or a slash is treated as a
	 * range, any other entry as a single node.
	 */
	public static String[] hostList = new String[maxEntries];
	private static String[] nodeList = new String[maxEntries];
	public static String[] excludeList = new String[maxEntries];
	public static String[] threadLabels = new String[maxThreads];
	public static String[][] threadRows = new String[maxThreads][24];
        public static ArrayList[] bucketLists;
        public static int	connectTimeout = 5000;
        public static int	walkTimeout = 20000;
	public static int	minWaitSec = 10 * 60; /* interval wait scanning links in sec. */
	public static int	testTimeoutSec = 10 * 60; /* interval in-out test in sec. */
	public static int	maxWaitSec = 10 * 60; /* interval wait scanning links in sec. */
	/**
	 * Seconds added to the measured scan time in the link limits computed in start.
	 */
	private static int	elapsedOffset = 10 * 2; /* in seconds */
	public static int	waitFactor = 10; /* constant multiplier for the wait time */

        /**
         * Rows of address and its second column, first occurrence only, null-terminated; the link
         * tables look up their columns 3 and 8 here.
         */
        private static String[][] uniqueNodes = new String[maxEntries][2];
        private static SchemaWorker[] workers = new SchemaWorker[maxThreads];

	public static String mapFileName = "neb.map";
	public static String deleteBuffFileName = "delete.buff";

        /*-----------------------*/
        public static String community;
	public static String scanMode;
	/*-----------------------*/
	// Параметры хранения файлов истории
	/*-----------------------*/
	public static String historyDir = "history";
	public static int historyRetentionDays = 30;
        private static ArrayList seenNodes;

	public static String logFileName = "neb.log";
	public static boolean[] workerDone = new boolean[maxThreads];
	    /**
	     * This pattern yields the names that the history cleanup regex in start matches, so the
	     * two must change together.
	     */
	    private static DateFormat dateFormat = new SimpleDateFormat("HH.mm.ss-dd.MM.yyyy");
        public static ArrayList interfaces = new ArrayList();
        public static String[][] nodesOut;
        /*-----------------------*/
	public static String[][] linkResults = new String[0][0];
	private static String[][] reachableLinks;

	/*-----------------------*/
        @Override
public
final
void
start
()

{

	long startTime;
	long currentTime;

	startTime = 0;
	currentTime = 0;

	// Each range's and the node list's results are appended at the first null row; more than
	// maxEntries addresses in total would run past the array.
	String[][] allAddresses = new String[maxEntries][2];

        // Инициализация параметров приложения
	bucketLists = new ArrayList[bucketCount];
	for (int i = 0; i < bucketCount; i++){
		bucketLists[i] = new ArrayList();
	}

        NetworkScanner.writeToFile(logFileName, "maxprocess=" + maxThreads, false);
	for(int i = 0; i < maxThreads; i++){
                workerDone[i] = false;
                workers[i] = new SchemaWorker();
  		workers[i].setName(Integer.toString(i));
        	workers[i].start();
	}
	seenNodes = new ArrayList();
	if(hostList[0] != null)
	{
        int ii = 0;
        for(int i = 0; hostList[i] != null; i++)
        {
		if(hostList[i].trim().indexOf(" ") >= 0 || hostList[i].indexOf("/") >= 0)
		{
			NetworkScanner.writeToFile(logFileName, "Scaning network " + hostList[i] + " ...", false);
			String[][] subnetAddresses = NetworkScanner.scanSubnet(hostList[i]);
			// append each range's nodes after those of the ranges before it
			int k = 0;
			while(allAddresses[k][0] != null){
				k++;
			}
			for(int j = 0; subnetAddresses[j][0] != null; j++, k++){
				allAddresses[k] = subnetAddresses[j];
			}
		}
		else
		{
                nodeList[ii] = hostList[i].trim();
                ii++;
		}
        }
        // The null terminator makes scanAddresses and the nodeList[0] test stop after this call's
        // entries.
        nodeList[ii] = null;

        /*---------------------------*/
        if(nodeList[0] != null) {
                System.out.println("Scanning node list ...");
			NetworkScanner.writeToFile(logFileName, "Scanning node list ...", false);
                String[][] nodeAddresses = NetworkScanner.scanAddresses(nodeList);
                int i = 0;
                int j = 0;
                // append the node list results after the scanned networks
                while(allAddresses[i][0] != null){
                        i++;
                }
                while(nodeAddresses[j][0] != null){
                        allAddresses[i][0] = nodeAddresses[j][0];
                        allAddresses[i][1] = nodeAddresses[j][1];
                        j++;
                        i++;
                }
                // This terminator row needs i below maxEntries, so the combined count must leave
                // one free row.
                allAddresses[i][0] = null;
                allAddresses[i][1] = null;

        }
        /*---------------------------*/

	}
	System.out.println("Get unique adresses ...");
		NetworkScanner.writeToFile(logFileName, "Get unique adresses ...", false);
        /*---------------------------*/
        int ii = 0;
        int uniqueCount = 0;
        // A row is kept only when seenNodes does not yet hold its address; walkColumn is called
        // after the test with every row, kept or not.
        for(ii=0; allAddresses[ii][0] != null; ii++)
        {
                if(!NetworkScanner.containsValue(seenNodes, allAddresses[ii][0]))
                {
                        uniqueNodes[uniqueCount][0] = allAddresses[ii][0];
                        uniqueNodes[uniqueCount][1] = allAddresses[ii][1];
						NetworkScanner.writeToFile(logFileName, uniqueNodes[uniqueCount][0] + "\t" + uniqueNodes[uniqueCount][1],false);
                        uniqueCount++;
                }
                NetworkScanner.walkColumn(seenNodes, allAddresses[ii][0], allAddresses[ii][1]);
        }
        /*---------------------------*/
		if (uniqueNodes[0][0] == null){
			NetworkScanner.writeToFile(logFileName, "Canot next running network schema builder !!!", false);
			NetworkScanner.writeToFile(logFileName, "Found 0 nodes.", false);
			NetworkScanner.writeToFile(logFileName, "Not match any device on the SNMP protocol.", false);
			System.out.println("Canot next running network schema builder !!!");
			System.out.println("Found 0 nodes.");
			System.out.println("Not match any device on the SNMP protocol.");
			System.exit(1);
		}

        /*---------------------------*/
                nodesOut = NetworkScanner.collectNodeInfo(uniqueNodes);
		// Link discovery needs at least two unique nodes; with one, only the node file is written
		// and HostScanner runs.
		if(uniqueNodes[1][0] != null){
        /*---------------------------*/
        	interfaces = NetworkScanner.getInterfaces(uniqueNodes);
        /*---------------------------*/
		startTime = System.currentTimeMillis();

        String[][] linkStat1 = null;
        String[][] linkStat2 = null;
        linkStat1 = NetworkScanner.collectLinkStats(interfaces);
		long iwait;
        currentTime = System.currentTimeMillis();
		// The wait is sqrt(interfaces × scan seconds × waitFactor). Example: 200 interfaces and a
		// 30000 ms scan give 200 × 30000 / 1000 = 6000, then ×10 = 60000, sqrt ≈ 244, which is
		// raised to minWaitSec. With both bounds at 600 by default, the result is always 600.
		iwait = (long)Math.sqrt( interfaces.size() * (currentTime - startTime) / 1000 * waitFactor);
		if(iwait < minWaitSec) {
				NetworkScanner.writeToFile(logFileName, "wait_time = " + iwait + " sec. less " + minWaitSec + " sec.", false);
					iwait = minWaitSec;
				} else if(iwait > maxWaitSec){
					NetworkScanner.writeToFile(logFileName, "wait_time = " + iwait + " sec. great " + maxWaitSec + " sec.", false);
					iwait = maxWaitSec;
			}

			int nbrInterfaces = interfaces.size();
        /*---------------------------*/
		NetworkScanner.writeToFile(logFileName, "number_interfaces=" + nbrInterfaces + "\tscanning_time=" + (currentTime - startTime) / 1000 + "\t" + "wait_time = "+ iwait + " sec."	, false);

		long wait_started = System.currentTimeMillis();
		long wait_elapsed;
		// The time is sampled before each 10 s sleep, so the loop ends up to about 10 s after
		// iwait and the printed elapsed time lags by one sleep.
		while (((wait_elapsed = System.currentTimeMillis()) - wait_started)/1000 <= iwait) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// ignore
			}
			System.out.print("\r                                                                        \r");
			System.out.print("Elapsed time : " +String.valueOf((wait_elapsed - wait_started)/1000) + " sec.\t\tFrom : " + String.valueOf(iwait) + " sec.");
		}
		
		System.out.println(""); /* finish the progress line */
		
		linkStat2 = NetworkScanner.collectLinkStats(interfaces);
		// Example: a 30 s scan and a 600 s wait give 5 × (30 + 20) / 600 ≈ 0.417. Seconds are
		// integer-divided first, and the result is capped at 1.
		double precession_limit = 5.0 * ((currentTime - startTime) / 1000 + elapsedOffset);
			precession_limit = precession_limit / iwait;
			if(precession_limit > 1){
				precession_limit = 1;
			}
			System.out.println("precession_limit = " + precession_limit);
        String[][] tempLinks = NetworkScanner.buildLinks(linkStat1, linkStat2, precession_limit);
        System.out.println("Prepare for testing ...");
		NetworkScanner.writeToFile(logFileName, "Prepare for testing ...", false);
		// Maps tempLinks columns 0–2 and 3–7 into 0–2 and 4–7 and 9, and temp column 9 into 10,
		// skipping temp column 8. Columns 3 and 8 come from uniqueNodes for the addresses in
		// columns 0 and 5, and stay null when no row matches.
		linkResults = new String[tempLinks.length][11];
		int x = 0;
		for(int ii1 = 0 ; tempLinks.length > ii1; ii1++){
			linkResults[x][0] = tempLinks[ii1][0];
			linkResults[x][1] = tempLinks[ii1][1];
			linkResults[x][2] = tempLinks[ii1][2];
			for(int kk = 0; uniqueNodes[kk][0] != null; kk++){
				if(uniqueNodes[kk][0].equals(linkResults[x][0])){
					linkResults[x][3] = uniqueNodes[kk][1];
					break;
				}
			}
			linkResults[x][4] = tempLinks[ii1][3];
			linkResults[x][5] = tempLinks[ii1][4];
			linkResults[x][6] = tempLinks[ii1][5];
			linkResults[x][7] = tempLinks[ii1][6];
			for(int ll = 0; uniqueNodes[ll][0] != null; ll++){
				if(uniqueNodes[ll][0].equals(linkResults[x][5])){
					linkResults[x][8] = uniqueNodes[ll][1];
					break;
				}
			}
			linkResults[x][9] = tempLinks[ii1][7];
			linkResults[x][10] = tempLinks[ii1][9];
			x ++;
		}
		NetworkScanner.writeToFile(logFileName, "in_test_links",false);
		for(ii = 0; linkResults.length > ii; ii++){
			NetworkScanner.writeToFile(logFileName, linkResults[ii][0] + "\t" + linkResults[ii][1] + "\t" + linkResults[ii][2] + "\t" + linkResults[ii][3] + "\t" + linkResults[ii][4] + "\t" + 
			        linkResults[ii][5] + "\t" + linkResults[ii][6] + "\t" + linkResults[ii][7] + "\t" + linkResults[ii][8] + "\t" + linkResults[ii][9] + "\t" + linkResults[ii][10],false);
		}
		/*---------------------------*/
		NetworkScanner.loadOldLinks();
		/*---------------------------*/        
		System.out.println("Running link test ...");
		NetworkScanner.writeToFile(logFileName, "Running link test ...", false);
		        
		// Обработать каналы
		linkStat1 = NetworkScanner.collectInOutBytes(linkResults);
		
		// After the logging loop ii equals linkResults.length, the number of links under test.
		int nbrInterfaces_sv2 = ii;
		iwait = testTimeoutSec;
		NetworkScanner.writeToFile(logFileName, "number_interfaces=" + nbrInterfaces_sv2 +	"\twait_timeout_test=" + iwait + " sec.", false);

		wait_started = System.currentTimeMillis();
		while (((wait_elapsed = System.currentTimeMillis()) - wait_started)/1000 <= iwait) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// ignore
			}
			System.out.print("\r                                                                        \r");
			System.out.print("Elapsed time : " +String.valueOf((wait_elapsed - wait_started)/1000) + " sec.\t\tFrom : " + String.valueOf(iwait) + " sec.");
		}
		System.out.println(""); /* finish the progress line */

		linkStat2 = NetworkScanner.collectInOutBytes(linkResults);
		String[][] rezultLinks = NetworkScanner.matchLinks(linkStat1, linkStat2);

		System.out.println("Summary report for testing links ...");
		NetworkScanner.writeToFile(logFileName, "Summary report for testing links ...", false);
			for(ii = 0; ii < rezultLinks.length; ii++){
				// Replaces column 4 with 2 × (value + elapsedOffset × 1000) / (iwait × 1000).
				// Example: 5000 with a 600 s wait gives 2 × 25000 / 600000 ≈ 0.083.
				double maxLimit =(double) 2 * (Long.parseLong(rezultLinks[ii][4]) + elapsedOffset * 1000);
				maxLimit = maxLimit / (iwait * 1000);
				rezultLinks[ii][4] = String.valueOf(maxLimit);
			}

		NetworkScanner.writeToFile(logFileName, "out_links:", false);
			x = 0;
			for(ii = 0; ii < rezultLinks.length; ii++){
				// The counting pass and the filling pass use the same test, a nonzero column 5 no
				// greater than column 4. If they differed, reachableLinks would be too short or
				// end with null rows.
				if(Double.parseDouble(rezultLinks[ii][5]) <= Double.parseDouble(rezultLinks[ii][4]) && Double.parseDouble(rezultLinks[ii][5]) != 0){
					x ++;
				}
			}
			reachableLinks = new String[x][6];
			x = 0;
			for(ii = 0; ii < rezultLinks.length; ii++){
				if(Double.parseDouble(rezultLinks[ii][5]) <= Double.parseDouble(rezultLinks[ii][4]) && Double.parseDouble(rezultLinks[ii][5]) != 0){
					reachableLinks[x][0] = rezultLinks[ii][0];
					reachableLinks[x][1] = rezultLinks[ii][1];
					reachableLinks[x][2] = rezultLinks[ii][2];
					reachableLinks[x][3] = rezultLinks[ii][3];
					reachableLinks[x][4] = rezultLinks[ii][4];
					reachableLinks[x][5] = rezultLinks[ii][5];
					NetworkScanner.writeToFile(logFileName, reachableLinks[x][0] + "\t" + reachableLinks[x][1] + "\t" + reachableLinks[x][2] + "\t" + reachableLinks[x][3] + "\t" + reachableLinks[x][4] + "\t" + reachableLinks[x][5], false);
					x ++;
				}else {
					NetworkScanner.writeToFile(logFileName, rezultLinks[ii][0] + "\t" + rezultLinks[ii][1] + "\t" + rezultLinks[ii][2] + "\t" + rezultLinks[ii][3] + "\t" + rezultLinks[ii][4] + "\t" + rezultLinks[ii][5] + "\t" + "excluded !!!", false);
				}
			
			}

			NetworkScanner.addUniqalIfaces(reachableLinks);
			reachableLinks = NetworkScanner.uniqueLinks(reachableLinks);



			long nowTime = System.currentTimeMillis();
            // Создать dir
            File operDir = null;
            operDir = new File(historyDir);
            // The directory is created when missing; otherwise pattern-matching history files
            // older than historyRetentionDays by last-modified time are deleted.
            if(!operDir.exists())
            {
            operDir.mkdirs();
            } else {
            // удалить файлы истории старше срока хранения
            //neb.*
            File[] files = operDir.listFiles();
            for (int i=0; i< files.length; i++) {
		            String fileName = files[i].getName();
		            boolean pattern = fileName.matches("neb.[0-9][0-9].[0-9][0-9].[0-9][0-9]-[0-9][0-9].[0-9][0-9].[0-9][0-9][0-9][0-9]");

  			if (pattern) {
		            long lastModTime = files[i].lastModified();
		            // The long cast keeps the product from overflowing int: 30 days is
		            // 2,592,000,000 ms, above Integer.MAX_VALUE.
		            if(nowTime - lastModTime > (long)historyRetentionDays * 86400 * 1000){
		                files[i].delete();
		                NetworkScanner.writeToFile(logFileName, "Delete old history fules: " + fileName, false);
		            }
 			}
            }
            }

	File inFile = null;
	File outFile = null;
	// Сохранить предыдущий файл карты
	inFile = new File(mapFileName);
	// File.lastModified returns 0 for a missing map, so the copy is named from time 0 and
	// copyFile's IOException is only logged.
	long timestamp = inFile.lastModified();
	Date date = new Date(timestamp);
	String dateString = dateFormat.format(date);
	outFile = new File(historyDir,"neb." + dateString);
	try {
		NetworkScanner.copyFile(inFile,outFile);
	} catch (IOException ex) {
		NetworkScanner.writeToFile(logFileName, "Canot copy file " + mapFileName + " to file neb." + dateString, false);
	}
	// The copy gets the map's own time, so the retention check counts from when the map was
	// written, not when it was archived.
	outFile.setLastModified(timestamp);

            // HostScanner.start, called next, reads nodes and links back from mapFileName and
            // exits the process if the file is missing or covers too few hosts.
            NetworkScanner.updateNodeFile(nodesOut);
            NetworkScanner.writeLinks(reachableLinks);
			// Запустить HostScanner
			HostScanner hostScanner = new HostScanner();
			// start is a plain method call here, so it runs to completion in this thread and fills
			// HostScanner.alternativeLinks before the merge below.
			hostScanner.start();
			// Объединить исходные в тестовые линки

			String[][] correspondingLinks =  new String[0][0];
			// Half links come from every tested link, including excluded ones, together with
			// HostScanner's alternative links.
			correspondingLinks = NetworkScanner.addHalfLinks(rezultLinks, HostScanner.alternativeLinks);

			// Reachable links are followed by the half links; uniqueLinks then reduces the
			// combined table before both files are rewritten.
			String[][] allLinksTemp = new String[reachableLinks.length + correspondingLinks.length][6];
			x = 0;
			for(ii = 0; ii < reachableLinks.length; ii++){
				allLinksTemp[x][0] = reachableLinks[ii][0];
				allLinksTemp[x][1] = reachableLinks[ii][1];
				allLinksTemp[x][2] = reachableLinks[ii][2];
				allLinksTemp[x][3] = reachableLinks[ii][3];
				allLinksTemp[x][4] = reachableLinks[ii][4];
				allLinksTemp[x][5] = reachableLinks[ii][5];				
				x ++;
			}
			for( ii = 0; ii < correspondingLinks.length; ii++){
				allLinksTemp[x][0] = correspondingLinks[ii][0];
				allLinksTemp[x][1] = correspondingLinks[ii][1];
				allLinksTemp[x][2] = correspondingLinks[ii][2];
				allLinksTemp[x][3] = correspondingLinks[ii][3];
				allLinksTemp[x][4] = correspondingLinks[ii][4];
				allLinksTemp[x][5] = correspondingLinks[ii][5];
				x ++;
			}
			String[][] allLinks = NetworkScanner.uniqueLinks(allLinksTemp);


            NetworkScanner.updateNodeFile(nodesOut);
           NetworkScanner.writeLinks(allLinks);
        }else {
			NetworkScanner.updateNodeFile(nodesOut);
			HostScanner hostScanner = new HostScanner();
			hostScanner.start();
		}

	// Lets the SchemaWorker threads leave their polling loops.
	for (int ii1 = 0; ii1 < maxThreads; ii1++) {
			workerDone[ii1] = true;
		}
}
/*----------------------------------*/
}
