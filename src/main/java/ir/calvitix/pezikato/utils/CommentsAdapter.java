/*
 * Binds each comment to a row_comments row showing its name, its text and an approved or
 * not-approved label, and wires the row's three buttons to the matching DataHelper request. Each
 * request sends the stored user's mobile and password, the is_insurance flag and the comment id. A
 * waiting dialog shows from the request's start until the reply arrives. On a confirmed reply,
 * notifyDataSetChanged makes onBindViewHolder redraw every row from the new state.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Comment;
import ir.calvitix.pezikato.models.User;

import java.util.List;

/**
 * Moderation list of comments with delete, accept and deny actions. Each action calls the server,
 * then, once the server confirms it, updates the shared list passed to the constructor.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    /**
     * Passed as-is to all three requests and read at click time, so setting it after binding still
     * affects later clicks.
     */
    public boolean is_insurance=false;

    /**
     * Held, not copied: the caller's list and this adapter see the same removals.
     */
    private List<Comment> comments;

    Context context;

    public CommentsAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, comment, deleteBtn,denyBtn,acceptBtn,statusTV;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            comment = (TextView) view.findViewById(R.id.comment);
            deleteBtn = (TextView) view.findViewById(R.id.deleteBtn);
            denyBtn = (TextView) view.findViewById(R.id.denyBtn);
            acceptBtn = (TextView) view.findViewById(R.id.acceptBtn);
            statusTV = (TextView) view.findViewById(R.id.statusTV);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_comments, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The listeners capture the Comment object rather than the position, so they still act on
        // the right item after other rows are removed.
        final Comment comment = comments.get(position);
        holder.name.setText(comment.getName());
        holder.comment.setText(comment.getComment());
        // Only 1 counts as approved; any other value shows the red not-approved label.
        if(comment.getVerified()==1) {
            holder.statusTV.setText("تاییدشده");
            holder.statusTV.setTextColor(Color.parseColor("#4CAF50"));
        }else {
            holder.statusTV.setText("تاییدنشده");
            holder.statusTV.setTextColor(Color.parseColor("#f44336"));
        }


        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, and it is hidden on every reply, confirmed
                // or not.
                final WaitingDialog waitingDialog=new WaitingDialog().build(context,"در حال حذف...");
                // Credentials are read from the stored user at click time, not at bind time.
                DataHelper.deleteComments(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), is_insurance,comment.getId(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waitingDialog.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waitingDialog.hide();
                        // Only a deletion the server confirmed (status 1) leaves the list.
                        if (response.getData() != null && response.getData().optInt("status") == 1) {
                            // Removal is by object, so it works regardless of the item's current
                            // index.
                            comments.remove(comment);
                            // Rebinds all rows, since the positions after the removed item shift.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });


        holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as delete, but the comment stays in the list and only its flag
                // changes.
                final WaitingDialog waitingDialog=new WaitingDialog().build(context,"در حال تایید...");
                DataHelper.acceptComment(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), is_insurance ,comment.getId(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waitingDialog.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waitingDialog.hide();
                        // Once the server confirmed it (status 1), updates the local flag so the
                        // rebind shows the approved label without reloading.
                        if (response.getData() != null && response.getData().optInt("status") == 1) {
                            comment.setVerified(1);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Deny keeps the comment in the list, unlike delete.
        holder.denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WaitingDialog waitingDialog=new WaitingDialog().build(context,"در حال حذف...");
                DataHelper.denyComment(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), is_insurance,comment.getId(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waitingDialog.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waitingDialog.hide();
                        // Once the server confirmed it (status 1), setting 0 makes the next bind
                        // show the not-approved label.
                        if (response.getData() != null && response.getData().optInt("status") == 1) {
                            comment.setVerified(0);
                            // Redraws so the label turns red.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });


    }


    @Override
    public int getItemCount() {
        // Counts the shared list live, so a deletion shows at once.
        return comments.size();
    }
}
