/*
 * Registers an app.XML object in the script scope whose function members load a city list and
 * per-city guide sections from XML files under the Titanium resources directory, and cache them
 * through Foundation.Storage. One class plays every role: the instance built by the no-argument
 * constructor runs the top-level script, and instances built with ids 1 to 7 are the individual
 * functions, with calls routed by functionId. The top-level run builds app.XML and immediately
 * calls init, which fills or reuses the cached city list. getCity then sets app.XML.fileName and
 * calls readFile, which parses that file, fills app.XML.Guide for each section and hands each
 * section's items to processCategories. Working variables such as section, node, xml and regex are
 * written as scope names rather than Java locals, so they persist between calls.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Extends NativeFunction so each instance can be called from script, and implements Script so the
 * top-level instance can be run through exec.
 */
public class Modules_XML extends NativeFunction implements Script
{

    //app.XML.source()
    private static Object getSourceXML(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	// Globals are resolved against the scope captured when this function object was built, not
    	// the caller's scope argument, so every function sees the app object of the script that
    	// created it.
    	Scriptable __parentScope__ = parent.getParentScope();
    	// Reads app.XML.sourceXML. It stays undefined until readFile has run, because the app.XML
    	// literal declares no such key; after readFile it holds the guide document's root element.
    	return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceXML", __ctx__, __parentScope__);
    }
        
    //app.XML.readFile()
    private static Object loadSections(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
        // Opens app.XML.fileName inside Ti.Filesystem.resourcesDirectory and reads it. Only
        // getCity sets fileName, so readFile expects getCity to have run first. Each
        // getPropFunctionAndThis call records its receiver, and lastStoredScriptable hands that
        // receiver to the following call as its this value, so the two must stay paired.
        Object var_file = OptRuntime.callProp0(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "Filesystem", __ctx__, __parentScope__), "getFile", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "Filesystem", __ctx__, __parentScope__), "resourcesDirectory", __ctx__, __parentScope__), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "fileName", __ctx__, __parentScope__), __ctx__, __parentScope__), "read", __ctx__, __parentScope__);
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceText", ScriptRuntime.getObjectProp(var_file, "text", __ctx__, __parentScope__), __ctx__);
        // Parses the file text kept in sourceText into a DOM document.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceXML", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "XML", __ctx__, __parentScope__), "parseString", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceText", __ctx__, __parentScope__), __ctx__, __parentScope__), __ctx__);
        // Replaces the document with its root element, so the lookups below and the source getter
        // work from the root.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceXML", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceXML", __ctx__, __parentScope__), "documentElement", __ctx__, __parentScope__), __ctx__);
        // app.XML.sections is an array, so for-in yields its indices (0, 1, 2) rather than the
        // names; each name is read back by index below.
        Object sectionEnum = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sections", __ctx__, __parentScope__), __ctx__, 0);
        while(ScriptRuntime.toBoolean(ScriptRuntime.enumNext(sectionEnum)))
        {
            Object var_section = ScriptRuntime.enumId(sectionEnum, __ctx__);
            // section is written as a scope name rather than a Java local, so its last value stays
            // in scope after the loop.
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "section"), ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sections", __ctx__, __parentScope__), var_section, __ctx__, __parentScope__), __ctx__, __parentScope__, "section");
            // Each readFile call starts Guide[section] as a new empty array, so items from an
            // earlier guide file do not accumulate.
            ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "Guide", __ctx__, __parentScope__), ScriptRuntime.name(__ctx__, __parentScope__, "section"), OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, __ctx__, __parentScope__), __ctx__);
            // Takes the first element named after the section, for example guide, and collects
            // every item element beneath it. The section element must be present, because the
            // item(0) result is used without a check.
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "sectionItems"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "sourceXML", __ctx__, __parentScope__), "getElementsByTagName", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.name(__ctx__, __parentScope__, "section"), __ctx__, __parentScope__), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), OptRuntime.zeroObj, __ctx__, __parentScope__), "getElementsByTagName", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), "item", __ctx__, __parentScope__), __ctx__, __parentScope__, "sectionItems");
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "sectionContainer"), OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, __ctx__, __parentScope__), __ctx__, __parentScope__, "sectionContainer");
            // The bound is re-read from sectionItems.length on each pass. The counter is a
            // JavaScript number advanced as a double: 0, 1, 2 and so on.
            for(Object var_i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(var_i, ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "sectionItems"), "length", __ctx__, __parentScope__)); var_i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(var_i) + 1.0D))
            {
                // nodes holds every child of the current item, including whitespace text nodes.
                ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "nodes"), ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "sectionItems"), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_i, __ctx__, __parentScope__), "childNodes", __ctx__, __parentScope__), __ctx__, __parentScope__, "nodes");
                // A new empty object is bound for each item, so fields from the previous item do
                // not carry over.
                ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, ""), ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], __ctx__, __parentScope__), __ctx__, __parentScope__, "");
                for(Object var_j = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(var_j, ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "nodes"), "length", __ctx__, __parentScope__)); var_j = OptRuntime.wrapDouble(ScriptRuntime.toNumber(var_j) + 1.0D))
                {
                    ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "node"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "nodes"), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_j, __ctx__, __parentScope__), __ctx__, __parentScope__, "node");
                    // Text nodes between tags report the DOM name #text and are skipped, so only
                    // child elements become fields.
                    if(!ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "node"), "nodeName", __ctx__, __parentScope__), "#text"))
                    {
                        // Copies the child as a field keyed by its tag name: an item with
                        // <name>Louvre</name> gains name: 'Louvre'. A repeated tag overwrites the
                        // earlier value.
                        ScriptRuntime.setObjectElem(ScriptRuntime.name(__ctx__, __parentScope__, ""), ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "node"), "nodeName", __ctx__, __parentScope__), ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "node"), "text", __ctx__, __parentScope__), __ctx__);
                    }
                }

                // The same object goes into both sectionContainer and Guide[section], so the two
                // arrays share their item objects.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "sectionContainer"), "push", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.name(__ctx__, __parentScope__, ""), __ctx__, __parentScope__);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "Guide", __ctx__, __parentScope__), ScriptRuntime.name(__ctx__, __parentScope__, "section"), __ctx__, __parentScope__), "push", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.name(__ctx__, __parentScope__, ""), __ctx__, __parentScope__);
            }

            // Stores the section's items under the key Guide. plus the section name, such as
            // Guide.whereTo.
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "set", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.add("Guide.", ScriptRuntime.name(__ctx__, __parentScope__, "section")), ScriptRuntime.name(__ctx__, __parentScope__, "sectionContainer"), __ctx__, __parentScope__);
            // Every section, not only whereTo, is grouped by category and stored; a section whose
            // items lack a category field adds nothing.
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "processCategories", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.name(__ctx__, __parentScope__, "section"), ScriptRuntime.name(__ctx__, __parentScope__, "sectionContainer"), __ctx__, __parentScope__);
        }

        return Undefined.instance;
    }
    
    //app.XML.guide(section)
    private static Object getGuideSection(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
    	// A missing argument is padded to undefined.
    	Object var_name = __args__.length<1 ? ScriptRuntime.padArguments(__args__, 1)[0] : __args__[0];
        // Returns Guide[name] when name is truthy and that entry is also truthy, and the whole
        // Guide object otherwise. After readFile, guide('guide') gives that array, since even an
        // empty array is truthy, while guide() or guide('unknown') gives Guide itself.
        return ScriptRuntime.toBoolean(ScriptRuntime.toBoolean(var_name)?ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "Guide", __ctx__, __parentScope__), var_name, __ctx__, __parentScope__):var_name)?ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "Guide", __ctx__, __parentScope__), var_name, __ctx__, __parentScope__):ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "Guide", __ctx__, __parentScope__);
    }
    
    //app.XML.processCategories(section, data)
    private static Object storeWhereTo(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
    	
    	// Pads missing arguments to undefined so both positions can be read.
    	if(__args__.length<2)
    	{
    		__args__ = ScriptRuntime.padArguments(__args__, 2);
    	}
    	
    	Object var_section = __args__[0];
    	Object var_data = __args__[1];
    	
        Object var_whereTo = Undefined.instance;
        // whereTo maps each category to the items that carry it, kept in input order.
        var_whereTo = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], __ctx__, __parentScope__);
        // length is read once. data must be array-like, as it is when readFile passes
        // sectionContainer.
        Object var_length = ScriptRuntime.getObjectProp(var_data, "length", __ctx__, __parentScope__);
        for(Object var_i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(var_i, var_length); var_i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(var_i) + 1.0D))
        {
            Object temp_category = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(var_data, var_i, __ctx__, __parentScope__), "category", __ctx__, __parentScope__);
            // Items whose category is missing, empty or otherwise falsy are left out of every
            // group.
            if(ScriptRuntime.toBoolean(temp_category))
            {
                // The first item of a category creates its array and later items reuse it. With
                // categories A, B, A the result is {A: [item0, item2], B: [item1]}.
                if(!ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(var_whereTo, temp_category, __ctx__, __parentScope__)))
                {
                    ScriptRuntime.setObjectElem(var_whereTo, temp_category, OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, __ctx__, __parentScope__), __ctx__);
                }

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(var_whereTo, temp_category, __ctx__, __parentScope__), "push", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.getObjectElem(var_data, var_i, __ctx__, __parentScope__), __ctx__, __parentScope__);
            }
        }

        // Walks the category names collected above.
        Object keyEnum = ScriptRuntime.enumInit(var_whereTo, __ctx__, 0);
        while(ScriptRuntime.toBoolean(ScriptRuntime.enumNext(keyEnum)))
        {
            Object var_key = ScriptRuntime.enumId(keyEnum, __ctx__);
            if(!ScriptRuntime.eq(ScriptRuntime.typeof(var_key), "undefined"))
            {
                // Stores each group under Guide.whereTo. plus the category, for example
                // Guide.whereTo.museum. A later section with the same category sets that key
                // again.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "set", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.add("Guide.whereTo.", var_key), ScriptRuntime.getObjectElem(var_whereTo, var_key, __ctx__, __parentScope__), __ctx__, __parentScope__);
            }
        }

        return Undefined.instance;
    }
    
    //app.XML.getCities()
    private static Object getCities(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
    	
    	Object var_file = Undefined.instance;
        Object var_citiesList = Undefined.instance;
        // Uses the list cached in Foundation.Storage under Cities. Only a null or undefined result
        // triggers parsing, so a cached empty array is returned as it is.
        if((var_citiesList=OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "get", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), "Cities", __ctx__, __parentScope__)) == null || var_citiesList == Undefined.instance)
        {
            // Reads the file named by app.XML.citiesXML, which the app.XML literal sets to
            // Guide/cities.xml, from the resources directory.
            var_file = OptRuntime.callProp0(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "Filesystem", __ctx__, __parentScope__), "getFile", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "Filesystem", __ctx__, __parentScope__), "resourcesDirectory", __ctx__, __parentScope__), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "citiesXML", __ctx__, __parentScope__), __ctx__, __parentScope__), "read", __ctx__, __parentScope__);
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "xml"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Ti"), "XML", __ctx__, __parentScope__), "parseString", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.getObjectProp(var_file, "text", __ctx__, __parentScope__), __ctx__, __parentScope__), __ctx__, __parentScope__, "xml");
            // xml is a scope name, so the parsed root stays reachable after the call.
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "xml"), ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "xml"), "documentElement", __ctx__, __parentScope__), __ctx__, __parentScope__, "xml");
            // Collects every city element anywhere below the root.
            Object temp_cityElements = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "xml"), "getElementsByTagName", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), "city", __ctx__, __parentScope__);
            var_citiesList = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, __ctx__, __parentScope__);
            Object temp_cityCount = ScriptRuntime.getObjectProp(temp_cityElements, "length", __ctx__, __parentScope__);
            for(Object var_i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(var_i, temp_cityCount); var_i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(var_i) + 1.0D))
            {
                // city is bound to the child list of the current city element, not to the element
                // itself.
                ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "city"), ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(temp_cityElements, "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_i, __ctx__, __parentScope__), "childNodes", __ctx__, __parentScope__), __ctx__, __parentScope__, "city");
                Object temp_currentCity = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], __ctx__, __parentScope__);
                Object temp_nodeCount = ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "city"), "length", __ctx__, __parentScope__);
                for(Object var_j = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(var_j, temp_nodeCount); var_j = OptRuntime.wrapDouble(ScriptRuntime.toNumber(var_j) + 1.0D))
                {
                    // Skips whitespace text nodes, and each remaining child becomes a field named
                    // by its tag: <city><name>Rome</name><country>Italy</country></city> yields
                    // {name: 'Rome', country: 'Italy'}.
                    if(!ScriptRuntime.eq(ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "city"), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_j, __ctx__, __parentScope__), "nodeName", __ctx__, __parentScope__), "#text"))
                    {
                        ScriptRuntime.setObjectElem(temp_currentCity, ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "city"), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_j, __ctx__, __parentScope__), "nodeName", __ctx__, __parentScope__), ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(__ctx__, __parentScope__, "city"), "item", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), var_j, __ctx__, __parentScope__), "text", __ctx__, __parentScope__), __ctx__);
                    }
                }

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(var_citiesList, "push", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), temp_currentCity, __ctx__, __parentScope__);
            }

            // Caches the list, so later calls that find Cities in storage skip the file.
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "set", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), "Cities", var_citiesList, __ctx__, __parentScope__);
            return var_citiesList;
        }
        return var_citiesList;
    }


    //app.XML.init()
    private static Object initCities(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
    	
    	// Calls getCities through app.XML and drops its result; the call only fills or reuses the
    	// Cities cache.
    	OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "getCities", __ctx__, __parentScope__);
        return Undefined.instance;
    }


    //app.XML.getCity(city)
    private static Object getCity(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
    	Scriptable __parentScope__ = parent.getParentScope();
    	
    	// The location argument names the directory under Guide that holds the guide file.
    	Object var_location = __args__.length<1 ? ScriptRuntime.padArguments(__args__, 1)[0] : __args__[0];
    	
        Object var_lastCity = Undefined.instance;
        // When no LastCity is stored, the pattern matches every key that starts with Guide.
        // followed by anything.
        if((var_lastCity=OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "get", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), "LastCity", __ctx__, __parentScope__)) == null || var_lastCity == Undefined.instance)
        {
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "regex"), ScriptRuntime.newObject(ScriptRuntime.name(__ctx__, __parentScope__, "RegExp"), __ctx__, __parentScope__, new Object[] {
                "^Guide\\.(.*)"
            }), __ctx__, __parentScope__, "regex");
        } else
        {
            // Otherwise the pattern is ^Guide\. plus LastCity plus (.*), with a space escaped as
            // backslash-space. String replace with a string pattern escapes only the first space,
            // so New York gives ^Guide\.New\ York(.*).
            ScriptRuntime.setName(ScriptRuntime.bind(__ctx__, __parentScope__, "regex"), ScriptRuntime.newObject(ScriptRuntime.name(__ctx__, __parentScope__, "RegExp"), __ctx__, __parentScope__, new Object[] {
                ScriptRuntime.add((Object) ScriptRuntime.add("^Guide\\.", OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(var_lastCity, "replace", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), " ", "\\ ", __ctx__, __parentScope__)), "(.*)")
            }), __ctx__, __parentScope__, "regex");
        }
        
        // Passes the RegExp object itself, held in the scope name regex, to
        // Foundation.Storage.remove.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "Foundation"), "Storage", __ctx__, __parentScope__), "remove", __ctx__, __parentScope__), ScriptRuntime.lastStoredScriptable(__ctx__), ScriptRuntime.name(__ctx__, __parentScope__, "regex"), __ctx__, __parentScope__);
        // getCity('Paris') sets fileName to Guide/Paris/guide.xml, the path readFile resolves
        // against the resources directory.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "fileName", ScriptRuntime.add((Object) ScriptRuntime.add("Guide/", var_location), "/guide.xml"), __ctx__);
        // readFile must run after fileName is set, since it reads that property.
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __parentScope__, "app"), "XML", __ctx__, __parentScope__), "readFile", __ctx__, __parentScope__);
        return Undefined.instance;
    }


    //top-level script: defines app.XML and calls app.XML.init()
    private static Object runScript(Modules_XML parent, Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
        // Sets up the top-level script in the given scope before the function objects are built.
        ScriptRuntime.initScript(parent, __this__, __ctx__, __scope__, false);
        // Each id from 1 to 7 selects one function body in callMethod, and all of them get the
        // script scope as their parent scope.
        Modules_XML sourceFunction = new Modules_XML(__scope__, __ctx__, 1);
        sourceFunction.parentScript = parent;
        Modules_XML readFileFunction = new Modules_XML(__scope__, __ctx__, 2);
        readFileFunction.parentScript = parent;
        Modules_XML guideFunction = new Modules_XML(__scope__, __ctx__, 3);
        guideFunction.parentScript = parent;
        Modules_XML processCategoriesFunction = new Modules_XML(__scope__, __ctx__, 4);
        processCategoriesFunction.parentScript = parent;
        Modules_XML getCitiesFunction = new Modules_XML(__scope__, __ctx__, 5);
        getCitiesFunction.parentScript = parent;
        Modules_XML initFunction = new Modules_XML(__scope__, __ctx__, 6);
        initFunction.parentScript = parent;
        Modules_XML getCityFunction = new Modules_XML(__scope__, __ctx__, 7);
        getCityFunction.parentScript = parent;
        // app must already exist in the scope, since only its XML property is assigned here. The
        // two arrays pair keys with values by position, and a zero in each slot marks a plain data
        // property. sections lists the three tag names that readFile looks up.
        ScriptRuntime.setObjectProp(ScriptRuntime.name(__ctx__, __scope__, "app"), "XML", ScriptRuntime.newObjectLiteral(new Object[] {
            "citiesXML", 
            "sourceText", 
            "xml", 
            "Guide", 
            "sections", 
            "source", 
            "readFile", 
            "guide", 
            "processCategories", 
            "getCities", 
            "init", 
            "getCity"
        }, new Object[] {
            "Guide/cities.xml", 
            "", 
            ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], __ctx__, __scope__), 
            ScriptRuntime.newObjectLiteral(new Object[] {
                "whereTo"
            }, new Object[] {
                ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], __ctx__, __scope__)
            }, new int[] {
                0
            }, __ctx__, __scope__), 
            OptRuntime.newArrayLiteral(new Object[] {
                "cityCoordinates", 
                "guide", 
                "whereTo"
            }, null, 0, __ctx__, __scope__), 
            sourceFunction, 
            readFileFunction, 
            guideFunction, 
            processCategoriesFunction, 
            getCitiesFunction, 
            initFunction, 
            getCityFunction
        }, new int[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 0
        }, __ctx__, __scope__), __ctx__);
        
        // Runs init straight away, so the city list is loaded or reused as soon as the script
        // executes; the script's result is init's return value, undefined.
        return OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(__ctx__, __scope__, "app"), "XML", __ctx__, __scope__), "init", __ctx__, __scope__);
    }

    
    /**
     * No function setup is done here, so this instance acts only as the top-level script run
     * through exec or call.
     */
    public Modules_XML()
    {
        functionId = 0;
    }


    public Modules_XML(Scriptable parentScope, Context __ctx__, int id)
    {
        // The id is stored before setup, so callMethod and the metadata getters answer for this
        // function.
        functionId = id;
        
        // Every branch calls initScriptFunction with the same arguments. Ids 0 and 1, and any id
        // outside 2 to 7, take the default branch.
        switch(functionId)
        {
        default:
            initFunction1(__ctx__, parentScope);
            break;
        case 2:
        	initFunction2(__ctx__, parentScope);
        	break;
        case 3:
            initFunction3(__ctx__, parentScope);
            break;
            
        case 4:
        	initFunction4(__ctx__, parentScope);
        	break;
        	
        case 5:
        	initFunction5(__ctx__, parentScope);
        	break;
        case 6:
        	initFunction6(__ctx__, parentScope);
        	break;
        case 7:
        	initFunction7(__ctx__, parentScope);
        	break;
        }
        
    }

    
    /**
     * Each initFunction method links the instance to its parent scope and the function prototype
     * through initScriptFunction; all seven have the same body.
     */
    private final void initFunction1(Context __ctx__, Scriptable parentScope)
    {
        initScriptFunction(__ctx__, parentScope);
    }

    
    private final void initFunction2(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
	}

    
    private final void initFunction3(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
	}

    private final void initFunction4(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
    	
	}

    private final void initFunction5(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
    	
	}

    
    private final void initFunction6(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
    	
	}


    private final void initFunction7(Context context, Scriptable parentScope) {
    	initScriptFunction(context, parentScope);
    	
	}


    


	/**
	 * Entry point that hands a top-level instance and the command-line arguments to
	 * TiScriptRunner.main.
	 */
	public static void main(String args[])
    {
        TiScriptRunner.main(new Modules_XML(), args);
    }


    public final Object call(Context __ctx__, Scriptable __scope__, Scriptable __this__, Object __args__[])
    {
        // Outside an active top-level call, doTopCall sets one up and re-enters call, which then
        // takes the callMethod branch; nested calls go to callMethod directly.
        return !ScriptRuntime.hasTopCall(__ctx__)?ScriptRuntime.doTopCall(this, __ctx__, __scope__, __this__, __args__):callMethod(__ctx__, __scope__, __this__, __args__);
    }

    
    private final Object callMethod(Context __ctx__, Scriptable __scope__, Scriptable __this__, Object[] __args__)
    {
        // Routes on functionId. Id 0 or any unknown id runs the top-level script, and ids 1 to 7
        // run app.XML.source, readFile, guide, processCategories, getCities, init and getCity, in
        // that order.
        switch(functionId)
        {
        default:
            return runScript(this, __ctx__, __scope__, __this__, __args__);
            
        case 1:
            return getSourceXML(this, __ctx__, __scope__, __this__, __args__);
        
        case 2:
        	return loadSections(this, __ctx__, __scope__, __this__, __args__);
        
        case 3:
        	return getGuideSection(this, __ctx__, __scope__, __this__, __args__);
            
        case 4:
        	return storeWhereTo(this, __ctx__, __scope__, __this__, __args__);
                    
        case 5:
        	return getCities(this, __ctx__, __scope__, __this__, __args__);
        
        case 6:
        	return initCities(this, __ctx__, __scope__, __this__, __args__);
        
        case 7:
        	return getCity(this, __ctx__, __scope__, __this__, __args__);
        }
    }


    public final Object exec(Context __ctx__, Scriptable __scope__)
    {
        // Runs the top-level script with the scope as both scope and this, and with no arguments.
        return call(__ctx__, __scope__, __scope__, null);
    }


    public String getEncodedSource()
    {
        switch(functionId)
        {
        default:
            return "".substring(0, 2805);
        
        case 1:
            return "".substring(151, 184);
            
        case 2:
        	return "".substring(197, 1223);

        case 3:
        	return "".substring(1233, 1345);

        case 4:
        	return "".substring(1367, 1693);

        case 5:
        	return "".substring(1707, 2409);

        case 6:
        	return "".substring(2418, 2452);

        case 7:
        	return "".substring(2464, 2779);
        }
    }


    public String getFunctionName()
    {
        // Every id reports the same name.
        switch(functionId)
        {
        default:
            return "";
        }
    }


    public int getLanguageVersion()
    {
        // 0 is Rhino's default language version.
        return 0;
    }


    public int getParamAndVarCount()
    {
        // Counts parameters plus named variables for each function. Each count is one past the
        // highest index getParamOrVarName handles for that id; for example, getCities reports 9,
        // covering indices 0 to 8.
        switch(functionId)
        {
        default:
            return 0;

        case 1:
            return 0;
        
        case 2:
        	return 5;
        case 3:
        	return 1;
        	
        case 4:
        	return 6;
        	
        case 5:
        	return 9;
        
        case 6:
        	return 0;
        	
        case 7:
            return 2;
        }
    }


    public int getParamCount()
    {
        // guide and getCity take one parameter and processCategories takes two; all the others
        // take none.
        switch(functionId)
        {
        default:
            return 0;

        case 1:
            return 0;
        
        case 2:
        	return 0;
        	
        case 3:
        	return 1;
        	
        case 4:
        	return 2;
        	
        case 5:
        	return 0;
        
        case 6:
        	return 0;
        
        case 7:
        	return 1;
        }
    }


    public String getParamOrVarName(int param)
    {
        // Indices below the parameter count name parameters and the rest name variables; id 4
        // gives section and data, then variables from index 2.
        switch(functionId)
        {
        default:
            return null;

        case 1:
            return null;
        
        case 2:
        	switch(param)
        	{
        	default:
        		return "file";
        	   	case 1:
        	   		return "contents";
        	   	case 2:
        	   		return "";
        	   	case 3:
        	   		return "";
        	   	case 4:
        	   		return "";
        	}
        	
        case 3:
        	
        	switch(param)
        	{
        	default:
        		return "section";
        	}
        	
        case 4:
        	
        	switch(param)
        	{
        	default:
        		return "section";
        	case 1:
        		return "data";
        	case 2:
        		return "sections";
        	case 3:
        		return "";
        	case 4:
        		return "";
        	case 5:
        		return "";
        	}
        	
        case 5:
        	
        	switch(param)
        	{
        	default:
        		return "cities";
        	case 1:
        		return "file";
        	case 2:
        		return "contents";
        	case 3:
        		return "citiesList";
        	case 4:
        		return "";
        	case 5:
        		return "";
        	case 6:
        		return "";
        	case 7:
        		return "";
        	case 8:
        		return "";
        	}
        	
        case 6:
        	return null;
        	
        case 7:
        	
        	switch(param)
        	{
        	default:
        		return "city";
        	case 1:
        		return "lastCity";
        	}
        }
    }


    public boolean getParamOrVarConst(int param)
    {
        // Every branch, and the fall-through, returns false, so no parameter or variable is
        // treated as constant.
        switch(functionId)
        {
        case 5:
            switch(param)
            {
            default:
                return false;
            }

        case 2:
        	switch(param)
        	{
        	default:
        		return false;
        	}
        
        case 3:
        	switch(param)
        	{
        	default:
        		return false;
        	}
        	
        case 4:
        	switch(param)
        	{
        	default:
        		return false;
        	}
        	
        case 7:
        	switch(param)
        	{
        	default:
        		return false;
        	}
        }

        return false;
    }


    /**
     * Set to the top-level instance on each function object built in runScript.
     */
    private Modules_XML parentScript;
    /**
     * Chooses which body callMethod runs and which metadata the getters return; it is fixed at
     * construction.
     */
    private int functionId;


}
