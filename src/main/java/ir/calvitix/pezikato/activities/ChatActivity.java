/*
 * Shows one conversation and lets the user send text, or a picture or PDF with a caption, to the
 * other party. The role is chosen from boolean intent extras, tested in a fixed order:
 * isUserInsurance, isUserCenter, isCenterUser, isInsuranceUser, isSavabeq. That role picks the
 * fetch flags, the delete endpoint and the upload parameters. Messages live in one shared list
 * that ChatAdapter draws, filled by a first load and then by a loop that polls every 3 seconds.
 * Attachments come from the camera, the gallery or a file picker and are held in fields until the
 * dialog's send button uploads one of them.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import easyfilepickerdialog.kingfisher.com.library.model.DialogConfig;
import easyfilepickerdialog.kingfisher.com.library.model.SupportFile;
import easyfilepickerdialog.kingfisher.com.library.view.FilePickerDialogFragment;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.UploadUtility;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Message;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ChatAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry the conversation target, the message list and the attachment chosen
 * so far; the role booleans are read once in onCreate and then steer every network call.
 */
public class ChatActivity extends AppCompatActivity {

    EditText MessageEdt;
    ImageButton SendMessage;
    Context context;
    ImageView deleteConvBtn;
    RecyclerView recyclerViewChat;
    /**
     * Built over the same messages list instance, so adding to messages and then calling
     * notifyDataSetChanged is how rows appear.
     */
    ChatAdapter chatAdapter;
    WaitingDialog waiting;
    /**
     * Gates the polling loop until the first load has parsed or found no network.
     */
    boolean isFirstMessagesLoaded = false;
    /**
     * Id of the other side of the chat. Depending on the role it is sent as insuranceCenterId,
     * centerId or userId in uploads, and as-is to getChat and the delete calls. It is 0 when the
     * extra is missing.
     */
    int centerId = 0;
    /**
     * Grows only; loadMessages adds items whose id is not already present, and nothing in this
     * class removes them.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Resized photo from the camera or gallery. Together with attachFile it tells the send button
     * whether anything was picked.
     */
    Bitmap attachCameraBmp = null;
    /**
     * Compressed JPEG copy written by saveBitmap; this, not attachCameraBmp, is the file uploaded
     * for a camera or gallery pick.
     */
    File attachCameraBmpFile = null;
    /**
     * File chosen in the file picker. Picking a photo sets it to null, and picking a file sets
     * attachCameraBmp to null, so only one kind counts at a time. None of the three fields is
     * cleared after a send.
     */
    File attachFile = null;
    /**
     * Recreated on each attach-button click; the file picker callback only updates its preview
     * while it is showing.
     */
    Dialog sendMsgWithAttachDialog = null;
    String centerName = "";
    Button attachBtn;
    MaterialRippleLayout attachBtnRipple;
    /**
     * At most one branch acts on these. Each if/else chain stops at the first true flag in the
     * order isUserInsurance, isUserCenter, isCenterUser, isInsuranceUser.
     */
    boolean isUserInsurance = false,isUserCenter = false, isInsuranceUser = false, isCenterUser = false;
    /**
     * Read by the polling thread's loop condition, so setting it ends the loop within one 3-second
     * sleep.
     */
    private boolean isDestroyed = false;
    boolean isprofile = false;
    /**
     * Remembered because the camera writes to this location. onActivityResult reads the picture
     * back from here instead of from the result intent.
     */
    Uri attachCameraImageUri;
    ImageView attachPrev;
    /**
     * Medical-history mode: loads and uploads without a peer id, retitles the page and the attach
     * dialog, and has no delete branch.
     */
    private boolean isSavabeq;

    @Override
    protected void onDestroy() {
        // Set before super so the polling loop sees the screen is gone as early as possible.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        isUserInsurance = getIntent().getBooleanExtra("isUserInsurance",false);
        isUserCenter = getIntent().getBooleanExtra("isUserCenter",false);
        isInsuranceUser = getIntent().getBooleanExtra("isInsuranceUser",false);
        isCenterUser = getIntent().getBooleanExtra("isCenterUser",false);
        isSavabeq = getIntent().getBooleanExtra("isSavabeq",false);
        isprofile = getIntent().getBooleanExtra("isprofile",false);
        // getInt returns 0 when the key is absent. getExtras() itself is null if the intent
        // carries no extras at all.
        centerId = getIntent().getExtras().getInt("centerId");
        // Used as the toolbar title; getString returns null when the extra is missing.
        centerName = getIntent().getExtras().getString("centerName");

        SendMessage = (ImageButton) findViewById(R.id.btn_send);
        MessageEdt = (EditText) findViewById(R.id.text_send);
        attachBtn = (Button)findViewById(R.id.attachBtn);


        deleteConvBtn = findViewById(R.id.deleteConvBtn);
        attachBtnRipple = findViewById(R.id.attachBtnRipple);

        Utils.instantiateDrawer(context);

        Utils.initializeToolbar(context, centerName);
        Utils.showBackBtn(context);
        deleteConvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each role deletes through its own endpoint. The success toast and finish()
                // follow only a response with status 1; otherwise an error shows and the screen
                // stays. A savabeq screen has no delete branch.
                final YesNoDialog dial = new YesNoDialog().build(context).setQuestion("آیا از حذف پیام ها اطمینان دارید ؟");
                dial.setNo("نه", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.hide();
                    }
                });
                dial.setYes("بله", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.hide();
                        // Same role order as loadMessages, minus isSavabeq. Each branch differs
                        // only in the DataHelper delete method called.
                        if (isUserInsurance){
                            DataHelper.deleteInsuConversationForUser(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                    DataHelper.updateGeneralInfo(context, null);
                                    finish();
                                }
                            });
                        }else if (isUserCenter){
                            DataHelper.deleteConversation(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                    DataHelper.updateGeneralInfo(context, null);
                                    finish();
                                }
                            });
                        }else if (isCenterUser){
                            DataHelper.deleteConversationCenterUser(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                    DataHelper.updateGeneralInfo(context, null);
                                    finish();
                                }
                            });
                        }else if (isInsuranceUser){
                            DataHelper.deleteConversationInsuranceUser(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                    DataHelper.updateGeneralInfo(context, null);
                                    finish();
                                }
                            });
                        }
                    }
                });
                dial.show();
            }
        });

        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        chatAdapter = new ChatAdapter(messages, context, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context.getApplicationContext());
        recyclerViewChat.setHasFixedSize(true);
        // With reverse layout, index 0 of messages is drawn at the bottom, next to the input. That
        // is why loadMessages inserts new arrivals from index 0.
        mLayoutManager.setReverseLayout(true);
        // Keeps a short list anchored to the bottom edge instead of the top.
        mLayoutManager.setStackFromEnd(true);
        recyclerViewChat.setLayoutManager(mLayoutManager);
        recyclerViewChat.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        // The first load shows the waiting dialog and adds items in response order. Polling starts
        // only after it succeeds or finds no network.
        loadMessages(true, false);



        // Polling thread: every 3 seconds, once the first load has finished, it fetches again in
        // appending mode. Duplicates are filtered by id in loadMessages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once per cycle, so after onDestroy the loop runs at most one more sleep.
                while (!isDestroyed)
                {
                    if (isFirstMessagesLoaded)
                    {
                        loadMessages(false, true);
                    }

                    try {
                        // An interrupt is only logged; the loop keeps going until isDestroyed is
                        // true.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Each click builds a fresh dialog. Its buttons fill the attachment fields, and its send
        // button uploads them together with the caption.
        attachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsgWithAttachDialog = new Dialog(context);
                sendMsgWithAttachDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sendMsgWithAttachDialog.setContentView(R.layout.dialog_send_msg_with_attach);


                TextView dialTitle        = (TextView) sendMsgWithAttachDialog.findViewById(R.id.dialTitle);
                ImageView closeBtn              = (ImageView) sendMsgWithAttachDialog.findViewById(R.id.btnClose);
                Button sendBtn                  = (Button) sendMsgWithAttachDialog.findViewById(R.id.sendBtn);
                Button selectFromCameraBtn      = (Button) sendMsgWithAttachDialog.findViewById(R.id.selectFromCameraBtn);
                Button fromGalleryBtn           = (Button) sendMsgWithAttachDialog.findViewById(R.id.fromGalleryBtn);
                Button selectFromMemoryBtn      = (Button) sendMsgWithAttachDialog.findViewById(R.id.selectFromMemoryBtn);

                attachPrev          = (ImageView) sendMsgWithAttachDialog.findViewById(R.id.attachPrev);

                MyEditText editTextMsg  = (MyEditText) sendMsgWithAttachDialog.findViewById(R.id.editTextMsg);


                // In medical-history mode the dialog title changes; the buttons stay the same.
                if (isSavabeq)
                {
                    dialTitle.setText("افزودن پرونده");
                }


                fromGalleryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1001 sends the gallery result to the second case of
                        // onActivityResult.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, 1001);
                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMsgWithAttachDialog.dismiss();
                    }
                });
                selectFromCameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A random 10-character salt names the photo, so repeated captures do not
                        // overwrite one another.
                        String imagename = Statics.getSaltString(10);
                        // Directory under external storage root that holds both the camera output
                        // and the "_2.jpeg" copies made by saveBitmap.
                        File f = new File(Environment.getExternalStorageDirectory(), "/pezikato/messages/");
                        File file = new File(Environment.getExternalStorageDirectory(), "/pezikato/messages/" + "attach_"+imagename+".jpg");
                        f.mkdirs();// Create directory if it does not exists.
                        // The camera app writes the full picture to this file, and request code
                        // 1000 brings control back to the first case of onActivityResult.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));

                        attachCameraImageUri = Uri.fromFile(file);
                        startActivityForResult(intent, 1000);
                    }
                });
                selectFromMemoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFilePicker();
                    }
                });
                // Uploads the picked attachment with the caption on a worker thread. Nothing is
                // added to messages here; the list only grows through loadMessages.
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tests attachCameraBmp rather than attachCameraBmpFile, so a photo counts
                        // as picked once it is decoded, whatever saveBitmap did.
                        if (attachCameraBmp == null && attachFile == null)
                        {
                            Toast.makeText(context, "لطفا یک فایل انتخاب نمایید.", Toast.LENGTH_LONG).show();
                        }else {
                            // hide() keeps the dialog object and its views alive; it is replaced
                            // anyway on the next attach click.
                            sendMsgWithAttachDialog.hide();
                            waiting.show();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Form fields for the multipart upload; LinkedHashMap keeps
                                    // them in insertion order.
                                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                                    params.put("mobile", User.getUserData(context).getMobile());
                                    params.put("password", User.getUserData(context).getPassword());
                                    // Exactly one target field is added, chosen by the first true
                                    // role flag. If every flag is false, only credentials and msg
                                    // are sent.
                                    if (isUserInsurance)
                                    {
                                        params.put("insuranceCenterId", centerId + "");
                                    }else if (isUserCenter)
                                    {
                                        params.put("centerId", centerId + "");
                                    }else if (isCenterUser || isInsuranceUser)
                                    {
                                        params.put("userId", centerId + "");
                                    }else if (isSavabeq)
                                    {
                                        params.put("savabeq", "true");
                                    }
                                    // The caption may be empty; unlike the plain send button, no
                                    // length check applies here.
                                    params.put("msg", editTextMsg.getText().toString());

                                    LinkedHashMap<String, File> fileList = new LinkedHashMap<String, File>();
                                    // attachFile wins over the camera copy. After a photo pick
                                    // attachFile is null, so the "_2.jpeg" file goes out under the
                                    // field name img.
                                    if (attachFile != null){
                                        fileList.put("img", attachFile);
                                    }else if (attachCameraBmpFile != null){
                                        fileList.put("img", attachCameraBmpFile);
                                    }

                                    try {
                                        // The endpoint is the DataHelper base URL plus
                                        // /sendMessages. IOException and JSONException thrown by
                                        // uploadFiles are handled in the catch blocks below.
                                        UploadUtility.uploadFiles(DataHelper.baseApiUrlNoDash + "/sendMessages", params, fileList, new UploadUtility.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(final Response response) {
                                                // The callback's UI work is posted to the main
                                                // thread before the dialog and toasts are touched.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        waiting.hide();
                                                        try {
                                                            // getInt throws JSONException if status is missing,
                                                            // which ends in the same error toast as a status
                                                            // other than 1.
                                                            if (response != null && response.getData().getInt("status") == 1){
                                                                DataHelper.updateGeneralInfo(context, null);
                                                            }else {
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
                                        // A failed upload (no network, unreadable file) unblocks the
                                        // screen and says so.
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
                    }
                });

                sendMsgWithAttachDialog.show();
            }
        });

        // Looked up through the activity because the ripple wrapper lives in the shared layout. It
        // is made visible for every role, including medical-history mode.
        MaterialRippleLayout deleteConvRipple = ((Activity) context).findViewById(R.id.deleteConvBtnRipple);
        deleteConvRipple.setVisibility(View.VISIBLE);
        SendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is refused; whitespace-only text is sent.
                if (MessageEdt.getText().toString().length() == 0){
                    Toast.makeText(context, "لطفا پیام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                }else {
                    // All four role flags and isSavabeq as 1 or 0 are passed; DataHelper decides
                    // the endpoint from them.
                    DataHelper.sendMessage(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, isUserCenter, isUserInsurance, isCenterUser, isInsuranceUser, MessageEdt.getText().toString(), isSavabeq?1:0, new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {
                            // Disabled while the request is in flight so a second tap cannot send
                            // the same text twice; re-enabled on any response.
                            SendMessage.setEnabled(false);
                        }

                        @Override
                        public void onDataGet(Response response) {
                            SendMessage.setEnabled(true);
                            waiting.hide();
                            // A message not sent stays in the input, with an error, for another try.
                            if (response.getData() == null || response.getData().optInt("status") != 1) {
                                Toast.makeText(context, "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                return;
                            }
                            DataHelper.updateGeneralInfo(context, null);
                            // The input is cleared only after the message was sent.
                            MessageEdt.setText("");
                        }
                    });
                }
            }
        });

        // Overrides the page title after the toolbar was set up with centerName.
        if (isSavabeq)
        {
            MyTextView pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText(getString(R.string.myMedicalHistory));
        }
    }

    /**
     * Takes the text after the last dot and maps it through Android's MimeTypeMap. For example
     * "/sdcard/a.b.pdf" splits into "/sdcard/a", "b", "pdf" and yields "application/pdf". It
     * returns null when the map does not know the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String [] extension = url.split("\\.");
        Log.d("aaaaa1",url);
        // With no dot in the path, the split has one element and the whole path is looked up as
        // the extension.
        String endExtension = extension[extension.length-1];
        Log.d("aaaaa",endExtension+"...");
        if (endExtension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The lookup runs twice; the lower-cased result is kept only when the first call is
            // non-null.
            if(mime.getMimeTypeFromExtension(endExtension) != null)
                type = mime.getMimeTypeFromExtension(endExtension).toLowerCase();
        }
        return type;
    }

    /**
     * Opens a single-file picker limited to pdf, jpeg, jpg and png. It is also reopened from
     * onRequestPermissionsResult when the first permission is granted.
     */
    private void openFilePicker() {

        DialogConfig config = new DialogConfig.Builder()
                // single selection only
                .enableMultipleSelect(false)
                // folders can't be selected
                .enableFolderSelect(false)
                // start in the external storage root
                .initialDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator)
                // support files
                .supportFiles(
                        new SupportFile(".pdf", 0),
                        new SupportFile(".jpeg", 0),
                        new SupportFile(".jpg", 0),
                        new SupportFile(".png", 0)
                )
                .build();
        FilePickerDialogFragment pickerDialogFragment = new FilePickerDialogFragment.Builder()
                .configs(config)
                .onFilesSelected(new FilePickerDialogFragment.OnFilesSelectedListener() {
                    @Override
                    public void onFileSelected(List<File> files) {
                        Log.e("fgdfgdfg", "total Selected file: " + files.size());
                        // With multiple select off, only the first entry is used; an empty list
                        // would throw here.
                        File file = files.get(0);

                        // Drops a previous photo so the send check and upload use the picked file.
                        // attachCameraBmpFile is left set, but upload prefers attachFile.
                        if (attachCameraBmp != null){
                            attachCameraBmp = null;
                        }
                        attachFile = file;
                        // The preview is updated only while the attach dialog is on screen; the
                        // selection itself is stored either way.
                        if (sendMsgWithAttachDialog != null && sendMsgWithAttachDialog.isShowing()){
                            // PDFs get a fixed icon, while images are decoded at full size into
                            // the preview. getMimeType is called again for each comparison.
                            if (getMimeType(file.getAbsolutePath()).equals("application/pdf")){
                                ((ImageView)sendMsgWithAttachDialog.findViewById(R.id.attachPrev)).setImageResource(R.drawable.img_pdf_icon);
                            }else if (getMimeType(file.getAbsolutePath()).equals("image/jpeg") || getMimeType(file.getAbsolutePath()).equals("image/jpg") || getMimeType(file.getAbsolutePath()).equals("image/png")){
                                ((ImageView)sendMsgWithAttachDialog.findViewById(R.id.attachPrev)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            }
                        }
                    }
                })
                .build();
        pickerDialogFragment.show(ChatActivity.this.getSupportFragmentManager(), null);
    }


    /**
     * Any request code counts; only the first result entry is checked before the picker reopens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        }
    }

    /**
     * showLoading shows the waiting dialog before the request. appending inserts new items from
     * index 0 (the bottom), in the server's newest-first order, instead of at the end.
     */
    public void loadMessages(final boolean showLoading, final boolean appending){
        // Each role branch calls getChat with a different one of five booleans set, in the
        // argument order user-center, user-insurance, center-user, insurance-user, savabeq. The
        // branches differ only in the date key and the role flag set on each Message.
        if (isUserInsurance)
        {
            DataHelper.getChat(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, false, true, false,false,false, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    if (showLoading)
                    {
                        waiting.show();
                    }
                }

                @Override
                public void onDataGet(Response response) {
                    waiting.hide();

                    try {
                        // A failed request (no network) carries no data object; the polls try again.
                        if (response.getData() == null) { isFirstMessagesLoaded = true; return; }
                        // A missing "data" array throws JSONException and skips the rest, leaving
                        // isFirstMessagesLoaded unchanged.
                        JSONArray data = response.getData().getJSONArray("data");
                        // Next insert position in appending mode. For a list [m5,m4,m3] and a
                        // response [m7,m6,m5], m7 goes to 0 and m6 to 1, giving [m7,m6,m5,m4,m3].
                        int added = 0;
                        for (int i=0; i<data.length(); i++){
                            JSONObject messageObj = data.getJSONObject(i);
                            // Dedupe by id is a linear scan over all loaded messages, so each poll
                            // costs list size times response size comparisons.
                            if (!isIdExistsInMessages(messageObj.getInt("id"))){
                                // This branch reads create_date. The user-center and center-user
                                // branches read create_time, and getString throws if the key the
                                // branch expects is missing.
                                Message item = new Message(messageObj.getInt("id"), messageObj.getString("create_date"), messageObj.getString("messages"), messageObj.getInt("flag"),
                                        messageObj.getString("attachment_url"),messageObj.getString("centerImage"),messageObj.getString("userImage"));
                                item.isUserInsurance = true;

                                if (appending){
                                    messages.add(added++, item);
                                }else {
                                    // First load keeps the response order, so with reverse layout
                                    // its first element ends up at the bottom.
                                    messages.add(item);
                                }
                                // Rows parsed before a JSONException stay in the list and are
                                // already shown.
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        // The flag is set only after a full parse or a request with no network. If
                        // the first load throws a JSONException, the polling loop stays idle.
                        isFirstMessagesLoaded = true;
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
       else if (isUserCenter)
        {
            DataHelper.getChat(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, true, false, false, false, false, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    if (showLoading)
                    {
                        waiting.show();
                    }
                }

                @Override
                public void onDataGet(Response response) {
                    waiting.hide();

                    try {
                        // A failed request (no network) carries no data object; the polls try again.
                        if (response.getData() == null) { isFirstMessagesLoaded = true; return; }
                        JSONArray data = response.getData().getJSONArray("data");
                        int added = 0;
                        for (int i=0; i<data.length(); i++){
                            JSONObject messageObj = data.getJSONObject(i);
                            if (!isIdExistsInMessages(messageObj.getInt("id"))){
                                // Same parsing as the insurance branch, but with the create_time
                                // key and the isUserCenter flag on each item.
                                Message item = new Message(messageObj.getInt("id"), messageObj.getString("create_time"), messageObj.getString("messages"), messageObj.getInt("flag"),
                                        messageObj.getString("attachment_url"),messageObj.getString("centerImage"),messageObj.getString("userImage"));
                                item.isUserCenter = true;

                                if (appending){
                                    messages.add(added++, item);
                                }else {
                                    messages.add(item);
                                }
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        isFirstMessagesLoaded = true;
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (isCenterUser)
        {
            DataHelper.getChat(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, false, false, true,false,false, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    if (showLoading)
                    {
                        waiting.show();
                    }
                }

                @Override
                public void onDataGet(Response response) {
                    waiting.hide();

                    try {
                        // A failed request (no network) carries no data object; the polls try again.
                        if (response.getData() == null) { isFirstMessagesLoaded = true; return; }
                        JSONArray data = response.getData().getJSONArray("data");
                        int added = 0;
                        for (int i=0; i<data.length(); i++){
                            JSONObject messageObj = data.getJSONObject(i);
                            if (!isIdExistsInMessages(messageObj.getInt("id"))){
                                // Center-side view of a user chat: create_time key and the
                                // isCenterUser flag.
                                Message item = new Message(messageObj.getInt("id"), messageObj.getString("create_time"), messageObj.getString("messages"), messageObj.getInt("flag"),
                                        messageObj.getString("attachment_url"),messageObj.getString("centerImage"),messageObj.getString("userImage"));
                                item.isCenterUser = true;
                                if (appending){
                                    messages.add(added++, item);
                                }else {
                                    messages.add(item);
                                }
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        isFirstMessagesLoaded = true;
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (isInsuranceUser)
        {
            DataHelper.getChat(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, false, false, false,true,false, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    if (showLoading)
                    {
                        waiting.show();
                    }
                }

                @Override
                public void onDataGet(Response response) {
                    waiting.hide();

                    try {
                        // A failed request (no network) carries no data object; the polls try again.
                        if (response.getData() == null) { isFirstMessagesLoaded = true; return; }
                        JSONArray data = response.getData().getJSONArray("data");
                        int added = 0;
                        for (int i=0; i<data.length(); i++){
                            JSONObject messageObj = data.getJSONObject(i);
                            if (!isIdExistsInMessages(messageObj.getInt("id"))){
                                // Reads create_date and, like the center-user branch, sets
                                // isCenterUser on each item.
                                Message item = new Message(messageObj.getInt("id"), messageObj.getString("create_date"), messageObj.getString("messages"), messageObj.getInt("flag"),
                                        messageObj.getString("attachment_url"),messageObj.getString("centerImage"),messageObj.getString("userImage"));
                                item.isCenterUser = true;
                                if (appending){
                                    messages.add(added++, item);
                                }else {
                                    messages.add(item);
                                }
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        isFirstMessagesLoaded = true;
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (isSavabeq)
        {
            DataHelper.getChat(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, false, false, false,false,true, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    if (showLoading)
                    {
                        waiting.show();
                    }
                }

                @Override
                public void onDataGet(Response response) {
                    waiting.hide();

                    try {
                        // A failed request (no network) carries no data object; the polls try again.
                        if (response.getData() == null) { isFirstMessagesLoaded = true; return; }
                        JSONArray data = response.getData().getJSONArray("data");
                        int added = 0;
                        for (int i=0; i<data.length(); i++){
                            JSONObject messageObj = data.getJSONObject(i);
                            if (!isIdExistsInMessages(messageObj.getInt("id"))){
                                // Medical-history entries carry no sender, so flag is fixed at 0
                                // and both image URLs are empty strings.
                                Message item = new Message(messageObj.getInt("id"), messageObj.getString("create_date"), messageObj.getString("messages"), 0,
                                        messageObj.getString("attachment_url"),"","");
                                item.isSavabeq = true;
                                if (appending){
                                    messages.add(added++, item);
                                }else {
                                    messages.add(item);
                                }
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        isFirstMessagesLoaded = true;
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Runs on every call, including each 3-second poll, right after the asynchronous getChat
        // is started.
        DataHelper.updateGeneralInfo(context, null);
    }

    /**
     * Linear search by id over the shared list; returns false for an empty list.
     */
    public boolean isIdExistsInMessages(int id){
        for (int i=0; i<messages.size(); i++){
            if (messages.get(i).getId() == id){
                return true;
            }
        }
        return false;
    }
    /**
     * Code 1000 is the camera capture from selectFromCameraBtn and 1001 the gallery pick from
     * fromGalleryBtn. Both end with a resized bitmap in attachCameraBmp, a compressed copy in
     * attachCameraBmpFile and the preview updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1000:
                if(resultCode == RESULT_OK){
                    // The capture intent was given EXTRA_OUTPUT, so the picture is read from the
                    // stored Uri.
                    Uri uri = this.attachCameraImageUri;
                    ContentResolver cr = getContentResolver();
                    try {
                        // The full-size image is decoded first and then passed to
                        // Utils.getResizedBitmap with 800.
                        Bitmap photo = Utils.getResizedBitmap(MediaStore.Images.Media.getBitmap(cr, uri),800);
                        // Clears a file-picker choice so the photo is the attachment that counts.
                        if (attachFile != null){
                            attachFile = null;
                        }
                        // Writes the "_2.jpeg" copy beside the captured file. An IOException here
                        // skips the two assignments below and shows the error toast.
                        saveBitmap(photo, new File(uri.getPath()));
                        attachCameraBmp = photo;
                        attachPrev.setImageBitmap(photo);
                    }catch (Exception ex)
                    {
                        Toast.makeText(ChatActivity.this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", ex.toString());
                    }catch (OutOfMemoryError ex)
                    {
                        ex.printStackTrace();
                        Toast.makeText(ChatActivity.this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }


                }
                break;

            case 1001:
                if(resultCode == RESULT_OK){
                    // MediaStore DATA column gives the picked image's file-system path, which
                    // BitmapFactory and saveBitmap need.
                    Uri photoUri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(photoUri, filePath, null, null, null);
                    // Returns silently on a null or empty cursor, or when the column is absent,
                    // leaving any earlier attachment in place.
                    if (c == null || c.getCount() < 1) return;
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    if (columnIndex < 0) return;
                    String selectedImage = c.getString(columnIndex);
                    // Load the picked file, shrink it and show it in the preview.
                    try {
                        // decodeFile returns null for an unreadable path; whatever
                        // getResizedBitmap then throws is caught by the Exception handler below.
                        Bitmap photo = Utils.getResizedBitmap(BitmapFactory.decodeFile(selectedImage), 800);
                        if (attachFile != null){
                            attachFile = null;
                        }
                        // The compressed copy is written next to the gallery file with "_2.jpeg"
                        // appended to its base name.
                        saveBitmap(photo, new File(selectedImage));
                        attachCameraBmp = photo;
                        attachPrev.setImageBitmap(photo);
                    }catch (Exception ex)
                    {
                        Toast.makeText(ChatActivity.this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", ex.toString());
                    }catch (OutOfMemoryError ex)
                    {
                        ex.printStackTrace();
                        Toast.makeText(ChatActivity.this, "خطا در انتخاب فایل‌! لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }


                }
                break;
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 60 next to the given file and records the copy in
     * attachCameraBmpFile. IOExceptions are logged and rethrown to onActivityResult.
     */
    private void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try {
            // Keeps the directory and base name and swaps the extension. For example
            // "/s/pezikato/messages/attach_ab.jpg" becomes
            // "/s/pezikato/messages/attach_ab_2.jpeg". A file name with no dot makes substring
            // throw StringIndexOutOfBoundsException, which is not an IOException.
            String addr = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")) + file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"), file.getAbsolutePath().lastIndexOf(".")) + "_2.jpeg";
            // An existing file at this path is overwritten, so picking the same gallery image
            // twice reuses one copy.
            FileOutputStream out = new FileOutputStream(addr);
            // Quality 60 on the 0 to 100 JPEG scale trades detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // attachCameraBmpFile is set only after the write succeeds. After an IOException it
            // keeps whatever file it pointed to before, and the caller shows the error instead of
            // the new picture.
            attachCameraBmpFile = new File(addr);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
