package com.eldanex.base.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A job: a sync or transfer space, or a group.
 */
public class Space {
	public Space(Map<String, String> data) { throw new UnsupportedOperationException(); }

	public String getSpaceID() { throw new UnsupportedOperationException(); }
	public String getSubject() { throw new UnsupportedOperationException(); }
	public void setSubject(String subject) { throw new UnsupportedOperationException(); }
	public String getDescription() { throw new UnsupportedOperationException(); }
	public void setDescription(String description) { throw new UnsupportedOperationException(); }
	public String getOwner() { throw new UnsupportedOperationException(); }
	public byte getType() { throw new UnsupportedOperationException(); }
	public long getCreated() { throw new UnsupportedOperationException(); }
	public long getModified() { throw new UnsupportedOperationException(); }
	public Map<String, String> getOptions() { throw new UnsupportedOperationException(); }
	public void setOptions(Map<String, String> options) { throw new UnsupportedOperationException(); }
	public Collection<Map<String, String>> getMembers() { throw new UnsupportedOperationException(); }
	public void setMembers(Collection<Map<String, String>> members) { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getFiles1() { throw new UnsupportedOperationException(); }
	public void setFiles(List<Map<String, String>> files) { throw new UnsupportedOperationException(); }
	public int getFileCount() { throw new UnsupportedOperationException(); }
}
