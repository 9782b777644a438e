/*
 * Wraps the SnmpTarget bean for single SNMP requests: configure stores the host, community, OID
 * and version, and snmpGet, snmpGetNext or snmpWalk then builds a fresh SnmpTarget from those
 * fields, sends the request and releases the target. configure has to run first, because each
 * request method calls equals on snmpVersion. Results come back as {OID, value} string pairs, with
 * "error" in both places when nothing usable was received. The class also holds the public static
 * OID strings that other classes pass to their queries, and a static rowCount that every walk adds
 * to.
 */
package net.gardevex;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.ArrayList;

public final class SnmpClient 
{
  private String targetHost;
  /**
   * Standard SNMP agent port; configure sets it to 161 again, so it never holds another value.
   */
  private int targetPort = 161;
  private String community;
  private String objectId;
  private String snmpVersion;
  
  private int retries;
  private int timeout;
  
  /**
   * Counts every row added by snmpWalk across all instances and all walks; nothing here resets it.
   */
  public static int rowCount = 0;
  
  /**
   * The system-group constants end in .0, the scalar instance, so they suit a plain get.
   */
  public static String sysDescr = ".1.3.6.1.2.1.1.1.0";
  public static String sysUpTime = ".1.3.6.1.2.1.1.3.0";
  public static String sysContact = ".1.3.6.1.2.1.1.4.0";
  public static String sysName = ".1.3.6.1.2.1.1.5.0";
  public static String sysLocation = ".1.3.6.1.2.1.1.6.0";
  public static String ipForwarding = ".1.3.6.1.2.1.4.1.0";
  
  /**
   * Table column constants carry no instance suffix: walk them, or append an index after a dot as
   * SchemaWorker.fetchCounters does.
   */
  public static String ifIndex = ".1.3.6.1.2.1.2.2.1.1";
  public static String ifDescr = ".1.3.6.1.2.1.2.2.1.2";
  public static String ifType = ".1.3.6.1.2.1.2.2.1.3";
  public static String ifMtu = ".1.3.6.1.2.1.2.2.1.4";
  public static String ifSpeed = ".1.3.6.1.2.1.2.2.1.5";
  public static String ifPhysAddress = ".1.3.6.1.2.1.2.2.1.6";
  public static String ifAdminStatus = ".1.3.6.1.2.1.2.2.1.7";
  public static String ifOperStatus = ".1.3.6.1.2.1.2.2.1.8";
  
  public static String ipAdEntIfIndex = ".1.3.6.1.2.1.4.20.1.2";
  public static String ipAdEntNetMask = ".1.3.6.1.2.1.4.20.1.3";
  
  /**
   * The HC columns are the 64-bit ifXTable counters; ifInOctets and ifOutOctets are their 32-bit
   * ifTable counterparts.
   */
  public static String ifHCInOctets = ".1.3.6.1.2.1.31.1.1.1.6";
  public static String ifHCOutOctets = ".1.3.6.1.2.1.31.1.1.1.10";
  public static String ifInOctets = ".1.3.6.1.2.1.2.2.1.10";
  public static String ifOutOctets = ".1.3.6.1.2.1.2.2.1.16";
  public static String ifHCInUcastPkts = ".1.3.6.1.2.1.31.1.1.1.7";
  public static String ifHCOutUcastPkts = ".1.3.6.1.2.1.31.1.1.1.11";
  public static String ifInUcastPkts = ".1.3.6.1.2.1.2.2.1.11";
  public static String ifOutUcastPkts = ".1.3.6.1.2.1.2.2.1.17";
  public static String ifInDiscards = ".1.3.6.1.2.1.2.2.1.13";
  public static String ifOutDiscards = ".1.3.6.1.2.1.2.2.1.19";
  public static String ifHCInBroadcastPkts = ".1.3.6.1.2.1.31.1.1.1.9";
  public static String ifHCOutBroadcastPkts = ".1.3.6.1.2.1.31.1.1.1.13";
  /**
   * These non-HC broadcast columns also sit in ifXTable, as 32-bit counters.
   */
  public static String ifInBroadcastPkts = ".1.3.6.1.2.1.31.1.1.1.3";
  public static String ifOutBroadcastPkts = ".1.3.6.1.2.1.31.1.1.1.5";
  
  public static String ipRouteDest = ".1.3.6.1.2.1.4.21.1.1";
  public static String ipRouteMetric1 = ".1.3.6.1.2.1.4.21.1.3";
  public static String ipRouteNextHop = ".1.3.6.1.2.1.4.21.1.7";
  public static String ipRouteType = ".1.3.6.1.2.1.4.21.1.8";
  public static String ipRouteProto = ".1.3.6.1.2.1.4.21.1.9";
  public static String ipRouteAge = ".1.3.6.1.2.1.4.21.1.10";
  public static String ipRouteMask = ".1.3.6.1.2.1.4.21.1.11";
    
  public static String vlanStaticName = ".1.3.6.1.2.1.17.7.1.4.3.1.1";
  
  public static String smonDataSourceCaps = ".1.3.6.1.2.1.16.22.1.1.1.1.4.1.3.6.1.2.1.16.22.1.4.1";
  public static String dot1qVlanCurrentEgressPorts = ".1.3.6.1.2.1.17.7.1.4.2.1.4";
  public static String dot1qVlanCurrentUntaggedPorts = ".1.3.6.1.2.1.17.7.1.4.2.1.5";
  public static String ciscoVtpVlanName = ".1.3.6.1.4.1.9.9.46.1.3.1.1.4.1";
  public static String ciscoMib128Column3 = ".1.3.6.1.4.1.9.9.128.1.1.1.1.3";
  public static String ciscoVlanTrunkEncapsulation = ".1.3.6.1.4.1.9.9.46.1.6.1.1.3";
  public static String ciscoVmMemberPorts = ".1.3.6.1.4.1.9.9.68.1.2.1.1.2";
  public static String ciscoStackPortIfIndex = ".1.3.6.1.4.1.9.5.1.4.1.1.11";
  public static String ciscoStpxColumn2 = ".1.3.6.1.4.1.9.9.82.1.5.1.1.2";
  public static String ciscoVlanTrunkNativeVlan = ".1.3.6.1.4.1.9.9.46.1.6.1.1.5";
  public static String ciscoVlanTrunkColumn11 = ".1.3.6.1.4.1.9.9.46.1.6.1.1.11";
  public static String hpSwitchVlanColumn2 = ".1.3.6.1.4.1.11.2.14.11.5.1.3.1.1.4.1.2";
  public static String hpSwitchVlanColumn5 = ".1.3.6.1.4.1.11.2.14.11.5.1.3.1.1.4.1.5";
  public static String hpSwitchPortColumn1 = ".1.3.6.1.4.1.11.2.14.11.5.1.3.1.1.8.1.1";
  
  public static String alliedTableColumn2 = ".1.3.6.1.4.1.207.8.15.4.1.1.2";
  public static String alliedTableColumn3 = ".1.3.6.1.4.1.207.8.15.4.1.1.3";
  public static String alliedTableColumn4 = ".1.3.6.1.4.1.207.8.15.4.1.1.4";
  public static String alliedTableColumn5 = ".1.3.6.1.4.1.207.8.15.4.1.1.5";
  public static String ifName = ".1.3.6.1.2.1.31.1.1.1.1";
  public static String ifAlias = ".1.3.6.1.2.1.31.1.1.1.18";
  public static String alliedSwitchColumn5 = ".1.3.6.1.4.1.207.8.10.3.1.1.5";
  public static String asanteColumn7 = ".1.3.6.1.4.1.298.1.5.1.2.6.1.7";
  public static String radlanColumn4 = ".1.3.6.1.4.1.89.43.1.1.4";
  public static String foundryColumn4 = ".1.3.6.1.4.1.1991.1.1.3.3.1.1.4";
  public static String ciscoC2900Column32 = ".1.3.6.1.4.1.9.9.87.1.4.1.1.32";
  public static String ifMauType = ".1.3.6.1.2.1.26.2.1.1.3";
  public static String dot3StatsDuplexStatus = ".1.3.6.1.2.1.10.7.2.1.19";
  
  public static String ipAddrEntryAddress = ".1.3.6.1.2.1.4.20.1.1";
  public static String atPhysAddress = ".1.3.6.1.2.1.3.1.1.2";
  public static String ipNetToMediaPhysAddress = ".1.3.6.1.2.1.4.22.1.2";
  public static String ipNetToMediaNetAddress = ".1.3.6.1.2.1.4.22.1.3";
  public static String dot1dTpFdbPort = ".1.3.6.1.2.1.17.4.3.1.2";
  public static String dot1dTpFdbAddress = ".1.3.6.1.2.1.17.4.3.1.1";
  public static String entLogicalCommunity = ".1.3.6.1.2.1.47.1.2.1.1.4";
  public static String dot1dBasePortIfIndex = ".1.3.6.1.2.1.17.1.4.1.2";
  public static String dot1dBaseNumPorts = ".1.3.6.1.2.1.17.1.2.0";
  
  
  /**
   * Sets the target of the next request; port, retries and timeout are fixed.
   */
  public final void configure(String target, String community, String oid, String version, 
		  					  int retries, int timeOut, int maxRetries) 
  {
    targetHost = target;
    
    this.community = community;
    
    objectId = oid;    
    // The request methods pass 1 to setSnmpVersion only for exactly "2c", case-sensitive; "2" or
    // any other value passes 0.
    snmpVersion = version;
    
    targetPort = 161;
    this.retries = 5;
    timeout = 10;
  }
  
  /**
   * Sends one get for objectId and returns {OID, value}. Each slot keeps "error" unless the target
   * returns a non-null entry for it, so a null resultList leaves both as "error".
   */
  public final String[] snmpGet()
  {    
    SnmpTarget target = null;
    
    String result[] = new String[2];

    target = new SnmpTarget();
    
    result[0] = "error";
    result[1] = "error";
    
    if(snmpVersion.equals("2c")) target.setSnmpVersion(1);
    else target.setSnmpVersion(0);
    
    target.setTargetHost(targetHost);
    target.setCommunity(community);
    target.setTargetPort(targetPort);
    target.setRetries(retries);
    target.setTimeout(timeout);
    
    String[] oidList = new String[1];
    oidList[0] = objectId;
    
    target.setObjectIDList(oidList);
    
    String[] resultList = target.snmpGetList();
      
    if(resultList != null)
    {
      // oidList has a single entry, so this loop runs once and reads index 0.
      for(int i = 0; i < oidList.length; i++)
      {
        if(target.getObjectID(i) != null) result[0] = target.getObjectID(i);
        
        if(resultList[i] != null) result[1] = resultList[i];
      }
    }
    
    // Released before returning on the normal path, so each call works with its own short-lived
    // target.
    target.releaseResources();
    
    return result;
  }
  
  /**
   * Sends one get-next from objectId and returns the following OID and its value, but only while
   * that OID stays under objectId; otherwise both slots stay "error". Example: get-next on a table
   * column such as ifDescr returns its first row, while get-next on sysName's .0 instance leaves
   * the subtree and yields "error".
   */
  public final String[] snmpGetNext() 
  {
    SnmpTarget target = null;
    SnmpOID[] oidList = null;
    String[] resultList = null;
    String result[] = new String[2];
    SnmpOID refSubTree = null;
    
    target = new SnmpTarget();
    
    result[0] = "error";
    result[1] = "error";
    
    if(snmpVersion.equals("2c")) target.setSnmpVersion(1);
    else target.setSnmpVersion(0);
    
    target.setTargetHost(targetHost);
    target.setCommunity(community);
    target.setTargetPort(targetPort);
    target.setRetries(retries);
    target.setTimeout(timeout);
    target.setObjectID(objectId);
    
    // When this list is null no request is sent and both slots stay "error".
    oidList = target.getSnmpOIDList();
    
    if(oidList != null) 
    {
      // Taken before the request, so the check below compares the returned OID with the starting
      // one.
      refSubTree = oidList[0];   
      resultList = target.snmpGetNextList();
      
      if(resultList != null) 
      {
        if(SnmpTarget.isInSubTree(refSubTree, target.getSnmpOID()))
        {
          if(target.getObjectID(0) != null) result[0] = target.getObjectID(0);
          
          if(resultList[0] != null) result[1] = resultList[0];
        }
       }
    }
		
    target.releaseResources();
    
    return result;
  }
  
  /**
   * Repeats get-next from objectId and collects one {OID, value} row per returned value until a
   * response leaves the starting subtree, the cap is reached, or a response fails. A failure,
   * including a null OID list, a null response or a "NULL" value, returns a list holding one
   * {"error", "error"} row rather than an empty list.
   */
  public final ArrayList snmpWalk() 
  {
    SnmpTarget target = null;
    SnmpOID[] oidList = null;
    String[] resultList = null;
    SnmpOID refSubTree = null;
    int j = 0;
    
    ArrayList rows = new ArrayList();
    
    target = new SnmpTarget();
    
    if(snmpVersion.equals("2c")) target.setSnmpVersion(1);
    else target.setSnmpVersion(0);
    
    target.setTargetHost(targetHost);
    target.setCommunity(community);
    target.setTargetPort(targetPort);
    target.setRetries(retries);
    target.setTimeout(timeout);
    target.setObjectID(objectId);
    
    oidList = target.getSnmpOIDList();
    
    if(oidList != null) 
    {
      refSubTree = oidList[0];
      
      while(true)
      {
        // Caps the walk at SchemaBuilder.maxWalkRequests get-next calls. Hitting the cap ends the
        // walk, and the rows collected so far are kept.
        if(j++ < SchemaBuilder.maxWalkRequests)
        {
          resultList = target.snmpGetNextList();
          
          // A failed step throws away every row already collected, so a walk that breaks midway
          // returns only the error row, never a partial table.
          if(resultList == null || resultList[0].equals("NULL"))
          {
            rows.clear();
            
            String result[] = new String[2];
            
            result[0] = "error";
            result[1] = "error";
            
            rows.add(result);
            
            break;
          }
          
          // Leaving the subtree is the normal end. Example: walking ifDescr on a device with three
          // interfaces adds three rows; the fourth get-next returns an OID past the column and the
          // loop breaks with j at 4.
          if(SnmpTarget.isInSubTree(refSubTree, target.getSnmpOID()))
          {
            for(int t = 0; t < resultList.length; t++)
            {
              String result[] = new String[2];
              
              result[0] = target.getObjectID(t);
              result[1] = resultList[t];
              
              rows.add(result);
              
              rowCount++;
            }
          }
          else break;
        }
        else break;
      }
      
      // nothing was walked at all
      if(j == 1)
      {
        // j is incremented before the comparison, so j is 1 when the very first get-next left the
        // subtree or maxWalkRequests is 0 or less.
        rows.clear();
        
        String result[] = new String[2];
        
        result[0] = "error";
        result[1] = "error";
        
        rows.add(result);
      }
    }
    else
    {
      rows.clear();
      
      String result[] = new String[2];
      
      result[0] = "error";
      result[1] = "error";
      
      rows.add(result);
    }
    
    // Released only after the loop, so every get-next of one walk goes through the same target.
    target.releaseResources();
    
    return rows;
  }
}
