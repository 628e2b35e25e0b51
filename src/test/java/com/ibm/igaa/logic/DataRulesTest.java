/*
 * Runs the viewer's data classes directly against a fresh temporary folder, without going through
 * HTTP. The single setup creates that folder and hands its path to DiagLogger and, in the tests
 * that need it, to DirManager.getInstance(path) before the argument-free getInstance() is used.
 * The tests cover five areas: DirManager refusing paths that leave the folder, component and audit
 * log files written and read back, FieldExporter round trips, DataImporter's jar checks, and
 * SessionManager failing when a session cannot be written.
 */
package com.ibm.igaa.logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.igaa.data.Artifact;
import com.ibm.igaa.data.AuditItem;
import com.ibm.igaa.data.AuditLog;
import com.ibm.igaa.data.SecondaryComponent;
import com.ibm.websphere.serviceability.trove.data.FieldExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data folder rules of the viewer's own classes, used directly on a folder of the test's.
 */
class DataRulesTest
{
	/**
	 * Created once for the whole class and shared by every test, so file names such as session1
	 * and blocked must differ between tests.
	 */
	private static File data;

	@BeforeAll
	static void dataFolder() throws Exception
	{
		// A new uniquely named folder per run, so nothing left by an earlier run is read back.
		data = Files.createTempDirectory("viewer-data").toFile();
		DiagLogger.getInstance(data.getPath());
	}

	@Test
	void filesOutsideTheDataFolderAreRefused() throws Exception
	{
		DirManager dm = DirManager.getInstance(data.getPath());
		// "../elsewhere" would resolve to a sibling of the data folder; the check that follows
		// confirms no such folder was created.
		assertThrows(Exception.class, () -> dm.openForWrite("../elsewhere", "a.dat"));
		// ".." names the parent of the data folder; the folder must still exist after the refused
		// delete.
		assertThrows(Exception.class, () -> dm.deleteSession(".."));
		assertTrue(data.isDirectory());
		assertFalse(new File(data.getParentFile(), "elsewhere").exists());
	}

	@Test
	void componentsAreWrittenAndReadBack() throws Exception
	{
		DirManager.getInstance(data.getPath());
		SecondaryComponent notes = new SecondaryComponent("session1", "ActivityNotes.dat");
		notes.addItem("first");
		notes.addItem("second");
		// Trace: "first" and "second" are saved, then "third" is added and a full save runs, so
		// the reread must hold exactly 3 items with "third" at index 2.
		notes.saveSessionComponent();
		notes.addItem("third");
		notes.saveAllSessionComponent();
		// Closing the session before a second component is built makes the counts come from what
		// reached the file.
		DirManager.getInstance().closeSession("session1");
		SecondaryComponent read = new SecondaryComponent("session1", "ActivityNotes.dat");
		assertEquals(3, read.size());
		assertEquals("third", read.getItem(2));
		// An index one past the last item gives null, not an exception.
		assertNull(read.getItem(3));

		// The older format's component: a save after a full save writes only what was added since.
		com.ibm.websphere.serviceability.trove.data.SecondaryComponent older = new com.ibm.websphere.serviceability.trove.data.SecondaryComponent("session1", "Older.dat");
		older.addItem("first");
		older.saveAllSessionComponent();
		older.addItem("second");
		older.saveSessionComponent();
		DirManager.getInstance().closeSession("session1");
		// Here the full save writes "first" and the later save writes only "second", so 2 items
		// and not 3.
		assertEquals(2, new com.ibm.websphere.serviceability.trove.data.SecondaryComponent("session1", "Older.dat").size());

		AuditLog log = new AuditLog();
		log.createDataStore();
		// Saves run only for i = 1 and i = 2, yet exactly three records must come back, one per
		// item, with no copies from the repeated save.
		for (int i = 0; i < 3; i++)
		{
			AuditItem item = new AuditItem();
			item.setAction("action " + i);
			log.add(item);
			if (i > 0)
			{
				log.save();
			}
		}
		FileManager master = new FileManager();
		master.openForRead(new File(data, "MasterLog.dat").getPath());
		int items = 0;
		// read() returns null once the master log has no more records, which ends the count.
		while (master.read() != null)
		{
			items++;
		}
		assertEquals(3, items);
	}

	@Test
	void fieldsAreExportedAndImported() throws Exception
	{
		Artifact artifact = new Artifact();
		artifact.setGroup("logs");
		artifact.setSource("server");
		artifact.setFile(new File("/logs/a.log"));
		artifact.setLink(true);
		FieldExporter exporter = new FieldExporter(new File(data, "artifact.rec").getPath());
		exporter.exportFields(artifact);
		// A second exporter on the same file does the import, so the values come from the file and
		// not from the first instance.
		Artifact copy = (Artifact) new FieldExporter(new File(data, "artifact.rec").getPath()).importFields(new Artifact());
		assertEquals("logs", copy.getGroup());
		assertEquals("server", copy.getSource());
		assertEquals(new File("/logs/a.log"), copy.getFile());

		com.ibm.igaa.data.Session session = new com.ibm.igaa.data.Session();
		LinkedList history = new LinkedList();
		history.add("WelcomePage");
		history.add("StartSession");
		session.setNavigationHistory(history);
		session.setNavigationPointer(1);
		// A fixed millisecond value, so equality of the dates is exact.
		java.util.Date saved = new java.util.Date(1700000000000L);
		session.setDateLastSaved(saved);
		new FieldExporter(new File(data, "session.rec").getPath()).exportFields(session);
		com.ibm.igaa.data.Session sessionCopy = (com.ibm.igaa.data.Session) new FieldExporter(new File(data, "session.rec").getPath()).importFields(new com.ibm.igaa.data.Session());
		assertEquals(history, sessionCopy.getNavigationHistory());
		assertEquals(1, sessionCopy.getNavigationPointer());
		assertEquals(saved, sessionCopy.getDateLastSaved());
	}

	@Test
	void jarsWithoutACaseAreNotImported() throws Exception
	{
		// The only entry sits under notes/, so the jar holds no case.
		File jar = new File(data, "notes@today.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			out.putNextEntry(new JarEntry("notes/readme.txt"));
			out.write("no case here".getBytes());
			out.closeEntry();
		}
		try (JarFile jarFile = new JarFile(jar))
		{
			assertFalse(new DataImporter().checkCaseFormat(jarFile));
		}
		// The refused import must also leave no target folder named "mine" inside the data folder.
		assertThrows(java.util.zip.DataFormatException.class, () -> new DataImporter().unjar(jar, "mine"));
		assertFalse(new File(data, "mine").exists());

		// A binary entry comes out byte for byte.
		byte[] binary = {(byte) 0xac, (byte) 0xed, 0, 5, (byte) 0xff, (byte) 0xc3, 'a'};
		File caseJar = new File(data, "case@today.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(caseJar)))
		{
			out.putNextEntry(new JarEntry("case/"));
			out.putNextEntry(new JarEntry("case/ActivitySession.dat"));
			out.write(binary);
			out.closeEntry();
		}
		// The "case/" prefix is dropped: the entry lands at imported/ActivitySession.dat under the
		// data folder.
		new DataImporter().unjar(caseJar, "imported");
		assertArrayEquals(binary, Files.readAllBytes(new File(data, "imported/ActivitySession.dat").toPath()));
	}

	@Test
	void aSessionThatCannotBeWrittenIsNotTakenAsSaved() throws Exception
	{
		DirManager.getInstance(data.getPath());
		// A plain file named blocked takes the place of the session's folder, so saveSession must
		// throw IOException instead of treating the session as saved.
		new File(data, "blocked").createNewFile();
		com.ibm.igaa.data.Session session = new com.ibm.igaa.data.Session();
		session.setName("blocked");
		assertThrows(java.io.IOException.class, () -> SessionManager.getInstance().saveSession(session));
	}
}
