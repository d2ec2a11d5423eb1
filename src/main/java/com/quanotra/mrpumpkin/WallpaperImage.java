/*
 * Holds one wallpaper image's bytes and texts plus an XML show-criteria string, and derives the
 * lock, expiry, free and status fields from that string. Both constructors that take criteria call
 * ProcessShowCriteria, and so does setShowCriteria, so the derived fields follow the criteria; the
 * no-argument constructor leaves criteria unset and never parses. An empty string marks the image
 * free and unlocked, an Unlock value of 0 locks it, and any other value opens a time window ending
 * with the Until day.
 */
package com.quanotra.mrpumpkin;

import android.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WallpaperImage {
	int _id, _isShow;
	String _name, _description, _showCriteria, _status;
	boolean _locked;
	boolean _expired;
	boolean _isFree;
	Date _expiryDate;
	byte[] _data;
	
	public WallpaperImage() {
		_status="";
		_locked=false;
		_expired=false;
		_isFree=false;
		_expiryDate=null;
	}
	
	public WallpaperImage(int _id, String _name, String _description, byte[] _data, int _isShow, String _showCriteria) {  
		this._status="";
		this._locked=false;
		this._expired=false;
		this._isFree=false;
		this._expiryDate=null;
		this._id = _id;  
		this._name = _name;  
		this._description = _description;  
		this._data = _data;  
		this._isShow = _isShow;  
		this._showCriteria= _showCriteria;
		ProcessShowCriteria();
	}
	
	/**
	 * Same as the id constructor except that _id stays at 0.
	 */
	public WallpaperImage(String _name, String _description, byte[] _data, int _isShow, String _showCriteria) {  
		this._status="";
		this._locked=false;
		this._expired=false;
		this._isFree=false;
		this._expiryDate=null;
		this._name = _name;  
		this._description = _description;  
		this._data = _data;  
		this._isShow = _isShow;  
		this._showCriteria = _showCriteria;
		ProcessShowCriteria();
	}
	
	public int getID() {
		return this._id;
	}
	
	public void setID(int id) {
		this._id = id;
	}
	
	public String getName() {
		return this._name;
	}
	
	public void setName(String name) {
		this._name = name;
	}
	
	public String getDescription() {
		return this._description;
	}
	
	public void setDescription(String description) {
		this._description = description;
	}
	
	public byte[] getData() {
		return this._data;
	}
	
	public void setData(byte[] data) {
		this._data = data;		
	}
		
	public int getIsShow() {
		return this._isShow;
	}
	
	public void setIsShow(int isShow) {
		this._isShow = isShow;
	}
	
	public String getShowCriteria() {
		return this._showCriteria;
	}
	
	public void setShowCriteria(String showCriteria) {
		this._showCriteria = showCriteria;
		ProcessShowCriteria();
	}
	
	public String getStatus() {
		return this._status;
	}
	
	public boolean getLocked() {
		return this._locked;
	}

	public boolean getExpired() {
		return this._expired;
	}
	
	public boolean getIsFree() {
		return this._isFree;
	}
	
	public Date getExpiryDate() {
		return this._expiryDate;
	}
	
	/**
	 * Any exception is caught and logged, whether it comes from a null or malformed string, a
	 * non-numeric Unlock, or a missing or badly formatted Until. The fields then keep whatever
	 * values were set before the failing step.
	 */
	private void ProcessShowCriteria() {
		try {
			this._locked=false;
			this._expired=false;
			this._status="";	
			if (this._showCriteria.isEmpty()) {
				this._isFree=true;
			} else {
				this._isFree=false;
			}
			
			int unlockNo=-1;
			String until=null;
			boolean showByUntil=false;
			boolean showByUnlockNo=true;
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			try {
				// Asks the parser to reject any DOCTYPE declaration; a parser without this feature
				// throws, and parsing goes on without it.
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the platform parser may not support this feature
			}
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();  

			if (!this._showCriteria.isEmpty()) {
		        Document doc = docBuilder.parse(new InputSource(new StringReader(this._showCriteria)));  
		        
		        // get <Unlock>
				NodeList unlockNodeList = doc.getElementsByTagName("Unlock");
				// With several Unlock or Until elements the last one wins; with none, unlockNo
				// stays -1 and until stays null.
				for (int i = 0; i < unlockNodeList.getLength(); i++) {
					unlockNo = Integer.parseInt(unlockNodeList.item(i).getTextContent());
				}
				
				// get <Until>
				NodeList untilNodeList = doc.getElementsByTagName("Until");
				for (int i = 0; i < untilNodeList.getLength(); i++) {
					until = untilNodeList.item(i).getTextContent();
				}	
				
				if (unlockNo == 0) {
					this._locked=true;
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					this._expiryDate = formatter.parse(until);
					
					Calendar expiryDateTmp = Calendar.getInstance();
					expiryDateTmp.setTime(this._expiryDate);
					expiryDateTmp.add(Calendar.DATE, 1); //<- hack, make expire until during of the day of until date
					// Adding a day keeps the image visible through the whole Until day: it counts
					// as past only after the midnight that ends that day.
					showByUntil = !(new Date().after(expiryDateTmp.getTime()));
					
					expiryDateTmp.add(Calendar.DATE, -1); //<- roll-back the hack first
					expiryDateTmp.add(Calendar.DATE, -unlockNo); // the until date minus unlockNo days, i.e. when the message starts
					
					// Example: Unlock 3 with Until day D shows the image from the start of D minus
					// 3 days through the end of D, and outside that window it is locked and marked
					// expired. With no Unlock element, -1 moves the start to the end of D, so the
					// window shrinks to that single instant.
					if (!(new Date().before(expiryDateTmp.getTime()))) {
						showByUnlockNo=true;
						this._status="Until: " + until;
					} else {
						showByUnlockNo=false;
					}					

					if (!(showByUntil && showByUnlockNo)) {
						this._locked=true;
						this._expired=true;
					}
				}
				
			}
		    
		} catch (Exception e) {
			
		    Log.d("WOW", e.toString());
			
		}
	}

}
