package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.appcelerator.titanium.TiScriptRunner;
import org.junit.After;
import org.junit.Test;

public class FoundationTest
{
    private final TiScriptRunner runner = new TiScriptRunner(new ByteArrayInputStream(new byte[0]), new PrintStream(new ByteArrayOutputStream()));

    @After
    public void close()
    {
        runner.close();
    }

    @Test
    public void foundationLoadsWithItsFourIncludes()
    {
        runner.start(new Foundation_Foundation());
        assertEquals(true, runner.eval("Foundation.Platform.isAndroid()"));
        assertEquals(false, runner.eval("Foundation.Platform.isIOS()"));
        assertEquals("/", runner.eval("Foundation.prefix"));
        assertEquals("object object object object", runner.eval("[typeof Foundation.UI, typeof Foundation.Request, typeof Foundation.Storage, typeof Foundation.PersistentStorage].join(' ')"));
        assertEquals(true, runner.eval("app.foundation === Foundation"));
        assertEquals("{\"a\":1,\"b\":3,\"c\":4}", runner.eval("JSON.stringify(Foundation.augment({a: 1, b: 2}, {b: 3, c: 4}))"));
    }
}
