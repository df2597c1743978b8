/*
 * Collects gender, weight with its unit, and start and end drinking times, then writes them into
 * app-wide form data and opens the drink selection screen. The fields are preloaded from
 * PreferenceTool, and the weight and gender are stored back when the user continues. The two
 * Calendar fields are edited in place by time pickers and cloned when handed on. A billing check
 * syncs the stored paid flag with the state of the remove-ads product. The options menu leads to
 * settings, purchase, calculation info, the disclaimer and the consent form. User changes to
 * gender, times, unit and weight are reported to Firebase.
 */
package com.eltelio.alkoholmetr.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.billing.AspaBillingClient;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.AskForReviewManager;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.utils.Utils;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BillingActivity {

    /**
     * Passed to startActivityForResult in onContinueClick and matched in onActivityResult.
     */
    private static final int LAUNCH_DRINK_SELECTION = 1009;
    // flag indicating that we only need to update formData instead of create new
    private boolean _justUpdateFormData = false;
    Button btMale;
    Button btFemale;
    EditText etStartDrinkingTime;
    EditText etEndDrinkingTime;
    /**
     * The pickers change only the hour and minute, so the date part stays the date the activity
     * was created.
     */
    Calendar _startDrinkingTime;
    Calendar _endDrinkingTime;
    Spinner spWeightUnit;
    EditText etWeight;
    /**
     * Lets the spinner's first selection callback pass without a Firebase event, since that
     * callback is not a user change.
     */
    boolean _firstSelectionOfUnit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        _startDrinkingTime = Calendar.getInstance();
        _startDrinkingTime.set(Calendar.SECOND, 0);
        _startDrinkingTime.set(Calendar.MILLISECOND, 0);

        _endDrinkingTime = Calendar.getInstance();
        // Adding one hour can roll into the next day; for example, 23:30 becomes 00:30 on the
        // following date. Seconds and milliseconds are zeroed on both times.
        _endDrinkingTime.add(Calendar.HOUR_OF_DAY, 1);
        _endDrinkingTime.set(Calendar.SECOND, 0);
        _endDrinkingTime.set(Calendar.MILLISECOND, 0);

        loadUiComponents();
        initUi();

        AskForReviewManager am = AskForReviewManager.getAskForReviewManager();
		// appStart is called before the check so the manager sees this launch before deciding
		// whether to ask for a review.
		am.appStart();
		if (am.shouldShowAskForReview()){
			am.askForReview(this);
		}

		// The disclaimer reappears on every launch until the OK button sets the accepted flag. The
		// dialog is not cancelable, so OK is the only way to dismiss it.
		if (!PreferenceTool.getInstance().isAcceptedDisclaimer()){
			showDisclaimer();
		}
    }

    @Override
    protected void onBillingSetupDone(int responseCode, String billingResultDebugMessage) {
		super.onBillingSetupDone(responseCode, billingResultDebugMessage);

		// Only a successful setup triggers the remove-ads lookup; other response codes leave the
		// paid flag unchanged.
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			//Check state of remove ads product, we need update the state of ads

			AspaBillingClient aspaBillingClient = AspaBillingClient.getInstance();
			aspaBillingClient.getSkuState("removeads", new AspaBillingClient.SkuStateListener() {
				@Override
				public void skuStateResult(AspaBillingClient.SkuState state) {
					// Purchased with no stored payment marks the app as paid. Available while
					// stored as paid clears the flag. Any other combination changes nothing, so
					// the ads are refreshed only when the flag actually flips.
					if (state == AspaBillingClient.SkuState.Purchased) {
						if (!PreferenceTool.getInstance().isPaid()){
							//ads were paid
							PreferenceTool.getInstance().setPaid(true);
							actualizeAds();
						}
					} else if (PreferenceTool.getInstance().isPaid()
							&& state == AspaBillingClient.SkuState.Avaliable) {
						//Stored as paid but the product is available again => ads were refunded
						PreferenceTool.getInstance().setPaid(false);
						actualizeAds();
					}
				}
			});
		}
	}

	private void showDisclaimer() {
		String title = getString(R.string.disclaimer_title);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(R.string.disclaimer_text)
				.setInverseBackgroundForced(true)
				.setPositiveButton(getString(R.string.dialog_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PreferenceTool.getInstance().setAcceptedDisclaimer(true);
					}
				})
				.setCancelable(false);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
		// Paid users do not see the purchase and consent entries.
		if (PreferenceTool.getInstance().isPaid()){
			menu.findItem(R.id.action_pay).setVisible(false);
			menu.findItem(R.id.consent_information).setVisible(false);
		}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettingsPage();
                return true;
			case R.id.action_pay:
				Intent myIntent = new Intent(this, PayActivity.class);
				this.startActivity(myIntent);
				return true;
            case R.id.action_about_calculation:
                showAboutCalculationPage();
                return true;
			case R.id.action_disclaimer:
				showDisclaimer();
				return true;
			case R.id.consent_information:
				consentStatus();
				return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSettingsPage() {
        Intent myIntent = new Intent(this, SettingsActivity.class);
        this.startActivity(myIntent);
    }

    private void showAboutCalculationPage() {
        Intent myIntent = new Intent(this, AboutCalculationActivity.class);
        this.startActivity(myIntent);
    }

    private void loadUiComponents() {
        btMale = findViewById(R.id.btMale);
        btFemale = findViewById(R.id.btFemale);
        etStartDrinkingTime = findViewById(R.id.etStartDrinkingTime);
        etEndDrinkingTime = findViewById(R.id.etEndDrinkingTime);
        spWeightUnit = findViewById(R.id.spWeightUnit);
        etWeight = findViewById(R.id.etWeight);
    }

    private void initUi() {
        // Load data from saved prefs
        etWeight.setText(String.format("%.1f", PreferenceTool.getInstance().getLastInputWeight()));
        // Any stored gender other than Male selects the female button, so exactly one button
        // always starts selected.
        if (PreferenceTool.getInstance().getLastUseGender() == FormData.Gender.Male) {
            btMale.setSelected(true);
            btFemale.setSelected(false);
        } else {
            btMale.setSelected(false);
            btFemale.setSelected(true);
        }

        // gender male/female buttons
        btMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected button does nothing, so the Firebase event fires
                // only on a real change. Each handler deselects the other button to keep the two
                // buttons exclusive.
                if (!btMale.isSelected()) {
                    btMale.setSelected(true);
                    btFemale.setSelected(false);
                    FirebaseHelper.sendChangeGenderSeting("male");
                }
            }
        });

        btFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btFemale.isSelected()) {
                    btFemale.setSelected(true);
                    btMale.setSelected(false);
                    FirebaseHelper.sendChangeGenderSeting("female");
                }
            }
        });

        // start drinking
        updateDisplayTime(etStartDrinkingTime, _startDrinkingTime, false);
        // The field stays selectable text, but both gaining focus and a click open the time
        // picker. The first tap on an unfocused field may only give it focus, and the focus
        // listener covers that tap.
        etStartDrinkingTime.setRawInputType(InputType.TYPE_CLASS_TEXT);
        etStartDrinkingTime.setTextIsSelectable(true);
        etStartDrinkingTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onDrinkingTimeClick(etStartDrinkingTime, _startDrinkingTime, R.string.start_drinking);
                }
            }
        });
        etStartDrinkingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrinkingTimeClick(etStartDrinkingTime, _startDrinkingTime, R.string.start_drinking);
            }
        });

        // end drinking
        updateDisplayTime(etEndDrinkingTime, _endDrinkingTime, false);
        etEndDrinkingTime.setRawInputType(InputType.TYPE_CLASS_TEXT);
        etEndDrinkingTime.setTextIsSelectable(true);
        etEndDrinkingTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onDrinkingTimeClick(etEndDrinkingTime, _endDrinkingTime, R.string.end_drinking);
                }
            }
        });
        etEndDrinkingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrinkingTimeClick(etEndDrinkingTime, _endDrinkingTime, R.string.end_drinking);
            }
        });

        // unit
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.kg));
        list.add(getString(R.string.lb));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                list);
        spWeightUnit.setAdapter(dataAdapter);
        // Spinner index 0 is kg (Metric) and index 1 is lb (Imperial); this order must match the
        // list built above.
        if (PreferenceTool.getInstance().getUsedUnit() == PreferenceTool.Unit.Imperial) {
            spWeightUnit.setSelection(1);
        } else {
            spWeightUnit.setSelection(0);
        }
        spWeightUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> ignored, View view, int position,
                                       long id) {
                // The unit preference is written on every callback, including the initial one,
                // while the event below is skipped only for that first call.
                if (position == 0) {
                    PreferenceTool.getInstance().setUsedUnit(PreferenceTool.Unit.Metric);
                } else {
                    PreferenceTool.getInstance().setUsedUnit(PreferenceTool.Unit.Imperial);
                }

                // Firebase
                if (!_firstSelectionOfUnit) {
                    if (position == 0) {
                        FirebaseHelper.changeWeightUnit("metric");
                    } else {
                        FirebaseHelper.changeWeightUnit("imperial");
                    }
                } else {
                    _firstSelectionOfUnit = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> ignored) {
            }
        });
    }

    private void onDrinkingTimeClick(final EditText timeEditText, final Calendar time,
                                     int titleId) {
        // The picker follows the device's 12- or 24-hour setting and opens at the Calendar's
        // current hour and minute.
        boolean is24HourFormat = DateFormat.is24HourFormat(MainActivity.this);
        TimePickerDialog timePicker;

        timePicker = new TimePickerDialog(MainActivity.this, TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int
                            hourOfDay, int minute) {
                        // The shared Calendar is changed in place, so onContinueClick later clones
                        // the edited value.
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        time.set(Calendar.MINUTE, minute);
                        updateDisplayTime(timeEditText, time, true);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), is24HourFormat);

        timePicker.setTitle(titleId);
        timePicker.show();
    }

    private void updateDisplayTime(EditText editText, Calendar time,
                                   boolean fromUI) {
        // Comparing the Calendar by reference below decides which event is sent: the start field's
        // Calendar sends the begin-time event, and any other sends the end-time event.
        String s = App.timeFormat.format(time.getTime());
        editText.setText(s);
        if (fromUI) {
            // Firebase
            if (time == _startDrinkingTime) {
                FirebaseHelper.sendChangeBeginTimeSetings(s);
            } else {
                FirebaseHelper.sendChangeEndTimeSeetings(s);
            }
        }
    }

    /**
     * Returns without action when validation fails; validateInput has already set the error on the
     * field. The weight event fires only when the parsed value differs from the stored one as
     * floats. For example, a stored 80.0 and an input of "80,0" parse to 80.0 and send no event.
     */
    public void onContinueClick(View v) {
        if (validateInput()) {
            // Firebase
            double lastWeight = Double.parseDouble(
                    etWeight.getText().toString().replace(',', '.'));
            if (!Utils.equalsFloat((float) PreferenceTool.getInstance().getLastInputWeight(),
                    (float) lastWeight)) {
                String lastWeightString;
                if (PreferenceTool.getInstance().getUsedUnit() == PreferenceTool.Unit.Imperial) {
                    lastWeightString = String.format("%.1f lb", lastWeight);
                } else {
                    lastWeightString = String.format("%.1f kg", lastWeight);
                }
                FirebaseHelper.sendChangeWeightSettings(lastWeightString);
            }
            // Save data to prefs for default values next time
            PreferenceTool.getInstance().setLastInputWeight(lastWeight);
            FormData.Gender gender = FormData.Gender.Male;
            if (btFemale.isSelected()) {
                gender = FormData.Gender.Female;
            }
            PreferenceTool.getInstance().setLastUseGender(gender);

            // The clones give the form data its own copies, independent of later picker edits on
            // this screen.
            Calendar starttime = (Calendar) _startDrinkingTime.clone();
            Calendar endtime = (Calendar) _endDrinkingTime.clone();
            if (_justUpdateFormData){
                //returning from drink selection: update the existing form data
                App.updateFormData(gender, lastWeight, starttime, endtime);
                // The flag is reset after use, so each continue after a return from drink
                // selection updates, and only that one.
                _justUpdateFormData = false;
            } else {
                App.initNewFormData(gender, lastWeight, starttime, endtime);
            }

            startActivityForResult(new Intent(this, DrinkSelectionActivity.class), LAUNCH_DRINK_SELECTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from drink selection sets the flag, whatever the result code.
        if (requestCode == LAUNCH_DRINK_SELECTION){
            _justUpdateFormData = true;
        }
    }

    /**
     * Returns true only for a number from 5 to 1400 inclusive. An empty field gets not_empty,
     * unparsable text gets wrong_format, and an out-of-range value gets wrong_data; "3" and
     * "1400.1" are rejected, "1400" passes. The same range applies in kg and lb.
     */
    private boolean validateInput() {
        boolean res = false;
        if ((etWeight.getText() == null) || (etWeight.getText().toString().isEmpty())) {
            etWeight.setError(getString(R.string.not_empty));
        } else {
            String weight = etWeight.getText().toString().replace(',', '.');
            etWeight.setError(null);

            try {
                double weightnumber = Double.parseDouble(weight);
                if (weightnumber < 5 || weightnumber > 1400) {
                    etWeight.setError(getString(R.string.wrong_data));
                } else {
                    res = true;
                }
            } catch (Exception ignored) {
                etWeight.setError(getString(R.string.wrong_format));
            }
        }
        return res;
    }

    // Google consent dialog
    private ConsentInformation consentInformation;

    public void consentStatus() {
        // Resetting first clears the stored consent state, so the update request can make the form
        // required again even for a user who already answered.
        getConsentInformation(this).reset();
        consentInformation = getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                getConsentRequestParameters(this),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to see if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            // The form is loaded only when the update reports one available; a
                            // failed update shows a toast instead.
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Toast.makeText(getApplicationContext(), "connection error",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The form is shown only while the consent status is REQUIRED. Each dismissal reloads it, so
     * the loop ends once the status is no longer REQUIRED. Load failures are ignored.
     */
    public void loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                });
    }
}
