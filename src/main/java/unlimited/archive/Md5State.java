/*
 * Holds the mutable running state for one Md5 instance: four chaining words, a two-int bit count
 * with the low word first, and a 64-byte buffer of unhashed input; reset restores the starting
 * values.
 */
package unlimited.archive;

class Md5State {

    int state[];
    int count[];
    byte buffer[];
    
    
    Md5State() {
        buffer = new byte[64];
        state = new int[4];
        count = new int[2];
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        count[1] = count[0] = 0;
    }

    
    void reset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        count[0] = count[1] = 0;
        for (int i = 0; i < 64; i++)
            buffer[i] = 0;
    }

    
    void copyToBuffer(int start, byte[] input, int offset, int length) {
        if (offset == input.length) {
            return;
        }
        System.arraycopy(input, offset, buffer, start, length);
    }
    
}
