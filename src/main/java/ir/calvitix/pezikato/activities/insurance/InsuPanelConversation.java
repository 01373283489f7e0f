/*
 * Shows the insurance panel's list of user conversations. onCreate sets up the drawer, toolbar,
 * waiting dialog and a vertical list bound to conversationsList, then calls loadConversations.
 * loadConversations fetches the data through DataHelper with the stored user's mobile and
 * password, appends one Conversation per JSON entry to the shared list, and rebinds a new adapter
 * over it. It shows the empty label when nothing was added.
 */
package ir.calvitix.pezikato.activities.insurance;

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

public class InsuPanelConversation extends Activity {

    Context context;
    RecyclerView recyclerViewConversations ;
    ConversationAdapter conversationAdapter;
    /**
     * loadConversations only appends to this list and never clears it, so each call adds its
     * entries after those already present.
     */
    public List<Conversation> conversationsList=new ArrayList<>();
    TextView emptyTv ;
    WaitingDialog waiting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_panel_conversation);
        context = InsuPanelConversation.this;
        emptyTv=findViewById(R.id.emptyTv);
        waiting=new WaitingDialog()
                .build(context, "لطفا منتظر بمانید");

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context,"پیام های کاربران");
        Utils.textViewInsuPanel.setTextColor(Color.parseColor("#ffffff"));

        recyclerViewConversations= findViewById(R.id.recyclerViewConversations);

        conversationAdapter= new ConversationAdapter(conversationsList, context);
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerViewConversations.setLayoutManager(MyLayoutManager);
        recyclerViewConversations.setAdapter(conversationAdapter);

        conversationAdapter = new ConversationAdapter(conversationsList, context);
        recyclerViewConversations.setAdapter(conversationAdapter);
        conversationAdapter.notifyDataSetChanged();

        loadConversations();
    }
    public void loadConversations(){
    DataHelper.getInsuConversation(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
        @Override
        public void onPreDataGet() {
            waiting.show();
        }

        @Override
        public void onDataGet(Response response) {
            waiting.hide();
            if ( response!=null && response.getData()!=null){
                try {
                    JSONArray jsonArray=response.getData().getJSONArray("data");
                    for (int i=0 ;i<jsonArray.length();i++){
                        String name="";
                        // Builds the display name from the nullable fields. If both are null, the
                        // noUserName string is used. If both are present, it is "f_name l_name".
                        // If only l_name is present, that alone is used; otherwise f_name is used.
                        if (jsonArray.getJSONObject(i).isNull("f_name") && jsonArray.getJSONObject(i).isNull("l_name"))
                            name = context.getString(R.string.noUserName);
                        else
                        if (!jsonArray.getJSONObject(i).isNull("f_name") && !jsonArray.getJSONObject(i).isNull("l_name"))
                            name=jsonArray.getJSONObject(i).getString("f_name")+" "+jsonArray.getJSONObject(i).getString("l_name");
                        else
                        if (!jsonArray.getJSONObject(i).isNull("l_name"))
                            name=jsonArray.getJSONObject(i).getString("l_name");
                        else
                            name=jsonArray.getJSONObject(i).getString("f_name");
                        // isUnread is read as an int, and any value above zero marks the
                        // conversation unread. The four remaining booleans are fixed for every
                        // entry built here.
                        conversationsList.add(new Conversation(
                                jsonArray.getJSONObject(i).getString("create_time"),
                                jsonArray.getJSONObject(i).getInt("user_id"),
                                name,
                                jsonArray.getJSONObject(i).getString("image_url"),
                                jsonArray.getJSONObject(i).getInt("isUnread")>0,
                                false,
                                true,
                                false,
                                false,
                                jsonArray.getJSONObject(i).getString("messages")
                        ));
                    }
                    // A new adapter is built over the same list after the loop, so the list shows
                    // every entry appended so far.
                    conversationAdapter = new ConversationAdapter(conversationsList, context);
                    recyclerViewConversations.setAdapter(conversationAdapter);
                    conversationAdapter.notifyDataSetChanged();
                    // On a JSONException the label appears only if no entry was added before the
                    // failure. A null response shows neither rows nor label.
                    if (conversationsList.size()==0)
                        emptyTv.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (conversationsList.size()==0)
                        emptyTv.setVisibility(View.VISIBLE);
                }
            }
        }
    });
    }
}
