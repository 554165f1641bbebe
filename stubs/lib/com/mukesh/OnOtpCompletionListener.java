package com.mukesh;

/*
 * Stand-in for OtpView's completion listener (android-otpview-pinview, JitPack only; see OtpView).
 */
public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
