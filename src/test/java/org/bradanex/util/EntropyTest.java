/*
 * Checks Entropy's two measures: shannon over byte values and shannonSequence over the steps
 * between neighbouring bytes. Both are scaled so 1.0 means 8 bits per byte, and both give 0.0 on
 * empty input.
 */
package org.bradanex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EntropyTest {

    @Test
    public void shannonIsOneForUniformBytesAndZeroForConstantOnes() {
        // 512 bytes hold each of the 256 values exactly twice, giving 8 bits, reported as 1.0.
        byte[] uniform = new byte[512];
        for (int i = 0; i < uniform.length; i++) {
            uniform[i] = (byte) i;
        }
        assertEquals(1.0, Entropy.shannon(uniform), 1e-9);
        assertEquals(0.0, Entropy.shannon(new byte[]{-1, -1, -1}), 1e-9);
        assertEquals(0.0, Entropy.shannon(new byte[0]), 1e-9);
    }

    @Test
    public void shannonSequenceMeasuresDifferences() {
        byte[] ramp = new byte[300];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = (byte) i; // wraps from 127 to -128, still a step of 1
        }
        assertEquals(0.0, Entropy.shannonSequence(ramp), 1e-9);
        // steps 1 and 2, equally often: one bit of 8
        assertEquals(0.125, Entropy.shannonSequence(new byte[]{0, 1, 3}), 1e-9);
        // A single byte has no step to measure.
        assertEquals(0.0, Entropy.shannonSequence(new byte[]{42}), 1e-9);
        assertEquals(0.0, Entropy.shannonSequence(new byte[0]), 1e-9);
    }
}
