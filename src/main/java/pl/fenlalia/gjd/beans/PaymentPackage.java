/*
 * Describes a purchasable package with a SKU, title, Type, SMS command, texts and an
 * ActivationType, plus price and active fields. Both nested enums map integer codes back to
 * constants through getByCode, and getByCode returns null when no constant matches. ActivationType
 * is also bound to the strings "0" to "3" for Gson.
 */
package pl.fenlalia.gjd.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentPackage
//Use this class for inapp and subscription
implements Serializable
{
    // Object values
    public String       sku;
    public String       title;
    public Type         type;           //e.g. one-time or cyclical
    public String       smsCommand;
    public String       moreInfo;
	public ActivationType activationType;
    public String priceText;
    public String description;

    public boolean active;
    public String price;

	public enum ActivationType {
		/**
		 * Gson reads and writes these constants as the strings "0" to "3", matching each mCode,
		 * instead of by constant name.
		 */
		@SerializedName(value = "0")
		ACTIVATION_BY_SMS(0),
		@SerializedName(value = "1")
		ACTIVATION_BY_FRAME(1),
		@SerializedName(value = "2")
		NONE(2),
		@SerializedName(value = "3")
		ACTIVATION_BY_GOOGLE(3);

        public final int mCode;

        ActivationType(int i) {
            this.mCode = i;
        }

        public int getCode() {
            return this.mCode;
        }

		public static ActivationType getByCode(int code){
			for (ActivationType codeEnum : ActivationType.values()){
				if (codeEnum.getCode() == code)
					return codeEnum;
			}
			return null;
		}
	}

    public PaymentPackage() {
    }

    public PaymentPackage(String sku, String title, Type type, String smsCommand, String moreInfo,
                          ActivationType activationType) {
        this.title = title;
        this.type = type;
        this.smsCommand = smsCommand;
        this.moreInfo = moreInfo;
        this.activationType = activationType;
	}

	// 0 - one time, 1 - subscription
	public enum Type {
		/**
		 * getSkuType returns "subs" for CYCLE and "inapp" for ONCE, next to the numeric code.
		 */
		CYCLE("subs", 1),
		ONCE("inapp", 0);

        public final String mSkuType;
        public final int mCode;

        Type(String skuType, int code) {
            mSkuType = skuType;
            mCode = code;
        }

        public String getSkuType() {
            return mSkuType;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Linear scan on mCode; a code such as 2 matches neither constant and returns null.
         */
        public static Type getByCode(int code) {
            for (Type codeEnum : values()) {
                if (codeEnum.getCode() == code) {
                    return codeEnum;
                }
            }
            return null;
        }
    }

}
