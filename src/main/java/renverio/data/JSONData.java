/*
 * Holds one node of a JSON tree: a dictionary, a list or a scalar whose text form sits in str next
 * to a typed value. parseTerm builds a tree by letting listElems split a container's body into
 * top-level pieces and recursing on each piece. createVarMap reuses the same splitter for a flat
 * key-to-text map. toString writes the tree back as compact JSON, and print gives an indented
 * debug view.
 */
package renverio.data;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class JSONData {
	/**
	 * Node kinds stored in type. The one-argument constructor creates the container for DICT and
	 * LIST, while DATA nodes use the scalar fields.
	 */
	public final static int DICT = 0;
	public final static int LIST = 1;
	public final static int DATA = 2;
	
	private final static int STR = 0;
	private final static int INT = 1;
	private final static int DBL = 2;
	private final static int BOOL = 3;
	private final static int NULL = 4;

	// Type of data stored
	private int type = DATA;
	// Data type
	private int dtype;
	
	// Datafields
	private int iNbr;
	private TreeMap<String,JSONData> dict;
	private Vector<JSONData> list;
	private String str;
	private boolean bool;
	private double dNbr;
	
	// Constructor for data
	public JSONData(int type, int dtype) {
		this.type = DATA;
		this.dtype = dtype;
	}

	// Constructor for map and vector
    public JSONData(int type) {
        this.type = type;
        switch(type) {
        	case DICT : dict = new TreeMap<String,JSONData>(); break;
        	case LIST : list = new Vector<JSONData>(); break;
        	default : break;
        }
    }

    /* Generic constructors and auxiliary methods */
    
    public static JSONData mk(int x)
    {
    	JSONData jd = new JSONData(JSONData.DATA, JSONData.INT);
    	// setStr resets dtype to STR, so it must run before setInt. str keeps the decimal text,
    	// which toString prints unquoted, so mk(42) prints 42.
    	jd.setStr("" + x);
    	jd.setInt(x);
    	return jd;
    }
    
    public static JSONData mk(String x)
    {
    	JSONData jd = new JSONData(JSONData.DATA, JSONData.STR);
    	jd.setStr(x);
    	return jd;
    }
    
    public static JSONData mk(double x)
    {
    	return mk(x, "" + x);
    }
    
    public static JSONData mk(double x, String s)
    {
    	JSONData jd = new JSONData(JSONData.DATA, JSONData.DBL);
    	jd.setStr(s);
    	jd.setDbl(x);
    	return jd;
    }
    
    /* Public methods */
    
    public boolean isDict() {
        if(type == DICT) {
        	return true;
        }
        return false;
    }
    
    public boolean isList() {
        if(type == LIST) {
        	return true;
        }
    	return false;
    }
    
    public boolean isData() {
        if(type == DATA) {
        	return true;
        }
    	return false;
    }
    
    public boolean containsKey(String key) {
    	if(type != DICT) return false;
    	else 
    		if(dict.containsKey(key)) return true;
    	return false;
    }
    
    public TreeMap<String,JSONData> getDict() {
    	return dict;
    }
    
    /**
     * Returns null both for a missing key and when this node is not a dictionary.
     */
    public JSONData get(String key) {
    	if(containsKey(key)) return dict.get(key);
    	else return null;
    }
    
    public Vector<JSONData> getList() {
    	return list;
    }
    
    public void addListElem(JSONData elem) {
    	if(isList())
    		list.add(elem);
    }
    
    public void addDictElem(String key, JSONData value) {
    	if(isDict()) {
    		dict.put(key, value);
    	}
    }

    public String getData() {
    	if(type!=DATA)
    		return "";
    	else
    		return str;
    }
    
    /**
     * Picks the node kind from the first non-blank character and recurses through parseDict or
     * parseList. An empty or all-blank string throws from charAt(0).
     */
    public static JSONData parseTerm(String s) {
    	JSONData term = null;
    	s = s.trim();
    	Vector<String> elems;
    	switch(s.charAt(0)) {
    		case '{' :
    			term = new JSONData(DICT);
    			elems = listElems(s);
    			parseDict(term, elems);
    			break;
    		case '[' : 
    			term = new JSONData(LIST);
    			elems = listElems(s);
    			parseList(term, elems);
    			break;
    		default :
    			term = new JSONData(DATA);
    			parseData(term, s);
    	}
    	return term;
    }
    
    private static void parseData(JSONData data, String s) {
    	// A quoted value keeps dtype STR and is stored unquoted and unescaped, so "5" stays the
    	// string 5 rather than a number.
    	if(enclosedIn(s,'\"')) {
    		data.setStr(unescape(trim1(s)));
    		return;
    	}
    	// Stores the raw text first, so booleans, null and numbers print back exactly as written.
    	// The checks below only change dtype and the typed field.
    	data.setStr(s);
    	if(s.equals("true")) {
    		data.setBool(true);
    		return;
    	}
    	if(s.equals("false")) {
    		data.setBool(false);
    		return;
    	}
    	if(s.equals("null")) {
    		data.setNull();
    		return;
    	}
    	try {
    		// Any dot makes a double and no dot makes an int, so 3.0 stays DBL and 7 becomes INT.
    		// Text like 1e5, or a value past the int range, throws and goes to the catch.
    		if(s.contains(".")) {
    			double n = Double.parseDouble(s);
    			data.setDbl(n);
    		}
    		else {
    			int n = Integer.parseInt(s);
    			data.setInt(n);
    		}
    	} catch(NumberFormatException e) {
    		// setStr turns dtype back to STR, so unparsable bare text is kept as a string and
    		// later printed quoted.
    		data.setStr(s);
    	}
    }
    
    private static void parseDict(JSONData term, Vector<String> elems) {
    	for(String pair : elems) {
    		// The key is the text before the first colon with its first and last characters
    		// removed, which drops the quotes: "a" : [1,2] gives key a.
    		String key 		= trim1(pair.split(":")[0].trim());
    		// The limit of 2 keeps any later colons inside the value, so a nested object stays
    		// whole.
    		String val 		= pair.split(":",2)[1].trim();    		
    		term.addDictElem(key, JSONData.parseTerm(val));
    	}
    }
    
    private static void parseList(JSONData term, Vector<String> elems) {
    	for(String elem : elems) {
    		term.addListElem(JSONData.parseTerm(elem.trim()));
    	}
    }
    
    /**
     * Splits a container's body on commas at nesting depth zero. Brackets and braces raise and
     * lower the depth, and quoted text is jumped over so its commas are ignored. For example,
     * {"a":[1,2],"b":"x,y"} gives the pieces "a":[1,2] and "b":"x,y".
     */
    public static Vector<String> listElems(String s) {
    	Vector<String> elems = new Vector<String>();
    	int pos = 0;
    	int next;
    	int depth = 0;
    	char split = ',';
    	if(enclosedIn(s,'[',']') || enclosedIn(s,'{','}')) {
    		s = trim1(s);
    	}
    	while(s.length()>pos) {
    		if(depth==0 && s.charAt(pos)==split) {
    			elems.add(s.substring(0, pos));
    			s = s.substring(pos+1);
    			pos = 0;
    		}
    		else {
    			if(s.charAt(pos)=='{') depth++;
    			else if(s.charAt(pos)=='}') depth--;
    			else if(s.charAt(pos)=='[') depth++;
    			else if(s.charAt(pos)==']') depth--;
    			else if(s.charAt(pos)=='"') {
    				// Skip to the closing quote, ignoring escaped quotes
    				next = s.indexOf('"', pos+1);
    				while(isEscaped(s, next)) {
    					next = s.indexOf('"', next+1);
    				}
    				pos = next;
    			}
    			pos++;
    		}
    	}
    	// The last piece has no comma after it, so it is added here. An empty body such as []
    	// yields no elements, and a trailing comma adds no empty piece.
    	if(s.length()>0) elems.add(s);
    	return elems;
    }
    
    /**
     * Splits a flat object into key-to-text pairs without building nodes, so nested values stay as
     * raw text.
     */
    public static TreeMap<String,String> createVarMap(String s) {
    	Vector<String> pairs = listElems(s);
    	TreeMap<String,String> map = new TreeMap<String,String>();
    	for(String p : pairs) {
    		String varName 	= trim1(p.split(":")[0].trim());
    		String var 		= p.split(":",2)[1].trim();
    		// One layer of double or single quotes is stripped, so 'x' and "x" both map to x while
    		// 5 stays 5.
    		if(enclosedIn(var, '\"') || enclosedIn(var, '\'')) {
    			 var = trim1(var);
    		}
    		map.put(varName, var);
    	}
    	return map;
    }
    
    // A character is escaped when an odd number of backslashes precede it
    private static boolean isEscaped(String s, int pos) {
    	int n = 0;
    	while(s.charAt(pos-1-n)=='\\') n++;
    	return n%2==1;
    }
    
    private static boolean enclosedIn(String var, char c) {
    	return enclosedIn(var, c, c);
    }
    
    private static boolean enclosedIn(String var, char fst, char lst) {
    	if(var.charAt(0)==fst && var.charAt(var.length()-1)==lst) {
    		return true;    			
    	}
    	return false;
    }
    
    private static String trim1(String var) {
    	return var.substring(1,var.length()-1);
    }
    
    private static String unescape(String s) {
    	StringBuilder s2 = new StringBuilder();
    	for(int i=0; i<s.length(); i++) {
    		char c = s.charAt(i);
    		// A backslash as the last character is copied as is. An escape not listed below, such
    		// as a quote or a slash, yields that character itself.
    		if(c=='\\' && i+1<s.length()) {
    			c = s.charAt(++i);
    			switch(c) {
    				case 'b' : c = '\b'; break;
    				case 'f' : c = '\f'; break;
    				case 'n' : c = '\n'; break;
    				case 'r' : c = '\r'; break;
    				case 't' : c = '\t'; break;
    				case 'u' : c = (char) Integer.parseInt(s.substring(i+1, i+5), 16); i += 4; break;
    				default : break;
    			}
    		}
    		s2.append(c);
    	}
    	return s2.toString();
    }
    
    private static String escape(String s) {
    	if(s==null) return "null";
    	// Backslashes are doubled first so the backslashes added by the later replacements are not
    	// doubled again. A null string is written as the bare word null.
    	String s2 = s.replaceAll("\\\\", "\\\\\\\\");
    	s2 = s2.replaceAll("\"", "\\\\\"");
    	s2 = s2.replaceAll("/", "\\\\/");
    	s2 = s2.replaceAll("\n", "\\\\n");
    	s2 = s2.replaceAll("\r", "\\\\r");
    	s2 = s2.replaceAll("\t", "\\\\t");
    	return s2;
    }
    
    public String getStr() {
		return str;
	}

	public void setStr(String data) {
		this.dtype = STR;
		this.str = data;
	}

	public boolean getBool() {
		return bool;
	}

	public void setBool(boolean bool) {
		this.dtype = BOOL;
		this.bool = bool;
		this.str = "" + bool;
	}
	
	public void setNull() {
		this.dtype = NULL;
		this.str = "null";
	}

	public int getInt() {
		return iNbr;
	}

	/**
	 * Only dtype and the number change and str is left alone, so the caller sets the text that
	 * toString prints.
	 */
	public void setInt(int x) {
		this.dtype = INT;
		this.iNbr = x;
	}

	public double getDbl() {
		return dNbr;
	}

	public void setDbl(double x) {
		this.dtype = DBL;
		this.dNbr = x;
	}
	
	public String print() {
		return print(0);
	}
	
	private String indent(int ind) {
		String s = "";
		for(int i=0; i<ind; i++) {
			s += " ";
		}
		return s;
	}
	
	public String print(int ind) {
		String s = "";
		switch(this.type) {
			case DICT : s += "{\n";
						for(Map.Entry<String,JSONData> e : this.dict.entrySet()) {
							s += indent(ind+2) + e.getKey() + " : " + e.getValue().print(ind+2);
						}
						s += indent(ind) + "}\n";
						break;
			case LIST : s += "[\n";
						for(JSONData term : this.list) {
							s += indent(ind+2) + term.print(ind+2);
						}
						s += indent(ind) + "]\n";
						break;
			default : s += prtDType() + " " +this.getData() + "\n";
		}
		return s;
	}
	
    /**
     * Writes keys in TreeMap order. Each entry gets a trailing comma, and the last one is cut off
     * unless the container is empty, so an empty list gives [].
     */
    public String toString() {
    	String s = "";
    	switch(this.type) {
    		case DICT : s += "{";
    					for(Map.Entry<String,JSONData> e : this.dict.entrySet()) {
    						s += "\"" + e.getKey() + "\":" + e.getValue().toString() + ",";
    					}
    					if(!this.dict.isEmpty())
    						s = s.substring(0, s.length()-1);
    					s += "}";
    					break;
    		case LIST : s += "[";
    					for(JSONData j : this.list) {
    						s += j.toString() + ",";
    					}
    					if(!this.list.isEmpty())
    						s = s.substring(0, s.length()-1);
    					s += "]";
    					break;
    		// Only STR values are quoted and escaped; other scalars print their stored text, such
    		// as true or 3.5.
    		case DATA : if(this.dtype==STR) {
    						s += "\"" + escape(this.str) + "\"";
    					} else {
    						s += this.str;
    					}
    					break;
    	}
    	return s;
    }
    
    private String prtDType() {
    	switch(this.dtype) {
    		case STR: return "<str>";
    		case INT: return "<int>";
    		case DBL: return "<dbl>";
    	}
    	return "<base>";
    }
}
