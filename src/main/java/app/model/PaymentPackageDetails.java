/*
 * PaymentPackage extended with a headline, subtitle and styled Spanned description.
 */
package app.model;

import android.text.Spanned;

import pl.fenlalia.gjd.beans.PaymentPackage;

public class PaymentPackageDetails extends PaymentPackage {
	
	public String headline;
	
	public String subtitle;
	
	public Spanned formattedDescription;

}
