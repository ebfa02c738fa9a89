/*
 * Displays one document in an embedded web viewer. The "argnew" argument is run as a database
 * query, and column 3 of the first row supplies the document URL. That URL is wrapped in an online
 * viewer address inside an iframe loaded into a WebView. A progress dialog follows each page load
 * through the WebViewClient callbacks.
 */
package com.fenviren.vestigedemo.home;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.other.VestigeDatabase;

public class PdfFragment extends Fragment {

    Cursor cursor;
    String docId;
    ProgressDialog progressDialog;
    WebView webView;
    VestigeDatabase dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        docId=getArguments().getString("argnew");

        View rootView = inflater.inflate(R.layout.frag_pdf, container, false);

        dbHelper=SplashActivity.dbHelper;
        // The argument is the SQL text itself. The query must return at least one row, since
        // column 3 is read right after moveToFirst.
        cursor=dbHelper.rawQuery(docId);
        cursor.moveToFirst();

        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Loading Plz Wait");

        // Uri.encode escapes the document URL so its own ? and & characters stay inside the
        // viewer's url parameter.
        String pdfUrl="http://docs.google.com/viewer?embedded=true&url="+Uri.encode(cursor.getString(3));
        cursor.close();

        webView=(WebView)rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setVerticalScrollBarEnabled(true);

        String data = "<iframe src='" + pdfUrl + "' width='100%' height='100%' style='border: none;'></iframe>";
        webView.loadData(data, "text/html", "UTF-8");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the dialog and each finish dismisses it, for followed
                // links as well as the first load.
                super.onPageStarted(view, url, favicon);
                progressDialog.show();

            }
        });

        return rootView;
    }
}
