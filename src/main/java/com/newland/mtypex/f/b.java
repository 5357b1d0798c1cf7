/*
 * Declares a two-way conversion between a byte range and an object, reporting failures as
 * ParseException or UnsupportedEncodingException.
 */
package com.newland.mtypex.f;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

public interface b {
    public Object a(byte[] data, int offset, int size) throws ParseException;
    public byte[] a(Object obj) throws UnsupportedEncodingException;
}
