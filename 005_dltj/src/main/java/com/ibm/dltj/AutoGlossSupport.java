/*
 * Static helpers serialize gloss fields with Java data streams and hash and order them. Each list
 * is stored as an int count followed by that many elements, each written with the matching
 * single-value routine. A reader must therefore use the same element types in the same order as
 * the writer. The read methods clear the target list first, so they replace its contents rather
 * than append to them.
 */
package com.ibm.dltj;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/** Helpers for reading, writing, hashing and comparing gloss fields.
  */

public final class AutoGlossSupport {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    }

    private AutoGlossSupport() {}

    /** Generate a hash code based on the elements of the list.
    */
    public static int getHashCode (List<Object> arr) {
        // Starts at 17 and folds in each element as result*37+hash, letting int overflow wrap. A
        // null list and an empty list both give 17, and a null element throws
        // NullPointerException. For example, elements hashing to 1 and 2 give (17*37+1)*37+2 =
        // 23312.
        int result = 17;
        if (null == arr)
            return result;

        for (Object count: arr) 
            result = (result * 37) + count.hashCode();
    
        return result;
    }

    /** read a string list */
    public static void readStringList(DataInputStream s, List<String> arr) throws IOException {
	arr.clear();
        // A count of zero or a negative count leaves the list empty, because the loop runs only
        // while count-- is positive.
        int count = s.readInt();
        while (count-- > 0) 
            arr.add(readString(s));
    
    }

    /** write a string list */
    public static void writeStringList(DataOutputStream s, List<String> arr) throws IOException {
        s.writeInt(arr.size());
        for (String count: arr) 
            writeString(s, count);
    }

    /** read a boolean list */
    public static void readBooleanList(DataInputStream s, List<Boolean> arr) throws IOException {
	arr.clear();
        int count = s.readInt();
        while (count-- > 0) 
            arr.add(readBoolean(s));
    
    }

    /** write a boolean list */
    public static void writeBooleanList(DataOutputStream s, List<Boolean> arr) throws IOException {
        s.writeInt(arr.size());
        for (Boolean count: arr) 
            writeBoolean(s, count);
    }

    /** read a Byte list */
    public static void readByteList(DataInputStream s, List<Byte> arr) throws IOException {
	arr.clear();
        int count = s.readInt();
        while (count-- > 0) 
            arr.add(readByte(s));
    
    }

    /** write a Byte list */
    public static void writeByteList(DataOutputStream s, List<Byte> arr) throws IOException {
        s.writeInt(arr.size());
        for (Byte count: arr) 
            writeByte(s, count);
    }

    /** read a Integer list */
    public static void readIntegerList(DataInputStream s, List<Integer> arr) throws IOException {
	arr.clear();
        int count = s.readInt();
        while (count-- > 0) 
            arr.add(readInteger(s));
    
    }

    /** write a Integer list */
    public static void writeIntegerList(DataOutputStream s, List<Integer> arr) throws IOException {
        s.writeInt(arr.size());
        for (Integer count: arr) 
            writeInteger(s, count);
    }

    /** read a Short list */
    public static void readShortList(DataInputStream s, List<Short> arr) throws IOException {
	arr.clear();
        int count = s.readInt();
        while (count-- > 0) 
            arr.add(readShort(s));
    
    }

    /** write a Short list */
    public static void writeShortList(DataOutputStream s, List<Short> arr) throws IOException {
        s.writeInt(arr.size());
        for (Short count: arr) 
            writeShort(s, count);
    }

    /** compares two lists.
     * @return the size difference if the sizes differ, otherwise the first
     * non-zero element comparison, or 0 if they're the same
     */
    public static <T extends Comparable<T>> int compareList (List<T> arr1, List<T> arr2) {
        
        // Lists of different sizes are ordered by size alone; for example, sizes 3 and 5 give -2
        // whatever the elements are. Equal sizes are compared element by element, stopping at the
        // first non-zero result, and two empty lists give 0.
        if (arr1.size() != arr2.size())
            return arr1.size() - arr2.size();

        int result=0;
        Iterator<T> it1, it2;
        for (it1=arr1.iterator(), it2=arr2.iterator();it1.hasNext();) {
            result = it1.next().compareTo(it2.next());
            if (result != 0)
                break;
        }
        return result;
    }

    /**
     * Orders false before true. Equal values give 0; otherwise a true first argument gives 1 and a
     * false one gives -1. A null first argument throws NullPointerException.
     */
    public static int compareBoolean(Boolean b1, Boolean b2) {
        if(b1.equals(b2))
            return 0;
        if(b1.booleanValue())
            return 1;
        return -1;
    }
    
    /** String I/O routines */
    public static String readString(DataInputStream s) throws IOException { return s.readUTF(); }
    /**
     * Strings use the stream's modified UTF-8 format with a two-byte length prefix. An encoded
     * string longer than 65535 bytes therefore makes writeUTF throw UTFDataFormatException.
     */
    public static void writeString(DataOutputStream s, String t) throws IOException { s.writeUTF(t); }

    /** Boolean I/O routines */
    public static Boolean readBoolean(DataInputStream s) throws IOException { return s.readBoolean() ? Boolean.TRUE : Boolean.FALSE; }
    /**
     * Writing unboxes the value, so a null Boolean throws NullPointerException. The same holds for
     * every other boxed-type writer below.
     */
    public static void writeBoolean(DataOutputStream s, Boolean b) throws IOException { s.writeBoolean(b.booleanValue()); }

    /** Byte I/O routines */
    public static Byte readByte(DataInputStream s) throws IOException { return s.readByte(); }
    public static void writeByte(DataOutputStream s, Byte b) throws IOException { s.writeByte(b.byteValue()); }

    /** Integer I/O routines */
    public static Integer readInteger(DataInputStream s) throws IOException { return s.readInt(); }
    public static void writeInteger(DataOutputStream s, Integer i) throws IOException { s.writeInt(i.intValue()); }

    /** Short I/O routines */
    public static Short readShort(DataInputStream s) throws IOException { return s.readShort(); }
    public static void writeShort(DataOutputStream s, Short i) throws IOException { s.writeShort(i.shortValue()); }

    /** Long I/O routines */
    public static Long readLong(DataInputStream s) throws IOException { return s.readLong(); }
    public static void writeLong(DataOutputStream s, Long i) throws IOException { s.writeLong(i.longValue()); }

    /** Float I/O routines */
    public static Float readFloat(DataInputStream s) throws IOException { return new Float(s.readFloat()); }
    public static void writeFloat(DataOutputStream s, Float i) throws IOException { s.writeFloat(i.floatValue()); }

    /** Double I/O routines */
    public static Double readDouble(DataInputStream s) throws IOException { return new Double(s.readDouble()); }
    public static void writeDouble(DataOutputStream s, Double i) throws IOException { s.writeDouble(i.doubleValue()); }

}
