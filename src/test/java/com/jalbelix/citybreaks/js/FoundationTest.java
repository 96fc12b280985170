/*
 * Starts Foundation_Foundation alone and checks through eval that it reports Android, uses "/" as
 * its prefix, has its four parts as objects, is the same object as app.foundation and merges
 * objects with augment.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoundationTest extends Device
{
    @Test
    public void foundationLoadsWithItsFourIncludes()
    {
        start(new Foundation_Foundation());
        assertEquals("true", eval("Foundation.Platform.isAndroid()"));
        assertEquals("false", eval("Foundation.Platform.isIOS()"));
        assertEquals("/", eval("Foundation.prefix"));
        assertEquals("object object object object", eval("[typeof Foundation.UI, typeof Foundation.Request, typeof Foundation.Storage, typeof Foundation.PersistentStorage].join(' ')"));
        assertEquals("true", eval("app.foundation === Foundation"));
        // In the merge the second object's values win for shared keys and its new keys are added:
        // b goes from 2 to 3 and c:4 joins a:1.
        assertEquals("{\"a\":1,\"b\":3,\"c\":4}", eval("JSON.stringify(Foundation.augment({a: 1, b: 2}, {b: 3, c: 4}))"));
    }
}
