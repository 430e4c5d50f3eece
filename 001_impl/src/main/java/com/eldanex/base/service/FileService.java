package com.eldanex.base.service;

import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Files of jobs, their transfer states and transfer logs.
 */
public class FileService {
	public FileService(IService service) {
	}

	public static List<Map<String, String>> getFilesInfo(String userId, List<File> files) { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getFiles(String spaceId, String filter, boolean all) throws Exception { throw new UnsupportedOperationException(); }
	public Map<String, String> getFile(String spaceId, String fileId) { throw new UnsupportedOperationException(); }
	public IPagedResult getXferLogs(String spaceId, String userId, String deviceId, Date from, Date to, byte status, String orderBy, boolean ascending, int pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public IPagedResult getFilesByStatus(String userId, boolean all, String spaceId, byte status, long pageSize) throws Exception { throw new UnsupportedOperationException(); }
	public void flushUsageBuffer() { throw new UnsupportedOperationException(); }
}
