/*
 * Runs one sweep of the SEDEX inbox. It first answers a who.are.you probe, then takes each zip
 * (plus a same-named .xml envelope if one exists) into the local persistence directory, deleting
 * the originals, and reads the copies as one message and dispatches it. When a backuper is
 * configured it records each local file as current, then moves it to ok, error or no-handler
 * depending on the outcome. The inbox location, message service and backuper are fetched once at
 * construction. die() sets a flag checked before each zip, so a pass stops between messages, never
 * midway through one.
 */
package brisaren.jade.sedex;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.sedex.message.JadeSedexMessageBackuper;
import brisaren.jade.sedex.message.JadeSedexMessageBackuperException;
import brisaren.jade.sedex.message.JadeSedexMessageNotReadException;
import brisaren.jade.sedex.message.JadeSedexMessageService;
import brisaren.jade.sedex.message.JadeSedexZipMessageService;
import brisaren.jade.sedex.message.SedexMessage;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

class SedexReceptionPass {
	private static void checkForWhoAmI(String inBoxUri) {
		// The slash makes the probe and reply names paths inside the folder. Reassigning the
		// parameter leaves the caller's inboxUri unchanged.
		if (!inBoxUri.endsWith("/")) {
			inBoxUri += "/";
		}
		try {
			JadeFsFileInfo fileInfo = JadeFsFacade.getInfo(inBoxUri + "who.are.you");
			if (fileInfo.getExists()) {
				String localInfo = "i.am." + InetAddress.getLocalHost().getHostName() + "-"
						+ InetAddress.getLocalHost().getHostAddress();
				// The name is formed by plain concatenation, so the persistence directory string
				// must end with a separator for the file to land inside it.
				String localFileName = Jade.getInstance().getPersistenceDir() + localInfo;
				new File(localFileName).createNewFile();
				JadeFsFacade.copyFile(localFileName, inBoxUri + localInfo);
				JadeFsFacade.delete(localFileName);
			}
		} catch (Exception e) {
			JadeCodingUtil.catchException(SedexReceptionPass.class, "checkForWhoAmI", e);
		}
	}

	private final JadeSedexMessageBackuper backuper;
	private final String inboxUri;
	private final JadeSedexMessageService msgService;
	/**
	 * Volatile so that a die() call from another thread is seen by the loop in doOneReceptionPass.
	 */
	private volatile boolean stop = false;

	SedexReceptionPass() {
		msgService = JadeSedexService.getInstance().getMessageService();
		backuper = msgService.getBackuper();
		inboxUri = JadeSedexService.getInstance().getInputDir();
	}

	void die() {
		stop = true;
	}

	void doOneReceptionPass() {
		checkForWhoAmI(inboxUri); // répond à une demande d'identification déposée dans l'inbox

		// copie les fichiers trouvés sur ftp ou local (inboxUri)
		// dans un répertoire local de persistence

		List<String> inboxFiles = null;
		// If the listing fails, the whole pass is abandoned with nothing touched; the daemon's
		// next pass retries.
		try {
			inboxFiles = JadeFsFacade.getFolderChildren(inboxUri); // => sur folder cible
		} catch (Exception e) {
			JadeLogger.error(this, e);
			return;
		}

		assert (inboxFiles != null) : "inboxFiles est null";

		if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
			JadeLogger.info(this, inboxFiles.size() + " files in the SEDEX inbox");
		}

		// The label lets a failure on the zip skip straight to the next inbox entry, leaving the
		// envelope untouched.
		zips: for (String aFileName : inboxFiles) {
			if (stop) {
				break;
			}

			if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
				JadeLogger.info(this, "Receiving file: " + JadeUrlUtil.hidePassword(aFileName));
			}

			// Non-zip entries, including envelopes, are skipped here; an envelope is only fetched
			// through its zip.
			if ((aFileName == null) || !aFileName.endsWith(".zip")) {
				continue;
			}

			String[] filesToCopy = null;
			List<String> copiedFiles = new ArrayList<String>();
			boolean hasEnvelopeFile = false;
			try {
				// The envelope name swaps the extension, so inbox/msg1.zip is checked as
				// inbox/msg1.xml.
				JadeFsFileInfo maybeEnvelopeFileInfo = JadeFsFacade.getInfo(aFileName.substring(0,
						aFileName.length() - ".zip".length()) + ".xml");
				hasEnvelopeFile = maybeEnvelopeFileInfo.getExists();
				if (hasEnvelopeFile) {
					filesToCopy = new String[2];
					filesToCopy[0] = aFileName;
					filesToCopy[1] = maybeEnvelopeFileInfo.getUri();
				}
			} catch (Exception e) {
				JadeCodingUtil.catchException(SedexReceptionPass.class, "checkForWhoAmI", e);
			}
			// Reached when there is no envelope or its lookup threw; either way only the zip is
			// handled.
			if (!hasEnvelopeFile) {
				filesToCopy = new String[1];
				filesToCopy[0] = aFileName;
			}

			// The zip comes first, so a failure on it aborts the message before the envelope is
			// copied or deleted.
			for (String aFileToCopy : filesToCopy) {
				String localFileName = Jade.getInstance().getPersistenceDir()
						+ JadeFilenameUtil.extractFilename(aFileToCopy);
				try {
					if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
						JadeLogger.info(this, String.format("Moving %s to %s", JadeUrlUtil.hidePassword(aFileToCopy),
								localFileName));
					}
					// A file is deleted from the inbox only after its copy and backup succeed. A
					// failure on the zip skips the whole message, envelope included, until the next
					// pass; on the envelope, reading goes on with whatever was copied.
					JadeFsFacade.copyFile(aFileToCopy, localFileName); // => folder sedex => folder persistence
					copiedFiles.add(localFileName);
					// The backuper is optional. The file is recorded as current before the inbox
					// original is deleted.
					if (backuper != null) {
						backuper.storeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_CURRENT);
					}
					JadeFsFacade.delete(aFileToCopy); // => on efface le fichier du serveur sedex
					if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
						JadeLogger.info(this, String.format("File %s moved to %s", JadeUrlUtil.hidePassword(aFileToCopy),
								localFileName));
					}
				} catch (Exception e) {
					JadeLogger.error(this, new Exception("error moving distant file "
							+ JadeUrlUtil.hidePassword(aFileToCopy) + " to local "
							+ JadeUrlUtil.hidePassword(localFileName), e));
					if (aFileToCopy.equals(aFileName)) {
						continue zips;
					}
				}
			}

			SedexMessage sedexMessage;
			try {
				if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
					JadeLogger.info(this, String.format("Reading message (%d files).", copiedFiles.size()));
				}
				// Gets one or two local files, depending on whether the envelope was copied;
				// copiedFiles may hold only the zip.
				sedexMessage = readMessage(copiedFiles); // => on lit le message dans les fichiers de persistence
				if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
					JadeLogger.info(this, "Message has been read");
				}
			} catch (JadeSedexMessageNotReadException e1) {
				// On a read failure, each copied file moves from current to error-while-handling.
				// A backuper failure is logged per file, so the remaining files are still moved.
				for (String localFileName : copiedFiles) {
					try {
						if (backuper != null) {
							backuper.removeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_CURRENT);
							backuper.storeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_ERROR_WHILE_HANDLING);
						}
					} catch (JadeSedexMessageBackuperException e2) {
						JadeLogger.error(this, new Exception("error dispatching sedex message "
								+ JadeUrlUtil.hidePassword(localFileName) + ": " + e1.getMessage()
								+ ". It looks like I am cursed, since SEDEX message couldn't be copied to ERROR dir ("
								+ e2.toString() + ")", e1));
					}
				}
				JadeLogger.error(this, e1);
				// This skips the temp-file deletion below, so local copies of unreadable messages
				// stay in the persistence directory.
				continue; // Process next zip file
			}

			try {
				if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
					JadeLogger.info(this, "Dispatching sedex message.");
				}
				JadeSedexService.getInstance().dispatchMessage(sedexMessage); // => on dispatche
				if (!Jade.isSilent() && JadeSedexService.getInstance().isVerbose()) {
					JadeLogger.info(this, "Message dispatched");
				}
				// Only on a successful dispatch do the files move from current to ok.
				if (backuper != null) {
					for (String localFileName : copiedFiles) {
						backuper.removeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_CURRENT);
						backuper.storeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_OK);
					}
				}
			} catch (CannotDispatchMessageException e) {
				// The files go to the same error status as after a read failure.
				for (String localFileName : copiedFiles) {
					try {
						if (backuper != null) {
							backuper.removeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_CURRENT);
							backuper.storeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_ERROR_WHILE_HANDLING);
						}
					} catch (JadeSedexMessageBackuperException e2) {
						JadeLogger.error(this, new Exception("error dispatching sedex message "
								+ JadeUrlUtil.hidePassword(localFileName) + ": " + e.getMessage()
								+ ". It looks like I am cursed, since SEDEX message couldn't be copied to ERROR dir ("
								+ e2.toString() + ")", e));
					}
				}
				JadeLogger.error(this, new Exception("error dispatching sedex message: " + e.getMessage(), e));
			} catch (NoMappingForSedexMessage mpfsm) {
				// A message with no mapping is only a warning, and its files are moved to the
				// no-handler status.
				JadeLogger.warn(this, mpfsm.toString());
				for (String localFileName : copiedFiles) {
					try {
						if (backuper != null) {
							backuper.removeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_CURRENT);
							backuper.storeMessage(localFileName, JadeSedexMessageBackuper.DIRECTION_IN, JadeSedexMessageBackuper.STATUS_NO_HANDLER);
						}
					} catch (JadeSedexMessageBackuperException e2) {
						JadeLogger.error(this, new Exception("It looks like I am cursed, since SEDEX message couldn't be copied to NO_HANDLER dir ("
								+ e2.toString() + ")", e2));
					}
				}
			} catch (JadeSedexMessageBackuperException e) {
				// This is reached only from the ok-status loop. Files handled before the failure
				// keep status ok; the rest stay current.
				JadeLogger.error(this, e);
			}

			// Runs after every dispatch outcome, whether success, error or no handler. Deletion
			// failures are only warned about.
			if (Jade.getInstance().isImmediatelyDeleteTempFiles()) {
				for (String localFileName : copiedFiles) {
					try {
						JadeFsFacade.delete(localFileName);
					} catch (Exception e) {
						JadeLogger.warn(this, "Could not delete file: " + JadeUrlUtil.hidePassword(localFileName));
					}
				}
			}
		}
	}

	/**
	 * Only IOException is wrapped into JadeSedexMessageNotReadException; other runtime exceptions
	 * from the zip service propagate unchanged.
	 */
	public SedexMessage readMessage(List<String> someFiles) throws JadeSedexMessageNotReadException {
		SedexMessage message = null;
		try {
			message = JadeSedexZipMessageService.getInstance().readMessage(someFiles);
		} catch (IOException e) {
			throw new JadeSedexMessageNotReadException("couldn't read sedex message", e);
		}
		return message;
	}
}
