package com.quaneto.musicplayer.models;

/**
 * One album of the media library with its artist and its number of songs.
 */
public class AlbumsModel {

	int albumID;
	String albumName;
	String albumArtist;
	String albumArtUrl;
	int noOfSongs;

	/**
	 * Stores the given values unchecked; noOfSongs stays fixed after construction.
	 */
	public AlbumsModel(int id, String name, String artist, String artUrl, int noOfSongs) {
		this.albumID = id;
		this.albumName = name;
		this.albumArtist = artist;
		this.albumArtUrl = artUrl;
		this.noOfSongs = noOfSongs;
	}

	public int getAlbumID() {
		return albumID;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public int getNoOfSongs() {
		return noOfSongs;
	}
}
