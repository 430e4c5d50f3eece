package com.eldanex.base.service;

import com.eldanex.base.util.TransferBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The transfers of this run, at most max of them, reported to one handler (the Recent Transfers
 * view) as they start, end or fail.
 */
public class TransfersService {
	private static final TransfersService instance = new TransfersService();
	private final LinkedList<TransferBean> transfers = new LinkedList<>();
	private int max = 100;
	private boolean started;
	private ICallback<IEvent.EVENT, TransferBean> handler;

	public static TransfersService getInstance() {
		return instance;
	}

	public synchronized void init(int max) {
		this.max = max;
	}

	public synchronized void start() {
		started = true;
	}

	public synchronized void close() {
		started = false;
	}

	/**
	 * Newest first.
	 */
	public synchronized List<TransferBean> getReverse() {
		List<TransferBean> list = new ArrayList<>(transfers);
		java.util.Collections.reverse(list);
		return list;
	}

	public synchronized void setHandler(ICallback<IEvent.EVENT, TransferBean> handler) {
		this.handler = handler;
	}

	public synchronized void clear() {
		transfers.clear();
	}

	/**
	 * Records a transfer that begins; while the service is not started nothing is recorded.
	 */
	public synchronized TransferBean started(String status, String subject, String owner, String file, String spaceId, String fileId) {
		TransferBean tb = new TransferBean(status, subject, owner, file, spaceId, fileId);
		if (!started)
			return tb;
		transfers.add(tb);
		fire(IEvent.EVENT.XFERSTARTED, tb);
		if (transfers.size() > max)
			fire(IEvent.EVENT.REMOVED, transfers.removeFirst());
		return tb;
	}

	public synchronized void finished(TransferBean tb, String status) {
		tb.finish(status);
		fire(IEvent.EVENT.XFERPROGRESSCHANGED, tb);
	}

	public synchronized void failed(TransferBean tb, String reason) {
		tb.setStatus("Failed: " + reason);
		fire(IEvent.EVENT.XFERFAILED, tb);
	}

	private void fire(IEvent.EVENT event, TransferBean tb) {
		if (handler != null)
			handler.handleEvent(event, tb);
	}
}
