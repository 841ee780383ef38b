/*
 * Computes an MD5 digest incrementally: bytes go in through update or updateRange any number of
 * times, then digest returns the 16-byte result. The running state sits in an Md5State: four
 * chaining words, a 64-bit bit count split over two ints, and a 64-byte buffer for input short of
 * a full block. updateRange completes blocks in that buffer or reads them straight from the input
 * and passes each to transform; digest pads, appends the bit count, writes the chaining words out
 * little-endian and resets the state so the instance can hash another message.
 */
package unlimited.archive;

/**
 * This class performs the calculation of a MD5 hash of a given byte array. MD5 is a message-digest algorithm, which is described in RFC 1321.
 * 
 */
public class Md5 {

    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private Md5State state;

    /**
     * Left-rotation amounts, four per group of steps: 7 to 22 for ffRound, 5 to 20 for ggRound, 4
     * to 23 for hhRound, 6 to 21 for iiRound.
     */
    private final int shift7 = 7;
    private final int shift12 = 12;
    private final int shift17 = 17;
    private final int shift22 = 22;

    private final int shift5 = 5;
    private final int shift9 = 9;
    private final int shift14 = 14;
    private final int shift20 = 20;

    private final int shift4 = 4;
    private final int shift11 = 11;
    private final int shift16 = 16;
    private final int shift23 = 23;

    private final int shift6 = 6;
    private final int shift10 = 10;
    private final int shift15 = 15;
    private final int shift21 = 21;


    /**
     * Returns the hex representation of the given byte array.
     */
    public static String toHex(byte[] bytes) {

        StringBuffer strbuf = new StringBuffer();
        for (int j = 0; j < bytes.length; ++j) {
            // For a negative byte such as 0xA5 (-91), -91 >> 4 is -6 and -6 & 0xf is 10, giving A;
            // 0xA5 & 0xf is 5, so the pair is A5.
            strbuf.append(HEX_DIGITS.charAt((bytes[j] >> 4) & 0xf));
            strbuf.append(HEX_DIGITS.charAt(bytes[j] & 0xf));
        }
        return strbuf.toString();
    }

    
    public Md5() {
        state = new Md5State();
    }

    
    public void update(byte b[]) {
        updateRange(b, 0, b.length);
    }

    
    /**
     * Updates the MD5 state with the given range of octets.
     * 
     * @param input
     *            the octets to hash
     * @param offset
     *            start position of the octets to hash
     * @param len
     *            number of octets to hash
     */
    public void updateRange(byte[] input, int offset, int len) {
        int i, index, partLen;
        // index counts bytes waiting in the buffer: after 70 bytes count[0] is 560, 560 >>> 3 is
        // 70, and 70 & 0x3F is 6.
        index = (state.count[0] >>> 3) & 0x3F;
        // The bit count is unsigned, so the carry check compares unsigned values.
        if (((state.count[0] += (len << 3)) & 0xFFFFFFFFL) < ((len << 3) & 0xFFFFFFFFL))
            state.count[1]++;
        // len >>> 29 supplies the three high bits that len << 3 loses, so with the carry above the
        // two ints hold one 64-bit bit count.
        state.count[1] += (len >>> 29);
        // With 6 bytes buffered and len 130, partLen is 58: the buffer plus input bytes 0 to 57
        // form one block, bytes 58 to 121 another, and the last 8 bytes are buffered at position
        // 0.
        partLen = 64 - index;
        if (len >= partLen) {
            state.copyToBuffer(index, input, offset, partLen);
            transform(state.buffer, 0, 0);
            for (i = partLen; i + 63 < len; i += 64)
                transform(input, offset, i);
            index = 0;
        } else
            i = 0;
        state.copyToBuffer(index, input, i + offset, len - i);
    }

    
    public byte[] digest() {
        // The bit count is captured before padding, because the padding's own updateRange call
        // adds to count.
        byte bits[] = toLittleEndianBytes(state.count, 8);
        int index = (state.count[0] >>> 3) & 0x3f;
        // Padding brings the buffered length to 56 modulo 64, leaving 8 bytes for the length: 10
        // buffered bytes need 46 padding bytes, while 60 need 60, spilling into a second block.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        if (padLen > 0) {
            byte padding[] = new byte[padLen];
            padding[0] = (byte) 0x80;
            for (int i = 1; i < padLen; i++)
                padding[i] = 0;
            updateRange(padding, 0, padding.length);
        }
        // These 8 bytes complete the final block, so the buffer is fully hashed before the
        // chaining words are read.
        updateRange(bits, 0, bits.length);
        byte digest[] = toLittleEndianBytes(state.state, 16);
        // Resetting lets the same instance start a new message; the returned array was newly built
        // by toLittleEndianBytes.
        state.reset();
        return (digest);
    }


    private int ff(int a, int b, int c) {
        return ((a & b) | (~a & c));
    }


    private int gg(int a, int b, int c) {
        return ((a & c) | (b & ~c));
    }


    private int hh(int a, int b, int c) {
        return (a ^ b ^ c);
    }


    private int ii(int a, int b, int c) {
        return (b ^ (a | ~c));
    }

    
    private int rotateLeft(int a, int n) {
        return ((a << n) | (a >>> (32 - n)));
    }


    /**
     * Adds the mixing result, one message word and a step constant to a, rotates left by s and
     * adds b; the other three step methods differ only in the mixing function, and int overflow
     * wraps modulo 2^32.
     */
    private int ffRound(int a, int b, int c, int d, int x, int s, int ac) {
        a += ff(b, c, d) + x + ac;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }


    private int ggRound(int a, int b, int c, int d, int x, int s, int ac) {
        a += gg(b, c, d) + x + ac;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }


    private int hhRound(int a, int b, int c, int d, int x, int s, int ac) {
        a += hh(b, c, d) + x + ac;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }


    private int iiRound(int a, int b, int c, int d, int x, int s, int ac) {
        a += ii(b, c, d) + x + ac;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }


    /**
     * Hashes the 64 bytes at input[offset + i]: they are read as 16 little-endian words, run
     * through four groups of 16 steps updating a, d, c, b in turn, and the results are added to
     * state.state. Blocks from the internal buffer use offset 0 and i 0.
     */
    private void transform(byte[] input, int offset, int i) {
        int a = state.state[0], b = state.state[1], c = state.state[2], d = state.state[3];
        int[] x = toWords(input, offset, i, 64);

        a = ffRound(a, b, c, d, x[0], shift7, 0xd76aa478);
        d = ffRound(d, a, b, c, x[1], shift12, 0xe8c7b756);
        c = ffRound(c, d, a, b, x[2], shift17, 0x242070db);
        b = ffRound(b, c, d, a, x[3], shift22, 0xc1bdceee);
        a = ffRound(a, b, c, d, x[4], shift7, 0xf57c0faf);
        d = ffRound(d, a, b, c, x[5], shift12, 0x4787c62a);
        c = ffRound(c, d, a, b, x[6], shift17, 0xa8304613);
        b = ffRound(b, c, d, a, x[7], shift22, 0xfd469501);
        a = ffRound(a, b, c, d, x[8], shift7, 0x698098d8);
        d = ffRound(d, a, b, c, x[9], shift12, 0x8b44f7af);
        c = ffRound(c, d, a, b, x[10], shift17, 0xffff5bb1);
        b = ffRound(b, c, d, a, x[11], shift22, 0x895cd7be);
        a = ffRound(a, b, c, d, x[12], shift7, 0x6b901122);
        d = ffRound(d, a, b, c, x[13], shift12, 0xfd987193);
        c = ffRound(c, d, a, b, x[14], shift17, 0xa679438e);
        b = ffRound(b, c, d, a, x[15], shift22, 0x49b40821);

        // Each group reads message words in its own order; here it steps by 5 modulo 16 (1, 6, 11,
        // 0, ...), the third group by 3 from 5 and the fourth by 7 from 0.
        a = ggRound(a, b, c, d, x[1], shift5, 0xf61e2562);
        d = ggRound(d, a, b, c, x[6], shift9, 0xc040b340);
        c = ggRound(c, d, a, b, x[11], shift14, 0x265e5a51);
        b = ggRound(b, c, d, a, x[0], shift20, 0xe9b6c7aa);
        a = ggRound(a, b, c, d, x[5], shift5, 0xd62f105d);
        d = ggRound(d, a, b, c, x[10], shift9, 0x2441453);
        c = ggRound(c, d, a, b, x[15], shift14, 0xd8a1e681);
        b = ggRound(b, c, d, a, x[4], shift20, 0xe7d3fbc8);
        a = ggRound(a, b, c, d, x[9], shift5, 0x21e1cde6);
        d = ggRound(d, a, b, c, x[14], shift9, 0xc33707d6);
        c = ggRound(c, d, a, b, x[3], shift14, 0xf4d50d87);
        b = ggRound(b, c, d, a, x[8], shift20, 0x455a14ed);
        a = ggRound(a, b, c, d, x[13], shift5, 0xa9e3e905);
        d = ggRound(d, a, b, c, x[2], shift9, 0xfcefa3f8);
        c = ggRound(c, d, a, b, x[7], shift14, 0x676f02d9);
        b = ggRound(b, c, d, a, x[12], shift20, 0x8d2a4c8a);

        a = hhRound(a, b, c, d, x[5], shift4, 0xfffa3942);
        d = hhRound(d, a, b, c, x[8], shift11, 0x8771f681);
        c = hhRound(c, d, a, b, x[11], shift16, 0x6d9d6122);
        b = hhRound(b, c, d, a, x[14], shift23, 0xfde5380c);
        a = hhRound(a, b, c, d, x[1], shift4, 0xa4beea44);
        d = hhRound(d, a, b, c, x[4], shift11, 0x4bdecfa9);
        c = hhRound(c, d, a, b, x[7], shift16, 0xf6bb4b60);
        b = hhRound(b, c, d, a, x[10], shift23, 0xbebfbc70);
        a = hhRound(a, b, c, d, x[13], shift4, 0x289b7ec6);
        d = hhRound(d, a, b, c, x[0], shift11, 0xeaa127fa);
        c = hhRound(c, d, a, b, x[3], shift16, 0xd4ef3085);
        b = hhRound(b, c, d, a, x[6], shift23, 0x4881d05);
        a = hhRound(a, b, c, d, x[9], shift4, 0xd9d4d039);
        d = hhRound(d, a, b, c, x[12], shift11, 0xe6db99e5);
        c = hhRound(c, d, a, b, x[15], shift16, 0x1fa27cf8);
        b = hhRound(b, c, d, a, x[2], shift23, 0xc4ac5665);

        a = iiRound(a, b, c, d, x[0], shift6, 0xf4292244);
        d = iiRound(d, a, b, c, x[7], shift10, 0x432aff97);
        c = iiRound(c, d, a, b, x[14], shift15, 0xab9423a7);
        b = iiRound(b, c, d, a, x[5], shift21, 0xfc93a039);
        a = iiRound(a, b, c, d, x[12], shift6, 0x655b59c3);
        d = iiRound(d, a, b, c, x[3], shift10, 0x8f0ccc92);
        c = iiRound(c, d, a, b, x[10], shift15, 0xffeff47d);
        b = iiRound(b, c, d, a, x[1], shift21, 0x85845dd1);
        a = iiRound(a, b, c, d, x[8], shift6, 0x6fa87e4f);
        d = iiRound(d, a, b, c, x[15], shift10, 0xfe2ce6e0);
        c = iiRound(c, d, a, b, x[6], shift15, 0xa3014314);
        b = iiRound(b, c, d, a, x[13], shift21, 0x4e0811a1);
        a = iiRound(a, b, c, d, x[4], shift6, 0xf7537e82);
        d = iiRound(d, a, b, c, x[11], shift10, 0xbd3af235);
        c = iiRound(c, d, a, b, x[2], shift15, 0x2ad7d2bb);
        b = iiRound(b, c, d, a, x[9], shift21, 0xeb86d391);

        state.state[0] += a;
        state.state[1] += b;
        state.state[2] += c;
        state.state[3] += d;
        for (i = 0; i < x.length; i++)
            x[i] = 0;
        x = null;
    }

    
    /**
     * Writes each int low byte first; bytes must be a multiple of 4, with in holding at least
     * bytes / 4 ints. With 8 the bit count comes out low word first; with 16 the chaining words
     * form the digest.
     */
    private byte[] toLittleEndianBytes(int in[], int bytes) {
        byte out[] = new byte[bytes];
        int pos = 0;
        for (int i = 0; i < bytes; i += 4) {
            out[i] = (byte) (in[pos] & 0xFF);
            out[i + 1] = (byte) ((in[pos] >>> 8) & 0xFF);
            out[i + 2] = (byte) ((in[pos] >>> 16) & 0xFF);
            out[i + 3] = (byte) ((in[pos] >>> 24) & 0xFF);
            pos++;
        }
        return out;
    }

    
    /**
     * Reads len bytes from offset + position as little-endian words: bytes 01 02 03 04 give
     * 0x04030201. Masking each byte with 0xFF keeps negative bytes from sign-extending into higher
     * bits.
     */
    int[] toWords(byte[] in, int offset, int position, int len) {
        int[] out = new int[len / 4];
        int pos = offset + position;
        for (int i = 0, end = pos + len; pos < end; pos += 4)
            out[i++] = (in[pos] & 0xFF) | ((in[pos + 1] & 0xff) << 8) | ((in[pos + 2] & 0xFF) << 16) | ((in[pos + 3] & 0xFF) << 24);
        return out;
    }

    
}
