// The movable-type latitude/longitude script, from npm's mt-geo and mt-latlon (Resources/package.json).
Ti.include('/node_modules/mt-geo/mt-geo.js', '/node_modules/mt-latlon/mt-latlon.js');
app.LatLon = LatLon;
