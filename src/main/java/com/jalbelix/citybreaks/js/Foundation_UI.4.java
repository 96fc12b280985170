package com.jalbelix.citybreaks.js;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;

/**
 * Function metadata overrides (name, language version, parameter and variable counts,
 * constness and names), which are selected by the numeric id field.
 */
public class Foundation_UI extends NativeFunction implements Script {

	/**
	 * Selects which function's metadata every getter reports; ids 1 to 15 have entries, and any
	 * other id gets zero counts and a null name.
	 */
	private int _id;

	@Override
	public String getFunctionName() {
		// No id has a case here, so every function reports the same name.
		switch (_id) {
		}
		return "";
	}

	@Override
	public int getParamCount() {
		switch (_id) {
		case 1:
				return 2;
		case 2:
				return 1;
		case 3:
				return 1;
		case 4:
				return 2;
		case 5:
				return 0;
		case 6:
				return 1;
		case 7:
				return 4;
		case 8:
				return 3;
		case 9:
				return 1;
		case 10:
				return 1;
		case 11:
				return 2;
		case 12:
				return 0;
		case 13:
				return 1;
		case 14:
				return 1;
		case 15:
				return 1;
		}
		return 0;
	}

	@Override
	public int getParamAndVarCount() {
		// Parameters come first and local variables follow, so this is never less than
		// getParamCount; for id 1, 2 parameters plus 3 variables give 5.
		switch (_id) {
		case 1:
				return 5;
		case 2:
				return 1;
		case 3:
				return 1;
		case 4:
				return 2;
		case 5:
				return 0;
		case 6:
				return 3;
		case 7:
				return 4;
		case 8:
				return 6;
		case 9:
				return 1;
		case 10:
				return 1;
		case 11:
				return 2;
		case 12:
				return 0;
		case 13:
				return 4;
		case 14:
				return 3;
		case 15:
				return 1;
		}
		return 0;
	}

	@Override
	public String getParamOrVarName(int index) {
		// Index 0 and any index without its own case fall to the default, so an index past the
		// count returns the first name rather than null.
		switch (_id) {
		case 1: {
			switch (index) {
			default: return "name";
			case 1: return "params";
			case 2: return "filename";
			case 3: return "f";
			case 4: return "config";
			}
		}
		case 2: {
			switch (index) {
			default: return "s";
			}
		}
		case 3: {
			switch (index) {
			default: return "$1";
			}
		}
		case 4: {
			switch (index) {
			default: return "name";
			case 1: return "withConfig";
			}
		}
		case 5: {
			switch (index) {
			}
			// Ids 5 and 12 have no parameters or variables, so they fall through to null.
			break;
		}
		case 6: {
			switch (index) {
			default: return "template";
			case 1: return "name";
			case 2: return "i";
			}
		}
		case 7: {
			switch (index) {
			default: return "name";
			case 1: return "context";
			case 2: return "windowOptions";
			case 3: return "options";
			}
		}
		case 8: {
			switch (index) {
			default: return "name";
			case 1: return "tabOptions";
			case 2: return "winOptions";
			case 3: return "win";
			case 4: return "options";
			case 5: return "icon";
			}
		}
		case 9: {
			switch (index) {
			default: return "tabGroupId";
			}
		}
		case 10: {
			switch (index) {
			default: return "tabGroupId";
			}
		}
		case 11: {
			switch (index) {
			default: return "tabGroupId";
			case 1: return "params";
			}
		}
		case 12: {
			switch (index) {
			}
			break;
		}
		case 13: {
			switch (index) {
			default: return "items";
			case 1: return "activity";
			case 2: return "titles";
			case 3: return "i";
			}
		}
		case 14: {
			switch (index) {
			default: return "e";
			case 1: return "i";
			case 2: return "button";
			}
		}
		case 15: {
			switch (index) {
			default: return "e";
			}
		}
		}
		return null;
	}

	@Override
	public int getLanguageVersion() {
		return 0;
	}

	@Override
	public boolean getParamOrVarConst(int index) {
		// Every branch breaks out, so no parameter or variable is ever reported as const.
		switch (_id) {
		case 1: {
			switch (index) {
			}
			break;
		}
		case 4: {
			switch (index) {
			}
			break;
		}
		case 6: {
			switch (index) {
			}
			break;
		}
		case 7: {
			switch (index) {
			}
			break;
		}
		case 8: {
			switch (index) {
			}
			break;
		}
		case 11: {
			switch (index) {
			}
			break;
		}
		case 13: {
			switch (index) {
			}
			break;
		}
		case 14: {
			switch (index) {
			}
			break;
		}
		}
		return false;
	}

}
