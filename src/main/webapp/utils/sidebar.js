// Browser side of the Sidebar: the Start, Back and Next links of the cheat sheet's panes.

// Closes the pane fromId and opens the pane toId.
function next(fromId, toId) {
	paneContent(fromId).hidden = true;
	paneContent(toId).hidden = false;
}

// The content of a TitlePane: its child of the pane's containernodeclass.
function paneContent(id) {
	var pane = document.getElementById(id);
	return pane.querySelector(":scope > ." + pane.getAttribute("containernodeclass"));
}
