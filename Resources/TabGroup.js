// The tab group app.js builds: each tab's window runs its url, whose script hands its controller
// to the window's t(); a change of tab fires the app's changeIndex event.
var TabGroup = {
    data: {},

    createTabGroup: function (options) {
        var tabGroup = Ti.UI.createTabGroup(options);
        tabGroup.addEventListener('focus', function (e) {
            Ti.App.fireEvent('changeIndex', { index: e.index, previousIndex: e.previousIndex });
        });
        return tabGroup;
    },

    createTab: function (item) {
        var win = Ti.UI.createWindow({
            title: item.title,
            url: item.url,
            data: item.data,
            app: TabGroup.data.app,
            backgroundColor: '#000',
            navBarHidden: true
        });
        win.t = function (controller) {
            controller.v = function () { return win; };
            controller.data = TabGroup.data;
            controller.createView = TabGroup.createView;
            controller.init();
            return controller;
        };
        return Ti.UI.createTab({ title: item.title, icon: item.icon, window: win });
    },

    // A panel of a tab, hidden until opened.
    createView: function () {
        var view = Ti.UI.createView({ visible: false, backgroundColor: '#fff' });
        return {
            v: function () { return view; },
            open: function () {
                view.visible = true;
                view.fireEvent('open');
            },
            close: function () {
                view.visible = false;
                view.fireEvent('close');
            }
        };
    }
};
