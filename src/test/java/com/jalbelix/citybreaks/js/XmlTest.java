/*
 * Writes a temporary Resources folder with cities.xml and one city's guide.xml and points
 * ti.resources at it before the runner is built. It then runs Modules/XML.js and getCity, and
 * checks that the city list and the guide's sections, split by category, land in
 * Foundation.Storage.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class XmlTest extends Device
{
    @Test
    public void getCityLoadsTheGuideIntoItsSectionsAndCategories() throws Exception
    {
        File resources = Files.createTempDirectory("Resources").toFile();
        write(resources, "Guide/cities.xml", "<cities><city><name>Test Town</name></city></cities>");
        // The guide holds three sections, and its whereTo items mix two categories, with Stay
        // appearing twice.
        write(resources, "Guide/Test Town/guide.xml", "<guide>"
            + "<cityCoordinates><item><latitude>41.9</latitude><longitude>12.5</longitude></item></cityCoordinates>"
            + "<guide><item><name>Welcome</name><category>Intro</category></item></guide>"
            + "<whereTo><item><name>Inn</name><category>Stay</category></item><item><name>Deli</name><category>Eat</category></item>"
            + "<item><name>Hostel</name><category>Stay</category></item></whereTo></guide>");
        start(new Foundation_Foundation(), "ti.resources=" + resources);
        eval("Ti.include('Modules/XML.js'); app.XML.getCity('Test Town'); var S = Foundation.Storage");
        assertEquals("[{\"name\":\"Test Town\"}]", eval("JSON.stringify(S.get('Cities'))"));
        assertEquals("41.9 Welcome", eval("S.get('Guide.cityCoordinates')[0].latitude + ' ' + S.get('Guide.guide')[0].name"));
        // whereTo is split into one key per category, keeping document order within each, so Stay
        // holds Inn and then Hostel while Eat holds Deli.
        assertEquals("Inn,Hostel Deli", eval("S.get('Guide.whereTo.Stay').map(function (p) { return p.name; }) + ' ' + S.get('Guide.whereTo.Eat')[0].name"));
    }
}
