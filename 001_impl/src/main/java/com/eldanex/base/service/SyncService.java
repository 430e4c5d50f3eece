package com.eldanex.base.service;

import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;

import java.util.Collection;
import java.util.Map;

/**
 * Sync jobs: rules that send a folder's new and changed files to member devices.
 */
public class SyncService {
	public SyncService(IService service) {
	}

	/**
	 * Registers the handlers of the job, file and acknowledgement messages and schedules the
	 * rules; the core service calls it at login, before the message consumer starts.
	 */
	public void start() { throw new UnsupportedOperationException(); }
	public void addRule(String owner, String subject, Collection<Map<String, String>> members, Map<String, String> options) throws Exception { throw new UnsupportedOperationException(); }
	public void updateRule(String owner, String subject, Collection<Map<String, String>> members, Map<String, String> options) throws Exception { throw new UnsupportedOperationException(); }
	public Space getRule(String spaceId) throws Exception { throw new UnsupportedOperationException(); }
	public void deleteRule(String spaceId, String reason) throws Exception { throw new UnsupportedOperationException(); }
	public void processRule(String spaceId, boolean force) throws Exception { throw new UnsupportedOperationException(); }
	public void reloadRulesXML() { throw new UnsupportedOperationException(); }
	public int getPollTime() { throw new UnsupportedOperationException(); }
	public void setPollTime(int minutes) { throw new UnsupportedOperationException(); }
}
