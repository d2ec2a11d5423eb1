/*
 * Plain holder for one image row as a list shows it, with getters and setters only and no checks.
 * The tests show WallpaperImageManager filling it from a stored image: subject from the name,
 * message from the description, and the flags from its show and lock state.
 */
package com.quanotra.mrpumpkin.model;

/**
 * One wallpaper image as a list shows it: its bytes or a picture URI, its texts and its flags.
 */
public class ImageRecord {
	int _id;
	/**
	 * Unset booleans read false and unset references null, so a record never filled reads as
	 * hidden, unlocked, unread and not free, with no bytes or texts.
	 */
	boolean _show, _locked, _read, _free;
	byte[] _bytes;
	String _picture, _subject, _message, _status;
	
	public int getId() {
		return this._id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public boolean getShow() {
		return this._show;
	}
	
	public void setShow(boolean show) {
		this._show = show;
	}
	
	/**
	 * Returns the held array itself, so a caller that changes it changes the record too.
	 */
	public byte[] getBytes() {
		return this._bytes;
	}
	
	public void setBytes(byte[] bytes) {
		this._bytes = bytes;
	}
	
	public String getPicture() {
		return this._picture;
	}
	
	public void setPicture(String picture) {
		this._picture = picture;
	}
	
	public String getSubject() {
		return this._subject;
	}
	
	public void setSubject(String subject) {
		this._subject = subject;
	}
	
	public String getMessage() {
		return this._message;
	}
	
	public void setMessage(String message) {
		this._message = message;
	}
	
	public String getStatus() {
		return this._status;
	}
	
	public void setStatus(String status) {
		this._status = status;
	}
	
	public boolean getLocked() {
		return this._locked;
	}
	
	public void setLocked(boolean locked) {
		this._locked = locked;
	}
	
	public boolean getRead() {
		return this._read;
	}
	
	public void setRead(boolean read) {
		this._read = read;
	}
	
	public boolean getFree() {
		return this._free;
	}
	
	public void setFree(boolean free) {
		this._free = free;
	}
}
