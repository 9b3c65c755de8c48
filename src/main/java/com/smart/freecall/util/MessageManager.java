/*
 * Stores the message list as JSON in msg.ini in the app's files directory, through a single shared
 * instance. append adds newly fetched messages after the stored ones. readTop trims the store to
 * the last 20 and returns them in reverse order. read and write handle the raw UTF-8 text, and
 * JSON conversion goes through the inherited getLocalfromCacheJson and objectToJson helpers.
 */
package com.smart.freecall.util;

import com.google.gson.JsonSyntaxException;
import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.MessageList;
import com.smart.freecall.exception.FreeCallException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MessageManager extends FileManager{
	/**
	 * Created eagerly, and the constructor is private, so newInstance always returns this same
	 * object.
	 */
	private static MessageManager _self = new MessageManager();
	
	private MessageManager(){}
	
	public static MessageManager newInstance(){
		return _self;
	}
	
	@Override
	public String read() {
		StringBuilder strBuilder = new StringBuilder();
		String mFileName = CallApplication.context.getFilesDir().getAbsolutePath() + "/msg.ini";
		BufferedReader br;
		try {
			File file = new File(mFileName);
			if(!file.exists()){
				return null;
			}
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			for (String line; (line = br.readLine()) != null;) {
				strBuilder.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBuilder.toString();
	}

	@Override
	public void write(String content) {
		// Not opened in append mode, so each call replaces the whole file. println adds a trailing
		// line break, which read drops again.
		String mFileName = CallApplication.context.getFilesDir().getAbsolutePath() + "/msg.ini";
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(mFileName), "utf-8")));
			out.println(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}

	@Override
	public void append(Object object) {
		// New messages go after the stored ones, so the stored list grows in arrival order. When
		// nothing is stored, the new list is written as given. A parse failure or
		// FreeCallException stops before write and leaves the file unchanged.
		MessageList newMsgList = (MessageList)object;
		String msgStr;
		try {
			MessageList oldMsgList = getLocalfromCacheJson("msg.ini", MessageList.class);
			if(oldMsgList!=null){
				List<Message> msgArray = oldMsgList.getMessageList();
				if(msgArray == null){
					msgArray = new ArrayList<Message>();
					oldMsgList.setMessageList(msgArray);
				}
				if(newMsgList!=null){
					List<Message> newList = newMsgList.getMessageList();
					if(newList!=null){
						msgArray.addAll(newList);
					}
				}
				
				msgStr = objectToJson(oldMsgList);
			} else {
				msgStr = objectToJson(newMsgList);
			}
			write(msgStr);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (FreeCallException e) {
			e.printStackTrace();
		}
	}
	
	public MessageList readTop(){
		MessageList oldMsgList = null;
		
		try {
			oldMsgList = getLocalfromCacheJson("msg.ini", MessageList.class);
			if(oldMsgList!=null){
				List<Message> messageList = oldMsgList.getMessageList();
				if(messageList!=null){
					int size = messageList.size();
					// Removes from the front until 20 remain; for example, 25 stored messages lose
					// the first five.
					if(size>20){
						int delNum = size-20;
						for(int i=0;i<delNum;i++){
							messageList.remove(0);
						}
					}
				}
			}
			// Saves even when nothing was trimmed. The result is null when nothing is stored or
			// the list field is null.
			if(oldMsgList!=null){
				write(objectToJson(oldMsgList));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (FreeCallException e) {
			e.printStackTrace();
		}
	
		return sortList(oldMsgList);
	}
	
	/**
	 * 将消息列表按倒序排序
	 */
	MessageList sortList(MessageList oldMsgList){
		// Builds a reversed copy and leaves the input list in its order; for example, stored
		// [a,b,c] gives [c,b,a].
		MessageList newMessageList = null;
		if(oldMsgList!=null){
			List<Message> messageList = oldMsgList.getMessageList();
			if(messageList!=null){
				List<Message> newMsgList = new ArrayList<Message>();
				int size = messageList.size();
				for(int i=size-1; i>=0; i--){
					newMsgList.add(messageList.get(i));
				}
				newMessageList = new MessageList();
				newMessageList.setMessageList(newMsgList);
			}
		}
		return newMessageList;
	}

}
