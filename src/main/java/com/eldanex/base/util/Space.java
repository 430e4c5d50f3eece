/*
 * Wraps a job's row map, reading and writing its fields through the ISpace, IUser and local key
 * constants. It also holds the job's options, members and files as separately set collections,
 * which start empty.
 */
package com.eldanex.base.util;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A job: a sync or transfer space, or a group. The data map holds SPACEID, SUBJECT, DESCRIPTION,
 * OWNER, OWNERDEVICEID (the device that owns the job), TYPE, CREATED and MODIFIED as text.
 */
public class Space {
	public static final String TYPE = "TYPE";
	public static final String MODIFIED = "MODIFIED";
	public static final String OWNERDEVICEID = "OWNERDEVICEID";
	/**
	 * Held by reference, so the setters also change the map the caller passed to the constructor.
	 */
	private final Map<String, String> data;
	private Map<String, String> options = new HashMap<>();
	private Collection<Map<String, String>> members = new ArrayList<>();
	private List<Map<String, String>> files = new ArrayList<>();

	public Space(Map<String, String> data) {
		this.data = data;
	}

	public String getSpaceID() { return data.get(ISpace.SPACEID); }
	public String getSubject() { return data.get(ISpace.SUBJECT); }
	public void setSubject(String subject) { data.put(ISpace.SUBJECT, subject); }
	public String getDescription() { return data.get(ISpace.DESCRIPTION); }
	public void setDescription(String description) { data.put(ISpace.DESCRIPTION, description); }
	public String getOwner() { return data.get(ISpace.OWNER); }
	public String getOwnerDeviceID() { return data.get(OWNERDEVICEID); }
	/**
	 * A missing TYPE counts as 0; text outside byte range, such as "200", makes parseByte throw
	 * NumberFormatException.
	 */
	public byte getType() { return Byte.parseByte(data.getOrDefault(TYPE, "0")); }
	/**
	 * The created time is read under IUser.CREATED rather than an ISpace key; a missing value
	 * gives 0.
	 */
	public long getCreated() { return Long.parseLong(data.getOrDefault(IUser.CREATED, "0")); }
	/**
	 * Missing gives 0; non-numeric text throws NumberFormatException.
	 */
	public long getModified() { return Long.parseLong(data.getOrDefault(MODIFIED, "0")); }
	public Map<String, String> getOptions() { return options; }
	public void setOptions(Map<String, String> options) { this.options = options; }
	public Collection<Map<String, String>> getMembers() { return members; }
	public void setMembers(Collection<Map<String, String>> members) { this.members = members; }
	public List<Map<String, String>> getFiles() { return files; }
	public void setFiles(List<Map<String, String>> files) { this.files = files; }
	/**
	 * Counts the current files list, which is whatever setFiles last supplied.
	 */
	public int getFileCount() { return files.size(); }
}
