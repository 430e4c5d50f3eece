package com.eldanex.base.service;

import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IService;

public class LicenseService {
	public LicenseService(IService service) {
	}

	public void updateLicenses(XMLObject xml) { throw new UnsupportedOperationException(); }
	public boolean isLicenseConsumedAbovePercentage(int percent) { throw new UnsupportedOperationException(); }
	public String getLicenseDisplayHTML() { throw new UnsupportedOperationException(); }
}
