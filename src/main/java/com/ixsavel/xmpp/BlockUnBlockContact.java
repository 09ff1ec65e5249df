/*
 * Sends XMPP block and unblock requests, a room outcast request and a block-list fetch over the
 * application's shared connection, and reports each outcome to one registered
 * BlockUnBlockListener. Each request method builds an anonymous IQ whose child element is written
 * by hand, gives it a unique stanza ID, and sends it only when the application reports eLoggedIn.
 * Otherwise, or on any exception, the listener gets a failure at once. Replies arrive
 * asynchronously through Smack callbacks, which update the static MyXMPP.blockList before
 * notifying the listener. setListener must be called before any request, because every path,
 * success or failure, calls the listener.
 */
package com.ixsavel.xmpp;

import android.content.Context;
import android.util.Log;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;
import java.util.UUID;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BlockUnBlockContact {

	Context myContext;
	BlockUnBlockListener blockUnBlockListener=null;

	/**
	 * Creating an instance asks the application to connect. A request made before login completes
	 * does not wait: the connection-status check reports a failure at once.
	 */
	public BlockUnBlockContact(Context mycontext) {
		myContext = mycontext;
		WorkAppApplication
				.getInstance()
				.ConnectXMPP();
	}

	/**
	 * Asks a multi-user chat room, through a muc#admin query, to give a user the outcast
	 * affiliation, which bans them from the room. The item's jid attribute is the first argument,
	 * while the IQ is addressed to the third.
	 */
	public void blockXMPPUserFromGroup(final String CsUserOfBlockedUser , final String jidOfGroup , String jidOfBlockedUser) {

		// The stanza ID is the user ID plus whole seconds and a random suffix, so two requests
		// from the same user within one second still get different IDs.
		String UniqueId = AppConstants.appContact.csUserID + "_"
				+ System.currentTimeMillis() / 1000 + "_" + UUID.randomUUID();

		try {
			final IQ iq = new IQ("query", "http://jabber.org/protocol/muc#admin") {

				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder arg0) {
					IQChildElementXmlStringBuilder xml = arg0;
					// Smack has already written the half-open child start tag with its namespace.
					// This closes that tag so the item can be nested inside, and closeEmptyElement
					// then writes item as a self-closing tag.
					xml.rightAngleBracket();
					xml.halfOpenElement("item");
					xml.attribute("affiliation", "outcast");
					xml.attribute("jid", CsUserOfBlockedUser);
					xml.closeEmptyElement();
					return xml;

				}
			};
			iq.setFrom(AppConstants.appContact.csEJabberedId);
			iq.setTo(JidCreate.from(jidOfBlockedUser));
			iq.setStanzaId(UniqueId);
			iq.setType(IQ.Type.set);
			iq.toXML().toString();
			// Only a logged-in connection is used. Any other status reports a block failure at
			// once without sending anything.
			if(WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn) {
				sendIQ(iq, true,CsUserOfBlockedUser,jidOfGroup,jidOfBlockedUser);
			}else {
				blockUnBlockListener.onBlockUnBlockResult(false,true,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Group Crate Exception Message = "
					+ ((e != null) ? e.getMessage() : ""));
			blockUnBlockListener.onBlockUnBlockResult(false,true,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
		}


	}

	public void blockXMPPUser(final String  CsUserOfBlockedUser,String jidOfGroup,final String finalBlockJid){
		String UniqueId = AppConstants.appContact.csUserID + "_"
				+ System.currentTimeMillis() / 1000 + "_" + UUID.randomUUID();

		try {
			// Blocking-command request (urn:xmpp:blocking) with one item naming the JID to block.
			// No recipient is set, so the request is handled by the account's own server, which
			// keeps the block list.
			IQ iq=new IQ("block", "urn:xmpp:blocking") {

				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder arg0) {
					IQChildElementXmlStringBuilder xml = arg0;
					xml.toString();
					xml.rightAngleBracket();
					xml.halfOpenElement("item");
					xml.attribute("jid", finalBlockJid );
					xml.closeEmptyElement();
					xml.toString();
					return xml;
				}

			};
			iq.setFrom(AppConstants.appContact.csEJabberedId);
			iq.setStanzaId(UniqueId);
			iq.setType(IQ.Type.set);
			iq.toXML().toString();
			if(WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn) {
				sendIQ(iq, true,CsUserOfBlockedUser,jidOfGroup,finalBlockJid);
			}else {
				blockUnBlockListener.onBlockUnBlockResult(false,true,CsUserOfBlockedUser,finalBlockJid,jidOfGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Group Crate Exception Message = "
					+ ((e != null) ? e.getMessage() : ""));
			blockUnBlockListener.onBlockUnBlockResult(false,true,CsUserOfBlockedUser,finalBlockJid,jidOfGroup);
		}

	}


	/**
	 * Same shape as blockXMPPUser but with the unblock element. Every failure report and the later
	 * result carry isBlock false, so a successful reply removes the JID from MyXMPP.blockList.
	 */
	public void unblockXMPPUser(final String CsUserOfBlockedUser , final String jidOfGroup , String finalBlockJid){

		String UniqueId = AppConstants.appContact.csUserID + "_"
				+ System.currentTimeMillis() / 1000 + "_" + UUID.randomUUID();

		try {
			IQ iq=new IQ("unblock", "urn:xmpp:blocking") {
				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder arg0) {
					IQChildElementXmlStringBuilder xml = arg0;
					xml.toString();
					xml.rightAngleBracket();
					xml.halfOpenElement("item");
					xml.attribute("jid", finalBlockJid );
					xml.closeEmptyElement();
					xml.toString();
					return xml;
				}
			};
			iq.setFrom(AppConstants.appContact.csEJabberedId);
			iq.setStanzaId(UniqueId);
			iq.setType(IQ.Type.set);
			iq.toXML().toString();
			if(WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn) {
				sendIQ(iq, false,CsUserOfBlockedUser,jidOfGroup,finalBlockJid);
			}else {
				blockUnBlockListener.onBlockUnBlockResult(false,false,CsUserOfBlockedUser,finalBlockJid,jidOfGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Group Crate Exception Message = "
					+ ((e != null) ? e.getMessage() : ""));
			blockUnBlockListener.onBlockUnBlockResult(false,false,CsUserOfBlockedUser,finalBlockJid,jidOfGroup);
		}
	}
	/**
	 * The listener receives (blocked JID, group JID) as its last two arguments here. The callers'
	 * own early-failure paths pass them in the same order.
	 */
	private void sendIQ(final IQ iq, final boolean isBlock, final String CsUserOfBlockedUser , final String jidOfGroup , final String jidOfBlockedUser){
		try {
			Log.d("mLogs", "sendIQ: iq = "+iq.toString());
			// Smack matches the reply by stanza ID and calls the stanza listener with it. The
			// exception callback runs instead when no reply arrives or the request fails. Both run
			// asynchronously, after this method has returned.
			WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(iq, new org.jivesoftware.smack.StanzaListener() {
				@Override
				public void processStanza(org.jivesoftware.smack.packet.Stanza packet) {
					IQ iqInfo = (IQ) packet;
					// An error reply reports failure and leaves MyXMPP.blockList untouched. A
					// reply of any type other than error or result is ignored.
					if (iqInfo.getType() == IQ.Type.error) {
						blockUnBlockListener.onBlockUnBlockResult(false,isBlock,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
					} else if (iqInfo.getType() == IQ.Type.result) {
						// The shared block list changes before the listener runs, so the listener
						// already sees the new state. The entry added or removed is the blocked
						// JID argument.
						if(isBlock){
							MyXMPP.blockList.add(jidOfBlockedUser);
						}else {
							MyXMPP.blockList.remove(jidOfBlockedUser);
						}

						blockUnBlockListener.onBlockUnBlockResult(true,isBlock,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
					}
				}
			}, new ExceptionCallback() {

				@Override
				public void processException(Exception exception) {
					Logger.errorLog("Block Contact Exception = " + ((exception != null) ? exception.getMessage() : ""));
					blockUnBlockListener.onBlockUnBlockResult(false,isBlock,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
				}
			});

		} catch (Exception e) {
			// Failures while handing the IQ to the connection, such as a dropped connection, are
			// reported here synchronously rather than through the exception callback.
			e.printStackTrace();
			Logger.errorLog("Group Crate Exception Message = "
					+ ((e != null) ? e.getMessage() : ""));
			blockUnBlockListener.onBlockUnBlockResult(false,isBlock,CsUserOfBlockedUser,jidOfBlockedUser,jidOfGroup);
		}

	}

	/**
	 * Fetches the account's current block list, rebuilds MyXMPP.blockList from the reply, and then
	 * reports the outcome through onBlockListUpdate.
	 */
	public void xmppBlockList(){

		String UniqueId = AppConstants.appContact.csUserID + "_"
				+ System.currentTimeMillis() / 1000 + "_" + UUID.randomUUID();

		try {
			IQ iq=new IQ("blocklist", "urn:xmpp:blocking") {
				@Override
				protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder arg0) {
					IQChildElementXmlStringBuilder xml = arg0;
					xml.toString();
					// Finishes the start tag and adds no children, so the request is an empty
					// blocklist element sent with type get.
					xml.rightAngleBracket();
					return xml;
				}

			};

			iq.setFrom(AppConstants.appContact.csEJabberedId);
			iq.setStanzaId(UniqueId);
			iq.setType(IQ.Type.get);


			if(WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn) {
                WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(iq, new org.jivesoftware.smack.StanzaListener() {
                    @Override
                    public void processStanza(Stanza sp) throws SmackException.NotConnectedException, InterruptedException {
                        // The reply is serialized back to XML text so it can be reparsed as a DOM
                        // and its items walked.
                        String stanza = sp.toXML().toString();
                        IQ iqInfo = (IQ) sp;
                        if (iqInfo.getType() == IQ.Type.error) {
                            blockUnBlockListener.onBlockListUpdate(false);
                        } else if (iqInfo.getType() == IQ.Type.result) {
                        	// The list is cleared only on a result reply, so an error or a timeout
                        	// keeps the previous list. After clearing, the list holds exactly the
                        	// JIDs in this reply.
                        	MyXMPP.blockList.clear();

                            XMLParser parser = new XMLParser();
                            Document doc = parser.getDomElement(stanza); // getting DOM element
                            Element rootElement = doc.getDocumentElement();

                            NodeList nl = rootElement.getChildNodes();

                            // Example: the reply <iq type='result'><blocklist
                            // xmlns='urn:xmpp:blocking'><item jid='a@x'/><item
                            // jid='b@x'/></blocklist></iq> leaves the list as a@x then b@x, and an
                            // empty blocklist leaves it empty. Text nodes fail the name check and
                            // have no attributes.
                            for (int i = 0; i < nl.getLength(); i++) {

                                Node upNode = nl.item(i);
                                if (upNode.getNodeName().equalsIgnoreCase(
                                        "blocklist")) {
                                    NodeList nlOne = upNode.getChildNodes();
                                    for (int j = 0; j < nlOne.getLength(); j++) {
                                        upNode = nlOne.item(j);
                                        if (upNode.getNodeName().equalsIgnoreCase(
                                                "item")) {
                                            if (upNode.getAttributes() != null) {
                                                Node csJidNode = upNode.getAttributes()
                                                        .getNamedItem("jid");
                                                MyXMPP.blockList.add(csJidNode.getNodeValue());
                                            }
                                        }
                                    }
                                }
                            }


                            blockUnBlockListener.onBlockListUpdate(true);
                        }
                    }
                }, new ExceptionCallback() {

                    @Override
                    public void processException(Exception exception) {
                        Logger.errorLog("Block Contact Exception = " + ((exception != null) ? exception.getMessage() : ""));
                        blockUnBlockListener.onBlockListUpdate(false);
                    }
                });

            } else {
                blockUnBlockListener.onBlockListUpdate(false);
            }

		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorLog("Group Crate Exception Message = "
					+ ((e != null) ? e.getMessage() : ""));
			blockUnBlockListener.onBlockListUpdate(false);
		}
	}



	/**
	 * Holds a single listener, and a later call replaces the earlier one. It must be set before
	 * any request method runs.
	 */
	public void setListener(BlockUnBlockListener listener)
	{
		this.blockUnBlockListener = listener;
	}


	/**
	 * onBlockUnBlockResult follows each block, unblock or outcast request and says whether it
	 * succeeded and which kind it was. onBlockListUpdate follows each block-list fetch.
	 */
	public interface BlockUnBlockListener extends EventListener {

		public void onBlockUnBlockResult(boolean isSuccess, boolean isBlock, String csUserId, String csJabberedId, String strLinkedJabberIdOrgadID );

		public void onBlockListUpdate(boolean isSuccess);

	}

	
}
