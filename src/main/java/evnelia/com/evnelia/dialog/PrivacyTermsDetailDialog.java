/*
 * Shows a titled WebView that loads one fixed page chosen by the type given to the constructor.
 * onCreateView picks both the title and the URL. Type 2 selects privacy and type 3 cookies; 1 and
 * every other value fall back to terms and conditions. onStart sets a fade window animation, and
 * the back image closes the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.evnelia.util.Constants;

/**
 * Shows one of the shop's documents: 1 terms and conditions, 2 privacy policy, 3 cookies policy.
 */
public class PrivacyTermsDetailDialog extends DialogFragment implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private WebView webView;
    /**
     * Defaults to 1, so the no-argument constructor shows the terms page.
     */
    private int type = 1;

    public PrivacyTermsDetailDialog() {
    }

    public PrivacyTermsDetailDialog(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the animation
        // is skipped.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy_terms_detail, container, false);
        imgBack = view.findViewById(R.id.img_back);
        tvTitle = view.findViewById(R.id.tv_title);
        webView = view.findViewById(R.id.web_view);
        imgBack.setOnClickListener(this);

        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if (type == 2) {
            tvTitle.setText(R.string.privacy_policy);
            webView.loadUrl(Constants.PRIVACY_POLICY);
        } else if (type == 3) {
            tvTitle.setText(R.string.cookies_policy);
            webView.loadUrl(Constants.COOKIES_POLICY);
        } else {
            tvTitle.setText(R.string.terms_conditions);
            webView.loadUrl(Constants.TERMS_AND_CONDITIONS);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The back image is the only view with this listener; the check keeps other views from
        // closing the dialog.
        if (view == imgBack) {
            dismiss();
        }
    }
}
