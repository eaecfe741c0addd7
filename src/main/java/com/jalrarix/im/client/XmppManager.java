package com.jalrarix.im.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrarix.im.client.listener.MessagePacketListener;
import com.jalrarix.im.client.util.LogUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Owns IMManager's XMPP connection to XMPP_HOST:XMPP_PORT: connects, logs in and hands received
 * messages to MessagePacketListener. It never reconnects by itself: HeartbeatReceiver does, through
 * IMManager.login. Calls come from several threads.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private final IMManager imManager;

	private final String xmppHost;

	private final int xmppPort;

	/**
	 * Volatile so that the unsynchronized readers below see the latest connection. They copy it to
	 * a local first, since terminatePersistentConnection may clear it meanwhile.
	 */
	private volatile XMPPConnection connection;

	public XmppManager(IMManager imManager) {
		this.imManager = imManager;
		SharedPreferences prefs = imManager.getSharedPrefs();
		xmppHost = prefs.getString("XMPP_HOST", "");
		xmppPort = prefs.getInt("XMPP_PORT", 5222);
		// A message tells its type as <messagetype namespace="rick:message:..."/>, an element in
		// the stream's namespace; it is filed under that attribute, where getExtension looks.
		ProviderManager.getInstance().addExtensionProvider("messagetype", "jabber:client",
				new PacketExtensionProvider() {
					public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
						final String namespace = parser.getAttributeValue(null, "namespace");
						// The element is taken as empty: one next() reaches its end tag, where
						// Smack expects a provider to stop.
						parser.next();
						return new PacketExtension() {
							public String getElementName() {
								return "messagetype";
							}

							public String getNamespace() {
								return namespace;
							}

							public String toXML() {
								return "<messagetype namespace=\"" + namespace + "\"/>";
							}
						};
					}
				});
	}

	/**
	 * force drops the present connection and opens a new one; otherwise a live connection is kept
	 * (CONN_ALREAY).
	 */
	public synchronized int ConnectTask(boolean force) {
		if (!force && connection != null && connection.isConnected()) {
			return IMManager.CONN_ALREAY;
		}
		// Any old connection is closed first, even a dead one, so only one is open at a time.
		terminatePersistentConnection();
		ConnectionConfiguration config = new ConnectionConfiguration(xmppHost, xmppPort);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Smack's own reconnection is off; reconnecting is left to HeartbeatReceiver.
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
		} catch (XMPPException e) {
			Log.e(LOGTAG, "connect to " + xmppHost + ":" + xmppPort + " failed", e);
			return IMManager.CONN_UNAVLIABLE;
		}
		conn.addPacketListener(new MessagePacketListener(this), new PacketTypeFilter(Message.class));
		// Set only once connected and listened to; after a failed connect it stays null.
		connection = conn;
		return IMManager.CONN_SUCCESS;
	}

	/**
	 * force asks nothing more here, as ConnectTask(force) already opened a new connection. A failed
	 * login closes the connection, so the next try starts afresh; a refused password gives
	 * AUTH_PASSWORD_INVLIDATE, a lost connection CONN_UNAVLIABLE.
	 */
	public synchronized int LoginTask(boolean force, String username, String password) {
		if (connection == null) {
			return IMManager.CONN_UNAVLIABLE;
		}
		if (connection.isAuthenticated()) {
			return IMManager.AUTH_ALREAY;
		}
		if (username == null || username.length() == 0) {
			return IMManager.AUTH_USERNAME_INVLIDATE;
		}
		try {
			connection.login(username, password, NamespaceC.XMPP_RESOURCE_NAME);
			return IMManager.AUTH_SUCCESS;
		} catch (Exception e) {
			Log.e(LOGTAG, "login of " + username + " failed", e);
			terminatePersistentConnection();
			// Refused means an error text with not-authorized or an error code of 401; anything
			// else counts as a lost connection.
			boolean refused = e instanceof XMPPException && (String.valueOf(e.getMessage()).contains("not-authorized")
					|| ((XMPPException) e).getXMPPError() != null && ((XMPPException) e).getXMPPError().getCode() == 401);
			return refused ? IMManager.AUTH_PASSWORD_INVLIDATE : IMManager.CONN_UNAVLIABLE;
		}
	}

	public synchronized void terminatePersistentConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * A ping that the server must answer within Smack's reply timeout.
	 */
	public boolean sendHeartBeatPkg() {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isConnected()) {
			return false;
		}
		IQ ping = new IQ() {
			public String getChildElementXML() {
				return "<ping xmlns=\"urn:xmpp:ping\"/>";
			}
		};
		// The collector is made before sending, so a fast reply is not lost.
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		try {
			conn.sendPacket(ping);
			// nextResult gives null on timeout, which counts as a failed beat.
			IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			return result != null && result.getType() == IQ.Type.RESULT;
		} catch (IllegalStateException e) {
			return false;
		} finally {
			// Always removes the collector from the connection, whatever the outcome.
			collector.cancel();
		}
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = connection;
		return conn != null && conn.isAuthenticated();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public Context getContext() {
		return imManager.getContext();
	}

	public IMManager getImManager() {
		return imManager;
	}
}
