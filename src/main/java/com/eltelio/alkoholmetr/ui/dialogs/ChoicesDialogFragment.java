/*
 * Shows a two-button alert that cannot be cancelled, with title, message and button texts taken
 * from the argument bundle, and reports the tapped button to the host activity through
 * YesNoListener along with the caller's dialogId. getInstance packs the arguments, onAttach checks
 * the host type, and onCreateDialog reads the bundle back when it builds the dialog.
 */
package com.eltelio.alkoholmetr.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ChoicesDialogFragment extends DialogFragment
	{
	public interface YesNoListener
		{
		void onYes(int dialogId);

		void onNo(int dialogId);
		};

	/**
	 * Values go into the arguments bundle rather than fields because the fragment is rebuilt from
	 * its arguments after recreation. The keys here must match the ones read in onCreateDialog.
	 */
	public static final ChoicesDialogFragment getInstance(String title, String message, String posLevel, String negLevel, int dialogId)
		{
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		arguments.putString("yesText", posLevel);
		arguments.putString("noText", negLevel);
		arguments.putInt("dialogId", dialogId);
		ChoicesDialogFragment instance= new ChoicesDialogFragment();
		instance.setArguments(arguments);
		return instance;
		}


	@Override
	public void onAttach(Activity activity)
		{
		super.onAttach(activity);
		// The check runs on attach so that the casts in the click handlers cannot fail later.
		if(!(activity instanceof YesNoListener))
			{
			throw new ClassCastException(activity.toString()+ " must implement YesNoListener");
			}
		};


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
		{
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
								.setTitle(getArguments().getString("title"))
								.setInverseBackgroundForced(true)
								.setMessage(getArguments().getString("message"))
								.setPositiveButton(getArguments().getString("yesText"), new DialogInterface.OnClickListener()
										{
										// Both callbacks send back the same dialogId, so one
										// activity can tell several of these dialogs apart.
										public void onClick(DialogInterface dialog, int whichButton)
											{
											((YesNoListener)getActivity()).onYes(getArguments().getInt("dialogId"));
											}
										}
								).setNegativeButton(getArguments().getString("noText"), new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int whichButton)
											{
											((YesNoListener)getActivity()).onNo(getArguments().getInt("dialogId"));
											}
										}
								)
								.setCancelable(false);

		AlertDialog result= builder.create();
		// The fragment sets its own flag on the dialog when it starts, so back would close it.
		setCancelable(false);
		return result;
		}
	}
