package com.eldanex.base.service;

/**
 * The personal sync program has no chat: closing it has nothing to end.
 */
public class ChatService {
	public void close() {
	}
}
