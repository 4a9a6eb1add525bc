/*
 * Receives command results from the Xiaomi push SDK, turns each one into a short status string and
 * forwards it to the application's shared handler. Each known command maps to a success or fail
 * text, chosen by whether the result code is zero. Any other command falls back to the reason text
 * the message carries. If the static handler has not been set, nothing is sent, so results that
 * arrive before it exists are dropped.
 */
package com.lorrera.jianzhi.service;

import android.content.Context;
import android.os.Message;

import com.lorrera.jianzhi.JianZhiApplication;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		message.getCommandArguments();
		String log;
		// Every branch below reads a result code of 0 as success and any other value as failure.
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "register:suceess";
			} else {
				log = "register:fail";
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "set-alias:success";
			} else {
				log = "set-alias:fail";
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "unset-alias:success";
			} else {
				log = "unset-alias:fail";
			}
		} else if (MiPushClient.COMMAND_SET_ACCOUNT.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "set-account:success";
			} else {
				log = "set-account:fail";
			}
		} else if (MiPushClient.COMMAND_UNSET_ACCOUNT.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "unset-account:success";
			} else {
				log = "unset-account:fail";
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "subscribe-topic:success";
			} else {
				log = "subscribe-topic:fail";
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "unsubscibe-topic:success";
			} else {
				log = "unsubscibe-topic:fail";
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == 0L) {

				log = "accept-time:success";
			} else {
				log = "accept-time:fail";
			}
		} else {
			log = message.getReason();
		}
		if (JianZhiApplication.handler != null) {
			System.out.println("MIRECERlog:" + log);
			// The message carries what 2457 and the status string in obj, so the handler's code
			// must match on that number.
			Message msg = Message.obtain();
			msg.what = 2457;
			msg.obj = log;
			JianZhiApplication.handler.sendMessage(msg);
		}
	
	}

}
