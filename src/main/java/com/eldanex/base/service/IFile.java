/*
 * Map keys of file rows as getFilesInfo and the files table use them, count keys, and the transfer
 * states stored as bytes in filestatus and xferlogs.
 */
package com.eldanex.base.service;

/**
 * File fields, counts and transfer states.
 */
public interface IFile {
	public static final String FILEID = "FILEID";
	public static final String URI = "URI";
	public static final String FILENAME = "FILENAME";
	public static final String SIZE = "SIZE";
	public static final String CREATED = "CREATED";
	public static final String MODIFIED = "MODIFIED";
	public static final String STATUS = "STATUS";

	public static final String FILESCOUNT = "FILESCOUNT";
	public static final String FILESSIZE = "FILESSIZE";
	public static final String COUNTSENT = "COUNTSENT";
	public static final String COUNTRECEIVED = "COUNTRECEIVED";
	public static final String COUNTPENDINGSEND = "COUNTPENDINGSEND";
	public static final String COUNTPENDINGRECEIVE = "COUNTPENDINGRECEIVE";

	/**
	 * States 1 and 2 are the sending side and 3 and 4 the receiving side; FileService picks
	 * TOUSERID as the peer for 1 and 2 and FROMUSERID otherwise, so a new state must fit that
	 * split.
	 */
	public static final byte FILE_STATUS_PENDING_SEND = 1;
	public static final byte FILE_STATUS_SENT = 2;
	public static final byte FILE_STATUS_PENDING_RECEIVE = 3;
	public static final byte FILE_STATUS_RECEIVED = 4;
}
