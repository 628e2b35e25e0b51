// Browser side of index.jsp and of the preferences page.

// The open activity session as box_information answers it (null while none is open), and its files
// (group:-:name).
var caseInformation = null;
var caseFiles = [];
// The pageId that index.jsp was opened with: the first page shown.
var startPageId = new URLSearchParams(window.location.search).get("pageId");
// The tool window: ToolController's answer to the tool dialog points it at the tool.
var toolWin = null;
// ToolController's names of the tools that it launches, by the tool's plug-in id.
var TOOL_NAMES = { "com.ibm.trove.tool.pmat": "PMAT", "com.ibm.trove.tool.mdd4j": "MDD4J",
	"com.ibm.websphere.mdd4j": "MDD4J_V1", "com.ibm.trove.tool.threadanalyzer": "THREADANALYZER" };

// Stores a level (content or trace level) in the named cookie.
function saveLevel(level, cookieName) {
	document.cookie = cookieName + "=" + level + "; path=/";
}

// Sends the URL-encoded parameters to a servlet of the viewer and hands the answer's text to done.
function send(method, servlet, parameters, done) {
	var request = new XMLHttpRequest();
	request.open(method, (method == "GET") ? servlet + "?" + parameters : servlet, true);
	request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	request.onload = function () {
		if (done) {
			done(request.responseText);
		}
	};
	request.send((method == "GET") ? null : parameters);
}

// The fields of a form, URL-encoded.
function formParameters(form) {
	return new URLSearchParams(new FormData(form)).toString();
}

function nextButton() {
	return document.getElementsByName("NextButton")[0];
}

// Shows the current guided page in the page form and runs its scripts, then the boxes.
function loadPage() {
	var parameters = "box=gdml" + (startPageId ? "&pageId=" + encodeURIComponent(startPageId) : "");
	startPageId = null;
	send("GET", "Controller", parameters, function (answer) {
		var page = document.getElementById("page");
		page.innerHTML = answer;
		nextButton().disabled = false;
		document.getElementById("name-taken").hidden = true;
		page.querySelectorAll("script").forEach(function (inert) {
			var script = document.createElement("script");
			script.text = inert.text;
			inert.replaceWith(script);
		});
		loadBoxes();
	});
}

// Sends the page form's fields to the Controller with the pressed button, then shows the page again.
// Next on the session form, while no activity session is open, first checks that the name is free.
function navigate(button) {
	var name = document.getElementById("session-name");
	if (button.name == "NextButton" && name && !caseInformation) {
		send("GET", "Controller", "validate=session-new&session-name=" + encodeURIComponent(name.value), function (answer) {
			var free = answer.indexOf("success") >= 0;
			document.getElementById("name-taken").hidden = free;
			if (free) {
				sendNavigation(button);
			}
		});
	} else {
		sendNavigation(button);
	}
}

function sendNavigation(button) {
	var parameters = new URLSearchParams(new FormData(document.getElementById("page-form")));
	parameters.set(button.name, button.value);
	send("GET", "Controller", parameters.toString(), function (answer) {
		if (JSON.parse(answer).disconnect) {
			window.location.href = "Controller";
		} else {
			loadPage();
		}
	});
}

// Marks the chosen choice of the page as the selected one (the onclick of each choice's radio).
function displayAsSelected(radio, number) {
	var selected = document.querySelectorAll("div.choice_selected");
	for (var i = 0; i < selected.length; i++) {
		selected[i].className = "choice_unselected";
	}
	document.getElementById("choice-" + number).className = "choice_selected";
}

// Shows or hides the body of a choice (the content list's choices have none).
function toggleChoiceDisplay(titleId, expanderId, bodyId) {
	var body = document.getElementById(bodyId);
	if (body) {
		body.hidden = !body.hidden;
	}
}

function disableNextButton() {
	nextButton().disabled = true;
}

// Next is enabled only while the field holds text.
function updateNavButtons(fieldId) {
	nextButton().disabled = document.getElementById(fieldId).value.trim() == "";
}

// Enter in a field of the page presses Next.
function updateSubmitButton(event) {
	if (event.key != "Enter") {
		return true;
	}
	nextButton().click();
	return false;
}

// Enter in the session name presses Next, which checks the name (navigate).
function validateStartSessionFormField(event) {
	return updateSubmitButton(event);
}

// While an activity session is open, fills the session form with its fields.
function updateStartSessionFormFields() {
	send("GET", "Controller", "box=box_information", function (answer) {
		if (answer) {
			var information = JSON.parse(answer);
			document.getElementById("session-name").value = information.sessionName;
			document.getElementById("session-source").value = information.problemSource;
			document.getElementById("session-timestamp").value = information.problemDetected;
			document.getElementById("session-symptoms").value = information.initialSymptoms;
			document.getElementById("session-comment").value = information.initialComments;
			updateNavButtons("session-name");
		}
	});
}

// Shows the boxes beside the page as the Controller answers them now.
function loadBoxes() {
	send("GET", "Controller", "box=box_information", showInformation);
	send("GET", "Controller", "box=trail", function (answer) {
		document.getElementById("trail").innerHTML = answer;
	});
	send("GET", "Controller", "box=notes", showNotes);
	send("GET", "Controller", "box=box_files", showFiles);
	send("GET", "Controller", "box=sessions", showSessions);
}

function escapeHtml(text) {
	return String(text).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

function checkbox(name, value, labelHtml) {
	return "<label><input type=\"checkbox\" name=\"" + name + "\" value=\"" + escapeHtml(value) + "\"/> " + labelHtml + "</label>";
}

// Shows in the element each item (element named tag) of a Controller answer as the HTML that show
// makes of it, or the answer's own paragraph when it has none.
function showItems(elementId, answer, tag, show) {
	var answerNode = document.createElement("div");
	answerNode.innerHTML = answer;
	var items = answerNode.getElementsByTagName(tag);
	var html = "";
	for (var i = 0; i < items.length; i++) {
		html += show(items[i]);
	}
	var paragraph = answerNode.querySelector("p");
	document.getElementById(elementId).innerHTML = html || (paragraph ? paragraph.outerHTML : "");
}

function showInformation(answer) {
	caseInformation = answer ? JSON.parse(answer) : null;
	var labels = { sessionName: "Name", problemSource: "Problem source", problemDetected: "Problem occurred",
		sessionCreated: "Created", sessionLastsaved: "Last saved", initialSymptoms: "Initial symptoms", initialComments: "Comments" };
	var html = "";
	for (var key in labels) {
		if (caseInformation) {
			html += "<p>" + labels[key] + ": " + escapeHtml(caseInformation[key]) + "</p>";
		}
	}
	document.getElementById("box_information").innerHTML = html;
}

// The notes answer holds each note's title and text URL-encoded.
function showNotes(answer) {
	var options = "";
	showItems("notes-list", answer, "note", function (note) {
		var title = escapeHtml(decodeURIComponent(note.getAttribute("title").replace(/\+/g, " ")));
		var text = escapeHtml(decodeURIComponent(note.textContent.replace(/\+/g, " ")));
		options += "<option value=\"" + escapeHtml(note.getAttribute("name")) + "\">" + title + "</option>";
		return "<p>" + checkbox("notes-checkboxes", note.getAttribute("name"), "<b>" + title + "</b> (" + escapeHtml(note.getAttribute("date")) + "): " + text) + "</p>";
	});
	document.getElementById("note-id").innerHTML = options;
}

function showFiles(answer) {
	caseFiles = [];
	showItems("files-list", answer, "group", function (group) {
		var html = "<p>" + checkbox("groups-checkboxes", group.getAttribute("name"), "<b>" + escapeHtml(group.getAttribute("name")) + "</b>") + "</p>";
		var artifacts = group.getElementsByTagName("artifact");
		for (var i = 0; i < artifacts.length; i++) {
			var file = group.getAttribute("name") + ":-:" + artifacts[i].getAttribute("name");
			var address = "ToolController?File=" + encodeURIComponent(file) + "&amp;action=";
			caseFiles.push(file);
			html += "<p>" + checkbox("artifacts-checkboxes", file, escapeHtml(artifacts[i].getAttribute("name") + " (" + artifacts[i].getAttribute("source") + ", " + artifacts[i].getAttribute("size") + " bytes)"))
				+ " <a href=\"" + address + "ViewFile\" target=\"_blank\">View</a> <a href=\"" + address + "Download\">Download</a></p>";
		}
		return html;
	});
	document.getElementById("search-file").innerHTML = caseFiles.map(function (file) {
		return "<option>" + escapeHtml(file) + "</option>";
	}).join("");
}

function showSessions(answer) {
	showItems("sessions-list", answer, "session", function (session) {
		return "<p>" + checkbox("persist-checkboxes", session.getAttribute("session_name"), "<b>" + escapeHtml(session.getAttribute("session_name")) + "</b> "
			+ escapeHtml("(" + session.getAttribute("problem_source") + ", occurred " + session.getAttribute("problem_detected")
			+ ", created " + new Date(Number(session.getAttribute("session_created"))).toLocaleString()
			+ ", last saved " + new Date(Number(session.getAttribute("session_lastsaved"))).toLocaleString() + ")")) + "</p>";
	});
}

// Shows that box body.
function expandView(id) {
	document.getElementById(id).hidden = false;
}

function addCaseNote() {
	expandView("notes");
}

function addCaseFile() {
	expandView("box_files_body");
}

function launchResumeCaseDialog() {
	expandView("box_persist_body");
}

function openFeedback() {
	expandView("feedback");
}

// Posts the form's fields with the parameters to the Controller, then shows the boxes again.
function changeCase(form, parameters) {
	send("POST", "Controller", formParameters(form) + "&" + parameters, loadBoxes);
}

function searchFile(form) {
	send("POST", "Controller", formParameters(form) + "&box=search-files", function (answer) {
		document.getElementById("search-result").innerHTML = answer;
	});
}

function resumeCase(form) {
	send("POST", "Controller", formParameters(form) + "&box=sessions&resume=Resume", loadPage);
}

// Exports the activity sessions checked in the form (without a form, the open one) and shows the
// path of the jar.
function exportCase(form) {
	var parameters = form ? formParameters(form) : "persist-checkboxes=" + encodeURIComponent(caseInformation.sessionName);
	send("POST", "Controller", parameters + "&box=sessions&export=Export&caseExportLocation=localCaseExport", function (answer) {
		document.getElementById("export-path").textContent = answer;
	});
}

// Opens a small dialog window listing the activity session's files. Its Launch button opens the
// tool window and posts the checked files to ToolController, which points that window at the tool.
// A tool that ToolController doesn't know is the workbench's to launch.
function openToolDialog(toolId) {
	if (!TOOL_NAMES[toolId]) {
		openWorkbench("ToolLauncher", toolId);
		return;
	}
	var html = "<form method=\"post\" action=\"" + new URL("ToolController", document.baseURI).href + "\">"
		+ "<input type=\"hidden\" name=\"toolName\" value=\"" + TOOL_NAMES[toolId] + "\"/>";
	for (var i = 0; i < caseFiles.length; i++) {
		html += "<p>" + checkbox("artifact", caseFiles[i], escapeHtml(caseFiles[i])) + "</p>";
	}
	html += "<input type=\"submit\" value=\"Launch\" onclick=\"opener.toolWin = window.open('', 'toolWin');\"/></form>";
	var dialog = window.open("", "toolDialog", "width=400,height=300");
	dialog.document.write(html);
	dialog.document.close();
}
