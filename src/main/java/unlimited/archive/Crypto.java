package unlimited.archive;

import java.util.Base64;

/**
 * Transport decoding of USER/PASS parameters: they arrive as Base64 of the bytes that
 * StringScrambler.munge produced; the result is then given to StringScrambler.unmunge.
 */
public class Crypto {
  public static String decrypt(String s) {
    return new String(Base64.getDecoder().decode(s.trim()));
  }
}
