/*
 * Exercises Foundation.Storage and Foundation.PersistentStorage through eval: get, set and remove
 * by exact key or by regular expression, change events for watched keys, and persistent values
 * kept in a data folder across two runner starts.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import org.junit.Test;

public class StorageTest extends Device
{
    @Test
    public void storageSetsGetsAndRemovesByKeyAndByPattern()
    {
        start(new Foundation_Foundation());
        eval("var S = Foundation.Storage; S.set('Guide.a', 1); S.set('Guide.b', [2]); S.set('City', 'Rome')");
        assertEquals("Rome", eval("S.get('City')"));
        // A second argument of true returns the key together with its value instead of the bare
        // value.
        assertEquals("{\"key\":\"City\",\"value\":\"Rome\"}", eval("JSON.stringify(S.get('City', true))"));
        // A regular expression returns the values of every matching key, here Guide.a and then
        // Guide.b.
        assertEquals("[1,[2]]", eval("JSON.stringify(S.get(/^Guide\\./))"));
        assertEquals("[{\"key\":\"Guide.a\",\"value\":1},{\"key\":\"Guide.b\",\"value\":[2]}]", eval("JSON.stringify(S.get(/^Guide\\./, true))"));
        eval("S.remove('City'); S.remove(/^Guide\\.a/)");
        // A removed key reads as null; the pattern ^Guide\.a removes Guide.a and leaves Guide.b.
        assertEquals("null [2]", eval("S.get('City') + ' ' + JSON.stringify(S.get('Guide.b'))"));
    }

    @Test
    public void aWatchedKeyFiresTheChangeEventUntilUnwatched()
    {
        start(new Foundation_Foundation());
        printed();
        eval("Ti.App.addEventListener(Foundation.Storage.Event.CHANGE, function (e) { Ti.API.info(e.type + ' ' + e.key + '=' + e.value); });"
            + "Foundation.Storage.set('City', 'Rome'); Foundation.Storage.watch('City'); Foundation.Storage.set('City', 'Lisbon')");
        assertEquals("Ti.API.info set City=Lisbon\n", printed());
        eval("Foundation.Storage.remove(/^Ci/)");
        // Removing a watched key by pattern fires the same "set" event with the value null.
        assertEquals("Ti.API.info set City=null\n", printed());
        eval("Foundation.Storage.unwatch('City'); Foundation.Storage.set('City', 'Paris')");
        // After unwatch, a set prints nothing at all.
        assertEquals("", printed());
    }

    @Test
    public void aWatchedPersistentKeyFiresItsChangeEventOnSetAndOnRemovalByPattern()
    {
        start(new Foundation_Foundation());
        printed();
        eval("Ti.App.addEventListener(Foundation.PersistentStorage.Event.CHANGE, function (e) { Ti.API.info(e.key + '=' + e.value); });"
            + "Foundation.PersistentStorage.watch('City'); Foundation.PersistentStorage.set('City', 'Rome'); Foundation.PersistentStorage.remove(/^Ci/)");
        assertEquals("Ti.API.info City=Rome\nTi.API.info City=null\n", printed());
    }

    @Test
    public void persistentStorageKeepsEachKindAcrossARestart() throws Exception
    {
        // This folder is passed as a pair, so it overrides the temporary folder Device makes and
        // both starts read the same properties file.
        String data = "ti.data=" + Files.createTempDirectory("data");
        String kinds = "['text', 3, 2.5, true, ['a', 1], {k: {n: [1]}}]";
        start(new Foundation_Foundation(), data);
        eval("var kinds = " + kinds + "; for (var i in kinds) Foundation.PersistentStorage.set('k' + i, kinds[i])");
        // The second start stops the first runner and builds a new one, so the values below come
        // back from the file and not from memory.
        start(new Foundation_Foundation(), data);
        assertEquals(eval("JSON.stringify(" + kinds + ")"), eval("var got = []; for (var i = 0; i < 6; i++) got.push(Foundation.PersistentStorage.get('k' + i)); JSON.stringify(got)"));
        // The number and the boolean come back with their types and not as strings.
        assertEquals("number boolean", eval("typeof got[2] + ' ' + typeof got[3]"));
        eval("Foundation.PersistentStorage.remove('k0')");
        // After remove, a persistent key reads as null.
        assertEquals("null", eval("Foundation.PersistentStorage.get('k0')"));
    }
}
