package com.quanotra.mrpumpkin;

/**
 * One row of the settings table: a named value. A new Setting has id 0 until it is stored or read
 * back from the database.
 */
public class Setting {
	int _id;
	String _name, _value;
	
	public Setting() {
	}
	
	public Setting(int _id, String _name, String _value) {
		this._id = _id;
		this._name = _name;
		this._value = _value;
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
	
	public String getValue() {
		return this._value;
	}
	
	public void setValue(String value) {
		this._value = value;
	}
}
