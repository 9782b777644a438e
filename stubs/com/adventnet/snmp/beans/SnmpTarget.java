// Stand-in for the AdventNet SNMP API (not available from any registry): it hands the real SNMP
// work to SNMP4J and offers only what this project uses.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * One SNMP v1/v2c target and its list of OIDs. Each request sends one GET or GETNEXT and returns
 * the values as text, or null on timeout or an error status. A response replaces the OID list,
 * so repeated get-next calls walk on from the OIDs that came back.
 */
public class SnmpTarget
{
  // One session for all targets: a caller may stop a request thread with Thread.stop(), and a
  // shared session leaks no socket or thread then. SNMP4J's UDP listen thread is a daemon thread,
  // so it does not keep the JVM alive.
  private static Snmp session;

  private int version;
  private String host;
  private String community;
  private int port;
  private int retries;
  private int timeout;
  private SnmpOID[] oids;

  private static synchronized Snmp session() throws IOException
  {
    if (session == null)
    {
      Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
      snmp.listen();
      session = snmp;
    }
    return session;
  }

  /** 0 selects SNMP v1, 1 selects v2c (the same numbers SNMP4J uses). */
  public void setSnmpVersion(int version) { this.version = version; }
  public void setTargetHost(String host) { this.host = host; }
  public void setCommunity(String community) { this.community = community; }
  public void setTargetPort(int port) { this.port = port; }
  public void setRetries(int retries) { this.retries = retries; }
  /** Timeout of each try, in seconds. */
  public void setTimeout(int timeout) { this.timeout = timeout; }

  public void setObjectID(String oid) { setObjectIDList(new String[] { oid }); }

  public void setObjectIDList(String[] list)
  {
    oids = new SnmpOID[list.length];
    for (int i = 0; i < list.length; i++) oids[i] = new SnmpOID(list[i]);
  }

  public String getObjectID(int i)
  {
    return oids[i].toString();
  }

  public SnmpOID getSnmpOID() { return oids[0]; }
  public SnmpOID[] getSnmpOIDList() { return oids; }

  /** True when oid lies below root. */
  public static boolean isInSubTree(SnmpOID root, SnmpOID oid)
  {
    OID r = root.toOID(), o = oid.toOID();
    return o.size() > r.size() && o.startsWith(r);
  }

  public String[] snmpGetList() { return request(PDU.GET); }
  public String[] snmpGetNextList() { return request(PDU.GETNEXT); }

  /** Nothing to release: all targets share one session. */
  public void releaseResources() { }

  private String[] request(int type)
  {
    if (oids == null) return null;
    PDU pdu = new PDU();
    pdu.setType(type);
    for (SnmpOID oid : oids) pdu.add(new VariableBinding(oid.toOID()));
    try
    {
      CommunityTarget<UdpAddress> target = new CommunityTarget<>();
      target.setAddress(new UdpAddress(InetAddress.getByName(host), port));
      target.setCommunity(new OctetString(community));
      target.setVersion(version);
      target.setRetries(retries);
      target.setTimeout(timeout * 1000L);
      PDU response = session().send(pdu, target).getResponse();
      if (response == null || response.getErrorStatus() != PDU.noError) return null;
      String[] values = new String[response.size()];
      SnmpOID[] returned = new SnmpOID[response.size()];
      for (int i = 0; i < values.length; i++)
      {
        VariableBinding vb = response.get(i);
        returned[i] = new SnmpOID(vb.getOid().toDottedString());
        values[i] = text(vb.getVariable());
      }
      oids = returned;
      return values;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  private static String text(Variable v)
  {
    if (v instanceof Null) return "NULL";
    if (v instanceof TimeTicks) return String.valueOf(v.toLong());
    if (v instanceof OID) return "." + ((OID) v).toDottedString();
    if (v instanceof OctetString)
    {
      OctetString s = (OctetString) v;
      return s.isPrintable() ? s.toString() : s.toHexString(' ');
    }
    return v.toString(); // Integer32, Counter32, Gauge32, Counter64 in decimal; IpAddress dotted
  }
}
