/*
 * Pairs each supported language with its Locale and a flag drawable, so both are read from one
 * constant through getLocale and getFlagResId.
 */
package pl.fenlalia.gjd.beans;

import java.util.Locale;

import pl.fenlalia.gjd_zwd.R;

public enum Language
{
    POLISH(new Locale("pl"), R.drawable.flag_pl), ENGLISH(Locale.ENGLISH, R.drawable.flag_us);

    public Locale mLocale;

    public int mFlagResId;

    Language(Locale locale, int flagResId)
    {
        mLocale = locale;
        mFlagResId = flagResId;
    }

    public int getFlagResId()
    {
        return mFlagResId;
    }

    public Locale getLocale()
    {
        return mLocale;
    }
}
