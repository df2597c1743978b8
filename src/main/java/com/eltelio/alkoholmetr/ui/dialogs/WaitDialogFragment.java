/*
 * Shows a spinner-style progress dialog that holds only a message and cannot be cancelled by back
 * or an outside touch, so the code that showed it must dismiss it.
 */
package com.eltelio.alkoholmetr.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class WaitDialogFragment extends DialogFragment
	{

	/**
	 * The message is carried in the arguments bundle so that it survives fragment recreation.
	 */
	public static final WaitDialogFragment getInstance(String message)
		{
		Bundle arguments = new Bundle();
		arguments.putString("message", message);
		WaitDialogFragment instance= new WaitDialogFragment();
		instance.setArguments(arguments);
		return instance;
		}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
		{
		ProgressDialog result= new ProgressDialog(getActivity());
		result.setMessage(getArguments().getString("message"));
		result.setCancelable(false);
		// The fragment sets its own flag on the dialog when it starts, so it is cleared too.
		setCancelable(false);
		result.setInverseBackgroundForced(true);
		result.setCanceledOnTouchOutside(false);
		result.show();
		return result;
		}
	}
