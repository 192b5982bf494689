/*
 * Shows one survey's questions as an editable list and stores the user's answers through content
 * providers when the submit menu item is chosen. The intent extras choose the survey and whether
 * answers belong to an event, to a meeting or to no resource. onResume builds a question loader
 * whose cursor adapter keeps an in-memory answer map; rating, comment and choice listeners fill
 * that map. The map is carried across pauses by copying it into each new adapter, and across
 * recreation by a saved Bundle that bindView reads. On submit, a survey response row is found or
 * created, each answer is updated in place or bulk-inserted, and an upload is scheduled.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.CursorAdapterLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.MeetingProvider;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.SurveyQuestionProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.SimpleTextWatcher;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.SupportRatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurveyActivity extends FeatureActivity {
	private SurveyQuestionListLoader surveyQuestionListLoader;
	private String resourceType;
	private long resourceId;
	private long surveyId;
	Bundle currentAnswers;

	public SurveyActivity() {
		super("events", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature type is chosen before super.onCreate runs; any event_id extra, even one
		// holding 0, gives "events".
		featureType = (getIntent().hasExtra("event_id")) ? "events" : "surveys";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_view);
		resourceType = "event";
		resourceId = getIntent().getLongExtra("event_id", 0);

		// A positive meeting_id replaces the event, so answers attach to the meeting; with neither
		// extra, resourceId stays 0 and later queries match a NULL resource column.
		if (getIntent().getLongExtra("meeting_id", 0) > 0) {
			resourceId = getIntent().getLongExtra("meeting_id", 0);
			resourceType = "meeting";
		}

		surveyId = getIntent().getLongExtra("survey_id", 0);

		if (savedInstanceState != null) {
			// Restored answers are only read lazily in bindView, which copies each one into the
			// adapter's map as its row binds.
			currentAnswers = savedInstanceState.getBundle("current_answers");
		}
	}

	@Override
	String getTrackingTitle() {
		// The title holds the survey name only after SurveyLoader has set it.
		return String.format("Survey - %s", getTitle());
	}

	@Override
	String getTrackingPath() {
		return String.format(Locale.US, "/apps/%d/gatherings/%d/surveys/%d", 2703, getActiveGathering().getId(), surveyId);
	}

	@Override
	String getTrackingScreen() {
		return "surveys/edit";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The adapter's map is saved as question id to answer string; a cleared choice is saved as
		// a null string.
		outState.putBundle("current_answers", ((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()).getAnswers().getBundle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		final StaticHeaderListView listView = (StaticHeaderListView) findViewById(R.id.survey_question_list);
		listView.setShowDividers(false);
		// Each resume builds a fresh loader and adapter, so the old adapter's map is kept and
		// copied over to keep unsubmitted edits.
		AnswerMap previousAnswers = (surveyQuestionListLoader != null) ? ((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()).getAnswers() : null;
		surveyQuestionListLoader = new SurveyQuestionListLoader(this, resourceType, resourceId);
		if (previousAnswers != null) {
			// Edits made before the pause are carried into the new adapter.
			((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()).getAnswers().putAll(previousAnswers);
		}
		listView.setAdapter(surveyQuestionListLoader.getAdapter());
		// Both loaders get the intent extras, whose survey_id picks the survey for the title and
		// filters the questions.
		getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new SurveyLoader(this, SurveyListActivity.class));
		getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), surveyQuestionListLoader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.social_compose_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_submit) {
			AnswerMap answers = ((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()).getAnswers();
			// An empty map means nothing was touched, so nothing is written; the screen closes in
			// either case.
			if (answers.size() > 0) {
				findOrCreateSurveyResponse(resourceType, resourceId, surveyId);
				createOrUpdateSurveyAnswers(resourceType, resourceId, surveyId, answers.toContentValues(resourceType, resourceId, surveyId));
				UploadManager.scheduleUpload(this);
			}
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Splits the answers into updates and inserts by matching existing answer rows for this survey
	 * and resource on survey_question_id. A match gets the existing row's id put into its own
	 * ContentValues, which moves it to the update list.
	 */
	void createOrUpdateSurveyAnswers(String resourceType, long resourceId, long surveyId, Collection<ContentValues> contentValues) {
		final Uri uri = SurveyAnswerProvider.getContentUri(getActiveGathering().getId());
		ArrayList<ContentValues> surveyAnswersToCreate = new ArrayList<>(contentValues);
		ArrayList<ContentValues> surveyAnswersToUpdate = new ArrayList<>();
		Cursor cursor = null;
		if (resourceId > 0) {
			// The resource column name is built from the type, for example "event_id = ?".
			cursor = getContentResolver().query(uri, new String[] { "id", "survey_question_id" },
				"survey_id = ? AND " + resourceType + "_id = ?",
				new String[] { String.valueOf(surveyId), String.valueOf(resourceId) }, null);
		} else {
			// With no resource, rows whose resource column is NULL match, the same shape
			// toContentValues writes with putNull.
			cursor = getContentResolver().query(uri, new String[] { "id", "survey_question_id" },
				"survey_id = ? AND " + resourceType + "_id IS NULL",
				new String[] { String.valueOf(surveyId) }, null);
		}

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				final String questionId = cursor.getString(1);

				for (final ContentValues values : contentValues) {
					// For example, map key "12" matches a row with survey_question_id "12" and id
					// 40, so those values get id 40 and are updated. If several rows share one
					// question id, the same values are added once per row and keep the last row's
					// id.
					if (values.get("survey_question_id").equals(questionId)) {
						values.put("id", cursor.getInt(0));
						surveyAnswersToUpdate.add(values);
					}
				}
			}

			cursor.close();
		}

		// The matched objects are removed, which leaves only answers with no existing row for the
		// bulk insert.
		surveyAnswersToCreate.removeAll(surveyAnswersToUpdate);
		updateRecords(uri, surveyAnswersToUpdate);
		createRecords(uri, surveyAnswersToCreate);
	}

	/**
	 * Looks up the response row for this survey and resource. If one exists, only its dirty_at is
	 * refreshed; otherwise a row is inserted with survey_id, the resource column and dirty_at.
	 */
	void findOrCreateSurveyResponse(String resourceType, long resourceId, long surveyId) {
		long id = 0;
		Cursor cursor;

		if (resourceId > 0) {
			cursor = getContentResolver().query(SurveyResponseProvider.getContentUri(getActiveGathering().getId()),
				new String[] { "id", "_id" },
				"survey_id = ? AND " + resourceType + "_id = ?",
				new String[] { String.valueOf(surveyId), String.valueOf(resourceId) }, null);
		} else {
			cursor = getContentResolver().query(SurveyResponseProvider.getContentUri(getActiveGathering().getId()),
				new String[] { "id", "_id" }, "survey_id = ? AND " + resourceType + "_id IS NULL",
				new String[] { String.valueOf(surveyId) }, null);
		}

		// Only the first matching row's id is used; an id of 0 means none was found.
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		// dirty_at is stamped with the current time in the server date format in both branches.
		final String serverFormattedDate = DateFormats.getServerFormat().format(new Date());

		ContentValues vals = new ContentValues();
		vals.put("dirty_at", serverFormattedDate);

		if (id > 0) {
			getContentResolver().update(SurveyResponseProvider.getContentUri(getActiveGathering().getId()), vals, "id = ?", new String[] { String.valueOf(id) });
		} else {
			vals.put("survey_id", surveyId);

			if (resourceId > 0) {
				vals.put(resourceType + "_id", resourceId);
			} else {
				vals.putNull(resourceType + "_id");
			}

			getContentResolver().insert(SurveyResponseProvider.getContentUri(getActiveGathering().getId()), vals);

			// Observers of the owning meeting or event are notified only when a new response is
			// inserted; with resourceId 0 the notified URI carries id 0.
			if (resourceType.equals("meeting")) {
				getContentResolver().notifyChange(MeetingProvider.getContentUri(getActiveGathering().getId(), resourceId), null);
			} else if (resourceType.equals("event")) {
				getContentResolver().notifyChange(EventProvider.getContentUri(getActiveGathering().getId(), resourceId), null);
			}
		}

		// On submit, an upload is scheduled here and again after the answers are written.
		UploadManager.scheduleUpload(this);
	}

	void createRecords(Uri uri, Collection<ContentValues> surveyAnswers) {
		// The array is sized so toArray fills it in place; an empty collection gives an empty
		// bulkInsert.
		ContentValues[] cvArray = new ContentValues[surveyAnswers.size()];
		surveyAnswers.toArray(cvArray);
		getContentResolver().bulkInsert(uri, cvArray);
	}

	/**
	 * Issues one update per value set with no selection; the only row key those values carry is
	 * the id put in by createOrUpdateSurveyAnswers.
	 */
	void updateRecords(Uri uri, ArrayList<ContentValues> values) {
		for (ContentValues valueSet : values) {
			getContentResolver().update(uri, valueSet, null, null);
		}
	}

	/**
	 * Loads the survey's questions. A positive id uses the URI from getSurveyAnswersUri for that
	 * resource; otherwise it uses the plain question URI.
	 */
	private class SurveyQuestionListLoader extends CursorAdapterLoader {
		Bundle savedInstanceState;

		SurveyQuestionListLoader(Context context, String type, long id) {
			Uri uri;

			if (id > 0) {
				uri = SurveyQuestionProvider.getSurveyAnswersUri(getActiveGathering().getId(), type, id);
			} else {
				uri = SurveyQuestionProvider.getContentUri(getActiveGathering().getId());
			}

			initializeLoader(context, R.layout.survey_question_list_item, uri);
		}

		@Override
		protected CursorAdapter createAdapter(Context context, int defaultAdapterFlags) {
			return new SurveyQuestionCursorAdapter(context);
		}

		@Override
		protected String[] createProjection(Bundle parameters) {
			// The alias supplies the "_id" column CursorAdapter requires, and bindView uses that
			// value as the key in the answer map.
			return new String[] {
				"survey_questions._id as _id",
				"name",
				"question_type",
				"question_data",
				"sa.answer"
			};
		}

		@Override
		protected void prepareLoaderSelection(Bundle parameters, String[] projection, List<String> selections, List<String> selectionArgs) {
			// A missing survey_id extra filters by 0.
			selections.add("survey_questions.survey_id = ?");
			selectionArgs.add(String.valueOf(parameters.getLong("survey_id")));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
			super.onLoadFinished(objectLoader, cursor);
			// Once the loader is stopped, no further cursors for content changes are delivered to
			// the list.
			objectLoader.stopLoading();
		}

		@Override
		protected String createSortOrder(Bundle parameters) {
			// Sorted by the question's id column rather than its local _id.
			return "survey_questions.id";
		}
	}

	/**
	 * Binds each question row to one of three panels and records edits in answers, keyed by the
	 * row's _id string. Rows are reused, so each setup resets listeners and values before binding
	 * the new question.
	 */
	private class SurveyQuestionCursorAdapter extends CursorAdapter {
		AnswerMap answers;
		RadioButton selectedButton;

		public SurveyQuestionCursorAdapter(Context context) {
			super(context, null, 0);
			answers = new AnswerMap();
		}

		public AnswerMap getAnswers() {
			return answers;
		}

		@Override
		public void bindView(View view, final Context context, final Cursor cursor) {
			CursorHelper helper = new CursorHelper(cursor);
			final String id = helper.getString("_id");
			final String questionName = helper.getString("name");
			final String questionType = helper.getString("question_type");
			final String questionData = helper.getString("question_data");

			// An answer is taken from the map first, then from the restored Bundle, then from the
			// database column. For example, database "3" with the map holding "5" shows 5.
			String answer = helper.getString("answer");

			if (answers.containsKey(id)) {
				// An answer given on this screen wins when a reused row binds its question again.
				answer = answers.get(id);
			} else if (SurveyActivity.this.currentAnswers != null) {
				if (SurveyActivity.this.currentAnswers.containsKey(id)) {
					answer = SurveyActivity.this.currentAnswers.getString(id);
					// Copied into the map so a restored answer is submitted even if it is not
					// edited again, and later binds take the first branch.
					answers.put(id, answer);
				}
			}

			setupQuestion(view, id, questionName, questionType, questionData, answer);
		}

		private void setupQuestion(View view, String id, String questionName, String questionType, String questionData, String answer) {
			final View ratingQuestion = view.findViewById(R.id.rating_question);
			final View commentQuestion = view.findViewById(R.id.comment_question);
			final View choiceQuestion = view.findViewById(R.id.choice_question);

			// All panels are hidden and their labels styled on every bind, since a reused row may
			// have shown another type. The label background is black with alpha round(255 × 0.075)
			// = 19.
			for (View questionView : new View[] { ratingQuestion, commentQuestion, choiceQuestion }) {
				questionView.setVisibility(View.GONE);
				TextView questionLabel = (TextView) questionView.findViewById(R.id.survey_question_label);
				questionLabel.setBackgroundColor(UI.setColorAlpha(0xFF000000, (int) Math.round(255 * 0.075)));
				questionLabel.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));
			}

			// An unknown type leaves all three panels hidden.
			switch (questionType) {
				case "rating":
					setupRatingQuestion(ratingQuestion, id, questionName, answer);
					ratingQuestion.setVisibility(View.VISIBLE);
					break;
				case "comment":
					setupCommentQuestion(commentQuestion, id, questionName, answer);
					commentQuestion.setVisibility(View.VISIBLE);
					break;
				case "choice":
				case "yes-no":
					setupChoiceQuestion(choiceQuestion, id, questionName, questionData, answer);
					choiceQuestion.setVisibility(View.VISIBLE);
					break;
			}
		}

		private void setupRatingQuestion(View ratingQuestion, final String id, String questionName, String answer) {
			setQuestionName(ratingQuestion, questionName);
			final SupportRatingBar rating = (SupportRatingBar) ratingQuestion.findViewById(R.id.survey_rating_bar);
			// Cleared before setRating so setting a value on a reused row doesn't write it under
			// the question that row showed before.
			rating.setOnRatingBarChangeListener(null);
			if (answer != null) {
				// Stored ratings are whole numbers in string form such as "4", parsed here as a
				// float.
				rating.setRating(Float.valueOf(answer));
			} else {
				rating.setRating(0);
			}

			Drawable d = rating.getProgressDrawable();
			DrawableCompat.setTint(d, getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));

			rating.setOnRatingBarChangeListener((ratingBar, value, fromUser) -> {
				// The value is cut to an int, so 3.5 is stored as "3".
				answers.put(id, String.valueOf((int) value));
			});
		}

		@SuppressLint("RestrictedApi")
		private void setupCommentQuestion(View commentQuestion, final String id, String questionName, String answer) {
			setQuestionName(commentQuestion, questionName);
			final AppCompatEditText commentField = (AppCompatEditText) commentQuestion.findViewById(R.id.survey_comment_field);
			// The watcher is kept in the view's tag so rebinding can remove it before setText;
			// otherwise setText would fire it and store this text under the previous question's
			// id.
			Object previousWatcher = commentField.getTag(R.id.survey_comment_field);
			if (previousWatcher != null) {
				commentField.removeTextChangedListener((SimpleTextWatcher) previousWatcher);
			}
			if (answer != null) {
				commentField.setText(answer);
			} else {
				commentField.setText("");
			}

			commentField.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));
			commentField.setSupportBackgroundTintList(ColorStateList.valueOf(getGatheringDesign().getColors().getColor(
				ColorMap.TextColor.PRIMARY)));

			SimpleTextWatcher watcher = new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each change replaces the whole answer; emptying the field stores "" rather
					// than removing the key.
					answers.put(id, s.toString());
				}
			};
			commentField.addTextChangedListener(watcher);
			commentField.setTag(R.id.survey_comment_field, watcher);
		}

		private void setupChoiceQuestion(View choiceQuestion, String id, String questionName, String questionData, String answer) {
			setQuestionName(choiceQuestion, questionName);
			RadioGroup choices = (RadioGroup) choiceQuestion.findViewById(R.id.survey_choice_radio_group);
			choices.removeAllViews();
			// Choices are stored as a pipe-separated list
			ArrayList<String> buttonTexts = new ArrayList<>(Arrays.asList(questionData.split("\\s*\\|\\s*")));

			for (String text : buttonTexts) {
				RadioButton b = new RadioButton(SurveyActivity.this);
				b.setClickable(false);

				// The match is exact string equality against the trimmed choice text.
				if (answer != null && answer.equals(text)) {
					b.setChecked(true);
					// Remembered as the most recently selected button.
					selectedButton = b;
				} else {
					b.setChecked(false);
				}
				b.setText(text);
				b.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));
				b.setPadding(0, UI.dpToPx(SurveyActivity.this, 4), 0, UI.dpToPx(SurveyActivity.this, 4));

				b.setButtonTintList(
					new ColorStateList(
						new int[][] {
							new int[] {-android.R.attr.state_checked},
							new int[] { android.R.attr.state_checked }
						}, new int[] {
							getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY),
							getGatheringDesign().getColors().getColor(ColorMap.TextColor.PRIMARY)
						})
				);

				// Clicking the selected choice again clears the answer
				b.setOnClickListener(view -> {
					// Unchecks the whole group, then compares this text with the current answer,
					// taken from the map or else the bound answer. For example, with answer "Yes",
					// tapping Yes stores null and unchecks it, while tapping No stores "No" and
					// checks it.
					choices.clearCheck();
					for (int i = 0; i < choices.getChildCount(); i++) {
						RadioButton c = (RadioButton) choices.getChildAt(i);
						if (c != b) {
							c.setChecked(false);
						}
					}
					String current = answers.containsKey(id) ? answers.get(id) : answer;
					if (!String.valueOf(b.getText()).equals(current)) {
						answers.put(id, String.valueOf(b.getText()));
						b.setChecked(true);
						this.selectedButton = b;
					} else {
						// The null stays in the map as a key, so it counts toward size() and
						// submit writes a null answer for the question.
						answers.put(id, null);
						b.setChecked(false);
						this.selectedButton = null;
					}
				});

				// Buttons are rebuilt on every bind, since removeAllViews dropped the earlier
				// ones.
				choices.addView(b);
			}
		}

		private void setQuestionName(View questionView, String questionName) {
			TextView v = ((TextView) questionView.findViewById(R.id.survey_question_label));
			v.setText(questionName);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// CursorAdapter calls bindView again after newView, so new rows bind twice; each setup
			// resets its listeners first.
			View view = LayoutInflater.from(context).inflate(R.layout.survey_question_list_item, parent, false);
			bindView(view, context, cursor);
			return view;
		}
	}

	/**
	 * Loads the survey's name, sets it as the activity title, then records the screen view.
	 */
	private class SurveyLoader extends FeatureResourceLoader {
		public SurveyLoader(FeatureActivity parent, Class<? extends com.zenmebex.android.Activity> listActivity) {
			super(parent, listActivity);
		}

		@Override
		@NonNull
		public Loader<Cursor> onCreateLoader(int id, Bundle parameters) {
			// Column order matters, because onLoadFinishedWithRow reads index 1 as the name.
			String[] projection = { "_id", "name" };
			return new CursorLoader(
					parent,
					SurveyProvider.getContentUri(getActiveGathering().getId(), parameters.getLong("survey_id")),
					projection, null, null, null);
		}

		@Override
		public void onLoaderReset(@NonNull Loader<Cursor> objectLoader) {

		}

		@Override
		public void onLoadFinishedWithRow(Loader<Cursor> objectLoader, Cursor cursor) {
			// The title is set before trackView so that getTrackingTitle includes the survey name.
			SurveyActivity.this.setTitle(cursor.getString(1));
			SurveyActivity.this.trackView();
		}
	}

	/**
	 * Maps question id to answer string; a cleared choice maps to null.
	 */
	private class AnswerMap extends HashMap<String, String> {
		public Bundle getBundle() {
			Bundle bundle = new Bundle();
			for (Map.Entry<String, String> entry : entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			return bundle;
		}

		public List<ContentValues> toContentValues(String resourceType, long resourceId, long surveyId) {
			List<ContentValues> contentValues = new ArrayList<>(size());
			for (Map.Entry<String, String> entry : entrySet()) {
				ContentValues vals = new ContentValues(5);
				vals.put("survey_question_id", entry.getKey());

				if (resourceId > 0) {
					// The resource column name comes from the type, for example "meeting_id"
					// holding the meeting's id.
					vals.put(resourceType + "_id", resourceId);
				} else {
					vals.putNull(resourceType + "_id");
				}

				vals.put("survey_id", surveyId);
				vals.put("answer", entry.getValue());
				contentValues.add(vals);
			}
			return contentValues;
		}
	}
}
