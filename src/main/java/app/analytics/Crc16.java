/*
 * Holds a running CRC value and, on first construction, builds a 256-entry CRC-16 lookup table
 * that all instances share.
 */
package app.analytics;

public class Crc16 {
    public int crc;
    /**
     * Built only by the first constructor that finds it null. Later instances reuse the same
     * array.
     */
    public static char[] crcTable = null;

    public Crc16() {
        crc = 0;
        // CRC-16 lookup table (reflected polynomial 0xA001)
        if (crcTable == null) {
            char[] crc16t = new char[256];

            for (int i = 0; i <= 255; ++i) {
                // Each byte value is shifted right eight times, and the polynomial is XORed in
                // whenever the bit shifted out is set.
                int w = i;
                for (int j = 0; j < 8; ++j) {
                    w = (w >> 1) ^ ((w & 1) != 0 ? 0xA001 : 0);
                }
                crc16t[i] = (char) w;
            }
            Crc16.crcTable = crc16t;
        }
    }
}
