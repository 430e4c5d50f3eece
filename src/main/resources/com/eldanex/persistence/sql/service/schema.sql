-- The device's database, run statement by statement on first use.

-- contacts: one row per property of a device of the account or a linked device
CREATE TABLE IF NOT EXISTS contacts (
	userid VARCHAR(255) NOT NULL,
	deviceid VARCHAR(255) NOT NULL,
	name VARCHAR(255) NOT NULL,
	val VARCHAR(4000),
	PRIMARY KEY (userid, deviceid, name)
);

-- jobs
-- spaces: a job (sync, transfer) or a group, with the device that owns it
CREATE TABLE IF NOT EXISTS spaces (spaceid VARCHAR(64) PRIMARY KEY, subject VARCHAR(255), description VARCHAR(4000), owner VARCHAR(255), ownerdeviceid VARCHAR(255), type TINYINT, created BIGINT, modified BIGINT);
CREATE TABLE IF NOT EXISTS spaceoptions (spaceid VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, val VARCHAR(4000), PRIMARY KEY (spaceid, name));
CREATE TABLE IF NOT EXISTS spacemembers (spaceid VARCHAR(64) NOT NULL, userid VARCHAR(255) NOT NULL, deviceid VARCHAR(255) NOT NULL, PRIMARY KEY (spaceid, userid, deviceid));
-- files of a job as this device has them (uri is the local path)
CREATE TABLE IF NOT EXISTS files (spaceid VARCHAR(64) NOT NULL, fileid VARCHAR(64) NOT NULL, filename VARCHAR(4000), uri VARCHAR(4000), size BIGINT, modified BIGINT, created BIGINT, PRIMARY KEY (spaceid, fileid));
-- state of a file towards one peer device: pending send, sent, pending receive, received, modified is the version the peer has or gets, created when the state was set
CREATE TABLE IF NOT EXISTS filestatus (spaceid VARCHAR(64) NOT NULL, fileid VARCHAR(64) NOT NULL, userid VARCHAR(255) NOT NULL, deviceid VARCHAR(255) NOT NULL, status TINYINT, modified BIGINT, created BIGINT, PRIMARY KEY (spaceid, fileid, userid, deviceid));
-- transfer logs: sent (to) and received (from)
CREATE TABLE IF NOT EXISTS xferlogs (id BIGINT AUTO_INCREMENT PRIMARY KEY, spaceid VARCHAR(64), fileid VARCHAR(64), filename VARCHAR(4000), status TINYINT, touserid VARCHAR(255), todeviceid VARCHAR(255), fromuserid VARCHAR(255), fromdeviceid VARCHAR(255), created BIGINT);
