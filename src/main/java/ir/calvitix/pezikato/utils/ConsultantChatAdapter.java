/*
 * Backs a chat RecyclerView: each ConsultantMessage becomes a left or right bubble, picked from
 * its flag and whether the viewer is the consultant, and a non-consultant with an empty list sees
 * one hint row marked by id "-111". Binding fills the text, a converted date, call summaries and
 * attachment state, and wires the clicks. A link to a center profile opens the matching profile
 * activity, the download button fetches the attachment through ChatAttachmentUtility, and a
 * downloaded image or PDF opens in an outside viewer. The hint row leaves the shared list once a
 * real message joins it. The context must be an Activity, since several click and download paths
 * cast it.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.GifView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.models.ConsultantMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class ConsultantChatAdapter extends RecyclerView.Adapter<ConsultantChatAdapter.MyViewHolder> {
    private ArrayList<ConsultantMessage> messages;
    Context context;
    /**
     * View type ids for the two bubble layouts; the hint row uses 0, so these must stay nonzero.
     */
    private static int MSG_TYPE_LEFT = 10;
    private static int MSG_TYPE_RIGHT = 11;
    /**
     * Swaps which side each flag is drawn on, and when true no hint row is ever added or inflated.
     */
    public boolean is_consultant = false;
    ChatAttachmentUtility attachUtility;
    RecyclerView mRecyclerView;

    /**
     * The list is kept by reference, so the placeholder added here also lands in the caller's
     * list.
     */
    public ConsultantChatAdapter(ArrayList<ConsultantMessage> messages, Context context, boolean is_consultant) {
        this.is_consultant = is_consultant;
        if(messages.size() == 0 && !is_consultant) messages.add(new ConsultantMessage("-111", "", "", "", "", "", "", ""));
        this.messages = messages;
        this.context = context;
        this.attachUtility = new ChatAttachmentUtility(context);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the RecyclerView this adapter is attached to.
        mRecyclerView = recyclerView;
    }

    @Override
    public ConsultantChatAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes only from the "-111" placeholder; its holder gets no child views, which is
        // why binding returns at once for it.
        if (viewType == 0 && !is_consultant) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hint_consultant, parent, false);
            return new MyViewHolder(view, true);
        }


        if (viewType == MSG_TYPE_LEFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left, parent, false);
            return new MyViewHolder(view, false);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right, parent, false);
            return new MyViewHolder(view, false);
        }
    }

    /**
     * Drops the placeholder only when it is first and at least one other message exists; it only
     * edits the list and makes no notify call.
     */
    public void updateHintVisible() {
        if(messages.size() > 1 && messages.get(0).getId().equals("-111")) messages.remove(0);
    }


    @Override
    public void onBindViewHolder(ConsultantChatAdapter.MyViewHolder holder, int position) {
        if(holder.getItemViewType() == 0) return;
        // Binding does the same placeholder cleanup as updateHintVisible, so the list can shrink
        // by one here before the position is used.
        if(messages.size() > 1 && messages.get(0).getId().equals("-111")) {
            messages.remove(0);
            if(position == -1) return;
        }



        final ConsultantMessage message = messages.get(position);
        // The tag names the message the row shows now, so a late download for another one is not set.
        holder.attachIvTo.setTag(message);

        String msgLink = "";
        Matcher matcher;
        if (message.getMsg() != null) {
            // Only the first URL that Patterns.WEB_URL finds in the text is kept; later links in
            // the same message are ignored.
            matcher = Patterns.WEB_URL.matcher(message.getMsg());
            if (matcher.find()) {
                msgLink = matcher.group();
                Log.d("urllll", "URL extracted: " + msgLink);
            }
        }
        if (msgLink.length() > 0) {
            String finalMsgLink = msgLink;
            holder.toMsgBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(finalMsgLink);



                    // links without a scheme have no host
                    if (uri.getHost() != null && uri.getPath() != null && uri.getHost().toLowerCase().equals(context.getString(R.string.hostUrl)) && uri.getPath().toLowerCase().equals("/users/centerprofile")) {
                        // Both query parameters must be present; id must parse as an int, and
                        // isInsurance "1" picks the insurance profile while any other value picks
                        // the doctor profile.
                        if (uri.getQueryParameter("id") != null && uri.getQueryParameter("isInsurance") != null) {
                            if (uri.getQueryParameter("isInsurance").equals("1")) {
                                Intent frIntent = new Intent(context, FreeInsuranceProfileActivity.class);
                                frIntent.putExtra("centerId", Integer.parseInt(uri.getQueryParameter("id")));
                                context.startActivity(frIntent);
                                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                Intent docIntent = new Intent(context, DoctorProfileActivity.class);
                                docIntent.putExtra("centerId", Integer.parseInt(uri.getQueryParameter("id")));
                                context.startActivity(docIntent);
                                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }
                }
            });
        } else {
            // Holders are recycled, so a listener from an earlier linked message must be removed
            // here.
            holder.toMsgBackground.setOnClickListener(null);
        }


        // An empty URL or the literal text "null" both mean there is no attachment; the getter
        // must not return null, since length() is called on it.
        if(message.getAttachment_url().length() > 0 && !message.getAttachment_url().equals("null")) {
            holder.attachIvToContainer.setVisibility(View.VISIBLE);
            if(attachUtility.isAttachmentDownloaded(message.getAttachment_url())) { //if file downloaded
                holder.toDownloadContainer.setVisibility(View.GONE);
                holder.loadingToContainer.setVisibility(View.GONE);
                if(attachUtility.isAttachmentImage(message.getAttachment_url())) { //is image or pdf?
                    holder.attachIvTo.setImageBitmap(attachUtility.getDownloadedImgBitmap(message.getAttachment_url()));

                } else { // for pdf
                    holder.attachIvTo.setImageResource(R.drawable.img_pdf_icon);
                }
            } else { //if file not downloaded
                // While not downloaded, only PDFs get a placeholder icon. Images show nothing
                // until the download supplies a bitmap.
                holder.toDownloadContainer.setVisibility(View.VISIBLE);
                holder.loadingToContainer.setVisibility(View.GONE);
                if(!attachUtility.isAttachmentImage(message.getAttachment_url())) { // for pdf
                    holder.attachIvTo.setImageResource(R.drawable.img_pdf_icon);
                } else {
                    // Clears any bitmap left from the message this recycled holder showed before.
                    holder.attachIvTo.setImageDrawable(null);
                }

                // Each tap starts a download through ChatAttachmentUtility; the listener swaps the
                // download button for the progress area, then shows the result.
                holder.toDownloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attachUtility.saveAttachment(message.getAttachment_url(), new ChatAttachmentUtility.DownloadListener() {
                            @Override
                            public void onPreDownload() {
                                holder.loadingToContainer.setVisibility(View.VISIBLE);
                                holder.toDownloadContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onDownlodProgress(int percent) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the percent as, for example, "42 %".
                                        holder.loadingToPercent.setText(percent + " %");
                                    }
                                });
                            }

                            @Override
                            public void onDownloadComplete(File file) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Compares by identity with the tag set at the start of
                                        // binding, so a holder rebound to another message while
                                        // the file downloaded is left alone.
                                        if (holder.attachIvTo.getTag() != message) return;
                                        holder.loadingToContainer.setVisibility(View.GONE);
                                        // For a non-null file that is not an image nothing
                                        // changes, because the PDF icon was already set while the
                                        // row waited; a null file falls back to that icon.
                                        if (file != null) {


                                            if(attachUtility.isAttachmentImage(message.getAttachment_url())) { //if downloaded file is image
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

        if (message.getDate() != null && message.getDate().length() > 4) {
            // Expects "year-month-day time": the part before the first space is split on '-' into
            // three ints, and split(" ")[1] needs that space to exist.
            String[] temp = message.getDate().split(" ")[0].split("-");
            int[] jalaliDate = JDF.gregorian_to_jalali(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
            // The converted year, month and day are joined with '/' and the original time part is
            // appended after a space.
            holder.textViewDateTo.setText(jalaliDate[0] + "/" + jalaliDate[1] + "/" + jalaliDate[2] + " " + message.getDate().split(" ")[1]);
        }


        // A length that is non-null and not the text "null" marks the message as a call record
        // rather than a chat text; flag "1" picks the center-side wording, any other flag the
        // user-side wording.
        if (message.getLength() != null && !message.getLength().equals("null")) {
            if (message.getFlag().equals("1")) {
                if (message.getLength().equals("0")) {
                    holder.textViewMsgTo.setText("تماس از دست رفته از سوی مرکز");
                } else {
                    // Under a minute shows seconds, otherwise whole minutes by integer division:
                    // 45 gives 45 seconds, 125 gives 2 minutes, with the remaining 5 seconds
                    // dropped.
                    int len = Integer.parseInt(message.getLength());
                    String time = "";
                    if (len < 60)
                        time = len + " ثانیه";
                    else
                        time = (len / 60) + " دقیقه";
                    holder.textViewMsgTo.setText("تماس از سوی مرکز (" + time + ")");
                }
            } else {
                if (message.getLength().equals("0")) {
                    holder.textViewMsgTo.setText("تماس از دست رفته از سوی کاربر");
                } else {
                    int len = Integer.parseInt(message.getLength());
                    String time = "";
                    if (len < 60)
                        time = len + " ثانیه";
                    else
                        time = (len / 60) + " دقیقه";
                    holder.textViewMsgTo.setText("تماس از سوی کاربر (" + time + ")");
                }
            }
        } else {
            holder.textViewMsgTo.setText(message.getMsg());
        }


        // Tapping the attachment does nothing until the file is on disk; then the file type picks
        // the image or the PDF viewer.
        holder.attachIvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(attachUtility.isAttachmentDownloaded(message.getAttachment_url())) {
                    if(attachUtility.isAttachmentImage(message.getAttachment_url())) {
                        openImage(attachUtility.getDownloadedFile(message.getAttachment_url()));
                    } else {
                        openPdf(attachUtility.getDownloadedFile(message.getAttachment_url()));
                    }
                }
            }
        });
    }

    /**
     * The viewer gets a content:// URI from the app's FileProvider with read access: Android 7
     * and newer refuse a file:// URI handed to another app.
     */
    public void openImage(File tempFileTo) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFileTo), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    public void openPdf(File tempFileTo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFileTo), "application/pdf");
        // NO_HISTORY keeps the PDF viewer out of the back stack; setFlags replaces any earlier
        // flags, so the read grant is added after it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is checked first, so its flag is never read.
        if (messages.get(position).getId().equals("-111")) {
            return 0;
        } else if (messages.get(position).getFlag().equals("1")) { // msgFrom
            if (is_consultant)
                return MSG_TYPE_RIGHT;
            else
                return MSG_TYPE_LEFT;
        } else { // msgTo
            // Flags other than "1" are the other party's messages: left for the consultant, right
            // otherwise.
            if (is_consultant)
                return MSG_TYPE_LEFT;
            else
                return MSG_TYPE_RIGHT;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewMsgTo, textViewDateTo;
        LinearLayout toContainer;
        RelativeLayout attachIvToContainer;
        ImageView attachIvTo;
        GifView attachIvToLoading;
        TextView loadingToPercent;
        LinearLayout loadingToContainer;
        RelativeLayout toDownloadContainer;
        ImageView toDownloadBtn;
        RelativeLayout toMsgBackground;


        /**
         * For the hint row every field stays null, so nothing may touch these views for view type
         * 0.
         */
        public MyViewHolder(View itemView, boolean isHint) {
            super(itemView);
            if (isHint) {
                // the hint row has no views to bind
            } else {
                textViewMsgTo = itemView.findViewById(R.id.textViewMsgTo);
                textViewDateTo = itemView.findViewById(R.id.textViewDateTo);
                toContainer = itemView.findViewById(R.id.toContainer);
                attachIvTo = itemView.findViewById(R.id.attachIvTo);
                attachIvToContainer = itemView.findViewById(R.id.attachIvToContainer);
                attachIvToLoading = itemView.findViewById(R.id.attachIvToLoading);
                // The loading animation is set once per holder here, not on each bind.
                attachIvToLoading.setImageResource(R.drawable.image_loading_gif);
                toDownloadContainer = itemView.findViewById(R.id.toDownloadContainer);
                toDownloadBtn = itemView.findViewById(R.id.toDownloadBtn);
                toMsgBackground = itemView.findViewById(R.id.toMsgBackground);

                loadingToContainer = itemView.findViewById(R.id.loadingToContainer);
                loadingToPercent = itemView.findViewById(R.id.loadingToPercent);
            }
        }
    }
}
