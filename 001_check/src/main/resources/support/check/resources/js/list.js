// 列表页公用：取接口数据，以表格显示
function getJson(url, options) {
    return fetch(url, options).then(function (r) { return r.json(); });
}

// 提交表单参数并取结果
function postForm(url, params) {
    return getJson(url, {method: 'POST', body: new URLSearchParams(params)});
}

// columns：[[标题, 字段名或取值函数, 是否按HTML显示]]，表格追加到selector指定的元素
function showTable(selector, rows, columns) {
    var table = document.createElement('table');
    var head = table.createTHead().insertRow();
    columns.forEach(function (column) {
        var th = document.createElement('th');
        th.textContent = column[0];
        head.appendChild(th);
    });
    var body = table.createTBody();
    (rows || []).forEach(function (row) {
        var tr = body.insertRow();
        columns.forEach(function (column) {
            var value = typeof column[1] === 'function' ? column[1](row) : row[column[1]];
            var td = tr.insertCell();
            if (value instanceof Node) {
                td.appendChild(value);
            } else if (column[2]) {
                td.innerHTML = value == null ? '' : value;
            } else {
                td.textContent = value == null ? '' : value;
            }
        });
    });
    if (!rows || !rows.length) {
        var empty = body.insertRow().insertCell();
        empty.colSpan = columns.length;
        empty.textContent = '无';
    }
    document.querySelector(selector).appendChild(table);
}

// 按钮：点击后执行action，结果显示在按钮后
function actionButton(text, action) {
    var span = document.createElement('span');
    var button = document.createElement('button');
    button.textContent = text;
    button.onclick = function () {
        action().then(function (result) {
            span.lastChild.textContent = ' ' + JSON.stringify(result);
        });
    };
    span.appendChild(button);
    span.appendChild(document.createTextNode(''));
    return span;
}

function passText(pass) {
    var span = document.createElement('span');
    span.textContent = pass ? '通过' : '未通过';
    span.className = pass ? '' : 'fail';
    return span;
}
