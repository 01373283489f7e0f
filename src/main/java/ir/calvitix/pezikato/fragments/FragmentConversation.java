/*
 * Shows conversationsList in a vertical RecyclerView through ConversationAdapter, and reveals the
 * empty label if the list has no items when the view is made.
 */
package ir.calvitix.pezikato.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Conversation;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ConversationAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentConversation extends Fragment {

    ConversationAdapter conversationAdapter;
    /**
     * Public and kept across view creations; the adapter built in onCreateView works on this same
     * list object, so changes made to it appear only after the adapter is notified.
     */
    public List<Conversation> conversationsList = new ArrayList<>();
    RecyclerView recyclerViewConversations;
    User reciver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        TextView empty = view.findViewById(R.id.emptyTv);
        recyclerViewConversations = view.findViewById(R.id.recyclerViewConversations);
        conversationAdapter = new ConversationAdapter(conversationsList, getContext());
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewConversations.setLayoutManager(llm);
        recyclerViewConversations.setAdapter(conversationAdapter);
        // Checked only once, when the view is made; this method never hides the label again, so
        // items added later do not remove it.
        if (conversationsList.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
