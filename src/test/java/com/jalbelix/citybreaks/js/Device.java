/*
 * Runs one compiled script in a TiScriptRunner whose input is empty and whose output collects in
 * an in-memory buffer, so tests drive it by calling command() and eval() directly. start turns
 * each name=value pair into a JVM system property before the runner is built, because the runner
 * reads ti.resources and ti.data in its field initializers. printed() drains the buffer and
 * remembers the last screen, which number() and tapOn() search. stop() runs after every test and
 * at the start of every start(), so a test can restart the app and no setting outlives its test.
 */
package com.jalbelix.citybreaks.js;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.appcelerator.titanium.TiScriptRunner;
import org.junit.After;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

/** Test helper: starts a script on the Titanium stand-in with settings, reads what it prints. */
public abstract class Device
{
    /**
     * Names of every system property this class set, so stop() clears exactly those and no others;
     * a name may appear twice, which is harmless for clearProperty.
     */
    private final List<String> settings = new ArrayList<>();
    private ByteArrayOutputStream screen;
    /**
     * The text of the last screen, from its final "[1] " marker to the end; it stays as it was
     * when a read printed no screen.
     */
    private String last = "";
    protected TiScriptRunner runner;

    /** Starts the script; settings are name=value pairs of the stand-in's system properties. */
    protected TiScriptRunner start(Script script, String... pairs)
    {
        stop();
        try {
            // A new empty data folder on every start, so persistent properties begin empty; a
            // later "ti.data=..." pair overrides it because the pairs are applied after this.
            System.setProperty("ti.data", Files.createTempDirectory("data").toString());
            settings.add("ti.data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String pair : pairs) {
            // The limit of 2 keeps any further '=' in the value, so "ti.hosts=a=localhost:80"
            // gives the key "ti.hosts" and the value "a=localhost:80"; a pair without '=' fails
            // with an index error.
            String[] kv = pair.split("=", 2);
            System.setProperty(kv[0], kv[1]);
            settings.add(kv[0]);
        }
        screen = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once; the empty input means loop() is
        // never used and commands arrive through command().
        runner = new TiScriptRunner(new ByteArrayInputStream(new byte[0]), new PrintStream(screen, true));
        runner.start(script);
        return runner;
    }

    /** Runs typed commands and returns what was printed since the last read. */
    protected String type(String... commands)
    {
        for (String command : commands)
            runner.command(command);
        return printed();
    }

    protected String printed()
    {
        String text = screen.toString(StandardCharsets.UTF_8);
        // Resetting means the next call returns only what was printed after this one.
        screen.reset();
        if (text.contains("[1] "))
            last = text.substring(text.lastIndexOf("[1] "));
        return text;
    }

    /** The number of the first view of the last screen whose line holds the text. */
    protected String number(String part)
    {
        // Matches "[n] " and then the rest of one line holding the quoted text, and find() takes
        // the earliest such line; for "[12] ImageView image=\"images/DotActive.png\"" and the part
        // "DotActive" the result is "12".
        Matcher line = Pattern.compile("\\[(\\d+)\\] [^\\n]*" + Pattern.quote(part)).matcher(last);
        if (!line.find())
            throw new AssertionError("no view shows " + part + " on\n" + last);
        return line.group(1);
    }

    protected String tapOn(String part)
    {
        return type("tap " + number(part));
    }

    protected String eval(String source)
    {
        // Context.toString gives JavaScript's string form, so true becomes "true" and null becomes
        // "null".
        return Context.toString(runner.eval(source));
    }

    protected static File write(File dir, String path, String text) throws IOException
    {
        File file = new File(dir, path);
        // The parent folders are made first so nested paths such as "Guide/Test Town/guide.xml"
        // can be written; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @After
    public void stop()
    {
        // The null check lets stop() run both from start() and after the test; close() leaves the
        // Rhino context that start entered on this thread.
        if (runner != null)
            runner.close();
        runner = null;
        for (String name : settings)
            System.clearProperty(name);
        settings.clear();
    }
}
