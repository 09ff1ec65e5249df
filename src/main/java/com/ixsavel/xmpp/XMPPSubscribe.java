package com.ixsavel.xmpp;

import android.content.Context;
import android.util.Log;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.EntityBareJid;

/**
 * Subscribes a member to a group room, or ends the subscription, with the server's MUC/Sub IQs
 * (urn:xmpp:mucsub:0). A subscribed member gets the room's messages, affiliation, subject and
 * configuration changes without being joined to the room. The member's nick is their user id,
 * the same resource MyXMPP joins rooms with. Every outcome goes to the listener, so setListener
 * must come first.
 */
public class XMPPSubscribe {

	private static final String MUCSUB_NAMESPACE = "urn:xmpp:mucsub:0";

	/** Event nodes a new subscription asks for. */
	private static final String[] SUBSCRIBE_NODES = {"urn:xmpp:mucsub:nodes:messages",
			"urn:xmpp:mucsub:nodes:affiliations", "urn:xmpp:mucsub:nodes:subject",
			"urn:xmpp:mucsub:nodes:config"};

	Context myContext;
	XMPPSubscribeListener xmppSubscribeListener = null;

	public XMPPSubscribe(Context context) {
		myContext = context;
	}

	public void setListener(XMPPSubscribeListener listener) {
		xmppSubscribeListener = listener;
	}

	public void addSubscription(EntityBareJid room, final String jabberId, final String userId, String userName) {
		try {
			IQ iq = new IQ("subscribe", MUCSUB_NAMESPACE) {
				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
					xml.attribute("jid", jabberId);
					xml.attribute("nick", userId);
					xml.rightAngleBracket();
					for (String node : SUBSCRIBE_NODES) {
						xml.halfOpenElement("event");
						xml.attribute("node", node);
						xml.closeEmptyElement();
					}
					return xml;
				}
			};
			iq.setTo(room);
			sendIQ(iq, false, jabberId, userId, userName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Subscribe Exception = " + e.getMessage());
			xmppSubscribeListener.onSubscribeResult(false, false, jabberId, userId, userName);
		}
	}

	/**
	 * isBlock only travels to the listener: the member leaves or is removed from the group.
	 */
	public void removeSubscription(MultiUserChat multiUserChat, final String jabberId, String userId, String userName, boolean isBlock) {
		try {
			IQ iq = new IQ("unsubscribe", MUCSUB_NAMESPACE) {
				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
					xml.attribute("jid", jabberId);
					xml.setEmptyElement();
					return xml;
				}
			};
			iq.setTo(multiUserChat.getRoom());
			sendIQ(iq, isBlock, jabberId, userId, userName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Unsubscribe Exception = " + e.getMessage());
			xmppSubscribeListener.onSubscribeResult(false, isBlock, jabberId, userId, userName);
		}
	}

	/**
	 * Sends a set IQ with the stanza id convention of the other IQs (user id + "_" + seconds).
	 * isSubscribed reports whether the server answered with a result; without a login the
	 * request is not sent and fails at once.
	 */
	private void sendIQ(IQ iq, final boolean isBlock, final String jabberId, final String userId, final String userName) throws Exception {
		iq.setFrom(AppConstants.appContact.csEJabberedId);
		iq.setStanzaId(AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000);
		iq.setType(IQ.Type.set);

		if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
			xmppSubscribeListener.onSubscribeResult(false, isBlock, jabberId, userId, userName);
			return;
		}

		Log.d("mLogs", "XMPPSubscribe sendIQ: iq = " + iq.toXML());
		WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(iq, new StanzaListener() {
			@Override
			public void processStanza(Stanza packet) {
				boolean isSubscribed = ((IQ) packet).getType() == IQ.Type.result;
				xmppSubscribeListener.onSubscribeResult(isSubscribed, isBlock, jabberId, userId, userName);
			}
		}, new ExceptionCallback() {
			@Override
			public void processException(Exception exception) {
				Logger.errorLog("Subscribe Exception = " + exception.getMessage());
				xmppSubscribeListener.onSubscribeResult(false, isBlock, jabberId, userId, userName);
			}
		});
	}

	public interface XMPPSubscribeListener extends EventListener {

		/**
		 * isSubscribed is true when the server accepted the (un)subscription.
		 */
		public void onSubscribeResult(boolean isSubscribed, boolean isBlock, String jabberId, String userId, String userName);
	}
}
