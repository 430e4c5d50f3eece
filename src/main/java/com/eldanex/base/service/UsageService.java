package com.eldanex.base.service;

import com.eldanex.core.service.IService;

/**
 * Usage figures sent with login and logout. The counts the cloud reads (USAGE_* preferences) are
 * appended by the user session itself; this device keeps no further figures, so it adds nothing.
 */
public class UsageService {
	public UsageService(IService service) {
	}

	public String getUsageXML() {
		return "";
	}
}
