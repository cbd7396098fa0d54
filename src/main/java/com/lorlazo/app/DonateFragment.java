/*
 * Shows a donation screen with six preset amount tiles labelled with the sync data's currency
 * symbol, an other-amount tile, and optional sponsor HTML rendered with tappable links. Each
 * preset tile keeps its bare amount as a view tag. A tap puts that amount, or one typed into a
 * dialog, in place of the AMTTOPAY placeholder in activity.syncData.donateUrl. The result is
 * opened when activity.checkInternet() allows. onViewReady must run before any tap, because it
 * binds the views, installs the listener and sets the tags the listener reads.
 */
package com.lorlazo.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.app.CoreFragment.ViewState;
import com.zenrirex.util.IntentUtils;
import com.lorlazo.app1086.R;

public class DonateFragment extends BaseFragment {

    private TextView sponsorView;
    private LinearLayout amount18Layout;
    private LinearLayout amount36Layout;
    private LinearLayout amount50Layout;
    private LinearLayout amount100Layout;
    private LinearLayout amount180Layout;
    private LinearLayout amount360Layout;
    private LinearLayout otherAmountLayout;


    /**
     * Runs on every onViewReady, since nothing here is skipped for restored views; the tiles are
     * rebound and relabelled each time.
     */
    private void initViews() {
        sponsorView = (TextView) findView(R.id.tvSponsor);
        amount18Layout = (LinearLayout) findView(R.id.layout18);
        amount36Layout = (LinearLayout) findView(R.id.layout36);
        amount50Layout = (LinearLayout) findView(R.id.layout50);
        amount100Layout = (LinearLayout) findView(R.id.layout100);
        amount180Layout = (LinearLayout) findView(R.id.layout180);
        amount360Layout = (LinearLayout) findView(R.id.layout360);
        otherAmountLayout = (LinearLayout) findView(R.id.layoutOtherAmount);

    }

    @NonNull
    @Override
    public String getName() {
        return "FragmentDonate";
    }


    @Override
    public String getTitle(Context cxt) {
        return cxt.getString(R.string.donate);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onViewReady(Bundle savedInstanceState, ViewState viewState) {
        super.onViewReady(savedInstanceState, viewState);

        initViews();
        final DonateClickListener dcl = new DonateClickListener();
        amount18Layout.setOnClickListener(dcl);
        amount36Layout.setOnClickListener(dcl);
        amount50Layout.setOnClickListener(dcl);
        amount100Layout.setOnClickListener(dcl);
        amount180Layout.setOnClickListener(dcl);
        amount360Layout.setOnClickListener(dcl);
        otherAmountLayout.setOnClickListener(dcl);

        // The tag keeps the bare number for the URL, while the label gets the currency prefix. For
        // example, symbol "$" with amounts[1] gives the label "$36" and the tag "36". Each tile's
        // first child must be the TextView that shows this label, or the cast fails.
        String[] amounts = {"18", "36", "50", "100", "180", "360"};
        ((TextView) amount18Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol + amounts[0]);
        amount18Layout.setTag(amounts[0]);
        ((TextView) amount36Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol + amounts[1]);
        amount36Layout.setTag(amounts[1]);
        ((TextView) amount50Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol +amounts[2]);
        amount50Layout.setTag(amounts[2]);
        ((TextView) amount100Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol+amounts[3]);
        amount100Layout.setTag(amounts[3]);
        ((TextView) amount180Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol+amounts[4]);
        amount180Layout.setTag(amounts[4]);
        ((TextView) amount360Layout.getChildAt(0)).setText(activity.syncData.info.currencySymbol+amounts[5]);
        amount360Layout.setTag(amounts[5]);
        if (!TextUtils.isEmpty(activity.syncData.info.donateHtml)) {
            // The sponsor HTML is wrapped in a div carrying a font and white text colour, then
            // parsed into spans. When donateHtml is empty, the sponsor view keeps the text from
            // its layout.
            String finalHtml = String.format("<div style=\"font-family:Helvetica;color:white\">%s</div>", activity.syncData.info.donateHtml);
            Spanned html = Html.fromHtml(finalHtml);
            SpannableString text = new SpannableString(html);
            // Linkify.ALL turns plain web addresses, email addresses, phone numbers and map
            // addresses in the text into links.
            Linkify.addLinks(text, Linkify.ALL);
            // Linkify drops the links already in the text, so the HTML's own anchors are put back.
            for (URLSpan anchor : html.getSpans(0, html.length(), URLSpan.class)) {
                text.setSpan(anchor, html.getSpanStart(anchor), html.getSpanEnd(anchor), html.getSpanFlags(anchor));
            }
            sponsorView.setText(text);
            // Without LinkMovementMethod the links in the text would show but not respond to
            // taps.
            sponsorView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shared by all seven tiles: the other-amount tile opens a dialog, and every other tile is
     * handled through the amount in its tag.
     */
    private class DonateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutOtherAmount:
                    showOtherAmountDialog();
                    break;
                default:
                    String amtToPay = (String) v.getTag();
                    // Every "AMTTOPAY" in the template is replaced, e.g.
                    // "...?amt=AMTTOPAY" becomes "...?amt=36".
                    String donateUrl = activity.syncData.donateUrl.replace("AMTTOPAY", amtToPay);
                    // When checkInternet() returns false, nothing further happens here.
                    if (activity.checkInternet())
                        IntentUtils.openUrl(activity, donateUrl);
                    break;
            }
        }


        /**
         * OK puts the typed text into the URL as it stands, so an empty field gives an empty
         * amount; Cancel only closes the dialog.
         */
        private void showOtherAmountDialog() {

            AlertDialog.Builder b=new AlertDialog.Builder(activity);
            b.setTitle(R.string.other_amount);
            // Inflated without a parent because the builder takes the view through setView.
            final View vAmt= LayoutInflater.from(activity).inflate(R.layout.dialog_other_amount,null,false);
            b.setView(vAmt);
            final EditText et= (EditText) vAmt.findViewById(R.id.etAmt);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String amt=et.getText().toString();
                    String url=activity.syncData.donateUrl.replace("AMTTOPAY",amt);
                    if(activity.checkInternet())
                        IntentUtils.openUrl(activity,url);
                }
            });

            b.setNegativeButton(android.R.string.cancel,null);
            b.create().show();
            // Posting delays the keyboard request until after the dialog is shown, when the field
            // is attached and can take focus.
            et.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                        et.requestFocus();
                    }
                }
            });
        }
    }
}
