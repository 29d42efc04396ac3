/*
 * Checks that InputStructuredFieldStream reaches the next header however much of the current
 * field's data was consumed. fields() writes three headed fields with OutputStructuredFieldStream
 * and reads them back through an 8-byte buffer, so getting past one field's 10 data bytes spans a
 * buffer refill.
 */
package com.ibm.dltj.sfio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class InputStructuredFieldStreamTest {

    /** Three fields of 10 data bytes, types 1, 2, 3, read through a buffer smaller than a field. */
    static InputStructuredFieldStream fields() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStructuredFieldStream out = new OutputStructuredFieldStream(bytes);
        for (byte type = 1; type <= 3; type++) {
            out.writeHdr((byte) 0, type, (byte) 0, (byte) 0, 10);
            out.writeData(new byte[10]);
        }
        return new InputStructuredFieldStream(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8));
    }

    @Test
    void skippedAndPartlyReadFieldsLeaveTheStreamAtTheNextHeader() throws Exception {
        InputStructuredFieldStream in = fields();
        in.readHdr();
        // skipData drops all 10 data bytes of field 1.
        in.skipData();
        assertEquals(2, in.readHdr().getType());
        // Only 1 of field 2's 10 bytes is read, so readHdr must pass the other 9 to reach field 3.
        in.readData(new byte[1]);
        assertEquals(3, in.readHdr().getType());
    }
}
