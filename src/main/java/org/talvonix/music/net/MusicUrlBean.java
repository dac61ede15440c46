/*
 * Holds one search hit's singer, name, type and path, all empty by default.
 */
package org.talvonix.music.net;

public class MusicUrlBean {
	
	public String singer = "";
	public String name = "";
	public String type = "";
	public String path = "";

}
