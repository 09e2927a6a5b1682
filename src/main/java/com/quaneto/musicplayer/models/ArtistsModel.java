package com.quaneto.musicplayer.models;

/**
 * One artist of the media library with the number of its albums.
 */
public class ArtistsModel {

	int artistID;
	String artistName;
	int noOfAlbums;
	String artistArtUrl;

	/**
	 * Stores the given values unchecked; the album count stays fixed after construction.
	 */
	public ArtistsModel(int id, String name, int noOfAlbums, String artUrl) {
		this.artistID = id;
		this.artistName = name;
		this.noOfAlbums = noOfAlbums;
		this.artistArtUrl = artUrl;
	}

	public int getArtistID() {
		return artistID;
	}

	public String getArtistName() {
		return artistName;
	}

	public int getNoOFAlbums() {
		return noOfAlbums;
	}
}
