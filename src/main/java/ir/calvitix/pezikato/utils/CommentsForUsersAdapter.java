/*
 * Lists comments read-only using the same row_comments layout as the moderation list. Each row
 * shows only the name and text, with the action buttons and status label hidden.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Comment;

import java.util.List;

public class CommentsForUsersAdapter extends RecyclerView.Adapter<CommentsForUsersAdapter.MyViewHolder> {

    public boolean is_insurance=false;

    private List<Comment> comments;

    Context context;

    public CommentsForUsersAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * All six views are looked up because the shared layout has them; four of them exist here
         * only to be hidden.
         */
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
        final Comment comment = comments.get(position);

// Hidden on every bind, and nothing in this adapter shows them again, so recycled rows stay plain.
holder.deleteBtn.setVisibility(View.GONE);
holder.acceptBtn.setVisibility(View.GONE);
holder.denyBtn.setVisibility(View.GONE);
holder.statusTV.setVisibility(View.GONE);


        holder.name.setText(comment.getName());
        holder.comment.setText(comment.getComment());

    }


    @Override
    public int getItemCount() {
        // Counts the caller's list directly; the list is not copied.
        return comments.size();
    }
}
