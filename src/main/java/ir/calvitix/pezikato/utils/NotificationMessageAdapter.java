/*
 * Binds NotificationMessage items to rows of title and message text. Each bind either sets or
 * clears the row's click listener, so a recycled row never keeps the link of the message it showed
 * before. Notifications whose link is empty get no click handling.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.NotificationMessage;

import java.util.ArrayList;

/**
 * Rows of stored notifications; a row whose notification has a link opens it in the browser.
 */
public class NotificationMessageAdapter extends RecyclerView.Adapter<NotificationMessageAdapter.MyViewHolder> {

    /**
     * Used only to start the ACTION_VIEW intent; no transition is applied, so no Activity cast is
     * needed.
     */
    Context context;
    private ArrayList<NotificationMessage> messages;

    public NotificationMessageAdapter(ArrayList<NotificationMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final NotificationMessage message = messages.get(position);
        holder.title.setText(message.title);
        holder.msg.setText(message.msg);
        // link must not be null. Entries read through NotificationManager come back with "" for a
        // missing link, and "" gets no listener.
        if (message.link.length() > 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.parse accepts any text; whichever installed app handles ACTION_VIEW for
                    // that Uri opens it, and startActivity throws ActivityNotFoundException if
                    // none does.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getLink())));
                }
            });
        } else
            holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, msg;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notifTitle);
            msg = (TextView) itemView.findViewById(R.id.notifMsg);
        }
    }
}
