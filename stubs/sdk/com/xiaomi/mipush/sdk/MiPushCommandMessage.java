// Stand-in for the Xiaomi push SDK for this app running under Robolectric: the answer to a push
// command (result code 0 = success), as MiPushClient sends it to the app's receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private final String command;

	private final long resultCode;

	private final String reason;

	private final List<String> commandArguments;

	MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.reason = reason;
		this.commandArguments = commandArguments;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}
}
