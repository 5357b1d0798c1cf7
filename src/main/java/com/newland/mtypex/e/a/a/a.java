/*
 * Declares a contract for turning byte arrays into AbstractEmvPackage objects and back, plus a Map
 * accessor.
 */
package com.newland.mtypex.e.a.a;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;

import java.util.Map;

public interface a {
    public AbstractEmvPackage a(byte[] data, Class implType, AbstractEmvPackage impl);
    public byte[] a(AbstractEmvPackage emvPackage);

    public Map a();

}
