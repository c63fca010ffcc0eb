/*
 * Shows the notifications stored in the local database as a list and lets the user open them or
 * wipe them all. inIt sets up the database handler and a RecyclerView whose adapter is bound to
 * notificationList. prepareNotificationData then copies each database row into that shared list
 * and switches between the list and the empty-state text. Tapping a row's status label opens a
 * dialog whose OK records the notification through db.editNotification and sets its status to "1".
 * deleteAll empties the table after confirmation and reloads.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.model.notificationItems;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class InboxMessageActivity extends AppCompatActivity {
    TextView nodata;
    RecyclerView transactionrv;
    /**
     * The adapter holds this same list object, so rows appended here show up once
     * notifyDataSetChanged is called; replacing the field with a new list would detach it from the
     * adapter.
     */
    private List<notificationItems> notificationList = new ArrayList<>();
    private MyPreferences myPreferences;
    MCrypt mCrypt;
    DatabaseHandler db;
    private TransactionList mAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_message);

        // M is API 23, so the status bar colour is applied only from API 24 upward; older devices
        // keep the theme's default bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }
        inIt();
    }
    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        nodata=(TextView)findViewById(R.id.nodata);
        final TextView app_name = (TextView) findViewById(R.id.app_name);
        app_name.setText(Html.fromHtml(getString(R.string.quickpay)));

        transactionrv = findViewById(R.id.transactionrv);
        // The adapter is created while the list is still empty; rows arrive only when
        // prepareNotificationData runs at the end of inIt.
        mAdapter = new TransactionList(notificationList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        transactionrv.setLayoutManager(mLayoutManager);
        transactionrv.setItemAnimator(new DefaultItemAnimator());

        // This constructor converts the dimension resource to whole pixels before the offset is
        // stored.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset);
        transactionrv.addItemDecoration(itemDecoration);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_animation_right_to_left);
        transactionrv.setLayoutAnimation(controller);
        transactionrv.setAdapter(mAdapter);
        // This must run after nodata, transactionrv and mAdapter are assigned, because it touches
        // all three.
        prepareNotificationData();
    }
    public void backPress(View v) {
        finish();
    }
    /**
     * Handler for a view click in the layout. The dialog cannot be dismissed by tapping outside,
     * so the user must choose yes or no.
     */
    public void deleteAll(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Alert");
        builder.setMessage("Confirm delete all message Forever ?");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.deleteAllNotifications();
                // After the table is cleared, getNotification returns no rows, so this reload
                // takes the empty branch: it hides the list and shows the nodata text.
                prepareNotificationData();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Binds each notificationItems to a row of dealitem_row_list and lets the user open a
     * notification from its status label.
     */
    public class TransactionList extends RecyclerView.Adapter<TransactionList.MyViewHolder> {
        private List<notificationItems> notifications;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title,message,desc,dateTime;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                message = view.findViewById(R.id.message);
                desc = view.findViewById(R.id.desc);
                dateTime = view.findViewById(R.id.dateTime);

            }
        }

        /**
         * Stores the reference it is given rather than a copy, which is how additions to
         * notificationList reach the adapter.
         */
        public TransactionList(List<notificationItems> notifications) {
            this.notifications = notifications;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealitem_row_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final notificationItems item = notifications.get(position);
            holder.title.setText(item.getTitle());
            holder.message.setText(item.getMessage());
            holder.dateTime.setText(item.getDatetime());
            // A status of "0" marks an unopened notification and shows the "New" label. Any other
            // status clears the label, and the else branch is needed because recycled holders keep
            // their previous text.
            if (item.getStatus().equalsIgnoreCase("0")){
                holder.desc.setText("New");
            }else {
                holder.desc.setText("");
            }

            // Only the status label opens the dialog; tapping elsewhere on the row does nothing.
            holder.desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(InboxMessageActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(item.getTitle());
                    builder.setMessage(item.getMessage());
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                                    db.editNotification(item.getId());
                                    item.setStatus("1");
                                    // Rebinding this position runs onBindViewHolder again with
                                    // status "1", so the "New" label is replaced by an empty
                                    // string.
                                    notifyItemChanged(position, null);
                                    dialog.cancel();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    /**
     * Pads every list item equally on all sides.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The same offset is applied to all four sides, so two adjacent items are separated by
            // twice the value. For example, an offset of 8 px leaves 16 px between rows and 8 px
            // at the list edges.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
    /**
     * Builds one notificationItems per database row from columns 0, 1, 2, 3, 5 and 6; column 4 is
     * not passed. Each item is appended to notificationList. With no rows, the list view is hidden
     * and nodata is shown instead.
     */
    private void prepareNotificationData(){
        if (db.getNotification().size() > 0) {
            for (int m = 0; m < db.getNotification().size(); m++) {
                notificationItems notification = new notificationItems(db.getNotification().get(m).get(0), db.getNotification().get(m).get(1), db.getNotification().get(m).get(2), db.getNotification().get(m).get(3), db.getNotification().get(m).get(5),db.getNotification().get(m).get(6));
                notificationList.add(notification);
            }
            // A single full refresh is issued after all rows are added, rather than one
            // notification per item.
            mAdapter.notifyDataSetChanged();
            transactionrv.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);

        }else {
            transactionrv.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
    }

}
