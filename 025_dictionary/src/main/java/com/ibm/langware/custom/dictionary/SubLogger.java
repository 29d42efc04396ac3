/*
 * Appends one message and a newline to a fixed log file, creating any missing parent directories
 * and the file itself first.
 */
package com.ibm.langware.custom.dictionary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SubLogger {

    static String encoding = "UTF-8";

    public static void log(String message) {
        File f = new File("d:/temp/1/1.txt");
        subLog(f, message);
    }

    private static void subLog(File f, String message) {
        Writer writer = null;
        try {
            // mkdirs creates every missing directory level.
            File dir = new File(f.getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            // The true flag opens the stream in append mode, so each call adds to the end of the
            // file in the class-wide encoding.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true), encoding));
            writer.write(message);
            writer.write("\n");
        } catch (IOException e) {

        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }
}
