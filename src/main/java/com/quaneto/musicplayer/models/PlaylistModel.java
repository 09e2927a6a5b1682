/*
 * Holds one playlist's id, name and song count. The id is kept as a String, and all three values
 * can be changed after construction.
 */
package com.quaneto.musicplayer.models;

public class PlaylistModel
{
	public int getNoOfSongs() {
		return noOfSongs;
	}

	public void setNoOfSongs(int noOfSongs) {
		this.noOfSongs = noOfSongs;
	}

	String playlistName;
	String playlistID;
	int noOfSongs;
	
	/**
	 * Arguments are given in the order id, name, song count.
	 */
	public PlaylistModel(String id, String nam, int noOfSongs)
	{
		this.playlistID=id;
		this.playlistName=nam;
		this.noOfSongs=noOfSongs;
	}
	
	public void setPlaylistId(String id)
	{		
		this.playlistID = id;
	}
	
	public void setPlaylistName(String nm)
	{
		this.playlistName = nm;
	}
	
	public String getPlaylistId()
	{
		return this.playlistID;
	}
	
	public String getPlaylistName()
	{
		return this.playlistName;
	}
}
