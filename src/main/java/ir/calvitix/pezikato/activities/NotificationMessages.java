/*
 * Lists stored notification messages filtered by which of three boolean extras is set. An empty
 * label appears when there are none, and a button deletes them after a yes/no confirmation.
 * loadMessages builds a fresh NotificationManager, reads the matching category and installs a new
 * adapter. It runs once in onCreate and again after each confirmed delete. The category stays
 * fixed for the screen's lifetime, since the extras are read only in onCreate.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.NotificationMessage;
import ir.calvitix.pezikato.utils.NotificationManager;
import ir.calvitix.pezikato.utils.NotificationMessageAdapter;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;

public class NotificationMessages extends Activity {
    Context context;
    RecyclerView recyclerView;
    NotificationMessageAdapter adapter;
    WaitingDialog waiting;
    private NotificationManager notificationManager;
    private ArrayList<NotificationMessage> notificationMessagesArr;
    /**
     * loadMessages checks these in the order doctors, insurance centres, agents, so if several are
     * true the first one wins; if none are, "all" is read.
     */
    boolean isDoctorNotifications = false, isInsuranceNotifications = false, isAgentsNotifications = false;
    MyTextView emptyTv;
    private MaterialRippleLayout deleteConvBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyTv = (MyTextView) findViewById(R.id.emptyTv);

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید");
        // Missing keys default to false, but the intent must still carry an extras bundle.
        isDoctorNotifications = getIntent().getExtras().getBoolean("isDoctorNotifications", false);
        isInsuranceNotifications = getIntent().getExtras().getBoolean("isInsuranceNotifications", false);
        isAgentsNotifications = getIntent().getExtras().getBoolean("isAgentsNotifications", false);


        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "اطلاعیه ها");
        // The unfiltered view sets its drawer label to white. The manager and list created here
        // are replaced by loadMessages below.
        if(!isDoctorNotifications && !isInsuranceNotifications && !isAgentsNotifications) {
            Utils.textViewNotifArchive.setTextColor(Color.parseColor("#ffffff"));
            notificationManager = new NotificationManager(context);
            notificationMessagesArr = notificationManager.getNotifications("all");
        }
        deleteConvBtn = (MaterialRippleLayout) findViewById(R.id.deleteConvBtnRipple);
        deleteConvBtn.setVisibility(View.VISIBLE);
        deleteConvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YesNoDialog dial = new YesNoDialog().build(context).setQuestion("آیا از حذف اطلاعیه ها اطمینان دارید ؟");
                dial.setNo("نه", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                    }
                });
                dial.setYes("بله", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is hidden first. Then deleteAll runs on the manager from the
                        // latest loadMessages, and the list is rebuilt so the empty label reflects
                        // the result.
                        dial.hide();
                        notificationManager.deleteAll();
                        loadMessages();
                    }
                });
                dial.show();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadMessages();
    }

    private void loadMessages() {
        // A new manager is made on each call. It replaces the earlier one in the field, and the
        // delete handler uses whichever is current.
        notificationManager = new NotificationManager(context);
        if (isDoctorNotifications) {
            notificationMessagesArr = notificationManager.getNotifications("doctors");
        } else if (isInsuranceNotifications) {
            notificationMessagesArr = notificationManager.getNotifications("insuCenters");
        } else if (isAgentsNotifications) {
            notificationMessagesArr = notificationManager.getNotifications("agents");
        } else {
            notificationMessagesArr = notificationManager.getNotifications("all");
        }
        // A new adapter is made on each call instead of updating the old one, so the adapter
        // always holds the latest query's list.
        adapter = new NotificationMessageAdapter(notificationMessagesArr, context);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty result shows the label; otherwise it is hidden, which also covers a reload
        // after messages were present.
        if (notificationMessagesArr.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }
}
