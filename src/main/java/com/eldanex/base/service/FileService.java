package com.eldanex.base.service;

import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.PagedQuery;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.core.service.IService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Files of jobs, their transfer states towards each peer device and transfer logs.
 */
public class FileService {
	private final IService service;

	public FileService(IService service) {
		this.service = service;
	}

	private IPersistenceService db() {
		return service.getPersistenceService();
	}

	/**
	 * URI, FILENAME, SIZE, MODIFIED, CREATED and a FILEID made from the user and the path.
	 */
	public static List<Map<String, String>> getFilesInfo(String userId, List<File> files) {
		List<Map<String, String>> list = new ArrayList<>();
		for (File file : files) {
			Map<String, String> info = new HashMap<>();
			info.put(IFile.URI, file.getAbsolutePath());
			info.put(IFile.FILENAME, file.getName());
			info.put(IFile.SIZE, Long.toString(file.length()));
			info.put(IFile.MODIFIED, Long.toString(file.lastModified()));
			long created = file.lastModified();
			try {
				created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
			} catch (Exception e) {
			}
			info.put(IFile.CREATED, Long.toString(created));
			info.put(IFile.FILEID, UUID.nameUUIDFromBytes((userId + ":" + file.getAbsolutePath()).getBytes(StandardCharsets.UTF_8)).toString());
			list.add(info);
		}
		return list;
	}

	/**
	 * The job's files whose name is like filter (all when null); without all, not those still
	 * to be received.
	 */
	public List<Map<String, String>> getFiles(String spaceId, String filter, boolean all) throws Exception {
		String sql = "SELECT * FROM files f WHERE spaceid=? AND filename LIKE ?";
		List<Object> params = new ArrayList<>(List.of(spaceId, filter == null ? "%" : filter));
		if (!all) {
			sql += " AND NOT EXISTS (SELECT 1 FROM filestatus s WHERE s.spaceid=f.spaceid AND s.fileid=f.fileid AND s.status=?)";
			params.add(IFile.FILE_STATUS_PENDING_RECEIVE);
		}
		return db().query(sql + " ORDER BY filename", params.toArray());
	}

	/**
	 * The file's row, empty when the job has no such file.
	 */
	public Map<String, String> getFile(String spaceId, String fileId) {
		try {
			List<Map<String, String>> rows = db().query("SELECT * FROM files WHERE spaceid=? AND fileid=?", spaceId, fileId);
			if (!rows.isEmpty())
				return rows.get(0);
		} catch (Exception e) {
			LogService.log("Failed to read file " + fileId + " because " + e.getMessage(), Level.WARNING);
		}
		return new HashMap<>();
	}

	/**
	 * Logs of one status (sent or received) whose peer user and device are like userId and deviceId
	 * ("%" for any), between from and to where given.
	 */
	public IPagedResult getXferLogs(String spaceId, String userId, String deviceId, Date from, Date to, byte status, String orderBy, boolean ascending, int pageSize) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT * FROM xferlogs WHERE spaceid LIKE ? AND status=? AND COALESCE(touserid, fromuserid) LIKE ? AND COALESCE(todeviceid, fromdeviceid) LIKE ?");
		List<Object> params = new ArrayList<>(List.of(spaceId == null ? "%" : spaceId, status, userId == null ? "%" : userId, deviceId == null ? "%" : deviceId));
		if (from != null) {
			sql.append(" AND created >= ?");
			params.add(from.getTime());
		}
		if (to != null) {
			sql.append(" AND created <= ?");
			params.add(to.getTime());
		}
		String order = ascending ? " ASC" : " DESC";
		sql.append(" ORDER BY ").append(orderBy != null && orderBy.matches("[A-Za-z]+") ? orderBy : IUser.CREATED).append(order).append(", id").append(order);
		return new PagedQuery(db(), sql.toString(), params.toArray(), pageSize);
	}

	/**
	 * Files in a status towards their peers, newest first; the peer is TOUSERID for sending states
	 * and FROMUSERID for receiving ones. Without all, only those of peer userId.
	 */
	public IPagedResult getFilesByStatus(String userId, boolean all, String spaceId, byte status, long pageSize) throws Exception {
		String peer = status == IFile.FILE_STATUS_PENDING_SEND || status == IFile.FILE_STATUS_SENT ? IUser.TOUSERID : IUser.FROMUSERID;
		String sql = "SELECT s.spaceid, s.fileid, f.filename, s.status, s.userid AS " + peer + ", s.deviceid, s.created FROM filestatus s JOIN files f ON f.spaceid=s.spaceid AND f.fileid=s.fileid"
				+ " WHERE s.status=? AND s.spaceid LIKE ? AND s.userid LIKE ? ORDER BY s.created DESC, f.filename";
		return new PagedQuery(db(), sql, new Object[] { status, spaceId == null ? "%" : spaceId, all || userId == null ? "%" : userId }, pageSize);
	}

	/**
	 * Stores or replaces a file of a job.
	 */
	public void saveFile(String spaceId, Map<String, String> file) throws Exception {
		db().update("MERGE INTO files (spaceid, fileid, filename, uri, size, modified, created) KEY (spaceid, fileid) VALUES (?, ?, ?, ?, ?, ?, ?)", spaceId, file.get(IFile.FILEID), file.get(IFile.FILENAME),
				file.get(IFile.URI), file.get(IFile.SIZE), file.get(IFile.MODIFIED), file.get(IFile.CREATED));
	}

	/**
	 * Sets the state of a file towards a peer device; modified is the version concerned.
	 */
	public void setStatus(String spaceId, String fileId, String userId, String deviceId, byte status, long modified) throws Exception {
		db().update("MERGE INTO filestatus (spaceid, fileid, userid, deviceid, status, modified, created) KEY (spaceid, fileid, userid, deviceid) VALUES (?, ?, ?, ?, ?, ?, ?)", spaceId, fileId, userId, deviceId, status,
				modified, System.currentTimeMillis());
	}

	/**
	 * Logs a file sent to or received from a peer device.
	 */
	public void log(String spaceId, String fileId, String fileName, byte status, String userId, String deviceId) throws Exception {
		boolean sent = status == IFile.FILE_STATUS_SENT;
		db().update("INSERT INTO xferlogs (spaceid, fileid, filename, status, touserid, todeviceid, fromuserid, fromdeviceid, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", spaceId, fileId, fileName, status,
				sent ? userId : null, sent ? deviceId : null, sent ? null : userId, sent ? null : deviceId, System.currentTimeMillis());
	}

	/**
	 * Forgets a file of a job and its states (the logs stay).
	 */
	public void deleteFile(String spaceId, String fileId) throws Exception {
		db().update("DELETE FROM filestatus WHERE spaceid=? AND fileid=?", spaceId, fileId);
		db().update("DELETE FROM files WHERE spaceid=? AND fileid=?", spaceId, fileId);
	}

	/**
	 * Transfers are written to the database as they happen, so no usage is buffered here.
	 */
	public void flushUsageBuffer() {
	}
}
