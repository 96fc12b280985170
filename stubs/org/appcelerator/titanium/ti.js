// Stand-in for Titanium Mobile's Ti API (not Titanium): the members the app's scripts call,
// evaluated once by TiScriptRunner (the global "host"). It draws nothing: render() prints the
// screen as text and command() takes the typed taps (README).

var appListeners = {};
var stack = [];          // open windows and tab groups, the top last
var focused = null;      // the window that last got "focus"
var overlay = null;      // the open options menu or option dialog
var numbered = [];       // the views of the last printed screen, by number
var activity = {};       // Ti.Android.currentActivity
var online = String(host.setting('ti.online', 'true')) != 'false';

function listen(table, name, fn) { (table[name] = table[name] || []).push(fn); }
function unlisten(table, name, fn) {
    var list = table[name] || [], i = list.indexOf(fn);
    if (i >= 0) list.splice(i, 1);
}
function fire(table, name, self, e) {
    var list = (table[name] || []).slice();
    for (var i = 0; i < list.length; i++) list[i].call(self, e);
}

function text(value) {
    return typeof value == 'function' ? '[function]' : String(value);
}

function hide(object, key, value) {
    Object.defineProperty(object, key, { value: value, writable: true, enumerable: false });
}

// Resolves a script path: a leading "/" is the Resources root, otherwise it is relative to dir.
function resolve(dir, path) {
    path = String(path);
    var parts = (path.charAt(0) == '/' ? path.substring(1) : (dir ? dir + '/' : '') + path).split('/'), out = [];
    for (var i = 0; i < parts.length; i++) {
        if (parts[i] == '..') out.pop();
        else if (parts[i] && parts[i] != '.') out.push(parts[i]);
    }
    return out.join('/');
}

// ---- views ----

var View = {
    add: function (view) {
        if (view._parent) view._parent.remove(view);
        view._parent = this;
        this._children.push(view);
    },
    remove: function (view) {
        var i = this._children.indexOf(view);
        if (i >= 0) { this._children.splice(i, 1); view._parent = null; }
    },
    addEventListener: function (name, fn) { listen(this._listeners, name, fn); },
    removeEventListener: function (name, fn) { unlisten(this._listeners, name, fn); },
    fireEvent: function (name, e) { fire(this._listeners, name, this, e === undefined ? {} : e); },
    animate: function (animation) {
        for (var key in animation)
            if (key != 'duration' && key != 'delay' && typeof animation[key] != 'function') this[key] = animation[key];
        animation.fireEvent('complete', { source: animation });
    }
};

function make(kind, options, proto, accessors) {
    var view = Object.create(proto || View);
    hide(view, '_kind', kind);
    hide(view, '_children', []);
    hide(view, '_listeners', {});
    hide(view, '_parent', null);
    for (var key in accessors || {}) Object.defineProperty(view, key, { get: accessors[key][0], set: accessors[key][1], enumerable: key != 'visible' });
    for (key in options || {}) view[key] = options[key];
    return view;
}

function extend(members) {
    var proto = Object.create(View);
    for (var key in members) proto[key] = members[key];
    return proto;
}

// ---- windows, tabs and tab groups ----

function topWindow(entry) {
    if (!entry || entry._kind != 'TabGroup') return entry;
    var tab = entry.activeTab;
    return tab ? (tab._stack.length ? tab._stack[tab._stack.length - 1] : tab.window) : null;
}

function refocus() {
    var win = topWindow(stack[stack.length - 1]);
    if (win && win !== focused) { focused = win; win.fireEvent('focus', { source: win }); }
    if (!win) focused = null;
}

// Shows a window for the first time: runs its url in a new scope, then fires open.
function show(win, tab) {
    if (win._opened) return;
    win._opened = true;
    if (win.url) {
        var path = resolve(win._dir, win.url);
        host.run(newScope(win, tab, path.replace(/\/?[^\/]*$/, '')), path);
    }
    win.fireEvent('open', { source: win });
}

function remove(list, item) {
    var i = list.indexOf(item);
    if (i >= 0) list.splice(i, 1);
    return i >= 0;
}

var Window = extend({
    open: function () {
        if (stack.indexOf(this) < 0) stack.push(this);
        show(this, null);
        refocus();
    },
    close: function () {
        var shown = remove(stack, this) || (this._tab && remove(this._tab._stack, this));
        if (!shown) return;
        this.fireEvent('close', { source: this });
        refocus();
    }
});

var Tab = extend({
    open: function (win) {
        win._tab = this;
        this._stack.push(win);
        show(win, this);
        refocus();
    }
});

var TabGroup = extend({
    addTab: function (tab) {
        tab._group = this;
        this.tabs.push(tab);
        if (!this.activeTab) this.activeTab = tab;
    },
    open: function () {
        if (stack.indexOf(this) < 0) stack.push(this);
        if (this.activeTab) show(this.activeTab.window, this.activeTab);
        this.fireEvent('open', { source: this });
        refocus();
    },
    close: function () {
        if (!remove(stack, this)) return;
        this.fireEvent('close', { source: this });
        refocus();
    },
    setActiveTab: function (index) {
        var previous = this.tabs.indexOf(this.activeTab);
        if (typeof index != 'number') index = this.tabs.indexOf(index);
        if (index == previous || !this.tabs[index]) return;
        this.activeTab = this.tabs[index];
        if (stack.indexOf(this) >= 0) show(this.activeTab.window, this.activeTab);
        this.fireEvent('focus', { index: index, previousIndex: previous, tab: this.activeTab, source: this });
        refocus();
    }
});

function createWindow(dir, options) {
    var win = make('Window', null, Window, {
        visible: [function () { return this._visible !== false; }, function (value) {
            this._visible = value;
            if (value && this._opened && stack.indexOf(this) < 0 && !(this._tab && this._tab._stack.indexOf(this) >= 0)) {
                stack.push(this);
                refocus();
            }
        }]
    });
    hide(win, '_dir', dir);
    hide(win, '_tab', null);
    hide(win, '_opened', false);
    hide(win, '_visible', true);
    for (var key in options || {}) win[key] = options[key];
    return win;
}

// ---- web views ----

function unescapeHtml(s) {
    return String(s).replace(/&quot;/g, '"').replace(/&#39;/g, "'").replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&nbsp;/g, ' ').replace(/&amp;/g, '&');
}

function pageEval(page, code) {
    return host.evalIn(page, code, 'page');
}

// Loads html in a new page scope that has window, document.body and Titanium.App.fireEvent.
function loadPage(webView, html) {
    var page = host.newGlobal();
    page.window = page;
    page.Titanium = { App: { fireEvent: function (name, e) { fire(appListeners, name, null, e); } } };
    var body = /<body[^>]*>([\s\S]*?)(<\/body>|$)/i.exec(html);
    page.document = { body: { innerHTML: body ? body[1] : html } };
    hide(webView, '_page', page);
    var scripts = /<script[^>]*>([\s\S]*?)<\/script>/gi, match;
    while ((match = scripts.exec(html))) pageEval(page, match[1]);
}

function links(webView) {
    var html = webView._page ? String(webView._page.document.body.innerHTML) : '', found = [];
    var re = /<a\s([^>]*)>([\s\S]*?)<\/a>/gi, match;
    while ((match = re.exec(html))) {
        var link = { text: plain(match[2]) }, attrs = /(\w+)\s*=\s*"([^"]*)"/g, attr;
        while ((attr = attrs.exec(match[1]))) link[attr[1].toLowerCase()] = unescapeHtml(attr[2]);
        found.push(link);
    }
    return found;
}

function plain(html) {
    return unescapeHtml(String(html).replace(/<(script|style)[^>]*>[\s\S]*?<\/\1>/gi, ' ').replace(/<[^>]*>/g, ' ')).replace(/\s+/g, ' ').trim();
}

var WebView = extend({
    evalJS: function (code) {
        if (!this._page) loadPage(this, '');
        var result = pageEval(this._page, code);
        return result === undefined || result === null ? '' : String(result);
    }
});

function createWebView(dir, options) {
    var view = make('WebView', null, WebView, {
        url: [function () { return this._url; }, function (url) {
            this._url = url;
            var source = host.readText(host.resourcesDirectory() + '/' + resolve(dir, url));
            loadPage(this, source == null ? '' : String(source));
        }],
        html: [function () { return this._html; }, function (html) {
            this._html = html;
            loadPage(this, String(html));
        }]
    });
    hide(view, '_url', undefined);
    hide(view, '_html', undefined);
    for (var key in options || {}) view[key] = options[key];
    return view;
}

// ---- maps ----

var MapView = extend({
    setLocation: function (region) { this.region = region; },
    addAnnotation: function (annotation) { this._pins.push(annotation); annotation._map = this; },
    removeAllAnnotations: function () { this._pins = []; this.selected = null; },
    selectAnnotation: function (annotation) { this.selected = annotation.title; },
    zoom: function (n) { this.zoomLevel = (this.zoomLevel || 0) + n; }
});

// ---- network, XML, files, properties ----

function HTTPClient() {
    hide(this, '_headers', {});
}
HTTPClient.prototype = {
    open: function (method, url) { this._method = String(method); this._url = String(url); this._headers = {}; },
    setRequestHeader: function (name, value) { this._headers[name] = String(value); },
    setTimeout: function (ms) { this._timeout = ms; },
    send: function (data) {
        var body = null, client = this;
        if (data !== undefined && data !== null && typeof data == 'object') {
            var fields = [];
            for (var key in data) fields.push(encodeURIComponent(key) + '=' + encodeURIComponent(data[key]));
            body = fields.join('&');
            this._headers['Content-Type'] = 'application/x-www-form-urlencoded';
        } else if (data !== undefined && data !== null) {
            body = String(data);
        }
        var answer = online ? host.http(this._method, this._url, this._headers, body, this._timeout || 0) : [0, 'offline'];
        this.status = answer[0];
        this.responseText = String(answer[1]);
        host.timer(function () {
            if (client.status >= 200 && client.status < 400) {
                if (client.onload) client.onload({ source: client });
            } else if (client.onerror) {
                client.onerror({ error: client.status ? 'HTTP ' + client.status : client.responseText, source: client });
            }
        }, [], 0, false);
    }
};

// DOM nodes over the tree host.parseXml gives ({nodeName, text, children}).
function xmlList(nodes) {
    return { length: nodes.length, item: function (i) { return xmlNode(nodes[i]); } };
}

function xmlNode(node) {
    return {
        nodeName: node.nodeName,
        text: node.text,
        get childNodes() { return xmlList(node.children); },
        getElementsByTagName: function (name) {
            var found = [];
            (function walk(parent) {
                for (var i = 0; i < parent.children.length; i++) {
                    if (parent.children[i].nodeName == name) found.push(parent.children[i]);
                    walk(parent.children[i]);
                }
            })(node);
            return xmlList(found);
        }
    };
}

function joinPath() {
    var parts = [];
    for (var i = 0; i < arguments.length; i++) parts.push(String(arguments[i]));
    return parts.join('/').replace(/\/+/g, '/');
}

var Properties = {
    listProperties: function () { return host.propertyNames().slice(); },
    hasProperty: function (key) { return host.getProperty(String(key)) != null; },
    getString: function (key) { var v = host.getProperty(String(key)); return v == null ? null : String(v); },
    setString: function (key, value) { host.setProperty(String(key), String(value)); },
    getBool: function (key) { var v = this.getString(key); return v == null ? null : v == 'true'; },
    setBool: function (key, value) { this.setString(key, !!value); },
    getInt: function (key) { var v = this.getString(key); return v == null ? null : parseInt(v, 10); },
    setInt: function (key, value) { this.setString(key, parseInt(value, 10)); },
    getDouble: function (key) { var v = this.getString(key); return v == null ? null : parseFloat(v); },
    setDouble: function (key, value) { this.setString(key, value); },
    getList: function (key) { var v = this.getString(key); return v == null ? null : JSON.parse(v); },
    setList: function (key, value) { this.setString(key, JSON.stringify(value)); },
    removeProperty: function (key) { host.setProperty(String(key), null); }
};

// ---- the Ti object of one window scope ----

// A new global scope for a window (app.js runs in the first), with its own Ti.
function newScope(win, tab, dir) {
    var scope = host.newGlobal();
    var Ti = {
        include: function () {
            for (var i = 0; i < arguments.length; i++) host.run(scope, resolve(dir, arguments[i]));
        },
        API: {
            info: function (msg) { host.print('Ti.API.info ' + text(msg)); },
            error: function (msg) { host.print('Ti.API.error ' + text(msg)); }
        },
        Utils: {
            base64encode: function (s) { return String(host.base64(String(s))); }
        },
        App: {
            addEventListener: function (name, fn) { listen(appListeners, name, fn); },
            removeEventListener: function (name, fn) { unlisten(appListeners, name, fn); },
            fireEvent: function (name, e) { fire(appListeners, name, Ti.App, e); },
            Properties: Properties
        },
        Platform: {
            name: 'android',
            osname: 'android',
            model: 'Titanium stand-in',
            openURL: function (url) { host.print('openURL ' + url); }
        },
        Android: { currentActivity: activity },
        Filesystem: {
            resourcesDirectory: String(host.resourcesDirectory()),
            getFile: function () {
                var path = joinPath.apply(null, arguments);
                return {
                    nativePath: path,
                    exists: function () { return host.exists(path); },
                    read: function () {
                        var content = host.readText(path);
                        return content == null ? null : { text: String(content) };
                    }
                };
            }
        },
        XML: {
            parseString: function (s) { return { documentElement: xmlNode(host.parseXml(String(s))) }; }
        },
        Network: {
            online: online,
            createHTTPClient: function () { return new HTTPClient(); }
        },
        Geolocation: {
            purpose: '',
            getCurrentPosition: function (callback) {
                var position = host.setting('ti.position', '');
                var coords = String(position).split(',');
                host.timer(callback, [position ? { coords: { latitude: parseFloat(coords[0]), longitude: parseFloat(coords[1]) } }
                    : { error: 'no position' }], 0, false);
            }
        },
        Map: {
            ANNOTATION_RED: 'red',
            ANNOTATION_GREEN: 'green',
            ANNOTATION_PURPLE: 'purple',
            createView: function (o) { var map = make('MapView', o, MapView); hide(map, '_pins', []); return map; },
            createAnnotation: function (o) { var pin = make('Annotation', o); hide(pin, '_map', null); return pin; }
        },
        UI: {
            currentWindow: win,
            currentTab: tab,
            PORTRAIT: 1,
            TEXT_ALIGNMENT_CENTER: 'center',
            iPhone: {
                setStatusBarStyle: function () {},
                StatusBar: { OPAQUE_BLACK: 2 },
                SystemButton: { DISCLOSURE: 'disclosure' }
            },
            createWindow: function (o) { return createWindow(dir, o); },
            createView: function (o) { return make('View', o); },
            createLabel: function (o) { return make('Label', o); },
            createButton: function (o) { return make('Button', o); },
            createImageView: function (o) {
                var image = make('ImageView', o);
                image.toBlob = function () { return { image: image.image }; };
                return image;
            },
            createScrollableView: function (o) {
                var view = make('ScrollableView', o);
                if (!view.views) view.views = [];
                view.currentPage = view.currentPage || 0;
                view.scrollToView = function (i) {
                    if (i == view.currentPage) return;
                    view.currentPage = i;
                    view.fireEvent('scroll', { currentPage: i, view: view.views[i], source: view });
                };
                return view;
            },
            createTableView: function (o) {
                var table = make('TableView', o);
                table.setData = function (rows) { table.data = rows; };
                return table;
            },
            createTableViewRow: function (o) { return make('TableViewRow', o); },
            createWebView: function (o) { return createWebView(dir, o); },
            createAnimation: function (o) { return make('Animation', o); },
            createEmailDialog: function (o) {
                var dialog = make('EmailDialog', o);
                dialog.open = function () { host.print('email dialog to ' + [].concat(dialog.toRecipients || []).join(', ')); };
                return dialog;
            },
            createOptionDialog: function (o) {
                var dialog = make('OptionDialog', o);
                dialog.show = function () {
                    hide(dialog, '_items', [].concat(dialog.options || []).map(function (t) { return make('Option', { title: t }); }));
                    overlay = dialog;
                };
                return dialog;
            },
            createTabGroup: function (o) {
                var group = make('TabGroup', o, TabGroup);
                group.tabs = [];
                group.activeTab = null;
                return group;
            },
            createTab: function (o) {
                var tab = make('Tab', o, Tab);
                hide(tab, '_stack', []);
                hide(tab, '_group', null);
                return tab;
            }
        }
    };
    scope.Ti = scope.Titanium = Ti;
    scope.alert = function (msg) { host.print('alert ' + text(msg)); };
    scope.setTimeout = function (fn, ms) { return host.timer(fn, [], Number(ms), false); };
    scope.setInterval = function (fn, ms) { return host.timer(fn, [], Number(ms), true); };
    scope.clearTimeout = scope.clearInterval = function (id) { host.clearTimer(Number(id)); };
    return scope;
}

// ---- the screen ----

function format(value, depth) {
    if (value === null) return 'null';
    if (typeof value == 'string') return JSON.stringify(value);
    if (typeof value != 'object') return String(value);
    if (value._kind) return value._kind;
    var parts = [];
    for (var key in value) if (typeof value[key] == 'function') depth = 1;
    if (depth > 0) return Array.isArray(value) ? '[…]' : '{…}';
    for (key in value)
        if (typeof value[key] != 'function' && value[key] !== undefined)
            parts.push((Array.isArray(value) ? '' : key + ':') + format(value[key], depth + 1));
    return Array.isArray(value) ? '[' + parts.join(',') + ']' : '{' + parts.join(',') + '}';
}

function describe(view) {
    var parts = [];
    for (var key in view)
        if (typeof view[key] != 'function' && view[key] !== undefined && !(view[key] && view[key]._kind)
                && !(key == 'data' && view._kind == 'TableView') && key != 'views' && key != 'tabs')
            parts.push(key + '=' + format(view[key], 0));
    return parts.join(' ');
}

function render() {
    var lines = [];
    numbered = [];
    function line(view, depth, extra) {
        numbered.push(view);
        lines.push(new Array(depth + 1).join('  ') + '[' + numbered.length + '] ' + view._kind + (extra || '') + ' ' + describe(view));
    }
    function node(view, depth) {
        if (!view || view.visible === false) return;
        line(view, depth);
        if (view.rightNavButton) node(view.rightNavButton, depth + 1);
        if (view._kind == 'ScrollableView') {
            lines.push(new Array(depth + 2).join('  ') + 'page ' + view.currentPage + ' (of ' + view.views.length + ')');
            node(view.views[view.currentPage], depth + 1);
        }
        if (view._kind == 'TableView')
            for (var i = 0; view.data && i < view.data.length; i++) node(view.data[i], depth + 1);
        if (view._kind == 'MapView')
            for (i = 0; i < view._pins.length; i++) node(view._pins[i], depth + 1);
        if (view._kind == 'WebView') {
            var pad = new Array(depth + 2).join('  '), found = links(view);
            lines.push(pad + 'shows: ' + plain(view._page ? view._page.document.body.innerHTML : ''));
            for (i = 0; i < found.length; i++) lines.push(pad + 'link ' + (i + 1) + ': ' + found[i].text + ' -> ' + (found[i].href || ''));
        }
        for (i = 0; i < view._children.length; i++) node(view._children[i], depth + 1);
    }
    var top = stack[stack.length - 1];
    if (!top) lines.push('(no window)');
    else if (top._kind == 'TabGroup') {
        line(top, 0);
        for (var i = 0; i < top.tabs.length; i++) line(top.tabs[i], 1, top.tabs[i] === top.activeTab ? ' (active)' : '');
        node(topWindow(top), 1);
    } else node(top, 0);
    if (overlay) {
        lines.push(overlay._kind);
        for (i = 0; i < overlay._items.length; i++) line(overlay._items[i], 1);
    }
    host.print(lines.join('\n'));
}

// ---- the user's hand ----

function tap(view) {
    if (overlay && overlay._items.indexOf(view) >= 0) {
        var dialog = overlay;
        overlay = null;
        if (dialog._kind == 'Menu') { if (view.enabled !== false) view.fireEvent('click', { source: view }); }
        else dialog.fireEvent('click', { index: dialog._items.indexOf(view), cancel: dialog.cancel, source: dialog });
        return;
    }
    if (view._kind == 'Tab') return view._group.setActiveTab(view._group.tabs.indexOf(view));
    if (view._kind == 'Annotation') {
        var e = { clicksource: 'rightButton', annotation: view, title: view.title, source: view };
        view.fireEvent('click', e);
        if (view._map) view._map.fireEvent('click', e);
        return;
    }
    for (var row = view; row; row = row._parent) {
        if (row._kind == 'TableViewRow') {
            var table = numbered.filter(function (t) { return t._kind == 'TableView' && t.data && t.data.indexOf(row) >= 0; })[0];
            if (table) table.fireEvent('click', { index: table.data.indexOf(row), row: row, rowData: row, source: view });
            return;
        }
    }
    for (var target = view; target; target = target._parent) target.fireEvent('click', { source: view });
}

function back() {
    if (overlay) { overlay = null; return; }
    var top = stack[stack.length - 1], win = topWindow(top);
    if (!win) return;
    if ((win._listeners['android:back'] || []).length) win.fireEvent('android:back', { source: win });
    else if (top !== win && win === top.activeTab.window) top.close();
    else win.close();
}

function menu() {
    if (!activity.onCreateOptionsMenu) return;
    if (!activity._menu) {
        var items = [];
        hide(activity, '_menu', { _kind: 'Menu', _items: items, add: function (o) {
            var item = make('MenuItem', o);
            item.setIcon = function (icon) { item.icon = icon; };
            items.push(item);
            return item;
        } });
        activity.onCreateOptionsMenu({ menu: activity._menu });
    }
    overlay = activity._menu;
}

function command(words) {
    var view = numbered[Number(words[1]) - 1];
    switch (String(words[0])) {
        case 'show': return;
        case 'back': return back();
        case 'menu': return menu();
        case 'tap':
            if (!view) return host.print('no view ' + words[1]);
            return tap(view);
        case 'scroll':
            if (!view || view._kind != 'ScrollableView') return host.print('no scrollable view ' + words[1]);
            if (!view.views[Number(words[2])]) return host.print('no page ' + words[2]);
            view.currentPage = Number(words[2]);
            return view.fireEvent('scroll', { currentPage: view.currentPage, view: view.views[view.currentPage], source: view });
        case 'link':
            var link = view && view._kind == 'WebView' && links(view)[Number(words[2]) - 1];
            if (!link) return host.print('no link ' + words[2] + ' in view ' + words[1]);
            if (link.onclick) host.callIn(view._page, '(function () {' + link.onclick + '\n})', link);
            else host.print('openURL ' + link.href);
            return;
    }
    host.print('unknown command: ' + words.join(' '));
}
