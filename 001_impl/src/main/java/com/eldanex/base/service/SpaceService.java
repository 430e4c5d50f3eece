package com.eldanex.base.service;

import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Jobs (spaces): their members, options and files.
 */
public class SpaceService {
	public SpaceService(IService service) {
	}

	public static String createSpaceID(String name, byte type, String deviceId) { throw new UnsupportedOperationException(); }
	public static boolean isValidSubjectName(String subject) { throw new UnsupportedOperationException(); }
	public List<Space> getSpaces(Collection<Byte> types) { throw new UnsupportedOperationException(); }
	public Space getSpace(String spaceId, boolean withFiles) throws Exception { throw new UnsupportedOperationException(); }
	public String getSpaceAsXML(String spaceId, boolean withFiles) throws Exception { throw new UnsupportedOperationException(); }
	public void addSpace(String parentSpaceId, String spaceId, String owner, String subject, String description, Collection<Map<String, String>> members, List<Map<String, String>> files, Map<String, String> options, byte type, long timestamp, boolean sendEmailNotification, boolean sendMesgInEmail) throws Exception { throw new UnsupportedOperationException(); }
	public void updateSpaceOption(String spaceId, String option, String value) throws Exception { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getMembers(String spaceId) throws Exception { throw new UnsupportedOperationException(); }
	public void deleteMember(String spaceId, String userId, String deviceId) throws Exception { throw new UnsupportedOperationException(); }
	public void clearSpace(String spaceId) throws Exception { throw new UnsupportedOperationException(); }
	public void deleteSpace(String spaceId, boolean notify) throws Exception { throw new UnsupportedOperationException(); }
}
