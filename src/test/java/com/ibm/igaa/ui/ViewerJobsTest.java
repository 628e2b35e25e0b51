package com.ibm.igaa.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.TestHost;

/**
 * One test per job of the viewer, through the host stand-in.
 */
class ViewerJobsTest
{
	@Test
	void openViewerRedirectsToIndexShowingTheStartPage() throws Exception
	{
		TestHost user = new TestHost();
		HttpResponse<String> answer = user.get("Controller");
		assertEquals(302, answer.statusCode());
		assertTrue(answer.headers().firstValue("Location").get().endsWith("/igaa/index.jsp"));
		assertTrue(user.get("index.jsp").body().contains("name=\"CancelButton\" value=\"Stop\""));
		assertTrue(user.get("Controller?box=gdml").body().contains("<h2>Welcome</h2>"));
	}

	@Test
	void guidedPageExpandsItsUicontrols() throws Exception
	{
		String page = TestHost.openViewer().get("Controller", "box", "gdml", "pageId", "CollectFiles");
		assertTrue(page.contains("<h2>Collect files</h2>"));
		assertTrue(page.contains("value=\"Add a file\" onclick=\"addCaseFile()\""));
		assertTrue(page.contains("openToolDialog('com.ibm.trove.tool.pmat')"));
		assertTrue(page.contains("id=\"choice-radio-2\" value=\"ShareResults\""));
		assertFalse(page.contains("uicontrol"));
	}

	@Test
	void navigateNextAndBackReselectsTheChoice() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.get("Controller", "box", "gdml");
		assertTrue(user.get("Controller", "NextButton", "Next", "choice", "StartSession").contains("\"navPointer\":\"1\""));
		assertTrue(user.get("Controller", "box", "gdml").contains("<h2>Start an activity session</h2>"));
		assertTrue(user.get("Controller", "BackButton", "Back").contains("\"navPointer\":\"0\""));
		String page = user.get("Controller", "box", "gdml");
		assertTrue(page.contains("<div id=\"choice-3\" class=\"choice_selected\"><input type=\"radio\" name=\"choice\" id=\"choice-radio-3\" value=\"StartSession\" checked=\"true\""));
		user.createCase("Navigate job");
		String trail = user.get("Controller", "box", "trail");
		assertTrue(trail.contains("1. Start an activity session</div>") && trail.contains("history_pointer\" title=") && trail.contains("2. Collect files</div>"), trail);
	}

	@Test
	void startSessionCreatesThenUpdatesTheCase() throws Exception
	{
		TestHost user = TestHost.openViewer();
		assertTrue(user.createCase("Start job").contains("\"createdSession\":\"success\""));
		assertEquals("<response>fail</response>", user.get("Controller", "validate", "session-new", "session-name", "Start job"));
		assertEquals("<response>success</response>", user.get("Controller", "validate", "session-new", "session-name", "Unused name"));
		String update = user.get("Controller", "box", "sessions-new", "NextButton", "Next", "session-source", "server two",
				"session-symptoms", "hangs", "session-comment", "second look", "session-timestamp", "today");
		assertTrue(update.contains("\"updatedSession\":\"success\""));
		assertTrue(user.get("Controller", "box", "box_information").contains("\"problemSource\":\"server two\""));
	}

	@Test
	void sessionInformationDescribesTheCase() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Information job");
		String information = user.get("Controller", "box", "box_information");
		assertTrue(information.startsWith("{\"sessionName\":\"Information job\",\"problemSource\":\"server one\",\"problemDetected\":\"today\""));
		assertTrue(information.contains("\"initialSymptoms\":\"slow\",\"initialComments\":\"first look\",\"navPointer\":\"1\"}"));

		TestHost other = TestHost.openViewer();
		other.get("Controller", "NextButton", "Next", "choice", "StartSession");
		assertTrue(other.get("Controller", "box", "sessions-new", "NextButton", "Next", "choice", "CollectFiles", "session-name", "Said \"stop\"",
				"session-source", "a + b", "session-symptoms", "90% cpu", "session-comment", "one\ntwo", "session-timestamp", "today").contains("\"currentActivitySession\":\"Said \\\"stop\\\"\""));
		information = other.get("Controller", "box", "box_information");
		assertTrue(information.startsWith("{\"sessionName\":\"Said \\\"stop\\\"\",\"problemSource\":\"a + b\""), information);
		assertTrue(information.contains("\"initialSymptoms\":\"90% cpu\",\"initialComments\":\"one\\u000atwo\""), information);
	}

	@Test
	void notesAreAddedEditedAndDeleted() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Notes job");
		String notes = user.post("Controller", "action", "addNote", "note-title", "First", "note-text", "heap grows").body();
		Matcher id = Pattern.compile("name=\"([^\"]+)\" title=\"First\">heap\\+grows</note>").matcher(notes);
		assertTrue(id.find(), notes);
		notes = user.post("Controller", "action", "editNote", "note-id", id.group(1), "note-title", "Edited", "note-text", "stable").body();
		assertTrue(notes.contains("name=\"" + id.group(1) + "\" title=\"Edited\">stable</note>"));
		assertEquals(notes, user.get("Controller?box=notes").body());
		assertEquals(notes, user.post("Controller", "box", "notes").body());
		notes = user.post("Controller", "box", "notes", "notes-checkboxes", id.group(1)).body();
		assertEquals("<p>This activity session has no notes.</p>", notes);
	}

	@Test
	void filesAreAddedListedSearchedSentAndDeleted() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Files job");
		File log = TestHost.file("server.log", "start\nheap low 1\nok\nheap low 2\n");
		File gc = TestHost.file("gc.log", "gc 1\n");
		user.post("Controller", "action", "addFileArtifact", "artifact-new-group", "logs", "artifact-file", log.getPath());
		String files = user.post("Controller", "action", "addFileArtifact", "artifact-new-group", "gc", "artifact-file", gc.getPath()).body();
		assertTrue(files.contains("<group name=\"logs\"><artifact name=\"server.log\" source=\"" + log.getPath() + "\" error=\"\" size=\"" + log.length() + "\" checksum=\""));
		assertTrue(files.contains("<group name=\"gc\"><artifact name=\"gc.log\""));
		assertEquals(files, user.get("Controller?box=box_files").body());
		assertEquals("<response><p><b>1:2 - </b>heap low 1</p><p><b>2:4 - </b>heap low 2</p></response>",
				user.post("Controller", "box", "search-files", "search-text", "heap", "file-name", "logs:-:server.log").body());
		assertEquals("<response></response>", user.post("Controller", "box", "search-files", "search-text", "heap (", "file-name", "logs:-:server.log").body());
		assertEquals("start\nheap low 1\nok\nheap low 2\n", user.get("ToolController", "action", "ViewFile", "File", "logs:-:server.log"));
		assertEquals("gc 1\n", user.get("ToolController", "action", "Download", "File", "gc:-:gc.log"));
		files = user.post("Controller", "box", "files", "artifacts-checkboxes", "logs:-:server.log").body();
		assertTrue(files.contains("<group name=\"logs\"></group><group name=\"gc\"><artifact name=\"gc.log\""));
		assertEquals("<groups><group name=\"logs\"></group></groups>", user.post("Controller", "box", "files", "groups-checkboxes", "gc").body());
	}

	@Test
	void savedSessionsAreListedExportedDeletedImportedAndResumed() throws Exception
	{
		TestHost user = TestHost.openViewer();
		long before = System.currentTimeMillis();
		user.createCase("Saved job");
		user.post("Controller", "action", "addNote", "note-title", "Kept", "note-text", "kept text");
		user.post("Controller", "action", "addFileArtifact", "artifact-new-group", "logs", "artifact-file", TestHost.file("kept.log", "kept\n").getPath());
		String list = user.get("Controller?box=resumeCases").body();
		Matcher saved = Pattern.compile("<session session_name=\"Saved job\" problem_source=\"server one\" problem_detected=\"today\" session_created=\"\\d+\" session_lastsaved=\"(\\d+)\"").matcher(list);
		assertTrue(saved.find(), list);
		assertTrue(Long.parseLong(saved.group(1)) >= before && Long.parseLong(saved.group(1)) <= System.currentTimeMillis());
		TestHost.openViewer().createCase("Saved <b> & \"more\"");
		assertTrue(user.get("Controller?box=sessions").body().contains("<session session_name=\"Saved &lt;b&gt; &amp; &quot;more&quot;\" problem_source="));
		String jar = user.post("Controller", "box", "sessions", "persist-checkboxes", "Saved job", "export", "Export", "caseExportLocation", "localCaseExport").body();
		assertTrue(new File(jar).isFile() && jar.contains("Saved$job@"), jar);
		user.post("Controller", "box", "sessions", "persist-checkboxes", "Saved job", "delete", "Delete");
		assertFalse(user.get("Controller?box=sessions").body().contains("Saved job"));
		user.post("Controller", "action", "importSession", "import", jar);
		assertTrue(user.get("Controller?box=sessions").body().contains("session_name=\"Saved job\""));

		TestHost other = TestHost.openViewer();
		String resumed = other.post("Controller", "box", "sessions", "persist-checkboxes", "Saved job", "resume", "Resume").body();
		assertTrue(resumed.startsWith("{\"sessionName\":\"Saved job\""));
		assertTrue(other.get("Controller?box=notes").body().contains("title=\"Kept\">kept+text</note>"));
		assertTrue(other.get("Controller?box=box_files").body().contains("<artifact name=\"kept.log\""));
		assertEquals("kept\n", other.get("ToolController", "action", "ViewFile", "File", "logs:-:kept.log"));
		assertTrue(other.get("Controller?box=gdml").body().contains("<h2>Collect files</h2>"));
	}

	@Test
	void stopSavesTheCaseAndDisconnects() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Stop job");
		user.post("Controller", "action", "addNote", "note-title", "Before stop", "note-text", "text");
		assertEquals("{\"navPointer\":\"0\",\"disconnect\":\"disconnect\"}", user.get("Controller", "CancelButton", "Stop"));
		assertEquals("", user.get("Controller?box=box_information").body());
		user.post("Controller", "box", "sessions", "persist-checkboxes", "Stop job", "resume", "Resume");
		assertTrue(user.get("Controller?box=notes").body().contains("title=\"Before+stop\""));
	}

	@Test
	void adminDeletesAllSessions() throws Exception
	{
		TestHost user = TestHost.openViewer();
		user.createCase("Admin job");
		user.get("Controller", "admin", "1");
		assertEquals("<sessions><owner>sessions</owner><p>There are no saved activity sessions.</p></sessions>", user.get("Controller?box=sessions").body());
		assertEquals("<response>success</response>", user.get("Controller", "validate", "session-new", "session-name", "Admin job"));
	}

	@Test
	void localeAndGlossary() throws Exception
	{
		TestHost user = TestHost.openViewer();
		String locale = java.util.Locale.getDefault().toString();
		assertEquals("{\"userLocale\":\"" + locale + "\"}", user.get("Controller?box=locale").body());
		String glossary = user.get("Controller", "box", "glossary", "locale", locale);
		assertTrue(glossary.contains("<dt>Heap dump</dt>") && glossary.contains("<dd>A snapshot of the objects in the memory of a Java process.</dd>"), glossary);
		assertEquals("", user.get("Controller", "box", "glossary", "locale", "xx_YY"));
	}

	@Test
	void preferencesAreSaved() throws Exception
	{
		TestHost user = TestHost.openViewer();
		String page = user.post("Controller", "action", "preference", "quickview-enabled", "1", "content-level", "3", "trace-level", "WARNING").body();
		assertTrue(page.contains("<script src=\"utils/common.js\"></script>") && page.contains("saveLevel(3,'IBM-Trove-Content-Level');"));
		assertTrue(user.get("utils/common.js").body().contains("function saveLevel(level, cookieName)"));
		assertTrue(user.post("Controller", "box", "options", "content-level", "1").body().contains("saveLevel(1,"));
	}

	@Test
	void feedbackIsPreviewedAndSentToTheSite() throws Exception
	{
		TestHost user = TestHost.openViewer();
		HttpResponse<String> answer = user.post("Controller", "box", "feedback", "email", "ann@example.com", "name", "Ann <A>", "comment", "Useful & clear");
		assertTrue(answer.headers().firstValue("Location").get().endsWith("/igaa/dialog_feedback_preview.jsp"));
		String preview = user.get("dialog_feedback_preview.jsp").body();
		assertTrue(preview.contains("Ann &lt;A&gt;") && preview.contains("ann@example.com") && preview.contains("Useful &amp; clear"));
		String[] page = new String[1];
		String printed = TestHost.printed(() -> page[0] = user.post("FeedbackHandler", "feedback-preview-sendall", "true").body());
		assertTrue(page[0].contains("<h2>Thank you for your feedback</h2>"), page[0]);
		assertTrue(printed.contains("Name: Ann <A><br>Comment: Useful & clear</br>1.0.0</br>5</br>Java-http-client/") && printed.contains("</br>" + System.getProperty("os.name") + "</br>WelcomePage</br>"), printed);

		String proxyPort = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			assertTrue(user.post("FeedbackHandler").body().contains("<h2>There was a problem sending your feedback</h2>"));
		}
		finally
		{
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	@Test
	void sidebarShowsTheDefaultCheatSheet() throws Exception
	{
		String sidebar = new TestHost().get("Sidebar").body();
		assertTrue(sidebar.contains("label=\"Getting started\""));
		assertTrue(sidebar.contains("label=\"2. Add your files\""));
		assertTrue(sidebar.contains("Select <b>Start a new activity session</b> and describe the problem."));
		assertEquals(404, new TestHost().get("Sidebar?c=NoSuchSheet").statusCode());
	}

	@Test
	void workbenchCommandsCallTheHelpers() throws Exception
	{
		TestHost user = TestHost.openViewer();
		assertEquals("ISASearchHelper.openSearchView: heap", TestHost.printed(() -> user.get("ISAHandler", "id", "Search", "cmd", "heap")).trim());
		assertEquals("", TestHost.printed(() -> user.get("ISAHandler", "id", "Help")));
		user.createCase("Workbench job");
		assertEquals("ISACaseManagerHelper.exportCase: Workbench job", TestHost.printed(() -> user.get("ISAHandler", "id", "CaseManager", "cmd", "ExportCase")).trim());
	}

	@Test
	void toolLaunchPointsTheToolWindowAtTheTool() throws Exception
	{
		TestHost user = TestHost.openViewer();
		String page = user.post("ToolController", "toolName", "PMAT", "artifact", "/logs/gc one.log", "artifact", "/logs/gc2.log").body();
		assertTrue(page.contains("window.opener.toolWin.location.href='/com.ibm.trove.tool.pmat/launch.jsp?tool=pmat&file1=%2Flogs%2Fgc+one.log&file2=%2Flogs%2Fgc2.log';\nwindow.close();"), page);
		assertTrue(user.post("ToolController", "toolName", "MDD4J_V1", "artifact", "a").body().contains("'/com.ibm.websphere.mdd4j/launch.jsp?tool=mdd4j&file1=a'"));
		assertEquals("<html><body><script>window.close()</script></body></html>", user.post("ToolController", "toolName", "Other").body().trim());
	}
}
