/*
 * Gson-mapped result of a one-time code check: a status, an error enum, the attempt count with its
 * maximum, and a blockedTo long.
 */
package pl.fenlalia.gjd.beans;

import com.google.gson.annotations.SerializedName;

public final class OneTimeCodeResponse
{
    public int status;
    @SerializedName("errorCode")  public ErrorCode errorCode;
    @SerializedName("tryNumber")  public int tryNumber;
    @SerializedName("maxTryNumber") public int maxTryNumber;
    @SerializedName("blockedTo")  public long blockedTo;

    public enum ErrorCode
    {
        INVALID_CODE,
        CODE_ALREADY_USED,
        CODE_EXPIRED,
        UNDEFINED_ERROR,
        USER_BLOCKED
    }
}
