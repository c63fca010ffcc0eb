/*
 * Builds the wallet home screen from locally cached data, then refreshes the cache from the
 * network in the background. onCreateView fills the operator grid from the database, a two-page
 * shortcut pager, and an auto-scrolling banner pager whose images come from the cached media
 * response. It also builds a horizontal rewards list from the cached rewards response.
 * callRewardsAPI only rewrites the rewards cache, so fresh rewards appear the next time inIt runs.
 * A Timer started in onCreateView drives the banner carousel through a main-thread Handler, and
 * onDestroyView cancels it.
 */
package com.teltelin.quicpay.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.activity.FundRequestActivity;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;
import com.teltelin.quicpay.ui.activity.MyRewardsActivity;
import com.teltelin.quicpay.ui.activity.QuickPayActivity;
import com.teltelin.quicpay.ui.activity.ScanQRActivity;
import com.teltelin.quicpay.ui.activity.TransactionsActivity;
import com.teltelin.quicpay.ui.model.ImageItem;
import com.teltelin.quicpay.ui.model.RewardsListData;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.GridViewAdapter;
import com.teltelin.quicpay.ui.tools.MyPreferences;
import com.teltelin.quicpay.ui.tools.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that owns every home-screen widget and the lists behind them; the inner adapters read
 * the fragment's fields directly.
 */
public class HomeFragment extends Fragment {
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    TabLayout indicator,indicator2;
    DatabaseHandler db;
    TextView title_topoffers;
    Dialog dialogprint;
    NestedScrollView nestedScrollView;
    private RecyclerView rewardRecyclerView;
    LinearLayout reward_view;
    RelativeLayout home_banner_view;
    private RecyclerViewHorizontalListAdapter rewardAdapter;
    MCrypt mCrypt;
    /**
     * Index of the next banner page to show; it is post-incremented by the carousel runnable and
     * reset to 0 once it equals the banner count.
     */
    int currentPage = 0;
    Timer timer;
    /**
     * With these values the first banner advance happens 0.5 s after the view is created and then
     * every 3 s.
     */
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000;
    /**
     * Banner image URLs taken from the cached media response. It must be filled before
     * ImageAdapter2 is attached, because that adapter reads its size for getCount.
     */
    List<String> bannerImageArry = new ArrayList<>();

    /**
     * Only the length of this array is read, as the page count of ImageAdapter, so two entries
     * give exactly two shortcut pages.
     */
    private int[] topBanner={
            R.drawable.mobile,
            R.drawable.mobile,
    };
    /**
     * The same list instance is handed to rewardAdapter, so adding to it and calling
     * notifyDataSetChanged is enough to refresh the rewards row.
     */
    private List<RewardsListData> rewardsListData = new ArrayList<>();
    int count=0;
    private HomeViewModel homeViewModel;
    private MyPreferences myPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The database, cipher and preferences helpers are created before getData, loadBannerImage
        // and inIt, which all depend on them.
        db = new DatabaseHandler(getActivity());
        mCrypt = new MCrypt(getActivity());
        myPreferences = new MyPreferences(getActivity());
        nestedScrollView = (NestedScrollView)view.findViewById(R.id.nestedscrollview);
        nestedScrollView.setNestedScrollingEnabled(true);
        gridView = (GridView) view.findViewById(R.id.gridView);
        title_topoffers = (TextView) view.findViewById(R.id.title_topoffers);
        reward_view = view.findViewById(R.id.reward_view);
        home_banner_view = view.findViewById(R.id.home_banner_view);
        gridView.setFocusable(false);
        // getData runs synchronously here, so the grid shows whatever operator rows the database
        // already holds when the view is created.
        gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        final ViewPager viewPager2 = view.findViewById(R.id.viewPager2);
        indicator =(TabLayout)view.findViewById(R.id.indicator);
        indicator2 =(TabLayout)view.findViewById(R.id.indicator2);
        // The shortcut pager has a fixed page count, so it can be attached before any cached data
        // is read.
        viewPager.setAdapter(new ImageAdapter(getActivity()));
        viewPager.setCurrentItem(0);
        indicator.setupWithViewPager(viewPager, true);
        // The cache has to be read first: the banner adapter set on the next line takes its page
        // count from bannerImageArry.
        loadBannerImage();
        viewPager2.setAdapter(new ImageAdapter2(getActivity()));
        viewPager2.setCurrentItem(0);
        indicator2.setupWithViewPager(viewPager2, true);
        // The Handler is created on the thread running onCreateView, the main thread, so the
        // Timer's background thread can hand page changes back to the UI through it.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps the carousel. With three banners, successive ticks show pages 0, 1 and 2;
                // currentPage then equals 3, is reset, and page 0 is shown again. With no banners,
                // size is 0, so the index resets to 0 on every tick.
                if (currentPage == bannerImageArry.size()) {
                    currentPage = 0;
                }
                viewPager2.setCurrentItem(currentPage++, true);
            }
        };
        // The TimerTask runs on the Timer's own thread and only posts Update, because a ViewPager
        // may only be changed on the main thread.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
        // A right swipe on the scroll area opens LoginDrawerActivity with slide animations. The
        // other three swipe directions are deliberately left with no action.
        nestedScrollView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                Intent intent = new Intent(getActivity(), LoginDrawerActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
            public void onSwipeLeft() {

            }
            public void onSwipeTop() {

            }
            public void onSwipeBottom() {

            }
        });
        rewardRecyclerView =  (RecyclerView)view.findViewById(R.id.rewards);
        rewardRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.HORIZONTAL));
        // The adapter starts out empty; inIt fills the shared list afterwards and notifies the
        // adapter.
        rewardAdapter = new RecyclerViewHorizontalListAdapter(rewardsListData,getActivity());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rewardRecyclerView.setLayoutManager(horizontalLayoutManager);
        rewardRecyclerView.setAdapter(rewardAdapter);
        // inIt must run after rewardAdapter and the reward views exist, because it notifies the
        // adapter and toggles the views' visibility.
        inIt();
        return view;
    }

    /**
     * Cancelling the timer stops further banner ticks from posting page changes to a ViewPager
     * whose view has been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }

    /**
     * Builds one grid item per operator-service row from the database, passing the row's columns
     * to ImageItem in the order 4, 0, 1, 2, 3. getOperatorService is called again for each column
     * read.
     */
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        getResources().obtainTypedArray(R.array.image_ids).recycle();
        for (int i = 0; i < db.getOperatorService().size(); i++) {
            imageItems.add(new ImageItem(db.getOperatorService().get(i).get(4),db.getOperatorService().get(i).get(0),db.getOperatorService().get(i).get(1),db.getOperatorService().get(i).get(2),db.getOperatorService().get(i).get(3)));
        }
        return imageItems;
    }
    /**
     * Pager for the fixed shortcut icons: each page shows three icon/label pairs, and each icon
     * opens a screen chosen by the page position.
     */
    public class ImageAdapter extends PagerAdapter {
        Context context;
        LayoutInflater mLayoutInflater;

        ImageAdapter(Context context) {
            this.context = context;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return topBanner.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object in) {
            return view == ((LinearLayout) in);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item2, container, false);
            ImageView imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            ImageView imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            ImageView imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
            TextView text1 = (TextView) itemView.findViewById(R.id.text1);
            TextView text2 = (TextView) itemView.findViewById(R.id.text2);
            TextView text3 = (TextView) itemView.findViewById(R.id.text3);
            if(position==0){
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.send_money));
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.passbook));
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.request_money));
                text1.setText(getResources().getString(R.string.lbl_send_money));
                text2.setText(getResources().getString(R.string.lbl_passbook));
                text3.setText(getResources().getString(R.string.lbl_request_money));

            }else if(position==1){
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.accept_payment));
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.wallet_to_bank));
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.nearby));
                text1.setText(getResources().getString(R.string.lbl_accept_money));
                text2.setText(getResources().getString(R.string.lbl_wallet_to_bank));
                text3.setText(getResources().getString(R.string.lbl_near_by_store));
            }

            // Each listener branches on the same position that chose the icons, so on page 0 the
            // first icon opens ScanQRActivity and on page 1 it opens QuickPayActivity.
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position==0){
                        Intent intent = new Intent(getActivity(), ScanQRActivity.class);
                        context.startActivity(intent);
                    }else if(position==1){
                        Intent intent = new Intent(getActivity(), QuickPayActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position==0){
                        Intent intent = new Intent(getActivity(), TransactionsActivity.class);
                        context.startActivity(intent);
                    }else if(position==1){
                        Intent intent = new Intent(getActivity(), FundRequestActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third icon on page 0 opens FundRequestActivity, the same screen as the
                    // second icon on page 1; the third icon on page 1 only shows a toast.
                    if(position==0){
                        Intent intent = new Intent(getActivity(), FundRequestActivity.class);
                        context.startActivity(intent);
                    }else if(position==1){
                        Toast.makeText(context,"Coming Soon", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // A PagerAdapter must add the page to the container itself; the returned view is the
            // key object that isViewFromObject later compares against.
            container.addView(itemView);

            return itemView;
        }

        /**
         * Removes the page view that instantiateItem added, using the returned object as the view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Banner carousel adapter: one page per URL in bannerImageArry, loaded into a stretched
     * ImageView through the Picasso helper.
     */
    public class ImageAdapter2 extends PagerAdapter {
        Context context;
        LayoutInflater mLayoutInflater;

        ImageAdapter2(Context context) {
            this.context = context;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count is read from the shared list, so loadBannerImage has to fill that list
            // before this adapter is attached.
            return bannerImageArry.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object in) {
            return view == ((LinearLayout) in);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The URL is read by position, which stays below getCount and therefore inside
            // bannerImageArry.
            CommomUtil.LoadImageWithPicasso(getActivity(), imageView, bannerImageArry.get(position));
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Horizontal rewards row: shows each reward's banner and title, and opens its detail screen on
     * tap.
     */
    public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.GroceryViewHolder> {

        private List<RewardsListData> rewardsList;
        Context context;

        /**
         * Keeps a reference to the caller's list rather than a copy, so changes the fragment makes
         * to rewardsListData show up after a notify.
         */
        public RecyclerViewHorizontalListAdapter(List<RewardsListData> rewardsList, Context context) {
            this.rewardsList = rewardsList;
            this.context = context;
        }

        @Override
        public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_item, parent, false);
            return new GroceryViewHolder(view);

        }

        @Override
        public void onBindViewHolder(GroceryViewHolder holder, final int position) {
            // The banner URL and title both come from the reward at this adapter position.
            CommomUtil.LoadImageWithPicasso(context, holder.imageView,rewardsList.get(position).getBanner());
            holder.txtview.setText(rewardsList.get(position).getReward_title());
            // Passes every detail field of the tapped reward as string extras, so
            // MyRewardsActivity can render it without loading any data itself.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyRewardsActivity.class);
                    intent.putExtra("reward_title",rewardsList.get(position).getReward_title());
                    intent.putExtra("reward_banner",rewardsList.get(position).getBanner());
                    intent.putExtra("reward_for",rewardsList.get(position).getOperator_title());
                    intent.putExtra("reward_service",rewardsList.get(position).getService_title());
                    intent.putExtra("target_amount",rewardsList.get(position).getTarget_amount());
                    intent.putExtra("reward_type",rewardsList.get(position).getTarget_amount_mode());
                    intent.putExtra("reward_benefits",rewardsList.get(position).getCompensation_details());
                    intent.putExtra("reward_tnc",rewardsList.get(position).getTnc());
                    intent.putExtra("reward_start_date",rewardsList.get(position).getStart());
                    intent.putExtra("reward_end_date",rewardsList.get(position).getEnd());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rewardsList.size();
        }

        /**
         * Caches the banner image and title views for one reward card so binding does not repeat
         * findViewById.
         */
        public class GroceryViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView txtview;
            public GroceryViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.wv_one);
                txtview = (TextView) itemView.findViewById(R.id.title);
            }
        }
    }
    /**
     * Loads rewards from the local cache and shows or hides the offers section to match, then asks
     * the server for fresh data if a network is available. A parse error in the cache skips the
     * rest of the method, including the network call.
     */
    private void inIt(){
        try {
            // An empty cache string means no rewards have been stored yet; the JSON parse is
            // skipped and the list stays empty.
            if(!db.getAPICache(CommomUtil.rewardCacheKey).equals("")){
                RewardsListData data;
                JSONArray jsonArray = new JSONArray(db.getAPICache(CommomUtil.rewardCacheKey));
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject arrayJSONObject = jsonArray.getJSONObject(i);
                    data = new RewardsListData(arrayJSONObject.getString("reward_config_id"),arrayJSONObject.getString("reward_id"),arrayJSONObject.getString("operator_id"),
                            arrayJSONObject.getString("service_id"),arrayJSONObject.getString("operator_title"),arrayJSONObject.getString("service_title"),arrayJSONObject.getString("target_amount"),
                            arrayJSONObject.getString("target_amount_mode"),arrayJSONObject.getString("compensation_details"),arrayJSONObject.getString("reward_title"),
                            arrayJSONObject.getString("reward_mode"),arrayJSONObject.getString("recurring_mode"),arrayJSONObject.getString("start"),arrayJSONObject.getString("end"),
                            arrayJSONObject.getString("tnc"),arrayJSONObject.getString("banner"),arrayJSONObject.getString("compensation_mode"));
                    rewardsListData.add(data);
                }
                // One notify after the loop refreshes the row once for the whole batch.
                rewardAdapter.notifyDataSetChanged();
            }
            // The section title and row are hidden together whenever no rewards were loaded, so an
            // empty header never shows.
            if(rewardsListData.size()>0){
                title_topoffers.setVisibility(View.VISIBLE);
                reward_view.setVisibility(View.VISIBLE);
            }else{
                title_topoffers.setVisibility(View.GONE);
                reward_view.setVisibility(View.GONE);
            }
            // The device id is encrypted and then hex-encoded before it is sent with the request.
            String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            // The request runs only when a network is connected; when offline, the cached list
            // already shown is all the screen gets.
            if(CommomUtil.isNetworkConnected(getActivity())) {
                callRewardsAPI(deviceId,myPreferences.getLivekey());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with a transparent window background, stretched to full width and sized to
     * its content. It can be dismissed by back press or by its cancel button.
     */
    public void printRequestDialog(){
        dialogprint = new Dialog(getActivity());
        // getWindow is called on the Dialog before its content is set, so the background and
        // layout are applied to the dialog's own window.
        dialogprint.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogprint.setContentView(R.layout.request_print_dialog);
        dialogprint.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogprint.setCancelable(true);
        ImageButton cancelButton = (ImageButton) dialogprint.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogprint.cancel();
            }
        });
        dialogprint.show();
    }
    /**
     * Asynchronously fetches rewards for this device and live key. A successful response only
     * replaces the cached rewards JSON and does not touch the list on screen.
     */
    public void callRewardsAPI(String deviceId,String liveKey){
        Call<ResponseBody> rewards = null;
        try{
            rewards = RetrofitClient.getInstance().getApi().getRewards(liveKey,deviceId);
        }catch (Exception e){
            Toast.makeText(getActivity(),"Something went wrong with api",Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        rewards.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is an encrypted string that mCrypt decrypts to the bytes of a JSON
                    // array. Its first element holds a RESPONSE flag and, on success, the
                    // RESPONSE_MSG rewards array.
                    byte[] decrypted = mCrypt.decrypt(response.body().string());
                    String result = new String(decrypted);
                    JSONArray jsonArray = new JSONArray(result);
                    System.out.println("json array "+ jsonArray);
                    JSONObject MainjsonObject = jsonArray.getJSONObject(0);
                    MainjsonObject.getString("RESPONSE");
                    // RESPONSE is compared as the string "true", so any other value leaves the
                    // existing cache unchanged.
                    if(MainjsonObject.getString("RESPONSE").equals("true")){
                        JSONArray rewardsArray = MainjsonObject.getJSONArray("RESPONSE_MSG");
                        // Stores exactly the array that inIt later parses, one object per reward
                        // with the keys it reads.
                        db.setAPICache(CommomUtil.rewardCacheKey,rewardsArray.toString());
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            // A network failure only hides the progress wheel; the rewards cache and screen keep
            // their current contents.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {CommomUtil.HideProgressWheel();}
        });
    }

    /**
     * Fills bannerImageArry from the cached media response, keeping only the URLs of entries whose
     * image_for is "Banner", compared ignoring case. It then shows the banner area only if at
     * least one was found.
     */
    public void loadBannerImage() {
        // With no cached media, nothing is parsed and the banner area keeps the visibility set in
        // the layout.
        if(!db.getAPICache(CommomUtil.appMediaCacheKey).equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(db.getAPICache(CommomUtil.appMediaCacheKey));
                JSONObject MainjsonObject = jsonArray.getJSONObject(0);
                // getBoolean also accepts the strings "true" and "false", so either form of the
                // flag works here.
                if(MainjsonObject.getBoolean("RESPONSE")){
                    JSONArray mediaArray = MainjsonObject.getJSONArray("RESPONSE_MSG");
                    for(int i=0;i<mediaArray.length();i++){
                        JSONObject arrayObject = mediaArray.getJSONObject(i);
                        if(arrayObject.getString("image_for").equalsIgnoreCase("Banner")){
                            bannerImageArry.add(arrayObject.getString("image"));
                        }
                    }
                }
                // If parsing throws before this point, the visibility is not changed and the catch
                // only prints the stack trace.
                if(bannerImageArry.size()>0){
                    home_banner_view.setVisibility(View.VISIBLE);
                }else{
                    home_banner_view.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
