/*
 * Holds the account's licences as property maps, one per /licenses/license node, and answers a
 * usage check and an HTML summary from them. Every method synchronizes on the instance.
 * updateLicenses builds the new list before swapping it in, so readers see either the old set or
 * the new one whole.
 */
package com.eldanex.base.service;

import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The account's licences, as the login reply lists them under /licenses/license.
 */
public class LicenseService {
	private List<Map<String, String>> licenses = new ArrayList<>();

	public LicenseService(IService service) {
	}

	public synchronized void updateLicenses(XMLObject xml) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Node node : xml.getNodes("/licenses/license"))
			list.add(node.getProperties());
		licenses = list;
	}

	/**
	 * True where a licence has USED of TOTAL above the percentage.
	 */
	public synchronized boolean isLicenseConsumedAbovePercentage(int percent) {
		for (Map<String, String> license : licenses) {
			try {
				// The comparison uses whole numbers and no division. USED 85, TOTAL 100 and
				// percent 80 give 8500 > 8000, so the result is true. A licence whose USED or
				// TOTAL is missing or not a number is skipped by the empty catch.
				if (Long.parseLong(license.get("USED")) * 100 > percent * Long.parseLong(license.get("TOTAL")))
					return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	public synchronized String getLicenseDisplayHTML() {
		StringBuilder sb = new StringBuilder("<html><body><h3>Licences</h3>");
		if (licenses.isEmpty())
			sb.append("<p>There are no licences for this account.</p>");
		for (Map<String, String> license : licenses) {
			sb.append("<table>");
			for (Map.Entry<String, String> e : license.entrySet())
				sb.append("<tr><td>").append(XMLUtil.escape(e.getKey())).append("</td><td>").append(XMLUtil.escape(e.getValue())).append("</td></tr>");
			sb.append("</table><hr/>");
		}
		return sb.append("</body></html>").toString();
	}
}
