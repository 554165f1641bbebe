/*
 * Holds the settings of a message dialog. Gson fills it from JSON using the SerializedName keys,
 * and it is Serializable so it can be passed in intents or bundles.
 */
package app.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageDialogConfig implements Serializable {

	/**
	 * The JSON key is "show", not the field name, so renaming the field is harmless but changing
	 * the key breaks parsing.
	 */
	@SerializedName("show")
	public boolean shouldShow;

	@SerializedName("doActionOnSkip")
	public boolean doActionOnSkip;

	@SerializedName("title")
	public String title;

	@SerializedName("message")
	public String message;

	@SerializedName("positiveButtonText")
	public String positiveButtonText;

	@SerializedName("positiveButtonParam")
	public String positiveButtonParam;

	@SerializedName("negativeButtonText")
	public String negativeButtonText;

	/**
	 * Hiding the negative button is controlled by this flag, separately from whether
	 * negativeButtonText is set.
	 */
	@SerializedName("hideNegativeButton")
	public boolean hideNegativeButton;

	@SerializedName("negativeButtonParam")
	public String negativeButtonParam;


	/**
	 * Gson uses this constructor; keys missing from the JSON leave false or null.
	 */
	public MessageDialogConfig() { }

	public MessageDialogConfig(boolean shouldShow, boolean doActionOnSkip, String title, String message, String positiveButtonText, String positiveButtonParam, String negativeButtonText, boolean hideNegativeButton, String negativeButtonParam) {
		this.shouldShow = shouldShow;
		this.doActionOnSkip = doActionOnSkip;
		this.title = title;
		this.message = message;
		this.positiveButtonText = positiveButtonText;
		this.positiveButtonParam = positiveButtonParam;
		this.negativeButtonText = negativeButtonText;
		this.hideNegativeButton = hideNegativeButton;
		this.negativeButtonParam = negativeButtonParam;
	}
}
