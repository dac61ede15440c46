/*
 * Holder of three public strings, each starting empty.
 */
package org.talvonix.music.datatype;

public class DownloadDT {
	
	public String FileName;
	public String FileSize;
	public String FileProgress;
	
	public DownloadDT() {
		this.FileName = "";
		this.FileSize = "";
		this.FileProgress = "";
	}
	

}
