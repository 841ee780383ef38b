package unlimited.archive;

public class StringScrambler {
	private byte xorKey = (byte) 50;
	private int padLength = 0;
	
	/**
	 * Creates an <code>StringScrambler</code> object and initializes the string pad length value to default (0)
	 */
	public StringScrambler() {}

	/**
	 * Create an <code>StringScrambler</code> pad <it>munged</it> strings with <code>padLength</code> random characters
	 * @param padLength number of random characters to pad the string beyond the source's length
	 */
	public StringScrambler(int padLength) {
		super();
		this.padLength = padLength;
	}
	
  public String munge(String clearString){
    int j=0;
    byte[] srcByte = clearString.getBytes();    
    byte[] dstByte = new byte[srcByte.length+padLength];
    //Xor all characters with 0x32
    for (j=0;j<srcByte.length;j++)dstByte[j] = (byte)((byte)srcByte[j] ^ xorKey);
		if (padLength>0) {
			for (int i=0;i<padLength;i++) {
				dstByte[j+i]= (byte) (Math.random() * 255);
			}
    }
    return new String(dstByte);  
  }

  public String unmunge(String mungedString){
    byte[] srcByte = mungedString.getBytes();
    byte[] dstByte = new byte[srcByte.length-padLength];
    for (int i=0;i<srcByte.length-padLength;i++)dstByte[i]=(byte)((byte)srcByte[i]^xorKey);
    return new String(dstByte);    
  }

  
  public static String substitute(String in){
    String left = "E47D38A291B0F5C6";
    String right= "6C5F0B192A83D74E";
    char[] c = in.toCharArray();
    char[] t = new char[c.length];
    for (int i=0;i<c.length;i++){
      t[i]=right.charAt(left.indexOf(c[i]));
    }
    return new String(t);
  }

  public static void demo(String[] args){
    String original="";
    StringScrambler scrambler = new StringScrambler();
    System.out.println("original  = "+original);
    String enc = scrambler.munge(original);
    System.out.println("Munged    = "+enc);
    System.out.println("De-munged = "+scrambler.unmunge(enc));
  }

}//End of class StringScrambler
