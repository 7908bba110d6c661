/*
 * Runs a one-to-one chat screen with a single other profile. It builds that profile from the
 * intent extras or the profile cache and shows the stored conversation through a cursor loader,
 * which is re-triggered after incoming messages, acks, receipts, poll results and deletions. It
 * sends text, pictures, video, locations and private-picture requests through the chat client,
 * after checkCanSend and canSendMessage have passed. Background task results come back as EventBus
 * events handled on the main thread. While the screen is resumed, a timer polls the chat every 60
 * seconds, starting only after the first load finishes.
 */
package mobi.zalmerix.Smax.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.adapter.MessageAdapter;
import mobi.zalmerix.Smax.api.ApiClient;
import mobi.zalmerix.Smax.chat.ChatClient;
import mobi.zalmerix.Smax.chat.ChatMessage;
import mobi.zalmerix.Smax.chat.LocationMessage;
import mobi.zalmerix.Smax.chat.NotificationMessage;
import mobi.zalmerix.Smax.chat.PendingMessage;
import mobi.zalmerix.Smax.chat.PrivatePictureMessage;
import mobi.zalmerix.Smax.entity.Profile;
import mobi.zalmerix.Smax.entity.ProfileBase;
import mobi.zalmerix.Smax.notification.SmaxGcmListenerService;
import mobi.zalmerix.Smax.tasks.ChargeCreditsTask;
import mobi.zalmerix.Smax.tasks.ChatPollTask;
import mobi.zalmerix.Smax.tasks.DeleteChatTask;
import mobi.zalmerix.Smax.tasks.LoadProfileTask;
import mobi.zalmerix.Smax.tasks.SendPendingMessageTask;
import mobi.zalmerix.Smax.tasks.SendPictureTask;
import mobi.zalmerix.Smax.tasks.SendVideoTask;
import mobi.zalmerix.Smax.ui.AppUtils;
import mobi.zalmerix.Smax.ui.MessageDialog;
import mobi.zalmerix.Smax.ui.ProgressDialogFragment;
import mobi.zalmerix.Smax.ui.UriUtils;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jxmpp.jid.Jid;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatActivity extends BaseChatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Target profile for the next picture or video upload. checkCanSend and the upload success
     * events set it, it is saved as JSON across recreation, and the video path clears it once its
     * task starts.
     */
    private ProfileBase savedProfile;

    private MessageAdapter adapter;

    /**
     * Comes from the intent extra. The first poll event for this profile consumes it once, resets
     * it and calls requestPrivatePictures.
     */
    private boolean askForPrivatePictures = false;

    private EditText messageInput;

    /**
     * -1 means there is nothing to restore. onCreate applies a value of 0 or more with
     * setSelection and resets it to -1; onDestroy records a value only when the first visible row
     * is 0.
     */
    private int scrollPosition = -1;

    private ListView messageList;

    private TextView pseudoView;

    private ProgressDialogFragment progressDialog;

    private ImageButton sendButton;

    /**
     * Coordinates picked through request 103. They are held until onChatStateLoaded sees a
     * connected chat, sends them and clears the field.
     */
    private Location location;

    private PopupWindow optionsPopup;

    private View progressView;

    private View certificationNotice;

    private TextView hintView;

    /**
     * When true, checkCanSend refuses with profile_deleted before running any other check.
     */
    private boolean profileDeleted = false;

    /**
     * Video messages waiting to be re-sent, in arrival order. Each delayed post sends and removes
     * the head; onPause empties the list.
     */
    private List<PendingMessage> pendingMessages = new ArrayList<PendingMessage>();

    /**
     * True once a credit was charged for this chat or none is needed. It is set by loadChatState,
     * set optimistically by payForChat and reset by a failed charge event.
     */
    private boolean chatPaid = false;

    /**
     * Whether the other side has replied. When true it unlocks the input, lifts the
     * five-unanswered-messages limit and allows media to a profile with gender "f".
     */
    private boolean hasReplied = false;

    /**
     * Copied from the latest poll status. Together with hasReplied and the user's certification it
     * decides whether typing is allowed.
     */
    private boolean newChatAllowed = false;

    /**
     * Premium flag from the latest poll event. It is passed into every outgoing message and upload
     * task.
     */
    private boolean isPremium = false;

    private TextView blockMenuItem;

    private View menuButton;

    private View onlineIndicator;

    private Profile profile;

    /**
     * A fresh task is built in each onResume and cancelled in onPause, because a
     * java.util.TimerTask cannot be scheduled again once it has been scheduled or cancelled.
     */
    private TimerTask pollTask;

    /**
     * Set by onResume so that exactly one later onLoadFinished schedules pollTask and then clears
     * the flag.
     */
    private boolean timerPending;

    public ChatActivity() {
        super(true, "chat", "chat_1to1", false);
    }

    /**
     * Upload result for a picture. On success canSendMessage runs again before the returned
     * profile is stored and a credit is charged. A failure shows the server's text if there is one
     * and otherwise the generic error handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SendPictureTask.SendPictureEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (event.success) {
            if (!canSendMessage()) {
                return;
            }
            setSavedProfile(event.profile);
            payForChat();
        } else {
            if (event.errorMessage != null) {
                MessageBar.make(this, event.errorMessage, 0).show();
            } else {
                handleError(event.error);
            }
        }
    }

    /**
     * Only messages whose profile id matches this chat are handled here; all others go to the base
     * class. An incoming message marks the chat as replied and sends a receipt for its id. Any
     * matching message unlocks the input, and a private-picture message drops the cached profile
     * so later lookups do not return the old copy.
     */
    @Override
    public void onChatMessage(final ChatMessage message, long time) {
        App.log("ChatActivity", "onChatMessage() " + message.getProfileId() + "/" + profile);
        if (message.getProfileId().equals(profile.getId())) {
            if (!message.isOutgoing()) {
                hasReplied = true;
                chatClient.sendReceipt(message.getProfileId(), message.getMessageId());
            }
            // When new chats are allowed the input is already enabled by the poll handler, so only
            // the restricted case has to be unlocked here.
            if (!newChatAllowed) {
                messageInput.setEnabled(true);
                certificationNotice.setVisibility(View.GONE);
            }
            if (message instanceof PrivatePictureMessage) {
                App.removeCachedProfile(profile.getId());
            }

            getSupportLoaderManager().a(0, null, this);
        } else {
            super.onChatMessage(message, time);
        }
    }

    /**
     * The base class handles the ack first. For this profile, a non-null reason is shown, a
     * positive status marks the profile online, and the list reloads so the message state is
     * refreshed.
     */
    @Override
    public void onChatMessageAck(String pid, boolean status, String reason) {
        super.onChatMessageAck(pid, status, reason);
        App.log("ChatActivity", "onChatMessageAck " + pid + String.valueOf(status));

        if (pid.equals(profile.getId())) {
            if (reason != null) {
                MessageBar.make(this, reason, 0).show();
            }
            if (status) {
                profile.setOnline(true);
            }
            getSupportLoaderManager().a(0, null, this);
        }
    }

    /**
     * Keeps the upload target across recreation while the camera, gallery or video screen is in
     * front; onCreate reads it back as a Profile.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (savedProfile != null) {
            outState.putString("chat_with_profile", App.getGson().toJson(savedProfile));
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Typing is enabled only for a certified user or after a reply, while the send button is
     * always re-enabled. The progress view hides because the connection is now open.
     */
    @Override
    public void onChatOpen() {
        super.onChatOpen();
        App.log("ChatActivity", "onChatOpen");

        if (App.currentUser.isCertified() || hasReplied) {
            messageInput.setEnabled(true);
        }
        sendButton.setEnabled(true);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each media and action button passes through checkCanSend first; its two flags mark
        // picture or video so that the media-specific rules apply.
        switch (view.getId()) {
        case R.id.btnAskPrivatePicture:
            if (checkCanSend(false, false)) {
                requestPrivatePictures();
            }
            break;

        // The progress text follows the current block state. The outcome arrives later as a
        // RosterChangeEvent, which dismisses the dialog, so only a thrown exception dismisses it
        // here and reports the chat server as unreachable.
        case R.id.btnBlock: {
            if (ChatClient.isBlocked(profile.getId())) {
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.unblock_progress), true);
            } else {
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.block_progress), true);
            }
            showDialog(progressDialog, "progress");
            try {
                if (ChatClient.isBlocked(profile.getId())) {
                    chatClient.unblock(profile.getId(), apiClient);
                } else {
                    chatClient.block(profile.getId(), apiClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                MessageBar.make(this, R.string.error_server_chat_unreachable, -1).show();
            }
            if (optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
            break;
        }

        case R.id.btnGallery:
            if (checkCanSend(true, false)) {
                pickPicture();
            }
            break;
        case R.id.btnPhoto:
            if (checkCanSend(true, false)) {
                takePicture();
            }
            break;
        case R.id.btnVideo:
            if (checkCanSend(false, true)) {
                this.startVideoCapture();
            }
            break;
        case R.id.btnSendMsg:
            sendTextMessage();
            break;

        // Opens the location picker with request 103. The chosen point is sent later from
        // onChatStateLoaded.
        case R.id.btnGeoloc:
            if (checkCanSend(false, false)) {
                startActivityForResult(ExploreActivity.createIntent(this, profile), 103);
            }
            break;

        case R.id.btnDeleteChat:
            confirmDeleteChat();
            if (optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
            break;

        case R.id.btnReportAbuse:
            if (optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
            startActivity(ReportActivity.createIntent((Context) this, profile.getId(), profile.getUsername()));
            break;

        // The label is refreshed each time the menu opens because the block state may have
        // changed. The popup shows 5 dp left of and 5 dp below the menu button.
        case R.id.btnMenu:
            if (ChatClient.isBlocked(profile.getId())) {
                blockMenuItem.setText(R.string.unblock);
            } else {
                blockMenuItem.setText(R.string.block);
            }
            optionsPopup.showAsDropDown(menuButton, -DisplayUtils.dpToPx(this, 5), DisplayUtils.dpToPx(this, 5));
            break;

        case R.id.txtGoToCertification:
            startActivity(new Intent(this, CertificationActivity.class));
            break;

        // Opens the partner's profile only when one is loaded; the pseudo label is clickable from
        // onCreate onward.
        case R.id.txtChatPseudo:
            if (profile != null) {
                startActivity(ProfileActivity.createIntent(this, profile, true, false, "profile"));
            }
            break;

        default:
            break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatClient.RosterChangeEvent event) {
        // A null list carries nothing to match, so the event is ignored.
        if (event.jids == null) {
            return;
        }

        // For each changed jid whose u() value equals this profile id, the block progress dialog
        // closes. The message reports the state read back from ChatClient.isBlocked, so it
        // reflects the state after the change.
        for (Jid jid : event.jids) {
            if (jid.u() != null && jid.u().equals(profile.getId())) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (ChatClient.isBlocked(profile.getId())) {
                    MessageBar.make(this, String.format(getString(R.string.s_now_blocked), profile.getUsername()),
                            -1).show();
                } else {
                    MessageBar.make(this, String.format(getString(R.string.s_now_unblocked), profile.getUsername()),
                            -1).show();
                }
            }
        }

    }

    /**
     * If either the camera or the audio permission is not granted, both are requested together
     * under code 125, and onRequestPermissionsResult retries the capture. Otherwise
     * VideoCaptureActivity starts with request 35, which onActivityResult handles.
     */
    private void startVideoCapture() {
        if (androidx.core.content.b_2.b(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.b_2.b(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 125);
        } else {
            Intent intent = new Intent(this, VideoCaptureActivity.class);
            startActivityForResult(intent, 35);
        }
    }

    /**
     * Calls startVideoCapture again only when every requested permission was granted; otherwise
     * nothing more is asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 125:
                // An empty result array counts as not granted; any single denied entry then turns
                // granted false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    startVideoCapture();
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The whole profile is serialized to JSON under "profile". onCreate prefers it over pid and
     * pseudo and still replaces it with a full cached Profile when there is one.
     */
    public static Intent createIntentForProfile(Context context, ProfileBase profile, boolean showProgress,
            boolean showPrivatePicturesHint, boolean askForPrivatePictures) {
        Intent intent = new Intent(context, ChatActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("profile", App.getGson().toJson(profile));
        bundle.putBoolean("showProgress", showProgress);
        bundle.putBoolean("showPrivatePicturesHint", showPrivatePicturesHint);
        bundle.putBoolean("askForPrivatePictures", askForPrivatePictures);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Carries only the id and the username. onCreate then builds a bare Profile, and because it
     * lacks portfolio counts or an avatar, a LoadProfileTask fills it in.
     */
    public static Intent createIntentForPid(Context context, String pid, String username, boolean showProgress) {
        Intent intent = new Intent(context, ChatActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("pseudo", username);
        bundle.putString("pid", pid);
        bundle.putBoolean("showProgress", showProgress);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);

        // Restores the upload target stored by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("chat_with_profile")) {
            savedProfile = App.getGson().fromJson(savedInstanceState.getString("chat_with_profile"), Profile.class);
        }

        // Both intent factories always put extras, so getExtras is expected to be non-null here.
        askForPrivatePictures = getIntent().getExtras().getBoolean("askForPrivatePictures", false);

        profile = new Profile();
        if (getIntent().hasExtra("profile")) {
            profile = App.getGson().fromJson(getIntent().getExtras().getString("profile"), Profile.class);
        } else {
            profile.setId(getIntent().getExtras().getString("pid"));
            profile.setUsername(getIntent().getExtras().getString("pseudo"));
        }
        // A cached entry replaces the intent profile only when it is a full Profile and not just a
        // ProfileBase.
        if (App.isProfileCached(profile.getId())) {
            ProfileBase fromCache = App.getCachedProfile(profile.getId());

            if (fromCache instanceof Profile) {
                profile = (Profile) fromCache;
            }
        }

        adapter = new MessageAdapter(getContext(), profile, null);
        progressView = findViewById(R.id.prgChat);

        // The options popup is built once and is focusable and outside-touchable, so taps
        // elsewhere close it. Its delete, block and report items route back to onClick.
        View layout = getLayoutInflater().inflate(R.layout.chat_options_menu, null, false);

        optionsPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setFocusable(true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.findViewById(R.id.btnDeleteChat).setOnClickListener(this);
        blockMenuItem = (TextView) layout.findViewById(R.id.btnBlock);
        blockMenuItem.setOnClickListener(this);
        layout.findViewById(R.id.btnReportAbuse).setOnClickListener(this);

        // A full profile load runs only when the id is known and the counts or the avatar are
        // missing. Its result comes back as a ProfileLoadedEvent.
        if ((profile.getId() != null) && (profile.getPorfolioCounts() == null || profile.getAvatar() == null)) {
            progressView.setVisibility(View.VISIBLE);
            new LoadProfileTask(apiClient).execute(new String[] { profile.getId() });
        }

        messageList = (ListView) findViewById(R.id.listViewChat);
        // Together with stackFromBottom below, new rows appear at the bottom and the list scrolls
        // to them whenever the data changes.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messageInput = (EditText) findViewById(R.id.edtSendMsg);
        messageInput.setOnEditorActionListener(this);

        hintView = (TextView) findViewById(R.id.txtHint);
        hintView.setVisibility(View.GONE);

        menuButton = findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);

        // French strings take only the username. Other languages also get a pronoun: "her" when
        // the gender is "f", otherwise "his", used in both hint lines.
        if (getResources().getConfiguration().locale.getLanguage().equals("fr")) {
            hintView.setText(getString(R.string.do_you_want_private_pictures) + "\n"
                    + String.format(getString(R.string.chat_before_asking_private_pictures), profile.getUsername()));
        } else {
            String pronoun = "his";
            if (profile.getGender().equals("f")) {
                pronoun = "her";
            }
            hintView.setText(String.format(getString(R.string.do_you_want_private_pictures), pronoun) + "\n"
                    + String.format(getString(R.string.chat_before_asking_private_pictures_en), profile.getUsername(),
                    pronoun));
        }
        // For a user whose gender is "f", the adapter's acceptance flag comes from the stored
        // acceptance for this profile; for any other user it is always true.
        adapter.setChatAccepted(App.currentUser.getGender().equals("f") ? memory.isChatAccepted(profile.getId()) : true);

        if (messageList.getAdapter() == null) {
            messageList.setAdapter(adapter);
        }

        // Restores the recorded scroll position once, then marks it as consumed.
        if (scrollPosition >= 0) {
            messageList.setSelection(scrollPosition);
            scrollPosition = -1;
        }

        messageList.setStackFromBottom(true);
        messageList.setFocusable(false);
        messageList.setOnItemLongClickListener(this);
        messageList.setOnItemClickListener(this);
        messageList.setClickable(false);

        onlineIndicator = findViewById(R.id.vOnline);
        onlineIndicator.setVisibility(View.GONE);

        sendButton = (ImageButton) findViewById(R.id.btnSendMsg);
        sendButton.setOnClickListener(this);

        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnPhoto).setOnClickListener(this);
        findViewById(R.id.btnVideo).setOnClickListener(this);
        findViewById(R.id.btnGeoloc).setOnClickListener(this);

        findViewById(R.id.btnAskPrivatePicture).setOnClickListener(this);

        certificationNotice = findViewById(R.id.llAcceptOnlyFromCertified);
        certificationNotice.setVisibility(View.GONE);
        TextView goToCertification = (TextView) findViewById(R.id.txtGoToCertification);
        goToCertification.setText(String.format(getString(R.string.certificate_to_talk_to_s), profile.getUsername()));
        goToCertification.setOnClickListener(this);

        TextView acceptOnlyFromCertified = (TextView) findViewById(R.id.txtAcceptOnlyFromCertified);
        acceptOnlyFromCertified.setText(String.format(getString(R.string.s_accept_only_messages_from_certified),
                profile.getUsername()));

        pseudoView = (TextView) findViewById(R.id.txtChatPseudo);
        pseudoView.setText(profile.getUsername().toUpperCase());
        pseudoView.setOnClickListener(this);

        // Stays visible until the chat is connected and a load or poll hides it.
        progressView.setVisibility(View.VISIBLE);

        // The hint fades out on its own after a delay; see showHintAnimation.
        if (getIntent().getExtras().getBoolean("showPrivatePicturesHint", false)) {
            showHintAnimation();
        }
    }

    /**
     * Drops the list and the adapter so that loader callbacks arriving later, which check adapter
     * for null, return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Records a position only when the list is at its top, so the stored value is 0 in that
        // case.
        if (messageList.getFirstVisiblePosition() == 0) {
            scrollPosition = messageList.getFirstVisiblePosition();
        }

        messageList = null;
        adapter = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageAdapter.ImageClickEvent event) {
        openMedia(UriUtils.parse("file://" + event.path), "image");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageAdapter.ProfileClickEvent event) {
        // Clicking the user's own id opens their own profile; any other id opens this chat's
        // partner.
        if (event.profileId.equals(App.currentUser.getId())) {
            startActivity(ProfileActivity.createIntent(this, App.currentUser, true, false));
        } else {
            startActivity(ProfileActivity.createIntent(this, profile, true, false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageAdapter.VideoIntentEvent event) {
        startActivity(event.intent);
    }

    /**
     * The progress view hides only when the chat is connected. On success the loaded profile
     * replaces the current one in both the activity and the adapter before the list reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadProfileTask.ProfileLoadedEvent event) {
        if (chatClient != null && chatClient.isConnected()) {
            progressView.setVisibility(View.INVISIBLE);
        }

        if (event.success) {
            profile = event.profile;
            adapter.setProfile(profile);
            getSupportLoaderManager().a(0, null, this);
        } else {
            handleError(event.error);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id and args are ignored, and every load reads the current profile field. A null profile
        // yields a null cursor; otherwise the conversation is marked read on each load before its
        // messages are returned.
        return new CursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                if (profile == null) {
                    return null;
                }

                String profileId = profile.getId();

                memory.markAsRead(profileId);
                EventBus.getDefault().c(new MenuActivity.EmptyEvent());

                return memory.getMessages(profileId, true);
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Only the IME send action is consumed; any other action returns false so the default
        // handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendTextMessage();
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
        // getMessage may return null for a row, which ends the click.
        final ChatMessage message = adapter.getMessage(position);

        if (message == null) {
            return;
        }

        // Only messages with status 3 open a dialog, titled with the sending-failed text.
        if (message.getStatus() == 3) {
            CharSequence[] items = { getString(R.string.resend), getString(R.string.remove_message) };
            AppUtils.createListDialog(getString(R.string.sending_failed), items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0: // resend
                        // Resending deletes the stored copy first so the failed entry is not
                        // listed next to the new one. Removing deletes it and reloads the list.
                        memory.deleteMessage(message.getLocalId());
                        sendMessage(message);
                        break;
                    case 1:
                        memory.deleteMessage(message.getLocalId());
                        getSupportLoaderManager().a(0, null, ChatActivity.this);
                        break;
                    default:
                        break;
                    }
                }
            }).show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ChatMessage message = adapter.getMessage(position);

        // allow only copy of text message
        if (message == null || !(message instanceof NotificationMessage)) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(((NotificationMessage) message).getText());
        MessageBar.make(ChatActivity.this, R.string.message_copied, -1).show();

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Location result: missing extras default to 0 for both coordinates. The point is not sent
        // here but waits for onChatStateLoaded.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK && data != null) {
            location = new Location("dummy");
            location.setLatitude(data.getDoubleExtra("latitude", 0d));
            location.setLongitude(data.getDoubleExtra("longitude", 0d));
        } else if (requestCode == 35) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                Uri videoPath = data.getData();

                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_video_progress), false);
                showDialog(progressDialog, "progress");

                App.log("video capture path", videoPath.getPath());

                // The task receives the current target, which is cleared right after.
                new SendVideoTask(getContext(), apiClient, savedProfile, isPremium).execute(videoPath);
                savedProfile = null;
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showError(R.string.error_video_capture);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Code 20 sends pictureFile as is. Code 30 first copies the returned content URI
                // into pictureFile, creating that file if needed.
                if (requestCode == 20) {
                    sendPicture();
                } else if (requestCode == 30) {
                    if (pictureFile == null) {
                        createPictureFile();
                    }

                    if (data.getData() != null) {
                        try {
                            DisplayUtils.copyToFile(getContentResolver().openInputStream(data.getData()), pictureFile.getPath());
                            App.log("EditPicturesActivity", "uri " + pictureFile.getPath());
                            sendPicture();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a returned URI nothing is sent and the file reference is
                        // dropped.
                        pictureFile = null;
                    }
                }
            } else if (pictureFile != null) {
                try {
                    new File(pictureFile.getPath()).delete();
                    pictureFile = null;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows an upload dialog, starts SendPictureTask with the current file and target, and clears
     * pictureFile so the next capture uses a new file. The outcome comes back as a
     * SendPictureEvent.
     */
    public void sendPicture() {
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.send_picture_progress), false);
        showDialog(progressDialog, "progress");

        new SendPictureTask(getContext(), apiClient, savedProfile, isPremium).execute(pictureFile);
        pictureFile = null;
    }

    /**
     * Releases the adapter's cursor and shows progress until a new load arrives. It returns early
     * once the views are gone.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        App.log("ChatActivity", "onLoaderReset()");
        if (progressView == null) {
            return;
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Returns early after onDestroy has cleared the adapter.
        if (adapter == null || progressView == null) {
            return;
        }

        if (chatClient != null && chatClient.isConnected()) {
            progressView.setVisibility(View.GONE);
        }

        adapter.swapCursor(data);

        // The first finished load after each resume starts the poll: delay 0, then every 60000 ms,
        // one minute apart. A scheduling exception, for example on a cancelled timer or task, is
        // only printed.
        if (timerPending) {
            timerPending = false;
            try {
                timer.scheduleAtFixedRate(pollTask, 0, 60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // All three steps share one try block, so an exception in one skips the steps after it,
        // and the exception is swallowed.
        try {
            optionsPopup.dismiss();
            pendingMessages.clear();
            pollTask.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every queued handler callback, including delayed pending-video sends and
        // retries, and posted state and hint results.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        timerPending = true;
        // Each run starts a ChatPollTask on the shared thread pool. Its result comes back as a
        // ChatPollEvent.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                new ChatPollTask(apiClient, memory, profile, chatClient)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        };

        // Reloading here lets onLoadFinished see timerPending and start the poll.
        getSupportLoaderManager().a(0, null, this);
    }

    @Override
    protected void onChatReady() {
        super.onChatReady();
        loadChatState();
    }

    /**
     * Disables sending while state is read on a background thread, then calls onChatStateLoaded on
     * the main thread through the handler.
     */
    private void loadChatState() {
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
        new Thread() {
            @Override
            public void run() {
                if (profile == null) {
                    return;
                }
                // A charge is tracked for a partner with gender "f", or for a male partner when
                // the user is male too. For example, a male partner and a female user make
                // chatPaid true without a lookup.
                if (profile.getGender().equals("f") || profile.getGender().equals("m") && App.currentUser.getGender().equals("m")) {
                    chatPaid = memory.isChatPaid(profile.getId());
                } else {
                    chatPaid = true;
                }

                if (profile != null) {
                    hasReplied = memory.hasReplied(profile.getId());
                }

                // A stored receipt is sent and cleared only when the chat is available; otherwise
                // it stays stored for a later attempt.
                String pendingMessage = memory.getPendingReceipt(profile.getId());

                if (!TextUtils.isEmpty(pendingMessage) && isChatAvailable()) {
                    chatClient.sendReceipt(profile.getId(), pendingMessage);
                    memory.clearPendingReceipt(profile.getId());
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChatStateLoaded();
                    }
                });
            }
        }.start();
    }

    /**
     * Re-enables sending, then stops unless the chat is connected and the views still exist. In
     * that case it hides progress and sends any location held from the picker.
     */
    private void onChatStateLoaded() {
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        if (!(chatClient != null && chatClient.isConnected()) || progressView == null) {
            return;
        }

        progressView.setVisibility(View.INVISIBLE);

        App.log("ChatActivity", "mChatPaid=" + String.valueOf(chatPaid));

        if (location != null) {
            sendLocation(location.getLatitude(), location.getLongitude());
            location = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatPollTask.ChatPollEvent event) {
        // Polls for other profiles are ignored. An error is handled, but processing still goes on
        // with the returned profile.
        if (!event.profile.getId().equals(profile.getId())) {
            return;
        }

        if (event.error != null) {
            handleError(event.error);
        }

        progressView.setVisibility(View.GONE);
        if (event.profile != null) {
            profile = event.profile;

            // When a cached copy exists, only liked, match, username and avatar are merged into it
            // before re-caching; otherwise the polled profile itself is cached.
            if (App.isProfileCached(profile.getId())) {
                ProfileBase cachedProfile = App.getCachedProfile(profile.getId());
                cachedProfile.setLiked(profile.isLiked());
                cachedProfile.setIsMatch(profile.isMatch());
                cachedProfile.setUsername(profile.getUsername());
                cachedProfile.setAvatar(profile.getAvatar());
                App.cacheProfile(cachedProfile);
            } else {
                App.cacheProfile(profile);
            }
        } else {
            App.removeCachedProfile(profile.getId());
        }

        pseudoView.setText(profile.getUsername().toUpperCase());

        // Status 0 hides the indicator, 1 shows the online-recently drawable, and 2 and 3 show the
        // online drawable; other values leave it as it is.
        switch (event.profile.getOnlineStatus()) {
        case 0:
            onlineIndicator.setVisibility(View.GONE);
            break;
        case 1:
            onlineIndicator.setVisibility(View.VISIBLE);
            onlineIndicator.setBackgroundResource(R.drawable.online_recently);
            break;
        case 2:
        case 3:
            onlineIndicator.setVisibility(View.VISIBLE);
            onlineIndicator.setBackgroundResource(R.drawable.online);
            break;
        default:
            break;
        }

        // New messages reload the list. Otherwise the list is only redrawn when event.online
        // differs from the just-assigned profile's online flag.
        if (event.hasNewMessages) {
            getSupportLoaderManager().a(0, null, this);
        } else if (event.online != profile.isOnline() && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        newChatAllowed = event.status.isNewChatAllowed();
        isPremium = event.premium;

        // Typing is locked, with the certification notice shown, only while new chats are not
        // allowed and no reply has come.
        if (!event.status.isNewChatAllowed() && !hasReplied) {
            messageInput.setEnabled(false);
            certificationNotice.setVisibility(View.VISIBLE);
        } else {
            messageInput.setEnabled(true);
            certificationNotice.setVisibility(View.GONE);
        }

        // The intent's request for private pictures runs once, after the first poll has filled in
        // the status.
        if (askForPrivatePictures) {
            askForPrivatePictures = false;
            requestPrivatePictures();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SmaxGcmListenerService.CertificationEvent event) {
        // After the base handling, a positive certification unlocks typing and hides the notice.
        super.onMessageEvent(event);

        if (event.certified) {
            messageInput.setEnabled(true);
            certificationNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a profile or an input. Next checkCanSend must pass, and empty text is
     * ignored. The text goes out as a NotificationMessage; the input is cleared and then the chat
     * is charged if it is still unpaid.
     */
    private void sendTextMessage() {
        if (profile == null || messageInput == null) {
            return;
        }

        if (!checkCanSend(false, false)) {
            return;
        }

        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            return;
        }

        NotificationMessage message = new NotificationMessage(profile.getId(), isPremium, App.currentUser, hasReplied);
        message.setText(messageInput.getText().toString());

        sendMessage(message);
        messageInput.getText().clear();

        payForChat();
    }

    /**
     * Checks run in order and the first failure shows its own message and returns false: network,
     * avatar moderation, certification, the unanswered limit, then credits.
     */
    private boolean canSendMessage() {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            showError(R.string.error_network_unavalaible);
            return false;
        }

        if (!ApiClient.isAvatarAccepted()) {
            showError(R.string.chat_not_allowed_avatar_moderation_pending);
            return false;
        }

        // The certification prompt is shown only when the user is not certified, new chats are not
        // allowed and no reply has come.
        if (!App.currentUser.isCertified() && !newChatAllowed && !hasReplied) {
            showCertificationPrompt();
            return false;
        }

        // Without a reply, five or more rows in the list block sending; for example four rows
        // still allow a fifth message.
        if (!hasReplied && adapter.getCount() >= 5) {
            showError(R.string.unanswerd_chat_messages_limit_reached);
            return false;
        }

        // A zero credit total blocks only unpaid chats. The dialog offers the premium screen.
        if (!chatPaid && App.currentUser.getCreditsCounters().getTotal() == 0) {
            showDialog(MessageDialog.newInstance(getString(R.string.no_more_credits), getString(R.string.ok),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(PremiumActivity.createIntent(ChatActivity.this, false));
                        }
                    }, null, "", null, true), "get_credits");
            return false;
        }

        return true;
    }

    private void showCertificationPrompt() {
        showDialog(MessageDialog.newInstance(getString(R.string.certificate_your_profile), getString(R.string.now),
                getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(ChatActivity.this, CertificationActivity.class));
                    }
                }, null, "", null, true), "certif");
    }

    /**
     * Charges one credit at most once per chat. chatPaid turns true right away so further sends do
     * not start another charge before the result arrives; a failed charge event resets it.
     */
    private void payForChat() {
        App.log("ChatActivity", "payForChat mChatPaid=" + String.valueOf(chatPaid));
        if (!chatPaid) {
            new ChargeCreditsTask(apiClient, memory, profile.getId(), 1)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            chatPaid = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChargeCreditsTask.ChargeCreditsEvent event) {
        if (event.success) {
            chatPaid = true;

            // When exactly 5 credits remain, a low-credit notice is shown. Otherwise the
            // consumed-credit notice appears at most three times in all, counted in preferences:
            // counts 0, 1 and 2 show it, and at 3 it stops.
            if (App.currentUser.getCreditsCounters().getTotal() == 5) {
                MessageBar.make(this,
                        String.format(getString(R.string.few_credits), App.currentUser.getCreditsCounters().getTotal()),
                        -1).show();
            } else if (preferences.getInt("credit_consumed_toast_shown", 0) < 3) {
                MessageBar.make(this,
                        String.format(getString(R.string.one_credit_consumed), App.currentUser.getCreditsCounters().getTotal()),
                        -1).show();
                preferences.edit()
                        .putInt("credit_consumed_toast_shown", preferences.getInt("credit_consumed_toast_shown", 0) + 1)
                        .apply();
            }
        } else {
            chatPaid = false;
            handleError(event.error);
        }
    }

    /**
     * Asks for confirmation first. Deletion runs as a DeleteChatTask, and its event closes the
     * screen.
     */
    private void confirmDeleteChat() {
        showDialog(MessageDialog.newInstance(getString(R.string.delete_msg_confirm), getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChat();
                    }
                }, null, "", null, true), "delete");
    }

    private void deleteChat() {
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.delete_msg_progress), false);
        showDialog(progressDialog, "");
        new DeleteChatTask(memory).execute(new String[] { profile.getId() });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteChatTask.DeleteChatEvent event) {
        // Any delete event closes the progress, reports deletion and finishes the activity; the
        // event contents are not checked.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        MessageBar.make(this, R.string.chat_deleted, -1).show();
        finish();
    }

    public void setSavedProfile(ProfileBase profile) {
        this.savedProfile = profile;
    }

    /**
     * A profile with zero private pictures gets a message, then canSendMessage must pass. The
     * request history is read off the main thread and the decision is made back on it.
     */
    private void requestPrivatePictures() {
        if (profile.getPorfolioCounts().getPhoto().getPrivate() == 0) {
            showMessage(String.format(getString(R.string.s_has_no_private_pictures), profile.getUsername()));
            return;
        }

        if (!canSendMessage()) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                final boolean hasAccessToPrivatePictures = memory.hasAccessToPrivatePictures(profile.getId());
                Cursor cursor = memory.getPrivatePictureRequests(profile.getId());

                int quantity = 0;
                long lastTimestamp = 0l;

                // With no stored request row, both the count and the last timestamp count as 0.
                if (cursor.getCount() == 0) {
                    quantity = 0;
                    lastTimestamp = 0;
                } else {
                    cursor.moveToFirst();

                    quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                    lastTimestamp = cursor.getLong(cursor.getColumnIndex("last_timestamp"));
                }
                cursor.close();

                final int askCount = quantity;
                final long lastAskTimestamp = lastTimestamp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Asking is allowed while the count is below the max-retry preference,
                        // which defaults to 5, and the time since the last ask is at least the
                        // delay preference, which defaults to one day. For example, 2 asks with
                        // the last 30 hours ago passes, and a timestamp of 0 always passes the
                        // delay.
                        if (askCount < preferences.getInt("ask_private_picture_max_retry", 5)) {
                            if (System.currentTimeMillis() - lastAskTimestamp >= preferences.getLong(
                                    "ask_private_picture_delay_between_each", DateUtils.DAY_IN_MILLIS)) {

                                // With existing access the request is sent; without it only the
                                // hint is shown. Both paths return before the too-many message.
                                if (hasAccessToPrivatePictures) {
                                    sendPrivatePictureRequest(profile);
                                } else {
                                    showHintAnimation();
                                }
                                return;
                            }
                        }

                        showMessage(String.format(getString(R.string.too_much_ask_for_private_access), profile.getUsername()));
                    }
                });
            }
        }.start();
    }

    /**
     * Sends an ask-type private picture message, then records the request off the main thread, so
     * the count and timestamp read by requestPrivatePictures grow.
     */
    protected void sendPrivatePictureRequest(final ProfileBase profile) {
        final PrivatePictureMessage privatePictureRequest = new PrivatePictureMessage(profile.getId(), isPremium, App.currentUser, hasReplied);
        privatePictureRequest.setText(getString(R.string.chat_message_ask_private_picture_access));
        privatePictureRequest.setAction(PrivatePictureMessage.ACTION_ASK);
        sendMessage(privatePictureRequest);

        new Thread() {
            @Override
            public void run() {
                memory.addPrivatePictureRequest(profile.getId());
            }
        }.start();
    }

    /**
     * Calls the grant API on an IO thread and observes it on the main thread. Each onNext sends a
     * grant message so the partner sees the change, and onCompleted hides the progress. An error
     * is cast to Exception and passed to handleError.
     */
    private void grantPrivateAccess() {
        progressView.setVisibility(View.VISIBLE);

        final ChatActivity self = this;
        apiClient.getService().grantPrivatePictureAccess(App.currentUser.getId(), profile.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        self.handleError((Exception) e);
                    }

                    @Override
                    public void onNext(Object response) {
                        if (chatClient != null) {
                            PrivatePictureMessage privatePictureResponse = new PrivatePictureMessage(profile.getId(), isPremium, App.currentUser,
                                    hasReplied);
                            privatePictureResponse.setText(getString(R.string.chat_message_grant_private_picture_access));
                            privatePictureResponse.setAction(PrivatePictureMessage.ACTION_GRANT);
                            sendMessage(privatePictureResponse);
                        }
                    }
                });
    }

    /**
     * Same flow as grantPrivateAccess, using the revoke API and a revoke-action message.
     */
    private void revokePrivateAccess() {
        progressView.setVisibility(View.VISIBLE);

        final ChatActivity self = this;
        apiClient.getService().revokePrivatePictureAccess(App.currentUser.getId(), profile.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        self.handleError((Exception) e);
                    }

                    @Override
                    public void onNext(Object response) {
                        if (chatClient != null) {
                            PrivatePictureMessage privatePictureResponse = new PrivatePictureMessage(profile.getId(), isPremium, App.currentUser,
                                    hasReplied);
                            privatePictureResponse.setText(getString(R.string.chat_message_revoke_private_picture_access));
                            privatePictureResponse.setAction(PrivatePictureMessage.ACTION_REVOKE);
                            sendMessage(privatePictureResponse);
                        }
                    }
                });
    }

    /**
     * The alpha is reset to 1 so that repeated calls start fully visible. After 3000 ms the hint
     * fades to 0 over 300 ms and is then set to GONE.
     */
    private void showHintAnimation() {
        hintView.setVisibility(View.VISIBLE);
        hintView.setAlpha(1f);

        ObjectAnimator animation = ObjectAnimator.ofFloat(hintView, "alpha", 1f, 0f);
        animation.setStartDelay(3000);
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        animation.start();
    }

    /**
     * Must pass canSendMessage. The coordinates go out as a LocationMessage, and the chat is then
     * charged if it is still unpaid.
     */
    private void sendLocation(double latitude, double longitude) {
        if (!canSendMessage()) {
            return;
        }

        LocationMessage message = new LocationMessage(profile.getId(), isPremium, App.currentUser, hasReplied);
        message.setLongitude(longitude);
        message.setLatitude(latitude);
        sendMessage(message);

        payForChat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageAdapter.ChatViewEvent event) {
        // "view" opens the partner's profile; the grant and revoke actions map to their API calls,
        // and any other action is ignored.
        if (event.action.equals("view")) {
            startActivity(ProfileActivity.createIntent(this, profile, true, true));
        } else if (event.action.equals(PrivatePictureMessage.ACTION_GRANT)) {
            grantPrivateAccess();
        } else if (event.action.equals(PrivatePictureMessage.ACTION_REVOKE)) {
            revokePrivateAccess();
        }
    }

    /**
     * Mirrors the picture result handling: on success canSendMessage runs again before storing the
     * profile and charging; otherwise the error is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SendVideoTask.SendVideoEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (event.success) {
            if (!canSendMessage()) {
                return;
            }
            setSavedProfile(event.profile);
            payForChat();
        } else {
            if (event.errorMessage != null) {
                MessageBar.make(this, event.errorMessage, 0).show();
            } else {
                handleError(event.error);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageAdapter.VideoPlayEvent event) {
        // Marks the video viewed and saves it on the pool thread, then opens the player titled
        // with the username and the message date. This is skipped if the profile is gone.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                event.message.setViewed(true);
                memory.saveMessage(event.message);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (profile == null) {
                    return;
                }

                Intent intent = VideoPlayActivity.createIntent((Context) ChatActivity.this, event.message.getVideoUrl(),
                        profile.getUsername() + " " + event.message.getDate());
                startActivity(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageAdapter.PendingVideoEvent event) {
        // Each message is queued once and only if its video status is not "failed". Every accepted
        // event schedules one send of the queue head after 5000 ms, so n events give n sends in
        // arrival order.
        if (!pendingMessages.contains(event.message) && !event.message.getVideoStatus().equalsIgnoreCase("failed")) {
            pendingMessages.add(event.message);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingMessages.size() > 0) {
                        new SendPendingMessageTask(apiClient, memory, pendingMessages.get(0))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        pendingMessages.remove(0);
                    }
                }
            }, 5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SendPendingMessageTask.SendPendingMessageEvent event) {
        // "ok" reloads the list, "pending" retries the same message after 15000 ms, and any other
        // status shows the video error with its code.
        if (event.response.getStatus().equals("ok")) {
            getSupportLoaderManager().a(0, null, this);
        } else if (event.response.getStatus().equals("pending")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SendPendingMessageTask(apiClient, memory, event.message).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }, 15000);
        } else {
            MessageBar.make(this, getString(R.string.error_loading_video) + "(" + event.errorCode + ")", 0).show();
        }
    }

    /**
     * Checks whether a message, photo or video can be sent to the user.
     *
     * @param picture true when sending a picture
     * @param video true when sending a video
     * @return true if sending is allowed
     */
    private boolean checkCanSend(boolean picture, boolean video) {
        if (profileDeleted) {
            showError(R.string.profile_deleted);
            return false;
        }

        // A global certification requirement blocks every send before the per-profile checks.
        if (ApiClient.isCertificationRequired()) {
            showCertificationRequired(String.format(getString(R.string.certification_mandatory_for_chat_with), profile.getUsername()));
            return false;
        }

        if (ChatClient.isBlocked(profile.getId())) {
            showError(R.string.error_recipient_blocked);
            return false;
        }

        // Media to a profile with gender "f" that has not replied is refused. An empty
        // conversation gets the first text; otherwise the second text, with the username.
        if ((picture || video) && profile.getGender().equals("f") && !hasReplied) {
            if (adapter.getCount() == 0) {
                showMessage(picture ? getString(R.string.cannot_send_picture_to_woman_not_responding_1) : getString(R.string.cannot_send_video_to_woman_not_responding_1));
            } else {
                showMessage(picture ? String.format(getString(R.string.cannot_send_picture_to_woman_not_responding_2), profile.getUsername()) :
                    String.format(getString(R.string.cannot_send_video_to_woman_not_responding_2), profile.getUsername()));
            }
            return false;
        }

        if (!canSendMessage()) {
            return false;
        }

        // On success the current profile becomes the upload target, which survives the camera or
        // gallery round trip through onSaveInstanceState.
        setSavedProfile(profile);
        return true;
    }

    /**
     * OK opens the certification screen and Later just dismisses the dialog.
     */
    private void showCertificationRequired(String message) {
        showDialog(MessageDialog.newInstance(message, getString(R.string.ok),
                getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(ChatActivity.this, CertificationActivity.class));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }, "", null, true),
                "certif");
    }

    /**
     * Sends through the chat client. While a contest exists and its period is active and enabled,
     * a background thread reports the message to the contest API unless memory already has a
     * contest message for this profile; an IOException is logged to Crashlytics.
     */
    private void sendMessage(ChatMessage message) {
        chatClient.send(message);

        if (App.contest != null && App.contest.getPeriod().isActive() && App.contest.getPeriod().isEnabled()) {
            new Thread() {
                @Override
                public void run() {
                    if (!memory.hasContestMessage(profile.getId())) {
                        try {
                            apiClient.getService().messageForContest(App.currentUser.getId(), profile.getId()).execute();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }.start();

        }
    }

    @Override
    public void onChatClose() {

    }

    /**
     * Receipts from this profile reload the list so the updated message state is shown.
     */
    @Override
    public void onChatReceipt(String pid, String text) {
        if (pid.equals(profile.getId())) {
            getSupportLoaderManager().a(0, null, this);
        }
    }
}
