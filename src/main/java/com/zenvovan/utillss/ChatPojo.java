package com.zenvovan.utillss;

/**
 * One chat_history row: who sent it, the text, the sender's name and the time it was written.
 */
public class ChatPojo {

	private final String _fromUser;
	private final String _message;
	private final String _fromUserName;
	private final String _time;

	public ChatPojo(String fromUser, String message, String fromUserName, String time) {
		_fromUser = fromUser;
		_message = message;
		_fromUserName = fromUserName;
		_time = time;
	}

	public String getFromUser() {
		return _fromUser;
	}

	public String getMessage() {
		return _message;
	}

	public String getFromUserName() {
		return _fromUserName;
	}

	public String getTime() {
		return _time;
	}
}
