package com.jalbelix.citybreaks.js;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;

// Compiled script function; _id selects which of the script's functions this instance describes.
public class Views_POITableViewTab extends NativeFunction implements Script {
    private int _id;

    @Override
    public int getParamAndVarCount() {
        // Counts parameters and locals together and must agree with getParamOrVarName; id 1 has 1
        // parameter plus 8 locals, giving 9 names.
        switch (_id) {
            case 1: return 9;
            case 2: return 5;
            case 9: return 2;
            case 10: return 1;
            default: return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // Every slot of every id is reported as non-const.
        switch (_id) {
            case 1: switch (index) {
                default: return false;
            }
            case 2: switch (index) {
                default: return false;
            }
            case 9: switch (index) {
                default: return false;
            }
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index) {
        switch (_id) {
            case 1: switch (index) {
                // Index 0, the sole parameter, falls to this default, as does any index past 8,
                // which lies beyond the 9 slots reported for id 1.
                default: return "self";
                case 1: return "data";
                case 2: return "rowData";
                case 3: return "i";
                case 4: return "hMargin";
                case 5: return "row";
                case 6: return "title";
                case 7: return "distanceData";
                case 8: return "distance";
            }
            case 2: switch (index) {
                default: return "index";
                case 1: return "rowData";
                case 2: return "self";
                case 3: return "html";
                case 4: return "i";
            }
            case 3: return null;
            case 4: return null;
            case 5: return null;
            case 6: return null;
            case 7: return null;
            case 8: return null;
            case 9: switch (index) {
                // Id 9 has no parameters, so self and animation are both locals.
                default: return "self";
                case 1: return "animation";
            }
            // Any index gives e; id 10 has one slot, its parameter.
            case 10: return "e";
            case 11: return null;
            case 12: return null;
        }
        return null;
    }

    @Override
    public int getParamCount() {
        switch (_id) {
            // The first getParamCount slots are parameters and the rest are locals; id 2 has
            // index, then 4 locals.
            case 1: return 1;
            case 2: return 1;
            case 3: return 0;
            case 4: return 0;
            case 5: return 0;
            case 6: return 0;
            case 7: return 0;
            case 8: return 0;
            case 9: return 0;
            case 10: return 1;
            case 11: return 0;
            case 12: return 0;
        }
        return 0;
    }

    @Override
    public String getFunctionName() {
        // No id is matched, so every function reports an empty name.
        switch (_id) {
        }
        return "";
    }

    @Override
    public int getLanguageVersion() {
        return 0;
    }

}
