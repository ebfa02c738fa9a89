/*
 * Shows the contact phone numbers and email addresses stored in the local contacts table, and
 * sends typed feedback to a server. onCreate takes the shared database from SplashActivity and
 * fills the phone and email lists from two queries split by ctype. It also builds one reusable
 * "Sending Feedback" snackbar with a spinner. The send button checks the text and calls
 * sendFeedback, which shows that snackbar, posts the message through a Volley queue and reports
 * the server's check flag. Network errors offer a retry that posts the same message again.
 */
package com.fenviren.vestigedemo.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.AppMenu;
import com.fenviren.vestigedemo.other.VestigeDatabase;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    Cursor phoneCursor,emailCursor;
    LinearLayout phoneContainer,emailContainer,phoneLayout,emailLayout;
    Toolbar toolbar;
    EditText feedbackText;
    Button sendButton;
    RequestQueue requestQueue;
    RelativeLayout contactLayout;
    Snackbar sendingSnackbar;
    VestigeDatabase dbHelper;

    /**
     * Returns as soon as the request is queued; the listeners below run later on the main thread.
     * message is final so the retry action can resend exactly the same text.
     */
    public void sendFeedback(final String message){
        sendingSnackbar.show();
        // method 1 = POST
        StringRequest postRequest=new StringRequest(Request.Method.POST, AppMenu.feedbacksUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply must be a JSON object whose "feedbacks" array has at least one element
                // with an integer "check". For example, {"feedbacks":[{"check":1}]} clears the box
                // and shows success, while any other check value shows failure and keeps the text
                // so it can be sent again.
                if(response!=null) {
                    try {
                        // Dismissed before parsing, so the indicator goes away whether the reply
                        // then proves accepted, rejected or malformed.
                        sendingSnackbar.dismiss();
                        JSONObject jsonObject=new JSONObject(response);
                        JSONArray jsonArray=jsonObject.getJSONArray("feedbacks");
                        JSONObject object=jsonArray.getJSONObject(0);
                        int checker=object.getInt("check");
                        if(checker==1){
                            feedbackText.setText("");
                            TastyToast.makeText(getApplicationContext(),"Feedback Given Successfully",0,1);
                        }
                        else {
                            TastyToast.makeText(getApplicationContext(),"Feedback Given Failed",0,3);
                        }
                    }
                    catch (Exception e){
                        // A missing key, an empty array or a non-JSON reply lands here, and the
                        // exception text is shown as a short toast.
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -2 = indefinite duration
                Snackbar snackbar = Snackbar.make(contactLayout, error.toString(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendFeedback(message);
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these parameters as the POST body, so the server receives a
                // single field named message.
                Map<String,String>params=new HashMap<>();
                params.put("message",message);
                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Shared static helper; SplashActivity must already have set it, or the queries below
        // cannot run.
        dbHelper = SplashActivity.dbHelper;

        phoneContainer=(LinearLayout)findViewById(R.id.phonell);
        emailContainer=(LinearLayout)findViewById(R.id.emailll);
        phoneLayout=(LinearLayout)findViewById(R.id.phll);
        emailLayout=(LinearLayout)findViewById(R.id.emll);
        feedbackText=(EditText)findViewById(R.id.feedtext);
        sendButton=(Button)findViewById(R.id.feedbtn);
        contactLayout = (RelativeLayout)findViewById(R.id.contact_rl);

        requestQueue = Volley.newRequestQueue(this);

        toolbar = (Toolbar) findViewById(R.id.contact_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built once here and reused by every send, so its look is set up only once. A ProgressBar
        // is added to the parent of the snackbar's text view so the spinner sits beside the
        // message.
        sendingSnackbar = Snackbar.make(contactLayout, "Sending Feedback", Snackbar.LENGTH_INDEFINITE);
        ViewGroup contentLay = (ViewGroup) sendingSnackbar.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar item = new ProgressBar(this);
        item.setPadding(0, 5, 20, 5);
        contentLay.addView(item);
        sendingSnackbar.setActionTextColor(Color.RED);
        View snackbarView = sendingSnackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);

        // Rows with ctype 0 are listed as phone numbers and rows with ctype 1 as email addresses;
        // column 1 of each row holds the text shown.
        phoneCursor=dbHelper.rawQuery("select * from contacts where ctype=0");
        emailCursor=dbHelper.rawQuery("select * from contacts where ctype=1");

        // With at least one row, the section is shown, the container's existing children are
        // removed, and one 16sp TextView is added per row. With no rows, the whole phone section
        // is hidden instead.
        if(phoneCursor.moveToFirst()){
            phoneLayout.setVisibility(View.VISIBLE);
            phoneContainer.removeAllViews();
            do{
                TextView phoneText=new TextView(ContactActivity.this);
                phoneText.setTextSize(16);
                phoneText.setText(phoneCursor.getString(1));
                phoneContainer.addView(phoneText);
            }
            while(phoneCursor.moveToNext());
        }
        else{
            phoneLayout.setVisibility(View.GONE);
        }

        // Same pattern for emails: zero rows hide the email section rather than show an empty
        // list.
        if(emailCursor.moveToFirst()){
            emailLayout.setVisibility(View.VISIBLE);
            emailContainer.removeAllViews();
            do{
                TextView emailText=new TextView(ContactActivity.this);
                emailText.setTextSize(16);
                emailText.setText(emailCursor.getString(1));
                emailContainer.addView(emailText);
            }
            while(emailCursor.moveToNext());
        }
        else{
            emailLayout.setVisibility(View.GONE);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected with an inline error; text made only of
                // spaces is still sent.
                if(feedbackText.getText().toString().equalsIgnoreCase("")){
                    feedbackText.setError("Plz Enter Something");
                }
                else {
                    sendFeedback(feedbackText.getText().toString());
                }
            }
        });

        // Every row has already been copied into TextViews and neither cursor is read later, so
        // closing them here loses nothing.
        phoneCursor.close();
        emailCursor.close();
    }
}
