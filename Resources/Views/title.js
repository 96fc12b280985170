// The title bar at the top of the tabs and of Detail.js: a back button, a label and an optional
// right button, coloured from app.Settings.
function createTitle(options) {
    var settings = Ti.UI.currentWindow.app.Settings;
    var backAction = options.backButtonClick;
    var rightButton = null;
    var bar = Ti.UI.createView({ top: 0, height: 60, backgroundColor: settings.getTitleBarBackgroundColor() });
    var backButton = Ti.UI.createButton({ title: 'Back', left: 5, width: 60, height: 30, visible: !options.hideBackButton });
    backButton.addEventListener('click', function (e) {
        if (backAction) backAction(e);
    });
    bar.add(backButton);
    bar.add(Ti.UI.createLabel({
        text: options.label,
        color: settings.getTitleBarColor(),
        font: settings.getTitleBarFont(),
        textAlign: Ti.UI.TEXT_ALIGNMENT_CENTER
    }));

    return {
        v: function () { return bar; },
        setRightButton: function (button) {
            if (rightButton) bar.remove(rightButton);
            rightButton = button;
            rightButton.right = 5;
            bar.add(rightButton);
        },
        showRightButton: function () { if (rightButton) rightButton.visible = true; },
        hideRightButton: function () { if (rightButton) rightButton.visible = false; },
        showBackButton: function () { backButton.visible = true; },
        hideBackButton: function () { backButton.visible = false; },
        backButtonClick: function (fn) { backAction = fn; }
    };
}
