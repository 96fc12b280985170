// The Guide tab: the city's guide items under a title bar with the city's name; an item opens in
// Detail.js, the back button opens the city chooser and the right button Nearby.js.
Ti.include('title.js');

Ti.UI.currentWindow.t({
    init: function () {
        var self = this;
        this.foundation = this.data.foundation;
        this.header = Ti.UI.createView({ top: 0, height: 60 });
        this.table = Ti.UI.createTableView({ top: 60, backgroundColor: 'transparent' });
        this.table.addEventListener('click', function (e) {
            self.openItem(e.rowData.item);
        });
        this.v().add(this.header);
        this.v().add(this.table);
        this.showCity();
        Ti.App.addEventListener('cityChange', function () {
            self.showCity();
        });
    },

    showCity: function () {
        var self = this, rows = [], items = this.foundation.Storage.get('Guide.guide') || [];
        if (this.title) this.header.remove(this.title.v());
        this.title = createTitle({
            label: this.foundation.Storage.get('CurrentCity'),
            backButtonClick: function () {
                self.data.app.CitySelectionWindow.open(Ti.UI.currentWindow);
            }
        });
        var nearby = Ti.UI.createButton({ title: 'Nearby' });
        nearby.addEventListener('click', function () {
            self.foundation.UI.openWindow('Nearby', Ti.UI.currentTab);
        });
        this.title.setRightButton(nearby);
        this.header.add(this.title.v());
        for (var i = 0; i < items.length; i++) {
            var row = Ti.UI.createTableViewRow({ height: 50, item: items[i] });
            row.add(Ti.UI.createLabel({ text: items[i].name, left: 10, color: '#fff', font: { fontWeight: 'bold', fontSize: 18 } }));
            rows.push(row);
        }
        this.table.setData(rows);
    },

    openItem: function (item) {
        Ti.UI.currentTab.open(Ti.UI.createWindow({ url: 'Detail.js', data: item, app: this.data.app }));
    }
});
