/*
 * Keeps decoded TLVs in the order they were added; BerTlv.parseInto fills the package-visible
 * elements list, and findByTag scans it.
 */
package com.galvevik.apdu;

import java.util.ArrayList;
import java.util.Iterator;

public final class TlvList
{
  final ArrayList elements = new ArrayList();
  
  public BerTlv findByTag(short tag)
  {
    // The first match wins, so for a repeated tag the earliest added element is returned; null
    // when nothing matches.
    for (Iterator iterator = this.elements.iterator(); iterator.hasNext();)
    {
      BerTlv el = (BerTlv)iterator.next();
      if (el.tag.matches(tag)) {
        return el;
      }
    }
    return null;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    Iterator iterator = this.elements.iterator();
    while (iterator.hasNext())
    {
      BerTlv tlv = (BerTlv)iterator.next();
      builder.append(tlv.tag.toString()).append(' ');
      // Each line holds the tag, the decoded length and the value, separated by spaces.
      builder.append(tlv.length.getLength()).append(' ');
      builder.append(tlv.value.toString()).append('\n');
    }
    return builder.toString();
  }
}
