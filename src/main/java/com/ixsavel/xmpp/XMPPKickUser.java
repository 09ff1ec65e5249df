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

/**
 * Kicks a member out of a group room: a muc#admin IQ that sets the role of the member's nick to
 * none. The nick is the member's user id, the resource MyXMPP joins rooms with. Every outcome
 * goes to the listener, so setListener must come first.
 */
public class XMPPKickUser {

	Context myContext;
	XMPListener xmpListener = null;

	public XMPPKickUser(Context context) {
		myContext = context;
	}

	public void setListener(XMPListener listener) {
		xmpListener = listener;
	}

	/**
	 * isBlock only travels to the listener.
	 */
	public void kickUser(MultiUserChat multiUserChat, final String jabberId, final String userId, final String userName, final boolean isBlock) {
		try {
			IQ iq = new IQ("query", "http://jabber.org/protocol/muc#admin") {
				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
					xml.rightAngleBracket();
					xml.halfOpenElement("item");
					xml.attribute("nick", userId);
					xml.attribute("role", "none");
					xml.closeEmptyElement();
					return xml;
				}
			};
			iq.setFrom(AppConstants.appContact.csEJabberedId);
			iq.setTo(multiUserChat.getRoom());
			iq.setStanzaId(AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000);
			iq.setType(IQ.Type.set);

			// Only sent while logged in; otherwise the listener hears the failure at once.
			if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
				xmpListener.onResult(false, isBlock, jabberId, userId, userName);
				return;
			}

			Log.d("mLogs", "XMPPKickUser kickUser: iq = " + iq.toXML());
			WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(iq, new StanzaListener() {
				@Override
				public void processStanza(Stanza packet) {
					boolean isKickUser = ((IQ) packet).getType() == IQ.Type.result;
					xmpListener.onResult(isKickUser, isBlock, jabberId, userId, userName);
				}
			}, new ExceptionCallback() {
				@Override
				public void processException(Exception exception) {
					Logger.errorLog("Kick User Exception = " + exception.getMessage());
					xmpListener.onResult(false, isBlock, jabberId, userId, userName);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Kick User Exception = " + e.getMessage());
			xmpListener.onResult(false, isBlock, jabberId, userId, userName);
		}
	}

	public interface XMPListener extends EventListener {

		/**
		 * isKickUser is true when the server accepted the kick.
		 */
		public void onResult(boolean isKickUser, boolean isBlock, String jabberId, String userId, String userName);
	}
}
