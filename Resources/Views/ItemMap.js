// The map window of one place: Detail.js's Map button hands the place over as the window's data,
// the web page's "Map me" button stores it as currentPosition.
var win = Ti.UI.currentWindow;
var place = win.data || win.app.foundation.Storage.get('currentPosition');
var map = Ti.Map.createView({
    top: 0,
    bottom: 0,
    region: {
        latitude: place.latitude,
        longitude: place.longitude,
        latitudeDelta: place.latitudeDelta || 0.01,
        longitudeDelta: place.longitudeDelta || 0.01
    }
});
var pin = Ti.Map.createAnnotation({
    title: place.name,
    subtitle: place.category,
    latitude: place.latitude,
    longitude: place.longitude,
    pincolor: Ti.Map.ANNOTATION_RED,
    animate: true
});
map.addAnnotation(pin);
map.selectAnnotation(pin);
win.title = place.name;
win.add(map);
