/*
 * Runs one SNMP request through SnmpClient on a separate thread: a get, a GETNEXT for walk_test,
 * or a full walk. start blocks the caller. It launches the thread, polls every 500 ms for a result
 * or a timeout, makes up to retries attempts, and stops the thread. Results land in getResult (two
 * strings) or walkResults. A reply whose first element is "error" is turned into an empty result.
 */
package net.gardevex;

import java.applet.Applet;
import java.util.ArrayList;

final
class SnmpQuery extends Applet implements Runnable

{
  public ArrayList walkResults = new ArrayList();
  public String getResult[] = new String[2];
  private
  Thread worker=null;
  private SnmpClient client = new SnmpClient();
  private String host, community, oid, snmpVersion, mode;
  private long timeoutMs = 0;
	private volatile boolean finished = false;
	private int retries = 2;
	/*--------------------------*/

  public
  SnmpQuery
  (String host, String community, String oid, String version, String mode, int retries){
    this.host = host;
    this.community = community;
    this.oid = oid;
	this.mode = mode;
	this.retries = retries;
    // "2" selects v2c; any other value selects v1.
    if (version.equals("2")) snmpVersion = "2c";
    else snmpVersion = "1";

    // walk uses walkTimeout (20000); get and walk_test use connectTimeout (5000); any other mode
    // keeps 0.
    if (this.mode.equals("walk")) timeoutMs = SchemaBuilder.walkTimeout;
    if (this.mode.equals("get")) timeoutMs = SchemaBuilder.connectTimeout;
    if (this.mode.equals("walk_test")) timeoutMs = SchemaBuilder.connectTimeout;
	finished = false;

  }
  public
  final
  void
  run
  ()
  {
	if (mode.equals("get")){
		getResult[0] = null;
		getResult[1] = null;
		// Port 161 is the standard SNMP agent port.
		client.configure(host,community, oid, snmpVersion, 161, 5, 10);
		getResult = client.snmpGet();
		finished = true;
	}
	if (mode.equals("walk_test")){
		client.configure(host,community, oid, snmpVersion, 161, 5, 10);
		getResult = client.snmpGetNext();
		finished = true;
	}
	if (mode.equals("walk")){
		client.configure(host,community, oid, snmpVersion, 161, 5, 10);
		walkResults = client.snmpWalk();
		finished = true;
	}
  }
/*--------------------------*/
  @Override
  public
  final
  void
  start
  ()
  {
	  int rowCountPast = 0;
	  // Each attempt starts a fresh thread, since stop clears worker. finished is reset only in
	  // the constructor, so it stays true after the first run completes.
	  for (int i = 0; i < retries; i++) {
		if (worker==null) {
			worker = new Thread(this);
			getResult[0] = null;
			getResult[1] = null;
			worker.start();
			long startTime = System.currentTimeMillis();
			long endTime;
			// Pooling the result of SnmpQuery and ending query
				while (true) {
					// finished alone does not end the wait: a null second element for get or
					// walk_test, or an empty list for walk, keeps polling until timeout.
					if (finished) {
						if(mode.equals("get") && getResult[1] != null) {
							// An error reply becomes two nulls, the same as no answer, which is
							// what ScanWorker tests for.
							if(getResult[0].equals("error")){
								getResult[0] = null;
								getResult[1] = null;
							}
							stop();
							return;
						}
						if(mode.equals("walk_test") && getResult[1] != null) {
							if(getResult[0].equals("error")){
								getResult[0] = null;
								getResult[1] = null;
							}
							stop();
							return;
						}
						if(mode.equals("walk") && walkResults.size() > 0){
							String[] firstRow = (String[]) walkResults.get(0);
								if(firstRow[0].equals("error")){
									walkResults.clear();
								}
							stop();
							return;
						}
					}
					try{Thread.sleep(500);}catch(InterruptedException e){}
		/*--------------------------*/
					endTime = System.currentTimeMillis();
					// For get and walk_test a timeout ends this attempt. For walk the timer
					// restarts while the static SnmpClient.rowCount keeps changing, so a walk ends
					// only after a full timeoutMs with no new rows.
					if ((endTime - startTime) > timeoutMs) {
						if(!mode.equals("walk")) {
							stop();
							break;
						}
						if(mode.equals("walk")){
							// keep waiting while the walk still receives rows
							if(SnmpClient.rowCount == rowCountPast){
								stop();
								break;
							} else {
								rowCountPast = SnmpClient.rowCount;
								startTime = System.currentTimeMillis();
							}
						}
					}
      			}
   			}
		}
  }

@Override
  public
  final
  void
  stop
  ()

  {
    if (worker != null) {
			// Ends the worker thread and clears the reference so the next attempt can start
			// another.
			worker.stop();
	  		worker = null;
    }
  }
}
