package com.eldanex.base.service;

import com.eldanex.core.service.IService;

public class UsageService {
	public UsageService(IService service) {
	}

	public String getUsageXML() { throw new UnsupportedOperationException(); }
}
