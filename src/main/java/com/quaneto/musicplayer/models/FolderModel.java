/*
 * Holds a folder's name and path as two mutable strings, set in the constructor and changeable
 * through setters.
 */
package com.quaneto.musicplayer.models;

public class FolderModel {

	String rootFolderName;
	String rootFolderPath;
	
	public FolderModel(String name, String path) {
		this.rootFolderName =name;
		this.rootFolderPath =path;
	}

	public String getRootFolderName() {
		return rootFolderName;
	}

	public void setRootFolderName(String rootFolderName) {
		this.rootFolderName = rootFolderName;
	}

	public String getRootFolderPath() {
		return rootFolderPath;
	}

	public void setRootFolderPath(String rootFolderPath) {
		this.rootFolderPath = rootFolderPath;
	}
	
}
