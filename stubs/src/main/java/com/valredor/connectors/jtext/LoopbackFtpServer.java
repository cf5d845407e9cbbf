// Stand-in for the FTP server that the text-file connector's FTP runs fetch events from and write
// records to: an FTP server on loopback (Apache FtpServer) for runs and tests.
package com.valredor.connectors.jtext;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server on loopback (Apache FtpServer) with one user who may write in the home folder:
 * for the FTP runs of the text-file connector and its tests.
 *
 * java LoopbackFtpServer PORT HOME-FOLDER USER PASSWORD  (runs until the process is stopped)
 */
public class LoopbackFtpServer {

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("FTP server on 127.0.0.1:" + args[0] + ", home " + new File(args[1]).getAbsolutePath());
	}

	public static FtpServer start(int port, File home, String user, String password) throws Exception {
		home.mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getAbsolutePath());
		account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(account);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}
}
