// Stand-in for Titanium Mobile's Ti API (not Titanium): the members the app's scripts call,
// evaluated once by TiScriptRunner (the global "host"). It draws nothing: render() prints the
// screen as text and command() takes the typed taps (README).

var appListeners = {};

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
        App: {
            addEventListener: function (name, fn) { listen(appListeners, name, fn); },
            removeEventListener: function (name, fn) { unlisten(appListeners, name, fn); },
            fireEvent: function (name, e) { fire(appListeners, name, Ti.App, e); }
        },
        Platform: {
            name: 'android',
            osname: 'android',
            model: 'Titanium stand-in',
            openURL: function (url) { host.print('openURL ' + url); }
        },
        UI: {
            currentWindow: win,
            currentTab: tab,
            iPhone: {
                setStatusBarStyle: function () {},
                StatusBar: { OPAQUE_BLACK: 2 },
                SystemButton: { DISCLOSURE: 'disclosure' }
            }
        }
    };
    scope.Ti = scope.Titanium = Ti;
    return scope;
}

function render() {
    host.print('(no window)');
}

function command(words) {
    host.print('unknown command: ' + words.join(' '));
}
