package unlimited.ftp;

import java.io.File;
import java.util.Collections;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Embedded Apache FtpServer on a free loopback port, for tests:
 * {@code int port = server.start(root, "user", "pw"); ... server.stop();}
 */
public class TestFtpServer {
  FtpServer server;

  /** Starts a server whose one user has rootDir as writable home; returns the port. */
  public int start(File rootDir, String user, String password) throws Exception {
    FtpServerFactory sf = new FtpServerFactory();
    ListenerFactory lf = new ListenerFactory();
    lf.setServerAddress("127.0.0.1");
    lf.setPort(0);
    DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
    dc.setPassiveAddress("127.0.0.1");
    dc.setPassiveExternalAddress("127.0.0.1");
    dc.setActiveLocalAddress("127.0.0.1");
    lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
    sf.addListener("default", lf.createListener());
    UserManager um = new PropertiesUserManagerFactory().createUserManager();
    BaseUser u = new BaseUser();
    u.setName(user);
    u.setPassword(password);
    u.setHomeDirectory(rootDir.getAbsolutePath());
    u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
    um.save(u);
    sf.setUserManager(um);
    server = sf.createServer();
    server.start();
    return ((DefaultFtpServer) server).getListener("default").getPort();
  }

  public void stop() {
    if (server != null) {
      server.stop();
    }
  }
}
