/*
 * Runs a one-to-one chat screen: it reads the peer from the launch intent, loads stored messages
 * from MessageDBService into a pull-to-refresh list, and lets the user send text, emoticons,
 * photos and voice clips recorded while a bar is held. Each new outgoing message is saved to the
 * database on a background thread with status 11. doSendMessage then posts MSG_ADD_TO to redraw
 * the list and passes the message to IMManager on another thread. The send listener writes status
 * 1 or 12 and broadcasts INTENT_IM_SEND_RESULT, which receiverSendResult turns back into
 * MSG_ADD_TO on the main thread. Incoming messages reach receiverMessage and become MSG_ADD_FROM,
 * and messageHander rebuilds the list by querying the database again.
 */
package com.jalrarix.sdecoration.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.image.ImageUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMBigDataTransListener;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.NamespaceC;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.AudioData;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.NetworkUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.im.client.util.SoundUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.im.adapter.ExtendToolAdapter;
import com.jalrarix.sdecoration.ui.im.adapter.FaceAdapter;
import com.jalrarix.sdecoration.ui.im.adapter.MessageAdapter;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;

/**
 * initData uses faceAdapter and extendToolAdapter built in initView and the peer id read in
 * preparedCreate, so those hooks must have run before it.
 */
public class IMActivity extends BaseCommonActivity {

	/**
	 * Contact passed under INTENT_CONTACT_USER; may be null, in which case the title is built from
	 * the peer id alone.
	 */
	private User you_user;
	private MessageAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Result of the most recent database query in messageHander; each case replaces it rather than
	 * appending to it.
	 */
	private LinkedList<MessageDto> dtos;
	/**
	 * me is set from IMManager in initData; you is the peer id from INTENT_YOU, whose part after
	 * "|" selects an identity label; firstMSG, when present, is sent automatically one second
	 * after the first load.
	 */
	private String me, you, firstMSG;
	/**
	 * Fetched in initData and fetched again on every send thread, and after a reconnect, so it is
	 * written from background threads.
	 */
	private Chat chat;
	private Button send, btFace, btVoice, btExtendTool;
	private EditText et;
	private Topbar topbar;
	InputMethodManager imm;
	
	private View sendLayout,voice_rcd_hint_rcding,voice_rcd_hint_loading,voice_rcd_hint_alert;
	private View voice_popup,voice_pop_imageView_cancel,voice_pop_tv_do, voice_pop_tv_undo;
	private ImageView volume;
	private LinearLayout voice_pop_record_ll;
	/**
	 * Pixels above the voice bar's top edge: releasing at or above voice_content_Y - 150 discards
	 * the recording. With the bar at y=1700, a release at y=1550 or less cancels and y=1551 sends.
	 */
	private static final int CANCEL_DISTANCE = 150;
	private static final int VOICE_UPDATE_INTERVAL = 300;

	public static final String INTENT_YOU = "YOU";
	public static final String INTENT_FIRST = "FIRST";
	public static final String INTENT_TITLE = "TITLE";
	
	public static final String INTENT_CONTACT_USER = "intent_contact_user";
	public static final String INTENT_TYPE = "INTENT_TYPE";
	
	public static final int INTENT_TYPE_SECOND = 1;
	public static final int INTENT_TYPE_NEW = 2;
	public static final int INTENT_TYPE_DOCTOR = 3;

	/**
	 * True until the first MSG_REFRESH finishes; while true a header pull reloads from scratch,
	 * afterwards it loads older history.
	 */
	private boolean isRefresh = true;

	/**
	 * what codes for messageHander; code 5, used without a constant, only scrolls to the end of
	 * the list.
	 */
	public static final int MSG_REFRESH = 1;
	public static final int MSG_MORE = 2;
	public static final int MSG_ADD_FROM = 3;
	public static final int MSG_ADD_TO = 4;

	private GridView faceGrid;
	private FaceAdapter faceAdapter;

	private ExtendToolAdapter extendToolAdapter;
	private View msg_content_layout;
	private TextView voice_content_layout;
	/**
	 * One fixed temp path reused for every camera shot and album copy, so each new pick overwrites
	 * the previous image.
	 */
	String filename = new StringBuilder().append(CorePreferences.getAppTmpSDPath()).append("/photo.jpg").toString();

	/**
	 * True while the hold-to-talk bar replaces the text input; onTouchEvent records only in this
	 * state.
	 */
	private boolean btn_voice_show = false;
	
	/**
	 * Recording state: 1 idle, 2 recording. ACTION_DOWN starts only at 1 and ACTION_UP finishes
	 * only at 2, so an unmatched down or up neither starts a second recorder nor stops a missing
	 * one.
	 */
	private int flag = 1;  
	private long startVoiceT,endVoiceT;  
	private String voicePath;  
	private File tempfile;
	/**
	 * Set when a clip is shorter than shortTime seconds; it stops the 300 ms timer from swapping
	 * the loading hint for the recording hint while the "too short" alert is showing.
	 */
	private boolean isShort = false;
	private int shortTime = 1;
	/**
	 * Runs the volume poll and the popup timers; stopVoice removes only updateVolumeTask from it.
	 */
	private Handler voiceHandler = new Handler();
	private SoundUtil soundUtil = new SoundUtil();
	
	private String top_title = "";
	/**
	 * Handed to MessageAdapter; every message it handles must carry a MessageDto in obj, which is
	 * set back to status 11 and passed through doSendMessage again.
	 */
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final MessageDto dto = (MessageDto) msg.obj;
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(dto, 11);
			doSendMessage(dto);
		}
	};

	/**
	 * Registered in initData for IMManager's callback action. getChater and getNamespace report
	 * the peer id and the namespace string; a "downloaded" namespace only redraws existing rows,
	 * any other reloads the list through MSG_ADD_FROM.
	 */
	private MessageReceiver receiverMessage = new MessageReceiver() {

		@Override
		public String getChater() {
			return you;
		}

		@Override
		public String getNamespace() {
			return "rick:message:all";
		}
		@Override
		public void dealMessage(MessageData messageData) {
			if(messageData.getNamespace().equals("rick:message:downloaded")){
				adapter.notifyDataSetChanged();
			}else{
				messageHander.sendEmptyMessage(MSG_ADD_FROM);
			}
		}
	};

	/**
	 * The broadcast's extras are not read, because the send result has already been written to the
	 * database before it is sent.
	 */
	private BroadcastReceiver receiverSendResult = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			messageHander.sendEmptyMessage(MSG_ADD_TO);
		}
	};

	/**
	 * Runs on the main thread. Every case queries the conversation again with a size derived from
	 * adapter.getCount() and replaces the list; nothing is done once the activity is finishing,
	 * since its views may already be released.
	 */
	private Handler messageHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (IMActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH:
				// The first load asks for 10 rows and marks the whole conversation with the peer
				// as read.
				dtos = MessageDBService
						.getDBService(IMActivity.this)
						.getMessageDtos(you, me, 0, 0, 10);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(you, me);
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// Selecting position dtos.size() scrolls the list to its last row.
				listView.getActureListView().setSelection(dtos.size());
				isRefresh = false;
				break;
			case MSG_MORE:
				List<MessageDto> list = new LinkedList<MessageDto>();
				dtos = MessageDBService
						.getDBService(IMActivity.this)
						.getMessageDtos(you, me, 0, 0,
								adapter.getCount() + 10);
				// Older history: the query size grows by 10, and only the rows returned are marked
				// read.
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);
				list.addAll(dtos);
				int before = adapter.getCount();
				adapter.clear();
				adapter.addAll(list);
				int after = adapter.getCount();
				adapter.notifyDataSetChanged();
				// Keeps the user's place: with 10 rows before and 20 after, selecting 20 - 10 = 10
				// puts the earlier first row at the top, with the 10 newly loaded rows above it.
				listView.getActureListView().setSelection(after - before);
				listView.onRefreshComplete();
				break;
			case MSG_ADD_FROM:
				dtos = MessageDBService
						.getDBService(IMActivity.this)
						.getMessageDtos(you, me, 0, 0,
								adapter.getCount() + 1);
				// Rows loaded for an incoming message are marked read; MSG_ADD_TO below does not
				// mark, since it follows the user's own sends.
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
				break;
			case MSG_ADD_TO:
				dtos = MessageDBService
						.getDBService(IMActivity.this)
						.getMessageDtos(you, me, 0, 0,
								adapter.getCount() + 1);
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
				break;
			// Scroll to the end, posted after a delay from the input and grid handlers so the list
			// has resized before it scrolls.
			case 5:
				listView.getActureListView().setSelection(adapter.getList().size());
				break;
			}
		}
	};
	
	/**
	 * Reschedules itself every VOICE_UPDATE_INTERVAL ms until stopVoice removes it, turning the
	 * recorder's amplitude into a volume icon.
	 */
	private Runnable updateVolumeTask = new Runnable(){

		@Override
		public void run() {
			double amp = soundUtil.getAmplitude();
			updateVolumeDisplay(amp);
			voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
		}
	};
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Logs the time before and after setContentView through CorePreferences.ERROR.
		CorePreferences.ERROR(System.currentTimeMillis()+"==00");
		setContentView(R.layout.im);
		CorePreferences.ERROR(System.currentTimeMillis()+"==11");
		// Must run before initView, which sets the top bar from top_title.
		initIntentData();
	}
	
	private void initIntentData(){
		firstMSG = getIntent().getStringExtra(INTENT_FIRST);
		you = getIntent().getStringExtra(INTENT_YOU);
		you_user = (User) getIntent().getSerializableExtra(INTENT_CONTACT_USER);
		// split takes a regex, so "|" is escaped; an unescaped "|" would match the empty string
		// and split between every character.
		String[] names = you.split("\\|");
		String identity = null;
		if(names!=null && names.length > 1){
			// IMConstant maps the second part of the peer id to an identity label, which prefixes
			// the title when it is not empty.
			identity = IMConstant.getUserIdentity(names[1]);
		}
		// Title order: contact name, else contact id, each prefixed by "identity-" when an
		// identity exists. With identity "A" and name "Lee" the title is "A-Lee".
		if(you_user != null){
			if(!TextUtils.isEmpty(you_user.getCss_name())){
				if(TextUtils.isEmpty(identity)){
					top_title = you_user.getCss_name();
				}else{
					top_title = identity+"-"+you_user.getCss_name();
				}
			}else{
				if(TextUtils.isEmpty(identity)){
					top_title = you_user.getCss_id();
				}else{
					top_title = identity+"-"+you_user.getCss_id();
				}
			}
		}else{
			if(names != null && names.length > 0){
				// Without a contact object, the title uses the last three characters of the first
				// part. For example, "abc12345" shows as "345", and a shorter part shows whole.
				top_title = (identity == null ? "" : identity+"-")+names[0].substring(Math.max(0, names[0].length()-3));
			}
		}
	}

	@Override
	protected void initView() {
		
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(top_title);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		faceGrid = (GridView) findViewById(R.id.faceGrid);
		faceAdapter = new FaceAdapter(this);
		extendToolAdapter = new ExtendToolAdapter(this);
		adapter = new MessageAdapter(this, sendHandler, you_user);
		sendLayout = findViewById(R.id.sendLayout);
		et = (EditText) findViewById(R.id.msg);
		btFace = (Button) findViewById(R.id.btFace);
		btExtendTool = (Button) findViewById(R.id.btExtendTool);
		send = (Button) findViewById(R.id.send);
		listView.setAdapter(adapter);
		// A touch on the input box queues a scroll to the end 200 ms later so the last message
		// stays in view as the keyboard opens; returning false leaves normal EditText handling in
		// place.
		et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					messageHander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							messageHander.sendEmptyMessage(5);
						}
					},200);
				}
				return false;
			}
		});
		// Pulling the header either reloads or loads an older page depending on isRefresh; the
		// footer pull does nothing.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				if (isRefresh) {
					refreshData();
				} else {
					getMoreData();
				}
			}

			@Override
			public void onFooterRefresh() {
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = et.getText().toString();
				// isEditor true clears the input box once the text is accepted.
				doSendText(msg, true);
			}
		});

		faceGrid.setAdapter(faceAdapter);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				faceGrid.setVisibility(View.GONE);
			}
		});

		et.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				faceGrid.setVisibility(View.GONE);
			}
		});

		// The grid is shared with the extra tools. If it is showing emoticons this hides it; if it
		// is showing tools it switches to emoticons in 7 columns; if hidden it opens with
		// emoticons. The two opening paths also queue a scroll to the end.
		btFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(
						IMActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof FaceAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(7);
						faceGrid.setAdapter(faceAdapter);
						messageHander.postDelayed(new Runnable() {
							@Override
							public void run() {
								messageHander.sendEmptyMessage(5);
							}
						},100);
					}
				} else {
					faceGrid.setNumColumns(7);
					faceGrid.setAdapter(faceAdapter);
					faceGrid.setVisibility(View.VISIBLE);
					messageHander.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageHander.sendEmptyMessage(5);
						}
					},100);
				}
			}
		});

		// 扩展功能
		btExtendTool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(
						IMActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof ExtendToolAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(4);
						faceGrid.setAdapter(extendToolAdapter);
						
					}
				} else {
					faceGrid.setNumColumns(4);
					faceGrid.setAdapter(extendToolAdapter);
					faceGrid.setVisibility(View.VISIBLE);
				}
			}
		});

		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cursor is moved to the end first so both branches work there. The last
				// emoticon cell acts as a delete key through a synthetic KEYCODE_DEL; other cells
				// append their smiley text and re-parse the whole string into images.
				if (faceGrid.getAdapter() instanceof FaceAdapter) {
					et.setSelection(et.getText().length());
					if (position == faceAdapter.getCount() - 1) {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
						et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
					} else {
						String s = SmileyParser.getInstance(IMActivity.this).getmSmileyTexts()[position];
						et.setText(SmileyParser.getInstance(IMActivity.this).strToSmiley(et.getText().toString() + s));
						et.setSelection(et.getText().length());
					}
				}else{
					// Every tool cell opens the photo chooser. Album results come back under
					// request code 13, camera results under 12; both go to tempfile at the fixed
					// path.
					ActivityUtil.showPhotoChooseDialog(IMActivity.this,
							new ActivityUtil.PhotoDialogOnChooseListener() {
						@Override
						public void chooseAlbum(DialogInterface dialog) {
							tempfile = new File(filename);
							startActivityForResult(IntentUtil.getAlbumIntent(), 13);
						}

						@Override
						public void choosePhoto(DialogInterface dialog) {
							tempfile = new File(filename);
							startActivityForResult(IntentUtil.getCameraIntent(tempfile),
									12);
						}
					});
				}
			}
		});
		
		// Only text messages offer a menu, whose single entry ("复制") copies the message text;
		// returning false lets the long press continue to other handlers.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageDto dto = adapter.getItem(position);
				// 0: text message
				if(dto.getType() == NamespaceC.MESSAGE_TYPE_TEXT){
					final String text = dto.getMessage();
					ActivityUtil.showSingleChooseDialog(IMActivity.this, new String[]{"复制"}, 
							new ActivityUtil.ItemDialogOnChooseListener() {
						@Override
						public void onChoose(DialogInterface dialog, int which) {
							// 0 复制
							if(which == 0){
								TextUtil.copy(IMActivity.this, text);
							}
						}
					});
				}
				return false;
			}
		});
		
		btVoice = (Button) findViewById(R.id.btVoice);
		msg_content_layout = findViewById(R.id.msg_content_layout);
		voice_content_layout = (TextView) findViewById(R.id.voice_content_layout);
		voice_popup = findViewById(R.id.voice_popup);
		voice_rcd_hint_rcding = findViewById(R.id.voice_rcd_hint_rcding);
		volume = (ImageView) findViewById(R.id.volume);
		voice_pop_record_ll=(LinearLayout)findViewById(R.id.record_ll);
		voice_pop_imageView_cancel=findViewById(R.id.imageView_cancel);
		voice_pop_tv_do=findViewById(R.id.voice_pop_tv_do);
		voice_pop_tv_undo=findViewById(R.id.voice_pop_tv_undo);
		voice_rcd_hint_loading=findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_alert = findViewById(R.id.voice_rcd_hint_alert);
		
		// Switches between the text input and the hold-to-talk bar, changing the button icon and
		// btn_voice_show together.
		btVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(btn_voice_show){
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.im_icon_bottom_2_select);
					btn_voice_show = false;
				}else{
					voice_content_layout.setVisibility(View.VISIBLE);
					msg_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.im_icon_bottom_4_selevt);
					btn_voice_show = true;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (resultCode != RESULT_CANCELED) {
				// When tempfile was not set by a chooser, it falls back to the fixed path so a
				// camera result can still find its file.
				if(tempfile == null){
					tempfile = new File(filename);
				}
				// 13: picked from album
				if (requestCode == 13) {
					// An album pick is copied from its content URI into a file; a null path means
					// the copy failed and nothing is sent.
					if(data != null){
						String path = FileUtil.getFileFromUri(IMActivity.this, data.getData(), tempfile.getAbsolutePath());
						if(path == null){
							showToast(R.string.sdcard_error);
							return;
						}
						tempfile = new File(path);
					}
				}
				
				if (tempfile != null && tempfile.exists()) {
					faceGrid.setVisibility(View.GONE);
					String path = tempfile.getAbsolutePath();
					// The rotation is read from the file before it is overwritten. The decoded
					// bitmap is rotated, saved over the same file as JPEG at quality 40, both
					// bitmaps are recycled, and the file is moved into IMManager's storage before
					// the returned path is sent.
					int degree = ImageUtil.readPictureDegree(path);
					try {
						Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(path,8);
						if(bitmap != null && !bitmap.isRecycled()){
							Bitmap retaingImg = ImageUtil.rotaingImageView(degree, bitmap);
							BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(tempfile));
							retaingImg.compress(Bitmap.CompressFormat.JPEG, 40, baos);
							baos.flush();
							baos.close();
							bitmap.recycle();
							retaingImg.recycle();
							String newPath = IMManager.getIMManager().moveFileToIM(tempfile.getAbsolutePath());
							if(newPath != null){
								doSendImage(newPath);
							}else{
								showToast("获取图片失败");
							}
						}else{
							showToast("获取图片失败");
						}
					} catch (Exception e) {
						CorePreferences.ERROR(e);
						showToast("获取图片失败");
					}
				}
			}
		}
	}

	/**
	 * 手动输入
	 * 
	 * @param msg
	 * @param isEditor
	 */
	private void doSendText(final String msg, final boolean isEditor) {
		// Empty text is rejected with a toast; otherwise the input box is cleared on the UI thread
		// before the send thread starts.
		if (TextUtils.isEmpty(msg)) {
			showToast(R.string.text_im_no_message);
		} else {
			if (isEditor) {
				et.setText("");
			}
			// The database insert runs off the main thread; the returned row id is stored on dto
			// before doSendMessage writes any status to it.
			new Thread() {
				@Override
				public void run() {
					final MessageDto dto = new MessageDto(
							System.currentTimeMillis(), IMManager
									.getIMManager().getPullAccount()
									.getUsername(), you, "", msg,
							11, NamespaceC.MESSAGE_TYPE_TEXT);

					int id = MessageDBService.getDBService(IMActivity.this)
							.saveMessageDtoWithId(dto);
					dto.setId(id);

					doSendMessage(dto);
				}
			}.start();
		}
	}
	
	/**
	 * 发送图片
	 * 
	 * @param msg
	 */
	private void doSendImage(final String msg) {
		// Same flow as doSendText, with the moved image path as the message body.
		new Thread() {
			@Override
			public void run() {
				final MessageDto dto = new MessageDto(
						System.currentTimeMillis(), IMManager
								.getIMManager().getPullAccount()
								.getUsername(), you, "", msg,
						11, NamespaceC.MESSAGE_TYPE_IMAGE);

				int id = MessageDBService.getDBService(IMActivity.this)
						.saveMessageDtoWithId(dto);
				dto.setId(id);

				doSendMessage(dto);
			}
		}.start();
	}
	
	/**
	 * 发送语音
	 * 
	 * @param path
	 */
	private void doSendVoice(final String path) {
		// Same flow again, with the recorded clip's path as the body and AUDIO_MESSAGE2 as its
		// type.
		new Thread() {
			@Override
			public void run() {
				final MessageDto dto = new MessageDto(
						System.currentTimeMillis(), IMManager
								.getIMManager().getPullAccount()
								.getUsername(), you, "", path,
						11, AudioData.AUDIO_MESSAGE2);

				int id = MessageDBService.getDBService(IMActivity.this)
						.saveMessageDtoWithId(dto);
				dto.setId(id);

				doSendMessage(dto);
			}
		}.start();
	}
	
	/**
	 * 发送消息
	 * 
	 * @param dto
	 */
	private void doSendMessage(final MessageDto dto) {
		//数据源
		messageHander.sendEmptyMessage(MSG_ADD_TO);
		// With no network the message is marked 12 at once and a toast is shown, but the send
		// below is still attempted.
		if(!NetworkUtil.isNetworkAvailable(IMActivity.this)){
			showToast(R.string.net_error);
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(dto, 12);
		}
		new Thread() {
			@Override
			public void run() {
				// The chat object is fetched again on every send so a reconnect made after an
				// earlier failure is used.
				chat = IMManager.getIMManager().getChat(you);
				IMBigDataTransListener imBigDataTransListener = new IMBigDataTransListener(){
					@Override
					public void onResult(int reuslt) {
						// Success writes status 1. Any other result writes 12 and, on a separate
						// thread, logs in again and fetches a new chat when IMManager reports the
						// connection down. Both paths broadcast INTENT_IM_SEND_RESULT so the list
						// redraws.
						if (reuslt == IMManager.SEND_SUCCESS) {
							MessageDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(dto, 1);
						} else {
							MessageDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(dto, 12);
							new Thread(){
								@Override
								public void run() {
									if(!IMManager.getIMManager().isConnectedWithCheckPackage()){
										IMManager.getIMManager().login(true);
										chat = IMManager.getIMManager().getChat(you);
									}
								}
							}.start();
						}
						sendBroadcast(new Intent(INTENT_IM_SEND_RESULT));
					}
				};
				// message types: 0 text, 1 image, 2 voice
				if (dto.getType() == NamespaceC.MESSAGE_TYPE_TEXT) {
					IMManager.getIMManager().sendText(chat,dto,imBigDataTransListener);
				}else if(dto.getType() == NamespaceC.MESSAGE_TYPE_IMAGE){
					IMManager.getIMManager().sendImage(chat,dto,imBigDataTransListener);
				}else if(dto.getType() == AudioData.AUDIO_MESSAGE2){
					IMManager.getIMManager().sendVoice(chat,dto,imBigDataTransListener);
				}
			}
		}.start();
	}

	public static final String INTENT_IM_SEND_RESULT = "com.jalrarix.im.client.broadcast.sdecoration.INTENT_IM_SEND_RESULT";

	@Override
	protected void initData() {
		// Nothing is set up when the peer id is empty. Otherwise it fills the emoticon grid, adds
		// one tool entry, registers both receivers, starts the first load, and sends firstMSG
		// after 1000 ms without clearing the input box.
		if (!TextUtils.isEmpty(you)) {
			SmileyParser.getInstance(this);
			faceAdapter.addAll(Arrays.asList(SmileyParser.sIconIds));
			faceAdapter.notifyDataSetChanged();
			
			extendToolAdapter.addAll(Arrays.asList(new Integer[]{1}));
			
			chat = IMManager.getIMManager().getChat(you);
			me = IMManager.getIMManager().getPullAccount().getUsername();
			this.registerReceiver(receiverMessage,new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));
			this.registerReceiver(receiverSendResult, new IntentFilter(INTENT_IM_SEND_RESULT));
			refreshData();
			
			if(!TextUtils.isEmpty(firstMSG)){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doSendText(firstMSG, false);
					}
				},1000);
			}
		}
	}

	/**
	 * The adapter is cleared here because MSG_REFRESH adds to the adapter instead of replacing its
	 * contents.
	 */
	private void refreshData() {
		adapter.clear();
		isRefresh = true;
		listView.showRefreshView();
		messageHander.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Leaves isRefresh false, so every later header pull keeps loading older history.
	 */
	private void getMoreData() {
		isRefresh = false;
		listView.showRefreshView();
		messageHander.sendEmptyMessageAtTime(MSG_MORE, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in initData and stops any recording along with its
		// volume poll.
		unregisterReceiver(receiverMessage);
		unregisterReceiver(receiverSendResult);
		stopVoice();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the emoticon or tool grid; only when it is hidden does it set
		// RESULT_OK and leave.
		if(faceGrid.getVisibility() == View.VISIBLE){
			faceGrid.setVisibility(View.GONE);
		}else{
			IMActivity.this.setResult(RESULT_OK);
			super.onBackPressed();
		}
	}
	
	/**
	 * Any running recorder is stopped before a new one starts at path, then the volume poll
	 * begins.
	 */
	private void startVoice(String path){
		soundUtil.stop();
		soundUtil.start(path);
		voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
	}
	
	/**
	 * Exceptions from stopping the recorder are ignored, so the volume icon is always reset to its
	 * lowest level.
	 */
	private void stopVoice(){
		voiceHandler.removeCallbacks(updateVolumeTask);
		try {
			soundUtil.stop();
		} catch (Exception ignored) {
			
		}
		volume.setImageResource(R.drawable.amp1);
	}
	
	/**
	 * 更新音量显示
	 * @param signalEMA
	 */
	private void updateVolumeDisplay(final double signalEMA){
		// The amplitude is cut to an int and mapped in pairs: 0–1 amp1, 2–3 amp2, up to 10–11
		// amp6; 12 or more, or a negative result, shows amp7. For example 5.8 becomes 5 and shows
		// amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	/**
	 * Records only while the voice bar is shown. Down inside the bar starts a clip, and up
	 * finishes it: the clip is sent, or discarded when the finger is at or above del_Y.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(btn_voice_show){
			// A cancelled gesture resets the button and popup and stops the recorder without
			// deleting its file.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture resets the bar and popup and stops the recorder, but leaves
				// the file on disk.
				stopVoice();
				voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_normal);  
				voice_content_layout.setText("按住说话"); 
				voice_popup.setVisibility(View.GONE);  
				this.flag = 1;
				isShort = false;
				return super.onTouchEvent(event);
			}
			//sd卡是否存在  
			if(!FileUtil.isSDCARDMounted()){  
				Toast.makeText(this,"No SDCard",Toast.LENGTH_LONG).show();  
				return result;   
			}  
			int[] location = new int[2];
			voice_content_layout.getLocationInWindow(location);
			int voice_content_X = location[0];
			int voice_content_Y = location[1];
			
			int del_Y = voice_content_Y - CANCEL_DISTANCE;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {  
				// Recording starts only when the touch is below and to the right of the bar's
				// top-left corner in window coordinates.
				if(event.getY()>voice_content_Y && event.getX()>voice_content_X){
					voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_second);  
					voice_content_layout.setText("松开结束");  
					voice_popup.setVisibility(View.VISIBLE);  
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_alert.setVisibility(View.GONE);
					// 开始记录语音  
					doCancelVoice(true);
					voiceHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					startVoiceT = System.currentTimeMillis();  
					// Each clip gets its own .amr file named after its start time in milliseconds.
					voicePath=new File(CorePreferences.getAppTmpSDPath(),startVoiceT + ".amr").getAbsolutePath();
					startVoice(voicePath);
					flag = 2;  
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP&& flag == 2) {  
				voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_normal);   
				voice_content_layout.setText("按住说话");
				if (event.getY() <= del_Y) {// 放弃录音  
					voice_popup.setVisibility(View.GONE);  
					// 放弃录音  
					stopVoice();
					flag = 1;  
					File file = new File(voicePath);
					if (file.exists()) {  
						file.delete();  
					}  
				} else {// 发送语音  
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();  
					flag = 1;
					// Whole seconds, rounded down: 900 ms gives 0, below shortTime 1, so the clip
					// is rejected; 1500 ms gives 1 and is sent. A rejected clip shows the alert,
					// and the recorder is stopped only when the 500 ms timer fires.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);  
					if (time < shortTime) {  
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_alert.setVisibility(View.VISIBLE);
						voiceHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voice_rcd_hint_alert.setVisibility(View.GONE);
								voice_popup.setVisibility(View.GONE);
								isShort = false;
								stopVoice();
							}
						}, 500);
						return result;
					}
					// 停止录音  
					stopVoice();
					voice_popup.setVisibility(View.GONE);
					File file = new File(voicePath);
					if (file.exists()) {  
						doSendVoice(voicePath);
					} else {  
						ActivityUtil.showToast(thisInstance,"录音过程中发生错误，请检查SD卡是否存在或者录音权限");
					} 
				}  
			}
			// After every event the popup shows the recording view while the finger is below del_Y
			// and the cancel view above it, so sliding up shows whether a release will discard.
			if(event.getY()>del_Y){  
				doCancelVoice(true);
			}else{   
				doCancelVoice(false);
			}  
		}
	    result = super.onTouchEvent(event);  
	    return result;  
	}
	
	/**
	 * true shows the level meter and its hint, false shows the cancel image and its hint; the
	 * parameter hides the flag field inside this method.
	 */
	private void doCancelVoice(boolean flag){
		if(flag){
			voice_pop_record_ll.setVisibility(View.VISIBLE);
			voice_pop_tv_do.setVisibility(View.VISIBLE);
			voice_pop_imageView_cancel.setVisibility(View.GONE);  
			voice_pop_tv_undo.setVisibility(View.GONE);  
		}else{  
			voice_pop_record_ll.setVisibility(View.GONE);
			voice_pop_tv_do.setVisibility(View.GONE);
			voice_pop_imageView_cancel.setVisibility(View.VISIBLE);  
			voice_pop_tv_undo.setVisibility(View.VISIBLE);  
		} 
	}
	
	/**
	 * Any touch-down outside the send area hides the grid and the keyboard while focus exists; the
	 * event is still dispatched normally afterward.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null&& this.getCurrentFocus().getWindowToken() != null) {
				Rect rect = getHitRect(sendLayout);
				
				if(!rect.contains((int)ev.getX(), (int)ev.getY())){
					faceGrid.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public Rect getHitRect(View child) {
		Rect frame = new Rect();
		child.getHitRect(frame);
		// Touches up to 200 px below sendLayout also count as inside the send area.
		frame.bottom = frame.bottom+200;
		return frame;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice playback started through MediaUtil once the screen is no longer visible.
		MediaUtil.getInstance().stopPlay();
	}
	
}
