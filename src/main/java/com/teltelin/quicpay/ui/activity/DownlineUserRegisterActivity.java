/*
 * Registers a downline user through a chain of encrypted server calls. On start it requests the
 * rank list, and the response fills the rank spinner from hashMap; choosing a rank requests that
 * rank's plans, which fill the plan spinner from hashMapplan; choosing a plan sets user_plan_id,
 * and the proceed button will not send the registration until that id is set. Each request value
 * is encrypted with mCrypt and hex-encoded, and each response is decrypted and read as a JSON
 * array whose first object holds RESPONSE and RESPONSE_MSG. Each request shows the progress wheel,
 * and its callback or its catch block hides it.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownlineUserRegisterActivity extends AppCompatActivity {

    /**
     * Both ids start empty. An empty user_plan_id blocks registration, and it is emptied again
     * each time a plan list is loaded or rejected.
     */
    String user_rank_id="",user_plan_id="";
    EditText signin_username,user_mobile,password,confirm_password,user_email;
    //Spinner from our XML
    Spinner user_rank_spinner,user_plan_spinner;

    MCrypt mCrypt;
    DatabaseHandler db;

    //HashMaps from rank and plan names to their ids
    HashMap<String,String> hashMap=new HashMap<>();
    /**
     * Cleared before each plan list is refilled, so plans from the previously chosen rank do not
     * remain; duplicate plan names keep the last id put.
     */
    HashMap<String,String> hashMapplan=new HashMap<>();

    /**
     * Both adapters are rebuilt from the map keys on each response rather than updated in place.
     */
    ArrayAdapter<String> adapter,planadapter;

    /**
     * Supplies the live key, which every request sends as stored, without the encryption applied
     * to the other values.
     */
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_user_register);

        Window window = this.getWindow();


        // The status bar colour set below only takes effect when the window draws system bar
        // backgrounds and the translucent status flag is cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // Runs after setContentView because inIt looks up views that exist only once the layout is
        // inflated.
        inIt();
    }

    private void inIt() {

        // The helpers are created before anything else because the rank request made later in this
        // method already needs them.
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());

        signin_username=findViewById(R.id.signin_username);
        user_mobile=findViewById(R.id.user_mobile);
        password=findViewById(R.id.password);
        confirm_password=findViewById(R.id.confirm_password);
        user_email=findViewById(R.id.user_email);

        user_rank_spinner=findViewById(R.id.user_rank_spinner);
        user_plan_spinner=findViewById(R.id.user_plan_spinner);

        Button btn_proceed=findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (name, mobile, password, matching confirmation, plan), and
                // only the first failure shows a toast. Email is never required.
                String sign_username=signin_username.getText().toString();
                if (sign_username.equals("")){
                    Toast.makeText(DownlineUserRegisterActivity.this.getApplicationContext(),"Enter Name",Toast.LENGTH_SHORT).show();
                }else if(user_mobile.getText().toString().equals("")){
                    Toast.makeText(DownlineUserRegisterActivity.this.getApplicationContext(),"Enter Mobile",Toast.LENGTH_SHORT).show();
                }else if(password.getText().toString().equals("")){
                    Toast.makeText(DownlineUserRegisterActivity.this.getApplicationContext(),"Enter Password",Toast.LENGTH_SHORT).show();
                }else if(!password.getText().toString().equals(confirm_password.getText().toString())){
                    Toast.makeText(DownlineUserRegisterActivity.this.getApplicationContext(),"Password Does not matched !",Toast.LENGTH_SHORT).show();
                }else if(user_plan_id.equals("")){
                    Toast.makeText(DownlineUserRegisterActivity.this.getApplicationContext(),"Please Select Plan !",Toast.LENGTH_SHORT).show();

                }
                else {
                    try {
                        // The stored device id is encrypted and hex-encoded in the same way as
                        // every other field sent.
                        String deviceid=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                        // A blank email is sent as an empty string rather than as an encrypted
                        // value.
                        String emailid="";
                        if (!user_email.getText().toString().equalsIgnoreCase("")){

                            emailid=MCrypt.bytesToHex(mCrypt.encrypt(user_email.getText().toString()));

                        }

                        if (CommomUtil.isNetworkConnected(DownlineUserRegisterActivity.this)) {
                            // This wheel is hidden by the callbacks in RegistrationUser, or by its
                            // catch block if the call cannot be built.
                            CommomUtil.ShowProgressWheel(DownlineUserRegisterActivity.this);
                            // The arguments follow RegistrationUser's order (name, pass, email,
                            // mobile, livekey, deviceid, planid). All of them except the live key
                            // are already encrypted here.
                            RegistrationUser(MCrypt.bytesToHex(mCrypt.encrypt(signin_username.getText().toString())),MCrypt.bytesToHex(mCrypt.encrypt(password.getText().toString())),
                                    emailid,MCrypt.bytesToHex(mCrypt.encrypt(user_mobile.getText().toString())),myPreferences.getLivekey(),deviceid,
                                    MCrypt.bytesToHex(mCrypt.encrypt(user_plan_id)));
                        }else {
                            CommomUtil.ShowLongToast(DownlineUserRegisterActivity.this,"Please Check Internet connection");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


            }
        });



        // The rank list is requested once, when the screen is set up. Its response installs the
        // rank adapter, and the spinner then reports its first item, which starts the first plan
        // request.
        try {
            String deviceid=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(DownlineUserRegisterActivity.this)) {
                CommomUtil.ShowProgressWheel(DownlineUserRegisterActivity.this);
                getDownlineUserRanks(deviceid, myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(DownlineUserRegisterActivity.this,"Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        //Selecting a rank loads the plans available for it
        user_rank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The displayed rank name is mapped back to its id. If hashMap is still empty,
                // user_rank_id keeps its previous value.
                String user_rankname=adapterView.getItemAtPosition(position).toString();
                if (hashMap.size()>0) {
                    user_rank_id = hashMap.get(user_rankname);
                }


                try {
                    String deviceid=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    if (CommomUtil.isNetworkConnected(DownlineUserRegisterActivity.this)) {
                        CommomUtil.ShowProgressWheel(DownlineUserRegisterActivity.this);
                        // Every reported rank selection starts a new plan request with the
                        // encrypted rank id, and that request replaces the plan list.
                        getPlanRanks(deviceid, myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt(user_rank_id)));
                    }else {
                        CommomUtil.ShowLongToast(DownlineUserRegisterActivity.this,"Please Check Internet connection");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        user_plan_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The plan name is mapped back to the id that the registration sends.
                String user_planname=adapterView.getItemAtPosition(position).toString();
                if (hashMapplan.size()>0) {
                    user_plan_id = hashMapplan.get(user_planname);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Closes the screen without sending anything.
     */
    public void backPress(View view) {
        finish();
    }


    /**
     * Expects each value already encrypted and hex-encoded, except livekey. On success it clears
     * the text fields and shows the success dialog; otherwise it shows the server message. The
     * spinners and user_plan_id are left unchanged, so a further registration reuses the same
     * plan.
     */
    public void RegistrationUser(String name, String pass, String emilid,String mobile,String livekey,String deviceid,String planid){

        Call<ResponseBody> downlineusers=null;
        try {
            downlineusers = RetrofitClient.getInstance().getApi().registration(name,pass,  emilid, mobile,livekey,deviceid,planid);

        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        downlineusers.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {

                    // The body text is decrypted, and only element 0 of the resulting array is
                    // read, for example [{"RESPONSE":true,"RESPONSE_MSG":"Done"}].
                    String responseejson=new String(mCrypt.decrypt(response.body().string()));
                    JSONObject object=new JSONArray(responseejson).getJSONObject(0);

                    // The text fields are cleared only on success, so after a rejection the user
                    // can correct the entries and press proceed again.
                    if (object.getBoolean("RESPONSE")){
                        signin_username.setText("");
                        user_mobile.setText("");
                        user_email.setText("");
                        password.setText("");
                        confirm_password.setText("");

                        // The string "true" or "false" chooses the title used by the AlertDialog
                        // method.
                        AlertDialog(object.getString("RESPONSE_MSG"),"true");
                    }else{
                        AlertDialog(object.getString("RESPONSE_MSG"),"false");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // On a transport failure, only the throwable's text is shown, and the inputs are
                // kept.
                Toast.makeText(DownlineUserRegisterActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }



    /**
     * Reads RESPONSE_MSG as an array of objects with name and id fields and stores name to id in
     * hashMap. The map is not cleared first, so a repeated name overwrites its id.
     */
    public void getDownlineUserRanks(String deviceid, String livekey){

        Call<ResponseBody> downlineusersrank=null;
        try {
            downlineusersrank = RetrofitClient.getInstance().getApi().getDownlineRanks(deviceid, livekey);

        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        downlineusersrank.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {

                    String responseejson=new String(mCrypt.decrypt(response.body().string()));
                    JSONObject object=new JSONArray(responseejson).getJSONObject(0);

                    if (object.getBoolean("RESPONSE")){

                        JSONArray array=object.getJSONArray("RESPONSE_MSG");
                        for(int i=0;i<array.length();i++){
                            JSONObject rankObject=array.getJSONObject(i);
                            hashMap.put(rankObject.getString("name"),rankObject.getString("id"));

                        }


                        // The spinner lists names in HashMap iteration order, which need not match
                        // the order the server sent.
                        Set<String> allRanks = hashMap.keySet();
                        ArrayList<String> rankNames = new ArrayList<String>(allRanks);

                        if (hashMap.size() > 0) {
                            adapter= new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, rankNames);
                        }

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        user_rank_spinner.setAdapter(adapter);
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(DownlineUserRegisterActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Accepts RESPONSE_MSG either as an object whose values are plan objects or as an array of
     * plan objects. For example, {"x":{"name":"Gold","id":"7"}} and [{"name":"Gold","id":"7"}]
     * both give Gold mapped to 7.
     */
    public void getPlanRanks(String deviceid,String livekey,String rankid){

        Call<ResponseBody> downlineplans=null;
        try {
            downlineplans = RetrofitClient.getInstance().getApi().getPlanByRanks(deviceid, livekey,rankid);

        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        downlineplans.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {

                    String responseejson=new String(mCrypt.decrypt(response.body().string()));
                    JSONObject object=new JSONArray(responseejson).getJSONObject(0);

                    if (object.getBoolean("RESPONSE")) {
                        // The type of RESPONSE_MSG is checked at runtime, because the server may
                        // return either shape.
                        if (object.get("RESPONSE_MSG") instanceof JSONObject) {
                            JSONObject planobject = object.getJSONObject("RESPONSE_MSG");

                            hashMapplan.clear();

                            // The outer keys are ignored, and only each inner object's name and id
                            // are used.
                            for (Iterator iterator = planobject.keys(); iterator.hasNext(); ) {
                                String planstr = (String) iterator.next();
                                JSONObject values = planobject.getJSONObject(planstr);
                                try {
                                    String name = values.getString("name");
                                    String planid = values.getString("id");
                                    hashMapplan.put(name, planid);
                                } catch (JSONException e) {
                                    //Entries without name or id are skipped
                                }
                            }
                        }else{
                            // Array form: each element is read the same way as the values in the
                            // object form.
                            JSONArray planarray = object.getJSONArray("RESPONSE_MSG");

                            hashMapplan.clear();

                            for (int j=0;j<planarray.length();j++) {
                                JSONObject values= planarray.getJSONObject(j);
                                try {
                                    String name = values.getString("name");
                                    String planid = values.getString("id");
                                    hashMapplan.put(name, planid);
                                } catch (JSONException e) {
                                    //Entries without name or id are skipped
                                }
                            }


                        }

                        Set<String> allPlans = hashMapplan.keySet();
                        ArrayList<String> plantname = new ArrayList<String>(allPlans);

                        // Cleared because the old id may belong to the previous rank's plans. The
                        // plan spinner's selection callback sets it again from the new map.
                        user_plan_id="";
                        planadapter= new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, plantname);

                        planadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        user_plan_spinner.setAdapter(planadapter);
                    }else{
                        // On a rejected plan request the server message is shown. Only when OK is
                        // pressed are the plan map and the spinner emptied and user_plan_id
                        // cleared, which blocks registration until another rank yields plans.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownlineUserRegisterActivity.this);
                        builder.setMessage(object.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                hashMapplan.clear();
                                user_plan_id="";
                                // Building the adapter from the just-cleared map gives an empty
                                // spinner.
                                Set<String> allPlans = hashMapplan.keySet();
                                ArrayList<String> plantname = new ArrayList<String>(allPlans);

                                planadapter= new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, plantname);


                                planadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                user_plan_spinner.setAdapter(planadapter);
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(DownlineUserRegisterActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * The type string "true" selects the success title, and any other value selects "Alert !". The
     * dialog cannot be cancelled, so only its OK button closes it, and both branches simply cancel
     * it.
     */
    public void AlertDialog(String mMsg, final String type){
        // Uses the framework builder through its full name, because the simple name AlertDialog
        // refers to the imported androidx class.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(DownlineUserRegisterActivity.this);

        alertDialog.setCancelable(false);
        if (type.equals("true")) {

            alertDialog.setTitle("User Register Successfully");
        }else {

            alertDialog.setTitle("Alert !");

        }
        alertDialog.setMessage(mMsg);
        // AlertDialog.OnClickListener resolves, through the imported androidx class, to
        // DialogInterface.OnClickListener, which is the type setPositiveButton accepts.
        alertDialog.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("true")) {
                    dialog.cancel();
                }else {
                    dialog.cancel();
                }

            }
        });



        alertDialog.create().show();
    }


}
