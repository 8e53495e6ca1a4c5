/*
 * Shows the partner home page in a WebView. The view is built in code with JavaScript, DOM storage
 * and geolocation turned on, and its user agent ends with the app version. The URL carries the
 * current global city id, and reloadHomePage loads it again for a new city. Activity results are
 * passed on to the page-link handler and the chrome client, which the view uses as its client
 * objects.
 */
package com.selvirix.ledong.frgt.partner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.frgt.base.BaseFragment;
import com.selvirix.ledong.ui.h5.BzlWebChromeClient;
import com.selvirix.ledong.ui.h5.JavaScriptInterface;
import com.selvirix.ledong.ui.h5.SchemaHandler;

public class PartnerGroupFragmentH5 extends BaseFragment {
    private WebView web;
    private BzlWebChromeClient mClient;
    private SchemaHandler mSchemaHandler;
    public static final String url = "https://api.partner-app.example/m/player/index";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built with the application context instead of the activity. The fragment returns this
        // view itself as its root.
        web = new WebView(getActivity().getApplicationContext());
        // Removes any interface registered under this name, so pages cannot call it.
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings setting = web.getSettings();
        // Geolocation data is kept in an app-private "database" directory.
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        setting.setJavaScriptEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setGeolocationDatabasePath(dir);
        setting.setDomStorageEnabled(true);
        setting.setSavePassword(false);
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String rawUA = setting.getUserAgentString();
            // Adds "ledong/android/" and the package version name to the default user agent. If
            // the package lookup fails, the default user agent stays as it is.
            setting.setUserAgentString(rawUA + " ledong/android/" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new JavaScriptInterface(getActivity(), web);
        mSchemaHandler = new SchemaHandler(getActivity(), true);
        mClient = new BzlWebChromeClient(getActivity());
        web.setWebChromeClient(mClient);
        web.setWebViewClient(mSchemaHandler);
        reloadHomePage();
        return web;
    }

    public void reloadHomePage() {

        if (web != null) {
            // Does nothing before onCreateView has built the view. Otherwise the city id goes in
            // the query, for example "?city_id=5" when mCitiID is 5.
            web.loadUrl(url + "?" + "city_id" + "=" + GlobalController.mCitiID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both handlers receive every result. The schema handler gets the request and result codes
        // but not the intent.
        mSchemaHandler.handleActivityResult(web, requestCode, resultCode);
        mClient.handleActivityResult(requestCode, resultCode, intent);
    }


}
