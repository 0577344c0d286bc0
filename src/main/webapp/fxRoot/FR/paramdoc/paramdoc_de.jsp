<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.paramdoc.FXParamDocViewBean,java.util.List" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXParamDocViewBean vb = (FXParamDocViewBean) bean;
    List configs = vb.getConfigList();
    List docs = vb.getDocDescriptionList();
%>
<h1>Paramètres des documents</h1>
<p><label for="label">Groupe</label> <select id="label" onchange="call('loadConfig', {label: this.value}, 'configText')"><% for (int i = 0; (configs != null) && (i < configs.size()); i++) { %><option<%= "MASTER".equals(configs.get(i)) ? " selected" : "" %>><%= h(configs.get(i)) %></option><% } %></select>
<input type="text" id="newLabel"/>
<button onclick="call('addConfig', {label: val('newLabel')})">Créer</button>
<button onclick="call('renameConfig', {label: val('label'), newLabel: val('newLabel')})">Renommer</button>
<button onclick="call('deleteConfig', {label: val('label')})">Supprimer</button></p>
<p><textarea id="configText" rows="15" cols="80"><%= h(vb.getConfigText()) %></textarea></p>
<p><button onclick="call('loadConfig', {label: val('label')}, 'configText')">Configuration</button>
<button onclick="call('saveConfig', {label: val('label'), configText: val('configText')})">Sauver la configuration</button>
<button onclick="call('loadConfigStructure', {label: val('label')}, 'configText')">Structure</button>
<button onclick="call('saveConfigStructure', {label: val('label'), configText: val('configText')})">Sauver la structure</button></p>
<p id="response"></p>
<table id="docs">
<tr><th></th><th>Document</th><th>XML</th><th>Formaté</th></tr>
<% for (int i = 0; (docs != null) && (i < docs.size()); i++) { String[] d = (String[]) docs.get(i); %><tr><td><input type="checkbox" name="doc" value="<%= h(d[0]) %>"/></td><td><%= h(d[1]) %></td>
<% if (d[2] != null) { %><td><input type="checkbox" id="xml<%= h(d[0]) %>" <%= d[2] %> onclick="format('<%= h(d[0]) %>')"/></td><td><input type="checkbox" id="pdf<%= h(d[0]) %>" <%= d[3] %> onclick="format('<%= h(d[0]) %>')"/></td><% } else { %><td></td><td></td><% } %></tr>
<% } %></table>
<p><button onclick="call('moveDoc', {label: val('label'), docs: Array.from(document.querySelectorAll('input[name=doc]:checked')).map(function (c) { return c.value; }).join(',')})">Déplacer vers le groupe</button></p>
<script>
    function val(id) {
        return document.getElementById(id).value;
    }

    // Action ajax du groupe: la réponse "OK-..." va dans le champ donné (sinon dans le message), "KO-..." dans le message.
    function call(action, params, target) {
        fetch('<%= request.getContextPath() %>/fx?userAction=fx.paramdoc.main.' + action, {method: 'POST', body: new URLSearchParams(params)})
            .then(function (r) { return r.text(); })
            .then(function (text) {
                if (target && text.indexOf('OK-') === 0) {
                    document.getElementById(target).value = text.substring(3);
                } else {
                    document.getElementById('response').textContent = text.substring(3) || text;
                }
            });
    }

    function format(id) {
        call('saveFormatInfo', {idDoc: id, isXml: document.getElementById('xml' + id).checked,
            isFormated: document.getElementById('pdf' + id).checked});
    }
</script>
</body>
</html>
