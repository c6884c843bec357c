// Stand-in for OtpTextView (in.aabhasjindal.otptextview, com.github.aabhasr1:OtpView), which no registry serves.
// One number field; the listener hears every change and, once the set number of digits is typed, the code.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Of the layout attributes only length is read here; it caps the typed input and sets how many
 * digits fire onOTPComplete. The published view also reads styling attributes such as the box
 * background, which this stub ignores.
 */
public class OtpTextView extends FrameLayout
{
	private static final int DEFAULT_LENGTH = 4;

	private final EditText field;
	private OTPListener otpListener;
	private int length = DEFAULT_LENGTH;

	public OtpTextView(Context context)
	{
		this(context, null);
	}

	public OtpTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs != null)
		{
			length = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "length", DEFAULT_LENGTH);
		}
		field = new EditText(context);
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		field.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (otpListener != null)
				{
					otpListener.onInteractionListener();
					if (s.length() == length)
					{
						otpListener.onOTPComplete(s.toString());
					}
				}
			}
		});
		field.setMinHeight(Math.round(48 * getResources().getDisplayMetrics().density));
		addView(field, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public OTPListener getOtpListener()
	{
		return otpListener;
	}

	public void setOtpListener(OTPListener otpListener)
	{
		this.otpListener = otpListener;
	}

	public String getOTP()
	{
		return field.getText().toString();
	}

	public void setOTP(CharSequence otp)
	{
		field.setText(otp);
	}
}
