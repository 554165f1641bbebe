/*
 * Identifies the user's mobile operator from a SIM operator name, an alias or a numeric MNC
 * string, and builds operator-specific privacy-notice text and links. safeValueOf tries three
 * lookups in turn: the constant name, the alias lists, then the MNC. It never returns null and
 * falls back to NO_OPERATOR. getCurrentOperator reads the SIM through TelephonyManager and feeds
 * its name to safeValueOf, retrying by MNC. getRodoString and getRodoUrl switch on ordinal(), so
 * reordering or inserting constants changes which strings each operator gets.
 */
package pl.fenlalia.androidutils.enums;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.base.StringIds;

import java.util.Collections;
import java.util.List;

public enum OperatorEnum {
    PLAY("26006", Collections.<String>emptyList()),
    PLUS("26001", Collections.singletonList("centertel")),
    T_MOBILE("26002", Collections.singletonList("era")),
    /**
     * ORANGE and NJU share the MNC "26003". Because getByMNC returns the first match, a lookup by
     * "26003" always yields ORANGE, and NJU is reachable only through its "nju" alias.
     */
    ORANGE("26003", Collections.<String>emptyList()),
    NJU("26003", Collections.singletonList("nju")),
    NO_OPERATOR("NO_OPERATOR", Collections.<String>emptyList());

    public final String mMnc;
    public final List<String> mNames;

    OperatorEnum(String mnc, List<String> names) {
        mMnc = mnc;
        mNames = names;
    }

    /**
     * Compares against each constant's MNC with equals, so a null argument matches nothing and
     * returns null. NO_OPERATOR's MNC is its own name, so getByMNC("NO_OPERATOR") returns
     * NO_OPERATOR.
     */
    public static OperatorEnum getByMNC(String mnc) {
        for (OperatorEnum oe : values()) {
            if (oe.getMnc().equals(mnc)) {
                return oe;
            }
        }
        return null;
    }

    /**
     * Case-insensitive alias match. For example, "ERA" finds T_MOBILE and "Centertel" finds PLUS.
     * PLAY, ORANGE and NO_OPERATOR have no aliases, so only their constant name or MNC can find
     * them.
     */
    public static OperatorEnum getByName(String name) {
        for (OperatorEnum oe : values()) {
            for (String knownName : oe.getNames()) {
                if (knownName.equalsIgnoreCase(name)) {
                    return oe;
                }
            }
        }
        return null;
    }

    /**
     * Returns NO_OPERATOR when there is no telephony service or the SIM is not in the ready state.
     */
    public static OperatorEnum getCurrentOperator(Context context) {
        OperatorEnum operatorEnumByCountry = null;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // A null SIM name becomes the text "null" through String.valueOf. That text matches no
            // constant, alias or MNC, so it resolves to NO_OPERATOR and takes the MNC path below.
            operatorEnumByCountry = safeValueOf(String.valueOf(telMgr.getSimOperatorName()));
            // safeValueOf never returns null, so in practice this branch runs when the name
            // resolved to NO_OPERATOR. A name of "Unknown" with MNC "26002" therefore ends as
            // T_MOBILE.
            if (operatorEnumByCountry == null || OperatorEnum.NO_OPERATOR.equals(operatorEnumByCountry)) {
                operatorEnumByCountry = OperatorEnum.getByMNC(telMgr.getSimOperator());
            }
        }
        if (operatorEnumByCountry == null) {
            operatorEnumByCountry = OperatorEnum.NO_OPERATOR;
        }
        return operatorEnumByCountry;
    }

    /**
     * Expects a non-null argument, because it is upper-cased first. For example, "Play" hits
     * valueOf directly, "era" fails valueOf (ERA is no constant) and is found by alias, and
     * "26001" falls through to the MNC lookup.
     */
    public static OperatorEnum safeValueOf(String operatorName) {
        OperatorEnum ose = null;
        try {
            // valueOf throws for any unmatched name, including "T-MOBILE" with its hyphen. The
            // exception is swallowed so the alias and MNC lookups can still run.
            ose = OperatorEnum.valueOf(operatorName.toUpperCase());
        } catch (IllegalArgumentException ignored) {
        }

        if (ose == null) {
            ose = OperatorEnum.getByName(operatorName);
        }

        if (ose == null) {
            ose = OperatorEnum.getByMNC(operatorName);
        }

        if (ose == null) {
            ose = OperatorEnum.NO_OPERATOR;
        }

        return ose;
    }

    public String getMnc() {
        return this.mMnc;
    }

    public List<String> getNames() {
        return this.mNames;
    }

    public String getRodoString(Context context) {
        // Ordinals follow declaration order: 0 PLAY, 1 PLUS, 2 T_MOBILE, 3 ORANGE, 4 NJU. ORANGE
        // and NJU share the Orange operator string, and NO_OPERATOR takes the generic one.
        switch (ordinal()) {
            case 0:
                return context.getString(StringIds.rodo_text_p2, context.getString(StringIds.rodo_operator_play), getRodoUrl(context));
            case 1:
                return context.getString(StringIds.rodo_text_p2, context.getString(StringIds.rodo_operator_plus), getRodoUrl(context));
            case 2:
                return context.getString(StringIds.rodo_text_p2, context.getString(StringIds.rodo_operator_tmobile), getRodoUrl(context));
            case 3:
            case 4:
                return context.getString(StringIds.rodo_text_p2, context.getString(StringIds.rodo_operator_orange), getRodoUrl(context));
            default:
                return context.getString(StringIds.rodo_text_p2, context.getString(StringIds.rodo_operator), getRodoUrl(context));
        }
    }

    /**
     * Only PLAY, PLUS and T_MOBILE have their own URL. ORANGE, NJU and NO_OPERATOR all get the
     * generic link.
     */
    public String getRodoUrl(Context context) {
        switch (ordinal()) {
            case 0:
                return context.getString(StringIds.rodo_url_play);
            case 1:
                return context.getString(StringIds.rodo_url_plus);
            case 2:
                return context.getString(StringIds.rodo_url_tmobile);
            default:
                return context.getString(StringIds.rodo_url);
        }
    }
}
