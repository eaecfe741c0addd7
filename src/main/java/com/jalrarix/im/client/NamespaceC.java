/*
 * Constants shared by the IM client. The message namespaces match the namespace attributes
 * IMManager writes in its message extensions, and NAMESPACE_USER_ADMIN is the participant that
 * receives history requests.
 */
package com.jalrarix.im.client;

public class NamespaceC
{
	public static final int	   MESSAGE_TYPE_TEXT      = 0;
	public static final int    MESSAGE_TYPE_IMAGE     = 1;

	public static final String NAMESPACE_MESSAGE_HISTORY  = "rick:message:history";
	public static final String NAMESPACE_MESSAGE_VOICE = "rick:message:voice";
	public static final String NAMESPACE_MESSAGE_ALL = "rick:message:all";
	public static final String NAMESPACE_MESSAGE_IMAGE = "rick:message:image";
	public static final String NAMESPACE_MESSAGE_TEXT = "rick:message:text";
	public static final String NAMESPACE_MESSAGE_DOWNLOADED = "rick:message:downloaded";
	
	public static final String XMPP_RESOURCE_NAME = "house365";
	public static final String NAMESPACE_USER_ADMIN = "house365";
}
