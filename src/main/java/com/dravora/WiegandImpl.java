/*
 * Reads and writes Wiegand card numbers as text frames through two device files. Writes build each
 * frame with frame and append it to the output file, which is opened on first use. Reads take one
 * line at a time from the input file, which openInput must have opened, and check that line by
 * framing the parsed data again. Each close drops its stream, so the next open or write starts a
 * new one.
 */
package com.dravora;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Drives the board's Wiegand driver through its two device files, named by the system properties
 * wiegand.input and wiegand.output. A frame crosses a device as one text line of its bits, '0' and
 * '1', in the order they are sent: an even-parity bit over the first half of the data, the data
 * most significant bit first, and an odd-parity bit over the second half.
 */
class WiegandImpl {

    /**
     * Null until openInput runs and again after closeInput.
     */
    private BufferedReader mInput = null;

    private Writer mOutput = null;

    int openInput() throws IOException {
        mInput = new BufferedReader(new FileReader(System.getProperty("wiegand.input", "/dev/wiegand_in")));
        return 1;
    }

    /**
     * Waits for the next frame and returns its data, or -1 for the end of the device or a line
     * that is no 26 or 34 bit frame with both parity bits right.
     */
    long readInput() throws IOException {
        String line = mInput.readLine();
        if (line == null || (line.length() != 26 && line.length() != 34) || !line.matches("[01]+"))
            return -1;
        // Drops the two parity bits, leaving at most 32 data bits, so the value fits a long and is
        // never negative, which keeps -1 free to mark failure.
        long data = Long.parseLong(line.substring(1, line.length() - 1), 2);
        // Rebuilding the frame and comparing the whole strings checks both parity bits at once:
        // data 1 on 24 bits must read 00000000000000000000000010.
        return frame(data, line.length() - 2).equals(line) ? data : -1;
    }

    void closeInput() throws IOException {
        if (mInput != null)
            mInput.close();
        mInput = null;
    }

    void output26(long card) throws IOException {
        output(frame(card, 24));
    }

    void output34(long card) throws IOException {
        output(frame(card, 32));
    }

    void closeOutput() throws IOException {
        if (mOutput != null)
            mOutput.close();
        mOutput = null;
    }

    /**
     * Append mode keeps earlier frames ahead of new ones across reopenings, and the flush puts
     * each line on the device at once.
     */
    private void output(String frame) throws IOException {
        if (mOutput == null)
            mOutput = new FileWriter(System.getProperty("wiegand.output", "/dev/wiegand_out"), true);
        mOutput.write(frame + "\n");
        mOutput.flush();
    }

    /** The frame of the low bits of data, with its two parity bits. */
    private static String frame(long data, int bits) {
        // Division binds before the shift, so for 24 bits this is (1 << 12) - 1, that is 0xFFF,
        // the mask of one half.
        long half = (1L << bits / 2) - 1;
        StringBuilder frame = new StringBuilder().append(Long.bitCount(data >> bits / 2 & half) % 2);
        for (int i = bits - 1; i >= 0; i--)
            frame.append(data >> i & 1);
        // Odd parity over the lower half; bits of data above bits are never sent.
        return frame.append(1 - Long.bitCount(data & half) % 2).toString();
    }
}
