// Stand-in for the AdventNet SNMP API (not available from any registry): it hands the real SNMP
// work to SNMP4J and offers only what this project uses.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

/**
 * An object identifier. Text form is dotted with a leading dot, e.g. ".1.3.6.1.2.1.1.5.0".
 */
public class SnmpOID
{
  private final OID oid;

  /** Accepts the OID with or without a leading dot. */
  public SnmpOID(String text)
  {
    oid = new OID(text.startsWith(".") ? text.substring(1) : text);
  }

  /** The SNMP4J form of this OID. */
  public OID toOID()
  {
    return oid;
  }

  @Override
  public String toString()
  {
    return "." + oid.toDottedString();
  }
}
