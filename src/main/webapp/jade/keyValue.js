// Browser side of a key/value service of the runtime, named by the page (SERVICE, and KEY, the name of its key
// field): GET ?filter= lists, POST {KEY,value} changes, PUT {KEY,value} adds, DELETE {KEY} removes; the servlet's
// answer is shown under the table.
function entry(key, value) {
    var e = {};
    e[KEY] = key;
    if (value !== undefined) {
        e.value = value;
    }
    return e;
}

function list() {
    fetch(SERVICE + '?filter=' + encodeURIComponent(document.getElementById('filter').value))
        .then(function (r) { return r.json(); })
        .then(function (entries) {
            var body = document.querySelector('#entries tbody');
            body.innerHTML = '';
            entries.forEach(function (p) {
                var row = body.insertRow();
                row.insertCell().textContent = p[KEY];
                var value = document.createElement('input');
                value.value = p.value;
                row.insertCell().appendChild(value);
                var cell = row.insertCell();
                cell.appendChild(button('Save', function () { send('POST', entry(p[KEY], value.value)); }));
                cell.appendChild(button('Delete', function () { send('DELETE', entry(p[KEY])); }));
            });
        });
}

function button(label, action) {
    var b = document.createElement('button');
    b.textContent = label;
    b.onclick = action;
    return b;
}

function send(method, body) {
    fetch(SERVICE, {method: method, body: JSON.stringify(body)})
        .then(function (r) { return r.text(); })
        .then(function (answer) {
            document.getElementById('answer').textContent = answer;
            list();
        });
}

list();
