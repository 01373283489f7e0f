/*
 * Binds each conversation row to its unread marker, name, last message and picture, and wires
 * three taps: picture to a profile, row to the chat, delete button to a yes/no dialog. A confirmed
 * delete runs one of four delete requests, picked by the conversation kind, then a general-info
 * refresh, and only after that updates the screen. Flag checks run in the same order for delete
 * and chat, so the first true flag decides. The row picture is downloaded once and kept on the
 * Conversation object, and the view's tag keeps a late download off a reused row.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.ChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.models.Conversation;
import ir.calvitix.pezikato.models.User;

import java.util.List;

/**
 * Lists conversations; each row opens the chat, the other side's profile, or a confirmed delete.
 * The context must be an Activity for the transitions. A delete drops the row from the list; on
 * the main screen it also reloads the tabs.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MyViewHolder> {


    /**
     * Used for intents, dialogs, toasts, downloads and the DataHelper requests. It is cast to
     * Activity for the slide transitions, and to RootMainActivity after two of the four delete
     * kinds.
     */
    Context context;
    /**
     * The caller's list itself is kept, not a copy, so removing a deleted row here changes the
     * caller's list too.
     */
    private List<Conversation> conversations;

    public ConversationAdapter(List<Conversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView's layout params
        // apply and the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Held as a final local, so every listener set below acts on this row's object even if the
        // list shifts before the tap.
        final Conversation conversation = conversations.get(position);

        // Both branches set visibility because a reused holder may still show the previous row's
        // marker.
        if (conversation.isUnread())
            holder.unreadIv.setVisibility(View.VISIBLE);
        else
            holder.unreadIv.setVisibility(View.GONE);

        holder.textViewFrom.setText(conversation.getCenterName());

        // Only isUserCenter and isUserInsurance conversations open a profile, each with centerId.
        // A tap on any other kind does nothing.
        holder.imageViewImageViewDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conversation.isUserCenter()) {
                    Intent intent = new Intent(context, DoctorProfileActivity.class);
                    intent.putExtra("centerId", conversation.getCenterId());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (conversation.isUserInsurance()) {
                    Intent intent = new Intent(context, FreeInsuranceProfileActivity.class);
                    intent.putExtra("centerId", conversation.getCenterId());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // The last message text goes into the view named textViewDate.
        holder.textViewDate.setText(conversation.getLastMsg());

        // The row's default is put back and the tag names the row the view shows now, so neither
        // the previous row's picture nor a late download for another row stays on a reused row.
        holder.imageViewImageViewDoctor.setTag(conversation);
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.logo);
        // getCenterImg must not be null, or length() throws. An empty value or the literal "null"
        // leaves the logo set just above.
        if (conversation.getCenterImg().length() > 0 && !conversation.getCenterImg().equals("null")) {
            // The downloaded bitmap is kept on the conversation, so later binds of the same row
            // reuse it instead of downloading again. A null bitmap leaves the logo.
            if (conversation.getImgBmp() == null) Statics.getImageFromUrl(context, holder.imageViewImageViewDoctor, conversation.getCenterImg(), new Statics.onImgDownload() {
                @Override
                public void onPreDownload() {

                }

                @Override
                public void onDownload(Bitmap bmp) {
                    if (bmp != null) {
                        conversation.setImgBmp(bmp);
                        if (holder.imageViewImageViewDoctor.getTag() == conversation)
                            holder.imageViewImageViewDoctor.setImageBitmap(bmp);
                    }
                }
            });
            else holder.imageViewImageViewDoctor.setImageBitmap(conversation.getImgBmp());
        } else holder.imageViewImageViewDoctor.setImageResource(R.drawable.logo);

        // Built on every bind, before any tap, and shared by whichever delete request this row
        // starts. It shows in onPreDataGet and hides on failure or after the general-info refresh.
        final WaitingDialog waiting = new WaitingDialog().build(context, "در حال حذف...");

        holder.deleteConvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap of the delete button.
                final YesNoDialog dial = new YesNoDialog().build(context);
                dial.setQuestion("آیا از حذف پیام ها اطمینان دارید ؟");
                dial.setNo("نه", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No only closes the dialog. Nothing is sent and the row stays.
                        dial.hide();
                    }
                });
                dial.setYes("بله", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request starts. From here the waiting
                        // dialog is the only feedback.
                        dial.hide();

                        // The delete request depends on the conversation kind. The id is sent as a
                        // string, and the stored mobile and password go with it. Only a response
                        // with status 1 removes the row; otherwise an error shows.
                        if (conversation.isCenterUser()) {

                            // isCenterUser is checked first, so a conversation with several true
                            // flags takes the first match. The mobile and password are read from
                            // User.getUserData twice, once for each argument.
                            DataHelper.deleteDoctorConversation(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), conversation.getCenterId() + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    // Missing data, or any status other than 1, counts as failure.
                                    // The dialog hides, an error toast shows and the list is left
                                    // as it was.
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        waiting.hide();
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // General info is refreshed before the dialog closes, so the
                                    // toast and the row's removal run only after both requests return.
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {

                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            // The refresh's response is not checked. Once that
                                            // call returns, the success toast shows and the row
                                            // goes whatever the refresh held.
                                            waiting.hide();
                                            Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                            // remove(Object) drops the first equal entry.
                                            // notifyDataSetChanged rebinds every row, because no
                                            // position is tracked here.
                                            conversations.remove(conversation);
                                            notifyDataSetChanged();


                                        }
                                    });

                                }
                            });

                        } else if (conversation.isInsuranceUser()) {
                            // Same flow as the branch above, sent through the insurance-side
                            // delete request.
                            DataHelper.deleteInsuConversation(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), conversation.getCenterId() + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        waiting.hide();
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {

                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            waiting.hide();
                                            Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                            conversations.remove(conversation);
                                            notifyDataSetChanged();


                                        }
                                    });

                                }
                            });

                        } else if (conversation.isUserInsurance()) {
                            // After success this branch does not touch the list. It calls
                            // loadBasicData, so the context must be a RootMainActivity, or the
                            // cast throws ClassCastException.
                            DataHelper.deleteInsuConversationForUser(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), conversation.getCenterId() + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        waiting.hide();
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {

                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            waiting.hide();
                                            Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                            ((RootMainActivity) context).loadBasicData();


                                        }
                                    });

                                }
                            });

                        } else {
                            // Covers isUserCenter and any conversation with no flag set. Like the
                            // branch above, it needs a RootMainActivity context and reloads
                            // instead of removing the row.
                            DataHelper.deleteConversation(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), conversation.getCenterId() + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    if (response.getData() == null || response.getData().optInt("status") != 1) {
                                        waiting.hide();
                                        Toast.makeText(context, "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {

                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            waiting.hide();
                                            Toast.makeText(context, "پیام های شما با موفقیت حذف گردید.", Toast.LENGTH_LONG).show();
                                            ((RootMainActivity) context).loadBasicData();


                                        }
                                    });

                                }
                            });

                        }


                    }
                });
                // Shown only after both buttons are wired, so neither answer can arrive before its
                // handler exists.
                dial.show();
            }
        });

        // The chat gets the id, the name and at most one kind flag. The flag is picked in the same
        // order as the delete checks, and a conversation with no true flag gets none.
        holder.conversationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("centerId", conversation.getCenterId());
                intent.putExtra("centerName", conversation.getCenterName());
                if (conversation.isCenterUser()) intent.putExtra("isCenterUser", true);
                else if (conversation.isInsuranceUser()) intent.putExtra("isInsuranceUser", true);
                else if (conversation.isUserInsurance()) intent.putExtra("isUserInsurance", true);
                else if (conversation.isUserCenter())
                    intent.putExtra("isUserCenter", true);
                // No transition override here, unlike the profile opens, so the context need not
                // be an Activity for this tap.
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        // The count is read from the shared list, so after a delete's remove and notify the row
        // count drops by one.
        return conversations.size();
    }


    /**
     * Looks up the row's views once when the row is inflated. Each cast must match the view type
     * in row_conversation.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewImageViewDoctor;
        ImageView unreadIv;
        LinearLayout conversationContainer;
        TextView textViewFrom;
        TextView textViewDate;
        TextView deleteConvBtn;


        public MyViewHolder(View itemView) {
            super(itemView);

            imageViewImageViewDoctor = (ImageView) itemView.findViewById(R.id.imageViewImageViewDoctor);
            unreadIv = (ImageView) itemView.findViewById(R.id.unreadIv);

            textViewFrom = (TextView) itemView.findViewById(R.id.textViewFrom);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            deleteConvBtn = (TextView) itemView.findViewById(R.id.deleteConvBtn);
            conversationContainer = (LinearLayout) itemView.findViewById(R.id.conversationContainer);


        }
    }
}
