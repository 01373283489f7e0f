/*
 * Shows a doctor's patient conversations in a list loaded once when the activity is created.
 * loadConversations sends the stored user's mobile and password to
 * DataHelper.getDoctorConversation and keeps a waiting dialog up until the reply. Each row of the
 * reply's data array becomes a Conversation appended to conversationsList. The list is then bound
 * to a newly built ConversationAdapter, and emptyTv is shown when the list holds nothing.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Conversation;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ConversationAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DoctorPanelConversation extends Activity {
    /**
     * Public and never cleared in this class, so each loadConversations call appends to whatever
     * the list already holds.
     */
    public List<Conversation> conversationsList = new ArrayList<>();
    Context context;
    RecyclerView recyclerViewConversations;
    ConversationAdapter conversationAdapter;
    WaitingDialog waiting;
    TextView emptyTv;

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_doctor_panel_conversation);
        context = DoctorPanelConversation.this;

        emptyTv = findViewById(R.id.emptyTv);
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید");

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "پیام/نسخه های بیماران");
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));

        recyclerViewConversations = findViewById(R.id.recyclerViewConversations);
        // This first adapter shows the empty list until the reply arrives; loadConversations then
        // replaces it with a new adapter over the same list.
        conversationAdapter = new ConversationAdapter(conversationsList, context);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewConversations.setLayoutManager(mLayoutManager);
        recyclerViewConversations.setAdapter(conversationAdapter);

        loadConversations();
    }

    public void loadConversations() {
        DataHelper.getDoctorConversation(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(Response response) {
                // The dialog is hidden before the null checks, so a reply without data does not
                // leave it on screen; in that case emptyTv is not shown either.
                waiting.hide();

                if (response == null || response.getData() == null) return;

                try {
                    JSONArray array = response.getData().getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {

                        // Both names null gives the noUserName string, both present gives "f_name
                        // l_name", and otherwise whichever one is non-null is used; for example,
                        // f_name null and l_name "B" gives "B".
                        String name = array.getJSONObject(i).isNull("f_name") && array.getJSONObject(i).isNull("l_name") ?
                                context.getString(R.string.noUserName) :
                                !array.getJSONObject(i).isNull("f_name") && !array.getJSONObject(i).isNull("l_name") ?
                                        (array.getJSONObject(i).getString("f_name") + " " + array.getJSONObject(i).getString("l_name")) :
                                        !array.getJSONObject(i).isNull("l_name") ?
                                                array.getJSONObject(i).getString("l_name") :
                                                array.getJSONObject(i).getString("f_name");

                        // isUnread is read as an integer and turned into a flag: any value above 0
                        // marks the conversation unread.
                        conversationsList.add(new Conversation(array.getJSONObject(i).getString("create_time"),
                                array.getJSONObject(i).getInt("user_id"),
                                name,
                                array.getJSONObject(i).getString("image_url"),
                                array.getJSONObject(i).getInt("isUnread") > 0, false, false, true, false,
                                array.getJSONObject(i).getString("messages")));
                    }
                    conversationAdapter = new ConversationAdapter(conversationsList, context);
                    recyclerViewConversations.setAdapter(conversationAdapter);
                    conversationAdapter.notifyDataSetChanged();
                    // emptyTv is shown when the list is still empty after parsing, and the catch
                    // below does the same after a parse error.
                    if (conversationsList.size() == 0)
                        emptyTv.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (conversationsList.size() == 0)
                        emptyTv.setVisibility(View.VISIBLE);
                }


            }
        });
    }
}
