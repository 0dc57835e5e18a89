/*
 * Stand-in for the maker's org.canson library, which no registry serves: the body of a reply,
 * null when the request failed.
 */
package org.canson.utils.network;

public class QLHttpReply {
	private final String replyMsg;

	public QLHttpReply(String replyMsg) {
		this.replyMsg = replyMsg;
	}

	public Object getReplyMsg() {
		return replyMsg;
	}

	public String getReplyMsgAsString() {
		return replyMsg;
	}
}
