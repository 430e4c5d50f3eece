/*
 * Runs sync jobs, which SpaceService stores as spaces of the sync type, and moves their files
 * between devices as messages. processRule scans a job's folder and records new and changed files
 * in filestatus as pending send to each peer. push then sends each file as a Base64 MSG_FILE
 * message and notes it in sending until a MSG_FILE_ACK arrives. The receiving handlers store the
 * job a message carries, write the file into the local job folder, pass it on to other peers and
 * acknowledge it; deletes of files and jobs travel the same way. State lives in the database,
 * except the in-flight transfers and the poll time last scheduled.
 */
package com.eldanex.base.service;

import com.eldanex.base.util.Base64;
import com.eldanex.base.util.Space;
import com.eldanex.base.util.TransferBean;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.impl.SyncHelper;
import com.eldanex.core.service.IMessageService;
import com.eldanex.core.service.IService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Stream;

/**
 * Sync jobs: rules that send a folder's new and changed files to member devices, and the messages
 * that carry jobs and files between devices. The device owning a job sends to its members; a
 * member sends back to the owner only when the job is two-way.
 */
public class SyncService {
	/**
	 * Name of the scheduled work, so scheduling again replaces the previous schedule.
	 */
	public static final String WORK = "SyncRules";
	/**
	 * Preference key holding the minutes between rule runs.
	 */
	static final String POLLTIME = "SYNCPOLLTIME";
	/**
	 * Tag that carries a file's Base64 content inside a file message; it is stripped before the
	 * file is stored.
	 */
	private static final String DATA = "DATA";
	/**
	 * Ack tag holding the file's modified time on the receiving device; the sender stores it in
	 * place of its own version.
	 */
	private static final String RECEIVEDMODIFIED = "RECEIVEDMODIFIED";
	private final IService service;
	/**
	 * Files sent and not yet acknowledged, by job, file and peer.
	 */
	private final Map<String, TransferBean> sending = new ConcurrentHashMap<>();
	/**
	 * The poll time schedule() used last, so reloadRulesXML reschedules only when the preference
	 * has changed.
	 */
	private int scheduledPollTime;

	public SyncService(IService service) {
		this.service = service;
	}

	/**
	 * Registers the handlers of the job, file and acknowledgement messages and schedules the
	 * rules; the core service calls it at login, before the message consumer starts.
	 */
	public void start() {
		IMessageService ms = service.getMessageService();
		ms.setProtocolHandler(IMessage.MSG_UPDATES_SENT, this::receiveSpace);
		ms.setProtocolHandler(IMessage.MSG_FILE, this::receiveFile);
		ms.setProtocolHandler(IMessage.MSG_FILE_ACK, this::receiveAck);
		ms.setProtocolHandler(IMessage.MSG_FILE_DELETE, this::receiveDelete);
		ms.setProtocolHandler(IMessage.MSG_SPACE_DELETE, this::receiveSpaceDelete);
		schedule();
	}

	private void schedule() {
		scheduledPollTime = getPollTime();
		Calendar start = Calendar.getInstance();
		// The first run comes one poll period from now; later runs start one period after the
		// previous run ends. With 10 minutes and a start at 9:00, the first run is at 9:10.
		start.add(Calendar.MINUTE, scheduledPollTime);
		SchedulerService.getInstance().scheduleWork(WORK, this::runRules, start, scheduledPollTime, TimeUnit.MINUTES);
	}

	/**
	 * The scheduled work: runs the enabled, non-manual rules, then sends what is pending.
	 */
	void runRules() {
		// While transfers are not allowed, nothing is scanned or sent.
		if (!service.allowTransfers())
			return;
		for (Space space : service.getSpaceService().getSpaces(List.of(ISpace.SPACE_TYPE_SYNC))) {
			// A failing job is logged and the other jobs still run.
			try {
				processRule(space.getSpaceID(), false);
			} catch (Exception e) {
				LogService.log("Failed to run job " + space.getSubject() + " because " + e.getMessage(), Level.WARNING);
			}
		}
		SyncHelper.pushUpdates(service);
	}

	public void addRule(String owner, String subject, Collection<Map<String, String>> members, Map<String, String> options) throws Exception {
		// The id comes from the subject and this device, so one device cannot hold two sync jobs
		// with the same subject.
		String id = SpaceService.createSpaceID(subject, ISpace.SPACE_TYPE_SYNC, selfDevice());
		if (!db("SELECT spaceid FROM spaces WHERE spaceid=?", id).isEmpty())
			throw new Exception("A job named " + subject + " exists");
		// options must not be null, because the description is read from it. The job starts with
		// no files; later scans record them.
		service.getSpaceService().addSpace(null, id, owner, subject, options.get(ISpace.DESCRIPTION), members, null, options, ISpace.SPACE_TYPE_SYNC, System.currentTimeMillis(), false, false);
		// Read again so the members get the stored job, not the arguments.
		sendSpace(getRule(id));
	}

	/**
	 * Stores the rule's options and members; new members get every file, and the members get the
	 * changed job.
	 */
	public void updateRule(String owner, String subject, Collection<Map<String, String>> members, Map<String, String> options) throws Exception {
		// Several jobs can share owner and subject, one per owning device; the one owned by this
		// device is taken first.
		List<Map<String, String>> rows = db("SELECT spaceid FROM spaces WHERE owner=? AND subject=? AND type=? ORDER BY CASE WHEN ownerdeviceid=? THEN 0 ELSE 1 END", owner, subject, ISpace.SPACE_TYPE_SYNC, selfDevice());
		if (rows.isEmpty())
			throw new Exception("Job not found");
		Space space = getRule(rows.get(0).get(ISpace.SPACEID));
		String id = space.getSpaceID();
		// Members are replaced, so a dropped member loses its file states. Owner, owning device,
		// description and created time are kept from the stored job.
		List<Map<String, String>> added = service.getSpaceService().saveSpace(id, space.getOwner(), space.getOwnerDeviceID(), subject, space.getDescription(), ISpace.SPACE_TYPE_SYNC, space.getCreated(), options, members, true);
		// Only the owning device sends to members, so only there do new members get every known
		// file pending send, dated by its stored MODIFIED.
		if (isOwnerDevice(space))
			for (Map<String, String> file : service.getFilesService().getFiles(id, null, false))
				for (Map<String, String> member : added)
					service.getFilesService().setStatus(id, file.get(IFile.FILEID), member.get(IUser.USERID), member.get(IUser.DEVICEID), IFile.FILE_STATUS_PENDING_SEND, Long.parseLong(file.get(IFile.MODIFIED)));
		EventService.publish(IEvent.EVENT.SPACECHANGED, id);
		sendSpace(getRule(id));
	}

	public Space getRule(String spaceId) throws Exception {
		return service.getSpaceService().getSpace(spaceId, false);
	}

	public void deleteRule(String spaceId, String reason) throws Exception {
		LogService.log("Deleting job " + spaceId + (reason == null ? "" : " because " + reason), Level.INFO);
		service.getSpaceService().deleteSpace(spaceId, true);
	}

	/**
	 * Scans the rule's folder, records new and changed files as pending send (and files gone from
	 * it, which with SYNCDELETES are deleted at the peers), then sends the job and what is pending.
	 * Without force only an enabled, non-manual rule runs.
	 */
	public synchronized void processRule(String spaceId, boolean force) throws Exception {
		Space space = getRule(spaceId);
		// With force, a disabled or manual rule still runs.
		if (!force && (!on(space, ISpace.SPACE_OPTION_ENABLED) || on(space, ISpace.SPACE_OPTION_SYNC_MANUAL)))
			return;
		// Sent files past their time are removed first, so this scan already sees the folder
		// without them.
		deleteSentFiles(spaceId);
		// The job is sent to members only when the folder changed or the run is forced. push gets
		// tell false, so it does not send the job again to each peer.
		if (scan(space) || force)
			sendSpace(space);
		push(space, false);
	}

	private boolean scan(Space space) throws Exception {
		String id = space.getSpaceID();
		List<Map<String, String>> peers = peers(space);
		File folder = new File(space.getOptions().getOrDefault(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, ""));
		// With no peers (a member of a one-way job) or no folder, nothing is recorded and nothing
		// counts as changed.
		if (peers.isEmpty() || !folder.isDirectory())
			return false;
		FileService fs = service.getFilesService();
		Map<String, Map<String, String>> known = new HashMap<>();
		for (Map<String, String> file : fs.getFiles(id, null, true))
			known.put(file.get(IFile.FILEID), file);
		Set<String> incoming = new HashSet<>();
		// Files still being received from a peer are neither treated as gone nor sent on.
		for (Map<String, String> row : db("SELECT fileid FROM filestatus WHERE spaceid=? AND status=?", id, IFile.FILE_STATUS_PENDING_RECEIVE))
			incoming.add(row.get(IFile.FILEID));
		known.keySet().removeAll(incoming);
		List<Path> found;
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			found = walk.filter(Files::isRegularFile).toList();
		}
		boolean changed = false;
		for (Path path : found) {
			File file = path.toFile();
			// Paths are made relative with / separators, so the same file has the same id on every
			// platform: a/b.txt in job J hashes J/a/b.txt.
			String name = folder.toPath().relativize(path).toString().replace(File.separatorChar, '/');
			String fileId = UUID.nameUUIDFromBytes((id + "/" + name).getBytes(StandardCharsets.UTF_8)).toString();
			// Removing each found file leaves in known only the records whose file is gone from
			// the folder.
			Map<String, String> old = known.remove(fileId);
			if (incoming.contains(fileId))
				continue;
			// The file is unchanged when both the stored size and the stored modified time match
			// the disk, compared as decimal text.
			if (old != null && old.get(IFile.SIZE).equals(Long.toString(file.length())) && old.get(IFile.MODIFIED).equals(Long.toString(file.lastModified())))
				continue;
			// The info is built with the job owner as owner; then the id and the relative name are
			// set over it.
			Map<String, String> info = FileService.getFilesInfo(space.getOwner(), List.of(file)).get(0);
			info.put(IFile.FILEID, fileId);
			info.put(IFile.FILENAME, name);
			fs.saveFile(id, info);
			// Each peer gets the change dated by the file's modified time on disk.
			for (Map<String, String> peer : peers)
				fs.setStatus(id, fileId, peer.get(IUser.USERID), peer.get(IUser.DEVICEID), IFile.FILE_STATUS_PENDING_SEND, file.lastModified());
			changed = true;
		}
		// Gone files are dropped from the records.
		for (Map<String, String> gone : known.values()) {
			// With SYNCDELETES the peers are told to delete theirs first; the null exceptions skip
			// no peer.
			if (on(space, ISpace.SPACE_OPTION_SYNC_SYNCDELETES))
				sendDelete(peers, id, gone.get(IFile.FILEID), null, null);
			fs.deleteFile(id, gone.get(IFile.FILEID));
			changed = true;
		}
		return changed;
	}

	/**
	 * Where this device sends the job's files: the members on the owning device; the owner when
	 * the job is two-way; else nowhere.
	 */
	private List<Map<String, String>> peers(Space space) {
		if (isOwnerDevice(space))
			return new ArrayList<>(space.getMembers());
		// A member of a two-way job sends only to the owner's device.
		if (on(space, ISpace.SPACE_OPTION_SYNC_SYNCTWOWAY))
			return List.of(Map.of(IUser.USERID, space.getOwner(), IUser.DEVICEID, space.getOwnerDeviceID()));
		return List.of();
	}

	private void sendSpace(Space space) throws Exception {
		// Only the device owning a job tells the members about it.
		if (isOwnerDevice(space))
			for (Map<String, String> member : space.getMembers())
				service.getMessageService().sendSpace(member.get(IUser.USERID), member.get(IUser.DEVICEID), space.getSpaceID());
	}

	/**
	 * Sends the pending files of all enabled jobs; with retry, also those sent and not yet acknowledged.
	 */
	public void pushUpdates(boolean retry) {
		// Forgetting the in-flight set lets files sent without an ack go out again.
		if (retry)
			sending.clear();
		try {
			// Jobs are picked by their pending rows, so a job with nothing pending is not touched.
			// One failure ends the whole pass and is logged.
			for (Map<String, String> row : db("SELECT DISTINCT spaceid FROM filestatus WHERE status=?", IFile.FILE_STATUS_PENDING_SEND)) {
				Space space = getRule(row.get(ISpace.SPACEID));
				// Unlike processRule, this pushes a manual job as long as it is enabled.
				if (on(space, ISpace.SPACE_OPTION_ENABLED))
					push(space, true);
			}
		} catch (Exception e) {
			LogService.log("Failed to send pending files because " + e.getMessage(), Level.WARNING);
		}
	}

	/**
	 * Sends each pending file not already on its way; with tell, the owning device first sends
	 * the job to each peer concerned.
	 */
	private synchronized void push(Space space, boolean tell) throws Exception {
		String id = space.getSpaceID();
		Set<String> told = new HashSet<>();
		// The oldest pending rows go first.
		for (Map<String, String> row : db("SELECT fileid, userid, deviceid FROM filestatus WHERE spaceid=? AND status=? ORDER BY created", id, IFile.FILE_STATUS_PENDING_SEND)) {
			String user = row.get(IUser.USERID), device = row.get(IUser.DEVICEID);
			// One key per job, file and peer; receiveAck builds the same key to match the ack.
			String key = id + "#" + row.get(IFile.FILEID) + "#" + user + "#" + device;
			if (sending.containsKey(key))
				continue;
			// The set makes each peer receive the job once per call, before its first file.
			if (tell && isOwnerDevice(space) && told.add(user + "#" + device))
				service.getMessageService().sendSpace(user, device, id);
			Map<String, String> file = service.getFilesService().getFile(id, row.get(IFile.FILEID));
			TransferBean tb = service.getFileTransferService().started("Sending", space.getSubject(), peerName(user, device), file.get(IFile.FILENAME), id, row.get(IFile.FILEID));
			try {
				// The whole file is read into memory and encoded; a file that cannot be read fails
				// only this transfer.
				String data = new Base64().encode(Files.readAllBytes(new File(file.get(IFile.URI)).toPath()));
				// The job travels without its file list, so the receiver can store the job before
				// the file.
				StringBuilder xml = new StringBuilder("<spaces>").append(service.getSpaceService().getSpaceAsXML(id, false)).append("</spaces><file>");
				for (String field : List.of(IFile.FILEID, IFile.FILENAME, IFile.SIZE, IFile.MODIFIED, IFile.CREATED))
					xml.append(XMLUtil.xmlTag(field, file.get(field)));
				xml.append(XMLUtil.xmlTag(DATA, data)).append("</file>");
				// Marked in flight before sending. On failure the mark is dropped so a later push
				// tries again, and the loop goes on with the next row.
				sending.put(key, tb);
				service.getMessageService().sendMessage(user, device, IMessage.MSG_FILE, xml.toString());
			} catch (Exception e) {
				sending.remove(key);
				service.getFileTransferService().failed(tb, e.getMessage());
			}
		}
	}

	/**
	 * A job from the device owning it: stored, and its files not yet here become pending
	 * receive.
	 */
	private synchronized void receiveSpace(XMLObject message) throws Exception {
		String from = message.getNodeText("/" + IUser.FROM), device = message.getNodeText("/" + IUser.DEVICEIDFROM);
		Space space = saveReceivedSpace(message, from);
		String id = space.getSpaceID();
		for (Node node : message.getNodes("/spaces/space/files/file")) {
			Map<String, String> file = node.getProperties();
			List<Map<String, String>> state = db("SELECT status, modified FROM filestatus WHERE spaceid=? AND fileid=? AND userid=? AND deviceid=?", id, file.get(IFile.FILEID), from, device);
			// A file is skipped when the state toward the sender already has this version, or when
			// this device has it pending send to the sender, so the local change is not
			// overwritten.
			if (!state.isEmpty() && (state.get(0).get(IFile.MODIFIED).equals(file.get(IFile.MODIFIED)) || state.get(0).get(IFile.STATUS).equals(Byte.toString(IFile.FILE_STATUS_PENDING_SEND))))
				continue;
			// The file will land in this device's job folder under its relative name.
			file.put(IFile.URI, new File(space.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER), file.get(IFile.FILENAME)).getAbsolutePath());
			service.getFilesService().saveFile(id, file);
			// Pending receive is dated by the sender's version.
			service.getFilesService().setStatus(id, file.get(IFile.FILEID), from, device, IFile.FILE_STATUS_PENDING_RECEIVE, Long.parseLong(file.get(IFile.MODIFIED)));
		}
		EventService.publish(IEvent.EVENT.SPACECHANGED, id);
	}

	/**
	 * Stores the job of a message (unless this device owns it); its folder here is
	 * &lt;data dir&gt;/&lt;subject&gt;.
	 */
	private Space saveReceivedSpace(XMLObject message, String from) throws Exception {
		Map<String, String> s = message.getProperties("/spaces/space");
		String id = s.get(ISpace.SPACEID);
		// The owning device keeps its own copy as it is; a message never rewrites it.
		if (!selfDevice().equalsIgnoreCase(s.get(Space.OWNERDEVICEID))) {
			Map<String, String> options = message.getProperties("/spaces/space/options");
			File folder = new File(DownloadService.getDataDir(), s.get(ISpace.SUBJECT));
			folder.mkdirs();
			// The local folder replaces whatever folder the owner's options named.
			options.put(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder.getAbsolutePath());
			List<Map<String, String>> members = new ArrayList<>();
			for (Node node : message.getNodes("/spaces/space/members/member"))
				members.add(node.getProperties());
			// The owner becomes the sender, and members and options are replaced. TYPE and CREATED
			// must parse as numbers.
			service.getSpaceService().saveSpace(id, from, s.get(Space.OWNERDEVICEID), s.get(ISpace.SUBJECT), s.get(ISpace.DESCRIPTION), Byte.parseByte(s.get(Space.TYPE)), Long.parseLong(s.get(IUser.CREATED)), options, members, true);
		}
		return getRule(id);
	}

	/**
	 * A file: written into the job's folder, logged as received, passed on as pending send to the
	 * other peers, and acknowledged.
	 */
	private synchronized void receiveFile(XMLObject message) throws Exception {
		String from = message.getNodeText("/" + IUser.FROM), device = message.getNodeText("/" + IUser.DEVICEIDFROM);
		Space space = saveReceivedSpace(message, from);
		String id = space.getSpaceID();
		Map<String, String> file = message.getProperties("/file");
		String fileId = file.get(IFile.FILEID), version = file.get(IFile.MODIFIED);
		TransferBean tb = service.getFileTransferService().started("Receiving", space.getSubject(), peerName(from, device), file.get(IFile.FILENAME), id, fileId);
		try {
			// DATA is taken out of the map so the content is not stored with the file record.
			file.remove(DATA);
			File target = new File(space.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER), file.get(IFile.FILENAME));
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), new Base64().decode(message.getNodeText("/file/" + DATA)));
			// With PRESERVE_TIMESTAMP the copy keeps the sender's time; otherwise it carries the
			// write time.
			if (on(space, ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP))
				target.setLastModified(Long.parseLong(version));
			file.put(IFile.URI, target.getAbsolutePath());
			file.put(IFile.SIZE, Long.toString(target.length()));
			// The stored size and modified time are those of the local copy, so the next scan here
			// sees the file as unchanged.
			file.put(IFile.MODIFIED, Long.toString(target.lastModified()));
			FileService fs = service.getFilesService();
			fs.saveFile(id, file);
			// The state toward the sender is dated by the sender's version, the value receiveSpace
			// compares.
			fs.setStatus(id, fileId, from, device, IFile.FILE_STATUS_RECEIVED, Long.parseLong(version));
			// On the owning device this passes the file on to the other members. A two-way
			// member's only peer is the owner, normally the sender, so nothing is added there.
			for (Map<String, String> peer : peers(space))
				if (!(peer.get(IUser.USERID).equalsIgnoreCase(from) && peer.get(IUser.DEVICEID).equalsIgnoreCase(device)))
					fs.setStatus(id, fileId, peer.get(IUser.USERID), peer.get(IUser.DEVICEID), IFile.FILE_STATUS_PENDING_SEND, target.lastModified());
			fs.log(id, fileId, file.get(IFile.FILENAME), IFile.FILE_STATUS_RECEIVED, from, device);
			// The ack names the sender's version, used to match its pending row, and the local
			// time, which the sender stores.
			service.getMessageService().sendMessage(from, device, IMessage.MSG_FILE_ACK, "<ack>" + XMLUtil.xmlTag(ISpace.SPACEID, id) + XMLUtil.xmlTag(IFile.FILEID, fileId) + XMLUtil.xmlTag(IFile.MODIFIED, version)
					+ XMLUtil.xmlTag(RECEIVEDMODIFIED, file.get(IFile.MODIFIED)) + "</ack>");
			service.getFileTransferService().finished(tb, "Received");
		} catch (Exception e) {
			// A failure marks the transfer failed and is rethrown. No ack goes out, so the sender
			// keeps the file pending.
			service.getFileTransferService().failed(tb, e.getMessage());
			throw e;
		}
		EventService.publish(IEvent.EVENT.SPACECHANGED, id);
	}

	/**
	 * A peer has the file: the pending send of that version becomes sent (the version is now the
	 * one the peer keeps) and is logged.
	 */
	private synchronized void receiveAck(XMLObject message) throws Exception {
		String from = message.getNodeText("/" + IUser.FROM), device = message.getNodeText("/" + IUser.DEVICEIDFROM);
		Map<String, String> ack = message.getProperties("/ack");
		String id = ack.get(ISpace.SPACEID), fileId = ack.get(IFile.FILEID);
		// The transfer ends as sent even when the row below no longer matches.
		TransferBean tb = sending.remove(id + "#" + fileId + "#" + from + "#" + device);
		if (tb != null)
			service.getFileTransferService().finished(tb, "Sent");
		// Only the row still pending at the acked version matches. If the file changed again after
		// sending, n is 0 and the newer version stays pending. created becomes now and serves as
		// the sent time for deleteSentFiles.
		int n = service.getPersistenceService().update("UPDATE filestatus SET status=?, modified=?, created=? WHERE spaceid=? AND fileid=? AND userid=? AND deviceid=? AND status=? AND modified=?", IFile.FILE_STATUS_SENT,
				ack.get(RECEIVEDMODIFIED), System.currentTimeMillis(), id, fileId, from, device, IFile.FILE_STATUS_PENDING_SEND, ack.get(IFile.MODIFIED));
		if (n == 0)
			return;
		service.getFilesService().log(id, fileId, service.getFilesService().getFile(id, fileId).get(IFile.FILENAME), IFile.FILE_STATUS_SENT, from, device);
		Space space = getRule(id);
		if (on(space, ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT)) {
			Calendar at = Calendar.getInstance();
			// Set one millisecond past the delay, so the file is old enough when deleteSentFiles
			// compares with <=.
			at.setTimeInMillis(at.getTimeInMillis() + deleteDelay(space) + 1);
			// The name is the same for each job, so each ack replaces the earlier pending
			// deletion. The work cancels itself on its first run, so it runs once rather than
			// daily.
			SchedulerService.getInstance().scheduleWork("DeleteAfterSent" + id, () -> {
				SchedulerService.getInstance().cancelWork("DeleteAfterSent" + id);
				deleteSentFiles(id);
			}, at, 1, TimeUnit.DAYS);
		}
		EventService.publish(IEvent.EVENT.SPACECHANGED, id);
	}

	private static long deleteDelay(Space space) {
		Map<String, String> o = space.getOptions();
		// Unit name and amount come from the options, defaulting to the built-in unit and 0: HOURS
		// and 2 give 7,200,000 ms. An unknown unit name throws.
		return TimeUnit.valueOf(o.getOrDefault(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT, ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT_DEFAULT.name()))
				.toMillis(Long.parseLong(o.getOrDefault(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME, "0")));
	}

	/**
	 * With DELETE_AFTER_SENT, on the owning device: deletes the source files that every peer has
	 * had for the job's time.
	 */
	private synchronized void deleteSentFiles(String spaceId) {
		try {
			Space space = getRule(spaceId);
			// Members never delete their own files this way.
			if (!on(space, ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT) || !isOwnerDevice(space))
				return;
			long before = System.currentTimeMillis() - deleteDelay(space);
			// A file qualifies when none of its states is pending send or pending receive and its
			// latest state is at least the delay old. With a 1-hour delay and the last ack at
			// 10:00, a run at 11:00 deletes it. A file with no states is never selected.
			for (Map<String, String> row : db("SELECT fileid FROM filestatus WHERE spaceid=? GROUP BY fileid HAVING SUM(CASE WHEN status IN (?, ?) THEN 1 ELSE 0 END)=0 AND MAX(created)<=?", spaceId, IFile.FILE_STATUS_PENDING_SEND,
					IFile.FILE_STATUS_PENDING_RECEIVE, before)) {
				// The file on disk goes first, then its record; a failure stops the pass and is
				// only logged.
				new File(service.getFilesService().getFile(spaceId, row.get(IFile.FILEID)).get(IFile.URI)).delete();
				service.getFilesService().deleteFile(spaceId, row.get(IFile.FILEID));
			}
			EventService.publish(IEvent.EVENT.SPACECHANGED, spaceId);
		} catch (Exception e) {
			LogService.log("Failed to delete sent files of " + spaceId + " because " + e.getMessage(), Level.WARNING);
		}
	}

	private void sendDelete(List<Map<String, String>> peers, String spaceId, String fileId, String exceptUser, String exceptDevice) throws Exception {
		// equalsIgnoreCase returns false for null, so null exceptions skip nobody; otherwise the
		// peer given as the exception is left out.
		for (Map<String, String> peer : peers)
			if (!(peer.get(IUser.USERID).equalsIgnoreCase(exceptUser) && peer.get(IUser.DEVICEID).equalsIgnoreCase(exceptDevice)))
				service.getMessageService().sendMessage(peer.get(IUser.USERID), peer.get(IUser.DEVICEID), IMessage.MSG_FILE_DELETE, "<file>" + XMLUtil.xmlTag(ISpace.SPACEID, spaceId) + XMLUtil.xmlTag(IFile.FILEID, fileId) + "</file>");
	}

	/**
	 * A file deleted at a peer (SYNCDELETES): deleted here and, with SYNCDELETES, at the other
	 * peers.
	 */
	private synchronized void receiveDelete(XMLObject message) throws Exception {
		Map<String, String> f = message.getProperties("/file");
		String id = f.get(ISpace.SPACEID), fileId = f.get(IFile.FILEID);
		Space space = getRule(id);
		Map<String, String> file = service.getFilesService().getFile(id, fileId);
		// A record without a URI only loses its database row.
		if (file.containsKey(IFile.URI))
			new File(file.get(IFile.URI)).delete();
		service.getFilesService().deleteFile(id, fileId);
		// The sender is left out so the delete does not go back to it.
		if (on(space, ISpace.SPACE_OPTION_SYNC_SYNCDELETES))
			sendDelete(peers(space), id, fileId, message.getNodeText("/" + IUser.FROM), message.getNodeText("/" + IUser.DEVICEIDFROM));
		EventService.publish(IEvent.EVENT.SPACECHANGED, id);
	}

	/**
	 * The owning device deleted the job: so is this device's copy (its files stay).
	 */
	private void receiveSpaceDelete(XMLObject message) throws Exception {
		Space space = getRule(message.getNodeText("/" + ISpace.SPACEID));
		// getRule throws for an unknown job. Only a message from the job's owning device deletes
		// it, and notify false keeps this device from messaging the members.
		if (message.getNodeText("/" + IUser.DEVICEIDFROM).equalsIgnoreCase(space.getOwnerDeviceID()))
			service.getSpaceService().deleteSpace(space.getSpaceID(), false);
	}

	/**
	 * Rules are kept in the database; this only follows a poll time changed in the preferences.
	 */
	public void reloadRulesXML() {
		if (getPollTime() != scheduledPollTime)
			schedule();
	}

	/**
	 * Minutes between runs of the rules, 10 unless set.
	 */
	public int getPollTime() {
		// A stored value that is not a number also gives 10.
		return PreferencesService.getIntegerPref(POLLTIME, 10);
	}

	public void setPollTime(int minutes) {
		// Zero or less is refused before anything is saved.
		if (minutes < 1)
			throw new IllegalArgumentException("the sync frequency must be at least 1 minute");
		PreferencesService.setPref(POLLTIME, Integer.toString(minutes));
		// Scheduling again restarts the wait: the next run comes one new period from now.
		schedule();
	}

	private List<Map<String, String>> db(String sql, Object... params) throws Exception {
		return service.getPersistenceService().query(sql, params);
	}

	private String selfDevice() {
		return service.getNetworkService().getSelfDeviceID();
	}

	private boolean isOwnerDevice(Space space) {
		// Device ids compare without regard to case.
		return selfDevice().equalsIgnoreCase(space.getOwnerDeviceID());
	}

	private static boolean on(Space space, String option) {
		// An absent option reads as false, as does any text other than true.
		return Boolean.parseBoolean(space.getOptions().get(option));
	}

	private String peerName(String user, String device) {
		try {
			String name = service.getContactsService().getDeviceProperty(user, device, IUser.DEVICENAME);
			if (name != null && !name.isEmpty())
				return name;
		} catch (Exception e) {
		}
		// With no name, or when the lookup fails, the user id is shown instead.
		return user;
	}
}
