/*
 * Stand-in for the dojo toolkit (0.4) that the host serves beside the viewer (see README); no
 * registry serves that version. Only what the viewer's pages use: dojo.require (loads nothing),
 * dojo.date.format (the date and time in a locale, of the given length) and the TitlePane widget:
 * each <div dojotype="TitlePane"> gets its label as a heading that opens and closes its content,
 * which starts closed when open="false".
 */
var dojo = {
	require: function (name) {
	},
	date: {
		format: function (date, options) {
			return date.toLocaleString(options.locale, { dateStyle: options.formatLength, timeStyle: options.formatLength });
		}
	}
};

document.addEventListener("DOMContentLoaded", function () {
	document.querySelectorAll("div[dojotype=TitlePane]").forEach(function (pane) {
		var label = document.createElement("h3");
		var content = document.createElement("div");
		label.className = pane.getAttribute("labelnodeclass");
		label.textContent = pane.getAttribute("label");
		label.onclick = function () {
			content.hidden = !content.hidden;
		};
		content.className = pane.getAttribute("containernodeclass");
		content.hidden = pane.getAttribute("open") == "false";
		while (pane.firstChild) {
			content.appendChild(pane.firstChild);
		}
		pane.appendChild(label);
		pane.appendChild(content);
	});
});
