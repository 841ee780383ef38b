/*
 * Opens a local file path by means chosen from the operating-system name passed to open. On
 * Windows, executables run directly, web and image files go to the applet context's showDocument
 * when a context is given, and other files go to openOnWindows, which rechecks the JVM's own
 * os.name before choosing rundll32 or a netscape remote call. A Mac name turns the path into a
 * file URL for MRJFileUtils, falling back to a browser the user picks; any other system shows the
 * file as text in a TextViewer. Both public methods return a success flag and catch exceptions
 * instead of passing them on.
 */
package unlimited.archive;

import com.apple.mrj.MRJFileUtils;

import java.applet.AppletContext;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import unlimited.filebrowser2.TextViewer;

/**
 * Used to open a file in the default application based on the default file type
 * registered on the system.
 */
public class Browser {

    private static final String OS_WINDOWS = "Windows";

    private static final String RUNDLL = "rundll32"; 

    private static final String URL_HANDLER = "url.dll,FileProtocolHandler"; 

    private static final String NETSCAPE = "netscape"; 

    private static final String NETSCAPE_REMOTE_ARGS = "-remote openURL"; 


    /**
     * Runs rundll32 with the shell32 OpenAs entry for path and blocks until it exits; true only on
     * exit code 0, and any exception, including an interrupted wait, gives false.
     */
    public static boolean openWithOpenAsDialog(String path) {
        try {
            Process p = Runtime.getRuntime().exec(new String[] { "rundll32", "shell32.dll,OpenAs_RunDLL", path });
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Tries to open the file in the default application based on it's file type.
     */
    public static boolean open(String url, AppletContext context, String os) {
        try {
            // waitFor blocks for as long as the launched program runs, and only exit code 0 counts
            // as success.
            if (url.toLowerCase().endsWith(".exe") && os.startsWith(OS_WINDOWS)) {
                return Runtime.getRuntime().exec(new String[] { url }).waitFor() == 0;
            } else {
                // Extensions are tested on the lower-cased URL, so .HTML or .Jpg match too.
                if (os.startsWith(OS_WINDOWS) && context != null &&
                    (url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm") || url.toLowerCase().endsWith(".gif") ||
                     url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".tif") || url.toLowerCase().endsWith(".tiff"))) {
                    try {
                        // For example C:/docs/a.html becomes file:/C:/docs/a.html; a failure here
                        // returns false instead of trying the other handlers.
                        context.showDocument(new URL("file:/" + url), "_blank");
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    if (os.startsWith(OS_WINDOWS)) {
                        return openOnWindows(url);
                    } else if (os.startsWith("Mac")) {
                        return openMacUrl("file://" + url);
                    } else {
                        // A 600000-byte file exceeds 550 * 1000 and returns false unopened; a
                        // missing file reports length 0, so FileReader throws and the outer catch
                        // returns false.
                        File f = new File(url);
                        // 550kb file size limit for text viewing
                        if (f.length() > (550 * 1000))
                            return false;
                        FileReader fr = new FileReader(url);
                        BufferedReader br = new BufferedReader(fr);

                        TextViewer viewer = new TextViewer();
                        int bufCount = 0;
                        int defBufSize = 4096;
                        char buffer[] = new char[defBufSize];

                        // Reading in 4096-char chunks and appending only bufCount chars keeps a
                        // short final read from repeating stale buffer contents.
                        try {
                            while ((bufCount = br.read(buffer)) != -1)
                                viewer.append(new String(buffer, 0, bufCount));
                        } finally {
                            br.close();
                        }
                        viewer.show();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * true means exec succeeded, not that anything opened; cmd holds the command as one string
     * only for the error messages.
     */
    private static boolean openOnWindows(String url) {
        String cmd = null;

        try {
            if (isWindows()) {
                cmd = RUNDLL + " " + URL_HANDLER + " " + url;
                Process p = Runtime.getRuntime().exec(new String[] { RUNDLL, URL_HANDLER, url });
                return true;
            } else {
                cmd = NETSCAPE + " " + NETSCAPE_REMOTE_ARGS + "(" + url + ")";
                // Builds {netscape, -remote, openURL(url)}: the URL is attached in parentheses to
                // the last split word.
                String[] remoteArgs = NETSCAPE_REMOTE_ARGS.split(" ");
                String[] remoteCmd = new String[remoteArgs.length + 1];
                remoteCmd[0] = NETSCAPE;
                System.arraycopy(remoteArgs, 0, remoteCmd, 1, remoteArgs.length);
                remoteCmd[remoteCmd.length - 1] = remoteCmd[remoteCmd.length - 1] + "(" + url + ")";
                Process p = Runtime.getRuntime().exec(remoteCmd);
                try {
                    // A non-zero exit from the remote call starts netscape with the URL as its
                    // only argument, which is not waited for; true is returned either way.
                    int exitCode = p.waitFor();
                    if (exitCode != 0) // Netscape is not already running
                    {
                        cmd = NETSCAPE + " " + url;
                        Runtime.getRuntime().exec(new String[] { NETSCAPE, url });
                    }
                    return true;
                }

                catch (InterruptedException x) {
                    System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                    System.err.println("Caught: " + x);
                    return false;
                }

            }
        }

        catch (IOException x) {

            // couldn't exec browser
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + x);

            return false;
        }
    }


    /**
     * Independent of the os string given to open; a missing property counts as not Windows.
     */
    private static boolean isWindows() {
        String os = System.getProperty("os.name");
        if (os != null && os.startsWith(OS_WINDOWS))
            return true;
        else
            return false;
    }


    /**
     * When MRJFileUtils throws an IOException or its class or method is absent at runtime, falls
     * back to a browser the user picks in a load dialog, run with urlStr as its only argument.
     */
    private static boolean openMacUrl(String urlStr) {
        try {
            System.out.println("Opening " + urlStr);
            MRJFileUtils.openURL(urlStr);
            return true;
        } catch (IOException | NoSuchMethodError | NoClassDefFoundError e) {
            FileDialog fd = new FileDialog((Frame)null);
            fd.setMode(FileDialog.LOAD);
            fd.setTitle("Find Browser:");
            fd.setVisible(true);
            String dir = fd.getDirectory();
            String fn = fd.getFile();

            // Cancelling leaves directory and file null, which returns false before any exec.
            if (dir == null || dir.length() == 0 || fn == null || fn.length() == 0)
                return false;

            File browserFile = new File(dir + fn);

            if (browserFile != null) {
                String browserPath = browserFile.getPath();
                try {
                    Runtime.getRuntime().exec(new String[] { browserPath, urlStr });
                    return true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }


}
