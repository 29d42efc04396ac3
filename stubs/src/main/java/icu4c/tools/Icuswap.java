/*
 * Stand-in for ICU4C's command-line tool icuswap (012_dltj's CompileRules runs "icuswap.exe -tb in out";
 * see stubs/icu/). It reads the ICU data header; data already in the asked byte order (as the genbrk
 * stand-in writes it: big-endian) is copied unchanged, as icuswap does. Data in the other order is
 * refused: this stand-in swaps no bytes.
 */
package icu4c.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Icuswap {
    private Icuswap() {
    }

    /** icuswap -tb|-tl in out; exit status 0, 1 for bad arguments, 2 for bad or unswappable data. */
    public static void main(String[] args) {
        if (args.length != 3 || !args[0].matches("-t[bBlL]")) {
            System.err.println("Usage: icuswap -tb|-tl infile outfile");
            System.exit(1);
        }
        boolean wantBig = Character.toLowerCase(args[0].charAt(2)) == 'b';
        try {
            byte[] data = Files.readAllBytes(Paths.get(args[1]));
            // Common ICU data header: uint16 header size, magic 0xda 0x27, then UDataInfo whose
            // byte 4 (offset 8) is isBigEndian.
            if (data.length < 24 || (data[2] & 0xff) != 0xda || (data[3] & 0xff) != 0x27) {
                System.err.println("icuswap: " + args[1] + " is not ICU data");
                System.exit(2);
            }
            boolean isBig = data[8] != 0;
            if (isBig != wantBig) {
                System.err.println("icuswap: " + args[1] + " is " + (isBig ? "big" : "little")
                        + "-endian; this stand-in only copies data already in the asked order");
                System.exit(2);
            }
            Files.write(Paths.get(args[2]), data);
        } catch (IOException e) {
            System.err.println("icuswap: " + e.getMessage());
            System.exit(2);
        }
    }
}
