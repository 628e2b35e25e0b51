<%@ page contentType="text/html; charset=UTF-8" %><%
	// The viewer's main page: the Controller sets up the session, then redirects here.
	java.util.ResourceBundle viewer = (java.util.ResourceBundle) session.getAttribute("viewerResourceBundle");
	if (viewer == null) {
		response.sendRedirect("Controller");
		return;
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"/>
<title><%= viewer.getString("viewer.igaa.title.name") %></title>
<script src="dojo/dojo.js"></script>
<script src="utils/isa.js"></script>
<script src="utils/common.js"></script>
</head>
<body onload="loadPage()">
<form id="page-form" onsubmit="return false;">
	<div id="page"></div>
	<p id="name-taken" hidden>An activity session with this name exists already.</p>
	<input type="button" name="BackButton" value="<%= viewer.getString("viewer.main.back") %>" onclick="navigate(this)"/>
	<input type="button" name="NextButton" value="<%= viewer.getString("viewer.main.next") %>" onclick="navigate(this)"/>
	<input type="button" name="CancelButton" value="<%= viewer.getString("viewer.main.stopsession") %>" onclick="navigate(this)"/>
	<p id="export-path"></p>
</form>
<form id="feedback" method="post" action="Controller" target="feedback" hidden>
	<input type="hidden" name="box" value="feedback"/>
	<p>Email <input name="email"/> Name <input name="name"/> Comment <input name="comment" size="50"/>
	<input type="submit" value="Preview"/></p>
</form>

<h3>Activity session</h3>
<div id="box_information"></div>

<h3>Visited pages</h3>
<div id="trail"></div>

<h3><a href="#" onclick="addCaseNote(); return false;">Notes</a></h3>
<div id="notes" hidden>
	<form onsubmit="return false;">
		<div id="notes-list"></div>
		<input type="button" value="Delete the checked notes" onclick="changeCase(this.form, 'box=notes')"/>
	</form>
	<form onsubmit="return false;">
		<p>Title <input name="note-title"/> Text <input name="note-text" size="50"/>
		<input type="button" value="Add" onclick="changeCase(this.form, 'action=addNote')"/>
		<select name="note-id" id="note-id"></select>
		<input type="button" value="Edit" onclick="changeCase(this.form, 'action=editNote')"/></p>
	</form>
</div>

<div id="box_files">
	<h3><a href="#" onclick="expandView('box_files_body'); return false;">Files</a></h3>
	<div id="box_files_body" hidden>
		<form onsubmit="return false;">
			<div id="files-list"></div>
			<input type="button" value="Delete the checked groups and files" onclick="changeCase(this.form, 'box=files')"/>
		</form>
		<form onsubmit="return false;">
			<p>Group <input name="artifact-new-group"/> File on this machine <input name="artifact-file" size="50"/>
			<input type="button" value="Add" onclick="changeCase(this.form, 'action=addFileArtifact')"/></p>
		</form>
		<form onsubmit="return false;">
			<p>Search <input name="search-text"/> in <select name="file-name" id="search-file"></select>
			<input type="button" value="Search" onclick="searchFile(this.form)"/></p>
			<div id="search-result"></div>
		</form>
	</div>
</div>

<div id="box_persist">
	<h3><a href="#" onclick="expandView('box_persist_body'); return false;">Saved activity sessions</a></h3>
	<div id="box_persist_body" hidden>
		<form onsubmit="return false;">
			<div id="sessions-list"></div>
			<input type="button" value="Resume" onclick="resumeCase(this.form)"/>
			<input type="button" value="Delete" onclick="changeCase(this.form, 'box=sessions&amp;delete=Delete')"/>
			<input type="button" value="Export" onclick="exportCase(this.form)"/>
		</form>
		<form onsubmit="return false;">
			<p>Import the jar <input name="import" size="50"/>
			<input type="button" value="Import" onclick="changeCase(this.form, 'action=importSession')"/></p>
		</form>
	</div>
</div>
</body>
</html>
