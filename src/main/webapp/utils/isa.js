// Browser side of the workbench commands of the guided pages and the Sidebar: each asks ISAHandler
// to call the workbench helper for that id.

function openWorkbench(id, cmd) {
	var request = new XMLHttpRequest();
	request.open("GET", "ISAHandler?id=" + id + ((cmd == null) ? "" : "&cmd=" + encodeURIComponent(cmd)), true);
	request.send();
}

function openSearchQuery(fieldId) {
	openWorkbench("Search", document.getElementById(fieldId).value);
}

function openFindUpdates() {
	openWorkbench("FindUpdates");
}

function openFindNewProducts() {
	openWorkbench("FindNewProducts");
}

function openFindNewTools() {
	openWorkbench("FindNewTools");
}

function openService() {
	openWorkbench("Service");
}

function openISAServiceGeneralDataCollection(path, vendor) {
	openWorkbench("Collector");
}

// Opens the viewer's cheat sheet (the Sidebar) in a new window.
function openTutorial() {
	window.open("Sidebar", "sidebar");
}
