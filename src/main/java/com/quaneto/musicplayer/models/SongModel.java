/*
 * Holds one song's id, title, artist, audio location, art location and an in-list flag. These are
 * public fields with matching getters and setters. The string fields start as empty strings, so
 * the no-argument constructor gives non-null text.
 */
package com.quaneto.musicplayer.models;

public class SongModel 
{
	public String audioName = "";
	public String artistName= "";
	public String audioUURL= "";
	public String audioArt= "";
	public int audioID;
	public boolean isInList;
	
	public SongModel(){
		
	}
		
	/**
	 * Parameters map in order to id, name, artist, audio url, art url and the in-list flag.
	 */
	public SongModel(int id, String nm, String artis, String url,String img_url,boolean inList) 
	{
		this.audioID=id;
		this.audioName=nm;
		this.artistName=artis;
		this.audioUURL=url;
		this.audioArt=img_url;
		this.isInList=inList;
	}
	
	/**
	 * Copies the id and the four strings but not isInList, so the copy's flag starts false.
	 */
	public SongModel(SongModel item)
	{
		audioID= item.audioID;
		audioName=item.audioName;
		artistName=item.artistName;
		audioUURL=item.audioUURL;
		audioArt=item.audioArt;
	}
	
	public void setSongId(int id)
	{
		this.audioID = id;
	}
	
	public void setSongName(String nm)
	{
		this.audioName = nm;
	}
	
	public void setSongArtistName(String art)
	{
		this.artistName = art;
	}
	
	public void setSongUrl(String url)
	{
		this.audioUURL = url;
	}
	
	public void setImageUrl(String url)
	{
		this.audioArt = url;
	}
	
	public void setInList(boolean inList)
	{
		this.isInList = inList;
	}
	
	public int getSongId()
	{
		return this.audioID;
	}
	
	public String getSongName()
	{
		return this.audioName;
	}
	
	public String getSongArtistName()
	{
		return this.artistName;
	}
	
	public String getSongUrl()
	{
		return this.audioUURL;
	}
	
	public String getImageUrl()
	{
		return this.audioArt;
	}
	
	public boolean getIsInList()
	{
		return this.isInList;
	}
	
	
}
