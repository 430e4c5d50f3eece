/*
 * Covers two rules. Moving the data directory through DownloadService records the new path in the
 * properties file under INSTALLDIR and leaves the old files in place. LicenseService reports usage
 * thresholds from a login reply's licence list.
 */
package com.eldanex.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.xml.XMLObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data folder and licence rules of the settings and licence views.
 */
class DeviceRulesTest {
	@Test
	void aNewDataFolderIsRecordedAndTheOldFilesStay(@TempDir File dir) throws Exception {
		EldanexProperties.setProperty(IPreferences.INSTALLDIR, dir.getAbsolutePath());
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, new File(dir, "data").getAbsolutePath());
		new File(dir, "data/job").mkdirs();
		new File(dir, "data/job/a.txt").createNewFile();
		File to = new File(dir, "moved");
		// The target does not exist beforehand, so setDataDirectory must create it.
		DownloadService.setDataDirectory(to.getPath());
		assertTrue(to.isDirectory());
		assertTrue(new File(dir, "data/job/a.txt").exists());
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "eldanex.properties"))) {
			p.load(in);
		}
		assertEquals(to.getAbsolutePath(), p.getProperty(IPreferences.DOWNLOADPATH));
	}

	@Test
	void licencesComeFromTheLoginReply() throws Exception {
		// The licence calculations need no service, so null is passed.
		LicenseService licenses = new LicenseService(null);
		assertFalse(licenses.isLicenseConsumedAbovePercentage(80));
		licenses.updateLicenses(new XMLObject("<response><licenses><license><NAME>Sync</NAME><USED>9</USED><TOTAL>10</TOTAL></license></licenses></response>"));
		// 9 of 10 used is 90%, which is above 80 but not above 90, so the threshold comparison is
		// strict.
		assertTrue(licenses.isLicenseConsumedAbovePercentage(80));
		assertFalse(licenses.isLicenseConsumedAbovePercentage(90));
		assertTrue(licenses.getLicenseDisplayHTML().contains("Sync"));
	}
}
