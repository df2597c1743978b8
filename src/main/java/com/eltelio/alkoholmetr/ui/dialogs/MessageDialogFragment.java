/*
 * Shows a one-button alert whose title, message and button text come from the argument bundle.
 * When finishOnExit is set, the button finishes the host activity and neither back nor an outside
 * touch can cancel the dialog. Otherwise the button only closes it, and both ways of cancelling
 * stay open.
 */
package com.eltelio.alkoholmetr.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment
	{

	public static final MessageDialogFragment getInstance(String title, String message, String posLevel, boolean finishOnExit)
		{
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		arguments.putString("button", posLevel);
		arguments.putBoolean("finishOnExit",finishOnExit);
		MessageDialogFragment instance= new MessageDialogFragment();
		instance.setArguments(arguments);
		return instance;
		}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
		{
		// A missing flag reads as false, which gives an ordinary dismissible message.
		final boolean finishOnExit = getArguments().getBoolean("finishOnExit", false);
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
								builder.setTitle(getArguments().getString("title"));
										builder.setInverseBackgroundForced(true);

								builder.setMessage(getArguments().getString("message"));
								builder.setPositiveButton(getArguments().getString("button"), new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialogInterface, int i)
										{
										// Without the flag the click does nothing here, and the
										// alert closes as it does after any button press.
										if(finishOnExit)
											{
											getActivity().finish();

											}
										}
										}
								);builder.setCancelable(!finishOnExit);

		AlertDialog result= builder.create();
		// With finishOnExit, only the button closes it, so the activity is finished. The
		// fragment's flag is the one that the dialog keeps.
		result.setCanceledOnTouchOutside(!finishOnExit);
        setCancelable(!finishOnExit);
		return result;
		}
	}
