/*
 * Links a trackable object, by id, name and kind, to the place events it reacts to. It is
 * Serializable, so it can be stored or passed as a whole. The constructor copies the id, name and
 * kind from a TrackableObject. getSignedId turns the stored id into a value whose sign tells
 * personal trackers apart from children and cars.
 */
package pl.fenlalia.gjd.beans;

import app.model.TrackableObject;

import java.io.Serializable;

/**
 * This is a class to keep reference to given object which handles events 
 */

public class ConnectedObject implements Serializable {

	public long objectId;
	public String objectName;
	public ObjectType objectType;
	public EventType eventType;	

	/**
	 * Example: objectId 42 or -42 gives -42 for PERSONAL_TRACKER and 42 for CHILD or CAR. A null
	 * objectType is treated as not a tracker.
	 */
	public long getSignedId() {
		if (ObjectType.PERSONAL_TRACKER.equals(objectType)){
			return -Math.abs(objectId);
		}
		return Math.abs(objectId);
	}

	public ConnectedObject() {
		super();
	}

	/**
	 * The object's kind comes from its own getObjectType override, for example CHILD for a Child
	 * and PERSONAL_TRACKER for a GpsTracker.
	 */
	public ConnectedObject(TrackableObject connectedObject,	EventType eventType) {
		this.objectId = connectedObject.getId();
		this.objectName = connectedObject.getName();
		this.eventType = eventType;
		this.objectType = connectedObject.getObjectType();
	}

	/**
	 * This enumeration defines how this relation behaves on different pOI events 
	 *
	 */
	public enum EventType {
		NONE(-1),
		ENTER_PLACE(0),
		EXIT_PLACE(1),
		ENTER_AND_EXIT_PLACE(2);

		public int mValue;

		EventType(int code) {
			setValue(code);
		}

		/**
		 * Unknown codes, such as 3, give null.
		 */
		public static EventType getByValue(int code) {
			EventType[] values = values();
			for (EventType val : values) {
				if (val.getValue() == code) {
					return val;
				}
			}

			return null;
		}

		public int getValue() {
			return mValue;
		}

		public void setValue(int val) {
			mValue = val;
		}

	}

	public enum ObjectType {
		CHILD(1),
		CAR(2),
		PERSONAL_TRACKER(3);		

		public int mCode;

		ObjectType(int code) {
			this.mCode = code;			
		}
		
		/**
		 * Searches all constants regardless of the constant it is called on. Unknown codes give
		 * null.
		 */
		public ObjectType getByCode(int code) {
			ObjectType[] values = values();
			for (ObjectType val : values) {
				if (val.getCode() == code) {
					return val;
				}
			}

			return null;
		}
		
		public int getCode() {
			return mCode;
		}				
	}
}
