/*
 * Stand-in for Titanium Mobile, the app's host: not Titanium. It runs the compiled scripts in
 * Rhino on this machine, gives them the Ti API of ti.js (beside this file), prints the screen as
 * text and takes typed commands (README). Timers run on a clock that only "wait" moves.
 */
package org.appcelerator.titanium;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.PriorityQueue;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import javax.xml.parsers.DocumentBuilderFactory;

public class TiScriptRunner
{
    private final BufferedReader in;
    private final PrintStream out;
    private final File resources = new File(System.getProperty("ti.resources", "Resources"));
    private Context cx;
    private Scriptable host;
    private Scriptable appScope;
    private String pkg;
    private long now;
    private long seq;
    private final PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
    private final Map<Long, Object[]> tasks = new HashMap<>();

    public static void main(Script script, String[] args)
    {
        TiScriptRunner runner = new TiScriptRunner(System.in, System.out);
        runner.start(script);
        runner.loop();
    }

    public TiScriptRunner(InputStream in, PrintStream out)
    {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
    }

    /** Enters Rhino on this thread, loads ti.js and runs the script in the first window scope. */
    public Scriptable start(Script script)
    {
        cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        WrapFactory wrap = new WrapFactory();
        wrap.setJavaPrimitiveWrap(false);
        cx.setWrapFactory(wrap);
        pkg = script.getClass().getPackage().getName();
        host = cx.initStandardObjects();
        ScriptableObject.putProperty(host, "host", Context.javaToJS(this, host));
        try {
            cx.evaluateString(host, new String(getClass().getResourceAsStream("ti.js").readAllBytes(), StandardCharsets.UTF_8), "ti.js", 1, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        appScope = (Scriptable) callHost("newScope", null, null, "");
        guard(() -> script.exec(cx, appScope));
        runDue();
        show();
        return appScope;
    }

    /** Reads commands until quit or the end of the input. */
    public void loop()
    {
        try {
            for (String line; (line = in.readLine()) != null && command(line.trim()); ) {
            }
        } catch (IOException e) {
            out.println("error: " + e.getMessage());
        }
    }

    /** Runs one typed command; false on quit. */
    public boolean command(String line)
    {
        String[] words = line.split("\\s+");
        if (words[0].equals("quit"))
            return false;
        if (words[0].equals("wait")) {
            long end = now + (words.length > 1 && words[1].matches("\\d+") ? Long.parseLong(words[1]) : 0);
            while (!queue.isEmpty() && queue.peek()[0] <= end) {
                now = Math.max(now, queue.peek()[0]);
                runDue();
            }
            now = end;
        } else if (!line.isEmpty()) {
            guard(() -> callHost("command", (Object) words));
        }
        runDue();
        show();
        return true;
    }

    /** Evaluates JavaScript in the first window scope (the one app.js runs in). */
    public Object eval(String source)
    {
        return cx.evaluateString(appScope, source, "eval", 1, null);
    }

    public void close()
    {
        Context.exit();
    }

    private void show()
    {
        guard(() -> callHost("render"));
    }

    /** Calls a function of ti.js. */
    private Object callHost(String name, Object... args)
    {
        return ((Function) host.get(name, host)).call(cx, host, host, args);
    }

    private Object guard(java.util.concurrent.Callable<Object> work)
    {
        try {
            return work.call();
        } catch (RhinoException e) {
            out.println("error: " + e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")");
        } catch (Exception e) {
            out.println("error: " + e);
        }
        return null;
    }

    private void runDue()
    {
        while (!queue.isEmpty() && queue.peek()[0] <= now) {
            long[] key = queue.poll();
            Object[] task = tasks.get(key[1]);
            if (task == null)
                continue;
            Function fn = (Function) task[0];
            if ((Long) task[2] >= 0) {
                queue.add(new long[] {now + (Long) task[2], key[1]});
            } else {
                tasks.remove(key[1]);
            }
            Scriptable scope = ScriptableObject.getTopLevelScope(fn);
            guard(() -> fn.call(cx, scope, scope, (Object[]) task[1]));
        }
    }

    // ---- called from ti.js ----

    /** Schedules fn(args) after ms of the clock, once or (repeat) every ms; returns its id. */
    public double timer(Function fn, Object args, double ms, boolean repeat)
    {
        long delay = Double.isNaN(ms) ? 0 : Math.max(0, (long) ms);
        long id = ++seq;
        Object[] list = args instanceof Scriptable ? cx.getElements((Scriptable) args) : new Object[0];
        tasks.put(id, new Object[] {fn, list, repeat ? Math.max(1, delay) : -1L});
        queue.add(new long[] {now + delay, id});
        return id;
    }

    public void clearTimer(double id)
    {
        tasks.remove((long) id);
    }

    public void print(String text)
    {
        out.println(text);
    }

    public Scriptable newGlobal()
    {
        return cx.initStandardObjects();
    }

    /** Runs a script path in a scope: the compiled class if there is one, else the file under Resources. */
    public void run(Scriptable scope, String path) throws Exception
    {
        String name = path.replaceAll("\\.js$", "").replace('/', '_');
        Class<?> cls;
        try {
            cls = Class.forName(pkg + "." + name);
        } catch (ClassNotFoundException | LinkageError e) {
            cls = null;
        }
        if (cls != null && Script.class.isAssignableFrom(cls)) {
            ((Script) cls.getDeclaredConstructor().newInstance()).exec(cx, scope);
            return;
        }
        String source = readText(new File(resources, path).getPath());
        if (source == null)
            throw Context.reportRuntimeError("no script " + path + " (no class " + pkg + "." + name + ", no file " + new File(resources, path) + ")");
        cx.evaluateString(scope, source, path, 1, null);
    }

    public String resourcesDirectory()
    {
        return resources.getAbsolutePath();
    }

    public String readText(String path) throws IOException
    {
        File file = new File(path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public boolean exists(String path)
    {
        return new File(path).exists();
    }

    public String setting(String name, String fallback)
    {
        return System.getProperty(name, fallback);
    }

    /** Runs page code in a web view's page scope; a page error prints and never reaches the app. */
    public Object evalIn(Scriptable page, String code, String name)
    {
        try {
            return cx.evaluateString(page, code, name, 1, null);
        } catch (RhinoException e) {
            out.println("page error: " + e.details());
            return Undefined.instance;
        }
    }

    /** Calls a page function (source text) with a this, as a link's onclick. */
    public void callIn(Scriptable page, String function, Scriptable self)
    {
        Object fn = evalIn(page, function, "onclick");
        try {
            if (fn instanceof Function)
                ((Function) fn).call(cx, page, self, new Object[0]);
        } catch (RhinoException e) {
            out.println("page error: " + e.details());
        }
    }

    public String base64(String text)
    {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Parses XML (javax.xml) into a tree of {nodeName, text, children} from the document element down. */
    public Scriptable parseXml(String text) throws Exception
    {
        return xmlTree(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement());
    }

    private Scriptable xmlTree(Node node)
    {
        Scriptable tree = cx.newObject(host);
        ScriptableObject.putProperty(tree, "nodeName", node.getNodeName());
        ScriptableObject.putProperty(tree, "text", node.getTextContent());
        NodeList list = node.getChildNodes();
        Object[] children = new Object[list.getLength()];
        for (int i = 0; i < children.length; i++)
            children[i] = xmlTree(list.item(i));
        ScriptableObject.putProperty(tree, "children", cx.newArray(host, children));
        return tree;
    }

    // Ti.App.Properties, kept in the app's data folder
    private Properties properties;
    private final File propertiesFile = new File(System.getProperty("ti.data", "data"), "properties");

    private Properties properties() throws IOException
    {
        if (properties == null) {
            properties = new Properties();
            if (propertiesFile.isFile())
                try (Reader reader = Files.newBufferedReader(propertiesFile.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
        }
        return properties;
    }

    public Scriptable propertyNames() throws IOException
    {
        return cx.newArray(host, properties().stringPropertyNames().toArray());
    }

    public String getProperty(String key) throws IOException
    {
        return properties().getProperty(key);
    }

    public void setProperty(String key, String value) throws IOException
    {
        if (value == null)
            properties().remove(key);
        else
            properties().setProperty(key, value);
        // Unlike Titanium, which keeps Ti.App.Properties in the platform's preference store, these
        // values live in a Java properties file under the ti.data folder. Each set or remove
        // rewrites that whole file.
        propertiesFile.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(propertiesFile.toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, "Ti.App.Properties");
        }
    }

    /** One HTTP request; the ti.hosts setting (name=host:port,...) sends a named host elsewhere. Answers [status, text], status 0 on failure. */
    public Scriptable http(String method, String url, Map<?, ?> headers, String body, double timeout)
    {
        try {
            URL target = new URL(url);
            for (String rule : System.getProperty("ti.hosts", "").split(",")) {
                String[] pair = rule.split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(target.getHost()))
                    target = new URL(target.getProtocol() + "://" + pair[1].trim() + target.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method.toUpperCase());
            connection.setConnectTimeout(timeout > 0 ? (int) timeout : 10000);
            connection.setReadTimeout(timeout > 0 ? (int) timeout : 10000);
            for (Map.Entry<?, ?> header : headers.entrySet())
                connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            return cx.newArray(host, new Object[] {status, text});
        } catch (IOException e) {
            return cx.newArray(host, new Object[] {0, e.toString()});
        }
    }
}
