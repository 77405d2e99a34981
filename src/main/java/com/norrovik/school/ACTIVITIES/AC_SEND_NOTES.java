/*
 * Lets a user write a message to the app's administration and posts it with the stored user id,
 * the device's Android id and a Firebase Messaging token. Sending starts from the action-bar send
 * item. SendNote checks the fields, fetches the token asynchronously and, only on success, calls
 * submitNote. submitNote hides the keyboard, shows a progress dialog and posts the request.
 * onNoteResponse opens AC_OK and closes this screen when result is "OK" in any letter case;
 * otherwise it shows the server's message.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import utils.ViewUtils;

import org.json.JSONObject;

import res.R;

import network.VolleySingleton;

// إرسال ملاحظة

public class AC_SEND_NOTES extends BaseActivity {

    private EditText edt_MESSAGE;
    private EditText edt_USER_NAME;
    private EditText edt_MOBILE_NUMBER;
    private TextView btnSEND;

    /**
     * "-1" is the preferences default and marks that no user id is stored. It is sent as-is in the
     * request body.
     */
    private String userID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activityTitle = "مراسلة إدارة التطبيق";
        super.onCreate(savedInstanceState);
        this.userID = this.preferences.getString("REF_USER_ID","-1");

        this.btnSEND = ((TextView) this.findViewById(R.id.btn_send));
        this.edt_USER_NAME = ((EditText)this.findViewById(R.id.edt_user_name));
        this.edt_MOBILE_NUMBER = ((EditText)this.findViewById(R.id.edt_mobile_number));
        this.edt_MESSAGE = ((EditText)this.findViewById(R.id.edt_message));
        // Both branches hide the send button and the mobile field and show the name field. A
        // stored user also has layout_guest_fields hidden and gets a different message hint.
        if(this.userID.equals("-1")){
            this.btnSEND.setVisibility(View.GONE);
            this.edt_MOBILE_NUMBER.setVisibility(View.GONE);
            this.edt_USER_NAME.setVisibility(View.VISIBLE);
        }else{
            this.edt_USER_NAME.setVisibility(View.VISIBLE);

            this.btnSEND.setVisibility(View.GONE);
            this.edt_MOBILE_NUMBER.setVisibility(View.GONE);

            this.findViewById(R.id.layout_guest_fields).setVisibility(View.GONE);
            this.edt_MESSAGE.setHint("النص");
        }
        this.edt_USER_NAME.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
//Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        // The menu icon is swapped only when ViewUtils.useAlternateIcon returns true.
        if(ViewUtils.useAlternateIcon(this)){
            menu.findItem(R.id.action_send).setIcon(R.drawable.ic_send_alt);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_send) {
            this.SendNote();
        }
        // The super result is returned for every item, so the base class also sees the send click.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The name is required only while its field is visible; the message is always required. Only
     * the first failing check is reported, name before message, and it takes the focus.
     */
    private void SendNote() {
        if(this.edt_USER_NAME.getVisibility()==View.VISIBLE && this.edt_USER_NAME.getText().length()==0){
            this.showWarning("يجب إدخال اسم المرسل");
            this.edt_USER_NAME.requestFocus();
        }else if(this.edt_MESSAGE.getText().length()==0){
            this.showWarning("يجب إدخال النص");
            this.edt_MESSAGE.requestFocus();
        }else{

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    task -> {
                        // A failed token task ends the flow silently: no progress dialog appears
                        // and no request is sent.
                        if (task.isSuccessful()) {

                            this.tokenID = task.getResult();
                            submitNote();
                        }
                    });
        }
    }

    /**
     * Written by the token callback just before submitNote runs, and read when the request body is
     * built.
     */
    private String tokenID = "";

    private void submitNote() {
        // إخفاء لوحة المفاتيح
        View view = this.getCurrentFocus();
        if(view!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // The dialog opened here is hidden in onSendError and in onNoteResponse.
        this.showProgress("ارسال الرسالة ...");

        String url = getResources().getString(R.string.base_url)+"json/users_feedback.php";
        this.POST_NOTE(url);
    }

    /**
     * Only no-connection, server and timeout errors produce a message. Any other error type just
     * closes the progress dialog.
     */
    private void onSendError(VolleyError volleyError) {
        this.progressDialog.hide();

        if(volleyError instanceof NoConnectionError){
            Snackbar.make(edt_MESSAGE,
                            "جهازك غير متصل بشبكة الانترنت",
                            Snackbar.LENGTH_LONG).show();
        }else if(volleyError instanceof ServerError){
            this.showToast(this,"لم تتم عملية الارسال بنجاح");
        }else if(volleyError instanceof TimeoutError){
            Snackbar.make(edt_MESSAGE,
                    "انتهى وقت الطلب يرجى اعادة المحاولة",
                    Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * The body carries the user id, Android id, token, name and message; the mobile number is not
     * included. The retry policy allows one retry, with the timeout growing from 10000 to 20000
     * ms. If building the body throws, the exception is swallowed while the progress dialog from
     * submitNote stays open.
     */
    private void POST_NOTE (String url){
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "YOUR_API_KEY");
            jsonBody.put("app_version", pInfo.versionCode);
            jsonBody.put("user_id", userID);
            jsonBody.put("android_id", ViewUtils.getAndroidId(this));
            jsonBody.put("token_id", tokenID);
            jsonBody.put("user_name",this.edt_USER_NAME.getText().toString());
            jsonBody.put("message",this.edt_MESSAGE.getText().toString());
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                        response -> onNoteResponse((JSONObject) response),
                        error -> onSendError(error)
            );
            jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            jr.setTag("SEND_NOTES");
            jr.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jr);
        } catch (Exception e) { }
    }

    private void onNoteResponse(JSONObject jsonObject) {
        try {
            this.progressDialog.hide();
            String result = jsonObject.getString("result");
            // The comparison is made on the upper-cased value, so "ok" and "Ok" also count as
            // success. A reply missing "result", or a failure reply missing "message", throws and
            // shows the generic failure toast.
            if(result.toUpperCase().equals("OK")){

                // تحويل لشاشة العملية نجحت
                Intent intent = new Intent(this,
                                AC_OK.class);
                intent.putExtra("message", "تمت عملية الإرسال بنجاح");
                startActivity(intent);
                // Finishing removes the form from the back stack, so going back from AC_OK does
                // not return to it.
                finish();
            }else{
                this.showToast(this, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            this.showToast(this,"لم تتم عملية الارسال بنجاح");
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.ac_send_notes; }
}
