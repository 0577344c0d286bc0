<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    String sourceId = String.valueOf(request.getAttribute("forSourceId")).replace("'", "");
    String tableSource = String.valueOf(request.getAttribute("forTableSource")).replace("'", "");
%><!DOCTYPE html>
<html>
<head>
<title>Notes</title>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/engine.js"></script>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/interface/FWNotePAjaxHandler.js"></script>
<script type="text/javascript">
var filter = { sourceId: '<%= sourceId %>', tableSource: '<%= tableSource %>' };
function showList() {
    FWNotePAjaxHandler.filtre(filter, function(ids) {
        var list = document.getElementById('notes');
        list.innerHTML = '';
        for (var i = 0; i < ids.length; i++) {
            FWNotePAjaxHandler.getNote('' + ids[i], function(note) {
                var item = document.createElement('li');
                item.appendChild(document.createTextNode(note.dateCreation + ' ' + note.user + ': ' + note.description));
                var remove = document.createElement('button');
                remove.appendChild(document.createTextNode('x'));
                remove.onclick = function() { FWNotePAjaxHandler.remove(note.noteid, showList); };
                item.appendChild(remove);
                list.appendChild(item);
            });
        }
    });
}
function saveNote() {
    FWNotePAjaxHandler.save({ sourceId: filter.sourceId, tableSource: filter.tableSource,
            description: document.getElementById('description').value, memo: document.getElementById('memo').value }, showList);
}
</script>
</head>
<body onload="showList()">
<h1>Notes</h1>
<ul id="notes"></ul>
<p><label for="description">Description</label> <input type="text" id="description"/></p>
<p><label for="memo">Texte</label> <textarea id="memo"></textarea></p>
<p><button onclick="saveNote()">Enregistrer</button></p>
</body>
</html>
