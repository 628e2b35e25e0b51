/*
 * Checks over HTTP the rules the viewer's jobs depend on: the navigation history and its pointer,
 * resuming imported cases, page processing and lookup, the content version recorded in a case, and
 * how case names are decoded. Each TestHost is one user with its own cookies, and all of them talk
 * to one host started once over a shared data folder. A test therefore opens new users where it
 * needs a fresh session, and picks case names that no other test uses.
 */
package com.ibm.igaa.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.managers.casemgr.impl.Case;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.jar.JarFile;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

import standin.TestHost;

/**
 * The rules the jobs rest on: navigation, page processing and the case name, through the host
 * stand-in.
 */
class ViewerRulesTest
{
	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
	 * number of matches. For example, "aXbX" split on "X" gives ["a", "b", ""], which is 3 - 1 =
	 * 2. Quoting makes regex characters in part match literally.
	 */
	private static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void navigationKeepsHistoryAlongTheSamePathAndDropsItForANewOne() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Navigation rules");
		// After createCase the pointer is 1, so a Next moves it to 2, and the two Backs that
		// follow bring it to 0.
		assertTrue(user.get("Controller", "NextButton", "Next", "choice", "ShareResults").contains("\"navPointer\":\"2\""));
		user.get("Controller", "BackButton", "Back");
		assertTrue(user.get("Controller", "BackButton", "Back").contains("\"navPointer\":\"0\""));
		// Back on the first page stays there.
		assertTrue(user.get("Controller", "BackButton", "Back").contains("\"navPointer\":\"0\""));
		assertTrue(user.get("Controller", "box", "gdml").contains("<h2>Start an activity session</h2>"));
		// Next to the page already next in the history moves along it and keeps what follows.
		assertTrue(user.get("Controller", "NextButton", "Next", "choice", "CollectFiles").contains("\"navPointer\":\"1\""));
		// The page at pointer 1 shows again the choice made there earlier, ShareResults, and the
		// trail still lists all three pages.
		assertTrue(user.get("Controller", "box", "gdml").contains("value=\"ShareResults\" checked=\"true\""));
		assertEquals(3, count(user.get("Controller", "box", "trail"), "<div class=\"history_item"));
		// A new path drops the pages after the current one (historyAppend is false).
		user.get("Controller", "BackButton", "Back");
		// OlderFormPage differs from the page stored at position 1, so that page and ShareResults
		// after it are dropped.
		assertTrue(user.get("Controller", "NextButton", "Next", "choice", "OlderFormPage").contains("\"navPointer\":\"1\""));
		String trail = user.get("Controller", "box", "trail");
		assertEquals(2, count(trail, "<div class=\"history_item"));
		assertTrue(trail.contains("2. Overview</div>") && !trail.contains("Share the results"), trail);
	}

	@Test
	void resumingACaseWithoutSavedPlaceStartsAtTheNonGuideStartPage() throws Exception
	{
		// The first call only supplies a fresh temporary folder; the jar is then written over the
		// empty file at the same path.
		File jar = new File(TestHost.file("NoPlace.jar", "").getParentFile(), "NoPlace.jar");
		Case older = new Case("Older content");
		// This content version differs from the 1.0.0 that new cases record (see the version test
		// below).
		older.getProperties().setProperty("content-id-version", "com.ibm.esupport.igaa.content:0.9;");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			for (Case saved : new Case[] {new Case("No place"), older})
			{
				// Each case goes under "<display name>/case.ser", the same entry layout an
				// exported jar uses.
				out.putNextEntry(new JarEntry(saved.getDisplayName() + "/case.ser"));
				// A new ObjectOutputStream per entry writes its own stream header, so each entry
				// can be read alone. It is flushed but not closed, because closing it would also
				// close the jar stream.
				ObjectOutputStream object = new ObjectOutputStream(out);
				object.writeObject(saved);
				object.flush();
				out.closeEntry();
			}
		}
		TestHost user = TestHost.openViewer();
		// One import brings in both cases of the jar.
		user.post("Controller", "action", "importSession", "import", jar.getPath());
		String information = user.post("Controller", "box", "sessions", "persist-checkboxes", "No place", "resume", "Resume").body();
		assertTrue(information.startsWith("{\"sessionName\":\"No place\""), information);
		// The case "No place" records no last page, so resuming it lands on the continue page
		// rather than a guided one.
		assertTrue(user.get("Controller", "box", "gdml").contains("<h2>Continue an activity session</h2>"));
		// A case of a content version that is not installed is resumed, though its pages are not found.
		TestHost other = TestHost.openViewer();
		// The resume answers 404, yet the next request shows that the case became this user's
		// current session.
		assertEquals(404, other.post("Controller", "box", "sessions", "persist-checkboxes", "Older content", "resume", "Resume").statusCode());
		assertTrue(other.get("Controller?box=box_information").body().startsWith("{\"sessionName\":\"Older content\""));
	}

	@Test
	void pagesAreProcessedAndLookedUp() throws Exception
	{
		TestHost user = TestHost.openViewer();
		String start = user.get("Controller", "box", "gdml");
		// The first choice holding the content list is swapped for the registered contents.
		assertTrue(start.contains("<div id=\"choice-2\" class=\"choice_unselected\"><input type=\"radio\" name=\"choice\" id=\"choice-radio-2\" value=\"WelcomePage\""));
		// The label of the inserted content ends directly before choice-3, so the numbering of the
		// later choices carries on from it.
		assertTrue(start.contains(">Sample product troubleshooting</label></div><div id=\"choice-3\""));
		assertFalse(start.contains("UICONTROL") || start.contains("FIXME"));
		// A bare ampersand of the page comes through.
		assertTrue(start.contains("your notes & your files"));
		// Pages are looked up by id. A trailing ".xml" is accepted, and an unknown id falls back
		// to the Welcome page.
		assertTrue(user.get("Controller", "box", "gdml", "pageId", "OlderFormPage").contains("<h2>Overview</h2>"));
		assertTrue(user.get("Controller", "box", "gdml", "pageId", "OlderFormPage").contains("id=\"choice-radio-2\" value=\"StartSession\""));
		assertTrue(user.get("Controller", "box", "gdml", "pageId", "ShareResults.xml").contains("<h2>Share the results</h2>"));
		assertTrue(user.get("Controller", "box", "gdml", "pageId", "NoSuchPage").contains("<h2>Welcome</h2>"));
	}

	@Test
	void caseRecordsTheContentVersionOfItsPages() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Version rules");
		// The export answers with the path of the jar it wrote.
		String jar = user.post("Controller", "box", "sessions", "persist-checkboxes", "Version rules", "export", "Export", "caseExportLocation", "localCaseExport").body();
		try (JarFile jarFile = new JarFile(jar); ObjectInputStream in = new ObjectInputStream(jarFile.getInputStream(jarFile.getEntry("Version rules/case.ser"))))
		{
			Case saved = (Case) in.readObject();
			// The version is stored as "id:version;", and the last page is CollectFiles, where
			// createCase left the user.
			assertEquals("com.ibm.esupport.igaa.content:1.0.0;", saved.getProperties().getProperty("content-id-version"));
			assertEquals("CollectFiles", saved.getProperties().getProperty("case-last-page"));
		}
	}

	@Test
	void caseNamesTurnCharacterReferencesIntoCharactersAndStayUnique() throws Exception
	{
		TestHost user = TestHost.openViewer();
		// "&#233;" becomes é and "&#x41;" becomes A; "&#zz;" is not a valid reference and becomes
		// "?".
		user.createCase("Caf&#233; &#x41;&#zz;");
		assertTrue(user.get("Controller?box=box_information").body().startsWith("{\"sessionName\":\"Caf\u00e9 A?\""));
		// Uniqueness is checked against the decoded name. An empty name gives neither success nor
		// fail.
		assertEquals("<response>fail</response>", user.get("Controller", "validate", "session-new", "session-name", "Caf\u00e9 A?"));
		assertEquals("<response></response>", user.get("Controller", "validate", "session-new", "session-name", ""));
		// A second user creating the same name gets no createdSession in the answer.
		assertFalse(TestHost.openViewer().createCase("Caf\u00e9 A?").contains("createdSession"));
	}
}
