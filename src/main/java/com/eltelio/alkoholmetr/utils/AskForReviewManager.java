/*
 * Decides when to ask the user to rate the app and runs the question dialogs, keeping its
 * counters, dates and answers in preferences through PreferenceTool. appStart counts launches and
 * installs a crash counter. shouldShowAskForReview combines the launch, time and answer checks,
 * and askForReview records the ask and shows the next dialog. A first question about liking the
 * app leads either to a rating request or to an email feedback request, and the stored answers
 * stop further asks once they are settled.
 */
package com.eltelio.alkoholmetr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.activity.BaseActivity;

public class AskForReviewManager
    {
	/**At least X times start app to show dialog*/
	private static final int AT_LEAST_STARTS = 7;
	/**At least X days after first start to show dialogs*/
	private static final int AT_LEAST_DAYS_AFTER_START = 2;
	/**How many times the user was asked for review*/
	private static final String ASKED_FOR_REVIEW_TIMES_KEY = "askedForReviewTimesKey";
	/**
	 * Holds the time of the latest ask in milliseconds. A value of 0 means the user was never
	 * asked, which switches isEnoughtTimeForAsk to the first-start rule.
	 */
	private static final String LAST_ASK_DATE_KEY = "lastAskDateKey";
	/**Extra starts required before asking again, added per each previous ask*/
	private static final int REPEAT_ASK_AFTER_STARTS = 10;
	/**
	 * Once this many asks have been made, isEnoughtStartsForAsk always returns false.
	 */
	private static final int MAX_ASKS_FOR_REVIEW = 4;
	private static final int REPEAT_ASK_AFTER_DAYS = 1;
	private static final String FIRST_START_DATE_KEY =  "firstStartKey";

	private static final String APP_STARTS_KEY = "appStartsKeyValue";
	/**Extra starts required before asking, added per each app crash*/
	private static final int CRASH_PENALIZATION_STARTS=5;
	private static final String APP_CRASHES_KEY="appCrashesKey";

	/**
	 * Both answer keys use the same codes: 0 means not answered, 1 means yes and 2 means no.
	 */
	private static final String ANSWER_ON_FIRST_QUESTION_KEY ="answerOnFirstQuestion";
	private static final String ANSWER_ON_SECOND_QUESTION_KEY ="answerOnSecondQuestion";

	private static AskForReviewManager _instance;

	private AskForReviewManager(){}

	/**
	 * Creates the single instance on the first call and returns the same one afterwards, which
	 * also keeps the crash handler from being installed twice.
	 */
	public static AskForReviewManager getAskForReviewManager()
		{
		if(_instance == null)
			{
			_instance = new AskForReviewManager();
			}
		return  _instance;
		}

	/** Call when user starts app*/
	public void appStart()
		{
		int numStarts = getAppStarts();
		// The first-start time is saved only while the stored count is still 0, so it marks the
		// very first launch.
		if(numStarts == 0)
			{
			setFirstStartDate(System.currentTimeMillis());
			}
		numStarts++;
		setAppStarts(numStarts);
		// This runs on every start but installs the handler only once per instance.
		registrCrashCatcher();
		}

	/**Call when user did action, after it you want ask him for review*/
	public boolean shouldShowAskForReview()
		{
		// All four checks must pass, and the PreferenceTool flag blocks the ask whenever it is
		// set.
		return
		isEnoughtStartsForAsk()
		&&  isEnoughtTimeForAsk()
		&&  shouldShowBasedOnAnswers()
		&& !PreferenceTool.getInstance().getHasMoreThanTwoPromiles()
		;
		}

	public void askForReview(final BaseActivity activity)
		{
		// The count and time are stored before any dialog appears, so an ask counts toward the
		// four-ask limit and the one-day gap whatever the user answers.
		setAskedForReviewTimes(getAskedForReviewTimes() + 1);
		setLastAskDate(System.currentTimeMillis());

		// When the first answer is 2 (no), nothing is shown here, and shouldShowAskForReview
		// already returns false in that case.
		if (getAnswerOnFirstQuestion() == 0)
			{
			showFirstQuestionDialog(activity);
			}
		else if (getAnswerOnFirstQuestion() == 1)
			{
			showAskForReviewDialog(activity);
			}
		}

	private void showFirstQuestionDialog(final BaseActivity activity)
		{
		String message = activity.getString(R.string.do_you_like) + " " + activity.getString(R.string.app_name) + "?";
		AlertDialog dialog = new AlertDialog.Builder(activity).
			setCustomTitle(getCustomDialogTitle(message,activity)).
			setInverseBackgroundForced(true).
			setPositiveButton(activity.getString(R.string.dialog_Yes), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					// A yes leads to the rating dialog. Storing 1 makes later asks go straight to
					// that dialog.
					showAskForReviewDialog(activity);
					setAnswerOnFirstQuestion(1);
					}
				}).
			setNegativeButton(activity.getString(R.string.dialog_No), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					// A no leads to the feedback email dialog, and the stored 2 ends all later
					// asks.
					showAskForFeedbackDialog(activity);
					setAnswerOnFirstQuestion(2);
					}
				}).
			setCancelable(false).
			create();
		dialog.show();
		}

	private void showAskForReviewDialog(final Activity activity)
		{
		String message = activity.getString(R.string.will_you_rate) + " " + activity.getString(R.string.app_name) + "?";
		AlertDialog dialog = new AlertDialog.Builder(activity).
			setCustomTitle(getCustomDialogTitle(message,activity)).
			setInverseBackgroundForced(true).
			setPositiveButton(activity.getString(R.string.dialog_Yes), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					// A yes here ends further asks. A no keeps them going, because
					// shouldShowBasedOnAnswers accepts a second answer of 2.
					setAnswerOnSecondQuestion(1);
					Utils.launchRateApp(activity);
					}
				}).
			setNegativeButton(activity.getString(R.string.dialog_No), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					setAnswerOnSecondQuestion(2);
					}
				}).
			setCancelable(false).
			create();
		dialog.show();
		}

	private TextView getCustomDialogTitle(String title, Activity context)
		{
		// The layout is inflated with no parent, so its root must itself be a TextView for the
		// cast to hold.
		TextView titleView = (TextView) context.getLayoutInflater().inflate(R.layout.ui_dialog_title_text_view, null);
		titleView.setText(title);
		return titleView;
		}

	private void showAskForFeedbackDialog(final BaseActivity activity)
		{
		AlertDialog dialog = new AlertDialog.Builder(activity).
			setCustomTitle(getCustomDialogTitle(activity.getString(R.string.have_a_moment_for_feedback), activity)).
			setInverseBackgroundForced(true).
			setPositiveButton(activity.getString(R.string.dialog_Yes), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					setAnswerOnSecondQuestion(1);
					String subject = activity.getString(R.string.mail_subject) + " " + activity.getString(R.string.app_name);
					Utils.startMail(activity, activity.getString(R.string.support_email), subject, "");
					}
				}).
			setNegativeButton(activity.getString(R.string.dialog_No), new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					setAnswerOnSecondQuestion(2);
					}
				}).
			setCancelable(false).
			create();
		dialog.show();
		}

	private boolean isEnoughtStartsForAsk()
		{
		int askedTimes = getAskedForReviewTimes();
		if(askedTimes>= MAX_ASKS_FOR_REVIEW)
			{
			return false;
			}
		// Example: after 1 ask and 2 crashes, 7 + 1×10 + 5×2 = 27 starts are needed.
		int requiredStarts = AT_LEAST_STARTS + (askedTimes *REPEAT_ASK_AFTER_STARTS);
		int crashPenaltyStarts = CRASH_PENALIZATION_STARTS * getAppCrashes();

		return ( (requiredStarts + crashPenaltyStarts)<= getAppStarts());
		}

	private boolean isEnoughtTimeForAsk()
		{
		long now = System.currentTimeMillis();
		// Example: the first ask needs now to be later than the first start plus 2 days, and each
		// later ask needs more than 1 day since the previous one.
		if(getLastAskDate() == 0)
			{
			return (now > (getFirstStartDate() + (AT_LEAST_DAYS_AFTER_START * Constants.DAY_IN_MILISECONDS)));
			}
		else
			{
			return now > (getLastAskDate()+ (REPEAT_ASK_AFTER_DAYS * Constants.DAY_IN_MILISECONDS));
			}
		}

	/**
	 * Exposes the answer rule on its own, without the start and time checks.
	 */
	public boolean willAskOnReviewBasedOnAnswers()
		{
		return shouldShowBasedOnAnswers();
		}

	private boolean shouldShowBasedOnAnswers()
		{
		if (getAnswerOnFirstQuestion() == 0)
			{
			return true;
			}
		// Asks continue only while the user liked the app and has not yet agreed to rate it.
		return getAnswerOnFirstQuestion() == 1 && (getAnswerOnSecondQuestion() == 0 || getAnswerOnSecondQuestion() == 2);
		}

	///////////// CRASH TRACKER

	Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = null;
	private void registrCrashCatcher()
		{
		if(defaultUncaughtExceptionHandler == null)
			{
			defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The new handler counts the crash and then passes it on to the handler that was set
			// before, so the earlier crash handling still runs.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
											{
											@Override
											public void uncaughtException(Thread thread, Throwable e)
												{
												setAppCrashes(getAppCrashes() +1);
												defaultUncaughtExceptionHandler.uncaughtException(thread, e);
												}
											});
			}
		}

	private void setAppStarts(int value)
		{
		PreferenceTool.getInstance().storeInt(APP_STARTS_KEY, value);
		}

	public int getAppStarts()
		{
		return PreferenceTool.getInstance().getInt(APP_STARTS_KEY, 0);
		}

	private void setAppCrashes(int value)
		{
		PreferenceTool.getInstance().storeInt(APP_CRASHES_KEY, value);
		}

	private int getAppCrashes()
		{
		return PreferenceTool.getInstance().getInt(APP_CRASHES_KEY, 0);
		}

	private void setFirstStartDate(long value)
		{
		PreferenceTool.getInstance().storeLong(FIRST_START_DATE_KEY, value);
		}

	/**
	 * This getter is static, unlike the others, so it can be read without the singleton. A value
	 * of 0 means no start has been recorded.
	 */
	public static long getFirstStartDate()
		{
		return PreferenceTool.getInstance().prefs.getLong(FIRST_START_DATE_KEY, 0L);
		}

	private void setAskedForReviewTimes(int value)
		{
		PreferenceTool.getInstance().storeInt(ASKED_FOR_REVIEW_TIMES_KEY, value);
		}

	private int getAskedForReviewTimes()
		{
		return PreferenceTool.getInstance().getInt(ASKED_FOR_REVIEW_TIMES_KEY, 0);
		}
	private void setAnswerOnFirstQuestion(int value)
		{
		PreferenceTool.getInstance().storeInt(ANSWER_ON_FIRST_QUESTION_KEY, value);
		}

	private int getAnswerOnFirstQuestion()
		{
		return PreferenceTool.getInstance().getInt(ANSWER_ON_FIRST_QUESTION_KEY, 0);
		}

	private void setAnswerOnSecondQuestion(int value)
		{
		PreferenceTool.getInstance().storeInt(ANSWER_ON_SECOND_QUESTION_KEY, value);
		}

	private int getAnswerOnSecondQuestion()
		{
		return PreferenceTool.getInstance().getInt(ANSWER_ON_SECOND_QUESTION_KEY, 0);
		}

	private void setLastAskDate(long value)
		{
		PreferenceTool.getInstance().storeLong(LAST_ASK_DATE_KEY, value);
		}

	private long getLastAskDate()
		{
		return PreferenceTool.getInstance().prefs.getLong(LAST_ASK_DATE_KEY, 0L);
		}
    }
