/*
 * Collects an SSID and password and, once started, sends them every second by turning them into
 * the name of a hidden open network that the phone is told to join. The start button checks the
 * input and posts the repeating runnable on the handler. Each tick rereads the fields, builds and
 * encodes a payload, and swaps the previously added network for a new one, tracking its id in
 * mNetId. Stopping or destroying the fragment removes the callback and that last network. On
 * creation, the SSID field is filled from the current Wi-Fi connection when one exists.
 */
package com.oblafen.smartlink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class MainFragment extends Fragment {

    /**
     * Whether the repeating send is running; the button click toggles it together with the button
     * label.
     */
    private Boolean mSmartLinkStarted = false;
    private Button mButtonSmartLink;
    private EditText mEditTextSSID;
    private EditText mEditTextPassword;
    private ImageView mImageViewWifi;

    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    /**
     * Id of the network added by the last send, or -1 before any send; it is removed before each
     * new add and on stop or destroy, so at most one such entry is kept.
     */
    private int mNetId = -1;

    private Handler mHandler = new Handler();

    /**
     * Reschedules itself every second even when it sends nothing, so the loop only ends through
     * removeCallbacks. Input is reread each tick, so edits apply to the next send; an empty SSID,
     * or a non-empty password under 8 characters, skips that tick.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String ssid = mEditTextSSID.getText().toString();
            String password = mEditTextPassword.getText().toString();
            if (!ssid.isEmpty()) {
                if (!password.isEmpty()) {
                    if (password.length() < 8) {
                        mHandler.postDelayed(this, 1000);
                        return;
                    }
                }
                sendSmartLink(ssid, password);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mButtonSmartLink = rootView.findViewById(R.id.buttonSmartLink);
        mButtonSmartLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSmartLinkStarted){
                    mSmartLinkStarted = false;
                    mButtonSmartLink.setText(R.string.smart_start);
                    mHandler.removeCallbacks(runnable);
                    mWifiManager.removeNetwork(mNetId);
                } else {
                    if (mWifiManager.isWifiEnabled()) {
                        if (mEditTextSSID.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.wifi_please_input_a_ssid), Toast.LENGTH_SHORT).show();
                        } else if (!mEditTextPassword.getText().toString().isEmpty() && mEditTextPassword.getText().toString().length() < 8) {
                            Toast.makeText(getActivity(), getString(R.string.wifi_password_too_short), Toast.LENGTH_SHORT).show();
                        } else {
                            mSmartLinkStarted = true;
                            mButtonSmartLink.setText(R.string.smart_stop);
                            // The first send happens one second after the tap, not immediately.
                            mHandler.postDelayed(runnable, 1000);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.wifi_is_not_enabled), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mEditTextSSID = rootView.findViewById(R.id.editTextSSID);
        mEditTextPassword = rootView.findViewById(R.id.editTextPassword);

        mImageViewWifi = rootView.findViewById(R.id.imageViewWifi);
        mImageViewWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AboutFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager.isWifiEnabled()) {
            mWifiInfo = mWifiManager.getConnectionInfo();
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo.isConnected()) {
                String ssid = mWifiInfo.getSSID();
                // getSSID returns the name wrapped in double quotes when it is readable as UTF-8,
                // so a quoted "Home" becomes Home before it fills the field.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                mEditTextSSID.setText(ssid);
                mEditTextPassword.requestFocus();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
        mWifiManager.removeNetwork(mNetId);
    }

    // Replaces the last added network with an open hidden one, enabled so the request string is broadcast as a probe SSID
    private void sendProbeRequest(String request) {
        WifiConfiguration config = new WifiConfiguration();

        config.SSID = "\"" + request + "\"";
        config.hiddenSSID = true;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // Removing the previous entry first keeps a single added network; on the first call mNetId
        // is still -1.
        mWifiManager.removeNetwork(mNetId);
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and that value is stored too, so enabling is skipped
        // and the next call has no valid id to remove.
        mNetId = netId;

        if (netId >= 0) {
            mWifiManager.enableNetwork(netId, true);
            mWifiManager.reconnect();
        }
    }

    private void sendSmartLink(String ssid, String password) {
        if (mWifiManager.isWifiEnabled()) {
            // Because the left operand is a String, the chars and the int 0 are appended as text,
            // so SSID "ab" and password "12345678" give "ab{!?.0}12345678" before encoding.
            sendProbeRequest(encode(ssid + '{' + '!' + '?' + '.' + 0 + '}' + password));
        }
    }

    // Shifts each printable ASCII character by a repeating offset, wrapping within the printable range
    private String encode(String str) {
        byte[] offset = {10, 2, 6, 20, 6, 7, 21};

        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // Characters outside printable ASCII 0x20..0x7e are left unchanged, while their index
            // still advances through the offsets.
            if ((chars[i] >= 0x20) && (chars[i] <= 0x7e)) {
                chars[i] += offset[i % offset.length];
                // Wrapping example: '~' (0x7e) at index 0 gets +10, giving 0x88, which exceeds
                // 0x7e and becomes 0x88 - 0x7e + 0x20 = 0x2a, which is '*'.
                if (chars[i] > 0x7e) {
                    chars[i] = (char) (chars[i] - 0x7e + 0x20);
                }
                if (chars[i] < 0x20) {
                    chars[i] = (char) (chars[i] - 0x20 + 0x7e);
                }
            }
        }

        return new String(chars);
    }
}
