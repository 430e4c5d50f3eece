/*
 * Stores jobs through the persistence service of the given IService: the job in spaces, its
 * options in spaceoptions and its members (user and device pairs) in spacemembers. Reads build a
 * Space or an XML element from those tables; getSpace also adds live counts from files, xferlogs
 * and filestatus. Writes publish SPACECHANGED so listeners reload. saveSpace does the
 * insert-or-update that addSpace and other callers share. Deleting a job removes its member,
 * file-state, file, log and option rows.
 */
package com.eldanex.base.service;

import com.eldanex.base.util.Space;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.core.service.IService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Jobs (spaces): their members, options and files.
 */
public class SpaceService {
	/**
	 * Counts that getSpace adds to the options; they are never stored as options.
	 */
	private static final Set<String> COUNTS = Set.of(IFile.FILESCOUNT, IFile.FILESSIZE, IFile.COUNTSENT, IFile.COUNTRECEIVED, IFile.COUNTPENDINGSEND, IFile.COUNTPENDINGRECEIVE);
	private final IService service;

	public SpaceService(IService service) {
		this.service = service;
	}

	private IPersistenceService db() {
		return service.getPersistenceService();
	}

	/**
	 * The same name, type and owner device always give the same id.
	 */
	public static String createSpaceID(String name, byte type, String deviceId) {
		// Name, type and device are joined with # and hashed into a name-based UUID, for example
		// Photos#2#dev1; changing any of the three gives a different job.
		return UUID.nameUUIDFromBytes((name + "#" + type + "#" + deviceId).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * A name that can be a folder name on every device: 1 to 64 characters, none of \ / : * ? " < > |
	 * or control characters, and not only dots.
	 */
	public static boolean isValidSubjectName(String subject) {
		// Examples: Report 2 passes, a/b and .. fail, and a 65-character name fails on length.
		return subject != null && subject.matches("[^\\\\/:*?\"<>|\\x00-\\x1f]{1,64}") && !subject.matches("\\.+");
	}

	public List<Space> getSpaces(Collection<Byte> types) {
		List<Space> spaces = new ArrayList<>();
		try {
			// The type filter runs on each row here, not in SQL, and rows come newest first. A
			// failure partway through is logged and the jobs read so far are returned.
			for (Map<String, String> row : db().query("SELECT * FROM spaces ORDER BY created DESC"))
				if (types.contains(Byte.parseByte(row.get(Space.TYPE))))
					spaces.add(load(row, false));
		} catch (Exception e) {
			LogService.log("Failed to read jobs because " + e.getMessage(), Level.WARNING);
		}
		return spaces;
	}

	/**
	 * The job with its options, the counts among them, its members and, if asked, its files.
	 */
	public Space getSpace(String spaceId, boolean withFiles) throws Exception {
		List<Map<String, String>> rows = db().query("SELECT * FROM spaces WHERE spaceid=?", spaceId);
		if (rows.isEmpty())
			throw new Exception("Job not found");
		return load(rows.get(0), withFiles);
	}

	private Space load(Map<String, String> row, boolean withFiles) throws Exception {
		Space space = new Space(row);
		String id = space.getSpaceID();
		space.setOptions(getOptions(id));
		// The counts go in after the stored options, so they win over any option with the same
		// name. setOption refuses those names, so saving these options back never stores the
		// counts. The placeholders are numbered, so one space id serves all six subqueries.
		space.getOptions().putAll(db().query("SELECT (SELECT COUNT(*) FROM files WHERE spaceid=?1) AS filescount, (SELECT COALESCE(SUM(size), 0) FROM files WHERE spaceid=?1) AS filessize,"
				+ " (SELECT COUNT(*) FROM xferlogs WHERE spaceid=?1 AND status=?2) AS countsent, (SELECT COUNT(*) FROM xferlogs WHERE spaceid=?1 AND status=?3) AS countreceived,"
				+ " (SELECT COUNT(*) FROM filestatus WHERE spaceid=?1 AND status=?4) AS countpendingsend, (SELECT COUNT(*) FROM filestatus WHERE spaceid=?1 AND status=?5) AS countpendingreceive", id,
				IFile.FILE_STATUS_SENT, IFile.FILE_STATUS_RECEIVED, IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_PENDING_RECEIVE).get(0));
		space.setMembers(getMembers(id));
		if (withFiles)
			space.setFiles(service.getFilesService().getFiles(id, null, true));
		return space;
	}

	private Map<String, String> getOptions(String spaceId) throws Exception {
		Map<String, String> options = new HashMap<>();
		// A row lacking a VAL entry gives an empty value rather than no entry.
		for (Map<String, String> row : db().query("SELECT name, val FROM spaceoptions WHERE spaceid=?", spaceId))
			options.put(row.get("NAME"), row.getOrDefault("VAL", ""));
		return options;
	}

	/**
	 * &lt;space&gt; with the job's fields, &lt;options&gt;, &lt;members&gt; and, if asked,
	 * &lt;files&gt; (FILEID, FILENAME, SIZE, MODIFIED, CREATED of each).
	 */
	public String getSpaceAsXML(String spaceId, boolean withFiles) throws Exception {
		List<Map<String, String>> rows = db().query("SELECT * FROM spaces WHERE spaceid=?", spaceId);
		if (rows.isEmpty())
			throw new Exception("Job not found");
		StringBuilder xml = new StringBuilder("<space>").append(XMLUtil.mapToXML(rows.get(0)));
		// Unlike getSpace, this adds no counts: the options are only those stored.
		xml.append("<options>").append(XMLUtil.mapToXML(getOptions(spaceId))).append("</options><members>");
		for (Map<String, String> member : getMembers(spaceId))
			xml.append("<member>").append(XMLUtil.mapToXML(member)).append("</member>");
		xml.append("</members>");
		if (withFiles) {
			xml.append("<files>");
			// Only five columns are sent; every other column of files is left out.
			for (Map<String, String> file : db().query("SELECT fileid, filename, size, modified, created FROM files WHERE spaceid=?", spaceId))
				xml.append("<file>").append(XMLUtil.mapToXML(file)).append("</file>");
			xml.append("</files>");
		}
		return xml.append("</space>").toString();
	}

	/**
	 * Adds the job, owned by this device, or updates it (members are added to its members); each
	 * file given becomes pending send to each member.
	 */
	public void addSpace(String parentSpaceId, String spaceId, String owner, String subject, String description, Collection<Map<String, String>> members, List<Map<String, String>> files, Map<String, String> options, byte type, long timestamp, boolean sendEmailNotification, boolean sendMesgInEmail) throws Exception {
		// The owner device is always this one. Members are only ever added here, and timestamp
		// becomes the created time.
		saveSpace(spaceId, owner, service.getNetworkService().getSelfDeviceID(), subject, description, type, timestamp, options, members, false);
		if (files != null) {
			for (Map<String, String> file : files) {
				service.getFilesService().saveFile(spaceId, file);
				// Members are read again after saving, so each file goes pending send to old and
				// new members alike. Each row is dated by the file's MODIFIED, which must parse as
				// a number.
				for (Map<String, String> member : getMembers(spaceId))
					service.getFilesService().setStatus(spaceId, file.get(IFile.FILEID), member.get(IUser.USERID), member.get(IUser.DEVICEID), IFile.FILE_STATUS_PENDING_SEND, Long.parseLong(file.get(IFile.MODIFIED)));
			}
		}
		EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
	}

	/**
	 * Stores the job; options (when given) replace the stored ones; members are added, or replace
	 * the stored ones when replaceMembers. Returns the members that are new.
	 */
	public List<Map<String, String>> saveSpace(String spaceId, String owner, String ownerDeviceId, String subject, String description, byte type, long created, Map<String, String> options, Collection<Map<String, String>> members, boolean replaceMembers) throws Exception {
		// Upserts by spaceid. An existing job has all these columns overwritten, and modified is
		// set to now.
		db().update("MERGE INTO spaces (spaceid, subject, description, owner, ownerdeviceid, type, created, modified) KEY (spaceid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", spaceId, subject, description, owner, ownerDeviceId, type, created,
				System.currentTimeMillis());
		// Null keeps the stored options; an empty map clears them all.
		if (options != null) {
			db().update("DELETE FROM spaceoptions WHERE spaceid=?", spaceId);
			for (Map.Entry<String, String> option : options.entrySet())
				setOption(spaceId, option.getKey(), option.getValue());
		}
		List<Map<String, String>> old = getMembers(spaceId);
		List<Map<String, String>> added = new ArrayList<>();
		List<Map<String, String>> keep = new ArrayList<>();
		// Null members add nothing; with replaceMembers, they also remove every stored member.
		for (Map<String, String> member : members == null ? List.<Map<String, String>> of() : members) {
			// Only user and device are kept, so members compare on those two alone. A member
			// missing either throws, because Map.of takes no nulls.
			Map<String, String> m = Map.of(IUser.USERID, member.get(IUser.USERID), IUser.DEVICEID, member.get(IUser.DEVICEID));
			keep.add(m);
			// A pair given twice is inserted once. Example: stored {A,B} and given {B,C} with
			// replaceMembers inserts C, deletes A and returns [C].
			if (!old.contains(m) && !added.contains(m)) {
				db().update("INSERT INTO spacemembers (spaceid, userid, deviceid) VALUES (?, ?, ?)", spaceId, m.get(IUser.USERID), m.get(IUser.DEVICEID));
				added.add(m);
			}
		}
		// Each removal goes through deleteMember, so the member's file states go too and one event
		// is published per removed member.
		if (replaceMembers)
			for (Map<String, String> m : old)
				if (!keep.contains(m))
					deleteMember(spaceId, m.get(IUser.USERID), m.get(IUser.DEVICEID));
		return added;
	}

	private void setOption(String spaceId, String option, String value) throws Exception {
		// Count names and null values are dropped without notice.
		if (!COUNTS.contains(option) && value != null)
			db().update("MERGE INTO spaceoptions (spaceid, name, val) KEY (spaceid, name) VALUES (?, ?, ?)", spaceId, option, value);
	}

	public void updateSpaceOption(String spaceId, String option, String value) throws Exception {
		setOption(spaceId, option, value);
		db().update("UPDATE spaces SET modified=? WHERE spaceid=?", System.currentTimeMillis(), spaceId);
		EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
	}

	public List<Map<String, String>> getMembers(String spaceId) throws Exception {
		List<Map<String, String>> members = new ArrayList<>();
		// Each row is copied into a new HashMap, so callers may change the maps.
		for (Map<String, String> row : db().query("SELECT userid, deviceid FROM spacemembers WHERE spaceid=?", spaceId))
			members.add(new HashMap<>(row));
		return members;
	}

	/**
	 * Removes the member and the states of the job's files towards it.
	 */
	public void deleteMember(String spaceId, String userId, String deviceId) throws Exception {
		db().update("DELETE FROM spacemembers WHERE spaceid=? AND userid=? AND deviceid=?", spaceId, userId, deviceId);
		db().update("DELETE FROM filestatus WHERE spaceid=? AND userid=? AND deviceid=?", spaceId, userId, deviceId);
		EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
	}

	/**
	 * Empties the job's files, their states and its logs.
	 */
	public void clearSpace(String spaceId) throws Exception {
		// Only database rows go; no file on disk is touched.
		for (String table : List.of("filestatus", "files", "xferlogs"))
			db().update("DELETE FROM " + table + " WHERE spaceid=?", spaceId);
		EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
	}

	/**
	 * Deletes the job here; with notify, the device owning it tells the members to delete theirs.
	 */
	public void deleteSpace(String spaceId, boolean notify) throws Exception {
		Space space = getSpace(spaceId, false);
		// getSpace throws for an unknown job before anything is removed. Only the device owning
		// the job tells the members, so deleting a received copy sends nothing back.
		if (notify && service.getNetworkService().getSelfDeviceID().equalsIgnoreCase(space.getOwnerDeviceID()))
			for (Map<String, String> member : space.getMembers())
				service.getMessageService().sendMessage(member.get(IUser.USERID), member.get(IUser.DEVICEID), IMessage.MSG_SPACE_DELETE, XMLUtil.xmlTag(ISpace.SPACEID, spaceId));
		clearSpace(spaceId);
		// Members and options go before the job row itself.
		for (String table : List.of("spacemembers", "spaceoptions", "spaces"))
			db().update("DELETE FROM " + table + " WHERE spaceid=?", spaceId);
		EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
	}
}
