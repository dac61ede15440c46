/*
 * Holds one parsed item's title, content and picture URL, all empty by default.
 */
package org.talvonix.music.net;

public class InformationBean {
	
	public String title = "";
	public String content = "";
	public String picUrl = "";

}
