// Stand-in for OtpTextView (in.aabhasjindal.otptextview, com.github.aabhasr1:OtpView), which no registry serves.
package in.aabhasjindal.otptextview;

public interface OTPListener
{
	/** Called on every change of the entered digits. */
	void onInteractionListener();

	/** Called once every digit has been entered. */
	void onOTPComplete(String otp);
}
