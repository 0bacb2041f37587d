package org.bradanex.util;

public class Entropy {

    private Entropy() {
        super();
    }

    /**
     * Calculates the Shannon entropy of an array of bytes, normalised by
     * log(256) so that the result lies in the range 0.0 - 1.0.
     *
     * @param data input bytes
     * @return the normalised entropy of the byte values
     */
    public static final double shannon(byte[] data) {
        int length = data.length;
        long histogram[] = new long[256];
        for (int index=0;index<length;index++) {
            // Adding 128 maps signed bytes -128..127 to bins 0..255, e.g. -1 goes to bin 127.
            histogram[data[index]+128]++;
        }
        double log = Math.log(256);
        double result = 0;
        for (long bin : histogram) {
            if (bin != 0) {
                double percent = bin/(double)length;
                result -= percent*(Math.log(percent)/log);
            }
        }
        // An empty array yields 0.0, all 256 values equally often yields 1.0.
        return result;
    }

    /**
     * Calculates the normalised Shannon entropy of the differences between
     * consecutive bytes, which reveals simple repeating patterns.
     *
     * @param data input bytes
     * @return the normalised entropy of the byte-to-byte differences
     */
    public static final double shannonSequence(byte[] data) {
        // An empty array or a single byte has no differences and gives 0.0, as shannon does.
        byte sequence[] = new byte[Math.max(data.length-1, 0)];
        for (int  index=0;index<sequence.length;index++) {
            // The byte cast wraps differences modulo 256, so 0,1,2,3 gives all 1s and entropy 0.0.
            sequence[index] = (byte)(data[index+1]-data[index]);
        }
        return Entropy.shannon(sequence);
    }

}
