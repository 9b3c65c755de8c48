/*
 * Runs a dialer screen. Keypad presses play a DTMF tone and append to the number field, and each
 * change to that field starts an asynchronous contacts lookup whose matches replace the list.
 * Clearing the field brings back the call history, which is read from and written to a serialized
 * file named "hiscall" in the app's files directory. Scrolling the list slides the keypad panel
 * out of view or back in. popView_checkCall checks a number before passing it to the activity's
 * call, and may first ask for an area code.
 */
package com.smart.freecall.condition;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.adapter.BoHaoLinkManAdapter;
import com.smart.freecall.adapter.CallRecordAdapter;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class View_BoHao implements View.OnClickListener, View_Base {
	private ViewGroup mainView;
	private View view_alert_img;
	private MainActivity context;
	private ListView listview;
	private BoHaoLinkManAdapter adapter_linkman;
	private CallRecordAdapter adapter_callrecord;
	/**
	 * Contact matches for the current number; while it is non-empty the list shows adapter_linkman
	 * rather than the history.
	 */
	private List<Linkman> data_linkman;
	/**
	 * Stays null until loadCallRecord succeeds; saveCallRecord trims it to 20 entries before
	 * writing.
	 */
	private List<Ticket> data_hiscall;
	public View view_keyboradPanel;
	public EditText telshow;

	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String SORT_KEY = "sort_key";
	/**
	 * Created on the first lookup and then reused, so cancelOperation(0) can reach a lookup that
	 * is still pending.
	 */
	private MyAsyncQueryHandler asyncQuery;
	/**
	 * Trimmed text of telshow, also stored as the tag of the main call button; onQueryComplete
	 * filters contact rows against it.
	 */
	private String currentNum;
	private String dir = "";

	/**
	 * dir must be set before loadCallRecord, and initUI must run before listview and
	 * view_alert_img are touched.
	 */
	public View_BoHao(MainActivity context) {
		this.data_linkman = new ArrayList<Linkman>();
		this.context = context;
		dir = context.getFilesDir().getAbsolutePath();
		setVolumeControl();
		initUI();
		loadCallRecord();
		// A failed load leaves adapter_callrecord null, so the empty-field branch of the text
		// watcher skips restoring the history.
		if (data_hiscall != null) {
			adapter_callrecord = new CallRecordAdapter(this, data_hiscall);
			this.listview.setAdapter(adapter_callrecord);
			if (data_hiscall.isEmpty()) {
				view_alert_img.setVisibility(View.VISIBLE);
			} else {
				view_alert_img.setVisibility(View.GONE);
			}
		} else {
			view_alert_img.setVisibility(View.VISIBLE);
			adapter_callrecord = null;
		}
	}

	@Override
	public void onResume() {
		loadCallRecord();
		if (data_hiscall != null) {
			// The adapter is rebuilt because loadCallRecord replaces the list object it would
			// otherwise point to.
			adapter_callrecord = new CallRecordAdapter(this, data_hiscall);
			// Contact matches for a typed number stay shown.
			if (data_linkman.isEmpty()) {
				this.listview.setAdapter(adapter_callrecord);
			}
		} else {
			adapter_callrecord = null;
		}

		// The empty-state image shows only when there are no contact matches and the history is
		// missing or empty.
		if (data_linkman.isEmpty()) {
			if (data_hiscall != null && !data_hiscall.isEmpty()) {
				view_alert_img.setVisibility(View.GONE);
			} else {
				view_alert_img.setVisibility(View.VISIBLE);
			}
		} else {
			view_alert_img.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after a call is placed; setText("") fires the text watcher with count 0, which swaps
	 * the history list back in.
	 */
	public void reInit() {
		this.currPosition = 0;
		this.telshow.setText("");
		this.data_linkman.clear();
		this.adapter_linkman.notifyDataSetChanged();
	}

	@Override
	public void initUI() {
		mainView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.view_main_bohao, null);
		initKeyboardView();

		telshow = (EditText) mainView.findViewById(R.id.bohao_telshow);
		// Suppress the soft keyboard while still letting the field handle touches
		telshow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true stops the view from calling onTouchEvent a second time after this
				// manual call.
				int inType = telshow.getInputType();
				telshow.setInputType(InputType.TYPE_NULL);
				telshow.onTouchEvent(event);
				telshow.setInputType(inType);
				return true;
			}
		});
		this.telshow.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// newS is the inserted text. Deletions (count 0) and non-blank insertions pass,
				// but inserting only spaces does not. Example: typing 5 after "13" gives start 2,
				// count 1, newS "5", and currentNum "135".
				String newS = s.toString().substring(start, start + count).trim();
				if (count == 0 || !TextUtils.isEmpty(newS)) {
					currentNum = telshow.getText().toString().trim();
					context.main_call.setTag(currentNum);
					if (TextUtils.isEmpty(currentNum)) {
						context.hideCallBtn();
						if (adapter_callrecord != null) {
							listview.setAdapter(adapter_callrecord);
							if (data_hiscall.isEmpty()) {
								view_alert_img.setVisibility(View.VISIBLE);
							} else {
								view_alert_img.setVisibility(View.GONE);
							}
						}
					} else {
						context.showCallBtn();
						asyncQueryContact(currentNum);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		View btn = mainView.findViewById(R.id.bohao_numbertext_back);
		btn.setOnClickListener(this);
		// Returning false leaves the long press unconsumed, so the click handler may still run
		// afterwards; on the emptied field its backspace does nothing.
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				telshow.setText("");
				return false;
			}
		});
		view_keyboradPanel = mainView.findViewById(R.id.keyboard_panel);

		listview = (ListView) mainView.findViewById(R.id.bohao_listview_);
		this.listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The anchor row is taken when a drag begins or scrolling stops; onScroll
					// measures movement from it.
					currPosition = listview.getFirstVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Moving more than two rows past the anchor hides or shows the keypad. With an
				// anchor of 3, a first visible row of 6 hides it, and a first visible row of 0
				// shows it.
				if (firstVisibleItem - currPosition > 2) {
					hidePopView();
				} else {
					if (currPosition - firstVisibleItem > 2) {
						showPopView();
					}
				}
			}
		});
		adapter_linkman = new BoHaoLinkManAdapter(this);
		view_alert_img = mainView.findViewById(R.id.bohao_alert_img);
	}

	/**
	 * Reset to 0 by reInit and by each new set of contact results.
	 */
	private int currPosition = 0;

	/**
	 * Leaves the image as it is when the history is null.
	 */
	public void checkRecordSize() {
		if (data_hiscall != null) {
			if (data_hiscall.isEmpty()) {
				view_alert_img.setVisibility(View.VISIBLE);
			} else {
				view_alert_img.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rejects service, short and over-long numbers. It calls numbers of 11 or more characters
	 * starting with 1, 01 or +86 at once, asks for an area code for numbers of 8 or fewer
	 * characters, and rejects everything else.
	 */
	public void popView_checkCall(final Linkman man) {
		final String simp_number = man.simp_number.trim();
		boolean isServiceNumber = false;
		if (simp_number.startsWith("400") || simp_number.startsWith("800")) {
			isServiceNumber = true;
		}
		boolean isShortNumber = false;
		// Example: "12345" and "012345678" (nine characters starting with 0) both count as short.
		if (simp_number.length() <= 5 || (simp_number.length() <= 9 && simp_number.startsWith("0"))) {
			isShortNumber = true;
		}
		boolean isTooLong = false;
		if (simp_number.length() > 14) {
			isTooLong = true;
		}
		if (isServiceNumber || isShortNumber || isTooLong) {
			CommonUtil.alert(context, context.getString(R.string.alert_not_support_number));
			return;
		}
		// Examples: "13812345678" is called directly, "87654321" opens the area-code popup, and
		// "2012345678" (ten characters) is rejected.
		if (!(simp_number.length() >= 11 && (simp_number.startsWith("1") || simp_number.startsWith("01") || simp_number.startsWith("+86")))) {
			if (simp_number.length() <= 8) {
				View view = context.getLayoutInflater().inflate(R.layout.view_pop_callnum_areanumber, null);
				Button btn_cancle = (Button) view.findViewById(R.id.tongxunlu_callnum_cancle);
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.hidePopView();
					}
				});
				final Button btn_call = (Button) view.findViewById(R.id.tongxunlu_callnum_call);
				// The tag holds the digits to dial and the text holds what is displayed; both
				// start as the bare number.
				btn_call.setTag(simp_number);
				btn_call.setText(man.simp_number);
				btn_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.hidePopView();
						// The linkman's number is overwritten with the area-code-prefixed digits
						// before the call.
						man.simp_number = btn_call.getTag().toString();
						context.call(man);
						reInit();
					}
				});
				final EditText et_number = (EditText) view.findViewById(R.id.tongxunlu_callnum_number);
				et_number.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String newS = s.toString().substring(start, start + count).trim();
						if (count == 0 || !TextUtils.isEmpty(newS)) {
							String areaCode = et_number.getText().toString().trim();
							// Example: area code "010" and number "87654321" give the tag
							// "01087654321" and the label "010-87654321".
							btn_call.setTag(areaCode + man.simp_number);
							if (areaCode.length() == 0) {
								btn_call.setText(man.simp_number);
							} else {
								btn_call.setText(areaCode + "-" + man.simp_number);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				et_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only a non-null key-down event places the call; returning false leaves
						// the action unconsumed.
						if (event != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								context.hidePopView();
								et_number.clearFocus();
								man.simp_number = btn_call.getTag().toString();
								context.call(man);
								reInit();
							}
						}
						return false;
					}
				});
				context.showPopView(view);
			} else {
				CommonUtil.alert(context, context.getString(R.string.alert_not_support_number));
				return;
			}
		} else {
			context.call(man);
			reInit();
		}
	}

	/**
	 * Reads one serialized List of Ticket from dir/hiscall. Any exception, such as a missing file,
	 * is printed and leaves data_hiscall unchanged.
	 */
	public void loadCallRecord() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(dir + "/hiscall");
			ObjectInputStream ois = new ObjectInputStream(in);
			data_hiscall = (List<Ticket>) (ois.readObject());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Nothing is written while the history is null.
	 */
	public void saveCallRecord() {
		FileOutputStream out = null;
		try {
			if (data_hiscall != null) {
				int size = data_hiscall.size();
				if (size > 20) {
					// Removing from the end keeps the lower indices stable. With a size of 23,
					// indices 22, 21 and 20 are removed, leaving 0 to 19.
					for (int i = size - 1; i >= 20; i--) {
						data_hiscall.remove(i);
					}
				}
				out = new FileOutputStream(dir + "/hiscall");
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(data_hiscall);
				oos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds a second pattern with spaces after the third and seventh digits. Example:
	 * "13812345678" becomes "138 1234 5678".
	 */
	private void asyncQueryContact(String userInput) {
		String spacedInput = userInput;
		if (!TextUtils.isEmpty(userInput)) {
			// Also match numbers stored with spaces after the 3rd and 7th digits
			char[] cs = userInput.toCharArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cs.length; i++) {
				if (i == 2 || i == 6) {
					sb.append(cs[i] + " ");
				} else {
					sb.append(cs[i]);
				}
			}
			spacedInput = sb.toString();
		}
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");
			String[] projection = new String[] { "_id", "display_name", "data1", SORT_KEY };
			if (asyncQuery == null) {
				asyncQuery = new MyAsyncQueryHandler(context.getContentResolver());
			}
			// Drops an earlier lookup that has not yet run, so an older prefix does not replace
			// newer results.
			asyncQuery.cancelOperation(0);
			// Both patterns are substring LIKE matches. Rows are sorted by the locale-collated
			// sort key and delivered to onQueryComplete.
			asyncQuery.startQuery(0, null, phoneUri, projection, " data1  like ? or data1 like ? ", new String[] { "%" + userInput.trim() + "%", "%" + spacedInput.trim() + "%" }, SORT_KEY + " COLLATE LOCALIZED asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setType replaces the previous one, so the insert intent goes out with the raw_contact
	 * directory type.
	 */
	private void callSystemContactAdd() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		context.next(intent);
	}

	/**
	 * Opens the system editor for the contact whose id is appended to the Contacts URI.
	 */
	private void callSystemContactEdit(int id) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		context.next(intent);
	}

	/**
	 * All twelve keypad keys share one listener, which tells them apart by view id.
	 */
	private void initKeyboardView() {
		this.mainView.findViewById(R.id.keyboard_0).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_1).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_2).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_3).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_4).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_5).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_6).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_7).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_8).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_9).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_x).setOnClickListener(this.keyboardListener);
		this.mainView.findViewById(R.id.keyboard_j).setOnClickListener(this.keyboardListener);
	}

	/**
	 * Guards creation of the tone generator and its use in playTone.
	 */
	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	/**
	 * Static, so it is shared by every instance of this view.
	 */
	private static boolean mDTMFToneEnabled;
	private static final int DTMF_DURATION_MS = 120;

	/**
	 * A missing system setting counts as on (default 1). Any exception turns tones off and drops
	 * the generator.
	 */
	private void setVolumeControl() {
		try {
			mDTMFToneEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
					context.setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
	}

	/**
	 * Stays silent when tones are off, the ringer is silent or vibrate, or no generator exists.
	 * Otherwise it plays for 120 ms.
	 */
	private void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}
	}

	/**
	 * Each digit key plays its tone and appends its character, which fires the text watcher and a
	 * lookup. keyboard_x opens the add-contact screen instead and logs Action24.
	 */
	private View.OnClickListener keyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewid = v.getId();
			switch (viewid) {
			case R.id.keyboard_1:
				playTone(ToneGenerator.TONE_DTMF_1);
				telshow.append("1");
				break;
			case R.id.keyboard_2:
				playTone(ToneGenerator.TONE_DTMF_2);
				telshow.append("2");
				break;
			case R.id.keyboard_3:
				playTone(ToneGenerator.TONE_DTMF_3);
				telshow.append("3");
				break;
			case R.id.keyboard_4:
				playTone(ToneGenerator.TONE_DTMF_4);
				telshow.append("4");
				break;
			case R.id.keyboard_5:
				playTone(ToneGenerator.TONE_DTMF_5);
				telshow.append("5");
				break;
			case R.id.keyboard_6:
				playTone(ToneGenerator.TONE_DTMF_6);
				telshow.append("6");
				break;
			case R.id.keyboard_7:
				playTone(ToneGenerator.TONE_DTMF_7);
				telshow.append("7");
				break;
			case R.id.keyboard_8:
				playTone(ToneGenerator.TONE_DTMF_8);
				telshow.append("8");
				break;
			case R.id.keyboard_9:
				playTone(ToneGenerator.TONE_DTMF_9);
				telshow.append("9");
				break;
			case R.id.keyboard_x:
				callSystemContactAdd();
				LogUtil.writelog(LogUtil.Action24);
				break;
			case R.id.keyboard_0:
				playTone(ToneGenerator.TONE_DTMF_0);
				telshow.append("0");
				break;
			case R.id.keyboard_j:
				playTone(ToneGenerator.TONE_DTMF_P);
				telshow.append("#");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each time the content view is fetched, the keypad is slid back in if it is hidden.
	 */
	@Override
	public View getContentView() {
		showPopView();
		return mainView;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bohao_numbertext_back:
			int length = telshow.length();
			if (length > 0) {
				// Deleting the last character reaches the text watcher with count 0, which takes
				// the deletion path.
				telshow.getText().delete(telshow.length() - 1, telshow.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Visibility is set before the slide-in starts, so the animation plays on a shown view.
	 */
	public void showPopView() {
		if (view_keyboradPanel.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view_keyboradPanel.clearAnimation();
				}
			});
			view_keyboradPanel.setVisibility(View.VISIBLE);
			view_keyboradPanel.startAnimation(anim);
		}
	}

	public void hidePopView() {
		// The panel stays visible until the slide-out ends and is only set to GONE then, so the
		// animation is seen. A running slide is not restarted.
		if (view_keyboradPanel.getVisibility() != View.GONE && view_keyboradPanel.getAnimation() == null) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view_keyboradPanel.setVisibility(View.GONE);
					view_keyboradPanel.clearAnimation();
				}
			});
			view_keyboradPanel.startAnimation(anim);
		}
	}

	/**
	 * The root is null only before initUI has run.
	 */
	@Override
	public void removeAllViews() {
		if (mainView != null) {
			mainView.removeAllViews();
		}
	}

	public MainActivity getContext() {
		return context;
	}

	/**
	 * Receives the results of asyncQueryContact and refills data_linkman.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Old matches are cleared before the cursor is checked, so they disappear even when
			// the lookup returns no rows.
			currPosition = 0;
			data_linkman.clear();
			adapter_linkman.notifyDataSetChanged();
			if (cursor == null) {
				return;
			}
			if (cursor.getCount() <= 0) {
				cursor.close();
				return;
			}
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			int count = 0;
			for (int i = 0; i < cursorCount; i++) {
				// The count check admits rows while count is 0 through 30, so at most 31 rows are
				// read.
				if (count <= 30) {
					count++;
					cursor.moveToPosition(i);
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					// Spaces and dashes are stripped before the substring test. Example: "138
					// 1234-5678" becomes "13812345678" and matches "1381".
					number = number.replace(" ", "").replace("-", "");
					cursor.getString(3);
					PhoneNumberUtils.compare(currentNum, number);
					if (number.contains(currentNum)) {
						Linkman man = new Linkman();
						man.id = id;
						man.name = name;
						man.simp_number = number;
						data_linkman.add(man);
					} else {
						Linkman man = new Linkman();
						man.simp_number = currentNum;
					}
					// The list switches to the contact adapter and the empty-state image hides as
					// soon as any row is read, even if no row matched.
					adapter_linkman.setData(data_linkman);
					listview.setAdapter(adapter_linkman);
					view_alert_img.setVisibility(View.GONE);
				} else {
					break;
				}
			}
			// Closed here on the path with rows; the empty path closes it earlier.
			cursor.close();
		}
	}

}
