package com.ibm.dltj.poe;

/**
 * Base class to assist with reading and writing of binary data structures.
 */
public class BinaryBlock {
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }

    /**
     * Construct binary block.
     * 
     * @param source
     *            byte array containing the data of this block
     * @param isBigEndian
     *            whether multi-byte values are stored big endian.
     */
    public BinaryBlock(byte[] source, boolean isBigEndian) {
        // The array is kept by reference, not copied, so setShort and setInt write into the
        // caller's array.
        data = source;
        this.isBigEndian = isBigEndian;
    }

    protected boolean isBigEndian;

    protected byte[] data;

    /**
     * Gets a 16 bit value from the data at the specified <i>offset</i>.
     * 
     * @param offset
     *            offset in to <i>data </i> in bytes
     * 
     * @return short at <i>offset </i> which is endian independent.
     */
    public short getShort(int offset) {
        // Reads data[offset] and data[offset + 1], so offset + 1 must lie inside data.
        int answer = 0;
        if (isBigEndian) {
            // The low byte must be masked with 0xFF, or a negative byte would set the upper bits.
            // The high byte's sign extension is dropped by the final cast. Example: bytes 0xFF
            // 0x80 give 0xFF80, which is -128.
            answer |= data[offset] << 8;
            answer |= 0x00FF & data[offset + 1];
        } else {
            answer |= data[offset + 1] << 8;
            answer |= 0x00FF & data[offset];
        }

        return (short) answer;
    }

    /**
     * Puts the specified short in to the data.
     * 
     * @param offset
     *            byte offset in to <i>data </i> to write out <i>data </i>.
     * @param value
     *            short to write out to data at <i>offset </i>
     */

    public void setShort(int offset, short value) {
        if (isBigEndian) {
            data[offset] = (byte) (0x00FF & (value >> 8));
            data[offset + 1] = (byte) (0x00FF & value);
        } else {
            data[offset] = (byte) (0x00FF & value);
            data[offset + 1] = (byte) (0x00FF & (value >> 8));
        }
    }

    /**
     * Writes the value as two shorts, with the order of the halves following the byte order. For
     * example, 0x12345678 is stored as 12 34 56 78 big endian and as 78 56 34 12 little endian.
     */
    void setInt(int offset, int value) {
        if (isBigEndian) {
            setShort(offset, (short) (0x0000FFFF & (value >> 16)));
            setShort(offset + 2, (short) (0x0000FFFF & value));
        } else {
            setShort(offset + 2, (short) (0x0000FFFF & (value >> 16)));
            setShort(offset, (short) (0x0000FFFF & value));
        }
    }
}
