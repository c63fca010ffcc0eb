/*
 * Turns the plans JSON text kept in the fragment's arguments into PlanItems and shows them in a
 * RecyclerView, or shows the no_data label when none are read. onCreateView inflates the layout,
 * finds the two views and then calls inIt, which fills the shared planItems list and hands that
 * same list to a PlanList adapter. Each bound row's click calls choosePlan, which puts the plan's
 * id, price and description into a result intent and finishes the host activity with RESULT_OK.
 */
package com.teltelin.quicpay.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.PlanItems;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of BrowsePlanActivity: lists the plans of the JSON array text it is built with. Tapping a
 * plan returns it to the activity's caller (extras plan_id, amount, description) and closes it.
 */
public class BrowsePlansFragment extends Fragment {
    RecyclerView recyclerView;
    TextView no_data;
    /**
     * The list is cleared at the start of each inIt, so a recreated view does not show the plans
     * twice; the adapter holds this same list object.
     */
    private List<PlanItems> planItems = new ArrayList<>();

    /**
     * The text is kept in the arguments, so a fragment the system recreates keeps its plans.
     */
    public BrowsePlansFragment(String plans) {
        Bundle bundle = new Bundle();
        bundle.putString("plans", plans);
        setArguments(bundle);
    }

    /**
     * The framework needs this constructor to recreate the fragment, and the arguments come back
     * with it; with no arguments at all, inIt lists nothing and shows no_data.
     */
    public BrowsePlansFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_plans, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        no_data = view.findViewById(R.id.no_data);
        // inIt must run after both views are found, because it sets the recycler's adapter and
        // no_data's visibility.
        inIt();
        return view;
    }

    private void inIt() {
        planItems.clear();
        try {
            // Missing arguments and a missing "plans" key both fall back to "[]", which gives an
            // empty list.
            JSONArray plans = new JSONArray(getArguments() != null ? getArguments().getString("plans", "[]") : "[]");
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                // optString gives "" for an absent key, so a plan without, say, "validity" still
                // gets a row, with that text blank.
                planItems.add(new PlanItems(p.optString("id"), p.optString("operator_id"), p.optString("operatorcircle_id"),
                        p.optString("pl_recieved_commission"), p.optString("pl_deliverable_commission"),
                        p.optString("pb_recieved_commission"), p.optString("pb_deliverable_commission"),
                        p.optString("pl_commission_type"), p.optString("pb_commission_type"), p.optString("price"),
                        p.optString("talktime"), p.optString("validity"), p.optString("plantype_id"),
                        p.optString("description"), p.optString("is_recharge"), p.optString("is_pin"),
                        p.optString("modified"), p.optString("created")));
            }
        } catch (Exception e) {
            // Any parse failure, such as text that is not an array or an element that is not an
            // object, ends the loop; plans added before it stay listed.
            e.printStackTrace();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PlanList(planItems));
        // For example, "[]" or unreadable text with nothing added gives size 0, so no_data shows
        // and the list is empty.
        no_data.setVisibility(planItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The amount extra is the price string as the plan carries it, so a plan with "price":"199"
     * returns amount "199".
     */
    private void choosePlan(PlanItems plan) {
        Intent intent = new Intent();
        intent.putExtra("plan_id", plan.getId());
        intent.putExtra("amount", plan.getPrice());
        intent.putExtra("description", plan.getDescription());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The adapter keeps the list reference it is given, not a copy, so it reads whatever inIt put
     * there.
     */
    public class PlanList extends RecyclerView.Adapter<PlanList.MyViewHolder> {
        private List<PlanItems> plans;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView price, validity, descriptions;

            public MyViewHolder(View view) {
                super(view);
                price = view.findViewById(R.id.price);
                validity = view.findViewById(R.id.validity);
                descriptions = view.findViewById(R.id.descriptions);
            }
        }

        public PlanList(List<PlanItems> plans) {
            this.plans = plans;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.plans_row_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The plan is captured here so that the click listener set for this position sends
            // exactly the plan this row shows.
            final PlanItems plan = plans.get(position);
            holder.price.setText(plan.getPrice());
            holder.validity.setText(plan.getValidity());
            holder.descriptions.setText(plan.getDescription());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choosePlan(plan);
                }
            });
        }

        @Override
        public int getItemCount() {
            return plans.size();
        }
    }
}
