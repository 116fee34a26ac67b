package com.zenvovan.utillss;

/**
 * One chat_history row as the chat shows it: who sent it, the text and the time it was written
 * (the sender's name is not shown).
 */
public class ChatPojo {

	private final String _fromUser;
	private final String _message;
	private final String _time;

	public ChatPojo(String fromUser, String message, String fromUserName, String time) {
		_fromUser = fromUser;
		_message = message;
		_time = time;
	}

	public String getFromUser() {
		return _fromUser;
	}

	public String getMessage() {
		return _message;
	}

	public String getTime() {
		return _time;
	}
}
