/*
 * Holds the result of validating a registration form: a status code, a message, the detected SIM
 * type and a play code. When applied, it writes the SIM type to analytics as a user property and
 * then switches analytics collection on.
 */
package pl.fenlalia.gjd.communication.frames.response;

import app.analytics.AnalyticsHelper;
import app.model2.BaseBean;

public class RegistrationFormValidationResponse extends BaseBean {

    @Override
    public void apply() {
        // Records the SIM type's numeric value as text, so POST_PAID becomes "1" and MIX becomes
        // "2".
        AnalyticsHelper.setUserProperty("sim_card_type", String.valueOf(simType.getValue()));
        AnalyticsHelper.setAnalyticsEnabled(true);
    }

    public RegistrationFormValidationStatus status;
    public String message;
    public boolean simTypeSaved;
    public SimType simType;
    public String playCode;

    public enum RegistrationFormValidationStatus {
        FORM_VALID(0),
        FORM_INVALID(1),
        MSISDN_REGISTERED(2),
        NO_PLAY_CODE(3),
        PLAY_INTERNAL_ERROR(4);

        public final int code;

        RegistrationFormValidationStatus(int code) {
            this.code = code;
        }

        /**
         * Returns the constant whose code matches, or null for anything outside 0 to 4.
         */
        public static RegistrationFormValidationResponse.RegistrationFormValidationStatus getByCode(int code) {
            for (RegistrationFormValidationResponse.RegistrationFormValidationStatus status : RegistrationFormValidationResponse.RegistrationFormValidationStatus.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }

            return null;
        }

        public int getCode() {
            return code;
        }
    }

    public enum SimType {

        UNKNOWN(-1),
        PRE_PAID(0),
        POST_PAID(1),
        MIX(2);

        public final int mValue;

        SimType(int value) {
            mValue = value;
        }

        /**
         * Unlike the other lookups here, an unmatched value falls back to UNKNOWN instead of null,
         * so getByValue(7) returns UNKNOWN with value -1.
         */
        public static SimType getByValue(int value) {
            for (SimType simType : SimType.values()) {
                if (simType.getValue() == value) {
                    return simType;
                }
            }

            return UNKNOWN;
        }

        public int getValue() {
            return mValue;
        }
    }


}
