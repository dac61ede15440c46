/*
 * Holds one listed app's Name, Pname and IconUrl, all empty by default.
 */
package org.talvonix.music.net;

public class MoreAppBean {
	
	public String Name = "";
	public String Pname = "";
	public String IconUrl = "";
	
}
