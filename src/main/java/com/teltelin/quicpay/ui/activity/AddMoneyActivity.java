/*
 * Shows a list of sample records in a RecyclerView through the inner DealItems adapter. onCreate
 * colours the status bar and attaches a linear layout manager and an adapter built over the still
 * empty deaiItemsList. It then calls preparedeaiItemsData, which fills that same list in code and
 * notifies the adapter. The adapter keeps a reference to the activity's list instead of a copy of
 * it, so rows appear only after the notify call, and backPress closes the screen.
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.deaiItems;

import java.util.ArrayList;
import java.util.List;

public class AddMoneyActivity extends AppCompatActivity {
    RecyclerView dealrv;
    private DealItems mAdapter;

    /**
     * Shared by reference with mAdapter. It holds 16 entries once preparedeaiItemsData has run,
     * and any later change needs a notify call on the adapter before it shows.
     */
    private List<deaiItems> deaiItemsList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        Window window = this.getWindow();
        // The status bar colour set below only takes effect while the window draws system bar
        // backgrounds and the status bar is not translucent, so both flag changes come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        dealrv = (RecyclerView) findViewById(R.id.dealrv);

        // Built over the empty list, so getItemCount returns 0 until the data is added.
        mAdapter = new DealItems(deaiItemsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        dealrv.setLayoutManager(mLayoutManager);
        dealrv.setItemAnimator(new DefaultItemAnimator());
        dealrv.setAdapter(mAdapter);
        // Runs after setAdapter so that its closing notifyDataSetChanged redraws a list that is
        // already attached.
        preparedeaiItemsData();
    }

    public void havePromo(View view){

    }

    /**
     * Has the single View parameter of a layout onClick handler, and only finishes the activity.
     */
    public void backPress(View view){
        finish();
    }
    /**
     * Appends 16 fixed entries in order, so calling it a second time would show each one twice.
     * The first argument is not unique: "2" is used by twelve entries.
     */
    private void preparedeaiItemsData() {
        deaiItems deaiItemsModel = new deaiItems("1", "Mad Max: Fury Road", "Action & Adventure", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Inside Out", "Animation, Kids & Family", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("3", "Star Wars: Episode VII - The Force Awakens", "Action", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("4", "Shaun the Sheep", "Animation", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "The Martian", "Science Fiction & Fantasy", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Mission: Impossible Rogue Nation", "Action", "2015");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Up", "Animation", "2009");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Star Trek", "Science Fiction", "2009");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "The LEGO deaiItems", "Animation", "2014");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Iron Man", "Action & Adventure", "2008");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Aliens", "Science Fiction", "1986");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Chicken Run", "Animation", "2000");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Back to the Future", "Science Fiction", "1985");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Raiders of the Lost Ark", "Action & Adventure", "1981");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Goldfinger", "Action & Adventure", "1965");
        deaiItemsList.add(deaiItemsModel);

        deaiItemsModel = new deaiItems("2", "Guardians of the Galaxy", "Science Fiction & Fantasy", "2014");
        deaiItemsList.add(deaiItemsModel);

        // notify adapter about data set changes
        // so that it will render the list with new data
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each record to one inflated dealitem_row_list row, and all rows share a single view
     * type.
     */
    public class DealItems extends RecyclerView.Adapter<DealItems.MyViewHolder> {

        private List<deaiItems> deaiItemssList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView message, title, desc;

            /**
             * Looks the three TextViews up once per inflated row, so binding a recycled row only
             * has to set their text.
             */
            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                message = (TextView) view.findViewById(R.id.message);
                desc = (TextView) view.findViewById(R.id.desc);
            }
        }

        public DealItems(List<deaiItems> deaiItemssList) {
            this.deaiItemssList = deaiItemssList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself. The
            // parent is still passed so the row's layout params are built for it.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealitem_row_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The position indexes the shared list directly, so it must stay in step with
            // getItemCount.
            deaiItems deaiItems = deaiItemssList.get(position);
            holder.title.setText(deaiItems.getTitle());
            holder.desc.setText(deaiItems.getDesc());
            holder.message.setText(deaiItems.getMessage());
        }

        @Override
        public int getItemCount() {
            // Reads the live size of the activity's list, so it follows additions without any
            // copying.
            return deaiItemssList.size();
        }
    }


}
