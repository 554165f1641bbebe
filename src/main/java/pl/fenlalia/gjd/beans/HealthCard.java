/*
 * Carries a device's medical card, mapped to and from JSON by Gson through the SerializedName key
 * on each field. The constructor takes every field at once and stores the device id as an absolute
 * value. The nested BloodType enum pairs each blood group with a text label, which getNames lists
 * and getBloodType matches.
 */
package pl.fenlalia.gjd.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HealthCard
{
	public enum BloodType
	{
		ZERO_RH_MINUS( "0 RH-" ),
		ZERO_RH_PLUS( "0 RH+" ),
		A_RH_MINUS( "A RH-" ),
		A_RH_PLUS( "A RH+" ),
		B_RH_MINUS( "B RH-" ),
		B_RH_PLUS( "B RH+" ),
		AB_RH_MINUS( "AB RH-" ),
		AB_RH_PLUS( "AB RH+" );

		public String	name;

		private BloodType( String name )
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Exact, case-sensitive match on the label, so "AB RH+" gives AB_RH_PLUS. An unknown label
		 * gives null, and a null label throws NullPointerException.
		 */
		public static BloodType getBloodType( final String name )
		{
			for( BloodType type : values() )
			{
				if( name.equals( type.name ) )
				{
					return type;
				}
			}
			return null;
		}

		/**
		 * Labels come out in declaration order, from 0 RH- to AB RH+, so index i matches
		 * values()[i].
		 */
		public static ArrayList<String> getNames()
		{
			ArrayList<String> out = new ArrayList<String>();
			for( BloodType type : BloodType.values() )
			{
				out.add( type.name );
			}
			return out;
		}
	}

	@SerializedName( "device_id" )
	public long		deviceId;

	@SerializedName( "name" )
	public String patientName;

	@SerializedName( "date_of_birth" )
	public Long		dateOfBirth;

	/**
	 * Under Gson's default enum handling this is written and read by constant name, such as
	 * A_RH_PLUS, not by the label.
	 */
	@SerializedName( "blood_type" )
	public BloodType	bloodType;

	@SerializedName( "weight" )
	public Float		weight;

	@SerializedName( "height" )
	public Integer height;

	@SerializedName( "illnesses" )
	public String illnesses;

	@SerializedName( "allergies" )
	public String allergies;

	@SerializedName( "medicines" )
	public String medicines;

	@SerializedName( "notes" )
	public String notes;

	public HealthCard( long deviceId, String patientName, Long dateOfBirth, BloodType bloodType, Float weight, Integer height, String illnesses, String allergies, String medicines, String notes )
	{
		super();
		// Example: -17 is stored as 17, which turns a negative GpsTracker id positive.
		// Long.MIN_VALUE has no positive counterpart and stays negative.
		this.deviceId = Math.abs( deviceId );
		this.patientName = patientName;
		this.dateOfBirth = dateOfBirth;
		this.bloodType = bloodType;
		this.weight = weight;
		this.height = height;
		this.illnesses = illnesses;
		this.allergies = allergies;
		this.medicines = medicines;
		this.notes = notes;
	}
}
