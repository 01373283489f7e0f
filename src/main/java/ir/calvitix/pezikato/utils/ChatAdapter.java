/*
 * Shows chat messages in a RecyclerView, picking a left or right bubble layout from each message's
 * flag, with the sides swapped in doctor-message mode. Binding makes the first web URL in a
 * message's text tappable, and a tap opens an in-app profile only when the link points to the
 * centre profile path on the app's host. Attachments go through one ChatAttachmentUtility shared
 * by all rows. A file already saved is shown at once, as a bitmap or a PDF icon. Otherwise a
 * download button saves it and reports progress. Once a file is saved, tapping it hands it to an
 * external viewer through the app's FileProvider. Dates are converted with JDF before display.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.GifView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.models.Message;
import ir.calvitix.pezikato.view.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static int MSG_TYPE_LEFT = 10;
    private static int MSG_TYPE_RIGHT = 11;
    /**
     * Kept from the last onAttachedToRecyclerView call.
     */
    RecyclerView mRecyclerView;
    private List<Message> messages;
    public boolean isDownloadingUserImg = false;
    public boolean isDownloadingDocImg = false;
    Context context;

    boolean isDoctorMessages = false;
    /**
     * One instance for the whole adapter. It answers whether an attachment is already saved and
     * whether it is an image, and it runs the downloads.
     */
    ChatAttachmentUtility attachUtility;

    /**
     * When isDoctorMessages is true, getItemViewType swaps each message's side.
     */
    public ChatAdapter(List<Message> messages, Context context, boolean isDoctorMessages) {
        // The caller's list is used by reference, so changes to it need adapter notify calls to
        // show.
        this.messages = messages;
        this.context = context;
        this.isDoctorMessages = isDoctorMessages;
        attachUtility = new ChatAttachmentUtility(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rView) {
        super.onAttachedToRecyclerView(rView);
        mRecyclerView = rView;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Any type other than MSG_TYPE_LEFT inflates the right-hand layout.
        if (viewType == MSG_TYPE_LEFT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right, parent, false);
        }

        DisplayMetrics metrics = new DisplayMetrics();

        // Replaces the inflated root's params with wrap-content on both axes and top gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatAdapter.MyViewHolder holder, int position) {
        // Captured by the click listeners below, so every tap acts on the message bound at that
        // time.
        Message message = messages.get(position);

        String msgLink = "";
        Pattern urlPattern = Patterns.WEB_URL;

        // Only the first WEB_URL match is taken; later links in the same text are never tappable.
        Matcher matcher = urlPattern.matcher(message.getText());
        if (matcher.find()) {
            msgLink = matcher.group();
            Log.d("urllll", "URL extracted: " + msgLink);
        }

        if (msgLink.length() > 0) {
            String finalMsgLink = msgLink;
            holder.toMsgBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(finalMsgLink);

                    // links without a scheme have no host
                    if (uri.getHost() != null && uri.getPath() != null &&
                            uri.getHost().toLowerCase().equals(context.getString(R.string.hostUrl)) &&
                            uri.getPath().toLowerCase().equals("/users/centerprofile") &&
                            uri.getQueryParameter("id") != null &&
                            uri.getQueryParameter("id").matches("[0-9]{1,9}") &&
                            uri.getQueryParameter("isInsurance") != null
                    ) {
                        // If isInsurance is "1", the insurance profile opens; any other value
                        // opens the doctor profile. A link whose id is not a number opens nothing.
                        if (uri.getQueryParameter("isInsurance").equals("1")) {
                            Intent intent = new Intent(context, FreeInsuranceProfileActivity.class);
                            // The id must match one to nine digits, so parseInt cannot overflow:
                            // 999999999 is below the int limit of 2147483647. For example, a
                            // matching link with id=42 and isInsurance=1 opens the insurance
                            // profile with centerId 42.
                            intent.putExtra("centerId", Integer.parseInt(uri.getQueryParameter("id")));
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            Intent intent = new Intent(context, DoctorProfileActivity.class);
                            intent.putExtra("centerId", Integer.parseInt(uri.getQueryParameter("id")));
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    }
                }
            });


        } else {
            // A reused row drops the link of the message it showed before.
            holder.toMsgBackground.setOnClickListener(null);
        }


        // An empty attachment URL, or the literal text "null", counts as no attachment and hides
        // the attachment area.
        if (message.getAttachment_url().length() > 0 && !message.getAttachment_url().equals("null")) {
            holder.attachIvToContainer.setVisibility(View.VISIBLE);

            // Whether the file is already saved is decided from the URL alone, so a message whose
            // file was saved earlier skips the download button.
            if (attachUtility.isAttachmentDownloaded(message.getAttachment_url())) {
                holder.toDownloadContainer.setVisibility(View.GONE);
                holder.loadingToContainer.setVisibility(View.GONE);

                if (attachUtility.isAttachmentImage(message.getAttachment_url())) {
                    holder.attachIvTo.setImageBitmap(attachUtility.getDownloadedImgBitmap(message.getAttachment_url()));
                } else {
                    holder.attachIvTo.setImageResource(R.drawable.img_pdf_icon);
                }
            } else {
                holder.toDownloadContainer.setVisibility(View.VISIBLE);
                holder.loadingToContainer.setVisibility(View.GONE);

                if (!attachUtility.isAttachmentImage(message.getAttachment_url())) {
                    holder.attachIvTo.setImageResource(R.drawable.img_pdf_icon);
                } else {
                    // A reused row does not keep the previous message's picture.
                    holder.attachIvTo.setImageDrawable(null);
                }


                // This listener is only set while the file is not yet saved; the bind above for a
                // saved file hides the button instead.
                holder.toDownloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The progress and completion callbacks post their view changes with
                        // runOnUiThread, whichever thread calls them. For that cast the context
                        // must be an Activity.
                        attachUtility.saveAttachment(message.getAttachment_url(), new ChatAttachmentUtility.DownloadListener() {
                            @Override
                            public void onPreDownload() {
                                holder.loadingToContainer.setVisibility(View.VISIBLE);
                                holder.toDownloadContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onDownlodProgress(int percent) {
                                ((android.app.Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A percent of 42 shows as "42 %".
                                        holder.loadingToPercent.setText(percent + " %");

                                    }
                                });


                            }

                            @Override
                            public void onDownloadComplete(File file) {

                                ((android.app.Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        holder.loadingToContainer.setVisibility(View.GONE);

                                        // When a file arrives, only an image replaces the view's
                                        // picture; a PDF keeps the icon already set during bind. A
                                        // null file shows the PDF icon.
                                        if (file != null) {
                                            if (attachUtility.isAttachmentImage(message.getAttachment_url())) {

                                                holder.attachIvTo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                            }

                                        } else {
                                            holder.attachIvTo.setImageResource(R.drawable.img_pdf_icon);
                                        }


                                    }
                                });

                            }
                        });
                    }
                });

            }

        } else {
            holder.attachIvToContainer.setVisibility(View.GONE);
        }

        // Set on every bind, but it does nothing until the attachment is saved; the file type then
        // chooses between the image viewer and the PDF viewer.
        holder.attachIvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attachUtility.isAttachmentDownloaded(message.getAttachment_url())) {
                    if (attachUtility.isAttachmentImage(message.getAttachment_url())) {
                        openImage(attachUtility.getDownloadedFile(message.getAttachment_url()));
                    } else {
                        openPdf(attachUtility.getDownloadedFile(message.getAttachment_url()));
                    }
                }
            }
        });

        Log.d("leeength", message.getText().trim().length() + ".." + message.getText());
        // Text that is empty or only whitespace hides the text view, so a message with just an
        // attachment shows no empty line.
        if (message.getText().trim().length() > 0) {
            holder.textViewMsgTo.setVisibility(View.VISIBLE);
            holder.textViewMsgTo.setText(message.getText());
        } else {
            holder.textViewMsgTo.setVisibility(View.GONE);
        }


        // The avatar is hidden and the bubble weight set to 0.5 in two cases: flag 0 on
        // user-to-centre, user-to-insurance or savabeq messages, and flag 1 on centre-to-user or
        // insurance-to-user messages. Any other combination leaves the row as it is.
        if ((message.isUserCenter || message.isUserInsurance || message.isSavabeq) && message.getFlag() == 0) {
            holder.imageViewToImage.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) holder.toMsgBackground.getLayoutParams()).weight = 0.5f;
            holder.toMsgBackground.setLayoutParams(holder.toMsgBackground.getLayoutParams());
        } else if ((message.isCenterUser || message.isInsuranceUser) && message.getFlag() == 1) {
            holder.imageViewToImage.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) holder.toMsgBackground.getLayoutParams()).weight = 0.5f;
            holder.toMsgBackground.setLayoutParams(holder.toMsgBackground.getLayoutParams());
        }

        // Needs a date and a time separated by a space, with the date in three dash-separated
        // integer parts; otherwise the split or parseInt throws.
        String[] date = message.getDate().split(" ")[0].split("-");

        int[] jalali = JDF.gregorian_to_jalali(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));

        // The three converted numbers are joined with slashes, then the time part after the space
        // is appended unchanged.
        holder.textViewDateTo.setText(jalali[0] + "/" + jalali[1] + "/" + jalali[2] + " " + message.getDate().split(" ")[1]);


    }

    /**
     * The viewer gets a content:// URI from the app's FileProvider with read access: Android 7
     * and newer refuse a file:// URI handed to another app.
     */
    public void openImage(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void openPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/pdf");
        // setFlags replaces all flags, so it must run before addFlags; in the other order the read
        // grant would be wiped out. NO_HISTORY keeps the PDF viewer out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {

        // In doctor-message mode the sides swap; the message's own flag is left as it is, since
        // RecyclerView asks for the type again and again.
        int flag = messages.get(position).getFlag();
        if (isDoctorMessages) {
            if (flag == 1) {
                flag = 0;
            } else {
                flag = 1;
            }
        }

        // Flag 1 after any swap gives the left layout, and every other value gives the right one.
        // For example, in doctor mode a flag-1 message becomes 0 and is drawn on the right.
        if (flag == 1) {
            return MSG_TYPE_LEFT;
        } else {
            return MSG_TYPE_RIGHT;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Holds one row's views from either bubble layout, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        CircleImageView imageViewToImage;
        TextView textViewMsgTo;
        TextView textViewDateTo;


        ImageView attachIvTo;
        RelativeLayout attachIvToContainer;
        GifView attachIvToLoading;
        RelativeLayout toDownloadContainer;
        ImageView toDownloadBtn;

        RelativeLayout toMsgBackground;

        LinearLayout loadingToContainer;
        TextView loadingToPercent;


        GifView attachIvFromLoading;


        public MyViewHolder(View view) {
            super(view);

            this.imageViewToImage = view.findViewById(R.id.imageViewToImage);
            this.textViewMsgTo = view.findViewById(R.id.textViewMsgTo);
            this.textViewDateTo = view.findViewById(R.id.textViewDateTo);

            this.attachIvTo = view.findViewById(R.id.attachIvTo);
            this.attachIvToContainer = view.findViewById(R.id.attachIvToContainer);

            this.attachIvToLoading = view.findViewById(R.id.attachIvToLoading);
            // The loading animation is set once when the holder is created, not on each bind.
            this.attachIvToLoading.setImageResource(R.drawable.image_loading_gif);
            this.toDownloadContainer = view.findViewById(R.id.toDownloadContainer);
            this.toDownloadBtn = view.findViewById(R.id.toDownloadBtn);

            this.toMsgBackground = view.findViewById(R.id.toMsgBackground);

            this.loadingToContainer = view.findViewById(R.id.loadingToContainer);
            this.loadingToPercent = view.findViewById(R.id.loadingToPercent);

        }
    }

}
