/*
 * Reads a UIMA tag data stream of structured fields, in the layout UimaOutput writes, into a
 * TagTypeDataMap. readUima checks the opening header, then reads header and data pairs until the
 * end marker. It passes each tag value block to readTagValue, which passes each feature block to
 * readFeature. The three methods share the open stream and the map under construction through
 * instance fields, so one instance handles one read at a time.
 */
package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.icu.Messages;
import com.ibm.dltj.sfio.InputStructuredFieldInfo;
import com.ibm.dltj.sfio.InputStructuredFieldStream;
import com.ibm.dltj.sfio.StructuredFieldException;

import java.io.IOException;
import java.io.InputStream;

public class UimaInput {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    private InputStructuredFieldStream _sfIn;

    private TagTypeDataMap _uimaTagData;

    /**
     * Read a <code>.uimaout</code> file and return the contents as a
     * map.
     *
     * @param uimaInStream the inputstream to read the uimaout file from.
     *
     * @return a <code>TagTypeDataMap</code> representing the contents
     *         of the uimaout inputstream.
     *
     * @throws IOException on I/O exception
     * @throws StructuredFieldException on structured field parsing errors
     */
    public TagTypeDataMap readUima(InputStream uimaInStream)
    throws IOException, StructuredFieldException
    {
        // Each call replaces both fields, and the helper methods read them, so the helpers are
        // only valid during a readUima call.
        _sfIn = new InputStructuredFieldStream(uimaInStream);
        _uimaTagData = new TagTypeDataMap();

        try {
            InputStructuredFieldInfo hdr = _sfIn.readHdr();

            // Any stream whose first header is not the begin marker is rejected before anything is
            // added to the map.
            if (! hdr.equals(UimaSFHeader.BEGIN_UIMA_DATA)) {
                throw new StructuredFieldException(
                            Messages.get("error.begin_uima_expected"));
            }

            // The begin record's data is read and discarded; UimaOutput writes this header with a
            // length of 0.
            byte[] bytes = _sfIn.readData();

            while (true) {
                hdr = _sfIn.readHdr();

                // The data is read before the header is tested so the stream always sits at the
                // next header, which lets unknown record types be skipped silently.
                bytes = _sfIn.readData();

                if (hdr.equals(UimaSFHeader.END_UIMA_DATA)) {
                    break;
                } else if (hdr.equals(UimaSFHeader.BEGIN_TAGVALUE)) {
                    readTagValue(bytes);
                }
            }
        } finally {
            // The stream is closed even when parsing throws, and the field is cleared so helpers
            // cannot reuse a closed stream.
            _sfIn.close();
            _sfIn = null;
        }

        return _uimaTagData;
    }

    private void readTagValue(byte[] bytes)
    throws IOException
    {
        // The type ID is the int at offset 0 of the begin record's data, the four bytes UimaOutput
        // writes with writeInt.
        int tagTypeId = _sfIn.getHdr().getInt(bytes, 0);
        UimaTypeData uimaTypeData= new UimaTypeData();
        // The entry is added before its name and features are read, and a repeated ID replaces the
        // earlier entry, because the map is a TreeMap.
        _uimaTagData.addTypeData(tagTypeId, uimaTypeData);

        while (true) {
            InputStructuredFieldInfo hdr = _sfIn.readHdr();
            bytes = _sfIn.readData();

            if (hdr.equals(UimaSFHeader.END_TAGVALUE)) {
                break;
            }

            if (hdr.equals(UimaSFHeader.TAGVALUE_TYPENAME)) {
                // If a block has more than one type name record, the last one wins.
                String typeName = new String(bytes, "utf-8");
                uimaTypeData.setTypeName(typeName);
            } else if (hdr.equals(UimaSFHeader.BEGIN_FEATURE)) {
                readFeature(bytes, uimaTypeData);
            }
        }
    }

    private void readFeature(byte[] bytes, UimaTypeData uimaTypeData)
    throws IOException
    {
        // The feature name is the begin record's data. If no value record follows, the value stays
        // null, and if several follow, the last is kept.
        String featureName = new String(bytes, "utf-8");
        String featureValue = null;

        while (true) {
            InputStructuredFieldInfo hdr = _sfIn.readHdr();
            bytes = _sfIn.readData();

            if (hdr.equals(UimaSFHeader.END_FEATURE)) {
                break;
            } else if (hdr.equals(UimaSFHeader.FEATURE_VALUE)) {
                featureValue = new String(bytes, "utf-8");
            }
        }

        // The feature is only stored once its end marker is reached.
        uimaTypeData.addFeature(featureName, featureValue);
    }
}
