/*
 * Copies data from a source to a destination on its own thread and reports progress to Observers
 * as it goes. The constructor that is used sets the fileMode, streamMode and http flags, and run()
 * uses them to pick one of four loops: bytes into a RandomAccessFile, bytes from stream to stream,
 * characters from reader to writer, or an HTTP upload that posts each buffer as a separate
 * request. Each loop updates transferred, sessionBytes, speed and percent, and calls notifyChanged
 * every few reads. When a loop ends or fails it closes its streams, sets stopped, and leaves
 * failed, truncated and error for observers to read.
 */
package unlimited.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Observable;
import java.util.zip.GZIPOutputStream;

import unlimited.archive.Md5;
import unlimited.ftp.FtpConnection;

/**
 * Observers are called on the transfer thread itself, because notifyObservers runs them
 * synchronously inside each loop.
 */
public class TransferThread extends Observable implements Runnable {

    private BufferedInputStream input = null;
    private BufferedOutputStream output = null;
    private RandomAccessFile file = null;
    private URL url = null;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;
    private String fileName = "";
    /**
     * Checked after every read to end a loop, and also set to true by each loop when it finishes,
     * so observers see true once the transfer is over.
     */
    boolean stopped = false;
    /**
     * run() checks fileMode first, so the RandomAccessFile constructor can set streamMode as well
     * and still reach downloadToFile.
     */
    boolean streamMode = true;
    boolean http = false;
    boolean fileMode = false;
    /**
     * Average KiB per second over the whole session since startTime, not an instantaneous rate.
     */
    double speed = 0;
    int percent = 0;
    long totalSize = 0;
    /**
     * Starts at startFrom, so a resumed transfer reports progress against the whole size;
     * sessionBytes counts only this run and is what the speed is computed from.
     */
    long transferred = 0;
    long sessionBytes = 0;
    boolean failed = false;
    boolean truncated = false;
    long startTime = 0;
    /**
     * byteBufferSize sizes the byte loops, charBufferSize the character loop, and
     * uploadBufferSize only the first upload chunk, since the upload loop resizes it after every
     * request.
     */
    int byteBufferSize = 256;
    int charBufferSize = 256;
    int uploadBufferSize = 20*1024;
    FtpConnection ftp = null;
    int rateLimit = 0;
    /**
     * Sent as the "PS" request header on every upload request.
     */
    boolean psFlag = false;
    /**
     * Multiplier on the measured speed when the next upload chunk size is computed.
     */
    private int speedFactor = 2;
    private String error;

    public void setFtp(FtpConnection f) {
        this.ftp = f;
    }

    public void setBufferSize(int s) {this.byteBufferSize = s;}
    public void setCharBufferSize(int s) {this.charBufferSize = s;}
    public void setUploadBufferSize(int s) {this.uploadBufferSize = s;}
    /**
     * Caps the transfer loops at this many bytes (or chars) per second; 0 means no cap.
     */
    public void setRateLimit(int bytesPerSecond) {this.rateLimit = bytesPerSecond;}

    public boolean hasError() {return failed;}
    public boolean isTruncated() {return truncated;}

    /**
     * sz is the full size used for percent, and startFrom is counted as already transferred.
     */
    public TransferThread(String fileName, long sz, long startFrom, BufferedInputStream i, BufferedOutputStream o) {
        this.input = i;
        this.output = o;
        this.fileName = fileName;
        this.totalSize = sz;
        this.transferred = startFrom;
        streamMode = true;
    }

    /**
     * In this mode the counters count chars, not bytes.
     */
    public TransferThread(String fileName, long sz, long startFrom, BufferedReader i, BufferedWriter o) {
        this.reader = i;
        this.writer = o;
        this.fileName = fileName;
        this.totalSize = sz;
        this.transferred = startFrom;
        streamMode = false;
    }

    /**
     * Writes go at the RandomAccessFile's current pointer, so positioning it for a resume is left
     * to whoever opened it.
     */
    public TransferThread(String fileName, long sz, long startFrom, BufferedInputStream i, RandomAccessFile file) {
        this.input = i;
        this.file = file;
        this.fileName = fileName;
        this.totalSize = sz;
        this.transferred = startFrom;
        streamMode = true;
        fileMode = true;
    }

    /**
     * The output stream argument is not stored; data goes only to the URL. setFtp must be called
     * before run, because uploadHttp calls methods on ftp.
     */
    public TransferThread(String fileName, long sz, long startFrom, BufferedInputStream i, BufferedOutputStream o, URL url, boolean psFlag) {
        this.input = i;
        this.fileName = fileName;
        this.totalSize = sz;
        this.transferred = startFrom;
        streamMode = false;
        http = true;
        this.url = url;
        this.psFlag = psFlag;
    }

    public void run() {
        if (fileMode) downloadToFile();
        else if (streamMode) copyStream();
        else if (http) this.uploadHttp();
        else copyText();
    }
    
    private void downloadToFile () {
    	try {
    		int readInc;
            byte[] buff;
            double elapsed;
            int j=0;
            double mspeed;
            int speedInterval = 3;
            startTime=(new Date()).getTime();
            buff=new byte[byteBufferSize];
            // The read happens before stopped is tested, so a buffer read just after a stop
            // request is dropped rather than written.
            while( ( readInc= input.read( buff ) ) != -1 && !stopped){
                // write bytes to file
                file.write( buff, 0, readInc );
                transferred += readInc;
                sessionBytes += readInc;
                throttle();
                // Progress is reported every speedInterval reads, starting with every third.
                if ((j++)%speedInterval==0)
                {
                    //speedtest
                    elapsed= ((double)(new Date()).getTime()- startTime)/1000;
                    mspeed=(sessionBytes/1024.0)/elapsed;
                    speed=mspeed;
                    //end speedtest
                    if (totalSize>0) percent= (int)Math.round((double)transferred/totalSize*100);
                    notifyChanged();
                    // adapt report interval to speed
                    if(j>30) speedInterval = (int)(Math.round(mspeed)/4 + 1);
                    if (speedInterval<=0) speedInterval = 1;
                }
            }
            input.close();
            file.close();
            // stopped is set before the last notification so observers see the finished state in
            // it.
            stopped=true;
            notifyChanged();
    	} catch (IOException ex) {
    		try {
    			// An exception whose message is "Socket closed" is treated as a deliberate close,
    			// not a failure.
    			if (ex.getMessage().compareTo("Socket closed")!=0)failed=true;
                input.close();
                file.close();
                stopped=true;
                notifyChanged();
            } catch (IOException e) {
                if (e.getMessage().compareTo("Socket closed")!=0)failed=true;
                e.printStackTrace();
            }
            ex.printStackTrace();
    	}
    }

    private void copyText() {
        try {
            int readInc;
            char[] buff;
            double elapsed;
            int j=0;
            double mspeed;
            int speedInterval = 3;
            startTime=(new Date()).getTime();
            buff=new char[charBufferSize];
            while( ( readInc= reader.read( buff ) ) != -1 && !stopped){
                // Copy reader to writer
                writer.write( buff, 0, readInc );
                transferred += readInc;
                sessionBytes += readInc;
                throttle();
                if ((j++)%speedInterval==0)
                {
                    //speedtest
                    elapsed= ((double)(new Date()).getTime()- startTime)/1000;
                    mspeed=(sessionBytes/1024.0)/elapsed;
                    speed=mspeed;
                    //end speedtest
                    if (totalSize>0) percent= (int)Math.round((double)transferred/totalSize*100);
                    notifyChanged();
                    // adapt report interval to speed
                    if(j>30) speedInterval = (int)(Math.round(mspeed)/4 + 1);
                    if (speedInterval<=0) speedInterval = 1;
                }
            }
            reader.close();
            // Pending characters are flushed before close so the last partial buffer reaches the
            // destination.
            writer.flush();
            writer.close();
            stopped=true;
            notifyChanged();


        } catch (IOException ex) {
            // Unlike the byte loops, every IOException here marks the transfer as failed.
            failed=true;
            try {
                reader.close();
                writer.flush();
                writer.close();
                stopped=true;
                notifyChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void copyStream()
    {
        try {
            int readInc;
            byte[] buff;
            double elapsed;
            int j=0;
            double mspeed;
            int speedInterval = 3;
            startTime=(new Date()).getTime();
            buff=new byte[byteBufferSize];
            while( ( readInc= input.read( buff ) ) != -1 && !stopped)
            {
                // Copy input to output
                output.write( buff, 0, readInc );
                transferred += readInc;
                sessionBytes += readInc;
                throttle();
                if ((j++)%speedInterval==0)
                {
                    //speedtest
                    elapsed= ((double)(new Date()).getTime()- startTime)/1000;
                    mspeed=(sessionBytes/1024.0)/elapsed;
                    speed=mspeed;
                    //end speedtest
                    if (totalSize>0)percent= (int)Math.round((double)transferred/totalSize*100);
                    notifyChanged();
                    // adapt report interval to speed
                    if(j>30) speedInterval = (int)(Math.round(mspeed)/4 + 1);
                    // If elapsed is still zero the speed is infinite, Math.round gives
                    // Long.MAX_VALUE, and Long.MAX_VALUE/4+1 cast to int is 0; that would make the
                    // modulo above divide by zero, so the interval is kept at least 1.
                    if (speedInterval<=0) speedInterval = 1;
                }
            }
            input.close();
            output.flush();
            output.close();
            stopped=true;
            notifyChanged();
        }
        catch (SocketException ex)
        {
            try {
                input.close();
                output.flush();
                output.close();
                if (transferred!=totalSize)
                {
                    failed=true;
                    truncated=true;
                }
                error = ex.getMessage();
                stopped = true;
                notifyChanged();
            }
            catch (IOException e) {
                if (e.getMessage().compareTo("Socket closed")!=0) failed=true;
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            // Reported as failed and truncated; the streams are not closed on this path.
            failed = true;
            truncated = true;
            error = ex.getMessage();
            stopped = true;
            notifyChanged();
            ex.printStackTrace();
        }
        catch (IOException ex) {
            try {
                if (ex.getMessage().compareTo("Socket closed")!=0)failed=true;
                // A reset before all bytes have arrived also marks the transfer as truncated.
                if (ex.getMessage().equals("Connection reset by peer"))
                {
                    if (transferred!=totalSize)
                    {
                        failed = true;
                        truncated = true;
                    }
                }
                error = ex.getMessage();
                input.close();
                output.flush();
                output.close();
                stopped=true;
                notifyChanged();
            } catch (IOException e) {
                if (e.getMessage().compareTo("Socket closed")!=0)failed=true;
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void uploadHttp() {
    	System.out.println("started http upload thread");
        if (this.ftp.getPlatformType()==2) {}
        else
        {
            this.ftp.getPlatformType();
        }
        try
        {
            int readInc;
            byte[] buff;
            double elapsed;
            startTime=(new Date()).getTime();
            buff=new byte[uploadBufferSize];

            String ip = null;
            // hashed local address, sent as IP header
            try {
                // Resolves the local host name, takes the first address and replaces it with its
                // Md5 hex digest. On any error ip stays null, and the header then carries the text
                // "null".
                InetAddress[] iaddr = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                ip = iaddr[0].getHostAddress();

                Md5 md5 = new Md5();
                md5.updateRange(ip.getBytes(), 0, ip.length());
                ip = Md5.toHex(md5.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean gzip = false;
            // Compression is chosen by the text gz=true appearing anywhere in the URL.
            if (url.toString().indexOf("gz=true")!=-1)
            {
                gzip = true;
            }
            notifyChanged();
            // When no input is available, one request with an empty body is sent so the server is
            // still contacted.
            if(input.available()<=0)
            {
                // nothing to send: one empty request
                URLConnection connection=null;
                // On a Unix platform an http connection is built by reflection through that class's
                // (URL, String, int) constructor; otherwise the URL opens it.
                if (this.ftp.isUnixPlatform() && url.getProtocol().equals("http"))
                {
                    try {
                        Class cls = Class.forName("sun.net.www.protocol.http.HttpURLConnection");
                        Object argList[] = {url, url.getHost(), new Integer(url.getPort())};
                        connection = (URLConnection) cls.getConstructor(url.getClass(), url.getHost().getClass(), int.class).newInstance(argList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    connection = url.openConnection();
                }
                connection.setRequestProperty("PS", ""+psFlag);
                connection.setRequestProperty("IP", ""+ip);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-type","multipart/form-data");

                DataOutputStream str=null;
                GZIPOutputStream zstr = null;
                if (!gzip) str=new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                else {
                    zstr = new GZIPOutputStream(connection.getOutputStream());
                    str=new DataOutputStream(new BufferedOutputStream(zstr));
                }
                str.flush();
                if (gzip) zstr.finish();
                str.close();

                // Each response line is checked: "limit" ends the transfer, and a line starting
                // with "error" marks it failed and is kept as the error text.
                DataInputStream istr = new DataInputStream(connection.getInputStream());
                String line = "";
                while ((line=istr.readLine())!=null)
                {
                    if (line.equals("limit")) this.stopped=true;
                    if (line.startsWith("error"))
                    {
                        this.stopped = true;
                        this.failed = true;
                        this.error = line;
                    }
                }
                istr.close();


                if (this.ftp.isUnixPlatform())
                {
                }


            }
            else
            {
            // Each buffer becomes one request, so a file of 50 KiB sent with 20 KiB buffers takes
            // three requests.
            while( ( readInc= input.read( buff ) ) != -1 && !stopped){
                //sending next url
                URLConnection connection=null;
                if (this.ftp.isUnixPlatform() && url.getProtocol().equals("http"))
                {
                    try {
                        Class cls = Class.forName("sun.net.www.protocol.http.HttpURLConnection");
                        Object argList[] = {url, url.getHost(), new Integer(url.getPort())};
                        connection = (URLConnection) cls.getConstructor(url.getClass(), url.getHost().getClass(), int.class).newInstance(argList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    connection = url.openConnection();
                }
                connection.setRequestProperty("PS", ""+psFlag);
                connection.setRequestProperty("IP", ""+ip);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-type","multipart/form-data");

                
                DataOutputStream str=null;
                GZIPOutputStream zstr = null;

                if (!gzip) str=new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                else {
                    // Each chunk gets its own gzip stream with a buffer of readInc bytes, so every
                    // request body is a complete gzip member.
                    zstr = new GZIPOutputStream(connection.getOutputStream(), readInc);
                }
                if (gzip) {
                    zstr.write(buff,0,readInc);
                    zstr.finish();
                    zstr.close();
                }
                else {
                    str.write(buff,0,readInc);
                    str.flush();
                    str.close();
                }
                // Counts uncompressed bytes, and is updated after the body is written but before
                // the response is read.
                transferred += readInc;
                sessionBytes += readInc;
                throttle();

                DataInputStream istr = new DataInputStream(connection.getInputStream());
                String line = "";
                if (this.ftp.isUnixPlatform())
                {
                    StringBuffer sb = new StringBuffer();
                    int b;
                    // The whole response is read as one string and stops at a zero byte or at end
                    // of stream, so "limit" matches only if it is the entire body.
                    while ((b=istr.read())>0)
                    {
                        sb.append((char)b);
                    }
                    line = new String(sb);
                    if (line.equals("limit")) this.stopped=true;
                    if (line.startsWith("error"))
                    {
                        this.stopped = true;
                        this.failed = true;
                        this.error = line;
                    }
                }
                else
                {
                    while ((line=istr.readLine())!=null)
                    {
                        if (line.equals("limit")) this.stopped=true;
                        if (line.startsWith("error"))
                        {
                            this.stopped = true;
                            this.failed = true;
                            this.error = line;
                        }
                    }
                }
                istr.close();

                //speedtest
                elapsed= ((double)(new Date()).getTime()- startTime)/1000;
                speed=(sessionBytes/1024.0)/elapsed;

                //dynamic buffer calculate!
                int chunkSize = (int)(speed*1024*speedFactor);
                if (chunkSize<20480) chunkSize = 20480;
                setUploadBufferSize(chunkSize);
                // A new buffer is made each time, so the next read uses the new size.
                buff=new byte[uploadBufferSize];

                //end speedtest
                percent= (int)Math.round((double)transferred/totalSize*100);
                notifyChanged();
                if (this.ftp.isUnixPlatform())
                {
                }
                // next request appends: replace the value after the last '='
                String prefix = "";
                String address = url.toString();
                // Keeps everything up to and including the last '=' and puts APPE after it. For
                // example, a URL ending in "...&m=X" becomes "...&m=APPE" for every later chunk.
                // gzip was decided earlier and is not checked again.
                prefix = address.substring(0, address.lastIndexOf("=")+1);
                address = prefix+"APPE";
                this.url = new URL(address);
            }
            }

            input.close();
            stopped=true;
            notifyChanged();
        }
        catch (IOException ex) {
            try {
                if (ex.getMessage().compareTo("Socket closed")!=0)failed=true;
                input.close();
                stopped=true;
                notifyChanged();
            } catch (IOException e) {
                if (e.getMessage().compareTo("Socket closed")!=0)failed=true;
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void throttle() {
        long ahead = rateLimit > 0 ? sessionBytes * 1000 / rateLimit - ((new Date()).getTime() - startTime) : 0;
        try { if (ahead > 0) Thread.sleep(ahead); } catch (InterruptedException e) { }
    }

    public void notifyChanged()
    {
        // notifyObservers does nothing unless the changed flag is set, so setChanged must come
        // first.
        this.setChanged();
        notifyObservers();
    }

    public int getPercent() {
        // Computed from the counters rather than the percent field, which the loops refresh only
        // every few reads; 512 of 2048 gives 25.
        return (int)Math.round((double)transferred/totalSize*100);
    }

    public double getRate() {
        return speed;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytesDone() {
        return transferred;
    }

    public long getBytesTotal() {
        return totalSize;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        // The loops test this after each read, so a stop takes effect at the next buffer.
        this.stopped = stopped;
    }

    public double getElapsedTime()
    {
        // Measured from startTime, which is set when a loop begins; before run it is 0, so the
        // result is seconds since the epoch.
        return ((double)(new Date()).getTime()- startTime)/1000;
    }

    public boolean canResume() {
        return streamMode;
    }

    public boolean isHttp() {
        return http;
    }

    public void setSpeedFactor(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    public int getSpeedFactor() {
        return speedFactor;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public long getSessionBytes() {
        return sessionBytes;
    }
}
