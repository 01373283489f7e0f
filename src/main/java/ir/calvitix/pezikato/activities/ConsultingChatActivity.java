/*
 * Runs the chat screen for one consultation reservation, named by reserve_id from the launching
 * intent, with text messages, attachments, a voice call and, on the consultant side, an action to
 * end the session. onCreate binds the views and listeners, runs loadMessages once with the waiting
 * dialog, then starts a background loop that calls it again until onDestroy sets isDestroyed. Each
 * successful load replaces reserve with the server's reservation object. That object decides which
 * buttons are visible, whether the comment prompt appears and whom the call button dials. The
 * gallery, camera and file-picker options all set attachmentFile, which the attachment dialog's
 * send button uploads; onActivityResult and saveBitmap serve the gallery and camera paths. Sent
 * messages are not put into the list locally; they show up when a later poll returns them.
 */
package ir.calvitix.pezikato.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sinch.android.rtc.calling.Call;

import easyfilepickerdialog.kingfisher.com.library.model.DialogConfig;
import easyfilepickerdialog.kingfisher.com.library.model.SupportFile;
import easyfilepickerdialog.kingfisher.com.library.view.FilePickerDialogFragment;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.UploadUtility;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.ConsultantMessage;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.third.call.BaseActivity;
import ir.calvitix.pezikato.third.call.CallScreenActivity;
import ir.calvitix.pezikato.utils.ConsultantChatAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all chat state in fields that are shared by the UI listeners, the polling thread and the
 * network callbacks. messages is the same list object given to ConsultantChatAdapter, so it is
 * changed in place and the adapter is then notified.
 */
public class ConsultingChatActivity extends AppCompatActivity {
    RelativeLayout dw;
    /**
     * Set just before the camera intent is launched and read again in onActivityResult for request
     * code 1000, because the camera writes the photo to this URI instead of returning it in the
     * result intent.
     */
    private Uri attachCameraImageUri;
    WaitingDialog waiting;
    Context context;
    private ConsultantChatAdapter chatAdapter;
    private RecyclerView recyclerViewChat;
    LinearLayout callBtn,endConsultBtn;
    private MyEditText text_send;
    ImageButton btn_send;
    Dialog sendMsgWithAttachDialog=null;
    private Button attachBtn;
    private ImageView attachPrev;
    /**
     * The file the attachment dialog's send button uploads. The gallery and camera paths set it to
     * the resized copy from saveBitmap, or to null if saving failed; the file picker sets it to
     * the chosen file itself. The send button refuses to start while it is null.
     */
    private File attachmentFile=null;
    /**
     * Backing list of the adapter. Index 0 is the bottom row of the reversed layout, and
     * isIdExistsInMessages keeps an id from entering twice.
     */
    ArrayList<ConsultantMessage> messages = new ArrayList<>();
    /**
     * The last messages array accepted by loadMessages. It is compared as a JSON string so that a
     * poll returning identical content does not rebuild the list.
     */
    JSONArray olderMessages;
    String reserve_id="";
    /**
     * Latest reservation object from the server. It stays null until a load reaches the reserve
     * key, and the call button does nothing while it is null.
     */
    JSONObject reserve=null;
    boolean is_consultant=false;
    boolean isCallEstablished=false;
    String currentCallId="";
    /**
     * Condition of the polling loop; once it is true, the thread leaves the loop after its current
     * sleep.
     */
    boolean isDestroyed=false;
    @Override
    protected void onDestroy() {
        isDestroyed=true;
        super.onDestroy();
    }

    private int offset=0;
    /**
     * True from onPreDataGet until onDataGet of the current loadMessages request. The polling loop
     * checks it only before the first load has succeeded, to avoid starting another full load
     * while one is still pending.
     */
    private boolean isLoadingData = false;
    /**
     * Set once a load has run through the message loop; after that, the polling loop switches to
     * appending mode.
     */
    boolean isFirstMessagesLoaded=false;
    /**
     * Limits the comment prompt to one showing per instance of this activity.
     */
    boolean isCommentAsked=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;
        btn_send = findViewById(R.id.btn_send);
        attachBtn = findViewById(R.id.attachBtn);
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        callBtn = findViewById(R.id.callBtn);
        text_send = findViewById(R.id.text_send);
        endConsultBtn = findViewById(R.id.endConsultBtn);
        dw = findViewById(R.id.dw);
        // is_consultant picks the side of the conversation. It shows the end button, goes with
        // every request, sets the call-history type (1 or 2) and decides whether the comment
        // prompt may appear.
        is_consultant=getIntent().getExtras().getBoolean("is_consultant",false);
        Utils.instantiateDrawer(context);

        Utils.initializeToolbar(context,getIntent().getExtras().getString("name"));
        Utils.showBackBtn(context);

        // Every request on this screen (loading, sending text, uploading, ending the session,
        // recording a call) uses this id.
        reserve_id=getIntent().getExtras().getString("reserve_id");

        // One waiting dialog is shared by the first load, ending the session, the attachment
        // upload and call setup. Each of their callbacks hides it.
        waiting=new WaitingDialog().build(context,"لطفا منتظر بمانید...");
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        // The adapter gets the messages list itself, so the later add calls change what it shows
        // once it is notified.
        chatAdapter = new ConsultantChatAdapter(messages,context,is_consultant);
        // Only the consultant side starts with the end button visible. loadMessages may hide it
        // again later, when the reservation status is 3 or 4.
        if(is_consultant)
        {
            endConsultBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            endConsultBtn.setVisibility(View.GONE);
        }
        endConsultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first, and only the yes branch calls endConsultant. The
                // result is only shown as a message; the buttons change on a later poll, if the
                // server then reports a different status.
                YesNoDialog dialog=new YesNoDialog().build(context);
                dialog.setQuestion("آیا مطمئنید که می‌خواهید جلسه مشاوره را به پایان برسانید؟ بعد از آن قادر به ارسال و دریافت پیام با این کاربر نخواهید بود.");
                dialog.setNo("خیر", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                    }
                });
                dialog.setYes("مطمئنم", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                        DataHelper.endConsultant(context, User.getUserData(context).getMobile(),
                                User.getUserData(context).getPassword(), reserve_id, new DataHelper.onDataGot() {
                                    @Override
                                    public void onPreDataGet() {
                                        waiting.show();
                                    }

                                    @Override
                                    public void onDataGet(Response response) {
                                        waiting.hide();
                                        response.showMessage(context);
                                    }
                                });
                    }
                });
                dialog.show();
            }
        });
        // With reverse layout, adapter position 0 is drawn at the bottom. That is why new messages
        // go to the front of messages and the list scrolls to position 0.
        LinearLayoutManager messagesLayoutManager = new LinearLayoutManager(context);
        recyclerViewChat.setHasFixedSize(true);
        messagesLayoutManager.setReverseLayout(true);
        messagesLayoutManager.setStackFromEnd(true);
        messagesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerViewChat.setLayoutManager(messagesLayoutManager);
        recyclerViewChat.setAdapter(chatAdapter);


        // The first load shows the waiting dialog and, with appending false, adds messages at the
        // end of the list in the order the server sends them.
        loadMessages(true,false,0);
        // Polls for new messages every 3 seconds until the activity is destroyed
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed)
                {
                    // Polling only starts appending once the first full load has succeeded. Before
                    // that, each round that finds no load running repeats the first load, which
                    // fills the list in server order.
                    if(isFirstMessagesLoaded)
                    {
                        loadMessages(false,true,0);
                    }
                    else if(!isLoadingData)
                    {
                        loadMessages(false,false,0);
                    }
                    // An interrupt only cuts the current sleep short; the loop goes on while
                    // isDestroyed is false.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
        attachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, and attachPrev is rebound to its preview. So
                // onActivityResult and the file picker always update the dialog that was opened
                // most recently.
                sendMsgWithAttachDialog = new Dialog(context);
                sendMsgWithAttachDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sendMsgWithAttachDialog.setContentView(R.layout.dialog_send_msg_with_attach);
                TextView dialTitle = sendMsgWithAttachDialog.findViewById(R.id.dialTitle);
                ImageView btnClose = sendMsgWithAttachDialog.findViewById(R.id.btnClose);
                Button sendBtn = sendMsgWithAttachDialog.findViewById(R.id.sendBtn);
                Button selectFromCameraBtn = sendMsgWithAttachDialog.findViewById(R.id.selectFromCameraBtn);
                Button selectFromMemoryBtn = sendMsgWithAttachDialog.findViewById(R.id.selectFromMemoryBtn);
                Button fromGalleryBtn = sendMsgWithAttachDialog.findViewById(R.id.fromGalleryBtn);
                attachPrev = sendMsgWithAttachDialog.findViewById(R.id.attachPrev);
                MyEditText editTextMsg=sendMsgWithAttachDialog.findViewById(R.id.editTextMsg);

                fromGalleryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1001 routes this result to the gallery branch of
                        // onActivityResult.
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 1001);
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMsgWithAttachDialog.dismiss();
                    }
                });

                selectFromCameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            // Empty VM policy so a file:// URI can be passed to the camera app
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With a ten-character name N, the photo goes to <external
                            // storage>/pezikato/messages/attach_N.jpg, and that URI is also kept
                            // in attachCameraImageUri. saveBitmap later writes the resized copy to
                            // <external storage>/pezikato/attach_N_2.jpeg.
                            String name = Statics.getSaltString(10);
                            File folder = new File(Environment.getExternalStorageDirectory(), "/pezikato/messages/");
                            File file = new File(Environment.getExternalStorageDirectory(), "/pezikato/messages/attach_" + name + ".jpg");
                            // saveBitmap creates the pezikato folder itself for its copies.
                            folder.mkdirs();
                            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            attachCameraImageUri = Uri.fromFile(file);
                            startActivityForResult(cameraIntent, 1000);
                        }
                    }
                });
                selectFromMemoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFilePicker();
                    }
                });


                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The upload starts only after one of the three pickers has produced a
                        // file. The text in editTextMsg goes along as the msg field and may be
                        // empty.
                        if(attachmentFile != null)
                        {
                            sendMsgWithAttachDialog.hide();
                            waiting.show();
                            // The upload runs on a plain thread, so each view change in its
                            // callbacks is posted back with runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // LinkedHashMap keeps the form fields in insertion order.
                                    // is_consultant is added only on the consultant side, whereas
                                    // the plain text send always passes "1" or "0".
                                    LinkedHashMap<String,String> vars=new LinkedHashMap<>();
                                    vars.put("mobile",User.getUserData(context).getMobile());
                                    vars.put("password",User.getUserData(context).getPassword());
                                    if(is_consultant)
                                    {
                                        vars.put("is_consultant","1");
                                    }
                                    vars.put("reserve_id",reserve_id);
                                    vars.put("msg", editTextMsg.getText().toString());

                                    LinkedHashMap<String,File> files=new LinkedHashMap<>();
                                    if(attachmentFile!=null)
                                    {
                                        files.put("attachment_url",attachmentFile);
                                    }
                                    try {
                                        // Posts the form fields plus the file, as the part named
                                        // attachment_url, to the sendConsultantMessage endpoint
                                        // under DataHelper.baseApiUrlNoDash.
                                        UploadUtility.uploadFiles(DataHelper.baseApiUrlNoDash+"/sendConsultantMessage",vars,files, new UploadUtility.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        waiting.hide();
                                                        try {
                                                            // Success needs status 1 in the response data; a
                                                            // null response or any other status shows the error
                                                            // toast. The list is not touched here, so the sent
                                                            // message appears only when a later poll returns it.
                                                            if (response != null && response.getData().getInt("status") == 1) {
                                                                Toast.makeText(context, "پیام شما با موفقیت ارسال گردید", Toast.LENGTH_LONG).show();
                                                                DataHelper.updateGeneralInfo(context, null);
                                                            } else {
                                                                Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waiting.hide();
                                                Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        else
                        {
                            Toast.makeText(context, "لطفا یک فایل انتخاب نمایید.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                sendMsgWithAttachDialog.show();
            }
        });


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored without any feedback. The button is disabled from
                // onPreDataGet to onDataGet, so a second tap cannot start another request in that
                // window.
                if(text_send.getText().toString().length()>0)
                {
                    DataHelper.sendConsultantMessage(context, User.getUserData(context).getMobile(),
                            User.getUserData(context).getPassword(),
                            is_consultant ? "1" : "0",
                            text_send.getText().toString(),
                            reserve_id,
                            new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    btn_send.setEnabled(false);
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    btn_send.setEnabled(true);
                                    try {
                                        // On success the input is cleared; on failure the typed
                                        // text stays in place so it can be sent again.
                                        if (response != null && response.getData()!=null && response.getData().getInt("status") == 1) {
                                            text_send.setText("");
                                            DataHelper.updateGeneralInfo(context,null);
                                        }
                                        else
                                        {
                                            Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a load has set reserve, since the callee id is read from
                // reserve's uuid.
                if(reserve!=null)
                {
                    // Records the call first. The string in the response's data field becomes
                    // currentCallId, which is sent with the call as a reserve_id header and handed
                    // to CallScreenActivity. If it cannot be read, the previous value, empty at
                    // first, is used.
                    DataHelper.insertCallHistory(
                            context,User.getUserData(context).getMobile(),
                            User.getUserData(context).getPassword(),
                            is_consultant ? 1 : 2,
                            reserve_id,
                            new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if(response!=null && response.getData()!=null)
                                    {
                                        try {
                                            currentCallId=response.getData().getString("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        // When the Sinch client is not running yet, this tap only
                                        // starts it and places no call; a later tap finds it
                                        // started and dials reserve's uuid. When the service
                                        // interface is null, nothing happens after the history
                                        // entry is made.
                                        if (BaseActivity.mSinchServiceInterface != null) {
                                            if (!BaseActivity.mSinchServiceInterface.isStarted())
                                            {
                                                BaseActivity.mSinchServiceInterface.startClient(User.getUserUUIDdbhandler(context));
                                            }
                                            else
                                            {
                                                HashMap<String,String> headers=new HashMap<>();
                                                headers.put("reserve_id",currentCallId);
                                                Call call = BaseActivity.mSinchServiceInterface.callUser(reserve.getString("uuid"),headers);

                                                // The call screen gets both ids plus the name, image
                                                // and category extras that this activity was itself
                                                // started with.
                                                Intent callScreen = new Intent(context, CallScreenActivity.class);
                                                callScreen.putExtra("currentCallId", currentCallId);
                                                callScreen.putExtra("CALL_ID", call.getCallId());
                                                callScreen.putExtra("name",getIntent().getExtras().getString("name"));
                                                callScreen.putExtra("image_url",getIntent().getExtras().getString("image_url"));
                                                callScreen.putExtra("catName",getIntent().getExtras().getString("catName"));
                                                callScreen.putExtra("is_consultant",is_consultant);
                                                startActivity(callScreen);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
    }
    /**
     * Requests the conversation at the given offset and merges the reply into messages.
     * showWaiting shows the shared dialog during the request. With appending false, new messages
     * are added at the end of the list (first load); with appending true, they are inserted from
     * index 0 upward (polls). updateGeneralInfo is also called on every invocation, so while
     * polling it runs once per round.
     */
    public void loadMessages(boolean showWaiting, boolean appending, int offset)
    {
        DataHelper.getConsultantChat(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), reserve_id, is_consultant, offset, new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        isLoadingData = true;
                        if(showWaiting) {
                            waiting.show();
                        }
                    }

                    @Override
                    public void onDataGet(Response response) {
                        // The dialog is hidden on every response, including silent polls.
                        // org.json's getJSONObject and getJSONArray throw JSONException for a
                        // missing key, so a reply without data, messages or reserve goes to the
                        // catch at the bottom, and nothing after that point changes.
                        isLoadingData = false;
                        waiting.hide();
                        try {
                            if(response.getData()!=null)
                            {
                                if(response.getData().getJSONObject("data") != null && response.getData().getJSONObject("data").getJSONArray("messages")!=null)
                                {
                                    JSONArray messagesArray=response.getData().getJSONObject("data").getJSONArray("messages");
                                    reserve=response.getData().getJSONObject("data").getJSONObject("reserve");
                                    // Status 3 hides three views, including both buttons, and
                                    // status 4 hides only the end button. Only the type 2 block
                                    // below can make callBtn visible again.
                                    if(reserve.getString("status").equals("3"))
                                    {
                                        dw.setVisibility(View.INVISIBLE);
                                        callBtn.setVisibility(View.GONE);
                                        endConsultBtn.setVisibility(View.GONE);
                                    }
                                    else if(reserve.getString("status").equals("4"))
                                    {
                                        endConsultBtn.setVisibility(View.GONE);
                                    }
                                    // This check runs before the unchanged-messages early return.
                                    // While the reserve stays in status "3" or "4" with
                                    // write_comment "0", the prompt is shown once per opening of
                                    // this screen, not again with each 3-second poll.
                                    if(!is_consultant && !isCommentAsked && (reserve.getString("status").equals("3") || reserve.getString("status").equals("4")) && reserve.getString("write_comment").equals("0"))
                                    {
                                        // The flag is set before the dialog is built, so even if
                                        // something in this block throws, the prompt is not tried
                                        // again on the next poll.
                                        isCommentAsked=true;
                                        final YesNoDialog dial=new YesNoDialog().build(context);
                                        dial.setQuestion("با تشکر از شما. جلسه مشاروه شما با موفقیت اتمام یافت. لطفا نظرتان را راجع به این مشاور اعلام نمایید.");
                                        dial.setYes("ثبت نظر", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dial.hide();
                                                Intent gotocommentDialog=new Intent(context,DoctorProfileActivity.class);
                                                try {
                                                    // center_id goes through Integer.parseInt, so it has
                                                    // to be a plain decimal integer string for the
                                                    // profile screen to receive it.
                                                    gotocommentDialog.putExtra("centerD",Integer.parseInt(reserve.getString("center_id")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                gotocommentDialog.putExtra("forcomment",true);
                                                context.startActivity(gotocommentDialog);
                                            }
                                        });
                                        dial.setNo("مایل نیستم", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dial.hide();
                                            }
                                        });
                                        dial.show();
                                    }
                                    // Only reservations of type 2 change the call button here, and
                                    // only with the is_instant values 0 and 1.
                                    if(reserve.getString("type").equals("2"))
                                    {
                                        if(reserve.getString("is_instant").equals("0"))
                                        {
                                            // A scheduled reservation shows the button only when
                                            // consultant_date, parsed in the device's default time
                                            // zone, is already past and status is 2. For example,
                                            // a date ten minutes before now gives a negative
                                            // difference and shows it, while one ten minutes ahead
                                            // hides it. A date that cannot be parsed leaves the
                                            // visibility as it was.
                                            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date d=simpleDateFormat.parse(reserve.getString("consultant_date"));
                                                Date nowD=new Date();
                                                if((d.getTime() - nowD.getTime())<0 && reserve.getString("status").equals("2"))
                                                {
                                                    callBtn.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    callBtn.setVisibility(View.GONE);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else if (reserve.getString("is_instant").equals("1"))
                                        {
                                            // An instant reservation only ever shows the button
                                            // here, for status 2. Any other status leaves the
                                            // button as the earlier branches set it.
                                            if(reserve.getString("status").equals("2"))
                                            {
                                                callBtn.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    // The list is left alone when the server returns exactly the
                                    // same messages array as last time. This check comes after the
                                    // reserve status handling, so the buttons and the comment
                                    // prompt (until it has been shown) are still re-evaluated on
                                    // every poll even when nothing new arrived.
                                    if(olderMessages!=null && olderMessages.toString().equals(messagesArray.toString()))
                                    {
                                        return;
                                    }
                                    // Stored before the loop, so the next poll is compared with
                                    // this array even if parsing one of its messages fails
                                    // partway.
                                    olderMessages = messagesArray;
                                    // Counts the insertions in this pass so that polled messages
                                    // keep the server's order among themselves. With messages [a,
                                    // b] and a poll returning [x, y], both new, x goes to index 0
                                    // and y to index 1, giving [x, y, a, b], with x drawn lowest.
                                    int added = 0;
                                    for(int i=0;i<messagesArray.length();i++)
                                    {
                                        {
                                            JSONObject messageObj=messagesArray.getJSONObject(i);
                                            // Messages already present by id are skipped, so
                                            // overlapping replies do not duplicate rows. Every
                                            // listed key must be present, or getString throws and
                                            // the rest of the array is not added in this pass.
                                            if(!isIdExistsInMessages(messageObj.getString("id")))
                                            {
                                                ConsultantMessage message = new ConsultantMessage(messageObj.getString("id"), messageObj.getString("reserve_id"),
                                                        messageObj.getString("msg"), messageObj.getString("date"),
                                                        messageObj.getString("length"), messageObj.getString("flag"),
                                                        messageObj.getString("unread"), messageObj.getString("attachment_url"));
                                                // The layout is reversed, so index 0 is drawn at the
                                                // bottom. Polled messages are inserted from index 0 up,
                                                // in the server's order, at the bottom. The first load keeps
                                                // the server's array order, so the first returned
                                                // message sits at the bottom.
                                                if(appending)
                                                {
                                                    messages.add(added++, message);
                                                }
                                                else
                                                {
                                                    messages.add(message);
                                                }
                                                // The adapter is notified after each inserted
                                                // message and once more after the loop, even when
                                                // nothing was added.
                                                chatAdapter.updateHintVisible();
                                                chatAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    // Position 0 is the newest message, drawn at the bottom.
                                    recyclerViewChat.scrollToPosition(0);
                                    // Reached only when a reply was parsed past the early return.
                                    // A first load that throws before this line keeps the polling
                                    // loop repeating non-appending loads.
                                    isFirstMessagesLoaded = true;
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Called straight after the chat request is issued, not from its callback, so it runs
        // whether or not the load succeeds.
        DataHelper.updateGeneralInfo(context,null);
    }
    /**
     * Returns whether any message in the list has exactly this id string; an empty list gives
     * false. Ids are compared as strings, so "7" and "07" count as different. The cost is a linear
     * scan per call.
     */
    public boolean isIdExistsInMessages(String mid)
    {
        int i=0;
        for(;i<messages.size(); i++)
                {
                    if(messages.get(i).getId().equals(mid))
                    {
                        return true;
                    }
                }
        return false;
    }
    /**
     * Handles the two request codes this activity uses: 1001 from the gallery button and 1000 from
     * the camera button. Both paths resize the image with Utils.getResizedBitmap, save a JPEG copy
     * through saveBitmap, make that copy the attachment and show the resized bitmap in the current
     * dialog's preview. A result other than RESULT_OK does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is turned into a file path through the DATA column.
                    // If the provider returns no row, or lacks that column, the result is dropped
                    // without a message.
                    Uri image = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(image, filePathColumn, null, null, null);
                    if (cursor == null || cursor.getCount() < 1) {
                        return;
                    }
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(filePathColumn[0]);
                    if (column_index < 0)
                        return;
                    String picturePath = cursor.getString(column_index);
                    try {
                        // Any exception while decoding, resizing or saving, and an
                        // OutOfMemoryError, both end in the same error toast, with attachmentFile
                        // left as it was.
                        Bitmap resizedBitmap = Utils.getResizedBitmap(BitmapFactory.decodeFile(picturePath), 800);
                        attachmentFile = saveBitmap(resizedBitmap, new File(picturePath));
                        attachPrev.setImageBitmap(resizedBitmap);
                    } catch (Exception e) {
                        Toast.makeText(this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                    catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                        Toast.makeText(this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                }

            break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    // The photo is read from the URI fixed before launch, not from data, because
                    // the camera app wrote it to EXTRA_OUTPUT.
                    Uri theImgUri = attachCameraImageUri;
                    ContentResolver cr = getContentResolver();
                    try {
                        Bitmap resizedBitmap = Utils.getResizedBitmap(MediaStore.Images.Media.getBitmap(cr, theImgUri), 800);
                        attachmentFile = saveBitmap(resizedBitmap, new File(theImgUri.getPath()));
                        attachPrev.setImageBitmap(resizedBitmap);
                    } catch (Exception e) {
                        Toast.makeText(this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                    catch (OutOfMemoryError e1)
                    {
                        e1.printStackTrace();
                        Toast.makeText(this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Writes theImage as a JPEG at quality 60 into the pezikato folder of external storage, named
     * after oldFile's base name plus _2.jpeg. For <external>/DCIM/IMG_5.jpg, the base is the text
     * between the last slash and the last dot, giving <external>/pezikato/IMG_5_2.jpeg. Returns
     * the new file, or null after an IOException. A path with no dot after its last slash makes
     * substring throw, and that exception reaches the caller's catch.
     */
    private File saveBitmap(Bitmap theImage, File oldFile) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato" + oldFile.getAbsolutePath().substring(oldFile.getAbsolutePath().lastIndexOf("/"), oldFile.getAbsolutePath().lastIndexOf(".")) + "_2.jpeg");
            // The pezikato folder is created first, as the camera option does. If the file
            // already exists, the stream below overwrites it, so picking the same source twice
            // reuses one copy.
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            theImage.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
            fOut.flush();
            fOut.close();
            return file;
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }
    /**
     * Opens a single-file picker that starts in the Android folder of external storage and lists
     * only .pdf, .jpeg, .jpg and .png files. The chosen file becomes attachmentFile as it is,
     * without the resizing and copying of the gallery and camera paths.
     */
    private void openFilePicker() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android";
        final DialogConfig configs = new DialogConfig.Builder()
                .enableMultipleSelect(false)
                .enableFolderSelect(false)
                .initialDirectory(path)
                .supportFiles(new SupportFile(".pdf", 0),
                        new SupportFile(".jpeg", 0),
                        new SupportFile(".jpg", 0),
                        new SupportFile(".png", 0)).build();
        FilePickerDialogFragment filePickerDialogFragment = new FilePickerDialogFragment.Builder()
                .configs(configs)
                .onFilesSelected(new FilePickerDialogFragment.OnFilesSelectedListener() {
                    @Override
                    public void onFileSelected(List<File> selectedFiles) {
                        // Only the first selected file is used, which matches multiple selection
                        // being turned off in the config above.
                        File selectedFile = selectedFiles.get(0);
                        Log.e("fgdfgdfg", "total Selected file: " + selectedFile.getAbsolutePath());
                        attachmentFile=selectedFile;
                        Log.d("mimeeee", ChatActivity.getMimeType(selectedFile.getAbsolutePath()));

                        // The preview is updated only while the attachment dialog is showing, and
                        // the branch follows ChatActivity.getMimeType. A PDF gets a fixed icon,
                        // JPEG and PNG files are decoded at full size into the preview, and any
                        // other type leaves the preview unchanged while still becoming the
                        // attachment.
                        if(sendMsgWithAttachDialog!=null && sendMsgWithAttachDialog.isShowing())
                        {
                            if(ChatActivity.getMimeType(selectedFile.getAbsolutePath()).equals("application/pdf"))
                            {
                                ((ImageView)sendMsgWithAttachDialog.findViewById(R.id.attachPrev)).setImageResource(R.drawable.img_pdf_icon);
                            }
                            else if(ChatActivity.getMimeType(selectedFile.getAbsolutePath()).equals("image/jpeg") || ChatActivity.getMimeType(selectedFile.getAbsolutePath()).equals("image/jpg") || ChatActivity.getMimeType(selectedFile.getAbsolutePath()).equals("image/png"))
                            {
                                ((ImageView)sendMsgWithAttachDialog.findViewById(R.id.attachPrev)).setImageBitmap(BitmapFactory.decodeFile(selectedFile.getAbsolutePath()));
                            }
                        }
                    }
                }).build();
        filePickerDialogFragment.show(getSupportFragmentManager(), null);
    }
}
