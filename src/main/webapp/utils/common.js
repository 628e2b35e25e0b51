// Browser side of index.jsp and of the preferences page.

// Stores a level (content or trace level) in the named cookie.
function saveLevel(level, cookieName) {
	document.cookie = cookieName + "=" + level + "; path=/";
}

// Shows the current guided page in the page form.
function loadPage() {
	var request = new XMLHttpRequest();
	request.open("GET", "Controller?box=gdml", true);
	request.onload = function () {
		document.getElementById("page").innerHTML = request.responseText;
	};
	request.send();
}

// Sends the page form's fields to the Controller with the pressed button, then shows the page again.
function navigate(button) {
	var parameters = new URLSearchParams(new FormData(document.getElementById("page-form")));
	parameters.set(button.name, button.value);
	var request = new XMLHttpRequest();
	request.open("GET", "Controller?" + parameters.toString(), true);
	request.onload = function () {
		var answer = JSON.parse(request.responseText);
		if (answer.disconnect) {
			window.location.href = "Controller";
		} else {
			loadPage();
		}
	};
	request.send();
}

// Marks the chosen choice of the page as the selected one (the onclick of each choice's radio).
function displayAsSelected(radio, number) {
	var selected = document.querySelectorAll("div.choice_selected");
	for (var i = 0; i < selected.length; i++) {
		selected[i].className = "choice_unselected";
	}
	document.getElementById("choice-" + number).className = "choice_selected";
}
