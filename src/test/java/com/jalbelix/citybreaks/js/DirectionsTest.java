/*
 * Checks that choosing the first city in the chooser stores, per category, each place's distance
 * from the fixed device position.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DirectionsTest extends Device
{
    private String distances(String category, int count)
    {
        // Reads the keys "Guide.whereTo.<category>.distances[0]" up to count-1 and joins them with
        // '|'; a key that is missing joins as an empty string, so "529 m|" means only the first
        // place has a distance.
        return eval("var d = []; for (var i = 0; i < " + count + "; i++) d.push(Foundation.Storage.get('Guide.whereTo." + category + ".distances[' + i + ']')); d.join('|')");
    }

    @Test
    public void choosingACityStoresEachPlacesDistanceFromTheDevice()
    {
        start(new app(), "ti.position=41.8962,12.4823");
        printed();
        tapOn("images/Overlay.png");
        assertEquals("945 m|878 m", distances("Stay", 2));
        assertEquals("1.1 km|2.6 km", distances("Go", 2));
        assertEquals("529 m|", distances("Hot Tips", 2));
    }
}
